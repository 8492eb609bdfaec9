/*
 * Fills a static sorted map from three-letter code strings to Float values once, when the class
 * loads; nothing in this class changes the map afterward.
 */
package com.lannotro.ftt;

import java.util.TreeMap;

public final class CurrencyRates
{

    /**
     * Raw TreeMap, so get returns Object and callers must cast to Float, and an absent code gives
     * null. Iteration runs in alphabetical key order rather than the insertion order below, and
     * several codes share one value.
     */
    public static final TreeMap rates = new TreeMap();

    static
    {
        rates.put("AED", Float.valueOf(0.952381F));
        rates.put("EUR", Float.valueOf(0.8333333F));
        rates.put("AUD", Float.valueOf(0.9090909F));
        rates.put("BGL", Float.valueOf(0.8333333F));
        rates.put("BHD", Float.valueOf(0.952381F));
        rates.put("CNY", Float.valueOf(0.98039216F));
        rates.put("CZK", Float.valueOf(0.82644624F));
        rates.put("DKK", Float.valueOf(0.8F));
        rates.put("GBP", Float.valueOf(0.8333333F));
        rates.put("HRK", Float.valueOf(0.8F));
        rates.put("HUF", Float.valueOf(0.78740156F));
        rates.put("INR", Float.valueOf(0.84745765F));
        rates.put("KRW", Float.valueOf(0.9090909F));
        rates.put("NOK", Float.valueOf(0.8F));
        rates.put("NZD", Float.valueOf(0.86956525F));
        rates.put("PLN", Float.valueOf(0.8130081F));
        rates.put("RON", Float.valueOf(0.8403361F));
        rates.put("RUB", Float.valueOf(0.8333333F));
        rates.put("SAR", Float.valueOf(0.952381F));
        rates.put("SEK", Float.valueOf(0.8F));
        rates.put("TRY", Float.valueOf(0.84745765F));
        rates.put("TWD", Float.valueOf(0.9259259F));
        rates.put("ZAR", Float.valueOf(0.86956525F));

        rates.put("MYR", Float.valueOf(0.9433963F));
        rates.put("CSD", Float.valueOf(0.8333333F));
        rates.put("SGD", Float.valueOf(0.9345794F));
        rates.put("BRL", Float.valueOf(0.8F));
        rates.put("IDR", Float.valueOf(0.8333333F));
        rates.put("COP", Float.valueOf(0.8403361F));
        rates.put("CLP", Float.valueOf(0.8403361F));
        rates.put("XAF", Float.valueOf(0.8385744F));
        rates.put("ZWD", Float.valueOf(0.8733625F));
    }
}
