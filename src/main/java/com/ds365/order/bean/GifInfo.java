/*
 * Serializable holder for three Product lists, named for products, coupons and products not in
 * stock. Each list is null until set, and the setters keep the list passed in, so later changes
 * made through the caller's reference show through here.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class GifInfo implements Serializable {

	private List<Product> productList;
	private List<Product> couponList;
	private List<Product> notStockProdList;

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	public List<Product> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<Product> couponList) {
		this.couponList = couponList;
	}

	public List<Product> getNotStockProdList() {
		return notStockProdList;
	}

	public void setNotStockProdList(List<Product> notStockProdList) {
		this.notStockProdList = notStockProdList;
	}
}
