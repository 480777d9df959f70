/*
 * Builds a horizontal menu bar next to the floating ball, shown in its own overlay window. The
 * setters must run before generate, which needs a non-null item list and uses the side to place
 * the logo first for the left side and last otherwise. show adds the window and starts a
 * five-second timer. The timer, the logo and every item all close the bar through
 * dismissWithListener, which notifies the listener; dismiss closes it without notifying.
 */
package com.evrimex.base.view.floatview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evrimex.base.interf.SingleClickListener;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.ui.DensityUtil;
import com.evrimex.base.view.floatview.entity.MenuItemInfo;
import com.evrimex.base.view.floatview.interf.BallSide;

import java.util.List;

public final class ExpandView extends LinearLayout {
    /**
     * Padding and item sizes in dp, converted to pixels with DensityUtil.
     */
    private static final float PADDING_LR = 10;
    private static final float PADDING_TB = 4;
    private static final float ITEM_SIZE = 40;
    private int logoResource;
    private int logoBackgroundRes;
    private WindowManager windowManager;
    private WindowManager.LayoutParams mWindowLayoutParam;
    private BallSide mCurrentScreenSide;
    private List<MenuItemInfo> menuItemList;
    /**
     * Called whenever the bar closes itself, so the owner can react, e.g. by showing the ball
     * again.
     */
    private ExpandViewDismissListener dismissListener;

    public ExpandView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(
                DensityUtil.dp2px(context, PADDING_LR),
                DensityUtil.dp2px(context, PADDING_TB),
                DensityUtil.dp2px(context, PADDING_LR),
                DensityUtil.dp2px(context, PADDING_TB)
        );
    }

    public void setWindowManager(WindowManager wm) {
        this.windowManager = wm;
    }

    public void setWindowLayoutParam(WindowManager.LayoutParams lp) {
        this.mWindowLayoutParam = lp;
    }

    public void setScreenSide(BallSide side) {
        this.mCurrentScreenSide = side;
    }

    public void setMenuItemList(List<MenuItemInfo> list) {
        this.menuItemList = list;
    }

    public void setLogoResource(int res) {
        this.logoResource = res;
    }

    public void setLogoBackgroundRes(int res) {
        this.logoBackgroundRes = res;
    }

    public void setDismissListener(ExpandViewDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Items are added first so that index 0 places the logo ahead of them on the left side; each
     * call appends another full set of children.
     */
    public ExpandView generate() {
        addOperationItems();
        addLogo();
        return this;
    }

    private void addLogo() {
        MenuItemView logoView = new MenuItemView(getContext());
        logoView.hideTitleTextView();
        logoView.setIconResource(logoResource);
        logoView.setBackgroundResource(logoBackgroundRes);
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout
                .LayoutParams(DensityUtil.dp2px(getContext(), ITEM_SIZE),
                DensityUtil.dp2px(getContext(), ITEM_SIZE));
        if (mCurrentScreenSide == BallSide.LEFT) {
            addView(logoView, 0, logoLayoutParams);
        } else {
            addView(logoView, logoLayoutParams);
        }
        // The logo only closes the bar.
        logoView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissWithListener();
            }
        });
    }

    /**
     * Each item wraps its width at 40 dp high with 4 dp side margins. A click closes the bar
     * before the item's own listener runs, and that listener receives the item view.
     */
    private void addOperationItems() {
        for (MenuItemInfo info : menuItemList) {
            MenuItemView itemView = new MenuItemView(getContext());
            itemView.setText(info.getTitle());
            itemView.setTextColor(info.getTitleColor());
            itemView.setIconResource(info.getIconResource());
            itemView.setBackgroundColor(info.getBgColor());
            itemView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismissWithListener();
                    if (info.getClickListener() != null) {
                        info.getClickListener().onClick(itemView);
                    }
                }
            });
            LayoutParams itemLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    DensityUtil.dp2px(getContext(), ITEM_SIZE));
            itemLayoutParams.setMargins(DensityUtil.dp2px(getContext(), 4),
                    0, DensityUtil.dp2px(getContext(), 4), 0);
            addView(itemView, itemLayoutParams);
        }
    }

    /**
     * The timer starts even when the window manager or params are missing and nothing was added.
     */
    public void show() {
        if (windowManager != null && mWindowLayoutParam != null) {
            try {
                windowManager.addView(this, mWindowLayoutParam);
            } catch (Exception e) {
                ZyLog.showException("ExpandView#show", e);
            }
        }
        addTimer();
    }

    /**
     * The timer is removed first, so a bar closed by a click is not closed again when the five
     * seconds end; the listener hears of it before the window is removed.
     */
    private void dismissWithListener() {
        removeTimer();
        if (dismissListener != null) {
            dismissListener.expandViewDismissed();
        }
        if (windowManager != null && mWindowLayoutParam != null) {
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                ZyLog.showException("ExpandView#dismissWithListener", e);
            }
        }
    }

    /**
     * Closes without notifying the listener, for use by the owner itself.
     */
    public void dismiss() {
        removeTimer();
        if (windowManager != null && mWindowLayoutParam != null) {
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                ZyLog.showException("ExpandView#dismiss", e);
            }
        }
    }

    private static final int TIME_MILLISECOND = 5000;//几秒后自动隐藏
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A timed close also notifies the listener, just like a click.
     */
    private final Runnable timer = () -> dismissWithListener();

    private void addTimer() {
        handler.postDelayed(timer, TIME_MILLISECOND);
    }

    private void removeTimer() {
        handler.removeCallbacks(timer);
    }

    public interface ExpandViewDismissListener {
        void expandViewDismissed();
    }
}
