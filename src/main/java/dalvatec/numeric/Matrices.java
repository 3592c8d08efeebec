/*
 * Vector helpers the kernels need and javax.vecmath lacks.
 */
package dalvatec.numeric;

import javax.vecmath.GVector;

public final class Matrices {

    /**
     *  Returns the squared Euclidean distance |a - b|^2.
     */
    public static double distanceSquared(GVector a, GVector b) {
        GVector d = new GVector(a);
        d.sub(b);
        return d.normSquared();
    }
}
