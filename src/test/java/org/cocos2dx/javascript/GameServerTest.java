/*
 * Drives AppActivity's static entry points against the in-memory RedApi stub: phone-code login,
 * handshake login, the VIP check, QR and Alipay orders. Each test checks what reaches the game
 * (evalString scripts, toasts) and, for logins, the session id saved in the login
 * SharedPreferences. RedApi.getInstance() hands out one shared instance whose users and codes are
 * keyed by phone number or type and openId. For that reason each test uses its own number or
 * openId.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Message;

import com.xlink.redsdk.RedApi;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class GameServerTest extends GameTest {

    /**
     * The preferences file AppActivity keeps login data in; tests compare its stored session id
     * with the login JSON's identi.
     */
    private static SharedPreferences loginInfo(AppActivity activity) {
        return activity.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, AppActivity.MODE_PRIVATE);
    }

    /**
     * The RedApi stub logs each code it issues under tag "RedApi" as the prefix followed by the
     * code. This returns the text after the prefix from the latest such line, so a second request
     * for the same phone yields the newest code; for example "短信验证码 13800000001: 042917" gives
     * "042917".
     */
    private static String textedCode(String phone) throws InterruptedException {
        String prefix = "短信验证码 " + phone + ": ";
        // Waits because the code is logged only once AppActivity's request has reached the stub.
        await(() -> ShadowLog.getLogsForTag("RedApi").stream().anyMatch(i -> i.msg.startsWith(prefix)));
        return ShadowLog.getLogsForTag("RedApi").stream().filter(i -> i.msg.startsWith(prefix))
                .reduce((a, b) -> b).get().msg.substring(prefix.length());
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clearing the log first makes awaitLogin wait for the LoginCallBack of this call rather than
     * return an earlier one. Clearing it again afterwards leaves evals() empty for what the test
     * does next.
     */
    private static String shakeHands(String type, String openId) throws Exception {
        ShadowLog.clear();
        AppActivity.locteShakeHands(type, openId, "https://head/" + openId, "nick-" + openId);
        String session = awaitLogin().getString("identi");
        ShadowLog.clear();
        return session;
    }

    @Test
    public void phoneLoginWithTheTextedCode() throws Exception {
        AppActivity activity = launch();
        AppActivity.getNumberphone("13800000001");
        AppActivity.setCodeCB("13800000001", textedCode("13800000001"));
        JSONObject login = awaitLogin();
        assertEquals("3", login.getString("rolePlant"));
        assertEquals("13800000001", login.getString("phoneNum"));
        assertEquals(0, login.getInt("vipLevel"));
        assertEquals(login.getString("identi"), loginInfo(activity).getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, ""));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        launch();
        AppActivity.getNumberphone("13800000002");
        String code = textedCode("13800000002");
        // Sends any six-digit code other than the texted one: a texted 000000 is answered with
        // 000001, anything else with 000000.
        AppActivity.setCodeCB("13800000002", code.equals("000000") ? "000001" : "000000");
        awaitToast("验证码错误");
        // A refused code must not send any script to the game.
        assertTrue(evals().isEmpty());
    }

    @Test
    public void handshakeLoginKeepsOneSessionPerUser() throws Exception {
        AppActivity activity = launch();
        AppActivity.locteShakeHands("1", "qq-ann", "https://head/ann", "Ann");
        JSONObject login = awaitLogin();
        assertEquals(2, login.getInt("rolePlant"));
        assertEquals("Ann", login.getString("nickName"));
        assertEquals("https://head/ann", login.getString("headimgurl"));
        assertEquals("qq-ann", login.getString("openId"));
        SharedPreferences sp = loginInfo(activity);
        assertEquals(login.getString("identi"), sp.getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, ""));
        assertEquals("Ann", sp.getString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, ""));

        // The stub keys users by type and openId, so the same pair returns the same session, while
        // another openId ("qq-bob") or another type ("0" with "qq-ann") gets a new one.
        assertEquals(login.getString("identi"), shakeHands("1", "qq-ann"));
        assertNotEquals(login.getString("identi"), shakeHands("1", "qq-bob"));
        assertNotEquals(login.getString("identi"), shakeHands("0", "qq-ann"));
    }

    @Test
    public void vipCheckAnswersTheUsersLevel() throws Exception {
        launch();
        String session = shakeHands("0", "wx-vip");
        AppActivity.checkVipCallBack(session, "1");
        // A fresh stub user has vipLevel 0, and the check with "1" is expected to answer through
        // fistProofreadCall with that level.
        awaitEval("cc.AndroidCallBack.fistProofreadCall('0')");
        RedApi.getInstance().setVipLevel(session, 2);
        AppActivity.checkVipCallBack(session, "2");
        awaitEval("cc.AndroidCallBack.checkVipCall('2')");

        // An unknown session makes the stub return its session error, which should surface as the
        // system-error toast.
        AppActivity.checkVipCallBack("no-such-session", "1");
        awaitToast("系统错误，请稍后重试!");
    }

    @Test
    public void serverThatDoesNotAnswerIsANetworkError() throws Exception {
        launch();
        String session = shakeHands("0", "wx-net");
        // obtainHandle takes handle n itself, so n + 1 is the next handle given out, which the VIP
        // check below is expected to use; the stub answers null for that handle.
        RedApi.getInstance().interruptCommand(RedApi.getInstance().obtainHandle() + 1);
        AppActivity.checkVipCallBack(session, "2");
        awaitToast("登录失败，请检查网络连接，然后重试!");
        assertTrue(evals().isEmpty());
    }

    @Test
    public void qrOrderForEachGoods() throws Exception {
        launch();
        // With no one logged in, there is no session for the order, so only the error toast is
        // expected.
        AppActivity.getcodeCallBack("1");
        awaitToast("系统错误，请稍后重试!");
        shakeHands("0", "wx-qr");
        AppActivity.getcodeCallBack("1");
        AppActivity.getcodeCallBack("3");
        // shakeHands cleared the log, so the two scripts counted here are just the two code
        // callbacks.
        await(() -> evals().size() == 2);
        for (String script : evals()) {
            assertTrue(script, script.startsWith("cc.AndroidCallBack.codeCallback('weixin://wxpay/bizpayurl?pr="));
        }
        // The stub builds each order number from the goods id plus a rising counter, so the two
        // URLs must differ.
        assertNotEquals(evals().get(0), evals().get(1));
    }

    @Test
    public void alipayOrderGoesToPayTask() throws Exception {
        launch();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        shakeHands("0", "wx-ali");
        AppActivity.getAliPayOrderInfo("2");
        await(() -> ShadowLog.getLogsForTag("msp").stream().anyMatch(i -> i.msg.startsWith("{resultStatus=")));
        assertTrue(ShadowLog.getLogsForTag("msp").stream().anyMatch(i -> i.msg.startsWith("{resultStatus=4000,")));
        // The test expects the 4000 status from PayTask and no callback to the game.
        assertTrue(evals().isEmpty());
    }

    @Test
    public void alipaySuccessReachesTheGame() throws Exception {
        AppActivity activity = launch();
        Message msg = new Message();
        msg.what = 12;
        msg.obj = Map.of("resultStatus", "9000", "result", "{}");
        // Feeds the result message straight to handleMsg, so no payment is run.
        activity.handleMsg(msg);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("cc.AndroidCallBack.paySuccess()", evals().get(0));
    }

    @Test
    public void vipUserCannotOrderAgain() throws Exception {
        launch();
        // With vipLevel above 0, the stub refuses the order with its already-VIP error, which the
        // test expects as the toast below.
        RedApi.getInstance().setVipLevel(shakeHands("0", "wx-paid"), 1);
        AppActivity.getAliPayOrderInfo("1");
        awaitToast("你已经充值过了");
        assertFalse(evals().contains("cc.AndroidCallBack.paySuccess()"));
    }
}
