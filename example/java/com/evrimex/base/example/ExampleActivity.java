/*
 * Shows a floating ball in the activity's window and, when it is tapped, swaps the ball for a
 * menu. The menu is placed on the edge the ball sat on, at the same height. Closing the menu
 * through its dismiss listener shows the ball again. onCreate also starts a city lookup, and the
 * City menu item reports that result in a toast.
 */
package com.evrimex.base.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.evrimex.base.util.data.CityUtil;
import com.evrimex.base.util.ui.ResIdHelper;
import com.evrimex.base.view.floatview.entity.MenuItemInfo;
import com.evrimex.base.view.floatview.interf.BallSide;
import com.evrimex.base.view.floatview.view.BallView;
import com.evrimex.base.view.floatview.view.ExpandView;

import java.util.Arrays;
import java.util.List;

/**
 * The library's caller: a floating ball that opens its menu beside it, on the side it snapped to.
 */
public class ExampleActivity extends Activity {
    /**
     * The City menu item checks the current city against this list.
     */
    static final List<String> CITIES = Arrays.asList("上海", "北京", "杭州");
    /**
     * Package-private, which lets FloatBallTest in the same package read it.
     */
    BallView ballView;
    /**
     * Null until the first tap. Each tap replaces it with a new menu, which is why onDestroy
     * checks it for null.
     */
    ExpandView expandView;
    private WindowManager.LayoutParams ballParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any of the drawable lookups below.
        ResIdHelper.get().init(this);
        // Starts the lookup now. Its answer arrives later on the main looper, so the City item
        // shows whatever city is known when it is tapped.
        CityUtil.getInstance().getPlayerCity();
        ballParams = windowParams(Gravity.TOP | Gravity.START);
        // A y of 200 px from the top, which the menu copies so that it opens level with the ball.
        ballParams.y = 200;
        ballView = new BallView(this, ResIdHelper.get().getDrawableId("ball_icon"));
        ballView.setWindowManagerAndLayoutParams(getWindowManager(), ballParams);
        ballView.setClickListener(this::openMenu);
        ballView.show();
    }

    /**
     * The side is the edge the ball was on. For example, LEFT gives gravity TOP|START, so the menu
     * grows from the left edge.
     */
    private void openMenu(BallSide side) {
        // The ball's window leaves before the menu takes its place, and the dismiss listener set
        // below brings it back.
        ballView.dismiss();
        ResIdHelper ids = ResIdHelper.get();
        WindowManager.LayoutParams params = windowParams(
                Gravity.TOP | (side == BallSide.LEFT ? Gravity.START : Gravity.END));
        // Reads the ball's y at tap time, so the menu opens level with where the ball is now.
        params.y = ballParams.y;
        expandView = new ExpandView(this);
        expandView.setWindowManager(getWindowManager());
        expandView.setWindowLayoutParam(params);
        expandView.setScreenSide(side);
        // Each item holds its title, title colour, icon id, background colour and click action, in
        // that order.
        expandView.setMenuItemList(Arrays.asList(
                new MenuItemInfo("City", Color.WHITE, ids.getDrawableId("item_city"), 0xFF37474F, v -> {
                    CityUtil city = CityUtil.getInstance();
                    toast(city.current() + (city.isHitCity(CITIES) ? " is on the list" : " is not on the list"));
                }),
                new MenuItemInfo("Hello", Color.BLACK, ids.getDrawableId("item_hello"), 0xFFFFF59D,
                        v -> toast("Hello"))));
        expandView.setLogoResource(ids.getDrawableId("menu_logo"));
        expandView.setLogoBackgroundRes(ids.getDrawableId("logo_bg"));
        // Brings the ball back when the menu closes by itself (through an item, the logo or the
        // timeout). The tests show that calling dismiss() directly skips this listener.
        expandView.setDismissListener(ballView::show);
        // generate() builds the views and show() adds the window, so the setters above must come
        // first.
        expandView.generate().show();
    }

    private static WindowManager.LayoutParams windowParams(int gravity) {
        // Wraps its content on both axes. The gravity sets which corner x and y count from.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        return params;
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Removes both windows before the activity goes away. The menu is null if the ball was
        // never tapped.
        ballView.dismiss();
        if (expandView != null) {
            expandView.dismiss();
        }
        super.onDestroy();
    }
}
