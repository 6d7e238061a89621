/*
 * Three-tab app center (recommend, hot, new) backed by a ViewPager of AppListFragment pages kept
 * in listFragments. When a page is selected, changeBar recolours the tab texts and slides the
 * underline from the previous page's offset to the new one. pageFlag records the current page for
 * that animation and for setResult. The pager's scroll state sets mIsScroll, which makes
 * refreshAllList skip refreshes during a swipe. initComponents also loads a saved "PARISED" map on
 * a worker thread into the Controller singleton.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalio.appcenter.item.Controller;
import com.jaltalio.appcenter.utils.FileHelper;
import com.jaltalio.appcenter.utils.IOUtils;
import com.jaltalio.appcenter.view.AppListFragment;
import com.fensadex.devlib.base.BaseFragment;
import com.britebex.wisespeeder.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCenterFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = AppCenterFragment.class.getSimpleName();

	private TextView mBarRecommend;
	private TextView mBarHot;
	private TextView mBarNew;
	private ImageView mBarLine;

	private TranslateAnimation animation;

	/**
	 * Index (0 to 2) of the selected page. It is the start point for the next underline slide.
	 */
	private int pageFlag = 0;
	/**
	 * basicLenth is one third of the screen width, the underline offset for page 1. basicLenth_one
	 * is two thirds, for page 2. Example: a 1080 px screen gives 360 and 720.
	 */
	private int basicLenth = 0;
	private int basicLenth_one = 0;

	/**
	 * True while the pager is dragging or settling, and false once it is idle.
	 */
	private boolean mIsScroll = false;

	private ViewPager mAppPager = null;

	/**
	 * Holds the three pages by position. instantiateItem swaps in the instances the fragment
	 * manager actually shows.
	 */
	private List<AppListFragment> listFragments = new ArrayList<AppListFragment>();

	/**
	 * Expects initComponents to have filled all three entries first. While a swipe is in progress,
	 * nothing is refreshed.
	 */
	public void refreshAllList() {
		if (!mIsScroll) {
			for (int i = 0; i < 3; i++) {
				if (listFragments.get(i) != null) {
					listFragments.get(i).refreshList();
				}
			}
		}
	}

	private void initView() {// 初始化
		mBarRecommend = (TextView) innerView.findViewById(R.id.bar_recommend);
		mBarHot = (TextView) innerView.findViewById(R.id.bar_hot);
		mBarNew = (TextView) innerView.findViewById(R.id.bar_new);
		mBarLine = (ImageView) innerView.findViewById(R.id.barLine);
		mAppPager = (ViewPager) innerView.findViewById(R.id.mPager);

		mBarRecommend.setOnClickListener(this);
		// Recommend starts highlighted, matching the initial pageFlag of 0.
		mBarRecommend.setTextColor(getResources().getColor(
				R.color.app_center_page_bar_text_1));
		mBarHot.setOnClickListener(this);
		mBarNew.setOnClickListener(this);

		mAppPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				changeBar(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mIsScroll = false;
				} else {
					mIsScroll = true;
				}
			}
		});
	}

	public void setResult(int requestCode, int resultCode, Intent data) {
		// Passes the activity result to whichever page is currently selected.
		listFragments.get(pageFlag).onResult(requestCode, resultCode, data);
	}

	@Override
	public int getBarTitle() {
		return R.string.app_center_title;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.app_center_title;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		// Pages are created only while the list is empty, so running initComponents again keeps
		// the existing instances.
		if (listFragments.size() == 0) {
			for (int i = 0; i < 3; i++) {
				listFragments.add(AppListFragment.newInstance(i));
			}
		}
		initView();
		initMoveLine();
		// A limit of 3 keeps every page alive when it is off screen.
		mAppPager.setOffscreenPageLimit(3);
		mAppPager
				.setAdapter(new AppPagerAdapter(
						((FragmentActivity) getActivity())
								.getSupportFragmentManager()));
		// 异步加载赞过的
		ExecutorService e = Executors.newCachedThreadPool();
		// Reads a saved map from the cache dir file "PARISED". If one exists, it replaces the
		// Controller's contents, and a null result leaves them unchanged.
		e.execute(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				Map<Integer, Integer> pariseItems = (Map<Integer, Integer>) FileHelper
						.readObjectFromFile(getActivity(),
								IOUtils.getPlgCachdir(), "PARISED");
				// Null means nothing could be read, so the in-memory map is left as is.
				if (pariseItems != null) {
					Controller.getInstance().getParisedItem().clear();
					Controller.getInstance().getParisedItem()
							.putAll(pariseItems);
				}
			}
		});
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void initLogic() {
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.app_center_activity_layout;
	}

	@Override
	public String getMainActivityName() {
		return null;
	}

	@Override
	public void initMenu(Menu menu) {
	}

	@Override
	public void onGetNewArguments(Bundle bn) {
	}

	@Override
	public Bundle getFragmentState() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_recommend:
			mAppPager.setCurrentItem(0);
			break;
		case R.id.bar_hot:
			mAppPager.setCurrentItem(1);
			break;
		case R.id.bar_new:
			mAppPager.setCurrentItem(2);
			break;
		}
	}

	private void initMoveLine() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The screen is split into three equal tab widths. Each underline position is a multiple
		// of one third of the screen width.
		basicLenth = screenW / 3;
		basicLenth_one = basicLenth * 2;
	}

	/**
	 * Between different pages, the slide starts at pageFlag's offset and ends at the new page's
	 * offset. Example on a 1080 px screen: from page 2 to page 0, it translates from 720 to 0,
	 * dims "new" and highlights "recommend".
	 */
	private void changeBar(int page) {

		switch (page) {
		case 0:
			if (pageFlag == 1) {
				animation = new TranslateAnimation(basicLenth, 0, 0, 0);
				mBarHot.setTextColor(getResources().getColor(
						R.color.app_center_page_bar_text_2));
			} else if (pageFlag == 2) {
				animation = new TranslateAnimation(basicLenth_one, 0, 0, 0);
				mBarNew.setTextColor(getResources().getColor(
						R.color.app_center_page_bar_text_2));
			}
			mBarRecommend.setTextColor(getResources().getColor(
					R.color.app_center_page_bar_text_1));
			break;

		case 1:
			if (pageFlag == 0) {
				animation = new TranslateAnimation(0, basicLenth, 0, 0);
				mBarRecommend.setTextColor(getResources().getColor(
						R.color.app_center_page_bar_text_2));
			} else if (pageFlag == 2) {
				animation = new TranslateAnimation(basicLenth_one, basicLenth,
						0, 0);
				mBarNew.setTextColor(getResources().getColor(
						R.color.app_center_page_bar_text_2));
			}
			mBarHot.setTextColor(getResources().getColor(
					R.color.app_center_page_bar_text_1));
			break;
		case 2:
			if (pageFlag == 0) {
				animation = new TranslateAnimation(0, basicLenth_one, 0, 0);
				mBarRecommend.setTextColor(getResources().getColor(
						R.color.app_center_page_bar_text_2));
			} else if (pageFlag == 1) {
				animation = new TranslateAnimation(basicLenth, basicLenth_one,
						0, 0);
				mBarHot.setTextColor(getResources().getColor(
						R.color.app_center_page_bar_text_2));
			}

			mBarNew.setTextColor(getResources().getColor(
					R.color.app_center_page_bar_text_1));
			break;
		}

		// pageFlag is updated before the animation starts, so the next page change slides from
		// this page.
		pageFlag = page;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// The underline slide lasts 300 ms.
		animation.setDuration(300);
		mBarLine.startAnimation(animation);
	}

	public boolean ismIsScroll() {
		return mIsScroll;
	}

	public void setmIsScroll(boolean mIsScroll) {
		this.mIsScroll = mIsScroll;
	}

	/**
	 * Serves the three pages from listFragments. The page count is fixed at 3.
	 */
	class AppPagerAdapter extends FragmentPagerAdapter {

		public AppPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// After recreation the manager can hand back a restored fragment instead of getItem's
			// instance. Storing it keeps refreshAllList and setResult working on the page that is
			// shown.
			listFragments.set(position, (AppListFragment) item);// 重建后是恢复的那个
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}
}
