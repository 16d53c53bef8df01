/*
 * Checks the sign-up screen. register fills the three fields, taps the button and lets queued work
 * run. A complete form must create the account, store a user record with default status, default
 * image and the device token, and open the main screen. Empty fields and an email already taken
 * must create no account and write no record.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.github.florent37.materialtextfield.MaterialTextField;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tellebex.bubblimessenger.SinAndSup.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SignUpTest extends Base {

    /**
     * The fields are MaterialTextField wrappers, so the text and error sit on the EditText inside.
     */
    private static EditText field(RegisterActivity activity, int id) {
        return ((MaterialTextField) activity.findViewById(id)).getEditText();
    }

    private static void register(RegisterActivity activity, String name, String email, String password) {
        field(activity, R.id.Registerusername).setText(name);
        field(activity, R.id.RegisterEmail).setText(email);
        field(activity, R.id.PasswordTextField).setText(password);
        activity.findViewById(R.id.Register_btn).performClick();
        idle();
    }

    @Test
    public void signUpStoresTheUserAndOpensMain() {
        RegisterActivity activity = start(RegisterActivity.class, null);
        register(activity, "Max", "max@mail.test", "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = map("users/" + uid);
        assertEquals("Max", user.get("username"));
        assertEquals("max@mail.test", user.get("email"));
        // The default status and "Default" image are written for every new user.
        assertEquals("Hi im using Bubbli Messenger", user.get("status"));
        assertEquals("Default", user.get("profileImage"));
        assertEquals(uid, user.get("userID"));
        // The stored device token must equal the messaging token of this install.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("deviceToken"));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndTakenEmailCreateNothing() {
        RegisterActivity activity = start(RegisterActivity.class, null);
        register(activity, "", "", "");
        // Each empty field gets the error "empty", and no account is created.
        assertEquals("empty", field(activity, R.id.Registerusername).getError());
        assertEquals("empty", field(activity, R.id.RegisterEmail).getError());
        assertEquals("empty", field(activity, R.id.PasswordTextField).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        register(activity, "Max", "", "secret");
        // Errors are worked out again on each tap: the filled name loses its error while the empty
        // email keeps it.
        assertNull(field(activity, R.id.Registerusername).getError());
        assertEquals("empty", field(activity, R.id.RegisterEmail).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The email is registered directly with the sign-in service first, so the form's attempt
        // must fail.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("max@mail.test", "other");
        register(activity, "Max", "max@mail.test", "secret");
        assertEquals("error Try again !", ShadowToast.getTextOfLatestToast());
        // A failed sign-up must not write any user record.
        assertNull(value("users"));
    }
}
