/*
 * Posts the game's notifications on Android, on the "ButiCard" channel.
 */
package settings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import notifications.NotificationSender;

/**
 * Each call builds and posts one notification through the system NotificationManager. Ids come
 * from a counter that belongs to this object.
 */
public class GameSettings implements NotificationSender {
    private static final String CHANNEL = "buticard";
    private final Context context;
    private int nextId;

    public GameSettings(Context context) {
        this.context = context;
    }

    @Override
    public void sendNotification(String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every call. The system keeps a channel it already has under the same id, so
        // repeating it makes no second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "ButiCard", NotificationManager.IMPORTANCE_DEFAULT));
        // With auto-cancel set, the notification goes away when the user taps it.
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        // nextId++ gives the posts ids 0, 1, 2 and so on. A new notification sits beside the
        // earlier ones rather than replacing them, and the count starts again at 0 for each new
        // GameSettings.
        manager.notify(nextId++, notification);
    }
}
