/*
 * Stand-in for rng.BaseRandom, the base of random.ThreadLocalRandomSource: a random source that
 * draws from the java.util.Random its subclass supplies.
 */
package rng;

import java.util.Random;

public abstract class BaseRandom {

    public abstract Random getRandom();

    /** A value from from (inclusive) to until (exclusive). */
    public int nextInt(int from, int until) {
        return getRandom().nextInt(from, until);
    }
}
