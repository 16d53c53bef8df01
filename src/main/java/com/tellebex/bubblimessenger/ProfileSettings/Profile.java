/*
 * Shows the signed-in user's profile from users/<uid> and lets the user change the status or the
 * picture. The status button passes the shown status to ChangeStatusActivity. The picture button
 * starts the cropper, and its result arrives in onActivityResult. There the cropped file is
 * uploaded at full size to Profile_photos, then a copy compressed to at most 150 pixels goes to
 * CompressImage, and only that copy's download URL is written to profileImage. The live listener
 * then shows the new picture, and one progress dialog covers the whole chain until the last step
 * or the first failure.
 */
package com.tellebex.bubblimessenger.ProfileSettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class Profile extends AppCompatActivity {

    private CircleImageView mcircleImageView;
    private TextView mUsername;
    private TextView mStatus;
    private Button changeImage_btn;
    private Button changestatus_btn;
    private Toolbar mtoolBar;
    private DatabaseReference myRef;
    private StorageReference mStorageRef;
    private FirebaseUser mcurrentUser;
    /**
     * Kept so that onDestroy removes the same listener object it added.
     */
    private ValueEventListener profileListener;


    //Ads/////
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        mStorageRef = FirebaseStorage.getInstance().getReference();

        // Needs a signed-in user, because getUid is called directly on this result.
        mcurrentUser = FirebaseAuth.getInstance().getCurrentUser();

        String userUID = mcurrentUser.getUid();

        myRef = FirebaseDatabase.getInstance().getReference().child("users").child(userUID);


        mtoolBar = findViewById(R.id.Profile_Toolbar);
        setSupportActionBar(mtoolBar);
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mUsername = findViewById(R.id.Profile_username);
        mStatus = findViewById(R.id.ProfileStatu);


        mcircleImageView = findViewById(R.id.Profile_image);

        changeImage_btn = findViewById(R.id.Profile_changeimage_btn);
        changestatus_btn = findViewById(R.id.Profile_changeStatus_btn);

        changestatus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status shown on screen, as last set by the listener, becomes the prefill for
                // the edit screen.
                String status = mStatus.getText().toString();
                Intent ChangestatusActivity = new Intent(Profile.this, ChangeStatusActivity.class);
                ChangestatusActivity.putExtra("StatusDataSent", status);
                startActivity(ChangestatusActivity);
            }
        });


        changeImage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The crop result comes back to onActivityResult with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(Profile.this);


            }


        });
        // This listener fires once with the current data and again on every change, until
        // onDestroy removes it. Writes from ChangeStatusActivity or from the upload below therefore
        // refresh the views without reloading the screen.
        profileListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The code reads username, status and profileImage and expects all three to be
                // present under the node.
                String name = dataSnapshot.child("username").getValue().toString();
                String status = dataSnapshot.child("status").getValue().toString();
                String image = dataSnapshot.child("profileImage").getValue().toString();

                mUsername.setText(name);
                mStatus.setText(status);


                // The literal "Default" marks a user with no uploaded picture and shows the
                // bundled avatar. Any other value is loaded as an image URL.
                if (!image.equals("Default")) {
                    Picasso.with(Profile.this).load(image).placeholder(R.drawable.avatar_image).into(mcircleImageView);
                } else {
                    mcircleImageView.setImageResource(R.drawable.avatar_image);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the listener would keep firing and updating views of a destroyed
        // activity.
        myRef.removeEventListener(profileListener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is built before the request check but shown only after a successful crop. A
        // cancelled or failed crop never shows it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loding");
        progressDialog.setCanceledOnTouchOutside(false);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                progressDialog.show();
                Uri resultUri = result.getUri();

                // The Uri's path is used as a local file path for the compressor.
                File thumb_Filepath = new File(resultUri.getPath());
                final String userUID = mcurrentUser.getUid();


                Bitmap thumbBitmap = null;

                // If compression throws, nothing is uploaded.
                byte[] databyte = new byte[0];
                try {
                    // Scales the image to fit within 150 by 150 at quality 50, then encodes it as
                    // PNG bytes for upload. PNG is lossless, so the quality of 100 passed to
                    // compress has no effect.
                    thumbBitmap = new Compressor(this)
                            .setMaxHeight(150)
                            .setMaxWidth(150)
                            .setQuality(50)
                            .compressToBitmap(thumb_Filepath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    thumbBitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
                    databyte = baos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Profile.this, "error Try again ! ", Toast.LENGTH_LONG).show();
                    return;
                }


                // Both objects are named after the uid, so each new upload overwrites the previous
                // one. For uid abc they are Profile_photos/abc.jpg and CompressImage/abc.jpg.
                final StorageReference path = mStorageRef.child("Profile_photos").child(userUID + ".jpg");
                final StorageReference compressImages = mStorageRef.child("CompressImage").child(userUID + ".jpg");


                // A final copy is needed because databyte is reassigned inside the try, and the
                // anonymous listener below can only capture final or effectively final locals.
                final byte[] finalDatabyte = databyte;
                // The compressed upload starts only after the full-size upload succeeds, so a
                // failure here stops the chain before anything is written to the database.
                path.putFile(resultUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (task.isSuccessful()) {
                            task.getResult().getDownloadUrl().toString();

                            UploadTask uploadTask = compressImages.putBytes(finalDatabyte);
                            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    String compressurl = taskSnapshot.getDownloadUrl().toString();

                                    Log.d("CompressorURL", compressurl);

                                    // Writing this child triggers profileListener, which loads the
                                    // new URL into the picture.
                                    myRef.child("profileImage").setValue(compressurl).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // The dialog is dismissed before the result is
                                            // checked, so both outcomes close it.
                                            progressDialog.dismiss();
                                            if (task.isSuccessful()) {
                                                Toast.makeText(Profile.this, "upload successful ", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(Profile.this, "error Try again ! ", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(Profile.this, "error Try again ! ", Toast.LENGTH_LONG).show();
                                }
                            });


                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(Profile.this, "error Try again ! ", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();

            }

        }
    }
}
