/*
 * Activity with an empty click handler and a static string list shared by all its instances.
 */
package com.jaltalio.feedback;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends Activity implements View.OnClickListener {
	public static List<String> hashFile=new ArrayList<String>();

	@Override
	public void onClick(View view) {
	}
}
