/*
 * Shows whether busybox and iptables are present and starts installing a missing one on tap. The
 * ready array, indexed like COMPS, is filled by checkState. checkState runs on every onResume and
 * once more RECHECK_DELAY after an install starts, and the adapter reads ready to draw each row.
 * Installing requires root, and without root a guide image is also shown.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensadex.command.RootUtils;
import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.utils.BusyboxUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.holder.BusyboxAdapterHolder;
import com.britebex.wisespeeder.utils.MemoryUtil;
import com.britebex.wisespeeder.utils.SystemCompUtil;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 系统检测: busybox 与 iptables 是否已装; 点未装的一项安装它
 */
public class SystemComponentActivity extends BaseActivity {

	/** 下标即 SystemCompUtil.COMP_* */
	private static final List<String> COMPS = Arrays.asList("busybox", "iptables");
	/** 安装在后台进行且不报告结束, 过这么久再查一次 */
	private static final long RECHECK_DELAY = 3000;

	private ListView lvComp;
	private SysCompAdapter adapter;
	/**
	 * Holds one flag per COMPS entry. All flags are false until checkState first runs in onResume.
	 */
	private boolean[] ready = new boolean[COMPS.size()];
	/**
	 * The handler is created during construction on the main thread, so checkState posted through
	 * it runs there and can touch the adapter.
	 */
	private Handler handler = new Handler();

	private Runnable checkState = new Runnable() {
		@Override
		public void run() {
			// Both checks run on the main thread each time checkState is called.
			ready[SystemCompUtil.COMP_BUSYBOX] = BusyboxUtils.isAppletReady();
			ready[SystemCompUtil.COMP_IPTABLES] = RootUtils.hasIptables();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.toolbox_sys_check);
		getLayoutInflater().inflate(R.layout.layout_system_component, (ViewGroup) findViewById(getReplaceId()));
		lvComp = (ListView) findViewById(R.id.sys_comp_list);
		if (!MemoryUtil.hasRooted()) {
			this.addGuideImage(SystemComponentActivity.class.getName(), null);
		}
		adapter = new SysCompAdapter(this, COMPS);
		lvComp.setAdapter(adapter);
		lvComp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Installed rows ignore taps. position serves directly as a COMP_* index because
				// COMPS lists the components in that order.
				if (ready[position]) {
					return;
				}
				if (!MemoryUtil.hasRooted()) {
					ToastHelper.showToastShort(R.string.comp_op_fail);
					return;
				}
				SystemCompUtil.doInstallFile(position);
				ToastHelper.showToastShort(getString(R.string.sys_comp_installing, COMPS.get(position)));
				// Only one recheck is scheduled. If the install takes longer than 3000 ms, the row
				// shows not installed until the next onResume.
				handler.postDelayed(checkState, RECHECK_DELAY);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkState.run();
	}

	@Override
	protected void onDestroy() {
		// This drops a pending recheck so it cannot run after the activity is destroyed.
		handler.removeCallbacks(checkState);
		super.onDestroy();
	}

	class SysCompAdapter extends BaseAdapter<String> {

		public SysCompAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public String getValueText(String item) {
			return item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusyboxAdapterHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sys_comp_item, parent, false);
				holder = new BusyboxAdapterHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.sys_comp_item_title);
				holder.imgState = (ImageView) convertView.findViewById(R.id.sys_comp_item_state);
				holder.imgSpecialState = (ImageView) convertView.findViewById(R.id.sys_comp_item_special);
				convertView.setTag(holder);
			} else {
				holder = (BusyboxAdapterHolder) convertView.getTag();
			}
			// The same flag drives the text, the on/off icon and the extra marker, which shows
			// only when the component is missing.
			boolean ok = ready[position];
			holder.tvTitle.setText(list.get(position) + "  "
					+ context.getString(ok ? R.string.sys_comp_installed : R.string.sys_comp_not_installed));
			holder.imgState.setImageResource(ok ? R.drawable.comp_state_on : R.drawable.comp_state_off);
			holder.imgSpecialState.setVisibility(ok ? View.GONE : View.VISIBLE);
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
