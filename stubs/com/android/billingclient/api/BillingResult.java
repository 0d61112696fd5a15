// Stand-in for Play Billing's BillingResult (com.android.billingclient:billing): only the members this app calls.
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        /**
         * Returns the builder's one instance every time, so later setResponseCode calls change
         * results already built; Play Billing's build makes a new result.
         */
        public BillingResult build() {
            return result;
        }
    }
}
