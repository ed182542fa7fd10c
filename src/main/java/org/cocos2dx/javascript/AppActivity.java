/*
 * Hosts the Cocos2d-x game and serves as its native side: JavaScript calls the public static
 * methods through the JS-Java bridge, and answers go back by evaluating cc.AndroidCallBack.*
 * strings on the GL thread. Login (phone code, QQ, WeChat) and payment (WeChat app pay, Alipay,
 * WeChat QR code) requests run as blocking RedApi commands on worker threads. Each worker either
 * pushes its result to JavaScript or posts a message id to the static ActivityHandler, which calls
 * handleMsg on the main thread to show a toast or start a payment SDK. The static entry points
 * read currentActivity and mHandler, which onCreate sets only for the task-root instance, so
 * onCreate must have run first. The payment workers write the prepay id, sign, nonce and order
 * string into static fields before posting the success message that makes handleMsg read them.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.alipay.sdk.app.PayTask;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.calvemex.logical.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xlink.redsdk.RedApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.email.MyApplication;
import org.cocos2dx.javascript.email.SendMailUtil;
import org.cocos2dx.javascript.email.ShareUtils;
import org.cocos2dx.javascript.util.AliPayResult;
import org.cocos2dx.javascript.util.ITencentLoginListener;
import org.cocos2dx.javascript.widgets.ActivityLifecycleHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Besides the bridge methods, the activity forwards lifecycle callbacks to SDKWrapper, shows a
 * first-launch agreement dialog that gates analytics setup, and keeps the screen in sensor
 * landscape.
 */
public class AppActivity extends Cocos2dxActivity {

    private static final String TAG = "ssss";

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created lazily by clikWXLoginBt or getWeChatPrePayId and then reused for later WeChat login
     * and payment calls.
     */
    private static IWXAPI mIWXApi = null;
    /**
     * Created only in clikQQLoginBt; initQQOpenIdAndToken and getQQUserInfo dereference it, so
     * they depend on a QQ login having been started first.
     */
    private static Tencent mTencent = null;
    /**
     * Assigned in onCreate and read by nearly every static method, both for a Context and to reach
     * the instance message-id fields below.
     */
    private static AppActivity currentActivity = null;

    /**
     * Payment values that a worker thread writes before it posts the matching success message;
     * handleMsg and startWeChatPay read them afterwards on the main thread.
     */
    private static String mWechatPayTimestamp;
    private static String mWechatPayNonceStr;
    private static String mWechatPayPrepayId;
    private static String mWechatPaySign;
    private static String mAliPayOrderString;

    /**
     * The previous payment threads are kept so that a new request can interrupt and join the old
     * one before it starts its own thread.
     */
    private static Thread mGetWechatPrePayIdCmdThread;
    private static Thread mGetAliPayOrderInfoCmdThread;
    /**
     * RedApi handle of the most recent payment command; the WeChat and Alipay paths share it, so
     * either path interrupts whichever command obtained the handle last.
     */
    private static int mCmdHandle = 0;
    /**
     * Created in onCreate on the main thread, so messages that worker threads send through it are
     * handled on the main thread.
     */
    private static ActivityHandler mHandler = null;

    /**
     * Message ids for mHandler: the final int fields with constant values can serve as case labels
     * in handleMsg, and the static code reaches them through currentActivity.
     */
    private final int MSG_ID_LOGIN_SUCCESS = 0;
    private final int MSG_ID_LOGIN_FAIL_NETWORK_ERROR = 1;
    private final int MSG_ID_LOGIN_FAIL_SYS_BUSY = 2;
    private final int MSG_ID_LOGIN_FAIL_NO_PERMISSION = 3;
    private final int MSG_ID_LOGIN_FAIL_SYS_ERROR = 4;
    private final int MSG_ID_LOGIN_FAIL_PARAM_ERROR = 5;
    private final int MSG_ID_GET_WECHAT_PREPAY_ID_SUCCESS = 6;
    private final int MSG_ID_GET_ALIPAY_ORDER_STRING_SUCCESS = 7;
    private final int MSG_ID_CMD_FAIL_NETWORK_ERROR = 8;
    private final int MSG_ID_CMD_FAIL_SYS_BUSY = 9;
    private final int MSG_ID_CMD_FAIL_UNKNOWN_ERROR = 10;
    private final int MSG_ID_CMD_FAIL_ALREADY_VIP = 11;

    /**
     * Unlike the other ids, this message carries the Alipay result map in msg.obj.
     */
    private final int MSG_ID_ALI_PAY_RESULT = 12;

    /**
     * Fixed flags that getHandPainted, getLockState and getvipCountDown send to JavaScript wrapped
     * in quotes, so the script receives "1" or "0" as strings.
     */
    private static final int Hand_Painted = 1;
    private static final int VIP_LOCK_CONTENT = 0;
    private static final int vipCountDown = 1;

    /**
     * Inserted into the script without quotes, so JavaScript receives a boolean literal.
     */
    private static boolean isguangao = true;
    /**
     * Parsed in onCreate with the pattern yyyyMMddHHmmss in the device's default time zone; the
     * current time is compared with it to choose gameMoreShow.
     */
    public static final String AdDATA = "20220810180000";

    /**
     * Starts at 1 and is overwritten in onCreate: 1 once the current time is past AdDATA, 0 before
     * that; gameMoreState reports it.
     */
    private  static  int gameMoreShow = 1;

    private  static  final  int ifSatisfied = 0;
    private  static  final  int ifSatisfied1 = 1;

    private static final int ifMonthly = 0;

    /**
     * Reads the app_name string resource and hands it to JavaScript on the GL thread, where the
     * Cocos2d-x script engine runs; the text goes into the call between single quotes.
     */
    public static void setAppNameShow() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String appname = Cocos2dxActivity.getContext().getResources().getString(R.string.app_name);
                Log.i(TAG, "设置显示名字: appname:" +appname);
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.GetAppNameShow('"+appname+"')");
            }
        });

    }
    /**
     * Same pattern as setAppNameShow, for the app_yhxy string resource.
     */
    public static void setAppYhxyShow(){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String yhxy = Cocos2dxActivity.getContext().getResources().getString(R.string.app_yhxy);
                Log.i(TAG, "设置用户协议: yhxy:" );
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.GetAppYhxyShow('"+yhxy+"')");
            }
        });
    }
    /**
     * Same pattern, for the app_yszc string resource.
     */
    public static void setAppYszcShow(){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String yszc = Cocos2dxActivity.getContext().getResources().getString(R.string.app_yszc);
                Log.i(TAG, "设置隐私政策: yszc:" );
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.GetAppYszcShow('"+yszc+"')");
            }
        });
    }
    /**
     * Same pattern, for the app_yuedu string resource.
     */
    public static void setAppYueduShow(){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String yuedu = Cocos2dxActivity.getContext().getResources().getString(R.string.app_yuedu);
                Log.i(TAG, "设置阅读文案: yuedu:" );
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.GetAppYueduShow('"+yuedu+"')");
            }
        });
    }

    /**
     * Called from JavaScript when the agreement button is pressed; on the native side it only
     * logs.
     */
    public static void setAgreeAgreement() {
        Log.i(TAG, "调起jsb同意按钮回调");

    }
    /**
     * Posted through wxdl_handler when WeChat is not installed, so the alert is built on the
     * handler's thread and not on the bridge thread that detected the problem.
     */
    private static Runnable wxdl_taskRunnable = new Runnable() {
        @Override
        public void run() {
            new AlertDialog.Builder(currentActivity).setTitle("微信登录失败").setMessage("请先安装微信").show();
        }
    };

    /**
     * Same as wxdl_taskRunnable, with the payment failure title, used by getWeChatPrePayId.
     */
    private static Runnable wxdl_PayRunnable = new Runnable() {
        @Override
        public void run() {
            new AlertDialog.Builder(currentActivity).setTitle("微信支付失败").setMessage("请先安装微信").show();
        }
    };

    /**
     * Handler() binds to the Looper of the thread that runs the class's static initialization;
     * postDelayed with a zero delay only queues the runnable onto that Looper.
     */
    private static Handler wxdl_handler = new Handler();

    /**
     * Reports isguangao to JavaScript on the GL thread.
     */
    public static void setGuanggaoShow(){

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.GetGuanggaoShow("+isguangao+")");
                Log.i(TAG, "run: 设置广告按钮显示");
            }
        });
    }

    /**
     * Only logs; no ad is played here.
     */
    public static void localguanggao() {
        Log.d(TAG, "播放广告");
    }

    //验证码校验回调
    public static void setCodeCB(final String phoneNum, final String code) {
        // Sends the phone number and the code the user entered to RedApi as a
        // checkVerificationCode command. A success logs the user in through the phone path.
        Log.i("Red", "进来了1！！！！");
        // execCommand returns its reply synchronously, so the command runs on a new thread and
        // results come back through mHandler or runOnGLThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObjectLogin = new JSONObject();

                try {
                    jsonObjectLogin.put("cmd", "checkVerificationCode");
                    jsonObjectLogin.put("appId", AppConstants.RED_APP_ID);
                    jsonObjectLogin.put("phoneNum", phoneNum);
                    jsonObjectLogin.put("code", code);

                    Log.d("JSON", "phoneNum====" + phoneNum);
                    Log.d("JSON", "code====" + code);
                    int loginCmdHandle = RedApi.getInstance().obtainHandle();
                    String loginResp = RedApi.getInstance().execCommand(loginCmdHandle, jsonObjectLogin.toString());

                    // A null reply is treated as a network failure; any missing key or malformed
                    // reply throws JSONException and ends in the PARAM_ERROR toast.
                    if (loginResp == null) {
                        mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NETWORK_ERROR);
                    } else {
                        JSONObject jsonObjectLoginResp = new JSONObject(loginResp);
                        int errCode = jsonObjectLoginResp.getInt("errCode");
                        // errCode 0 stores the session and profile, then reports to JavaScript; -5
                        // shows the busy toast, -9 shows nothing, -17 shows the wrong-code toast,
                        // and any other value shows the system-error toast.
                        if (errCode == 0) {
                            JSONObject jsonObjectLoginCmdResp = jsonObjectLoginResp.getJSONObject("cmdResult");
                            final String sessionId = jsonObjectLoginCmdResp.getString("sessionId");
                            final String headImgUrl = jsonObjectLoginCmdResp.getString("avatar");
                            final String nickName = jsonObjectLoginCmdResp.getString("nickName");
                            final int vipLevel = jsonObjectLoginCmdResp.getInt("vipLevel");
                            // The session id stored here is what the payment and QR-code commands
                            // later read back as sessionId; apply() writes asynchronously.
                            SharedPreferences.Editor editor = currentActivity.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, MODE_PRIVATE).edit();
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, sessionId);
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, headImgUrl);
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, nickName);
                            editor.putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, vipLevel);
                            editor.apply();

                            //回调给游戏的json
                            JSONObject jsonObj = new JSONObject();
                            // The game always gets the fixed nickname "手机用户", an empty avatar and
                            // rolePlant "3" for phone logins, whatever profile the server
                            // returned; unlike locteShakeHands, no LOGIN_SUCCESS message is sent.
                            jsonObj.put("identi", sessionId);
                            jsonObj.put("nickName", "手机用户");
                            jsonObj.put("headimgurl", "");
                            jsonObj.put("vipLevel", vipLevel);
                            jsonObj.put("vipP", "1");
                            jsonObj.put("phoneNum", phoneNum);
                            jsonObj.put("rolePlant", "3");
                            Log.i("WXEntryActivity", "手机登录回调了！！！");

                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The JSON is wrapped in single quotes inside a script string,
                                    // so escapeJsString must escape its quotes and backslashes or
                                    // the payload would end the JS literal early.
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.LoginCallBack('" + escapeJsString(jsonObj.toString()) + "')");
                                }
                            });
                        } else if (errCode == -5) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_BUSY);
                        } else if (errCode == -9) {
                            // 无权限时不提示
                        }else if (errCode == -17) {
                            // Toasts must be shown on the UI thread, so the wrong-code toast is
                            // posted there from the worker.
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Cocos2dxActivity.getContext(),"验证码错误",Toast.LENGTH_LONG).show();
                                }
                            });
                        }else {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_PARAM_ERROR);
                }

            }
        }).start();
    }

    //手机验证码获取回调
    public static void getNumberphone(final String phoneNum) {
        // Asks RedApi to send a verification code to phoneNum with a getVerificationCode command;
        // the code is checked later by setCodeCB.
        Log.i("Red", "进来了1！！！！");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObjectLogin = new JSONObject();

                try {
                    jsonObjectLogin.put("cmd", "getVerificationCode");
                    jsonObjectLogin.put("appId", AppConstants.RED_APP_ID);
                    jsonObjectLogin.put("phoneNum", phoneNum);
                    Log.d("JSON", "phoneNum====" + phoneNum);
                    int loginCmdHandle = RedApi.getInstance().obtainHandle();
                    String loginResp = RedApi.getInstance().execCommand(loginCmdHandle, jsonObjectLogin.toString());
                    Log.d("Red", "loginResp:" + loginResp);

                    if (loginResp == null) {
                        mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NETWORK_ERROR);
                    } else {
                        JSONObject jsonObjectLoginResp = new JSONObject(loginResp);
                        int errCode = jsonObjectLoginResp.getInt("errCode");
                        // Success produces no callback or toast; only failures are reported,
                        // through the login message ids.
                        if (errCode == 0) {

                        } else if (errCode == -5) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_BUSY);
                        } else if (errCode == -9) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NO_PERMISSION);
                        } else {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_PARAM_ERROR);
                }

            }
        }).start();
    }

    /**
     * Finds the running-process entry whose pid equals this process's pid and returns its name;
     * the callers use this name as the package id in market links.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        // Reached when no entry matches, which yields a market link with an empty id.
        return "";
    }


    //去评论
    public static void GetGoodevaluatee(Activity context) {
        Log.i(TAG, "run: 調用1111111111");
        String pkg = getAppProcessName(context);
        Uri uri = Uri.parse(String.format("market://details?id=%s", pkg));
        // FLAG_ACTIVITY_NEW_TASK lets the market activity start as its own task apart from the
        // game's task.
        if (isIntentSafe(context, uri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(Cocos2dxActivity.getContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    //去评论
    public static void GetGoodevaluate(String str) {
        Log.i(TAG, str);
        Log.i(TAG, "jsb被拉去来了");
        try {
            String pkg = getAppProcessName(Cocos2dxActivity.getContext());
            Uri uri = Uri.parse("market://details?id=" + pkg);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Cocos2dxActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(Cocos2dxActivity.getContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Returns true when at least one activity resolves an ACTION_VIEW intent for the uri, so
     * startActivity will not fail for lack of a handler.
     */
    public static boolean isIntentSafe(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    //保存图片到相册
    public static void localbaocun(final String imagePath, final String imageName) {
        Log.d("图片地址", imagePath);
        Log.d("图片名称", imageName);
        if (!checkAndRequestPermission()) {
            return;
        }

        // Decodes the whole file into memory; the bitmap is then re-encoded, not copied byte for
        // byte.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);

        // The file goes into a fixed folder under external storage, named by the current
        // millisecond count, for example 1234567.jpg; imageName is only logged.
        File imgFile = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!imgFile.exists())
            imgFile.mkdir();
        long timeStamp = System.currentTimeMillis();
        String fileName = timeStamp + ".jpg";
        imgFile = new File(imgFile, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            // JPEG at quality 100, the highest setting, written to the file created above.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // insertImage adds the written file to the MediaStore gallery under fileName as title.
            MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getContentResolver(), imgFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The scanner broadcast asks the media scanner to index the new file so gallery apps see
        // it.
        Cocos2dxActivity.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imgFile.getAbsolutePath())));
    }

    //判断是否有权限
    @TargetApi(23)
    private static boolean checkAndRequestPermission() {
        // Collects the missing storage permissions. It returns true only when both are granted;
        // otherwise it starts an asynchronous request with code 1024 and returns false at once.
        // @TargetApi(23) is there because checkSelfPermission and requestPermissions exist only
        // from API 23.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(Cocos2dxActivity.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(Cocos2dxActivity.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // 权限都已经有了
        if (lackedPermission.size() == 0) {
            return true;
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            Cocos2dxHelper.getActivity().requestPermissions(requestPermissions, 1024);
        }
        return false;
    }


    /**
     * Shares the image at imagePath through the system chooser, after the same permission gate as
     * localbaocun.
     */
    public static void localshare(final String imagePath, final String imageName) {
        Log.d("图片地址", imagePath);
        Log.d("图片名称", imageName);
        if (!checkAndRequestPermission()) {
            return;
        }

        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        Log.d(TAG, "文件: " +bmp);
        Intent intent = new Intent();
        // The URI permission flags let the app picked in the chooser read the content Uri that
        // saveBitmap returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/");
        intent.putExtra(Intent.EXTRA_STREAM, saveBitmap(bmp, imageName));
        Intent chooser = Intent.createChooser(intent, "分享图片");
        Cocos2dxActivity.getContext().startActivity(chooser);
    }

    /**
     * Writes bm as JPEG quality 90 to a fixed folder under external storage as imgname plus
     * ".jpg", replacing any file with that name, and returns a Uri for sharing, or null when
     * writing fails.
     */
    private static Uri saveBitmap(Bitmap bm, String imgname) {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/renji/";

        File tmpDir = new File(path);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        try {


            File img = new File(path, imgname + ".jpg");

            if (!img.exists()) {
                img.createNewFile();
                Log.d(TAG, " 创建文件:");

            }
            FileOutputStream fos = new FileOutputStream(img);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N  && Cocos2dxActivity.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                String imageUrl = MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getContentResolver() ,  img.getAbsolutePath() , img.getName() ,  null);
                uri = Uri.parse(imageUrl);
            } else {
                //兼容Android7.0之前版本
                uri = Uri.fromFile(img);
            }

            Log.d(TAG, "保存成功 :" +uri);
            return uri;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "保存错误1 ");

            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "保存错误2 ");

            e.printStackTrace();
        }
        return null;

    }


    //意见反馈发件邮箱，授权码

    public static void localfeedback(final String feedback, final String contact) {
        // Stores the sender account settings (address, authorization value, host, port) under
        // fixed keys in ShareUtils, then calls SendMailUtil.send with a fixed recipient, the
        // feedback text and the contact.
        Log.d("意见内容", feedback);
        Log.d("联系方式", contact);

        ShareUtils.putString(MyApplication.getInstance(), "FROM_ADD", "feedback.sender@mail.example");//发件人邮箱
        ShareUtils.putString(MyApplication.getInstance(), "FROM_PSW", "YOUR_SMTP_AUTH_CODE");//授权码
        ShareUtils.putString(MyApplication.getInstance(), "HOST", "smtp.qq.com");//主机地址
        ShareUtils.putString(MyApplication.getInstance(), "PORT", "587");//端口

        SendMailUtil.send("feedback.inbox@mail.example", feedback, contact);

    }


    /**
     * Starts another installed app by its launcher intent; getLaunchIntentForPackage returns null
     * when the package is absent or has no launcher activity, and then nothing happens.
     */
    public static void openAppCall(final String packageName) {
        Log.d("Red", "openAppCall进来了！！！");
        PackageManager packageManager = currentActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Cocos2dxActivity.getContext().startActivity(intent);
        }

    }

    /**
     * Checks whether packageName is installed and returns {"stateNum":…,"cunzai":true/false} to
     * JavaScript through getApkIntallCall. stateNum comes back unchanged, so the script can match
     * the reply to its request.
     */
    public static void cheeckApkIntall(final String stateNum, final String packageName) {
        Log.d("Red", "cheeckApkIntall进来了！！！");
        boolean cunzai = isApkInstalled(currentActivity, packageName);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("stateNum", stateNum);
            jsonObj.put("cunzai", cunzai);
            Log.d("Red", "cunzai===" + jsonObj);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.getApkIntallCall('" + escapeJsString(jsonObj.toString()) + "')");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    //判断app是否安装
    public static boolean isApkInstalled(Context mContext, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Opens the market page for packageName; if no market app can handle the link, it shows a
     * toast instead.
     */
    public static void downApkcall(final String packageName, final String downloadLink) {

        Log.d("Red", "downApkcall进来了！！！");

        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Cocos2dxActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(Cocos2dxActivity.getContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Sends the vipCountDown constant to JavaScript as a quoted string.
     */
    public static void getvipCountDown() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.getvipCountDown('" + vipCountDown + "')");
            }
        });
    }

    /**
     * Sends Hand_Painted to JavaScript as a quoted string.
     */
    public static void getHandPainted() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "设置隐私政策: yszc:");
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.getHandPainted('" + Hand_Painted + "')");
            }
        });
    }

    /**
     * Sends the gameMoreShow value chosen in onCreate; calls made before onCreate see the default
     * 1.
     */
    public static void gameMoreState() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.gameMoreState('" + gameMoreShow + "')");
            }
        });
    }

    /**
     * Sends VIP_LOCK_CONTENT to JavaScript as a quoted string.
     */
    public static void getLockState() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "设置隐私政策: yszc:");
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.GetLockStateCall('" + VIP_LOCK_CONTENT + "')");
            }
        });
    }

    /**
     * Sends ifSatisfied as a quoted string.
     */
    public static void getSatisfied() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.getSatisfied('" + ifSatisfied + "')");
            }
        });
    }

    /**
     * Sends ifSatisfied1 as a quoted string.
     */
    public static void getSatisfied1() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.getSatisfied1('" + ifSatisfied1 + "')");
            }
        });
    }

    /**
     * Sends ifMonthly as a quoted string.
     */
    public static void getVipMonthly() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.getVipMonthly('" + ifMonthly + "')");
            }
        });
    }

    /**
     * Reports the device class to JavaScript: "0" when the screen size bucket is LARGE or XLARGE,
     * "1" otherwise.
     */
    public static void getadapt() {
        //获取目标


        int ScreenLayout = (currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // Masking leaves only the size bucket, and the bucket constants grow with size, so >=
        // LARGE also covers XLARGE; a typical phone reports NORMAL and gets "1".
        boolean isPad = ScreenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.d(TAG, "isPad:" + isPad);
        String mubiao = "0";

        if (isPad == true) {
            mubiao = "0";
        } else {
            mubiao = "1";
        }

        Log.d(TAG, "mubiao=:" + mubiao);
        // The value is copied into a final local so the GL-thread runnable can capture it.
        final String adaptValue = mubiao;
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.getadaptCallBack('" + adaptValue + "')");
            }
        });
    }

    //设置埋点
    public static void setBuriedPoint(String event) {
        // Every custom analytics event carries the device brand and model as extra attributes;
        // currentActivity must already be set.
        Map<String, Object> map = new HashMap<>();
        map.put("BRAND", Build.BRAND);
        map.put("MODEL", Build.MODEL);
        MobclickAgent.onEventObject(currentActivity, event, map);
    }

    // 入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the task-root check, so the Cocos2d-x setup in the parent
        // class happens even for an instance that returns early.
        super.onCreate(savedInstanceState);

        // A second instance that is not the task root skips all setup below, including the
        // assignment of currentActivity and mHandler; onDestroy makes the same check.
        if (!this.isTaskRoot()) {
            return;
        }
        Log.i("onCreate","修改版本1");
        // 程序打开次数
        boot_count = SettingsValus.getValusInt(AppActivity.this, "boot_count", 0);

        // A stored count of 0 means the agreement has never been accepted, so the dialog is shown
        // and analytics setup waits for the OK button; any other value initializes analytics at
        // once.
        if (boot_count == 0) {
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_xieyi_yinsi_style, null);
            final TextView contentText = v.findViewById(R.id.tv_content);
            contentText.setText(getString(R.string.summary));


            final TextView titleText = v.findViewById(R.id.tv_title);

            // show() is called before the size change because getWindow() of a freshly built
            // dialog gets its final attributes only once the dialog is created.
            final Dialog dialog = new AlertDialog.Builder(AppActivity.this, R.style.AlertDialog).setView(v).show();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;//获取屏幕宽
            int screenhight = dm.heightPixels;//获取屏幕高
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width is two thirds of the longer side and height is the shorter side minus 80, in
            // either orientation; for 1920x1080 or 1080x1920 this gives width 1280 and height
            // 1000.
            if (screenWidth > screenhight) {
                params.width = screenWidth * 2 / 3;
                params.height = screenhight - 80;
            } else {
                params.width = screenhight * 2 / 3;
                params.height = screenWidth - 80;

            }
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Tapping outside cannot dismiss the dialog, so the user has to pick one of the
            // buttons.
            dialog.setCanceledOnTouchOutside(false);

            Button cancelButton = v.findViewById(R.id.tv_cancle);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Declining closes the activity and leaves boot_count at 0, so the dialog
                    // appears again on the next launch.
                    finish();
                    dialog.cancel();
                }
            });

            Button okButton = v.findViewById(R.id.tv_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting persists a non-zero boot_count so later launches skip the dialog,
                    // then starts Umeng analytics, which before this point is never started on a
                    // first launch.
                    dialog.cancel();
                    boot_count++;
                    SettingsValus.setValusInt(AppActivity.this, "boot_count", boot_count);
                    UMConfigure.init(AppActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                }
            });

            // Both links switch the same dialog's title and body text instead of opening new
            // screens.
            TextView userAgreementText = v.findViewById(R.id.useragreement);
            userAgreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    titleText.setText(getString(R.string.title_useragreement));
                    contentText.setText(getString(R.string.useragreement_content));
                }
            });
            TextView privacyText = v.findViewById(R.id.privacy);
            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleText.setText(getString(R.string.title_privacy));
                    contentText.setText(getString(R.string.privacy_content));
                }
            });

        } else {
            UMConfigure.init(AppActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }

        // SDKWrapper is initialized for the task-root instance only; the forwarded lifecycle
        // callbacks below then reach it.
        SDKWrapper.getInstance().init(this);

        // Static bridge calls that arrive before this point find currentActivity and mHandler
        // still null.
        currentActivity = this;
        mHandler = new ActivityHandler(currentActivity);

        // 比较时间
        Calendar orderCalendar = Calendar.getInstance();
        try {
            // On ParseException the calendar keeps the time from Calendar.getInstance(), a moment
            // before currentTime is read below.
            orderCalendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(AdDATA));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long orderTime = orderCalendar.getTimeInMillis();
        // 获取当前时间
        long currentTime = System.currentTimeMillis();
        // A device clock past the AdDATA moment gives 1, an earlier clock gives 0.
        if (currentTime > orderTime) {
            gameMoreShow = 1;
        } else {
            gameMoreShow = 0;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Landscape is requested on each resume, so the game returns to landscape after any screen
        // that changed the orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
    }

    /**
     * Each lifecycle callback below forwards to SDKWrapper; start, configuration change, restore
     * and save call it before super, while the others call super first.
     */
    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * An instance that returned early in onCreate never initialized SDKWrapper, so it also skips
     * the SDKWrapper teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!this.isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        Log.i("", "点击回头按钮了");
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);


        // Passes the result to the QQ SDK with mQQLoginListener, which is how a QQ authorization
        // started in clikQQLoginBt reaches onComplete or onError.
        Tencent.onActivityResultData(requestCode, resultCode, data, currentActivity.mQQLoginListener);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView,this);

        return glSurfaceView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of BACK are consumed by returning true, so the default
        // back handling does not run; JavaScript is told only on ACTION_UP, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            Log.d(TAG, "getRepeatCount :" + event.getAction());
            if(event.getAction() == KeyEvent.ACTION_UP){
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.AndroidCB()");
                        Log.i(TAG, "run: 調用");
                    }
                });
            }

            return true;
        }


        return super.dispatchKeyEvent(event);
    }


    /**
     * Escapes backslash, both quotes, CR, LF and U+2028/U+2029 so value can sit inside a quoted
     * JavaScript string; U+2028/U+2029 are line terminators in older JavaScript. For example
     * {"a":"O'N"} becomes {\"a\":\"O\'N\"}.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Passes id to LoginCallBack unchanged, evaluated on the calling thread.
     */
    public static void change(String id) {
        Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.LoginCallBack('" + id + "')");
    }

    /**
     * Creates the QQ SDK instance once, then starts authorization only when no valid session
     * exists; the outcome arrives through onActivityResult in mQQLoginListener.
     */
    public static void clikQQLoginBt() {
        Log.i("AppActivity", "jsbQQ方法");
        if (mTencent == null) {
            Log.i("AppActivity", "QQ开始注册");
            mTencent = Tencent.createInstance(AppConstants.QQ_APP_ID, currentActivity);
        }

        // getQQUserInfo logs out after a login, so the session is invalid next time and the
        // authorization screen is shown again; if it is still valid, this call does nothing.
        if (mTencent != null && !mTencent.isSessionValid()) {
            Log.i("AppActivity", "QQ拉起授权");
            mTencent.login(currentActivity, "all", currentActivity.mQQLoginListener);
        }
    }

    /**
     * Starts WeChat authorization after registering the app id once. If WeChat is missing, it
     * posts the alert and sends no request.
     */
    public static void clikWXLoginBt() {
        Log.i("AppActivity", "jsb微信方法");
        if (mIWXApi == null) {
            mIWXApi = WXAPIFactory.createWXAPI(currentActivity, AppConstants.WEAPP_ID);
            mIWXApi.registerApp(AppConstants.WEAPP_ID);
        }

        if (!mIWXApi.isWXAppInstalled()) {
            wxdl_handler.postDelayed(wxdl_taskRunnable, 0);
            return;
        }
        // Requests the snsapi_userinfo scope and uses the package name as the state value that
        // WeChat echoes back in its reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = currentActivity.getPackageName();
        mIWXApi.sendReq(req);
    }

    /**
     * Static login to the RedApi server with an identity from a third-party login. type is a
     * numeric string parsed before the request is built, and the reply goes to LoginCallBack.
     */
    public static void locteShakeHands(final String type, final String openId, final String headImgUrl, final String nickName) {
        Log.d("AppActivity", "本地和服务器握手一次");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObjectLogin = new JSONObject();
                int loginType = Integer.valueOf(type);

                try {
                    jsonObjectLogin.put("cmd", "login");
                    jsonObjectLogin.put("appId", AppConstants.RED_APP_ID);
                    jsonObjectLogin.put("appSecret", AppConstants.RED_APP_SECRET);
                    jsonObjectLogin.put("type", loginType);
                    jsonObjectLogin.put("openId", openId);
                    jsonObjectLogin.put("avatar", headImgUrl);
                    jsonObjectLogin.put("nickName", nickName);

                    int loginCmdHandle = RedApi.getInstance().obtainHandle();
                    String loginResp = RedApi.getInstance().execCommand(loginCmdHandle, jsonObjectLogin.toString());

                    if (loginResp == null) {
                        mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NETWORK_ERROR);
                    } else {
                        JSONObject jsonObjectLoginResp = new JSONObject(loginResp);
                        int errCode = jsonObjectLoginResp.getInt("errCode");
                        if (errCode == 0) {
                            JSONObject jsonObjectLoginCmdResp = jsonObjectLoginResp.getJSONObject("cmdResult");
                            final String sessionId = jsonObjectLoginCmdResp.getString("sessionId");
                            final String respHeadImgUrl = jsonObjectLoginCmdResp.getString("avatar");
                            final String respNickName = jsonObjectLoginCmdResp.getString("nickName");
                            final int vipLevel = jsonObjectLoginCmdResp.getInt("vipLevel");
                            SharedPreferences.Editor editor = currentActivity.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, MODE_PRIVATE).edit();
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, sessionId);
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, respHeadImgUrl);
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, respNickName);
                            editor.putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, vipLevel);
                            editor.apply();

                            //回调给游戏的json
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("identi", sessionId);
                            jsonObj.put("nickName", respNickName);
                            jsonObj.put("headimgurl", respHeadImgUrl);
                            jsonObj.put("vipLevel", vipLevel);
                            jsonObj.put("vipP", "1");
                            // rolePlant is the login type plus one, for example type "1" gives 2.
                            loginType++;
                            jsonObj.put("rolePlant", loginType);
                            jsonObj.put("openId", openId);
                            Log.i("WXEntryActivity", "QQ开始返回给我了哈！！！");

                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.LoginCallBack('" + escapeJsString(jsonObj.toString()) + "')");
                                }
                            });

                            // The JS callback is only queued on the GL thread, so it may run
                            // before or after this message is handled on the main thread.
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_SUCCESS);
                        } else if (errCode == -5) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_BUSY);
                        } else if (errCode == -9) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NO_PERMISSION);
                        } else {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_PARAM_ERROR);
                }

            }
        }).start();
    }

    private ITencentLoginListener mTencentLoginListener;

    /**
     * QQ authorization callbacks. On success the token must be stored before getQQUserInfo,
     * because the QQToken it reads carries the openid and access token set here; errors and
     * cancels are only logged.
     */
    public IUiListener mQQLoginListener = new IUiListener() {

        @Override
        public void onComplete(Object object) {
            Log.i("AppActivity", "成功授权");

            initQQOpenIdAndToken(object);
            // 获取用户信息
            getQQUserInfo();

            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("AppActivity", "pullLoding拉起界面！");
                    // JavaScript is told to show its loading screen right away, while the
                    // user-info request and the RedApi login are still pending.
                    Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.pullLoding()");
                }
            });

        }

        @Override
        public void onError(UiError e) {

            Log.i("AppActivity", "授权失败r==");
            Log.i("AppActivity", e.toString());

        }

        @Override
        public void onCancel() {

            Log.i("AppActivity", "取消了");
        }
    };

    /**
     * Copies openid, access_token and expires_in from the authorization JSON into mTencent; if any
     * key is missing, the JSONException leaves mTencent unchanged.
     */
    private void initQQOpenIdAndToken(Object object) {
        JSONObject jo = (JSONObject) object;
        try {
            Log.i("AppActivity", "获取qq标识");
            String openID = jo.getString("openid");
            String accessToken = jo.getString("access_token");
            String expires = jo.getString("expires_in");
            mTencent.setOpenId(openID);
            mTencent.setAccessToken(accessToken, expires);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the QQ profile asynchronously, then logs in to the RedApi server with login type 1
     * and the QQ openid. It logs out of QQ right afterwards, so the next clikQQLoginBt authorizes
     * again.
     */
    private void getQQUserInfo() {
        //qq登录成功后获取用户信息
        Log.i("AppActivity", "33333");
        QQToken qqToken = mTencent.getQQToken();
        Log.i("AppActivity","获取到token==");
        Log.i("AppActivity", qqToken.toString());
        UserInfo userInfo = new UserInfo(this, qqToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject usinfo = (JSONObject) o;
                try {
                    Log.i("AppActivity", "qq获取到信息了哈哈哈哈");
                    Log.i("AppActivity", usinfo.toString());
                    String nickname = usinfo.getString("nickname");
                    String headimgurl = usinfo.getString("figureurl_qq_1");
                    String unionId = mTencent.getOpenId();

                    loginToRedServer(1, unionId, headimgurl, nickname);
                    mTencent.logout(currentActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {

                // Failures show a toast with the about_me_login_qq_failed text and the SDK's error
                // message.
                String errorInfo = String.format(Locale.getDefault(), "%s:%s", getString(R.string.about_me_login_qq_failed), uiError.errorMessage);
                Toast.makeText(currentActivity, errorInfo, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * Picks length characters from a 62-character alphabet with index Math.round(random × 61),
     * which lies in 0..61; a random value of 0.5 gives 30.5, which rounds to 31 and picks 'F'.
     */
    private String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = (int) Math.round(Math.random() * 61);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    // 秒级时间戳，加8小时
    private String getTimeStamp() {
        // Integer division drops the milliseconds before the 28800 seconds are added; for example
        // 5000 ms gives "28805".
        return "" + (System.currentTimeMillis() / 1000 + 60 * 60 * 8);
    }

    /**
     * Runs WeChat app payment in two steps. A worker asks RedApi for a prepay id, signature and
     * nonce; on success the main thread's handleMsg calls startWeChatPay with those values.
     */
    public static void getWeChatPrePayId(final String str) {
        if (mIWXApi == null) {
            mIWXApi = WXAPIFactory.createWXAPI(currentActivity, AppConstants.WEAPP_ID);
        }
        if (!mIWXApi.isWXAppInstalled()) {
            wxdl_handler.postDelayed(wxdl_PayRunnable, 0);
            return;
        }
        // A previous request's command is interrupted and its thread joined on the calling thread
        // before the shared mCmdHandle is replaced; joining a thread that has already finished
        // returns at once.
        if (null != mGetWechatPrePayIdCmdThread) {
            RedApi.getInstance().interruptCommand(mCmdHandle);
            try {
                mGetWechatPrePayIdCmdThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mCmdHandle = RedApi.getInstance().obtainHandle();
        mGetWechatPrePayIdCmdThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            // The timestamp is kept in a static field so the value sent to the
                            // server is the same one startWeChatPay later puts into PayReq.
                            mWechatPayTimestamp = currentActivity.getTimeStamp();
                            String goodsID = null;
                            // Only "1", "2" and "3" map to goods ids; any other value leaves
                            // goodsID null.
                            if (str.equals("1")) {
                                goodsID = "201900000001";
                            } else if (str.equals("2")) {
                                goodsID = "201900000002";
                            } else if (str.equals("3")) {
                                goodsID = "201900000003";
                            }

                            String nonceStr = currentActivity.getRandomString(16);
                            // The session id comes from the login preferences written by the login
                            // flows; it falls back to "" when no login has been stored.
                            String sessionID = currentActivity.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, MODE_PRIVATE).getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, "");
                            jsonObj.put("cmd", "genWeChatPrePayId");
                            jsonObj.put("sessionId", sessionID);
                            jsonObj.put("appId", AppConstants.RED_APP_ID);
                            jsonObj.put("goodsId", goodsID);
                            jsonObj.put("nonce_str", nonceStr);
                            jsonObj.put("timestamp", mWechatPayTimestamp);
                            String jsonStr = RedApi.getInstance().execCommand(mCmdHandle, jsonObj.toString());
                            if (null == jsonStr) {
                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_NETWORK_ERROR);
                                return;
                            }

                            JSONObject jsonObjResp = new JSONObject(jsonStr);
                            int errCode = jsonObjResp.getInt("errCode");
                            if (errCode == 0) {
                                // All three values are stored before the success message is sent,
                                // because handleMsg reads them from the static fields as soon as
                                // it runs.
                                mWechatPayPrepayId = jsonObjResp.getJSONObject("cmdResult").getString("prepay_id");
                                mWechatPaySign = jsonObjResp.getJSONObject("cmdResult").getString("sign");
                                mWechatPayNonceStr = jsonObjResp.getJSONObject("cmdResult").getString("nonce_str");

                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_GET_WECHAT_PREPAY_ID_SUCCESS);
                            } else if (errCode == -12) {
                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_ALREADY_VIP);
                            } else {
                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_UNKNOWN_ERROR);

                        }

                    }
                });
        mGetWechatPrePayIdCmdThread.start();

    }

    /**
     * Builds a WeChat PayReq from the server's prepay id and sign plus the stored nonce and
     * timestamp, with the fixed package value "Sign=WXPay". The checkArgs and sendReq results are
     * only logged; the payment result is not handled in this class.
     */
    private void startWeChatPay(String sign, String prepayId) {

        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, AppConstants.WEAPP_ID);

        PayReq request = new PayReq();
        request.appId = AppConstants.WEAPP_ID;
        request.partnerId = AppConstants.WEPAY_PARTNER_ID;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = mWechatPayNonceStr;
        request.timeStamp = mWechatPayTimestamp;
        request.sign = sign;
        boolean checkArgsRet = request.checkArgs();

        boolean sendReqRet = msgApi.sendReq(request);
        Log.d("xiao", "checkArgsRet:" + checkArgsRet);
        Log.d("xiao", "sendReqRet:" + sendReqRet);
    }

    /**
     * Alipay counterpart of getWeChatPrePayId: a worker gets a signed order string from RedApi,
     * and the main thread's handleMsg passes it to startAliPay.
     */
    public static void getAliPayOrderInfo(final String str) {
        Log.i("AppActivity", "getAliPayOrderInfo进来了");
        if (mGetAliPayOrderInfoCmdThread != null) {
            RedApi.getInstance().interruptCommand(mCmdHandle);
            try {
                mGetAliPayOrderInfoCmdThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mCmdHandle = RedApi.getInstance().obtainHandle();

        mGetAliPayOrderInfoCmdThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            String goodsID = null;
                            if (str.equals("1")) {
                                goodsID = "201900000001";
                            } else if (str.equals("2")) {
                                goodsID = "201900000002";
                            } else if (str.equals("3")) {
                                goodsID = "201900000003";
                            }
                            String sessionID = currentActivity.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, MODE_PRIVATE).getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, "");
                            jsonObj.put("cmd", "genAliPayOrder");
                            jsonObj.put("sessionId", sessionID);
                            jsonObj.put("appId", AppConstants.RED_APP_ID);
                            jsonObj.put("goodsId", goodsID);
                            String jsonStr = RedApi.getInstance().execCommand(mCmdHandle, jsonObj.toString());
                            if (null == jsonStr) {
                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_NETWORK_ERROR);
                                return;
                            }

                            JSONObject jsonObjResp = new JSONObject(jsonStr);
                            int errCode = jsonObjResp.getInt("errCode");
                            if (errCode == 0) {
                                // The order string from the server is handed to PayTask without
                                // further checks.
                                mAliPayOrderString = jsonObjResp.getJSONObject("cmdResult").getString("orderString");

                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_GET_ALIPAY_ORDER_STRING_SUCCESS);
                            } else if (errCode == -12) {
                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_ALREADY_VIP);
                            } else {
                                mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
                        }

                    }
                });
        mGetAliPayOrderInfoCmdThread.start();
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread; true asks the
     * SDK to show its loading indicator. The result map is posted to mHandler for handleMsg.
     */
    private void startAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AppActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = currentActivity.MSG_ID_ALI_PAY_RESULT;
                msg.obj = result;
                mHandler.sendMessage(msg);


            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Queries the user's VIP level for sessionId with a userInfo command. On success it stores the
     * session id and reports the level to fistProofreadCall when type is "1", otherwise to
     * checkVipCall.
     */
    public static void checkVipCallBack(final String sessionId, final String type) {
        Log.i("Red", "checkVipCallBack！");
        Log.i("Red", "checkVipCallBack！！type=" + type);


        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cmd", "userInfo");
                    jsonObject.put("appId", AppConstants.RED_APP_ID);
                    jsonObject.put("sessionId", sessionId);
                    int loginCmdHandle = RedApi.getInstance().obtainHandle();
                    String loginResp = RedApi.getInstance().execCommand(loginCmdHandle, jsonObject.toString());
                    Log.d("Red", "loginResp:" + loginResp);
                    if (loginResp == null) {
                        mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NETWORK_ERROR);
                    } else {
                        JSONObject jsonObjectLoginResp = new JSONObject(loginResp);
                        int errCode = jsonObjectLoginResp.getInt("errCode");
                        if (errCode == 0) {
                            Log.d("userInfo", "回调成功:");
                            SharedPreferences.Editor editor = currentActivity.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, MODE_PRIVATE).edit();
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, sessionId);
                            editor.apply();
                            JSONObject jsonObjectLoginCmdResp = jsonObjectLoginResp.getJSONObject("cmdResult");
                            // org.json's getString turns a numeric value into text, so a vipLevel
                            // of 2 reaches JavaScript as "2".
                            final String vipLevel = jsonObjectLoginCmdResp.getString("vipLevel");

                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (type.equals("1")) {
                                        Log.d("Red", "回调fistProofreadCall:" + vipLevel);
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.fistProofreadCall('" + escapeJsString(vipLevel) + "')");
                                    } else {
                                        Log.d("Red", "12122212===" + vipLevel);
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.checkVipCall('" + escapeJsString(vipLevel) + "')");
                                    }
                                }
                            });
                        } else if (errCode == -5) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_BUSY);
                        } else if (errCode == -9) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NO_PERMISSION);
                        } else {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_PARAM_ERROR);
                }

            }
        }).start();
    }

    //获取二维码
    public static void getcodeCallBack(final String codeID) {
        // Requests a WeChat native (QR code) order for goods "1", "2" or "3" and passes the
        // returned code_url to JavaScript's codeCallback; errCode -9 stays silent.
        Log.i("red", "开始获取二维码");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObjectLogin = new JSONObject();
                // The session is read before the try block, on the worker thread, from the
                // preferences that the login flows write.
                String sessionID = currentActivity.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, MODE_PRIVATE).getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, "");
                try {
                    String goodsId = null;
                    if (codeID.equals("1")) {
                        goodsId = "201900000001";
                    } else if (codeID.equals("2")) {
                        goodsId = "201900000002";
                    } else if (codeID.equals("3")) {
                        goodsId = "201900000003";
                    }
                    jsonObjectLogin.put("cmd", "genWeChatNativeOrder");
                    jsonObjectLogin.put("appId", AppConstants.RED_APP_ID);
                    jsonObjectLogin.put("sessionId", sessionID);
                    jsonObjectLogin.put("goodsId", goodsId);
                    int loginCmdHandle = RedApi.getInstance().obtainHandle();
                    String loginResp = RedApi.getInstance().execCommand(loginCmdHandle, jsonObjectLogin.toString());
                    Log.d("Red", "loginResp:" + loginResp);
                    if (loginResp == null) {
                        mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_NETWORK_ERROR);
                    } else {
                        JSONObject jsonObjectLoginResp = new JSONObject(loginResp);
                        int errCode = jsonObjectLoginResp.getInt("errCode");
                        if (errCode == 0) {
                            JSONObject jsonObjectLoginCmdResp = jsonObjectLoginResp.getJSONObject("cmdResult");
                            final String codeUrl = jsonObjectLoginCmdResp.getString("code_url");
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.codeCallback('" + escapeJsString(codeUrl) + "')");
                                }
                            });
                        } else if (errCode == -5) {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_BUSY);
                        } else if (errCode == -9) {
                            // 无权限时不提示
                        } else {
                            mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_SYS_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(currentActivity.MSG_ID_LOGIN_FAIL_PARAM_ERROR);
                }

            }
        }).start();
    }


    /**
     * Instance version of the RedApi login, used after a QQ login. Its parameters are copied into
     * final locals so the worker's anonymous Runnable can capture them.
     */
    private void loginToRedServer(int type, String openId, String headImgUrl, String nickName) {
        final int loginType = type;
        final String loginOpenId = openId;
        final String loginHeadImgUrl = headImgUrl;
        final String loginNickName = nickName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObjectLogin = new JSONObject();

                try {
                    jsonObjectLogin.put("cmd", "login");
                    jsonObjectLogin.put("appId", AppConstants.RED_APP_ID);
                    jsonObjectLogin.put("appSecret", AppConstants.RED_APP_SECRET);
                    jsonObjectLogin.put("type", loginType);
                    jsonObjectLogin.put("openId", loginOpenId);
                    jsonObjectLogin.put("avatar", loginHeadImgUrl);
                    jsonObjectLogin.put("nickName", loginNickName);
                    Log.i("WXEntryActivity", "openId====" + loginOpenId);

                    int loginCmdHandle = RedApi.getInstance().obtainHandle();
                    String loginResp = RedApi.getInstance().execCommand(loginCmdHandle, jsonObjectLogin.toString());

                    if (loginResp == null) {
                        mHandler.sendEmptyMessage(MSG_ID_LOGIN_FAIL_NETWORK_ERROR);
                    } else {
                        JSONObject jsonObjectLoginResp = new JSONObject(loginResp);
                        int errCode = jsonObjectLoginResp.getInt("errCode");
                        if (errCode == 0) {
                            JSONObject jsonObjectLoginCmdResp = jsonObjectLoginResp.getJSONObject("cmdResult");
                            final String sessionId = jsonObjectLoginCmdResp.getString("sessionId");
                            final String headImgUrl = jsonObjectLoginCmdResp.getString("avatar");
                            final String nickName = jsonObjectLoginCmdResp.getString("nickName");
                            final int vipLevel = jsonObjectLoginCmdResp.getInt("vipLevel");
                            SharedPreferences.Editor editor = AppActivity.this.getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, MODE_PRIVATE).edit();
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, sessionId);
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, headImgUrl);
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, nickName);
                            editor.putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, vipLevel);
                            editor.apply();

                            //回调给游戏的json
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("identi", sessionId);
                            jsonObj.put("nickName", nickName);
                            jsonObj.put("headimgurl", headImgUrl);
                            jsonObj.put("vipLevel", vipLevel);
                            jsonObj.put("vipP", "1");
                            // Unlike locteShakeHands, rolePlant is always "2" here, whatever the
                            // login type.
                            jsonObj.put("rolePlant", "2");
                            jsonObj.put("openId", loginOpenId);
                            Log.i("WXEntryActivity", "QQ开始返回给我了哈！！！");

                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.LoginCallBack('" + escapeJsString(jsonObj.toString()) + "')");
                                }
                            });

                            mHandler.sendEmptyMessage(MSG_ID_LOGIN_SUCCESS);
                        } else if (errCode == -5) {
                            mHandler.sendEmptyMessage(MSG_ID_LOGIN_FAIL_SYS_BUSY);
                        } else if (errCode == -9) {
                            mHandler.sendEmptyMessage(MSG_ID_LOGIN_FAIL_NO_PERMISSION);
                        } else {
                            mHandler.sendEmptyMessage(MSG_ID_LOGIN_FAIL_SYS_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_ID_LOGIN_FAIL_PARAM_ERROR);
                }

            }
        }).start();
    }

    /**
     * Runs on the main thread, delivered by ActivityHandler. Failures become toasts, and the two
     * payment-success ids start the matching payment SDK unless the activity is finishing.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_LOGIN_SUCCESS:
                if (null != mTencentLoginListener) {
                    mTencentLoginListener.onLoginSuccess();
                    Log.i("AppActivity", "QQ登录成功！！！");
                }
                break;
            case MSG_ID_LOGIN_FAIL_NETWORK_ERROR:
                Toast.makeText(currentActivity, "登录失败，请检查网络连接，然后重试!", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_LOGIN_FAIL_SYS_BUSY:
                Toast.makeText(currentActivity, "系统繁忙，请稍后重试!", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_LOGIN_FAIL_NO_PERMISSION:
                Toast.makeText(currentActivity, "你已被系统限制登录，请联系客服！", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_LOGIN_FAIL_SYS_ERROR:
                Toast.makeText(currentActivity, "系统错误，请稍后重试!", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_LOGIN_FAIL_PARAM_ERROR:
                Toast.makeText(currentActivity, "发生未知错误!", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_GET_WECHAT_PREPAY_ID_SUCCESS:
                if (!isFinishing()) {
                    startWeChatPay(mWechatPaySign, mWechatPayPrepayId);
                }
                break;
            case MSG_ID_GET_ALIPAY_ORDER_STRING_SUCCESS:
                if (!isFinishing()) {
                    // The order string is checked for null because startAliPay hands it straight
                    // to PayTask.
                    if (mAliPayOrderString != null) {
                        startAliPay(mAliPayOrderString);
                    }
                }
                break;
            case MSG_ID_CMD_FAIL_NETWORK_ERROR:
                Toast.makeText(currentActivity, "充值失败，请检查网络连接，然后重试!", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_CMD_FAIL_SYS_BUSY:
                Toast.makeText(currentActivity, "系统繁忙，稍后再试", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_CMD_FAIL_UNKNOWN_ERROR:
                Toast.makeText(currentActivity, "充值失败,请检查用户是否已经登录！", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_CMD_FAIL_ALREADY_VIP:
                Toast.makeText(currentActivity, "你已经充值过了", Toast.LENGTH_LONG).show();
                break;
            case MSG_ID_ALI_PAY_RESULT: {
                @SuppressWarnings("unchecked")
                AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                String resultInfo = aliPayResult.getResult();
                String resultStatus = aliPayResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                            Log.i("","支付宝支付成功，前端回调回去");
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.AndroidCallBack.paySuccess()");
                        }
                    });
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity in
     * memory; a message that arrives after the activity is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<AppActivity> activityRef;

        ActivityHandler(AppActivity activity) {
            activityRef = new WeakReference<AppActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppActivity activity = activityRef.get();
            Log.i("AppActivity", "派发对象==" + activity);
            if (activity != null) {
                activity.handleMsg(msg);
            }
        }
    }

    private ActivityLifecycleHelper mActivityLifecycleHelper;
    /**
     * Loaded from the boot_count setting in onCreate; only zero versus non-zero matters, and the
     * OK button raises it so the agreement dialog stops appearing.
     */
    private int boot_count = 0;
}
