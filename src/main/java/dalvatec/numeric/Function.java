/*
 * A real-valued function of a data vector.
 */
package dalvatec.numeric;

import javax.vecmath.GVector;

public interface Function {

    double eval(GVector x);
}
