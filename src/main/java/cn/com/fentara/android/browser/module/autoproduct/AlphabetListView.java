/*
 * Overlays an index strip of letters and a large indicator letter on a ListView inside one
 * FrameLayout. Call setAlphabetParamAndInit first, then setAdapter or bind, which builds one
 * TextView per letter and stacks the three views. Touches on the strip are mapped to a letter
 * index by their height. The listener turns that letter into a list position, and select scrolls
 * to it. A Handler hides the indicator one second after the last letter that was hit.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.common.utils.DisplayUtils;

import java.util.List;

/**
 * A ListView with a strip of index letters on its right: touching a letter scrolls the list to
 * the position the listener gives for it and shows the letter large for a moment.
 */
public class AlphabetListView extends FrameLayout {

    private final LinearLayout alphabetLayout;
    private final TextView indicator;
    /**
     * Created on the thread that builds the view, so hideIndicator runs there.
     */
    private final Handler handler = new Handler();
    private ListView listView;
    private AlphabetPositionListener positionListener;
    private List<String> letters;
    private int backgroundRes;
    /**
     * Read in bind when the letters are created, so a size set after bind does not change them.
     */
    private float textSize = 12;

    private final Runnable hideIndicator = new Runnable() {
        public void run() {
            indicator.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Returning UNKNOW leaves the list where it is and shows no indicator.
     */
    public interface AlphabetPositionListener {
        /** Returned by getPosition when a letter has no item. */
        int UNKNOW = -1;

        int getPosition(String letter);
    }

    /**
     * The child views are built here but not added until bind.
     */
    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        alphabetLayout = new LinearLayout(context);
        alphabetLayout.setOrientation(LinearLayout.VERTICAL);
        indicator = new TextView(context);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        indicator.setTextColor(Color.argb(200, 150, 150, 150));
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(View.INVISIBLE);
        alphabetLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return touch(event);
            }
        });
    }

    /** The strip's background while touched, its letters' size (sp) and its margins (dp). */
    public void setAlphabetParamAndInit(int backgroundRes, float textSize, float rightMargin, float topMargin,
            float bottomMargin) {
        this.backgroundRes = backgroundRes;
        this.textSize = textSize;
        // The strip is 18 dp wide, pinned to the right and centred vertically. Margins given in dp
        // are converted to pixels.
        LayoutParams params = new LayoutParams(DisplayUtils.convertDIP2PX(getContext(), 18), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = DisplayUtils.convertDIP2PX(getContext(), rightMargin);
        params.topMargin = DisplayUtils.convertDIP2PX(getContext(), topMargin);
        params.bottomMargin = DisplayUtils.convertDIP2PX(getContext(), bottomMargin);
        alphabetLayout.setLayoutParams(params);
    }

    public void setAdapter(ListView listView, ListAdapter adapter, AlphabetPositionListener listener, List<String> letters) {
        listView.setAdapter(adapter);
        bind(listView, listener, letters);
    }

    /** Holds the list, shown under the strip of the letters. */
    protected void bind(ListView listView, AlphabetPositionListener listener, List<String> letters) {
        this.listView = listView;
        this.positionListener = listener;
        this.letters = letters;
        // Clears the old letters so that binding again does not add a second set.
        alphabetLayout.removeAllViews();
        for (String letter : letters) {
            TextView text = new TextView(getContext());
            text.setText(letter);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            text.setTextColor(Color.argb(140, 105, 115, 125));
            text.setGravity(Gravity.CENTER);
            // A height of 0 with weight 1 gives every letter an equal share of the strip's height.
            alphabetLayout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Order matters: a FrameLayout draws later children on top, so the list sits at the
        // bottom, then the strip, then the indicator.
        removeAllViews();
        addView(listView);
        addView(alphabetLayout);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private boolean touch(MotionEvent event) {
        // Lifting the finger only clears the highlight; it selects nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            alphabetLayout.setBackgroundResource(0);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            alphabetLayout.setBackgroundResource(backgroundRes);
        }
        // Skips the mapping before bind, with no letters, or before layout; a height of 0 would
        // divide by zero.
        if (letters == null || letters.isEmpty() || alphabetLayout.getHeight() == 0) {
            return true;
        }
        // Scales y to an index. With 26 letters and a 520 px strip, y = 130 gives 130 * 26 / 520 =
        // 6.5, so index 6.
        int index = (int) (event.getY() * letters.size() / alphabetLayout.getHeight());
        // Clamps drags past the ends. With the same strip, y = 530 gives 26 and becomes 25; y =
        // -30 gives -1 and becomes 0.
        index = Math.max(0, Math.min(letters.size() - 1, index));
        int position = positionListener.getPosition(letters.get(index));
        if (position != AlphabetPositionListener.UNKNOW) {
            indicator.setText(letters.get(index));
            indicator.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the one-second timer on every hit, so the
            // indicator stays up while the finger moves.
            handler.removeCallbacks(hideIndicator);
            handler.postDelayed(hideIndicator, 1000);
            select(listView, position);
        }
        return true;
    }

    /** Brings the item at the position to the top of the list. */
    protected void select(ListView listView, int position) {
        // A subclass may override this to scroll in another way.
        listView.setSelection(position);
    }
}
