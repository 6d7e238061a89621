/*
 * Plain mutable holder for screen size in pixels, density and font scale, with no logic.
 */
package com.jaltalio.feedback.imagedownload;

public class AbDisplayMetrics {
	  public  int heightPixels;//手机屏幕高度root
	  public  int widthPixels;//手机屏幕宽度root
	  public float density;//屏幕的逻辑密度
	  public float scaledDensity;// 字体缩放比例，默认为density
	  public int displayWidth;
	  public int displayHeight;
}
