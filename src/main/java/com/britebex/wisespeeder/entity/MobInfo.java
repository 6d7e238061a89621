/*
 * Plain public fields describing the device and app settings, with fixed default values for
 * channel, product id and several numeric ids until code overwrites them.
 */
package com.britebex.wisespeeder.entity;

/**
 * 手机信息
 */

public class MobInfo {
	
	public int mVersionCode = 0;
	public String mUUID = null;
	public String mMac = null;
	public String mChannel = "5000001";
	public int mLogoId = 0;
	public int mNavTopId = 0;
	public int mNavSiteId = 0;
	public int mAdId = 0;
	public int mPushId = 0;
	public int mGameId = 0;
	public int mProductId = 5;
	public String mNavIds = null;
	public String model ;
	public String imei ;
	public String imsi ;
	public String release ;
	public int sdk ;
	public String tel ;
	public String simid ;

}
