/*
 * Runs one of two paged service queries, chosen by mode, and reports the outcome to a listener
 * rather than returning it; call returns null. Mode 0 collects owned purchases of one item type,
 * following continuation tokens page by page. Any other mode fetches product details for a list of
 * products in batches of up to 20 and stops at the first failing batch. Results gathered before a
 * failure are handled differently: mode 0 discards them, while the other mode still passes on the
 * details collected so far.
 */
package app.billing;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.lannotro.ftt.PurchasesUpdateListener;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import util.ObjectPair;

public final class QueryCallable implements Callable {
    public final Object input;
    public final Object listener;
    public final BillingClientImpl client;
    public final int mode;

    /**
     * input and listener change meaning with mode: an item type String and a
     * PurchasesUpdateListener for 0, otherwise ProductQueryParams and a ProductDetailsRequest.
     */
    public QueryCallable(BillingClientImpl client, Object input, Object listener, int mode) {
        this.mode = mode;
        this.client = client;
        this.input = input;
        this.listener = listener;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.mode) {
            case 0:
                BillingClientImpl billingClient = this.client;
                String itemType = (String) this.input;
                zzb.zzn("BillingClient", "Querying owned items, item type: ".concat(String.valueOf(itemType)));
                ArrayList ownedPurchases = new ArrayList();
                // Built once and reused for every page request.
                Bundle extraParams = zzb.zzh(billingClient.subscriptionsSupported, billingClient.enablePendingPurchases, billingClient.billingLibraryVersion);
                // null on the first request; afterwards it holds the token from the previous page.
                String continuationToken = null;
                ObjectPair queryResult;
                // Pages through owned items until no continuation token is returned.
                queryLoop:
                while (true) {
                    Bundle ownedItems;
                    try {
                        // The subscriptionsSupported flag selects zzj at API version 9 with extra
                        // params, or zzi at version 3 without them; any thrown exception ends
                        // paging with SERVICE_ERROR.
                        ownedItems = billingClient.subscriptionsSupported ? billingClient.service.zzj(9, billingClient.context.getPackageName(), itemType, continuationToken, extraParams) : billingClient.service.zzi(3, billingClient.context.getPackageName(), itemType, continuationToken);
                    } catch (Exception e) {
                        zzb.zzp("BillingClient", "Got exception trying to get purchasesm try to reconnect", e);
                        queryResult = new ObjectPair(BillingResults.SERVICE_ERROR, null);
                        break;
                    }
                    // Starts as ERROR and becomes OK only when the response code is 0 and all
                    // three lists are present and non-null; a nonzero code keeps the service's own
                    // code and message instead.
                    BillingResult billingResult = BillingResults.ERROR;
                    if (ownedItems == null) {
                        zzb.zzo("BillingClient", String.format("%s got null owned items list", "getPurchase()"));
                    } else {
                        int ownedResponseCode = zzb.zzb(ownedItems, "BillingClient");
                        String ownedDebugMessage = zzb.zzk(ownedItems, "BillingClient");
                        BillingResult responseResult = new BillingResult();
                        responseResult.responseCode = ownedResponseCode;
                        responseResult.debugMessage = ownedDebugMessage;
                        if (ownedResponseCode != 0) {
                            zzb.zzo("BillingClient", String.format("%s failed. Response code: %s", "getPurchase()", Integer.valueOf(ownedResponseCode)));
                            billingResult = responseResult;
                        } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                                && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                                && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                            ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            if (skuList == null) {
                                zzb.zzo("BillingClient", String.format("Bundle returned from %s contains null SKUs list.", "getPurchase()"));
                            } else if (purchaseDataList == null) {
                                zzb.zzo("BillingClient", String.format("Bundle returned from %s contains null purchases list.", "getPurchase()"));
                            } else if (signatureList == null) {
                                zzb.zzo("BillingClient", String.format("Bundle returned from %s contains null signatures list.", "getPurchase()"));
                            } else {
                                billingResult = BillingResults.OK;
                            }
                        } else {
                            zzb.zzo("BillingClient", String.format("Bundle returned from %s doesn't contain required fields.", "getPurchase()"));
                        }
                    }
                    // Any non-OK result ends the loop with a null list, so purchases from earlier
                    // pages are not reported.
                    if (billingResult != BillingResults.OK) {
                        queryResult = new ObjectPair(billingResult, null);
                        break;
                    }
                    // Read again because the copies above are scoped to the validation branch;
                    // this point is only reached when all three are known to be non-null.
                    ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // Indexing follows the purchase data list, so the sku and signature lists must
                    // be at least as long.
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        zzb.zzn("BillingClient", "Sku is owned: ".concat(String.valueOf(skuList.get(i))));
                        Purchase purchase;
                        try {
                            // A single undecodable entry abandons the whole query with ERROR,
                            // discarding every purchase gathered so far.
                            purchase = new Purchase(purchaseData, signature);
                        } catch (JSONException e) {
                            zzb.zzp("BillingClient", "Got an exception trying to decode the purchase!", e);
                            queryResult = new ObjectPair(BillingResults.ERROR, null);
                            break queryLoop;
                        }
                        JSONObject purchaseJson = purchase.c;
                        // The token is read from "token", falling back to "purchaseToken"; an
                        // empty one is only reported through zzo, and the purchase is still added.
                        if (TextUtils.isEmpty(purchaseJson.optString("token", purchaseJson.optString("purchaseToken")))) {
                            zzb.zzo("BillingClient", "BUG: empty/null token!");
                        }
                        ownedPurchases.add(purchase);
                    }
                    // A null or empty token marks the last page; for example, a first page
                    // returning token "a" and a second returning none makes two requests, the
                    // second passing "a".
                    continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    zzb.zzn("BillingClient", "Continuation token: ".concat(String.valueOf(continuationToken)));
                    if (TextUtils.isEmpty(continuationToken)) {
                        queryResult = new ObjectPair(BillingResults.OK, ownedPurchases);
                        break;
                    }
                }
                // second is null on every failure path, so the listener then gets the zzu.zzl()
                // list; either way the listener is called once.
                List purchases = (List) queryResult.second;
                if (purchases != null) {
                    ((PurchasesUpdateListener) this.listener).onPurchasesUpdated((BillingResult) queryResult.first, purchases);
                    return null;
                }
                ((PurchasesUpdateListener) this.listener).onPurchasesUpdated((BillingResult) queryResult.first, zzu.zzl());
                return null;
            default:
                BillingClientImpl detailsClient = this.client;
                ProductQueryParams productQueryParams = (ProductQueryParams) this.input;
                ProductDetailsRequest detailsRequest = (ProductDetailsRequest) this.listener;
                detailsClient.getClass();
                ArrayList productDetailsList = new ArrayList();
                // productList must be non-empty, since get(0) throws otherwise; the first
                // product's type is used for every batch.
                String productType = ((ProductQueryParams.ProductQueryItem) productQueryParams.productList.get(0)).productType;
                List productList = productQueryParams.productList;
                int size = productList.size();
                int responseCode;
                String debugMessage;
                int start = 0;
                boolean decodeFailed = false;
                // Products are requested in chunks of 20.
                while (true) {
                    // Running past the end of the list with no failure is the only way to reach
                    // code 0 with an empty message.
                    if (start >= size) {
                        responseCode = 0;
                        debugMessage = "";
                        break;
                    }
                    // Batch bounds: with 45 products the loop asks for [0,20), [20,40) and
                    // [40,45).
                    int end = start + 20;
                    if (end > size) {
                        end = size;
                    }
                    ArrayList chunk = new ArrayList(productList.subList(start, end));
                    ArrayList<String> productIds = new ArrayList<>();
                    for (int i = 0; i < chunk.size(); i++) {
                        productIds.add(((ProductQueryParams.ProductQueryItem) chunk.get(i)).productId);
                    }
                    Bundle bundle = new Bundle();
                    // Only the product ids go into ITEM_ID_LIST; the full items of the batch are
                    // passed separately through zzg.
                    bundle.putStringArrayList("ITEM_ID_LIST", productIds);
                    bundle.putString("playBillingLibraryVersion", detailsClient.billingLibraryVersion);
                    Bundle detailsResponse;
                    try {
                        // Any exception maps to code 6 and stops further batches; details from
                        // earlier batches are still delivered.
                        detailsResponse = detailsClient.service.zzl(17, detailsClient.context.getPackageName(), productType, bundle, zzb.zzg(detailsClient.billingLibraryVersion, chunk, null));
                    } catch (Exception e) {
                        zzb.zzp("BillingClient", "queryProductDetailsAsync got a remote exception (try to reconnect).", e);
                        responseCode = 6;
                        debugMessage = "An internal error occurred.";
                        break;
                    }
                    if (detailsResponse == null) {
                        zzb.zzo("BillingClient", "queryProductDetailsAsync got empty product details response.");
                        responseCode = 4;
                        debugMessage = "Item is unavailable for purchase.";
                        break;
                    }
                    // Without DETAILS_LIST, a zero code is still treated as a failure (6, with the
                    // service's message); a nonzero code is passed through unchanged.
                    if (!detailsResponse.containsKey("DETAILS_LIST")) {
                        int detailsResponseCode = zzb.zzb(detailsResponse, "BillingClient");
                        String detailsDebugMessage = zzb.zzk(detailsResponse, "BillingClient");
                        if (detailsResponseCode == 0) {
                            zzb.zzo("BillingClient", "getSkuDetails() returned a bundle with neither an error nor a product detail list for queryProductDetailsAsync.");
                            responseCode = 6;
                            debugMessage = detailsDebugMessage;
                            break;
                        }
                        zzb.zzo("BillingClient", "getSkuDetails() failed for queryProductDetailsAsync. Response code: " + detailsResponseCode);
                        responseCode = detailsResponseCode;
                        debugMessage = detailsDebugMessage;
                        break;
                    }
                    ArrayList<String> detailsList = detailsResponse.getStringArrayList("DETAILS_LIST");
                    if (detailsList == null) {
                        zzb.zzo("BillingClient", "queryProductDetailsAsync got null response list");
                        responseCode = 4;
                        debugMessage = "Item is unavailable for purchase.";
                        break;
                    }
                    // Entries are added one at a time, so on a decode error the entries before it
                    // in this batch stay in the delivered list.
                    for (int i = 0; i < detailsList.size(); i++) {
                        String detailsJson = detailsList.get(i);
                        try {
                            ProductDetails productDetails = new ProductDetails(detailsJson);
                            zzb.zzn("BillingClient", "Got product details: ".concat(productDetails.toString()));
                            productDetailsList.add(productDetails);
                        } catch (JSONException e) {
                            zzb.zzp("BillingClient", "Got a JSON exception trying to decode ProductDetails. \n Exception: ", e);
                            // The break only leaves this inner loop; the flag lets the outer loop
                            // stop too and report code 6.
                            decodeFailed = true;
                            break;
                        }
                    }
                    if (decodeFailed) {
                        responseCode = 6;
                        debugMessage = "Error trying to decode SkuDetails.";
                        break;
                    }
                    // Advancing to end rather than start + 20 stops exactly at size after the last
                    // batch.
                    start = end;
                }

                // Reached from every exit of the batch loop, so the request callback fires once
                // with whatever details were collected.
                BillingResult detailsResult = new BillingResult();
                detailsResult.responseCode = responseCode;
                detailsResult.debugMessage = debugMessage;
                detailsRequest.onProductDetailsResponse(detailsResult, productDetailsList);
                return null;
        }
    }
}
