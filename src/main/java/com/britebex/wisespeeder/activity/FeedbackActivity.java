/*
 * Collects a feedback message with up to FeedbackImgFileListActivity.MAX_IMAGES pictures and posts
 * them to the server. The static draftText and hashFile hold the typed text and the ordered
 * picture paths beyond the life of one instance, so they survive trips to the camera, the album
 * picker and the image viewer. The camera button writes a timestamped file under /sdcard/myImage/
 * and, on request code 1, onActivityResult adds that path once the file exists. The album screen
 * is started without a result, so onResume calls refresh to redraw the five thumbnails from
 * hashFile. Submit runs the UploadFeedback task, which scales each picture, calls
 * MobileApi.postFeedback and clears the draft and paths only when the reply reports success.
 */
package com.britebex.wisespeeder.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jaltalio.feedback.utils.ImageUtil;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.api.MobileApi;
import com.britebex.wisespeeder.common.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	
	private ImageView iv_1, iv_2, iv_3, iv_4, iv_5;
	private EditText et_registration_content;

	/**
	 * Must name the same directory the camera button writes to, because onActivityResult rebuilds
	 * the photo path by joining this prefix with localTempImageFileName.
	 */
	private String localTempImgDir = "/sdcard/myImage/";
	/**
	 * Name of the photo the camera was asked to write; it is set before the capture intent starts
	 * and read back when the result arrives.
	 */
	private String localTempImageFileName = "";

	/**
	 * Static so the text outlives this activity; it is written before leaving for the camera or
	 * album and on the back key, and reset to empty only after a successful upload.
	 */
	public static String draftText;
	/**
	 * Ordered picture paths: entry i fills thumbnail slot i+1 and is the "index" passed to the
	 * viewer. The back key and a successful upload both empty it.
	 */
	public static List<String> hashFile = new ArrayList<String>();
	public int code;

	public static Double latitude;
	public static Double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen recreated while the camera was in front gets back the name of the shot it waits for.
		if (savedInstanceState != null) {
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName", "");
		}
	
		setContentView(R.layout.feedback);
		findView();
		BindListener();
		


	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImageFileName", localTempImageFileName);
	}
	@Override
	public android.app.Fragment replaceFragment() { return null; }
	@Override
	public int getIcon() { return R.drawable.icon; }
	@Override
	public int customTheme() { return android.R.style.Theme_Holo_Light_NoActionBar; }
	private ProgressBar mProgressBar = null;
	private List<ImagePath>  imagePaths = new ArrayList<FeedbackActivity.ImagePath>();
	/**
	 * Looks up the views and puts any saved draft back into the text box.
	 */
	private void findView() {
		et_registration_content = (EditText) findViewById(R.id.et_registration_content);
		et_registration_content.setText(draftText);

		iv_1 = (ImageView) findViewById(R.id.i_1);
		iv_2 = (ImageView) findViewById(R.id.i_2);
		iv_3 = (ImageView) findViewById(R.id.i_3);
		iv_4 = (ImageView) findViewById(R.id.i_4);
		iv_5 = (ImageView) findViewById(R.id.i_5);
		mProgressBar = (ProgressBar) findViewById(R.id.load_progress);
		if (!"".equals(draftText)) {
			et_registration_content.setText(draftText);
		}
		
	}

	/**
	 * Wires back, camera, album, submit and the five thumbnails; the thumbnails open the viewer at
	 * their own position, 0 to 4.
	 */
	private void BindListener() {
		/** 返回按钮 */
		findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button drops the chosen pictures but leaves draftText as it was.
				hashFile.clear();
				finish();
			}
		});
		/** 相机 */
		findViewById(R.id.r_Camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box leaves the previous draft in place rather than overwriting it with
				// an empty string.
				if (!"".equals(et_registration_content.getText().toString())) {
					draftText = et_registration_content.getText().toString();
				}
				// The cap is checked before the camera opens, so a full list never starts a
				// capture.
				if (hashFile.size() >= FeedbackImgFileListActivity.MAX_IMAGES) {
					Toast.makeText(FeedbackActivity.this, "图片不能超过5张", Toast.LENGTH_SHORT)
							.show();
				} else {
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {//Mounted表明外部存储可以进行读/写操作
						try {
							File myDir = new File("/sdcard/myImage/");
							if (!myDir.exists()) {
								myDir.mkdirs();
							}
							DateFormat dateFormat = new DateFormat();
							String fileName = dateFormat.format("yyyyMMdd_hhmmss",
									Calendar.getInstance(Locale.CHINA))
									+ ".png";
							// Kept in the field before launching, because the camera result
							// carries no file name and onActivityResult needs it to find the
							// photo.
							localTempImageFileName = fileName;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(myDir, fileName);
							Uri u = Uri.fromFile(f);
							intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
							// With EXTRA_OUTPUT the camera writes the full image to this file, so
							// the result intent's data is never read; only the file's existence is
							// checked.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							// Request code 1 is the one handled in onActivityResult's case 1.
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(FeedbackActivity.this, "没有找到储存目录",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(FeedbackActivity.this, "没有储存卡",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		/** 相册 */
		findViewById(R.id.r_Album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (!"".equals(et_registration_content.getText().toString())) {
						draftText = et_registration_content.getText().toString();
					}
					// Started without a result, so any change to hashFile made there shows up
					// through onResume calling refresh.
					Intent intent = new Intent(FeedbackActivity.this,FeedbackImgFileListActivity.class);
					startActivity(intent);

			}
		});
		/** 提交 */
		findViewById(R.id.bt_Registration).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UploadFeedback();
					}
				});
		//查看图片
		iv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,FeedbackShowImageListActivity.class);
				intent.putExtra("index", 0);
				startActivity(intent);
			}
		});
		iv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,FeedbackShowImageListActivity.class);
				intent.putExtra("index", 0);
				startActivity(intent);
				
			}
		});
		iv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,FeedbackShowImageListActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
			}
		});
		iv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,FeedbackShowImageListActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);			
				}
		});
		iv_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,FeedbackShowImageListActivity.class);
				intent.putExtra("index", 3);
				startActivity(intent);
			}
		});
		iv_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,FeedbackShowImageListActivity.class);
				intent.putExtra("index", 4);
				startActivity(intent);
				
			}
		});

	}
	
	/**
	 * Upload needs non-empty text; pictures are optional, and an empty hashFile sends an empty
	 * array.
	 */
	private void UploadFeedback() {
		if(!TextUtils.isEmpty(et_registration_content.getText().toString())){
			// The task gets its own copy of the paths, since the back key clears the shared list.
			new UploadFeedback().execute(hashFile.toArray(new String[hashFile.size()]));
		}else {
			Toast.makeText(this, R.string.input_feedback_tips, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. For a camera shot the path is added only if the
		// camera actually wrote the file, so an abandoned capture adds nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				File f = new File(localTempImgDir + localTempImageFileName);

				if (f.exists()) {
					hashFile.add(f.getPath());
					refresh();
				}
				break;
			case 2:
				refresh();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Redraws the thumbnail strip from hashFile; an empty list hides the whole strip. Every slot
	 * is cleared first so a removed picture does not linger in a slot that is now unused. Only the
	 * first five paths are shown.
	 */
	private void refresh() {
		if (hashFile.size() > 0 ) {
			findViewById(R.id.images_layout).setVisibility(View.VISIBLE);
			/*按顺序拍照 添加 */
				iv_1.setImageBitmap(null);
				iv_2.setImageBitmap(null);
				iv_3.setImageBitmap(null);
				iv_4.setImageBitmap(null);
				iv_5.setImageBitmap(null);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each side, so a 4000x3000 photo becomes a 1000x750
				// bitmap, one sixteenth of the pixels.
				options.inSampleSize = 4;
				if (hashFile.size() > 0) {
					Bitmap b = BitmapFactory.decodeFile(hashFile.get(0), options);
					iv_1.setImageBitmap(b);//第一张
				}
				if (hashFile.size() > 1) {
					Bitmap b = BitmapFactory.decodeFile(hashFile.get(1), options);
					iv_2.setImageBitmap(b);
				}
				if (hashFile.size() > 2) {
					Bitmap b = BitmapFactory.decodeFile(hashFile.get(2), options);
					iv_3.setImageBitmap(b);
				}
				if (hashFile.size() > 3) {
					Bitmap b = BitmapFactory.decodeFile(hashFile.get(3), options);
					iv_4.setImageBitmap(b);
				}
				if (hashFile.size() > 4) {
					Bitmap b = BitmapFactory.decodeFile(hashFile.get(4), options);
					iv_5.setImageBitmap(b);
				}
			
		}else {
			findViewById(R.id.images_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Back saves the text even when empty, unlike the camera and album buttons, and drops the
	 * pictures. It still returns the default handling, so the screen closes as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监测到back键 保存内容并清空图片
			draftText = et_registration_content.getText().toString();
			hashFile.clear();

		}
		return super.onKeyDown(keyCode, event);
	}
	
	class  ImagePath {
		int code;
		String path;
		
	}
	
	/**
	 * Shows the progress bar, builds and posts the upload off the main thread, then reports the
	 * outcome and hides the bar.
	 */
	class UploadFeedback extends AsyncTask<String,String,String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... paths) {
			Map<String, Bitmap> files = new HashMap<String, Bitmap>();
			// The screen size is the target passed to ImageUtil, so each picture is decoded no
			// larger than needed for this display.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			for (String path : paths) {
				Log.e("ffff", path);
				Bitmap b = ImageUtil.decodeSampledBitmapFromResource(path,width, height);
				// The key is the current time in milliseconds plus the count so far, so two images
				// handled within the same millisecond still get keys of their own.
				files.put(System.currentTimeMillis()+"_"+files.size()+".jpg", b);
			}	
			// Returns the server's reply as a string, which onPostExecute treats as a failure when
			// it is null.
			return MobileApi.postFeedback(FeedbackActivity.this, et_registration_content.getText().toString(), files);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("TAG", "==="+result);
			if (result != null) {
				 try { 
					 JSONObject obj = new JSONObject(result); 
					// Success requires a JSON reply whose "status" is 1; only then are the draft
					// and pictures cleared and the screen closed. A null reply, text that is not
					// JSON, or any other status shows the failure toast and keeps everything, so
					// the user can submit again.
					if (obj.has("status") && obj.getInt("status") == 1) {
						 Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
						 draftText = "";
						 et_registration_content.setText(draftText);
						 hashFile.clear();
						 finish();
					} else {
						Toast.makeText(FeedbackActivity.this, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) { 
					e.printStackTrace();
					Toast.makeText(FeedbackActivity.this, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
				 }
			} else {
				Toast.makeText(FeedbackActivity.this, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
			}
			// Reached on every branch, so the progress bar never stays visible after a reply.
			mProgressBar.setVisibility(View.GONE);
		}
		
	}
}
