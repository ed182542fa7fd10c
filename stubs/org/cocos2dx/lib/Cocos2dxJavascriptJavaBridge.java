// Stand-in for the Cocos2d-x JavaScript bridge: there is no JavaScript engine here, so
// evalString logs each script it is given (tag "evalString"), where a run or a test reads it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("evalString", value);
    }
}
