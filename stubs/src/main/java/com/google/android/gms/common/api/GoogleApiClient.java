// Stand-in for the Play services GoogleApiClient: no Play services on this host, so connecting always fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnecting;

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Never connects: the failure listener is posted a ConnectionResult with no resolution, unless
     * disconnect runs first.
     */
    public void connect() {
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (mFailedListener != null) {
                    mFailedListener.onConnectionFailed(new ConnectionResult());
                }
            }
        });
    }

    /** Drops a pending connection attempt: its failure is no longer reported. */
    public void disconnect() {
        mConnecting = false;
    }

    public void reconnect() {
        connect();
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {
        }

        /**
         * The listener is dropped, so onConnected is never called, unlike Play services.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mFailedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
