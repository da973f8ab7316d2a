/*
 * Each create call builds one of two services, chosen by caseIndex, from four value sources. Index
 * 0 yields a PackContextService from the context source's Context plus three created objects; any
 * other index yields a PackManager.
 */
package app.core;

public final class ProviderFactory implements ContextProvider {
    public final int caseIndex;
    public final ValueSource dataSource;
    public final ValueSource settingsSource;
    public final ValueSource contextSource;
    public final ValueSource configSource;

    /**
     * The arguments are stored crosswise: the second goes to settingsSource, the third to
     * dataSource and the fourth to configSource.
     */
    public ProviderFactory(ContextProvider contextProvider, ContextProvider armsContextProvider, ContextProvider armsProvider, ContextProvider endpointProvider, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.contextSource = contextProvider;
        this.settingsSource = armsContextProvider;
        this.dataSource = armsProvider;
        this.configSource = endpointProvider;
    }

    @Override
    public final Object create() {
        switch (this.caseIndex) {
            case 0:
                return new PackContextService(
                        ((ContextSource) this.contextSource).getContext(),
                        (PackStorage) this.settingsSource.create(),
                        (PackDataSource) this.dataSource.create(),
                        (PackConfig) this.configSource.create()
                );
            default:
                // Here contextSource yields PackStorage and dataSource yields PackSettings, while
                // settingsSource is wrapped lazily instead of being created now.
                return new PackManager(
                        (PackStorage) this.contextSource.create(),
                        new LazyHolder(FileFactory.toLazy(this.settingsSource)),
                        (PackSettings) this.dataSource.create()
                );
        }
    }
}
