/*
 * Hands a web address to whichever app handles viewing it, launched from the game's activity,
 * through one lazily created shared instance.
 */
package com.obnolia.zhishangtanbing;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cc.solrelor.android.zstb.qihu.zhishangtanbing;

public class SGMultipleResolutionImp {
    private static final String TAG = "SGMultipleResolutionImp";
    private static SGMultipleResolutionImp _instance = null;

    /**
     * Returns the one instance typed as Object, so callers must cast it before calling openUrl.
     */
    public static Object sharedMultipleResolutionImp() {
        if (_instance == null) {
            _instance = new SGMultipleResolutionImp();
        }
        return _instance;
    }

    /**
     * Opens the address in the browser, from the game's activity.
     */
    public void openUrl(String url) {
        Log.d(TAG, "openUrl " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        zhishangtanbing.getJavaActivity().startActivity(intent);
    }
}
