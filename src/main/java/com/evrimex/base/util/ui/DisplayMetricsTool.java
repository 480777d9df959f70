/*
 * Both sizes come from the context's resources' DisplayMetrics, which is read again on every call
 * rather than cached.
 */
package com.evrimex.base.util.ui;

import android.content.Context;

/**
 * 屏幕宽高，单位 px
 */
public final class DisplayMetricsTool {

    public static int sWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int sHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
