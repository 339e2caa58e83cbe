// Stand-in for Firebase Auth, which no registry here serves: it signs in a credential that
// carries an id token of the sign-in stand-in.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
