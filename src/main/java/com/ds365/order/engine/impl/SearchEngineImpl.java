/*
 * Calls the server's JSON-RPC methods for search keywords, product listings and batch cart writes.
 * Each public method builds a fresh JSON-RPC 2.0 client at the application's interface address,
 * fills a parameter object, calls one remote method and turns the response's "result" field into
 * Java values with fastjson. No state is kept between calls; region, user and supplier ids are
 * read from GloableParams at call time. Callers get null when the response is missing, not judged
 * successful by MyJSUtil.isSuccess, or any step throws. The product-list methods return an empty
 * list when the server sends a JSON null result.
 */
package com.ds365.order.engine.impl;

import com.alibaba.fastjson.JSON;
import com.ds365.order.GloableParams;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.MyJSUtil;
import com.ds365.order.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchEngineImpl implements SearchEngine {

	@Override
	public List<String> getServiceSearchKeyList() {
		// A new client is built per call; the 60000 values are milliseconds for connecting and for
		// reading, so one call can block its thread for a minute at each stage, and on Android it
		// has to run off the UI thread.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(60000);
		client.setSoTimeout(60000);
		JSONObject parames =new JSONObject();
		JSONObject jsonObj;
		try {
			// HotKeyword takes no parameters, so the empty object is sent as it is.
			jsonObj = client.callJSONObject("HotKeyword", parames);
			if(jsonObj!=null&& MyJSUtil.isSuccess(jsonObj)){
				// getString throws when the response has no "result" key; the catch below turns
				// that into the null return.
				String searchlist = jsonObj.getString("result");
				if(searchlist!=null&&searchlist.length()>0){
					LogUtil.info("1111111111111result1"+searchlist);
					// result holds a JSON array of strings, e.g. ["milk","rice"] parses to a
					// two-element list; an empty array gives an empty list, which both branches
					// below return unchanged.
					List<String> list = JSON.parseArray(searchlist, String.class);
					if(list!=null && list.size()>0){
						return list;
					}else{
						return list;
					}
				}else{
					// An empty result string falls through to the null return at the end.
					MyJSUtil.getErrorMsg(searchlist);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null covers a failed status, a null response, an empty result and every exception alike,
		// so callers cannot tell them apart.
		return null;
	}

	/**
	 * Keyword search, one page at a time; besides the six arguments it sends the global region
	 * name.
	 */
	@Override
	public List<Product> getServiceProductList(String keyword, String orderBy, int pageIndex,
			int pageSize, int supplierId, int userId) {
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(60000);
		client.setSoTimeout(60000);
		JSONObject parames =new JSONObject();
		JSONObject jsonObj;
		try {
			parames.put("orderby", orderBy);
			parames.put("keyword", keyword);
			parames.put("pageIndex", pageIndex);
			parames.put("pageSize", pageSize);
			parames.put("supplierId", supplierId);
			parames.put("userId", userId);
			// regionName is read from the global when the call is made, so a location set later
			// affects every later search.
			parames.put("regionName", GloableParams.USERLOCATION);
			LogUtil.info("搜索参数：：："+parames.toString());
			jsonObj = client.callJSONObject("SearchProductListV3.8", parames);
			LogUtil.info("搜索结果：：："+jsonObj);
			if(jsonObj!=null&& MyJSUtil.isSuccess(jsonObj)){
				String productlist = jsonObj.getString("result");
				// A JSON null result comes back from getString as the text "null" and becomes an
				// empty list instead of being parsed.
				if("null".equals(productlist)){
					return new ArrayList<Product>();
				}
				// Any other text must be a JSON array of Product objects; malformed text throws
				// and ends in the null return.
				List<Product> list = JSON.parseArray(productlist, Product.class);
				if(list!=null && list.size()>0){
					return list;
				}else{
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as the keyword search, but for a subject listing, with the paging keys named page
	 * and pageNum.
	 */
	@Override
	public List<Product> getJingServiceProductList(String orderby, int subjectId, int page, int pageNum,
			 int supplierId,int userId) {
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(60000);
		client.setSoTimeout(60000);
		JSONObject parames = new JSONObject();
		JSONObject jsonObj;
		try {
			parames.put("subjectId", subjectId);
			parames.put("page", page);
			parames.put("pageNum", pageNum);
			parames.put("supplierId", supplierId);
			parames.put("userId", userId);
			parames.put("orderby", orderby);
			parames.put("regionName", GloableParams.USERLOCATION);
			LogUtil.info("搜索参数：：："+parames.toString());
			jsonObj = client.callJSONObject("SubjectProductList", parames);
			LogUtil.info("搜索结果：：："+jsonObj);
			if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
				String productlist = jsonObj.getString("result");
				if ("null".equals(productlist)) {
					return new ArrayList<Product>();
				}
				List<Product> list = JSON.parseArray(productlist,
						Product.class);
				if (list != null && list.size() > 0) {
					return list;
				} else {
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Category listing with no page number; it calls the same remote method as
	 * serviceProducContexttList, which only adds page.
	 */
	@Override
	public List<Product> getServiceProducContexttList(String cId,
			int supplierId, int userId) {
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(60000);
		client.setSoTimeout(60000);
		JSONObject parames =new JSONObject();
		JSONObject jsonObj;
		try {
			parames.put("cId", cId);
			parames.put("supplierId", supplierId);
			parames.put("userId", userId);
			parames.put("regionName", GloableParams.USERLOCATION);
			LogUtil.info("搜索参数：：："+parames.toString());
			jsonObj = client.callJSONObject("ProductsListV3.8", parames);
			LogUtil.info("搜索结果：：："+jsonObj);
			if(jsonObj!=null&& MyJSUtil.isSuccess(jsonObj)){
				String productlist = jsonObj.getString("result");
				if("null".equals(productlist)){
					return new ArrayList<Product>();
				}
				List<Product> list = JSON.parseArray(productlist, Product.class);
				if(list!=null && list.size()>0){
					return list;
				}else{
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Paged form of the category listing above; the remote method and the result handling are the
	 * same.
	 */
	@Override
	public List<Product> serviceProducContexttList(String cId,int page, int supplierId, int userId) {
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(60000);
		client.setSoTimeout(60000);
		JSONObject parames =new JSONObject();
		JSONObject jsonObj;
		try {
			parames.put("cId", cId);
			parames.put("supplierId", supplierId);
			parames.put("userId", userId);
			parames.put("page", page);
			parames.put("regionName", GloableParams.USERLOCATION);
			LogUtil.info("搜索参数：：："+parames.toString());
			jsonObj = client.callJSONObject("ProductsListV3.8", parames);
			LogUtil.info("搜索结果：：："+jsonObj);
			if(jsonObj!=null&& MyJSUtil.isSuccess(jsonObj)){
				String productlist = jsonObj.getString("result");
				if("null".equals(productlist)){
					return new ArrayList<Product>();
				}
				List<Product> list = JSON.parseArray(productlist, Product.class);
				if(list!=null && list.size()>0){
					return list;
				}else{
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 批量添加购物车数据
	 */
	@Override
	public String addShoppingCartCount(List<JSONObject> productList) {
		// Stays null unless the server reports success, so null means the write failed or an error
		// was shown.
		String result =null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(60000);
		client.setSoTimeout(60000);
		JSONObject parames =new JSONObject();
		JSONObject jsonObj;
		try {
			// User and supplier come from the globals, not from arguments, so they must be set
			// before the cart is written.
			parames.put("supplierId", GloableParams.SUPPLIERID);
			parames.put("userId", GloableParams.USERID);
			// The list's toString joins each element's JSON text into one array text, e.g. two
			// items give [{...}, {...}], which is parsed again into a JSONArray.
			parames.put("productList", new JSONArray(productList.toString()));
			jsonObj = client.callJSONObject("AddShopingCart", parames);
			if(jsonObj!=null&& MyJSUtil.isSuccess(jsonObj)){
				result = jsonObj.getString("result");				
			}else if(jsonObj.getString("status").equals("error")){
				ToastUtil.showShortToast(""+jsonObj.getString("result"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On success the raw result string is returned unparsed.
		return result;


	}
}
