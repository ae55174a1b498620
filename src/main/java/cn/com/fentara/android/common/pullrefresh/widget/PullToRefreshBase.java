/*
 * A vertical LinearLayout with a hidden header above a view made by the subclass, which takes the
 * remaining height. onInterceptTouchEvent takes over a gesture once the child shows its top and
 * the finger has moved down more than 10 pixels; onTouchEvent then turns the halved pull distance
 * into the pull or release state and pads the header. Letting go in the release state enters
 * REFRESHING and calls the listener, and onRefreshComplete stamps the time and hides the header.
 * While refreshing, every touch goes to the child.
 */
package cn.com.fentara.android.common.pullrefresh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A view that refreshes when pulled down from its top: the header (layout head) says "pull",
 * then "release" once pulled past its height; released there, it shows "refreshing" and tells
 * the listener, until onRefreshComplete. Attributes of the PullToRefresh styleable colour the
 * header and the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    static final int PULL_TO_REFRESH = 0;
    static final int RELEASE_TO_REFRESH = 1;
    static final int REFRESHING = 2;

    /**
     * Finger movement is divided by this, so the header follows at half the finger's distance.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final View header;
    private final TextView tips;
    private final TextView lastUpdated;
    private final ProgressBar progress;
    private final View arrow;

    private OnRefreshListener listener;
    private int state = PULL_TO_REFRESH;
    private boolean pulling;
    /**
     * Y of the last ACTION_DOWN; every pull distance is measured from it.
     */
    private float startY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = LayoutInflater.from(context).inflate(R.layout.head, this, false);
        tips = (TextView) header.findViewById(R.id.head_tipsTextView);
        lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
        progress = (ProgressBar) header.findViewById(R.id.head_progressBar);
        arrow = header.findViewById(R.id.head_arrowImageView);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called from this constructor, before the subclass's own field initializers have run, so
        // the subclass's createRefreshableView cannot rely on its fields.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the refreshable view all the space the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
            if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
                header.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
            }
            if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
                tips.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
                lastUpdated.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
            }
            if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
                refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
            }
            a.recycle();
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    /** Shows the refreshing header and refreshes, as a pull that is let go does. */
    public void showRefreshingView() {
        setState(REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Shows the refreshing header over a page being loaded. */
    public void showRefreshingToWebView() {
        // Unlike showRefreshingView the listener is not called; the header stays visible until
        // onRefreshComplete.
        setState(REFRESHING);
    }

    public void onRefreshComplete() {
        lastUpdated.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        setState(PULL_TO_REFRESH);
        // setState always makes the header visible, so it has to be hidden after the state is
        // reset.
        header.setVisibility(GONE);
    }

    void setState(int newState) {
        state = newState;
        header.setVisibility(VISIBLE);
        // The progress bar shows only while refreshing, the arrow in the two other states.
        progress.setVisibility(newState == REFRESHING ? VISIBLE : GONE);
        arrow.setVisibility(newState == REFRESHING ? GONE : VISIBLE);
        tips.setText(newState == REFRESHING ? R.string.pull_to_refresh_refreshing_label
                : newState == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
                : R.string.pull_to_refresh_pull_label);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No interception while refreshing, so the child keeps scrolling.
        if (state == REFRESHING) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && isReadyForPull() && event.getY() - startY > 10) {
            pulling = true;
        }
        // Once true, the rest of the gesture goes to onTouchEvent instead of the child.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        float distance = (event.getY() - startY) / FRICTION;
        // At least 60 even while the header is unmeasured: with an 80 pixel header, a 200 pixel
        // drag gives distance 100, the release state and a padding of 20; a 120 pixel drag gives
        // 60, the pull state and a padding of 0.
        int threshold = Math.max(header.getHeight(), 60);
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            setState(distance > threshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
            header.setPadding(0, (int) Math.max(0, distance - threshold), 0, 0);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Cancel is treated like up, so a cancelled gesture past the threshold still
            // refreshes.
            pulling = false;
            header.setPadding(0, 0, 0, 0);
            if (state == RELEASE_TO_REFRESH) {
                setState(REFRESHING);
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                // A pull let go before the threshold hides the header without refreshing.
                header.setVisibility(GONE);
            }
            return true;
        }
        return true;
    }
}
