/*
 * Supplies skin thumbnails to a Gallery. Each SkinItem is drawn either from a bundled drawable
 * (res) or from an image URI that ImageLoader loads asynchronously. The current main background
 * read from RTConfig is kept both as a name and as the drawable ID it resolves to. Each thumbnail
 * matching either one gets a selection overlay. notifyDataSetChanged re-reads the background so
 * the overlay follows a new choice.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.entity.SkinItem;
import com.britebex.wisespeeder.utils.AndroidUtil;
import com.britebex.wisespeeder.utils.ImageLoader;

import java.util.List;

public class SkinGalleryAdapter extends BaseAdapter {
    private List<SkinItem> mSkinItems = null;
    private Context context = null;

    private ImageLoader mImageLoader = null;
    /**
     * The stored main background name, compared with SkinItem.images.
     */
    private String bgValue = null;
    /**
     * Drawable ID that AndroidUtil.getResId finds for bgValue, compared with SkinItem.res. A value
     * of 0 is treated as no match.
     */
    private int bgValueres = -1;

    public SkinGalleryAdapter(Context context, List<SkinItem> mSkinItems) {
        this.context = context;
        this.mSkinItems = mSkinItems;
        mImageLoader = ImageLoader.getInstance(context);

        bgValue = RTConfig.getMainBg(context);
        bgValueres = AndroidUtil.getResId(context, bgValue, "drawable");
    }

    /**
     * Re-reads the background before calling super, so the rebinding that follows compares against
     * the newly chosen skin.
     */
    @Override
    public void notifyDataSetChanged() {
        bgValue = RTConfig.getMainBg(context);
        bgValueres = AndroidUtil.getResId(context, bgValue, "drawable");
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null skin list counts as empty rather than throwing.
        return mSkinItems == null ? 0 : mSkinItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mSkinItems == null ? null : mSkinItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkinItem skinItem = (SkinItem) getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.skin_image_item, null);
        }
        ImageView iv = (ImageView) convertView;
        // Starts every bind from the loading placeholder. The bundled drawable or the loaded
        // bitmap then replaces it.
        iv.setBackgroundResource(R.drawable.ic_long_page_loading_img);
        // Fixes each thumbnail at 70 by 80 dip, converted to pixels.
        iv.setLayoutParams(new Gallery.LayoutParams(UIUtils.dipToPx(70),
                UIUtils.dipToPx(80)));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // With no image URI the bundled drawable is used directly. Otherwise the load is queued
        // and the background is set in the callback.
        if (TextUtils.isEmpty(skinItem.getImages())) {
            iv.setBackgroundResource(skinItem.res);
        } else {
            mImageLoader.addTask(skinItem.images, iv,
                    new ImageLoader.OnLoadCompleteListener() {

                        @Override
                        public void OnComplete(View v, Bitmap bmp, String uri) {
                            ImageView img = (ImageView) v;
                            // A failed load leaves the placeholder in place of the thumbnail.
                            if (bmp == null) {
                                img.setBackgroundResource(R.drawable.ic_long_page_loading_img);
                            } else {
                                img.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
                            }
                        }
                    });
        }
        // The overlay goes on the foreground while the thumbnail stays in the background. For
        // example, if bgValue names a bundled drawable, bgValueres is its nonzero ID and matches
        // the item whose res equals it. A URI bgValue matches by string equality instead.
        if ((!TextUtils.isEmpty(bgValue) && bgValue.equals(skinItem.images))
                || (bgValueres != 0 && bgValueres == skinItem.res)) {
            iv.setImageResource(R.drawable.ic_wall_selected);
        } else {
            iv.setImageResource(R.drawable.bg_tran);
        }
        return convertView;
    }

}
