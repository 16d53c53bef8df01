/*
 * Fragment that lists chat rooms in a RecyclerView through RoomAdapter. Each time its view is
 * created, it refills RoomList with eight fixed rooms and writes that whole list to the "CHAT
 * ROOMS" database node, replacing what was there. LoadCountries appends rooms to the same list as
 * the database reports children of that node. The adapter and both fill paths share one RoomList
 * instance.
 */
package com.tellebex.bubblimessenger.CHAT;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.tellebex.bubblimessenger.R;

import java.util.ArrayList;
import java.util.List;

public class Chat extends Fragment {

    View view;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference. It is only changed in place, so the adapter always
     * reads the current contents.
     */
    List<RoomModel> RoomList=new ArrayList<>();
    private RoomAdapter Adapter;
    private DatabaseReference databaseReference;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_chat,container,false);
        databaseReference= FirebaseDatabase.getInstance().getReference();

        recyclerView=view.findViewById(R.id.Room_rec);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip a full relayout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter receives the same RoomList object that someCountries fills right after this.
        Adapter=new RoomAdapter(RoomList,view.getContext());
        recyclerView.setAdapter(Adapter);

        // the built-in room list is shown and also written to the database
        someCountries();
        // Firebase stores a List as children keyed by index, so the rooms land under keys 0 to 7
        // and any other children of CHAT ROOMS are removed.
        databaseReference.child("CHAT ROOMS").setValue(RoomList);

        return view;
    }

    private  void LoadCountries(){
        // onChildAdded fires once for each existing child when the listener is attached, then once
        // for each new child. Rooms are appended without clearing, so attaching after
        // someCountries has run would give sixteen entries.
        ChildEventListener childEventListener=new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Maps the child's fields onto a RoomModel. The result is appended even if the
                // child does not match that shape.
                RoomModel roomModel=dataSnapshot.getValue(RoomModel.class);
                RoomList.add(roomModel);
                // Redraws the whole list once for every room that arrives.
                Adapter.notifyDataSetChanged();
            }

            // Changes, removals, moves and errors are all ignored, so through this path the list
            // only grows.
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
        databaseReference.child("CHAT ROOMS").addChildEventListener(childEventListener);
    }


    /**
     * Fills RoomList with eight fixed rooms, in place of what an earlier view put there. The
     * arguments are image URL, title and welcome text.
     */
    private  void someCountries(){
        RoomList.clear();
        // The order of these calls sets each room's position in the list and its index key, 0 to
        // 7, once written under CHAT ROOMS.
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/india-6.png?alt=media&token=YOUR_STORAGE_TOKEN","Indian Chat Room","Welcome to the open chat room of India"));
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/Pakistan.png?alt=media&token=YOUR_STORAGE_TOKEN","Pakistani Chat Room","Welcome to the open chat room of Pakistan"));
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/beautiful-Bangladesh-23.jpg?alt=media&token=YOUR_STORAGE_TOKEN","Bangali Chat Room","Welcome to the open chat room of Bangladesh"));
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/Philippines-icon.png?alt=media&token=YOUR_STORAGE_TOKEN","Philippines Chat Room","Welcome to the open chat room of Philippines"));
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/flag-42149_960_720.png?alt=media&token=YOUR_STORAGE_TOKEN","American Chat Room","Welcome to the open chat room of America"));
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/330.jpg?alt=media&token=YOUR_STORAGE_TOKEN","Humor 18+ Chat Room","Welcome to the Chat Room of Humor"));
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/nKdV-3SwgJE.jpg?alt=media&token=YOUR_STORAGE_TOKEN","Australian Chat Room","Welcome to the open chat room of Australia"));
        RoomList.add(new RoomModel("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/O-Desi-Anu_1.jpg?alt=media&token=YOUR_STORAGE_TOKEN","Desi Chat Room","Welcome to the open chat room for 18+"));
    }

}
