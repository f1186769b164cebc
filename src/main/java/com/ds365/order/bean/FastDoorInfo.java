/*
 * Names a group and holds its FastDoorList entries, plus a local storage key; the no-arg
 * constructor leaves name and list null.
 */
package com.ds365.order.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class FastDoorInfo implements Serializable {

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FastDoorList> getFastdoorlist() {
		return fastdoorlist;
	}

	public void setFastdoorlist(List<FastDoorList> fastdoorlist) {
		this.fastdoorlist = fastdoorlist;
	}

	@Override
	public String toString() {
		return "FastDoorInfo [name=" + name + ", fastdoorlist=" + fastdoorlist
				+ "]";
	}

	public FastDoorInfo(String name, List<FastDoorList> fastdoorlist) {
		super();
		this.name = name;
		this.fastdoorlist = fastdoorlist;
	}

	public FastDoorInfo() {
		super();
	}
	
	@Id
	private int _id;
	private String name;
	private List<FastDoorList> fastdoorlist;
	
}
