/*
 * Loads the coupon exchange rules with a JSON-RPC 2.0 call named CuponRule and maps the result
 * array into CuponRuleInfo objects. A fresh client is made for each call, and every failure path
 * returns null.
 */
package com.ds365.order.engine.impl;

import com.alibaba.fastjson.JSON;
import com.ds365.order.bean.CuponRuleInfo;
import com.ds365.order.engine.CuponRuleEngine;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.MyJSUtil;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONObject;

public class CuponRuleEngineImpl implements CuponRuleEngine {

	/**
	 * 积分兑换规则CuponRule
	 */

	public List<CuponRuleInfo> getCuponRuleList() {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		// The call takes no arguments, but an empty params object is still sent with it.
		JSONObject parames = new JSONObject();
		try {
			JSONObject jsonobj = rpcClient.callJSONObject("CuponRule",
					parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");

				// The result field is read as text and parsed as a JSON array; parse errors are
				// caught below and also yield null.
				List<CuponRuleInfo> list = JSON.parseArray(resultString,
						CuponRuleInfo.class);
				return list;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
