/*
 * Shows the signed-in user's inbox, one row per conversation, from the database node
 * LastMessage/<current uid>. onCreateView builds the list and adapter, then calls GetLastMessage,
 * which attaches a listener that refills the shared list and refreshes the adapter on each change.
 * onDestroyView detaches that same listener, so the view must have been created before it runs.
 */
package com.tellebex.bubblimessenger.ChatFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tellebex.bubblimessenger.R;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment {
    InboxAdapter adapter;
    RecyclerView recyclerView;
    /**
     * The adapter is handed this same list object, not a copy, so clearing and refilling it here
     * is what the adapter reads on the next notify.
     */
    List<LastMessageModel> list = new ArrayList<>();
    DatabaseReference lastMessageRef;
    ValueEventListener valueEventListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chatfragment, container, false);
        recyclerView = view.findViewById(R.id.InboxRec);

        // Needs a signed-in user, since getCurrentUser() is dereferenced directly; each child
        // under this node is one conversation's last message.
        lastMessageRef = FirebaseDatabase.getInstance().getReference().child("LastMessage").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Rows are bound from the shared list, which is empty until the first onDataChange
        // arrives.
        adapter = new InboxAdapter(list,view.getContext());
        recyclerView.setAdapter(adapter);

        // Has to run after lastMessageRef and adapter are set, because the listener uses both.
        GetLastMessage();

        return view;
    }

    //get last message of special  user
    public void GetLastMessage(){
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The whole node is delivered on every firing, so the list is rebuilt from
                // scratch; without clearing, each change would append duplicate rows.
                list.clear();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    // Each child snapshot is mapped onto LastMessageModel by field name, in the
                    // database's child order.
                    final LastMessageModel lastMessageModel = snapshot.getValue(LastMessageModel.class);
                    list.add(lastMessageModel);

                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // This stays attached and fires again on every change under the node, not just once,
        // until the view is destroyed.
        lastMessageRef.addValueEventListener(valueEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal matches by listener instance, which is why the listener is kept in a field
        // rather than created inline.
        lastMessageRef.removeEventListener(valueEventListener);
        // Recycles the rows, so that they let go of their listeners too.
        recyclerView.setAdapter(null);
    }
}
