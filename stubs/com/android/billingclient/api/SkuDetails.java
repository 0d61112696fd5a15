// Stand-in for Play Billing's SkuDetails (com.android.billingclient:billing): only the members this app calls.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
