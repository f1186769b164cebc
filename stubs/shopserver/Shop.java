// Stands in for the app's shop server: the data (loaded from seed.json) and every JSON-RPC method the app calls,
// answered in the {status, result} form that the app's engines read. Money is kept in cents.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Shop {
	/** A business failure: the reply is {"status":"error","result":v}. */
	static class Err extends RuntimeException {
		final Object v;

		Err(Object v) {
			super(String.valueOf(v), null, false, false);
			this.v = v;
		}
	}

	static final Object NONE = new Object();
	static final String LOGIN = "登录状态错误,请重新登录！";
	final String base;
	final Random random = new Random();
	final Map<String, String> sms = new HashMap<>();
	JSONObject seed, defaults, version;
	Map<Integer, JSONObject> products, users, addresses, cats, parents;
	Map<Integer, List<JSONObject>> carts;
	List<JSONObject> orders, returns, favs, coupons, integrals, feedback, applications;
	int seq;

	Shop(String base, String seedText) {
		this.base = base;
		load(seedText);
	}

	void load(String seedText) {
		seed = JSON.parseObject(seedText, Feature.OrderedField);
		defaults = seed.getJSONObject("defaults");
		version = seed.getJSONObject("version");
		version.put("url", base + "/download/ds365.apk");
		products = index(seed.getJSONArray("products"), "id");
		for (JSONObject p : products.values()) {
			p.put("cents", cents(p.getDoubleValue("price")));
			p.put("marketCents", cents(p.getDoubleValue("market")));
		}
		cats = new LinkedHashMap<>();
		parents = new HashMap<>();
		indexCats(seed.getJSONArray("categories"), null);
		users = index(seed.getJSONArray("users"), "userId");
		for (JSONObject u : users.values()) {
			u.put("supplierId", defaults.getIntValue("supplierId"));
		}
		addresses = index(seed.getJSONArray("addresses"), "id");
		coupons = list(seed.getJSONArray("coupons"));
		integrals = list(seed.getJSONArray("integrals"));
		carts = new HashMap<>();
		favs = new ArrayList<>();
		returns = new ArrayList<>();
		feedback = new ArrayList<>();
		applications = new ArrayList<>();
		sms.clear();
		seq = 1000;
		orders = new ArrayList<>();
		for (JSONObject o : list(seed.getJSONArray("orders"))) {
			List<JSONObject> lines = new ArrayList<>();
			for (JSONObject l : list(o.getJSONArray("lines"))) {
				lines.add(line(products.get(l.getIntValue("productId")), l.getIntValue("number"), false));
			}
			long total = 0;
			for (JSONObject l : lines) {
				total += l.getLongValue("cents") * l.getIntValue("number");
			}
			orders.add(order(o.getIntValue("id"), o.getString("code"), users.get(o.getIntValue("userId")), o.getString("time"),
					addresses.get(o.getIntValue("addressId")), lines, new long[] { total, 0, 0, 0 }, "", o.getString("status")));
		}
	}

	static Map<Integer, JSONObject> index(JSONArray a, String key) {
		Map<Integer, JSONObject> m = new LinkedHashMap<>();
		for (JSONObject o : list(a)) {
			m.put(o.getIntValue(key), o);
		}
		return m;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int k = 0; a != null && k < a.size(); k++) {
			l.add(a.getJSONObject(k));
		}
		return l;
	}

	void indexCats(JSONArray a, JSONObject parent) {
		for (JSONObject c : list(a)) {
			cats.put(c.getIntValue("id"), c);
			if (parent != null) {
				parents.put(c.getIntValue("id"), parent);
			}
			indexCats(c.getJSONArray("children"), c);
		}
	}

	// ---- helpers ----

	static long cents(double yuan) {
		return Math.round(yuan * 100);
	}

	static String money(long cents) {
		return String.format(Locale.US, "%.2f", cents / 100.0);
	}

	static double num(long cents) {
		return cents / 100.0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String later(int days) {
		return new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	static int i(JSONObject p, String k) {
		Object v = p.get(k);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		String t = v == null ? "" : v.toString().trim();
		return t.isEmpty() ? 0 : (int) Double.parseDouble(t);
	}

	static String s(JSONObject p, String k) {
		Object v = p.get(k);
		return v == null ? "" : v.toString().trim();
	}

	static JSONArray a(JSONObject p, String k) {
		Object v = p.get(k);
		return v instanceof JSONArray ? (JSONArray) v : v instanceof String && !((String) v).isEmpty() ? JSON.parseArray((String) v) : new JSONArray();
	}

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int k = 0; k < kv.length; k += 2) {
			o.put((String) kv[k], kv[k + 1]);
		}
		return o;
	}

	static <T> List<T> page(List<T> l, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(from + size, l.size())));
	}

	int next() {
		return ++seq;
	}

	JSONObject me(int userId) {
		JSONObject u = users.get(userId);
		if (u == null) {
			throw new Err(LOGIN);
		}
		return u;
	}

	JSONObject user(String userName) {
		for (JSONObject u : users.values()) {
			if (u.getString("userName").equals(userName)) {
				return u;
			}
		}
		return null;
	}

	static boolean phone(String t) {
		return t.matches("1\\d{10}");
	}

	boolean onSale(JSONObject p) {
		return !p.getBooleanValue("offSale");
	}

	boolean valid(JSONObject p) {
		return onSale(p) && p.getIntValue("stock") > 0;
	}

	JSONObject bySku(String sku) {
		for (JSONObject p : products.values()) {
			if (p.getString("sku").equals(sku)) {
				return p;
			}
		}
		return null;
	}

	JSONObject rule(JSONObject p) {
		for (JSONObject r : list(seed.getJSONArray("rules"))) {
			if (r.getIntValue("id") == p.getIntValue("rule")) {
				return r;
			}
		}
		return null;
	}

	/** A product as the lists, the cart and the detail show it (Product bean keys). */
	JSONObject prod(JSONObject p) {
		JSONObject r = rule(p), spec = p.getJSONObject("spec");
		int limit = p.getIntValue("limit");
		JSONObject o = o("id", p.get("id"), "productId", p.get("id"), "sku", p.get("sku"), "name", p.get("name"), "pic", p.get("pic"),
				"saleprice", money(p.getLongValue("cents")), "marketprice", money(p.getLongValue("marketCents")),
				"stockcount", p.get("stock"), "hasStock", valid(p), "limitQty", limit, "producttype", r == null ? 0 : 1,
				"productStatus", valid(p) ? 0 : -1, "standard", new JSONArray(Collections.<Object>singletonList(spec)),
				"NativeStand", String.join(" ", spec.values().toArray(new String[0])));
		if (limit > 0) {
			o.put("limitStr", "限购" + limit + "件");
		}
		JSONArray rules = new JSONArray(), acts = new JSONArray();
		if (r != null) {
			rules.add(o("saleName", r.get("saleName"), "saleType", r.get("saleType"), "salueValue", r.get("salueValue")));
			acts.add(r.get("saleName"));
		}
		o.put("discountRule", rules);
		o.put("activityList", acts);
		return o;
	}

	JSONArray prods(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject p : l) {
			a.add(prod(p));
		}
		return a;
	}

	List<JSONObject> sorted(List<JSONObject> l, String orderby) {
		Comparator<JSONObject> c;
		switch (orderby) {
		case "new":
			c = Comparator.comparing((JSONObject p) -> p.getString("added")).reversed();
			break;
		case "hot":
			c = Comparator.comparingInt((JSONObject p) -> -p.getIntValue("sales"));
			break;
		case "price":
			c = Comparator.comparingLong((JSONObject p) -> p.getLongValue("cents"));
			break;
		case "pricedesc":
			c = Comparator.comparingLong((JSONObject p) -> -p.getLongValue("cents"));
			break;
		default:
			c = Comparator.comparingInt((JSONObject p) -> p.getIntValue("id"));
		}
		List<JSONObject> r = new ArrayList<>(l);
		r.sort(c);
		return r;
	}

	Set<Integer> subtree(int cateId) {
		Set<Integer> ids = new HashSet<>();
		JSONObject c = cats.get(cateId);
		if (c != null) {
			ids.add(cateId);
			for (JSONObject ch : list(c.getJSONArray("children"))) {
				ids.addAll(subtree(ch.getIntValue("id")));
			}
		}
		return ids;
	}

	List<JSONObject> shelf(Set<Integer> cateIds, int brandId) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : products.values()) {
			if (onSale(p) && (cateIds == null || cateIds.contains(p.getIntValue("cate"))) && (brandId <= 0 || p.getIntValue("brand") == brandId)) {
				l.add(p);
			}
		}
		return l;
	}

	JSONObject brand(int id) {
		for (JSONObject b : list(seed.getJSONArray("brands"))) {
			if (b.getIntValue("id") == id) {
				return b;
			}
		}
		return null;
	}

	JSONObject district(int id) {
		for (JSONObject p : list(seed.getJSONArray("regions"))) {
			for (JSONObject c : list(p.getJSONArray("childlist"))) {
				for (JSONObject d : list(c.getJSONArray("childlist"))) {
					if (d.getIntValue("id") == id) {
						return o("province", p.get("name"), "city", c.get("name"), "district", d.get("name"));
					}
				}
			}
		}
		return null;
	}

	String url(String path) {
		return path == null || path.startsWith("http") ? path : base + path;
	}

	// ---- the methods ----

	Object call(String m, JSONObject p) {
		switch (m) {
		case "GetDefaultParas":
			return defaultParas();
		case "HomeIndexV3_13":
			return home();
		case "FineRecommendV1":
			return recommend(i(p, "pageIndex"));
		case "categoryTopList":
			return topCategories();
		case "categoryChildList":
			return childCategories(i(p, "cateId"));
		case "ProductsListV3.8": {
			int cId = i(p, "cId"), page = p.containsKey("page") ? i(p, "page") : 1, size = p.containsKey("pageNum") ? i(p, "pageNum") : 10;
			return prods(page(sorted(shelf(cId > 0 ? subtree(cId) : null, cId > 0 ? 0 : i(p, "brandid")), s(p, "orderby")), page, size));
		}
		case "SearchProductListV3.8":
			return prods(page(sorted(search(s(p, "keyword")), s(p, "orderby")), i(p, "pageIndex"), p.containsKey("pageSize") ? i(p, "pageSize") : 10));
		case "SubjectProductList":
			return prods(page(sorted(theme(i(p, "subjectId")), s(p, "orderby")), i(p, "page"), p.containsKey("pageNum") ? i(p, "pageNum") : 10));
		case "ProductDetailV3.8":
			return o("product", detail(i(p, "pId"), i(p, "userId")));
		case "ShakeProductV2":
			return shake();
		case "BrandList":
			return seed.getJSONArray("brands");
		case "HotKeyword":
			return seed.getJSONArray("hotKeywords");
		case "GetRegionList_v1":
			return regions(seed.getJSONArray("regions"));
		case "GetLineList":
			return seed.getJSONArray("lines");
		case "checkVersion":
			return version;
		case "registerStatement":
			return "<html><body><h3>用户注册协议</h3><p>欢迎注册订货商城。注册即表示您同意遵守本商城的交易规则，"
					+ "妥善保管账号和密码，并对账号下的订货行为负责。</p><p>本商城依法保护您的个人信息，仅用于订单配送与售后服务。</p>"
					+ "<p><a href=\"" + base + "/m/actlist\">查看本周活动</a></p></body></html>";
		case "CuponRule":
			return couponRules();
		case "LoginV3":
			return login(s(p, "UserName"), s(p, "Password"));
		case "LogOut":
			return "注销成功";
		case "GetMsgCode":
			return smsCode(s(p, "phoneNumber"));
		case "HasUserByUserName":
			return user(s(p, "UserName")) != null;
		case "checkUserName":
			return String.valueOf(user(s(p, "userPhone")) != null);
		case "RegisterUser":
			return userJson(register(p), true);
		case "Register":
			register(p);
			return "注册成功";
		case "UserRegister":
			applications.add(o("userName", s(p, "userName"), "userPhone", s(p, "userPhone"), "userAddress", s(p, "userAddress"), "userTude", s(p, "userTude"), "time", now()));
			return o("message", "申请已提交,我们会尽快与您联系");
		case "ResetPassword":
			return resetPassword(s(p, "username"), s(p, "smsCode"), s(p, "password"));
		case "ResetUserName":
			return resetUserName(s(p, "username"), s(p, "phoneNumber"), s(p, "smsCode"));
		case "UpdateUser":
			return updateUser(p);
		case "getUserInfo":
			return userJson(me(i(p, "UserId")), false);
		case "GetUserInformation":
			return userJson(me(i(p, "userId")), false);
		case "LiveMessage":
			if (s(p, "content").isEmpty()) {
				throw new Err("反馈内容不能为空");
			}
			feedback.add(o("userId", i(p, "userId"), "telephone", s(p, "telephone"), "email", s(p, "email"), "content", s(p, "content"), "time", now()));
			return "提交成功";
		case "AddShopingCart":
			return addCart(i(p, "userId"), a(p, "productList"));
		case "ShopingCartList":
			return cartList(i(p, "userId"));
		case "GetShopingCartCount":
			return cartCount(i(p, "userId"));
		case "SelectedShopingCartItem": {
			me(i(p, "userId"));
			for (JSONObject l : cart(i(p, "userId"))) {
				if (l.getIntValue("id") == i(p, "itemId")) {
					l.put("selected", !l.getBooleanValue("selected"));
					return "同步成功！";
				}
			}
			return "同步失败,该商品已不在购物车中";
		}
		case "ShopingCartAllSelected":
			me(i(p, "userId"));
			if (cart(i(p, "userId")).isEmpty()) {
				return "同步失败,购物车是空的";
			}
			for (JSONObject l : cart(i(p, "userId"))) {
				l.put("selected", p.getBooleanValue("selected"));
			}
			return "同步成功！";
		case "UpdateShopingCartItemCount":
			return updateCount(i(p, "userId"), i(p, "itemId"), i(p, "count"));
		case "RemoveShopingCartItem": {
			me(i(p, "userId"));
			List<Integer> ids = a(p, "productList").toJavaList(Integer.class);
			cart(i(p, "userId")).removeIf(l -> ids.contains(l.getIntValue("id")));
			return "删除成功！";
		}
		case "ClearShopingCart":
			me(i(p, "userId"));
			cart(i(p, "userId")).clear();
			return "清空成功！";
		case "GetCunpons":
			return usableCoupons(i(p, "userId"), a(p, "productList"));
		case "UseCunponCode":
			return couponCode(i(p, "userId"), s(p, "cunponCode"), a(p, "productList"));
		case "CombineUseCoupon":
			return combine(i(p, "userId"), s(p, "selectedCoupons"), s(p, "currentCoupon"), a(p, "productList"));
		case "GetAllAmount":
			return amount(i(p, "userId"), a(p, "productList"), s(p, "couponCodes"));
		case "GetGiftInfoV3.8":
			return gifts(i(p, "userId"), a(p, "productList"));
		case "SubmitOrderV3.12":
			return submit(p);
		case "OrderListV2":
			return orderList(i(p, "UserID"), i(p, "page"), i(p, "pageNum"), false);
		case "CompleteOrders":
			return orderList(i(p, "UserID"), i(p, "page"), i(p, "pageNum"), true);
		case "OrderDetailV3":
			return orderDetail(i(p, "UserID"), i(p, "id"));
		case "OrderDetailV2":
			return cancelOrder(i(p, "UserID"), i(p, "id"));
		case "ApplyReturn":
			return applyReturn(i(p, "orderId"), a(p, "itemList"), s(p, "content"));
		case "GetReturns":
			return returnList(i(p, "userID"), i(p, "page"), i(p, "pageNum"));
		case "ReturnModel":
			return returnDetail(i(p, "returnId"));
		case "CancelReturn":
			return cancelReturn(i(p, "userId"), i(p, "returnId"));
		case "addresslist":
			return addressList(i(p, "userId"), i(p, "pageIndex"), p.containsKey("pageNum") ? i(p, "pageNum") : 50);
		case "AddAddressV3":
			return saveAddress(null, i(p, "UserId"), p);
		case "SaveAddress":
			return saveAddress(addresses.get(i(p, "id")), i(p, "UserId"), p);
		case "DelShippAddress":
			return deleteAddress(i(p, "UserID"), i(p, "id"));
		case "SetAddressDefault":
			return defaultAddress(i(p, "userId"), i(p, "shipId"));
		case "ProductAddFav":
			return addFav(i(p, "userId"), i(p, "productId"));
		case "MyFavorListV3.9":
			return favList(i(p, "UserID"), i(p, "pageIndex"), i(p, "pageSize"), p.getBooleanValue("status"));
		case "CancelFav":
			return cancelFavs(i(p, "userId"), Collections.singletonList(i(p, "favId")));
		case "CancelFavList":
			return cancelFavs(i(p, "userId"), a(p, "productList").toJavaList(Integer.class));
		case "MyCunpon":
			return myCoupons(i(p, "userId"), i(p, "pageIndex"), p.containsKey("pageNum") ? i(p, "pageNum") : 20, i(p, "type"));
		case "ExchangeCupon":
			return exchange(i(p, "userId"), i(p, "ruleId"));
		case "myintegral":
			return integralList(i(p, "userId"), i(p, "pageIndex"), p.containsKey("pageNum") ? i(p, "pageNum") : 30);
		default:
			return NONE;
		}
	}

	// ---- catalogue ----

	JSONObject defaultParas() {
		JSONObject d = o("supplierId", defaults.get("supplierId"), "defaultShipId", defaults.get("defaultShipId"), "defaultPayId", defaults.get("defaultPayId"),
				"minCount", defaults.get("minCount"), "minOrderAmount", defaults.get("minOrderAmount"), "equipmentBindUser", defaults.get("equipmentBindUser"),
				"emay_SMS_IsOpen", defaults.get("emay_SMS_IsOpen"));
		JSONArray cates = new JSONArray(), ads = new JSONArray();
		for (Object id : defaults.getJSONArray("catesArray")) {
			cates.add(o("id", id, "name", cats.get((Integer) id).get("title")));
		}
		for (JSONObject ad : list(defaults.getJSONArray("specialADList"))) {
			ads.add(o("name", ad.get("name"), "url", url(ad.getString("url"))));
		}
		d.put("catesArray", cates);
		d.put("specialADList", ads);
		return d;
	}

	JSONObject home() {
		JSONObject h = seed.getJSONObject("home");
		JSONArray banners = new JSONArray();
		for (JSONObject b : list(h.getJSONArray("banners"))) {
			banners.add(o("title", b.get("title"), "pic", b.get("pic"), "url", url(b.getString("url"))));
		}
		JSONObject r = o("home_banner", banners);
		for (String k : new String[] { "adbTopInfo", "adbCenterInfo", "adbFloorInfo" }) {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : list(h.getJSONObject(k).getJSONArray("adblist"))) {
				ads.add(o("name", ad.get("name"), "pic", ad.get("pic"), "url", url(ad.getString("url"))));
			}
			r.put(k, o("name", h.getJSONObject(k).get("name"), "adblist", ads));
		}
		JSONArray themes = new JSONArray();
		for (JSONObject t : list(seed.getJSONArray("themes"))) {
			themes.add(o("id", t.get("id"), "name", t.get("name"), "pic", t.get("pic")));
		}
		r.put("themeInfo", o("name", h.get("themeName"), "themelist", themes));
		r.put("brandInfo", o("name", h.get("brandName"), "brandlist", seed.getJSONArray("brands")));
		r.put("fastdoorInfo", o("name", h.get("fastdoorName"), "fastdoorlist", new JSONArray()));
		return r;
	}

	JSONArray recommend(int pageIndex) {
		JSONArray a = new JSONArray();
		for (JSONObject p : page(sorted(shelf(null, 0), "hot"), pageIndex + 1, 10)) {
			a.add(o("id", p.get("id"), "name", p.get("name"), "pic", p.get("pic"), "saleprice", money(p.getLongValue("cents")),
					"marketprice", money(p.getLongValue("marketCents"))));
		}
		return a;
	}

	JSONArray topCategories() {
		JSONArray a = new JSONArray();
		for (JSONObject c : list(seed.getJSONArray("categories"))) {
			a.add(o("id", c.get("id"), "title", c.get("title")));
		}
		return a;
	}

	JSONObject category(JSONObject c, int parentId) {
		JSONArray children = new JSONArray();
		for (JSONObject ch : list(c.getJSONArray("children"))) {
			children.add(category(ch, c.getIntValue("id")));
		}
		return o("id", c.get("id"), "title", c.get("title"), "parentId", parentId, "haschild", !children.isEmpty(),
				"pic", "/Upload/category/{0}c" + c.get("id") + ".jpg", "childList", children);
	}

	JSONObject childCategories(int cateId) {
		JSONArray children = new JSONArray(), bind = new JSONArray();
		JSONObject c = cats.get(cateId);
		if (c != null) {
			children = category(c, 0).getJSONArray("childList");
			Set<Integer> seen = new HashSet<>();
			for (JSONObject p : shelf(subtree(cateId), 0)) {
				JSONObject b = brand(p.getIntValue("brand"));
				if (b != null && seen.add(b.getIntValue("id"))) {
					bind.add(o("id", b.get("id"), "title", b.get("name"), "pic", b.get("pic")));
				}
			}
		}
		return o("childList", children, "bindList", bind);
	}

	List<JSONObject> search(String keyword) {
		String k = keyword.toLowerCase(Locale.ROOT);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : shelf(null, 0)) {
			JSONObject b = brand(p.getIntValue("brand")), c = cats.get(p.getIntValue("cate"));
			String text = (p.getString("name") + " " + p.getString("sku") + " " + (b == null ? "" : b.getString("name")) + " " + c.getString("title")
					+ " " + (parents.containsKey(c.getIntValue("id")) ? parents.get(c.getIntValue("id")).getString("title") : "")).toLowerCase(Locale.ROOT);
			if (text.contains(k)) {
				l.add(p);
			}
		}
		return l;
	}

	List<JSONObject> theme(int id) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : list(seed.getJSONArray("themes"))) {
			if (t.getIntValue("id") == id) {
				for (Integer pid : t.getJSONArray("products").toJavaList(Integer.class)) {
					if (onSale(products.get(pid))) {
						l.add(products.get(pid));
					}
				}
			}
		}
		return l;
	}

	JSONObject detail(int id, int userId) {
		JSONObject p = products.get(id);
		if (p == null) {
			throw new Err("商品不存在");
		}
		JSONObject o = prod(p);
		String pic = p.getString("pic");
		o.put("bigPic", p.containsKey("bigPic") ? p.get("bigPic") : new JSONArray(java.util.Arrays.<Object>asList(pic, pic.replace(".jpg", "_2.jpg"))));
		StringBuilder x = new StringBuilder("<div><p>" + p.getString("name") + "</p>");
		for (Map.Entry<String, Object> e : p.getJSONObject("spec").entrySet()) {
			x.append("<p>").append(e.getKey()).append("：").append(e.getValue()).append("</p>");
		}
		x.append("<p><img src=\"/ueditor/net/upload/desc/").append(p.getString("sku")).append(".jpg\"/></p></div>");
		o.put("xmltext", x.toString());
		o.put("addFav", fav(userId, id) != null);
		return o;
	}

	JSONArray shake() {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : shelf(null, 0)) {
			if (valid(p)) {
				l.add(p);
			}
		}
		Collections.shuffle(l, random);
		JSONArray a = new JSONArray();
		for (JSONObject p : page(l, 1, 5)) {
			a.add(o("id", p.get("id"), "name", p.get("name"), "saleprice", money(p.getLongValue("cents")),
					"marketprice", money(p.getLongValue("marketCents")), "pic", p.getString("pic").replace("{0}", "")));
		}
		return a;
	}

	static JSONArray regions(JSONArray in) {
		JSONArray a = new JSONArray();
		for (JSONObject r : list(in)) {
			JSONObject o = o("id", r.getString("id"), "name", r.get("name"));
			if (r.containsKey("childlist")) {
				o.put("childlist", regions(r.getJSONArray("childlist")));
			}
			a.add(o);
		}
		return a;
	}

	// ---- users ----

	JSONObject userJson(JSONObject u, boolean withPassword) {
		int id = u.getIntValue("userId"), open = 0, favorite = 0, coupon = 0;
		for (JSONObject o : orders) {
			open += o.getIntValue("userId") == id && !"Complete".equals(o.getString("status")) && !"Cancel".equals(o.getString("status")) ? 1 : 0;
		}
		for (JSONObject f : favs) {
			favorite += f.getIntValue("userId") == id ? 1 : 0;
		}
		for (JSONObject c : coupons) {
			coupon += c.getIntValue("userId") == id && couponState(c) == 1 ? 1 : 0;
		}
		JSONObject d = district(u.getIntValue("regionId"));
		JSONObject o = o("userId", id, "userName", u.get("userName"), "nickName", u.get("nickName"), "email", u.get("email"), "phone", u.get("phone"),
				"tel", u.get("tel"), "birthday", u.get("birthday"), "sex", u.get("sex"), "regionId", u.get("regionId"), "supplierId", u.get("supplierId"),
				"point", u.get("point"), "balance", money(cents(u.getDoubleValue("balance"))), "orders", String.valueOf(open),
				"favorite", String.valueOf(favorite), "couponInfo", String.valueOf(coupon), "provinceName", d == null ? "" : d.get("province"),
				"cityName", d == null ? "" : d.get("city"), "areaName", d == null ? "" : d.get("district"));
		if (withPassword) {
			o.put("password", u.get("password"));
		}
		return o;
	}

	JSONObject login(String userName, String password) {
		JSONObject u = user(userName);
		if (u == null || !u.getString("password").equals(password)) {
			throw new Err("用户名或密码错误");
		}
		return userJson(u, true);
	}

	String smsCode(String phone) {
		if (!phone(phone)) {
			throw new Err("手机号码格式不正确");
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		sms.put(phone, code);
		return code;
	}

	void checkCode(String phone, String code) {
		if (!sms.containsKey(phone)) {
			throw new Err("请您获取验证码");
		}
		if (!sms.get(phone).equals(code)) {
			throw new Err("验证码输入错误");
		}
	}

	JSONObject register(JSONObject p) {
		String name = s(p, "UserName"), password = s(p, "Password");
		if (!phone(name)) {
			throw new Err("手机号码格式不正确");
		}
		if (user(name) != null) {
			throw new Err("该手机号已经注册");
		}
		if (!sms.containsKey(name)) {
			throw new Err("请您获取验证码");
		}
		if (password.length() < 6) {
			throw new Err("密码长度至少为6位");
		}
		sms.remove(name);
		int id = Collections.max(users.keySet()) + 1;
		JSONObject u = o("userId", id, "userName", name, "password", password, "nickName", s(p, "NickName"), "email", "", "phone", name, "tel", "",
				"birthday", "", "sex", 0, "regionId", 0, "point", 0, "balance", 0, "supplierId", defaults.getIntValue("supplierId"));
		users.put(id, u);
		return u;
	}

	String resetPassword(String userName, String code, String password) {
		JSONObject u = user(userName);
		if (u == null) {
			throw new Err("未注册的手机号！");
		}
		checkCode(userName, code);
		if (password.length() < 6) {
			throw new Err("密码长度至少为6位");
		}
		u.put("password", password);
		sms.remove(userName);
		return "修改成功";
	}

	String resetUserName(String userName, String phone, String code) {
		JSONObject u = user(userName);
		if (u == null) {
			throw new Err("用户不存在");
		}
		if (!phone(phone)) {
			throw new Err("手机号码格式不正确");
		}
		if (phone.equals(userName)) {
			throw new Err("修改的手机号和原来的手机号一致");
		}
		if (user(phone) != null) {
			throw new Err("该手机号已经注册,请更换手机号码!");
		}
		checkCode(phone, code);
		u.put("userName", phone);
		u.put("phone", phone);
		sms.remove(phone);
		return "修改成功";
	}

	String updateUser(JSONObject p) {
		JSONObject u = me(i(p, "userId"));
		if (p.containsKey("newPassword")) {
			if (!u.getString("password").equals(s(p, "password"))) {
				throw new Err("原密码错误");
			}
			if (s(p, "newPassword").length() < 6) {
				throw new Err("密码长度至少为6位");
			}
			u.put("password", s(p, "newPassword"));
			return "修改成功";
		}
		if (i(p, "regionId") != 0 && district(i(p, "regionId")) == null) {
			throw new Err("区域地址不正确");
		}
		for (String k : new String[] { "nickName", "email", "phone", "tel", "birthday" }) {
			if (p.containsKey(k)) {
				u.put(k, s(p, k));
			}
		}
		if (i(p, "regionId") != 0) {
			u.put("regionId", i(p, "regionId"));
		}
		if (p.containsKey("sex")) {
			u.put("sex", i(p, "sex"));
		}
		return "修改成功";
	}

	// ---- cart ----

	List<JSONObject> cart(int userId) {
		return carts.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	JSONObject cartLine(int userId, int itemId) {
		me(userId);
		for (JSONObject l : cart(userId)) {
			if (l.getIntValue("id") == itemId) {
				return l;
			}
		}
		throw new Err("购物车中没有该商品");
	}

	String addCart(int userId, JSONArray items) {
		if (!users.containsKey(userId)) {
			throw new Err("请先登录");
		}
		Map<JSONObject, Integer> want = new LinkedHashMap<>();
		for (JSONObject it : list(items)) {
			JSONObject p = bySku(s(it, "SKU"));
			int count = i(it, "Count");
			if (p == null) {
				throw new Err("商品不存在");
			}
			if (count <= 0) {
				continue;
			}
			if (!valid(p)) {
				throw new Err(p.getString("name") + " 已售完");
			}
			int have = 0;
			for (JSONObject l : cart(userId)) {
				have += l.getIntValue("productId") == p.getIntValue("id") ? l.getIntValue("number") : 0;
			}
			int total = want.getOrDefault(p, have) + count;
			String had = have > 0 ? ",购物车已有(" + have + ")件" : "";
			if (total > p.getIntValue("stock")) {
				throw new Err(p.getString("name") + " 库存剩余 (" + p.getIntValue("stock") + ") 件" + had + "！");
			}
			if (p.getIntValue("limit") > 0 && total > p.getIntValue("limit")) {
				throw new Err(p.getString("name") + " 单次限购数量为(" + p.getIntValue("limit") + ")件" + had + "！");
			}
			want.put(p, total);
		}
		if (want.isEmpty()) {
			throw new Err("没有选择商品");
		}
		for (Map.Entry<JSONObject, Integer> e : want.entrySet()) {
			JSONObject p = e.getKey(), line = null;
			for (JSONObject l : cart(userId)) {
				line = l.getIntValue("productId") == p.getIntValue("id") ? l : line;
			}
			if (line == null) {
				cart(userId).add(o("id", next(), "productId", p.get("id"), "number", e.getValue(), "selected", true, "addedCents", p.get("cents")));
			} else {
				line.put("number", e.getValue());
				line.put("selected", true);
			}
		}
		return "加入成功！";
	}

	JSONObject lineJson(JSONObject l) {
		JSONObject p = products.get(l.getIntValue("productId")), o = prod(p);
		o.put("id", l.get("id"));
		o.put("number", l.get("number"));
		o.put("selected", l.get("selected"));
		long diff = l.getLongValue("addedCents") - p.getLongValue("cents");
		if (valid(p) && diff != 0) {
			o.put("productStatus", diff > 0 ? 1 : 2);
			o.put("depreciate", num(Math.abs(diff)));
			o.put("unableDescription", diff > 0 ? "比加入时降价" : "比加入时涨价");
		}
		return o;
	}

	/** The selected lines that can still be bought, each as {line, product}. */
	List<JSONObject[]> selected(int userId) {
		List<JSONObject[]> l = new ArrayList<>();
		for (JSONObject c : cart(userId)) {
			JSONObject p = products.get(c.getIntValue("productId"));
			if (c.getBooleanValue("selected") && valid(p)) {
				l.add(new JSONObject[] { c, p });
			}
		}
		return l;
	}

	JSONObject cartList(int userId) {
		JSONArray a = new JSONArray();
		boolean all = true;
		for (JSONObject l : users.containsKey(userId) ? cart(userId) : new ArrayList<JSONObject>()) {
			a.add(lineJson(l));
			all &= l.getBooleanValue("selected");
		}
		long[] t = price(users.containsKey(userId) ? selected(userId) : new ArrayList<JSONObject[]>());
		return o("array", a, "selected", all && !a.isEmpty(), "productTotal", num(t[0]), "discountAmount", num(t[1]), "orderAmount", num(t[0] - t[1]));
	}

	JSONObject cartCount(int userId) {
		List<JSONObject> lines = users.containsKey(userId) ? cart(userId) : new ArrayList<JSONObject>();
		int selectedLines = 0, units = 0;
		for (JSONObject l : lines) {
			selectedLines += l.getBooleanValue("selected") ? 1 : 0;
		}
		List<JSONObject[]> sel = users.containsKey(userId) ? selected(userId) : new ArrayList<JSONObject[]>();
		for (JSONObject[] l : sel) {
			units += l[0].getIntValue("number");
		}
		long[] t = price(sel);
		return o("allCount", units, "allProductCount", lines.size(), "SelectedCount", selectedLines, "allPrice", num(t[0]), "allADPrice", num(t[0] - t[1]));
	}

	JSONObject updateCount(int userId, int itemId, int count) {
		JSONObject l = cartLine(userId, itemId), p = products.get(l.getIntValue("productId"));
		if (count < 1) {
			throw new Err("请填写大于0的数字");
		}
		if (!valid(p)) {
			throw new Err(p.getString("name") + " 已售完");
		}
		if (count > p.getIntValue("stock")) {
			throw new Err("库存剩余 (" + p.getIntValue("stock") + ") 件！");
		}
		if (p.getIntValue("limit") > 0 && count > p.getIntValue("limit")) {
			throw new Err("商品单次限购数量为(" + p.getIntValue("limit") + ")！");
		}
		l.put("number", count);
		return o("message", "修改成功", "stock", p.getIntValue("stock"));
	}

	// ---- checkout ----

	/** The order lines the client chose ({ItemId, SKU, Count, AddedPrice}), as {cart line, product}, from the user's cart. */
	List<JSONObject[]> chosen(int userId, JSONArray productList) {
		me(userId);
		List<JSONObject[]> l = new ArrayList<>();
		for (JSONObject it : list(productList)) {
			for (JSONObject c : cart(userId)) {
				if (c.getIntValue("id") == i(it, "ItemId")) {
					l.add(new JSONObject[] { c, products.get(c.getIntValue("productId")) });
				}
			}
		}
		return l;
	}

	/** {goods total, promotion discount} of the lines: saleType 0 takes salueValue tenths, saleType 1 "F-M" takes M off every F of its lines. */
	long[] price(List<JSONObject[]> lines) {
		long total = 0, discount = 0;
		Map<Integer, Long> byRule = new HashMap<>();
		for (JSONObject[] l : lines) {
			long amount = l[1].getLongValue("cents") * l[0].getIntValue("number");
			total += amount;
			JSONObject r = rule(l[1]);
			if (r != null && r.getIntValue("saleType") == 0) {
				discount += amount - Math.round(amount * Double.parseDouble(r.getString("salueValue")) / 10);
			} else if (r != null) {
				byRule.merge(r.getIntValue("id"), amount, Long::sum);
			}
		}
		for (Map.Entry<Integer, Long> e : byRule.entrySet()) {
			for (JSONObject r : list(seed.getJSONArray("rules"))) {
				if (r.getIntValue("id") == e.getKey()) {
					String[] fm = r.getString("salueValue").split("-");
					discount += e.getValue() / cents(Double.parseDouble(fm[0])) * cents(Double.parseDouble(fm[1]));
				}
			}
		}
		return new long[] { total, discount };
	}

	int couponState(JSONObject c) {
		return c.containsKey("used") ? 2 : c.getBooleanValue("frozen") ? -1 : c.getString("endDate").compareTo(now()) < 0 ? 3 : 1;
	}

	JSONObject couponJson(JSONObject c) {
		long limit = cents(c.getDoubleValue("limit"));
		return o("couponCode", c.get("code"), "couponName", c.get("name"), "className", c.get("name"), "couponPrice", c.getDoubleValue("price"),
				"limitPrice", num(limit), "limitStr", limit > 0 ? "满" + money(limit) + "元可用" : "无门槛", "endDate", c.get("endDate"), "usedDate", c.getString("used"));
	}

	JSONObject coupon(String code) {
		for (JSONObject c : coupons) {
			if (c.getString("code").equalsIgnoreCase(code)) {
				return c;
			}
		}
		return null;
	}

	/** The coupon of that code if this user may use it on goods worth net cents, else an Err with the reason. */
	JSONObject checkCoupon(int userId, String code, long net) {
		JSONObject c = coupon(code);
		if (c == null) {
			throw new Err("优惠码不存在");
		}
		if (c.getIntValue("userId") != 0 && c.getIntValue("userId") != userId) {
			throw new Err("该优惠码不属于您");
		}
		switch (couponState(c)) {
		case 2:
			throw new Err("该优惠码已使用");
		case -1:
			throw new Err("该优惠码已冻结");
		case 3:
			throw new Err("该优惠码已过期");
		default:
		}
		if (net < cents(c.getDoubleValue("limit"))) {
			throw new Err("订单金额满" + money(cents(c.getDoubleValue("limit"))) + "元才能使用该优惠码");
		}
		return c;
	}

	List<JSONObject> checkCoupons(int userId, String codes, long net) {
		List<JSONObject> l = new ArrayList<>();
		long limits = 0;
		for (String code : codes.split(",")) {
			if (!code.trim().isEmpty()) {
				JSONObject c = checkCoupon(userId, code.trim(), net);
				if (l.contains(c)) {
					throw new Err("优惠码不能重复使用");
				}
				l.add(c);
				limits += cents(c.getDoubleValue("limit"));
			}
		}
		if (l.size() > 1 && net < limits) {
			throw new Err("订单金额不足,这些优惠券不能叠加使用");
		}
		return l;
	}

	JSONArray usableCoupons(int userId, JSONArray productList) {
		long[] t = price(chosen(userId, productList));
		JSONArray a = new JSONArray();
		for (JSONObject c : coupons) {
			if (c.getIntValue("userId") == userId && couponState(c) == 1 && cents(c.getDoubleValue("limit")) <= t[0] - t[1]) {
				a.add(couponJson(c));
			}
		}
		return a;
	}

	JSONObject couponCode(int userId, String code, JSONArray productList) {
		long[] t = price(chosen(userId, productList));
		return couponJson(checkCoupon(userId, code, t[0] - t[1]));
	}

	String combine(int userId, String selectedCoupons, String current, JSONArray productList) {
		long[] t = price(chosen(userId, productList));
		checkCoupons(userId, selectedCoupons + "," + current, t[0] - t[1]);
		return "优惠券可以叠加使用";
	}

	/** {goods total, promotion discount, coupon deduction, freight}. */
	long[] totals(int userId, List<JSONObject[]> lines, List<JSONObject> used) {
		long[] t = price(lines);
		long coupon = 0;
		for (JSONObject c : used) {
			coupon += cents(c.getDoubleValue("price"));
		}
		coupon = Math.min(coupon, t[0] - t[1]);
		long rest = t[0] - t[1] - coupon;
		long freight = lines.isEmpty() || rest >= cents(defaults.getDoubleValue("freeFreightAmount")) ? 0 : cents(defaults.getDoubleValue("freight"));
		return new long[] { t[0], t[1], coupon, freight };
	}

	JSONObject payment(long[] t) {
		long pay = t[0] - t[1] - t[2] + t[3];
		return o("productTotal", num(t[0]), "discountAmount", num(t[1]), "couponAmount", num(t[2]), "orderFreight", num(t[3]), "orderAmount", num(pay),
				"orderTotal", num(pay), "productprice", money(t[0]), "yunfei", money(t[3]), "returnprice", money(t[1] + t[2]), "orderprice", money(pay));
	}

	JSONObject amount(int userId, JSONArray productList, String codes) {
		List<JSONObject[]> lines = chosen(userId, productList);
		long[] t = price(lines);
		return payment(totals(userId, lines, checkCoupons(userId, codes, t[0] - t[1])));
	}

	/** Gift products the lines earn: a product with gift {buy, id, num} gives num of product id for every buy units. */
	JSONObject gifts(int userId, JSONArray productList) {
		JSONArray given = new JSONArray(), missing = new JSONArray();
		for (Map.Entry<JSONObject, Integer> e : giftCounts(chosen(userId, productList)).entrySet()) {
			JSONObject g = giftJson(e.getKey(), e.getValue());
			(e.getKey().getIntValue("stock") >= e.getValue() ? given : missing).add(g);
		}
		return o("productList", given, "couponList", new JSONArray(), "notStockProdList", missing);
	}

	Map<JSONObject, Integer> giftCounts(List<JSONObject[]> lines) {
		Map<JSONObject, Integer> m = new LinkedHashMap<>();
		for (JSONObject[] l : lines) {
			JSONObject g = l[1].getJSONObject("gift");
			if (g != null && l[0].getIntValue("number") >= g.getIntValue("buy")) {
				m.merge(products.get(g.getIntValue("id")), l[0].getIntValue("number") / g.getIntValue("buy") * g.getIntValue("num"), Integer::sum);
			}
		}
		return m;
	}

	JSONObject giftJson(JSONObject p, int n) {
		JSONObject o = prod(p);
		o.put("number", n);
		o.put("saleprice", "0.00");
		o.put("producttype", 2);
		o.put("discountRule", new JSONArray());
		return o;
	}

	/** An order line: itemid, the product, the count and the price paid (0 for gifts, producttype 2). */
	JSONObject line(JSONObject p, int number, boolean gift) {
		return o("itemid", next(), "productId", p.get("id"), "number", number, "cents", gift ? 0L : p.getLongValue("cents"), "gift", gift);
	}

	JSONObject order(int id, String code, JSONObject u, String time, JSONObject address, List<JSONObject> lines, long[] t, String codes, String status) {
		JSONArray follows = new JSONArray();
		follows.add(o("time", time, "operation", "订单已提交", "createduser", u.getString("userName")));
		if ("Complete".equals(status)) {
			follows.add(o("time", time, "operation", "订单已完成", "createduser", "系统"));
		}
		return o("id", id, "code", code, "userId", u.get("userId"), "time", time, "status", status, "address", addressJson(address), "lines", lines,
				"totals", new JSONArray(java.util.Arrays.<Object>asList(t[0], t[1], t[2], t[3])), "coupons", codes, "follows", follows);
	}

	Object submit(JSONObject p) {
		int userId = i(p, "userId");
		if (!users.containsKey(userId)) {
			throw new Err(o("failedMessage", LOGIN));
		}
		JSONObject u = users.get(userId), address = addresses.get(i(p, "shipId"));
		if (address == null || address.getIntValue("userId") != userId || i(p, "regionId") == 0) {
			throw new Err(o("failedMessage", "请选择收货地址"));
		}
		if (i(p, "shipTypeId") != defaults.getIntValue("defaultShipId") || i(p, "paymentId") != defaults.getIntValue("defaultPayId")) {
			throw new Err(o("failedMessage", "支付方式或收货方式不正确,请联系管理员"));
		}
		List<JSONObject[]> lines = chosen(userId, a(p, "productList"));
		if (lines.isEmpty()) {
			return "NOSHOPPINGCARTINFO";
		}
		JSONArray noStock = new JSONArray(), overLimit = new JSONArray();
		int units = 0;
		for (JSONObject[] l : lines) {
			int n = l[0].getIntValue("number"), limit = l[1].getIntValue("limit");
			units += n;
			if (!valid(l[1]) || n > l[1].getIntValue("stock")) {
				noStock.add(o("failedMessage", l[1].getString("name") + " 库存剩余 (" + l[1].getIntValue("stock") + ") 件", "stockcount", l[1].get("stock")));
			} else if (limit > 0 && n > limit) {
				overLimit.add(o("failedMessage", l[1].getString("name") + " 单次限购数量为(" + limit + ")", "stockcount", limit));
			}
		}
		if (!noStock.isEmpty()) {
			throw new Err(o("notStockList", noStock));
		}
		if (!overLimit.isEmpty()) {
			throw new Err(o("limitList", overLimit));
		}
		if (units < defaults.getIntValue("minCount")) {
			throw new Err(o("failedMessage", "有效商品总数少于(" + defaults.getIntValue("minCount") + ")件,请增加数量！"));
		}
		long[] t0 = price(lines);
		List<JSONObject> used;
		try {
			used = checkCoupons(userId, s(p, "couponCode"), t0[0] - t0[1]);
		} catch (Err e) {
			throw new Err(o("failedMessage", e.v));
		}
		List<JSONObject> orderLines = new ArrayList<>();
		for (JSONObject[] l : lines) {
			orderLines.add(line(l[1], l[0].getIntValue("number"), false));
		}
		Map<JSONObject, Integer> earned = giftCounts(lines);
		for (JSONObject g : list(a(p, "GiftInfo"))) {
			JSONObject gp = products.get(i(g, "Id"));
			int n = Math.min(i(g, "Number"), earned.getOrDefault(gp, 0));
			if (gp != null && n > 0 && gp.getIntValue("stock") >= n) {
				orderLines.add(line(gp, n, true));
			}
		}
		String time = now();
		int id = next();
		JSONObject order = order(id, "DS" + time.substring(0, 10).replace("-", "") + id, u, time, address, orderLines, totals(userId, lines, used),
				s(p, "couponCode"), "UnHandle");
		orders.add(order);
		for (JSONObject l : orderLines) {
			JSONObject pr = products.get(l.getIntValue("productId"));
			pr.put("stock", pr.getIntValue("stock") - l.getIntValue("number"));
			pr.put("sales", pr.getIntValue("sales") + l.getIntValue("number"));
		}
		for (JSONObject[] l : lines) {
			cart(userId).remove(l[0]);
		}
		for (JSONObject c : used) {
			c.put("used", time);
			c.put("userId", userId);
			c.put("orderId", id);
		}
		return o("orderid", id, "orderCode", order.get("code"), "allprice", payment(totals(order)).get("orderprice"), "paymenttype", defaults.get("payTypeName"),
				"time", time, "status", "UnHandle", "statusstr", statusText("UnHandle"));
	}

	static long[] totals(JSONObject order) {
		JSONArray t = order.getJSONArray("totals");
		return new long[] { t.getLongValue(0), t.getLongValue(1), t.getLongValue(2), t.getLongValue(3) };
	}

	static String statusText(String status) {
		switch (status) {
		case "UnHandle":
			return "待处理";
		case "Handling":
			return "处理中";
		case "Complete":
			return "已完成";
		case "Cancel":
			return "已取消";
		default:
			return "已锁定";
		}
	}

	JSONObject activeReturn(int orderId) {
		for (JSONObject r : returns) {
			if (r.getIntValue("orderId") == orderId && !"-1".equals(r.getString("status"))) {
				return r;
			}
		}
		return null;
	}

	JSONObject orderLineJson(JSONObject l, int number) {
		JSONObject o = prod(products.get(l.getIntValue("productId")));
		o.put("itemid", l.get("itemid"));
		o.put("number", number);
		o.put("stockcount", number);
		o.put("saleprice", money(l.getLongValue("cents")));
		o.put("producttype", l.getBooleanValue("gift") ? 2 : o.get("producttype"));
		return o;
	}

	JSONObject orderJson(JSONObject order, boolean full) {
		String status = order.getString("status");
		JSONArray pics = new JSONArray(), lines = new JSONArray();
		for (JSONObject l : list(order.getJSONArray("lines"))) {
			pics.add(products.get(l.getIntValue("productId")).get("pic"));
			lines.add(orderLineJson(l, l.getIntValue("number")));
		}
		JSONObject o = o("orderid", order.get("id"), "orderCode", order.get("code"), "time", order.get("time"), "status", status, "statusstr", statusText(status),
				"flag", "UnHandle".equals(status) ? "1" : "Complete".equals(status) ? "3" : "2", "allprice", payment(totals(order)).get("orderprice"),
				"paymenttype", defaults.get("payTypeName"), "pics", pics, "isreturn", "Complete".equals(status) && activeReturn(order.getIntValue("id")) == null);
		if (full) {
			o.put("address_info", order.get("address"));
			o.put("payment_info", payment(totals(order)));
			o.put("order_follows", order.get("follows"));
			o.put("productlist", lines);
		}
		return o;
	}

	JSONObject order(int userId, int id) {
		for (JSONObject o : orders) {
			if (o.getIntValue("id") == id && o.getIntValue("userId") == userId) {
				return o;
			}
		}
		return null;
	}

	JSONArray orderList(int userId, int page, int size, boolean completed) {
		me(userId);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : orders) {
			if (o.getIntValue("userId") == userId && (!completed || "Complete".equals(o.getString("status")))) {
				l.add(0, o);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject o : page(l, page, size > 0 ? size : 10)) {
			a.add(orderJson(o, true));
		}
		return a;
	}

	JSONObject orderDetail(int userId, int id) {
		JSONObject o = order(userId, id);
		return o == null ? null : orderJson(o, true);
	}

	String cancelOrder(int userId, int id) {
		JSONObject o = order(userId, id);
		if (o == null || !"UnHandle".equals(o.getString("status"))) {
			throw new Err("订单状态不可取消");
		}
		o.put("status", "Cancel");
		o.getJSONArray("follows").add(o("time", now(), "operation", "订单已取消", "createduser", users.get(userId).getString("userName")));
		for (JSONObject l : list(o.getJSONArray("lines"))) {
			JSONObject p = products.get(l.getIntValue("productId"));
			p.put("stock", p.getIntValue("stock") + l.getIntValue("number"));
			p.put("sales", p.getIntValue("sales") - l.getIntValue("number"));
		}
		for (JSONObject c : coupons) {
			if (c.getIntValue("orderId") == id) {
				c.remove("used");
				c.remove("orderId");
			}
		}
		return "取消成功";
	}

	// ---- returns ----

	JSONObject applyReturn(int orderId, JSONArray items, String content) {
		JSONObject order = null;
		for (JSONObject o : orders) {
			order = o.getIntValue("id") == orderId ? o : order;
		}
		if (order == null || !"Complete".equals(order.getString("status"))) {
			throw new Err("订单未完成,不能申请退货");
		}
		if (activeReturn(orderId) != null) {
			throw new Err("本订单已经申请退货");
		}
		if (content.length() < 10) {
			throw new Err("描述内容太少");
		}
		JSONArray picked = new JSONArray();
		for (JSONObject it : list(items)) {
			JSONObject line = null;
			for (JSONObject l : list(order.getJSONArray("lines"))) {
				line = l.getLongValue("itemid") == it.getLongValue("itemId") && !l.getBooleanValue("gift") ? l : line;
			}
			if (line == null || i(it, "count") < 1 || i(it, "count") > line.getIntValue("number")) {
				throw new Err("退货商品数量不正确");
			}
			picked.add(o("line", line, "count", i(it, "count")));
		}
		if (picked.isEmpty()) {
			throw new Err("请选择退货商品");
		}
		String time = now();
		int id = next();
		JSONObject u = users.get(order.getIntValue("userId"));
		JSONArray follows = new JSONArray();
		follows.add(o("time", time, "operation", "提交退货申请：" + content, "createduser", u.getString("userName")));
		JSONObject r = o("id", id, "code", "TH" + time.substring(0, 10).replace("-", "") + id, "orderId", orderId, "userId", u.get("userId"), "time", time,
				"status", "1", "items", picked, "content", content, "follows", follows);
		returns.add(r);
		return returnJson(r, false);
	}

	static String returnText(String status) {
		return "1".equals(status) ? "待审核" : "-1".equals(status) ? "已取消" : "已完成";
	}

	JSONObject returnJson(JSONObject r, boolean full) {
		JSONArray pics = new JSONArray(), lines = new JSONArray();
		for (JSONObject it : list(r.getJSONArray("items"))) {
			JSONObject l = it.getJSONObject("line");
			pics.add(products.get(l.getIntValue("productId")).get("pic"));
			lines.add(orderLineJson(l, it.getIntValue("count")));
		}
		String code = "";
		for (JSONObject o : orders) {
			code = o.getIntValue("id") == r.getIntValue("orderId") ? o.getString("code") : code;
		}
		JSONObject o = o("returnid", r.get("id"), "returncode", r.get("code"), "orderid", r.get("orderId"), "orderCode", code, "time", r.get("time"),
				"status", r.get("status"), "statusstr", returnText(r.getString("status")), "pics", pics, "productlist", lines);
		if (full) {
			o.put("order_follows", r.get("follows"));
		}
		return o;
	}

	JSONArray returnList(int userId, int page, int size) {
		me(userId);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : returns) {
			if (r.getIntValue("userId") == userId) {
				l.add(0, r);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject r : page(l, page, size > 0 ? size : 30)) {
			a.add(returnJson(r, false));
		}
		return a;
	}

	JSONObject returnDetail(int id) {
		for (JSONObject r : returns) {
			if (r.getIntValue("id") == id) {
				return returnJson(r, true);
			}
		}
		return null;
	}

	String cancelReturn(int userId, int id) {
		for (JSONObject r : returns) {
			if (r.getIntValue("id") == id && r.getIntValue("userId") == userId && "1".equals(r.getString("status"))) {
				r.put("status", "-1");
				r.getJSONArray("follows").add(o("time", now(), "operation", "取消退货申请", "createduser", users.get(userId).getString("userName")));
				return "取消成功";
			}
		}
		throw new Err("该退货申请不可取消");
	}

	// ---- addresses ----

	JSONObject addressJson(JSONObject a) {
		JSONObject d = district(a.getIntValue("regionId"));
		return o("id", a.get("id"), "userId", a.get("userId"), "name", a.get("name"), "phone", a.get("phone"), "regionId", a.get("regionId"),
				"addressArea", d == null ? "" : d.get("province") + " " + d.get("city") + " " + d.get("district"), "areaDetail", a.get("areaDetail"),
				"lineId", a.getIntValue("lineId"), "hasDefault", a.getBooleanValue("hasDefault"));
	}

	JSONArray addressList(int userId, int page, int size) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : addresses.values()) {
			if (a.getIntValue("userId") == userId) {
				l.add(a.getBooleanValue("hasDefault") ? 0 : l.size(), a);
			}
		}
		JSONArray r = new JSONArray();
		for (JSONObject a : page(l, Math.max(page, 1), size)) {
			r.add(addressJson(a));
		}
		return r;
	}

	JSONArray saveAddress(JSONObject a, int userId, JSONObject p) {
		me(userId);
		if (s(p, "name").isEmpty()) {
			throw new Err("收货人不能为空");
		}
		if (!phone(s(p, "celphone"))) {
			throw new Err("请输入正确的手机号");
		}
		if (district(i(p, "areaid")) == null) {
			throw new Err("请选择所在区域");
		}
		if (s(p, "areadetail").isEmpty()) {
			throw new Err("详细地址不能为空");
		}
		if (a == null) {
			if (p.containsKey("id")) {
				throw new Err("地址不存在");
			}
			a = o("id", next(), "userId", userId, "hasDefault", addressList(userId, 1, 1).isEmpty(), "lineId", i(p, "lineid"));
			addresses.put(a.getIntValue("id"), a);
		} else if (a.getIntValue("userId") != userId) {
			throw new Err("地址不存在");
		}
		a.put("name", s(p, "name"));
		a.put("phone", s(p, "celphone"));
		a.put("regionId", i(p, "areaid"));
		a.put("areaDetail", s(p, "areadetail"));
		return addressList(userId, 1, 50);
	}

	String deleteAddress(int userId, int id) {
		JSONObject a = addresses.get(id);
		if (a == null || a.getIntValue("userId") != userId) {
			throw new Err("地址不存在");
		}
		addresses.remove(id);
		if (a.getBooleanValue("hasDefault")) {
			for (JSONObject b : addresses.values()) {
				if (b.getIntValue("userId") == userId) {
					b.put("hasDefault", true);
					break;
				}
			}
		}
		return "删除成功";
	}

	String defaultAddress(int userId, int id) {
		JSONObject a = addresses.get(id);
		if (a == null || a.getIntValue("userId") != userId) {
			throw new Err("地址不存在");
		}
		for (JSONObject b : addresses.values()) {
			if (b.getIntValue("userId") == userId) {
				b.put("hasDefault", b == a);
			}
		}
		return "设置成功";
	}

	// ---- favourites ----

	JSONObject fav(int userId, int productId) {
		for (JSONObject f : favs) {
			if (f.getIntValue("userId") == userId && f.getIntValue("productId") == productId) {
				return f;
			}
		}
		return null;
	}

	String addFav(int userId, int productId) {
		me(userId);
		if (!products.containsKey(productId)) {
			throw new Err("商品不存在");
		}
		if (fav(userId, productId) != null) {
			return "hasFav";
		}
		favs.add(o("id", next(), "userId", userId, "productId", productId, "time", now()));
		return "success";
	}

	JSONArray favList(int userId, int page, int size, boolean valid) {
		me(userId);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : favs) {
			if (f.getIntValue("userId") == userId && valid(products.get(f.getIntValue("productId"))) == valid) {
				l.add(0, f);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject f : page(l, page, size > 0 ? size : 10)) {
			JSONObject o = prod(products.get(f.getIntValue("productId")));
			o.put("favoriteId", f.get("id"));
			o.put("number", 0);
			a.add(o);
		}
		return a;
	}

	String cancelFavs(int userId, List<Integer> ids) {
		me(userId);
		if (!favs.removeIf(f -> f.getIntValue("userId") == userId && ids.contains(f.getIntValue("id")))) {
			throw new Err("移除失败");
		}
		return "删除成功";
	}

	// ---- coupons and points ----

	JSONArray myCoupons(int userId, int page, int size, int type) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : coupons) {
			if (c.getIntValue("userId") == userId && couponState(c) == type) {
				l.add(c);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject c : page(l, page, size)) {
			a.add(couponJson(c));
		}
		return a;
	}

	JSONArray couponRules() {
		JSONArray a = new JSONArray();
		for (JSONObject r : list(seed.getJSONArray("couponRules"))) {
			a.add(o("cuponId", r.get("cuponId"), "name", r.get("name"), "needpoint", r.get("needpoint")));
		}
		return a;
	}

	/** Refusals come back as success with the reason, the way the client tells them from "ok". */
	String exchange(int userId, int ruleId) {
		JSONObject u = users.get(userId), rule = null;
		for (JSONObject r : list(seed.getJSONArray("couponRules"))) {
			rule = r.getIntValue("cuponId") == ruleId ? r : rule;
		}
		if (u == null) {
			return "请先登录";
		}
		if (rule == null) {
			return "兑换规则不存在";
		}
		int need = rule.getIntValue("needpoint");
		if (u.getIntValue("point") < need) {
			return "您的积分不足！";
		}
		u.put("point", u.getIntValue("point") - need);
		String name = rule.getString("name");
		coupons.add(o("code", "EX" + next() + (100 + random.nextInt(900)), "userId", userId, "name", name.replaceAll("\\(.*", ""), "price", rule.get("price"),
				"limit", rule.get("limit"), "endDate", later(rule.getIntValue("days"))));
		integrals.add(o("userId", userId, "time", now(), "type", "1", "typeStr", "积分兑换", "describe", "兑换" + name, "integralvalue", need));
		return "ok";
	}

	JSONArray integralList(int userId, int page, int size) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : integrals) {
			if (r.getIntValue("userId") == userId) {
				l.add(0, o("time", r.get("time"), "type", r.get("type"), "typeStr", r.get("typeStr"), "describe", r.get("describe"), "integralvalue", r.get("integralvalue")));
			}
		}
		return new JSONArray(new ArrayList<Object>(page(l, page, size)));
	}

	/** The web coupon page: a logged-in user collects coupon idx of activity id once. */
	String collect(int userId, int id, int idx) {
		if (!users.containsKey(userId)) {
			return "登录状态错误，请登录";
		}
		for (JSONObject act : list(seed.getJSONArray("activityCoupons"))) {
			List<JSONObject> l = list(act.getJSONArray("coupons"));
			if (act.getIntValue("id") == id && idx >= 0 && idx < l.size()) {
				String source = id + "-" + idx;
				for (JSONObject c : coupons) {
					if (c.getIntValue("userId") == userId && source.equals(c.getString("source"))) {
						return "您已经领取过该优惠券";
					}
				}
				JSONObject c = l.get(idx);
				coupons.add(o("code", "AC" + next() + (100 + random.nextInt(900)), "userId", userId, "name", c.get("name"), "price", c.get("price"),
						"limit", c.get("limit"), "endDate", later(c.getIntValue("days")), "source", source));
				return "领取成功";
			}
		}
		return "优惠券不存在";
	}
}
