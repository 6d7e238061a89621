/*
 * A home-screen panel that shows a memory score, counts memory use and cache size on a worker
 * thread, and runs a chain of clean steps. startCountThread starts CountCacheThread, which posts
 * progress messages and a START_ANIMATION message carrying a "score" bundle to mHandler; the
 * handler updates the texts, the progress ring and the rotating small circle, then keeps the score
 * in preScore as the baseline for the next count. Cleaning starts with startAnimAndClean: when the
 * slide-up ends, doClean runs clearProcesses in order, and each COMPLETE_CLEAR_PROCESS message
 * moves clearStep on. After the last step the handler starts a recount in percent mode.
 * setClearProcesses must be called before cleaning, and mHandler exists only after
 * onFinishInflate.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensadex.tools.noroot.CacheUtilsNR;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.common.CacheInfo;
import com.fensadex.tools.root.common.MemoryInfo;
import com.fensadex.tools.root.utils.CacheUtils;
import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.entity.HomeRecommend;
import com.britebex.wisespeeder.entity.homeclear.interf.ClearProcess;
import com.britebex.wisespeeder.utils.ClearUtil;
import com.britebex.wisespeeder.utils.MemoryUtil;
import com.britebex.wisespeeder.utils.StringUtil;
import com.britebex.wisespeeder.utils.WiseNotificationUtils;
import com.britebex.wisespeeder.view.animations.RotateAnimation;

import java.util.List;

/**
 * 内存速度底部背景
 */
public class WiseMemoryBigButton extends FrameLayout {
	 
	/**
	 * Receives this view through setBigButton and animates between two scores in
	 * startToIndexBySore.
	 */
	private WiseMemoryProgressBar memoryAnimationImage;
	private FrameLayout centerBigBtn;
	private FrameLayout smallCicleContainer;
	private ImageView progressImage;
	private TextView memoryScoreText;
	private TextView bannerCountText;//加速百分比
	private TextView bottomLable;
	private TextView bannerTitle;
	private TextView home_optimize_btn;
	private TextView home_optimize_best;
	private WiseDownloadCircleView downloadCircleView;
	private HomeRecommend homeRecommend;
	/**
	 * Cycles through the homeRecommend entries and wraps to 0 after getNum() - 1; it moves on only
	 * when a bitmap was found.
	 */
	private int recommendIndex;

	/**
	 * Last score shown, and the baseline for the gain percent and the "improved or not" checks;
	 * setScore sets it, and START_ANIMATION updates it except in the no-gain case.
	 */
	private float preScore;
	/**
	 * True for the count that follows a clean (START_COUNTTHREAD passes true); it selects the
	 * percent branch in START_ANIMATION and in setMemoryScore.
	 */
	private boolean mCountPercent;
	private Handler mHandler ;
	
	/**
	 * what codes for mHandler, which also handles ClearProcess.COMPLETE_CLEAR_PROCESS.
	 */
	private final int BEGIN_PROGRESS = 0;
	private final int END_PROGRESS = 1;
	private final int ERROR_END_PROGRESS = 2;
	private final int START_COUNTTHREAD = 3;
	private final int START_ANIMATION= 4;
	private final int BEGIN_COUNT = 5;
	
	private boolean isViewVisible = true;
	/**
	 * Volatile because the worker thread clears it while the main thread reads it in
	 * startCountThread.
	 */
	private volatile boolean isCounting = false;
	private RotateAnimation rotateAnimOut = null;
	private Animation operatingAnim = null;
	private Animation upTranslate;
	private Animation downTranslate;
	/**
	 * Index of the child that the rotation swaps to next inside smallCicleContainer.
	 */
	private int childIndex = 0;
	/**
	 * One-shot flag per rotation cycle, so the child swap at mid-rotation happens only once per
	 * pass.
	 */
	private boolean enableRefresh = false;//设置是否可循环
	private View smallCicleChild1 = null;
	private View smallCicleChild2 = null;	
	/**
	 * Index into clearProcesses of the step now running; it goes back to 0 after the last step.
	 */
	private int clearStep;
	/**
	 * Global layout fires many times, so this makes the rotation animation get built only once.
	 */
	private boolean hasSmallCicleMeasured;
	private OnMemoryClearCompleteListener memoryClearCompleteListener;
	private OnClearStepCompleteListener onClearStepCompleteListener;
	private List<ClearProcess> clearProcesses;
	
	private boolean mIsAtTop = false;
	
	public interface OnMemoryClearCompleteListener{
		public void onMemoryClearComplete();
	}
	
	public interface OnClearStepCompleteListener{
		public void onClearStepComplete();
	}
	
	public void onInitializeAccessibilityEvent(
			AccessibilityEvent accessibilityEvent) {

		super.onInitializeAccessibilityEvent(accessibilityEvent);
	}
	public WiseMemoryBigButton(Context context) {
		super(context);
		init();
	}
	
	public WiseMemoryBigButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public WiseMemoryBigButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Child views can be found only after inflation. initView must run before initLogic because
	 * initLogic reads smallCicleContainer and the text views.
	 */
	@Override
	protected void onFinishInflate() {
		initView();
		initLogic();
	}
	 
	/**
	 * Runs from every constructor before the children exist, and starts loading the recommend
	 * images so bitmaps may be ready by initView.
	 */
	private void init() {
		homeRecommend = HomeRecommend.getInstance(getContext());
		homeRecommend.loadImages();
	}
	 
	private void initView() {
		memoryAnimationImage = (WiseMemoryProgressBar) findViewById(R.id.home_memory_animation);
		centerBigBtn = (FrameLayout) findViewById(R.id.home_center_big_btn);
		smallCicleContainer = (FrameLayout) findViewById(R.id.home_center_small_cicle_container);
		progressImage = (ImageView) findViewById(R.id.home_center_progress_image);
		memoryScoreText = (TextView) findViewById(R.id.home_memory_text);
		bannerCountText = (TextView) findViewById(R.id.home_banner_count_text);
		bottomLable = (TextView)findViewById(R.id.home_big_bottom_text);
		bannerTitle = (TextView) findViewById(R.id.home_ad_title);
		home_optimize_btn = (TextView)findViewById(R.id.home_optimize_btn);
		home_optimize_best = (TextView) findViewById(R.id.home_optimize_best);
		downloadCircleView = (WiseDownloadCircleView) findViewById(R.id.home_download_cicleview);
		memoryAnimationImage.setBigButton(this);
		Bitmap bitmap = homeRecommend.getBitmap(recommendIndex);
		String appName = homeRecommend.getName(recommendIndex);
		if(bitmap != null) {
			if(appName != null && !appName.equals("")){
				bottomLable.setText(appName);
			}
			downloadCircleView.setImageBitmap(bitmap);
			// Example: with getNum() = 3, an index of 2 wraps to 0, and an index of 1 becomes 2.
			if(recommendIndex == homeRecommend.getNum() -1 ) {
				recommendIndex = 0;
			}else {
				recommendIndex = recommendIndex + 1;
			}
		}
		
	}
	 
	private void initLogic() {
		 operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);  
		 LinearInterpolator lin = new LinearInterpolator();  
		 operatingAnim.setInterpolator(lin);
		 
		  // Waits 750 ms, then moves up 100 dp over 250 ms, and holds that position because of
		  // fillAfter until the listener swaps it for a real margin.
		  upTranslate = new TranslateAnimation(0, 0, 0, -UIUtils.dipToPx(100));
		 upTranslate.setDuration(250);
		 upTranslate.setStartOffset(750);		
		 upTranslate.setFillAfter(true);
		 upTranslate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationEnd(Animation animation) {				
				// Replaces the held translation with a real top margin so that layout and touch
				// areas match what is drawn. The parent's params must be
				// RelativeLayout.LayoutParams or the cast fails.
				clearAnimation();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
				lp.topMargin = UIUtils.dipToPx(10);
				setLayoutParams(lp);
				// The clean chain starts only after the slide-up finishes; clearStep is expected
				// to be 0 here so that BEGIN_PROGRESS is posted.
				doClean();				
			}
		});
		 
		 
		 // Reverse move down 100 dp over 1000 ms. Its end margin of 110 dp is the up end margin of
		 // 10 dp plus the 100 dp travelled.
		 downTranslate = new TranslateAnimation(0, 0, 0, UIUtils.dipToPx(100));
		 downTranslate.setFillAfter(true);
		 downTranslate.setDuration(1000);
		 
		 downTranslate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
				lp.topMargin = UIUtils.dipToPx(110);
				setLayoutParams(lp);	
			}
		});
		 
		// Waits for layout so the measured size can give the rotation centre.
		ViewTreeObserver vto = smallCicleContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {		
			@Override
			public void onGlobalLayout() {
				if (!hasSmallCicleMeasured) {
				hasSmallCicleMeasured = true;
				// Integer division happens before the float conversion, so a width of 201 gives a
				// centre of 100.
				final float cx = smallCicleContainer.getMeasuredWidth() / 2;
				final float cy = smallCicleContainer.getMeasuredHeight() / 2;
				rotateAnimOut = new RotateAnimation(cx, cy, true);
				rotateAnimOut.setRepeatCount(Animation.INFINITE);
				rotateAnimOut.setRepeatMode(Animation.RESTART);
				// Starts after 6000 ms and restarts forever until stopSmallCicleAnimation clears
				// it.
				rotateAnimOut.setStartOffset(6000);
				rotateAnimOut.setFillAfter(true);
				
				// 旋转过半时切换到下一个子视图
				final RotateAnimation.InterpolatedTimeListener interpolatedTimeListener =new RotateAnimation.InterpolatedTimeListener(){		
					@Override
					public void interpolatedTime(float interpolatedTime) {
					 // Past the halfway point of the rotation the outgoing child is hidden and the
					 // incoming one is shown.
					 if(enableRefresh && (interpolatedTime > 0.5f)) {
						  enableRefresh = false;						  
						  smallCicleChild1.setVisibility(View.GONE);
						  smallCicleChild2.setVisibility(View.VISIBLE);
						  // Compares exact class names, so only WiseDownloadCircleView itself
						  // matches and subclasses do not.
						  if(smallCicleChild2.getClass().getName().equals(WiseDownloadCircleView.class.getName())) {
							  // Sets a default caption first; it is replaced by the app name only
							  // when a bitmap and a non-empty name exist.
							  bottomLable.setText(R.string.home_today_recommand);
							  if(homeRecommend.size() > 0) {
									Bitmap bitmap = homeRecommend.getBitmap(recommendIndex);
									String appName = homeRecommend.getName(recommendIndex);
									if(bitmap != null) {
										if(appName != null && !appName.equals("")){
											bottomLable.setText(appName);
										}
										((WiseDownloadCircleView)smallCicleChild2).setImageBitmap(bitmap);
										if(recommendIndex == homeRecommend.getNum() -1 ) {
											recommendIndex = 0;
										}else {
											recommendIndex = recommendIndex + 1;
										}
									}
								}
						
						  }else {
							  bottomLable.setText(""); 
						  }
					  }											
					}	
				};
			 
			 
				rotateAnimOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
		        public void onAnimationStart(Animation animation) {
				 // The first pass pairs child 0 with child 1, so the container needs at least two
				 // children here.
				 enableRefresh = true;
				 childIndex = 0; 
				 smallCicleChild1 = smallCicleContainer.getChildAt(childIndex);
				 childIndex = childIndex + 1;
				 smallCicleChild2 = smallCicleContainer.getChildAt(childIndex); 			 
				 ((RotateAnimation)animation).setInterpolatedTimeListener(interpolatedTimeListener);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				 // Each repeat makes the child just swapped in the outgoing one and moves the
				 // target with wraparound; with 3 children the pairs run 0→1, 1→2, 2→0, 0→1.
				 enableRefresh = true;
				 smallCicleChild1 = smallCicleContainer.getChildAt(childIndex);
				 if(childIndex < (smallCicleContainer.getChildCount() -1)) {
					 childIndex = childIndex + 1;
				 }else {
					 childIndex = 0;
				 }
					
				 smallCicleChild2 = smallCicleContainer.getChildAt(childIndex); 
				 ((RotateAnimation)animation).setInterpolatedTimeListener(interpolatedTimeListener);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// When the rotation ends, the download circle stays up if it was the target;
					// otherwise the previous child comes back.
					if(smallCicleChild2.getClass().getName().equals(WiseDownloadCircleView.class.getName())) {
						smallCicleChild1.setVisibility(View.GONE);
				 		smallCicleChild2.setVisibility(View.VISIBLE);		
					}
			   else {
					  smallCicleChild2.setVisibility(View.GONE);
				 	  smallCicleChild1.setVisibility(View.VISIBLE); 
				 		 
			  }				
		       }
		    });	
		   }
		 }
	   });
		
		
		// Created in onFinishInflate on the thread that inflates the view, so messages posted by
		// the worker thread are handled there.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (getContext() == null) {
					return;
				}
				switch (msg.what) {
				// Clean has started: it shows the spinner and the "optimizing" state and hides the
				// percent.
				case BEGIN_PROGRESS:
					startImageProgress();
					home_optimize_btn.setVisibility(View.GONE);
					home_optimize_best.setVisibility(View.VISIBLE);
					home_optimize_best.setText(R.string.home_optimizing);
					bannerTitle.setText(R.string.home_optimizing);
					bannerCountText.setVisibility(View.GONE);
				break;
				case END_PROGRESS:
					stopImageProgress();
					break;				
				case START_COUNTTHREAD:
					startCountThread(true);
					break;
				// Plain count: it also disables the big button until setMemoryScore or setIsAtTop
				// turns it back on.
				case BEGIN_COUNT:
					home_optimize_btn.setVisibility(View.GONE);
					home_optimize_best.setVisibility(View.VISIBLE);
					home_optimize_best.setText(R.string.home_counting);
					bannerTitle.setText(R.string.home_counting);
					bannerCountText.setVisibility(View.GONE);
					centerBigBtn.setEnabled(false);
					startImageProgress();
					break;
				case START_ANIMATION:
					// The clear-complete listener is told only while the panel is at the top.
					if(memoryClearCompleteListener != null && isAtTop()){
						memoryClearCompleteListener.onMemoryClearComplete();
					}
					float score = msg.getData().getFloat("score");					
					// In percent mode, scores above 9.7 are rounded up to a full 10.
					if (mCountPercent && score > 9.7) {
						score = 10;
					}

					// No gain after a clean: it shows 0% and "optimized" and breaks early, so
					// preScore keeps its old value.
					if (score <= preScore && mCountPercent) {
						RTConfig.setMomoryPercent(getContext(), 0);
						bannerTitle.setText(R.string.home_accelerate_percent);
						bannerCountText.setVisibility(View.VISIBLE);
						bannerCountText.setText("0%");
						home_optimize_btn.setVisibility(View.GONE);
						home_optimize_best.setVisibility(View.VISIBLE);
						home_optimize_best.setText(R.string.home_optimized);

						break;
					}

					memoryAnimationImage.startToIndexBySore(preScore, score);
					if (mCountPercent) {
						if (score - preScore >= 0 && preScore > 0) {
							// Gain relative to the old score, truncated. Example: 8.0 → 9.2 gives
							// 15; 8.0 → 8.05 gives 0 and is raised to the minimum of 1. The
							// preScore > 0 test keeps the division safe.
							int percent = (int) ((score - preScore) * 100 / preScore);
							if (percent < 1) {
								percent = 1;
							}
							bannerTitle.setText(R.string.home_accelerate_percent);
							bannerCountText.setVisibility(View.VISIBLE);
							bannerCountText.setText(percent+"%");
							startSmallCicleAnimation();

							RTConfig.setMomoryPercent(getContext(), percent);
						} else {
							stopSmallCicleAnimation();
							RTConfig.setMomoryPercent(getContext(), 0);
						}											
						if (GlobalInstance.showNotify) {
							WiseNotificationUtils.showMainNotification(getContext());
						}
					} else {
						// Plain count: a score under 9.7, or a drop of more than 0.5 since the
						// last count, asks for a clean. Example: 9.9 → 9.3 shows "wait clean".
						if (score < 9.7f
								|| (preScore - score > 0.5)) {
							RTConfig.setMomoryPercent(getContext(), 0);
							bannerTitle.setText(R.string.home_wait_clean);
							bannerCountText.setVisibility(View.GONE);
							startSmallCicleAnimation();
						} else {
							bannerTitle.setText(R.string.home_state_best);
							stopSmallCicleAnimation();
						}
					}
				
					preScore = score;
					break;
				case ERROR_END_PROGRESS:
					home_optimize_btn.setVisibility(View.VISIBLE);
					home_optimize_best.setVisibility(View.GONE);
					bannerTitle.setText(R.string.home_accelerate_percent);
					bannerCountText.setVisibility(View.VISIBLE);
					bannerCountText.setText(RTConfig.getMomoryPercent(getContext()) + "%");
					stopImageProgress();
					break;
				// One clean step finished: it tells the step listener, then runs the next step or,
				// after the last, resets clearStep and starts a percent-mode recount.
				case ClearProcess.COMPLETE_CLEAR_PROCESS:
					if(onClearStepCompleteListener != null){
						onClearStepCompleteListener.onClearStepComplete();
					}
					clearStep ++;
					if(clearStep < clearProcesses.size()){
						doClean();
					}else {
						// Only the exact end value triggers the recount; a clearStep beyond the
						// list size does nothing.
						if(clearStep == clearProcesses.size()){
							clearStep = 0;
							mHandler.sendEmptyMessage(START_COUNTTHREAD);
						}
					}
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * Stops the rotation and leaves one child visible: the download circle if it was the target,
	 * otherwise the outgoing child.
	 */
	public void stopSmallCicleAnimation() {		
		if(smallCicleContainer != null&& getContext() != null){
			smallCicleContainer.clearAnimation();
		}
		if(smallCicleChild2 != null && smallCicleChild1!= null){
			if(smallCicleChild2.getClass().getName().equals(WiseDownloadCircleView.class.getName())) {
				smallCicleChild1.setVisibility(View.GONE);
				smallCicleChild2.setVisibility(View.VISIBLE);
			}else {
				smallCicleChild2.setVisibility(View.GONE);
				smallCicleChild1.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void  startSmallCicleAnimation() {
		if(smallCicleContainer != null && rotateAnimOut != null&& getContext() != null){
			smallCicleContainer.startAnimation(rotateAnimOut);
		}
	}

	
	
	
	 
	/**
	 * The spinner shows only after initLogic has loaded operatingAnim.
	 */
	private void startImageProgress() {
		if(progressImage != null&& operatingAnim != null&& getContext() != null){
			progressImage.setVisibility(View.VISIBLE);						
			progressImage.startAnimation(operatingAnim);
		}
	}
	 
	private void stopImageProgress() {
		if(progressImage != null&& getContext() != null){
			progressImage.clearAnimation();
			progressImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs off the main thread and touches the UI only through mHandler messages.
	 */
	private class CountCacheThread implements Runnable {

		@Override
		public void run() {
			// After a clean the "optimizing" UI is already up, so the counting UI is posted only
			// for plain counts.
			if (!mCountPercent) {
				mHandler.sendEmptyMessage(BEGIN_COUNT);
			}
			int memoryRatio = 0;
			String countCache = "0.0M";

			try {
				MemoryInfo memoryInfo = MemoryUtil.getMemoryInfo(getContext());
				if (memoryInfo != null) {
					Logging.e(String.format("used:%d, total:%d", memoryInfo.Used, memoryInfo.Total));
					// Percent of memory in use, truncated; for example Used 1536 and Total 4096
					// give 37.
					memoryRatio = (int) (((float) memoryInfo.Used / (float) memoryInfo.Total) * 100.0f);
				}
				if(MemoryUtil.hasRooted()) {
                	 // 已经root
					List<CacheInfo> cacheInfos = CacheUtils.getCacheList(getContext());
					countCache = CacheUtils.countCache(cacheInfos);
                 }else {
                 // 没有root
                     countCache = CacheUtilsNR.getUsedCache();
                  }
			} catch (Exception e) {
				// On failure it still falls through to END_PROGRESS and START_ANIMATION, using
				// whatever memoryRatio and countCache held when the failure happened.
				mHandler.sendEmptyMessage(ERROR_END_PROGRESS);
			}
			mHandler.sendEmptyMessage(END_PROGRESS);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Drops the last character (the unit) before parsing, so "0.0M" parses as 0.0.
			float score = ClearUtil.calculateScore(memoryRatio, Float.parseFloat(countCache.substring(0, countCache.length() - 1)));
			bundle.putFloat("score", score);
			msg.setData(bundle);
			msg.what = START_ANIMATION;
			mHandler.sendMessage(msg);
			// Cleared last, after the result is posted, so a new count can start.
			isCounting = false;
			
		}
	}
	
	/**
	 * The mode is stored even when no thread starts. Plain counts are skipped while the panel is
	 * at the top, and any count is skipped while one is running.
	 */
	public void startCountThread(boolean countPercent){
		mCountPercent = countPercent;
		if (!isCounting) {
			if (mCountPercent || !isAtTop()) {
				// Set here, before the thread starts, so a second request right after this one
				// finds it set; the worker clears it when the count is done.
				isCounting = true;
				new Thread(new CountCacheThread()).start();
			}
		}
	 }
	
	/**
	 * Entry point for cleaning. The slide-up animation's end listener calls doClean.
	 */
	public void startAnimAndClean(){
		if(getContext() != null){
			startAnimation(upTranslate);
		}
	}
	
	public void completeAnimAndClean(){
		if(getContext() != null){
			startAnimation(downTranslate);
		}
	}
	
	public void setMemoryScore(String score){
		// Exact string match against "10", the text for a full score.
		if(score.equals("10")){
				home_optimize_btn.setVisibility(View.GONE);
				home_optimize_best.setVisibility(View.VISIBLE);
				home_optimize_best.setText(R.string.home_state_best);
				centerBigBtn.setEnabled(false);
		}else {
			if(mCountPercent) {
				home_optimize_btn.setVisibility(View.GONE);
				home_optimize_best.setVisibility(View.VISIBLE);
				home_optimize_best.setText(R.string.home_optimized);
			}else {
				if(!isAtTop()) {
					home_optimize_btn.setVisibility(View.VISIBLE);
					home_optimize_best.setVisibility(View.GONE);
					centerBigBtn.setEnabled(true);
				}
			}
		}
		memoryScoreText.setText(score);
	}
	
	/**
	 * Resets the baseline without animating a change, then shows the score text and matching
	 * image.
	 */
	public void setScore(float score) {
		preScore = score;
		setMemoryScore(StringUtil.getScoreStr(score));
		memoryAnimationImage.setImageByScore(score);
	}
	
	public void setViewVisible(boolean isVisible) {
		isViewVisible = isVisible;
	}
	 
	
	
	/**
	 * BEGIN_PROGRESS goes out only for the first step. Each step is started through
	 * doCleanInBackGround, and the chain continues only when the handler receives
	 * COMPLETE_CLEAR_PROCESS.
	 */
	private void doClean(){
		if(clearStep == 0){
			mHandler.sendEmptyMessage(BEGIN_PROGRESS);
		}
		if(clearStep < clearProcesses.size()){
			clearProcesses.get(clearStep).doCleanInBackGround();
		}		
	}
	public boolean isAtTop() {
		return mIsAtTop;
	}
	/**
	 * The big button is enabled only away from the top and when the shown score is not "10".
	 */
	public void setIsAtTop(boolean isAtTop) {
		mIsAtTop = isAtTop;
		if(!mIsAtTop && !memoryScoreText.getText().toString().equals("10")){
			home_optimize_btn.setVisibility(View.VISIBLE);
			home_optimize_best.setVisibility(View.GONE);
			centerBigBtn.setEnabled(true);
		}else {
			centerBigBtn.setEnabled(false);
		}
	}
	public TextView getMemoryScoreText() {
		return memoryScoreText;
	}
	
	/**
	 * Stops both animations and releases the progress bar's resources.
	 */
	public void release(){
		stopSmallCicleAnimation();
		stopImageProgress();
		memoryAnimationImage.release();
	}
	
	public void setBtnOnClickListener(OnClickListener onClickListener){
		centerBigBtn.setOnClickListener(onClickListener);
	}
	public void setOnMemoryClearCompleteListener(
			OnMemoryClearCompleteListener memoryClearCompleteListener) {
		this.memoryClearCompleteListener = memoryClearCompleteListener;
	}
	
	public void setOnClearStepCompleteListener(
			OnClearStepCompleteListener onClearStepCompleteListener){
		this.onClearStepCompleteListener = onClearStepCompleteListener;
	}
	/**
	 * Overrides View.getHandler so callers get mHandler, which handles COMPLETE_CLEAR_PROCESS; it
	 * is null before onFinishInflate.
	 */
	public Handler getHandler(){
		return mHandler;
	}
	/**
	 * Must be set before startAnimAndClean, because doClean and the handler read its size.
	 */
	public void setClearProcesses(List<ClearProcess> clearProcesses) {
		this.clearProcesses = clearProcesses;
	}
	
	
}
