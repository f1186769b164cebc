/*
 * One process-wide SparseIntArray shared through a static field; its get returns 0 for keys that
 * are absent.
 */
package com.ds365.order.util;

import android.util.SparseIntArray;

/**
 * 爆款页面选中的商品数量：商品id → 数量
 */
public class Bimp {
	public static SparseIntArray photodel = new SparseIntArray();
}
