/*
 * About screen: a list of entries, a formatted version line and two text blocks. Tapping row 0
 * opens the feedback activity. Tapping row 1 first makes sure a share image exists on storage,
 * copying it from the assets if needed, on a worker thread. It then builds and shows a ShareSDK
 * one-key share dialog back on the UI thread.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jaltalio.appcenter.utils.FileHelper;
import com.fensadex.devlib.base.BaseFragment;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.FeedbackActivity;
import com.britebex.wisespeeder.utils.AndroidUtil;
import com.britebex.wisespeeder.utils.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AboutFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	ListView aboutLv;
	TextView versionText, aboutContent, thanks;

	@Override
	public int getBarTitle() {
		return R.string.about_us;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.about_us;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {

		aboutLv = (ListView) innerView.findViewById(R.id.aboutLv);
		versionText = (TextView) innerView.findViewById(R.id.version);
		aboutContent = (TextView) innerView.findViewById(R.id.content_text1);
		thanks = (TextView) innerView.findViewById(R.id.content_text2);

		// The order of this string array fixes the row positions that onItemClick switches on.
		String[] abouts = getResources().getStringArray(R.array.array_about);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.about_item, R.id.text1, abouts);
		aboutLv.setAdapter(adapter);
		// The about_appversion format receives the app's version name to fill its placeholder.
		String version = String.format(getString(R.string.about_appversion),
				AndroidUtil.getVersionName(getActivity()));
		versionText.setText(version);
		aboutContent.setText(getString(R.string.about_content));
		thanks.setText(getString(R.string.about_thinks));
	}

	@Override
	public void initEvents() {
		aboutLv.setOnItemClickListener(this);
	}

	@Override
	public void initLogic() {

	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_about;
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
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		switch (position) {
		case 0:
			Intent intentFeedback = new Intent(getActivity(),
					FeedbackActivity.class);
			startActivity(intentFeedback);
			break;
		case 1:
			// The file lookup and copy run here so that storage work stays off the UI thread.
			ExecutorService e = Executors.newCachedThreadPool();
			e.execute(new Runnable() {

				@Override
				public void run() {
					try {
						final String path = FileHelper.getShareDatePath(getActivity(), "sharedate");
						File iconFile = new File(path);
						// The icon is copied from the assets only when the file is absent, so
						// later shares reuse the existing copy.
						if (!iconFile.exists()) {
							FileUtils.copyAssDataToSD(getActivity(), "app_icon.png", iconFile.getPath());
						}
						// showShare builds and shows UI, so it is posted back to the main thread
						// after the file is ready.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showShare(path);			
							}
						});
					} catch (Exception e) {
						// Any failure in the path lookup or the copy is printed, and no share
						// dialog appears.
						e.printStackTrace();
					}
					
				}
			});
			break;
		}

	}
	private void showShare(String filePath) {
		// The SDK is initialised on every share, just before the dialog is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();

		// Authorization for share targets skips single sign-on through installed client apps.
		oks.disableSSOWhenAuthorize();

		oks.setNotification(R.drawable.app_icon, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://share.example/d.php");
		oks.setText(getString(R.string.share_body));
		// Attaches the icon file prepared on the worker thread as the shared image.
		oks.setImagePath(filePath);
		oks.setUrl("http://share.example/d.php");
		oks.setComment("安卓管理大师感觉很不错，分享给大家");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/d.php");

		oks.show(getActivity());
	}

}
