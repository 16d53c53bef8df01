/*
 * Checks the push message service by handing it a data message directly, as Firebase Cloud
 * Messaging would. deliver builds the message from a sender name and returns every notification
 * posted so far, so a second call also sees the first. A signed-in user must get a notification
 * titled with the sender whose tap opens that sender's chat. With nobody signed in nothing is
 * posted.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.tellebex.bubblimessenger.CHAT.ChatWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class PushTest extends Base {

    /**
     * The keys Ntitle, Nbody and fromuserID are the ones the service reads; the sender's id is its
     * name plus "-uid", so "Fay" gives "Fay-uid".
     */
    private static List<Notification> deliver(String from) {
        Bundle data = new Bundle();
        data.putString("Ntitle", from);
        data.putString("Nbody", "hello");
        data.putString("fromuserID", from + "-uid");
        // Each call builds and creates a fresh service instance and calls onMessageReceived on it
        // directly.
        Robolectric.buildService(FirebaseMessagingServer.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted in this test, not only the newest.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aPushMessageGivesANotificationThatOpensTheChat() {
        user("Max", "online");
        Notification notification = deliver("Fay").get(0);
        assertEquals("Fay", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent is what a tap would send, and it must name the sender.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Fay-uid", click.getStringExtra("userUID"));
        // Resolving through the package manager finds the activity a tap would start, whether the
        // intent names it by component or by action.
        Intent resolved = new Intent(click).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ChatWindow.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(resolved, 0).activityInfo.name);

        // A later message from someone else leaves the first notification opening Fay's chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        List<Notification> both = deliver("Gus");
        // Two notifications mean the second message did not replace the first.
        assertEquals(2, both.size());
        for (Notification each : both) {
            // Each notification carries its own sender's id, e.g. title "Gus" must open "Gus-uid".
            assertEquals(each.extras.getString(Notification.EXTRA_TITLE) + "-uid",
                    shadowOf(each.contentIntent).getSavedIntent().getStringExtra("userUID"));
        }
    }

    @Test
    public void withNobodySignedInThereIsNoNotification() {
        // No user() call here, so nobody is signed in and the manager holds nothing.
        assertTrue(deliver("Fay").isEmpty());
    }
}
