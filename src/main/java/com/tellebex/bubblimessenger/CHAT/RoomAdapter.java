/*
 * Shows a list of chat rooms, one single_contry row each, with the room's name, description and a
 * picture loaded by Picasso. Tapping a row starts RoomChat with the room's name and image as the
 * extras roomname and roomimage.
 */
package com.tellebex.bubblimessenger.CHAT;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.tellebex.bubblimessenger.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {
    List<RoomModel> ListRoom;
    Context context;
    private InterstitialAd mInterstitialAd;

    public class RoomViewHolder extends RecyclerView.ViewHolder{
        TextView textname,textDesc;
        CircleImageView roomimage;
        public RoomViewHolder(View itemView) {

            super(itemView);
            roomimage=itemView.findViewById(R.id.room_circleimage);
            textname = itemView.findViewById(R.id.room_usrname);
            textDesc = itemView.findViewById(R.id.room_desc);

        }
    }
    /**
     * Keeps the given list reference and context; the context is used both for Picasso and to
     * start RoomChat.
     */
    public RoomAdapter(List<RoomModel> listRoom, Context context) {
        ListRoom=listRoom;
        this.context=context;
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.single_contry,parent,false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        // roomModel is final so this row's click listener can read it. A recycled row gets a fresh
        // listener on every bind, so a tap always opens the room currently shown.
        final RoomModel roomModel=ListRoom.get(position);
        holder.textname.setText(roomModel.getRoom_name());
        Picasso.with(context).load(roomModel.getRoom_image()).into(holder.roomimage);
        holder.textDesc.setText(roomModel.getRoom_desc());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent ChatRoom=new Intent(context,RoomChat.class);
                ChatRoom.putExtra("roomname",roomModel.getRoom_name());
                ChatRoom.putExtra("roomimage",roomModel.getRoom_image());

                context.startActivity(ChatRoom);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListRoom.size();
    }
}
