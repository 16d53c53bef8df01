/*
 * Shows one row per follower in a RecyclerView, each with the follower's name, status and picture,
 * a live online dot, and a tap that opens ChatWindow for that user. The adapter keeps the list it
 * was given rather than a copy, so the owner fills or changes that list and then calls
 * notifyDataSetChanged. Each bind adds a ValueEventListener on users/<follower uid> and stores it
 * in the holder, and onViewRecycled removes it. A row therefore listens on at most one user at a
 * time, the one it currently shows.
 */
package com.tellebex.bubblimessenger.FRIENDS;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tellebex.bubblimessenger.AllUsers.Followers;
import com.tellebex.bubblimessenger.CHAT.ChatWindow;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.FollwersViewHolder> {

    private InterstitialAd mInterstitialAd;
    /**
     * Friends clears and refills this same list object, and the rows follow after
     * notifyDataSetChanged.
     */
    List<Followers> ListFollwers;
    Context context;
    public FollowersAdapter(List<Followers> FollowingList,Context context) {
        this.ListFollwers = FollowingList;
        this.context=context;
    }


    /**
     * Root of the per-user records; each bind listens on the child named by the follower's uid.
     */
    private DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("users");
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    @Override
    public FollwersViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The layout must contain
        // the four ids the holder looks up.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_user, parent, false);
        return new FollwersViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final FollwersViewHolder holder, int position) {

        final Followers follower= ListFollwers.get(position);

        // The holder keeps one listener, on the follower it shows: the one left from an earlier
        // bind goes first. It fires once with the current value and again on every change under
        // users/<follower uid>, so the dot follows the live value.
        onViewRecycled(holder);
        // The node is stored next to the listener so that onViewRecycled removes the listener from
        // the same node it was added to.
        holder.onlineRef = databaseReference.child(follower.getUserUID());
        holder.onlineListener = holder.onlineRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only the exact string "online" shows the dot, and any other value hides it.
                // INVISIBLE keeps the dot's space, so the row layout does not shift when the value
                // toggles.
                String onlineValue = dataSnapshot.child("online").getValue().toString();
                Log.d("OnlineValue",onlineValue);
                if(onlineValue.equals("online"))
                {
                    holder.online_Imageview.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.online_Imageview.setVisibility(View.INVISIBLE);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        holder.useername.setText(follower.getUsername());
        holder.status.setText(follower.getStatus());
        // The placeholder shows until the image arrives. Picasso cancels an earlier load into the
        // same recycled ImageView, so an old follower's image does not land in a reused row.
        Picasso.with(context).load(follower.getUser_image()).placeholder(R.drawable.avatar_image).into(holder.imageView);
        // The click listener captures the follower from this bind, and a rebind replaces it, so a
        // tap always opens the user the row currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ChatWindowIntent = new Intent(context,ChatWindow.class);
                // The context given to the adapter is not guaranteed to be an Activity, and
                // starting an activity from a non-Activity context needs this flag.
                ChatWindowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ChatWindow receives the follower's name, image URL and uid under these three
                // keys.
                ChatWindowIntent.putExtra("Username",follower.getUsername());
                ChatWindowIntent.putExtra("ImageProfile",follower.getUser_image());
                ChatWindowIntent.putExtra("userUID",follower.getUserUID());
                context.startActivity(ChatWindowIntent);

                Log.d("ServerTime",String.valueOf(follower.getTimestampCreatedLong()));
            }
        });
    }

    @Override
    public void onViewRecycled(FollwersViewHolder holder) {
        // The null check lets onBindViewHolder call this on a fresh holder that has no listener
        // yet. Clearing the field keeps a second call from trying to remove the same listener
        // again.
        if (holder.onlineListener != null) {
            holder.onlineRef.removeEventListener(holder.onlineListener);
            holder.onlineListener = null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (ListFollwers != null)? ListFollwers.size():0;
    }


    //Follwers_ViewHolders Class
    public class FollwersViewHolder extends RecyclerView.ViewHolder {

        TextView useername;
        TextView status;
        CircleImageView imageView;
        ImageView online_Imageview;
        /**
         * onlineRef and onlineListener are null until the first bind. onViewRecycled clears only
         * the listener; the stale ref is never used while the listener is null.
         */
        DatabaseReference onlineRef;
        ValueEventListener onlineListener;
        public FollwersViewHolder(View itemView) {
            super(itemView);
            useername = itemView.findViewById(R.id.room_usrname);
            status = itemView.findViewById(R.id.singleUser_status);
            imageView = itemView.findViewById(R.id.room_circleimage);
            online_Imageview=itemView.findViewById(R.id.online_imageview);
        }
    }
}
