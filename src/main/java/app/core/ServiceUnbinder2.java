/*
 * Releases a ServiceConnection2 in one of two ways, chosen by kind. Kind 0 drops one reference and
 * unbinds once none remain. Any other kind unlinks the death recipient and marks the connection
 * unbound.
 */
package app.core;

public final class ServiceUnbinder2 extends Releasable {
   public final int kind;
   public final Object owner;

   public ServiceUnbinder2(Object owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void release() {
      switch(this.kind) {
         case 0: {
            Object obj = ((ServiceConnection2)this.owner).lock;
            synchronized(obj) {
               // Example: a refCount of 2 drops to 1 and the connection stays open. A refCount of
               // 1 drops to 0, and 0 skips the decrement; both fall through to unbind. All of this
               // runs under the connection's lock.
               if (((ServiceConnection2)this.owner).refCount.get() > 0 && ((ServiceConnection2)this.owner).refCount.decrementAndGet() > 0) {
                  ((ServiceConnection2)this.owner).logger.log("Leaving the connection open for other ongoing calls.");
                  return;
               }

               // Unbinding happens only when a service is set, while clear() runs either way.
               if (((ServiceConnection2)this.owner).service != null) {
                  ((ServiceConnection2)this.owner).logger.log("Unbind from service.");
                  ((ServiceConnection2)this.owner).context.unbindService(((ServiceConnection2)this.owner).serviceConnection);
                  ((ServiceConnection2)this.owner).bound = false;
                  ((ServiceConnection2)this.owner).service = null;
                  ((ServiceConnection2)this.owner).serviceConnection = null;
               }

               ((ServiceConnection2)this.owner).clear();
            }
            return;
         }
         default:
            // Expects the connection's service to be set, because its binder is read.
            DeathRecipient recipient = (DeathRecipient)this.owner;
            ((ServiceConnection2)recipient.connection).logger.log("unlinkToDeath");
            ((ServiceConnection2)recipient.connection).service.asBinder().unlinkToDeath(((ServiceConnection2)recipient.connection).deathRecipient, 0);
            ((ServiceConnection2)recipient.connection).service = null;
            ((ServiceConnection2)recipient.connection).bound = false;
      }
   }
}
