/*
 * Sends a world's score to the Google Play leaderboard whose display name matches that world's
 * header name. init fills a fixed table of four named boards with their ids. When the client is
 * missing or not connected, the score is kept in a local map keyed by leaderboard id instead. A
 * later local score for the same board overwrites the earlier one.
 */
package masterkey.sokoball.GooglePlayGames;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;

import masterkey.sokoball.ActivityViewThumbs.World;

/**
 * Clase para anyadir puntuacion de jugador a los leaderboards
 */
public class LeaderBoards {

    private GoogleApiClient client;
    /**
     * A raw HashMap from leaderboard id to the last score stored while offline.
     */
    private HashMap scores = new HashMap();

    private LeaderBoard[] leaderBoards;

    public LeaderBoards (GoogleApiClient loApiClient)
    {
        client = loApiClient;
        init();
    }

    public void init ()
    {
        // Four fixed entries. Their names are matched to world header names without regard to
        // case.
        leaderBoards = new LeaderBoard[4];
        leaderBoards[0] = new LeaderBoard("Origenes I", "CgkI9rSP-MYQEAIQCQ");
        leaderBoards[1] = new LeaderBoard("GardStamp I", "CgkI9rSP-MYQEAIQCg");
        leaderBoards[2] = new LeaderBoard("Darkside", "CgkI9rSP-MYQEAIQDA");
        leaderBoards[3] = new LeaderBoard("Inferno", "CgkI9rSP-MYQEAIQDQ");




    }

    /**
     * Picks the first board whose name equals the world's header name, ignoring case. For example,
     * a header of "ORIGENES I" matches "Origenes I". If no name matches, nothing is submitted and
     * nothing is stored.
     */
    public void submitResult(World loMundo)
    {
        for (LeaderBoard lb : leaderBoards)
        {
            if (lb.name.toLowerCase().equals(loMundo.getHeader().name.toLowerCase()))
            {
                long llScore = loMundo.getScore();
                submitResult (lb.id, llScore);
                break;
            }
        }
    }

    /**
     * A null score throws NullPointerException on either branch, because both unbox it.
     */
    public void submitResult (String idLb, Long l) {

        // Submits to Play only when a client exists and is connected. Otherwise the score goes to
        // the local map.
        if(client != null && client.isConnected()) {
            Games.Leaderboards.submitScore(client, idLb, l.longValue());
        } else {
            submitLocalResult(idLb, l);
        }
    }

    private void submitLocalResult (String idLb, long l) {
        scores.put(idLb, l);
    }

    private void deleteLocalResult (String idLb) {
        scores.remove(idLb);
    }

    private static class LeaderBoard {
        LeaderBoard (String poName, String poId)
        {
            name = poName;
            id = poId;
        }
        String name;
        String id;
    }


}
