/*
 * Runs one group chat room screen: the room name and image come from the launching intent and fill
 * the toolbar. A live listener on the signed-in user's node in "users" caches their username,
 * profile image and status so each outgoing message can carry them. Typed text is pushed as a
 * RoomMessage under GroupsMessages/<room> and plays a sent sound. A picked image is uploaded under
 * RoomPhotos and then pushed with its download URL and no text. A child listener on the same room
 * path appends each message to the list the adapter draws, and onDestroy detaches both listeners.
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
import android.util.Log;
import android.widget.TextView;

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
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageInput;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RoomChat extends AppCompatActivity {

    private Toolbar toolbar;
    private MessageInput messageInput;
    private String roomname;
    private DatabaseReference usrinfoRefrence;
    private DatabaseReference groupmessageRefrence;
    private DatabaseReference getMessagesRefrence;
    /**
     * These three are set only by the user-info listener, so they stay null until its first
     * callback arrives and a message sent before then carries null sender details.
     */
    private String Myusrname;
    private String MyProfileImage;
    private String MyStatus;
    private String roomimage;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter, so adding to it here and then notifying is
     * what makes new rows appear.
     */
    private List<RoomMessage> ListMessage = new ArrayList<>();
    private RoomMessageAdapter Adapter;
    private CircleImageView imagecirle;
    private TextView nametextview;

    private AdView mAdView;

    /**
     * Incremented once per message delivered to the room listener and written to the log.
     */
    private int ADS_MESSAGE_COUNT = 0;
    private StorageReference storageReferenceChatImage;
    private ValueEventListener usrinfoListener;
    private ChildEventListener messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_chat);

        // The room name is both the toolbar title and the child key of the room's message node, so
        // it must be present in the intent.
        roomname = getIntent().getStringExtra("roomname");
        roomimage = getIntent().getStringExtra("roomimage");

        usrinfoRefrence = FirebaseDatabase.getInstance().getReference().child("users");
        groupmessageRefrence = FirebaseDatabase.getInstance().getReference().child("GroupsMessages");
        storageReferenceChatImage = FirebaseStorage.getInstance().getReference().child("RoomPhotos");
        // Points at the same node as groupmessageRefrence.child(roomname): writes go through that
        // one, and reads and listener removal through this one.
        getMessagesRefrence = FirebaseDatabase.getInstance().getReference().child("GroupsMessages").child(roomname);

        //Toolbar
        toolbar = findViewById(R.id.RoomChat_Toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        nametextview = findViewById(R.id.Room_toolbar_username);
        imagecirle = findViewById(R.id.Room_image);
        nametextview.setText(roomname);
        Picasso.with(getApplicationContext()).load(roomimage).into(imagecirle);

        // to get the user infromation
        usrinfoListener = usrinfoRefrence.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            // Fires once with the current user data and again on each later change, so the cached
            // name, image and status follow profile edits.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Myusrname = dataSnapshot.child("username").getValue().toString();
                MyProfileImage = dataSnapshot.child("profileImage").getValue().toString();
                MyStatus = dataSnapshot.child("status").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        messageInput = findViewById(R.id.Room_MessageInput);
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                String message = input.toString();
               // A new player is created for every send, and its completion listener releases it
               // after playback so players do not pile up.
               final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.msg_sent);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                // A null photo URL marks this as a text message; the adapter picks text layouts
                // when photourl is null.
                RoomMessage roomMessage = new RoomMessage(Myusrname,message,MyProfileImage,MyStatus,null, FirebaseAuth.getInstance().getCurrentUser().getUid());
                // push() makes a fresh time-ordered key, so messages sort by send order under the
                // room node and never overwrite each other.
                groupmessageRefrence.child(roomname).push().setValue(roomMessage);
                mp.start();
                return true;
            }
        });

        messageInput.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 2 is the value onActivityResult checks to recognise this picker's
                // result.
                startActivityForResult(intent, 2);
            }
        });

        //recycleView
        recyclerView = findViewById(R.id.Room_rec);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Adapter = new RoomMessageAdapter(ListMessage, getApplicationContext());
        recyclerView.setAdapter(Adapter);

        LoadAllMessages();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored, so nothing is uploaded.
        if (requestCode == 2&& resultCode == RESULT_OK) {
            final Uri RoomSelectedImage = data.getData();
            // The sender's uid keeps two users' pictures with the same name apart.
            StorageReference photoRef = storageReferenceChatImage.child("Images_" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + RoomSelectedImage.getLastPathSegment());
            photoRef.putFile(RoomSelectedImage).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The message is only pushed after the upload succeeds, because the download
                    // URL exists only then.
                    Uri TaskphotoUri = taskSnapshot.getDownloadUrl();
                    // Text is null and the photo URL is set, which makes the adapter choose the
                    // image layouts for this message.
                    RoomMessage sendimage = new RoomMessage(
                            Myusrname,null,MyProfileImage,MyStatus,TaskphotoUri.toString(),FirebaseAuth.getInstance().getCurrentUser().getUid());
                    groupmessageRefrence.child(roomname).push().setValue(sendimage);
                }
            });
        }
    }

    private void LoadAllMessages() {
        // Only additions change the list; edits, removals and moves of messages on the server are
        // not reflected on screen.
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Deserialises through RoomMessage's no-argument constructor and its public fields
                // or setters.
                RoomMessage messageModel = dataSnapshot.getValue(RoomMessage.class);
                ListMessage.add(messageModel);
                ADS_MESSAGE_COUNT++;
                Adapter.notifyDataSetChanged();
                // Scrolls to the newest row; for example, after the fifth message the list size is
                // 5 and position 4 is shown.
                recyclerView.scrollToPosition(ListMessage.size() - 1);
                Log.d("CountValue",String.valueOf(ADS_MESSAGE_COUNT));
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

        // The returned listener is kept so onDestroy can detach it; otherwise callbacks would keep
        // arriving after the screen is gone.
        messagesListener = getMessagesRefrence.addChildEventListener(childEventListener);

        Log.d("RomName", roomname);
        Log.d("MessageReference", getMessagesRefrence.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal uses the same user path the listener was registered on, because a listener is
        // detached per location.
        usrinfoRefrence.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeEventListener(usrinfoListener);
        getMessagesRefrence.removeEventListener(messagesListener);
    }
}
