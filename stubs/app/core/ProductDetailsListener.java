// Stand-in for the Play Billing client's ProductDetailsResponseListener.
package app.core;

import com.android.billingclient.api.e;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(e result, List<ProductInfo> details);
}
