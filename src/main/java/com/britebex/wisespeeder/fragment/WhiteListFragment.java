/*
 * Lists the installed apps on the exclusion list and opens AddWhiteListActivity to add more.
 * initComponents binds the views from innerView and builds the adapter from
 * MemorySpecialList.getExcludeListInstalled. onResume redraws the list whenever the fragment comes
 * back into view, for example after returning from the add screen. setNoneData is public and
 * queries the list again to show or hide the empty-list text.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.AddWhiteListActivity;
import com.britebex.wisespeeder.adapter.WhiteListAdapter;

public class WhiteListFragment extends BaseFragment {
    ListView lvWhitelist;
    Button addBtn;
    TextView loadingText;

    WhiteListAdapter adapter;

    @Override
    public int getBarTitle() {
        return R.string.white_list;
    }

    @Override
    public int getBarTitleWithPath() {
        return R.string.white_list;
    }

    @Override
    public String getCustomTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter stays null until initComponents creates it, so this check avoids a
        // NullPointerException if a resume comes first.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initComponents() {
        lvWhitelist = (ListView) innerView.findViewById(R.id.lvWhitelist);
        addBtn = (Button) innerView.findViewById(R.id.add_whitelist_btn);
        loadingText = (TextView) innerView.findViewById(R.id.loading_text);
        // The list is fetched once here and handed to the adapter together with this fragment.
        adapter = new WhiteListAdapter(this, MemorySpecialList
                .getExcludeListInstalled(getActivity()));
        lvWhitelist.setAdapter(adapter);
    }

    @Override
    public void initEvents() {
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the add screen. When it closes, onResume refreshes the adapter.
                Intent intent = new Intent(WhiteListFragment.this
                        .getActivity(), AddWhiteListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initLogic() {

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

    public void setNoneData() {
        // Queries the installed exclusion list again rather than using the adapter's copy. An
        // empty result shows the placeholder text; otherwise the text is hidden.
        if (MemorySpecialList.getExcludeListInstalled(getActivity())
                .isEmpty()) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText("暂无白名单应用");
        } else {
            loadingText.setVisibility(View.GONE);
        }


    }
}
