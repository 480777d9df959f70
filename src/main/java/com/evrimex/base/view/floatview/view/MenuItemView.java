/*
 * Builds a centred horizontal row in code: a square icon, then a title with 4 dp of left padding.
 * The icon is child 0 and the title is child 1, which FloatBallTest's title helper relies on. The
 * setters pass straight to those two views. Hiding the title leaves only the icon, and the tests
 * read such a row as the logo.
 */
package com.evrimex.base.view.floatview.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrimex.base.util.ui.DensityUtil;

/**
 * 菜单项：图标加标题，代码创建
 */
public final class MenuItemView extends LinearLayout {
    /**
     * Converted once in the constructor, so 24 dp gives 24 px at mdpi and 36 px at density 1.5.
     */
    private static final float ICON_SIZE = 24;
    private final ImageView mIconView;
    private final TextView mTitleView;

    public MenuItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        int iconSize = DensityUtil.dp2px(context, ICON_SIZE);
        addView(mIconView, new LayoutParams(iconSize, iconSize));
        mTitleView = new TextView(context);
        // Pads only the left side, putting the gap between icon and title.
        mTitleView.setPadding(DensityUtil.dp2px(context, 4), 0, 0, 0);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconResource(int res) {
        mIconView.setImageResource(res);
    }

    public void setText(String text) {
        mTitleView.setText(text);
    }

    public void setTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void hideTitleTextView() {
        // GONE rather than INVISIBLE, so the row shrinks to the icon's width.
        mTitleView.setVisibility(GONE);
    }
}
