// Stand-in for the Play Billing client's QueryPurchasesParams and its builder (QueryParams in the
// first commit): the product type ("inapp" or "subs") whose purchases a query asks for. The
// number the first commit's calls pass (the builder's, or 0 for the built params) changes nothing.
package app.core;

public final class QueryParams {
    public String productType;

    public QueryParams(int kind) {
    }

    public QueryParams(QueryParams builder, int kind) {
        productType = builder.productType;
    }
}
