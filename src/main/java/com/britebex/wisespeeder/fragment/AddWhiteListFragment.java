/*
 * Screen for choosing apps to add to the memory exclusion list. A loader fills the app list, which
 * the adapter shows. The hSelectApp handler refreshes the button caption with the number of
 * selected apps whenever it receives message 1. Pressing the button adds each selected package
 * name to MemorySpecialList and saves the list once. The host activity closes only if the save
 * succeeds.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.adapter.AddWhiteListAdapter;
import com.britebex.wisespeeder.loader.AddWhiteListLoader;
import com.britebex.wisespeeder.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class AddWhiteListFragment extends BaseFragment implements
		Loader.OnLoadCompleteListener<List<DataappInfo>>, View.OnClickListener {

	ListView lvWhitelist;
	AddWhiteListLoader loader;
	AddWhiteListAdapter listAdapter;
	/**
	 * One list instance shared with the adapter. onLoadComplete refills it in place rather than
	 * replacing it.
	 */
	List<DataappInfo> listDataappAll = new ArrayList<DataappInfo>();
	Button addBtn;
	TextView loadingText;

	@Override
	public int getBarTitle() {
		return R.string.add_white_list;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.add_white_list;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		lvWhitelist = (ListView) innerView.findViewById(R.id.lvWhitelist);
		addBtn = (Button) innerView.findViewById(R.id.add_whitelist_btn);
		loadingText = (TextView) innerView.findViewById(R.id.loading_text);
		// The adapter receives hSelectApp so that selection changes can reach
		// showAppSelectedCount.
		listAdapter = new AddWhiteListAdapter(getActivity(), listDataappAll,
				hSelectApp);
		lvWhitelist.setAdapter(listAdapter);
		loader = new AddWhiteListLoader(getActivity());
	}

	@Override
	public void initEvents() {
		// Listener id 0 must be registered before doStartLoad, or onLoadComplete would never be
		// called.
		loader.registerListener(0, this);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void initLogic() {
		doStartLoad();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_whitelist;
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
	public void onDestroy() {
		// Unregistering before reset stops a finished load from calling back into a destroyed
		// fragment.
		if (loader != null) {
			loader.unregisterListener(this);
			loader.reset();
		}
		super.onDestroy();
	}

	private int getAppSelectedCount() {
		return ListUtils.getListViewSelectedCount(listDataappAll);
	}

	private List<String> getAppSelectedNSList() {
		return ListUtils.getListViewSelected(listDataappAll);
	}

	private void showAppSelectedCount() {
		try {
			final int count = getAppSelectedCount();
			// Example: with 3 apps selected the caption becomes the add_white_list text followed
			// by "(3)". With 0 the plain label is used.
			String cap = String.format(getResources().getString(
					R.string.add_white_list)
					+ "(%d)", count);
			if (count == 0) {
				addBtn.setText(R.string.add_white_list);
			} else {
				addBtn.setText(cap);
			}
		} catch (Exception e) {

		}
	}

	private void doStartLoad() {
		loader.startLoading();
	}

	private Handler hSelectApp = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Skips the update once the fragment has no activity, because showAppSelectedCount
				// reads resources.
				if (getActivity() != null) {
					showAppSelectedCount();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onLoadComplete(Loader<List<DataappInfo>> loader,
			List<DataappInfo> data) {
		// Clearing first means a repeated load does not duplicate rows. Null data leaves the list
		// empty.
		listDataappAll.clear();
		loadingText.setVisibility(View.GONE);
		if (data != null) {
			listDataappAll.addAll(data);
		}
		if (getActivity() != null) {
			// Passes the same shared list to the adapter after the refill.
			listAdapter.setNewList(listDataappAll);
			showAppSelectedCount();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.add_whitelist_btn) {

			List<String> nsList = getAppSelectedNSList();

			if (!nsList.isEmpty()) {
				for (String ns : nsList) {
					// Every selected name is added first, and the list is saved a single time
					// after the loop.
					MemorySpecialList.addExclude(ns);
				}
				boolean saved = MemorySpecialList.saveExclude();
				if (saved) {
					// The count in the success message is recomputed from the current selection.
					Toast.makeText(
							getActivity(),
							String.format(getResources().getString(
									R.string.save_success),
									getAppSelectedCount()), Toast.LENGTH_SHORT)
							.show();

					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), R.string.save_fail,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Nothing is saved when no app is selected.
				Toast.makeText(getActivity(), R.string.none_app_select,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
