package masterkey.sokoball.GooglePlayGames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import masterkey.sokoball.Log;

/**
 * Signs the player in to Play Games. A connection that fails on its own is reported quietly; one
 * the player asked for starts the sign-in step the connection result offers.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Request code of the sign-in step.
     */
    static final int RC_RESOLVE = 9001;
    /**
     * After this many cancelled sign-in steps, onStart no longer connects by itself.
     */
    static final int MAX_SIGN_IN_CANCELLATIONS = 3;
    private static final String TAG = "GameHelper";

    private Activity activity;
    private boolean debugLog = false;
    private GameHelperListener listener;
    private GoogleApiClient apiClient;
    private boolean userInitiated = false;
    private boolean signInError = false;
    private int signInCancellations = 0;

    /**
     * clients 1 is Play Games, the only client this helper builds.
     */
    public GameHelper(Activity activity, int clients) {
        this.activity = activity;
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /**
     * A later call only changes the listener; the client and its connection stay.
     */
    public void setup(GameHelperListener listener) {
        this.listener = listener;
        if (apiClient == null)
            apiClient = new GoogleApiClient(activity.getApplicationContext(), this, this);
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        if (apiClient.isConnected())
            return;
        if (signInCancellations < MAX_SIGN_IN_CANCELLATIONS) {
            debug("connecting");
            apiClient.connect();
        } else {
            debug("not connecting: sign-in cancelled " + signInCancellations + " times");
            notifyListener(false);
        }
    }

    public void onStop() {
        if (apiClient.isConnected())
            apiClient.disconnect();
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            notifyListener(true);
            return;
        }
        userInitiated = true;
        signInError = false;
        apiClient.connect();
    }

    public void resetSignInCancellations() {
        signInCancellations = 0;
    }

    public boolean hasSignInError() {
        return signInError;
    }

    /**
     * Takes the result of the sign-in step; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE)
            return;
        if (resultCode == Activity.RESULT_OK) {
            debug("sign-in step OK, connecting again");
            apiClient.connect();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            signInCancellations++;
            userInitiated = false;
            signInError = false;
            notifyListener(false);
        } else {
            userInitiated = false;
            signInError = true;
            notifyListener(false);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        userInitiated = false;
        signInError = false;
        notifyListener(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debug("connection failed: " + result.getErrorCode());
        if (!userInitiated) {
            notifyListener(false);
        } else if (result.hasResolution()) {
            result.startResolutionForResult(activity, RC_RESOLVE);
        } else {
            userInitiated = false;
            signInError = true;
            notifyListener(false);
        }
    }

    private void notifyListener(boolean success) {
        if (listener == null)
            return;
        if (success)
            listener.onSignInSucceeded();
        else
            listener.onSignInFailed();
    }

    private void debug(String message) {
        if (debugLog)
            Log.e(TAG, message);
    }
}
