/*
 * Carries the money figures of an order or payment: ten float amounts, a list of Product lines,
 * four String fields and a selected flag. No method relates one value to another, so each getter
 * returns exactly what was last set. Totals such as orderTotal stay consistent only if the caller
 * stores consistent numbers.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class PaymentInfo implements Serializable {

	public float getProductTotal() {
		return productTotal;
	}

	public void setProductTotal(float productTotal) {
		this.productTotal = productTotal;
	}

	public float getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(float couponAmount) {
		this.couponAmount = couponAmount;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public float getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(float discountAmount) {
		this.discountAmount = discountAmount;
	}

	public float getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(float orderTotal) {
		this.orderTotal = orderTotal;
	}

	public float getOrderFreight() {
		return orderFreight;
	}

	public void setOrderFreight(float orderFreight) {
		this.orderFreight = orderFreight;
	}

	public float getOrderCostPrice() {
		return orderCostPrice;
	}

	public void setOrderCostPrice(float orderCostPrice) {
		this.orderCostPrice = orderCostPrice;
	}

	public float getTotalRateAmount() {
		return totalRateAmount;
	}

	public void setTotalRateAmount(float totalRateAmount) {
		this.totalRateAmount = totalRateAmount;
	}

	public float getOriginalAmount() {
		return originalAmount;
	}

	public void setOriginalAmount(float originalAmount) {
		this.originalAmount = originalAmount;
	}

	public float getAdjustedAmount() {
		return adjustedAmount;
	}

	public void setAdjustedAmount(float adjustedAmount) {
		this.adjustedAmount = adjustedAmount;
	}

	/**
	 * The list is stored by reference and is null after the no-arg constructor, so check it before
	 * iterating.
	 */
	public List<Product> getArray() {
		return array;
	}

	public void setArray(List<Product> array) {
		this.array = array;
	}

	/**
	 * The four String fields are never parsed or compared with the float amounts, so the two can
	 * disagree.
	 */
	public String getYunfei() {
		return yunfei;
	}

	public void setYunfei(String yunfei) {
		this.yunfei = yunfei;
	}

	public String getProductprice() {
		return productprice;
	}

	public void setProductprice(String productprice) {
		this.productprice = productprice;
	}

	public String getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(String orderprice) {
		this.orderprice = orderprice;
	}

	public String getReturnprice() {
		return returnprice;
	}

	public void setReturnprice(String returnprice) {
		this.returnprice = returnprice;
	}

	

	/**
	 * selected starts false under the no-arg constructor and changes only through this setter or
	 * the full constructor.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Floats print in Java's shortest form, so 12.5f shows as 12.5, and array prints through each
	 * Product's toString.
	 */
	@Override
	public String toString() {
		return "PaymentInfo [productTotal=" + productTotal + ", couponAmount="
				+ couponAmount + ", orderAmount=" + orderAmount
				+ ", discountAmount=" + discountAmount + ", orderTotal="
				+ orderTotal + ", orderFreight=" + orderFreight
				+ ", orderCostPrice=" + orderCostPrice + ", totalRateAmount="
				+ totalRateAmount + ", originalAmount=" + originalAmount
				+ ", adjustedAmount=" + adjustedAmount + ", array=" + array
				+ ", yunfei=" + yunfei + ", productprice=" + productprice
				+ ", orderprice=" + orderprice + ", returnprice=" + returnprice
				+ ", selected=" + selected + "]";
	}

	/**
	 * The first ten parameters are all float and are assigned in declaration order; the compiler
	 * cannot catch two swapped amounts, so match them against the field list.
	 */
	public PaymentInfo(float productTotal, float couponAmount,
			float orderAmount, float discountAmount, float orderTotal,
			float orderFreight, float orderCostPrice, float totalRateAmount,
			float originalAmount, float adjustedAmount, List<Product> array,
			String yunfei, String productprice, String orderprice,
			String returnprice,boolean selected) {
		super();
		this.productTotal = productTotal;
		this.couponAmount = couponAmount;
		this.orderAmount = orderAmount;
		this.discountAmount = discountAmount;
		this.orderTotal = orderTotal;
		this.orderFreight = orderFreight;
		this.orderCostPrice = orderCostPrice;
		this.totalRateAmount = totalRateAmount;
		this.originalAmount = originalAmount;
		this.adjustedAmount = adjustedAmount;
		this.array = array;
		this.yunfei = yunfei;
		this.productprice = productprice;
		this.orderprice = orderprice;
		this.returnprice = returnprice;
		this.selected = selected;
	}

	/**
	 * Every amount starts at 0.0, the list and strings at null, and selected at false.
	 */
	public PaymentInfo() {
		super();
	}

	/**
	 * Amounts are float, which keeps about seven significant digits: 123456.78f is stored as
	 * 123456.78125, and above 16777216 not every whole number is exact, so sums of these values
	 * pick up rounding error.
	 */
	private float productTotal;
	private float couponAmount;
	private float orderAmount;
	private float discountAmount;
	private float orderTotal;
	private float orderFreight;
	private float orderCostPrice;
	private float totalRateAmount;
	private float originalAmount;
	private float adjustedAmount;
	/**
	 * Java serialization of this object also writes each Product in array, so every element must
	 * be Serializable or writing throws NotSerializableException.
	 */
	private List<Product> array;
	private String yunfei;
	
	private String productprice;
	private String orderprice;
	private String returnprice;

	private boolean selected;
}
