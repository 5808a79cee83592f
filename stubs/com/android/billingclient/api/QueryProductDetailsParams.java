// Stand-in for Google Play Billing: the stand-in store connects, but it holds no purchases and every purchase ends unpaid (cancelled). Only a test may set products and a purchase, through the *ForTest methods.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    public static class Product {
        private String productId;
        private String productType;

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();
            public Builder setProductId(String id) { product.productId = id; return this; }
            public Builder setProductType(String type) { product.productType = type; return this; }
            public Product build() { return product; }
        }
    }

    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();
        public Builder setProductList(List<Product> list) { params.productList = list; return this; }
        /**
         * A null or empty list builds here, while Play Billing throws.
         */
        public QueryProductDetailsParams build() { return params; }
    }
}
