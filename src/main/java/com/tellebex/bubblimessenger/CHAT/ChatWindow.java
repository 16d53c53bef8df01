/*
 * Runs a one-to-one chat screen between the signed-in user and a friend whose uid, name and
 * picture arrive as intent extras. onCreate sets up live Firebase listeners for the friend's
 * profile and online status and for the signed-in user's own name. It then calls
 * getMessagesFromFirebase, which listens on both possible room keys and appends each message to
 * ListMessage, which MessageAdapter renders. Text goes out through the MessageInput listener; a
 * picture goes through the photo picker, onActivityResult and a Storage upload, then takes the
 * same room-key choice. onStart and onStop flip the user's messageSeen field, and onDestroy
 * detaches the listeners kept in the fields.
 */
package com.tellebex.bubblimessenger.CHAT;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.tellebex.bubblimessenger.AllUsers.UserProfile;
import com.tellebex.bubblimessenger.ChatFragment.LastMessageModel;
import com.tellebex.bubblimessenger.GetTime;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageInput;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatWindow extends AppCompatActivity {

    // Firebase instance variables
    private DatabaseReference MessageSentReference;
    private FirebaseStorage firebaseStorage;
    private StorageReference storageReferenceChatImage;
    private DatabaseReference databaseReference;
    private FirebaseAuth firebaseAuth;
    /**
     * This list object is shared with MessageAdapter, which keeps the same reference. Both room
     * listeners append to it, so rows appear in arrival order, and nothing in this class removes
     * entries from it.
     */
    private List<MessageModel> ListMessage = new ArrayList<>();
    /**
     * MyUID and UsrUID copy onCreate's locals so that onActivityResult and onDestroy can rebuild
     * the room keys and listener paths. Usrname is the friend's name from the intent.
     */
    private String MyUID, UsrUID, Usrname;
    private DatabaseReference LastmessageRef, myinfoRef;
    private DatabaseReference lastMessageRead;
    private DatabaseReference LastMessagereadRef;
    private DatabaseReference LastMessagereadRef2;
    private DatabaseReference notificationReference;


    private EditText messageEditText;
    /**
     * Holds the signed-in user's own username, filled in asynchronously by myNameListener. It
     * stays null until that listener's first snapshot, and onSubmit and setLastMessage read
     * whatever value it holds at that moment.
     */
    String usrName;
    private DatabaseReference userDetailsRef;
    private MessageInput messageInput;
    /**
     * onActivityResult matches this request code to recognise the gallery pick started from the
     * attachments button.
     */
    private static final int RC_PHOTO_PICKER = 2;
    public static final int DEFAULT_MSG_LENGTH_LIMIT = 1000;
    private Button sendImage;
    private Button sendMessage;
    private CircleImageView circleImageView;
    private TextView usrnamee,onlinee;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private MessageAdapter Adapter;
    private AdView mAdView;
    private int ADS_MESSAGE_COUNT = 0;
    /**
     * These listener instances are stored so onDestroy can detach exactly them. roomListener1 and
     * roomListener2 are assigned in getMessagesFromFirebase.
     */
    private ValueEventListener friendDetailsListener, myNameListener, friendOnlineListener;
    private ChildEventListener roomListener1, roomListener2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);

        MessageSentReference = FirebaseDatabase.getInstance().getReference().child("Messages");
        databaseReference = FirebaseDatabase.getInstance().getReference();
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseStorage = FirebaseStorage.getInstance();
        storageReferenceChatImage = firebaseStorage.getReference().child("chat_photos");
        LastmessageRef = FirebaseDatabase.getInstance().getReference().child("LastMessage");
        // Assumes a signed-in user, because getCurrentUser() is dereferenced here and in the
        // lifecycle methods without a check on this path.
        myinfoRef = FirebaseDatabase.getInstance().getReference().child("users").child(firebaseAuth.getCurrentUser().getUid());
        lastMessageRead = FirebaseDatabase.getInstance().getReference().child("LastMessage");
        notificationReference = FirebaseDatabase.getInstance().getReference().child("notifications");
        userDetailsRef = FirebaseDatabase.getInstance().getReference().child("users");


        // userUID builds every friend path and room key. username and image are passed on to the
        // profile screen and to setLastMessage.
        final String username = getIntent().getStringExtra("Username");
        final String image = getIntent().getStringExtra("ImageProfile");
        final String userUID = getIntent().getStringExtra("userUID");
        final String myUID = firebaseAuth.getCurrentUser().getUid();

        MyUID = myUID;
        UsrUID = userUID;
        Usrname = username;

        toolbar = findViewById(R.id.Chat_Toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        usrnamee = findViewById(R.id.custem_toolbar_username);
        onlinee=findViewById(R.id.custem_toolbar_online);
        circleImageView = findViewById(R.id.custem_toolbar_image);
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent UserProfileACtivity = new Intent(ChatWindow.this, UserProfile.class);
                UserProfileACtivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserProfileACtivity.putExtra("user_name", username);
                UserProfileACtivity.putExtra("profile_image", image);
                UserProfileACtivity.putExtra("user_ID", userUID);
                startActivity(UserProfileACtivity);
            }
        });
        // Keeps the toolbar name and avatar in step with the friend's users node rather than the
        // intent extras, so later profile edits show up live. Both username and profileImage must
        // be present, since toString() is called on them directly.
        friendDetailsListener = userDetailsRef.child(userUID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String name = dataSnapshot.child("username").getValue().toString();
                String photo = dataSnapshot.child("profileImage").getValue().toString();
                usrnamee.setText(name);
                Picasso.with(ChatWindow.this).load(photo)
                        .placeholder(R.drawable.avatar_image)
                        .into(circleImageView);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        myNameListener = userDetailsRef.child(firebaseAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                usrName = dataSnapshot.child("username").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        friendOnlineListener = databaseReference.child("users").child(userUID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The online field holds either the literal "online" or a number in string form.
                // For example, "1500" parses to 1500L, which GetTime.getTimefun turns into
                // last-seen text.
                String online = dataSnapshot.child("online").getValue().toString();
                if (online.equals("online")) {
                    onlinee.setText("online");
                } else{
                    long time = Long.parseLong(online);
                    String lastseen = GetTime.getTimefun(time,ChatWindow.this);
                    onlinee.setText(lastseen);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



//        FOR CHAT MESSAGES ADAPTER NDREC VIEW
        Adapter = new MessageAdapter(ListMessage, getApplicationContext());
        recyclerView = findViewById(R.id.chatWindow_rec);
        // Content changes don't change the RecyclerView's own size, so the layout can skip
        // re-measuring it on each notify.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(Adapter);


        // Runs after the adapter is attached because the child listeners notify Adapter and scroll
        // recyclerView as soon as messages arrive.
        getMessagesFromFirebase(myUID, userUID);

        messageInput = findViewById(R.id.MessageInput);
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // A conversation may be stored under either uid order. With myUID a and userUID b
                // the keys are a_b and b_a, and whichever one exists keeps being used.
                String room_type_1 = myUID + "_" + userUID;
                String room_type_2 = userUID + "_" + myUID;
                final String message = input.toString();
                // There is one notification entry per recipient: setValue replaces whatever was
                // under notifications/userUID, so only the latest message is kept there.
                HashMap notificationInfo = new HashMap();
                notificationInfo.put("from", firebaseAuth.getCurrentUser().getUid());
                notificationInfo.put("message", message);
                notificationInfo.put("name", usrName);
                notificationReference.child(userUID).setValue(notificationInfo);
                // The notification and last-message writes happen before the emptiness check; only
                // the room write below is guarded by it.
                setLastMessage(message, myUID, userUID, image,username);

                if (!TextUtils.isEmpty(message)) {
                    // A new player is created for each send, plays only after the write succeeds
                    // and is released once it has played.
                    final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.msg_sent);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    // A one-time read of the whole Messages node shows which room key already
                    // exists before the message is pushed.
                    databaseReference.child("Messages").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Built inside the callback from the final message text, with the
                            // friend's name from the intent. The last argument is null here, while
                            // the picture path puts the download URL in that place.
                            MessageModel chat = new MessageModel(firebaseAuth.getCurrentUser().getEmail(), username, myUID, userUID, message, null);

                            // Case trace for a and b: if a_b exists, the message goes there; if
                            // only b_a exists, it goes to b_a; if neither exists, the push creates
                            // a new a_b room.
                            if (dataSnapshot.hasChild(room_type_1)) {
                                databaseReference.child("Messages").child(room_type_1).push().setValue(chat).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mp.start();
                                    }
                                });
                            } else if (dataSnapshot.hasChild(room_type_2)) {
                                databaseReference.child("Messages").child(room_type_2).push().setValue(chat).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mp.start();
                                    }
                                });
                            } else {
                                databaseReference.child("Messages").child(room_type_1).push().setValue(chat).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mp.start();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(ChatWindow.this, "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Returning true tells MessageInput the input was accepted so it clears the field,
                // including empty text that was never stored.
                return true;
            }
        });
        messageInput.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // Opens a picker for any image type. The chosen content URI comes back to
                // onActivityResult under RC_PHOTO_PICKER.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, RC_PHOTO_PICKER);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firebaseAuth.getCurrentUser() != null) {

        }
        // Marks the signed-in user's messageSeen as "seen" while this screen is in the foreground;
        // onStop sets it back to "gone".
        databaseReference.child("users").child(firebaseAuth.getCurrentUser().getUid()).child("messageSeen").setValue("seen");

    }


    /**
     * Writes two mirrored last-message entries once a one-time read of LastMessage completes, with
     * the uid order swapped. LastMessage/MyUID/UsrUID gets the friend's Username and "sent", and
     * LastMessage/UsrUID/MyUID gets this user's usrName and "recieve", both with the same text and
     * "false". Each call overwrites both entries, so they always hold the newest message.
     */
    public void setLastMessage(String Message, String MyUID, String UsrUID, String download, String Username) {
        LastmessageRef.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final LastMessageModel MylastMessageModel = new LastMessageModel(MyUID, UsrUID, Username, Message, "false", "sent");
                LastmessageRef.child(MyUID).child(UsrUID).setValue(MylastMessageModel);
                final LastMessageModel userLastMessageModel = new LastMessageModel(UsrUID, MyUID, usrName, Message, "false", "recieve");
                LastmessageRef.child(UsrUID).child(MyUID).setValue(userLastMessageModel);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    @Override
    protected void onStop() {
        super.onStop();
        if (firebaseAuth.getCurrentUser() != null) {

        }
        databaseReference.child("users").child(firebaseAuth.getCurrentUser().getUid()).child("messageSeen").setValue("gone");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each removal uses the same path the listener was added on plus the stored instance. The
        // room keys are rebuilt in the same uid order as in getMessagesFromFirebase.
        userDetailsRef.child(UsrUID).removeEventListener(friendDetailsListener);
        userDetailsRef.child(MyUID).removeEventListener(myNameListener);
        databaseReference.child("users").child(UsrUID).removeEventListener(friendOnlineListener);
        MessageSentReference.child(MyUID + "_" + UsrUID).removeEventListener(roomListener1);
        MessageSentReference.child(UsrUID + "_" + MyUID).removeEventListener(roomListener2);
    }

    /**
     * Attaches one child listener to each possible room key, a_b and b_a for uids a and b, so the
     * chat shows messages wherever the conversation is stored. Firebase calls onChildAdded once
     * for each existing message and then for each new one. Opening a room with 3 stored messages
     * therefore grows ListMessage to size 3 and scrolls to position 2. The two listeners do the
     * same work and differ only in the key they watch.
     */
    private void getMessagesFromFirebase(String myUID, String UsrUID) {
        String room_type_1 = myUID + "_" + UsrUID;
        String room_type_2 = UsrUID + "_" + myUID;

        final ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                MessageModel messageModel = dataSnapshot.getValue(MessageModel.class);
                // Only additions change the list; the changed, removed and moved callbacks leave
                // it as it is.
                ListMessage.add(messageModel);
                Adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(ListMessage.size()-1);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        Log.d("FirstMessageReference", MessageSentReference.toString());
        // The registered listener is kept in roomListener1 so onDestroy can remove it;
        // roomListener2 below does the same for the reversed key.
        roomListener1 = MessageSentReference.child(room_type_1).addChildEventListener(childEventListener);
        final ChildEventListener childEventListener1 = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                MessageModel messageModel = dataSnapshot.getValue(MessageModel.class);
                ListMessage.add(messageModel);
                Adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(ListMessage.size()-1);
                }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        roomListener2 = MessageSentReference.child(room_type_2).addChildEventListener(childEventListener1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this activity's own picker request goes on; a cancelled
        // pick returns a different resultCode and is ignored.
        if (requestCode == RC_PHOTO_PICKER && resultCode == RESULT_OK) {
            Uri SelectedImage = data.getData();
            // Example: with MyUID a and a picked URI ending in /media/42, getLastPathSegment() is
            // 42 and the file is stored as chat_photos/Images_a_42.
            Log.d("Selectedimage", SelectedImage.toString());
//              Get reference to selected photo in storage
            // The sender's uid keeps two users' pictures with the same name apart.
            StorageReference photoRef = storageReferenceChatImage.child("Images_" + MyUID + "_" + SelectedImage.getLastPathSegment());

//              Upload file to firebase storage
            photoRef.putFile(SelectedImage).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
//              Store the image message in the chat room
                    Uri TaskphotoUri = taskSnapshot.getDownloadUrl();
                    // The text argument is null and the download URL string takes the last place,
                    // the reverse of a text message. The friend name comes from Usrname because
                    // onCreate's locals are out of reach here.
                    final MessageModel SendImageModel = new MessageModel
                            (firebaseAuth.getCurrentUser().getEmail(), Usrname, MyUID, UsrUID, null, TaskphotoUri.toString());

                    String room_type_1 = MyUID + "_" + UsrUID;
                    String room_type_2 = UsrUID + "_" + MyUID;
                    databaseReference.child("Messages").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // This is the same room-key choice as for text sends. Unlike text
                            // sends, no sound, last-message or notification write follows the
                            // push.
                            if (dataSnapshot.hasChild(room_type_1)) {
                                databaseReference.child("Messages").child(room_type_1).push().setValue(SendImageModel);

                            } else if (dataSnapshot.hasChild(room_type_2)) {
                                databaseReference.child("Messages").child(room_type_2).push().setValue(SendImageModel);

                            } else {
                                databaseReference.child("Messages").child(room_type_1).push().setValue(SendImageModel);

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(ChatWindow.this, "Error", Toast.LENGTH_SHORT).show();

                        }
                    });

                }

            });

        }

    }
}
