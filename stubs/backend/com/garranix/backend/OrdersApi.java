package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The backend stand-in's part for shared/API.md §8 and §11: /orders (booking a route, my orders,
 * cancel, delete), /theme_orders, /pay_callback (paid, refund) and the Ping++ charges of
 * /pingpp/theme_pay. Orders live in the "orders" table; a route group's sign-up count is
 * worked out from them (signedUp).
 */
final class OrdersApi {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	static void register(final Backend b) {
		b.route("POST", "/orders", req -> create(b, req));
		b.route("GET", "/orders", req -> list(b, req));
		b.route("GET", "/orders/(\\d+)", req -> detail(b, req, req.group(1)));
		b.route("PUT", "/orders", req -> cancel(b, req));
		b.route("POST", "/orders/del_order", req -> delete(b, req));
		b.route("GET", "/theme_orders", req -> themeOrders(b, req));
		b.route("POST", "/pay_callback", req -> paid(b, req));
		b.route("POST", "/pay_callback/refund", req -> refund(b, req));
		b.route("POST", "/pingpp/theme_pay", req -> charge(b, req));
	}

	// ---- sign-ups (also read by RoutesApi) --------------------------------------------------

	/** Orders that hold places on a route (in one group when groupId is given): all but closed and refunded ones. */
	static List<JsonObject> signUpOrders(Backend b, String rid, String groupId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : Views.where(b, "orders", "rid", rid)) {
			String s = Backend.str(o, "pay_status");
			if ((groupId == null || groupId.equals(Backend.str(o, "group_id"))) && !"-4".equals(s) && !"-3".equals(s)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Guests signed up on a route (in one group when groupId is given). */
	static int signedUp(Backend b, String rid, String groupId) {
		int n = 0;
		for (JsonObject o : signUpOrders(b, rid, groupId)) {
			n += Integer.parseInt(Backend.str(o, "order_quantity"));
		}
		return n;
	}

	// ---- POST /orders -------------------------------------------------------------------------

	/**
	 * Books a route. apply_list holds one array of guests per custom_price package. The price follows
	 * the booking screen (Line_detail_order_Activity), whose total is the sum of price_value over the
	 * packages the user counted up; the guests it sends are grouped by loops that put each adult
	 * into one adult place and each child into one child place of the counted packages, in their
	 * order. So: a package with children counts once per child_total children it holds
	 * (with adult_total adults of the order each); the adults left over count once per adult_total
	 * adults in the adults-only package they were sent in. The car seats of order_seats are offered to other
	 * guests for a subsidy (车辆空位, 每个空位补贴 route_price_seat) and are not charged.
	 */
	private static Object create(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject route = b.find("routes", "rid", String.valueOf(req.param("route_id")));
		JsonObject group = route == null || req.param("group_id") == null ? null : RoutesApi.group(route, req.param("group_id"));
		if (route == null || group == null || !"1".equals(Backend.str(route, "route_audit"))
				|| !route.has("is_active") || !route.get("is_active").getAsBoolean()
				|| group.get("group_status").getAsInt() != 1) {
			return Backend.status(-2, "该团期不能报名");
		}
		int seats;
		try {
			seats = Integer.parseInt(String.valueOf(req.param("order_seats")).trim());
		} catch (NumberFormatException e) {
			seats = -1;
		}
		if (seats < 0) {
			return Backend.status(0, "车辆空位数不对");
		}
		JsonArray packages;
		try {
			packages = JsonParser.parseString(String.valueOf(req.param("apply_list"))).getAsJsonArray();
		} catch (Exception e) {
			return Backend.status(0, "游客信息格式不对");
		}

		Map<String, JsonObject> prices = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : RoutesApi.array(route, "custom_price")) {
			prices.put(Backend.str(e.getAsJsonObject(), "price_id"), e.getAsJsonObject());
		}
		Map<String, int[]> counts = new LinkedHashMap<String, int[]>(); // price_id -> {adults, children}
		for (String id : prices.keySet()) {
			counts.put(id, new int[2]);
		}
		Set<String> seen = new HashSet<String>();
		JsonArray apls = new JsonArray();
		for (JsonElement pe : packages) {
			if (!pe.isJsonArray()) {
				return Backend.status(0, "游客信息格式不对");
			}
			for (JsonElement ge : pe.getAsJsonArray()) {
				JsonObject g = ge.isJsonObject() ? ge.getAsJsonObject() : new JsonObject();
				String priceId = Backend.str(g, "price_id");
				String type = Backend.str(g, "guest_type");
				String name = Backend.str(g, "guest_name");
				String idNo = Backend.str(g, "id_no");
				JsonObject price = priceId == null ? null : prices.get(priceId);
				if (price == null) {
					return Backend.status(0, "价格套餐不属于该路线");
				}
				if (name == null || name.trim().isEmpty() || idNo == null || idNo.trim().isEmpty()
						|| !("1".equals(type) || "0".equals(type))) {
					return Backend.status(0, "请填写完整的游客信息");
				}
				if (!seen.add(idNo.trim().toUpperCase(Locale.ROOT))) {
					return Backend.status(0, "游客" + name + "重复报名，请检查游客信息");
				}
				boolean adult = "1".equals(type);
				if (price.get(adult ? "adult_total" : "child_total").getAsInt() <= 0) {
					return Backend.status(0, Backend.str(price, "price_title") + "不含" + (adult ? "成人" : "儿童"));
				}
				counts.get(priceId)[adult ? 0 : 1]++;
				apls.add(Backend.obj("name", name, "mobile", Backend.str(g, "guest_tel"), "card_type", "IDC",
						"card_no", idNo, "is_kid", type, "is_pooling", "0"));
			}
		}
		if (apls.size() == 0) {
			return Backend.status(0, "请至少选择一位游客");
		}
		int upper = parseInt(Backend.str(route, "route_upper"));
		String rid = Backend.str(route, "rid");
		String groupId = Backend.str(group, "group_id");
		if (upper > 0 && signedUp(b, rid, groupId) + apls.size() > upper) {
			return Backend.status(-2, "该团期名额已满");
		}

		double total = price(prices, counts);
		String orderId = b.newId();
		LocalDateTime now = LocalDateTime.now();
		JsonObject order = Backend.obj("order_id", orderId, "order_no", "R" + now.format(NO) + orderId,
				"uid", Backend.str(me, "uid"), "rid", rid, "group_id", groupId, "pay_status", "0", "order_status", "0",
				"total_amount", String.format(Locale.ROOT, "%.2f", total), "order_quantity", String.valueOf(apls.size()),
				"order_seats", String.valueOf(seats), "order_note", req.param("order_note") == null ? "" : req.param("order_note"),
				"order_pubtime", now.format(TIME), "snap_title", Backend.str(route, "route_title"),
				"snap_price", Backend.str(route, "route_price"), "snap_price_kid", Backend.str(route, "route_price_kid"),
				"snap_dtime", Backend.str(group, "group_go_time"), "snap_apls", apls, "deleted", false);
		b.table("orders").add(order);
		return Backend.obj("status", 1, "data", Backend.obj("order_no", Backend.str(order, "order_no"), "order_id", orderId));
	}

	/** The order's price from its guests per package (see create). */
	private static double price(Map<String, JsonObject> prices, Map<String, int[]> counts) {
		double total = 0;
		int adults = 0;
		int neededAdults = 0;
		for (Map.Entry<String, int[]> c : counts.entrySet()) {
			JsonObject p = prices.get(c.getKey());
			int childTotal = p.get("child_total").getAsInt();
			adults += c.getValue()[0];
			if (childTotal > 0 && c.getValue()[1] > 0) {
				int units = (c.getValue()[1] + childTotal - 1) / childTotal;
				total += units * p.get("price_value").getAsDouble();
				neededAdults += units * p.get("adult_total").getAsInt();
			}
		}
		// adults not taken by the packages with children, kept in the adults-only package they came in
		int left = Math.max(0, adults - neededAdults);
		Map<String, Integer> rest = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, int[]> c : counts.entrySet()) {
			JsonObject p = prices.get(c.getKey());
			if (p.get("child_total").getAsInt() == 0 && p.get("adult_total").getAsInt() > 0) {
				int n = Math.min(left, c.getValue()[0]);
				rest.put(c.getKey(), n);
				left -= n;
			}
		}
		// adults sent in a package with children beyond what its children need: the first adults-only package
		if (left > 0) {
			String to = null;
			for (Map.Entry<String, int[]> c : counts.entrySet()) {
				JsonObject p = prices.get(c.getKey());
				if (p.get("adult_total").getAsInt() > 0 && (p.get("child_total").getAsInt() == 0 || to == null)) {
					to = c.getKey();
					if (p.get("child_total").getAsInt() == 0) {
						break;
					}
				}
			}
			rest.put(to, (rest.containsKey(to) ? rest.get(to) : 0) + left);
		}
		for (Map.Entry<String, Integer> r : rest.entrySet()) {
			JsonObject p = prices.get(r.getKey());
			int adultTotal = p.get("adult_total").getAsInt();
			total += (r.getValue() + adultTotal - 1) / adultTotal * p.get("price_value").getAsDouble();
		}
		return total;
	}

	// ---- my orders ------------------------------------------------------------------------------

	/** The user's own order, or null. */
	private static JsonObject own(Backend b, JsonObject me, String orderId) {
		JsonObject o = orderId == null ? null : b.find("orders", "order_id", orderId);
		return o != null && me != null && Backend.str(me, "uid").equals(Backend.str(o, "uid")) ? o : null;
	}

	private static boolean deleted(JsonObject o) {
		return o.has("deleted") && o.get("deleted").getAsBoolean();
	}

	/** GET /orders?token_id&token&page=N: my route orders, newest first. */
	private static Object list(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : Views.where(b, "orders", "uid", Backend.str(me, "uid"))) {
			if (!deleted(o)) {
				JsonObject route = b.find("routes", "rid", Backend.str(o, "rid"));
				mine.add(0, Backend.obj("order_id", Backend.str(o, "order_id"), "order_no", Backend.str(o, "order_no"),
						"pay_status", Backend.str(o, "pay_status"), "order_status", Backend.str(o, "order_status"),
						"total_amount", Backend.str(o, "total_amount"), "order_quantity", Backend.str(o, "order_quantity"),
						"order_pubtime", Backend.str(o, "order_pubtime"), "route_cover", Backend.str(route, "route_cover"),
						"route_title", route == null ? Backend.str(o, "snap_title") : Backend.str(route, "route_title"),
						"fk_rid", Backend.str(o, "rid")));
			}
		}
		JsonArray data = Backend.page(mine, req.intParam("page", 1), 10);
		return data.size() == 0 ? Backend.status(0, "暂无订单") : Backend.obj("status", 1, "data", data);
	}

	/** GET /orders/{order_id}?token_id&token: MyOrder_detail_Item of my order. */
	private static Object detail(Backend b, Backend.Req req, String orderId) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject o = own(b, me, orderId);
		if (o == null || deleted(o)) {
			return Backend.status(-1, "加载异常。无数据");
		}
		JsonObject route = b.find("routes", "rid", Backend.str(o, "rid"));
		JsonObject leader = route == null ? null : b.user(Backend.str(route, "fk_uid"));
		JsonObject data = new JsonObject();
		for (String f : new String[] { "order_id", "order_no", "order_status", "payment", "pay_status", "pay_suctime",
				"refund_time", "confirm_time", "total_amount", "order_quantity", "order_seats", "order_pubtime",
				"order_note", "snap_dtime", "snap_price", "snap_price_kid", "snap_title" }) {
			String v = Backend.str(o, f);
			data.addProperty(f, v == null ? "" : v);
		}
		data.addProperty("sign_type", "app");
		data.addProperty("avator", Backend.str(me, "avator"));
		data.addProperty("nickname", Backend.str(me, "nickname"));
		data.addProperty("uid", Backend.str(me, "uid"));
		data.addProperty("route_duration", Backend.str(route, "route_duration"));
		data.addProperty("route_price_seat", Backend.str(route, "route_price_seat"));
		data.addProperty("route_cover", Backend.str(route, "route_cover"));
		data.addProperty("fk_rid", Backend.str(o, "rid"));
		data.addProperty("fk_vendor_id", Backend.str(leader, "uid"));
		data.addProperty("fk_buyer_id", Backend.str(me, "uid"));
		data.addProperty("guide_avator", Backend.str(leader, "avator"));
		data.addProperty("guide_nickname", Backend.str(leader, "nickname"));
		data.addProperty("guide_id", Backend.str(leader, "uid"));
		data.add("snap_apls", o.get("snap_apls").deepCopy());
		return Backend.obj("status", 1, "error", "", "data", data);
	}

	/** PUT /orders: cancels my unpaid order (交易关闭). */
	private static Object cancel(Backend b, Backend.Req req) {
		JsonObject o = own(b, b.userOf(req), req.param("order_id"));
		if (o == null || deleted(o)) {
			return Backend.status(-1, "订单不存在");
		}
		String s = Backend.str(o, "pay_status");
		if ("-4".equals(s)) {
			return Backend.status(0, "订单已取消");
		}
		if (!"0".equals(s) && !"-1".equals(s)) {
			return Backend.status(-2, "已支付的订单不能取消");
		}
		o.addProperty("pay_status", "-4");
		return Backend.status(1, "");
	}

	/** POST /orders/del_order: takes a finished order (圆满成功, 退款成功, 交易关闭) out of my list. */
	private static Object delete(Backend b, Backend.Req req) {
		JsonObject o = own(b, b.userOf(req), req.param("order_id"));
		if (o == null) {
			return Backend.status(-1, "订单不存在");
		}
		if (deleted(o)) {
			return Backend.status(0, "已删除");
		}
		String s = Backend.str(o, "pay_status");
		if (!"3".equals(s) && !"-3".equals(s) && !"-4".equals(s)) {
			return Backend.status(-1, "该订单不能删除");
		}
		o.addProperty("deleted", true);
		return Backend.status(1, "");
	}

	/** GET /theme_orders?token_id&token&page=N: my 玩乐 orders, newest first. */
	private static Object themeOrders(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : Views.where(b, "theme_orders", "uid", Backend.str(me, "uid"))) {
			JsonObject out = o.deepCopy();
			out.remove("uid");
			mine.add(out);
		}
		mine.sort((x, y) -> String.valueOf(Backend.str(y, "orders_pubtime")).compareTo(String.valueOf(Backend.str(x, "orders_pubtime"))));
		JsonArray data = Backend.page(mine, req.intParam("page", 1), 10);
		return data.size() == 0 ? Backend.status(0, "暂无订单") : Backend.obj("status", 1, "data", data);
	}

	// ---- payment ---------------------------------------------------------------------------------

	private static boolean unpaid(JsonObject o) {
		String s = Backend.str(o, "pay_status");
		return !deleted(o) && ("0".equals(s) || "-1".equals(s));
	}

	/** POST /pay_callback (pay_status=9000): my unpaid order, charged through Ping++, is paid. */
	private static Object paid(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject o = own(b, me, req.param("order_id"));
		if (o == null) {
			return Backend.status(-1, "订单不存在");
		}
		if (!"9000".equals(req.param("pay_status"))) {
			return Backend.status(0, "支付未成功");
		}
		if (!unpaid(o)) {
			return Backend.status(0, "订单不是待支付状态");
		}
		if (!o.has("charge_id")) {
			return Backend.status(0, "订单尚未发起支付");
		}
		o.addProperty("pay_status", "1");
		o.addProperty("pay_suctime", LocalDateTime.now().format(TIME));
		return Backend.status(1, "");
	}

	/** POST /pay_callback/refund: my paid order waits for the refund (等待退款确认). */
	private static Object refund(Backend b, Backend.Req req) {
		JsonObject o = own(b, b.userOf(req), req.param("order_id"));
		if (o == null || deleted(o) || !"1".equals(Backend.str(o, "pay_status"))) {
			return Backend.status(0, "不能退款");
		}
		o.addProperty("pay_status", "-2");
		o.addProperty("refund_time", LocalDateTime.now().format(TIME));
		return Backend.status(1, "");
	}

	/**
	 * POST /pingpp/theme_pay {channel, order_no}: a Ping++ charge object for an unpaid route order
	 * (order_no) or theme order (orders_serial_id), or a Ping++ error object.
	 */
	private static Object charge(Backend b, Backend.Req req) {
		JsonObject in;
		try {
			in = req.json();
		} catch (Exception e) {
			return chargeError("Request body is not valid JSON.");
		}
		String channel = Backend.str(in, "channel");
		String orderNo = Backend.str(in, "order_no");
		if (!"alipay".equals(channel) && !"wx".equals(channel) && !"upacp".equals(channel)) {
			return chargeError("Invalid channel: " + channel);
		}
		if (orderNo == null || orderNo.isEmpty()) {
			return chargeError("Missing required param: order_no.");
		}
		JsonObject order = b.find("orders", "order_no", orderNo);
		JsonObject theme = b.find("theme_orders", "orders_serial_id", orderNo);
		String amount;
		String subject;
		if (order != null && unpaid(order)) {
			amount = Backend.str(order, "total_amount");
			subject = Backend.str(order, "snap_title");
		} else if (order == null && theme != null && "0".equals(Backend.str(theme, "orders_status"))) {
			amount = Backend.str(theme, "orders_actual_price");
			subject = Backend.str(theme.getAsJsonObject("orders_snapshot"), "theme_title");
		} else {
			return chargeError("No unpaid order with order_no: " + orderNo);
		}
		long cents = Math.round(Double.parseDouble(amount) * 100);
		long created = System.currentTimeMillis() / 1000;
		String id = "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		if (order != null) {
			order.addProperty("charge_id", id);
			order.addProperty("payment", channel);
		}
		JsonObject credential = new JsonObject();
		credential.addProperty("object", "credential");
		credential.add(channel, credential(channel, orderNo, amount, subject, created));
		// The charge is built here instead of being created through Ping++'s API, as a real charge
		// is. livemode is always false, the id comes from a random UUID, and the app id and
		// client_ip are fixed values whatever the request holds.
		return Backend.obj("id", id, "object", "charge", "created", created, "livemode", false, "paid", false,
				"refunded", false, "app", "app_garranix0000001", "channel", channel, "order_no", orderNo,
				"client_ip", "127.0.0.1", "amount", cents, "amount_settle", cents, "currency", "cny",
				"subject", subject, "body", subject + " (" + orderNo + ")", "extra", new JsonObject(), "time_paid", null,
				"time_expire", created + 3600, "time_settle", null, "transaction_no", null,
				"refunds", Backend.obj("object", "list", "url", "/v1/charges/" + id + "/refunds", "has_more", false,
						"data", new JsonArray()),
				"amount_refunded", 0, "failure_code", null, "failure_msg", null, "metadata", new JsonObject(),
				"credential", credential, "description", null);
	}

	/**
	 * Each credential has the fields its channel reads, but none is issued by the payment
	 * provider. For alipay and wx the sign is a random nonce, not a signature, and the partner,
	 * seller, app and merchant ids are fixed. The upacp tn is made from the time and the order
	 * number's hash. So no real channel can verify them.
	 */
	private static JsonObject credential(String channel, String orderNo, String amount, String subject, long created) {
		String nonce = UUID.randomUUID().toString().replace("-", "");
		if ("alipay".equals(channel)) {
			return Backend.obj("orderInfo", "_input_charset=\"utf-8\"&body=\"" + subject + "\"&it_b_pay=\"1h\""
					+ "&notify_url=\"https%3A%2F%2Fnotify.pingxx.com%2Fnotify%2Fcharges\"&out_trade_no=\"" + orderNo
					+ "\"&partner=\"2088000000000000\"&payment_type=\"1\"&seller_id=\"2088000000000000\""
					+ "&service=\"mobile.securitypay.pay\"&subject=\"" + subject + "\"&total_fee=\"" + amount
					+ "\"&sign=\"" + nonce + "\"&sign_type=\"RSA\"");
		}
		if ("wx".equals(channel)) {
			return Backend.obj("appId", "wx0000000000000000", "partnerId", "1200000000", "prepayId", "wx" + nonce,
					"nonceStr", nonce, "timeStamp", created, "packageValue", "Sign=WXPay", "sign", nonce.toUpperCase(Locale.ROOT));
		}
		return Backend.obj("tn", String.valueOf(created) + Math.abs(orderNo.hashCode()), "mode", "01");
	}

	private static JsonObject chargeError(String message) {
		return Backend.obj("error", Backend.obj("type", "invalid_request_error", "message", message));
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private OrdersApi() {
	}
}
