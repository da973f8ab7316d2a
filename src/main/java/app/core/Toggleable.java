/*
 * Reports whether something is active and exposes its current ConstantResult state.
 */
package app.core;

public interface Toggleable {
   boolean isActive();

   ConstantResult getState();
}
