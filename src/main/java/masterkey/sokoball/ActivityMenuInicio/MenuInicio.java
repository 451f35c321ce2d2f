/*
 * Builds the start menu from a layout and wires each button to an action of the owning activity or
 * to a Google Play Games screen. Exit ends the process, play opens the worlds, credits swaps the
 * content view, and settings starts the options activity. The Google buttons read the activity's
 * static helper. When signed out they fall back to updateGoogleVisibility, which shows one of two
 * button groups; the activity also calls it after each sign-in change.
 */
package masterkey.sokoball.ActivityMenuInicio;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.games.Games;

import masterkey.sokoball.ActivityShowOptions.ActivityShowOptions;
import masterkey.sokoball.R;

public class MenuInicio extends LinearLayout {

    ActivityMenuInicio context; // referencia a this context
    LinearLayout titulo; // que sera el titulo
    LinearLayout items; // y los botones de la izquerda

    public MenuInicio(final ActivityMenuInicio context) {
        super(context);
        this.context = context;
        // inflamos la vista
        context.getLayoutInflater().inflate(R.layout.ll_menu_inicio, this);

        // These casts require the layout to declare these four views as Boton and the Google ones
        // as a Button type. A view of another type fails here with ClassCastException.
        final Boton botonExit = (Boton) findViewById(R.id.btExit);
        final Boton botonPlayGame = (Boton) findViewById(R.id.btPlay);
        final Boton botonSettings = (Boton) findViewById(R.id.btPreferences);
        final Boton botonCredits = (Boton) findViewById(R.id.btCredits);

        final Button botonAchievements = (Button) findViewById(R.id.btAchievements);
        final Button botonLeaderboard = (Button) findViewById(R.id.btLeaderboard);
        final Button botonSignIn = (Button) findViewById(R.id.btSignIn);

        botonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finishTotal();
            }
        });

        botonPlayGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mostrarMundos();
            }
        });

        botonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityShowOptions.class);
                context.startActivity(intent);
            }
        });

        botonCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mostrarCredits();
            }
        });

        botonAchievements.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the helper's sign-in cancellations before each use. When signed out, the
                // screen can't open, so the groups are refreshed, which brings back the signed-out
                // group.
                ActivityMenuInicio.gameHelper.resetSignInCancellations();
                if (ActivityMenuInicio.gameHelper.isSignedIn()) {
                    // The result returns through the activity's onActivityResult, which forwards
                    // it to the helper and refreshes the buttons. The leaderboard button uses the
                    // same request code.
                    context.startActivityForResult(Games.Achievements.getAchievementsIntent(ActivityMenuInicio.gameHelper.getApiClient()), 9003);
                } else {
                    updateGoogleVisibility();
                }

            }
        });

        botonLeaderboard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                ActivityMenuInicio.gameHelper.resetSignInCancellations();
                if (ActivityMenuInicio.gameHelper.isSignedIn()) {
                    context.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(ActivityMenuInicio.gameHelper.getApiClient()), 9003);
                } else {
                    updateGoogleVisibility();
                }

            }
        });

        botonSignIn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                ActivityMenuInicio.gameHelper.resetSignInCancellations();
                if (!ActivityMenuInicio.gameHelper.isSignedIn()) {
                    // The outcome arrives at the activity's onSignInSucceeded or onSignInFailed,
                    // since the activity registered itself in setup.
                    ActivityMenuInicio.gameHelper.beginUserInitiatedSignIn();
                } else {
                    updateGoogleVisibility();
                }
            }
        });
    }

    /**
     * Asks getGameHelper rather than the static field, so a helper is created if none exists yet.
     * After each call exactly one of llGoogleIn and llGoogleOut is visible, and GONE frees the
     * hidden group's space.
     */
    public void updateGoogleVisibility() {
        if (context.getGameHelper().isSignedIn()) {
            this.findViewById(R.id.llGoogleIn).setVisibility(View.VISIBLE);
            this.findViewById(R.id.llGoogleOut).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.llGoogleIn).setVisibility(View.GONE);
            this.findViewById(R.id.llGoogleOut).setVisibility(View.VISIBLE);
        }
    }
}
