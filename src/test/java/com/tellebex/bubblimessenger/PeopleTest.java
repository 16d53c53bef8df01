/*
 * Robolectric tests of the people screens: a user's profile with follow, unfollow and message, the
 * friends tab built from Followers, and the searchable list of all users. Each test signs Max in
 * last and seeds Followers or users through Base. It then checks the screens and the database
 * paths they write, and finally that closing each screen leaves no listener.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tellebex.bubblimessenger.AllUsers.AllUsersActivity;
import com.tellebex.bubblimessenger.AllUsers.Followers;
import com.tellebex.bubblimessenger.AllUsers.UserProfile;
import com.tellebex.bubblimessenger.CHAT.ChatWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class PeopleTest extends Base {

    /**
     * The extras UserProfile reads: name, status, image and the uid of the profile shown.
     */
    private static Intent profileOf(String uid) {
        return new Intent().putExtra("user_name", "Fay").putExtra("user_status", "busy")
                .putExtra("profile_image", "Default").putExtra("user_ID", uid);
    }

    @Test
    public void userProfileFollowsUnfollowsAndOpensTheChat() throws Exception {
        String fay = user("Fay", "online");
        String me = user("Max", "online");
        UserProfile profile = start(UserProfile.class, profileOf(fay));
        assertEquals("Fay", ((TextView) profile.findViewById(R.id.UserProfile_username)).getText());
        assertEquals("busy", ((TextView) profile.findViewById(R.id.UserProfile_status)).getText());
        Button follow = profile.findViewById(R.id.UserProfile_followBtn);
        // With no Followers/<me>/<fay> entry, the button starts at Follow.
        assertEquals("Follow", follow.getText());

        follow.performClick();
        idle();
        // Following writes a Followers entry under the signed-in user that copies the profile
        // shown.
        Map<String, Object> entry = map("Followers/" + me + "/" + fay);
        assertEquals("Fay", entry.get("username"));
        assertEquals("busy", entry.get("status"));
        assertEquals(fay, entry.get("userUID"));
        assertEquals("Unfollow", follow.getText());
        follow.performClick();
        idle();
        // Unfollowing removes that entry, and the button text changes back.
        assertNull(value("Followers/" + me + "/" + fay));
        assertEquals("Follow", follow.getText());

        profile.findViewById(R.id.UserProfile_messagebtn).performClick();
        Intent chat = next();
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        // The message button opens ChatWindow with the shown user's uid.
        assertEquals(fay, chat.getStringExtra("userUID"));
        assertEquals(0, leftListeners(UserProfile.class, profileOf(fay)));
    }

    @Test
    public void aProfileAlreadyFollowedStartsAtUnfollow() {
        String fay = user("Fay", "online");
        String me = user("Max", "online");
        // Seeded before the screen opens, so the button must read the entry at start.
        db.child("Followers").child(me).child(fay).setValue(new Followers(fay, "Fay", "Default", "busy"));
        UserProfile profile = start(UserProfile.class, profileOf(fay));
        Button follow = profile.findViewById(R.id.UserProfile_followBtn);
        assertEquals("Unfollow", follow.getText());
        follow.performClick();
        idle();
        assertNull(value("Followers/" + me + "/" + fay));
        assertEquals("Follow", follow.getText());
    }

    @Test
    public void friendsShowTheOnlineDotAndOpenTheChat() throws Exception {
        String fay = user("Fay", "online");
        // Gus's online node holds a time rather than "online", so Gus starts without the dot.
        String gus = user("Gus", System.currentTimeMillis());
        String me = user("Max", "online");
        db.child("Followers").child(me).child(fay).setValue(new Followers(fay, "Fay", "Default", "busy"));
        db.child("Followers").child(me).child(gus).setValue(new Followers(gus, "Gus", "Default", "away"));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        assertEquals(2, count(main, R.id.friend_rec));
        View first = row(main, R.id.friend_rec, 0), second = row(main, R.id.friend_rec, 1);
        String firstName = ((TextView) first.findViewById(R.id.room_usrname)).getText().toString();
        // Row order depends on the uid keys, so rows are matched by name.
        View fayRow = firstName.equals("Fay") ? first : second, gusRow = fayRow == first ? second : first;
        assertEquals("busy", ((TextView) fayRow.findViewById(R.id.singleUser_status)).getText());
        assertEquals(View.VISIBLE, fayRow.findViewById(R.id.online_imageview).getVisibility());
        assertEquals(View.INVISIBLE, gusRow.findViewById(R.id.online_imageview).getVisibility());
        // Switching Gus to "online" must show Gus's dot on the row already bound, without
        // rebuilding it.
        db.child("users").child(gus).child("online").setValue("online");
        idle();
        assertEquals(View.VISIBLE, gusRow.findViewById(R.id.online_imageview).getVisibility());
        fayRow.performClick();
        assertEquals(fay, next().getStringExtra("userUID"));

        // The row left for one friend follows that friend alone, a refresh adds no listener, and
        // closing the app leaves none.
        String top = fayRow == first ? fay : gus;
        int bound = listeners();
        // top is the uid shown in the first row; after its removal, row 0 belongs to the other
        // friend, who is online in either case.
        db.child("Followers").child(me).child(top).removeValue();
        View left = row(main, R.id.friend_rec, 0);
        assertEquals(bound - 1, listeners());
        // Setting the removed friend to a time must not hide the remaining row's dot, which it
        // would if that row still followed top.
        db.child("users").child(top).child("online").setValue(System.currentTimeMillis());
        idle();
        assertEquals(View.VISIBLE, left.findViewById(R.id.online_imageview).getVisibility());
        app.pause().stop().destroy();
        idle();
        // None of the tab's listeners remain after the app is destroyed.
        assertEquals(0, listeners());
    }

    @Test
    public void allUsersAreListedSearchedAndOpen() throws Exception {
        user("Fay", "online");
        String gus = user("Gus", "online");
        user("Max", "online");
        AllUsersActivity all = start(AllUsersActivity.class, null);
        // Every user under users is listed while the search is empty.
        assertEquals(3, count(all, R.id.AllUsers_rec));
        ((EditText) all.findViewById(R.id.AllUsers_search)).setText("gu");
        // Setting the text runs filter through the text watcher; "gu" matches only "Gus", ignoring
        // case.
        assertEquals(1, count(all, R.id.AllUsers_rec));
        assertEquals("Gus", ((TextView) row(all, R.id.AllUsers_rec, 0).findViewById(R.id.room_usrname)).getText());
        row(all, R.id.AllUsers_rec, 0).performClick();
        Intent profile = next();
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        // Tapping a user opens UserProfile with that user's uid as user_ID.
        assertEquals(gus, profile.getStringExtra("user_ID"));
        assertEquals(0, leftListeners(AllUsersActivity.class, null));
    }
}
