/*
 * Yes/no confirmation dialog whose title is the string resource passed in. The yes button runs the
 * OnDelete callback and then dismisses; the no button only dismisses.
 */
package com.britebex.wisespeeder.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.britebex.wisespeeder.R;

public class FileDeleteDialog extends Dialog implements View.OnClickListener {
	
	private Context mContext  = null;
	private OnDelete mOnDelete = null;
	private int mTextRes;
	
	public FileDeleteDialog(Context context, OnDelete onDelete, int textRes){
		super(context, R.style.VoiceListDialog);
		this.mContext = context;
		// onDelete must not be null, because the yes button calls it without a check.
		this.mOnDelete = onDelete;
		this.mTextRes = textRes;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_list_clean_dialog);
		((TextView)findViewById(R.id.voice_clean_all_title)).setText(mTextRes);
		findViewById(R.id.voice_clean_yes).setOnClickListener(this);
		findViewById(R.id.voice_clean_no).setOnClickListener(this);
	}
	
	public interface OnDelete{
		public void onDelete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_clean_yes:
			// The callback runs before dismiss, so it runs while the dialog is still showing.
			mOnDelete.onDelete();
			dismiss();
			break;
		case R.id.voice_clean_no:
			dismiss();
			break;
		}
	}

}
