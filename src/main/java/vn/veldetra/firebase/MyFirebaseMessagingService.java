/*
 * Turns each Firebase notification message into a tray notification whose tap opens MainActivity.
 * The INTENT_KEY extra passed to MainActivity is chosen by exact match on the message title. On
 * Android O and later, a high-importance vibrating channel is created first, with its id taken
 * from the project_id string resource and its name from the title. Every message is posted under
 * notification id 0, so a new one replaces the previous entry in the tray.
 */
package vn.veldetra.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

/**
 * Receives FCM messages. onMessageReceived logs the notification body and has sendNotification
 * build the tray entry.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationManager notifManager;
    /**
     * Extra key whose value names the screen to open: "vbden", "vbdi", "vbnb", "ttdh", "congviec"
     * or "thumoi".
     */
    public static final String INTENT_KEY = "VBDEN";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // a data-only message has no title or body to show
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // The body is only logged when present; sendNotification runs in either case.
        if (remoteMessage.getNotification().getBody() != null) {
            Log.e("FIREBASE", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        // The same channel id is used for every message, so calling createNotificationChannel
        // again does not create a second channel.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.project_id);
        notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("HERE", "vao ham thong bao");
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, remoteNotification.getTitle(), importance);
            notificationChannel.enableVibration(true);
            // The pattern alternates wait and vibrate durations in milliseconds: wait 100, vibrate
            // 200, wait 300, and so on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notifManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Log.d("HERE title", remoteNotification.getTitle());
            intent = new Intent(this, MainActivity.class);
            // Exact, case-sensitive match on the title; any change in wording falls through to the
            // final else.
            if (remoteNotification.getTitle().equals("Văn bản đến")) {
                Log.d("HERE title vb den", remoteNotification.getTitle());
                intent.putExtra(INTENT_KEY, "vbden");
            } else if (remoteNotification.getTitle().equals("Văn bản đi")) {
                intent.putExtra(INTENT_KEY, "vbdi");
            } else if (remoteNotification.getTitle().equals("Văn bản nội bộ")) {
                intent.putExtra(INTENT_KEY, "vbnb");
            } else if (remoteNotification.getTitle().equals("Thông tin điều hành")) {
                intent.putExtra(INTENT_KEY, "ttdh");
            } else if (remoteNotification.getTitle().equals("Công việc")) {
                intent.putExtra(INTENT_KEY, "congviec");
            } else if (remoteNotification.getTitle().equals("Thư mời")) {
                intent.putExtra(INTENT_KEY, "thumoi");
            } else {
                // any other title opens incoming documents
                intent.putExtra(INTENT_KEY, "vbden");
            }
            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity instead of stacking a new
            // one, and clears the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Uses the same request code 0 as the pre-O branch, so every message updates one
            // shared PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pIntent);
            // Of the two setSmallIcon calls, the later one wins, so on O and later the icon is
            // R.drawable.logo.
            builder.setContentTitle(remoteNotification.getTitle())
                    .setSmallIcon(android.R.drawable.ic_popup_reminder) // required
                    .setContentText(remoteNotification.getBody()) // required
                    .setSmallIcon(R.drawable.logo)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setTicker(remoteNotification.getBody())
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // NotificationCompat ignores the channel id below O, where channels do not exist.
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            PendingIntent pendingIntent;
            // Below O, MainActivity opens the screen named by INTENT_KEY; a title that matches none
            // of these opens MainActivity alone.
            if (remoteNotification.getTitle().equals("Văn bản đến")) {
                intent = new Intent(this, MainActivity.class).putExtra(INTENT_KEY, "vbden");
            } else if (remoteNotification.getTitle().equals("Văn bản đi")) {
                intent = new Intent(this, MainActivity.class).putExtra(INTENT_KEY, "vbdi");
            } else if (remoteNotification.getTitle().equals("Văn bản nội bộ")) {
                intent = new Intent(this, MainActivity.class).putExtra(INTENT_KEY, "vbnb");
            } else if (remoteNotification.getTitle().equals("Thông tin điều hành")) {
                intent = new Intent(this, MainActivity.class).putExtra(INTENT_KEY, "ttdh");
            } else if (remoteNotification.getTitle().equals("Công việc")) {
                intent = new Intent(this, MainActivity.class).putExtra(INTENT_KEY, "congviec");
            } else if (remoteNotification.getTitle().equals("Thư mời")) {
                intent = new Intent(this, MainActivity.class).putExtra(INTENT_KEY, "thumoi");
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // every tap starts MainActivity, so the extras of the latest message must replace
            // those of the previous pending intent
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Below O there is no channel importance, so the priority and defaults set here decide
            // the sound, vibration and heads-up display.
            builder.setContentTitle(remoteNotification.getTitle())
                    .setSmallIcon(android.R.drawable.ic_popup_reminder) // required
                    .setContentText(remoteNotification.getBody()) // required
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(remoteNotification.getBody())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        android.app.Notification notification = builder.build();
        // Together with setAutoCancel, this flag removes the entry when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 0 means only the latest message stays in the tray.
        notifManager.notify(0, notification);
    }
}
