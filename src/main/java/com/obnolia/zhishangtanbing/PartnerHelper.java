/*
 * Bridges the cocos2d-x game and the payment SDK's Matrix entry point for login, account
 * switching, payment and the quit dialog. One shared instance comes from sharedPartnerHelper, and
 * init must run with the main activity first, because every SDK call launches ContainerActivity
 * from that activity. Requests from the engine move to the UI thread, build an intent whose bundle
 * carries a function_code, and pass it to Matrix.invokeActivity together with one of the
 * IDispatcherCallback fields. Those callbacks parse the JSON they receive and report back through
 * the native methods on the GL thread. Fields keep the login authorization code and the pending
 * order id and price between calls.
 */
package com.obnolia.zhishangtanbing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cc.solrelor.android.zstb.qihu.zhishangtanbing;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerHelper {
    private static final String TAG = "PartnerHelper";
    /**
     * Lazily created by sharedPartnerHelper; the class has only the implicit constructor, so all
     * its state is set up by field initializers.
     */
    private static PartnerHelper _instance = null;
    private static final int PLATFORM_ID = 6;

    /**
     * C++ Notification Name
     */
    protected static final String NOTIFICATION_CHECK_PURCHASE_RESULT = "NOTIFICATION_CHECK_PURCHASE_RESULT";
    protected static final String NOTIFICATION_LOGOUT_OK = "NOTIFICATION_LOGOUT_OK";
    /**
     * Passed to the native sendNotification on the GL thread whenever a login or account switch
     * yields an authorization code.
     */
    protected static final String NOTIFICATION_LOGIN_OK = "NOTIFICATION_LOGIN_OK";
    protected static final String NOTIFICATION_LOGOUT_GAMEGATE = "NOTIFICATION_LOGOUT_GAMEGATE";

    /**
     * Set by init and used as the context for every intent and Matrix call, so nothing else should
     * be called before init.
     */
    private Activity mMainActivity = null;
    /**
     * Holds the latest code from the login or switch callback and is returned by getToken; it
     * stays null until a login succeeds, and a later failed attempt does not clear it.
     */
    private String mAuthorizationCode   = null;

    /**
     * Returns Object, so callers cast to PartnerHelper, as the dialog and quit callbacks do; the
     * first call also creates mHandler on the calling thread, which therefore needs a Looper.
     */
    public static Object sharedPartnerHelper() {
        if (_instance == null) {
            _instance = new PartnerHelper();
        }
        return _instance;
    }

    public void init(final Activity theActivity) {

        this.mMainActivity = theActivity;
        // The true flag and a callback that only logs are handed straight to the SDK's init.
        Matrix.init(mMainActivity, true, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d(PartnerHelper.TAG, "Init OK...");
            }
        });
    }

    public void destroy() {
        // Releases the SDK with the same activity that init received; the quit callback calls this
        // right after finishing the activity.
        Matrix.destroy(mMainActivity);
        Log.d(TAG, "Destroy...");
    }

    public void onExit() {
        // Opens the SDK quit dialog in landscape; the user's choice comes back to mQuitCallback,
        // where a which value of 2 ends the process.
        Intent intent = getQuitIntent(true);
        Matrix.invokeActivity(mMainActivity, intent, mQuitCallback);
    }

    /**
     * Pending order, written by payGoodImp just before doSdkPay and read by getPayIntent.
     */
    private String mOrderId = null;
    private int mPrice = 0;

    /**
     * Reached on the UI thread through payGood; the pay screen is requested in landscape, fixed
     * and with an opaque background.
     */
    private void payGoodImp(final String orderId, final int price){
        mOrderId = orderId;
        mPrice = price;
        PartnerHelper.this.doSdkPay(true, true, false);
    }

    /**
     * Maps the SDK's error_code to the result given to the native cancelPurchaseWaiting: 0 gives
     * 2, 1 gives 1, and -1 or -2 give 0. Any other code sends nothing. JSON without error_code
     * throws JSONException, which is only printed, so the game is not notified in that case
     * either.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(PartnerHelper.TAG, "mPayCallback, data is " + data);
            try {
                JSONObject json = new JSONObject(data);
                int errCode = json.getInt("error_code");
                switch(errCode) {
                    case 0: {
                        // The cast expects the game activity to be a Cocos2dxActivity;
                        // runOnGLThread queues the native call on the engine's render thread
                        // instead of running it on the SDK callback's thread.
                        Cocos2dxActivity theActivity = (Cocos2dxActivity)zhishangtanbing.getJavaActivity();
                        theActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelPurchaseWaiting(2);
                            }
                        });
                        break;
                    }
                    case 1: {
                        Cocos2dxActivity theActivity = (Cocos2dxActivity)zhishangtanbing.getJavaActivity();
                        theActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelPurchaseWaiting(1);
                            }
                        });
                        break;
                    }
                    case -2: {
                        Cocos2dxActivity theActivity = (Cocos2dxActivity)zhishangtanbing.getJavaActivity();
                        theActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelPurchaseWaiting(0);
                            }
                        });
                        break;
                    }
                    case -1: {
                        Cocos2dxActivity theActivity = (Cocos2dxActivity)zhishangtanbing.getJavaActivity();
                        theActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelPurchaseWaiting(0);
                            }
                        });
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holder for one catalog entry; it is non-static, so each instance belongs to a PartnerHelper.
     * getPayIntent puts only mId and mName into the bundle, while mPrice is used only to find the
     * entry.
     */
    public class ProductInfo {
        public ProductInfo(int id, int price, int yuanbao, int giftYuanBao, String name) {
            mId = id;
            mPrice = price;
            mYuanBao = yuanbao;
            mGiftYuanBao = giftYuanBao;
            mName = name;
        }

        public int mId;
        public int mPrice;
        public int mYuanBao;
        public int mGiftYuanBao;
        public String mName;
    }

    /**
     * Searched by price in getPayIntent, so the first entry with a matching price wins and array
     * order, not id, decides; the prices listed here are all distinct.
     */
    private ProductInfo[] mProductInfo = {
            new ProductInfo(1 , 6,    60, 0, "\u5143\u5b9d\u888b"),
            new ProductInfo(2 , 30,   300,30, "\u5143\u5b9d\u5806") ,
            new ProductInfo(3 , 98,   980, 110, "\u5143\u5b9d\u7bb1"),
            new ProductInfo(4 , 158,  1580, 150, "\u5143\u5b9d\u6811" ),
            new ProductInfo(6 , 648,  6480, 780, "\u6211\u662f\u9ad8\u5bcc\u5e05"),
            new ProductInfo(7 , 1998, 19980, 3600, "\u5c4c\u4e1d\u9006\u88ad"),
            new ProductInfo(5 , 328,  3280, 380, "\u5143\u5b9d\u77ff"),};

    /**
     * Adds function_code 2 and the background flag as extras on top of the bundle from
     * getPayIntent, then launches the pay screen with mPayCallback receiving the outcome.
     */
    protected void doSdkPay(boolean isLandScape, boolean isFixed, boolean isBgTransparent) {

        Intent intent = getPayIntent(isLandScape, isFixed);
        //功能号
        intent.putExtra("function_code", 2);
        //背景是否透明
        intent.putExtra("login_bg_transparent", isBgTransparent);
        Matrix.invokeActivity(mMainActivity, intent, mPayCallback);
    }

    /**
     * Reads mOrderId and mPrice, so payGoodImp must set them first. The product is chosen in two
     * steps: if the text after the order id's first underscore parses to 1, the id 8 entry priced
     * 30 is used; otherwise the first catalog entry with the same price is taken.
     */
    protected Intent getPayIntent(boolean isLandScape, boolean isFixed) {
        Bundle bundle = new Bundle();
        // 判断是否为月卡， 月卡id 为 8
        ProductInfo product = null;
        // Example: "abc_1" yields suffix "1" and the id 8 product; "abc_7" parses to 7 and falls
        // through to the price lookup. A suffix that is not an integer, as in "a_b_1", makes
        // parseInt throw NumberFormatException.
        int idx = mOrderId.indexOf("_");
        if (idx != -1) {
            String id = mOrderId.substring(idx + 1);
            if ( Integer.parseInt(id)  == 1) {
                product = new ProductInfo(8, 30, 0,0,"月卡");
            }
        }
        if (product == null) {
            for (int i = 0; i < mProductInfo.length; ++i) {
                ProductInfo curProduct = mProductInfo[i];
                if (curProduct.mPrice == mPrice) {
                    product = curProduct;
                    break;
                }
            }
        }
        if (product == null) {
            Log.e(TAG, "Bad price!");
        }

        //screen_orientation 0=竖屏，其余横屏
        //如果设置为0为竖屏，1为横屏。
        bundle.putBoolean("screen_orientation", isLandScape);
        // The token, the user id, the notify address and the game's user name and id all come from
        // the native side at the moment the intent is built.
        String token = this.getPartnerToken();
        bundle.putString("access_token", token);

        String id = this.getPartnerId();
        bundle.putString("qihoo_user_id", id);

        // The amount is the price times 100 as a string, so a price of 30 sends "3000"; it is
        // taken from mPrice, not from the matched product.
        bundle.putString("amount", String.valueOf(mPrice * 100));
        bundle.putString("rate", String.valueOf(1));
        bundle.putString("product_name", product.mName);
        bundle.putString("product_id", String.valueOf(product.mId));
        String uri = this.getGameDeliverAddress();
        bundle.putString("notify_uri", uri);

        bundle.putString("app_name", "指上谈兵");
        String userName = this.getGameUserName();
        bundle.putString("app_user_name", userName);
        String userId = this.getGameUserId();
        bundle.putString("app_user_id", userId);
        // The full order id, including any underscore suffix, goes back to the SDK as
        // app_order_id.
        bundle.putString("app_order_id", mOrderId);
        Intent it = new Intent(mMainActivity, com.qihoopay.insdk.activity.ContainerActivity.class);
        it.putExtras(bundle);
        return it;
    }

    protected static final String RESPONSE_TYPE_CODE = "code";
    /**
     * Safe to call from the engine thread: the intent is built and launched on the UI thread, and
     * the result arrives in mLoginCallback.
     */
    public void showLoginView() {
        Log.d(TAG, "showLoginView");
        zhishangtanbing.getJavaActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                Intent intent = PartnerHelper.this.getLoginIntent(true, false);
                Matrix.invokeActivity(PartnerHelper.this.mMainActivity, intent, PartnerHelper.this.mLoginCallback);
            }
        });
    }

    /**
     * Null until a login or account switch returns a code.
     */
    public String getToken() {
        return this.mAuthorizationCode;
    }

    public int getPlatformId() {
        return PLATFORM_ID;
    }

    public String getAppId() {
        return "404";
    }

    public String getUserId() {
        return "404";
    }

    /**
     * Reads the TDGA_CHANNEL_ID string from the application's manifest meta-data; any exception
     * along the way, for instance a missing meta-data bundle, is printed and replaced with a fixed
     * default name.
     */
    public String getChanelName() {
        String channelName;
        try {
            ApplicationInfo info = mMainActivity.getPackageManager().getApplicationInfo(mMainActivity.getPackageName(), PackageManager.GET_META_DATA);
            channelName = info.metaData.getString("TDGA_CHANNEL_ID");
            Log.d(TAG, "getChanelName");
            Log.d(TAG, channelName);
        } catch (Exception e) {
            e.printStackTrace();
            channelName = "ANDROID 360";
        }
        return channelName;
    }

    public void showFloatButton(boolean shouldShow) {
        Log.d(TAG, "showFloatButton");
    }

    /**
     * Launches the account switch screen (function_code 14), whose result goes to
     * mAccountSwitchCallback.
     */
    public void showUserCenter() {
        Log.d(TAG, "UserCenter");
        zhishangtanbing.getJavaActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                Intent intent = PartnerHelper.this.getSwitchAccountIntent(true, false);
                Matrix.invokeActivity(PartnerHelper.this.mMainActivity, intent,
                        PartnerHelper.this.mAccountSwitchCallback);
            }
        });
    }

    /**
     * Opens a fixed forum page through SGMultipleResolutionImp on the UI thread.
     */
    public void showBBS() {
        Log.d(TAG, "showBBS");
        zhishangtanbing.getJavaActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                ((SGMultipleResolutionImp)SGMultipleResolutionImp.sharedMultipleResolutionImp()).openUrl("http://www.mgamer.cn/forum-1980-1.html");
            }
        });
    }

    /**
     * Entry point for a purchase: logs the order id and price, then hands them to payGoodImp on
     * the UI thread, so the SDK activity is launched from there.
     */
    public void payGood(final String orderId, final int price) {
        Log.d(TAG, "payGood");
        Log.d(TAG, orderId);
        Log.d(TAG, String.valueOf(price));
        zhishangtanbing.getJavaActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                PartnerHelper.this.payGoodImp(orderId, price);
            }
        });
    }

    /**
     * Builds the login request; the response_type asks the SDK to return an authorization code,
     * which mLoginCallback extracts with parseAuthorizationCode.
     */
    private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
        Bundle bundle = new Bundle();
        //screen_orientation 0=竖屏，其余横屏
        //如果设置为0为竖屏，1为横屏。
        bundle.putBoolean("screen_orientation", isLandScape);

        //背景是否透明
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        //返回code时该字段值为“code”
        bundle.putString("response_type", RESPONSE_TYPE_CODE);
        //功能号
        bundle.putInt("function_code", 1);
        Intent intent = new Intent(mMainActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * When a code is parsed, it is stored and the game is notified on the GL thread. Otherwise a
     * two-button dialog appears: yes opens the quit dialog through onExit, and no calls
     * showLoginView again, so the login is retried.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(PartnerHelper.TAG, "mLoginCallback, data is " + data);

            String code = parseAuthorizationCode(data);
            if (code != null) { //登录成功
                mAuthorizationCode = code;
                Cocos2dxActivity theActivity = (Cocos2dxActivity)zhishangtanbing.getJavaActivity();
                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sendNotification(NOTIFICATION_LOGIN_OK);
                    }
                });
            }
            else {
                Activity theActivity = zhishangtanbing.getJavaActivity();
                new AlertDialog.Builder(theActivity)
                        .setTitle(theActivity.getString(R.string.QuitDlgTitle))
                        .setMessage(theActivity.getString(R.string.QuitDlgContent))
                        .setPositiveButton(theActivity.getString(R.string.DlgBtnYes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((PartnerHelper)PartnerHelper.sharedPartnerHelper()).onExit();
                            }
                        })  // 退出
                        .setNegativeButton(theActivity.getString(R.string.DlgBtnNo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoginView();
                            }
                        }) //再来
                        .create().show();
            }
        }
    };

    /**
     * 解析 Authorization Code
     */
    private String parseAuthorizationCode(String data) {
        // Returns a value only when data is non-empty JSON with errno 0 and a data object holding
        // a code string. For example, {"errno":0,"data":{"code":"x"}} gives "x". An errno of 1, a
        // missing data or code key, or malformed JSON give null and log the failure; empty or null
        // data returns null without that error log.
        String authorizationCode = null;
        if (!TextUtils.isEmpty(data)) {
            boolean isCallbackParseOk = false;
            try {
                JSONObject json = new JSONObject(data);
                int errCode = json.getInt("errno");
                if (errCode == 0) {
                    JSONObject content = json.getJSONObject("data");
                    if (content != null) {
                        authorizationCode = content.getString("code");
                        isCallbackParseOk = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!isCallbackParseOk) {
                Log.e(PartnerHelper.TAG, "Failed to get authorization code");
            }
        }
        Log.d(TAG, "parseAuthorizationCode=" + authorizationCode);
        return authorizationCode;
    }

    /**
     * 切换点击事件
     */
    protected void doSdkSwitchAccount(boolean isLandScape, boolean isBgTransparent) {
        Intent intent = getSwitchAccountIntent(isLandScape, isBgTransparent);
        //重新登陆
        Matrix.invokeActivity(mMainActivity, intent, mAccountSwitchCallback);
    }

    /**
     * Differs from getLoginIntent only in function_code 14, so its result has the same shape and
     * parseAuthorizationCode reads it.
     */
    private Intent getSwitchAccountIntent(boolean isLandScape, boolean isBgTransparent) {
        Bundle bundle = new Bundle();
        //screen_orientation 0=竖屏，其余横屏
        //如果设置为0为竖屏，1为横屏。
        bundle.putBoolean("screen_orientation", isLandScape);

        //背景是否透明
        bundle.putBoolean("login_bg_transparent", isBgTransparent);

        //返回code时该字段值为“code”
        bundle.putString("response_type", RESPONSE_TYPE_CODE);
        //功能号
        bundle.putInt("function_code", 14);
        Intent intent = new Intent(mMainActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Bound to the Looper of the thread that creates the shared instance; it is used to defer the
     * process kill.
     */
    private Handler mHandler = new Handler();

    /**
     * Reads which and defaults to -1 when it is absent. A value of 2 finishes the activity,
     * destroys the SDK and posts killProcess, so the kill runs after this callback returns rather
     * than inside it. Other values leave the game running.
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(PartnerHelper.TAG, "mQuitCallback, data is " + data);
            try {
                JSONObject json = new JSONObject(data);
                int which = json.optInt("which", -1);
                switch (which) {
                    case 1: {
                        if (mAuthorizationCode == null) {
                        }
                        break;
                    }
                    case 2: {
                        {
                            mMainActivity.finish();
                            ((PartnerHelper)PartnerHelper.sharedPartnerHelper()).destroy();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Process.killProcess(Process.myPid());
                                }
                            });
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When a code is parsed, it replaces mAuthorizationCode and sends the same login notification
     * as a fresh login; a failed switch keeps the previous code and shows nothing.
     */
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(PartnerHelper.TAG, "mAccountSwitchCallback, data is " + data);
            String code = parseAuthorizationCode(data);
            if (code != null) { // Account switched successfully
                mAuthorizationCode = parseAuthorizationCode(data);
                Cocos2dxActivity theActivity = (Cocos2dxActivity)zhishangtanbing.getJavaActivity();
                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sendNotification(NOTIFICATION_LOGIN_OK);
                    }
                });
            }
        }
    };

    /**
     * 退出对话框
     */
    private Intent getQuitIntent(boolean isLandScape) {
        // Unlike the login and switch requests, the quit request carries only the orientation and
        // function_code 9, with no background flag or response type.
        Bundle bundle = new Bundle();
        //screen_orientation 0=竖屏，其余横屏
        //如果设置为0为竖屏，1为横屏。
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 9);
        Intent intent = new Intent(mMainActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Implemented in native code. Here cancelPurchaseWaiting and sendNotification are invoked only
     * from runnables on the GL thread, while the string getters are read on the UI thread when
     * getPayIntent runs through payGood.
     */
    public native void    cancelPurchaseWaiting(int result);
    public native String  getPartnerToken();
    public native String  getPartnerId();
    public native String  getGameDeliverAddress();
    public native String  getGameUserName();
    public native String  getGameUserId();
    public native String  getGameAccountAddress();
    public native void    sendNotification(String name);
}
