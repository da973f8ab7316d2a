/*
 * Immutable holder that groups an executor with a result callback, a config store and an error
 * reporter, so all four can be passed on as one value.
 */
package app.core;

import java.util.concurrent.Executor;

public final class ExecutorBundle {
   public final Executor executor;
   public final ResultCallback7 callback;
   public final ConfigTag store;
   public final Marker9 errorReporter;

   public ExecutorBundle(Executor executor, ResultCallback7 callback, ConfigTag store, Marker9 errorReporter) {
      this.executor = executor;
      this.callback = callback;
      this.store = store;
      this.errorReporter = errorReporter;
   }
}
