// Stand-in for the Play Store's billing service (com.android.vending, bound through
// "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: details for the
// products of its own small catalogue, nothing owned and buy flows that end cancelled; only a
// test's own call to pay() makes a purchase owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
    /** The store's prices: product id -> price in micros, all in CURRENCY. */
    static final Map<String, Long> CATALOGUE = new LinkedHashMap<>();
    static final String CURRENCY = "EUR";
    /** Owned purchases are listed this many a page. */
    static final int PAGE_SIZE = 3;
    /** Product details are served for at most this many ids a call. */
    static final int MAX_IDS = 20;

    static {
        CATALOGUE.put("coins_100", 990000L);
        CATALOGUE.put("coins_550", 4990000L);
        CATALOGUE.put("no_ads", 2990000L);
    }

    /** Owned purchases: {sku, purchase JSON, signature, token}. */
    static final ArrayList<String[]> owned = new ArrayList<>();
    private static int orders;

    /**
     * A test's own call: the store now owns a purchase of sku in the given purchaseState (0 bought,
     * 4 pending). Returns its purchase token.
     */
    public static synchronized String pay(String sku, int purchaseState) {
        String token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject().put("orderId", "GPA.0000-" + (++orders)).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", purchaseState)
                    .put("purchaseToken", token).put("quantity", 1).toString();
            owned.add(new String[] {sku, json, sign(json), token});
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    private static String sign(String data) {
        try {
            // A bare SHA-256 digest of the JSON, Base64 without line breaks, whereas Play signs
            // purchase data with RSA under the app's licensing key, so the two kinds of signature
            // differ.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int responseCode, String debugMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        bundle.putString("DEBUG_MESSAGE", debugMessage);
        return bundle;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A store that starts owns nothing.
        synchronized (InAppBillingService.class) {
            owned.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && apiVersion <= 17 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
            }

            @Override
            public int zza(int apiVersion, String packageName, String purchaseToken) {
                synchronized (InAppBillingService.class) {
                    for (String[] purchase : owned) {
                        if (purchase[3].equals(purchaseToken)) {
                            owned.remove(purchase);
                            return 0;
                        }
                    }
                }
                return 8;
            }

            @Override
            public Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extras) {
                int code = zza(apiVersion, packageName, purchaseToken);
                return response(code, code == 0 ? "" : "Item not owned.");
            }

            @Override
            public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return zzg(apiVersion, packageName, sku, type, developerPayload, null);
            }

            @Override
            public Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extras) {
                if (!CATALOGUE.containsKey(sku)) {
                    return response(4, "Item is unavailable for purchase.");
                }
                Intent buy = new Intent(InAppBillingService.this, BuyActivity.class).putExtra("sku", sku);
                Bundle bundle = response(0, "");
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return bundle;
            }

            @Override
            public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
                return zzj(apiVersion, packageName, type, continuationToken, null);
            }

            @Override
            public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) {
                // The type argument is ignored, so every owned purchase is listed whether "inapp"
                // or "subs" is asked for, where Play lists only purchases of the requested type.
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
                Bundle bundle = response(0, "");
                synchronized (InAppBillingService.class) {
                    for (int i = start; i < owned.size() && i < start + PAGE_SIZE; i++) {
                        skus.add(owned.get(i)[0]);
                        data.add(owned.get(i)[1]);
                        signatures.add(owned.get(i)[2]);
                    }
                    if (start + PAGE_SIZE < owned.size()) {
                        bundle.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(start + PAGE_SIZE));
                    }
                }
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }

            @Override
            public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extras) {
                ArrayList<String> ids = skus.getStringArrayList("ITEM_ID_LIST");
                if (ids.size() > MAX_IDS) {
                    return response(5, "Too many product ids in one request.");
                }
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance(CURRENCY));
                ArrayList<String> details = new ArrayList<>();
                try {
                    for (String id : ids) {
                        Long micros = CATALOGUE.get(id);
                        if (micros != null) {
                            JSONObject offer = new JSONObject().put("priceAmountMicros", micros).put("priceCurrencyCode", CURRENCY)
                                    .put("formattedPrice", format.format(micros / 1000000.0)).put("offerIdToken", "offer-" + id);
                            // Each catalogue id is described as whatever type was requested,
                            // whereas Play returns details only for products that exist under that
                            // type.
                            details.add(new JSONObject().put("productId", id).put("type", type).put("title", id)
                                    .put("skuDetailsToken", "details-" + id).put("oneTimePurchaseOfferDetails", offer).toString());
                        }
                    }
                } catch (JSONException e) {
                    return response(6, e.toString());
                }
                Bundle bundle = response(0, "");
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }
        };
    }
}
