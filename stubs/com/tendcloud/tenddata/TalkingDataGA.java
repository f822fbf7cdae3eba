// Stand-in for TalkingData's game analytics SDK: it only logs where a session starts and ends.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";

    public static void onResume(Activity activity) {
        Log.d(TAG, "session start: " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "session end: " + activity.getClass().getSimpleName());
    }
}
