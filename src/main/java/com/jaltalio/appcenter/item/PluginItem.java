package com.jaltalio.appcenter.item;

import java.io.Serializable;

/**
 * 应用中心的应用. Same shape as the app's own PluginItem; lists of it are kept as Java
 * serialization (cache files and the appplg/APPDATA assets), so serialVersionUID stays fixed.
 */
public class PluginItem implements Serializable {

	private static final long serialVersionUID = 4127853262519047150L;
	public int id;
	public int tp;
	public String name;
	public String url;
	public String referer;
	public String icon;
	public String icon_loc;
	public String icon_sm;
	public String icon_sm_loc;
	public boolean isnew;
	public boolean ishot;
	public boolean isInst = false;
	public long createtime;

	public int up = 0;
	public int down = 0;

	public long downSize = 0L;
	public long appSize = 100L;

	public String size;
	public String company;

	public String appsigdesc;
	public String appdesc;
	public String[] images;

	public int isbest;
	public int ishots;

	public PluginItem() {

	}

	public PluginItem(int id, int tp, String name, String url, String referer,
			String icon, String icon_loc, String icon_sm, String icon_sm_loc, boolean isnew, boolean ishot, long createtime) {
		this.id = id;
		this.tp = tp;
		this.name = name;
		this.url = url;
		this.referer = referer;
		this.icon = icon;
		this.icon_loc = icon_loc;
		this.icon_sm = icon_sm;
		this.icon_sm_loc = icon_sm_loc;
		this.isnew = isnew;
		this.ishot = ishot;
		this.createtime = createtime;
	}

	public int getId() {
		return id;
	}

	public int getTp() {
		return tp;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isInst() {
		return isInst;
	}

	public void setInst(boolean isInst) {
		this.isInst = isInst;
	}

	public String getSize() {
		return size;
	}

	public String getCompany() {
		return company;
	}

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public String getAppsigdesc() {
		return appsigdesc;
	}

	public String getAppdesc() {
		return appdesc;
	}

	public String[] getImages() {
		return images;
	}

	public int getIsbest() {
		return isbest;
	}

	public int getIshots() {
		return ishots;
	}

}
