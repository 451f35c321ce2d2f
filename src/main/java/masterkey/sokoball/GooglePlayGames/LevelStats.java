/*
 * Turns a level's stats into a JSON object with two fields: the total taps and the player's best,
 * under the keys below. A JSONException while filling it is logged, and the object built so far is
 * still returned.
 */
package masterkey.sokoball.GooglePlayGames;

import masterkey.sokoball.ActivityNewGame.StatsPantalla;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelStats {

    public static final String KEY_TOTAL_TAPS = "taps";
    public static final String KEY_BEST_TAPS = "best";

    /**
     * Always returns a non-null object, even when a put fails.
     */
    public static JSONObject toJSON (StatsPantalla loStats)
    {
        JSONObject output = new JSONObject();
        try {
            output.put(KEY_TOTAL_TAPS, loStats.getTotalTaps());
            output.put(KEY_BEST_TAPS, loStats.getPlayerBest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }


}
