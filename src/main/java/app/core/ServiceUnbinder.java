/*
 * Runs one of two service-teardown jobs, chosen by mode, on the given target. Mode 0 expects a
 * ServiceConnectionManager and releases one reference on its binding under the manager's lock. It
 * unbinds only when no other pending calls remain. Any other mode expects a BinderDeathHandler and
 * clears its manager's death link and service reference.
 */
package app.core;

public final class ServiceUnbinder extends TaskRunnable {
    public final Object target;
    public final int mode;

    @Override
    public final void execute() {
        switch (this.mode) {
            default: {
                // Any mode other than 0 lands here, so the target must be a BinderDeathHandler or
                // the cast throws.
                final BinderDeathHandler handler = (BinderDeathHandler) this.target;
                final ServiceConnectionManager manager = (ServiceConnectionManager) handler.manager;
                manager.logger.d("unlinkToDeath");
                // Needs a non-null service. Afterwards the service reference and the bound flag
                // are cleared without taking the lock.
                manager.service.asBinder().unlinkToDeath(manager.deathRecipient, 0);
                manager.service = null;
                manager.bound = false;
                return;
            }
            case 0: {
                final ServiceConnectionManager manager = (ServiceConnectionManager) this.target;
                synchronized (manager.lock) {
                    // Decrements only while the count is positive. With 2 pending it drops to 1
                    // and the connection stays open. With 1 it drops to 0 and unbinding goes
                    // ahead. With 0 it is not touched and unbinding goes ahead.
                    if (manager.pendingCalls.get() > 0 && manager.pendingCalls.decrementAndGet() > 0) {
                        manager.logger.d("Leaving the connection open for other ongoing calls.");
                        return;
                    }
                    if (manager.service != null) {
                        manager.logger.d("Unbind from service.");
                        manager.context.unbindService(manager.connection);
                        manager.bound = false;
                        manager.service = null;
                        manager.connection = null;
                    }
                    // Runs under the lock even when no service was bound, so it fires after every
                    // final release.
                    manager.onUnbind();
                }
                return;
            }
        }
    }

    public ServiceUnbinder(final Object o, final int i) {
        this.mode = i;
        this.target = o;
    }
}
