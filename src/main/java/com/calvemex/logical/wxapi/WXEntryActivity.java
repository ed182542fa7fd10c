/*
 * Completes a WeChat login once the OpenSDK returns an authorization result: onCreate hands the
 * launching intent to the SDK, which calls onResp. On success, requestAccessToken exchanges the
 * code for an access token over HTTP, then fetches the user profile. A background thread then logs
 * in through RedApi and fetches VIP prices, and the combined result is pushed into the Cocos
 * JavaScript layer on the GL thread. Outcome codes travel through the handler to
 * showResultMessage, which broadcasts success or shows a toast, then closes the activity. The
 * unionId and openId fields are written by the profile callback and read by the login thread.
 */
package com.calvemex.logical.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.xlink.redsdk.RedApi;

import java.lang.ref.WeakReference;

import org.cocos2dx.javascript.AppConstants;
import org.cocos2dx.javascript.util.OkHttpUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private WXEntryActivity activity = null;
	/**
	 * Holds the activity only through a weak reference, so queued result messages do not keep a
	 * finished activity reachable.
	 */
	private WeakActivityHandler handler = new WeakActivityHandler(this);
	/**
	 * Codes passed as Message.what and matched in showResultMessage; any value outside 0 to 5
	 * returns there without finishing the activity.
	 */
	private final int msgSuccess = 0;
	private final int msgLoginFailed = 1;
	private final int msgBusy = 2;
	private final int msgRestricted = 3;
	private final int msgSystemError = 4;
	private final int msgUnknownError = 5;
	/**
	 * The unionid from the profile, not the openid, is sent to RedApi and to the JS layer as the
	 * player's openId.
	 */
	private String unionId;
	private String openId;
	
	// 用授权 code 换取 access_token，拉取微信个人信息后登录游戏服务器并获取 vip 价格
	private void requestAccessToken(String code){
		// First step of the chain: parses the token response and, only if both fields are present,
		// issues the profile request.
		OkHttpUtils.ResultCallback<String> getAccessTokenCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				String accessToken = null;
				String openid = null;
				// A missing key makes getString throw; the exception is only printed, so the null
				// check below turns it into msgSystemError.
				try {
					JSONObject userJson = new JSONObject(response);
					accessToken = userJson.getString("access_token");
					openid = userJson.getString("openid");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(accessToken == null || openid == null) {
					handler.sendEmptyMessage(msgSystemError);
					return;
				}
				// 创建一个拼接好的url字符串，用于查出个人信息
				String urlPersonalInfo = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openid;
				Log.i("WXEntryActivity", "个人信息拉起来了");
				OkHttpUtils.ResultCallback<String> getPersonalInfoCallback = new OkHttpUtils.ResultCallback<String>() {
					@Override
					public void onSuccess(String response) {
						//  获取个人信息成功的回调
						try {
							// Any missing field, including unionid, throws here and ends the login
							// with msgSystemError before the login thread is started.
							JSONObject userJson = new JSONObject(response);
							openId = userJson.getString("openid");
							String nickname = userJson.getString("nickname");
							String avatar = userJson.getString("headimgurl");
							// 获取unionid
							unionId = userJson.getString("unionid");

							Log.i("WXEntryActivity", "得到个人信息");
							Log.i("WXEntryActivity", userJson.toString());
							// execCommand returns its JSON response directly, so both RedApi
							// commands run one after the other on this new thread rather than in
							// the HTTP callback.
							new Thread(new Runnable() {
								@Override
								public void run() {
									JSONObject msg = new JSONObject();
									try {
										Log.i("WXEntryActivity", "跟服务器握握手");
										msg.put("cmd", "login"); // 向 SDK 发送登录请求，登录方式根据参数 type 决定
										msg.put("appId", AppConstants.RED_APP_ID);
										msg.put("appSecret", AppConstants.RED_APP_SECRET);
										msg.put("type", 0);
										// 使用 unionid
										msg.put("openId", unionId);
										msg.put("avatar", avatar); // 微信的头像 url
										msg.put("nickName", nickname); // 微信的昵称
										
										// Each command gets its own freshly obtained handle.
										int loginCmdHandle = RedApi.getInstance().obtainHandle();
										String response = RedApi.getInstance().execCommand(loginCmdHandle, msg.toString());
										
										if (response == null) {
											handler.sendEmptyMessage(msgLoginFailed);
										} else {
											JSONObject jsonResp = new JSONObject(response);
											// 0 continues to the VIP price request, -5 maps to
											// msgBusy, -9 to msgRestricted and any other code to
											// msgSystemError.
											int errCode = jsonResp.getInt("errCode");
											if (errCode == 0) {
												Log.i("WXEntryActivity", "跟服务器握成功");
												JSONObject jsonCmdResult = jsonResp.getJSONObject("cmdResult");
												String sessionId = jsonCmdResult.getString("sessionId");
												String nickName = jsonCmdResult.getString("nickName");
												String headimgurl = jsonCmdResult.getString("avatar");
												int vipLevel = jsonCmdResult.getInt("vipLevel");
												
												Log.i("WXEntryActivity", "jsonCmdResult=");
												
												// 将返回来的，存到 SP 接口里面
												SharedPreferences sp = WXEntryActivity.this.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = sp.edit();
												editor.putString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, sessionId);
												editor.putString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, headimgurl);
												editor.putString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, nickName);
												editor.putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, vipLevel);
												editor.apply();

												Log.i("WXEntryActivity", "再次跟服务器握成功获取vip 的价格");
												//获取 Vip 的价格
												JSONObject vipPriceRequestJson = new JSONObject();
												vipPriceRequestJson.put("cmd", "getVipPrice");
												vipPriceRequestJson.put("appId", AppConstants.RED_APP_ID);
												vipPriceRequestJson.put("quarterVipGoodsId", "201900000001"); // 季度Vip会员商品id
												vipPriceRequestJson.put("yearVipGoodsId", "201900000002"); // 年Vip会员商品id
												vipPriceRequestJson.put("foreverVipGoodsId", "201900000003"); // 永久Vip会员商品id
												int vipPriceCmdHandle = RedApi.getInstance().obtainHandle();
												String vipPriceResponse = RedApi.getInstance().execCommand(vipPriceCmdHandle, vipPriceRequestJson.toString());

												// A null price response ends with msgLoginFailed and
												// a nonzero errCode with msgSystemError; in both
												// cases the JS callback is never called and
												// msgSuccess is not sent, even though the session
												// was already saved.
												if(vipPriceResponse != null) {
													JSONObject vipPriceJsonResp = new JSONObject(vipPriceResponse);
													int vipPriceCode = vipPriceJsonResp.getInt("errCode");
													if (vipPriceCode == 0) {
														Log.i("WXEntryActivity", "获取vip价格成功");
														Log.i("WXEntryActivity", vipPriceJsonResp.toString());
														//vip价格在  cmdResult 里面
														JSONObject vipPriceJsonCmdResult = vipPriceJsonResp.getJSONObject("cmdResult");
														// 得到vip价格
														int quarterVipPrice = vipPriceJsonCmdResult.getInt("quarterVip");
														int yearVipPrice = vipPriceJsonCmdResult.getInt("yearVip");
														int foreverVipPrice = vipPriceJsonCmdResult.getInt("foreverVip");
														// Payload for the JS login callback; identi carries
														// the RedApi sessionId, and openId carries the
														// unionid.
														JSONObject loginResult = new JSONObject();
														loginResult.put("identi",sessionId);
														loginResult.put("nickName",nickName);
														loginResult.put("headimgurl",headimgurl);
														loginResult.put("vipLevel",vipLevel);
														//  加上从服务器中拿到的数据
														loginResult.put("quarterVipPrice",quarterVipPrice);
														loginResult.put("yearVipPrice",yearVipPrice);
														loginResult.put("foreverVipPrice",foreverVipPrice);

														loginResult.put("rolePlant","1");
														// 这里传的是 unionid
														loginResult.put("openId",unionId); 

														Log.i("WXEntryActivity", "开始返回给我了哈！！！");
														Log.i("WXEntryActivity", "openid==" + unionId);
														// evalString has to run on the Cocos GL thread, not
														// on this worker thread.
														Cocos2dxHelper.runOnGLThread(new Runnable() {
															@Override
															public void run() {
																// 转义反斜杠和单引号，避免拼进 JS 单引号字符串时被截断
																String loginJson = String.valueOf(loginResult)
																		.replace("\\", "\\\\").replace("'", "\\'");
																// For example, a nickname a'b is embedded as a\'b,
																// so the whole JSON stays inside one single-quoted
																// JS argument.
																Cocos2dxJavascriptJavaBridge.evalString(
																		"cc.AndroidCallBack.LoginCallBack('" + loginJson +"')");
															}
														});
													} else {
														handler.sendEmptyMessage(msgSystemError);
														return;
													}
												} else {
													handler.sendEmptyMessage(msgLoginFailed);
													return;
												}
												// 通知主线程
												handler.sendEmptyMessage(msgSuccess);

												Log.i("WXEntryActivity", "跑回程序里面去赋值结束登录流程！！！");

											} else if (errCode == -5) {
												handler.sendEmptyMessage(msgBusy);
											} else if (errCode == -9) {
												handler.sendEmptyMessage(msgRestricted);
											} else {
												handler.sendEmptyMessage(msgSystemError);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(msgUnknownError);
									}
								}
							}).start();

						}catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(msgSystemError);
						}
					}
					// HTTP failures bypass the handler: they show a toast and finish directly from
					// the callback.
					@Override
					public void onFailure(Exception e) {
						// 获取个人信息失败的回调
						Toast.makeText(WXEntryActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
						finish();

					}
				};
				OkHttpUtils.get(urlPersonalInfo, getPersonalInfoCallback);
			}
			@Override
			public void onFailure(Exception e) {
				// 获取token失败的回调
				Toast.makeText(WXEntryActivity.this, "登录失败",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		// 拼接字符串，用于拿 access_token
		String urlAccessToken = "https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "appid=" + AppConstants.WEAPP_ID
				+ "&secret=" + AppConstants.WEAPP_SECRET
				+ "&code=" + code
				+ "&grant_type=authorization_code";
		Log.i("WXEntryActivity", "用户数据的url：");
		OkHttpUtils.get(urlAccessToken, getAccessTokenCallback);
	}

	private static class WeakActivityHandler extends Handler {
		private WeakReference<WXEntryActivity> activityRef;
		WeakActivityHandler(WXEntryActivity activity){
			this.activityRef = new WeakReference<WXEntryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WXEntryActivity activity = activityRef.get();
			activity.showResultMessage(msg);
		}
	}

	// 请求
	@Override
	public void onReq(BaseReq req) {

	}

	// 请求回调
	@Override
	public void onResp(BaseResp resp) {
		// Denial, cancellation and every other nonzero code simply close the activity without
		// notifying the JS layer.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
			case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				// Only ERR_OK responses are cast, so the cast relies on this activity receiving
				// login (SendAuth) results.
				String code = ((SendAuth.Resp) resp).code;
				Log.i("WXEntryActivity", "获取到access_token");
				// 用授权 code 去换取 access_token
				requestAccessToken(code);
				// Queued right after the exchange is started, so the JS side can show its loading
				// state while the requests run.
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(
								"cc.AndroidCallBack.pullLoding()");
					}
				});
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * Runs on the main thread, because the handler is created during construction; every known
	 * code ends with finish().
	 */
	public void showResultMessage(Message msg) {
		switch (msg.what) {
			// Success is announced by broadcast only, since the JS layer already received the
			// login payload.
			case msgSuccess:
				Intent intent = new Intent();
				intent.setAction(AppConstants.ACTION_ID_WECHAT_LOGIN_SUCCESS);
				sendBroadcast(intent);
				break;
			case msgLoginFailed:
				Toast.makeText(this, "登录失败，请检查网络连接，然后重试!",
						Toast.LENGTH_LONG).show();
				break;
			case msgBusy:
				Toast.makeText(this, "系统繁忙，请稍后重试!", Toast.LENGTH_LONG).show();
				break;
			case msgRestricted:
				Toast.makeText(this, "你已被系统限制登录，请联系客服！", Toast.LENGTH_LONG).show();
				break;
			case msgSystemError:
				Toast.makeText(this, "系统错误，请稍后重试!", Toast.LENGTH_LONG).show();
				break;
			case msgUnknownError:
				Toast.makeText(this, "发生未知错误!", Toast.LENGTH_LONG).show();
				break;
			// Unknown codes return early and leave the activity open.
			default:
				return;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("WXEntryActivity", "进来了11111");
		super.onCreate(savedInstanceState);
		// Fullscreen keeps this transient activity from showing the status bar over the game.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The third argument asks the SDK to check the signature of the WeChat app before
		// accepting intents.
		api = WXAPIFactory.createWXAPI(this, AppConstants.WEAPP_ID, true);
		// Dispatches the launching intent to onReq or onResp on this object.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Disables the exit transition so that the activity closes without a visible animation.
		overridePendingTransition(0, 0);//取消过渡动画
		super.onPause();
	}
}
