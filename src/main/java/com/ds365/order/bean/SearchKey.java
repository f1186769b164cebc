/*
 * Serializable search keyword that xUtils can persist, keyed by _id, which has no accessor.
 */
package com.ds365.order.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class SearchKey implements Serializable {

	@Id
	private int _id;
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
