// Stand-in for Firebase Auth, which no registry here serves: it signs in a credential that
// carries an id token of the sign-in stand-in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
