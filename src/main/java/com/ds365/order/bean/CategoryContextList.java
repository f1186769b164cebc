/*
 * Pairs two Category lists, childList and bindList, in one Serializable value with no logic of its
 * own; both start null under the no-arg constructor.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryContextList implements Serializable {
	public List<Category> getChildList() {
		return childList;
	}

	public void setChildList(List<Category> childList) {
		this.childList = childList;
	}

	public List<Category> getBindList() {
		return bindList;
	}

	public void setBindList(List<Category> bindList) {
		this.bindList = bindList;
	}

	@Override
	public String toString() {
		return "CategoryContextList [childList=" + childList + ", bindList="
				+ bindList + "]";
	}

	/**
	 * Both lists are stored as given, not copied, so later changes by the caller show through
	 * here.
	 */
	public CategoryContextList(List<Category> childList,
			List<Category> bindList) {
		super();
		this.childList = childList;
		this.bindList = bindList;
	}

	public CategoryContextList() {
		super();
	}

	private List<Category> childList;
	private List<Category> bindList;
	
}
