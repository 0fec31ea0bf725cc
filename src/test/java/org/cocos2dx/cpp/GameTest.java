/*
 * Robolectric tests that play the engine's part: each calls CallJava's static entry points with a
 * request number first, then reads back the callbacks that ShadowCallJava records as strings such
 * as "nativeCppInt2 2 0 1". start must run first in every test, since it builds AppActivity and
 * sends the setup requests whose flags decide which plugins exist. received drains the recorded
 * list after running the main looper, so each assertion sees only what arrived since the previous
 * drain. Analytics and revenue are checked through the messages ShadowLog holds under each log
 * tag.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinPrivacySettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.ShadowCallJava;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Achievement ids as listed in the request-23 answer: INCREMENTAL is the third entry (Jewel
     * Collector) and INCREMENTAL_LOADED_FIRST the second (Star Hunter), both of type 1 there.
     */
    private static final String INCREMENTAL = "CgkIyYfDt90REAIQAg";
    private static final String INCREMENTAL_LOADED_FIRST = "CgkIyYfDt90REAIQAw";
    /**
     * Set by start; JUnit makes a new GameTest for each test method, so tests do not share it.
     */
    private AppActivity activity;

    /** Starts the game as the engine does: SET_PLUGIN with the ads and Play Games flags, then PLUGIN_INIT. */
    private void start(int useAds, int useGpg) {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        CallJava.CallJavaChar1Int2(0, "", useAds, useGpg);
        CallJava.CallJavaVoid(1);
    }

    private static List<String> received() {
        // Runs tasks posted to the main looper first, so callbacks that are posted rather than
        // made directly are included.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied before clearing because the list is static; a callback left undrained would show
        // up in a later call.
        List<String> answers = new ArrayList<>(ShadowCallJava.received);
        ShadowCallJava.received.clear();
        return answers;
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins every message logged under the tag, one per line, so contains() can match any one
        // of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    @Test
    public void startAnswersReadyAndMakesOnlyTheFlaggedPlugins() {
        start(0, 0);
        List<String> answers = received();
        assertEquals("nativeCppInt1 1 1", answers.get(0));
        assertTrue(answers.get(1).startsWith("nativeCppChar1 11 [{\"price\":\"$0.99\",\"id\":\"beginner_pack\"}"));
        // With both flags 0 neither plugin exists, so ad request 4 and Play Games request 41 must
        // answer nothing at all.
        CallJava.CallJavaInt1(4, 1);
        CallJava.CallJavaVoid(41);
        assertEquals(List.of(), received());
    }

    @Test
    public void adsLoadShowAndCloseWithRevenueToFirebase() {
        start(1, 0);
        // Callbacks read request 2, event, ad type ordinal; showing type 1 before it has loaded
        // answers event 6, and each load answers event 0 for types 0 to 3.
        CallJava.CallJavaInt1(4, AppLovin.ApplovinType.INTERSTITIAL.ordinal());
        assertTrue(received().containsAll(List.of("nativeCppInt2 2 6 1", "nativeCppInt2 2 0 0", "nativeCppInt2 2 0 1",
                "nativeCppInt2 2 0 2", "nativeCppInt2 2 0 3")));

        CallJava.CallJavaInt1(4, AppLovin.ApplovinType.INTERSTITIAL.ordinal());
        // Showing a loaded interstitial answers 2, then 4, then a reload's 0.
        assertEquals(List.of("nativeCppInt2 2 2 1", "nativeCppInt2 2 4 1", "nativeCppInt2 2 0 1"), received());
        CallJava.CallJavaInt1(4, AppLovin.ApplovinType.REWARDED.ordinal());
        // The rewarded show adds event 5 between 2 and 4.
        assertEquals(List.of("nativeCppInt2 2 2 2", "nativeCppInt2 2 5 2", "nativeCppInt2 2 4 2", "nativeCppInt2 2 0 2"), received());
        activity.appLovin.onAdLoadFailed("0000000000000002", null);
        // Advancing the looper clock 5 s also runs tasks posted with a delay, which this assertion
        // needs for the failure 1 followed by the reload 0 on type 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("nativeCppInt2 2 1 1", "nativeCppInt2 2 0 1"), received());
        CallJava.CallJavaInt1(4, AppLovin.ApplovinType.APPOPEN.ordinal());
        CallJava.CallJavaInt1(4, AppLovin.ApplovinType.APPOPEN.ordinal());
        // The second app-open show comes before any reload, so it answers 6 and no 0 follows.
        assertEquals(List.of("nativeCppInt2 2 2 3", "nativeCppInt2 2 4 3", "nativeCppInt2 2 6 3"), received());
        assertTrue(logs("FirebaseAnalytics").contains("ad_impression"));
        assertTrue(logs("Singular").contains("adRevenue Admob USD 0.002"));

        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        CallJava.CallJavaInt1(4, AppLovin.ApplovinType.BANNER.ordinal());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // GONE rather than INVISIBLE, so the hidden banner also gives up its layout space.
        CallJava.CallJavaInt1(5, AppLovin.ApplovinType.BANNER.ordinal());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void consentFlowRecordsTheConsent() {
        start(1, 0);
        CallJava.CallJavaVoid(6);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() {
        start(0, 0);
        // Request 2 takes the text, a delay and id 7; the assertion below shows the delay is in
        // seconds: now + 60 × 1000 ms.
        CallJava.CallJavaChar1Int2(2, "Your hearts are full", 60, 7);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(ShadowSystem.currentTimeMillis() + 60_000, alarm.triggerAtTime);

        // The alarm's saved intent is handed straight to the receiver, as the alarm firing would,
        // so the posted notification can be checked.
        new LocalNotificationReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotification notification = shadowOf(notifications.getActiveNotifications()[0].getNotification());
        assertEquals("JewelsAtlantis", notification.getContentTitle());
        assertEquals("Your hearts are full", notification.getContentText());

        // Request 3 with the same id 7 leaves no alarm scheduled.
        CallJava.CallJavaInt1(3, 7);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void purchasesAnswerByProductKindAndState() {
        start(0, 0);
        // With no approval queued, a purchase answers 13 with the product id; repeating it answers
        // only 14 with an empty value.
        CallJava.CallJavaChar1(31, "1200_gold");
        assertTrue(received().contains("nativeCppChar1 13 1200_gold"));

        CallJava.CallJavaChar1(31, "1200_gold");
        assertEquals(List.of("nativeCppChar1 14 "), received());

        BillingClient.approveNextPurchase(Purchase.PurchaseState.PURCHASED);
        CallJava.CallJavaChar1(31, "1200_gold");
        assertEquals(List.of("nativeCppChar1 12 1200_gold"), received());
        assertTrue(logs("Singular").contains("revenue USD 1.99"));

        BillingClient.approveNextPurchase(Purchase.PurchaseState.PENDING);
        CallJava.CallJavaChar1(31, "beginner_pack");
        assertEquals(List.of("nativeCppChar1 15 beginner_pack"), received());

        BillingClient.approveNextPurchase(Purchase.PurchaseState.PURCHASED);
        CallJava.CallJavaChar1(31, "remove_ad");
        assertEquals(List.of("nativeCppChar1 12 remove_ad"), received());

        // Restarting billing reports existing purchases again: the pending beginner_pack answers
        // 15 and remove_ad 16, while the 1200_gold bought earlier does not come back.
        activity.mIapUtil.EndIap();
        activity.mIapUtil.InitIap();
        List<String> answers = received();
        // subList skips the first answer after InitIap, so only the restore answers are compared,
        // in this order.
        assertEquals(List.of("nativeCppChar1 15 beginner_pack", "nativeCppChar1 16 remove_ad"), answers.subList(1, answers.size()));
    }

    @Test
    public void analyticsRequestsReachFirebaseSingularAndFacebook() {
        start(0, 0);
        // Request 22 takes three strings; its third, 20, comes back in the clear_stage bundle as
        // clear_move=20.
        CallJava.CallJavaChar1(21, "12");
        CallJava.CallJavaChar3(22, "12", "3", "20");
        CallJava.CallJavaChar1(23, "13");
        CallJava.CallJavaChar1(24, "30");
        CallJava.CallJavaChar1(25, "5");
        CallJava.CallJavaChar1(26, "oops");
        CallJava.CallJavaChar1(27, "1.0.2");
        String firebase = logs("FirebaseAnalytics");
        // Checks only that each event name was logged with a Bundle, not which request logged it
        // or in what order.
        for (String event : new String[] {"play_stage", "clear_stage", "fail_stage", "user_time", "newuser_time", "exception", "first_clear"}) {
            assertTrue(event, firebase.contains(event + " Bundle"));
        }
        assertTrue(firebase.contains("clear_move=20"));

        CallJava.CallJavaChar1(11, "stage_10");
        assertTrue(logs("Singular").contains("event stage_10"));
        CallJava.CallJavaChar3(61, "level_up", "level", "10");
        // Request 62 passes product id, type, currency, order id and price; the Facebook log shows
        // the price, the currency and the id as fb_content_id.
        CallJava.CallJavaChar4Float1(62, "remove_ad", "inapp", "USD", "order-1", 2.99f);
        String facebook = logs("AppEventsLogger");
        assertTrue(facebook.contains("level_up Bundle[{level=10}]"));
        assertTrue(facebook.contains("purchase 2.99 USD") && facebook.contains("fb_content_id=remove_ad"));
    }

    private void answerScreen(boolean ok) {
        // Takes the next screen started for a result from Robolectric and answers it: RESULT_OK
        // with the same intent as data, or RESULT_CANCELED with null data.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? screen.intent : null);
    }

    @Test
    public void playGamesSignInAchievementsLeaderboardsAndSavedGames() {
        start(0, 1);
        CallJava.CallJavaVoid(42);
        // Whatever 42 answers before sign-in is drained unchecked; 43, 50 and the leaderboard load
        // then must answer nothing.
        received();
        CallJava.CallJavaVoid(43);
        CallJava.CallJavaChar1(50, "before");
        activity.mGpgManger.loadLeaderBoardScores();
        assertEquals(List.of(), received());

        CallJava.CallJavaVoid(41);
        // A cancelled sign-in screen answers 22 with 0; an accepted one answers 21 with 1.
        answerScreen(false);
        assertEquals(List.of("nativeCppInt1 22 0"), received());
        CallJava.CallJavaVoid(41);
        answerScreen(true);
        assertEquals(List.of("nativeCppInt1 21 1"), received());

        // After request 45 with First Clear's id, request 43 lists that achievement with state 0
        // and the other two with state 1.
        CallJava.CallJavaChar1(45, "CgkIyYfDt90REAIQAQ");
        CallJava.CallJavaVoid(43);
        assertEquals(List.of("nativeCppChar1 23 [{\"id\":\"CgkIyYfDt90REAIQAQ\",\"name\":\"First Clear\",\"state\":0,\"type\":0},"
                + "{\"id\":\"CgkIyYfDt90REAIQAw\",\"name\":\"Star Hunter\",\"state\":1,\"type\":1},"
                + "{\"id\":\"CgkIyYfDt90REAIQAg\",\"name\":\"Jewel Collector\",\"state\":1,\"type\":1}]"), received());
        // Request 51 with 25 turns Jewel Collector's state from 1 to 0 in the next list; with 60,
        // Star Hunter's turns the same way.
        CallJava.CallJavaChar1Int2(51, INCREMENTAL, 25, 0);
        CallJava.CallJavaVoid(43);
        assertTrue(received().get(0).endsWith("\"name\":\"Jewel Collector\",\"state\":0,\"type\":1}]"));
        CallJava.CallJavaChar1Int2(51, INCREMENTAL_LOADED_FIRST, 60, 0);
        CallJava.CallJavaVoid(43);
        assertTrue(received().get(0).contains("\"name\":\"Star Hunter\",\"state\":0,"));

        // The score goes in with request 47; request 46 then opens the leaderboards screen, whose
        // intent action is checked without answering it.
        CallJava.CallJavaChar1Int2(47, "CgkIyYfDt90REAIQIQ", 1200, 0);
        CallJava.CallJavaVoid(46);
        received();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Request 50 keeps the JSON, answering 26 with 0, and request 49 gives the same JSON back
        // on 24.
        CallJava.CallJavaChar1(50, "{\"stage\":12}");
        assertEquals(List.of("nativeCppInt1 26 0"), received());
        CallJava.CallJavaVoid(49);
        assertEquals(List.of("nativeCppChar1 24 {\"stage\":12}"), received());

        // Request 42 now answers 22 with 0, the same answer as a cancelled sign-in.
        CallJava.CallJavaVoid(42);
        assertEquals(List.of("nativeCppInt1 22 0"), received());
    }
}
