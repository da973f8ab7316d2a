/*
 * Builds one of two factory objects, chosen by kind, from five stored providers. Each create call
 * asks the providers for fresh values. Some providers are passed through FileFactory.createFactory
 * and wrapped in a ProviderAdapter; the rest have their results cast directly. Which stored
 * provider fills which constructor slot differs between the two kinds.
 */
package app.core;

public final class ObjectFactory implements ContextProvider {
    public final int kind;
    public final ValueSource primary;
    public final ValueSource secondSource;
    public final ValueSource source;
    public final ValueSource validator;
    public final ValueSource backend;

    /**
     * Assignment order differs from parameter order: delegateSource goes to source and the second
     * ContextProvider goes to secondSource. The field names do not match how create uses the
     * providers.
     */
    public ObjectFactory(ContextProvider contextProvider, DelegateSource delegateSource, ContextProvider contextProvider2, ContextProvider contextProvider3, ContextProvider contextProvider4, int kind) {
        this.kind = kind;
        this.primary = contextProvider;
        this.source = delegateSource;
        this.secondSource = contextProvider2;
        this.validator = contextProvider3;
        this.backend = contextProvider4;
    }

    @Override // app.core.ContextProvider
    public final Object create() {
        switch (this.kind) {
            // In kind 0, source and secondSource are wrapped as adapters, while validator and
            // backend are created and cast to Options and Extras.
            case 0:
                return new PrimaryFactory((Descriptor) this.primary.create(), new ProviderAdapter(FileFactory.createFactory(this.source)), new ProviderAdapter(FileFactory.createFactory(this.secondSource)), (Options) this.validator.create(), (Extras) this.backend.create());
            // Every kind other than 0 lands here. secondSource is created directly as Settings,
            // validator is wrapped instead, and backend yields Options. Providers must return
            // these types or the casts throw.
            default:
                return new SecondaryFactory((Descriptor) this.primary.create(), new ProviderAdapter(FileFactory.createFactory(this.source)), (Settings) this.secondSource.create(), new ProviderAdapter(FileFactory.createFactory(this.validator)), (Options) this.backend.create());
        }
    }
}
