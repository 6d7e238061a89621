/*
 * Fetches one page of app center items for a tab through MobileApi in the background, and returns
 * null when there is no context.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.britebex.wisespeeder.api.MobileApi;
import com.britebex.wisespeeder.entity.PluginItem;

import java.util.List;

public class AppRecommendLoader extends BaseLoader<PluginItem> {

    /**
     * Starts at 1; callers set page and tabid before each load, because loadInBackground reads
     * them directly.
     */
    public int page = 1;
    public int tabid;

    public AppRecommendLoader(Context context) {
        super(context);
    }

    @Override
    public List<PluginItem> loadInBackground() {
        List<PluginItem> list = null;
        if (getContext() != null) {
            list = MobileApi.getApiAppCenterInfos(getContext(), tabid, page, 10);
        }
        return list;
    }

}
