/*
 * Stand-in for Google Play services' connection result: its error code and the sign-in step
 * (Play's own sign-in screen on a device) that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the sign-in step for result; the player has then gone through it. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        GoogleApiClient.signInStepDone = true;
        activity.startActivityForResult(resolution, requestCode);
    }
}
