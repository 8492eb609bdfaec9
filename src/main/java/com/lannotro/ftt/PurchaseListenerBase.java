package com.lannotro.ftt;

/**
 * Adds no members; it only lets subclasses implement app.billing.PurchaseListener.
 */
public abstract class PurchaseListenerBase implements app.billing.PurchaseListener
{
}
