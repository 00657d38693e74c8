// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): pull-down-to-refresh container.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout {

    private final ProgressBar header;
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = threshold * 2 / 3;
        addView(header, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        // Jumps straight to the refreshing position on the next frame; the library animates the
        // header down first.
        post(this::startRefresh);
        return true;
    }

    /**
     * Snaps the content back to zero after the delay with no animation, while the library animates
     * the header closed.
     */
    public void finishRefresh(int delayed) {
        postDelayed(() -> {
            refreshing = false;
            moveContent(0);
        }, delayed);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveContent(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setTranslationY(Math.max(0, offset - header.getHeight()) / 2);
        header.setVisibility(offset > 0 || refreshing ? VISIBLE : GONE);
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        moveContent(threshold);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (refreshing || content == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (refreshing || content == null) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= dy > touchSlop && !content.canScrollVertically(-1);
                if (dragging) {
                    moveContent(Math.max(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= threshold) {
                    startRefresh();
                } else {
                    moveContent(0);
                }
                dragging = false;
                break;
        }
        return true;
    }
}
