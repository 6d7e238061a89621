/*
 * Frame layout that inflates float_layout into itself and prepares a rotate animation with
 * constant speed. It exposes its progress image and memory text for callers to update.
 * setProgressImage maps a memory-used percentage to a green, yellow or red drawable.
 */
package com.fensadex.devlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.R;

public class FloatView extends FrameLayout {
	
	private ImageView progressImage;
	private TextView memoryText;
	private Animation operatingAnim;
	
	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Inflating with this as the root attaches the layout's children here, so the findViewById
	 * calls below find them.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.float_layout, this);
		operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		// Replacing the interpolator makes the rotation run at a constant rate instead of speeding
		// up or slowing down.
		LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
		progressImage = (ImageView) findViewById(R.id.window_float_progress);
		memoryText = (TextView) findViewById(R.id.float_memory_text);
	}
	
	public TextView getMemoryText() {
		return memoryText;
	}
	
	public ImageView getProgressImage() {
		return progressImage;
	}
	
	/**
	 * Bands are 0–59 green, 60–79 yellow and 80–100 red; 75 gives yellow, while -1 or 101 throws
	 * IllegalArgumentException.
	 */
	public void setProgressImage(int percent) {
		if (percent >= 0 && percent < 60) {
			progressImage.setImageResource(R.drawable.window_float_green_progress);
		} else if (percent >= 60 && percent < 80) {
			progressImage.setImageResource(R.drawable.window_float_yellow_progress);
		} else if (percent >= 80 && percent <= 100) {
			progressImage.setImageResource(R.drawable.window_float_red_progress);
		} else {
			 throw new IllegalArgumentException("memory used percent not less than 0 or more than 100"); 
		}
	}
	
}
