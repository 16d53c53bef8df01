// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory
// database held by FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) p.add(key);
        }
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public DatabaseReference getRef() {
        return this;
    }

    /**
     * The write and its listener events are queued at once, and the returned task is already
     * complete; in Firebase the task completes only once the server confirms the write.
     */
    public Task<Void> setValue(Object value) {
        db.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addValueListener(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addValueListener(path, listener, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(path, listener);
    }

    @Override
    public String toString() {
        return "memory://database/" + String.join("/", path);
    }
}
