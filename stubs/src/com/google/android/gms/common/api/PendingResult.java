// Stand-in for Google Play services' results (Google Sign-In and Drive, services that cannot run
// here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is already there; its callback runs on the main thread. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
