/*
 * Contract for running one coupon exchange for a user under a given rule.
 */
package com.ds365.order.engine;

public interface ExchangeCuponEngine {
	//执行兑换
	/** ruleID兑换规则ID,userID用户ID*/
	public boolean executeExchange(int ruleID,int userID);
}
