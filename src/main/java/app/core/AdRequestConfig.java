/*
 * Holds one ad request's slot, ad list, signals and URL in final fields set once by the
 * constructor.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequestConfig {

    public static final int NO_VALUE = 0;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public final String url;
    public final AdSlot adSlot;
    public final List adList;
    public final AdSignals signals;

    /**
     * The arguments come in a different order from the fields: url is last.
     */
    public AdRequestConfig(AdSlot adSlot, List list, AdSignals signals, String url) {
        this.adSlot = adSlot;
        this.adList = list;
        this.signals = signals;
        this.url = url;
    }

}
