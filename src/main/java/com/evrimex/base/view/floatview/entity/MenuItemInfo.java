/*
 * An immutable value object. Every field is set once in the constructor and only read through the
 * getters. ExampleActivity builds one per menu entry and passes the list to
 * ExpandView.setMenuItemList.
 */
package com.evrimex.base.view.floatview.entity;

import android.view.View;

/**
 * 菜单项：标题、标题颜色、图标、背景色和点击回调
 */
public final class MenuItemInfo {
    private final String title;
    private final int titleColor;
    /**
     * A drawable resource id. It is 0 when ResIdHelper found no drawable of that name.
     */
    private final int iconResource;
    /**
     * A literal ARGB colour such as 0xFF37474F, not a resource id, unlike iconResource.
     */
    private final int bgColor;
    /**
     * Runs when the item is clicked. ExampleActivity passes lambdas here.
     */
    private final View.OnClickListener clickListener;

    public MenuItemInfo(String title, int titleColor, int iconResource, int bgColor,
                        View.OnClickListener clickListener) {
        this.title = title;
        this.titleColor = titleColor;
        this.iconResource = iconResource;
        this.bgColor = bgColor;
        this.clickListener = clickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getBgColor() {
        return bgColor;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
