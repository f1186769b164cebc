package com.ds365.order.engine.impl;

import com.ds365.order.engine.ExchangeCuponEngine;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.MyJSUtil;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONObject;

public class ExchangeCuponEngineImple implements ExchangeCuponEngine {

	/**
	 * 积分兑换接口
	 */

	public boolean executeExchange(int ruleID, int userID) {
		// only a successful response whose result is "ok" counts as success
		boolean state = false;
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			parames.put("ruleId", ruleID);
			parames.put("userId", userID);
			JSONObject jsonobj = rpcClient.callJSONObject("ExchangeCupon",
					parames);
			// A null or unsuccessful response skips this block, so state stays false.
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");
				// The literal comes first, so a null result counts as failure instead of throwing.
				if ("ok".equals(resultString)) {
					state = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a timeout after 60 s, reports failure.
			state = false;
		}
		return state;

	}

}
