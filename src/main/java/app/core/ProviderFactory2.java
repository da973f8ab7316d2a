/*
 * Supplies an object on demand from four held providers. For id 0 it builds a SplitFileProvider
 * from the context in the first provider's module, a File, the storage and a lazy wrapper over the
 * ops provider. Any other id builds a SplitManager from the values of all four providers.
 */
package app.core;

import android.content.Context;

import java.io.File;

/** Provider that builds one of two objects, chosen by [id], from four other
 *  providers. */
public final class ProviderFactory2 implements InstanceProvider {
    public final int id;
    public final InstanceProvider moduleProvider;
    public final InstanceProvider tracerProvider;
    public final InstanceProvider storageProvider;
    public final InstanceProvider opsProvider;

    public ProviderFactory2(InstanceProvider moduleProvider, InstanceProvider tracerProvider, InstanceProvider storageProvider, InstanceProvider opsProvider, int id) {
        this.id = id;
        this.moduleProvider = moduleProvider;
        this.tracerProvider = tracerProvider;
        this.storageProvider = storageProvider;
        this.opsProvider = opsProvider;
    }

    @Override
    public Object get() {
        switch (id) {
            default: {
                Object module = moduleProvider.get();
                SplitTracer tracer = (SplitTracer) tracerProvider.get();
                SplitStorage storage = (SplitStorage) storageProvider.get();
                SplitOperations ops = (SplitOperations) opsProvider.get();
                return new SplitManager((SplitModule) module, tracer, storage, ops);
            }
            case 0: {
                // For id 0 the first provider must be a ContextProvider; its module's context is
                // read directly instead of through get.
                Context context = ((ContextProvider) moduleProvider).module.context;
                if (context == null) {
                    // A null context stops construction with this exception.
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                } else {
                    File file = (File) tracerProvider.get();
                    SplitStorage storage = (SplitStorage) storageProvider.get();
                    // opsProvider is passed on wrapped by Lazies.lazy instead of being called
                    // here.
                    LazyValue lazyOps = Lazies.lazy(opsProvider);
                    return new SplitFileProvider(context, file, storage, lazyOps);
                }
            }
        }
    }
}
