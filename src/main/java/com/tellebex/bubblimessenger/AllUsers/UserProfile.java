/*
 * Shows another user's profile from intent extras, and lets the signed-in user follow or unfollow
 * them or open a ChatWindow with them. A follow is stored as a Followers record at Followers/<own
 * uid>/<their uid>. GlobalClick holds the button state and is shared by the click handler and a
 * database listener that switches the button to Unfollow when the entry already exists. The
 * listener is added in onCreate and removed in onDestroy, and both need the same signed-in user.
 */
package com.tellebex.bubblimessenger.AllUsers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tellebex.bubblimessenger.CHAT.ChatWindow;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserProfile extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView username_tx,status_tx;
    private CircleImageView circleImageView;
    private Button message_btn,follow_btn;
    private DatabaseReference databaseReference;
    private FirebaseAuth firebaseAuth;
    /**
     * 0 means the next follow_btn click follows, and 1 means it unfollows. It is written by both
     * the click handler and followListener.
     */
    private int GlobalClick;
    /**
     * Kept so onDestroy can remove exactly the listener that was added.
     */
    private ValueEventListener followListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Typeface kirvylight = Typeface.createFromAsset(getAssets(), "fonts/kirvylight.otf");
        Typeface kirvybold = Typeface.createFromAsset(getAssets(), "fonts/kirvybold.otf");

        // The root of all follow lists. Children are keyed by the follower's uid, and below that
        // by the followed user's uid.
        databaseReference= FirebaseDatabase.getInstance().getReference().child("Followers");
        firebaseAuth=FirebaseAuth.getInstance();

        // Filled from the extras set by the AllUsersAdapter row click. An absent extra leaves the
        // value null.
        final String username=getIntent().getStringExtra("user_name");
        final String image=getIntent().getStringExtra("profile_image");
        final String status=getIntent().getStringExtra("user_status");
        final String userUID=getIntent().getStringExtra("user_ID");

        toolbar=findViewById(R.id.UserProfile_toolbar);
        setSupportActionBar(toolbar);
        // String concatenation turns a null username into the text "null profile" rather than
        // failing.
        getSupportActionBar().setTitle(username+" profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        username_tx=findViewById(R.id.UserProfile_username);
        status_tx=findViewById(R.id.UserProfile_status);
        circleImageView=findViewById(R.id.UserProfile_image);
        message_btn=findViewById(R.id.UserProfile_messagebtn);
        follow_btn=findViewById(R.id.UserProfile_followBtn);


        username_tx.setText(username);
        username_tx.setTypeface(kirvybold);
        status_tx.setText(status);
        status_tx.setTypeface(kirvylight);
        Picasso.with(UserProfile.this).load(image).placeholder(R.drawable.avatar_image).into(circleImageView);

        // Needs a signed-in user, because getCurrentUser() returns null otherwise. The listener
        // fires now and again on every change under the current user's follow list, until
        // onDestroy removes it.
        followListener = databaseReference.child(firebaseAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              // Only switches to Unfollow, so the next click removes the entry. When the entry is
              // removed, the click handler sets the text.
              // A room message stored without a sender opens this screen with no user_ID.
              if (userUID != null && dataSnapshot.hasChild(userUID)){
                  follow_btn.setText("Unfollow");
                  GlobalClick=1;
              }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the viewed user's name, image and uid under the keys ChatWindow reads.
                Intent ChatActivity=new Intent(UserProfile.this,ChatWindow.class);
                ChatActivity.putExtra("Username",username);
                ChatActivity.putExtra("ImageProfile",image);
                ChatActivity.putExtra("userUID",userUID);
                startActivity(ChatActivity);
            }
        });

        // The button starts in the follow state until the listener finds an existing entry.
        GlobalClick=0;
        follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record stores the viewed user's ID, name, image and status as the value of
                // the follow entry.
                Followers followers=new Followers(userUID,username,image,status);
                // Example: in state 0 a click writes the entry, sets state 1 and shows Unfollow.
                // The next click removes the entry, returns to 0 and shows Follow. The listener
                // then fires with the entry gone and leaves both state and text as they are.
                if(GlobalClick == 0) {
                    GlobalClick=1;
                    databaseReference.child(firebaseAuth.getCurrentUser().getUid()).child(userUID).setValue(followers);
                    follow_btn.setText("Unfollow");
                }else if(GlobalClick == 1){

                    GlobalClick=0;
                    databaseReference.child(firebaseAuth.getCurrentUser().getUid()).child(userUID).removeValue();
                    follow_btn.setText("Follow");
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same uid-based path as in onCreate, so removal finds the listener. This needs
        // the user still signed in, because getCurrentUser() is called again here.
        databaseReference.child(firebaseAuth.getCurrentUser().getUid()).removeEventListener(followListener);
    }
}
