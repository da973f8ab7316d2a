/*
 * Supplies the Random held in randomHolder, checking that the value is not null before casting and
 * returning it.
 */
package app.core;

import java.util.Random;

public final class RandomProvider extends RandomSource {
    public final SeededThreadLocal randomHolder = new SeededThreadLocal(1);

    @Override
    public final Random getRandom() {
        Object obj = this.randomHolder.get();
        NullChecks.checkNotNullValue(obj, "get(...)");
        return (Random) obj;
    }
}
