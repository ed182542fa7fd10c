/*
 * Reads and writes int values in the private preference file named settings; writes use apply, so
 * they are queued and saved in the background.
 */
package org.cocos2dx.javascript;

import android.content.Context;

public class SettingsValus {

    private static final String SP_NAME = "settings";

    public static int getValusInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setValusInt(Context context, String key, int value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
