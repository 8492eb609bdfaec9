/*
 * Builder-style holder for a details query. Fill Builder.productList with ProductQueryItem
 * objects, each built from its own Builder with an id and type, then pass the builder to the
 * constructor.
 */
package app.billing;

import java.util.List;

/**
 * The products a details query asks for, each a ProductQueryItem.
 */
public final class ProductQueryParams {
    public final List productList;

    public ProductQueryParams(Builder builder) {
        // The list reference is taken as is, so later changes to its contents through the builder
        // show here too.
        this.productList = builder.productList;
    }

    public static final class Builder {
        public List productList;
    }

    public static final class ProductQueryItem {
        public final String productId;
        public final String productType;

        public ProductQueryItem(Builder builder) {
            this.productId = builder.productId;
            this.productType = builder.productType;
        }

        public static final class Builder {
            public String productId;
            public String productType;
        }
    }
}
