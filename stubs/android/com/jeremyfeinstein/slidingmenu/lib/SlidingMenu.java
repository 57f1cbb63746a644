/*
 * Stand-in for the SlidingMenu library, which no registry here serves: a small replacement with
 * just the members this app calls. The activity's content lies over a menu on its left; opening the
 * menu slides the content aside, closing it slides the content back. It opens only through
 * toggle: dragging, the shadow and the fade are not rebuilt.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private View content;
    private View menu;
    private int behindWidth = LayoutParams.MATCH_PARENT;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Only LEFT, the one mode this app uses, is rebuilt. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    /** Moves the activity's content into this view, which takes its place in the window. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup window = (ViewGroup) activity.findViewById(android.R.id.content);
        content = window.getChildAt(0);
        window.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        window.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu behind the content, hidden until the menu opens. */
    public void setMenu(int layoutResId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setVisibility(View.GONE);
        addView(menu, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        toggle(true);
    }

    /** Opens the menu when it is closed, else closes it; this stand-in does not animate. */
    public void toggle(boolean animate) {
        boolean open = !isMenuShowing();
        menu.setVisibility(open ? View.VISIBLE : View.GONE);
        content.setTranslationX(open ? menu.getLayoutParams().width : 0);
    }
}
