/*
 * Stacks a pannable, pinch-zoomable image view under a dimming FrameView overlay. Both views and
 * clip() compute the same square frame from frameRect, so they stay aligned. ZoomImageView keeps
 * one Matrix that fit() resets whenever the bitmap or the size changes. Drags and scale gestures
 * post onto that matrix, and keepFrameCovered then shifts the image back to cover the frame. The
 * zoom stays between the covering scale and four times it. clip() renders the image view into a
 * full-size bitmap and cuts the frame's pixels out of it.
 */
package com.norveto.pengyun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪: a movable, pinch-zoomable image under a square frame; clip() returns the framed part.
 * The frame is as wide as the view less a 20dp margin each side, centred vertically, and the image
 * always covers it.
 */
public class ClipImageLayout extends RelativeLayout {

	private final ZoomImageView zoomImageView;
	/**
	 * 20dp in pixels, kept free on each side of the frame's width.
	 */
	private final int hPadding;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		zoomImageView = new ZoomImageView(context);
		addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the image view, the overlay draws on top. As a plain non-clickable View it
		// does not consume touches, so they reach the image view below.
		addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageBitmap(Bitmap bitmap) {
		zoomImageView.setImageBitmap(bitmap);
	}

	/**
	 * 裁剪图片; null when there is no image or the view is not laid out yet.
	 */
	public Bitmap clip() {
		RectF frame = frameRect(zoomImageView);
		// Without an image, or before layout when the frame has no size, there is nothing to cut.
		if (zoomImageView.getDrawable() == null || frame.width() <= 0 || frame.height() <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(zoomImageView.getWidth(), zoomImageView.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Drawing the view itself applies the current image matrix, so the bitmap holds what the
		// user sees, without the overlay, which is a sibling.
		zoomImageView.draw(new Canvas(bitmap));
		// The frame is in the image view's coordinates because frameRect was given that view. The
		// casts truncate, so a left edge of 20.5 becomes 20.
		return Bitmap.createBitmap(bitmap, (int) frame.left, (int) frame.top, (int) frame.width(),
				(int) frame.height());
	}

	private RectF frameRect(View v) {
		// The side is the width less both margins, capped by the height. A 1080x1920 view with
		// 60px margins gives a 960 square at left 60, top 480.
		float size = Math.min(v.getWidth() - 2 * hPadding, v.getHeight());
		float left = (v.getWidth() - size) / 2, top = (v.getHeight() - size) / 2;
		return new RectF(left, top, left + size, top + size);
	}

	/**
	 * An inner class, so it shares frameRect and hPadding with the layout. matrix is the only
	 * image transform, and scale tracks the zoom applied to it so that onScale can clamp against
	 * minScale.
	 */
	private class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

		private final Matrix matrix = new Matrix();
		private final ScaleGestureDetector scaleDetector;
		/**
		 * The covering scale set by fit(); zoom is kept between this and four times this.
		 */
		private float minScale = 1f;
		private float scale = 1f;
		private float lastX, lastY;
		/**
		 * The pointer count behind lastX and lastY. When the count changes, the reference point is
		 * reset instead of panning, so adding or lifting a finger does not make the image jump.
		 */
		private int lastPointerCount;

		ZoomImageView(Context context) {
			super(context);
			// The MATRIX scale type makes the view draw with the matrix given to setImageMatrix
			// instead of fitting the image itself.
			setScaleType(ScaleType.MATRIX);
			scaleDetector = new ScaleGestureDetector(context, this);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			// fit() needs both a drawable and a laid-out size. It runs both here and in
			// onSizeChanged, and whichever comes second does the real fit.
			fit();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			fit();
		}

		/** Centres the image at the smallest scale that covers the frame. */
		private void fit() {
			Drawable d = getDrawable();
			RectF frame = frameRect(this);
			if (d == null || frame.width() <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
				return;
			// The larger ratio is used so that both sides cover the frame. A 300x200 image and a
			// 960 frame give max(3.2, 4.8) = 4.8, which makes the image 1440x960.
			minScale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
			scale = minScale;
			matrix.reset();
			// This first centres the unscaled image in the view, then scales about the view's
			// centre, which keeps the image centred.
			matrix.postTranslate((getWidth() - d.getIntrinsicWidth()) / 2f, (getHeight() - d.getIntrinsicHeight()) / 2f);
			matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
			setImageMatrix(matrix);
		}

		/** Moves the image back so that it covers the frame. */
		private void keepFrameCovered() {
			Drawable d = getDrawable();
			// Maps the image's own bounds through the matrix to find where it lies on screen.
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			RectF frame = frameRect(this);
			// A gap at the left edge is closed first, otherwise one at the right, and likewise top
			// before bottom. An image left edge at 80 with the frame at 60 gives dx = -20.
			float dx = r.left > frame.left ? frame.left - r.left : r.right < frame.right ? frame.right - r.right : 0;
			float dy = r.top > frame.top ? frame.top - r.top : r.bottom < frame.bottom ? frame.bottom - r.bottom : 0;
			matrix.postTranslate(dx, dy);
			setImageMatrix(matrix);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// With no image, every touch is swallowed and nothing else happens.
			if (getDrawable() == null)
				return true;
			// The scale detector sees every event first. The pan below still runs during a pinch
			// and moves the image by the travel of the fingers' centre.
			scaleDetector.onTouchEvent(event);
			int count = event.getPointerCount();
			float x = 0, y = 0;
			// Pans follow the centroid of all pointers, so one-finger and two-finger drags are
			// handled alike.
			for (int i = 0; i < count; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			x /= count;
			y /= count;
			int action = event.getActionMasked();
			// On a ACTION_POINTER_UP the count still includes the lifting finger. Storing 0 forces
			// another reset on the next event, so the centroid's jump to the remaining fingers is
			// not applied as a pan.
			if (count != lastPointerCount || action == MotionEvent.ACTION_POINTER_UP) {
				lastPointerCount = action == MotionEvent.ACTION_POINTER_UP ? 0 : count;
				lastX = x;
				lastY = y;
			} else if (action == MotionEvent.ACTION_MOVE) {
				matrix.postTranslate(x - lastX, y - lastY);
				keepFrameCovered();
				lastX = x;
				lastY = y;
			}
			// Clearing the count on UP or CANCEL makes the next gesture's DOWN reset the reference
			// point. Otherwise its first MOVE would pan from the old gesture's last position.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				lastPointerCount = 0;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			// Clamps the would-be total scale to [minScale, 4*minScale] and turns it back into the
			// factor that reaches it. At scale 4.8 with minScale 4.8, a 0.9 pinch targets 4.32,
			// which is clamped to 4.8, so the factor applied is 1.
			float target = Math.max(minScale, Math.min(minScale * 4, scale * factor));
			factor = target / scale;
			scale = target;
			// Scaling about the focus keeps the point between the fingers fixed on screen.
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			keepFrameCovered();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The detector delivers onScale calls for a gesture only when this returns true.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	/** Dims the area outside the frame and draws the frame's white border. */
	private class FrameView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		FrameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Four bands dim everything outside the frame: above it, below it, and to its left and
			// right between its top and bottom. The frame itself stays undimmed.
			RectF f = frameRect(this);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xAA000000);
			canvas.drawRect(0, 0, getWidth(), f.top, paint);
			canvas.drawRect(0, f.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, f.top, f.left, f.bottom, paint);
			canvas.drawRect(f.right, f.top, getWidth(), f.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			// A 2dp line, converted to pixels by the screen density.
			paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			canvas.drawRect(f, paint);
		}
	}
}
