/*
 * Mutable pair of response code and message. debugMessage starts empty, not null.
 */
package app.billing;

/**
 * A billing response code with its debug message, as the service and the client report them.
 */
public final class BillingResult {
    public int responseCode;
    public String debugMessage = "";
}
