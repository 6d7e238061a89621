package com.britebex.wisespeeder.view.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A card flip around the vertical axis through (centerX, centerY): the view turns edge-on during
 * the first half and comes back facing front during the second, so a caller swapping content at
 * the halfway point (see InterpolatedTimeListener) shows the new content unmirrored. One flip lasts
 * DURATION ms unless setDuration says otherwise.
 */
public class RotateAnimation extends Animation {

	public static final long DURATION = 800;

	private final float centerX;
	private final float centerY;
	/** true turns the right edge away from the viewer first, false the left edge */
	private final boolean turnRight;
	private final Camera camera = new Camera();
	private InterpolatedTimeListener interpolatedTimeListener;

	/**
	 * Told the interpolated time (0..1) of every frame, e.g. to swap views once it passes 0.5.
	 */
	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}

	public RotateAnimation(float centerX, float centerY, boolean turnRight) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.turnRight = turnRight;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		interpolatedTimeListener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTimeListener != null) {
			interpolatedTimeListener.interpolatedTime(interpolatedTime);
		}
		// 0 -> 90 degrees in the first half; in the second half -90 -> 0, i.e. the back side is
		// never shown.
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180f;
		}
		if (!turnRight) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
