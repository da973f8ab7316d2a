// Stand-in for the Play Billing client's list of pricing phases of a subscription offer.
package app.core;

import java.util.List;

public final class PricingPhases {
    public final List phases;

    public PricingPhases(List phases) {
        this.phases = phases;
    }
}
