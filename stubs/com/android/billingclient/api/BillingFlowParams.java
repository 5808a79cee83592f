// Stand-in for Google Play Billing: the stand-in store connects, but it holds no purchases and every purchase ends unpaid (cancelled). Only a test may set products and a purchase, through the *ForTest methods.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    public static class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        public ProductDetails getProductDetails() {
            return productDetails;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();
            public Builder setProductDetails(ProductDetails d) { p.productDetails = d; return this; }
            public Builder setOfferToken(String t) { p.offerToken = t; return this; }
            public ProductDetailsParams build() { return p; }
        }
    }

    private List<ProductDetailsParams> productDetailsParamsList;

    public List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { params.productDetailsParamsList = list; return this; }
        /**
         * A null or empty product list builds here; Play Billing throws instead.
         */
        public BillingFlowParams build() { return params; }
    }
}
