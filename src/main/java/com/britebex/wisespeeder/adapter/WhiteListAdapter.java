/*
 * Lists the apps in the memory whitelist, one MemIgnoreInfo per row, with the app's icon, label
 * and a remove button. Removing a row drops the entry through MemorySpecialList, saves the exclude
 * list and redraws. context, inflater and list are inherited from the base adapter. Every redraw
 * is followed by a call to the fragment's setNoneData.
 */
package com.britebex.wisespeeder.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.common.MemIgnoreInfo;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.WhiteListFragment;

import java.util.List;

public class WhiteListAdapter extends BaseAdapter<MemIgnoreInfo> {

    /**
     * Field initializers run after the super constructor, so the inherited context is already set
     * when this line runs.
     */
    private PackageManager packageManager = context.getPackageManager();
    private WhiteListFragment listFragment = null;

    public WhiteListAdapter(WhiteListFragment fragment, List<MemIgnoreInfo> list) {
        super(fragment.getActivity(), list);
        this.listFragment = fragment;
    }

    /**
     * Every item has the same empty text.
     */
    @Override
    public String getValueText(MemIgnoreInfo item) {
        return "";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.whitelist_item, parent, false);
        }
        final MemIgnoreInfo memIgnoreInfo = list.get(position);
        ImageView iv = (ImageView) convertView.findViewById(R.id.whitelist_item_icon);
        TextView tv_name = (TextView) convertView.findViewById(R.id.whitelist_item_name);
        Button btn_remove = (Button) convertView.findViewById(R.id.whitelist_item_remove);

        // If the package cannot be found, the stack trace is printed and the row shows the
        // default icon and the package name, not those of the app it showed before.
        try {
            // The namespace is looked up as a package name with no extra flags.
            ApplicationInfo appinfo = packageManager.getApplicationInfo(memIgnoreInfo.namespace, 0);
            iv.setBackgroundDrawable(packageManager.getApplicationIcon(appinfo));
            tv_name.setText(packageManager.getApplicationLabel(appinfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            iv.setBackgroundDrawable(packageManager.getDefaultActivityIcon());
            tv_name.setText(memIgnoreInfo.namespace);
        }

        // A new listener is created on each bind and captures this row's final memIgnoreInfo. A
        // click therefore removes the entry that was bound at that moment.
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemorySpecialList.removeUserExclude(memIgnoreInfo);
                // The removal is saved before the redraw.
                MemorySpecialList.saveExclude();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the base redraw, including the one triggered by a removal.
        listFragment.setNoneData();
    }
}
