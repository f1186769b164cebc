/*
 * Gathers the sections of a home payload into one object: a banner list, a FastDoorInfo, three
 * HomeBrand groups for top, center and floor, a HomeClass theme group and a HomePin brand group.
 * It computes nothing. Callers fill it through the setters or the seven-argument constructor and
 * read each section back, and any section left unset is null.
 */
package com.ds365.order.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class HomeInfo implements Serializable {
	
	public List<HomeBanner> getHome_banner() {
		return home_banner;
	}

	public void setHome_banner(List<HomeBanner> home_banner) {
		this.home_banner = home_banner;
	}

	public FastDoorInfo getFastdoorInfo() {
		return fastdoorInfo;
	}

	public void setFastdoorInfo(FastDoorInfo fastdoorInfo) {
		this.fastdoorInfo = fastdoorInfo;
	}

	public HomeBrand getAdbTopInfo() {
		return adbTopInfo;
	}

	public void setAdbTopInfo(HomeBrand adbTopInfo) {
		this.adbTopInfo = adbTopInfo;
	}

	public HomeBrand getAdbCenterInfo() {
		return adbCenterInfo;
	}

	public void setAdbCenterInfo(HomeBrand adbCenterInfo) {
		this.adbCenterInfo = adbCenterInfo;
	}

	public HomeBrand getAdbFloorInfo() {
		return adbFloorInfo;
	}

	public void setAdbFloorInfo(HomeBrand adbFloorInfo) {
		this.adbFloorInfo = adbFloorInfo;
	}

	public HomeClass getThemeInfo() {
		return themeInfo;
	}

	public void setThemeInfo(HomeClass themeInfo) {
		this.themeInfo = themeInfo;
	}

	public HomePin getBrandInfo() {
		return brandInfo;
	}

	public void setBrandInfo(HomePin brandInfo) {
		this.brandInfo = brandInfo;
	}

	/**
	 * Each section prints through its own toString, so the output nests every group and list in
	 * full.
	 */
	@Override
	public String toString() {
		return "HomeInfo [home_banner=" + home_banner + ", fastdoorInfo="
				+ fastdoorInfo + ", adbTopInfo=" + adbTopInfo
				+ ", adbCenterInfo=" + adbCenterInfo + ", adbFloorInfo="
				+ adbFloorInfo + ", themeInfo=" + themeInfo + ", brandInfo="
				+ brandInfo + "]";
	}

	/**
	 * The three HomeBrand parameters share a type, so passing top, center and floor out of order
	 * still compiles and files groups under the wrong section.
	 */
	public HomeInfo(List<HomeBanner> home_banner, FastDoorInfo fastdoorInfo,
			HomeBrand adbTopInfo, HomeBrand adbCenterInfo,
			HomeBrand adbFloorInfo,HomeClass themeInfo,HomePin brandInfo) {
		super();
		this.home_banner = home_banner;
		this.fastdoorInfo = fastdoorInfo;
		this.adbTopInfo = adbTopInfo;
		this.adbCenterInfo = adbCenterInfo;
		this.adbFloorInfo = adbFloorInfo;
		this.themeInfo = themeInfo;
		this.brandInfo = brandInfo;
	}

	public HomeInfo() {
		super();
	}
	
	
	
	
	@Id
	private int _id;
	private List<HomeBanner> home_banner;
	private FastDoorInfo fastdoorInfo;
	private HomeBrand adbTopInfo;
	private HomeBrand adbCenterInfo;
	private HomeBrand adbFloorInfo;
	private HomeClass themeInfo;
	private HomePin brandInfo;
	
}
