package com.appbrain.util;

import java.util.Random;

/** Stand-in for the ad SDK's weighted draw. */
public final class Weights {
    private static final Random RANDOM = new Random();

    /** Uniform in [0, bound); with no weight at all (bound 0) -1, so the first candidate wins. */
    public static int randomInt(int bound) {
        return bound > 0 ? RANDOM.nextInt(bound) : -1;
    }
}
