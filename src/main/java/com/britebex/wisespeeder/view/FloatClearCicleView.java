/*
 * Spinner widget that inflates its own layout and then spins the progress image with the rotate
 * animation. The interpolator is linear, so the speed stays constant, and startProgress and
 * stopProgress start and clear the spin. Only the XML-inflation constructor exists.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.britebex.wisespeeder.R;

public class FloatClearCicleView extends FrameLayout {
	
	private ImageView progressImage;
	private Animation rotateAnim;
	
	public FloatClearCicleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.float_clear_cicle, this);
		init();
	}

	
	private void init(){
		setFocusable(true);
		// Touches are dropped while another window covers this view.
		setFilterTouchesWhenObscured(true);
		setClickable(true);
		progressImage = (ImageView)this.findViewById(R.id.float_clear_cicle_progress);
		rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();    
        // A linear interpolator keeps each turn at the same speed, with no easing at the start or
        // end of a loop.
        rotateAnim.setInterpolator(lin);
	}

	public void startProgress(){
		progressImage.startAnimation(rotateAnim);
	}
	
	public void stopProgress(){
		// Clearing the animation returns the image to its unrotated state.
		progressImage.clearAnimation();
	}
}
