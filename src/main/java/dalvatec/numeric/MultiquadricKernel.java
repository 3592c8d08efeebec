/*
 * Evaluates the negated multiquadric kernel -sqrt(|x1 - x2|^2 + gamma^2), with gamma squared once
 * at construction.
 */
package dalvatec.numeric;
import javax.vecmath.*;

/**
 *  The Multiquadric (RadialBasis basis) kernel.
 *
 */

public final class MultiquadricKernel implements Kernel {

    private final double gamma;
    private final double gammaSquared;

    /**
     *  Constructs the kernel with gamma parameter.
     *
     * @param  gamma  the value of the gamma parameter.
     */
    public MultiquadricKernel(double gamma) {
        this.gamma = gamma;
        gammaSquared = gamma * gamma;
    }

    /**
     *  Returns the gamma parameter of the Multiquadric kernel.
     *
     * @return  the gamma parameter of this Multiquadric kernel
     */
    public double gamma() {
        return gamma;
    }
    
    public double eval(GVector x1, GVector x2) {
        // The minus sign keeps the result at or below zero, falling as points move apart: squared
        // distance 16 with gamma 3 gives -sqrt(25) = -5.
        return -Math.sqrt(Matrices.distanceSquared(x1, x2) + gammaSquared);
    }
} // end of class MultiquadricKernel
