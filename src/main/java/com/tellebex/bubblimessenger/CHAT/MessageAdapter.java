/*
 * Renders chat messages in a RecyclerView, choosing one of four layouts per row based on whether
 * the sender is the signed-in user and whether the message carries a photo URL. It holds the same
 * list object that ChatWindow appends to, so the activity only needs to call notifyDataSetChanged
 * after each add. getItemViewType decides the type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills either the text or, through Picasso, the image.
 */
package com.tellebex.bubblimessenger.CHAT;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    private static final int VIEW_IMAGE_ME = 3;
    private static final int VIEW_IMAGE_OTHER = 4;
    public   List<MessageModel> ListMessage = new ArrayList<>();
    Context context;
    private DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference();
    public class MessageViewHolder extends RecyclerView.ViewHolder{
        TextView message_Text;
        ImageView imageView;




        public MessageViewHolder(View itemView) {
            super(itemView);
            message_Text=itemView.findViewById(R.id.messageText);
            imageView=itemView.findViewById(R.id.image);

        }
    }
    /**
     * Stores the caller's list reference rather than a copy, so items the caller adds appear after
     * a notify call.
     */
    public MessageAdapter(List<MessageModel> ListMessage, Context context) {
        this.ListMessage=ListMessage;
        this.context=context;

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // getItemViewType only returns these four values, so one case always matches and holder is
        // set.
        switch (viewType) {
            case VIEW_TYPE_ME:
                View viewChatMine = layoutInflater.inflate(R.layout.item_outcoming_text_message, parent, false);
                holder = new MessageViewHolder(viewChatMine);
                break;
            case VIEW_TYPE_OTHER:
                View viewChatOther = layoutInflater.inflate(R.layout.item_incoming_text_message, parent, false);
                holder = new MessageViewHolder(viewChatOther);
                break;
            case VIEW_IMAGE_ME:
                View viewImageMine = layoutInflater.inflate(R.layout.item_outcoming_image_message, parent, false);
                holder = new MessageViewHolder(viewImageMine);
                break;
            case VIEW_IMAGE_OTHER:
                View viewImageOther = layoutInflater.inflate(R.layout.item_incoming_image_message, parent, false);
                holder = new MessageViewHolder(viewImageOther);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The type is recomputed from the same item, so binding matches the layout inflated for
        // this row. Text rows set message_Text, and photo rows load getPhotoUrl into imageView.
        int type = getItemViewType(position);
        MessageModel messageModel = ListMessage.get(position);
        if (type == VIEW_TYPE_ME) {
            holder.message_Text.setText(messageModel.getMessage());
        } else if (type == VIEW_IMAGE_ME) {
            Picasso.with(context)
                    .load(messageModel.getPhotoUrl())
                    .into(holder.imageView);
        } else if (type == VIEW_TYPE_OTHER) {
            holder.message_Text.setText(messageModel.getMessage());
        } else if (type == VIEW_IMAGE_OTHER) {
            Picasso.with(context)
                    .load(messageModel.getPhotoUrl())
                    .into(holder.imageView);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Example: a senderUid equal to the current user's uid with a null photo URL gives
        // VIEW_TYPE_ME (1), and a different sender with a URL gives VIEW_IMAGE_OTHER (4).
        // TextUtils.equals treats a null senderUid as not equal, so such a row counts as another
        // user's.
        int viewType = VIEW_TYPE_ME;
        boolean isPhoto;
        MessageModel messageModel = ListMessage.get(position);
        isPhoto=(messageModel.getPhotoUrl()!=null)?true:false;
        if (TextUtils.equals(ListMessage.get(position).senderUid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            viewType = isPhoto ? VIEW_IMAGE_ME : VIEW_TYPE_ME;
        } else {
            viewType = isPhoto ? VIEW_IMAGE_OTHER : VIEW_TYPE_OTHER;
        }
        return viewType;
    }


    @Override
    public int getItemCount() {
        return ListMessage.size();
    }
}
