// Stand-in for Google Sign-In, a sign-in service that cannot run here: it signs in one plain
// stand-in account.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.context, SignInStandInActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(data == null ? null
                    : (GoogleSignInAccount) data.getSerializableExtra(SignInStandInActivity.EXTRA_ACCOUNT));
        }

        // Reports success at once without signing anyone out, whereas Google Sign-In clears the
        // signed-in account.
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>(Status.RESULT_SUCCESS);
        }
    };
}
