// Stands in for the app's shop server: JSON-RPC 2.0 at /rpc (methods in Shop), the web pages the app's web views
// open (/m/actlist, /m/banner/<id>, /home/activity) and a placeholder picture for /Upload/... and /ueditor/net/upload/...
// Started by hand with `mvn -q compile exec:java -Dexec.mainClass=shopserver.ShopServer`, or by tests with start(port).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopServer {
	static final String SEED = "stubs/shopserver/seed.json";
	// The running server is also registered JVM-wide, so that a test class loader other than the one
	// that started it can stop it and take the port.
	static final String KEY = "shopserver.stop.";
	private static ShopServer running;
	private static byte[] png;
	private final HttpServer http;
	private final Shop shop;
	private final int port;
	private final Map<String, Boolean> failing = new HashMap<>();

	private ShopServer(int port) throws IOException {
		this.port = port;
		shop = new Shop("http://127.0.0.1:" + port, seedText());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server on 127.0.0.1:port, or returns the one already running. */
	public static synchronized ShopServer start(int port) throws IOException {
		if (running == null) {
			Object other = System.getProperties().get(KEY + port);
			if (other instanceof Runnable) {
				((Runnable) other).run();
			}
			running = new ShopServer(port);
			System.getProperties().put(KEY + port, (Runnable) running::stop);
		}
		return running;
	}

	/** Back to the seed data: users, carts, orders, stock, coupons, codes and version as seeded. */
	public void reset() throws IOException {
		String text = seedText();
		synchronized (shop) {
			shop.load(text);
			failing.clear();
		}
	}

	public void stop() {
		synchronized (ShopServer.class) {
			http.stop(0);
			System.getProperties().remove(KEY + port);
			if (running == this) {
				running = null;
			}
		}
	}

	/** The last SMS code GetMsgCode issued for that phone and not yet used, or null. */
	public String lastSmsCode(String phone) {
		synchronized (shop) {
			return shop.sms.get(phone);
		}
	}

	/** The version checkVersion reports (until the next reset). */
	public void setVersion(int versionCode, String versionName, boolean forceUpdate, String content) {
		synchronized (shop) {
			shop.version.put("versionCode", versionCode);
			shop.version.put("versionName", versionName);
			shop.version.put("forceUpdate", forceUpdate);
			shop.version.put("content", content);
		}
	}

	/** The stock and purchase limit (0: none) of a product (until the next reset). */
	public void setStock(int productId, int stock, int limit) {
		synchronized (shop) {
			shop.products.get(productId).put("stock", stock);
			shop.products.get(productId).put("limit", limit);
		}
	}

	/** Sets one field of a product's seed entry, such as "spec" or "bigPic" (until the next reset). */
	public void setProduct(int productId, String key, Object value) {
		synchronized (shop) {
			shop.products.get(productId).put(key, value);
		}
	}

	/** The next call of method fails (until the next reset): with status "error" when business, else as a JSON-RPC error. */
	public void failNext(String method, boolean business) {
		synchronized (shop) {
			failing.put(method, business);
		}
	}

	public static void main(String[] args) throws IOException {
		String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"interface_address\">\\s*http://[^:/]+:(\\d+)").matcher(settings);
		if (!m.find()) {
			throw new IOException("no port in the interface_address of src/main/res/values/settings.xml");
		}
		start(Integer.parseInt(m.group(1)));
		System.out.println("shop server stand-in on http://127.0.0.1:" + m.group(1) + "/rpc (seed users 13800000000/123456, ds365test/123456)");
	}

	static String seedText() throws IOException {
		return new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (path.equals("/rpc") && "POST".equals(ex.getRequestMethod())) {
				send(ex, 200, "application/json; charset=utf-8", rpc(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/Upload/") || path.startsWith("/ueditor/net/upload/")) {
				send(ex, 200, "image/png", png());
			} else if (path.equals("/m/actlist")) {
				JSONObject act = shop.seed.getJSONObject("activity");
				page(ex, act.getString("title"), act.getJSONArray("products").toJavaList(Integer.class), q);
			} else if (path.startsWith("/m/banner/") && pageOf(path.substring(10)) != null) {
				JSONObject pg = pageOf(path.substring(10));
				page(ex, pg.getString("title"), pg.getJSONArray("products").toJavaList(Integer.class), q);
			} else if (path.startsWith("/home/activity")) {
				if ("POST".equals(ex.getRequestMethod())) {
					q.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
				}
				coupons(ex, path.endsWith("/get"), q);
			} else {
				send(ex, 404, "text/html; charset=utf-8", html("页面不存在", "<p>404 页面不存在</p>"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	String rpc(String body) {
		JSONObject reply = new JSONObject(true), req;
		reply.put("jsonrpc", "2.0");
		try {
			req = JSON.parseObject(body);
		} catch (RuntimeException e) {
			req = null;
		}
		if (req == null || !(req.get("method") instanceof String)) {
			reply.put("id", req == null ? null : req.get("id"));
			reply.put("error", Shop.o("code", -32700, "message", "Parse error or no method"));
		} else {
			reply.put("id", req.get("id"));
			JSONObject params = req.get("params") instanceof JSONObject ? req.getJSONObject("params") : new JSONObject();
			synchronized (shop) {
				try {
					if (failing.containsKey(req.getString("method"))) {
						throw failing.remove(req.getString("method")) ? new Shop.Err("服务器繁忙") : new IllegalStateException("failed by the test");
					}
					Object r = shop.call(req.getString("method"), params);
					if (r == Shop.NONE) {
						reply.put("error", Shop.o("code", -32601, "message", "Method not found: " + req.getString("method")));
					} else {
						reply.put("result", Shop.o("status", "success", "result", r));
					}
				} catch (Shop.Err e) {
					reply.put("result", Shop.o("status", "error", "result", e.v));
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply.put("error", Shop.o("code", -32602, "message", e.toString()));
				}
			}
		}
		return JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> form(String text) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String kv : text == null ? new String[0] : text.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	static int num(String t) {
		try {
			return Integer.parseInt(t.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	JSONObject pageOf(String id) {
		for (JSONObject pg : Shop.list(shop.seed.getJSONArray("pages"))) {
			if (pg.getIntValue("id") == num(id)) {
				return pg;
			}
		}
		return null;
	}

	/** A product page: each product links to its native detail and to the app's add/remove tally. */
	void page(HttpExchange ex, String title, List<Integer> ids, Map<String, String> q) throws IOException {
		StringBuilder b = new StringBuilder();
		if (q.containsKey("appUserId")) {
			b.append("<p>欢迎您，会员 ").append(num(q.get("appUserId"))).append("</p>");
		}
		synchronized (shop) {
			for (int id : ids) {
				JSONObject p = shop.products.get(id);
				if (p == null || !shop.onSale(p)) {
					continue;
				}
				String price = Shop.money(p.getLongValue("cents")), add = p.getString("sku") + "|1|" + price, sub = p.getString("sku") + "|-1|" + price;
				b.append("<div class=\"product\"><a href=\"app:ProductDetail/").append(id).append("\"><img src=\"").append(p.getString("pic").replace("{0}", "T175X228_"))
						.append("\" width=\"88\"/>").append(p.getString("name")).append("</a> ￥").append(price);
				if (shop.valid(p)) {
					b.append(" <a href=\"app:AddCart/").append(add).append("\">＋</a> <a href=\"app:AddCart/").append(sub).append("\">－</a>");
				} else {
					b.append(" 已售完");
				}
				b.append("</div>");
			}
		}
		send(ex, 200, "text/html; charset=utf-8", html(title, b.toString()));
	}

	/** The coupon activity page (form POST UserId=...), and /home/activity/get that collects one coupon. */
	void coupons(HttpExchange ex, boolean collect, Map<String, String> q) throws IOException {
		int id = q.containsKey("id") ? num(q.get("id")) : 1, userId = num(q.getOrDefault("UserId", q.getOrDefault("appUserId", "")));
		JSONObject act = null;
		for (JSONObject a : Shop.list(shop.seed.getJSONArray("activityCoupons"))) {
			act = a.getIntValue("id") == id ? a : act;
		}
		if (act == null) {
			send(ex, 404, "text/html; charset=utf-8", html("页面不存在", "<p>活动不存在</p>"));
			return;
		}
		StringBuilder b = new StringBuilder();
		if (collect) {
			synchronized (shop) {
				b.append("<p class=\"message\">").append(shop.collect(userId, id, num(q.getOrDefault("idx", "")))).append("</p>");
			}
		}
		List<JSONObject> list = Shop.list(act.getJSONArray("coupons"));
		for (int k = 0; k < list.size(); k++) {
			JSONObject c = list.get(k);
			b.append("<form method=\"post\" action=\"/home/activity/get?id=").append(id).append("&amp;idx=").append(k).append("\"><input type=\"hidden\" name=\"UserId\" value=\"")
					.append(userId).append("\"/>").append(c.getString("name")).append(" <button type=\"submit\">立即领取</button></form>");
		}
		send(ex, 200, "text/html; charset=utf-8", html(act.getString("title"), b.toString()));
	}

	/** A 16x16 solid orange PNG, written by hand. */
	static synchronized byte[] png() throws IOException {
		if (png == null) {
			byte[] raw = new byte[16 * (1 + 16 * 3)];
			for (int y = 0; y < 16; y++) {
				for (int x = 0; x < 16; x++) {
					int o = y * 49 + 1 + x * 3;
					raw[o] = (byte) 0xF5;
					raw[o + 1] = (byte) 0x8A;
					raw[o + 2] = (byte) 0x1F;
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			byte[] z = new byte[1024];
			int n = d.deflate(z);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", java.util.Arrays.copyOf(z, n));
			chunk(out, "IEND", new byte[0]);
			png = out.toByteArray();
		}
		return png;
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
