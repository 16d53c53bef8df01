/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications, but only while
 * a user is signed in. It reads the title, body and sender ID from the message data. Tapping the
 * notification starts the activity that handles the click action, with the sender ID as the
 * userUID extra.
 */
package com.tellebex.bubblimessenger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingServer extends FirebaseMessagingService {
    FirebaseAuth firebaseAuth;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            // Tapping opens something only if an activity in the manifest declares an intent
            // filter for this exact action string.
            String clickAction = "com.example.chating_MESSAGE_TAGRGET";
            String fromID = remoteMessage.getData().get("fromuserID");
            String nTitle=remoteMessage.getData().get("Ntitle");
            String nBody=remoteMessage.getData().get("Nbody");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.avatar_image)
                    .setContentTitle(nTitle)
                    .setContentText(nBody)
                    .setAutoCancel(true);
            Log.d("Notification from id ", fromID);
            Intent resultintent = new Intent(clickAction);
            resultintent.putExtra("userUID", fromID);
            // a unique id per notification so earlier ones are not replaced; as the request code it
            // also keeps each notification's intent, and its sender, apart
            int notificationID = (int) System.currentTimeMillis();
            // FLAG_UPDATE_CURRENT means that if a matching PendingIntent with this request code
            // still exists, its extras are overwritten with the new sender.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notificationID, resultintent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);

            NotificationManager mnotif = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mnotif.notify(notificationID, builder.build());
        }
    }
}
