/*
 * Keeps a clear icon in the right compound-drawable slot only while the field has text, and
 * empties the field when a touch is released over that icon. The constructor takes the layout's
 * right drawable or a default and sizes it. From then on, onTextChanged toggles the icon on every
 * edit and onTouchEvent tests the release point against the icon's width.
 */
package com.norveto.pengyun.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norveto.pengyun.R;

/**
 * 带清除按钮的输入框: the right drawable (iconfont_guanbi unless the layout sets one) shows while
 * there is text, and a tap on it empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right slot of the left, top, right, bottom array.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null)
			clearDrawable = getResources().getDrawable(R.drawable.iconfont_guanbi);
		int w = clearDrawable.getIntrinsicWidth(), h = clearDrawable.getIntrinsicHeight();
		int size = (int) getTextSize();
		// setCompoundDrawables needs bounds already set on the drawable. One with no intrinsic
		// size falls back to a square the size of the text, so 42px text gives a 42x42 icon.
		clearDrawable.setBounds(0, 0, w > 0 ? w : size, h > 0 ? h : size);
		setClearIconVisible(length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the other three drawables as they are and swaps only the right one.
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called from the super constructor, before clearDrawable is set.
		if (clearDrawable != null)
			setClearIconVisible(text.length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit zone is the strip one icon-width wide that ends at the right padding, at any
		// height. Only ACTION_UP is tested, and only while the icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
			// Returning true without calling super means the base class never sees this release.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
