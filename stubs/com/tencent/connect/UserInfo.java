// Stand-in for the QQ sign-in SDK's user info request (the SDK is not served by a registry):
// it answers with the nickname and figureurl_qq_1 that QQ's login answer for the token's openid
// carried, or onError when QQ gave none.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject answer = token.isSessionValid() ? Tencent.answers.get(token.getOpenId()) : null;
        if (answer == null || !answer.has("nickname")) {
            listener.onError(new UiError(100030, "no user info for this token", token.toString()));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0)
                    .put("nickname", answer.getString("nickname"))
                    .put("figureurl_qq_1", answer.optString("figureurl_qq_1")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
