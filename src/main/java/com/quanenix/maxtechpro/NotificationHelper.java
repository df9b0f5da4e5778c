/*
 * Helper used when posting regular, non-foreground notifications: it creates the Other channel on
 * Android O and later, and derives a notification id from the current time of day.
 */
package com.quanenix.maxtechpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationHelper {

    public static final String CHANNEL_ID_OTHER = "Quanenix Other";
    public static final String CHANNEL_NAME_OTHER = "Other";

    public int generateUniqueId() {

        // The id is the clock time as HHmmss followed by the milliseconds, so 14:05:09 and 420 ms
        // gives "140509420"; the largest is 235959999, which fits in an int. A repeated id, from
        // the same millisecond or the same time on another day, replaces the earlier notification.
        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat ("HHmmssSS", new Locale("fi", "FI"));

        String idValue = ft.format(dNow);

        return Integer.parseInt(idValue);
    }

    public void createNotificationChannel(NotificationManager notificationManager, String channelId, String channelName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importanceLevel = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importanceLevel);

            // With a null manager, no channel is created and no error is raised.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
