// Stand-in for Google Sign-In, a sign-in service that cannot run here: it signs in one plain
// stand-in account.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public final Context context;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
