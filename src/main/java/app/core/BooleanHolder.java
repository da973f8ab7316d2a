/*
 * Immutable carrier of a single enabled flag set at construction.
 */
package app.core;

public final class BooleanHolder {
   public final boolean enabled;

   public BooleanHolder(boolean enabled, ContextHolder2 holder) {
      this.enabled = enabled;
   }
}
