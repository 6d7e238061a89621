/*
 * Shows one tab of an app catalogue as a pull-to-refresh list and lets the user install or open
 * each entry. The page flag passed to newInstance picks the server query, the cache file name and
 * the badge rule. onActivityCreated loads page 1 from the network through FirstLoadTask, or, when
 * offline, from a cache file or a copy of a bundled asset. Pull-down runs RefreshTask to replace
 * the list and pull-up runs LoadTask to append the next page, and all three keep only entries of
 * type 2. Row taps reach installOrOpenApp, which records state in AppDatabase, downloads packages
 * into the shared download map, and uses a lazily registered package receiver to mark installs
 * done.
 */
package com.jaltalio.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.appcenter.item.Constants;
import com.jaltalio.appcenter.item.Controller;
import com.britebex.wisespeeder.entity.PluginItem;
import com.jaltalio.appcenter.utils.ActivityUtils;
import com.jaltalio.appcenter.utils.AppDatabase;
import com.jaltalio.appcenter.utils.FileHelper;
import com.jaltalio.appcenter.utils.IOUtils;
import com.jaltalio.appcenter.utils.UrlUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.AppCenterActivity;
import com.britebex.wisespeeder.activity.AppDetailActivity;
import com.britebex.wisespeeder.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppListFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Cache file names indexed by mPageFlag, so the flag must be 0, 1 or 2.
	 */
	private String[] fileNames = new String[] { "RECOMMEND", "HOT", "NEW" };
	private static final String PAGE_FLAG = "page";
	private final String TAG = AppListFragment.class.getSimpleName();
	/**
	 * Tab selector read from the arguments in onCreate. It indexes fileNames, goes to every server
	 * query and picks the badge rule in getView.
	 */
	private int mPageFlag = 0;
	private XListView mAppList = null;
	private AppListAdaper adapter;
	private List<PluginItem> pluginItems = null;
	private AppDatabase db;
	private ImageLoader mImageLoader = null;
	/**
	 * Items being downloaded, keyed by item id and taken from the Controller singleton, so other
	 * lists redrawn through refreshAllList see the same entries. A key present here shows a
	 * progress bar and blocks a second install tap.
	 */
	private Map<Integer, PluginItem> mDownItems;
	/**
	 * Package broadcast receiver, created at most once by checkPackageReceiver and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver mReceiver = null;
	private HttpUtils http = null;
	/**
	 * One-based number of the last page requested. LoadTask moves it back by one when a page comes
	 * back empty or null, so the next pull asks for the same page again.
	 */
	private int mPage = 1;
	private ProgressBar  mProgressBar;//加载进度条

	/**
	 * Created without a looper, so it posts to the thread that builds the fragment. Message 0
	 * redraws the list after loadLocalData has replaced pluginItems.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};

	};

	/**
	 * Keeps the tab index in the arguments bundle so it survives re-creation of the fragment;
	 * onCreate reads it back into mPageFlag.
	 */
	public static AppListFragment newInstance(int page) {
		AppListFragment applist = new AppListFragment();
		Bundle b = new Bundle();
		b.putInt(PAGE_FLAG, page);
		applist.setArguments(b);
		return applist;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mDownItems = Controller.getInstance().getDownPluginItems();
		mImageLoader = ImageLoader.getInstance(this.getActivity());
		pluginItems = new ArrayList<PluginItem>();
		db = AppDatabase.getInstance(getActivity());
		// getArguments is non-null only when the fragment was built through newInstance.
		mPageFlag = getArguments().getInt(PAGE_FLAG);
		http = new HttpUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_center_list_fragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mAppList = (XListView) view.findViewById(R.id.appList);
		//图片加载
		mAppList.setImageLoader(mImageLoader);
		//进度条
		mProgressBar = (ProgressBar) view.findViewById(R.id.load_progress);
		// The adapter reads pluginItems directly, so any code that replaces or changes that list
		// must call notifyDataSetChanged before the rows update.
		adapter = new AppListAdaper();
		mAppList.setXListViewListener(this);
		mAppList.setAdapter(adapter);
		mAppList.setPullRefreshEnable(true);
		// Load-more stays off until a task receives a non-empty page, so pull-up cannot fire
		// before the first page is in.
		mAppList.setPullLoadEnable(false);
		 mAppList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		 try {
		        // Rows are read at position - 1. An index outside the list throws, and the empty
		        // catch turns that click into a no-op. The chosen item goes to the detail screen
		        // through Controller, not through the intent.
		        if (pluginItems.size()>0 && pluginItems.size() > (position - 2)) {
		        	Controller.getInstance().setDetailItem(pluginItems.get(position - 1));
		        	Intent intent = new Intent(getActivity(),  AppDetailActivity.class);
		        	getActivity().startActivityForResult(intent, 1001);
		        	
		        }
		    } catch (Exception e) {
		    }
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Resets to page 1 so the first network load and later load-more pages count from the
		// start.
		mPage=1;
		if (ActivityUtils.isNetworkConnected(this.getActivity())) {
			Log.e("TAG ", "network is ok!");
			new FirstLoadTask().execute(mPage);
			
		} else {
			Log.e("TAG ", "network is not ok!");
			loadLocalData();
		}
		
	}
	/**
	 * Offline path: reads this tab's cached list. When no cache file exists yet, it copies the
	 * bundled asset of the same name into the cache directory and reads that. A file that cannot
	 * be read gives an empty list instead of null.
	 */
	private void loadLocalData()
	{
		File file = new File(IOUtils.getPlgCachdir(),fileNames[mPageFlag]);
		if (IOUtils.checkFileExists(file.getPath(), false)) {
			pluginItems = (List<PluginItem>) FileHelper.readObjectFromFile(getActivity(), IOUtils.getPlgCachdir(),fileNames[mPageFlag]);
			if (pluginItems == null)
				pluginItems = new ArrayList<PluginItem>();
		}else {
			Log.i(TAG, "loadLocalData:" + file.getPath());
			 if(ActivityUtils.CopyFileFromAssets(getActivity(), "appplg/APPDATA"+File.separator+fileNames[mPageFlag], file.getPath(), true))
			 {
				 pluginItems = (List<PluginItem>) FileHelper.readObjectFromFile(getActivity(), IOUtils.getPlgCachdir(),fileNames[mPageFlag]);
				 if (pluginItems == null)
					 pluginItems = new ArrayList<PluginItem>();
			 }
		}
		//加载旧的数据
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onRefresh() {
		// Pull-down always restarts from page 1; RefreshTask clears the list before filling it.
		mPage=1;
		new RefreshTask().execute(mPage);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, and LoadTask undoes the step when no
		// items come back.
		mPage++;
		new LoadTask().execute(mPage);	
	}

	/**
	 * Ends both pull animations. RefreshTask and LoadTask call it at the end of their results, but
	 * FirstLoadTask does not; it hides its own progress bar instead.
	 */
	private void onLoad() {
		mAppList.stopRefresh();
		mAppList.stopLoadMore();
	}

	public void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acts only on resultCode 1 with a non-null intent, and the intent's contents are not read. It
	 * installs or opens the item that onItemClick stored in Controller before starting the detail
	 * screen with request 1001.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "resultCode:" + resultCode);
		switch (resultCode) {
		case 1:
			if (data != null) {
				PluginItem item =  Controller.getInstance().getDetailItem();
				installOrOpenApp(item);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts by item type. Types 0 and 1 are only recorded as installed. Type 2 launches the app
	 * when the database marks it installed; otherwise it installs an earlier downloaded package or
	 * downloads a new one.
	 */
	public void installOrOpenApp(final PluginItem item) {
		PluginItem saveItem = db.getPluginItem(item.getId());
		if(saveItem!= null)
			Log.e(TAG, saveItem.id+"--item id--"+item.id);
		// The target path is the download folder plus the file name taken from the item's URL, so
		// two items with the same file name share one path.
		final String destPath = IOUtils.getDownloadFolder().toString()+ File.separator + UrlUtils.getFileNameFromUrl(item.getUrl());
		switch (item.getTp()) {
		case 0:
			//http 
			// 暂时先入库，已安装
			if((saveItem == null) || !saveItem.isInst){
				// Acts only once: if the database already marks the item installed, nothing
				// changes and repeat taps do not save the icons again. isnew and inst are set on
				// the item before instPlugin stores it.
				saveItemIcon(item) ;
				item.isnew=true;
				item.setInst(true);
				db.instPlugin(item);
				adapter.notifyDataSetChanged();
			}
				
			break;
		case 1:
			//webview
			 //暂时先入库，已安装
			if(saveItem == null || !saveItem.isInst)
			{
				saveItemIcon(item) ;
				item.isnew=true;
			    item.setInst(true);
			    db.instPlugin(item);
				adapter.notifyDataSetChanged();
			}
				
			break;

		case 2:
			//packagename 
			if(saveItem != null && saveItem.isInst)
			{
				//已安装
				Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(db.getPluginItem(item.getId()).referer);
				// A null launch intent means the package recorded in referer is no longer on the
				// device, so the stale record is dropped and the row is redrawn as not installed.
				if (LaunchIntent != null) {
					getActivity().startActivityForResult(LaunchIntent, 15); 
				} else {
					// 已被卸载，移除记录
					db.removePlugin(item.id);
					adapter.notifyDataSetChanged();
				}
				
			}else {
				//未安装
				
				//download use apk before
				if(saveItem != null && !"".equals(saveItem.referer))
				{
					//没有被删掉的时候，用本地的安装包
					if (IOUtils.isFileExists(destPath) && ActivityUtils.getApkInfo(getActivity(), destPath) != null) {
						// Reuse path: it needs an existing record with a non-empty referer and a
						// file at destPath that parses as an APK. The receiver is registered
						// before the installer starts so the install broadcast is caught, and the
						// break skips the download.
						checkPackageReceiver();
						ActivityUtils.installFile(getActivity(),destPath);
						adapter.notifyDataSetChanged();
						break;
					}
				
					
				}
				
				// Downloads with resume on and rename off, so a partial file at destPath is
				// continued. Each callback updates mDownItems or the database, then asks the host
				// activity to redraw every tab. If the host is not AppCenterActivity, the cast
				// error is only logged.
				http.download(item.url, destPath, true, false, new RequestCallBack<File>(){

					// 开始下载后执行的方法  
					@Override
					public void onStart() {
						super.onStart();
						// The item is stored before any bytes arrive, and containsKey keeps a
						// single map entry per id.
						db.instPlugin(item);
						if(!mDownItems.containsKey(item.id))
						{
							mDownItems.put(item.id, item);
						}
						
						try {
							((AppCenterActivity)getActivity()).refreshAllList();
						} catch (Exception e) {
							Log.e(TAG, "refreshAllList error:"+e.toString());
						}
					}

					// 下载过程中隔一段时间执行的方法  
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// These sizes feed the percentage in getView; for example, 1048576 of
						// 4194304 bytes shows 25%.
						mDownItems.get(item.id).appSize = total;
						mDownItems.get(item.id).downSize = current;
						try {
							((AppCenterActivity)getActivity()).refreshAllList();
						} catch (Exception e) {
							Log.e(TAG, "refreshAllList error:"+e.toString());
						}
						
					}

					// 下载完成后执行的方法  
					@Override
					public void onSuccess(ResponseInfo<File> response) {
						// The entry is removed first, so the row stops showing progress even if
						// reading the package later throws. The package name read from the file
						// goes to updatePluginInst before the installer starts.
						mDownItems.remove(item.id);
						
						try {
							PackageInfo pinfo = ActivityUtils.getApkInfo(getActivity(), destPath);
							db.updatePluginInst(item.id, pinfo.packageName);
							Log.e(TAG, "updatePluginInst:");
							checkPackageReceiver();
							ActivityUtils.installFile(getActivity(),destPath);
						    ((AppCenterActivity)getActivity()).refreshAllList();
						} catch (Exception e) {
							Log.e(TAG, "refreshAllList error:"+e.toString());
						}
					
					}

					// 下载失败后执行的方法  
					@Override
					public void onFailure(HttpException error, String message) {
						//如果下载失败
						mDownItems.remove(item.id);
						// Offline, a failure only shows a toast. Online, any file already at
						// destPath is treated like a finished download and installed.
						try {
							if (!ActivityUtils.isNetworkConnected(getActivity())) {
								Toast.makeText(getActivity(), getString(R.string.app_loader_error),Toast.LENGTH_SHORT).show();
							} else {
							    File file = new File(destPath);
							    if (file.exists()) {
							        PackageInfo pinfo = ActivityUtils.getApkInfo(getActivity(), destPath);
							        db.updatePluginInst(item.id, pinfo.packageName);
							        Log.e(TAG, "updatePluginInst:");
							        checkPackageReceiver();
							        ActivityUtils.installFile(getActivity(),destPath);
							    }
							}
						    ((AppCenterActivity) getActivity()).refreshAllList();
						} catch (Exception e) {
							Log.e(TAG, "refreshAllList error:"+e.toString());
						}
					}
					
			    });
				
				
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, while the activity is still reachable. Clearing the
		// field lets a later checkPackageReceiver register again.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	public void checkPackageReceiver() {
        // Registers one receiver for package added and replaced events. The filter needs the
        // package data scheme because those broadcasts carry a package: URI.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                        String pname = intent.getDataString();
                        // getDataString returns "package:" followed by the name, so dropping 8
                        // characters turns "package:com.example.app" into "com.example.app".
                        if (!TextUtils.isEmpty(pname))
                            pname = pname.substring(8, pname.length());
                        Log.i(TAG, "BroadcastReceiver:" + action + " packageName:" + pname);
                        PluginItem item = db.getPluginItemByPkgName(pname,0);
                        if (item != null) {
                            // Only a record matched by package name is marked installed;
                            // broadcasts for other packages are ignored.
                            db.updatePluginInst(item.id, true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            getActivity().registerReceiver(mReceiver, filter);
        }
    }
	
	
	/**
	 * Saves the large icon capped at screen width. The small icon comes from icon_sm at full size,
	 * or, when that is empty, from the large icon scaled to at most 48 pixels wide. The saved
	 * paths go into icon_loc and icon_sm_loc.
	 */
	private void saveItemIcon(PluginItem item) {
		// 存大图
		if (!TextUtils.isEmpty(item.icon))
			item.icon_loc = UrlBmpSave(item.icon, "pluginapp",Bitmap.CompressFormat.PNG, -1);
		if (!TextUtils.isEmpty(item.icon_sm))
			item.icon_sm_loc = UrlBmpSave(item.icon_sm, "pluginapp",Bitmap.CompressFormat.PNG, -1);
		else
			item.icon_sm_loc = UrlBmpSave(item.icon, "pluginapp",Bitmap.CompressFormat.PNG, 48);
	}
	
	/**
	 * Saves the bitmap for url under folder in the app data directory and returns the path, or
	 * null when no cached file exists for the url. The image is first capped at screen width, then
	 * at rqwidth when that is positive. For example, a 1440-pixel image on a 1080-pixel screen
	 * scales by 0.75 to 1080, and with rqwidth 48 then by 48/1080 to 48. A positive rqwidth adds
	 * "_sm" to the file name, so both sizes can sit side by side.
	 */
	private String UrlBmpSave(String url, String folder,Bitmap.CompressFormat compressFormat, int rqwidth) {
		String result = null;
		Bitmap bitmap = ActivityUtils.getUrlBitmap(url);
		String filenampath = ActivityUtils.getUrlBitmapPath(url);
		File file = new File(filenampath);
		if (file.exists()) {
			String toPath = getActivity().getFilesDir().getParentFile().getPath()+File.separator + folder+File.separator;
			IOUtils.checkFileExists(toPath, true);
			int wd = bitmap.getWidth();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mScreenW = dm.widthPixels;
			if (wd > mScreenW) {
				float scaleWidth = (float) mScreenW / wd;
				bitmap = ActivityUtils.getScaleBitmap(bitmap, scaleWidth,scaleWidth);
				wd = bitmap.getWidth();
			}
			if (rqwidth > 0 && wd > rqwidth) {
				float scaleWidth = (float) rqwidth / wd;
				bitmap = ActivityUtils.getScaleBitmap(bitmap, scaleWidth,scaleWidth);
			}
            String realfilename = UrlUtils.getFileNameFromUrl(url)+ (rqwidth > 0 ? "_sm" : "");
            result = toPath + realfilename;
            IOUtils.saveBitmap(result, bitmap, compressFormat,true);
			
		}
		return result;
	}

	/**
	 * Tells the host activity whether the list is scrolling; the cast fails unless the host is
	 * AppCenterActivity.
	 */
	@Override
	public void onListScroll() {
		((AppCenterActivity) getActivity()).setmIsScroll(true);
	}

	@Override
	public void onListIdle() {
		((AppCenterActivity) getActivity()).setmIsScroll(false);
	}
	
	/**
	 * First network load: shows the progress bar and fetches one page for this tab. It appends the
	 * type-2 items and writes the whole list to this tab's cache file, which loadLocalData reads
	 * when offline.
	 */
	class FirstLoadTask  extends AsyncTask<Integer, Integer, List<PluginItem>>
	{
		
		 @Override
         protected void onPreExecute() {//在doInBackground 执行前执行
             super.onPreExecute();
             //第一次刚进来，显示进度条
              mProgressBar.setVisibility(android.view.View.VISIBLE);
         }

		@Override
		protected List<PluginItem> doInBackground(Integer... params) {
			return ActivityUtils.getApiAppCenterInfos(mPageFlag,
					params[0],
					Constants.LOADING_PAGESIZE);
		}

		@Override
		protected void onPostExecute(List<PluginItem> result) {
			 super.onPostExecute(result);
			 if (result != null) {
					for (PluginItem item : result) {
						// Only items of type 2 are kept; the log calls inside do not change the
						// list.
						if ((item.tp == 2)) {
							if(getArguments().getInt(PAGE_FLAG)==0){
								Log.e("has item", "has item");
							}
							
							Log.e("has item1", "has item");
							
							pluginItems.add(item);	
						}
							
					}

					// Load-more is enabled only when the list holds items.
					if (pluginItems != null && pluginItems.size() != 0) {
						adapter.notifyDataSetChanged();
						if (!mAppList.ismEnablePullLoad()) {
							mAppList.setPullLoadEnable(true);
						}
					}else {
						mAppList.setPullLoadEnable(false);
					}
					// The cache is rewritten only on a non-null result, so a failed fetch keeps
					// the previous cache.
					FileHelper.writeObjectToFile(getActivity(), pluginItems, IOUtils.getPlgCachdir(), fileNames[mPageFlag], true);
				}else
					mAppList.setPullLoadEnable(false);
			 mProgressBar.setVisibility(android.view.View.GONE);
		}
		
		 @Override
         protected void onProgressUpdate(Integer... values) {
             super.onProgressUpdate(values);
         }
		
	}

	/**
	 * Pull-down refresh: on a non-null result it replaces the list with the type-2 items of page
	 * 1. A null result keeps the old rows but turns load-more off. onLoad ends the pull animation
	 * in every case.
	 */
	class RefreshTask extends AsyncTask<Integer, Integer, List<PluginItem>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PluginItem> doInBackground(Integer... params) {
			return ActivityUtils.getApiAppCenterInfos(mPageFlag,
					params[0],
					Constants.LOADING_PAGESIZE);

		}

		@Override
		protected void onPostExecute(List<PluginItem> result) {
			super.onPostExecute(result);
			Log.e(TAG, "result:" + result);
			if (result != null) {
				pluginItems.clear();
				for (PluginItem item : result) {
					if(item.getTp()==2)
						pluginItems.add(item);
				}

				if (pluginItems != null && pluginItems.size() != 0) {
					adapter.notifyDataSetChanged();
					if (!mAppList.ismEnablePullLoad()) {
						mAppList.setPullLoadEnable(true);
					}
				}else {
					mAppList.setPullLoadEnable(false);
				}
			}else
				mAppList.setPullLoadEnable(false);
			onLoad();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	/**
	 * Load-more: appends the type-2 items of the requested page.
	 */
	class LoadTask  extends AsyncTask<Integer, Integer, List<PluginItem>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PluginItem> doInBackground(Integer... params) {
			return ActivityUtils.getApiAppCenterInfos(mPageFlag,
					params[0],
					Constants.LOADING_PAGESIZE);
		}

		@Override
		protected void onPostExecute(List<PluginItem> result) {
			super.onPostExecute(result);
			Log.e(TAG, "result:" + result);
			if (result != null) {
				// An empty or null page ends paging: mPage steps back, load-more is turned off and
				// a toast is shown. A non-empty page whose items are all filtered out still counts
				// as loaded.
				if (result.size() == 0) {
					mPage--;
					mAppList.setPullLoadEnable(false);
					Toast.makeText(getActivity(), getActivity().getString(R.string.app_center_toast_text),Toast.LENGTH_SHORT).show();
				}else {
					if (!mAppList.ismEnablePullLoad()) {
						mAppList.setPullLoadEnable(true);
					} 
					for (PluginItem item : result) {
						if(item.getTp()==2)
							pluginItems.add(item);
					}
					adapter.notifyDataSetChanged();
					
				}
			}else {
				mPage--;
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.app_center_toast_text),
						Toast.LENGTH_SHORT).show();
				mAppList.setPullLoadEnable(false);
			}
			onLoad();
		}	
	}

	/**
	 * Binds pluginItems to rows. For type-2 items, it brings the database in line with the
	 * packages on the device each time a row is drawn.
	 */
	class AppListAdaper extends BaseAdapter {
		 /**
		  * Shows the default icon when loading gives no bitmap, and the loaded bitmap otherwise.
		  */
		 ImageLoader.OnLoadCompleteListener onLoadCompleteListener=new ImageLoader.OnLoadCompleteListener() {

	         @Override
	         public void OnComplete(View view, Bitmap bitmap, String url) {
	             ImageView img=(ImageView)view;
	             if(bitmap==null)
	            	 img.setImageResource(R.drawable.ps_def);
	             else
	            	 img.setImageBitmap(bitmap);
	         }
	     };
		
		@Override
		public int getCount() {
			return pluginItems == null ? 0 : pluginItems.size();
		}

		@Override
		public Object getItem(int position) {
			// onItemClick reads pluginItems itself rather than going through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final PluginItem item = pluginItems.get(position);
			Holder holder = null;
			// View lookups run once per inflated row and are reused through the view's tag when a
			// row is recycled.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.app_list_item_view, null);
				holder = new Holder();
				holder.appName = (TextView) view.findViewById(R.id.app_name);
				holder.appDescrpTion = (TextView) view
						.findViewById(R.id.app_decription);
				holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
				holder.appType = (ImageView) view
						.findViewById(R.id.app_type_img);
				holder.appIsInstall = (TextView) view
						.findViewById(R.id.app_is_installed);
				holder.appState = (TextView) view.findViewById(R.id.app_state);
				holder.progressLayout = (LinearLayout) view
						.findViewById(R.id.progress_layout);
				holder.downPercent = (TextView) view
						.findViewById(R.id.downPercent);
				holder.downProgressBar = (ProgressBar) view.findViewById(R.id.downProgress);
				holder.rightPart = (LinearLayout) view
						.findViewById(R.id.right_part);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// down progress
			if (mDownItems.containsKey(item.id)) {
				// Progress shows only while the item's id is in the shared download map.
				holder.progressLayout.setVisibility(View.VISIBLE);
				holder.appState.setText(R.string.app_down_state_1);
				PluginItem downItem = mDownItems.get(item.id);
				// Float division keeps the fraction: 300 of 1200 bytes gives 0.25, times 100, cast
				// to 25.
				int percent = (int) (((float)downItem.downSize/ downItem.appSize)*100);
				holder.downPercent.setText(percent+"%");
				holder.downProgressBar.setMax(100);
				holder.downProgressBar.setProgress(percent);
			} else {
				holder.progressLayout.setVisibility(View.GONE);
			}
			//首先重置图片的控件
			holder.appIcon.setImageResource(R.drawable.ps_def);
			// The icon is reset before the async load so a recycled row does not show the previous
			// item's icon.
			mImageLoader.addTask(item.getIcon(), holder.appIcon,onLoadCompleteListener);
			// Tab 1 marks hot items, tab 2 marks items with isbest set, and any other tab marks
			// hot items. INVISIBLE keeps the badge's space in the layout.
			if (mPageFlag == 1) {
				if (item.getIshots()== 1) {
					holder.appType.setImageResource(R.drawable.ic_app_center_hot);
					holder.appType.setVisibility(View.VISIBLE);
				} else {
					holder.appType.setVisibility(View.INVISIBLE);
				}
			} else if (mPageFlag == 2) {
				if (item.getIsbest() == 1) {
					holder.appType.setImageResource(R.drawable.ic_app_center_new);
					holder.appType.setVisibility(View.VISIBLE);
				} else {
					holder.appType.setVisibility(View.INVISIBLE);
				}
			} else {
				if (item.getIshots() == 1) {
					holder.appType
							.setImageResource(R.drawable.ic_app_center_hot);
					holder.appType.setVisibility(View.VISIBLE);
				} else {
					holder.appType.setVisibility(View.INVISIBLE);
				}
			}
			holder.appName.setText(item.getName());
			holder.appDescrpTion.setText(item.getAppsigdesc());
			try {
				
				// A referer found among the values of the Controller's package map means the
				// package is present. In that case the icons are saved and a record is added
				// unless one already says installed. Otherwise, a record that says installed is
				// stale, so it and its icon files are removed. Any exception here is ignored and
				// the row is still drawn.
				if(item.tp == 2){
					// 第一次安装直接识别入库
					if (Controller.getInstance().getmPackagMap(getActivity())
							.containsValue(item.referer)) {
						// 已安装
				
						saveItemIcon(item) ;
						item.isInst = true;
						
						if (!db.isHasPlugin(item.getId()) || !db.getPluginItem(item.getId()).isInst) {
							
							db.instPlugin(item);
						}
						
						
					} else {
						if (db.getPluginItem(item.getId()) != null
								&& db.getPluginItem(item.getId()).isInst) {
							// 已被卸载，移除记录
							db.removePlugin(item.id);
							IOUtils.fileDelete(item.icon_loc);
							IOUtils.fileDelete(item.icon_sm_loc);
						}
						
		
					}
					
				}
				
			} catch (Exception e) {

			}
			// The button state comes from the database after the sync above: installed,
			// downloading and not clickable, or installable. item.isInst is overwritten to match.
			if (db.getPluginItem(item.getId()) != null
					&& db.getPluginItem(item.getId()).isInst) {
				// 已安装
				item.isInst = true;
				holder.appIsInstall
						.setBackgroundResource(R.drawable.ic_app_center_installed);
				holder.appIsInstall
						.setText(R.string.app_detail_btn_installed);
				holder.appState.setVisibility(View.GONE);
				holder.rightPart.setClickable(true);
				holder.appIsInstall.setPadding(ActivityUtils.dip2px(getActivity(),
						10), ActivityUtils.dip2px(getActivity(), 2),
						ActivityUtils.dip2px(getActivity(), 10),
						ActivityUtils.dip2px(getActivity(), 2));
			} else {
				item.isInst = false;
				if (mDownItems.containsKey(item.id)) {
					holder.appIsInstall.setText(getString(R.string.app_detail_btn_down));
					holder.appIsInstall
							.setBackgroundResource(R.drawable.ic_app_center_loading);
					holder.rightPart.setClickable(false);
					holder.appIsInstall.setPadding(ActivityUtils.dip2px(
							getActivity(), 10), ActivityUtils.dip2px(getActivity(),
							2), ActivityUtils.dip2px(getActivity(), 10),
							ActivityUtils.dip2px(getActivity(), 2));
				} else {
						holder.appIsInstall.setText(R.string.app_detail_btn_install);
						holder.appIsInstall
								.setBackgroundResource(R.drawable.ic_app_center_uninstall);
						holder.rightPart.setClickable(true);
						holder.appIsInstall.setPadding(ActivityUtils.dip2px(
								getActivity(), 10), ActivityUtils.dip2px(getActivity(),
								2), ActivityUtils.dip2px(getActivity(), 10),
								ActivityUtils.dip2px(getActivity(), 2));
				}
			}
			// A tap while the item is in the download map does nothing, so one row cannot start
			// two downloads of the same item.
			holder.rightPart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mDownItems.containsKey(item.id)) {
						installOrOpenApp(item);
					}
				}
			});
			return view;
		}

		/**
		 * Cached child views of one row layout.
		 */
		private class Holder {
			ImageView appIcon;
			TextView appName;
			TextView appDescrpTion;
			TextView appState;
			ImageView appType;
			TextView appIsInstall;
			LinearLayout progressLayout;
			TextView downPercent;
			ProgressBar downProgressBar;
			LinearLayout rightPart;

		}
	}
}
