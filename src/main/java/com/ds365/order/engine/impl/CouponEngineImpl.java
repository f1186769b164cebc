/*
 * Fetches one page of a user's coupons through a JSON-RPC 2.0 call to the interface address from
 * MyApplication, and maps the result array into CouponInfo objects. Each call builds its own
 * client, so calls share no state. Any failure ends in a null return.
 */
package com.ds365.order.engine.impl;

import com.alibaba.fastjson.JSON;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.engine.CouponEngine;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.MyJSUtil;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONObject;

public class CouponEngineImpl implements CouponEngine {

	@Override
	@Deprecated
	public List<CouponInfo> getMyCouPonList(int userID, int index, int num,
			int type) {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		// Both timeouts are 60 * 1000 = 60000 ms, so a stalled server can block the caller for up
		// to a minute in each phase.
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", userID);
			// The interface's pageSize and flag arguments are sent under the keys pageNum and
			// type.
			parames.put("pageIndex", index);
			parames.put("pageNum", num);
			parames.put("type", type);
			JSONObject jsonobj = rpcClient.callJSONObject("MyCunPon", parames);
			// A null reply, an unsuccessful envelope, or any exception such as a network error, a
			// missing result key or unparsable JSON all fall through to the null return below.
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");

				List<CouponInfo> list = JSON.parseArray(resultString,
						CouponInfo.class);
				return list;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
