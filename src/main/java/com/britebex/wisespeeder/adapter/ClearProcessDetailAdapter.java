/*
 * Lists the steps of a clearing run, each with a description, an optional figure and a dotted
 * divider. Only the leading run of finished steps is shown, because getCount stops at the first
 * step not yet cleared, so refreshing the list after a step completes reveals the next row. Steps
 * that carry an action intent open it when tapped.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.homeclear.interf.ClearProcess;

import java.util.List;

public class ClearProcessDetailAdapter extends BaseAdapter<ClearProcess> {

	public ClearProcessDetailAdapter(Context context, List<ClearProcess> list) {
		super(context, list);
	}

	@Override
	public String getValueText(ClearProcess item) {
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clear_process_item, parent,
					false);
		}

		TextView contetText = (TextView) convertView
				.findViewById(R.id.clear_process_detail_item_content);

		TextView numText = (TextView) convertView
				.findViewById(R.id.clear_process_detail_item_num);
		View line = convertView.findViewById(R.id.below_dot_line);
		final ClearProcess clearProcess = list.get(position);
		String content = clearProcess.getCleanInfo();
		contetText.setText(content);

		String numInfo = clearProcess.getDiffCleanInfo();
		// getDiffCleanInfo must not return null, since equals is called on it; an empty string
		// hides the figure.
		if (numInfo.equals("")) {
			numText.setVisibility(View.GONE);
		} else {
			numText.setVisibility(View.VISIBLE);
			numText.setText(numInfo);
		}

		// The divider is dropped under the last visible row, which is the last cleared step rather
		// than the last item in the list.
		if (position == getCount() - 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		if (clearProcess.getAction() != null) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ClearProcessDetailAdapter.this.context
							.startActivity(clearProcess.getAction());
				}
			});
		} else {
			// Clears a listener that a recycled row may still hold from an earlier step with an
			// action.
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Counts cleared steps from the start and stops at the first uncleared one; for cleared,
		// cleared, pending, cleared the count is 2, so the fourth stays hidden until the third is
		// done.
		int count = 0;
		for (ClearProcess p : list) {
			if (p.isCleared()) {
				++count;
			} else {
				break;
			}
		}
		return count;
	}
}
