/*
 * Serializable order record. It nests an address, a payment and lists of follows, products and
 * picture strings. It also holds lists of further OrderInfo objects for limits, items not in stock
 * and sub-orders, so one instance can be a tree of orders. Ids are ints, while codes, status, time
 * and total price are strings. Every setter keeps the reference it is given.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

	private AddressInfo address_info;
	private PaymentInfo payment_info;
	private List<OrderFollow> order_follows;
	private List<Product> productlist;
	/**
	 * These three lists use OrderInfo as their element type, so an order can contain orders; code
	 * that walks them recursively has to follow that nesting.
	 */
	private List<OrderInfo> limitList;
	private List<OrderInfo> notStockList;
	private List<OrderInfo> suborders;
	/**
	 * Picture entries are plain strings. Such strings can be passed to PicAdapter.showPic, which
	 * prefixes relative paths with the server domain.
	 */
	private List<String> pics;
	/**
	 * Zero until set, as is returnid; an unset id cannot be told apart from a real zero.
	 */
	private int orderid;
	private int returnid;
	/**
	 * errMsg and failedMessage are two separate message fields, and each is set and read on its
	 * own.
	 */
	private String errMsg;
	private String failedMessage;
	private String flag;
	/**
	 * status holds the raw value and statusstr a separate display string; nothing here keeps the
	 * two in step.
	 */
	private String status;
	private String statusstr;
	private String orderCode;
	private String returncode;
	private String time;
	/**
	 * Total price is text, not a number, so arithmetic needs parsing first.
	 */
	private String allprice;
	private String paymenttype;
	/**
	 * Read through isreturn() and written through setIsreturn(); false until set.
	 */
	private boolean isreturn;

	public AddressInfo getAddress_info() {
		return address_info;
	}

	public void setAddress_info(AddressInfo address_info) {
		this.address_info = address_info;
	}

	public PaymentInfo getPayment_info() {
		return payment_info;
	}

	public void setPayment_info(PaymentInfo payment_info) {
		this.payment_info = payment_info;
	}

	public List<OrderFollow> getOrder_follows() {
		return order_follows;
	}

	public void setOrder_follows(List<OrderFollow> order_follows) {
		this.order_follows = order_follows;
	}

	public List<Product> getProductlist() {
		return productlist;
	}

	public void setProductlist(List<Product> productlist) {
		this.productlist = productlist;
	}

	public List<OrderInfo> getLimitList() {
		return limitList;
	}

	public void setLimitList(List<OrderInfo> limitList) {
		this.limitList = limitList;
	}

	public List<OrderInfo> getNotStockList() {
		return notStockList;
	}

	public void setNotStockList(List<OrderInfo> notStockList) {
		this.notStockList = notStockList;
	}

	public List<OrderInfo> getSuborders() {
		return suborders;
	}

	public void setSuborders(List<OrderInfo> suborders) {
		this.suborders = suborders;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getReturnid() {
		return returnid;
	}

	public void setReturnid(int returnid) {
		this.returnid = returnid;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getFailedMessage() {
		return failedMessage;
	}

	public void setFailedMessage(String failedMessage) {
		this.failedMessage = failedMessage;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusstr() {
		return statusstr;
	}

	public void setStatusstr(String statusstr) {
		this.statusstr = statusstr;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getReturncode() {
		return returncode;
	}

	public void setReturncode(String returncode) {
		this.returncode = returncode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAllprice() {
		return allprice;
	}

	public void setAllprice(String allprice) {
		this.allprice = allprice;
	}

	public String getPaymenttype() {
		return paymenttype;
	}

	public void setPaymenttype(String paymenttype) {
		this.paymenttype = paymenttype;
	}

	public boolean isreturn() {
		return isreturn;
	}

	public void setIsreturn(boolean isreturn) {
		this.isreturn = isreturn;
	}
}
