/*
 * Holds cart totals as a serializable bean: item counts, the discounted total price and the
 * discount amount. They are set either all at once through the five-argument constructor or one by
 * one through the setters. No value is computed or checked here, so callers supply every number.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class ShopCartCount implements Serializable {

    private int allCount;
    private float allPrice;             // 商品折扣总价
    private float allADPrice;           // 商品优惠金额
    /**
     * The capitalised field name differs from the parameter name selectedCount, so the plain
     * assignments in setSelectedCount and the constructor already reach this field.
     */
    private int SelectedCount;
    private int allProductCount;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public float getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(float allPrice) {
        this.allPrice = allPrice;
    }

    public float getAllADPrice() {
        return allADPrice;
    }

    public void setAllADPrice(float allADPrice) {
        this.allADPrice = allADPrice;
    }

    public int getSelectedCount() {
        return SelectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        SelectedCount = selectedCount;
    }

    public int getAllProductCount() {
        return allProductCount;
    }

    public void setAllProductCount(int allProductCount) {
        this.allProductCount = allProductCount;
    }

    @Override
    public String toString() {
        return "ShopCartCount [allCount=" + allCount + ", allPrice="
                + allPrice + ", allADPrice=" + allADPrice + ", SelectedCount="
                + SelectedCount + ", allProductCount=" + allProductCount + "]";
    }

    public ShopCartCount() {
        super();
    }

    /**
     * Arguments match only by position, and the two floats sit side by side, so swapping allPrice
     * and allADPrice still compiles.
     */
    public ShopCartCount(int allCount, float allPrice, float allADPrice,
                         int selectedCount, int allProductCount) {
        super();
        this.allCount = allCount;
        this.allPrice = allPrice;
        this.allADPrice = allADPrice;
        SelectedCount = selectedCount;
        this.allProductCount = allProductCount;
    }


}
