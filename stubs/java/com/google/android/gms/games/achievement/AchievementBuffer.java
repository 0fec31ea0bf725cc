// Stand-in for Play Games v1's AchievementBuffer.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> mAchievements;

    public AchievementBuffer(List<Achievement> achievements) {
        mAchievements = achievements;
    }

    public int getCount() { return mAchievements.size(); }

    public Achievement get(int position) { return mAchievements.get(position); }

    /**
     * Frees nothing here, unlike the real buffer.
     */
    public void release() {}
}
