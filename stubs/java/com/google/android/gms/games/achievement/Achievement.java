// Stand-in for Play Games v1's Achievement.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final String mName;
    private final int mType;
    private final int mTotalSteps;
    private final int mCurrentSteps;
    private final int mState;

    /**
     * Play Games' Achievement is an interface with no public constructor; this stub lets callers
     * build one.
     */
    public Achievement(String id, String name, int type, int totalSteps, int currentSteps, int state) {
        mId = id;
        mName = name;
        mType = type;
        mTotalSteps = totalSteps;
        mCurrentSteps = currentSteps;
        mState = state;
    }

    public String getAchievementId() { return mId; }

    public String getName() { return mName; }

    public int getType() { return mType; }

    public int getTotalSteps() { return mTotalSteps; }

    public int getCurrentSteps() { return mCurrentSteps; }

    public int getState() { return mState; }
}
