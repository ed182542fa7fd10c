/*
 * A single no-argument callback that reports a successful login.
 */
package org.cocos2dx.javascript.util;

public interface ITencentLoginListener {
    void onLoginSuccess();
}
