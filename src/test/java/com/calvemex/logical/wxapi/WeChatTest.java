package com.calvemex.logical.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.calvemex.logical.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xlink.redsdk.RedApi;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppConstants;
import org.cocos2dx.javascript.GameTest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat's part is played by the test: its answers go to the entry activities, its OAuth API is served on loopback. */
public class WeChatTest extends GameTest {

    // api.weixin.qq.com points at 127.0.0.1 (src/test/hosts); the JVM trusts this certificate for it
    private static final HeldCertificate CERT = new HeldCertificate.Builder()
            .addSubjectAlternativeName("api.weixin.qq.com").build();

    static {
        // This runs in a static block so the properties are in place before any test opens a TLS
        // connection; the default SSL context reads them when it is first created.
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            // Loading with null creates an empty store, which then holds only the test
            // certificate.
            trust.load(null, null);
            trust.setCertificateEntry("wechat", CERT.certificate());
            // The store is written to a temp file because the trustStore property takes a file
            // path.
            File file = File.createTempFile("trust", ".p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, "test".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "test");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            // Any failure here aborts class loading, so no test runs with the default trust
            // settings.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * JUnit creates one instance per test method, so each test gets a fresh server.
     */
    private final MockWebServer weixin = new MockWebServer();
    /**
     * When a test sets this to true, token requests fall through to the 500 answer.
     */
    private boolean tokenFails;

    @Before
    public void serveWeixin() throws Exception {
        // The server presents the same certificate the trust store holds; false means it does not
        // act as a tunnelling proxy.
        weixin.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), false);
        weixin.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                // A token is returned only for the configured app id, and the code is echoed back:
                // code ann gives access_token token-ann and openid o-ann.
                if (url.encodedPath().equals("/sns/oauth2/access_token") && !tokenFails
                        && AppConstants.WEAPP_ID.equals(url.queryParameter("appid"))) {
                    String code = url.queryParameter("code");
                    return new MockResponse().setBody("{\"access_token\":\"token-" + code + "\",\"openid\":\"o-" + code + "\"}");
                }
                if (url.encodedPath().equals("/sns/userinfo") && url.queryParameter("access_token") != null) {
                    // Dropping the two characters of the o- prefix recovers the login code, so
                    // openid o-ann yields user ann.
                    String user = url.queryParameter("openid").substring(2);
                    // User gone gets an error body, which wechatLoginFailuresAreShownAndClose
                    // expects to end in a system-error toast.
                    if (user.equals("gone")) {
                        return new MockResponse().setBody("{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");
                    }
                    // The unionid is u- plus the user; the login test expects this value as the
                    // game's openId.
                    return new MockResponse().setBody("{\"openid\":\"o-" + user + "\",\"nickname\":\"" + user
                            + "\",\"headimgurl\":\"https://head/" + user + "\",\"unionid\":\"u-" + user + "\"}");
                }
                // Any other request gets HTTP 500, including token requests while tokenFails is
                // set.
                return new MockResponse().setResponseCode(500);
            }
        });
        // Port 443 lets an https URL with no explicit port reach this server.
        weixin.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @After
    public void stopWeixin() throws Exception {
        // Frees port 443 so the next test can bind it again.
        weixin.shutdown();
    }

    /**
     * Builds and shows a fresh entry activity, then hands it a login answer as WeChat would, with
     * errCode and code set directly on the response.
     */
    private static WXEntryActivity answerLogin(int errCode, String code) {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        activity.onResp(resp);
        return activity;
    }

    /**
     * Collects the action of every broadcast the application has sent so far.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void wechatLoginWithoutWeChatAsksToInstallIt() {
        launch();
        AppActivity.clikWXLoginBt();
        evals();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信登录失败", shadowOf(dialog).getTitle().toString());
        assertEquals("请先安装微信", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void wechatLoginReachesTheGameWithPrices() throws Exception {
        AppActivity game = launch();
        // Two logins on the same game check that the second one goes through the same way as the
        // first.
        for (String user : new String[]{"ann", "bob"}) {
            WXEntryActivity activity = answerLogin(BaseResp.ErrCode.ERR_OK, user);
            JSONObject login = awaitLogin();
            assertEquals(user, login.getString("nickName"));
            assertEquals("u-" + user, login.getString("openId"));
            assertEquals("1", login.getString("rolePlant"));
            assertEquals(1800, login.getInt("quarterVipPrice"));
            assertEquals(4800, login.getInt("yearVipPrice"));
            assertEquals(9800, login.getInt("foreverVipPrice"));
            // The session id the game receives as identi must also be saved under the login
            // preference key.
            assertEquals(login.getString("identi"), game.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, 0)
                    .getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, ""));
            // The entry activity closes itself once the login is done; the loading call and the
            // success broadcast are checked after that.
            await(activity::isFinishing);
            assertTrue(evals().contains("cc.AndroidCallBack.pullLoding()"));
            assertTrue(broadcasts().contains(AppConstants.ACTION_ID_WECHAT_LOGIN_SUCCESS));
            clearLog();
        }
    }

    @Test
    public void wechatLoginCancelledOrDeniedCloses() {
        assertTrue(answerLogin(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertTrue(answerLogin(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        assertTrue(evals().isEmpty());
    }

    @Test
    public void failedTokenRequestIsALoginFailure() throws Exception {
        tokenFails = true;
        WXEntryActivity activity = answerLogin(BaseResp.ErrCode.ERR_OK, "eve");
        // The toast comes after the HTTP round trip on another thread, so the test polls for it
        // instead of checking once.
        await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        assertEquals(List.of("cc.AndroidCallBack.pullLoding()"), evals());
    }

    @Test
    public void wechatLoginFailuresAreShownAndClose() throws Exception {
        // the user info request answers with an error
        WXEntryActivity activity = answerLogin(BaseResp.ErrCode.ERR_OK, "gone");
        await(activity::isFinishing);
        assertEquals("系统错误，请稍后重试!", ShadowToast.getTextOfLatestToast());
        // the server drops the price request (login takes the next handle, the prices the one after)
        RedApi.getInstance().interruptCommand(RedApi.getInstance().obtainHandle() + 2);
        activity = answerLogin(BaseResp.ErrCode.ERR_OK, "dan");
        await(activity::isFinishing);
        assertEquals("登录失败，请检查网络连接，然后重试!", ShadowToast.getTextOfLatestToast());
        // Each failed login sends the game exactly one pullLoding call, two in total, and neither
        // sends the success broadcast.
        assertEquals(List.of("cc.AndroidCallBack.pullLoding()", "cc.AndroidCallBack.pullLoding()"), evals());
        assertFalse(broadcasts().contains(AppConstants.ACTION_ID_WECHAT_LOGIN_SUCCESS));
    }

    @Test
    public void wechatPayWithoutWeChatAsksToInstallIt() {
        launch();
        AppActivity.getWeChatPrePayId("1");
        evals();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信支付失败", shadowOf(dialog).getTitle().toString());
        assertEquals("请先安装微信", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Like answerLogin, but delivers a payment answer that carries only an error code.
     */
    private static WXPayEntryActivity answerPay(int errCode) {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        activity.onResp(resp);
        return activity;
    }

    @Test
    public void wechatPayAnswerReachesTheGame() {
        WXPayEntryActivity activity = answerPay(0);
        assertTrue(activity.isFinishing());
        assertTrue(broadcasts().contains(AppConstants.ACTION_ID_WECHAT_PAY_SUCCESS));
        assertEquals(activity.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("cc.AndroidCallBack.paySuccess()"), evals());

        // Code -2 maps to the cancel toast and -1 to the failure toast; neither adds a game call,
        // so the only one recorded is still paySuccess.
        assertEquals(activity.getString(R.string.pay_canceled), toastOf(answerPay(-2)));
        assertEquals(activity.getString(R.string.pay_failed), toastOf(answerPay(-1)));
        assertEquals(List.of("cc.AndroidCallBack.paySuccess()"), evals());
    }

    /**
     * Asserts that the activity has closed, then returns the latest toast text.
     */
    private static String toastOf(WXPayEntryActivity activity) {
        assertTrue(activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
