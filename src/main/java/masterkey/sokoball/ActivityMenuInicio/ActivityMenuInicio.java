/*
 * Hosts the start menu as a full-screen activity and owns the Google Play Games sign-in that the
 * rest of the app reads. The helper, leaderboards and achievements sit in static fields, so later
 * creations of this activity in the same process reuse them. Leaderboards and achievements are
 * built only after a successful sign-in. The menu view calls back into this activity to open
 * worlds or credits, or to exit. After each sign-in change the activity calls the view's
 * updateGoogleVisibility, so the signed-in and signed-out button groups match the helper.
 */
package masterkey.sokoball.ActivityMenuInicio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.games.Games;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewWorlds.ActivityViewWorlds;
import masterkey.sokoball.Common.CustomDialog;
import masterkey.sokoball.GooglePlayGames.Achievements;
import masterkey.sokoball.GooglePlayGames.GameHelper;
import masterkey.sokoball.GooglePlayGames.LeaderBoards;
import masterkey.sokoball.Log;
import masterkey.sokoball.R;

public class ActivityMenuInicio extends Activity implements GameHelper.GameHelperListener {
    private static final String TAG = "ActivityMenuInicio";
    /**
     * Static, so it outlives the activity. onStart and the menu's Google buttons use it without a
     * null check, which relies on onCreate having set it first.
     */
    public static GameHelper gameHelper = null;
    /**
     * Stays null until onSignInSucceeded builds it from the signed-in API client.
     */
    public static LeaderBoards leaderBoards;
    public static Achievements achievements;

    private MenuInicio menuInicio;
    /**
     * Static, so the full pack dialog appears at most once per process, not once per creation.
     */
    private static boolean showedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        menuInicio = new MenuInicio(this);
        setContentView(menuInicio);

        // showing full pack message
        if (!showedFlag && SokoBall.version == SokoBall.Version.FULL) {
            CustomDialog.showCustomDialog(this, R.string.full_pack_enabled);
            showedFlag = true;
        }

        // Only the first creation in a process builds the helper. Later creations reuse it, take
        // its callbacks over from the earlier activity and refresh the Google buttons.
        if (gameHelper == null) {
            getGameHelper();
            gameHelper.setup(this);
        } else {
            gameHelper.setup(this);
            menuInicio.updateGoogleVisibility();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When signed out, the helper's onStart may connect; if it is signed in right after,
        // popups are anchored to the menu view as well.
        if (gameHelper.isSignedIn()) {
            Games.setViewForPopups(gameHelper.getApiClient(), menuInicio);
        } else {
            gameHelper.onStart(this);
            if (gameHelper.isSignedIn()) {
                Games.setViewForPopups(gameHelper.getApiClient(), menuInicio);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the helper, such as the outcome of a sign-in started from the menu,
        // then refreshes the Google buttons.
        gameHelper.onActivityResult(requestCode, resultCode, data);
        menuInicio.updateGoogleVisibility();
    }

    @Override
    public void onBackPressed() {
        // While the credits replace the menu, the menu is not shown, so back restores it. From the
        // menu itself, back ends the whole process.
        if (menuInicio != null && !menuInicio.isShown()) {
            setContentView(menuInicio);
        } else {
            finishTotal();
        }
    }

    public void finishTotal() {
        // Stops the helper first, then kills the process rather than only this activity, which
        // drops every static field above.
        gameHelper.onStop();
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    public void mostrarMundos() {
        Intent intent = new Intent(this, ActivityViewWorlds.class);
        startActivity(intent);
    }

    public void mostrarCredits() {
        setContentView(new MenuCredits(this));
    }

    /**
     * Creates the helper lazily, once per process, with debug logging on. The second argument is
     * passed as it stands.
     */
    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            gameHelper = new GameHelper(this, 1);
            gameHelper.enableDebugLog(true);
        }
        return gameHelper;
    }

    @Override
    public void onSignInFailed() {
        Log.e(TAG, "SignIn failed");
        // The dialog and button refresh happen only when the helper holds an error; otherwise the
        // failure is just logged.
        if (gameHelper.hasSignInError()) {
            CustomDialog.showAlertDialog(this, R.string.googleplay_signin_failed);
            menuInicio.updateGoogleVisibility();
        }
    }

    @Override
    public void onSignInSucceeded() {
        Log.e(TAG, "SignIn Succeeded");
        CustomDialog.showCustomDialog(this, R.string.googleplay_signin_succeeded);
        // Rebuilt on each success, so they wrap the current API client.
        leaderBoards = new LeaderBoards(gameHelper.getApiClient());
        achievements = new Achievements(gameHelper.getApiClient());
        menuInicio.updateGoogleVisibility();
    }
}
