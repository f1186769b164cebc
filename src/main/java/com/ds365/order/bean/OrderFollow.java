/*
 * Serializable entry of an order's follow list: time, operation and creating user, all kept as
 * text. OrderInfo keeps these in order_follows.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class OrderFollow implements Serializable {

	private String time;
	private String operation;
	private String createduser;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getCreateduser() {
		return createduser;
	}

	public void setCreateduser(String createduser) {
		this.createduser = createduser;
	}
}
