/*
 * Serializable id and name pair that xUtils can store in a database, keyed by its separate _id
 * field.
 */
package com.ds365.order.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class SaveGoodsInfo implements Serializable {

	/**
	 * Database key, separate from the id below; no accessor reads or writes it.
	 */
	@Id
	private int _id;
	private int id;
	private String name;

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
}
