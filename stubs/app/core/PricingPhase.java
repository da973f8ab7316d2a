// Stand-in for the Play Billing client's pricing phase of a subscription offer.
package app.core;

public final class PricingPhase {
    public final String formattedPrice;

    public PricingPhase(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
