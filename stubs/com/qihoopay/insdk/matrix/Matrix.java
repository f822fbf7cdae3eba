// Stand-in for the 360 game SDK's Matrix; sign-in and billing are not rebuilt.
// invokeActivity starts the SDK screen's intent and answers as that screen would:
// function_code 1 (login) and 14 (switch account) sign in with a new code each time,
// 2 (pay) answers unpaid, and 9 (quit) waits for the user's choice, which a run or a test
// gives through the kept callback.
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
    public static IDispatcherCallback lastCallback = null;
    private static int sCodeCount = 0;

    public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
        callback.onFinished("{\"errno\":0}");
    }

    public static void destroy(Context context) {
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        context.startActivity(intent);
        lastCallback = callback;
        switch (intent.getIntExtra("function_code", 0)) {
            case 1:
            case 14:
                sCodeCount++;
                callback.onFinished("{\"errno\":0,\"data\":{\"code\":\"code" + sCodeCount + "\"}}");
                break;
            case 2:
                callback.onFinished("{\"error_code\":1}");
                break;
        }
    }
}
