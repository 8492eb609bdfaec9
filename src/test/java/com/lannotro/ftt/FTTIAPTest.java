/*
 * These tests cover FTTIAP's billing against a local billing service, with the game started
 * through MainActivity. FTTIAP keeps its client, flags, SKUs, details, purchases and status in
 * statics, so reset() clears all of them before each test. start() installs the store if asked,
 * launches the game, empties the started-activity queue and wraps the client's service in a proxy
 * that logs each call's method name and can garble answers. query() does what the engine does for
 * a product request and waits for the status to leave EAIAP_PRODUCTREQUEST. The tests then check
 * prices and revenue, the buy flow, consumption, the no-store case, chunking and paging, and bad
 * data.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.lannotro.ftt.FTTIAP.IapStatus;
import com.lannotro.hero3.GameStart;
import com.lannotro.hero3.MainActivity;

import engine.NativeEngine;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTTIAPTest {
    /** What the billing client asked the store, one method name a call. */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** When set, the store's answers carry an entry that is not JSON. */
    private volatile boolean garble;
    /**
     * The launched activity, used to see which activities FTTIAP starts.
     */
    private MainActivity game;

    @Before
    public void reset() {
        FTTMainActivity.safeMode = false;
        FTTMainActivity.bypassLifecycle = false;
        MainActivity.loadNativeLibraries();
        NativeEngine.reset();
        FTTIAP.billingClient = null;
        FTTIAP.clientReady = FTTIAP.connecting = FTTIAP.queryPending = false;
        FTTIAP.pendingBuySku = FTTIAP.pendingConsumeSku = FTTIAP.currencyCode = null;
        FTTIAP.skus = null;
        FTTIAP.productDetails = null;
        FTTIAP.purchases = null;
        FTTIAP.status = IapStatus.EAIAP_NONE;
    }

    /** Starts the game, with the store installed (the host's part) or without. */
    private void start(boolean withStore) {
        if (withStore)
            GameStart.installStore();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup, which the clientReady check after start relies
        // on, before the service is read.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(game).getNextStartedActivity() != null) ;
        // Without a store there is no service, so nothing is wrapped and calls stays empty.
        IInAppBillingService service = FTTIAP.billingClient.service;
        if (service != null) {
            // Watches the calls, and garbles the answers when asked.
            FTTIAP.billingClient.service = (IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IInAppBillingService.class}, (proxy, method, args) -> {
                        calls.add(method.getName());
                        // Each call is forwarded to the real service first, and only its answer is
                        // altered.
                        Object answer = method.invoke(service, args);
                        if (garble && answer instanceof Bundle) {
                            ArrayList<String> details = ((Bundle) answer).getStringArrayList("DETAILS_LIST");
                            // The bad entry goes in at index 1, so the first product detail still
                            // decodes and every detail after the bad one follows it.
                            if (details != null) details.add(1, "{not json");
                            ArrayList<String> data = ((Bundle) answer).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            // The first purchase is replaced, so the purchase list never decodes
                            // cleanly.
                            if (data != null && !data.isEmpty()) data.set(0, "{not json");
                        }
                        return answer;
                    });
        }
    }

    /**
     * This checks after each idle of the main looper and gives up after 500 × 10 ms = 5 s with a
     * failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The engine's part of a product query. */
    private static void query(String... skus) throws InterruptedException {
        // The status is set before the query because await waits for it to move away from
        // EAIAP_PRODUCTREQUEST.
        FTTIAP.SetStatusString("EAIAP_PRODUCTREQUEST");
        for (String sku : skus) FTTIAP.AddSku(sku);
        FTTIAP.QueryInventory();
        await(() -> FTTIAP.status != IapStatus.EAIAP_PRODUCTREQUEST);
    }

    @Test
    public void connectsAndAnswersPricesFromTheStore() throws Exception {
        start(true);
        assertTrue(FTTIAP.clientReady);
        query("coins_100", "coins_550");
        assertEquals("EAIAP_PRODUCTREQUEST_SUCCESS", FTTIAP.GetStatusString());
        assertEquals("€4.99", FTTIAP.GetPrice("coins_550"));
        assertEquals(990000L, FTTIAP.GetPriceMicros("coins_100"));
        assertEquals("EUR", FTTIAP.GetCurrencyCode("coins_100"));
        // Without a SKU the currency code is the one taken from the queried products.
        assertEquals("EUR", FTTIAP.GetCurrencyCode());
        // The expected revenue is recomputed from the 4990000 micros price with the same factors,
        // the float factor widened to double, so it matches to 1e-9.
        assertEquals(4990000 * 0.7 / 1000000.0 * (double) 0.8333333F, FTTIAP.GetRevenueValue("coins_550"), 1e-9);
        // no_ads is sold but was not asked for
        for (String unknown : new String[] {"no_ads", "gold"}) {
            assertNull(FTTIAP.GetPrice(unknown));
            assertEquals(0, FTTIAP.GetPriceMicros(unknown));
            assertNull(FTTIAP.GetCurrencyCode(unknown));
            assertEquals(0, FTTIAP.GetRevenueValue(unknown), 0);
        }
    }

    @Test
    public void buyRunsTheStoreFlowAndEndsUnpaid() throws Exception {
        start(true);
        query("coins_100");
        FTTIAP.SetStatusString("EAIAP_PURCHASING");
        // An SKU with no queried details starts no store activity.
        FTTIAP.Buy("gold");
        assertNull(shadowOf(game).getNextStartedActivity());
        FTTIAP.Buy("coins_100");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), started.getComponent().getClassName());
        // The billing library's proxy activity is built from the intent FTTIAP started, as the
        // system would do.
        ProxyBillingActivity flow = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
        // The host's part: the store screen the BUY_INTENT names runs, and its result goes back.
        PendingIntent buyIntent = started.getParcelableExtra("BUY_INTENT");
        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class, shadowOf(buyIntent).getSavedIntent()).setup().get();
        // The store screen's result is fed back to the proxy under the request code it used, and
        // the resulting status is EAIAP_PURCHASE_CANCELLED.
        shadowOf(flow).callOnActivityResult(shadowOf(flow).getLastIntentSenderRequest().requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EAIAP_PURCHASE_CANCELLED", FTTIAP.GetStatusString());
        assertFalse(FTTIAP.HasPurchased("coins_100"));
    }

    @Test
    public void aPaidPurchaseShowsAndIsConsumed() throws Exception {
        start(true);
        InAppBillingService.pay("no_ads", 4);
        // The purchase made with 4 is not reported as purchased and the one made with 0 is; the
        // token returned here must match what FTTIAP reads.
        String token = InAppBillingService.pay("coins_100", 0);
        query("no_ads", "coins_100");
        await(() -> FTTIAP.HasPurchased("coins_100"));
        assertFalse(FTTIAP.HasPurchased("no_ads"));
        assertEquals("coins_100", FTTIAP.GetIncompletePurchase());
        assertEquals(token, FTTIAP.GetPurchaseToken("coins_100"));
        JSONObject data = new JSONObject(FTTIAP.GetPurchaseData("coins_100"));
        assertEquals(token, data.getString("purchaseToken"));
        assertEquals(data.getString("orderId"), FTTIAP.GetOrderID("coins_100"));
        assertFalse(FTTIAP.GetDataSignature("coins_100").isEmpty());

        // The first consume is accepted, and the purchase disappears once EAIAP_CONSUME_SUCCESS is
        // reached.
        assertTrue(FTTIAP.CheckPurchaseAndConsume("coins_100"));
        await(() -> FTTIAP.status == IapStatus.EAIAP_CONSUME_SUCCESS && !FTTIAP.HasPurchased("coins_100"));
        // This waits for a zzj call after the first zze call, so the purchase list has been read
        // again before the second consume.
        await(() -> calls.lastIndexOf("zzj") > calls.indexOf("zze"));
        // With the purchase gone, a second consume returns false and sets EAIAP_CONSUME_FAILED.
        assertFalse(FTTIAP.CheckPurchaseAndConsume("coins_100"));
        assertEquals("EAIAP_CONSUME_FAILED", FTTIAP.GetStatusString());
    }

    @Test
    public void withoutAStoreBillingIsUnavailable() throws Exception {
        start(false);
        assertFalse(FTTIAP.clientReady);
        assertFalse(FTTIAP.connecting);
        // Without a store the client never connects, so it is neither ready nor connecting and its
        // connection state stays 0.
        assertEquals(0, FTTIAP.billingClient.connectionState);
        FTTIAP.SetStatusString("EAIAP_PRODUCTREQUEST");
        // The names EAIAP_UNKNOWN and EAIAP_COUNT leave the status as it was, so it still reads
        // EAIAP_PRODUCTREQUEST.
        FTTIAP.SetStatusString("EAIAP_UNKNOWN");
        FTTIAP.SetStatusString("EAIAP_COUNT");
        assertEquals("EAIAP_PRODUCTREQUEST", FTTIAP.GetStatusString());
        FTTIAP.AddSku("coins_100");
        FTTIAP.QueryInventory();
        // With no connected client the query fails at once, without waiting on the store.
        assertEquals("EAIAP_PRODUCTREQUEST_FAILED", FTTIAP.GetStatusString());
    }

    @Test
    public void queriesAskProductsInChunksOf20AndReadEveryPage() throws Exception {
        start(true);
        for (int i = 0; i < 5; i++) InAppBillingService.pay("pack" + i, 0);
        String[] skus = new String[45];
        for (int i = 0; i < 45; i++) skus[i] = "sku" + i;
        skus[0] = "coins_100";
        skus[25] = "coins_550";
        skus[41] = "no_ads";
        query(skus);
        assertEquals("EAIAP_PRODUCTREQUEST_SUCCESS", FTTIAP.GetStatusString());
        assertEquals(2990000L, FTTIAP.GetPriceMicros("no_ads"));
        // 45 SKUs in chunks of 20 make 20 + 20 + 5, so zzl is called three times.
        assertEquals(3, Collections.frequency(calls, "zzl"));
        await(() -> FTTIAP.HasPurchased("pack4"));
        // the store lists 3 a page
        assertEquals(2, Collections.frequency(calls, "zzj"));
        for (int i = 0; i < 5; i++) assertTrue(FTTIAP.HasPurchased("pack" + i));
    }

    @Test
    public void undecodableDataEndsTheQueryAtTheBadEntry() throws Exception {
        start(true);
        InAppBillingService.pay("coins_100", 0);
        garble = true;
        query("coins_100", "coins_550");
        // details decoded before the bad entry are kept, those after it are not
        assertEquals("EAIAP_PRODUCTREQUEST_SUCCESS", FTTIAP.GetStatusString());
        assertEquals(990000L, FTTIAP.GetPriceMicros("coins_100"));
        assertNull(FTTIAP.GetPrice("coins_550"));
        // one bad purchase drops the whole list
        await(() -> calls.contains("zzj"));
        // Seeing the zzj call only shows that the request was made; the pause and idle give its
        // result time to arrive before purchases is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FTTIAP.purchases);
    }
}
