/*
 * Base service for push and timed local notifications. initialize must run first: it creates the
 * timedNotifications list (the lock for most methods), cancels leftover alarms, lets a subclass
 * fill channel in onConfigure and requests the messaging token. Games queue entries with
 * AddTimedNotification, whose returned list index later serves as alarm request code and ID extra.
 * SendAllTimedNotifications turns the queue into AlarmManager broadcasts aimed at the class that
 * getReceiverClass returns. State sits on the static instance and static token, and most calls
 * reach the activity through FTTMainActivity.instance.
 */
package com.lannotro.ftt;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FTTPushNotifications extends FirebaseMessagingService {

    // Static members

    public static FTTPushNotifications instance = null;


    //////////////////////////// Notification Channel Info ////////////////////////////

    public final class ChannelInfo				
    {
        /**
         * Passed as the NotificationChannel id, so reusing an id updates that existing channel.
         */
        public String channelId;
        public String channelName;
        public String channelDescription;

        public int smallIcon;
        public int largeIcon;
    };

    /**
     * Cleared by initialize before onConfigure runs, so a channel is created only when onConfigure
     * assigns one during that call.
     */
    public ChannelInfo channel = null;


    ////////////////////////////////////////////////////////////


    public void onConfigure(Context context)
    {

    }


    ////////////////////////////////////////////////////////////


    public static String token = null;


    /**
     * Null until the first fetch started by initialize completes, and "" when that fetch failed.
     */
    public static String GetToken()
    {
        return token;
    }


    ////////////////////////////////////////////////////////////

    public static JSONObject bundleToJson(Bundle bundle)
    {
        JSONObject json = new JSONObject();
        // Nested Bundles are converted recursively and every other value goes through
        // JSONObject.wrap. A put that throws makes the whole result null; for example a Double NaN
        // value throws. A nested Bundle that came back null is wrapped as JSON null under its key,
        // so the outer object survives.
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            if (value instanceof Bundle)
            {
                value = bundleToJson((Bundle)value);
            }
            try
            {
                json.put(key, JSONObject.wrap(value));
            }
            catch (JSONException ex)
            {
                return null;
            }
        }
        return json;
    }


    /**
     * Both cancelTimedAlarm and the send thread build their intents with this class, so subclasses
     * return their broadcast receiver here.
     */
    public Class<?> getReceiverClass() { return null; }


    /**
     * The first service created while instance is null becomes the instance and gets onReady. Once
     * initialize has set instance, onCreate no longer calls onReady. Being final, subclasses hook
     * in through onReady.
     */
    @Override
    public final void onCreate()
    {
        if (instance == null)
        {
            Context context = this.getApplicationContext();
            instance = this;
            onReady(context);
        }

        super.onCreate();
    }

    public void onReady(Context context)
    {
    }


    ////////////////////////////////////////////////////////////


    public final void cancelTimedAlarm(FTTMainActivity ma, int id)
    {
        // getBroadcast is called without a no-create flag, so it creates or finds a PendingIntent
        // for this request code. Matching ignores extras, so this one matches the alarm set for
        // the same id and receiver class, and cancel removes that alarm.
        AlarmManager alarmManager = (AlarmManager) ma.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            Intent alarmIntent = new Intent(ma, getReceiverClass());
            PendingIntent contentIntent = PendingIntent.getBroadcast(
                    ma,
                    id,
                    alarmIntent, 
                    PendingIntent.FLAG_IMMUTABLE
            );
            if (contentIntent != null)
            {
                alarmManager.cancel(contentIntent);
            }
        }
    }

    public void CancelTimedNotificationWithMainActivity(int id)
    {
        FTTMainActivity ma = FTTMainActivity.instance;
        cancelTimedAlarm(ma, id);
    }

    /**
     * Caps the queue and is also the number of ids, 0 to 49, that initialize cancels.
     */
    static final int MAX_NOTIFICATIONS = 50;
    public ArrayList<ConfigData> timedNotifications = null;

    /**
     * First cancels ids 0 to numConfigured-1, then cancels once more per queued entry by its
     * position and drops entries with level 7 or 8. The drop shifts later entries down, so their
     * ids change: [level 3, level 7, level 5] cancels ids 0, 1 and 2 and leaves the level-5 entry
     * at index 1. The second pass uses FTTMainActivity.instance, not ma.
     */
    public final void cancelAllTimed(FTTMainActivity ma, int numConfigured)
    {
        for (int i = 0; i < numConfigured; ++i)
        {
            cancelTimedAlarm(ma, i);
        }

        synchronized (timedNotifications)
        {
            int i = 0;
            ListIterator<ConfigData> iter = timedNotifications.listIterator();
            while (iter.hasNext())
            {
                ConfigData data = iter.next();

                CancelTimedNotificationWithMainActivity(i);

                if ((data.level == 7) || (data.level == 8))
                {
                    iter.remove();
                }

                i++;
            }
        }
    }

    public void CancelAllTimedNotifications(int numConfiguredGuess)
    {
        FTTMainActivity ma = FTTMainActivity.instance;
        cancelAllTimed(ma, numConfiguredGuess);
    }

    /**
     * Returns the new entry's index, or -1 when 50 entries are already queued or message is empty.
     * time is the delay in seconds that SendAllTimedNotifications later schedules, and level
     * becomes the type sent to native code and the receiver.
     */
    public int AddTimedNotification(int time, String message, String title, int reward, int level, boolean useShouldSendNotification)
    {
        synchronized (timedNotifications)
        {
            if ((timedNotifications.size() < MAX_NOTIFICATIONS) &&
                (message.length()>0))
            {
                ConfigData data = new ConfigData();
                data.time = time;
                data.title = title;
                data.message = message;
                data.reward = reward;
                data.level = level;
                data.useShouldSendNotification = useShouldSendNotification;
                timedNotifications.add(data);
                return timedNotifications.size() - 1;
            }
        }
        return -1;
    }

    /**
     * index must not be negative. An index at or past the end returns 0.
     */
    public int GetNotificationReward(int index)
    {
        if (index < timedNotifications.size())
        {
            return timedNotifications.get(index).reward;
        }
        return 0;
    }

    /**
     * Same bounds rule as GetNotificationReward; returns the stored delay in seconds, before any
     * native adjustment made at send time.
     */
    public int GetNotificationTime(int index)
    {
        if (index < timedNotifications.size())
        {
            return timedNotifications.get(index).time;
        }
        return 0;
    }


    public void OpenSettings()
    {
        Context context = FTTMainActivity.instance.getApplicationContext();

        // Above API 25 the notification settings screen takes the package under the APP_PACKAGE
        // extra; older versions read the app_package and app_uid extras instead. NEW_TASK is added
        // in both branches.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            FTTMainActivity.instance.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction( "android.settings.APP_NOTIFICATION_SETTINGS"  );
            intent.putExtra( "app_package",       context.getPackageName());
            intent.putExtra( "app_uid",   context.getApplicationInfo().uid );
            FTTMainActivity.instance.startActivity(intent);
        }
    }

    /**
     *    This method is to fetch	the Notifications status
     *    on Android 4.3 and below this   returns true //Since	Notifications	are turned ON by default
     *
     */
    public boolean HavePermissions()
    {
        boolean	result = true;
        FTTMainActivity ma = FTTMainActivity.instance;
        Context context = ma.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
        Context.NOTIFICATION_SERVICE);
        // From API 24 the platform answers directly.
        if (android.os.Build.VERSION.SDK_INT >=	android.os.Build.VERSION_CODES.N)
        {
            result = notificationManager.areNotificationsEnabled();
        }

        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
                // From API 19 to 23 the hidden OP_POST_NOTIFICATION value is read by reflection
                // and checked with checkOpNoThrow. Any caught reflection failure leaves result
                // true.
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                Class<?> appOpsClass = null; /* Context.APP_OPS_MANAGER */
                try {
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                    // The field is static, so the object passed to get is ignored.
                    int value = (int) opPostNotificationValue.get(Integer.class);
                    result = ((int)checkOpNoThrowMethod.invoke(appOps,value, uid, pkg)== AppOpsManager.MODE_ALLOWED);
                    
                } 
                catch (ClassNotFoundException e) {
                    e.toString();
                    e.printStackTrace();
                } 
                catch (NoSuchMethodException e) {
                    e.toString();
                    e.printStackTrace();
                } 
                catch (NoSuchFieldException e) {
                    e.toString();
                    e.printStackTrace();
                } 
                catch (InvocationTargetException e) {
                    e.toString();
                    e.printStackTrace();
                } 
                catch (IllegalAccessException e) {
                    e.toString();
                    e.printStackTrace();
                }
        }

        return	result;
    }
    
    /**
     * Only empties the queue; alarms already set stay scheduled until cancelled by id.
     */
    public void Reset()
    {
        synchronized (timedNotifications)
        {
            timedNotifications.clear();
        }
    }

    /**
     * Each entry becomes a ScheduledNotification whose id is its list index. With
     * useShouldSendNotification, native code may skip the entry and the delay stays as stored.
     * Otherwise a type above 0 lets native code replace the delay. Only delays from 1 second to 3
     * weeks (3 * 604800 = 1,814,400 seconds) are kept, so 0 or 1,900,000 are dropped. The alarms
     * are then set on a new thread.
     */
    public void SendAllTimedNotifications()
    {
        if (timedNotifications != null)
        {
            ArrayList<ScheduledNotification> tosend = new ArrayList<ScheduledNotification>();

            for (int i = 0; i < timedNotifications.size(); ++i)
            {
                ConfigData data = timedNotifications.get(i);
                ScheduledNotification scheduledNotification = new ScheduledNotification(i, data);
                if (data.useShouldSendNotification)
                {
                    if (!FTTJNI.GetShouldSendNotification(scheduledNotification.type))
                        continue;
                }
                else
                {               
                    if (scheduledNotification.type > 0)
                    {
                        scheduledNotification.delaySeconds = FTTJNI.GetNotificationsSeconds(
                                scheduledNotification.type, 
                                scheduledNotification.delaySeconds);
                    }
                }

                if (scheduledNotification.delaySeconds > 0)
                {
                    if (scheduledNotification.delaySeconds <= (3 * 604800))
                    {
                        tosend.add(scheduledNotification);
                    }  
                }
            }
            if (tosend.size() > 0)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        FTTMainActivity ma = FTTMainActivity.instance;
                        Context context = ma;
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Calendar calendar = Calendar.getInstance();
                        if (alarmManager != null)
                        {
                            for (ScheduledNotification notification : tosend)
                            {
                                // Send Timed
                                // The list index is both the request code and the ID extra,
                                // matching the ids cancelAllTimed cancels.
                                Intent intent = new Intent(context, getReceiverClass());
                                intent.putExtra("body", notification.body);
                                if (notification.title != null)
                                {
                                    intent.putExtra("title", notification.title);
                                }
                                intent.putExtra("ID", Integer.toString(notification.id));
                                intent.putExtra("type", notification.type);
                                intent.putExtra("fromNotification", true);
                                PendingIntent contentIntent = PendingIntent.getBroadcast(
                                        context,
                                        notification.id,
                                        intent, 
                                        // cancelTimedAlarm made one for this id without extras: update it.
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                );
                                if (contentIntent != null)
                                {
                                    // At the 3-week cap, 1,814,400 * 1000 = 1,814,400,000, which
                                    // still fits in an int below 2,147,483,647.
                                    calendar.setTimeInMillis(System.currentTimeMillis() + (notification.delaySeconds * 1000));
                                    long timeInMilliseconds = calendar.getTimeInMillis();
                                    try
                                    {
                                        // Since API 19 set may deliver the alarm later than asked.
                                        // A failure here is swallowed, so the remaining
                                        // notifications are still scheduled.
                                        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, contentIntent);
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.toString();
                                    }
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }


    /** @noinspection Convert2Diamond*/
    public final void initialize(FTTMainActivity ma)
    {
        // Setting instance here means a service onCreate that follows skips onReady. The list is
        // replaced, so entries queued before this call are dropped, and ids 0 to 49 are cancelled
        // before onConfigure runs.
        instance = this;
        this.channel = null;

        timedNotifications = new ArrayList<ConfigData>();

        cancelAllTimed(ma, MAX_NOTIFICATIONS);

        onConfigure(ma.getApplicationContext());

        onReady(ma.getApplicationContext());

        if (this.channel != null)
        {
            ChannelInfo channel = this.channel;
            String id = channel.channelId;
            String name = channel.channelName;
            String description = channel.channelDescription;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Context context = ma.getApplicationContext();
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Channels exist only from API 26. Creating one with an id that already exists
                // updates its name and description rather than adding a second channel.
                NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
                notificationChannel.setDescription(description);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The token is static and stays set across later initialize calls, so it is fetched only
        // once per process.
        if (token == null)
        {
            // Get token.
            FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>()
            {
              @Override
              public void onComplete(@NonNull Task<String> task)
              {
                    // A failed fetch stores "", which keeps the token non-null, so later
                    // initialize calls do not retry.
                    if (!task.isSuccessful())
                    {
                        token = "";
                    }
                    else
                    {
                        token = task.getResult();
                    }
              }
            });
        }
    }


}
