/*
 * Contract for listing the rules under which coupons can be exchanged.
 */
package com.ds365.order.engine;

import com.ds365.order.bean.CuponRuleInfo;

import java.util.List;

public interface CuponRuleEngine {
	
	
	//优惠券兑换规则
	public List<CuponRuleInfo> getCuponRuleList();

}
