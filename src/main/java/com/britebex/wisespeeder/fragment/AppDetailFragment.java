/*
 * Shows the detail page of the plugin item held by the Controller singleton. The page has the
 * item's icon, name, size, publisher, description and a row of screenshots, plus praise, share and
 * install buttons. initComponents gets the item, the praised-count map and the image loader. It
 * then calls initView to bind and fill the views, init to set the install button, and finally
 * builds the screenshot row. Each image shows a placeholder until onLoadCompleteListener swaps it.
 * A praise tap runs PraiseTask off the UI thread, which records its outcome in the shared praised
 * map that setPraise reads.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.appcenter.item.Controller;
import com.britebex.wisespeeder.entity.PluginItem;
import com.jaltalio.appcenter.utils.ActivityUtils;
import com.fensadex.devlib.base.BaseFragment;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.utils.ImageLoader;

import java.util.Map;

public class AppDetailFragment extends BaseFragment implements View.OnClickListener {

    private int mPage;
    private ImageView mAppIcon;         //app图标

    private TextView mAppName;          //app名字

    private TextView mAppSize;          //app包大小

    private TextView mAppPublisher;      //发布者名称

    private TextView mAppIntroduce;        //app介绍

    private TextView mPraiseNumber;        //点赞数量

    private TextView mAppShare;         //app分享

    private TextView mAppInstall;       //app安装

    private ImageView mPraiseIcon;      //app点赞图标

    private RelativeLayout mPraiseLayout; //点赞布局

    /**
     * Shared with the Controller and keyed by item id. A present key means the item has been
     * praised, and the value is the praise count recorded at that time.
     */
    private Map<Integer, Integer> parisedItem = null; //点赞成功map

    private PluginItem item; //载体传输对象

    private LinearLayout displayPics; //展示图片的载体

    private ImageLoader imageLoader; //图片加载器
    private int imgWidth, imgHeigth; //图片宽高

    /**
     * Set on the UI thread when a PraiseTask starts and cleared in its onPostExecute, so at most
     * one request is pending at a time.
     */
    private boolean mIsPraiseTaskRun = false; //点赞任务是否在执行

    /**
     * Puts the install button in one of three states. Installed is checked first, so an installed
     * item shows as installed even if a download entry exists. Otherwise, if the item id is a key
     * in the Controller's download map, the button is greyed and unclickable; if not, it is
     * installable.
     */
    public void init() {

        if (item.isInst()) {
            mAppInstall.setText(getString(R.string.app_detail_btn_installed));
            mAppInstall.setBackgroundColor(getResources().getColor(R.color.app_detail_btn_install));
            mAppInstall.setClickable(true);
        } else {
            if (Controller.getInstance().getDownPluginItems().containsKey(item.id)) {
                mAppInstall.setText(getString(R.string.app_detail_btn_down));
                mAppInstall.setBackgroundColor(getResources().getColor(R.color.result_minor_text));
                mAppInstall.setClickable(false);
            } else {
                mAppInstall.setText(getString(R.string.app_detail_btn_install));
                mAppInstall.setBackgroundColor(getResources().getColor(R.color.app_detail_btn_install));
                mAppInstall.setClickable(true);
            }
        }
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        // Splits the screen width in dp, less 180 dp, between the share and install buttons.
        // Example: if px2dip gives 360 dp for the screen, each button gets (360 - 180) / 2 = 90
        // dp, converted back to pixels below.
        int btnWidth = (ActivityUtils.px2dip(getActivity(),w)-180)/2;
        mAppIcon = (ImageView) innerView.findViewById(R.id.app_icon);
        mPraiseNumber = (TextView) innerView.findViewById(R.id.praise_number);
        mAppName = (TextView) innerView.findViewById(R.id.app_name);
        mAppSize = (TextView) innerView.findViewById(R.id.app_size);
        mAppPublisher = (TextView) innerView.findViewById(R.id.app_publisher);
        mAppIntroduce = (TextView) innerView.findViewById(R.id.app_introduce);
        mAppShare = (TextView) innerView.findViewById(R.id.app_share);
        mAppInstall = (TextView) innerView.findViewById(R.id.app_install);
        mPraiseIcon = (ImageView) innerView.findViewById(R.id.praise_icon);
        mPraiseLayout = (RelativeLayout) innerView.findViewById(R.id.praise_layout);
        //设置按钮大小
        mAppShare.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtils.dip2px(getActivity(), btnWidth), LinearLayout.LayoutParams.WRAP_CONTENT));
        //设置右按钮大小
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtils.dip2px(getActivity(), btnWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gap between the share button and the install button.
        params.leftMargin = ActivityUtils.dip2px(getActivity(), 20);
        mAppInstall.setLayoutParams(params);
        mPraiseLayout.setOnClickListener(this);
        mAppShare.setOnClickListener(this);
        mAppInstall.setOnClickListener(this);


        mAppIcon.setImageResource(R.drawable.ic_long_page_loading_img); // 默认图片
        imageLoader.addTask(item.getIcon(), mAppIcon, this.onLoadCompleteListener);
        mAppName.setText(item.getName());
        // setPraise reads parisedItem, and the line above uses imageLoader, so initComponents
        // assigns both before calling initView.
        setPraise();
        // A null or empty size hides the row with GONE so it takes no space. The publisher and
        // description below follow the same rule.
        if (item.getSize() != null && (item.getSize() != null && !"".equals(item.getSize()))) {
            mAppSize.setText(getString(R.string.app_detail_size) + item.getSize());
        } else {
            mAppSize.setVisibility(View.GONE);
        }

        if (item.getCompany() != null && (item.getCompany() != null && !"".equals(item.getCompany()))) {
            mAppPublisher.setText(item.getCompany());
        } else {
            mAppPublisher.setVisibility(View.GONE);
        }
        if (item.getAppdesc() != null && (item.getAppdesc() != null && !"".equals(item.getAppdesc()))) {
            mAppIntroduce.setText(item.getAppdesc());
        } else {
            mAppIntroduce.setVisibility(View.GONE);
        }
    }

    /**
     * 设置点赞后状态信息
     */
    private void setPraise() {
        // A praised item gets a disabled button, and the larger of the stored count and the item's
        // own count is shown. Example: a stored 12 against getUp 11 shows 12, so a count raised
        // locally is not lowered by older item data.
        if (parisedItem.containsKey(item.getId())) {
            mPraiseLayout.setClickable(false);
            mPraiseIcon.setBackgroundResource(R.drawable.ic_app_praised);
            if (parisedItem.get(item.getId()) > item.getUp()) {
                mPraiseNumber.setText(""+String.valueOf(parisedItem.get(item.getId())));
            } else {
                mPraiseNumber.setText(""+item.getUp());
            }
        } else {
            mPraiseLayout.setClickable(true);
            mPraiseIcon.setBackgroundResource(R.drawable.ic_app_praise);
            mPraiseNumber.setText(""+item.getUp());
        }
    }

    /**
     * 根据屏幕宽度计算单张展示图片的宽高
     */
    private void initImgSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Two screenshots fit across the screen after 30 dp of margins, and the height keeps a
        // 195:325 width-to-height ratio. Example: on a 1080 px screen where 30 dp is 90 px, width
        // is (1080 - 90) / 2 = 495 and height is 495 * 325 / 195 = 825.
        imgWidth = (screenW - ActivityUtils.dip2px(getActivity(),30)) / 2;  // 30为margin
        imgHeigth = imgWidth * 325 / 195;
    }



    /**
     * Shared by the icon and every screenshot. The view passed back is cast to ImageView, so only
     * ImageViews may be registered with it.
     */
    private ImageLoader.OnLoadCompleteListener onLoadCompleteListener = new ImageLoader.OnLoadCompleteListener() {

        @Override
        public void OnComplete(View v, Bitmap bitmap, String url) {
            ImageView img = (ImageView) v;
            if (bitmap == null) {
                img.setImageResource(R.drawable.ic_long_page_loading_img);     // 加载失败时显示默认图片
            } else {
                img.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Sends one praise request for the current item in the background, then updates the count and
     * praise state on the UI thread.
     */
    class PraiseTask extends AsyncTask<Integer, Integer, Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Runs off the UI thread. Only a return value of 1 from the API counts as success, and
            // the execute argument is not read.
            return ActivityUtils.getApiAppCenterPraise(item.getId()) == 1;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A screen left while the request was pending shows no toast; the result is still kept.
            if (result) {
                item.setUp(item.getUp()+1);
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.app_detail_praise_success), Toast.LENGTH_SHORT).show();
                }
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.app_detail_praise_failed), Toast.LENGTH_SHORT).show();
            }
            // Written after success and failure alike, so after any finished request the item is
            // in the map and setPraise makes the praise layout unclickable. On success the stored
            // count includes the increment.
            parisedItem.put(item.getId(), item.getUp());
            setPraise();
            mIsPraiseTaskRun = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    public int getBarTitle() {
        return R.string.app_detail_title;
    }

    @Override
    public int getBarTitleWithPath() {
        return R.string.app_detail_title;
    }

    @Override
    public String getCustomTitle() {
        return null;
    }

    @Override
    public void initComponents() {
        imageLoader = ImageLoader.getInstance(getActivity());
        // Both come from the Controller and must be set before initView, which reads them.
        item = Controller.getInstance().getDetailItem();
        parisedItem = Controller.getInstance().getParisedItem();
        initView();
        init();
        // Used without a null check, so the item has to supply an array; an empty array leaves the
        // screenshot row empty.
        String[] pics = item.getImages();

        // 初始化要显示的图片大小
        initImgSize();
        displayPics = (LinearLayout) innerView.findViewById(R.id.display_pics);
        // 把网络图片加到imageview里
        for (int i = 0; i < pics.length; i++) {
            ImageView img = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeigth);
            params.setMargins(ActivityUtils.dip2px(getActivity(),10), 0, 0, 0);
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(R.drawable.ic_long_page_loading_img); // 默认图片
            imageLoader.addTask(pics[i], img, onLoadCompleteListener);
            displayPics.addView(img);
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void initLogic() {

    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.app_center_app_detail_layout;
    }

    @Override
    public String getMainActivityName() {
        return null;
    }

    @Override
    public void initMenu(Menu menu) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.praise_layout:
                // Ignores taps while a PraiseTask is still pending.
                if (!mIsPraiseTaskRun) {
                    mIsPraiseTaskRun = true;
                    PraiseTask task = new PraiseTask();
                    task.execute(0);
                }

                break;
            case R.id.app_share:
                ActivityUtils.sharePage(getActivity(), item.getName(), item.getUrl());
                break;

            case R.id.app_install:
                Intent intent = new Intent();
                // Closes the detail screen with result code 1 and an empty intent, leaving the
                // calling activity to act on the result.
                getActivity().setResult(1, intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onGetNewArguments(Bundle arguments) {

    }

    @Override
    public Bundle getFragmentState() {
        return null;
    }
}
