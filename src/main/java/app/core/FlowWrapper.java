/*
 * Wraps an upstream flow and, on each collection, passes its values through a
 * ChangeFilterCollector tied to this wrapper. Both policy fields are fixed to shared default
 * instances.
 */
package app.core;

import androidx.slidingpanelayout.widget.FoldingFeatureObserver$registerLayoutStateChangeCallback$1$invokeSuspend$$inlined$mapNotNull$1;

public final class FlowWrapper implements Flow {
    public final OneArgFunction sharingPolicy;
    public final Flow upstream;
    public final TwoArgFunction startPolicy;

    public FlowWrapper(FoldingFeatureObserver$registerLayoutStateChangeCallback$1$invokeSuspend$$inlined$mapNotNull$1 upstream) {
        DefaultSelector sharingPolicy = DefaultSelector.INSTANCE;
        DefaultComparer startPolicy = DefaultComparer.INSTANCE;
        this.upstream = upstream;
        this.sharingPolicy = sharingPolicy;
        this.startPolicy = startPolicy;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // Each collect call gets a fresh holder seeded with the FlowSymbols.NULL marker, so
        // separate collections never share a previous value.
        ObjectRef previousRef = new ObjectRef();
        previousRef.value = FlowSymbols.NULL;
        Object collect = this.upstream.collect(
                new ChangeFilterCollector(this, previousRef, collector), continuation);
        // The suspension marker is passed through unchanged; otherwise completion reports
        // UnitResult.VALUE.
        if (collect == CoroutineState.COROUTINE_SUSPENDED) {
            return collect;
        } else {
            return UnitResult.VALUE;
        }
    }

}
