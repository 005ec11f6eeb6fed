// Stand-in for the Play Games API: achievements and scores kept in memory, logged under the tag "Games".
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Games {

    private static final String TAG = "Games";

    /** The games scope. */
    public static final String SCOPE_GAMES = "games scope";
    /** The Games API. */
    public static final String API = "Games API";
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();

    public static class Achievements {

        private final Set<String> unlocked = new LinkedHashSet<String>();

        /** Unlocks the achievement and logs every one unlocked so far. */
        public void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
            Log.i(TAG, "Achievement unlocked: " + id + ", all unlocked: " + unlocked);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {

        private final Map<String, Long> bestScores = new LinkedHashMap<String, Long>();

        /** Keeps the best score per leaderboard and logs the submitted and best scores. */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
            Log.i(TAG, "Score submitted: " + score + " to " + leaderboardId + ", best scores: " + bestScores);
        }

        /** The Intent for the leaderboard's screen, with the leaderboard id as the extra "leaderboard_id". */
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboard_id", leaderboardId);
        }
    }

    public static class Players {

        private final Player player = new Player("Player");

        /** The signed-in player, or null while the client is not connected. */
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? player : null;
        }
    }
}
