// Stand-in for Play Billing's com.android.billingclient.api.SkuDetails: the older product type the
// buy flow only checks for (its list is always empty here).
package com.android.billingclient.api;

/**
 * Empty, unlike Play Billing's SkuDetails, which wraps a product's details JSON.
 */
public class SkuDetails {
}
