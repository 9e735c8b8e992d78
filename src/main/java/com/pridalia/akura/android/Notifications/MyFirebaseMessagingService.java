/*
 * Turns each incoming Firebase push message into a system notification that opens
 * NotifictionActivity. onMessageReceived reads the title and body from the message's notification
 * part and the school and profile ids from its data map. It then hands them to sendNotification,
 * which first writes the ids into MyPreference and then posts the notification, so the values are
 * already stored when the user taps it. getBitmapfromUrl is a separate helper that downloads and
 * decodes an image over HTTP.
 */
package com.pridalia.akura.android.Notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalia.akura.android.Activity.NotifictionActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Passed as the large icon of every notification, so it is whatever this field holds when a
     * message arrives, null unless some other code sets it.
     */
    Bitmap bitmap;
    private MyPreference myPreference;
    private static final String TAG = "FirebaseMessageService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Fetched per message rather than once, so sendNotification always has an instance to
        // write to.
        myPreference = MyPreference.getInstance(getApplicationContext());
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        // Map.get returns null when the sender omitted the key, and that null is then passed on to
        // saveData.
        String schoolID = remoteMessage.getData().get("school_id");
        String profileId = remoteMessage.getData().get("profile_id");

        sendNotification(body, bitmap, title, schoolID, profileId);

    }

    /**
     * Builds and posts the notification; the stored preferences, the pending intent and the
     * channel must all exist before notify is called.
     */
    private void sendNotification(String messageBody, Bitmap image, String title, String schoolID, String profileID) {
        Intent intent = new Intent(this, NotifictionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Overwrites the saved profile with the one from this message; name and image are set to
        // "0" because the message carries neither.
        myPreference.saveData("proID", profileID);
        myPreference.saveData("proName", "0");
        myPreference.saveData("proSchool", schoolID);
        myPreference.saveData("proImage", "0");

        // With request code 0 and FLAG_UPDATE_CURRENT, each message reuses the same PendingIntent
        // instead of adding a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8.0 and later the notification is shown only on an existing channel: create it
        // (doing so again changes nothing).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("AkuraNotificationChannel", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The channel id here must match the one created above, or Android 8.0+ drops the
        // notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "AkuraNotificationChannel")
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Fixed id 0: a new message replaces the previous notification instead of stacking a
        // second one.
        notificationManager.notify(0, notificationBuilder.build());
    }


    /**
     * Blocks on network I/O, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. It returns null on any exception, and also when BitmapFactory
     * cannot decode the stream.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the input stream and the socket, whether the download worked or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
