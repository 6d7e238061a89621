/*
 * Draws a bitmap clipped to a circle through a BitmapShader, with a track ring around it and a
 * progress arc that starts at the top and runs clockwise. All sizes are derived from the shorter
 * side at draw time. The setters only store values and call postInvalidate, which is what allows
 * them to be called from any thread.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形图片（推荐应用图标）外加下载进度环。setProgress 可在任意线程调用。
 */
public class WiseDownloadCircleView extends View {

	private static final int COLOR_TRACK = 0x55FFFFFF;
	private static final int COLOR_PROGRESS = 0xFF4FC3F7;

	private Bitmap bitmap;
	private int progress;
	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();

	public WiseDownloadCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		if (bm != null) {
			imagePaint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		} else {
			imagePaint.setShader(null);
		}
		postInvalidate();
	}

	/**
	 * @param progress 0..100, values outside are clamped
	 */
	public void setProgress(int progress) {
		// Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// The stroke is about 1/14 of the size, with a minimum of 2 px. For size 140 the stroke is
		// 10, the ring spans radii 60–70, and the image radius is 70 − 15 = 55, which leaves a gap
		// of half a stroke.
		float stroke = Math.max(2, size / 14);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float imageRadius = size / 2 - stroke * 1.5f;
		// Drawing a recycled bitmap throws, so such a bitmap is skipped and only the rings are
		// drawn.
		if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0) {
			// 图片缩放到内圆大小并居中
			float scale = imageRadius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			imagePaint.getShader().setLocalMatrix(matrix);
			canvas.drawCircle(cx, cy, imageRadius, imagePaint);
		}
		ringPaint.setStrokeWidth(stroke);
		// The oval is inset by half a stroke because the stroke is centred on the oval's edge;
		// this keeps the ring inside the view.
		rect.set(cx - size / 2 + stroke / 2, cy - size / 2 + stroke / 2, cx + size / 2 - stroke / 2, cy + size
				/ 2 - stroke / 2);
		ringPaint.setColor(COLOR_TRACK);
		canvas.drawOval(rect, ringPaint);
		if (progress > 0) {
			ringPaint.setColor(COLOR_PROGRESS);
			// -90 starts the arc at the top. The sweep is 360·progress/100, so 25 sweeps 90°,
			// ending at the 3 o'clock position.
			canvas.drawArc(rect, -90, 360f * progress / 100, false, ringPaint);
		}
	}
}
