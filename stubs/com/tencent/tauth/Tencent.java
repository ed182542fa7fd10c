// Stand-in for the QQ sign-in SDK (not served by a registry). login asks QQ for the user's
// consent through an activity for result; QQ's answer comes back through onActivityResultData:
// RESULT_OK with the JSON answer (openid, access_token, expires_in, and the user's nickname and
// figureurl_qq_1, which UserInfo hands on) goes to onComplete, an "error" extra to onError,
// anything else to onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR = "error";

    // QQ's answers by openid, for UserInfo
    public static final Map<String, JSONObject> answers = new HashMap<>();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("appid", token.getAppId()).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(KEY_ERROR)) {
            listener.onError(new UiError(-1, data.getStringExtra(KEY_ERROR), null));
        } else {
            try {
                JSONObject answer = new JSONObject(data.getStringExtra(KEY_RESPONSE));
                answers.put(answer.getString("openid"), answer);
                listener.onComplete(answer);
            } catch (JSONException | NullPointerException e) {
                listener.onError(new UiError(-4, "bad answer from QQ", String.valueOf(e.getMessage())));
            }
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }
}
