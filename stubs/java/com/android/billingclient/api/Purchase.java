// Stand-in for Play Billing's com.android.billingclient.api.Purchase: a purchase's JSON (a), its
// signature (b), the parsed JSON (c) and its skus (a()).
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String a;
    public final String b;
    public final JSONObject c;

    public Purchase(String purchaseData, String signature) throws JSONException {
        this.a = purchaseData;
        this.b = signature;
        this.c = new JSONObject(purchaseData);
    }

    /** The skus bought: "productIds", or else the single "productId". */
    public ArrayList<String> a() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = c.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        } else if (c.has("productId")) {
            skus.add(c.optString("productId"));
        }
        return skus;
    }
}
