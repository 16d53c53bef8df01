/*
 * Shared setup for the Robolectric tests. Before each test it clears the static database and auth
 * singletons and the FirebaseApp instances, then runs the init provider again. Every test
 * therefore starts with an empty database, no signed-in user and no listeners. The helpers seed
 * data through db, run the main looper so that posted callbacks fire, and read back database
 * paths, list rows, started intents and media players.
 */
package com.tellebex.bubblimessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tellebex.bubblimessenger.SinAndSup.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/** The device's part for the tests: a fresh process, data, the picker's answer, and reads. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    protected DatabaseReference db;
    /**
     * Every media player created during the test, recorded by the create listener set in
     * newProcess.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        // Clears each class's cached singleton through reflection, so getInstance builds a fresh
        // one instead of reusing the previous test's state.
        for (Class<?> c : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        FirebaseApp.clearInstancesForTest();
        // Runs the provider that sets up the default FirebaseApp again, because
        // clearInstancesForTest removed it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tellebex.bubblimessenger.firebaseinitprovider");
        // Gives the msg_sent sound a length of 1000 ms so the shadow knows this source and a
        // player using it can be prepared and played to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.tellebex.bubblimessenger/" + R.raw.msg_sent)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        db = FirebaseDatabase.getInstance().getReference();
    }

    /** Signs a user up, which signs them in, and stores users/<uid>; returns the uid. */
    protected String user(String name, Object online) {
        // Signing up replaces the current user, so the last user() call in a test decides whose
        // uid getCurrentUser returns, and the screens treat that user as me.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(name + "@mail.test", "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        db.child("users").child(uid).setValue(new User(uid, name, "", name + "@mail.test", name + " status", "Default", null));
        // Written apart from the User because online may be a String or a number here, and the
        // User constructor got null for it.
        db.child("users").child(uid).child("online").setValue(online);
        return uid;
    }

    /** Whether sounds were made and each player was released once it had played. */
    protected boolean playersReleased() {
        // Two seconds is longer than the 1000 ms given to the sound, so every started player can
        // finish and be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ShadowMediaPlayer player : players) {
            if (player.getState() != ShadowMediaPlayer.State.END) return false;
        }
        // Returns false when no player exists at all, so a screen that plays no sound fails this
        // check.
        return !players.isEmpty();
    }

    /** How many listeners the database holds now. */
    protected static int listeners() throws Exception {
        // Reads the private list of listeners that the database instance keeps; its size is the
        // number attached at this moment.
        Field listeners = FirebaseDatabase.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(FirebaseDatabase.getInstance())).size();
    }

    /** Opens a screen and closes it; returns how many database listeners it left behind. */
    protected static int leftListeners(Class<? extends Activity> type, Intent intent) throws Exception {
        int before = listeners();
        // setup runs create, start and resume, and the remaining calls close the screen fully
        // before the second count.
        Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        idle();
        return listeners() - before;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected Object value(String path) {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final local.
        Object[] out = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                out[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Null when the node is absent or when the callback did not run during idle().
        return out[0];
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> map(String path) {
        Object node = value(path);
        // A TreeMap sorts the keys, so push keys come out in creation order and positional reads
        // repeat the same way; an absent node gives null.
        return node == null ? null : new TreeMap<>((Map<String, Object>) node);
    }

    /** The only child of a node, as a map. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> only(String path) {
        Map<String, Object> node = map(path);
        org.junit.Assert.assertEquals(1, node.size());
        return (Map<String, Object>) node.values().iterator().next();
    }

    /** Lays a list out, as a frame would, and returns its row at a position, or null. */
    protected static View row(Activity activity, int listId, int position) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        // Fixed bounds of 1080 by 5000 px let the RecyclerView bind enough rows; a row outside
        // that area has no holder, so the method returns null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static int count(Activity activity, int listId) {
        idle();
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Answers the image picker that an activity opened with a picture made here. */
    protected static void answerPicker(Activity activity) throws Exception {
        Intent pick = next();
        org.junit.Assert.assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 400 by 400 all-black PNG written to the cache directory, so the screen reads a real
        // file.
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", file);
        // Delivers the result against the same pick intent the activity started, so its
        // onActivityResult receives the file URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Whether a download URL names a stored file under a storage path. */
    protected static boolean stored(Object url, String path) {
        // Needs both checks: the URL names the expected storage path, and the path part of the URL
        // points to a file that exists.
        return ((String) url).endsWith("/storage/" + path) && new File(Uri.parse((String) url).getPath()).exists();
    }

    /** Types into a chat input bar (attachment, text, send) and presses Send. */
    protected static void send(Activity activity, int inputId, String text) {
        ViewGroup input = activity.findViewById(inputId);
        ((android.widget.EditText) input.getChildAt(1)).setText(text);
        input.getChildAt(2).performClick();
        idle();
    }
}
