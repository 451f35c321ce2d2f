/*
 * Holds the JSON key used for the total tap count.
 */
package masterkey.sokoball.GooglePlayGames;

public class GeneralStats {

    public static final String KEY_TOTAL_TAPS = "taps";

}
