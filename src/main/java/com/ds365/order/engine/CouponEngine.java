/*
 * Deprecated contract for fetching one page of a user's coupons, filtered by a flag value.
 */
package com.ds365.order.engine;

import com.ds365.order.bean.CouponInfo;

import java.util.List;

@Deprecated
public interface CouponEngine {
	//我的优惠券
	@Deprecated
	public List<CouponInfo> getMyCouPonList(int userId, int pageIndex,int pageSize,int flag);
}
