/*
 * Supplies the calling thread's ThreadLocalRandom as the Random source, so each thread uses its
 * own generator rather than sharing one. The null check only asserts the platform call's result.
 */
package app.core;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomSource {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Validator.checkNotNullExpressionValue(current, "current(...)");
        return current;
    }
}
