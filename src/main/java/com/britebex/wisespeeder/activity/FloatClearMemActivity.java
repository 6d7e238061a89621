/*
 * Floating memory cleaner: shows the percentage of memory in use and a grid of user processes that
 * ClearUtil.isCanKill accepts. Worker threads load the process list and run
 * ClearUtil.doMemoryClean, then post to mHandler, which updates the UI on the main thread. Tapping
 * the circle cleans, reloads the list and closes the screen 800 ms after the grid is redrawn.
 * Handler messages act only while the screen is in front, and pausing or touching outside the
 * panel closes it.
 */
package com.britebex.wisespeeder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensadex.tools.root.common.MemProcessInfo;
import com.fensadex.tools.root.common.MemoryInfo;
import com.fensadex.tools.root.utils.ProcessUtils;
import com.fensadex.utils.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.adapter.FloatGridAdapter;
import com.britebex.wisespeeder.adapter.FloatPagerAdapter;
import com.britebex.wisespeeder.utils.ClearUtil;
import com.britebex.wisespeeder.utils.MemoryUtil;
import com.britebex.wisespeeder.view.FloatClearCicleView;

import java.util.ArrayList;
import java.util.List;

public class FloatClearMemActivity extends Activity {

	private TextView memoryInfoText;
	private ViewPager viewPager;// 当前ViewPager
	private FloatClearCicleView clearCicle;
	private CirclePageIndicator pageIndicator;
	private FrameLayout floatFrameLayout;
	private ImageButton addWhiteListBtn;

	private List<MemProcessInfo> processInfos;

	/**
	 * Prevents a second clean from starting while one runs; set on tap, cleared when END_CLEAR
	 * arrives.
	 */
	private boolean isCearing;
	/**
	 * Tells the UPDATE_GRIDVIEW handler whether this reload followed a clean, in which case it
	 * schedules FINISH.
	 */
	private boolean isFromClean;

	private Handler mHandler;
	/**
	 * True between onResume and onPause; messages arriving while it is false are dropped.
	 */
	private boolean isVisible;

	private final static int UPDATE_GRIDVIEW = 1;
	private final static int END_CLEAR = 2;
	private final static int FINISH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_clear_window_layout);
		memoryInfoText = (TextView) findViewById(R.id.float_memory_text);
		viewPager = (ViewPager) findViewById(R.id.float_clear_vpager);
		clearCicle = (FloatClearCicleView) findViewById(R.id.float_clear_cicle);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		floatFrameLayout = (FrameLayout) findViewById(R.id.float_clear_framelayout);
		addWhiteListBtn = (ImageButton) findViewById(R.id.float_add_whitelist_btn);
		// Consuming touches on the panel keeps them from reaching onTouchEvent, which closes the
		// activity; only touches outside the panel close it.
		floatFrameLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		// Created on the main thread, so the worker threads' messages are handled where views may
		// be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isVisible) {
					switch (msg.what) {
					case UPDATE_GRIDVIEW:
						setMemoryInfo();
						FloatPagerAdapter pagerAdapter = new FloatPagerAdapter(
								getGridViews());
						viewPager.setAdapter(pagerAdapter);
						pageIndicator.setViewPager(viewPager);
						if (isFromClean) {
							// The delay leaves the refreshed numbers on screen briefly before the
							// window closes.
							mHandler.sendEmptyMessageDelayed(FINISH, 800);
						}
						break;
					case END_CLEAR:
						isCearing = false;
						clearCicle.stopProgress();
						startGetData(true);
						break;
					case FINISH:
						finish();
						break;
					default:
						break;
					}
				}
			}

		};
		// The first load is not after a clean, so it does not close the screen.
		startGetData(false);

		clearCicle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isCearing) {
					clearCicle.startProgress();
					isCearing = true;
					// 开始清理
					startClear();
				}
			}
		});

		addWhiteListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FloatClearMemActivity.this,
						WhiteListActivity.class);
				startActivity(intent);
			}
		});
		// Shows the percentage right away, before the background process list arrives.
		setMemoryInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		// The window is not kept in the background; leaving it closes it.
		finish();
	}

	private void setMemoryInfo() {
		MemoryInfo memoryInfo = MemoryUtil.getMemoryInfo(this);
		// Float division before the cast avoids an integer result of 0; with Used 1536 and Total
		// 2048, 1536/2048 = 0.75, shown as "75%".
		memoryInfoText.setText((int) ((float) memoryInfo.Used / memoryInfo.Total * 100) + "%");
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		finish();
		return true;
	}

	/**
	 * Loads the process list on a new thread and keeps only entries with a non-null appInfo that
	 * ClearUtil.isCanKill accepts. A null list sends no message, so the grid keeps its old state.
	 */
	public void startGetData(boolean isFromClean) {
		this.isFromClean = isFromClean;
		new Thread() {
			public void run() {
				processInfos = ProcessUtils.getUserProcessList(FloatClearMemActivity.this);
				if (processInfos != null) {
					List<MemProcessInfo> temp = new ArrayList<MemProcessInfo>();
					for (int i = 0; i < processInfos.size(); i++) {
						if (processInfos.get(i).appInfo != null && ClearUtil.isCanKill(FloatClearMemActivity.this, processInfos.get(i))) {
							
						} else {
							temp.add(processInfos.get(i));
						}
					}
					// Rejected entries are collected first and removed after the indexed loop, so
					// the loop's indices stay valid.
					processInfos.removeAll(temp);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(UPDATE_GRIDVIEW);
					}
				}
			};
		}.start();
	}

	/**
	 * Runs the clean off the main thread; END_CLEAR then stops the progress ring and reloads the
	 * list with isFromClean set.
	 */
	private void startClear() {
		new Thread() {
			public void run() {
				ClearUtil.doMemoryClean(FloatClearMemActivity.this);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(END_CLEAR);
				}
			};
		}.start();
	}

	/**
	 * Builds a single five-column grid holding every filtered process, wrapped in a list for
	 * FloatPagerAdapter.
	 */
	private List<View> getGridViews() {
		List<View> views = new ArrayList<View>();
		getViewCount();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		FloatGridAdapter adapter = new FloatGridAdapter(this, processInfos);
		GridView gridView = new GridView(this);
		gridView.setLayoutParams(params);
		gridView.setNumColumns(5);
		gridView.setHorizontalSpacing(UIUtils.dipToPx(3));
		gridView.setVerticalSpacing(UIUtils.dipToPx(5));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setAdapter(adapter);

		views.add(gridView);
		return views;
	}

	/**
	 * Counts pages of ten processes, rounding up: 23 processes give 23/10 = 2 plus 1 for the
	 * remainder 3, so 3 pages; an empty list gives 0.
	 */
	private int getViewCount() {
		int counts = 0;
		if (!processInfos.isEmpty()) {
			counts = processInfos.size() / 10;
			counts += (processInfos.size() % 10 > 0) ? 1 : 0;
		}
		return counts;
	}

}
