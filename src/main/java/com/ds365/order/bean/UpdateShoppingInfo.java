/*
 * Carries a message and a remaining stock count as a serializable bean. It is either built empty
 * and filled through setters, or created with both values at once; nothing is validated, so stock
 * may be any int.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class UpdateShoppingInfo implements Serializable {
	private String message;   //  提示消息
	private int stock;  //  库存余额

	/**
	 * 商品的资讯
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 商品的库存余额
	 */
	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}


	@Override
	public String toString() {
		return "UpdateShoppingInfo [message=" + message + ", stock=" + stock + "]";
	}

	public UpdateShoppingInfo() {
	}

	public UpdateShoppingInfo(String message, int stock) {
		this.message = message;
		this.stock = stock;
	}
}
