/*
 * Stands in for the shop back-end behind NetUrl.ONLINE_HOST (http://app.shop.example/api/), which can't be had.
 * A small working replacement on 127.0.0.1: it answers the app's requests under /api/<module>/<action> from
 * stubs/shop-server/seed.json and keeps what requests change while it runs; /img/<name> serves generated PNGs
 * (and uploaded avatars). Payment is billing: nothing here ever marks an order paid.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final JSONObject db;
	private final Map<String, String> tokens = new HashMap<>();     // token -> user_id
	private final Map<String, String> codes = new HashMap<>();      // type|phone -> sms code
	private final Map<String, String> lastCodes = new HashMap<>();  // phone -> last sms code
	private final Set<String> verifiedPhones = new HashSet<>();     // phones checked by an "auto" code
	private final Map<String, byte[]> images = new HashMap<>();
	private final Random random = new Random();

	private static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		String uid, client;
		boolean stale;

		/** A parameter; "" and "0" read as absent. */
		String s(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() || v.equals("0") || v.equals("null") ? null : v;
		}

		int i(String k, int def) {
			try { return Integer.parseInt(s(k).trim()); } catch (Exception e) { return def; }
		}

		double d(String k) {
			try { return Double.parseDouble(s(k).trim()); } catch (Exception e) { return 0; }
		}
	}

	private static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String msg) { super(msg); this.status = status; }
	}

	private ShopServer(int port, JSONObject seed) throws IOException {
		db = seed;
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shop-server"); t.setDaemon(true); return t; });
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on port (0 = a free port) with stubs/shop-server/seed.json under the working directory. */
	public static ShopServer start(int port) {
		try {
			String seed = new String(Files.readAllBytes(Paths.get("stubs/shop-server/seed.json")), StandardCharsets.UTF_8);
			return new ShopServer(port, new JSONObject(seed));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("shop server: " + e, e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public String host() { return "http://127.0.0.1:" + port() + "/api/"; }

	private String cdn() { return "http://127.0.0.1:" + port() + "/img/"; }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	public synchronized String lastSmsCode(String phone) { return lastCodes.get(phone); }

	/** A copy of one table of the data as it is now (seed plus what requests changed). */
	public synchronized JSONArray rows(String table) {
		try { return new JSONArray(db.getJSONArray(table).toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
	}

	public static void main(String[] args) {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[shop-server] listening on " + s.host());
	}

	// ---- transport ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				byte[] img = image(path.substring(5));
				send(ex, img == null ? 404 : 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", img == null ? new byte[0] : img);
				return;
			}
			if (!path.startsWith("/api/")) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = parse(ex);
			String action = path.substring(5).replaceAll("^/+|/+$", "");
			Object reply;
			synchronized (this) {
				reply = action.startsWith("payment/") && !action.equals("payment/unipaysubmit") || action.equals("help/content")
						? page(action, r) : api(action, r);
			}
			boolean html = reply instanceof String;
			send(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
					reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(body, ct, r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		String uid = header(ex, "UID"), token = header(ex, "ACCESSTOKEN");
		r.client = header(ex, "CLIENTID");
		if (uid != null && token != null && uid.equals(tokens.get(token))) {
			r.uid = uid;
		} else {
			r.stale = uid != null || token != null;
		}
		return r;
	}

	private static String header(HttpExchange ex, String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	private static void multipart(byte[] body, String ct, Req r) {
		String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (int at = s.indexOf(b); at >= 0; ) {
			int head = at + b.length() + 2, gap = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + b, head);
			if (gap < 0 || end < 0) break;
			String h = s.substring(head, gap);
			Matcher m = name.matcher(h);
			if (m.find()) {
				byte[] v = Arrays.copyOfRange(body, gap + 4, end);
				if (h.contains("filename=")) r.files.put(m.group(1), v);
				else r.p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
			}
			at = end + 2;
		}
	}

	private JSONObject api(String action, Req r) throws Exception {
		JSONObject out = new JSONObject();
		try {
			Object data = call(action, r);
			out.put("status", 200);
			out.put("data", data);
			if (action.equals("address/save")) {
				for (Iterator<String> k = ((JSONObject) data).keys(); k.hasNext(); ) {
					String key = k.next();
					out.put(key, ((JSONObject) data).get(key));
				}
			}
		} catch (Fail f) {
			out.put("status", f.status);
			out.put("error_detail", f.getMessage());
		} catch (NumberFormatException e) {
			out.put("status", 400);
			out.put("error_detail", "参数错误");
		}
		out.put("cdn_domain", cdn());
		return out;
	}

	// ---- helpers on the data ----

	private static long now() { return System.currentTimeMillis() / 1000; }

	private JSONArray arr(String name) throws JSONException { return db.getJSONArray(name); }

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private JSONObject find(String table, String key, String val) throws JSONException {
		for (JSONObject o : list(arr(table))) if (o.optString(key).equals(val)) return o;
		return null;
	}

	private void remove(String table, JSONObject row) throws JSONException {
		JSONArray a = arr(table);
		for (int i = 0; i < a.length(); i++) if (a.opt(i) == row) { a.remove(i); return; }
	}

	private int nextId(String table, String key) throws JSONException {
		int max = 0;
		for (JSONObject o : list(arr(table))) max = Math.max(max, o.optInt(key));
		return max + 1;
	}

	private static JSONArray page(List<JSONObject> rows, int from, int size) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(rows.size(), from + size); i++) a.put(rows.get(i));
		return a;
	}

	/** The caller's user id; 10001 when the UID/ACCESSTOKEN pair is sent but not a live login. */
	private static String user(Req r) {
		if (r.uid != null) return r.uid;
		if (r.stale) throw new Fail(10001, "登录已过期，请重新登录");
		throw new Fail(401, "请先登录");
	}

	/** Owner of a cart or favourites: the user, else the device (CLIENTID). */
	private static String owner(Req r) {
		if (r.uid != null || r.stale) return "u" + user(r);
		if (r.client != null) return "c" + r.client;
		throw new Fail(401, "请先登录");
	}

	private static String need(Req r, String k, String msg) {
		String v = r.s(k);
		if (v == null) throw new Fail(400, msg);
		return v;
	}

	private JSONObject userRow(String uid) throws JSONException { return find("users", "user_id", uid); }

	private JSONObject goods(String id) throws JSONException {
		JSONObject g = id == null ? null : find("goods", "goods_id", id);
		if (g == null) throw new Fail(404, "商品不存在");
		return g;
	}

	private JSONObject glass(int id) throws JSONException {
		if (id == 0) return null;
		JSONObject gl = find("glasses", "glass_id", "" + id);
		if (gl == null) throw new Fail(404, "镜片不存在");
		return gl;
	}

	private static int stock(JSONObject g) {
		int n = 0;
		for (JSONObject m : list(g.optJSONArray("models"))) n += m.optInt("stock");
		return n;
	}

	private static void changeStock(JSONObject g, int qty) throws JSONException {
		for (JSONObject m : list(g.optJSONArray("models"))) {
			int take = qty > 0 ? Math.min(qty, m.optInt("stock")) : qty;
			m.put("stock", m.optInt("stock") - take);
			if ((qty -= take) == 0) return;
		}
	}

	private String cateName(JSONObject g) throws JSONException { return db.getJSONObject("cates").optString(g.optString("cate_id")); }

	private String brandName(JSONObject g) throws JSONException { return db.getJSONObject("brands").optString(g.optString("brand_id")); }

	private boolean liked(String owner, String goodsId) throws JSONException {
		for (JSONObject f : list(arr("favorites"))) if (f.optString("owner").equals(owner) && f.optString("goods_id").equals(goodsId)) return true;
		return false;
	}

	private static String tryOwner(Req r) {
		return r.uid != null ? "u" + r.uid : r.client != null ? "c" + r.client : "";
	}

	/** A goods row as lists show it. */
	private JSONObject goodsItem(JSONObject g, String owner) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] {"goods_id", "goods_name", "tags", "title_desc", "if_glass", "sku", "default_thumb"}) o.put(k, g.optString(k));
		o.put("brand_name", brandName(g));
		o.put("cate_name", cateName(g));
		o.put("default_image", g.getJSONArray("images").optString(0));
		o.put("tag_arr", new JSONArray(Arrays.asList(g.optString("tags").split(","))));
		o.put("sale_type", g.optInt("sale_type"));
		o.put("price", g.optInt("price"));
		o.put("market_price", g.optInt("market_price"));
		o.put("stock", stock(g));
		o.put("wishes", g.optString("wishes"));
		o.put("view_wishes", g.optString("views"));
		o.put("weight", g.optString("sales"));
		o.put("liked", liked(owner, g.optString("goods_id")));
		JSONObject sale = db.getJSONObject("sale_types").optJSONObject(g.optString("sale_type"));
		if (sale != null) o.put("sale_type_info", sale);
		return o;
	}

	/** The goods as the checkout screens read it: every field a string. */
	private JSONObject goodsStrings(JSONObject g, int quantity) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] {"goods_id", "goods_name", "cate_id", "brand_id", "sale_type", "tags", "sku", "title_desc", "description",
				"share_desc", "if_glass", "if_yinxing", "ctime", "price", "market_price", "cost_price", "default_thumb"}) o.put(k, g.optString(k));
		o.put("cate_name", cateName(g));
		o.put("brand_name", brandName(g));
		o.put("default_image", g.getJSONArray("images").optString(0));
		o.put("stock", "" + stock(g));
		o.put("status", "1");
		o.put("store_id", "1");
		o.put("quantity", "" + quantity);
		return o;
	}

	private JSONObject defaultAddress(String uid) throws JSONException {
		JSONObject best = null;
		for (JSONObject a : list(arr("addresses")))
			if (a.optString("user_id").equals(uid) && (best == null || a.optInt("is_default") > best.optInt("is_default"))) best = a;
		return best;
	}

	private static boolean couponValid(JSONObject c) {
		return c.optInt("state") == 1 && c.optLong("end_time") > now();
	}

	private JSONObject couponJson(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject(c.toString());
		o.put("state", c.optInt("state") == 1 && !couponValid(c) ? 4 : c.optInt("state"));
		o.put("state_str", couponValid(c) ? "可使用" : c.optInt("state") == 1 ? "已过期" : "已使用");
		JSONObject u = userRow(c.optString("user_id"));
		o.put("user_name", u == null ? "" : u.optString("user_name"));
		return o;
	}

	private JSONArray usableCoupons(String uid) throws JSONException {
		JSONArray a = new JSONArray();
		if (uid != null) for (JSONObject c : list(arr("coupons"))) if (c.optString("user_id").equals(uid) && couponValid(c)) a.put(couponJson(c));
		return a;
	}

	private JSONObject activity(int amount) throws JSONException {
		JSONObject best = new JSONObject().put("amount", 0).put("activity_id", "0").put("title", "").put("date", "");
		for (JSONObject a : list(arr("activities")))
			if (amount >= a.optInt("min_amount") && a.optInt("amount") > best.optInt("amount"))
				best = new JSONObject().put("amount", a.optInt("amount")).put("activity_id", a.optString("activity_id"))
						.put("title", a.optString("title")).put("date", a.optString("date"));
		return best;
	}

	/** Line total of a cart or order row: goods price x quantity, plus the lens package once (as the app adds it). */
	private int rowAmount(JSONObject row) throws JSONException {
		JSONObject gl = glass(row.optInt("glass_id"));
		return goods(row.optString("goods_id")).optInt("price") * row.optInt("quantity") + (gl == null ? 0 : gl.optInt("price"));
	}

	private List<JSONObject> cartRows(String owner, String ids) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		if (ids != null) for (String id : ids.replace("\"", "").split(","))
			for (JSONObject c : list(arr("carts"))) if (c.optString("owner").equals(owner) && c.optString("id").equals(id.trim())) rows.add(c);
		if (rows.isEmpty()) throw new Fail(404, "购物车中没有这些商品");
		return rows;
	}

	/** The buyer of a new order: the logged-in user, else the guest phone checked by an "auto" sms code. */
	private String buyer(Req r) throws JSONException {
		if (r.uid != null || r.stale) return user(r);
		String phone = r.s("buyer_mob");
		if (phone == null || !verifiedPhones.contains(phone)) throw new Fail(401, "请先验证手机号");
		return userByPhone(phone, true).optString("user_id");
	}

	private JSONObject userByPhone(String phone, boolean create) throws JSONException {
		JSONObject u = find("users", "user_name", phone);
		if (u == null && create) {
			u = new JSONObject().put("user_id", "" + nextId("users", "user_id")).put("user_name", phone).put("pass", "")
					.put("has_password", 0).put("ctime", now());
			arr("users").put(u);
		}
		return u;
	}

	/** Makes an unpaid order of rows {goods_id, glass_id, quantity, eye_degree}; the activity is reckoned on activityOn, the amount the screen showed it on. */
	private JSONObject makeOrder(String uid, List<JSONObject> rows, Req r, int activityOn) throws JSONException {
		JSONArray items = new JSONArray();
		int amount = 0;
		for (JSONObject row : rows) {
			JSONObject g = goods(row.optString("goods_id")), gl = glass(row.optInt("glass_id"));
			int qty = Math.max(1, row.optInt("quantity"));
			if (stock(g) < qty) throw new Fail(300, g.optString("goods_name") + " 库存不足");
			items.put(new JSONObject().put("goods_id", g.optString("goods_id")).put("quantity", qty).put("glass_id", row.optInt("glass_id"))
					.put("price", g.optInt("price")).put("glass_price", gl == null ? 0 : gl.optInt("price")).put("eye_degree", row.optString("eye_degree")));
			amount += rowAmount(new JSONObject().put("goods_id", g.optString("goods_id")).put("glass_id", row.optInt("glass_id")).put("quantity", qty));
		}
		int discount = activity(activityOn).optInt("amount");
		JSONObject coupon = r.s("ucpn_id") == null ? null : find("coupons", "ucpn_id", r.s("ucpn_id"));
		if (coupon != null) {
			if (!coupon.optString("user_id").equals(uid) || !couponValid(coupon)) throw new Fail(400, "优惠券不可用");
			if (amount < coupon.optDouble("min_order_amount", 0)) throw new Fail(400, "未达到优惠券使用金额");
			discount += coupon.optInt("amount");
		}
		JSONObject fcode = r.s("coupon_sn") == null ? null : find("fcodes", "coupon_sn", r.s("coupon_sn"));
		if (r.s("coupon_sn") != null && (fcode == null || fcode.optBoolean("used"))) throw new Fail(400, "F码无效或已使用");
		if (fcode != null) discount += fcode.optInt("money");
		JSONObject addr = r.s("addr_id") == null ? null : find("addresses", "addr_id", r.s("addr_id"));
		if (addr != null && !addr.optString("user_id").equals(uid)) addr = null;
		if (addr == null && (r.s("consignee") == null || r.s("address") == null || r.s("phone_mob") == null)) throw new Fail(400, "请填写收货地址");
		JSONObject snap = new JSONObject();
		for (String k : new String[] {"consignee", "phone_mob", "region_name", "address"}) snap.put(k, addr != null ? addr.optString(k) : r.s(k) == null ? "" : r.s(k));
		int id = nextId("orders", "order_id");
		JSONObject o = new JSONObject().put("order_id", id).put("order_sn", String.format("%d%04d", now(), id)).put("user_id", uid)
				.put("status", "unpay").put("payment_code", r.s("payment_code") == null ? "alipay" : r.s("payment_code")).put("order_time", now())
				.put("items", items).put("goods_amount", amount).put("discount_amount", Math.min(discount, amount))
				.put("order_amount", Math.max(0, amount - discount)).put("address", snap).put("ucpn_id", coupon == null ? "" : coupon.optString("ucpn_id"))
				.put("coupon_sn", fcode == null ? "" : fcode.optString("coupon_sn"))
				.put("shipping_name", "").put("shipping_code", "").put("refund_status", 0).put("tn", "");
		for (JSONObject it : list(items)) changeStock(goods(it.optString("goods_id")), it.optInt("quantity"));
		if (coupon != null) coupon.put("state", 2).put("order_id", "" + id);
		if (fcode != null) fcode.put("used", true);
		arr("orders").put(o);
		return o;
	}

	private JSONObject order(String uid, String id) throws JSONException {
		JSONObject o = id == null ? null : find("orders", "order_id", id);
		if (o == null || !o.optString("user_id").equals(uid)) throw new Fail(404, "订单不存在");
		return o;
	}

	private boolean canRefund(JSONObject o) {
		return o.optInt("refund_status") == 0 && (o.optString("status").equals("payed") || o.optString("status").equals("shipped"));
	}

	private JSONObject orderItem(JSONObject o, JSONObject it) throws JSONException {
		JSONObject g = goods(it.optString("goods_id")), gl = glass(it.optInt("glass_id"));
		return new JSONObject().put("order_id", o.optInt("order_id")).put("goods_id", g.optInt("goods_id")).put("goods_name", g.optString("goods_name"))
				.put("price", it.optString("price")).put("cost_price", g.optString("cost_price")).put("market_price", g.optString("market_price"))
				.put("quantity", it.optInt("quantity")).put("goods_image", g.optString("default_thumb")).put("glass_id", it.optInt("glass_id"))
				.put("glass_name", new JSONObject().put("glass_name", gl == null ? "" : gl.optString("glass_name")));
	}

	private JSONObject orderJson(JSONObject o) throws JSONException {
		JSONObject st = db.getJSONObject("order_states").getJSONObject(o.optString("status"));
		JSONObject out = new JSONObject();
		for (String k : new String[] {"order_id", "order_sn", "order_amount", "goods_amount", "payment_code", "shipping_name", "shipping_code", "tn", "order_time"})
			out.put(k, o.optString(k));
		out.put("order_status", st.optString("order_status")).put("order_status_txt", st.optString("txt")).put("order_status_alert", st.optString("alert"));
		JSONArray goods = new JSONArray();
		for (JSONObject it : list(o.getJSONArray("items"))) goods.put(orderItem(o, it));
		JSONObject first = goods.getJSONObject(0);
		out.put("goods", goods).put("goods_id", first.optString("goods_id")).put("goods_name", first.optString("goods_name"))
				.put("goods_image", first.optString("goods_image")).put("price", first.optString("price")).put("quantity", first.optString("quantity"));
		return out;
	}

	// ---- the API ----

	private Object call(String action, Req r) throws Exception {
		switch (action) {
		case "menu/index": {
			JSONArray m = new JSONArray(db.getJSONArray("menu").toString());
			for (JSONObject o : list(m)) {
				List<JSONObject> l = list(o.optJSONArray("list") == null ? new JSONArray() : o.getJSONArray("list"));
				l.add(o);
				for (JSONObject w : l) if (!w.optString("url").isEmpty() && !w.optString("url").startsWith("http")) w.put("url", host() + w.optString("url"));
			}
			return m;
		}
		case "help/start": {
			JSONObject s = db.getJSONObject("start");
			return new JSONObject().put("cdn_domain", cdn()).put("flag", s.optString("flag")).put("count", s.getJSONArray("list").length()).put("list", s.getJSONArray("list"));
		}
		case "help/feedback": {
			JSONObject f = new JSONObject().put("id", arr("feedback").length() + 1).put("user_id", r.uid == null ? "" : r.uid)
					.put("contact", r.s("contact") == null ? "" : r.s("contact")).put("content", need(r, "content", "请填写反馈内容")).put("ctime", now());
			arr("feedback").put(f);
			return f;
		}
		case "help/agreement":
			return new JSONObject().put("body", db.optString("agreement"));
		case "help/share":
			return db.getJSONObject("share");
		case "help/version": {
			JSONObject v = new JSONObject(db.getJSONObject("version").toString());
			if (!v.optString("link").startsWith("http")) v.put("link", cdn() + v.optString("link"));
			return v;
		}
		case "help/alipay":
			return db.getJSONObject("alipay");
		case "links/info": {
			List<JSONObject> l = list(arr("links"));
			l.sort(Comparator.comparingInt(o -> o.optInt("sort")));
			JSONArray out = new JSONArray();
			for (JSONObject o : l.subList(0, Math.min(r.i("limit", l.size()), l.size()))) out.put(new JSONObject(o.toString()).put("img", cdn() + o.optString("img")));
			return out;
		}
		case "vbar/bars": {
			JSONArray l = new JSONArray();
			String utime = "0";
			for (JSONObject b : list(arr("bars"))) {
				JSONObject o = new JSONObject(b.toString());
				if (!o.optString("url").isEmpty() && !o.optString("url").startsWith("http")) o.put("url", host() + o.optString("url"));
				if (o.optString("utime").compareTo(utime) > 0) utime = o.optString("utime");
				l.put(o);
			}
			return new JSONObject().put("count", l.length()).put("utime", utime).put("list", l);
		}
		case "sms/login": {
			String phone = need(r, "user_name", "请输入手机号"), type = r.s("type") == null ? "login" : r.s("type");
			if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
			boolean exists = find("users", "user_name", phone) != null;
			if (type.equals("reg") && exists) throw new Fail(400, "该手机号已注册");
			if (type.equals("login") && !exists) throw new Fail(400, "该手机号尚未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(type + "|" + phone, code);
			lastCodes.put(phone, code);
			// No SMS is sent here: the six-digit code only goes to standard output and into
			// lastCodes, where a caller reads it back through lastSmsCode.
			System.out.println("[shop-server] sms code for " + phone + " (" + type + "): " + code);
			return new JSONObject().put("user_name", phone).put("type", type);
		}
		case "sms/verify": {
			String phone = r.s("user_name"), type = r.s("type") == null ? "login" : r.s("type"), code = r.s("code");
			JSONObject u;
			if (type.equals("auto") && code == null && r.uid != null) {
				u = userRow(r.uid); // a live login has its phone checked already
			} else {
				if (phone == null || code == null || !code.equals(codes.get(type + "|" + phone))) throw new Fail(400, "验证码错误");
				if (type.equals("auto")) verifiedPhones.add(phone);
				else codes.remove(type + "|" + phone);
				u = userByPhone(phone, true);
			}
			return login(u);
		}
		case "user/check":
			return new JSONObject().put("exist", find("users", "user_name", need(r, "user_name", "请输入手机号")) != null);
		case "user/login": {
			JSONObject u = find("users", "user_name", need(r, "user_name", "请输入手机号"));
			if (u == null) throw new Fail(400, "用户不存在");
			if (u.optInt("has_password") == 0 || !u.optString("pass").equals(r.p.get("pass"))) throw new Fail(400, "用户名或密码错误");
			return login(u);
		}
		case "user/create": {
			String phone = need(r, "user_name", "请输入手机号"), pass = need(r, "pass", "请输入密码");
			if (find("users", "user_name", phone) != null) throw new Fail(400, "该手机号已注册");
			JSONObject u = userByPhone(phone, true).put("pass", pass).put("has_password", 1);
			JSONObject d = login(u);
			return d.put("uid", d.optString("user_id")).put("accesstoken", d.optString("token"));
		}
		case "user/logout": {
			String uid = user(r);
			tokens.values().removeIf(uid::equals);
			return new JSONObject().put("user_id", uid);
		}
		case "user/info": {
			JSONObject u = userRow(user(r));
			if (r.s("pass") != null) u.put("pass", r.p.get("pass")).put("has_password", 1);
			return new JSONObject().put("user_id", u.optString("user_id")).put("user_name", u.optString("user_name"))
					.put("has_password", u.optInt("has_password")).put("avatar", u.optString("avatar"));
		}
		case "user/avatar": {
			JSONObject u = userRow(user(r));
			byte[] pic = r.files.isEmpty() ? null : r.files.getOrDefault("videofile", r.files.values().iterator().next());
			if (pic == null || pic.length == 0) throw new Fail(400, "没有收到图片");
			String name = "avatar_" + u.optString("user_id") + "_" + now() + ".jpg";
			images.put(name, pic);
			u.put("avatar", name);
			return new JSONObject().put("avatar", name).put("size", pic.length);
		}
		case "goods/search":
			return search(r);
		case "goods/info": {
			JSONObject g = goods(r.s("goods_id"));
			g.put("views", g.optInt("views") + 1);
			JSONObject o = goodsStrings(g, 1);
			for (String k : new String[] {"views", "wishes", "sales", "ad_footer"}) o.put(k, g.optString(k));
			o.put("price", g.optInt("price")).put("market_price", g.optInt("market_price"));
			JSONArray imgs = new JSONArray();
			for (int i = 0; i < g.getJSONArray("images").length(); i++) imgs.put(new JSONObject().put("image_url", g.getJSONArray("images").getString(i)));
			o.put("images", imgs);
			JSONArray props = new JSONArray(g.optJSONArray("more_property") == null ? "[]" : g.optJSONArray("more_property").toString());
			StringBuilder models = new StringBuilder();
			for (JSONObject m : list(g.getJSONArray("models"))) models.append(models.length() > 0 ? " / " : "").append(m.optString("name"));
			props.put(new JSONObject().put("key", "型号").put("value", models.toString()));
			o.put("more_property", props);
			for (String k : new String[] {"more_sale", "promise", "bar"}) if (g.has(k)) o.put(k, g.get(k));
			o.put("liked", liked(tryOwner(r), g.optString("goods_id")));
			boolean notified = false;
			for (JSONObject n : list(arr("notifies"))) notified |= r.uid != null && n.optString("user_id").equals(r.uid) && n.optString("goods_id").equals(g.optString("goods_id"));
			return o.put("notified", notified).put("view_wishes", g.optString("views"));
		}
		case "goods/stock": {
			JSONObject g = goods(r.s("goods_id"));
			return new JSONObject().put("goods_id", g.optString("goods_id")).put("stock", stock(g));
		}
		case "goods/glass": {
			JSONObject g = goods(r.s("goods_id"));
			double sphere = Math.max(Math.abs(r.d("jinshi_left")), Math.abs(r.d("jinshi_right")));
			double cyl = Math.max(Math.abs(r.d("sanguang_left")), Math.abs(r.d("sanguang_right")));
			JSONArray a = new JSONArray();
			if (g.optString("if_glass").equals("1")) for (JSONObject gl : list(arr("glasses")))
				if (sphere <= gl.optDouble("max_sphere") && cyl <= gl.optDouble("max_cyl"))
					a.put(new JSONObject().put("glass_id", gl.optInt("glass_id")).put("glass_name", gl.optString("glass_name")).put("price", gl.optString("price"))
							.put("cate_id", gl.optString("cate_id")).put("store_id", gl.optInt("store_id")).put("default_thumb", gl.optString("default_thumb")));
			return a;
		}
		case "goods/code": {
			String sku = need(r, "sku", "请输入条码");
			for (JSONObject g : list(arr("goods"))) {
				boolean hit = g.optString("sku").equals(sku);
				for (JSONObject m : list(g.getJSONArray("models"))) hit |= m.optString("sku").equals(sku);
				if (hit) return new JSONObject().put("goods_id", g.optString("goods_id"));
			}
			throw new Fail(404, "没有找到该条码的商品");
		}
		case "cart/goods": {
			String owner = owner(r);
			JSONArray l = new JSONArray();
			for (JSONObject c : list(arr("carts"))) {
				if (!c.optString("owner").equals(owner)) continue;
				JSONObject g = goods(c.optString("goods_id")), gl = glass(c.optInt("glass_id"));
				JSONObject o = new JSONObject().put("id", c.optInt("id")).put("goods_id", g.optInt("goods_id")).put("glass_id", c.optInt("glass_id"))
						.put("quantity", c.optInt("quantity")).put("stock", stock(g)).put("goods_name", g.optString("goods_name"))
						.put("default_thumb", g.optString("default_thumb")).put("sku", g.optString("sku")).put("price", g.optString("price"))
						.put("market_price", g.optInt("market_price")).put("ctime", c.optLong("ctime")).put("goods_amount", rowAmount(c))
						.put("eye_degree", c.optString("eye_degree"));
				if (gl != null) o.put("glass", new JSONObject().put("glass_id", gl.optInt("glass_id")).put("glass_name", gl.optString("glass_name")).put("price", gl.optString("price")));
				l.put(o);
			}
			return new JSONObject().put("count", l.length()).put("list", l);
		}
		case "cart/save": {
			String owner = owner(r);
			JSONObject g = goods(r.s("goods_id"));
			glass(r.i("glass_id", 0));
			int qty = r.i("quantity", 1);
			String eye = r.s("eye_degree") == null ? "" : r.s("eye_degree");
			JSONObject row = null;
			for (JSONObject c : list(arr("carts")))
				if (c.optString("owner").equals(owner) && c.optString("goods_id").equals(g.optString("goods_id"))
						&& c.optInt("glass_id") == r.i("glass_id", 0) && c.optString("eye_degree").equals(eye)) row = c;
			int total = qty + (row == null ? 0 : row.optInt("quantity"));
			if (stock(g) < total) throw new Fail(300, "库存不足");
			if (row == null) {
				row = new JSONObject().put("id", nextId("carts", "id")).put("owner", owner).put("goods_id", g.optString("goods_id"))
						.put("glass_id", r.i("glass_id", 0)).put("eye_degree", eye).put("ctime", now());
				arr("carts").put(row);
			}
			row.put("quantity", total);
			return new JSONObject().put("id", row.optInt("id")).put("quantity", total);
		}
		case "cart/delete": {
			List<JSONObject> rows = cartRows(owner(r), r.s("id"));
			for (JSONObject c : rows) remove("carts", c);
			return new JSONObject().put("deleted", rows.size());
		}
		case "order/cart": {
			String uid = r.uid != null || r.stale ? user(r) : null;
			String ids = r.s("cart_ids") != null ? r.s("cart_ids") : r.s("id");
			List<JSONObject> rows = cartRows(owner(r), ids);
			int amount = 0;
			for (JSONObject c : rows) amount += rowAmount(c);
			return preview(uid, amount).put("goods", goodsStrings(goods(rows.get(0).optString("goods_id")), rows.get(0).optInt("quantity")))
					.put("cart_ids", ids.replace("\"", ""));
		}
		case "order/cartSubmit": {
			String ids = r.s("id") != null ? r.s("id") : r.s("cart_ids");
			List<JSONObject> rows = cartRows(owner(r), ids);
			JSONObject o = makeOrder(buyer(r), rows, r, 0); // the cart's checkout screen shows no activity
			for (JSONObject c : rows) remove("carts", c);
			return new JSONObject().put("order_id", o.optString("order_id")).put("order_sn", o.optString("order_sn"))
					.put("order_amount", o.optInt("order_amount")).put("cart_ids", ids.replace("\"", "")).put("tn", "");
		}
		case "order/index": {
			String uid = r.uid != null || r.stale ? user(r) : null;
			JSONObject g = goods(r.s("goods_id"));
			int qty = r.i("quantity", 1);
			int amount = rowAmount(new JSONObject().put("goods_id", g.optString("goods_id")).put("glass_id", r.i("glass_id", 0)).put("quantity", qty));
			JSONObject goods = goodsStrings(g, qty);
			if (g.optString("if_yinxing").equals("1")) goods.put("if_glass", "1"); // contact lenses take a prescription, no lens package
			return preview(uid, amount).put("goods", goods);
		}
		case "order/submit": {
			List<JSONObject> rows = new ArrayList<>();
			rows.add(new JSONObject().put("goods_id", r.s("goods_id")).put("glass_id", r.i("glass_id", 0)).put("quantity", r.i("quantity", 1))
					.put("eye_degree", r.s("eye_degree") == null ? "" : r.s("eye_degree")));
			int opened = goods(r.s("goods_id")).optInt("price"); // the confirm screen keeps the activity order/index gave when it opened (quantity 1, no lens)
			JSONObject o = makeOrder(buyer(r), rows, r, opened);
			return new JSONObject().put("order_id", o.optString("order_id")).put("order_sn", o.optString("order_sn"))
					.put("order_amount", o.optInt("order_amount")).put("tn", "");
		}
		case "order/orders": {
			String uid = user(r), status = r.s("status");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : list(arr("orders"))) if (o.optString("user_id").equals(uid) && (status == null || o.optString("status").equals(status))) l.add(o);
			l.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("order_time")).reversed());
			int size = 10, pg = r.i("page", 1), pages = (l.size() + size - 1) / size;
			JSONArray out = new JSONArray();
			for (JSONObject o : list(page(l, (pg - 1) * size, size))) out.put(orderJson(o));
			return new JSONObject().put("count", "" + l.size()).put("pages", pages).put("next", pg < pages).put("list", out);
		}
		case "order/info": {
			JSONObject o = order(user(r), r.s("order_id")), out = orderJson(o);
			JSONObject u = userRow(o.optString("user_id")), first = out.getJSONArray("goods").getJSONObject(0), g = new JSONObject();
			for (String k : new String[] {"goods_id", "goods_image", "goods_name", "quantity"}) g.put(k, first.optString(k));
			int discount = o.optInt("discount_amount");
			return out.put("goods", g).put("seller_id", "1").put("seller_name", db.getJSONObject("version").optString("companyName"))
					.put("buyer_id", o.optString("user_id")).put("buyer_name", u == null ? "" : u.optString("user_name"))
					.put("discount_type", discount > 0 ? "1" : "0").put("discount_amount", "" + discount).put("discount_itemid", o.optString("ucpn_id"))
					.put("order_time_txt", "下单时间：").put("refund_status", o.optInt("refund_status"))
					.put("refund_status_txt", o.optInt("refund_status") > 0 ? "退款处理中" : "申请退款").put("can_refund", canRefund(o))
					.put("address", o.getJSONObject("address")).put("coupon", new JSONObject().put("money", "" + discount));
		}
		case "order/cancel": {
			JSONObject o = order(user(r), r.s("order_id"));
			if (!o.optString("status").equals("unpay")) throw new Fail(400, "只能取消待付款的订单");
			o.put("status", "closed");
			for (JSONObject it : list(o.getJSONArray("items"))) changeStock(goods(it.optString("goods_id")), -it.optInt("quantity"));
			JSONObject c = o.optString("ucpn_id").isEmpty() ? null : find("coupons", "ucpn_id", o.optString("ucpn_id"));
			if (c != null) c.put("state", 1).put("order_id", "");
			JSONObject f = o.optString("coupon_sn").isEmpty() ? null : find("fcodes", "coupon_sn", o.optString("coupon_sn"));
			if (f != null) f.put("used", false);
			return new JSONObject().put("order_id", o.optString("order_id")).put("status", "closed");
		}
		case "refund/apply": {
			JSONObject o = order(user(r), r.s("order_id"));
			if (!canRefund(o)) throw new Fail(400, "该订单不能申请退款");
			JSONObject f = new JSONObject().put("order_id", o.optString("order_id")).put("card_no", need(r, "card_no", "请填写退款账号"))
					.put("refund_desc", r.s("refund_desc") == null ? "" : r.s("refund_desc")).put("ctime", now());
			arr("refunds").put(f);
			o.put("refund_status", 1);
			return f;
		}
		case "order/unpaycnt": {
			String uid = user(r);
			int unpaid = 0;
			for (JSONObject o : list(arr("orders"))) if (o.optString("user_id").equals(uid) && o.optString("status").equals("unpay")) unpaid++;
			return new JSONObject().put("coupon_cnt", "" + usableCoupons(uid).length()).put("count", "" + unpaid);
		}
		case "order/checkmess": {
			String uid = r.uid != null || r.stale ? user(r) : ""; // a guest has no saved optometry: all zeros
			JSONObject eye = new JSONObject();
			long latest = -1;
			for (JSONObject o : list(arr("orders")))
				if (o.optString("user_id").equals(uid) && o.optLong("order_time") > latest)
					for (JSONObject it : list(o.getJSONArray("items")))
						if (it.optString("eye_degree").startsWith("{")) { eye = new JSONObject(it.optString("eye_degree")); latest = o.optLong("order_time"); }
			JSONObject d = new JSONObject();
			for (String k : new String[] {"tongju", "isSanGuang", "zhouwei_left", "zhouwei_right", "count_left", "count_right"}) d.put(k, eye.optInt(k));
			for (String k : new String[] {"sanguang_left", "sanguang_right", "jinshi_left", "jinshi_right"}) d.put(k, eye.optDouble(k, 0));
			return d;
		}
		case "address/index": {
			String uid = user(r);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : list(arr("addresses"))) if (a.optString("user_id").equals(uid)) l.add(a);
			l.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("is_default")).reversed());
			return new JSONArray(l);
		}
		case "address/save": {
			String uid = user(r);
			JSONObject a = r.s("addr_id") == null ? null : find("addresses", "addr_id", r.s("addr_id"));
			if (r.s("addr_id") != null && (a == null || !a.optString("user_id").equals(uid))) throw new Fail(404, "地址不存在");
			if (a == null) {
				a = new JSONObject().put("addr_id", "" + nextId("addresses", "addr_id")).put("user_id", uid).put("region_id", "")
						.put("is_default", defaultAddress(uid) == null ? 1 : 0);
				arr("addresses").put(a);
			}
			a.put("consignee", need(r, "consignee", "请填写收货人")).put("address", need(r, "address", "请填写详细地址"))
					.put("phone_mob", need(r, "phone_mob", "请填写手机号")).put("region_name", r.s("region_name") == null ? "" : r.s("region_name"))
					.put("zipcode", r.s("zipcode") == null ? "" : r.s("zipcode"));
			return a;
		}
		case "address/setDefault": {
			String uid = user(r);
			JSONObject a = find("addresses", "addr_id", "" + r.s("addr_id"));
			if (a == null || !a.optString("user_id").equals(uid)) throw new Fail(404, "地址不存在");
			for (JSONObject b : list(arr("addresses"))) if (b.optString("user_id").equals(uid)) b.put("is_default", b == a ? 1 : 0);
			return a;
		}
		case "address/delete": {
			String uid = user(r);
			JSONObject a = find("addresses", "addr_id", "" + r.s("addr_id"));
			if (a == null || !a.optString("user_id").equals(uid)) throw new Fail(404, "地址不存在");
			remove("addresses", a);
			JSONObject next = defaultAddress(uid);
			if (a.optInt("is_default") > 0 && next != null) next.put("is_default", 1);
			return new JSONObject().put("addr_id", a.optString("addr_id"));
		}
		case "coupon/index": {
			String uid = user(r);
			boolean valid = !"history".equals(r.s("state"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : list(arr("coupons"))) if (c.optString("user_id").equals(uid) && couponValid(c) == valid) l.add(couponJson(c));
			int size = 10, pg = r.i("page", 1), pages = (l.size() + size - 1) / size;
			return new JSONObject().put("count", "" + l.size()).put("pages", pages).put("next", pg < pages).put("list", page(l, (pg - 1) * size, size));
		}
		case "coupon/fcode": {
			JSONObject f = find("fcodes", "coupon_sn", "" + r.s("fcode"));
			if (f == null || f.optBoolean("used")) throw new Fail(400, "F码无效或已使用");
			return new JSONObject().put("coupon_sn", f.optString("coupon_sn")).put("money", f.optString("money"));
		}
		case "love/set": {
			String owner = owner(r);
			JSONObject g = goods(r.s("goods_id"));
			boolean love = !"unlove".equals(r.s("type")), had = liked(owner, g.optString("goods_id"));
			if (love && !had) {
				arr("favorites").put(new JSONObject().put("owner", owner).put("goods_id", g.optString("goods_id")).put("ctime", now()));
				g.put("wishes", g.optInt("wishes") + 1);
			} else if (!love && had) {
				for (JSONObject f : list(arr("favorites"))) if (f.optString("owner").equals(owner) && f.optString("goods_id").equals(g.optString("goods_id"))) remove("favorites", f);
				g.put("wishes", Math.max(0, g.optInt("wishes") - 1));
			}
			return new JSONObject().put("wishes", g.optInt("wishes")).put("liked", love);
		}
		case "favorite/goods": {
			String owner = owner(r);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject f : list(arr("favorites"))) if (f.optString("owner").equals(owner)) l.add(f);
			l.sort(Comparator.comparingLong((JSONObject f) -> f.optLong("ctime")).reversed());
			int start = r.i("start", 0), size = 20;
			JSONArray out = new JSONArray();
			for (JSONObject f : list(page(l, start, size))) out.put(goodsItem(goods(f.optString("goods_id")), owner).put("ctime", f.optLong("ctime")));
			return new JSONObject().put("total", "" + l.size()).put("size", out.length()).put("next", start + size < l.size()).put("list", out);
		}
		case "transfer/info": {
			JSONObject t = find("transfers", "sn", "" + r.s("sn"));
			if (t != null && r.s("com") != null && !t.optString("com").equals(r.s("com"))) t = null;
			JSONArray ev = t == null ? new JSONArray() : t.getJSONArray("events");
			return new JSONObject().put("com", "" + r.s("com")).put("sn", "" + r.s("sn"))
					.put("state", t == null ? 2 : ev.length() == 0 ? 0 : t.optBoolean("signed") ? 3 : 1).put("data", ev);
		}
		case "payment/unipaysubmit": {
			JSONObject o = order(user(r), r.s("id"));
			if (!o.optString("status").equals("unpay")) throw new Fail(400, "订单无需支付");
			// The tn is a random number built from the current second and six random digits; no
			// payment network is contacted, and the order's status stays unpay.
			o.put("tn", String.format("%d%06d", now(), random.nextInt(1000000)));
			return new JSONObject().put("tn", o.optString("tn")).put("order_id", o.optString("order_id"));
		}
		case "notify/set": {
			String uid = user(r);
			JSONObject g = goods(r.s("goods_id"));
			boolean had = false;
			for (JSONObject n : list(arr("notifies"))) had |= n.optString("user_id").equals(uid) && n.optString("goods_id").equals(g.optString("goods_id"));
			if (!had) arr("notifies").put(new JSONObject().put("user_id", uid).put("goods_id", g.optString("goods_id")).put("ctime", now()));
			return new JSONObject().put("goods_id", g.optString("goods_id")).put("notified", true);
		}
		default:
			throw new Fail(404, "未知接口 " + action);
		}
	}

	private JSONObject login(JSONObject u) throws JSONException {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, u.optString("user_id"));
		return new JSONObject().put("user_id", u.optString("user_id")).put("token", token).put("has_password", u.optInt("has_password"))
				.put("user_name", u.optString("user_name"));
	}

	private JSONObject preview(String uid, int amount) throws JSONException {
		JSONObject u = uid == null ? null : userRow(uid), a = uid == null ? null : defaultAddress(uid), act = activity(amount);
		JSONObject out = new JSONObject().put("user_id", uid == null ? "" : uid).put("user_name", u == null ? "" : u.optString("user_name"))
				.put("goods_amount", amount).put("order_amount", Math.max(0, amount - act.optInt("amount")))
				.put("coupon", usableCoupons(uid)).put("activity", act);
		if (a != null) {
			JSONObject addr = new JSONObject();
			for (String k : new String[] {"consignee", "phone_mob", "region_name", "address", "addr_id"}) addr.put(k, a.optString(k));
			out.put("address", addr);
		}
		return out;
	}

	private JSONObject search(Req r) throws JSONException {
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < db.getJSONArray("filter_keys").length(); i++) keys.add(db.getJSONArray("filter_keys").getString(i));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : list(arr("goods"))) {
			boolean ok = true;
			for (String k : keys) if (r.s(k) != null) ok &= Arrays.asList(r.s(k).split(",")).contains(g.optString(k));
			if (r.s("price") != null) {
				String[] range = r.s("price").split("-", -1);
				int lo = range[0].isEmpty() ? 0 : Integer.parseInt(range[0].trim());
				int hi = range.length < 2 || range[1].isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(range[1].trim());
				ok &= g.optInt("price") >= lo && g.optInt("price") <= hi;
			}
			String text = g.optString("goods_name") + " " + g.optString("tags") + " " + brandName(g) + " " + cateName(g);
			if (r.s("tags") != null) ok &= text.contains(r.s("tags"));
			if (r.s("keyword") != null) ok &= text.toLowerCase().contains(r.s("keyword").trim().toLowerCase());
			if (ok) l.add(g);
		}
		String sort = r.s("sort") == null ? "" : r.s("sort");
		String field = sort.startsWith("price") ? "price" : sort.startsWith("sales") ? "sales" : sort.startsWith("wishes") ? "wishes" : null;
		if (field != null) {
			Comparator<JSONObject> c = Comparator.comparingInt(g -> g.optInt(field));
			l.sort(sort.endsWith("_desc") ? c.reversed() : c);
		}
		JSONArray facets = new JSONArray();
		for (JSONObject f : list(db.getJSONArray("facets"))) {
			Map<String, String> vals = new LinkedHashMap<>();
			for (JSONObject g : l) if (!g.optString(f.optString("key")).isEmpty())
				vals.put(g.optString(f.optString("key")), f.optString("key").equals("brand_id") ? brandName(g) : g.optString(f.optString("key")));
			JSONArray items = new JSONArray();
			for (Map.Entry<String, String> e : vals.entrySet()) items.put(new JSONObject().put("val", e.getKey()).put("name", e.getValue()));
			if (items.length() > 0) facets.put(new JSONObject().put("key", f.optString("key")).put("name", f.optString("name")).put("list", items));
		}
		int size = r.i("size", 10), pg = r.i("page", 1);
		JSONArray out = new JSONArray();
		for (JSONObject g : list(page(l, (pg - 1) * size, size))) out.put(goodsItem(g, tryOwner(r)));
		return new JSONObject().put("count", l.size()).put("next", pg * size < l.size()).put("filter", facets).put("list", out);
	}

	// ---- web pages: payment (billing: never marks paid) and help content ----

	private String page(String action, Req r) throws JSONException {
		if (action.equals("help/content")) {
			String body = db.getJSONObject("content").optString("" + r.s("set"));
			return body.isEmpty() ? "<html><body>没有内容</body></html>" : body;
		}
		if (action.equals("payment/payform")) {
			JSONObject o = r.s("order_id") == null ? null : find("orders", "order_id", r.s("order_id"));
			if (o == null) return "<html><head><meta charset='utf-8'></head><body><p>订单不存在</p></body></html>";
			return "<html><head><meta charset='utf-8'><title>支付</title></head><body><h3>订单 " + o.optString("order_sn") + "</h3>"
					+ "<p>应付金额：￥" + o.optInt("order_amount") + "</p><p>本服务器不收款，订单保持待付款。</p>"
					+ "<form method='post' action='/api/payment/webcallback'><input type='hidden' name='order_id' value='" + o.optString("order_id") + "'>"
					+ "<input type='hidden' name='result' value='unpaid'><input type='submit' value='确认支付'></form></body></html>";
		}
		if (action.equals("payment/webcallback")) {
			return "<html><head><meta charset='utf-8'></head><body><p>支付未完成（订单 " + r.s("order_id") + " 仍为待付款）</p></body></html>";
		}
		return "fail"; // payment/alipay notify and any other payment path: nothing is ever marked paid
	}

	// ---- images ----

	private synchronized byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b == null && name.equals(db.optJSONObject("version").optString("link"))) // the new version's package
			b = ("glasses " + db.optJSONObject("version").optString("versionNo") + "\n").getBytes(StandardCharsets.UTF_8);
		if (b == null && name.matches("[\\w.-]+\\.png")) {
			boolean tall = name.startsWith("start");
			// Product, banner and start images are single-colour PNGs drawn on first request and
			// then cached in images. The colour comes from the name's hash, masked and raised so
			// each channel stays between 64 and 191. Names starting with start get a tall 180x320
			// image, and all others get 160x120.
			b = png(tall ? 180 : 160, tall ? 320 : 120, (name.hashCode() & 0x7f7f7f) | 0x404040);
			images.put(name, b);
		}
		return b;
	}

	private static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
