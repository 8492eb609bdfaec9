// Stand-in for the notification builder (obfuscated r.o_2, NotificationCompat.Builder's shape):
// e title, f text, g content intent, j priority, s the notification holding the small icon;
// a() hands all of it on to androidx.core's NotificationCompat.Builder.
package r;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

public final class o_2 {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public int j;
    public final Notification s = new Notification();
    private Bitmap largeIcon;
    private boolean autoCancel;

    public o_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        s.when = System.currentTimeMillis();
    }

    public static CharSequence b(CharSequence cs) {
        if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) {
            return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return cs;
    }

    public final void d(Bitmap bitmap) {
        largeIcon = bitmap;
    }

    public final void c(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public final Notification a() {
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setPriority(j)
                .setSmallIcon(s.icon)
                .setLargeIcon(largeIcon)
                .setAutoCancel(autoCancel)
                .setWhen(s.when)
                .build();
    }
}
