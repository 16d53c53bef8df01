/*
 * Turns the shared message list into four kinds of row, chosen per position by whether the sender
 * uid is the signed-in user and whether the message has a photo URL. onCreateViewHolder inflates
 * the layout for that kind. A single holder class looks up every view any layout might have.
 * onBindViewHolder fills only the views that belong to the chosen kind. Tapping a row opens the
 * user profile screen with the sender's details taken from that message.
 */
package com.tellebex.bubblimessenger.CHAT;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.tellebex.bubblimessenger.AllUsers.UserProfile;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RoomMessageAdapter extends RecyclerView.Adapter<RoomMessageAdapter.RoomMessageViewHolder> {

    /**
     * The four view types cover mine/others × text/image; their values only need to be distinct.
     */
    private static final int VIEW_IMAGE_OTHER = 4;
    List<RoomMessage> ListMessage;
    Context context;
    private InterstitialAd mInterstitialAd;
    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    private static final int VIEW_IMAGE_ME = 3;




    /**
     * The list is kept by reference, so items the activity adds show up once it calls a notify
     * method.
     */
    public RoomMessageAdapter(List<RoomMessage> listMessage, Context context) {
        ListMessage = listMessage;
        this.context = context;
    }

    @Override
    public RoomMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Stays null only for a view type outside the four cases, which getItemViewType never
        // returns.
        RoomMessageViewHolder holder = null;
        switch (viewType){
            case VIEW_TYPE_ME:
                View viewChatMine = layoutInflater.inflate(R.layout.item_outcoming_text_message, parent, false);
                holder = new RoomMessageViewHolder(viewChatMine);
                break;
            case VIEW_TYPE_OTHER:
                View viewChatOther = layoutInflater.inflate(R.layout.room_message_incouming, parent, false);
                holder = new RoomMessageViewHolder(viewChatOther);
                break;
            case VIEW_IMAGE_ME:
                View viewImageMine = layoutInflater.inflate(R.layout.item_outcoming_image_message, parent, false);
                holder = new RoomMessageViewHolder(viewImageMine);
                break;
            case VIEW_IMAGE_OTHER:
                View viewImageOther = layoutInflater.inflate(R.layout.item_incoming_image_message, parent, false);
                holder = new RoomMessageViewHolder(viewImageOther);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RoomMessageViewHolder holder, int position) {
        // The type is recomputed with the same logic used at creation, so it matches the layout
        // this holder was inflated with.
        int type = getItemViewType(position);
        final RoomMessage roomMessage = ListMessage.get(position);
        if (type == VIEW_TYPE_ME) {
            holder.message_Text.setText(roomMessage.getMessage());

        } else if (type == VIEW_IMAGE_ME){
            // Own image messages show only the picture, with no avatar or name.
            Picasso.with(context).load(roomMessage.getPhotourl()).into(holder.imageView);
        } else if (type == VIEW_TYPE_OTHER){
            holder.message_Text.setText(roomMessage.getMessage());
            // The placeholder avatar is shown while the sender's profile image loads.
            Picasso.with(context).load(roomMessage.getProfileimage()).placeholder(R.drawable.avatar_image).into(holder.circleImageView);
            holder.usrname.setText(roomMessage.getUsrname());
        }else if (type == VIEW_IMAGE_OTHER){
            Picasso.with(context).load(roomMessage.getPhotourl()).into(holder.imageView);
        }
        // A new listener is set on every bind, replacing the one from the holder's previous
        // position, and it captures this position's message.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent UserProfileACtivity = new Intent(context, UserProfile.class);
                // The context here is the application context passed in by the activity, and
                // starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                UserProfileACtivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserProfileACtivity.putExtra("user_name",roomMessage.getUsrname());
                UserProfileACtivity.putExtra("profile_image",roomMessage.getProfileimage());
                UserProfileACtivity.putExtra("user_status",roomMessage.getUsrStatus());
                UserProfileACtivity.putExtra("user_ID", roomMessage.getSenderUid());
                context.startActivity(UserProfileACtivity);
                Log.d("StatusAdapter", String.valueOf(roomMessage.getSenderUid()));


            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return ListMessage != null ? ListMessage.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        RoomMessage roomMessage = ListMessage.get(position);
        // A non-null photo URL alone makes a message an image; for example, a message from another
        // uid with photourl set yields VIEW_IMAGE_OTHER (4).
        boolean isPhoto = roomMessage.getPhotourl() != null;
        int viewtype;
        // TextUtils.equals returns false when senderUid is null, so such messages fall into the
        // "other" types.
        if (TextUtils.equals(ListMessage.get(position).senderUid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            viewtype = isPhoto ? VIEW_IMAGE_ME : VIEW_TYPE_ME;
        } else {
            viewtype = isPhoto ? VIEW_IMAGE_OTHER : VIEW_TYPE_OTHER;

        }
        return viewtype;
    }

    public class RoomMessageViewHolder extends RecyclerView.ViewHolder {
        TextView message_Text, usrname;
        ImageView imageView;
        CircleImageView circleImageView;
        /**
         * Each layout lacks some of these ids, so the matching fields stay null and binding code
         * may touch only the views its type's layout contains.
         */
        public RoomMessageViewHolder(View itemView) {
            super(itemView);
            message_Text = itemView.findViewById(R.id.messageText);
            imageView = itemView.findViewById(R.id.image);
            circleImageView = itemView.findViewById(R.id.messageUserAvatar);
            usrname = itemView.findViewById(R.id.RoomchatUsrName);
        }
    }

}
