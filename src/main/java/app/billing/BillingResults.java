/*
 * Fixed results the client reports without asking the service. Every constant is built by result
 * and is a shared instance. Several constants share a code: OK and ALREADY_CONNECTED are both 0,
 * five results are -2, and three are -1 or -3 pairs. A caller that needs to tell them apart must
 * compare the instance or the message. The fields of BillingResult are public and mutable, so
 * assigning to one of these constants changes it for every later report.
 */
package app.billing;

/**
 * The results the client reports itself. Codes: 0 OK, 3 billing unavailable, 5 developer error,
 * 6 error, -1 service disconnected, -2 feature not supported, -3 service timeout.
 */
public final class BillingResults {
    public static final BillingResult OK = result(0, "");
    public static final BillingResult ALREADY_CONNECTED = result(0, "Already connected to the store.");
    public static final BillingResult BILLING_UNAVAILABLE = result(3, "No store with billing on this device.");
    public static final BillingResult CONNECTION_IN_PROGRESS = result(5, "Still connecting to the store.");
    public static final BillingResult INVALID_PRODUCT_TYPE = result(5, "No product type given.");
    public static final BillingResult ERROR = result(6, "An internal error occurred.");
    public static final BillingResult SERVICE_DISCONNECTED = result(-1, "Not connected to the store.");
    public static final BillingResult SERVICE_ERROR = result(-1, "The store call failed.");
    public static final BillingResult EXTRA_PARAMS_UNSUPPORTED = result(-2, "The store takes no extra parameters.");
    public static final BillingResult MULTI_ITEM_UNSUPPORTED = result(-2, "The store sells one item at a time.");
    public static final BillingResult OFFER_TOKEN_UNSUPPORTED = result(-2, "The store takes no offer tokens.");
    public static final BillingResult PRODUCT_DETAILS_UNSUPPORTED = result(-2, "The store serves no product details.");
    public static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = result(-2, "The store sells no subscriptions.");
    public static final BillingResult SERVICE_TIMEOUT = result(-3, "The store did not answer in time.");
    /** A timeout without a message: a lost connection or a query the service never answered. */
    public static final BillingResult EMPTY_RESULT = result(-3, "");

    /**
     * The only place these instances are made. Each call creates a fresh BillingResult and sets
     * both fields.
     */
    private static BillingResult result(int responseCode, String debugMessage) {
        BillingResult billingResult = new BillingResult();
        billingResult.responseCode = responseCode;
        billingResult.debugMessage = debugMessage;
        return billingResult;
    }
}
