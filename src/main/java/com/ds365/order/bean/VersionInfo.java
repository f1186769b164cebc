/*
 * Serializable update description: an integer version code, a version name, change text, a
 * download URL and a force flag.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	/**
	 * An integer, so versions compare numerically, e.g. 12 > 9, where text comparison of
	 * versionName would not give that order.
	 */
	private int versionCode;
	private String versionName;
	private String content;
	private String url;
	/**
	 * false until set.
	 */
	private boolean forceUpdate;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
