/*
 * The nine provider slots are read by position and cast to whatever interface the calling method
 * needs. create() switches on kind: 0 builds a PackDownloader, 1 a PackInfo, and any other value
 * an AssetPackManager. In create() the slots are ObjectSupplier (slot one is a ContextSource in
 * kind 0), while get() ignores kind and treats every slot as Provider2. Some slots are passed on
 * as a ProviderWrapper around FileFactory.of(slot) instead of as a created object. A slot that
 * lacks the interface a branch casts to raises ClassCastException only when that branch runs.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Creates one of three pack components depending on the kind; get() builds a PackTaskRunner.
 */
public final class ServiceFactory implements ContextProvider, ServiceProvider {

    /**
     * Any value other than 0 or 1 falls through to the AssetPackManager branch.
     */
    public final int kind;
    /**
     * A ContextSource for kind 0; an ObjectSupplier for the other kinds and a Provider2 for get().
     */
    public final Object contextProvider;
    public final Object configProvider;
    public final Object callbackProvider;
    public final Object tagProvider;
    public final Object executorProvider;
    public final Object markerProvider;
    public final Object taskFactoryProvider;
    public final Object secondTaskFactoryProvider;
    public final Object callbackMarkerProvider;

    /**
     * Parameters follow the field order, with kind passed last; the two ContextProvider parameters
     * are stored as plain Object.
     */
    public ServiceFactory(
            final Object contextProvider,
            final Object configProvider,
            final Object callbackProvider,
            final Object tagProvider,
            final Object executorProvider,
            final Object markerProvider,
            final ContextProvider taskFactoryProvider,
            final ContextProvider secondTaskFactoryProvider,
            final Object callbackMarkerProvider,
            final int i) {
        kind = i;
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.callbackProvider = callbackProvider;
        this.tagProvider = tagProvider;
        this.executorProvider = executorProvider;
        this.markerProvider = markerProvider;
        this.taskFactoryProvider = taskFactoryProvider;
        this.secondTaskFactoryProvider = secondTaskFactoryProvider;
        this.callbackMarkerProvider = callbackMarkerProvider;
    }

    @Override
    public Object create() {
        Object tmp = null;
        switch (kind) {
            // Slots one to nine map in order to the nine constructor arguments; slots four, seven
            // and eight are wrapped rather than created.
            case 0 -> {
                // PackDownloader
                tmp = new PackDownloader(
                        ((ContextSource) contextProvider).getContext(),
                        (PackManager) ((ObjectSupplier) configProvider).create(),
                        (PackInfo) ((ObjectSupplier) callbackProvider).create(),
                        new ProviderWrapper(
                                FileFactory.of(
                                        (ObjectSupplier) tagProvider)),
                        (PackSource) ((ObjectSupplier) executorProvider).create(),
                        (PackSettings) ((ObjectSupplier) markerProvider).create(),
                        new ProviderWrapper(
                                FileFactory.of(
                                        (ObjectSupplier) taskFactoryProvider)),
                        new ProviderWrapper(
                                FileFactory.of(
                                        (ObjectSupplier) secondTaskFactoryProvider)),
                        (PackConfig) ((ObjectSupplier) callbackMarkerProvider).create());
            }
            // Here slot one is an ObjectSupplier rather than a ContextSource; only slot two is
            // wrapped.
            case 1 -> {
                // PackInfo
                tmp = new PackInfo(
                        (PackManager) ((ObjectSupplier) contextProvider).create(),
                        new ProviderWrapper(
                                FileFactory.of(
                                        (ObjectSupplier) configProvider)),
                        (PackProcessor) ((ObjectSupplier) callbackProvider).create(),
                        (PackLoader) ((ObjectSupplier) tagProvider).create(),
                        (PackCache) ((ObjectSupplier) executorProvider).create(),
                        (PackVerifier) ((ObjectSupplier) markerProvider).create(),
                        (PackNotifier) ((ObjectSupplier) taskFactoryProvider).create(),
                        (PackChecker) ((ObjectSupplier) secondTaskFactoryProvider).create(),
                        (PackCleaner) ((ObjectSupplier) callbackMarkerProvider).create());
            }
            default -> {
                // AssetPackManager; every supplier is still queried, only some results are used
                Object index = ((ObjectSupplier) contextProvider).create();
                // Wrapping happens between the first and third create calls, so suppliers are
                // queried strictly in slot order.
                ProviderWrapper first = new ProviderWrapper(
                        FileFactory.of(
                                (ObjectSupplier) configProvider));
                Object downloader = ((ObjectSupplier) callbackProvider).create();
                // The PackRequest cast still runs, so this slot must produce a PackRequest even
                // though the result is never passed on.
                PackRequest request = (PackRequest) ((ObjectSupplier) tagProvider).create();
                Object manager = ((ObjectSupplier) executorProvider).create();
                Object source = ((ObjectSupplier) markerProvider).create();
                Object settings = ((ObjectSupplier) taskFactoryProvider).create();
                ProviderWrapper second = new ProviderWrapper(
                        FileFactory.of(
                                (ObjectSupplier) secondTaskFactoryProvider));
                Object config = ((ObjectSupplier) callbackMarkerProvider).create();
                // These casts run only after all seven create calls have finished, so a wrong type
                // surfaces after every supplier has already done its work.
                PackIndex packIndex = (PackIndex) index;
                PackDownloader packDownloader = (PackDownloader) downloader;
                PackManager packManager = (PackManager) manager;
                PackSource packSource = (PackSource) source;
                PackSettings packSettings = (PackSettings) settings;
                PackConfig packConfig = (PackConfig) config;
                // Only the index, the first wrapper, the downloader, the settings and the second
                // wrapper reach the constructor.
                tmp = new AssetPackManager(
                        packIndex,
                        first,
                        packDownloader,
                        packSettings,
                        second);
            }
        } // switch

        return tmp;
    }

    @Override
    public Object get() {
        // Arguments are evaluated left to right, so the slots' get() calls happen in slot order;
        // each result is cast to the type the PackTaskRunner constructor expects.
        return new PackTaskRunner(
                (Context) ((Provider2) contextProvider).get(),
                (StateHolder) ((Provider2) configProvider).get(),
                (ResultCallback7) ((Provider2) callbackProvider).get(),
                (ConfigTag) ((Provider2) tagProvider).get(),
                (Executor) ((Provider2) executorProvider).get(),
                (Marker9) ((Provider2) markerProvider).get(),
                (TaskFactory) ((Provider2) taskFactoryProvider).get(),
                (TaskFactory) ((Provider2) secondTaskFactoryProvider).get(),
                (CallbackMarker) ((Provider2) callbackMarkerProvider).get());
    }
}
