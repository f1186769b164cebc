/*
 * Serializable user profile: ids, login and contact fields, birthday, sex, region, points and
 * several summary strings. It only stores and returns values; no field is checked, formatted or
 * derived from another.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private int userId;
	private String userName;
	/**
	 * The field is not transient, so serializing the object writes it along with everything else.
	 */
	private String password;
	/**
	 * Kept apart from password, so one object can carry both values at once.
	 */
	private String newpassword;
	private String nickName;
	private String email;
	private String phone;
	private String tel;
	/**
	 * Birthday is plain text, and no date format is enforced.
	 */
	private String birthday;
	private int regionId;
	/**
	 * Integer code; nothing here maps it to a meaning.
	 */
	private int sex;
	private int supplierId;
	/**
	 * Whole-number point count, zero when unset.
	 */
	private int point;
	/**
	 * orders, favorite, balance and couponInfo are strings, not numbers or lists, so any count or
	 * amount in them must be parsed by the reader.
	 */
	private String orders;
	private String favorite;
	private String balance;
	private String couponInfo;
	/**
	 * Province, city and area names are text kept beside regionId; nothing ties them to that id.
	 */
	private String provinceName;
	private String cityName;
	private String areaName;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCouponInfo() {
		return couponInfo;
	}

	public void setCouponInfo(String couponInfo) {
		this.couponInfo = couponInfo;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
