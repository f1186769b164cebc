/*
 * Serializable banner entry: a picture path, a target URL and a title, stored and returned
 * unchanged.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class HomeBanner implements Serializable {

	private String pic;
	private String url;
	private String title;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
