/*
 * Sums price × quantity over a product list and formats amounts.
 */
package com.ds365.order.util;

import java.util.List;
import java.util.Locale;

import com.ds365.order.bean.Product;

/**
 * 金额计算
 */
public class MoneyUtils {

	/** 商品总价：售价 × 数量之和，售价不是数字时按0算 */
	public static float getAllPayMoney(List<Product> list) {
		float all = 0;
		if (list == null) {
			return all;
		}
		for (Product p : list) {
			// Null entries and zero quantities are skipped. A null or non-numeric price throws
			// inside the try, so that line adds nothing; for example, prices "2.5"×2 and "abc"×3
			// give 5.0.
			if (p == null || p.getNumber() == 0) {
				continue;
			}
			try {
				all += Float.parseFloat(p.getSaleprice().trim()) * p.getNumber();
			} catch (Exception e) {
				// 价格非法
			}
		}
		return all;
	}

	/** 保留两位小数，如 5 → "5.00" */
	public static String get2StrWithDouble(double money) {
		// Locale.US keeps the decimal separator a dot, whatever the device locale.
		return String.format(Locale.US, "%.2f", money);
	}
}
