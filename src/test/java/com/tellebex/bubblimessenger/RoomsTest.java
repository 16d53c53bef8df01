/*
 * Checks the chat rooms: the room list on the main screen, the room chat screen and the room
 * message adapter. The first test expects eight rooms to be listed and stored, and the list to be
 * rebuilt without doubling when its tab is shown again. The second seeds a room with another
 * user's messages, then has the signed-in user send text and a picture. It checks where each lands
 * and which profile a tap on a message opens. The last test pins the adapter's four view types to
 * sender and kind.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tellebex.bubblimessenger.AllUsers.UserProfile;
import com.tellebex.bubblimessenger.CHAT.RoomChat;
import com.tellebex.bubblimessenger.CHAT.RoomMessage;
import com.tellebex.bubblimessenger.CHAT.RoomMessageAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

public class RoomsTest extends Base {

    @Test
    public void roomsAreListedStoredAndOpen() {
        user("Max", "online");
        MainActivity main = start(MainActivity.class, null);
        // Eight rows on the first tab and eight entries under "CHAT ROOMS".
        assertEquals(8, count(main, R.id.Room_rec));
        assertEquals(8, map("CHAT ROOMS").size());
        // Rooms are stored under numeric keys; key "1" is expected to hold the Pakistani room.
        assertEquals("Pakistani Chat Room", map("CHAT ROOMS/1").get("room_name"));
        row(main, R.id.Room_rec, 0).performClick();
        // A row tap passes the room's name in the "roomname" extra; the first row is expected to
        // be the Indian room.
        assertEquals("Indian Chat Room", next().getStringExtra("roomname"));
        // Coming back to the tab builds the list anew.
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2, false);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(0, false);
        // Still eight rows and eight entries after the rebuild; appending again would give
        // sixteen.
        assertEquals(8, count(main, R.id.Room_rec));
        assertEquals(8, map("CHAT ROOMS").size());
    }

    @Test
    public void roomChatShowsHistorySendsTextAndPictures() throws Exception {
        String fay = user("Fay", "online");
        // Both messages are pushed before Max signs in, and push keys grow with each call, so
        // "first" stays ahead of "second".
        db.child("GroupsMessages/Room1").push().setValue(new RoomMessage("Fay", "first", "Default", "busy", null, fay));
        db.child("GroupsMessages/Room1").push().setValue(new RoomMessage("Fay", "second", "Default", "busy", null, fay));
        // The second user() call leaves Max as the one who opens the room, while Fay's messages
        // carry her id as sender.
        String me = user("Max", "online");
        RoomChat room = start(RoomChat.class, new Intent().putExtra("roomname", "Room1"));
        assertEquals("Room1", ((TextView) room.findViewById(R.id.Room_toolbar_username)).getText());
        assertEquals("first", ((TextView) row(room, R.id.Room_rec, 0).findViewById(R.id.messageText)).getText());
        // Another user's message shows that user's name and avatar.
        assertEquals("Fay", ((TextView) row(room, R.id.Room_rec, 1).findViewById(R.id.RoomchatUsrName)).getText());
        assertNotNull(row(room, R.id.Room_rec, 1).findViewById(R.id.messageUserAvatar));

        send(room, R.id.Room_MessageInput, "hello");
        // The sent text appears as a third row after the two seeded ones.
        assertEquals(3, count(room, R.id.Room_rec));
        assertEquals("hello", ((TextView) row(room, R.id.Room_rec, 2).findViewById(R.id.messageText)).getText());
        // Max's own message uses a layout without the sender's name.
        assertNull(row(room, R.id.Room_rec, 2).findViewById(R.id.RoomchatUsrName));

        ((android.view.ViewGroup) room.findViewById(R.id.Room_MessageInput)).getChildAt(0).performClick();
        answerPicker(room);
        Map<?, ?> messages = map("GroupsMessages/Room1");
        // The fourth stored message is expected to be the picture, after the three text messages.
        Map<?, ?> picture = (Map<?, ?>) messages.values().toArray()[3];
        assertEquals("Max", picture.get("usrname"));
        assertEquals("Max status", picture.get("usrStatus"));
        assertEquals(me, picture.get("senderUid"));
        // The picture is uploaded under RoomPhotos with a name built from the sender's id.
        assertTrue(stored(picture.get("photourl"), "RoomPhotos/Images_" + me + "_picked.png"));
        assertNotNull(row(room, R.id.Room_rec, 3).findViewById(R.id.image));

        row(room, R.id.Room_rec, 0).performClick();
        Intent profile = next();
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        // The tap opens the sender's profile with the id and status carried in the message itself;
        // "busy" was never set on Fay's user record.
        assertEquals(fay, profile.getStringExtra("user_ID"));
        assertEquals("busy", profile.getStringExtra("user_status"));

        // A message stored without a sender still opens the profile it shows.
        db.child("GroupsMessages/Room1").push().setValue(new RoomMessage("Old", "older", "Default", "gone", null, null));
        // Row 4 is the sender-less message added just above, and its profile still opens.
        row(room, R.id.Room_rec, 4).performClick();
        UserProfile old = start(UserProfile.class, next());
        // With no sender id, the profile shows the name that the message carries.
        assertEquals("Old", ((TextView) old.findViewById(R.id.UserProfile_username)).getText());
    }

    @Test
    public void roomMessagesTakeOneOfFourViewTypes() {
        String me = user("Max", "online");
        RoomMessageAdapter adapter = new RoomMessageAdapter(Arrays.asList(
                new RoomMessage("Max", "hi", "Default", "s", null, me),
                new RoomMessage("Fay", "hi", "Default", "s", null, "other"),
                new RoomMessage("Max", null, "Default", "s", "file:///p.png", me),
                new RoomMessage("Fay", null, "Default", "s", "file:///p.png", null)), RuntimeEnvironment.getApplication());
        // Own text gives 1, another's text 2, own picture 3 and another's picture 4. A null photo
        // URL marks text, and a null sender counts as someone else, as in the fourth message.
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3)));
    }
}
