/*
 * Tests how PushNotifications handles notifications. They cover channel and Firebase setup at
 * start, the timed notifications the engine adds, and turning those into alarms when the game
 * stops and cancelling them on resume. They also cover how an incoming payload becomes an engine
 * callback while the game is in front, or a system notification once it is paused. startGame
 * clears the static state first: the FTTPushNotifications instance and token, and FirebaseApp's
 * registry. It then runs MainActivity through setup, so each test gets a freshly initialized push.
 */
package com.lannotro.hero3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.FTTPushNotifications;
import com.google.firebase.FirebaseApp;

import engine.NativeEngine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    private ActivityController<MainActivity> game;
    private MainActivity activity;
    private PushNotifications push;

    /**
     * These statics outlive a test. Clearing FirebaseApp.INSTANCES keeps the count in
     * initializeMakesChannelTokenAndAppOnce to apps made by this test.
     */
    @Before
    public void startGame() {
        FTTMainActivity.safeMode = false;
        FTTMainActivity.bypassLifecycle = false;
        FTTPushNotifications.instance = null;
        FTTPushNotifications.token = null;
        FirebaseApp.INSTANCES.clear();
        MainActivity.loadNativeLibraries();
        NativeEngine.reset();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        push = activity.pushNotifications;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent payload(String title, String body) {
        Intent intent = new Intent();
        // A missing title or body is left out rather than stored as null, so hasExtra reports
        // false for it.
        if (title != null) intent.putExtra("title", title);
        if (body != null) intent.putExtra("body", body);
        return intent;
    }

    @Test
    public void initializeMakesChannelTokenAndAppOnce() {
        assertSame(push, FTTPushNotifications.instance);
        assertEquals("Game notifications",
                activity.getSystemService(NotificationManager.class).getNotificationChannel("game_notifications").getName().toString());
        // The token is only there after the main looper runs what was posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        String token = FTTPushNotifications.GetToken();
        assertFalse(token == null || token.isEmpty());
        assertEquals(1, FirebaseApp.INSTANCES.size());
        Object app = FirebaseApp.INSTANCES.get("[DEFAULT]");
        // A second initialize must reuse the default app rather than add another.
        push.initialize(activity);
        assertSame(app, FirebaseApp.INSTANCES.get("[DEFAULT]"));
        assertEquals(1, FirebaseApp.INSTANCES.size());
    }

    @Test
    public void timedNotificationsAreKeptReadBackAndReset() {
        // The arguments are seconds, body, title, reward, type and a flag. Each call returns the
        // new entry's index, or -1 when the body is empty, as in the third call.
        assertEquals(0, push.AddTimedNotification(60, "Come back", "Hero", 5, 1, true));
        assertEquals(1, push.AddTimedNotification(120, "Gift", null, 9, 2, false));
        assertEquals(-1, push.AddTimedNotification(30, "", "Empty", 0, 0, false));
        assertEquals(120, push.GetNotificationTime(1));
        assertEquals(9, push.GetNotificationReward(1));
        // Index 2 was never added because of the rejected call, so its reward reads 0.
        assertEquals(0, push.GetNotificationReward(2));
        // Two entries plus 58 more would make 60, but the list stops at 50.
        for (int i = 2; i < 60; i++) push.AddTimedNotification(i, "m" + i, null, 0, 0, false);
        assertEquals(50, push.timedNotifications.size());
        push.Reset();
        assertEquals(0, push.GetNotificationTime(0));
        assertTrue(push.timedNotifications.isEmpty());
    }

    @Test
    public void stopSchedulesAlarmsAndResumeCancelsThem() throws Exception {
        push.AddTimedNotification(60, "Come back", "Hero", 5, 1, true);
        push.AddTimedNotification(120, "Chest ready", null, 0, 7, false);
        push.AddTimedNotification(0, "Now", null, 0, 0, false);
        // 3 * 604800 + 1 seconds is one second past three weeks. This entry and the one at 0
        // seconds get no alarm, which leaves two.
        push.AddTimedNotification(3 * 604800 + 1, "Too late", null, 0, 8, false);
        game.pause().stop();
        // Alarms are set off the main thread, so the loop polls for up to 2 s until two appear,
        // then waits 50 ms more for any extra.
        for (int i = 0; i < 200 && alarms().size() < 2; i++) Thread.sleep(10);
        Thread.sleep(50);
        String told = NativeEngine.told();
        assertTrue(told, told.contains("AddRepeatAndTimeNotifications"));
        // Before scheduling, the engine is asked whether to send and, for type 7, about its
        // seconds, with 120 in the logged call.
        assertTrue(told, told.contains("GetShouldSendNotification 1"));
        assertTrue(told, told.contains("GetNotificationsSeconds 7 120"));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms();
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(PushNotifications.LocalReceiver.class.getName(), sent.getComponent().getClassName());
            if (sent.getIntExtra("type", -1) == 1) {
                assertEquals("Come back", sent.getStringExtra("body"));
                assertEquals("Hero", sent.getStringExtra("title"));
                // ID carries the entry's index as a string, so the first entry's alarm has "0".
                assertEquals("0", sent.getStringExtra("ID"));
            } else {
                assertEquals(7, sent.getIntExtra("type", -1));
                assertEquals("Chest ready", sent.getStringExtra("body"));
                assertEquals("1", sent.getStringExtra("ID"));
                assertFalse(sent.hasExtra("title"));
            }
        }
        // Resuming cancels every alarm but keeps the entries.
        game.start().resume();
        assertTrue(alarms().isEmpty());
        assertEquals(2, push.timedNotifications.size());
        assertEquals(60, push.GetNotificationTime(0));
    }

    @Test
    public void engineSaysNoAndNothingIsScheduled() {
        // With both answers 0, stopping leaves no alarm.
        NativeEngine.answer("GetShouldSendNotification", "0");
        NativeEngine.answer("GetNotificationsSeconds", "0");
        push.AddTimedNotification(60, "Come back", "Hero", 5, 1, true);
        push.AddTimedNotification(120, "Chest ready", null, 0, 7, false);
        game.pause().stop();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void backgroundBroadcastPostsNotificationOpeningTheGame() {
        // Once paused, the broadcast becomes a system notification rather than an engine call.
        game.pause();
        new PushNotifications.LocalReceiver().onReceive(activity, payload("Hero", "Your chest is ready"));
        Notification n = notifications().getNotification(0);
        assertNotNull(n);
        assertEquals("game_notifications", n.getChannelId());
        assertEquals("Hero", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your chest is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon_silhouette, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens MainActivity with fromNotification set.
        assertTrue(tap.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void bodyOnlyIsTitleAndEmptyPayloadShowsNothing() {
        game.pause();
        // With neither title nor body nothing is posted; a body alone is used as the title, and
        // nothing goes to the engine while paused.
        PushNotifications.showNotification(activity, payload(null, null));
        assertTrue(notifications().getAllNotifications().isEmpty());
        PushNotifications.showNotification(activity, payload(null, "Only body"));
        Notification n = notifications().getNotification(0);
        assertEquals("Only body", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(NativeEngine.told().contains("NotificationCB"));
    }

    @Test
    public void foregroundPayloadGoesToEngineAsJson() {
        // With the game in front, the payload goes to the engine as NotificationCB with a JSON
        // object and no notification is posted. Quotes in the title are escaped, and data, itself
        // JSON, is embedded as an object rather than a string.
        new PushNotifications.LocalReceiver().onReceive(activity, payload("Hero \"23\"", "Gift").putExtra("data", "{\"gems\":5}"));
        String told = NativeEngine.told();
        assertTrue(told, told.contains("NotificationCB {"));
        assertTrue(told, told.contains("\"title\":\"Hero \\\"23\\\"\""));
        assertTrue(told, told.contains("\"data\":{\"gems\":5}"));
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void remoteMessageTakesTheSamePath() {
        // A MESSAGING_EVENT intent delivered to the service follows the receiver's path: to the
        // engine while in front, as a notification after pause.
        Intent message = payload("News", "Event started").setAction("com.google.firebase.MESSAGING_EVENT");
        Robolectric.buildService(PushNotifications.class, message).create().startCommand(0, 1);
        assertTrue(NativeEngine.told().contains("\"title\":\"News\""));
        game.pause();
        Robolectric.buildService(PushNotifications.class, message).create().startCommand(0, 2);
        assertEquals("Event started",
                notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void havePermissionsAnswersFromNotificationManager() {
        assertTrue(push.HavePermissions());
        // Once notifications are disabled in the manager, HavePermissions must report false.
        notifications().setNotificationsEnabled(false);
        assertFalse(push.HavePermissions());
    }

    @Test
    public void openSettingsStartsAppNotificationSettings() {
        // Opens the system's per-app notification settings for this package.
        push.OpenSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.getAction());
        assertEquals("com.lannotro.hero3", started.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
