/*
 * A lazily created singleton that receives the hosting activity's lifecycle callbacks; each method
 * only writes its own name to the log under the tag SDKWrapper, and AppActivityTest reads these
 * entries back to check the order of calls.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

// 把 AppActivity 的生命周期转给接入的第三方 SDK；本工程没有接入需要转发的 SDK，只记下每次调用
public class SDKWrapper {

    /**
     * AppActivityTest filters the log by this tag and compares the messages exactly, so changing
     * the tag or any message breaks that test.
     */
    private static final String TAG = "SDKWrapper";
    private static SDKWrapper mInstance;

    /**
     * Synchronized so that two threads making the first call cannot create two instances; the
     * instance is never released.
     */
    public static synchronized SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        Log.d(TAG, "setGLSurfaceView");
    }

    public void onStart() { Log.d(TAG, "onStart"); }

    public void onRestart() { Log.d(TAG, "onRestart"); }

    public void onResume() { Log.d(TAG, "onResume"); }

    public void onPause() { Log.d(TAG, "onPause"); }

    public void onStop() { Log.d(TAG, "onStop"); }

    public void onDestroy() { Log.d(TAG, "onDestroy"); }

    public void onBackPressed() { Log.d(TAG, "onBackPressed"); }

    public void onNewIntent(Intent intent) { Log.d(TAG, "onNewIntent"); }

    public void onConfigurationChanged(Configuration newConfig) { Log.d(TAG, "onConfigurationChanged"); }

    public void onRestoreInstanceState(Bundle savedInstanceState) { Log.d(TAG, "onRestoreInstanceState"); }

    public void onSaveInstanceState(Bundle outState) { Log.d(TAG, "onSaveInstanceState"); }

    /**
     * Only the request code is logged; the result code and the data are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }
}
