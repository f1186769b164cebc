/*
 * Serves the home screen's data: the home page, recommendation pages, limited-time sales, group
 * buys, shake picks, the brand list and a favourite check. Each method that makes a call follows
 * one pattern: build a JSON-RPC 2.0 client for the interface address from MyApplication, set
 * 60-second timeouts, send named parameters, check the envelope with MyJSUtil.isSuccess, then map
 * the reply with fastjson. The class has no fields, so calls share no state beyond the global
 * values read from GloableParams. Failures are printed and turned into null, or into false for the
 * boolean check.
 */
package com.ds365.order.engine.impl;

import com.alibaba.fastjson.JSON;
import com.ds365.order.GloableParams;
import com.ds365.order.bean.BrandList;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.HomeInfo;
import com.ds365.order.bean.HomeJing;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.HomeEngine;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.MyJSUtil;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONObject;

public class HomeEngingImpl implements HomeEngine {
	
	/**
	 * 首页接口
	 */
	@Override
	public HomeInfo getServiceHomeInfo(String lastDateStr, int sysVersion,
			int regionId) {
		// The request carries the region name and user id held in GloableParams, so the reply
		// depends on those globals at the moment of the call.
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			parames.put("regionName", GloableParams.USERLOCATION);
			parames.put("userId", GloableParams.USERID);
			JSONObject jsonobj = rpcClient.callJSONObject(
					"HomeIndexV3_13", parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");
				// The result text is mapped to a single HomeInfo object. A failed parse is caught
				// below and yields null.
				return JSON.parseObject(resultString,
						HomeInfo.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 商品收藏推荐
	 */
	
	@Override
	public HomeJing getServiceHomeJingInfo(int pageIndex) {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);// Version 2.0
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			parames.put("pageIndex", pageIndex);
			JSONObject jsonobj = rpcClient.callJSONObject("FineRecommendV1",parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				// Unlike the other methods, this maps the whole response envelope, not just its
				// result field, into HomeJing. HomeJing's fields therefore line up with the
				// envelope's top-level keys.
				String resultString = jsonobj.toString();
				return JSON.parseObject(resultString, HomeJing.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public HomeJing getServiceBommInfo(int pageIndex) {
		return null;
	}
	
	/**
	 * 商品收藏推荐
	 */
	
	@Override
	public HomeJing getServiceHomeJingGetInfo(int pageIndex) {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);// Version 2.0
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			parames.put("pageIndex", pageIndex);
			// This sends the same request as getServiceHomeJingInfo and maps the reply the same
			// way, as a whole envelope into HomeJing.
			JSONObject jsonobj = rpcClient.callJSONObject("FineRecommendV1", parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.toString();
				return JSON.parseObject(resultString, HomeJing.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 限量抢购CountDownList3.8
	 */
	
	@Override
	public List<Product> getServiceHomeMarketing(int page, int pageNum,
			int supplierId) {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			// The interface's pageIndex and pageSize arguments travel under the keys page and
			// pageNum.
			parames.put("page", page);
			parames.put("pageNum", pageNum);
			parames.put("supplierId", supplierId);
			JSONObject jsonobj = rpcClient.callJSONObject("CountDownList3.8",
					parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");
				
				// A result that reads as the text null becomes an empty list, which callers can
				// tell apart from the null returned on failure.
				if (!"null".equals(resultString)) {
					
					// Here the result is an object whose productlist field holds the product
					// array, as in {productlist:[...]}. The other list methods parse the result
					// directly as the array.
					resultString=new JSONObject(resultString).getString("productlist");
					List<Product> list = JSON.parseArray(resultString,
							Product.class);
					
					if (list != null && list.size() > 0) {
						return list;
					}
					return list;

				} else {
					return new ArrayList<Product>();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * 团购更多GroupBuy3.8
	 */
	@Override
	public List<Product> getServiceHomeGroupBuy(int cid, int regionid,
			int mod, int pageIndex, int pageSize, int supplierId) {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			parames.put("cid", cid);
			parames.put("regionid", regionid);
			// The interface's sort argument is sent under the key mod.
			parames.put("mod", mod);
			parames.put("pageIndex", pageIndex);
			parames.put("pageSize", pageSize);
			parames.put("supplierId", supplierId);
			JSONObject jsonobj = rpcClient.callJSONObject("GroupBuy3.8", parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");
				// The same literal-null rule applies as in getServiceHomeMarketing, but here the
				// result itself is the product array.
				if (!"null".equals(resultString)) {
					List<Product> list = JSON.parseArray(resultString,
							Product.class);
					
					// A parsed empty list is returned as it is, so callers can get an empty list
					// from this branch as well as from the literal-null one.
					if (list != null && list.size() > 0) {
						return list;
					}
					return list;

				} else {
					return new ArrayList<Product>();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 手机摇一摇 ShakeProductV2
	 */
	 
	@Override
	public List<Product> getServiceHomeShake(int supplierid) {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			// The key is written supplierid, all in lower case, unlike the supplierId key used by
			// the other calls.
			parames.put("supplierid", supplierid);

			JSONObject jsonobj = rpcClient.callJSONObject("ShakeProductV2",
					parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");
				if (!"null".equals(resultString)) {
					List<Product> list = JSON.parseArray(resultString,
							Product.class);
					
					if (list != null && list.size() > 0) {
						return list;
					}
					return list;

				} else {
					return new ArrayList<Product>();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * isAddFav
	 */
	
	@Override
	public boolean isAddFav(int userId, int productId) {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", userId);
			parames.put("productId", productId);
			JSONObject jsonobj = rpcClient.callJSONObject(" ", parames);
			// Only the envelope's success flag is checked, so any successful reply returns true
			// whatever its result holds. A null reply or an exception returns false.
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * BrandList
	 */
	@Override
	public List<BrandList> getServicePinMore() {
		JSONRPCClient rpcClient = JSONRPCClient.create(MyApplication
				.getMyApplication().getInterfaceAddress(),
				JSONRPCParams.Versions.VERSION_2);
		rpcClient.setConnectionTimeout(60 * 1000);
		rpcClient.setSoTimeout(60 * 1000);
		JSONObject parames = new JSONObject();
		try {
			// Brands come from a BrandList call with no parameters. The result array is mapped to
			// BrandList objects, and any failure returns null.
			JSONObject jsonobj = rpcClient.callJSONObject(
					"BrandList", parames);
			if (jsonobj != null && MyJSUtil.isSuccess(jsonobj)) {
				String resultString = jsonobj.getString("result");

				List<BrandList> list = JSON.parseArray(resultString,
						BrandList.class);
				return list;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public DefaultParas getServiceDefault(int supplierId) {
		
		return null;
	}

}
