/*
 * Binds conversation summaries to inbox rows and opens a chat screen when a row is tapped. The
 * list is shared with its caller and is only read here. Each bound row holds one live listener on
 * the friend's user node, which fills in the name and photo. That listener is swapped on rebind
 * and removed in onViewRecycled. The holder's userRef and userListener pair tracks which
 * subscription belongs to which row.
 */
package com.tellebex.bubblimessenger.ChatFragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tellebex.bubblimessenger.CHAT.ChatWindow;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder>{
    /**
     * The empty list from the initializer is replaced in the constructor by the caller's list, so
     * changes made by the owner show up after it calls notifyDataSetChanged.
     */
    List<LastMessageModel> list = new ArrayList<>();
    Context context;

    /**
     * Both are fixed roots, users and LastMessage; per-row paths are built below them by appending
     * IDs.
     */
    private DatabaseReference userDetailsReference = FirebaseDatabase.getInstance().getReference().child("users");
    private DatabaseReference lastMessageReadRef = FirebaseDatabase.getInstance().getReference().child("LastMessage");

    public InboxAdapter(List<LastMessageModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inboxlistmessage,parent,false);
        return new InboxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final InboxViewHolder holder, int position) {
        // The position indexes the shared list directly, so it must hold exactly getItemCount()
        // entries when the RecyclerView binds.
        final LastMessageModel lastMessageModel = list.get(position);

        // This is a persistent listener, so the row's name and photo follow later edits to the
        // friend's user node. The holder keeps one, on the friend it shows: the one left from an
        // earlier bind goes first.
        onViewRecycled(holder);
        // Kept on the holder so onViewRecycled can later remove the listener from the same
        // reference it was added to.
        holder.userRef = userDetailsReference.child(lastMessageModel.getFriendID());
        holder.userListener = holder.userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both the username and profileImage children must be present, since their values
                // are converted with toString() without a null check.
                String name = dataSnapshot.child("username").getValue().toString();
                String photo = dataSnapshot.child("profileImage").getValue().toString();
                holder.username.setText(name);
                // The placeholder avatar shows until the image at the photo URL loads, and again
                // while a recycled row waits for its new friend's photo.
                Picasso.with(context).load(photo).placeholder(R.drawable.avatar_image).into(holder.circleImageView);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Unlike the name and photo, the message text comes straight from the list entry and
        // changes only when the owner refreshes the list.
        holder.messagecontent.setText(lastMessageModel.getMessage());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                lastMessageReadRef.child(lastMessageModel.getMyID()).child(lastMessageModel.getFriendID()).
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                // ChatWindow receives the friend's display name as "Username" and their ID as
                // "userUID".
                Intent chatintent = new Intent(context, ChatWindow.class);
                chatintent.putExtra("Username", lastMessageModel.getFriendName());
                // context may not be an Activity, and starting an activity from a non-Activity
                // context needs this flag.
                chatintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chatintent.putExtra("userUID", lastMessageModel.getFriendID());
                context.startActivity(chatintent);
            }
        });
    }

    @Override
    public void onViewRecycled(InboxViewHolder holder) {
        // A newly created holder has no listener yet, and after removal the field is nulled, so
        // calling this twice, as onBindViewHolder does, is harmless.
        if (holder.userListener != null) {
            holder.userRef.removeEventListener(holder.userListener);
            holder.userListener = null;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder{
        CircleImageView circleImageView;
        TextView username,messagecontent,readMessage;
        /**
         * userRef and userListener are set together in onBindViewHolder and cleared together in
         * onViewRecycled; userRef is never reset, but it is only used while userListener is
         * non-null.
         */
        DatabaseReference userRef;
        ValueEventListener userListener;
        public InboxViewHolder(View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.Inbox_circleimage);
            username = itemView.findViewById(R.id.Inbox_usrname);
            messagecontent = itemView.findViewById(R.id.InboxLastMessage);
            readMessage = itemView.findViewById(R.id.InboxNewMessagevisible);
        }
    }
}
