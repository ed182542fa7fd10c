/*
 * Receives WeChat Pay results: onCreate and onNewIntent pass their intent to the OpenSDK, which
 * calls onResp. For pay responses, success sends a broadcast, shows a toast, logs a wxpay
 * analytics event with device brand and model, and calls cc.AndroidCallBack.paySuccess on the GL
 * thread. Cancellation and failure show only a toast, and any pay response closes the activity.
 */
package com.calvemex.logical.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.calvemex.logical.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppConstants;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	public void onReq(BaseReq req) {

	}

	// 支付结果回调，成功时通知游戏
	@Override
	public void onResp(BaseResp resp) {

		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // 微信
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// 微信支付成功
				Intent pay_ok = new Intent();
				pay_ok.setAction(AppConstants.ACTION_ID_WECHAT_PAY_SUCCESS);
				sendBroadcast(pay_ok);
				Toast.makeText(WXPayEntryActivity.this, R.string.pay_success, Toast.LENGTH_LONG).show();
				Log.i("WXPayEntryActivity", "微信支付成功了哈1！！！！");

				// 微信支付，把手机品牌和型号记到埋点里面去
				Map<String, Object> logBrands = new HashMap<String, Object>();
				logBrands.put("BRAND", Build.BRAND);
				logBrands.put("MODEL", Build.MODEL);
				// Logs a wxpay analytics event carrying only the device brand and model.
				MobclickAgent.onEventObject(WXPayEntryActivity.this,  "wxpay", logBrands);

				// 直接向 cocos 注入js 代码脚本回调
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(
								"cc.AndroidCallBack.paySuccess()");
					}
				});


			}else {
				if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// 支付取消
					Toast.makeText(WXPayEntryActivity.this, R.string.pay_canceled, Toast.LENGTH_LONG).show();
					Log.i("WXPayEntryActivity","支付取消了");
				}else{  // 支付失败
					Toast.makeText(WXPayEntryActivity.this, R.string.pay_failed, Toast.LENGTH_LONG).show();
					Log.i("WXPayEntryActivity", "支付失败了");
				}
			}
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_pay_result);
		// Unlike the login activity, no signature-check flag is passed.
		api = WXAPIFactory.createWXAPI(this, AppConstants.WEAPP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the latest result when the activity is reused rather
		// than recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}


}
