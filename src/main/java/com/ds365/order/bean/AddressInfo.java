/*
 * Serializable address record: recipient name and phone, region id with area text and detail, a
 * line id, the owning user id and a default flag. Values are only stored and returned; nothing
 * here validates them.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	/**
	 * Zero until set, like the other int fields; an unset id cannot be told apart from a real
	 * zero.
	 */
	private int id;
	private int userId;
	private String name;
	private String phone;
	/**
	 * Numeric region id, kept beside the addressArea text with nothing here tying the two
	 * together.
	 */
	private int regionId;
	private String addressArea;
	private String areaDetail;
	private int lineId;
	/**
	 * Read through isHasDefault and written through setHasDefault; false until set.
	 */
	private boolean hasDefault;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getAddressArea() {
		return addressArea;
	}

	public void setAddressArea(String addressArea) {
		this.addressArea = addressArea;
	}

	public String getAreaDetail() {
		return areaDetail;
	}

	public void setAreaDetail(String areaDetail) {
		this.areaDetail = areaDetail;
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public boolean isHasDefault() {
		return hasDefault;
	}

	public void setHasDefault(boolean hasDefault) {
		this.hasDefault = hasDefault;
	}
}
