// Stand-in for the Firebase Realtime Database, which no registry here serves: see FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseError {
    public String getMessage() {
        return "";
    }
}
