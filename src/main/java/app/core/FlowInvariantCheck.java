/*
 * Fold step that checks a coroutine context against the collector's stored elements and counts
 * matches. For each element, invoke looks up the element with the same key in collector.elements.
 * A non-scope element adds one when it is the very same instance; otherwise the step returns
 * Integer.MIN_VALUE. For the scope element, the step walks up through DelegatingFrame parents via
 * FlowFrame.parents until it reaches the collector's scope or a frame that does not delegate.
 * Ending anywhere else throws an IllegalStateException reporting an emission from another
 * coroutine.
 */
package app.core;

public final class FlowInvariantCheck extends LambdaBase implements BinaryOperation {
   public final EmitterState collector;

   public FlowInvariantCheck(EmitterState collector) {
      // Passes 2, the number of arguments invoke takes.
      super(2);
      this.collector = collector;
   }

   @Override
   public final Object invoke(Object count, Object element) {
      int total = ((Number)count).intValue();
      InterceptorHandle current = (InterceptorHandle)element;
      MarkerInterface3 key = current.getKey();
      InterceptorHandle collected = this.collector.elements.get(key);
      if (key != InterceptorKey.SCOPE) {
         int result;
         if (current != collected) {
            // Example: count 2 with the identical instance gives 3, while a different instance
            // gives Integer.MIN_VALUE whatever the count.
            result = Integer.MIN_VALUE;
         } else {
            result = total + 1;
         }

         return result;
      } else {
         Scope expected = (Scope)collected;
         Scope parent = (Scope)current;

         // climb through delegating frames until the collector's scope or a non-delegating one is reached
         while(true) {
            if (parent == null) {
               break;
            }

            if (parent == expected || !(parent instanceof DelegatingFrame)) {
               break;
            }

            ParentHolder holder = (ParentHolder)FlowFrame.parents.get((FlowFrame)parent);
            if (holder != null) {
               parent = holder.getParent();
            } else {
               // A frame with no registered parent ends the climb with null, which matches only
               // when the collector holds no scope either.
               parent = null;
            }
         }

         boolean matches;
         if (parent == expected) {
            matches = true;
         } else {
            matches = false;
         }

         if (!matches) {
            String prefix = "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of ";
            StringBuilder message = new StringBuilder(prefix);
            message.append(parent);
            message.append(", expected child of ");
            message.append(expected);
            message.append(".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
            throw new IllegalStateException(message.toString());
         } else {
            int result;
            if (expected != null) {
               result = total + 1;
            } else {
               // Both sides lack a scope, so this key adds nothing to the count.
               result = total;
            }

            return result;
         }
      }
   }
}
