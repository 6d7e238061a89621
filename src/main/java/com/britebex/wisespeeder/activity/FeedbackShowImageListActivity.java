/*
 * Shows one attached feedback image at the screen's pixel size and titles it by position over
 * total. For example, index 1 with 3 attachments gives "2/3".
 */
package com.britebex.wisespeeder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jaltalio.feedback.utils.ImageUtil;
import com.britebex.wisespeeder.R;

/**
 * 查看 FeedbackActivity.hashFile 里第 "index" 张图片, "删除"把它从列表中去掉并返回.
 * 没有这一张 (点了空位) 时直接关闭.
 */
public class FeedbackShowImageListActivity extends Activity {

	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("index", 0);
		// A missing extra reads as 0, and an empty list still fails this check, so the screen
		// closes.
		if (index < 0 || index >= FeedbackActivity.hashFile.size()) {
			finish();
			return;
		}
		setContentView(R.layout.feedback_show_image);
		setTitle((index + 1) + "/" + FeedbackActivity.hashFile.size());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageView image = (ImageView) findViewById(R.id.show_image);
		image.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(
				FeedbackActivity.hashFile.get(index), dm.widthPixels, dm.heightPixels));
		findViewById(R.id.show_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bound is checked again because hashFile is static and shared, and its size
				// may have changed since onCreate.
				if (index < FeedbackActivity.hashFile.size()) {
					FeedbackActivity.hashFile.remove(index);
				}
				finish();
			}
		});
	}
}
