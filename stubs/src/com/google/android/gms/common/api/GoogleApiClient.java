// Stand-in for Google Play services' API client (Google Sign-In and Drive, services that cannot
// run here): it connects at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public final Context context;
    private boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private boolean autoManage;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Both addApi overloads and addScope ignore their arguments in this stub and just return
         * the builder, whereas the real builder records each API and scope for the client to
         * request.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addApi(Api<Void> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /** The client connects by itself, and the callbacks hear of it on the main thread. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The activity and the failure listener are ignored, so no connection failure is ever
            // reported, unlike the real client, which ties connecting to the activity's lifecycle
            // and reports failures to the listener.
            autoManage = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(context);
            // Without auto-manage the client here stays disconnected, as this stub offers no
            // connect() to call.
            if (autoManage) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        client.connected = true;
                        if (callbacks != null) {
                            callbacks.onConnected(null);
                        }
                    }
                });
            }
            return client;
        }
    }
}
