/*
 * Wraps a scrollable child between two hidden edge panels and watches its touch stream.
 * onInterceptTouchEvent starts a pull once the finger has moved over 10 pixels while the subclass
 * reports the child at its top or bottom, shows the matching edge and takes over the gesture;
 * onTouchEvent then reports the outcome on release. Subclasses supply the child and the two edge
 * tests.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that turns pages: pulled down from its top it offers the previous page ("down"),
 * pulled up from its bottom the next one ("up"). The edge shows the other page's title and a
 * loading text; released far enough, the listener gets the direction, else "none".
 */
public abstract class PullToPageBase<T extends View> extends LinearLayout {

    public interface OnPageListener {
        /** A pull starts: the titles of the pages around can be set. */
        void initTitle();

        /** "down", "up", or "none" when the pull was too short. */
        void onPage(String page);
    }

    /**
     * Finger travel is divided by this, so the finger must move twice THRESHOLD.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Example: a 150 pixel drag gives 75, over 60, and turns the page; a 100 pixel drag gives 50
     * and reports none.
     */
    private static final int THRESHOLD = 60;

    private final T loadableView;
    private final LinearLayout downEdge;
    private final LinearLayout upEdge;
    private final TextView downTitle;
    private final TextView downLoading;
    private final TextView upTitle;
    private final TextView upLoading;

    private OnPageListener listener;
    private float startY;
    /**
     * Null when no pull is under way, else "down" or "up"; it doubles as the flag for whether
     * touches are taken over.
     */
    private String pulling;

    public PullToPageBase(Context context) {
        this(context, null);
    }

    public PullToPageBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        downEdge = edge(context);
        downTitle = (TextView) downEdge.getChildAt(0);
        downLoading = (TextView) downEdge.getChildAt(1);
        upEdge = edge(context);
        upTitle = (TextView) upEdge.getChildAt(0);
        upLoading = (TextView) upEdge.getChildAt(1);
        // Called from this constructor, before a subclass's own fields are initialised, so
        // implementations must not depend on them.
        loadableView = createLoadableView(context, attrs);
        addView(downEdge);
        // Height 0 with weight 1 lets the child fill whatever the visible edges leave.
        addView(loadableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(upEdge);
    }

    private static LinearLayout edge(Context context) {
        LinearLayout edge = new LinearLayout(context);
        edge.setOrientation(VERTICAL);
        edge.setGravity(Gravity.CENTER);
        edge.addView(new TextView(context));
        edge.addView(new TextView(context));
        edge.setVisibility(GONE);
        return edge;
    }

    protected abstract T createLoadableView(Context context, AttributeSet attrs);

    protected abstract boolean isAtTop();

    protected abstract boolean isAtBottom();

    public T getLoadableView() {
        return loadableView;
    }

    public void setOnRefreshListener(OnPageListener listener) {
        this.listener = listener;
    }

    public void setDownTitle(String title) {
        downTitle.setText(title);
    }

    public void setUpTitle(String title) {
        upTitle.setText(title);
    }

    public void setDownLoading(String text) {
        downLoading.setText(text);
    }

    public void setUpLoading(String text) {
        upLoading.setText(text);
    }

    /** Hides the edges after a page turned or did not. */
    public void onRefreshComplete() {
        pulling = null;
        downEdge.setVisibility(GONE);
        upEdge.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without a listener no pull ever starts, so the child keeps all touches.
        if (listener == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && pulling == null) {
            float dy = event.getY() - startY;
            if (dy > 10 && isAtTop()) {
                pulling = "down";
            } else if (dy < -10 && isAtBottom()) {
                pulling = "up";
            }
            if (pulling != null) {
                listener.initTitle();
                ("down".equals(pulling) ? downEdge : upEdge).setVisibility(VISIBLE);
            }
        }
        // Once true, the rest of the gesture goes to onTouchEvent instead of the child.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Measured from the ACTION_DOWN point, so the 10 pixel slop counts toward the
            // distance.
            float distance = Math.abs(event.getY() - startY) / FRICTION;
            String page = distance > THRESHOLD ? pulling : "none";
            // Cleared before the callback; the edge stays shown until onRefreshComplete, even for
            // "none".
            pulling = null;
            listener.onPage(page);
        }
        return true;
    }
}
