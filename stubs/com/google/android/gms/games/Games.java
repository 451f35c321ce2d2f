/*
 * Stand-in for Google Play Games, which no registry here serves: achievement increments and
 * leaderboard scores are kept in memory, the achievements and leaderboards screens are Play's own
 * (intents for them are returned), and popups need no view.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private Games() {
    }

    public static void setViewForPopups(GoogleApiClient client, View view) {
    }

    public static final class AchievementsApi {
        /** Steps sent per achievement id. */
        public final Map<String, Integer> steps = new HashMap<>();

        public void increment(GoogleApiClient client, String id, int numSteps) {
            steps.merge(id, numSteps, Integer::sum);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class LeaderboardsApi {
        /** Last score sent per leaderboard id. */
        public final Map<String, Long> scores = new HashMap<>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            scores.put(leaderboardId, score);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }
}
