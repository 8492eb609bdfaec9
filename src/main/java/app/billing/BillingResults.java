package app.billing;

/**
 * The results the client reports itself. Codes: 0 OK, 3 billing unavailable, 5 developer error,
 * 6 error, -1 service disconnected, -2 feature not supported, -3 service timeout.
 */
public final class BillingResults {
    public static final BillingResult OK = result(0, "");
    public static final BillingResult ALREADY_CONNECTED = result(0, "Service connection is valid. No need to re-initialize.");
    public static final BillingResult BILLING_UNAVAILABLE = result(3, "Billing service unavailable on device.");
    public static final BillingResult CONNECTION_IN_PROGRESS = result(5, "Client is already in the process of connecting to billing service.");
    public static final BillingResult INVALID_PRODUCT_TYPE = result(5, "Invalid product type.");
    public static final BillingResult ERROR = result(6, "An internal error occurred.");
    public static final BillingResult SERVICE_DISCONNECTED = result(-1, "Service connection is disconnected.");
    public static final BillingResult SERVICE_ERROR = result(-1, "An exception occurred while calling the billing service.");
    public static final BillingResult EXTRA_PARAMS_UNSUPPORTED = result(-2, "Play Store version installed does not support extra parameters.");
    public static final BillingResult MULTI_ITEM_UNSUPPORTED = result(-2, "Play Store version installed does not support multi-item purchases.");
    public static final BillingResult OFFER_TOKEN_UNSUPPORTED = result(-2, "Play Store version installed does not support offer tokens.");
    public static final BillingResult PRODUCT_DETAILS_UNSUPPORTED = result(-2, "Play Store version installed does not support product details.");
    public static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = result(-2, "Play Store version installed does not support subscriptions.");
    public static final BillingResult SERVICE_TIMEOUT = result(-3, "Timeout communicating with service.");
    /** A timeout without a message: a lost connection or a query the service never answered. */
    public static final BillingResult EMPTY_RESULT = result(-3, "");

    private static BillingResult result(int responseCode, String debugMessage) {
        BillingResult billingResult = new BillingResult();
        billingResult.responseCode = responseCode;
        billingResult.debugMessage = debugMessage;
        return billingResult;
    }
}
