/*
 * Lists the signed-in user's followers by listening on Followers/<current uid> and handing the
 * results to FollowersAdapter. The list object is created once in the constructor and shared with
 * the adapter, so each change rebuilds it in place and then tells the adapter to redraw. The
 * listener is added in onCreateView and removed in onDestroyView, matching the lifetime of the
 * fragment's view.
 */
package com.tellebex.bubblimessenger.FRIENDS;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tellebex.bubblimessenger.AllUsers.Followers;
import com.tellebex.bubblimessenger.R;

import java.util.ArrayList;
import java.util.List;

public class Friends extends Fragment{

    private DatabaseReference databaseReference;
    private FollowersAdapter Adapter;
    private List<Followers>ListFollowers;
    private RecyclerView recyclerView;
    private FirebaseAuth firebaseAuth;
    private ValueEventListener valueEventListener;


    private AdView mAdView;

    public Friends()
    {
        ListFollowers = new ArrayList<>();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        firebaseAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, because getUid is called directly on getCurrentUser().
        databaseReference = FirebaseDatabase.getInstance().getReference().child("Followers").child(firebaseAuth.getCurrentUser().getUid());
        recyclerView = view.findViewById(R.id.friend_rec);
        // Declares that item changes do not change the RecyclerView's own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Adapter = new FollowersAdapter(ListFollowers,getContext());
        recyclerView.setAdapter(Adapter);

        LoadFollowers();
        return view;
    }

    private void LoadFollowers() {
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every callback delivers the whole node, so the list is rebuilt rather than
                // merged. With 3 followers and one added, the snapshot has 4 children and the list
                // ends with 4 entries, not 7.
                ListFollowers.clear();
                for(DataSnapshot snap:dataSnapshot.getChildren()){

                    // Each child is mapped onto a Followers object by matching field names.
                    Followers followers = snap.getValue(Followers.class);
                    ListFollowers.add(followers);
                }
                // A full refresh, because the callback does not say which entries changed.
                Adapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        databaseReference.addValueEventListener(valueEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is the listener object stored by LoadFollowers; removing it stops callbacks that
        // would otherwise touch the adapter after the view is gone.
        databaseReference.removeEventListener(valueEventListener);
        // Recycles the rows, so that they let go of their listeners too.
        recyclerView.setAdapter(null);
    }


}
