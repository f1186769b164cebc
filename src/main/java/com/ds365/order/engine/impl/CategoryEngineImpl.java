/*
 * Client-side gateway for the shop's catalogue, shopping-cart, coupon and order requests, sent as
 * JSON-RPC 2.0 calls. Each remote method builds a new JSONRPCClient for the address held by
 * MyApplication. It fills a JSONObject with its arguments, and in some cases with the shared
 * GloableParams user id, supplier id or location, then calls one named remote method. When
 * MyJSUtil reports success, it parses the reply's "result" string with fastjson into a bean.
 * Exceptions are printed and swallowed, so most failures surface as a null return, while a few
 * methods return a bean carrying an error message or marker value instead. The class keeps no
 * fields, so calls share state only through GloableParams and MyApplication, and the local-file
 * reader relies on GloableParams.CONTEXT.
 */
package com.ds365.order.engine.impl;

import com.alibaba.fastjson.JSON;
import com.ds365.order.GloableParams;
import com.ds365.order.bean.CateGoryTopList;
import com.ds365.order.bean.Category;
import com.ds365.order.bean.CategoryContextList;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.ErrorInfo;
import com.ds365.order.bean.GifInfo;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.PaymentInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.UpdateShoppingInfo;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.MyJSUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields, so each call is independent apart from the static values in
 * GloableParams. Only getServiceCategoryContextList is synchronized, so concurrent calls to that
 * one method on the same instance run one at a time.
 */
public class CategoryEngineImpl implements CategoryEngine {
	/**
	 * 得到分类列表的接口;
	 */
	@Override
	public List<Category> getServiceCategoryList(int Cid, int Top) {
		// Stays null unless the call succeeds and the result parses, so callers see the same null
		// for a network error, an unsuccessful reply and a parse failure.
		List<Category> categoryList = null;

		// A fresh client per call, with connect and socket timeouts of 1000 * 60 ms, i.e. 60
		// seconds each; most remote methods below repeat this setup.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("Cid", Cid);
			parames.put("Top", Top);

			// The result field is expected to hold a JSON array, which fastjson turns into
			// Category beans.
			JSONObject jsonObj = client.callJSONObject("categoryListV3", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					categoryList = JSON.parseArray(resultContent, Category.class);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryList;
	}

	/**
	 * Fetches one page of products for a category and brand; regionName is taken from
	 * GloableParams.USERLOCATION rather than a parameter, so the request reflects whatever that
	 * shared field holds at call time.
	 */
	@Override
	public List<Product> getServiceProductList(int cId, int brandid, String orderby, int page, int pageNum, int supplierId, int userId) {
		List<Product> resultProductList = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("cId", cId);
			parames.put("brandid", brandid);
			parames.put("orderby", orderby);
			parames.put("page", page);
			parames.put("pageNum", pageNum);
			parames.put("supplierId", supplierId);
			parames.put("userId", userId);
			parames.put("regionName", GloableParams.USERLOCATION);

			LogUtil.info("parames==" + parames);

			JSONObject jsonObj = client.callJSONObject("ProductsListV3.8", parames);
			LogUtil.info("jsonObj==" + jsonObj);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String productlist = jsonObj.getString("result");
					// A literal "null" result and a null string both become an empty list. A
					// successful call with no products therefore returns an empty list, while any
					// failure returns null, which lets callers tell "no items" from "request
					// failed".
					if ("null".equals(productlist)) {
						resultProductList = new ArrayList<Product>();
					} else if (productlist == null) {
						resultProductList = new ArrayList<Product>();
					} else {
						resultProductList = JSON.parseArray(productlist, Product.class);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultProductList;
	}

	/**
	 * Returns the product detail, or null on failure; the reply's result is itself an object whose
	 * product field holds the product JSON, hence the two-step parse.
	 */
	@Override
	public Product getServiceProductDetail(int productId, int supplierId, int userId) {
		Product product = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("pId", productId);
			parames.put("supplierId", supplierId);
			parames.put("userId", userId);
			parames.put("regionName", GloableParams.USERLOCATION);
			JSONObject jsonObj = client.callJSONObject("ProductDetailV3.8", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					// Unwraps the nested object: for a result like {"product":{...}} only the
					// inner object is handed to fastjson.
					resultContent = new JSONObject(resultContent).getString("product");
					product = JSON.parseObject(resultContent, Product.class);

					// If the product JSON parses to null, this toString throws, the catch prints
					// it, and the method still returns null.
					LogUtil.info("proDeatil==result=" + product.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product;
	}

	/**
	 * Submits an order and encodes every outcome in the returned OrderInfo's errMsg. The possible
	 * outcomes are "supplierId" with the new supplier id in returnid, one of the server's sentinel
	 * strings, "NOLIMIT" or "NOSTOCK" with the first offending item, "-1" for other failures, or
	 * the parsed order as-is. Null means no reply or an exception.
	 */
	@Override
	public OrderInfo getServiceSubmitOrder(int userId, int shipId, int regionId, int shipTypeId, int paymentId, float paymoney, List<JSONObject> productList,
			String remark, String couponCode, int proSaleId, int groupBuyId, int supplierId, String IMEI, String deviceModel, String deviceID, List<JSONObject> giftList) {
		OrderInfo orderInfo = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", userId);
			parames.put("shipId", shipId); // 收货人ID
			parames.put("regionId", regionId); // 收货人所在区域
			parames.put("shipTypeId", shipTypeId);
			parames.put("paymentId", paymentId);
			parames.put("proSaleId", proSaleId);
			parames.put("groupBuyId", groupBuyId);
			// List.toString renders each JSONObject as JSON inside brackets, separated by commas,
			// so re-parsing gives a JSONArray, e.g. [{...}, {...}] for two items; giftList and the
			// other product-list methods rely on the same conversion.
			parames.put("productList", new JSONArray(productList.toString()));
			parames.put("remark", remark);
			parames.put("couponCode", couponCode);
			parames.put("supplierId", supplierId);
			parames.put("IMEI", IMEI);
			parames.put("orderSource", "Android");
			parames.put("deviceModel", deviceModel); // 设备型号
			parames.put("deviceID", deviceID);// 设备ID
			parames.put("GiftInfo", new JSONArray(giftList.toString())); // 赠品信息
			parames.put("regionName", GloableParams.USERLOCATION);

			LogUtil.info("SubmitOrderV3.10,parames.toString()==" + parames.toString());
			JSONObject jsonObj = client.callJSONObject("SubmitOrderV3.12", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					// This is a substring test on the raw result text, checked before the
					// sentinels and the normal parse. Any successful result mentioning supplierId
					// is therefore read as UserInfo, not as an order.
					if (resultContent.contains("supplierId")) {// 更改了默认供货商
						UserInfo userInfo = JSON.parseObject(resultContent, UserInfo.class);
						orderInfo = new OrderInfo();
						orderInfo.setErrMsg("supplierId");
						orderInfo.setReturnid(userInfo.getSupplierId());// returnid 中存放供货商ID
					} else if ("NOSTOCK".equals(resultContent)) {
						orderInfo = new OrderInfo();
						orderInfo.setErrMsg(resultContent);
					} else if ("NOSHOPPINGCARTINFO".equals(resultContent)) {
						orderInfo = new OrderInfo();
						orderInfo.setErrMsg(resultContent);
					} else if ("PROSALEEXPIRED".equals(resultContent)) {
						orderInfo = new OrderInfo();
						orderInfo.setErrMsg(resultContent);
					} else {
						// Only a result that matched none of the cases above is parsed as the
						// created order.
						orderInfo = JSON.parseObject(resultContent, OrderInfo.class);
					}
				} else {

					// Unsuccessful replies still carry a result body, which may list the items
					// that blocked the order.
					String resultContent = jsonObj.getString("result");
					// For a result such as {"limitList":[A,B]} only A is returned, tagged NOLIMIT;
					// the early return skips the generic -1 handling below.
					if (resultContent.contains("limitList")) {
						OrderInfo orderInfo_limit = JSON.parseObject(resultContent, OrderInfo.class);
						List<OrderInfo> orderInfoList = orderInfo_limit.getLimitList();
						if (orderInfoList != null && orderInfoList.size() > 0) {
							orderInfo = orderInfoList.get(0);
							orderInfo.setErrMsg("NOLIMIT");
							return orderInfo;
						}

					} else if (resultContent.contains("notStockList")) {
						// Same pattern for stock shortages: the first notStockList entry is
						// returned tagged NOSTOCK, so NOSTOCK arrives with item details here but
						// with no details from the success-branch sentinel.
						OrderInfo orderInfo_NOStock = JSON.parseObject(resultContent, OrderInfo.class);
						List<OrderInfo> orderInfoList = orderInfo_NOStock.getNotStockList();
						if (orderInfoList != null && orderInfoList.size() > 0) {
							orderInfo = orderInfoList.get(0);
							orderInfo.setErrMsg("NOSTOCK");
							return orderInfo;
						}
					}
					// Reached when neither list key appears or the found list is empty; the whole
					// result is parsed and errMsg set to -1 to mark a generic failure.
					orderInfo = JSON.parseObject(resultContent, OrderInfo.class);
					orderInfo.setErrMsg("-1");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Discards any partly built OrderInfo, so an exception always yields null.
			orderInfo = null;
		}
		return orderInfo;
	}

	/**
	 * Fetches default settings for a user; the request key is the lowercase userid, unlike the
	 * userId sent by the other calls.
	 */
	@Override
	public DefaultParas getServiceDefault(int userId) {
		DefaultParas defaultParas = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userid", userId);

			JSONObject jsonObj = client.callJSONObject("GetDefaultParas", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					// jsonByFastJson parses with fastjson's JSON.parseObject into DefaultParas.
					defaultParas = jsonByFastJson(resultContent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultParas;
	}

	/**
	 * A result string that is not valid JSON makes fastjson throw, and getServiceDefault's catch
	 * turns that into a null return.
	 */
	private DefaultParas jsonByFastJson(String json) {
		return JSON.parseObject(json, DefaultParas.class);
	}

	// 得到选择了商品的赠品信息;
	@Override
	public GifInfo getServiceGifProduct(int userId, int supplierId, List<JSONObject> productList, float couponPrice) {
		// Asks the server which gifts apply to the chosen products and coupon amount; returns the
		// parsed GifInfo, or null when the reply is missing, unsuccessful or throws.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		GifInfo gifInfo = null;
		try {
			parames.put("userId", userId);
			parames.put("supplierId", supplierId);
			parames.put("couponPrice", couponPrice);
			parames.put("productList", new JSONArray(productList.toString()));

			LogUtil.info("GetGiftInfoV3.8==productList=" + parames.toString());
			JSONObject jsonObj = client.callJSONObject("GetGiftInfoV3.8", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					gifInfo = JSON.parseObject(resultContent, GifInfo.class);

					// Out-of-stock gifts are rewritten in place before returning: each name is
					// wrapped in a fixed notice and its number forced to 0, so the list can be
					// shown as-is and none of those gifts is counted.
					List<Product> notStockProdList = gifInfo.getNotStockProdList();
					// A missing list and an empty list are both left untouched.
					if (notStockProdList != null) {
						if (notStockProdList.size() > 0) {
							for (int i = 0; i < notStockProdList.size(); i++) {
								notStockProdList.get(i).setName("【非常抱歉，您来晚了】 " + notStockProdList.get(i).getName() + ", 已经被抢光了,您可以明天再试");
								notStockProdList.get(i).setNumber(0);
							}
						}

					}

					LogUtil.info("GetGiftInfoV3.8==result=" + gifInfo.toString());

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// gifInfo may already be set when a later step throws, so this makes any exception
			// return null rather than a partly rewritten object.
			gifInfo = null;
		}
		return gifInfo;
	}

	// 获得当前用户的所有有效优惠券列表;
	@Override
	public List<CouponInfo> getMyCouPonList(int userId, List<JSONObject> productList, int proSaleId, int groupBuyId, int supplierId) {

		// Lists the user's usable coupons for the given products, promotion and group-buy ids;
		// returns null on any failure, otherwise the list fastjson parses from the result.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		List<CouponInfo> couponInfoList = null;
		try {
			parames.put("userId", userId);
			parames.put("supplierId", supplierId);
			parames.put("proSaleId", proSaleId);
			parames.put("groupBuyId", groupBuyId);
			parames.put("productList", new JSONArray(productList.toString()));

			LogUtil.info("CouponInfo  parames=" + parames);
			JSONObject jsonObj = client.callJSONObject("GetCunpons", parames);
			LogUtil.info("CouponInfo  jsonObj=" + jsonObj);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					couponInfoList = JSON.parseArray(resultContent, CouponInfo.class);
					LogUtil.info("CouponInfo  resultContent=" + resultContent);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return couponInfoList;
	}

	// 得到购物车商品和金额总和的信息;
	@Override
	public PaymentInfo CheckShoppingCart(int supplierId, int userId, List<JSONObject> productList, int prosaleId, int groupBuyId) {
		// Timeouts here are 1000 * 100 ms, i.e. 100 seconds, longer than the 60 seconds used by
		// every other call in this class.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 100);
		client.setSoTimeout(1000 * 100);
		JSONObject parames = new JSONObject();
		PaymentInfo paymentInfo = null;
		try {
			parames.put("supplierId", supplierId);
			parames.put("userId", userId);
			parames.put("productList", new JSONArray(productList.toString()));
			parames.put("regionName", GloableParams.USERLOCATION);
			parames.put("prosaleId", prosaleId);
			parames.put("groupBuyId", groupBuyId);

			JSONObject jsonObj = client.callJSONObject("CheckShoppingCartV3.10", parames);
			// Unlike most methods, a missing or unsuccessful reply yields an empty PaymentInfo
			// instead of null; only an exception, or a result that parses to null, makes this
			// return null.
			if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
				String resultContent = jsonObj.getString("result");
				paymentInfo = JSON.parseObject(resultContent, PaymentInfo.class);

			} else {
				paymentInfo = new PaymentInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paymentInfo;
	}

	// 判断此优惠券是否已经使用过，如果使用则返回错误信息;
	@Override
	public CouponInfo CheckMyCouPon(int userId, String couponCode, List<JSONObject> productList) {
		// Validates one coupon code against the products. In both outcomes the CouponInfo's
		// className field carries the message text, and a null reply or an early exception gives
		// null.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		CouponInfo couponInfo = null;
		try {
			parames.put("userId", userId);
			parames.put("cunponCode", couponCode);
			parames.put("productList", new JSONArray(productList.toString()));

			LogUtil.info("useCoupon parames==" + parames);
			JSONObject jsonObj = client.callJSONObject("UseCunponCode", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					couponInfo = JSON.parseObject(resultContent, CouponInfo.class);
					// The parsed coupon's className is replaced by a fixed confirmation text, and
					// couponCode is set to the code that was sent, whatever the reply contained.
					couponInfo.setClassName("恭喜,该优惠码可正常使用!");
					couponInfo.setCouponCode(couponCode);
				} else {
					// On failure the result holds the server's error text, which becomes the
					// className of an otherwise empty CouponInfo.
					String message = jsonObj.getString("result");
					couponInfo = new CouponInfo();
					couponInfo.setClassName("" + message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return couponInfo;
	}

	// 组合使用多张优惠券
	@Override
	public ErrorInfo userMoreCoupon(int userId, int supplierId, String selectedCoupons, String currentCoupon, List<JSONObject> productList, int proSaleId, int groupBuyId) {
		// Checks whether currentCoupon can be combined with the already selected coupons; a null
		// reply leaves errorInfo null.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		ErrorInfo errorInfo = null;
		try {
			parames.put("userId", userId);
			parames.put("supplierId", supplierId);
			parames.put("selectedCoupons", selectedCoupons);
			parames.put("currentCoupon", currentCoupon); // 当前可以用的优惠卷
			parames.put("proSaleId", proSaleId);
			parames.put("groupBuyId", groupBuyId);
			parames.put("productList", new JSONArray(productList.toString()));

			LogUtil.info("CombineUseCoupon=parames==" + parames);
			JSONObject jsonObj = client.callJSONObject("CombineUseCoupon", parames);
			if (jsonObj != null) {
				// Uses isQQSuccess rather than isSuccess. Both branches copy the result text into
				// the message, so the message is the server's text whether or not the combination
				// is accepted, and only the success flag differs.
				if (MyJSUtil.isQQSuccess(jsonObj)) {
					errorInfo = new ErrorInfo();
					errorInfo.setSuccess(true);
					String message = jsonObj.getString("result");
					errorInfo.setMessage(message);
				} else {
					errorInfo = new ErrorInfo();
					errorInfo.setSuccess(false);
					String message = jsonObj.getString("result");
					errorInfo.setMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorInfo;
	}

	@Override
	public PaymentInfo getServiceAllAmount(int userId, int shipId, int regionId, List<JSONObject> productList, String couponCodes, int proSaleId, int groupBuyId, int supplierId) {
		PaymentInfo paymentInfo = null;
		// Computes order totals with the given coupon codes. Like userMoreCoupon it tests the
		// reply with isQQSuccess, and it returns null when that test fails, the reply is missing
		// or the call throws.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", userId);
			parames.put("shipId", shipId);
			parames.put("regionId", regionId);
			parames.put("productList", new JSONArray(productList.toString()));
			parames.put("couponCodes", couponCodes);
			parames.put("proSaleId", proSaleId);
			parames.put("groupBuyId", groupBuyId);
			parames.put("supplierId", supplierId);

			LogUtil.info("GetAllAmount ==:" + parames);
			JSONObject jsonObj = client.callJSONObject("GetAllAmount", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isQQSuccess(jsonObj)) {
					// true 得到数据成功;否则数据失败;
					String resultContent = jsonObj.getString("result");
					paymentInfo = JSON.parseObject(resultContent, PaymentInfo.class);
					LogUtil.info("GetAllAmount =result=:" + paymentInfo);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return paymentInfo;
	}

	// 得到一级分类的接口;
	@Override
	public List<CateGoryTopList> getServiceCategoryTopList() {
		List<CateGoryTopList> cateGoryTopList = null;
		// Top-level categories; it takes no arguments and reads the user id and location from
		// GloableParams at call time.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", GloableParams.USERID);
			parames.put("regionName", GloableParams.USERLOCATION);

			JSONObject jsonObj = client.callJSONObject("categoryTopList", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					cateGoryTopList = JSON.parseArray(resultContent, CateGoryTopList.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cateGoryTopList;
	}

	// 得到分类列表下多级分类的接口;
	@Override
	public synchronized CategoryContextList getServiceCategoryContextList(int cateId) {
		// Because the method is synchronized on this instance, concurrent callers wait for each
		// other's full network round trip. Like the top-level list, it takes the user id and
		// location from GloableParams.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		CategoryContextList categoryContextList = null;
		try {
			parames.put("cateId", cateId);
			parames.put("userId", GloableParams.USERID);
			parames.put("regionName", GloableParams.USERLOCATION);

			JSONObject jsonObj = client.callJSONObject("categoryChildList", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					categoryContextList = JSON.parseObject(resultContent, CategoryContextList.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryContextList;
	}

	// 从本地缓存文件读取分类列表下多级分类;
	@Override
	public CategoryContextList sssssss(int id) {
		// Loads a category tree from the app's private file ds365_fen<id>.txt via
		// GloableParams.CONTEXT, e.g. id 12 reads ds365_fen12.txt; returns null if the file is
		// missing, unreadable or unparsable.
		CategoryContextList categoryContextList = null;
		byte[] buf = new byte[1024];
		FileInputStream in;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			in = GloableParams.CONTEXT.openFileInput("ds365_fen" + id + ".txt");
			int length = -1;
			// Reads in 1024-byte chunks until read returns -1, and gathers all bytes before
			// decoding, so a multi-byte UTF-8 character split across two chunks still decodes
			// correctly.
			while ((length = in.read(buf)) != -1) {
				bout.write(buf, 0, length);
			}
			in.close();
			byte[] content = bout.toByteArray();
			// Uses the same CategoryContextList type as getServiceCategoryContextList, so the file
			// must hold the same JSON shape as that call's result.
			categoryContextList = contextListByFastJson(new String(content, "UTF-8"));
			bout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryContextList;
	}

	/**
	 * fastjson wrapper used only by the file reader above.
	 */
	private CategoryContextList contextListByFastJson(String json) {
		return JSON.parseObject(json, CategoryContextList.class);
	}

	@Override
	public PaymentInfo getShoppingCart(int userId, int supplierId) {
		// Loads the user's cart for one supplier as a PaymentInfo; returns null on any failure.
		PaymentInfo result = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", userId);
			parames.put("supplierId", supplierId);

			JSONObject jsonObj = client.callJSONObject("ShopingCartList", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					result = JSON.parseObject(resultContent, PaymentInfo.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String removeShoppingCartItem(int userId, int goodsId) {
		// Removes one item for the given user, wrapping goodsId in a one-element list so the
		// request has the same shape as the list overload, e.g. goodsId 7 is sent as the JSON
		// array [7].
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(goodsId);
			parames.put("userId", userId);
			parames.put("productList", new JSONArray(list.toString()));

			JSONObject jsonObj = client.callJSONObject("RemoveShopingCartItem", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					// Returns the raw result text unparsed on success; every other path ends in
					// the null below.
					return jsonObj.getString("result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public UpdateShoppingInfo updateShoppingCartItemCount(int itemId, int count) {
		// Changes an item's quantity; the user and supplier come from GloableParams.USERID and
		// SUPPLIERID, not from parameters.
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", GloableParams.USERID);
			parames.put("supplierId", GloableParams.SUPPLIERID);
			parames.put("itemId", itemId);
			parames.put("count", count);
			JSONObject jsonObj = client.callJSONObject("UpdateShopingCartItemCount", parames);
			UpdateShoppingInfo info = null;
			if (jsonObj != null) {
				// Three outcomes. Success gives the parsed UpdateShoppingInfo. An error reply
				// gives an UpdateShoppingInfo with the server text as message and stock set to
				// -999. A reply matching neither check, no reply or an exception gives null.
				if (MyJSUtil.isSuccess(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					info = JSON.parseObject(resultContent, UpdateShoppingInfo.class);
					return info;
				} else if (MyJSUtil.isError(jsonObj)) {
					String resultContent = jsonObj.getString("result");
					info = new UpdateShoppingInfo();
					info.setMessage(resultContent);
					info.setStock(-999);
					return info;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String selectedShoppingCartItem(int itemId) {
		// Marks one cart item as selected for GloableParams.USERID; returns the raw result text,
		// or null.
		String result = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", GloableParams.USERID);
			parames.put("itemId", itemId);
			JSONObject jsonObj = client.callJSONObject("SelectedShopingCartItem", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					result = jsonObj.getString("result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String selectedAllShoppingCartItem(boolean selected) {
		// Sets the selected state of every cart item at once to the given flag; returns the raw
		// result text, or null.
		String result = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", GloableParams.USERID);
			parames.put("selected", selected);
			JSONObject jsonObj = client.callJSONObject("ShopingCartAllSelected", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					result = jsonObj.getString("result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String removeAllShoppingCartItem() {
		// Clears the whole cart of GloableParams.USERID; returns the raw result text, or null.
		String result = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", GloableParams.USERID);
			JSONObject jsonObj = client.callJSONObject("ClearShopingCart", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					result = jsonObj.getString("result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String removeShoppingCartItem(ArrayList<Integer> productList) {
		// Batch removal through the same remote method as removeShoppingCartItem(int, int), but
		// the user comes from GloableParams.USERID; an ArrayList<Integer> such as [3, 5] converts
		// directly to a JSON array.
		String result = null;
		JSONRPCClient client = JSONRPCClient.create(MyApplication.getMyApplication().getInterfaceAddress(), JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(1000 * 60);
		client.setSoTimeout(1000 * 60);
		JSONObject parames = new JSONObject();
		try {
			parames.put("userId", GloableParams.USERID);
			parames.put("productList", new JSONArray(productList.toString()));
			JSONObject jsonObj = client.callJSONObject("RemoveShopingCartItem", parames);
			if (jsonObj != null) {
				if (MyJSUtil.isSuccess(jsonObj)) {
					result = jsonObj.getString("result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
