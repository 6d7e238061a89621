/*
 * Drives the app's home screen: a large memory-clean button, a pull-up toolbox drawer, a
 * power-saving switch, a skin gallery and a settings popup. initViews looks up the views, restores
 * the saved background, starts repeating alarms for the score and battery broadcasts and launches
 * LoadSkinItems. initEventListeners wires the taps, the drawer callbacks and the layout
 * animations. A clean runs as startClean, then the big button's own clearing, then clearComplete,
 * with memoryBigButton.isAtTop and isClearCompleteing keeping taps from overlapping. Static
 * isVisible and mainFragment let other code check whether the screen is in front and reach the
 * live instance; onPause and onDestroy reset them.
 */
package com.britebex.wisespeeder.fragment;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.utils.AlarmUtils;
import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.AppCenterActivity;
import com.britebex.wisespeeder.activity.CompActivity;
import com.britebex.wisespeeder.activity.SysappMainActivity;
import com.britebex.wisespeeder.adapter.ClearProcessDetailAdapter;
import com.britebex.wisespeeder.adapter.HomeMenuAdapter;
import com.britebex.wisespeeder.adapter.MainAdapter;
import com.britebex.wisespeeder.adapter.SkinGalleryAdapter;
import com.britebex.wisespeeder.api.MobileApi;
import com.britebex.wisespeeder.common.BaseFragment;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.entity.HomeMenus;
import com.britebex.wisespeeder.entity.SkinItem;
import com.britebex.wisespeeder.entity.Tools;
import com.britebex.wisespeeder.entity.homeclear.interf.ClearProcess;
import com.britebex.wisespeeder.service.SaveBatteryService;
import com.britebex.wisespeeder.system.ClearProcessChain;
import com.britebex.wisespeeder.utils.AndroidUtil;
import com.britebex.wisespeeder.utils.FileUtils;
import com.britebex.wisespeeder.utils.ImageLoader;
import com.britebex.wisespeeder.utils.ImageLoader.OnLoadCompleteListener;
import com.britebex.wisespeeder.utils.StringUtil;
import com.britebex.wisespeeder.utils.WiseNotificationUtils;
import com.britebex.wisespeeder.view.BottomSildView;
import com.britebex.wisespeeder.view.BottomSildView.OnSlidScrollListener;
import com.britebex.wisespeeder.view.WiseDownloadCircleView;
import com.britebex.wisespeeder.view.WiseGallery;
import com.britebex.wisespeeder.view.WiseMemoryBigButton;
import com.britebex.wisespeeder.view.WiseMemoryBigButton.OnMemoryClearCompleteListener;
import com.britebex.wisespeeder.view.WiseSlipSwitch;
import com.britebex.wisespeeder.view.WiseSlipSwitch.OnSwitchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the buttons and the big button, as the clear-step callback
 * that redraws the step list, and as the skin gallery's item listener.
 */
public class MainFragment extends BaseFragment implements OnClickListener, WiseMemoryBigButton.OnClearStepCompleteListener, WiseGallery.IOnItemClickListener {

	private Button bottomLeftBtn;
	private Button bottomRightBtn;
	private ImageButton setImageBtn;
	private WiseMemoryBigButton memoryBigButton;
	private ImageButton toolBoxIconBtn;
	private ImageButton toolBoxBtn;
	private MainFragmentReceiver receiver;
	private LinearLayout sloganLayout;
	private TextView saveBateryText;
	private Button clearCompleteBtn;
	private TextView share;

	MenuItem itemExit;

	private BottomSildView mSlidingDrawer;
	/**
	 * True once the drawer has been dragged up and the two bottom buttons have slid out;
	 * onAtBottom sets it back, so each slide animation runs once per open or close.
	 */
	private boolean isSlidingDrawerOpend;
	private TextView toolBoxLable;
	/**
	 * Tracks whether the drawer handle has its raised look (label and small icon hidden, head
	 * background shown); it guards the restyling in onBottomToUp and onAtBottom so it happens once
	 * per change.
	 */
	private boolean isToolBoxCicleBg;

	private View line1, line2;
	private WiseDownloadCircleView downloadCircleView;
	private ClearProcessDetailAdapter processDetailAdapter;

	private GridView toolsGridView;
	private PopupWindow menuPopUp;
	private ListView clearDetailListView;
	private List<ClearProcess> clearProcesses;
	private View clearDetailLayout;
	private View toolLayout;
	/**
	 * Set while clearComplete's animations run and cleared when the save-battery slide-in ends, so
	 * a second tap on the complete button cannot start the sequence twice.
	 */
	private boolean isClearCompleteing;
	private View saveBatteryLayout;
	private FrameLayout mainFrameLayout;
	private WiseSlipSwitch slipSwitch;
	private ImageView toolIcon32;
	private ImageView mainBgBottom;
	private LinearLayout toolBoxHandle;
	private ImageView mainBgTop;

	/**
	 * Fade animations shared by changeBg and changeToolBoxIcon; each of those calls replaces the
	 * listener, so only the listener set by the latest call is attached.
	 */
	Animation mainBgAnimIn = null;
	Animation mainBgAnimOut = null;

	/**
	 * Built-in skins, paired by index with skinNames when LoadSkinItems builds their SkinItem
	 * entries.
	 */
	private int[] skins = new int[] { R.drawable.main_background, R.drawable.skin_1, R.drawable.skin_2,
			R.drawable.skin_3, R.drawable.skin_4 };
	private String[] skinNames = new String[] { "main_background", "skin_1", "skin_2", "skin_3", "skin_4" };
	private WiseGallery skinGallery;
	private SkinGalleryAdapter skinAdapter;

	/**
	 * SKIN_DATA serves both as the cache file name and as the preference key holding the highest
	 * skin id seen; SKIN_MAXID is only the name of the preferences file.
	 */
	private final String SKIN_DATA = "skin_data";
	private final String SKIN_MAXID = "skin_maxid";
	private List<SkinItem> mSkinItems = null;
	private SharedPreferences sp = null;

	/**
	 * Static so other code can ask through isFragmentVisible whether the home screen is resumed;
	 * the receiver also skips UI updates while it is false.
	 */
	private static boolean isVisible = false;
	/**
	 * Instance set in onCreate and cleared in onDestroy, so getMainFragment returns null when no
	 * home screen exists.
	 */
	private static MainFragment mainFragment = null;

	/**
	 * Handles the two actions registered in init; both updates are dropped while the fragment is
	 * paused, and a later broadcast brings the view up to date.
	 */
	private class MainFragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals("com.britebex.wisespeeder.update.battry")) {
					if (isVisible) {
						// refresh save battery text
						float saveHours = RTConfig.getBattryHours(getActivity());
						saveBateryText.setText("已为您省电" + StringUtil.getScoreStr(saveHours) + "小时");
					}
				} else if (intent.getAction().equals("com.britebex.wisespeeder.update.score")) {
					if (isVisible) {
						// refresh score animation
						memoryBigButton.startCountThread(false);
					}
				}
			}
		}

	}

	/**
	 * Builds the skin list off the main thread: fetches new entries from MobileApi, merges them
	 * with the JSON cache file, records the highest id and appends the built-in skins;
	 * onPostExecute hands the result to the gallery. It reads sp, so init must have set it before
	 * the task runs.
	 */
	class LoadSkinItems extends AsyncTask<String, String, List<SkinItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<SkinItem> doInBackground(String... params) {
			// The stored highest id is passed with the fetch; a null result counts as an empty
			// list, so the cache and the built-ins still apply.
			List<SkinItem> items = MobileApi.getSkinItems(getActivity(), sp.getInt(SKIN_DATA, 0), "2");
			File file = FileUtils.getFileExistsByName(SKIN_DATA);
			if (items == null) {
				items = new ArrayList<SkinItem>();
			}
			// The cache is touched only when something was fetched or a cache file already exists.
			// New entries go first and cached ones after, and the whole list is written back: 2
			// fetched plus 3 cached gives a 5-entry file.
			if (items.size() > 0 || file.exists()) {
				try {
					if (file.exists()) {
						// exists, read old
						String now = com.fensadex.utils.FileUtils.readFileString(file.getPath());
						List<SkinItem> temp = null;
						if (!TextUtils.isEmpty(now)) {
							Gson gson = new Gson();
							temp = gson.fromJson(now, new TypeToken<List<SkinItem>>() {
							}.getType());
						}
						if (temp != null) {
							items.addAll(temp);
						}
						com.fensadex.utils.FileUtils.rewriteFile(file, new Gson().toJson(items));
					} else {
						// not exists, create new
						com.fensadex.utils.FileUtils.rewriteFile(file, new Gson().toJson(items));
					}
					// Highest id across the stored value and every merged entry; stored 4 with ids
					// 3 and 7 saves 7. A failure in reading, parsing or writing is printed and
					// skipped, and whatever is in items is still returned.
					int maxid = sp.getInt(SKIN_DATA, 0);
					for (int j = 0; j < items.size(); j++) {
						maxid = Math.max(maxid, items.get(j).getId());
					}
					Editor e = sp.edit();
					e.putInt(SKIN_DATA, maxid);
					e.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The five built-in skins follow the fetched and cached ones.
			for (int i = 0; i < skins.length; i++) {
				// Built-ins are added after the cache write, so they never enter the file and do
				// not count toward the max id.
				items.add(new SkinItem(skins[i], skinNames[i]));
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<SkinItem> skinItems) {
			super.onPostExecute(skinItems);
			// Keeps the same list object once it exists and refills it in place; a new adapter is
			// made either way, because initViews built the first one while mSkinItems was still
			// null.
			if (mSkinItems == null) {
				mSkinItems = skinItems;
			} else {
				mSkinItems.clear();
				mSkinItems.addAll(skinItems);
			}
			skinAdapter = new SkinGalleryAdapter(getActivity(), mSkinItems);
			skinGallery.setAdapter(skinAdapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published here so getMainFragment works before the views exist.
		mainFragment = this;
		setResLayoutId(R.layout.activity_main);
	}

	@Override
	protected void init() {
		// Preferences file for the skin max id, read by LoadSkinItems in the background.
		sp = getActivity().getSharedPreferences(SKIN_MAXID, Context.MODE_PRIVATE);
		receiver = new MainFragmentReceiver();
		IntentFilter batFilter = new IntentFilter("com.britebex.wisespeeder.update.score");
		batFilter.addAction("com.britebex.wisespeeder.update.battry");
		// Registered on the activity, so it stays active until onDestroy unregisters it, not just
		// while the fragment is resumed.
		getActivity().registerReceiver(receiver, batFilter);
		mainBgAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.main_bg_fade_in);
		mainBgAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.main_bg_fade_out);
	}
	
	@Override
	public void onDestroy() {
		if (memoryBigButton != null) {
			memoryBigButton.setViewVisible(false);
			memoryBigButton.release();
		}
		// Undoes what setup registered; the alarms are cancelled with the same id 999 and action
		// strings that the startAlarm calls use.
		getActivity().unregisterReceiver(receiver);
    	// 暂停 Alarm 的电池更新闹铃和分数更新闹铃
		AlarmUtils.cancelAlarm(getActivity(), 999, "com.britebex.wisespeeder.update.battry");
		AlarmUtils.cancelAlarm(getActivity(), 999, "com.britebex.wisespeeder.update.score");
		ClearProcessChain.release();
		mainFragment = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isVisible is true only between onResume and onPause.
		isVisible = true;
		// If a tool was last launched from the drawer, message 1 is posted 12000 ms (12 s) later;
		// clearToolHandler then either returns the handle to the plain toolbox look or forgets the
		// tool.
		if (mSlidingDrawer.getHandleTools() != null) {
			clearToolHandler.sendEmptyMessageDelayed(1, 12000);
		}
		// Re-syncs the switch with the shared GlobalInstance flag each time the screen returns.
		if (slipSwitch.getSwitchState() != GlobalInstance.saveBattery) {
			slipSwitch.updateSwitchState(GlobalInstance.saveBattery);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void initViews(View innerView) {

		slipSwitch = (WiseSlipSwitch) innerView.findViewById(R.id.home_power_mode_switch);

		setImageBtn = (ImageButton) innerView.findViewById(R.id.navgation_right_image);
		memoryBigButton = (WiseMemoryBigButton) innerView.findViewById(R.id.home_center_view);

		toolBoxIconBtn = (ImageButton) innerView.findViewById(R.id.toolbox_icon_btn);
		toolBoxBtn = (ImageButton) innerView.findViewById(R.id.toolbox_btn);

		bottomLeftBtn = (Button) innerView.findViewById(R.id.home_memory_btn);
		bottomRightBtn = (Button) innerView.findViewById(R.id.home_privacy_btn);
		saveBateryText = (TextView) innerView.findViewById(R.id.home_save_battery_text);
		sloganLayout = (LinearLayout) innerView.findViewById(R.id.home_slogan);

		downloadCircleView = (WiseDownloadCircleView) innerView.findViewById(R.id.home_download_cicleview);
		share = (TextView) innerView.findViewById(R.id.share);

		mainBgBottom = (ImageView) innerView.findViewById(R.id.main_bg_bottom);
		mainBgTop = (ImageView) innerView.findViewById(R.id.main_bg_top);

		mSlidingDrawer = (BottomSildView) innerView.findViewById(R.id.home_toolbox_slidingdrawer);

		line1 = innerView.findViewById(R.id.home_bottom_line1);
		line2 = innerView.findViewById(R.id.home_bottom_line2);

		mainFrameLayout = (FrameLayout) innerView.findViewById(R.id.main_fragment_layout);
		toolIcon32 = (ImageView) innerView.findViewById(R.id.tool_icon32);
		toolBoxHandle = (LinearLayout) innerView.findViewById(R.id.toolbox_hanldle);
		toolBoxLable = (TextView) innerView.findViewById(R.id.home_tool_box_lable);
		saveBatteryLayout = innerView.findViewById(R.id.home_save_battery_layout);
		toolLayout = innerView.findViewById(R.id.home_tool_layout);
		clearDetailLayout = innerView.findViewById(R.id.home_clear_detail_layout);
		clearCompleteBtn = (Button) innerView.findViewById(R.id.home_clear_complete);
		toolsGridView = (GridView) innerView.findViewById(R.id.home_toolbox_gridview);
		clearDetailListView = (ListView) innerView.findViewById(R.id.clear_process_detail_listview);

		skinGallery = (WiseGallery) innerView.findViewById(R.id.skins_gallery);
		// mSkinItems stays null here until LoadSkinItems finishes; its onPostExecute replaces this
		// adapter.
		skinAdapter = new SkinGalleryAdapter(getActivity(), mSkinItems);
		skinGallery.setAdapter(skinAdapter);

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		sloganLayout.startAnimation(animation);
		memoryBigButton.startCountThread(false);

		// Shows the default background with a fade first; the saved skin below then overrides it.
		setBg();

		toolsGridView.setAdapter(new MainAdapter(getActivity(), Tools.ToosDefaultFactory.getTools(getActivity())));
		memoryBigButton.setScore(10f);
		// The chain is built with the big button's handler, and the same list goes to the button
		// and to the detail adapter, so onClearStepComplete only has to call notifyDataSetChanged
		// to show each step.
		clearProcesses = ClearProcessChain.getDefaultProcessChain(getActivity(), memoryBigButton.getHandler());
		memoryBigButton.setClearProcesses(clearProcesses);
		processDetailAdapter = new ClearProcessDetailAdapter(getActivity(), clearProcesses);
		clearDetailListView.setAdapter(processDetailAdapter);

		// 开始省电或解除就加载最新省电信息
		slipSwitch.updateSwitchState(GlobalInstance.saveBattery);
		String bgValue = RTConfig.getMainBg(getActivity());
		// A saved value holding an http or https scheme is a remote image loaded into the bottom
		// layer; anything else is taken as a drawable name. A name that resolves to 0 leaves
		// setBg's default, and an exception falls back to main_background.
		if (bgValue.contains("http://") || bgValue.contains("https://")) {
			ImageLoader.getInstance(getActivity()).addTask(bgValue, mainBgBottom, new OnLoadCompleteListener() {
				@Override
				public void OnComplete(View view, Bitmap bitmap, String url) {
					view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				}
			});
		} else {
			try {
				int bgres = AndroidUtil.getResId(getActivity(), bgValue, "drawable");
				if (bgres != 0) {
					mainBgBottom.setBackgroundResource(bgres);
				}
			} catch (Exception e) {
				mainBgBottom.setBackgroundResource(R.drawable.main_background);
			}
		}
		// With power saving on, the text is shown, one broadcast refreshes it at once, and a
		// repeating alarm re-sends it every 10*60*1000 = 600000 ms (10 min). The score alarm after
		// this block is started in every case, every 300000 ms (5 min); both use id 999.
		if (GlobalInstance.saveBattery) {
			saveBateryText.setVisibility(View.VISIBLE);
			Intent batIntent = new Intent("com.britebex.wisespeeder.update.battry");
			getActivity().sendBroadcast(batIntent);
			// 开始定时发送电池更新广播
			AlarmUtils.startAlarm(getActivity(), AlarmManager.RTC, 999, (10 * 60 * 1000),
					"com.britebex.wisespeeder.update.battry");
		}
		// 开始定时发送得分更新广播
		AlarmUtils.startAlarm(getActivity(), AlarmManager.RTC, 999, (5 * 60 * 1000),
				"com.britebex.wisespeeder.update.score", false);


		// Started after skinGallery is looked up, because onPostExecute sets its adapter.
		new LoadSkinItems().execute();
	}

	@Override
	protected void initEventListeners() {

		setImageBtn.setOnClickListener(this);
		bottomLeftBtn.setOnClickListener(this);
		bottomRightBtn.setOnClickListener(this);
		downloadCircleView.setOnClickListener(this);
		share.setOnClickListener(this);
		clearCompleteBtn.setOnClickListener(this);
		memoryBigButton.setBtnOnClickListener(this);
		skinGallery.setOnItemClickListener(this);

		// Intent for the power-saving service; the broadcast intent declared inside onSwitched
		// reuses the name, but startService and stopService both get this service intent.
		final Intent batIntent = new Intent(activity, SaveBatteryService.class);
		slipSwitch.setOnSwitchListener(new OnSwitchListener() {

			@Override
			public void onSwitched(View v, boolean isSwitchOn) {
				// The flag is updated in memory and persisted before the service and the alarm
				// react, so onResume and later launches read the new value.
				GlobalInstance.saveBattery = isSwitchOn;
				RTConfig.setSaveBattery(getActivity(), GlobalInstance.saveBattery);
				if (isSwitchOn) {
					saveBateryText.setVisibility(View.VISIBLE);
					activity.startService(batIntent);
					// 开启了省电
					Intent batIntent = new Intent("com.britebex.wisespeeder.update.battry");
					getActivity().sendBroadcast(batIntent);
					// 开始定时发送电池更新广播
					AlarmUtils.startAlarm(getActivity(), AlarmManager.RTC, 999, (10 * 60 * 1000),
							"com.britebex.wisespeeder.update.battry", true);
				} else {
					// Turning the switch off hides the text, stops the service and cancels only
					// the battery alarm; the score alarm keeps running.
					saveBateryText.setVisibility(View.GONE);
					activity.stopService(batIntent);
					// 省电取消，暂停 Alarm 的电池更新倒计时
					AlarmUtils.cancelAlarm(getActivity(), 999, "com.britebex.wisespeeder.update.battry");
				}
			}
		});

		toolsGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The tapped tool is remembered as the handle's tool before the drawer closes, so
				// onAtBottom can show its icon and label; onResume later starts the 12 s countdown
				// that clears it.
				Tools tool = (Tools) toolsGridView.getAdapter().getItem(position);
				mSlidingDrawer.setHandleTools(tool);
				closeToolBox();
				getActivity().startActivity(tool.getIntent());
			}
		});

		// 左右两个按钮的动画
		Animation outleftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left_slow);
		Animation outrightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_right_slow);
		Animation inleftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_left);
		Animation inrightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right);
		// fillAfter keeps each button at its end position; the out listeners then clear the
		// animation and set GONE, and the in listeners set VISIBLE at start so the slide can be
		// seen.
		outleftAnim.setFillAfter(true);
		outrightAnim.setFillAfter(true);
		inleftAnim.setFillAfter(true);
		inrightAnim.setFillAfter(true);
		outleftAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomLeftBtn.clearAnimation();
				bottomLeftBtn.setVisibility(View.GONE);
			}
		});
		outrightAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomRightBtn.clearAnimation();
				bottomRightBtn.setVisibility(View.GONE);
			}
		});
		inleftAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				bottomLeftBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		inrightAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				bottomRightBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		mSlidingDrawer.setOnSlidScrollListener(new OnSlidScrollListener() {

			@Override
			public void onBottomToUp() {
				// Runs on each upward drag; the guards make the restyling and the button
				// slide-outs happen only on the first call after the drawer was at the bottom. The
				// shortcut icon button is shown only when a tool is remembered.
				if (!isToolBoxCicleBg) {
					toolBoxIconBtn.clearAnimation();
					toolIcon32.clearAnimation();
					toolBoxBtn.clearAnimation();
					isToolBoxCicleBg = true;
					toolBoxLable.setVisibility(TextView.GONE);
					toolIcon32.setVisibility(View.GONE);
					if (mSlidingDrawer.getHandleTools() != null) {
						toolBoxIconBtn.setVisibility(ImageButton.VISIBLE);
						toolBoxBtn.setVisibility(ImageButton.GONE);
					}
					toolBoxIconBtn.setBackgroundColor(getResources().getColor(R.color.translucent));
					toolBoxHandle.setBackgroundResource(R.drawable.home_toobox_slidingdrawer_head_bg);
					line1.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
				}

				if (!isSlidingDrawerOpend) {
					isSlidingDrawerOpend = true;
					bottomLeftBtn.startAnimation(outleftAnim);
					bottomRightBtn.startAnimation(outrightAnim);
				}

				// Opening the drawer also closes the skin gallery and brings back the save-battery
				// row it had replaced.
				if (skinGallery.getVisibility() == View.VISIBLE) {
					skinGallery.setVisibility(View.GONE);
					saveBatteryLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAtBottom() {
				// Reverses onBottomToUp. With a remembered tool, the handle shows that tool's
				// image and label instead of the default toolbox look.
				if (isToolBoxCicleBg) {
					isToolBoxCicleBg = false;
					toolBoxLable.setVisibility(TextView.VISIBLE);
					if (mSlidingDrawer.getHandleTools() != null) {
						toolBoxBtn.setVisibility(ImageButton.VISIBLE);
						toolBoxIconBtn.setVisibility(ImageButton.GONE);

						toolBoxLable.setText(mSlidingDrawer.getHandleTools().getLableItem());
						toolBoxBtn.setImageResource(mSlidingDrawer.getHandleTools().getImageItem());
						toolIcon32.setVisibility(View.VISIBLE);
					}
					toolBoxIconBtn.setBackgroundResource(R.drawable.home_bottom_btn_center_bg);
					toolBoxHandle.setBackgroundColor(getResources().getColor(R.color.translucent));
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
				}

				if (isSlidingDrawerOpend) {
					isSlidingDrawerOpend = false;
					bottomLeftBtn.startAnimation(inleftAnim);
					bottomRightBtn.startAnimation(inrightAnim);
				}
			}

			@Override
			public void onHandleScroll(int scrollX, int scrollY) {

			}
		});

		memoryBigButton.setOnMemoryClearCompleteListener(new OnMemoryClearCompleteListener() {

			@Override
			public void onMemoryClearComplete() {
				// The complete button appears only while the clean view is still up; if
				// clearComplete has already run, it stays hidden.
				if (memoryBigButton.isAtTop()) {
					clearCompleteBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		memoryBigButton.setOnClearStepCompleteListener(this);

		mainFrameLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Any touch on the background closes the drawer and the skin gallery; returning
				// true consumes the touch.
				closeToolBox();
				if (skinGallery.getVisibility() == View.VISIBLE) {
					skinGallery.setVisibility(View.GONE);
					saveBatteryLayout.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_clear_complete:
			// Ignored unless a clean view is up and no closing sequence is already running.
			if (memoryBigButton.isAtTop() && !isClearCompleteing) {
				clearComplete();
			}
			break;

		case R.id.share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			String msg = getString(R.string.share_content);
			share.putExtra(Intent.EXTRA_TEXT, msg);
			activity.startActivity(Intent.createChooser(share, "选择分享"));
			break;

		case R.id.home_memory_btn:
			Intent memory = new Intent(activity, CompActivity.class);
			memory.putExtra("isQuitNeedAnim", true);
			activity.startActivity(memory);
			getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.home_privacy_btn:
			Intent privacy = new Intent(activity, SysappMainActivity.class);
			privacy.putExtra("isQuitNeedAnim", true);
			activity.startActivity(privacy);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.navgation_right_image:
			toogleMenuPopup();
			break;

		case R.id.home_center_big_btn:
			// setBtnOnClickListener routes the big button's taps here; startClean sets isAtTop
			// first, so further taps during a clean do nothing.
			if (!memoryBigButton.isAtTop()) {
				startClean();
			}
			break;

		case R.id.home_download_cicleview:
			Intent appRecommend = new Intent(activity, AppCenterActivity.class);
			activity.startActivity(appRecommend);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		default:
			break;
		}
	}

	public void toogleMenuPopup() {
		// The popup is built on first use and then reused; each tap toggles it.
		if (menuPopUp == null) {
			creatMenuPopup();
		}
		if (menuPopUp.isShowing()) {
			menuPopUp.dismiss();
		} else {
			int[] pos = new int[2];
			setImageBtn.getLocationOnScreen(pos);
			// Placed against the screen's top-right, 15 dp in from the right edge and 5 dp below
			// the button. For a button at y 50 px that is 48 px tall, with dipToPx(5) = 10, the
			// popup top is at 108 px.
			menuPopUp.showAtLocation(setImageBtn, Gravity.RIGHT | Gravity.TOP, UIUtils.dipToPx(15), pos[1]
					+ setImageBtn.getHeight() + UIUtils.dipToPx(5));
		}
	}

	private void creatMenuPopup() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_menu_popup, null);

		// inner menu list
		ListView menuList = (ListView) view.findViewById(R.id.home_menu_list);
		final HomeMenuAdapter adapter = new HomeMenuAdapter(getActivity(), HomeMenus.HomeMenusDefaultFactory.getHomeMenus(getActivity()));
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Positions 1 and 3 are handled here; every other row starts its HomeMenus entry's
				// intent. Position 1 swaps the save-battery row for the skin gallery, and
				// INVISIBLE keeps the row's space so the layout does not shift.
				switch (position) {
				case 1:
					// 设置皮肤
					skinGallery.setVisibility(View.VISIBLE);
					saveBatteryLayout.setVisibility(View.INVISIBLE);
					break;
				case 3:
					// 退出
					WiseNotificationUtils.cancelMainNotification(getActivity());
					getActivity().finish();
					try {
						ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses("com.britebex.wisespeeder");
					} catch (Exception e) {

					}
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(10);
					break;
				default:
					HomeMenus menu = (HomeMenus) adapter.getItem(position);
					getActivity().startActivity(menu.getIntent());
					break;
				}
				menuPopUp.dismiss();
			}

		});

		int width = UIUtils.dipToPx(130);
		int height = UIUtils.dipToPx(170);
		menuPopUp = new PopupWindow(view, width, height);
		menuPopUp.setFocusable(true);
		// Focus plus a non-null background drawable let the popup respond to the back key and to
		// outside touches.
		menuPopUp.setBackgroundDrawable(new BitmapDrawable());
		menuPopUp.setAnimationStyle(R.style.MenuPopUp);

	}

	// clear
	private void startClean() {

		// Marked at top first, so onClick ignores further big-button taps; initChain and
		// notifyDataSetChanged reset the step list before it is shown.
		memoryBigButton.setIsAtTop(true);
		ClearProcessChain.initChain();
		processDetailAdapter.notifyDataSetChanged();

		final Animation toolLayoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_out);
		final Animation saveBatteryAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dwon_out);
		final Animation clearDetailAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.clear_derail_up);

		toolLayoutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The clean itself starts only once the tools row has slid away; then the detail
				// panel slides in, and when it settles its list plays its layout animation.
				toolLayout.setVisibility(View.GONE);
				memoryBigButton.startAnimAndClean();
				toolLayout.clearAnimation();
				clearDetailLayout.startAnimation(clearDetailAnimation);
			}
		});

		saveBatteryAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				skinGallery.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				saveBatteryLayout.setVisibility(View.GONE);
				saveBatteryLayout.clearAnimation();
			}
		});

		clearDetailAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				clearDetailLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearDetailLayout.clearAnimation();
				clearDetailListView.startLayoutAnimation();
			}
		});

		// Both layouts leave together; skinGallery is hidden as soon as the save-battery slide
		// starts.
		toolLayout.startAnimation(toolLayoutAnimation);
		saveBatteryLayout.startAnimation(saveBatteryAnimation);
	}

	// clear complete
	private void clearComplete() {
		// Runs in three stages. The big button's completion animation and the detail panel's slide
		// down run together, then the tools and save-battery rows slide back in, and when the
		// save-battery slide ends isAtTop and isClearCompleteing are reset.
		isClearCompleteing = true;

		final Animation toolLayoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_in);
		final Animation saveBatteryAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.down_in);
		toolLayoutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				toolLayout.clearAnimation();
			}
		});

		saveBatteryAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only from this point can the big button start another clean.
				memoryBigButton.setIsAtTop(false);
				isClearCompleteing = false;
				saveBatteryLayout.clearAnimation();
			}
		});

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.clear_detail_down);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The rows are made visible before their slide-in starts; the detail panel and the
				// complete button are hidden at the same moment.
				saveBatteryLayout.setVisibility(View.VISIBLE);
				toolLayout.setVisibility(View.VISIBLE);
				saveBatteryLayout.startAnimation(saveBatteryAnimation);
				toolLayout.startAnimation(toolLayoutAnimation);
				clearDetailLayout.setVisibility(View.GONE);
				clearCompleteBtn.setVisibility(View.GONE);

				clearDetailLayout.clearAnimation();
			}
		});

		memoryBigButton.completeAnimAndClean();

		clearDetailLayout.startAnimation(animation);
	}

	@Override
	public void onClearStepComplete() {
		// Called after each clear step; the adapter already holds the shared clearProcesses list,
		// so a redraw is enough.
		processDetailAdapter.notifyDataSetChanged();
	}

	private void setBg() {
		mainBgBottom.setBackgroundResource(R.drawable.main_background);
		Animation mainBgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.main_bg_fade_in);
		mainBgBottom.startAnimation(mainBgAnim);
	}

	/**
	 * Records which of the two stacked background views holds the current skin: true means
	 * mainBgBottom. changeBg draws the new skin into the other view and flips this flag.
	 */
	private boolean isMainBgBottom = true;
	/**
	 * Kept as fields rather than locals so the fade listeners read the pair chosen by the latest
	 * changeBg call when they fire.
	 */
	ImageView mainBgT = null;
	ImageView mainBgB = null;

	@Override
	public void onItemClick(int position) {
		// A null item is ignored.
		SkinItem item = (SkinItem) skinAdapter.getItem(position);
		if (item != null) {
			changeBg(item);
		}
	}

	private void changeBg(SkinItem item) {

		// Built-in skins have no image URL, so their name is saved; remote skins save the URL,
		// which initViews recognises by its http or https prefix.
		if (TextUtils.isEmpty(item.images)) {
			RTConfig.setMainBg(getActivity(), item.getName());
		} else {
			RTConfig.setMainBg(getActivity(), item.getImages());
		}
		if (skinAdapter != null) {
			skinAdapter.notifyDataSetChanged();
		}
		// Cross-fade: the new skin goes into mainBgT, which fades in, while mainBgB fades out and
		// becomes GONE. On the first call the top view gets the skin and the bottom one fades out;
		// the flag then becomes false, so the next call draws into the bottom view.
		if (isMainBgBottom) {
			mainBgT = mainBgTop;
			mainBgB = mainBgBottom;
		} else {
			mainBgT = mainBgBottom;
			mainBgB = mainBgTop;
		}
		if (TextUtils.isEmpty(item.images)) {
			mainBgT.setBackgroundResource(item.res);
		} else {
			ImageLoader.getInstance(getActivity()).addTask(item.images, mainBgT, new OnLoadCompleteListener() {
				@Override
				public void OnComplete(View view, Bitmap bitmap, String url) {
					view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				}
			});
		}
		mainBgAnimIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mainBgT.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		mainBgT.startAnimation(mainBgAnimIn);

		mainBgAnimOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The gallery closes and the save-battery row returns only after the old
				// background has faded out.
				mainBgB.setVisibility(View.GONE);
				skinGallery.setVisibility(View.GONE);
				saveBatteryLayout.setVisibility(View.VISIBLE);
			}
		});
		mainBgB.startAnimation(mainBgAnimOut);

		isMainBgBottom = !isMainBgBottom;
	}

	private Handler clearToolHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// Only message 1 is handled, and only while attached to an activity. A closed drawer
			// returns the handle to the toolbox look; an open one just forgets the tool.
			if (getActivity() != null && message.what == 1) {
				if (mSlidingDrawer.getHandleTools() != null) {
					if (mSlidingDrawer.isClosed()) {
						changeToolBoxIcon();
					} else {
						mSlidingDrawer.setHandleTools(null);
					}
				}
			}

			super.handleMessage(message);
		}

	};

	/**
	 * change to tool box type 12s after SlidingDrawer is closed
	 */
	private void changeToolBoxIcon() {
		// Forgets the tool first, so onAtBottom no longer shows its icon. Then the toolbox icon
		// fades in while the tool button and small icon fade out, and when the fade-out ends the
		// label returns to the toolbox text. Reuses the background fade animations and replaces
		// their listeners.
		mSlidingDrawer.setHandleTools(null);
		mainBgAnimIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				toolBoxIconBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		toolBoxIconBtn.startAnimation(mainBgAnimIn);

		mainBgAnimOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				toolBoxBtn.setVisibility(View.GONE);
				toolBoxLable.setText(getString(R.string.home_tool_box));
				toolIcon32.setVisibility(View.GONE);
			}
		});

		toolBoxBtn.startAnimation(mainBgAnimOut);
		toolIcon32.startAnimation(mainBgAnimOut);
	}

	/**
	 * Reads the static flag, so it reflects the last fragment instance that was resumed or paused.
	 */
	public static boolean isFragmentVisible() {
		return isVisible;
	}

	/**
	 * Returns null before onCreate or after onDestroy.
	 */
	public static MainFragment getMainFragment() {
		return mainFragment;
	}

	public WiseMemoryBigButton getMemoryBtn() {
		return memoryBigButton;
	}

	public WiseDownloadCircleView getDownloadCircleView() {
		return downloadCircleView;
	}

	public boolean isToolBoxOpen() {
		return mSlidingDrawer.isOpened();
	}

	public void closeToolBox() {
		// toggleContent is called only when the drawer is open, so this method only ever closes
		// it.
		if (mSlidingDrawer.isOpened()) {
			mSlidingDrawer.toggleContent();
		}
	}

}
