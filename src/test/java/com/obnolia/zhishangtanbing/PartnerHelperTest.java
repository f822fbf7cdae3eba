/*
 * Drives PartnerHelper as the game's native side would and checks both the SDK screens it opens
 * and what it reports back. The stubbed Matrix starts each requested intent and keeps the callback
 * in Matrix.lastCallback, through which tests feed further answers. It answers login and account
 * switch with a fresh code and pay with unpaid, and leaves quit unanswered. Results are read from
 * the next started intent, helper.getToken() and the lines logged under the "game" tag.
 */
package com.obnolia.zhishangtanbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import cc.solrelor.android.zstb.qihu.zhishangtanbing;

import com.qihoopay.insdk.matrix.Matrix;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The game's native code is the caller here: each test makes its calls on the launched activity. */
@RunWith(RobolectricTestRunner.class)
public class PartnerHelperTest {
    private zhishangtanbing activity;
    private PartnerHelper helper;

    /**
     * setup() takes the activity through create, start and resume, the same launch LaunchTest
     * checks.
     */
    @Before
    public void launch() {
        activity = Robolectric.buildActivity(zhishangtanbing.class).setup().get();
        helper = (PartnerHelper) PartnerHelper.sharedPartnerHelper();
    }

    /**
     * Idles the main looper first so work posted there has run, then takes the oldest intent not
     * yet taken; each call consumes one, so screens are read in the order they opened.
     */
    private Intent nextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Messages logged under the "game" tag, in order, read as the notifications the game receives.
     */
    private List<String> game() {
        return ShadowLog.getLogsForTag("game").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * The stubbed login answers at once with a new code, so the returned token is the one this
     * login set.
     */
    private String logIn() {
        helper.showLoginView();
        nextScreen();
        return helper.getToken();
    }

    /**
     * The stub's codes count up (code1, code2, ...), so each login must yield a token different
     * from the one read before it.
     */
    @Test
    public void logInKeepsTheCodeAndTellsTheGame() {
        String before = helper.getToken();
        helper.showLoginView();
        Bundle login = nextScreen().getExtras();
        assertEquals(1, login.getInt("function_code"));
        assertEquals("code", login.getString("response_type"));
        assertTrue(login.getBoolean("screen_orientation"));
        assertFalse(login.getBoolean("login_bg_transparent"));
        assertNotNull(helper.getToken());
        assertNotEquals(before, helper.getToken());
        assertEquals(List.of("sendNotification NOTIFICATION_LOGIN_OK"), game());
    }

    @Test
    public void failedLoginKeepsTheTokenAndAsksWhetherToQuit() {
        String token = logIn();
        // Three failures that must leave the token alone: an error number, an empty answer, and
        // success whose data has no code.
        for (String answer : new String[] {"{\"errno\":1}", "", "{\"errno\":0,\"data\":{}}"}) {
            // Reset each round so getLatestAlertDialog returns the dialog this answer raised.
            ShadowAlertDialog.reset();
            Matrix.lastCallback.onFinished(answer);
            assertEquals(answer, token, helper.getToken());
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(activity.getString(R.string.QuitDlgTitle), dialog.getTitle());
            assertEquals(activity.getString(R.string.QuitDlgContent), dialog.getMessage());
        }
        // No failure sent a notification; the only line comes from the login in logIn().
        assertEquals(List.of("sendNotification NOTIFICATION_LOGIN_OK"), game());
    }

    @Test
    public void failedLoginDialogTriesAgainOrQuits() {
        logIn();
        Matrix.lastCallback.onFinished("{\"errno\":1}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.DlgBtnNo), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, nextScreen().getIntExtra("function_code", 0));

        // Clicking "No" opened login again, and the stub signed in and replaced lastCallback, so
        // this failure goes through the repeated login and raises the dialog anew; "Yes" then
        // opens quit, function code 9.
        Matrix.lastCallback.onFinished("{\"errno\":1}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.DlgBtnYes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(9, nextScreen().getIntExtra("function_code", 0));
    }

    @Test
    public void switchAccountReplacesTheTokenOnlyOnSuccess() {
        String token = logIn();
        ShadowLog.clear();
        helper.showUserCenter();
        assertEquals(14, nextScreen().getIntExtra("function_code", 0));
        assertNotNull(helper.getToken());
        assertNotEquals(token, helper.getToken());
        assertEquals(List.of("sendNotification NOTIFICATION_LOGIN_OK"), game());

        token = helper.getToken();
        // A failure on the switch callback keeps the new token and, unlike a failed login, raises
        // no dialog.
        Matrix.lastCallback.onFinished("{\"errno\":1}");
        assertEquals(token, helper.getToken());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void payGoodSendsTheOrderAndEndsTheWaitUnpaid() {
        String token = logIn();
        ShadowLog.clear();
        // With order id suffix "_5" and price 98, the bundle is expected to carry product 3 and
        // amount 98 × 100 = 9800.
        helper.payGood("20261217_5", 98);
        Bundle pay = nextScreen().getExtras();
        assertEquals(2, pay.getInt("function_code"));
        assertEquals("9800", pay.getString("amount"));
        assertEquals("3", pay.getString("product_id"));
        assertEquals("\u5143\u5b9d\u7bb1", pay.getString("product_name"));
        assertEquals("20261217_5", pay.getString("app_order_id"));
        assertEquals(token, pay.getString("access_token"));
        assertEquals("10001", pay.getString("qihoo_user_id"));
        assertEquals("player", pay.getString("app_user_name"));
        assertEquals("1", pay.getString("app_user_id"));
        assertEquals("http://localhost/deliver", pay.getString("notify_uri"));
        // The stub answers pay with error_code 1, which the game receives as cancelPurchaseWaiting
        // 1.
        assertEquals(List.of("cancelPurchaseWaiting 1"), game());
    }

    @Test
    public void payGoodPicksTheProduct() {
        // With the price held at 30, the order id changes the product: "_1" gives 8 at 30 × 100 =
        // 3000, and an id without an underscore gives 2.
        helper.payGood("20261217_1", 30);
        Bundle card = nextScreen().getExtras();
        assertEquals("8", card.getString("product_id"));
        assertEquals("3000", card.getString("amount"));
        helper.payGood("20261217", 30);
        assertEquals("2", nextScreen().getExtras().getString("product_id"));
    }

    @Test
    public void payAnswersMapToTheGamesResult() {
        helper.payGood("20261217_5", 98);
        nextScreen();
        ShadowLog.clear();
        for (String code : new String[] {"0", "-1", "-2"}) {
            Matrix.lastCallback.onFinished("{\"error_code\":" + code + "}");
        }
        Matrix.lastCallback.onFinished("{}");
        // Four answers give three lines, so one answer must send nothing; the rest arrive in the
        // order given.
        assertEquals(List.of("cancelPurchaseWaiting 2", "cancelPurchaseWaiting 0", "cancelPurchaseWaiting 0"), game());
    }

    @Test
    public void quitLeavesOnlyWhenTheUserChoosesTo() {
        helper.onExit();
        assertEquals(9, nextScreen().getIntExtra("function_code", 0));
        // Idling after each answer lets any finish or shutdown posted to the main looper run
        // before the checks.
        Matrix.lastCallback.onFinished("{\"which\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ShadowLog.getLogsForTag("PartnerHelper").stream().noneMatch(l -> l.msg.equals("Destroy...")));

        // ShadowProcess only records the kill, so the test run survives the choice that leaves.
        Matrix.lastCallback.onFinished("{\"which\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("PartnerHelper").stream().anyMatch(l -> l.msg.equals("Destroy...")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void showBBSOpensTheForum() {
        // The forum address goes out as an ACTION_VIEW intent, taken by nextScreen() like any SDK
        // screen.
        helper.showBBS();
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.mgamer.cn/forum-1980-1.html", view.getDataString());
    }
}
