/*
 * Turns each incoming Firebase message into a system notification and an in-app broadcast. Values
 * from the data payload's body and head keys are taken first. They are overwritten by the
 * notification payload's body and title when that payload is present. Both are then shown through
 * sendNotification and sent as msg and head extras on a local mwareMsg broadcast. The head and
 * body fields persist on the service instance, so a message with neither payload reuses the
 * previous text.
 */
package cloud;

import static android.content.ContentValues.TAG;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selbenia.mware.io.flex.R;
import com.selbenia.mware.io.flex.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public String head, body;
    private LocalBroadcastManager broadcaster;
    public Intent intent;

    @Override
    public void onCreate(){
        super.onCreate();
        // Fetched once here so onMessageReceived can broadcast directly; LocalBroadcastManager
        // delivers only to receivers inside this app process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            if (remoteMessage.getData() != null) {
                // A missing key yields null, which reaches the notification and the broadcast
                // unless a notification payload replaces it.
                body = remoteMessage.getData().get("body");
                head = remoteMessage.getData().get("head");
            }
        }
        Log.d("MSG", "Message notification payload: " + remoteMessage.getNotification());
        if (remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
            head = remoteMessage.getNotification().getTitle();
        }
        sendNotification(head, body);
        // Receivers listen for the mwareMsg action; MainActivity, for example, finishes and
        // reopens the splash screen when msg equals blocked.
        intent = new Intent("mwareMsg");
        // add data
        intent.putExtra("msg", body);
        intent.putExtra("head",head);
        broadcaster.sendBroadcast(intent);
    }

    private void sendNotification(String head, String body){
        // Notification channels exist only from Android O; creating a channel whose id already
        // exists is allowed, and the builder below posts to that same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);

            String channelId = getResources().getString(R.string.notification_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, SplashActivity.class);
        // Tapping the notification starts SplashActivity in a new task, clearing any activities
        // already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, getResources().getString(R.string.notification_id))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(head)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // A fixed id makes each new notification replace the previous one instead of stacking.
        int notificationId = 1234;
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
