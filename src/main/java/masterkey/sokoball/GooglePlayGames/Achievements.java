/*
 * Reports player progress to Google Play Games incremental achievements through the
 * GoogleApiClient given at construction. Each public increment method sends the same delta to
 * every achievement in its group, so one event counts toward each threshold at once. The load
 * method parses a JSON string but only reads from it.
 */
package masterkey.sokoball.GooglePlayGames;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controlador de los logros en Google play
 */
public class Achievements {

    private String filename;

    // Stars
    private static final String SilverStarsX100 = "CgkI9rSP-MYQEAIQCA";
    private static final String SilverStarsX500 = "CgkI9rSP-MYQEAIQAg";
    private static final String SilverStarsX1000 = "CgkI9rSP-MYQEAIQAw";

    private static final String GoldenStarsx50 = "CgkI9rSP-MYQEAIQBA";
    private static final String GoldenStarsx100 = "CgkI9rSP-MYQEAIQBQ";
    // Taps
    private static final String SuperPlayer = "CgkI9rSP-MYQEAIQDg";

    private Achievement[] items;

    private String[] ids = new String[0];

    /**
     * Handed to every Games.Achievements.increment call and set only by the constructor.
     */
    private GoogleApiClient apiClient = null;



    public Achievements (GoogleApiClient loApiClient)
    {
        apiClient = loApiClient;
    }

    /**
     * Sends the same delta to all three silver-star achievements. For example, a delta of 3 adds 3
     * to the 100, 500 and 1000 counters alike.
     */
    public void silverInc (int delta)
    {
        Games.Achievements.increment(apiClient, SilverStarsX100, delta);
        Games.Achievements.increment(apiClient, SilverStarsX500, delta);
        Games.Achievements.increment(apiClient, SilverStarsX1000, delta);
    }

    /**
     * Sends the delta to both golden-star achievements in the same way that silverInc does for the
     * silver ones.
     */
    public void goldenInc (int delta)
    {
        Games.Achievements.increment(apiClient, GoldenStarsx50, delta);
        Games.Achievements.increment(apiClient, GoldenStarsx100, delta);
    }

    public void superPlayer(int delta)
    { Games.Achievements.increment(apiClient, SuperPlayer, delta); }

    /**
     * Fills the items field with five null slots, then parses the JSON and looks up the entry
     * keyed by the first silver-star id. Malformed JSON or a missing key is only logged.
     */
    public void load (String json)
    {
        items = new Achievement[5];

        try {
            JSONObject externo = new JSONObject(json);

            externo.getJSONObject(SilverStarsX100);
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }
}
