// Stand-in for Firebase Auth, which no registry here serves: it signs in a credential that
// carries an id token of the sign-in stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The user is the account the id token was issued for. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || !credential.idToken.startsWith("id-token:")) {
            return Tasks.forException(new IllegalArgumentException("The credential has no valid id token"));
        }
        currentUser = new FirebaseUser(credential.idToken.substring(9));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
