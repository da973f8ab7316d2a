/*
 * Base for a coroutine-context element that carries a key fixed at construction. The fold, get and
 * minusKey methods pass this element to static helpers on FileFactory. The plus method hands the
 * other context and its name to Validator, then returns what Validator.s gives for this element
 * and that context.
 */
package app.core;

public abstract class ContextElement implements InterceptorHandle {
   private final MarkerInterface3 key;

   public ContextElement(MarkerInterface3 key) {
      this.key = key;
   }

   @Override
   public <R> R fold(R initial, BinaryOperation operation) {
      return (R) FileFactory.r(this, initial, operation);
   }

   @Override
   public InterceptorHandle get(MarkerInterface3 key) {
      return FileFactory.s(this, key);
   }

   @Override
   public MarkerInterface3 getKey() {
      return this.key;
   }

   @Override
   public CoroutineContext minusKey(MarkerInterface3 key) {
      return FileFactory.A(this, key);
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      Validator.i(context, "context");
      return Validator.s(this, context);
   }
}
