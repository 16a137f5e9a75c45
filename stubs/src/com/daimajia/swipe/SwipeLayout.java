package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for daimajia's SwipeLayout (not served by any registry here): the first child is the
 * bottom view, hidden until a horizontal drag from its edge opens the row; the surface (the last
 * child) moves aside to show it, and a drag back closes it.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right, Top, Bottom }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Left;
    private View bottomView;
    private float downX;
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (bottomView == null && getChildCount() > 1) {
            bottomView = getChildAt(0);
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stored: unlike the library, where LayDown and PullOut lay out the bottom view
     * differently, the mode changes nothing here.
     */
    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        // Keeps one edge and view, replacing any earlier one, where the library keeps a view per
        // edge.
        this.dragEdge = edge;
        this.bottomView = child;
        child.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (SwipeListener listener : listeners) {
                    listener.onUpdate(this, (int) (ev.getX() - downX), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = dragEdge == DragEdge.Right ? downX - ev.getX() : ev.getX() - downX;
                for (SwipeListener listener : listeners) {
                    // Passes the drag distance in pixels where the library passes release
                    // velocities.
                    listener.onHandRelease(this, dx, 0);
                }
                if (dx > touchSlop) {
                    open();
                } else if (dx < -touchSlop) {
                    close();
                } else {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void open() {
        if (open || bottomView == null) {
            return;
        }
        for (SwipeListener listener : listeners) {
            listener.onStartOpen(this);
        }
        open = true;
        bottomView.setVisibility(View.VISIBLE);
        int width = bottomView.getWidth();
        // Jumps into place without animation, unlike the library's open(), which animates; the
        // surface does not follow the finger during a drag either.
        getSurfaceView().setTranslationX(dragEdge == DragEdge.Right ? -width : width);
        for (SwipeListener listener : listeners) {
            listener.onOpen(this);
        }
    }

    public void close() {
        if (!open) {
            return;
        }
        for (SwipeListener listener : listeners) {
            listener.onStartClose(this);
        }
        open = false;
        getSurfaceView().setTranslationX(0);
        bottomView.setVisibility(View.INVISIBLE);
        for (SwipeListener listener : listeners) {
            listener.onClose(this);
        }
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }
}
