/*
 * Evaluates the inverse multiquadric kernel 1 / sqrt(|x1 - x2|^2 + gamma^2); gamma is squared once
 * in the constructor, so eval only adds it.
 */
package dalvatec.numeric;
import javax.vecmath.*;

/**
 *  The InverseMultiquadric (RadialBasis basis kernel)
 *
 */

public final class InverseMultiquadricKernel implements Kernel {

    private final double gamma;
    private final double gammaSquared;

    /**
     *  Constructs the kernel with gamma parameter.
     *
     * @param  gamma  the value of the gamma parameter.
     */
    public InverseMultiquadricKernel(double gamma) {
        this.gamma = gamma;
        gammaSquared = gamma * gamma;
    }

    /**
     *  Returns the gamma parameter of the InverseMultiquadric kernel.
     *
     * @return  the gamma parameter of this InverseMultiquadric kernel
     */
    public double gamma() {
        return gamma;
    }
    
    public double eval(GVector x1, GVector x2) {
        // Example: squared distance 3 and gamma 1 give 1 / sqrt(4) = 0.5; the peak, 1/|gamma|, is
        // at identical points, falling toward zero with distance.
        return 1.0 / Math.sqrt(Matrices.distanceSquared(x1, x2) + gammaSquared);
    }
} // end of class InverseMultiquadricKernel
