/*
 * Wraps one int type code; with no no-arg constructor, every instance must be created with a
 * value.
 */
package com.ds365.order.bean;

// 区分不同商品样式的实体类
public class Type {

    private int typename;  // 商品类型

    public Type(int typename) {
        this.typename = typename;
    }

    public int getTypename() {
        return typename;
    }

    public void setTypename(int typename) {
        this.typename = typename;
    }
}
