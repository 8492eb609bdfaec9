/*
 * Runs Google Play in-app billing through static state that every caller shares: a list of SKUs,
 * queried product details, owned purchases and a status enum that callers poll. QueryInventory,
 * Buy and CheckPurchaseAndConsume each first check clientReady. If the client is not ready, the
 * call records itself as pending and calls startConnection, whose setup listener replays one
 * pending action once the service is bound. QueryInventory asks for details of every added SKU
 * and, on a non-empty answer, chains a purchases query. Buy builds billing-flow parameters, asks
 * the service for a buy intent and starts ProxyBillingActivity with it. A consume removes the
 * purchase locally and re-runs QueryInventory, and purchase results come back through
 * onPurchasesUpdated.
 */
package com.lannotro.ftt;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import app.billing.BillingClientImpl;
import billing.BillingFlowParams;
import app.billing.BillingResult;
import app.billing.BillingResults;
import app.billing.BroadcastManager;
import app.billing.BuyIntentCallable;
import billing.ConsumeFallback;
import app.billing.ConsumeListener;
import app.billing.ConsumePurchaseCallable;
import app.billing.ListenerRunnable;
import app.billing.ProductDetails;
import app.billing.BillingServiceConnection;
import billing.ProductDetailsFallback;
import app.billing.ProductDetailsRequest;
import app.billing.ProductQueryParams;
import app.billing.PurchaseRecord;
import billing.PurchasesUpdatedListener;
import app.billing.QueryCallable;
import billing.SetupFinishedListener;
import broadcast.BroadcastRegistrar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

// Manages purchases
public class FTTIAP implements PurchasesUpdatedListener {

	// IAP status. SetStatusString() matches these by name
	public enum IapStatus {
		EAIAP_NONE,
		EAIAP_PRODUCTREQUEST,
		EAIAP_PRODUCTREQUEST_FAILED,
		EAIAP_PRODUCTREQUEST_SUCCESS,
		EAIAP_PURCHASING,
		EAIAP_PURCHASE_SUCCESS,
		EAIAP_PURCHASE_FAILED,
		EAIAP_PURCHASE_CANCELLED,
		EAIAP_CONSUMING, // consuming a purchase
		EAIAP_CONSUME_FAILED, // failed to consume
		EAIAP_CONSUME_SUCCESS, // successfully purchased, and successfully consumed
		
		/**
		 * Sentinel that bounds the loop in SetStatusString, so EAIAP_COUNT itself can never be set
		 * by name.
		 */
		EAIAP_COUNT
	};
	
	// Public vars
	public static FTTIAP listener = null;
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public static String publicKey;
	/**
	 * Every write goes through setStatus, including writes from the asynchronous billing
	 * callbacks, so callers learn results by polling GetStatusString.
	 */
	public static IapStatus status = IapStatus.EAIAP_NONE;
	/**
	 * Holds a SKU whose consume arrived before the client was ready; the setup listener replays it
	 * after connecting.
	 */
	public static String pendingConsumeSku;
	/**
	 * Holds a SKU whose purchase was requested before the client was ready or before product
	 * details existed; cleared whenever Buy proceeds or a query cannot run.
	 */
	public static String pendingBuySku;
	public static boolean pendingPurchaseUpdate = false;
	/**
	 * True while an inventory query waits for the connection; it has first priority when the setup
	 * listener replays pending work.
	 */
	public static boolean queryPending;
	
	/**
	 * Set just before a connection attempt and cleared in the setup listener, so startConnection
	 * does not bind twice at once.
	 */
	public static boolean connecting = false; // are we in the process of connect it to billing
	public static boolean clientReady = false; // are we fully connected to billing

	/**
	 * Replaced only by a non-empty details response; stays null until then, which Buy reads as
	 * inventory not yet queried.
	 */
	public static List<ProductDetails> productDetails; // data from Google
	/**
	 * Reset to null at the start of every onPurchasesUpdated, so a failed or cancelled update
	 * leaves no known purchases.
	 */
	public static List<Purchase> purchases; // purchased items

	/**
	 * Taken from the first product of the most recent non-empty details response only.
	 */
	public static String currencyCode; // code for the active currency
		
	/**
	 * Raw list of String SKUs with no duplicate check and no removal; every SKU in it is queried
	 * as an "inapp" product.
	 */
	public static ArrayList skus;
	
	// BillingClient for Google Play communications
  public static BillingClientImpl billingClient;
	
	/**
	 * One-shot flag that Buy reads and then clears, so it applies to the next purchase only.
	 */
	public static boolean personalizedOffer;


	/**
	 * Set true by onPurchasesUpdated when a successful update arrives outside a purchase in
	 * progress; nothing here clears it, so the caller must reset it with
	 * SetPendingPurchaseUpdate(false).
	 */
	public static boolean GetPendingPurchaseUpdate() {
		return pendingPurchaseUpdate;
	}	
	public static void SetPendingPurchaseUpdate(boolean pending) {
		pendingPurchaseUpdate = pending;
	}	

	public static String GetPublicKey() {
		return publicKey;
	}
	public static void SetPublicKey(String key) {
		publicKey = key;		
	}

	public static void SetPersonalizedOffer(boolean personalized)
	{
		personalizedOffer = personalized;
	}
	
	public static String GetStatusString() {
		return status.toString();
	}
	/**
	 * Matches names exactly and case-sensitively; an unknown name leaves status unchanged, and a
	 * null string throws NullPointerException from equals.
	 */
	public static void SetStatusString(String statusString) {
		int statusCount = IapStatus.EAIAP_COUNT.ordinal();
		for(int i = 0; i < statusCount; ++i)
		{
			IapStatus candidate	= IapStatus.values()[i];
			if(statusString.equals(candidate.toString()))
			{
				setStatus(candidate);
				return;
			}
		}
	}
	
	/**
	 * The single place status is assigned, so all state changes can be followed from here.
	 */
	public static void setStatus(IapStatus newStatus) {
		Objects.toString(status);
		Objects.toString(newStatus);
		status = newStatus;
	}
		
	/**
	 * Creates the list on first use; adding the same SKU twice puts it into the query twice.
	 */
	public static void AddSku(String sku)
	{
		if( skus == null )
			skus = new ArrayList();
		
		skus.add(sku);
	}
	
	/**
	 * Requests product details for all SKUs; the result is delivered through detailsRequest,
	 * either asynchronously or synchronously on the failure paths below.
	 */
	public static void QueryInventory() {
		// Also drops a pending purchase so that Buy is not left waiting on details that will never
		// arrive.
		if ((billingClient == null) || (skus == null) || (skus.size() == 0)) {
			// no client or no skus: nothing to query
			queryPending = false;
			pendingBuySku = null; // clear any pending purchase
			if (status == IapStatus.EAIAP_PRODUCTREQUEST)
				setStatus(IapStatus.EAIAP_PRODUCTREQUEST_FAILED);

			return;
		}

		// First call while disconnected sets queryPending and connects; a second call before the
		// connection finishes clears queryPending instead, which cancels the replay and, if status
		// is EAIAP_PRODUCTREQUEST, reports EAIAP_PRODUCTREQUEST_FAILED.
		if (!clientReady)
		{
			// Wait for a connection to initialize
			if ( !queryPending ) {
				queryPending = true;
				startConnection(FTTMainActivity.instance);
			}
			else
				queryPending = false;

			if (status == IapStatus.EAIAP_PRODUCTREQUEST) {
				if (!queryPending) {
					setStatus(IapStatus.EAIAP_PRODUCTREQUEST_FAILED);
				}
			}

			return;
		}

		// Cleared before querying so the setup listener does not replay a query that is already
		// running.
		queryPending = false;

		// Each SKU becomes an "inapp" query item; a null SKU throws IllegalArgumentException and
		// aborts the whole query.
		ArrayList<ProductQueryParams.ProductQueryItem> productsQuery = new ArrayList<>();
		for (int i = 0; i < skus.size(); ++i) {
			String sku = (String) skus.get(i);
			ProductQueryParams.ProductQueryItem.Builder itemBuilder = new ProductQueryParams.ProductQueryItem.Builder();
			itemBuilder.productId = sku;
			itemBuilder.productType = "inapp";
			if (sku == null) {
				throw new IllegalArgumentException("Product id must be provided.");
			}
			productsQuery.add(new ProductQueryParams.ProductQueryItem(itemBuilder));
		}
		ProductQueryParams.Builder paramsBuilder = new ProductQueryParams.Builder();
		if (productsQuery.isEmpty()) {
			throw new IllegalArgumentException("Product list cannot be empty.");
		}
		// Entries of type "play_pass_subs" are not counted. Since every item here is "inapp", the
		// set holds one type and the check passes.
		HashSet<String> productTypes = new HashSet<>();
		for (ProductQueryParams.ProductQueryItem item : productsQuery) {
			if (!"play_pass_subs".equals(item.productType)) {
				productTypes.add(item.productType);
			}
		}
		if (productTypes.size() > 1) {
			throw new IllegalArgumentException("All products should be of the same product type.");
		}
		paramsBuilder.productList = zzu.zzk(productsQuery);
		ProductQueryParams queryParams = new ProductQueryParams(paramsBuilder);

		// On a non-empty list, stores the details and the currency, then asks for owned "inapp"
		// purchases. An empty list keeps any earlier productDetails, so the status can still
		// become SUCCESS from a previous query.
		ProductDetailsRequest detailsRequest = new ProductDetailsRequest() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, ArrayList detailsList) {
				if (!detailsList.isEmpty()) {
					// create a list of products
					productDetails = detailsList;
					currencyCode = productDetails.get(0).pricing().priceCurrencyCode;

					// then query the existing purchases
					BillingClientImpl client = billingClient;
					// The same listener gets either the asynchronous purchases result or an error
					// result at once when the client is not ready or the task cannot be scheduled.
					PurchasesUpdateListener purchasesListener = new PurchasesUpdateListener();
					client.getClass();
					if (!client.isReady()) {
						purchasesListener.onPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED, zzu.zzl());
					} else if (TextUtils.isEmpty("inapp")) {
						zzb.zzo("BillingClient", "Please provide a valid product type.");
						purchasesListener.onPurchasesUpdated(BillingResults.INVALID_PRODUCT_TYPE, zzu.zzl());
					} else if (client.submitAsync(new QueryCallable(client, "inapp", purchasesListener, 0), 30000L, new ListenerRunnable(purchasesListener), client.getMainHandler()) == null) {
						purchasesListener.onPurchasesUpdated(client.getErrorResult(), zzu.zzl());
					}
				}

				// Only a request the caller marked with EAIAP_PRODUCTREQUEST receives a result
				// status; other states, such as one left by a finished consume, are not
				// overwritten.
				if (status == IapStatus.EAIAP_PRODUCTREQUEST) {
					if ((productDetails != null) && (productDetails.size() > 0))
						setStatus(IapStatus.EAIAP_PRODUCTREQUEST_SUCCESS);
					else
						setStatus(IapStatus.EAIAP_PRODUCTREQUEST_FAILED);
				}
			}
		};

		// Local copy of the static client; the failure branches below call detailsRequest
		// synchronously with an empty list.
		BillingClientImpl billingClient = FTTIAP.billingClient;
		if (!billingClient.isReady()) {
			detailsRequest.onProductDetailsResponse(BillingResults.SERVICE_DISCONNECTED, new ArrayList<>());
		}
		else if (!billingClient.productDetailsSupported) {
			zzb.zzo("BillingClient", "Querying product details is not supported.");
			detailsRequest.onProductDetailsResponse(BillingResults.PRODUCT_DETAILS_UNSUPPORTED, new ArrayList<>());
		}
		else if (billingClient.submitAsync(new QueryCallable(billingClient, queryParams, detailsRequest, 1), 30000L, new ProductDetailsFallback(detailsRequest, 0), billingClient.getMainHandler()) == null) {
			detailsRequest.onProductDetailsResponse(billingClient.getErrorResult(), new ArrayList<>());
		}
	}
		
	/**
	 * Returns whether the SKU is owned and not pending; the consume outcome arrives later as
	 * EAIAP_CONSUME_SUCCESS or EAIAP_CONSUME_FAILED. While disconnected it returns false even for
	 * an owned item.
	 */
	public static boolean CheckPurchaseAndConsume(final String sku) {
		if (!clientReady) {
			// Wait for a connection to initialize
			if ( pendingConsumeSku == null ) {
				pendingConsumeSku = sku;
				startConnection(FTTMainActivity.instance);
			}
			else
				pendingConsumeSku = null;

			return false;
		}

		pendingConsumeSku = null;
		
		// Only consume what has been purchased
		boolean purchased = HasPurchased(sku);
		if (purchased) { 
			setStatus(IapStatus.EAIAP_CONSUMING);
			Purchase purchase = findPurchase(sku);
			if (purchase != null) {
				JSONObject purchaseJson = purchase.c;
				// Reads the "token" key and falls back to "purchaseToken".
				String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
				if (purchaseToken == null) {
					throw new IllegalArgumentException("Purchase token must be set");
				}
				PurchaseRecord record = new PurchaseRecord();
				record.purchaseToken = purchaseToken;
				// Both outcomes drop the purchase locally. removePurchase then re-runs
				// QueryInventory, which refreshes purchases from the service either way.
				ConsumeListener consumeListener = new ConsumeListener() {
					public void onConsumeResponse(BillingResult billingResult) {
						if (billingResult.responseCode == 0) {
							setStatus(IapStatus.EAIAP_CONSUME_SUCCESS);
							removePurchase(sku); // remove the consumed items
						} else {
							setStatus(IapStatus.EAIAP_CONSUME_FAILED);
							removePurchase(sku);
						}
					}
				};
				// Reports SERVICE_DISCONNECTED synchronously when the client is not ready, and the
				// error result when the task cannot be scheduled.
				BillingClientImpl billingClient = FTTIAP.billingClient;
				if (!billingClient.isReady()) {
					consumeListener.onConsumeResponse(BillingResults.SERVICE_DISCONNECTED);
				} else if (billingClient.submitAsync(new ConsumePurchaseCallable(billingClient, record, consumeListener, 1), 30000L, new ConsumeFallback(consumeListener, record, 0), billingClient.getMainHandler()) == null) {
					consumeListener.onConsumeResponse(billingClient.getErrorResult());
				}
			}
			else
				setStatus(IapStatus.EAIAP_CONSUME_FAILED);
		}
		else
			setStatus(IapStatus.EAIAP_CONSUME_FAILED);

		return purchased;
	}

	// purchase an item
	public static void Buy(final String sku) {
		// While disconnected, the first call stores the SKU and connects, and a second call before
		// the connection finishes clears it. After connecting, the SKU is replayed only if no
		// query is pending.
		if (!clientReady) {
			// Wait for a connection to initialize
			if ( pendingBuySku == null ) {
				pendingBuySku = sku;
				startConnection(FTTMainActivity.instance);
			}
			else
				pendingBuySku = null;
			
			return;
		}
		
		// Request details of the item
		if (productDetails == null ) {
			// Without product details it stores the SKU, starts a query and returns without
			// buying; a repeat call in this state clears the SKU.
			if ( pendingBuySku == null ) {
				pendingBuySku = sku;
				QueryInventory();
			}
			else
				pendingBuySku = null;
			
			return;
		}
		// Read into a local before the static flag is cleared, so this purchase uses the caller's
		// setting and later purchases default to false.
		boolean personalizedOffer = FTTIAP.personalizedOffer;
	
		pendingBuySku = null;
		FTTIAP.personalizedOffer = false;

		// find the item
		ProductDetails pd = null; 
		// Linear search by productId; with no match, pd ends null and Buy returns without changing
		// status.
		for (int i = 0; i < productDetails.size(); ++i) {
			pd = productDetails.get(i);
			if (sku.equals(pd.productId))
				break;
			else
				pd = null; // didn't find it
		}
		
		if (pd != null) {

			final FTTMainActivity activity = FTTMainActivity.instance;
			final ProductDetails selectedDetails = pd;
			final boolean finalPersonalizedOffer = personalizedOffer;

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					// The product's offer token comes from its pricing data and is required by the
					// check below.
					BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = new BillingFlowParams.ProductDetailsParams.Builder();
					ProductDetails details = selectedDetails;

					paramsBuilder.productDetails = details;
					if (details.pricing() != null) {
						details.pricing().getClass();
						paramsBuilder.offerToken = details.pricing().offerToken;
					}

					zzm.zzc(paramsBuilder.productDetails, "ProductDetails is required for constructing ProductDetailsParams.");
					zzm.zzc(paramsBuilder.offerToken, "offerToken is required for constructing ProductDetailsParams.");
					BillingFlowParams.ProductDetailsParams productDetailsParams = new BillingFlowParams.ProductDetailsParams(paramsBuilder);

					// With the single product used here, the loops only see index 0: the type
					// check is skipped at i = 0, and the package name is compared with itself.
					ArrayList<BillingFlowParams.ProductDetailsParams> requestedParams = new ArrayList<>();
					requestedParams.add(productDetailsParams);
					ArrayList<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>(requestedParams);
					boolean hasParams = !paramsList.isEmpty();
					if (!hasParams) {
						throw new IllegalArgumentException("Details of the products must be provided.");
					}
					BillingFlowParams.ProductDetailsParams firstParams = paramsList.get(0);
					for (int i = 0; i < paramsList.size(); i++) {
						BillingFlowParams.ProductDetailsParams params = paramsList.get(i);
						if (params == null) {
							throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
						}
						if (i != 0) {
							ProductDetails otherDetails = params.productDetails;
							if (!otherDetails.productType.equals(firstParams.productDetails.productType) && !otherDetails.productType.equals("play_pass_subs")) {
								throw new IllegalArgumentException("All products should have same ProductType.");
							}
						}
					}
					String packageName = firstParams.productDetails.json.optString("packageName");
					for (BillingFlowParams.ProductDetailsParams params : paramsList) {
						if (!firstParams.productDetails.productType.equals("play_pass_subs") && !params.productDetails.productType.equals("play_pass_subs")
								&& !packageName.equals(params.productDetails.json.optString("packageName"))) {
							throw new IllegalArgumentException("All products must have the same package name.");
						}
					}

					// hasPackageName is true when the product JSON has a non-empty "packageName";
					// that alone requires extraParamsSupported further down.
					BillingFlowParams billingFlowParams = new BillingFlowParams();
					billingFlowParams.hasPackageName = hasParams && !paramsList.get(0).productDetails.json.optString("packageName").isEmpty();
					billingFlowParams.oldSku = null;
					billingFlowParams.oldPurchaseToken = null;

					// Both values are TextUtils.isEmpty(null), which is true, so the "not both"
					// check always passes.
					boolean noOldPurchase = TextUtils.isEmpty(null);
					boolean noExternalTransactionId = TextUtils.isEmpty(null);
					boolean hasTransactionId = !noExternalTransactionId;
					if (noOldPurchase && noExternalTransactionId) ; else if (hasTransactionId) {
						throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
					}

					// No old token and replacementMode 0, so the purchase is not set up as a
					// subscription replacement.
					BillingFlowParams.SubscriptionUpdateParams updateParams = new BillingFlowParams.SubscriptionUpdateParams();
					updateParams.oldPurchaseToken = null;
					updateParams.replacementMode = 0;
					billingFlowParams.subscriptionUpdateParams = updateParams;
					billingFlowParams.skuDetailsList = new ArrayList<>();
					billingFlowParams.personalizedOffer = finalPersonalizedOffer;
					billingFlowParams.productParamsList = zzu.zzk(paramsList);

					// Errors from here on are reported through client.postResult rather than by
					// setting status directly.
					BillingClientImpl client = billingClient;
					if (!client.isReady()) {
						client.postResult(BillingResults.SERVICE_DISCONNECTED);
					} else {
						ArrayList skuDetailsList = new ArrayList();
						skuDetailsList.addAll(billingFlowParams.skuDetailsList);
						List productParamsList = billingFlowParams.productParamsList;
						SkuDetails skuDetails = (SkuDetails) zzz.zza(skuDetailsList, null);
						BillingFlowParams.ProductDetailsParams mainParams = (BillingFlowParams.ProductDetailsParams) zzz.zza(productParamsList, null);
						if (skuDetails != null) {
							throw null;
						}
						ProductDetails mainDetails = mainParams.productDetails;
						String productId = mainDetails.productId;
						String productType = mainDetails.productType;
						// Checks run in this order and the first one that fails reports and stops.
						// For example, an "inapp" product with a package name on a client without
						// extra-params support gets EXTRA_PARAMS_UNSUPPORTED.
						if (productType.equals("subs") && !client.subscriptionsSupported) {
							zzb.zzo("BillingClient", "Current client doesn't support subscriptions.");
							client.postResult(BillingResults.SUBSCRIPTIONS_UNSUPPORTED);
						} else if ((billingFlowParams.oldSku != null || billingFlowParams.oldPurchaseToken != null || billingFlowParams.subscriptionUpdateParams.replacementMode != 0 || billingFlowParams.hasPackageName || billingFlowParams.personalizedOffer) && !client.extraParamsSupported) {
							zzb.zzo("BillingClient", "Current client doesn't support extra params for buy intent.");
							client.postResult(BillingResults.EXTRA_PARAMS_UNSUPPORTED);
						} else if (skuDetailsList.size() > 1 && !client.multiItemSupported) {
							zzb.zzo("BillingClient", "Current client doesn't support multi-item purchases.");
							client.postResult(BillingResults.MULTI_ITEM_UNSUPPORTED);
						} else if (!productParamsList.isEmpty() && !client.productDetailsSupported) {
							zzb.zzo("BillingClient", "Current client doesn't support purchases with ProductDetails.");
							client.postResult(BillingResults.PRODUCT_DETAILS_UNSUPPORTED);
						} else {
							Future buyIntentFuture;
							// skuDetailsList is always empty here, so the extras are built from
							// productParamsList in the else branch.
							if (client.extraParamsSupported) {
								Bundle extras = zzb.zzf(billingFlowParams, client.buyIntentExtrasSupported, client.pendingPurchasesSupported, client.priceChangeSupported, client.billingLibraryVersion);
								if (!skuDetailsList.isEmpty()) {
									ArrayList skuDetailsTokens = new ArrayList();
									Iterator it = skuDetailsList.iterator();
									if (it.hasNext()) {
										((SkuDetails) it.next()).getClass();
										throw null;
									}
									if (!skuDetailsTokens.isEmpty()) {
										extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
									}
									if (skuDetailsList.size() > 1) {
										ArrayList additionalSkus = new ArrayList(skuDetailsList.size() - 1);
										ArrayList additionalSkuTypes = new ArrayList(skuDetailsList.size() - 1);
										for (int i = 1; i < skuDetailsList.size(); i++) {
											((SkuDetails) skuDetailsList.get(i)).getClass();
											throw null;
										}
										extras.putStringArrayList("additionalSkus", additionalSkus);
										extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
									}
								} else {
									// With the single product used here the capacity is 0 and the
									// loop adds nothing at i > 0, so additionalSkus is omitted.
									ArrayList additionalSkus = new ArrayList(productParamsList.size() - 1);
									ArrayList additionalSkuTypes = new ArrayList(productParamsList.size() - 1);
									ArrayList skuDetailsTokens = new ArrayList();
									ArrayList offerIdTokens = new ArrayList();
									ArrayList serializedDocIds = new ArrayList();
									int i = 0;
									// For one product this gives offerIdTokens = [offerToken],
									// adds skuDetailsToken and serializedDocId only when
									// non-empty, and leaves the additional-SKU lists empty.
									while (i < productParamsList.size()) {
										BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) productParamsList.get(i);
										ProductDetails itemDetails = params.productDetails;
										if (!itemDetails.skuDetailsToken.isEmpty()) {
											skuDetailsTokens.add(itemDetails.skuDetailsToken);
										}
										offerIdTokens.add(params.offerToken);
										String serializedDocId = itemDetails.serializedDocId;
										if (!TextUtils.isEmpty(serializedDocId)) {
											serializedDocIds.add(serializedDocId);
										}
										if (i > 0) {
											additionalSkus.add(itemDetails.productId);
											additionalSkuTypes.add(itemDetails.productType);
										}
										i++;

									}
									extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
									if (!skuDetailsTokens.isEmpty()) {
										extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
									}
									if (!serializedDocIds.isEmpty()) {
										extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
									}
									if (!additionalSkus.isEmpty()) {
										extras.putStringArrayList("additionalSkus", additionalSkus);
										extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
									}
								}
								// SKU_OFFER_ID_TOKEN_LIST is always added above, so a client
								// without offer-token support stops here; the return leaves run().
								if (extras.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.offerIdTokenSupported) {
									client.postResult(BillingResults.OFFER_TOKEN_UNSUPPORTED);
									return;
								}
								if (skuDetails != null) {
									throw null;
								}
								boolean hasSkuPackageName;
								// Adds skuPackageName when the product has one, and the flag feeds
								// the apiVersion choice below.
								if (!TextUtils.isEmpty(mainDetails.json.optString("packageName"))) {
									extras.putString("skuPackageName", mainDetails.json.optString("packageName"));
									hasSkuPackageName = true;
								} else {
									hasSkuPackageName = false;
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putString("accountName", null);
								}
								// A PROXY_PACKAGE extra on the activity's intent is forwarded with
								// its installed version name, or "package not found" if lookup
								// fails.
								Intent intent = activity.getIntent();
								if (intent == null) {
									zzb.zzo("BillingClient", "Activity's intent is null.");
								} else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
									String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
									extras.putString("proxyPackage", proxyPackage);
									try {
										extras.putString("proxyPackageVersion", client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
									} catch (PackageManager.NameNotFoundException unused) {
										extras.putString("proxyPackageVersion", "package not found");
									}
								}
								// buy intent API version supported by the client
								int apiVersion = client.productDetailsSupported && !productParamsList.isEmpty() ? 17 : client.skuPackageNameSupported && hasSkuPackageName ? 15 : client.buyIntentExtrasSupported ? 9 : 6;
								buyIntentFuture = client.submitAsync(new BuyIntentCallable(client, apiVersion, productId, productType, billingFlowParams, extras), 5000L, null, client.handler);
							} else {
								// Without extra-params support, a ConsumePurchaseCallable built
								// from productId and productType stands in for BuyIntentCallable.
								buyIntentFuture = client.submitAsync(new ConsumePurchaseCallable(client, productId, productType, 0), 5000L, null, client.handler);
							}
							try {
								// Blocks the running thread for up to 5000 ms waiting for the
								// result Bundle.
								Bundle result = (Bundle) buyIntentFuture.get(5000L, TimeUnit.MILLISECONDS);
								int responseCode = zzb.zzb(result, "BillingClient");
								String debugMessage = zzb.zzk(result, "BillingClient");
								// A non-zero code is posted as a BillingResult carrying the
								// Bundle's debug message; zero means the Bundle holds a BUY_INTENT
								// PendingIntent, which is handed to ProxyBillingActivity.
								if (responseCode != 0) {
									zzb.zzo( "BillingClient", "Unable to buy item, Error response code: " + responseCode);
									BillingResult billingResult = new BillingResult();
									billingResult.responseCode = responseCode;
									billingResult.debugMessage = debugMessage;
									client.postResult(billingResult);
								} else {
									Intent proxyIntent = new Intent(activity, ProxyBillingActivity.class);
									proxyIntent.putExtra("BUY_INTENT", (PendingIntent) result.getParcelable("BUY_INTENT"));
									activity.startActivity(proxyIntent);
								}
							} catch (TimeoutException | CancellationException e) {
								zzb.zzp( "BillingClient", "Time out while launching billing flow. Try to reconnect", e);
								client.postResult(BillingResults.SERVICE_TIMEOUT);
							} catch (Exception e) {
								zzb.zzp( "BillingClient", "Exception while launching billing flow. Try to reconnect", e);
								client.postResult(BillingResults.SERVICE_DISCONNECTED);
							}
						}
					}
				}
			});

			// runOnUiThread calls the Runnable's run() on the UI thread; the Thread object itself
			// is never started.
			activity.runOnUiThread(thread);

		}
	}
	
	// connect to Google Play billing
	public static void startConnection(final FTTMainActivity activity) {

		// Creates the client once, with FTTIAP.listener as its purchases listener; throws
		// IllegalArgumentException if the activity or listener is null.
		if (billingClient == null) {
			FTTIAP listener = FTTIAP.listener;
			if (activity == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			if (listener == null) {
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			}
			billingClient = new BillingClientImpl(true, activity, listener);
		}

		BillingClientImpl billingClient = FTTIAP.billingClient;
		// Returns when already connected or when an attempt is in flight, so pending calls never
		// start a second bind.
		if ((billingClient != null && clientReady) || connecting) {
			return;
		}
		connecting = true;

		// On success it replays at most one pending action, in priority order query, buy, consume.
		// On failure it drops all three, so those requests are lost.
		SetupFinishedListener setupListener = new SetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult billingResult) {
				connecting = false;
				if (billingResult.responseCode == 0) {
					clientReady = true;

					// see what the next steps are
					if ( queryPending ) {
						QueryInventory();
					}
					else if ( pendingBuySku != null ) {
						Buy(pendingBuySku);
					}
					else if ( pendingConsumeSku != null ) {
						CheckPurchaseAndConsume(pendingConsumeSku);
					}
				}
				else {
					queryPending = false;
					pendingBuySku = null;
					pendingConsumeSku = null;
				}
			}
		};

		// These three branches deliver their result synchronously through setupListener without
		// binding.
		if (billingClient.isReady()) {
			zzb.zzn("BillingClient", "Service connection is valid. No need to re-initialize.");
			setupListener.onSetupFinished(BillingResults.ALREADY_CONNECTED);
		} else if (billingClient.connectionState == 1) {
			zzb.zzo("BillingClient", "Client is already in the process of connecting to billing service.");
			setupListener.onSetupFinished(BillingResults.CONNECTION_IN_PROGRESS);
		} else if (billingClient.connectionState == 3) {
			zzb.zzo("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
			setupListener.onSetupFinished(BillingResults.SERVICE_DISCONNECTED);
		} else {
			billingClient.connectionState = 1;
			BroadcastRegistrar broadcastRegistrar = billingClient.broadcastHolder;
			broadcastRegistrar.getClass();
			// Registers the receiver for the two vending broadcast actions only once, guarded by
			// receiverRegistered.
			IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
			BroadcastManager broadcastManager = broadcastRegistrar.broadcastManager;
			Context context = broadcastRegistrar.context;
			if (!broadcastManager.receiverRegistered) {
				context.registerReceiver(broadcastManager.owner.broadcastManager, intentFilter);
				broadcastManager.receiverRegistered = true;
			}

			zzb.zzn("BillingClient", "Starting in-app billing setup.");
			billingClient.serviceConnection = new BillingServiceConnection(billingClient, setupListener);
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			// Only the first resolved service is used, and it must belong to com.android.vending
			// and have a name.
			List<ResolveInfo> resolvedServices = billingClient.context.getPackageManager().queryIntentServices(intent, 0);
			if (resolvedServices != null && !resolvedServices.isEmpty()) {
				ServiceInfo serviceInfo = resolvedServices.get(0).serviceInfo;
				if (serviceInfo != null) {
					String servicePackage = serviceInfo.packageName;
					String serviceName = serviceInfo.name;
					if ("com.android.vending".equals(servicePackage) && serviceName != null) {
						ComponentName componentName = new ComponentName(servicePackage, serviceName);
						Intent bindIntent = new Intent(intent);
						bindIntent.setComponent(componentName);
						bindIntent.putExtra("playBillingLibraryVersion", billingClient.billingLibraryVersion);
						// On success the setup result arrives later through serviceConnection.
						if (!billingClient.context.bindService(bindIntent, billingClient.serviceConnection, Context.BIND_AUTO_CREATE)) {
							zzb.zzo("BillingClient", "Connection to Billing service is blocked.");
						} else {
							zzb.zzn("BillingClient", "Service was bonded successfully.");
							return;
						}
					} else {
						zzb.zzo("BillingClient", "The device doesn't have valid Play Store.");
					}
				}
			}
			// Every path that does not return after a successful bind ends here: the state goes
			// back to 0 and BILLING_UNAVAILABLE is delivered synchronously.
			billingClient.connectionState = 0;
			zzb.zzn("BillingClient", "Billing service unavailable on device.");
			setupListener.onSetupFinished(BillingResults.BILLING_UNAVAILABLE);
		}
	}

	/**
	 * Called back through the listener given to BillingClientImpl in startConnection; code 0 with
	 * a list (even an empty one) counts as success.
	 */
	@Override
	public final void onPurchasesUpdated(BillingResult purchasesResult, List<Purchase> list) {

		// Cleared first, so a cancel or error discards the previously known purchase list.
		purchases = null;

		int resultCode = purchasesResult.responseCode;

		if( (resultCode == 0) && (list != null)) {
			// purchase was successful
			purchases = list;
			// A success that arrives while no purchase is in progress also raises
			// pendingPurchaseUpdate for the caller.
			if ( status != IapStatus.EAIAP_PURCHASING )
				SetPendingPurchaseUpdate(true);

			setStatus(IapStatus.EAIAP_PURCHASE_SUCCESS);
		}
		else if (resultCode == 1) {
			// user cancelled
			setStatus(IapStatus.EAIAP_PURCHASE_CANCELLED); 
		} else {
			// purchase failed
			setStatus(IapStatus.EAIAP_PURCHASE_FAILED);
		}

	}
	
	/**
	 * Returns null when the SKU has no queried details.
	 */
	public static String GetPrice(String sku) { 
		ProductDetails pd = findProductDetails(sku);
		if(pd != null)
  		return pd.pricing().formattedPrice;
		else
			return null;
	}	

	/**
	 * Returns 0 for an unknown SKU; a price of 0.99 in the store currency is 990000 micros.
	 */
	public static long GetPriceMicros(String sku) { 
		ProductDetails pd = findProductDetails(sku);
		if(pd != null)
  		return pd.pricing().priceAmountMicros;
		else
			return 0;
	}	

	public static String GetCurrencyCode(String sku) { 
		ProductDetails pd = findProductDetails(sku);
		if(pd != null)
  		return pd.pricing().priceCurrencyCode;
		else
			return null;
	}	

	public static String GetCurrencyCode() { return currencyCode; }

	/**
	 * Converts micros to units, keeps 70 percent and multiplies by the CurrencyRates entry for the
	 * currency. For example, 1990000 micros gives 1.393 before the rate; with no rate entry the
	 * unconverted value is returned. A negative price is reported to analytics and still computed.
	 */
	public static double GetRevenueValue(String sku)
	{
		final double	revenueShare	= 0.7d; // Keep 70% of the price
		
		ProductDetails pd = findProductDetails(sku);
		if(pd != null)
		{
			long microPrice = pd.pricing().priceAmountMicros;
			String currencyCode = pd.pricing().priceCurrencyCode;
			
			if (microPrice < 0) // report negative prices to analytics
			{
				FTTAnalyticsManager analyticsManager = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
							
				if (analyticsManager != null)
				{
					AnalyticsRecorder recorder = analyticsManager.installSource;
					if (recorder != null)
					{
						// The event carries the negative micro price as its only non-empty value.
						JSONObject event = AnalyticsRecorder.buildEventJson("NEGATIVE_IAP_FOUND", String.valueOf(microPrice), "", "", "");
						if (event != null)
						{
							try {
								// A JSONException from formatting is swallowed, so the event is
								// simply not saved.
								recorder.saveEvent(event.toString(4));
							} catch (JSONException e) {
								e.toString();
							}
						}
					}
				}
			}
			
	  	double dPrice = (double)microPrice * revenueShare / 1000000.0;
	  			
			Float fRate = (Float) CurrencyRates.rates.get(currencyCode);
			if(fRate != null)
			{
				double dRate = (double)fRate;
				dPrice *= dRate;
			}				
  		return dPrice;
		}
		else
			return 0;
	}
	
	/**
	 * A missing "purchaseState" defaults to 1 and counts as purchased. A pending match breaks only
	 * out of that purchase's SKU list, so a later non-pending purchase of the same SKU can still
	 * return true.
	 */
	public static boolean HasPurchased(String sku) {
		if (purchases != null) {
			for (Purchase p : purchases) {
				for (String s : (ArrayList<String>) p.a()) {
					if (s.equals(sku)) {
						// purchaseState 4 is pending; don't count pending purchases as a purchase
						if ((p.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1)
  						return true;
						else
							break;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null for an unknown SKU or before any details have arrived.
	 */
	public static ProductDetails findProductDetails(String sku) {
		if (productDetails != null) {
			for (int i = 0; i < productDetails.size(); ++i) {
				ProductDetails pd = productDetails.get(i);
				if (pd.productId.equals(sku))
  				return pd;
			}
		}
		return null;
	}

	/**
	 * Returns the first purchase listing the SKU, including pending ones, unlike HasPurchased.
	 */
	public static Purchase findPurchase(String sku) {
		if (purchases != null) {  			
			for (int i = 0; i < purchases.size(); ++i) {
				Purchase p = purchases.get(i);
				for (String s : (ArrayList<String>) p.a()) {
					if (s.equals(sku)) {
						return p;
					}
				}
			}
		}
		return null;
	}
		
	/**
	 * Returns the first SKU of the first non-pending purchase that lists at least one SKU, or null
	 * if none qualifies.
	 */
	public static String GetIncompletePurchase() { 
		if(purchases != null)
		{
			for (Purchase p : purchases)
			{
				// first sku of a purchase that is not pending
				if (p.a().size() > 0 && (p.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1)
 					return (String) p.a().get(0);
			}
		}
		
		return null; 
	}	

	/**
	 * Returns the "token" value, else "purchaseToken", else an empty string; null only when no
	 * purchase lists the SKU.
	 */
	public static String GetPurchaseToken(String sku) {
		Purchase purchase = findPurchase(sku);
		if(purchase != null)
		{
			JSONObject purchaseJson = purchase.c;
			return purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
		}
		
		return null;
	}

	/**
	 * Returns null when no purchase lists the SKU.
	 */
	public static String GetPurchaseData(String sku) {
		Purchase purchase = findPurchase(sku);
		if(purchase != null)
		{
			return purchase.a;
		}
		
		return null;	
	}		

	/**
	 * Returns null when no purchase lists the SKU.
	 */
	public static String GetDataSignature(String sku) {
		Purchase purchase = findPurchase(sku);
		if(purchase != null) 
		{
			return purchase.b;
		}
		
		return null;
	}		

	/**
	 * optString yields an empty string when the purchase has no "orderId".
	 */
	public static String GetOrderID(String sku) {
		Purchase purchase = findPurchase(sku);
		if(purchase != null)
		{
			return purchase.c.optString("orderId");
		}
		
		return null;	
	}		

	/**
	 * Always returns null.
	 */
	public static String GetStoredOrderID(String sku) {
		return null;
	}

	/**
	 * Removes the first purchase listing the SKU and turns an emptied list into null, so the
	 * lookups report nothing. QueryInventory runs even when nothing was removed.
	 */
	public static void removePurchase(String sku) {
		if(purchases != null)
		{
			Purchase purchase = findPurchase(sku);
			if(purchase != null)
			{
				purchases.remove(purchase);
				if(purchases.size() == 0)
					purchases = null;
			}
		}
		QueryInventory();
	}
}
