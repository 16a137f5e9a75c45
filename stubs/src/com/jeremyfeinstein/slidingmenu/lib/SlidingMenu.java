package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for jfeinstein's SlidingMenu (not served by any registry here): a plain menu that sits
 * over the activity's content, leaving the behind offset of the content uncovered, and that
 * toggle() opens and closes.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout behind;
    private OnOpenListener openListener;
    private int behindOffset, shadowWidth, shadowDrawable, mode, touchModeAbove;
    private float fadeDegree;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        behind.setClickable(true);
    }

    /** Puts the activity's content and the menu together in the activity's content frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored, while the library attaches to the window decor or the content
        // depending on it.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The offset is read only here, so setBehindOffset after attaching changes nothing, unlike
        // the library, where it applies at once.
        params.rightMargin = behindOffset;
        addView(behind, params);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows or hides the menu at once, unlike the library's toggle, which slides it with an
     * animation.
     */
    public void toggle() {
        if (isMenuShowing()) {
            behind.setVisibility(View.GONE);
        } else {
            behind.setVisibility(View.VISIBLE);
            behind.bringToFront();
            if (openListener != null) {
                openListener.onOpen();
            }
        }
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        this.openListener = listener;
    }

    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
    }

    @Override
    public void setBackgroundColor(int color) {
        behind.setBackgroundColor(color);
    }

    public void setShadowWidth(int width) {
        this.shadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
        this.shadowDrawable = resId;
    }

    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int mode) {
        this.touchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }
}
