/*
 * Thin wrappers over android.util.Log. showLog logs at debug level, and the other two log at error
 * level, showException adding the stack trace.
 */
package com.evrimex.base.util.common;

import android.util.Log;

/**
 * 日志工具：所有日志写在同一个 tag 下
 */
public final class ZyLog {
    private static final String TAG = "ZyLog";

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void showError(String msg) {
        Log.e(TAG, msg);
    }

    public static void showException(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
