package app.core;

import java.util.Random;

/**
 * Per-thread value: a Long starting at zero for kind 0, otherwise a Random.
 */
public final class SeededThreadLocal extends ThreadLocal {

  public final int kind;

  public SeededThreadLocal(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object initialValue() {
    // Any kind other than 0 gives each thread its own Random.
    switch (kind) {
      case 0:
        return Long.valueOf(0);
      default:
        return new Random();
    }
  }
}
