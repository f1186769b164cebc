/*
 * Serializable theme entry with an id, a name and a picture path; JingAdapter shows the name and
 * the picture.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class ThemeList implements Serializable {

	private int id;
	private String name;
	private String pic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
