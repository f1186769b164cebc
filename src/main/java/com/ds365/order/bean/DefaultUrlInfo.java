/*
 * Serializable name and URL pair, used as the element type of DefaultParas' specialADList.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class DefaultUrlInfo implements Serializable {

	private String name;
	private String url;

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
}
