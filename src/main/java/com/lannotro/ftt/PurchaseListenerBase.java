package com.lannotro.ftt;

/**
 * Adds no members; it only lets subclasses implement PurchaseManager.PurchaseListener.
 */
public abstract class PurchaseListenerBase implements PurchaseManager.PurchaseListener
{
}
