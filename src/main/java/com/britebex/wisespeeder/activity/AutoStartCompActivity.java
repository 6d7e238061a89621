/*
 * Lists every other app that receives BOOT_COMPLETED, one row per package, and on a rooted device
 * lets its checkbox switch all of that package's boot receivers on or off. onCreate checks root
 * once, builds the rows through getAutoBootApps and hands them to AutoBootAdapter. The adapter's
 * click handler changes each receiver through ComponentUtils and updates AutoBootApp.enabled only
 * when every call succeeds. Without root, a guide image is added, the checkboxes are disabled and
 * a lock icon shows.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.utils.ComponentUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.holder.AutobootAdapterHolder;
import com.britebex.wisespeeder.utils.MemoryUtil;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 开机自启: 收 BOOT_COMPLETED 的应用; 取消勾选以 root 禁用它的这些接收器, 勾选则启用
 */
public class AutoStartCompActivity extends BaseActivity {

	private ListView lvAutoStart;
	private TextView tvEmpty;
	/**
	 * This is read once in onCreate and not checked again. It decides both the guide image and
	 * whether rows can be toggled.
	 */
	private boolean rooted;

	/**
	 * 一个开机自启的应用: 它收 BOOT_COMPLETED 的接收器, 有一个启用即算自启
	 */
	static class AutoBootApp {
		ApplicationInfo info;
		List<String> receivers = new ArrayList<String>();
		boolean enabled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.toolbox_auto_boot);
		getLayoutInflater().inflate(R.layout.layout_auto_start, (ViewGroup) findViewById(getReplaceId()));
		lvAutoStart = (ListView) findViewById(R.id.auto_start_list);
		tvEmpty = (TextView) findViewById(R.id.auto_start_empty);
		rooted = MemoryUtil.hasRooted();
		if (!rooted) {
			this.addGuideImage(AutoStartCompActivity.class.getName(), null);
		}
		// The list is built on the main thread before the adapter is set. An empty result makes
		// tvEmpty visible.
		List<AutoBootApp> apps = getAutoBootApps();
		tvEmpty.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
		lvAutoStart.setAdapter(new AutoBootAdapter(this, apps));
	}

	/**
	 * Groups receivers by package in a LinkedHashMap, so each app appears once, in the order its
	 * first receiver was returned. An app counts as enabled if any receiver is enabled. For
	 * example, receiver A disabled by setting plus receiver B in the default state and enabled in
	 * the manifest gives enabled = true.
	 */
	private List<AutoBootApp> getAutoBootApps() {
		PackageManager pm = getPackageManager();
		Map<String, AutoBootApp> apps = new LinkedHashMap<String, AutoBootApp>();
		// 已禁用的接收器也要列出(未勾选)
		List<ResolveInfo> infos = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED),
				PackageManager.GET_DISABLED_COMPONENTS);
		for (ResolveInfo ri : infos) {
			ActivityInfo ai = ri.activityInfo;
			// 本应用不列出
			if (ai.packageName.equals(getPackageName())) {
				continue;
			}
			AutoBootApp app = apps.get(ai.packageName);
			if (app == null) {
				app = new AutoBootApp();
				app.info = ai.applicationInfo;
				apps.put(ai.packageName, app);
			}
			app.receivers.add(ai.name);
			// An explicit ENABLED setting counts as enabled. DEFAULT falls back to the manifest
			// value in ai.enabled. DISABLED or any other state leaves the flag as it was.
			int state = pm.getComponentEnabledSetting(new ComponentName(ai.packageName, ai.name));
			if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && ai.enabled)) {
				app.enabled = true;
			}
		}
		// The values are copied into a list so the adapter can index them by position.
		return new ArrayList<AutoBootApp>(apps.values());
	}

	class AutoBootAdapter extends BaseAdapter<AutoBootApp> {

		public AutoBootAdapter(Context context, List<AutoBootApp> list) {
			super(context, list);
		}

		@Override
		public String getValueText(AutoBootApp item) {
			return pm.getApplicationLabel(item.info).toString();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: views are looked up only when a row is first inflated, and recycled
			// rows reuse the holder stored in the tag.
			AutobootAdapterHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.auto_start_item, parent, false);
				holder = new AutobootAdapterHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.auto_start_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.auto_start_item_name);
				holder.chkEnabled = (CheckBox) convertView.findViewById(R.id.auto_start_item_enabled);
				holder.lockImg = (ImageView) convertView.findViewById(R.id.auto_start_item_lock);
				convertView.setTag(holder);
			} else {
				holder = (AutobootAdapterHolder) convertView.getTag();
			}
			final AutoBootApp item = list.get(position);
			holder.icon.setImageDrawable(pm.getApplicationIcon(item.info));
			holder.name.setText(getValueText(item));
			holder.chkEnabled.setChecked(item.enabled);
			// 没有 root 改不了
			holder.chkEnabled.setEnabled(rooted);
			holder.lockImg.setVisibility(rooted ? View.GONE : View.VISIBLE);
			// A new listener is set on every bind because a recycled checkbox now belongs to a
			// different item.
			holder.chkEnabled.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled itself when onClick runs, so isChecked is
					// the state the user asked for.
					boolean enable = ((CheckBox) v).isChecked();
					boolean ok = true;
					// Every receiver is tried even after a failure, and ok stays true only if all
					// calls succeeded. A partial failure can leave some receivers changed while
					// item.enabled keeps its old value.
					for (String receiver : item.receivers) {
						ok &= ComponentUtils.setComponentEnabled(item.info.packageName, receiver, enable);
					}
					if (ok) {
						item.enabled = enable;
					} else {
						ToastHelper.showToastShort(R.string.comp_op_fail);
					}
					// Redrawing in both cases sets the checkbox from item.enabled, so after a
					// failure the box returns to its stored state.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	@Override
	public Fragment replaceFragment() {
		return null;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public int customTheme() {
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
	}
}
