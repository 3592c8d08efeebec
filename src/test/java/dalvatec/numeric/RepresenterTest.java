/*
 * N1: a Representer over each kernel, checked against values worked out by hand.
 */
package dalvatec.numeric;

import static org.junit.Assert.assertEquals;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;
import javax.vecmath.MismatchedSizeException;

import org.junit.Test;

public class RepresenterTest {

    // points (0,0) and (3,4) as the columns, coefficients 2 and -1
    private static final GMatrix DATA = new GMatrix(2, 2, new double[] {0, 3, 0, 4});
    private static final GVector COEFFS = new GVector(new double[] {2, -1});
    private static final GVector X = new GVector(new double[] {0, 4});

    @Test
    public void evalSumsWeightedKernelValues() {
        // dot products 0 and 16: 2*(1+0)^2 - (1+16)^2 = -287
        assertEquals(-287.0, new Representer(PolynomialKernel.QUADRATIC_KERNEL, DATA, COEFFS).eval(X), 1e-9);
        // squared distances 16 and 9, gamma 4: 2*-sqrt(32) + sqrt(25)
        assertEquals(-2 * Math.sqrt(32) + 5, new Representer(new MultiquadricKernel(4), DATA, COEFFS).eval(X), 1e-9);
        // squared distances 16 and 9, gamma 0: 2/4 - 1/3
        assertEquals(0.5 - 1.0 / 3, new Representer(new InverseMultiquadricKernel(0), DATA, COEFFS).eval(X), 1e-9);
    }

    @Test(expected = MismatchedSizeException.class)
    public void moreCoefficientsThanPointsIsRefused() {
        new Representer(PolynomialKernel.CUBIC_KERNEL, DATA, new GVector(new double[] {1, 2, 3}));
    }
}
