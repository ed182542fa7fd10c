/*
 * Stores and reads strings in the private preference file named config, where SendMailUtil finds
 * its mail settings; putString saves asynchronously through apply.
 */
package org.cocos2dx.javascript.email;

import android.content.Context;

public class ShareUtils {

    private static final String SP_NAME = "config";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
