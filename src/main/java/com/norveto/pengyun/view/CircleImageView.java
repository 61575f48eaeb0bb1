/*
 * Draws the ImageView's normal content through a circular clip and then, when a border width was
 * set, strokes a ring on top. The constructor reads border_width (default 0, meaning no ring) and
 * border_color (default opaque black) into borderPaint. onDraw rebuilds the circle from the
 * current size and padding on every draw, so no layout callback is needed.
 */
package com.norveto.pengyun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norveto.pengyun.R;

/**
 * 圆形头像: the image is clipped to the largest circle inside the padding, with an optional ring
 * (attrs border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0xFF000000));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
		// The radius is half the shorter padded side. A 100x60 content box centred at (50,30)
		// gives radius 30, so the image is cut to a circle touching the top and bottom padding.
		float radius = Math.min(w, h) / 2f;
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore bracket the clip so that only super.onDraw is clipped; the ring drawn
		// after restore is not.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		// A stroke is centred on its path, so the radius is pulled in by half the width to keep
		// the whole ring inside the clipped circle. With radius 30 and width 4, the ring is drawn
		// at 28 and covers 26 to 30.
		if (borderWidth > 0)
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
	}
}
