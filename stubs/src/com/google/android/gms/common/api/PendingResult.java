// Stand-in for Google Sign-In, a sign-in service that cannot run here: it signs in one plain
// stand-in account.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is already there; its callback runs on the main thread. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
