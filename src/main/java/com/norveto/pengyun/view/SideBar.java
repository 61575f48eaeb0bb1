/*
 * A vertical index of 27 letters that splits its height into equal slots, highlights the touched
 * slot, and reports each change of slot. Reports go to a listener and to an optional overlay
 * TextView. choose holds the highlighted index; dispatchTouchEvent sets it and onDraw reads it. A
 * release or cancel clears it and hides the overlay.
 */
package com.norveto.pengyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧字母栏: A-Z and "#"; touching a letter reports it and shows it in the overlay TextView.
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no letter is selected.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = getHeight() / (float) LETTERS.length;
		// The text is 80% of a slot, capped at 14sp. A 1350px bar has 50px slots and tries 40px,
		// then uses whichever is smaller, that or 14sp in pixels.
		paint.setTextSize(Math.min(slot * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#F3981C") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// Subtracting half of ascent plus descent puts the glyphs' vertical middle on the
			// slot's centre, since ascent is negative.
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a slot by proportion. y = 700 on a 1350px bar gives 700/1350*27 = 14, which is
		// "O". Indexes outside 0..26 are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
			break;
		default:
			// The listener and the overlay fire only when the slot changes, so moving within one
			// letter does not repeat the callback.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[index]);
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		// Returning true keeps every event of the gesture for this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
