/*
 * Shows a one-to-one chat screen reached from a last-message entry, with the friend's name, photo
 * and ID passed in as intent extras. onCreate fills the toolbar, keeps a live listener on the
 * friend's online status, and wires the message input. Each submit reads the Messages node once,
 * picks the existing room key for the pair, pushes the message there, and plays a sound when the
 * write succeeds. onStop writes a messageSeen marker for the current user, and onDestroy removes
 * the status listener, rebuilding its path from the same intent extra.
 */
package com.tellebex.bubblimessenger.ChatFragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tellebex.bubblimessenger.CHAT.MessageModel;
import com.tellebex.bubblimessenger.GetTime;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageInput;

import de.hdodenhof.circleimageview.CircleImageView;

public class LastMessageChatActivity extends AppCompatActivity {

    private CircleImageView circleImageView;
    private TextView toolbar_usrnamee;
    private TextView toolbar_onlinee;
    private FirebaseAuth firebaseAuth;
    private Toolbar toolbar;
    private DatabaseReference UserOnlineRef;
    private DatabaseReference MessagesRef;
    private MessageInput messageInput;
    /**
     * Held so onDestroy can remove exactly the listener added in onCreate.
     */
    private ValueEventListener onlineListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_message_chat);
        firebaseAuth = FirebaseAuth.getInstance();
        // Both references point at the database root; child paths are appended at each use.
        UserOnlineRef = FirebaseDatabase.getInstance().getReference();
        MessagesRef = FirebaseDatabase.getInstance().getReference();
        toolbar = findViewById(R.id.LastMessagChat_Toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // These three extras are required; userId in particular is used as a path segment and to
        // form room keys.
        final String username = getIntent().getStringExtra("lastmessageUsername");
        final String profileImage = getIntent().getStringExtra("lastMessageuserphoto");
        final String userId = getIntent().getStringExtra("lastMessageuserId");
        // Requires a signed-in user when the activity is created.
        final String myUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        circleImageView = findViewById(R.id.LastMesasgechat_custem_toolbar_image);
        toolbar_usrnamee = findViewById(R.id.LastMessageChat_custem_toolbar_username);
        toolbar_onlinee = findViewById(R.id.LastMessagecaht_custem_toolbar_online);

        Picasso.with(this).load(profileImage).placeholder(R.drawable.avatar_image).into(circleImageView);
        toolbar_usrnamee.setText(username);
        // Stays attached until onDestroy, so the status line updates whenever the friend's user
        // node changes.
        onlineListener = UserOnlineRef.child("users").child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The online child is either the literal "online" or a numeric string; anything
                // else makes Long.parseLong throw NumberFormatException.
                String online = dataSnapshot.child("online").getValue().toString();
                if (online.equals("online")) {
                    toolbar_onlinee.setText("online");
                } else {
                    long time = Long.parseLong(online);
                    // The numeric value is passed as a long to GetTime.getTimefun with this
                    // activity as context, and the text it returns becomes the status line.
                    String lastseen = GetTime.getTimefun(time, LastMessageChatActivity.this);
                    toolbar_onlinee.setText(lastseen);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        messageInput = findViewById(R.id.LastMessagechat_MessageInput);
        messageInput.setInputListener(new MessageInput.InputListener() {

            @Override
            public boolean onSubmit(CharSequence input) {
                // A room's key can start with either participant's ID; with myUID "a" and userId
                // "b" the candidates are "a_b" and "b_a".
                String room_type_1 = myUID + "_" + userId;
                String room_type_2 = userId + "_" + myUID;
                final String message = input.toString();
                //send a message
                if (!TextUtils.isEmpty(message)) {
                    // The sent sound only plays after the write succeeds, and its player is
                    // released once it has played.
                    final MediaPlayer mp = MediaPlayer.create(LastMessageChatActivity.this.getApplicationContext(), R.raw.msg_sent);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    // A single read is enough because it only decides which room key to write to.
                    MessagesRef.child("Messages").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            MessageModel chat = new MessageModel(FirebaseAuth.getInstance().getCurrentUser().getEmail(),
                                    username, myUID, userId, message, null);
                            // An existing "a_b" room is used first, then "b_a"; if neither exists,
                            // a new room is started under "a_b". Both sides therefore write into
                            // whichever key was created first.
                            if (dataSnapshot.hasChild(room_type_1)) {
                                // push() appends the message under a generated, time-ordered key,
                                // so earlier messages in the room are kept.
                                MessagesRef.child("Messages").child(room_type_1)
                                        .push().setValue(chat).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mp.start();
                                    }
                                });
                            } else if (dataSnapshot.hasChild(room_type_2)) {
                                MessagesRef.child("Messages").child(room_type_2)
                                        .push().setValue(chat).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mp.start();
                                    }
                                });
                            } else {
                                MessagesRef.child("Messages").child(room_type_1).push().setValue(chat).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mp.start();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
                // Returning true for every submit, including empty text, lets ChatKit clear the
                // input field.
                return true;
            }
        });
        messageInput.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // Asks the system for an image picker; its result comes back to this activity
                // under request code 2.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (firebaseAuth.getCurrentUser() != null) {

        }
        // Runs each time the activity leaves the foreground and sets the current user's
        // messageSeen child to "gone".
        UserOnlineRef.child("users").child(firebaseAuth.getCurrentUser().getUid()).child("messageSeen").setValue("gone");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The path is rebuilt from the same intent extra used in onCreate, so it reaches the node
        // the listener was attached to.
        UserOnlineRef.child("users").child(getIntent().getStringExtra("lastMessageuserId")).removeEventListener(onlineListener);
    }
}
