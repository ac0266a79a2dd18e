// Stand-in for Minecraft 1.20.1 net.minecraft.util.RandomSource (host): a random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    /** Stand-in helper: a source with a random seed. */
    public RandomSource() {
        this.random = new Random();
    }

    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    public long m_188505_() {
        return random.nextLong();
    }

    public float m_188501_() {
        return random.nextFloat();
    }

    public double m_188500_() {
        return random.nextDouble();
    }
}
