/*
 * Represents a function as a weighted kernel sum, f(x) = sum of coeffs[i] * kernel(points[i], x).
 * The constructor splits each data column into its own point, pairing column i with coefficient i,
 * and eval walks those pairs for a query vector.
 */
package dalvatec.numeric;
import javax.vecmath.*;

/**
 *  A representer, i.e. a function in the np-Machine space.
 *
 */

public final class Representer implements Function {

    private final Kernel kernel;
    private final GVector[] points;
    private final GVector coeffs;
    private final GVector copyCoeffs;

    /**
     *  Constructor for Representers.
     *
     * @param  kernel  the kernel defining the RKHS on which this
     * representer is a function
     * @param  data  point identifying the location (transposed)
     * @param  coeffs  coefficients for the elements of the RKHS
     * @exception  NullPointerException thrown if either argument
     * is <CODE>null</code>.
     * @exception  MismatchedSizeException thrown if the length of the
     * coefficients vector and the number of columns of the matrix point to
     * a different data set.
     */
    public Representer(Kernel kernel, GMatrix data, GVector coeffs) {
        if (kernel == null) {
            throw new NullPointerException("kernel");
        }
        // A null data or coeffs fails here with NullPointerException; equal sizes guarantee every
        // point has exactly one coefficient.
        if (data.getNumCol() != coeffs.getSize()) {
            throw new MismatchedSizeException();
        }

        this.kernel = kernel;
        points = new GVector[data.getNumCol()];
        this.coeffs = new GVector(coeffs);
        copyCoeffs = new GVector(coeffs);

        for (int i = 0; i < data.getNumCol(); i++) {
            // Each point gets one entry per matrix row, filled from column i.
            points[i] = new GVector(data.getNumRow());
            data.getColumn(i, points[i]);
        }
    }

    /**
     *  Accesses the coefficients of ths representer.
     *
     * @return  a copy of the coefficients vector of this representer;
     * changing it does not affect the values used by this representer.
     */
    public GVector coeffs() {
        // Returns a new vector copied from the one eval reads; every call returns a fresh instance.
        return new GVector(coeffs);
    }

    // ----------------------------------------------
    // public methods of the Function interface
    // ----------------------------------------------

    public double eval(GVector x) {
        double sum = 0.0;

        for (int i = 0; i < coeffs.getSize(); i++) {
            // Example: coefficients (2, -1) with kernel values 0.5 and 0.25 give 2*0.5 - 1*0.25 =
            // 0.75.
            sum += coeffs.getElement(i) * kernel.eval(points[i], x);
        }

        return sum;
    }

} // end of class Representer
