/*
 * Abstract BaseRandom whose subclasses supply the backing java.util.Random instance.
 */
package app.core;

import java.util.Random;

public abstract class RandomSource extends BaseRandom {


    public abstract Random getRandom();
}
