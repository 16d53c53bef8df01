/*
 * Edits the signed-in user's status text and writes it to users/<uid>/status. Profile starts this
 * screen with the current status in the StatusDataSent extra, and that text prefills the field.
 * While the write runs, a progress dialog ignores touches outside it. On success the screen closes
 * and opens Profile. On failure a toast appears and the screen stays open for another try.
 */
package com.tellebex.bubblimessenger.ProfileSettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.tellebex.bubblimessenger.R;

public class ChangeStatusActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextInputLayout changeStatus;
    private Button changeStatusbtn;
    private DatabaseReference myRef;
    private FirebaseUser currentUser;

    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_status);


        // Needs a signed-in user, because getUid is called on the result with no null check.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String userUID = currentUser.getUid();
        myRef = FirebaseDatabase.getInstance().getReference().child("users").child(userUID);


        mToolbar = findViewById(R.id.ChangeStatus_ToolBar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("تغيير الحالة");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        changeStatus = findViewById(R.id.ChangeStatus_Status);

        // A missing extra yields null, which leaves the field empty.
        String status = getIntent().getStringExtra("StatusDataSent");
        changeStatus.getEditText().setText(status);



        changeStatusbtn = findViewById(R.id.ChangeStatus_btn);
        changeStatusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new dialog and stores it in the field, and the completion
                // callback dismisses whatever the field holds at that time.
                progressDialog = new ProgressDialog(ChangeStatusActivity.this);
                progressDialog.setTitle("حفظ التغيير");
                progressDialog.setMessage("جاري التغيير");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The text is read at click time and written unchanged, and an empty string is
                // written too.
                String status = changeStatus.getEditText().getText().toString();

                // Only the status child is replaced; the user's other fields under the same node
                // are left alone.
                myRef.child("status").setValue(status).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){


                            progressDialog.dismiss();
                            Intent ProfileActivityintent = new Intent(ChangeStatusActivity.this,Profile.class);
                            // Calling finish first still lets the following startActivity run. It
                            // removes the edit screen from the back stack so Back does not return
                            // to it.
                            finish();
                            startActivity(ProfileActivityintent);
                        }
                        else
                        {
                            progressDialog.dismiss();
                            Toast.makeText(ChangeStatusActivity.this, "خطأ اعد المحاولة ...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });




    }
}
