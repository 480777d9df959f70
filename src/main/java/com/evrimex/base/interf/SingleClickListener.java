/*
 * Subclasses put their action in onSingleClick. onClick is final, so every click passes the time
 * check, which uses elapsedRealtime rather than the wall clock.
 */
package com.evrimex.base.interf;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次点击不足 MIN_CLICK_INTERVAL 的点击被丢弃
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mNextClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now < mNextClickTime) {
            return;
        }
        // Only an accepted click moves the deadline. A click at 1000 ms locks clicks out until
        // 1500 ms, and a click dropped at 1200 ms does not extend that.
        mNextClickTime = now + MIN_CLICK_INTERVAL;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
