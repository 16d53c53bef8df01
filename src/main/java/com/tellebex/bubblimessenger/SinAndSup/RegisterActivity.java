/*
 * Registration screen that reads a username, email and password, checks that none is empty, then
 * creates a Firebase Auth account. On success it writes a User record under users/<uid>, adds the
 * device messaging token to that same node, and opens MainActivity while closing itself. A
 * progress dialog is shown before the asynchronous create call and dismissed in its completion
 * callback whichever way it ends. The click handler depends on the auth instance, database
 * references and views that onCreate sets up.
 */
package com.tellebex.bubblimessenger.SinAndSup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.github.florent37.materialtextfield.MaterialTextField;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tellebex.bubblimessenger.MainActivity;
import com.tellebex.bubblimessenger.R;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    private Button register_button;
    private FirebaseAuth mAuth ;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private EditText email_editText;
    private EditText password_editText;
    private EditText username_editText;
    private MaterialTextField UsernametextField;
    private MaterialTextField EmailtextField;
    private MaterialTextField PasswordtextField;
    private DatabaseReference mDatabase;
    private DatabaseReference userRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Points at the same users node as mDatabase.child("users"), so the profile write and the
        // token write both land in one user record.
        userRef = FirebaseDatabase.getInstance().getReference().child("users");


        toolbar=findViewById(R.id.Register_toolbar);
       setSupportActionBar(toolbar);
       getSupportActionBar().setTitle("Let's get started");
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        register_button =findViewById(R.id.Register_btn);
        UsernametextField = findViewById(R.id.Registerusername);
        EmailtextField = findViewById(R.id.RegisterEmail);
        PasswordtextField = findViewById(R.id.PasswordTextField);
        progressDialog =new ProgressDialog(this);
        progressDialog.setMessage("Loding");
        // Keeps a tap outside the dialog from hiding it while account creation is still pending.
        progressDialog.setCanceledOnTouchOutside(false);

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String email=EmailtextField.getEditText().getText().toString();
                 String username=UsernametextField.getEditText().getText().toString();
                 String password=PasswordtextField.getEditText().getText().toString();
                 // Defaults stored in every new profile; online is kept as the text "false", not a
                 // boolean.
                 String status = "Hi im using Bubbli Messenger";
                 String profileImage="Default";
                 String online="false";

                 // Account creation starts only when all three fields are non-empty, so the dialog
                 // is never shown for a rejected form.
                 if(validateForm()) {
                     progressDialog.show();
                     CreatNewUser(username, password, email, status, profileImage, online);
                 }



            }
        });



    }

    private void CreatNewUser(final String username,final String password, final String email, final String status, final String profileImage , final String online) {
        // The call is asynchronous; the listener is tied to this activity, so the result is
        // handled on the main thread.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // Sign in success, store the user profile and device token
                            Log.d(TAG, "createUserWithEmail:success");
                           // A successful create leaves the new account signed in, which is why
                           // getCurrentUser yields its uid here.
                           String userID =mAuth.getCurrentUser().getUid();

                            // The constructor gets the uid, the username, an empty string, the
                            // email, then the defaults chosen in onClick.
                            User user =new User(userID,username,"",email,status,profileImage,online);
                            // setValue replaces the whole node, so this must run before the
                            // deviceToken write; in the reverse order the token would be wiped.
                            mDatabase.child("users").child(userID).setValue(user);

                            String deviceToken = FirebaseInstanceId.getInstance().getToken();
                            userRef.child(mAuth.getCurrentUser().getUid()).child("deviceToken")
                                    .setValue(deviceToken);
                            Intent sentToMainActivity = new Intent(RegisterActivity.this,MainActivity.class);
                            startActivity(sentToMainActivity);
                            // Finishing removes this screen, so Back from MainActivity does not
                            // return to registration.
                            finish();


                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "createUserWithEmail:failure", task.getException());
                            // The same message appears for every failure cause; the exception
                            // itself goes only to the log.
                            Toast.makeText(RegisterActivity.this, "error Try again !",
                                    Toast.LENGTH_SHORT).show();

                        }
                        // Runs after either branch, so the dialog never stays up once the task
                        // completes.
                        progressDialog.dismiss();

                    }
                });
    }


    /**
     * Checks each field separately rather than stopping at the first, so every empty field gets
     * its own error mark in one pass. A field holding only spaces counts as filled, because
     * TextUtils.isEmpty tests only for null or zero length.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = EmailtextField .getEditText().getText().toString();
        if (TextUtils.isEmpty(email)) {
            EmailtextField .getEditText().setError("empty");
            valid = false;
        } else {
            // Clearing the error removes a mark left by an earlier failed attempt once the field
            // is filled.
            EmailtextField .getEditText().setError(null);
        }

        String password = PasswordtextField .getEditText().getText().toString();
        if (TextUtils.isEmpty(password)) {
            PasswordtextField.getEditText().setError("empty");
            valid = false;
        } else {
            PasswordtextField.getEditText().setError(null);
        }
        String username = UsernametextField .getEditText().getText().toString();
        if (TextUtils.isEmpty(username)) {
            UsernametextField.getEditText().setError("empty");
            valid = false;
        } else {
            UsernametextField.getEditText().setError(null);
        }

        return valid;
    }
}
