// Stand-in for the Singular SDK: Singular's servers can't be reached here, so each event is written to the log.
package com.singular.sdk;

import android.util.Log;

public class Singular {
    private static final String TAG = "Singular";

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void revenue(String currency, double amount, Object purchase) {
        Log.i(TAG, "revenue " + currency + " " + amount);
    }

    public static void adRevenue(SingularAdData data) {
        Log.i(TAG, "adRevenue " + data);
    }
}
