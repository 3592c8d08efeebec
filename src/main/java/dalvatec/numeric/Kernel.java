/*
 * A kernel function k(x1, x2) of two data vectors, as used by Representer.
 */
package dalvatec.numeric;

import javax.vecmath.GVector;

public interface Kernel {

    double eval(GVector x1, GVector x2);
}
