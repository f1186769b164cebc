/*
 * Holds one category node for JSON transfer and local storage. Scalar fields describe the node,
 * and three lists of the same type nest further categories, so one instance can carry a whole
 * tree. Setters assign references without copying or checks, so a list passed in stays shared with
 * the caller.
 */
package com.ds365.order.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {

	/**
	 * Excluding both accessors from fastjson keeps the local storage key out of the JSON form in
	 * both directions.
	 */
	@JSONField(serialize = false, deserialize = false)
	public int get_id() {
		return _id;
	}

	@JSONField(serialize = false, deserialize = false)
	public void set_id(int _id) {
		this._id = _id;
	}
	
	/**
	 * Unlike _id, id carries no JSON exclusion, so this is the identifier that appears in
	 * exchanged JSON.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHaschild() {
		return haschild;
	}

	public void setHaschild(boolean haschild) {
		this.haschild = haschild;
	}
	
	public boolean isShowEmptyImage() {
		return showEmptyImage;
	}

	public void setShowEmptyImage(boolean showEmptyImage) {
		this.showEmptyImage = showEmptyImage;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean isA() {
		return a;
	}

	public void setA(boolean a) {
		this.a = a;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
    
	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Category> getChildList() {
		return childList;
	}

	public void setChildList(List<Category> childList) {
		this.childList = childList;
	}

	public List<Category> getDefultList() {
		return defultList;
	}

	public void setDefultList(List<Category> defultList) {
		this.defultList = defultList;
	}

	public List<Category> getBindList() {
		return bindList;
	}

	public void setBindList(List<Category> bindList) {
		this.bindList = bindList;
	}

	/**
	 * Each list prints by calling toString on its elements, so one call prints the node's whole
	 * subtree; null lists print as null.
	 */
	@Override
	public String toString() {
		return "Category [_id=" + _id + ", id=" + id + ", title=" + title
				+ ", haschild=" + haschild + ", showEmptyImage="
				+ showEmptyImage + ", parentId=" + parentId + ", a=" + a
				+ ", pic=" + pic + ", description=" + description
				+ ", childList=" + childList + ", defultList=" + defultList
				+ ", bindList=" + bindList + "]";
	}

	/**
	 * The adjacent booleans share a type, as do the three lists, so a swapped argument still
	 * compiles; lists are kept by reference.
	 */
	public Category(int _id, int id, String title, boolean haschild,
			boolean showEmptyImage, int parentId, boolean a, String pic,
			String description, List<Category> childList,
			List<Category> defultList, List<Category> bindList) {
		super();
		this._id = _id;
		this.id = id;
		this.title = title;
		this.haschild = haschild;
		this.showEmptyImage = showEmptyImage;
		this.parentId = parentId;
		this.a = a;
		this.pic = pic;
		this.description = description;
		this.childList = childList;
		this.defultList = defultList;
		this.bindList = bindList;
	}

	/**
	 * Leaves numbers at 0, flags false and every reference null, all three lists included, so
	 * readers must null-check the lists.
	 */
	public Category() {
		super();
	}

	@Id
	private int _id;
    private int id;
	private String title;
	private boolean haschild;
	private boolean showEmptyImage;
	private int parentId;
	// field name is part of the serialized/persisted form
	private boolean a;
	private String pic;
	private String description;
	private List<Category> childList;
	private List<Category> defultList;
	private List<Category> bindList;
	
	
	
	
}
