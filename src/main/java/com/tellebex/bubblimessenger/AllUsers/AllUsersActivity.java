/*
 * Lists every user stored under users and narrows the list as the search text changes. A value
 * listener on users rebuilds ListUsers on each change. Both that listener and the text watcher
 * call filter(), which builds a new list of matches and hands it to the adapter. The listener
 * reference is kept so onDestroy can detach it.
 */
package com.tellebex.bubblimessenger.AllUsers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tellebex.bubblimessenger.R;
import com.tellebex.bubblimessenger.SinAndSup.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every user under users. The search field in the toolbar narrows the list to the users
 * whose name holds the typed text.
 */
public class AllUsersActivity extends AppCompatActivity {

    /**
     * Full, unfiltered copy of the users node, rebuilt from scratch on every data change; only
     * filter() decides what the adapter shows.
     */
    private List<User> ListUsers = new ArrayList<>();
    private AllUsersAdapter Adapter;
    private EditText search;
    /**
     * Kept so onDestroy can detach the same listener; addValueEventListener returns the listener
     * it was given.
     */
    private ValueEventListener usersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_users);

        Toolbar toolbar = findViewById(R.id.AllUsers_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.AllUsers_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Adapter = new AllUsersAdapter(ListUsers, this);
        recyclerView.setAdapter(Adapter);

        search = findViewById(R.id.AllUsers_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });

        usersListener = FirebaseDatabase.getInstance().getReference().child("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first because each change delivers the whole users node, so appending
                // alone would list every user twice.
                ListUsers.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ListUsers.add(snapshot.getValue(User.class));
                }
                // Reapplies the current query, so a data change does not undo a search already
                // typed.
                filter();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference().child("users").removeEventListener(usersListener);
    }

    /**
     * Matches the username as a substring, ignoring case. An empty query matches every user, since
     * contains("") is true, but a user with a null username is never listed. For example, "gu"
     * keeps "Gus" because "gus" contains "gu".
     */
    private void filter() {
        String text = search.getText().toString().toLowerCase();
        ArrayList<User> filterList = new ArrayList<>();
        for (User user : ListUsers) {
            if (user.getUsername() != null && user.getUsername().toLowerCase().contains(text)) {
                filterList.add(user);
            }
        }
        Adapter.setFilter(filterList);
    }
}
