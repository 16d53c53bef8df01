/*
 * Checks what the main screen does at start. With nobody signed in it finishes and hands over to
 * sign-up. A signed-in user gets three tabs, and the menu opens the profile and the user list. The
 * user's online field reads "online" while the screen shows and becomes a number once it is paused
 * and stopped.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;

import com.tellebex.bubblimessenger.AllUsers.AllUsersActivity;
import com.tellebex.bubblimessenger.ProfileSettings.Profile;
import com.tellebex.bubblimessenger.SinAndSup.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends Base {

    @Test
    public void withNobodySignedInTheSignUpScreenOpens() {
        MainActivity main = start(MainActivity.class, null);
        // The main screen must finish so that Back does not return to it.
        assertTrue(main.isFinishing());
        assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void signedInShowsTabsMenuAndPresence() {
        // The user starts with "false" in the online field, so the later "online" can only come
        // from the main screen.
        String me = user("Max", "false");
        // setup takes the activity through create, start and resume to visible, so the presence
        // update runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        // The middle of the three tabs is the chat list.
        assertEquals("Chats", tabs.getTabAt(1).getText());
        assertEquals("online", value("users/" + me + "/online"));

        shadowOf(main).clickMenuItem(R.id.main_profile);
        assertEquals(Profile.class.getName(), next().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.main_all_users);
        assertEquals(AllUsersActivity.class.getName(), next().getComponent().getClassName());

        controller.pause().stop();
        // After pause and stop the field holds a number instead of the text "online".
        assertTrue(value("users/" + me + "/online") instanceof Long);
    }
}
