// Stand-in for Google Sign-In, a sign-in service that cannot run here: it signs in one plain
// stand-in account.
// This screen signs the stand-in account in at once and hands it back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String ID = "100000000000000000001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = new GoogleSignInAccount(ID, "reader@example.com", "Example Reader", "id-token:" + ID);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        finish();
    }
}
