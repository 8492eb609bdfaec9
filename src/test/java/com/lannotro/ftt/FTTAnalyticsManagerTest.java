/*
 * These tests exercise FTTAnalyticsManager and AnalyticsRecorder without any real network traffic.
 * A class-wide HttpServer on a loopback port receives the Firehose posts, decodes each record's
 * base64 Data and appends the text to received. KinesisFirehoseRecorder.endpoint is pointed at
 * that server before each test. Adjust's activity handler is replaced by a dynamic proxy that only
 * records the method name and first argument in adjust. Each test launches MainActivity with a
 * deep-link intent, calls Init as the engine does, and uses submitted() to wait for background
 * submits before reading what arrived.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.LogLevel;
import com.android.vending.billing.InAppBillingService;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannotro.hero3.MainActivity;
import com.sun.net.httpserver.HttpServer;

import engine.NativeEngine;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FTTAnalyticsManagerTest {
    /**
     * The launch intent carries this URI, and Adjust is expected to receive it through
     * readOpenUrl.
     */
    private static final Uri LAUNCH = Uri.parse("hero3://open?level=2");
    /** Records the Firehose requests a local server receives, one entry per record. */
    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    /** What Adjust's activity handler was asked: method name -> first argument. */
    private final Map<String, Object> adjust = Collections.synchronizedMap(new HashMap<>());
    private ActivityController<MainActivity> game;
    private FTTAnalyticsManager analytics;
    private AnalyticsRecorder recorder;

    @BeforeClass
    public static void startFirehose() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() whenever the endpoint is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The body is a JSON object whose Records array holds base64 Data fields, and each
                // one is stored as one decoded string.
                JSONArray records = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getJSONArray("Records");
                for (int i = 0; i < records.length(); i++)
                    received.add(new String(Base64.getDecoder().decode(records.getJSONObject(i).getString("Data")),
                            StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The org.json calls throw a checked exception that the handler may not declare,
                // so it is wrapped.
                throw new RuntimeException(e);
            }
            // A length of -1 sends a 200 status with no body, which is all the recorder needs to
            // treat the submit as delivered.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopFirehose() {
        server.stop(0);
    }

    /** Adjust's own test hooks: a fresh instance each test; its activity handler (set below) only records, so nothing is sent. */
    private static void resetAdjust() {
        AdjustTestOptions options = new AdjustTestOptions();
        // teardown makes Adjust drop its existing instance, so each test starts from fresh Adjust
        // state.
        options.teardown = true;
        options.context = RuntimeEnvironment.getApplication();
        Adjust.setTestOptions(options);
    }

    @Before
    public void startGame() {
        FTTMainActivity.safeMode = false;
        FTTMainActivity.bypassLifecycle = false;
        // The submit throttle timestamp is static, so it is zeroed so that the five-minute test
        // starts with no earlier submit.
        FTTAnalyticsManager.lastAwsSubmitMs = 0;
        MainActivity.loadNativeLibraries();
        NativeEngine.reset();
        received.clear();
        // FTTIAP keeps its billing state in statics that the purchase test fills, so they are
        // cleared before the game starts again.
        FTTIAP.billingClient = null;
        FTTIAP.clientReady = FTTIAP.connecting = FTTIAP.queryPending = false;
        FTTIAP.skus = null;
        // The endpoint is set per test because failedSubmitKeepsTheRecordsForTheNextOne points it
        // at an unreachable port.
        KinesisFirehoseRecorder.endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // the host grants the manifest's INTERNET permission, which Adjust checks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        resetAdjust();
        // Every call to the handler is recorded with its first argument, a later call of the same
        // name overwrites an earlier one, and boolean methods answer false while all others answer
        // null.
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IActivityHandler.class}, (proxy, method, args) -> {
                    adjust.put(method.getName(), args == null ? null : args[0]);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        // setup() runs create, start and resume with the deep-link intent, so Init's config and
        // the open URL reach the proxy.
        game = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, LAUNCH)).setup();
        analytics = game.get().analyticsManager;
        recorder = analytics.installSource;
        // the engine's start-up call
        analytics.Init("hero3-stream", "apptoken1234", "buy123", "", "", "", "", "", true, false);
    }

    @After
    public void endAdjust() {
        // Adjust is torn down after each test as well, so its instance does not outlive the test.
        resetAdjust();
    }

    /** Waits for a submit started by the game, and its result on the main thread. */
    private List<String> submitted() throws InterruptedException {
        // This polls for at most 5 s and idles the main looper on each pass so the submit's result
        // can be delivered; it returns received even on timeout and leaves the verdict to the
        // caller.
        for (int i = 0; i < 500 && !recorder.readyToSubmit; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received;
    }

    @Test
    public void initStartsAdjustDisabledInSandboxThenEnableAndSharingReachIt() {
        // The first Init argument becomes the stream name and the second the Adjust app token.
        assertEquals("hero3-stream", recorder.streamName);
        AdjustConfig config = (AdjustConfig) adjust.get("init");
        assertEquals("apptoken1234", config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.environment);
        assertEquals(LogLevel.VERBOSE, ReflectionHelpers.getField(config.logger, "logLevel"));
        // Adjust starts disabled, in the sandbox environment and with verbose logging, and is
        // enabled later by EnableAdjust.
        assertFalse(config.startEnabled);
        assertEquals(LAUNCH, adjust.get("readOpenUrl"));

        // Pausing and resuming the activity are forwarded to Adjust's onPause and onResume.
        game.pause();
        assertTrue(adjust.containsKey("onPause"));
        game.resume();
        assertTrue(adjust.containsKey("onResume"));

        analytics.EnableAdjust(true);
        assertEquals(true, adjust.get("setEnabled"));
        // Passing false to AdjustAllowShareData reaches Adjust as a third-party sharing setting
        // with isEnabled false.
        analytics.AdjustAllowShareData(false);
        assertEquals(false, ((AdjustThirdPartySharing) adjust.get("trackThirdPartySharing")).isEnabled);
    }

    @Test
    public void purchaseSendsItsRevenueAndCurrencyToAdjust() throws Exception {
        // the store is installed (the host's part), then the engine asks for its products
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        // The shadow package manager registers the store's billing service and its bind action so
        // the billing client can connect to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(store,
                Robolectric.buildService(InAppBillingService.class).create().get().onBind(null));
        FTTIAP.AddSku("coins_550");
        FTTIAP.QueryInventory();
        // The product query completes on other threads, so this polls for at most 5 s, idling the
        // looper, until the details for coins_550 exist.
        for (int i = 0; i < 500 && FTTIAP.findProductDetails("coins_550") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The purchase event uses the third Init argument as its token, and its revenue and
        // currency come from the queried product details.
        analytics.LogPurchase("coins_550");
        AdjustEvent purchase = (AdjustEvent) adjust.get("trackEvent");
        assertEquals("buy123", purchase.eventToken);
        assertEquals(FTTIAP.GetRevenueValue("coins_550"), purchase.revenue, 0);
        assertTrue(purchase.revenue > 0);
        assertEquals("EUR", purchase.currency);
    }

    @Test
    public void customEventGoesToFirebaseOnceEnabledAndToAdjust() {
        FirebaseAnalytics.Measurement firebase = FirebaseAnalytics.getInstance(game.get()).a;
        int logged = firebase.events.size();
        // Before EnableFirebaseAnalytics this event is not logged to Firebase, but it still goes
        // to Adjust with the token tok1.
        analytics.LogCustomEvent(false, true, true, "level_up", "tok1");
        assertEquals(logged, firebase.events.size());
        assertEquals("tok1", ((AdjustEvent) adjust.get("trackEvent")).eventToken);

        analytics.EnableFirebaseAnalytics();
        analytics.LogCustomEvent(false, true, false, "level_up", "");
        // Once Firebase is enabled the next event lands at index logged, just after the events
        // that were already there.
        assertEquals("level_up", firebase.events.get(logged).first);
        analytics.EnableFirebaseAnalyticsDataCollection(false);
        assertFalse(firebase.collectionEnabled);
        analytics.EnableFirebaseAnalyticsDataCollection(true);
        assertTrue(firebase.collectionEnabled);
    }

    @Test
    public void attributionBecomesOneInstallSourceEvent() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.network = "organic-net";
        attribution.campaign = "spring";
        // Adjust reports the attribution to the listener Init gave it
        ((AdjustConfig) adjust.get("init")).onAttributionChangedListener.onAttributionChanged(attribution);
        assertEquals("Organic", analytics.GetInstallSourceTrackerName());
        assertEquals("spring", analytics.GetInstallSourceCampaignName());

        // CheckInstallSourceEvent reports true only once for an attribution; the second call
        // returns false.
        assertTrue(analytics.CheckInstallSourceEvent());
        assertFalse(analytics.CheckInstallSourceEvent());
        analytics.SetTOSAccepted(true);
        // Submitting only after the terms are accepted delivers exactly one INSTALL_SOURCE record,
        // with the tracker name in attribute 0 and the campaign in attribute 2.
        analytics.SubmitAWSEvents();
        List<String> sent = submitted();
        assertEquals(1, sent.size());
        JSONObject event = new JSONObject(sent.get(0));
        assertEquals("INSTALL_SOURCE", event.getString("event_type"));
        assertEquals("Organic", event.getJSONObject("attributes").getString("event_attribute0"));
        assertEquals("spring", event.getJSONObject("attributes").getString("event_attribute2"));
    }

    @Test
    public void kinesisEventIsSavedOnceAndSubmittedAfterTosAccepted() throws Exception {
        analytics.LogKinesisEvent("{\"event_type\":\"LEVEL\"}");
        // The identical event is logged twice, and only one record is expected when the events are
        // sent.
        analytics.LogKinesisEvent("{\"event_type\":\"LEVEL\"}");
        // Before the terms are accepted a submit sends nothing.
        analytics.SubmitAWSEvents();
        assertTrue(submitted().isEmpty());

        analytics.SetTOSAccepted(true);
        analytics.SubmitAWSEvents();
        assertEquals(List.of("{\"event_type\":\"LEVEL\"}"), submitted());
        // After a successful submit sentHashes is empty, so delivered records are not kept.
        assertTrue(recorder.sentHashes.isEmpty());
    }

    @Test
    public void loggedEventsSubmitAtMostEveryFiveMinutesAndOnlyAfterTos() throws Exception {
        analytics.LogKinesisEvent("a");
        // Logging before the terms are accepted does not submit, so the timestamp stays 0.
        assertEquals(0, FTTAnalyticsManager.lastAwsSubmitMs);

        analytics.SetTOSAccepted(true);
        // After acceptance the first logged event submits at once and stamps lastAwsSubmitMs.
        analytics.LogKinesisEvent("b");
        long first = FTTAnalyticsManager.lastAwsSubmitMs;
        assertTrue(first > 0);
        submitted();
        analytics.LogKinesisEvent("c");
        // A second event within five minutes does not submit again, so the stamp is unchanged.
        assertEquals(first, FTTAnalyticsManager.lastAwsSubmitMs);
        submitted();
        // Moving the stamp back 300001 ms puts it 1 ms past the five minutes (300000 ms), so
        // logging d submits and stamps a new time.
        FTTAnalyticsManager.lastAwsSubmitMs -= 300001;
        analytics.LogKinesisEvent("d");
        assertNotEquals(first - 300001, FTTAnalyticsManager.lastAwsSubmitMs);
        submitted();
    }

    @Test
    public void failedSubmitKeepsTheRecordsForTheNextOne() throws Exception {
        // Nothing listens on port 1, so the submit fails and the record stays in sentHashes.
        KinesisFirehoseRecorder.endpoint = "http://127.0.0.1:1/";
        analytics.SetTOSAccepted(true);
        analytics.LogKinesisEvent("kept");
        assertTrue(submitted().isEmpty());
        assertEquals(1, recorder.sentHashes.size());

        KinesisFirehoseRecorder.endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Pausing the game starts another submit, which delivers the record kept from the failed
        // one.
        game.pause();
        assertEquals(List.of("kept"), submitted());
    }

    @Test
    public void eventJsonCarriesApplicationAttributesMetricsAndDevice() throws Exception {
        // The engine's answer to AnalyticsUserIDCB becomes the user_id metric, here 42 read back
        // as 42.0.
        NativeEngine.answer("AnalyticsUserIDCB", "42");
        // Null and empty attributes are left out of the event, so only attributes 0 and 3 are
        // present.
        JSONObject event = AnalyticsRecorder.buildEventJson("LEVEL", "a0", "", null, "a3");
        // Robolectric records no installer, so the install is not from the store
        assertEquals("com.lannotro.hero3_ns", event.getJSONObject("application").getString("package_name"));
        JSONObject attributes = event.getJSONObject("attributes");
        assertEquals("a0", attributes.getString("event_attribute0"));
        assertFalse(attributes.has("event_attribute1") || attributes.has("event_attribute2"));
        assertEquals("a3", attributes.getString("event_attribute3"));
        assertEquals(42.0, event.getJSONObject("metrics").getDouble("user_id"), 0);
        assertEquals("ANDROID", event.getJSONObject("device").getJSONObject("platform").getString("name"));
    }

    @Test
    public void rootedDeviceIsMarkedAndAMissingMetricDropsTheEvent() {
        // The test-keys build tag switches the package name's suffix from _ns to _jb.
        ShadowBuild.setTags("test-keys");
        assertEquals("com.lannotro.hero3_jb", AnalyticsRecorder.buildEventJson("LEVEL", null, null, null, null)
                .optJSONObject("application").optString("package_name"));
        // When AnalyticsProfileStateCB answers -1, buildEventJson returns null and no event is
        // built.
        NativeEngine.answer("AnalyticsProfileStateCB", "-1");
        assertNull(AnalyticsRecorder.buildEventJson("LEVEL", null, null, null, null));
    }
}
