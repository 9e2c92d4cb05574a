/*
 * BaseRandom backed by ThreadLocalRandom, so each calling thread draws from its own generator
 * without contention.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import rng.BaseRandom;

public final class ThreadLocalRandomSource extends BaseRandom {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }

    @Override
    public int nextInt(int from, int until) {
        // from is inclusive and until exclusive; ThreadLocalRandom throws IllegalArgumentException
        // when from is not below until.
        int nextInt = ThreadLocalRandom.current().nextInt(from, until);
        return nextInt;
    }
}
