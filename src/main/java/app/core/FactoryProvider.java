/*
 * Builds an object on each get() call, using the type code given at construction to choose what to
 * build from the source. Codes 1, 3 and 5, and any code outside 0 to 6, need source to be a
 * ContextSource and use its context. Codes 2 and 4 cast source.get() to PackStorage, and code 6
 * returns source.get() unchanged. A code that does not match the actual source type fails with
 * ClassCastException inside get().
 */
package app.core;

import android.content.Context;

public final class FactoryProvider implements ContextProvider {
    public final ObjectSource source;
    public final int type;

    public FactoryProvider(ObjectSource source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override // app.core.ContextProvider
    public final Object get() {
        switch (this.type) {
            // Code 0 turns the source into a provider through FileFactory.create. It wraps that
            // provider lazily, then wraps the result in a ProviderWrapper.
            case 0:
                ObjectSource source = this.source;
                FactoryProvider provider = FileFactory.create(source);
                LazyProvider lazyProvider = new LazyProvider(provider);
                return new ProviderWrapper(lazyProvider);
            case 1:
                return new ContextBinding(((ContextSource) this.source).getContext());
            case 2:
                return new PackRepository((PackStorage) this.source.get());
            case 3:
                return new VersionCache(((ContextSource) this.source).getContext());
            case 4:
                return new PackExporter((PackStorage) this.source.get());
            case 5:
                Context context = ((ContextSource) this.source).getContext();
                PackageConfig config = new PackageConfig();
                context.getPackageName();
                return config;
            case 6:
                return this.source.get();
            // Every code above 6, and any negative one, builds through ContextFactory.
            default:
                return ContextFactory.create(((ContextSource) this.source).getContext());
        }
    }
}
