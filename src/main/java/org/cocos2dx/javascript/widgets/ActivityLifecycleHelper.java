package org.cocos2dx.javascript.widgets;

// AppActivity 只声明了这个类型的字段，没有用到任何成员
public class ActivityLifecycleHelper {
}
