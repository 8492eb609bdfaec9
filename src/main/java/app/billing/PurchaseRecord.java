/*
 * Mutable holder passed to a consume; ConsumeFallback keeps it alongside the listener.
 */
package app.billing;

/**
 * The purchase to consume, named by its token.
 */
public final class PurchaseRecord {
    public String purchaseToken;
}
