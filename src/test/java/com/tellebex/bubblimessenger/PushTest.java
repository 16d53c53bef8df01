package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.tellebex.bubblimessenger.CHAT.ChatWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushTest extends Base {

    private static List<Notification> deliver() {
        Bundle data = new Bundle();
        data.putString("Ntitle", "Fay");
        data.putString("Nbody", "hello");
        data.putString("fromuserID", "fay-uid");
        Robolectric.buildService(FirebaseMessagingServer.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aPushMessageGivesANotificationThatOpensTheChat() {
        user("Max", "online");
        Notification notification = deliver().get(0);
        assertEquals("Fay", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("fay-uid", click.getStringExtra("userUID"));
        Intent resolved = new Intent(click).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ChatWindow.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(resolved, 0).activityInfo.name);
    }

    @Test
    public void withNobodySignedInThereIsNoNotification() {
        assertTrue(deliver().isEmpty());
    }
}
