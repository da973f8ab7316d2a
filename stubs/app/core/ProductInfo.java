// Stand-in for the Play Billing client's ProductDetails (renamed ProductInfo in the first commit):
// one product with its one-time offer or its subscription offers. The first commit reads the
// product's title from price (the app shows it as the product's name) and its price from the offer.
package app.core;

import java.util.List;

public final class ProductInfo {
    public final String productId;
    public final String productType;
    public final String price;
    public final String offerId;
    public final OneTimeOffer oneTimeOffer;
    public final List subscriptionOffers;

    public ProductInfo(String productId, String productType, String title, String offerId, OneTimeOffer oneTimeOffer, List subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.price = title;
        this.offerId = offerId;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    public OneTimeOffer getOneTimeOffer() {
        return oneTimeOffer;
    }
}
