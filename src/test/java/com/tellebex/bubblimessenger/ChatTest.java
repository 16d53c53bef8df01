/*
 * Robolectric tests of the private chat screens and the inbox. They seed users and data through
 * Base, open screens and press controls. They then check what the screens show and what they wrote
 * under Messages, LastMessage and notifications. They also check that each screen removes its
 * database listeners when closed and releases the sound players it starts.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellebex.bubblimessenger.AllUsers.UserProfile;
import com.tellebex.bubblimessenger.CHAT.ChatWindow;
import com.tellebex.bubblimessenger.CHAT.MessageAdapter;
import com.tellebex.bubblimessenger.CHAT.MessageModel;
import com.tellebex.bubblimessenger.ChatFragment.LastMessageChatActivity;
import com.tellebex.bubblimessenger.ChatFragment.LastMessageModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

public class ChatTest extends Base {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsLastMessagesAndOpensTheChat() throws Exception {
        String fay = user("Fay", "online");
        String gus = user("Gus", "online");
        // Max is created last, so Max is the signed-in user for the rest of the test.
        String me = user("Max", "online");
        db.child("LastMessage").child(me).child(fay).setValue(new LastMessageModel(me, fay, "Fay", "see you", "false", "sent"));
        db.child("LastMessage").child(me).child(gus).setValue(new LastMessageModel(me, gus, "Gus", "bye", "false", "sent"));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        // Each LastMessage child under me becomes one inbox row.
        assertEquals(2, count(main, R.id.InboxRec));
        // Rows come in key order.
        boolean fayFirst = fay.compareTo(gus) < 0;
        // For example, if Fay's uid sorts first, row 0 shows "Fay" and "see you", and a click
        // opens ChatWindow with Fay's uid.
        assertEquals(fayFirst ? "Fay" : "Gus", ((TextView) row(main, R.id.InboxRec, 0).findViewById(R.id.Inbox_usrname)).getText());
        assertEquals(fayFirst ? "see you" : "bye", ((TextView) row(main, R.id.InboxRec, 0).findViewById(R.id.InboxLastMessage)).getText());
        row(main, R.id.InboxRec, 0).performClick();
        Intent chat = next();
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        assertEquals(fayFirst ? fay : gus, chat.getStringExtra("userUID"));

        // The row left for one friend shows that friend alone, a refresh adds no listener, an
        // emptied inbox shows no row, and closing the app leaves no listener.
        int bound = listeners();
        // Removing the first entry leaves one row, for the other friend, and must drop exactly one
        // listener from bound.
        db.child("LastMessage").child(me).child(fayFirst ? fay : gus).removeValue();
        TextView left = row(main, R.id.InboxRec, 0).findViewById(R.id.Inbox_usrname);
        assertEquals(bound - 1, listeners());
        // Renames the removed friend; the remaining row keeps its own friend's name, which shows
        // its listener was not moved onto the removed friend.
        db.child("users").child(fayFirst ? fay : gus).child("username").setValue("Zed");
        idle();
        assertEquals(fayFirst ? "Gus" : "Fay", left.getText());
        db.child("LastMessage").child(me).removeValue();
        // Called only to lay the list out again; with the inbox gone, no row is bound.
        row(main, R.id.InboxRec, 0);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.InboxRec)).getChildCount());
        app.pause().stop().destroy();
        idle();
        // After the screen is destroyed, no listener from its fragments remains.
        assertEquals(0, listeners());
    }

    @Test
    public void chatWindowShowsBothRoomsAndSendsTextAndPictures() throws Exception {
        String fay = user("Fay", "online");
        String me = user("Max", "online");
        // The room key joins two uids with an underscore; this key starts with the friend's uid.
        db.child("Messages").child(fay + "_" + me).push().setValue(new MessageModel("f", "Fay", fay, me, "old", null));
        ChatWindow chat = start(ChatWindow.class, new Intent().putExtra("Username", "Fay").putExtra("userUID", fay));
        assertEquals("Fay", text(chat, R.id.custem_toolbar_username));
        assertEquals("online", text(chat, R.id.custem_toolbar_online));
        db.child("users").child(fay).child("online").setValue(System.currentTimeMillis() - 5 * 60000);
        idle();
        // A stored time five minutes in the past is shown as relative text.
        assertEquals("5 minutes ago", text(chat, R.id.custem_toolbar_online));
        assertEquals("old", ((TextView) row(chat, R.id.chatWindow_rec, 0).findViewById(R.id.messageText)).getText());

        // Only <friend>_<me> exists: the text goes there.
        send(chat, R.id.MessageInput, "hi");
        assertEquals(2, map("Messages/" + fay + "_" + me).size());
        assertEquals(2, count(chat, R.id.chatWindow_rec));
        // One notification node per receiver, holding the sender's uid, the text and the sender's
        // name.
        assertEquals(Map.of("from", me, "message", "hi", "name", "Max"), map("notifications/" + fay));
        assertEquals("Fay", map("LastMessage/" + me + "/" + fay).get("friendName"));
        // Each side gets its own inbox entry naming the other user, and the sender's entry is
        // typed "sent".
        assertEquals("sent", map("LastMessage/" + me + "/" + fay).get("type"));
        assertEquals("Max", map("LastMessage/" + fay + "/" + me).get("friendName"));
        assertEquals("hi", map("LastMessage/" + fay + "/" + me).get("message"));

        // No room yet: a new one under <me>_<friend>, which the window also shows.
        db.child("Messages").removeValue();
        send(chat, R.id.MessageInput, "new room");
        assertEquals("new room", only("Messages/" + me + "_" + fay).get("message"));
        // Three rows: the two shown before the removal stay, and the message in the new room is
        // added.
        assertEquals(3, count(chat, R.id.chatWindow_rec));
        // Both exist: <me>_<friend> is taken.
        db.child("Messages").child(fay + "_" + me).push().setValue(new MessageModel("f", "Fay", fay, me, "x", null));
        send(chat, R.id.MessageInput, "again");
        // Two messages under <me>_<friend>, "new room" and "again"; "x" sits in the other room.
        assertEquals(2, map("Messages/" + me + "_" + fay).size());

        ((ViewGroup) chat.findViewById(R.id.MessageInput)).getChildAt(0).performClick();
        answerPicker(chat);
        Map<String, Object> room = map("Messages/" + me + "_" + fay);
        // Sorted push keys put the picture third, after "new room" and "again".
        Map<?, ?> picture = (Map<?, ?>) room.values().toArray()[2];
        assertNull(picture.get("message"));
        assertTrue(stored(picture.get("photoUrl"), "chat_photos/Images_" + me + "_picked.png"));
        // Row 5 follows old, hi, new room, x and again, because the window shows messages from
        // both rooms.
        assertNotNull(row(chat, R.id.chatWindow_rec, 5).findViewById(R.id.image));

        // Tapping the toolbar image opens the friend's profile, with the friend's uid as user_ID.
        chat.findViewById(R.id.custem_toolbar_image).performClick();
        Intent profile = next();
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(fay, profile.getStringExtra("user_ID"));
        assertTrue(playersReleased());
        // Zero means the window removed every listener it added.
        assertEquals(0, leftListeners(ChatWindow.class, new Intent().putExtra("userUID", fay)));
    }

    @Test
    public void lastMessageChatSendsIntoTheChatWindowRoom() throws Exception {
        // Fay was last online three hours ago, which the toolbar shows as "3 hours ago".
        String fay = user("Fay", System.currentTimeMillis() - 3 * 3600000);
        String me = user("Max", "online");
        Intent intent = new Intent().putExtra("lastmessageUsername", "Fay").putExtra("lastMessageuserId", fay);
        LastMessageChatActivity chat = start(LastMessageChatActivity.class, intent);
        assertEquals("Fay", text(chat, R.id.LastMessageChat_custem_toolbar_username));
        assertEquals("3 hours ago", text(chat, R.id.LastMessagecaht_custem_toolbar_online));
        send(chat, R.id.LastMessagechat_MessageInput, "hey");
        // With no room yet, the first message creates <me>_<friend>, the same key ChatWindow
        // picks.
        assertEquals("hey", only("Messages/" + me + "_" + fay).get("message"));
        assertEquals(1, map("Messages").size());
        assertTrue(playersReleased());
        assertEquals(0, leftListeners(LastMessageChatActivity.class, intent));
    }

    @Test
    public void messagesTakeOneOfFourViewTypes() {
        String me = user("Max", "online");
        // Max is signed in, so a senderUid of me marks a message as own.
        MessageAdapter adapter = new MessageAdapter(Arrays.asList(
                new MessageModel("m", "Max", me, "f", "hi", null),
                new MessageModel("f", "Fay", "f", me, "hi", null),
                new MessageModel("m", "Max", me, "f", null, "file:///p.png"),
                new MessageModel("f", "Fay", "f", me, null, "file:///p.png")), RuntimeEnvironment.getApplication());
        // Types 1 and 2 are own and received text, and 3 and 4 are own and received pictures; a
        // set photoUrl with a null message makes a picture.
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3)));
    }
}
