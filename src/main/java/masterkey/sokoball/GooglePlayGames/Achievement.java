/*
 * Holds one achievement's status (locked, unlocked or hidden, starting as locked) and its id. The
 * constructor only reads from the given JSON object and logs any JSONException instead of throwing
 * it.
 */
package masterkey.sokoball.GooglePlayGames;

import org.json.JSONException;
import org.json.JSONObject;

public class Achievement {

    public static final int STATUS_LOCKED = 0;
    public static final int STATUS_UNLOCKED = 1;
    public static final int STATUS_HIDDEN = 2;


    /**
     * Starts at STATUS_LOCKED and keeps that value, because nothing shown here assigns it.
     */
    int status = STATUS_LOCKED;
    String id;

    public Achievement(JSONObject poJson)
    {
        try {
            poJson.getJSONObject(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void check ()
    {

    }
}
