/*
 * Connects native C++ game code to Play Games services for sign-in, achievements, leaderboards and
 * one saved-game snapshot, reporting results back through CallJava callback codes. The constructor
 * builds a sign-in client that also requests the snapshots scope, then tries a silent sign-in. On
 * success connected() creates the per-account clients and, once the current player loads, reports
 * sign-in to native code; every failure path goes through onDisconnected(), which clears those
 * clients and reports sign-out. Most operations return early unless an account is cached and the
 * matching client is non-null, so calls made before connection do nothing. Interactive sign-in
 * results arrive only if the hosting activity forwards them to ActivityResult.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpgManager {
    /**
     * Leaderboard ids that loadLeaderBoardScores passes one by one to loadLeaderBoardScore.
     */
    private static final String LeaderboardScore = "CgkIyYfDt90REAIQIQ";
    private static final String LeaderboardStage = "CgkIyYfDt90REAIQIg";
    private static final String LeaderboardStar = "CgkIyYfDt90REAIQIw";

    /**
     * Request codes for startActivityForResult; ActivityResult acts only on RC_SIGN_IN.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9002;
    private static final int RC_LEADERBOARD_UI = 9003;
    private static final int RC_SAVED_GAMES = 9004;
    /**
     * Upper bound on how many saves the picker in showCloudUI lists.
     */
    private static final int maxNumberOfSavedGamesToShow = 5;
    /**
     * When a snapshot opens with a conflict, the library resolves it by keeping the most recently
     * modified version.
     */
    private static final int policy = SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;

    /**
     * Static, so every instance shares it and each constructor overwrites it; it is the context,
     * listener scope and launcher for every intent here.
     */
    private static AppActivity sAppActivity;

    /**
     * Per-account clients: null until connected() runs and reset to null by onDisconnected(); the
     * null guards in the public methods depend on this.
     */
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    private SnapshotsClient mSnapshotsClient = null;

    /**
     * Single snapshot name used by the load, save and time methods; opening with createIfNotFound
     * true creates it when absent.
     */
    private final String SAVE_GAME_NAME = "GameSaveCPP";

    private final GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient = null;

    /**
     * Snapshot last-modified time in milliseconds, written by getCloudLastModifyTime and sent in
     * seconds by SendCloudSaveTime; stays 0 until a read succeeds.
     */
    private long mLastTime;
    /**
     * Step caches keyed by achievement id, filled only by loadAchievements; increment reads both
     * maps and updates mCurSteps.
     */
    private final Map<String, Integer> mTotalSteps = new HashMap<>();
    private final Map<String, Integer> mCurSteps = new HashMap<>();

    public GpgManager(AppActivity activity) {
        sAppActivity = activity;
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                        .build();

        mGoogleSignInClient = GoogleSignIn.getClient(sAppActivity, signInOptions);

        // Running at construction means native code gets a sign-in or sign-out callback without
        // any user action.
        signInSilently();
    }

    public void signInSilently(){
        if(mGoogleSignInClient == null) return;
        // The listener is scoped to the activity, so it is dropped if the activity stops before
        // the task completes.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(sAppActivity,
                task -> {
                    if (task.isSuccessful()) {
                        connected(task.getResult());
                    } else {
                        // Silent sign-in fails when no usable cached account exists; the user must
                        // then go through signIn().
                        onDisconnected();
                    }
                });
    }

    /**
     * Reads the library's cached account rather than this object's clients, so it can report
     * signed in while the clients are still null.
     */
    public boolean isSignedOut() {
        return GoogleSignIn.getLastSignedInAccount(sAppActivity) == null;
    }

    public void signIn() {
        // The result comes back through ActivityResult with RC_SIGN_IN.
        Intent intent = mGoogleSignInClient.getSignInIntent();
        sAppActivity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void signOut() {
        // When no account is cached, it returns without sending NRESPONSE_GPG_SIGN_OUT.
        if (isSignedOut()) return;
        else {
            // Completion, successful or not, clears the clients and notifies native code.
            mGoogleSignInClient.signOut().addOnCompleteListener(sAppActivity,
                    task -> onDisconnected()
            );
        }
    }

    /**
     * Clients are assigned before the player check, so other methods can already use them
     * meanwhile; native code hears of sign-in only after getCurrentPlayer succeeds, and a failure
     * clears the clients again.
     */
    private void connected(GoogleSignInAccount googleSignInAccount) {
        mAchievementsClient = Games.getAchievementsClient(sAppActivity, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(sAppActivity, googleSignInAccount);
        mSnapshotsClient = Games.getSnapshotsClient(sAppActivity, googleSignInAccount);

        mPlayersClient = Games.getPlayersClient(sAppActivity, googleSignInAccount);

        mPlayersClient.getCurrentPlayer().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onConnected();
            } else {
                Exception e = task.getException();
                handleException(e, "gpg players isuue");
                onDisconnected();
            }
        });
    }

    public void onConnected() {
        CallJava.JavaToCppInt1(CallJava.NRESPONSE_GPG_SIGN_IN, 1); //connected
    }

    /**
     * Nulling the clients makes every guarded operation a no-op until the next connected().
     */
    private void onDisconnected() {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotsClient = null;
        mPlayersClient = null;
        CallJava.JavaToCppInt1(CallJava.NRESPONSE_GPG_SIGN_OUT, 0); //disconnected
    }

    public void showAchievements() {
        if (isSignedOut() || mAchievementsClient == null) return;
        // The system UI opens under RC_ACHIEVEMENT_UI, which ActivityResult does not act on.
        mAchievementsClient
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> sAppActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI))
                .addOnFailureListener(e -> handleException(e, "here was an issue communicating with achievements."));
    }

    public void loadAchievements() {
        if (isSignedOut() || mAchievementsClient == null) return;
        // load(true) forces a fresh server fetch. Each achievement becomes {id,name,state,type},
        // and the whole array is sent as one JSON string, e.g. two achievements give
        // "[{...},{...}]".
        mAchievementsClient
                .load(true)
                .addOnSuccessListener(data -> {
                    AchievementBuffer achievements = data.get();
                    // With no buffer, nothing is sent to native code.
                    if (achievements == null) return;
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < achievements.getCount(); ++i) {
                        Achievement achievement = achievements.get(i);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("id", achievement.getAchievementId());
                            obj.put("name", achievement.getName());
                            obj.put("state", achievement.getState());
                            obj.put("type", achievement.getType());
                            // Only incremental achievements are cached, so increment on any other
                            // id sees 0 and 0 and returns.
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                mTotalSteps.put(achievement.getAchievementId(), achievement.getTotalSteps());
                                mCurSteps.put(achievement.getAchievementId(), achievement.getCurrentSteps());
                            }
                        } catch (JSONException e) {
                        }

                        array.put(obj);
                    }
                    // Every entry has already been copied into JSON, so the buffer can be released
                    // before the string is sent.
                    achievements.release();
                    onLoadAchievements(array.toString());

                })
                .addOnFailureListener(e -> {
                });
    }

    public void onLoadAchievements(String e) {
        CallJava.JavaToCppChar1(CallJava.NRESPONSE_GPG_LOAD_ALL_ACH, e);
    }

    public void unlockAchievement(String id) {
        if (isSignedOut() || mAchievementsClient == null) return;
        mAchievementsClient.unlock(id);
    }

    /**
     * Treats amount as an absolute target step count, not a delta: progress only moves forward and
     * is clamped to the total. With total 10 and current 3: amount 7 sets 7; amount 15 sets 10;
     * amount 2 is ignored because 3 >= 2.
     */
    public void increment(String id, int amount) {
        if (isSignedOut() || mAchievementsClient == null) return;
        int totalStep = mTotalSteps.getOrDefault(id, 0);
        int curStep = mCurSteps.getOrDefault(id, 0);
        // This also catches uncached ids, where both values default to 0.
        if (totalStep == curStep) return;
        if (amount == 0) return;
        if (curStep >= amount) return;
        curStep = amount;
        if (amount > totalStep) curStep = totalStep;
        mCurSteps.put(id, curStep);
        // The cache is updated before the call, so a repeated target is ignored locally even if
        // the server call fails.
        mAchievementsClient.setSteps(id, curStep);
    }

    public void showLeaderboards() {
        if (isSignedOut() || mLeaderboardsClient == null) return;
        mLeaderboardsClient
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(
                        intent -> sAppActivity.startActivityForResult(intent, RC_LEADERBOARD_UI))
                .addOnFailureListener(
                        e -> handleException(e, "There was an issue communicating with leaderboards"));
    }

    /**
     * Issues three independent requests, whose completion order is not fixed.
     */
    public void loadLeaderBoardScores() {
        loadLeaderBoardScore(LeaderboardScore);
        loadLeaderBoardScore(LeaderboardStage);
        loadLeaderBoardScore(LeaderboardStar);
    }

    public void loadLeaderBoardScore(String leaderBoardkey) {
        if (isSignedOut() || mLeaderboardsClient == null) return;
        // Requests the current player's all-time score in the public collection; the success
        // listener is scoped to the activity.
        mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderBoardkey, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(sAppActivity, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {

                        // Both checks cover a player with no entry on that leaderboard.
                        if (leaderboardScoreAnnotatedData == null) return;
                        if (leaderboardScoreAnnotatedData.get() == null) return;

                        long score = leaderboardScoreAnnotatedData.get().getRawScore();

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    public void submitScore(String leaderBoardkey, long score) {
        if (isSignedOut() || mLeaderboardsClient == null) return;
            // Fire-and-forget: no result is reported to native code.
            mLeaderboardsClient.submitScore(leaderBoardkey, score);

    }

    public void showCloudUI() {
        if (isSignedOut() || mSnapshotsClient == null) return;
        // The two true flags allow adding and deleting saves from the picker, which lists at most
        // five.
        mSnapshotsClient.getSelectSnapshotIntent("See My Saves", true, true, maxNumberOfSavedGamesToShow)
                .addOnSuccessListener(intent -> sAppActivity.startActivityForResult(intent, RC_SAVED_GAMES));
    }

    public void getCloudLastModifyTime() {
        if (isSignedOut() || mSnapshotsClient == null) return;
        // Opens only to read the timestamp and contents, then discards; SendCloudSaveTime runs on
        // completion even if the read failed, sending the previous mLastTime.
        mSnapshotsClient.open(SAVE_GAME_NAME, true, policy)
                .addOnFailureListener((e) -> {
                })
                .continueWith(task -> {
                    // If open failed, getResult throws, which fails this continuation; getData is
                    // null when the result is a conflict rather than a snapshot.
                    Snapshot snapshot = Objects.requireNonNull(task.getResult()).getData();
                    byte[] mWrittenData = null;
                    if (snapshot != null) {
                        try {
                            mLastTime = snapshot.getMetadata().getLastModifiedTimestamp();
                            mWrittenData = snapshot.getSnapshotContents().readFully();
                        } catch (IOException e) {
                        }
                        // Nothing was changed, so the snapshot is released without committing.
                        mSnapshotsClient.discardAndClose(snapshot);
                    }
                    return mWrittenData;
                })
                .addOnCompleteListener(task -> SendCloudSaveTime());

    }

    /**
     * Any failure, including a failed open, a conflict or a read error leaving the array null,
     * ends in onLoadCloudFail instead of onLoadCloud.
     */
    public void loadCloud() {
        if (isSignedOut() || mSnapshotsClient == null) return;
        mSnapshotsClient.open(SAVE_GAME_NAME, true, policy)
                .addOnFailureListener((e) -> {

                })
                .continueWith(task -> {
                    Snapshot snapshot = Objects.requireNonNull(task.getResult()).getData();
                    byte[] rData = null;
                    if (snapshot != null) {
                        try {
                            rData = snapshot.getSnapshotContents().readFully();
                        } catch (IOException e) {

                        }
                        mSnapshotsClient.discardAndClose(snapshot);
                    }
                    return rData;
                })
                .addOnCompleteListener(task -> {
                    try {
                        byte[] data = task.getResult();
                        // Uses the platform default charset, the same one saveCloud uses in
                        // getBytes, so text round-trips; a null array throws here and is caught
                        // below.
                        String str = new String(data);
                        onLoadCloud(str);
                    } catch (Exception e) {
                        onLoadCloudFail();
                    }
                });
    }

    /**
     * Hands the decoded save text to native code under NRESPONSE_GPG_LOAD_CLOUD.
     */
    public void onLoadCloud(String str){
        CallJava.nativeCppChar1(CallJava.NRESPONSE_GPG_LOAD_CLOUD, str);
    }

    public void onLoadCloudFail(){
        CallJava.JavaToCppInt1(CallJava.NRESPONSE_GPG_LOAD_CLOUD_FAIL,0);
    }

    /**
     * Native code gets NRESPONSE_GPG_SAVE_CLOUD with 0 after a successful commit, or
     * NRESPONSE_GPG_SAVE_CLOUD_FAIL with 1 if the open or the commit fails.
     */
    public void saveCloud(String data) {
        if (isSignedOut() || mSnapshotsClient == null) return;
        mSnapshotsClient.open(SAVE_GAME_NAME, true, policy)
                .addOnFailureListener((e) -> {
                    CallJava.JavaToCppInt1(CallJava.NRESPONSE_GPG_SAVE_CLOUD_FAIL, 1);//saving false
                })
                .continueWith(task -> {
                    Snapshot snapshot = Objects.requireNonNull(task.getResult()).getData();
                    writeSnapshot(Objects.requireNonNull(snapshot), data.getBytes())
                            .addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    CallJava.JavaToCppInt1(CallJava.NRESPONSE_GPG_SAVE_CLOUD, 0);//saving true
                                } else {
                                    CallJava.JavaToCppInt1(CallJava.NRESPONSE_GPG_SAVE_CLOUD_FAIL, 1);//saving false
                                }

                            });
                    // The outer continuation's value is unused; the outcome is reported from the
                    // commit listener.
                    return null;
                });

    }

    /**
     * Requires an open snapshot. It replaces the contents with data, sets a description and
     * commits; the task completes with the new metadata.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data) {
        snapshot.getSnapshotContents().writeBytes(data);

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("A game save of JewelsAtlantis")
                .build();

        return mSnapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    private void SendCloudSaveTime() {
        // Integer division truncates to whole seconds, e.g. 90,500 ms is sent as 90.
        CallJava.nativeCppInt1(CallJava.NRESPONSE_GPG_SAVE_CLOUD_TIME, (int) (mLastTime / 1000));
    }


    /**
     * The hosting activity must forward its activity results here. getResult(ApiException.class)
     * throws when sign-in was cancelled or failed, and that path reports sign-out.
     */
    public void ActivityResult(int requestCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                connected(task.getResult(ApiException.class));
            } catch (ApiException apiException) {
                onDisconnected();
            }
        }
    }

    private void handleException(Exception e, String details) {
        return;
    }

}
