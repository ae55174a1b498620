/*
 * Stacks an expandable list, a vertical A–Z strip on the right and a large centred letter
 * indicator in one frame. setAdapter has to run before the strip is touched, because it supplies
 * the list and the AlphabetPositionListener that touch handling reads. A touch turns its Y offset
 * into a letter and asks the listener for that letter's group. If a group exists, it selects it
 * and shows the letter, which HideIndicator hides after indicatorDuration milliseconds.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.utils.DisplayUtils;

public class CarSerialAlphabetListView extends FrameLayout {

	private ExpandableListView mListView;
	private Context mContext;

	private LinearLayout alphabetLayout;
	private TextView mTextView;
	private float screenDensity;
	/**
	 * Margins are in dp and converted when the strip is laid out; alphabetSize is in sp.
	 */
	private float rightMargin = 8;
	private float topMargin = 5;
	private float bottomMargin = 5;
	private float alphabetSize = 12;
	private AlphabetPositionListener positionListener;
	private Handler mHandler;
	private HideIndicator mHideIndicator = new HideIndicator();
	private BeforeOnTouch beforeOnTouch;
	/**
	 * In milliseconds.
	 */
	private int indicatorDuration = 1000;

	public CarSerialAlphabetListView(Context context) {
		super(context);
		init(context);
	}

	public CarSerialAlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		screenDensity = context.getResources().getDisplayMetrics().density;
		mHandler = new Handler();
		initAlphabetLayout(mContext);

		// Created invisible; setAdapter adds it last, so it draws above the list and the strip.
		mTextView = new TextView(mContext);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
		mTextView.setTextColor(Color.argb(200, 150, 150, 150));
		mTextView.setMinWidth(DisplayUtils.convertPX2DIP(mContext, 46));
		mTextView.setMinHeight(DisplayUtils.convertPX2DIP(mContext, 46));
		int padding = DisplayUtils.convertPX2DIP(mContext, 4);
		mTextView.setPadding(padding, padding, padding, padding);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setVisibility(View.INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mTextView.setLayoutParams(params);
	}

	private void initAlphabetLayout(Context context) {
		alphabetLayout = new LinearLayout(context);
		alphabetLayout.setOrientation(LinearLayout.VERTICAL);
		// The strip is 18 dp wide, fills the height and sits at the right edge; the float margins
		// are truncated to whole dp before conversion.
		LayoutParams params = new LayoutParams(
				DisplayUtils.convertDIP2PX(mContext, 18),
				LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		params.rightMargin = DisplayUtils.convertDIP2PX(mContext,
				(int) rightMargin);
		params.topMargin = DisplayUtils.convertDIP2PX(mContext, (int) topMargin);
		params.bottomMargin = DisplayUtils.convertDIP2PX(mContext,
				(int) bottomMargin);
		alphabetLayout.setLayoutParams(params);
		final String[] alphabet = new String[] { "A", "B", "C", "D", "E", "F",
				"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
				"S", "T", "U", "V", "W", "X", "Y", "Z" };

		LinearLayout.LayoutParams itemTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on each of the 26 letters splits the strip height evenly, which is the slot
		// size the touch math assumes.
		itemTextViewParams.weight = 1;
		itemTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		for (int i = 0, length = alphabet.length; i < length; i++) {
			TextView text = new TextView(context);
			text.setTextColor(Color.argb(140, 105, 115, 125));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, alphabetSize);
			text.getPaint().setFakeBoldText(true);
			text.setText(alphabet[i]);
			text.setGravity(Gravity.CENTER);
			text.setLayoutParams(itemTextViewParams);
			text.setTag(i + 1);
			alphabetLayout.addView(text);
		}

		alphabetLayout.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The callback's return value is ignored, and the strip always consumes the event.
				if (beforeOnTouch != null) {
					beforeOnTouch.onTouch(v, event);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					alphabetLayout.setBackgroundResource(0);
					break;
				// No break: ACTION_DOWN sets the highlight and then falls through into the MOVE
				// handling.
				case MotionEvent.ACTION_DOWN:
					alphabetLayout.setBackgroundResource(R.drawable.brand_alaph_corner);
				case MotionEvent.ACTION_MOVE:
					int field = 0;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// DOWN floors y over the slot height. MOVE adds half a slot first, which
						// shifts each letter's hit zone up by half a slot. Example: height 520
						// gives a slot of 20. At y=52, DOWN gives 2 ("C") and MOVE gives 62/20 = 3
						// ("D").
						field = (int) (event.getY() / (alphabetLayout
								.getHeight() / 26));
					} else {
						field = (int) ((event.getY() + alphabetLayout
								.getHeight() / 26 / 2) / (alphabetLayout
								.getHeight() / 26));
					}
					// Dragging past the strip's ends gives indexes outside 0–25, so they are
					// clamped.
					if (field > 25) {
						field = 25;
					} else if (field < 0) {
						field = 0;
					}
					int pos = positionListener.getPosition(alphabet[field]);

					if (pos != AlphabetPositionListener.UNKNOW) {
						mTextView.setText(alphabet[field]);
						mTextView.setVisibility(View.VISIBLE);
						// Removing the pending hide first restarts the timer, so the indicator
						// stays up while the finger keeps moving.
						mHandler.removeCallbacks(mHideIndicator);
						mHandler.postDelayed(mHideIndicator, indicatorDuration);
						mListView.setSelectedGroup(pos);
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Divides by density and rounds half away from zero. With density 2, 45 px gives 23 and -45 px
	 * gives -23.
	 */
	public int convertPX2DIP(Context context, int pixel) {
		return (int) (pixel / context.getResources().getDisplayMetrics().density + 0.5f
				* (pixel >= 0 ? 1 : -1));
	}

	/**
	 * Replaces any earlier content: the list goes at the bottom, then the strip, then the
	 * indicator. A null listener is rejected up front.
	 */
	public void setAdapter(ExpandableListView listView,
			BaseExpandableListAdapter adapter,
			AlphabetPositionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException(
					"AlphabetPositionListener is required");
		}

		removeAllViews();
		mListView = listView;
		mListView.setAdapter(adapter);
		this.positionListener = listener;
		addView(mListView);
		addView(alphabetLayout);
		addView(mTextView);
	}

	/**
	 * getPosition returns UNKNOW when no group starts with the letter.
	 */
	public interface AlphabetPositionListener {
		public static final int UNKNOW = -1;

		public int getPosition(String letter);
	}

	public void setIndicatorDuration(int duration) {
		this.indicatorDuration = duration;
	}

	public void setOnBeforeOnTouch(BeforeOnTouch beforeOnTouch) {
		this.beforeOnTouch = beforeOnTouch;
	}

	public interface BeforeOnTouch {
		public boolean onTouch(View v, MotionEvent event);
	}
	private final class HideIndicator implements Runnable {
		public void run() {
			mTextView.setVisibility(View.INVISIBLE);
		}
	}
}
