/*
 * Serializable result pair: a success flag, false until set, and a message string that stays null
 * until set.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class ErrorInfo implements Serializable {

	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
