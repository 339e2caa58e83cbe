// Stand-in for Firebase Auth, which no registry here serves: it signs in a credential that
// carries an id token of the sign-in stand-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
