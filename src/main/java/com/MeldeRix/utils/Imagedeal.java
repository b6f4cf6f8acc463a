/*
 * A touch state machine: DOWN saves the current matrix and enters DRAG, a second finger saves it
 * again and enters ZOOM, and each MOVE rebuilds the matrix from the saved copy plus the
 * translation or scale since then. Lifting any finger returns to NONE, so a gesture never carries
 * on into the next touch. Every event ends by pushing the matrix to the view; stop detaches the
 * view so later events are ignored.
 */
package com.MeldeRix.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drag (one finger) and pinch zoom (two fingers) of an ImageView's picture through its image
 * matrix. getdeal() starts from the picture fitted and centred in the view.
 */
public class Imagedeal {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private ImageView img;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist = 1f;
	private int mode = NONE;

	private Imagedeal(ImageView img) {
		this.img = img;
		Drawable d = img.getDrawable();
		// With no picture yet or an unmeasured view, the matrix stays identity and the image is
		// drawn unscaled at the top-left.
		if (d != null && img.getWidth() > 0 && img.getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, img.getWidth(), img.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		img.setScaleType(ImageView.ScaleType.MATRIX);
		img.setImageMatrix(matrix);
	}

	public static Imagedeal getdeal(ImageView img) {
		return new Imagedeal(img);
	}

	public void set(View v, MotionEvent event) {
		if (img == null) {
			return;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px are ignored, which also keeps the later newDist / oldDist
			// away from tiny divisors.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// Translation is measured from the touch-down point against the saved matrix, so
				// moves do not add up.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Example: fingers 100 px apart at the second touch and 150 px now give scale
					// 1.5 about the midpoint saved then.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// After POINTER_UP the remaining finger does nothing until a new touch, since mode is NONE
		// and DOWN is not sent again.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		img.setImageMatrix(matrix);
	}

	/** Ends the gestures and lets go of the view. */
	public void stop() {
		mode = NONE;
		img = null;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
