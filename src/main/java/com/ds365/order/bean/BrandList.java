/*
 * Serializable brand entry with a name and a picture path, which PinAdapter reads for each grid
 * cell.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class BrandList implements Serializable {

	private String name;
	private String pic;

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
