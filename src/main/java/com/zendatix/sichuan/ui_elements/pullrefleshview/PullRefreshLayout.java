/*
 * Adds a header in code as child 0 with zero height, so the wrapped list becomes child 1.
 * onInterceptTouchEvent takes over a downward drag once the list is at its top. onTouchEvent then
 * grows the header with the finger and, on release, either starts a refresh or collapses. The
 * refreshing flag blocks new drags until onComplete clears it.
 */
package com.zendatix.sichuan.ui_elements.pullrefleshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a list). Pulling down while the child is at its top shows a header;
 * letting go past the header's full height starts a refresh and calls the listener. onComplete
 * ends the refresh and notes when it happened.
 */
public class PullRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The header grows by half the finger's travel. With a 60dp threshold, the finger must move
     * 120dp to trigger a refresh.
     */
    private static final float DRAG_RATE = 0.5f;

    private OnRefreshListener onRefreshListener;
    private LinearLayout header;
    private TextView stateView;
    private TextView lastUpdatedView;
    /**
     * This is the header height, 60dp in pixels, at or beyond which release starts a refresh; the
     * header is also held at this height during the refresh.
     */
    private int refreshHeight;
    private int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public PullRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        stateView = new TextView(context);
        stateView.setTextColor(Color.parseColor("#8F8F8F"));
        stateView.setText("下拉刷新");
        header.addView(stateView);
        lastUpdatedView = new TextView(context);
        lastUpdatedView.setTextColor(Color.parseColor("#8F8F8F"));
        lastUpdatedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastUpdatedView.setVisibility(GONE);
        header.addView(lastUpdatedView);
        // Index 0 keeps the header above the wrapped list, and contentCanScrollUp relies on the
        // list being child 1.
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Ends a refresh: hides the header and shows lastUpdatedText on the next pull. */
    public void onComplete(String lastUpdatedText) {
        // Clearing the flag lets the next pull be intercepted again.
        refreshing = false;
        lastUpdatedView.setText("最后更新：" + lastUpdatedText);
        lastUpdatedView.setVisibility(VISIBLE);
        stateView.setText("下拉刷新");
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the touch slop, while not refreshing and with the list
                // unable to scroll further up, is taken. Other moves keep going to the list.
                if (!refreshing && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true steals the rest of the gesture, so later events come to onTouchEvent
        // instead of the list.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When no child consumes the touch, the down arrives here, so the start point is
                // recorded again.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    // Moving above the start point clamps to 0. For example, a 150px drag gives
                    // 75px. At density 2 the threshold is 120px, so the header still says pull to
                    // refresh.
                    int height = (int) Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                    setHeaderHeight(height);
                    stateView.setText(height >= refreshHeight ? "释放立即刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (!refreshing) {
                    // The height left by the last move decides the outcome, not the position of
                    // the up event.
                    if (header.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startRefresh() {
        refreshing = true;
        stateView.setText("正在刷新...");
        // The header is held open at its threshold height until onComplete collapses it.
        setHeaderHeight(refreshHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private boolean contentCanScrollUp() {
        // The header is child 0. Without a second child this returns false, so any downward drag
        // can start a pull.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content != null && content.canScrollVertically(-1);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }
}
