/*
 * Converts density-independent sizes to whole pixels for the current screen.
 */
package com.evrimex.base.util.ui;

import android.content.Context;

public final class DensityUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values. For example, 25 dp at density 1.5
        // is 37.5, then 38.0, giving 38.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
