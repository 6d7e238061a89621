/*
 * Serializable data holder for one plugin or app entry, with public fields and matching getters
 * and setters. The 8-argument and 12-argument constructors fill their fields through init, the
 * 26-argument constructor assigns fields directly, and the 4-argument constructor sets only id,
 * name, url and imgid. Fields that no constructor sets keep their initializers.
 */
package com.britebex.wisespeeder.entity;

import java.io.Serializable;

public class PluginItem implements Serializable {

	/**
	 * Java serialization checks this value when reading an object back, so changing it makes
	 * previously serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 6113536174870926314L;
	public int id;
	public int tp;
	public String name;
	public String url;
	public String referer;
	public String icon;
	public String icon_loc;
	public String icon_sm;
	public String icon_sm_loc;
	public int imgid;
	public boolean isnew;
	public boolean ishot;
	/**
	 * Stays false unless the 26-argument constructor or setInst sets it.
	 */
	public boolean isInst = false;
	public long createtime;
	
	public int up = 0;
	public int down = 0;
	
	/**
	 * No constructor in this class assigns downSize or appSize, so every new item starts with 0
	 * and 100 until a caller writes the public fields directly.
	 */
	public long downSize = 0L;
	public long appSize = 100L;
	
	public String size;
	public String company;

	public String appsigdesc;
	public String appdesc;
	public String[] images;

	public int isbest;
	public int ishots;

	public PluginItem(){
		
	}

	/**
	 * Passes null for both local icon paths and false for both flags; because init skips null
	 * local paths, icon_loc and icon_sm_loc keep their default null.
	 */
	public PluginItem(int id, int tp, String name, String url, String referer,
			String icon, String icon_sm, long createtime) {
		super();

		init(id, tp, name, url, referer, icon, null, icon_sm, null, false, false, createtime);

	}

	/**
	 * Goes through init, so a null icon_loc or icon_sm_loc leaves that field at its current value
	 * instead of assigning it.
	 */
	public PluginItem(int id, int tp, String name, String url, String referer,
			String icon, String icon_loc, String icon_sm, String icon_sm_loc, boolean isnew, boolean ishot, long createtime) {
		super();

		init(id, tp, name, url, referer, icon, icon_loc, icon_sm, icon_sm_loc,
				isnew, ishot, createtime);
	}

	/**
	 * Copies each argument straight into its field with no null checks, unlike the constructors
	 * that use init.
	 */
	public PluginItem(int id, int tp, String name, String url, String referer,
			String icon, String icon_loc, String icon_sm, String icon_sm_loc,
			int imgid, boolean isnew, boolean ishot, boolean isInst,
			long createtime, String size, String company, int up, int down,
			String appsigdesc, String appdesc, String[] images, int isbest,
			int ishots, int progress, int appSize, int downFlag) {
		super();

		this.id = id;
		this.tp = tp;
		this.name = name;
		this.url = url;
		this.referer = referer;
		this.icon = icon;
		this.icon_loc = icon_loc;
		this.icon_sm = icon_sm;
		this.icon_sm_loc = icon_sm_loc;
		this.imgid = imgid;
		this.isnew = isnew;
		this.ishot = ishot;
		this.isInst = isInst;
		this.createtime = createtime;
		this.size = size;
		this.company = company;
		this.up = up;
		this.down = down;
		this.appsigdesc = appsigdesc;
		this.appdesc = appdesc;
		this.images = images;
		this.isbest = isbest;
		this.ishots = ishots;
	}

	/**
	 * Minimal form: tp, referer, icons and flags keep their defaults (0, null, false), and appSize
	 * stays 100.
	 */
	public PluginItem(int id, String name, String url, int imgid) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.imgid = imgid;
	}

	/**
	 * Shared by the 8-argument and 12-argument constructors. Every field is assigned
	 * unconditionally except the two local icon paths, which are written only when the argument is
	 * non-null.
	 */
	private void init(int id, int tp, String name, String url, String referer,
			String icon, String icon_loc, String icon_sm, String icon_sm_loc,
			boolean isnew, boolean ishot, long createtime) {

		this.id = id;
		this.tp = tp;
		this.name = name;
		this.url = url;
		this.referer = referer;
		this.icon = icon;

		if (icon_loc != null) {
			this.icon_loc = icon_loc;
		}

		this.icon_sm = icon_sm;

		if (icon_sm_loc != null) {
			this.icon_sm_loc = icon_sm_loc;
		}

		this.isnew = isnew;
		this.ishot = ishot;
		this.createtime = createtime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTp() {
		return tp;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon_loc() {
		return icon_loc;
	}

	public void setIcon_loc(String icon_loc) {
		this.icon_loc = icon_loc;
	}

	public String getIcon_sm() {
		return icon_sm;
	}

	public void setIcon_sm(String icon_sm) {
		this.icon_sm = icon_sm;
	}

	public String getIcon_sm_loc() {
		return icon_sm_loc;
	}

	public void setIcon_sm_loc(String icon_sm_loc) {
		this.icon_sm_loc = icon_sm_loc;
	}

	public int getImgid() {
		return imgid;
	}

	public void setImgid(int imgid) {
		this.imgid = imgid;
	}

	public boolean getIsnew() {
		return isnew;
	}

	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}

	public boolean getIshot() {
		return ishot;
	}

	public void setIshot(boolean ishot) {
		this.ishot = ishot;
	}

	/**
	 * Boolean getter and setter use the isX/setX bean pattern, so bean-based tools see this
	 * property as "inst", while isnew and ishot use getIsnew and getIshot instead.
	 */
	public boolean isInst() {
		return isInst;
	}

	public void setInst(boolean isInst) {
		this.isInst = isInst;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public int getDown() {
		return down;
	}

	public void setDown(int down) {
		this.down = down;
	}

	public String getAppsigdesc() {
		return appsigdesc;
	}

	public void setAppsigdesc(String appsigdesc) {
		this.appsigdesc = appsigdesc;
	}

	public String getAppdesc() {
		return appdesc;
	}

	public void setAppdesc(String appdesc) {
		this.appdesc = appdesc;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements show up in this
	 * item.
	 */
	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getIsbest() {
		return isbest;
	}

	public void setIsbest(int isbest) {
		this.isbest = isbest;
	}

	public int getIshots() {
		return ishots;
	}

	public void setIshots(int ishots) {
		this.ishots = ishots;
	}

}
