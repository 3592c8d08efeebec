/*
 * Natural cubic spline through the points (x[i], y[i]), x ascending. The constructor computes the
 * second derivatives, splintx evaluates the spline at a point. A point whose x is not greater than
 * the previous one (a repeated recording time) is skipped. Outside the range of x the value of the
 * nearest end point is returned.
 */
package dalvatec.numeric;

public class Spline {

    private final double[] xa;
    private final double[] ya;
    private final double[] y2a;
    private final int n;

    public Spline(double[] x, double[] y) {
        xa = new double[x.length];
        ya = new double[x.length];
        int m = 0;
        for (int i = 0; i < x.length; i++) {
            if (m == 0 || x[i] > xa[m - 1]) {
                xa[m] = x[i];
                ya[m] = y[i];
                m++;
            }
        }
        n = m;
        y2a = new double[n];
        double[] u = new double[n];
        // tridiagonal decomposition, natural boundary: y2a[0] = y2a[n-1] = 0
        for (int i = 1; i < n - 1; i++) {
            double sig = (xa[i] - xa[i - 1]) / (xa[i + 1] - xa[i - 1]);
            double p = sig * y2a[i - 1] + 2.0;
            y2a[i] = (sig - 1.0) / p;
            u[i] = (ya[i + 1] - ya[i]) / (xa[i + 1] - xa[i]) - (ya[i] - ya[i - 1]) / (xa[i] - xa[i - 1]);
            u[i] = (6.0 * u[i] / (xa[i + 1] - xa[i - 1]) - sig * u[i - 1]) / p;
        }
        // back substitution
        for (int k = n - 2; k > 0; k--) {
            y2a[k] = y2a[k] * y2a[k + 1] + u[k];
        }
    }

    public double splintx(double x) {
        if (x <= xa[0]) {
            return ya[0];
        }
        if (x >= xa[n - 1]) {
            return ya[n - 1];
        }
        // bisection for the interval xa[klo] < x <= xa[khi]
        int klo = 0;
        int khi = n - 1;
        while (khi - klo > 1) {
            int k = (khi + klo) / 2;
            if (xa[k] > x) {
                khi = k;
            } else {
                klo = k;
            }
        }
        double h = xa[khi] - xa[klo];
        double a = (xa[khi] - x) / h;
        double b = (x - xa[klo]) / h;
        return a * ya[klo] + b * ya[khi] + ((a * a * a - a) * y2a[klo] + (b * b * b - b) * y2a[khi]) * h * h / 6.0;
    }
}
