/*
 * Stand-in for Google Play services' API client, which no registry here serves: just the members
 * the game and its GameHelper call. Until the player has gone through the sign-in step once in
 * this process (ConnectionResult.startResolutionForResult), connect fails with "sign-in
 * required"; after it, connect succeeds. Callbacks run at once, on the caller's thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Set by the sign-in step; process-wide, as Play's account is. */
    public static boolean signInStepDone = false;

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected = false;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (connected)
            return;
        if (signInStepDone) {
            connected = true;
            callbacks.onConnected(null);
        } else {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    new Intent(ConnectionResult.ACTION_SIGN_IN)));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
