package com.jaltalio.feedback.entity;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback that hands an ImageView and a Bitmap to its implementer together.
 */
public interface ImgCallBack {  
	   void resultImgCall(ImageView v, Bitmap b);  
	}
