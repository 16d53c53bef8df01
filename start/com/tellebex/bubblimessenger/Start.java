/*
 * Runs the app once through JUnit so that Robolectric's runner sets up the Android environment,
 * then reports to the console. start follows the chain of screens from the launcher activity until
 * one starts no further activity, and print walks that screen's views. The exit status is 0 when
 * the run passed and 1 otherwise.
 */
package com.tellebex.bubblimessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host, doing the device's part only: it brings up the
 * manifest's FirebaseInitProvider as at process start, launches the launcher activity as the home
 * screen would, follows the activities it hands over to, and prints the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * JUnitCore is needed because RobolectricTestRunner builds the Android environment only inside
     * a test run; failures are printed as stack traces on standard error.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The authority must match the one in the manifest; setupContentProvider creates the
        // provider and calls its onCreate as process start would.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tellebex.bubblimessenger.firebaseinitprovider");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Each started activity becomes the next to run; the loop ends at the first activity that
        // starts nothing.
        while (intent != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Running the main looper's queued work lets callbacks posted during setup start their
            // activities before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off the shadow's queue, so each hand-over is
            // followed once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Prints the view tree depth-first in child order. A view that is not VISIBLE is skipped along
     * with everything below it.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar) {
            System.out.println("Toolbar: " + ((Toolbar) view).getTitle());
        } else if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so they print under their own class name,
            // e.g. "Button: Send".
            TextView text = (TextView) view;
            System.out.println(text.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
