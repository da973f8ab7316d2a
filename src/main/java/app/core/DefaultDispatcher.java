/*
 * holds the process-wide default dispatcher as one static instance, built once from the pool
 * sizes, keep-alive time and scheduler name in DispatchConfig, and refuses to be closed.
 */
package app.core;

public final class DefaultDispatcher extends Dispatcher {
   public static final DefaultDispatcher instance;

   static {
      int corePoolSize = DispatchConfig.corePoolSize;
      int maxPoolSize = DispatchConfig.maxPoolSize;
      long idleWorkerKeepAliveNs = DispatchConfig.idleWorkerKeepAliveNs;
      instance = new DefaultDispatcher(corePoolSize, maxPoolSize, DispatchConfig.schedulerName, idleWorkerKeepAliveNs);
   }

   public DefaultDispatcher(int corePoolSize, int maxPoolSize, String schedulerName, long idleWorkerKeepAliveNs) {
      super(corePoolSize, maxPoolSize, schedulerName, idleWorkerKeepAliveNs);
   }

   @Override
   public final void close() {
      throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
   }

   @Override
   public final BaseDispatcher limitedParallelism(int parallelism) {
      DrawableUtils.checkParallelism(parallelism);
      // a limit at or above the core pool size cannot narrow the pool, so this dispatcher itself
      // is returned; with corePoolSize 4, a limit of 8 returns this and a limit of 2 goes to the
      // superclass.
      if(parallelism >= DispatchConfig.corePoolSize) {
         return this;
      } else {
         return super.limitedParallelism(parallelism);
      }
   }

   @Override
   public final String toString() {
      return "Dispatchers.Default";
   }
}
