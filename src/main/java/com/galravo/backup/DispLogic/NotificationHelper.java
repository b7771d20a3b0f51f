/*
 * Hands callers a NotificationCompat builder tied to one ChannelType's channel id. On API 26 and
 * later the channel is registered with the system notification manager on every call, before the
 * builder is returned.
 */
package com.galravo.backup.DispLogic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelephone.cloud.R;

/**
 * Builds the notifications of the services. Each kind of notification has its own channel, which
 * is created on first use from API 26 on.
 */
public class NotificationHelper {

    /**
     * Each constant pairs a channel id, a string resource for the channel's visible name and a
     * system importance: LOW for BASIC_SYNC, DEFAULT for BASIC_PUSH.
     */
    public enum ChannelType {
        // ongoing sync and auto backup
        BASIC_SYNC("galravo_sync", R.string.notification_channel_sync, NotificationManager.IMPORTANCE_LOW),
        // commands pushed by the server
        BASIC_PUSH("galravo_push", R.string.notification_channel_push, NotificationManager.IMPORTANCE_DEFAULT);

        final String channelId;
        final int nameResId;
        final int importance;

        ChannelType(String channelId, int nameResId, int importance) {
            this.channelId = channelId;
            this.nameResId = nameResId;
            this.importance = importance;
        }
    }

    public static NotificationCompat.Builder createBuilder(Context context, ChannelType type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that exists already only updates its name.
            manager.createNotificationChannel(new NotificationChannel(type.channelId,
                    context.getString(type.nameResId), type.importance));
        }
        // Below API 26 no channel is created, but the id is still handed to the builder.
        return new NotificationCompat.Builder(context, type.channelId);
    }
}
