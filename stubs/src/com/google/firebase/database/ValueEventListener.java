// Stand-in for the Firebase Realtime Database, which no registry here serves: see FirebaseDatabase.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
