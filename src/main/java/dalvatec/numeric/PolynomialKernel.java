/*
 * Evaluates the polynomial kernel (1 + x1·x2)^degree. The degree is a final field set at
 * construction, so the shared QUADRATIC_KERNEL and CUBIC_KERNEL instances never change.
 */
package dalvatec.numeric;
import javax.vecmath.*;

/**
 *  The polynomial kernel. The dot product of two data vectors is taken to a
 *  given power (the degree).
 *
 */

public final class PolynomialKernel implements Kernel {

    private final int degree;

    /** A quadratic kernel (has degree 2). */
    public static final PolynomialKernel QUADRATIC_KERNEL = new PolynomialKernel(2);

    /** A cubic kernel (has degree 3). */
    public static final PolynomialKernel CUBIC_KERNEL = new PolynomialKernel(3);

    /**
     *  Constructs the kernel with degree parameter.
     *
     * @param  degree  the value of the degree parameter.
     */
    public PolynomialKernel(int degree) {
        this.degree = degree;
    }

    /**
     *  Accesses the degree parameter of the polynomial kernel.
     *
     * @return  the degree parameter of this polynomial kernel
     */
    public int degree() {
        return degree;
    }

    // ----------------------------------------------
    // public methods of the Kernel interface
    // ----------------------------------------------

    public double eval(GVector x1, GVector x2) {
        // Adding 1 keeps the lower-order terms: dot product 1 with degree 2 gives 2^2 = 4, and
        // degree 0 always gives 1 because Math.pow(x, 0) is 1.
        return Math.pow(1.0 + x1.dot(x2), degree);
    }

} // end of class PolynomialKernel
