/*
 * Serializable bundle of defaults: a category list, default pay and ship ids, a supplier id, a
 * minimum count and order amount, a list of named URLs, and two boolean switches. It only stores
 * what it is given; callers decide how the limits apply.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class DefaultParas implements Serializable {

	private List<SaveGoodsInfo> catesArray;
	private int defaultPayId;
	private int defaultShipId;
	private int supplierId;
	private int minCount;
	/**
	 * Float amount. An unset value and a real zero both read as 0, so this class cannot tell them
	 * apart.
	 */
	private float minOrderAmount;
	private List<DefaultUrlInfo> specialADList;
	private boolean equipmentBindUser;
	private boolean emay_SMS_IsOpen;

	public List<SaveGoodsInfo> getCatesArray() {
		return catesArray;
	}

	public void setCatesArray(List<SaveGoodsInfo> catesArray) {
		this.catesArray = catesArray;
	}

	public int getDefaultPayId() {
		return defaultPayId;
	}

	public void setDefaultPayId(int defaultPayId) {
		this.defaultPayId = defaultPayId;
	}

	public int getDefaultShipId() {
		return defaultShipId;
	}

	public void setDefaultShipId(int defaultShipId) {
		this.defaultShipId = defaultShipId;
	}

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public int getMinCount() {
		return minCount;
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public float getMinOrderAmount() {
		return minOrderAmount;
	}

	public void setMinOrderAmount(float minOrderAmount) {
		this.minOrderAmount = minOrderAmount;
	}

	public List<DefaultUrlInfo> getSpecialADList() {
		return specialADList;
	}

	public void setSpecialADList(List<DefaultUrlInfo> specialADList) {
		this.specialADList = specialADList;
	}

	/**
	 * This boolean is read through getEquipmentBindUser, not an is-prefixed getter like the flag
	 * below.
	 */
	public boolean getEquipmentBindUser() {
		return equipmentBindUser;
	}

	public void setEquipmentBindUser(boolean equipmentBindUser) {
		this.equipmentBindUser = equipmentBindUser;
	}

	public boolean isEmay_SMS_IsOpen() {
		return emay_SMS_IsOpen;
	}

	public void setEmay_SMS_IsOpen(boolean emay_SMS_IsOpen) {
		this.emay_SMS_IsOpen = emay_SMS_IsOpen;
	}
}
