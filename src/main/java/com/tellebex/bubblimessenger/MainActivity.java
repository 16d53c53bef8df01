/*
 * Entry screen that checks for a signed-in user first; with none, it starts RegisterActivity and
 * finishes before any layout is set. Otherwise it builds a three-page pager of rooms, inbox and
 * friends tied to tabs, and the menu opens the profile or the user list. onStart and onStop write
 * the user's online node, so it reads "online" only while this screen is visible and otherwise
 * holds the last stop time.
 */
package com.tellebex.bubblimessenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.tellebex.bubblimessenger.AllUsers.AllUsersActivity;
import com.tellebex.bubblimessenger.CHAT.Chat;
import com.tellebex.bubblimessenger.ChatFragment.ChatFragment;
import com.tellebex.bubblimessenger.FRIENDS.Friends;
import com.tellebex.bubblimessenger.ProfileSettings.Profile;
import com.tellebex.bubblimessenger.SinAndSup.RegisterActivity;

/**
 * The launcher. Without a signed-in user it hands over to RegisterActivity; otherwise it shows
 * the rooms, the inbox and the friends in tabs, and keeps users/<uid>/online up to date: "online"
 * while started, the time in milliseconds once stopped.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Gives both the page count and the tab titles; its order must match the cases in getItem.
     */
    private static final String[] TABS = {"Rooms", "Chats", "Friends"};
    /**
     * Stays null when onCreate hands over to RegisterActivity, and the lifecycle methods check for
     * that.
     */
    private DatabaseReference onlineRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(this, RegisterActivity.class));
            // The return keeps the rest of onCreate from running without a user, where getUid
            // would be called on a null current user.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        onlineRef = FirebaseDatabase.getInstance().getReference().child("users")
                .child(firebaseAuth.getCurrentUser().getUid()).child("online");

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        ViewPager viewPager = findViewById(R.id.main_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Chat();
                    case 1:
                        return new ChatFragment();
                    // Position 2, the last of the three pages, and any higher position give the
                    // friends page.
                    default:
                        return new Friends();
                }
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips the write when no user was signed in at creation.
        if (onlineRef != null) {
            onlineRef.setValue("online");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (onlineRef != null) {
            // A number rather than "online", so readers can show how long ago the user left; the
            // string and the number share one node.
            onlineRef.setValue(System.currentTimeMillis());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_profile) {
            startActivity(new Intent(this, Profile.class));
            return true;
        } else if (item.getItemId() == R.id.main_all_users) {
            startActivity(new Intent(this, AllUsersActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
