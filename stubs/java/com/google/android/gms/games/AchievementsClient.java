// Stand-in for Play Games v1's AchievementsClient: the achievements are defined in achievements.json and the
// player's progress is kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsClient {
    private static final Map<String, Integer> sSteps = new HashMap<>();
    private static final Map<String, Boolean> sUnlocked = new HashMap<>();

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    /**
     * forceReload is ignored here; each call rereads achievements.json and the in-memory progress.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        try {
            List<Achievement> achievements = new ArrayList<>();
            for (JSONObject def : definitions()) {
                String id = def.getString("id");
                // No achievement is ever hidden in this stub, since each is revealed or unlocked;
                // Play Games also reports hidden ones.
                achievements.add(new Achievement(id, def.getString("name"), def.getInt("type"),
                        def.optInt("total_steps"), sSteps.getOrDefault(id, 0),
                        sUnlocked.containsKey(id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
            }
            return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public void unlock(String id) {
        sUnlocked.put(id, true);
    }

    public void setSteps(String id, int numSteps) {
        for (JSONObject def : definitions()) {
            int total = def.optInt("total_steps");
            if (def.optString("id").equals(id) && total > 0) {
                sSteps.put(id, Math.min(Math.max(numSteps, sSteps.getOrDefault(id, 0)), total));
                if (sSteps.get(id) == total) unlock(id);
            }
        }
    }

    private static List<JSONObject> definitions() {
        List<JSONObject> list = new ArrayList<>();
        try (InputStream in = AchievementsClient.class.getResourceAsStream("/achievements.json")) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException("achievements.json", e);
        }
        return list;
    }
}
