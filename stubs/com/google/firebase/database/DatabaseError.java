// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database never fails,
// so nothing creates one; it exists for the listener signatures.
package com.google.firebase.database;

public class DatabaseError {
}
