/*
 * Binds a list of User records to RecyclerView rows, each showing name, status and a round profile
 * image loaded by Picasso with an avatar placeholder. Tapping a row opens UserProfile and passes
 * that user's name, image, status and ID as intent extras. setFilter swaps in a copy of a given
 * list and redraws every row.
 */
package com.tellebex.bubblimessenger.AllUsers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.tellebex.bubblimessenger.R;
import com.tellebex.bubblimessenger.SinAndSup.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AllUsersAdapter extends RecyclerView.Adapter<AllUsersAdapter.UsersViewHolder> {

    /**
     * Starts as the list passed to the constructor. setFilter later points it at a fresh copy, so
     * the caller's list is never changed by filtering.
     */
    List<User> ListUsers;
    Context context;
    private InterstitialAd mInterstitialAd;

    public AllUsersAdapter(List<User> ListUser, Context context) {
        this.ListUsers = ListUser;
        this.context = context;

    }

    @Override
    public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_user, parent, false);
        return new UsersViewHolder(row);
    }



    @Override
    public void onBindViewHolder(UsersViewHolder holder, final int position) {
        final User user = ListUsers.get(position);
        holder.username.setText(user.getUsername());
        holder.status.setText(user.getStatus());
        Picasso.with(context).load(user.getProfileImage()).placeholder(R.drawable.avatar_image).into(holder.profileImage);
        // A new listener is set on every bind, so a recycled row always opens the user it
        // currently shows, captured in the final user above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent UserProfileACtivity=new Intent(context,UserProfile.class);
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                UserProfileACtivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These four keys must match the ones UserProfile reads from its intent.
                UserProfileACtivity.putExtra("user_name",user.getUsername());
                UserProfileACtivity.putExtra("profile_image",user.getProfileImage());
                UserProfileACtivity.putExtra("user_status",user.getStatus());
                UserProfileACtivity.putExtra("user_ID",user.getUserID());
                context.startActivity(UserProfileACtivity);

            }
        });


    }

    @Override
    public int getItemCount() {
        return ListUsers.size();
    }


    public class UsersViewHolder extends RecyclerView.ViewHolder {
        TextView username;
        TextView status;
        CircleImageView  profileImage;
        public UsersViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.room_usrname);
            status= itemView.findViewById(R.id.singleUser_status);
            profileImage = itemView.findViewById(R.id.room_circleimage);

        }
    }

    /**
     * Copies filterList into a new list, so later changes to filterList do not reach the adapter;
     * notifyDataSetChanged then rebinds all rows.
     */
    public void setFilter(ArrayList<User> filterList) {
        ListUsers =new ArrayList<User>();
        ListUsers.addAll(filterList);
        notifyDataSetChanged();
    }

}
