// Stand-in for the Cocos2d-x engine's helper. There is no GL thread here: runOnGLThread
// queues the task on the main thread's looper, in order, as the engine queues it on its own.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }
}
