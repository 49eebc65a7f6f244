package com.eldero.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders: placing one, the user's order lists and one order, a shop's dishes, the review of an
 * order (its score goes to the wallet's score history), and the user's messages. The store's
 * data holds them under "orders" and "messages" beside the seeded "shops". An order is unpaid
 * (status 0) until the payment service pays it (1), and reviewed (2) once commented. No payment
 * is made here.
 */
class OrdersApi {
	static final int PAGE_SIZE = 10;
	static final int REVIEW_SCORE = 200;
	static final int UNPAID = 0, PAID = 1, REVIEWED = 2;

	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/order/add", req -> {
			User user = req.needUser();
			JsonObject shop = shop(store, req.str("shop_id"));
			double price = req.dbl("price", 0);
			if (price <= 0) {
				throw new ApiServer.Refused("请输入正确金额");
			}
			int payType = req.intOf("payType", 0);
			if (payType != 1 && payType != 2) {
				throw new ApiServer.Refused("请选择支付方式");
			}
			int id = store.nextId();
			String now = now();
			String amount = String.format("%.2f", price);
			JsonObject order = new JsonObject();
			order.addProperty("id", String.valueOf(id));
			order.addProperty("sn", "YY" + System.currentTimeMillis() + id);
			order.addProperty("user_id", user.id);
			order.addProperty("shop_id", shop.get("id").getAsString());
			order.addProperty("price", amount);
			order.addProperty("pay_type", payType);
			order.addProperty("status", UNPAID);
			order.addProperty("create_time", now);
			order.addProperty("update_time", now);
			list(store, "orders").add(order);
			addMessage(store, user.id, 2, "您在" + shop.get("name").getAsString() + "的订单已提交，金额￥" + amount
					+ "，支付后评价可获得" + REVIEW_SCORE + "积分");

			Map<String, Object> data = new LinkedHashMap<>();
			data.put("order_id", String.valueOf(id));
			if (payType == 1) {
				Map<String, String> payCode = new LinkedHashMap<>();
				payCode.put("appid", "stand-in");
				payCode.put("prepayid", "prepay" + id);
				payCode.put("sn", order.get("sn").getAsString());
				data.put("payCode", payCode);
			} else {
				data.put("payCode", "out_trade_no=" + order.get("sn").getAsString() + "&total_amount=" + amount
						+ "&subject=" + shop.get("name").getAsString());
			}
			return new ApiServer.Reply("下单成功", data);
		});
		server.on("/api/order/index", req -> {
			User user = req.needUser();
			int status = req.intOf("type", 1) == 2 ? REVIEWED : PAID;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject order : newestFirst(list(store, "orders"))) {
				if (order.get("user_id").getAsInt() == user.id && order.get("status").getAsInt() == status) {
					JsonObject shop = shop(store, order.get("shop_id").getAsString());
					JsonObject row = new JsonObject();
					for (String key : new String[]{"id", "shop_id", "price", "create_time", "update_time"}) {
						row.add(key, order.get(key));
					}
					row.add("shop_name", shop.get("name"));
					row.add("logo", shop.get("logo"));
					rows.add(row);
				}
			}
			return page(rows, req.page());
		});
		server.on("/api/order/detail", req -> {
			JsonObject order = order(store, req.needUser(), req.str("id"));
			JsonObject shop = shop(store, order.get("shop_id").getAsString());
			JsonObject data = order.deepCopy();
			data.remove("user_id");
			data.add("shop_name", shop.get("name"));
			data.add("shop_logo", shop.get("logo"));
			if (!data.has("goods")) {
				data.add("goods", new JsonArray());
				data.add("images", new JsonArray());
				data.addProperty("content", "");
				data.addProperty("score", 0);
			}
			return data;
		});
		server.on("/api/shop/ranking", req -> {
			JsonObject shop = shop(store, req.str("id"));
			List<JsonObject> dishes = new ArrayList<>();
			for (JsonElement dish : shop.getAsJsonArray("goods")) {
				JsonObject row = dish.getAsJsonObject().deepCopy();
				row.add("shop_id", shop.get("id"));
				row.add("shop_name", shop.get("name"));
				dishes.add(row);
			}
			dishes.sort(Comparator.comparingInt((JsonObject d) -> d.get("number").getAsInt()).reversed());
			return page(dishes, req.page());
		});
		server.on("/api/order/comment", req -> {
			User user = req.needUser();
			JsonObject order = order(store, user, req.str("order_id"));
			int status = order.get("status").getAsInt();
			if (status == UNPAID) {
				throw new ApiServer.Refused("订单未支付");
			}
			if (status == REVIEWED) {
				throw new ApiServer.Refused("订单已评价");
			}
			double score = req.dbl("score", 0);
			if (score < 0.5 || score > 5) {
				throw new ApiServer.Refused("请选择评分");
			}
			String content = req.need("content", "请输入评价内容");
			JsonObject shop = shop(store, order.get("shop_id").getAsString());
			JsonArray goods = new JsonArray();
			JsonArray names = new JsonArray();
			for (String id : req.str("ids").split(",")) {
				for (JsonElement dish : shop.getAsJsonArray("goods")) {
					JsonObject d = dish.getAsJsonObject();
					if (d.get("id").getAsString().equals(id.trim())) {
						d.addProperty("number", d.get("number").getAsInt() + 1);
						goods.add(d.deepCopy());
						names.add(d.get("name"));
					}
				}
			}
			JsonArray images = new JsonArray();
			for (int i = 0; req.form.containsKey("images[" + i + "]"); i++) {
				images.add(req.str("images[" + i + "]"));
			}
			String now = now();
			order.addProperty("status", REVIEWED);
			order.addProperty("score", score);
			order.addProperty("content", content);
			order.add("images", images);
			order.add("goods", names);
			order.addProperty("update_time", now);

			JsonObject comment = new JsonObject();
			comment.addProperty("id", String.valueOf(store.nextId()));
			comment.add("order_id", order.get("id"));
			comment.addProperty("user_id", user.id);
			comment.addProperty("nickname", user.nickname);
			comment.addProperty("avatar", user.avatar);
			comment.addProperty("score", score);
			comment.addProperty("content", content);
			comment.add("images", images.deepCopy());
			comment.add("goods", goods);
			comment.addProperty("create_time", now);
			if (!shop.has("comments")) {
				shop.add("comments", new JsonArray());
			}
			shop.getAsJsonArray("comments").add(comment);

			WalletApi.credit(user, "score", "评价订单", REVIEW_SCORE, null);
			return new ApiServer.Reply("评价成功，获得" + REVIEW_SCORE + "积分", null);
		});
		server.on("/api/user/message", req -> {
			User user = req.user();
			int type = req.intOf("type", 1);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject message : newestFirst(list(store, "messages"))) {
				int owner = message.get("user_id").getAsInt();
				if (message.get("type").getAsInt() == type && (owner == 0 || user != null && owner == user.id)) {
					rows.add(message);
				}
			}
			return page(rows, req.page());
		});
	}

	static JsonArray list(Store store, String key) {
		if (!store.data.has(key)) {
			store.data.add(key, new JsonArray());
		}
		return store.data.getAsJsonArray(key);
	}

	static JsonObject shop(Store store, String id) throws ApiServer.Refused {
		for (JsonElement shop : list(store, "shops")) {
			if (shop.getAsJsonObject().get("id").getAsString().equals(id)) {
				return shop.getAsJsonObject();
			}
		}
		throw new ApiServer.Refused("店铺不存在");
	}

	static JsonObject order(Store store, User user, String id) throws ApiServer.Refused {
		for (JsonElement order : list(store, "orders")) {
			JsonObject o = order.getAsJsonObject();
			if (o.get("id").getAsString().equals(id) && o.get("user_id").getAsInt() == user.id) {
				return o;
			}
		}
		throw new ApiServer.Refused("订单不存在");
	}

	static void addMessage(Store store, int userId, int type, String content) {
		JsonObject message = new JsonObject();
		message.addProperty("id", String.valueOf(store.nextId()));
		message.addProperty("user_id", userId);
		message.addProperty("type", type);
		message.addProperty("content", content);
		message.addProperty("create_time", now());
		list(store, "messages").add(message);
	}

	/** Newest first by create time, the later-added first at the same second. */
	static List<JsonObject> newestFirst(JsonArray array) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement element : array) {
			rows.add(0, element.getAsJsonObject());
		}
		rows.sort(Comparator.comparing((JsonObject o) -> o.get("create_time").getAsString()).reversed());
		return rows;
	}

	static List<JsonObject> page(List<JsonObject> rows, int page) {
		int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
