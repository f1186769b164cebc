/*
 * Serializable item shown by TuiAdapter: an id, a name, a picture path and a sale price.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class HotList implements Serializable {

	private int id;
	private String name;
	private String pic;
	/**
	 * Kept as text; TuiAdapter shows it after a ¥ sign, or shows nothing when it is null.
	 */
	private String saleprice;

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

	public String getSaleprice() {
		return saleprice;
	}

	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}
}
