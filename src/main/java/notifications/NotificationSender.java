/*
 * Posts a notification with a title and a text to the device (used while the online lobby runs in
 * the background).
 */
package notifications;

public interface NotificationSender {
    void sendNotification(String title, String text);
}
