/*
 * Shows push messages from Firebase Cloud Messaging and intents delivered to a local broadcast
 * receiver, and both go through one static method. When the app is in the foreground, the intent
 * extras become JSON and are handed to native code. Otherwise a system notification is posted that
 * opens MainActivity when tapped. The singleton in FTTPushNotifications.instance holds the channel
 * settings, and onReady fills them the first time they are needed. onConfigure sets up Firebase
 * from string resources, and only when no FirebaseApp is registered yet.
 */
package com.lannotro.hero3;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.FTTPushNotifications;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications extends FTTPushNotifications {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Copies the bundle from the message's field c into a blank intent, so remote messages
        // reach showNotification the same way local broadcasts do.
        Context context = getApplicationContext();
        Intent intent = new Intent();
        intent.putExtras(remoteMessage.c);
        showNotification(context, intent);
    }

    /**
     * Receiver class returned by getReceiverClass; any broadcast it gets is passed unchanged to
     * showNotification.
     */
    public static class LocalReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            showNotification(context, intent);
        }
    }

    /**
     * Reads "title", "body" and "id" from the extras and changes the intent it is given: it
     * retargets it to MainActivity and later adds an extra. Nothing is shown or sent when both
     * title and body are missing.
     */
    public static void showNotification(Context context, Intent intent) {
        intent.setClass(context, MainActivity.class);

        // Creates the shared instance when none exists yet, so the channel lookups below have an
        // object to work on.
        if(FTTPushNotifications.instance == null)
        {
            FTTPushNotifications.instance = new PushNotifications();
        }

        boolean inForeground = FTTMainActivity.appInForeground;
        String body = intent.getStringExtra("body");
        String title = intent.getStringExtra("title");
        intent.getStringExtra("ID");
        // A missing id falls back to 0, so notifications without an id share one slot and replace
        // each other.
        int notificationId = intent.getIntExtra("id", 0);
        // The body stands in for a missing title: body "Ready" with no title shows "Ready" as the
        // title. A title with no body keeps the title and leaves the text empty.
        if (title == null && body != null) {
            title = body;
        }
        if (title != null) {
            if (inForeground) {
                // The game is running: hand the payload to the native side instead of showing it
                JSONObject json = FTTPushNotifications.bundleToJson(intent.getExtras());
                if (json != null) {
                    // JSON held in string extras becomes nested objects, e.g. {"a":"{\"b\":1}"}
                    // becomes {"a":{"b":1}}; ordinary strings keep their escapes.
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = json.opt(key);
                        if (value instanceof String && ((String) value).startsWith("{")) {
                            try {
                                json.put(key, new JSONObject((String) value));
                            } catch (JSONException e) {
                                e.toString();
                            }
                        }
                    }
                    FTTJNI.NotificationCB(json.toString());
                }
            } else {
                // The channel is built only the first time it is needed, from string and drawable
                // resources.
                if (instance.channel == null) {
                    instance.onReady(context);
                }
                if (instance.channel != null) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The extra is added before the PendingIntent is created, so the intent it
                    // wraps carries it.
                    intent.putExtra("fromNotification", true);
                    // The notification id is the request code, so each notification keeps its own
                    // extras; FLAG_UPDATE_CURRENT gives a repeated id the latest payload.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    String channelId = instance.channel.channelId;
                    // Decoded from the resource id on every call.
                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), instance.channel.largeIcon);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                    builder.setContentTitle(title);
                    builder.setContentText(body);
                    builder.setSmallIcon(instance.channel.smallIcon);
                    builder.setLargeIcon(largeIcon);
                    builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    // Auto-cancel removes the notification from the shade once it is tapped.
                    builder.setAutoCancel(true);

                    // Parent activity stack of the target intent, as a task stack builder collects it
                    ArrayList<Intent> parentStack = new ArrayList<>();
                    ComponentName component = intent.getComponent();
                    if (component == null) {
                        component = intent.resolveActivity(context.getPackageManager());
                    }
                    if (component != null) {
                        // The insert position stays at the list's starting size, so each parent
                        // found further up goes in front of the one before it. For a target A
                        // whose parent is B, and B's parent C, the list becomes [C, B], and the
                        // intent is then added last.
                        int insertAt = parentStack.size();
                        try {
                            for (Intent parent = NavUtils.getParentActivityIntent(context, component); parent != null;
                                    parent = NavUtils.getParentActivityIntent(context, parent.getComponent())) {
                                parentStack.add(insertAt, parent);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                            // Rethrown as an unchecked exception, so it leaves showNotification
                            // and no notification is posted.
                            throw new IllegalArgumentException(e);
                        }
                    }
                    parentStack.add(intent);

                    builder.setContentIntent(contentIntent);
                    // Posting again with an id that is already shown replaces that notification.
                    notificationManager.notify(notificationId, builder.build());
                }
            }
        }
    }

    @Override
    public final Class<?> getReceiverClass() {
        return LocalReceiver.class;
    }

    @Override
    public final void onReady(Context context) {
        // Channel for Notification Handling
        channel = new ChannelInfo();
        channel.channelId = context.getString(R.string.notification_channel_id);
        channel.channelDescription = context.getString(R.string.notification_channel_desc);
        channel.channelName = context.getString(R.string.notification_channel);
        channel.smallIcon = R.drawable.icon_silhouette;
        channel.largeIcon = R.mipmap.ic_launcher;
    }

    @Override
    public final void onConfigure(Context context) {
        // Firebase
        String base64EncodedKey = context.getString(R.string.firebase_key_encoded);
        byte[] base64Bytes = Base64.decode(base64EncodedKey, Base64.DEFAULT);
        String apiKey = new String(base64Bytes, StandardCharsets.UTF_8);

        FirebaseOptions options = new FirebaseOptions(
            Preconditions.checkNotEmpty("YOUR_FIREBASE_APP_ID",
                    "ApplicationId must be set."),
            Preconditions.checkNotEmpty(apiKey, "ApiKey must be set."),
            null,
            null,
            null,
            null,
            "your-firebase-project-id");
        ArrayList<?> firebaseAppList;
        synchronized (FirebaseApp.LOCK) {
            firebaseAppList = new ArrayList<>(FirebaseApp.INSTANCES.values());
        }

        if(firebaseAppList.isEmpty()) {
            FirebaseApp.initializeApp(context, options);
        }
    }
}
