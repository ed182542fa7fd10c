/*
 * The Tencent stub's login starts an activity for result aimed at QQ, and answer() takes that
 * request from the shadow activity. It checks the request and hands back the chosen result, so
 * AppActivity's result handling runs as it would with QQ. qqUser builds QQ's JSON answer; on
 * RESULT_OK the stub stores it by openid, which lets the UserInfo stub later return its nickname
 * and figureurl_qq_1. The tests cover two logins in one activity, cancel and error answers, and a
 * token that is already expired.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvemex.logical.R;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** QQ's part is played by the test: its answer comes back as the login activity's result. */
public class QQLoginTest extends GameTest {

    /**
     * Each call presses the QQ button anew, so the request taken here is the one just started; the
     * assertions confirm it is a login request to the QQ package.
     */
    private static void answer(AppActivity activity, int resultCode, Intent data) {
        AppActivity.clikQQLoginBt();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_LOGIN, request.requestCode);
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    /**
     * expiresIn is in seconds: "7776000" is 90 days, while "0" sets the stub token's expiry to the
     * current time, which isSessionValid rejects because it needs now to be before it.
     */
    private static Intent qqUser(String openId, String nickname, String expiresIn) throws Exception {
        JSONObject answer = new JSONObject().put("openid", openId).put("access_token", "t-" + openId)
                .put("expires_in", expiresIn).put("nickname", nickname).put("figureurl_qq_1", "https://qq/" + openId);
        return new Intent().putExtra(Tencent.KEY_RESPONSE, answer.toString());
    }

    @Test
    public void qqLoginReachesTheGame() throws Exception {
        AppActivity activity = launch();
        // Logs in two users in one activity, so the second login must reach the game too.
        for (String user : new String[]{"ann", "bob"}) {
            answer(activity, Activity.RESULT_OK, qqUser("qq-" + user, user, "7776000"));
            JSONObject login = awaitLogin();
            assertEquals("2", login.getString("rolePlant"));
            assertEquals(user, login.getString("nickName"));
            assertEquals("https://qq/qq-" + user, login.getString("headimgurl"));
            assertEquals("qq-" + user, login.getString("openId"));
            assertTrue(evals().contains("cc.AndroidCallBack.pullLoding()"));
            // Emptying the log makes the next awaitLogin wait for bob's callback instead of
            // returning ann's.
            clearLog();
        }
    }

    @Test
    public void qqCancelAndErrorDoNotLogIn() throws Exception {
        AppActivity activity = launch();
        answer(activity, Activity.RESULT_CANCELED, null);
        // A cancelled answer is expected to leave this message as the latest AppActivity log line.
        assertEquals("取消了", ShadowLog.getLogsForTag("AppActivity").stream().reduce((a, b) -> b).get().msg);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        // An "error" extra goes to the listener's onError in the stub; neither answer may send any
        // script to the game.
        assertTrue(ShadowLog.getLogsForTag("AppActivity").stream().anyMatch(i -> i.msg.equals("授权失败r==")));
        assertTrue(evals().isEmpty());
    }

    @Test
    public void expiredQQTokenGetsNoUserInfo() throws Exception {
        AppActivity activity = launch();
        answer(activity, Activity.RESULT_OK, qqUser("qq-old", "old", "0"));
        // With the token expired, UserInfo reports an error, and the toast is expected to start
        // with the QQ login failure text and a colon.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.about_me_login_qq_failed) + ":"));
        assertEquals("cc.AndroidCallBack.pullLoding()", evals().get(0));
    }
}
