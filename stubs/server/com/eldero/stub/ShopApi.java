package com.eldero.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shops, their dishes, reviews, favourites and red packets, the home page's banners and pictures,
 * the shop classes and the activities. The shops (with their "goods" and "comments") are the
 * store's "shops"; data/shops.json adds "classes", "banners", "activities" and "reds". A red
 * packet of type 1 (platform) or 2 (in the shop, taken with the shop's password) is shared out
 * in random parts to at most total_num users; its "grabs" record who took what. A shop's visits
 * are its click_num; favourites are kept under "favourites" as {user_id, shop_id}.
 */
class ShopApi {
	/** How far (m) a place may be from the nearest shop to count as that shop's city. */
	static final double CITY_RADIUS = 100000;

	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/index/index", req -> {
			double lat = req.dbl("lat", Double.NaN), lng = req.dbl("lng", Double.NaN);
			JsonObject nearest = nearest(rows(store, OrdersApi.list(store, "shops"), lat, lng));
			String city = nearest != null && nearest.get("distance").getAsDouble() < CITY_RADIUS ? str(nearest, "city") : "";
			JsonArray slide = new JsonArray();
			for (JsonElement banner : OrdersApi.list(store, "banners")) {
				String bannerCity = str(banner.getAsJsonObject(), "city");
				if (bannerCity.isEmpty() || bannerCity.equals(city)) {
					slide.add(banner);
				}
			}
			JsonObject options = new JsonObject();
			options.add("item", pictures(store, lat, lng, "1"));
			options.add("newPic", pictures(store, lat, lng, "2"));
			JsonObject activity = nearest(rows(store, OrdersApi.list(store, "activities"), lat, lng));
			options.addProperty("activity", activity == null ? "" : str(activity, "content"));
			JsonObject data = new JsonObject();
			data.add("slide", slide);
			data.add("options", options);
			return data;
		});
		server.on("/api/public/classes", req -> OrdersApi.list(store, "classes"));
		server.on("/api/shop/index", req -> {
			String name = req.str("name"), classId = req.str("class_id"), city = req.str("city"),
					area = req.str("area"), newClass = req.str("new_class");
			double lat = req.dbl("lat", Double.NaN), lng = req.dbl("lng", Double.NaN);
			double radius = req.dbl("distance", 0);
			List<String> ids = new ArrayList<>();
			req.form.forEach((key, value) -> {
				if (key.startsWith("shop_ids[")) {
					ids.add(value);
				}
			});
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement element : OrdersApi.list(store, "shops")) {
				JsonObject shop = element.getAsJsonObject();
				if (str(shop, "name").contains(name) && matches(classId, shop, "class_id") && matches(city, shop, "city")
						&& matches(area, shop, "area") && matches(newClass, shop, "new_class")
						&& (ids.isEmpty() || ids.contains(str(shop, "id")))) {
					JsonObject row = shopRow(store, shop, lat, lng);
					// "1" asks for the nearest first; a larger number is a radius in meters.
					if (radius <= 1 || !row.has("distance") || row.get("distance").getAsDouble() <= radius) {
						rows.add(row);
					}
				}
			}
			if (!req.str("distance").isEmpty() && !Double.isNaN(lat) && !Double.isNaN(lng)) {
				rows.sort(byNumber("distance"));
			} else if (!req.str("score").isEmpty()) {
				rows.sort(byNumber("score").reversed());
			} else if (!req.str("amount").isEmpty()) {
				rows.sort(byNumber("order_num").reversed());
			} else if (!req.str("click_num").isEmpty()) {
				rows.sort(byNumber("click_num").reversed());
			} else if (!req.str("avg").isEmpty()) {
				rows.sort(byNumber("avg"));
			}
			return OrdersApi.page(rows, req.page());
		});
		server.on("/api/shop/goods", req -> {
			List<JsonObject> dishes = dishes(store, req, "");
			dishes.sort(byNumber("number").reversed());
			return OrdersApi.page(dishes, req.page());
		});
		server.on("/api/shop/goods_search", req -> {
			List<JsonObject> dishes = dishes(store, req, req.str("city"));
			dishes.removeIf(dish -> !str(dish, "name").contains(req.str("name")));
			if (dishes.size() > 0 && dishes.get(0).has("distance")) {
				dishes.sort(byNumber("distance"));
			}
			return OrdersApi.page(dishes, req.page());
		});
		server.on("/api/shop/goods_details", req -> {
			for (JsonObject dish : dishes(store, req, "")) {
				if (str(dish, "id").equals(req.str("id"))) {
					JsonObject shop = OrdersApi.shop(store, str(dish, "shop_id"));
					JsonArray evaluate = new JsonArray();
					for (JsonObject review : reviews(shop, str(dish, "id"))) {
						if (evaluate.size() < 3) {
							evaluate.add(review);
						}
					}
					JsonObject data = new JsonObject();
					data.add("details", dish);
					data.add("shop", shopRow(store, shop, req.dbl("lat", Double.NaN), req.dbl("lng", Double.NaN)));
					data.add("evaluate", evaluate);
					return data;
				}
			}
			throw new ApiServer.Refused("菜品不存在");
		});
		server.on("/api/index/activity", req -> {
			List<JsonObject> rows = rows(store, OrdersApi.list(store, "activities"), req.dbl("lat", Double.NaN), req.dbl("lng", Double.NaN));
			if (rows.size() > 0 && rows.get(0).has("distance")) {
				rows.sort(byNumber("distance"));
			}
			return OrdersApi.page(rows, req.page());
		});
		server.on("/api/shop/details", req -> {
			JsonObject shop = OrdersApi.shop(store, req.str("id"));
			shop.addProperty("click_num", shop.has("click_num") ? shop.get("click_num").getAsInt() + 1 : 1);
			List<JsonObject> dishes = new ArrayList<>();
			for (JsonElement dish : shop.getAsJsonArray("goods")) {
				dishes.add(dish(shop, dish.getAsJsonObject(), Double.NaN, Double.NaN));
			}
			dishes.sort(byNumber("number").reversed());
			JsonArray list = new JsonArray();
			dishes.forEach(list::add);
			JsonArray evaluate = new JsonArray();
			for (JsonObject review : reviews(shop, "")) {
				if (evaluate.size() < 2) {
					evaluate.add(review);
				}
			}
			User user = req.user();
			JsonObject data = new JsonObject();
			data.add("details", shopRow(store, shop, req.dbl("lat", Double.NaN), req.dbl("lng", Double.NaN)));
			data.add("list", list);
			data.add("evaluate", evaluate);
			data.addProperty("is_favourite", user != null && favourite(store, user, str(shop, "id")) != null ? "1" : "0");
			return data;
		});
		server.on("/api/shop/favourite", req -> {
			User user = req.needUser();
			JsonObject shop = OrdersApi.shop(store, req.str("shop_id"));
			JsonObject favourite = favourite(store, user, str(shop, "id"));
			if ("1".equals(req.str("type"))) {
				if (favourite == null) {
					favourite = new JsonObject();
					favourite.addProperty("user_id", user.id);
					favourite.add("shop_id", shop.get("id"));
					OrdersApi.list(store, "favourites").add(favourite);
				}
				return new ApiServer.Reply("收藏成功", null);
			}
			if (favourite != null) {
				OrdersApi.list(store, "favourites").remove(favourite);
			}
			return new ApiServer.Reply("已取消收藏", null);
		});
		server.on("/api/user/my_favourite", req -> {
			User user = req.needUser();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement favourite : OrdersApi.list(store, "favourites")) {
				if (favourite.getAsJsonObject().get("user_id").getAsInt() == user.id) {
					JsonObject shop = OrdersApi.shop(store, str(favourite.getAsJsonObject(), "shop_id"));
					rows.add(0, shopRow(store, shop, req.dbl("lat", Double.NaN), req.dbl("lng", Double.NaN)));
				}
			}
			return OrdersApi.page(rows, req.page());
		});
		server.on("/api/shop/red", req -> {
			User user = req.user();
			String shopId = req.str("shop_id"), type = req.str("type");
			double radius = req.dbl("distance", 0);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject red : rows(store, OrdersApi.list(store, "reds"), req.dbl("lat", Double.NaN), req.dbl("lng", Double.NaN))) {
				if (matches(shopId, red, "shop_id") && matches(type, red, "type")
						&& (radius <= 0 || !red.has("distance") || red.get("distance").getAsDouble() <= radius)) {
					JsonArray grabs = (JsonArray) red.remove("grabs");
					red.remove("password");
					red.remove("content");
					red.addProperty("number", grabs == null ? 0 : grabs.size());
					red.addProperty("receive", user != null && grab(grabs, user) != null ? "1" : "0");
					rows.add(red);
				}
			}
			if (rows.size() > 0 && rows.get(0).has("distance")) {
				rows.sort(byNumber("distance"));
			}
			return OrdersApi.page(rows, req.page());
		});
		server.on("/api/shop/get_red", req -> {
			User user = req.needUser();
			JsonObject red = red(store, req.str("id"));
			if (!red.has("grabs")) {
				red.add("grabs", new JsonArray());
			}
			JsonArray grabs = red.getAsJsonArray("grabs");
			if (grab(grabs, user) != null) {
				throw new ApiServer.Refused("您已领取过该红包");
			}
			int left = red.get("total_num").getAsInt() - grabs.size();
			double rest = red.get("price").getAsDouble();
			for (JsonElement taken : grabs) {
				rest -= taken.getAsJsonObject().get("price").getAsDouble();
			}
			rest = WalletApi.cents(rest);
			if (left <= 0 || rest < 0.01) {
				throw new ApiServer.Refused("红包已发完");
			}
			if (red.has("password") && !red.get("password").getAsString().equals(req.str("password"))) {
				throw new ApiServer.Refused("到店口令不正确");
			}
			// Each still to come keeps at least a cent; a share is at most twice the even part.
			double most = Math.min(rest - 0.01 * (left - 1), 2 * rest / left);
			double price = left == 1 ? rest : WalletApi.cents(Math.max(0.01, store.random.nextDouble() * most));
			JsonObject taken = new JsonObject();
			taken.addProperty("user_id", user.id);
			taken.addProperty("price", price);
			grabs.add(taken);
			JsonObject shop = OrdersApi.shop(store, str(red, "shop_id"));
			WalletApi.credit(user, "red", "领取" + str(shop, "name") + "的红包", price, str(red, "id"));
			JsonObject data = new JsonObject();
			data.addProperty("price", String.format("%.2f", price));
			return new ApiServer.Reply("领取成功", data);
		});
		server.on("/api/shop/evaluate", req -> OrdersApi.page(
				reviews(OrdersApi.shop(store, req.str("shop_id")), req.str("goods_id")), req.page()));
	}

	/** Copies of the rows, each with its shop's name, logo and place, and its distance from lat/lng. */
	static List<JsonObject> rows(Store store, JsonArray array, double lat, double lng) throws ApiServer.Refused {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement element : array) {
			JsonObject row = element.getAsJsonObject().deepCopy();
			if (row.has("shop_id")) {
				JsonObject shop = OrdersApi.shop(store, str(row, "shop_id"));
				for (String key : new String[]{"shop_name", "logo", "lat", "lng", "city"}) {
					row.add(key, shop.get(key.equals("shop_name") ? "name" : key));
				}
			}
			if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
				row.addProperty("distance", String.valueOf(Math.round(PostsApi.meters(lat, lng,
						row.get("lat").getAsDouble(), row.get("lng").getAsDouble()))));
			}
			rows.add(row);
		}
		return rows;
	}

	static JsonObject nearest(List<JsonObject> rows) {
		rows.removeIf(row -> !row.has("distance"));
		return rows.isEmpty() ? null : rows.stream().min(byNumber("distance")).get();
	}

	/** The first pictures of the two shops of the new class nearest the place. */
	static JsonObject pictures(Store store, double lat, double lng, String newClass) throws ApiServer.Refused {
		List<JsonObject> shops = rows(store, OrdersApi.list(store, "shops"), lat, lng);
		shops.removeIf(shop -> !newClass.equals(str(shop, "new_class")) || !shop.has("distance"));
		shops.sort(byNumber("distance"));
		JsonObject pics = new JsonObject();
		for (int i = 0; i < 2; i++) {
			JsonArray pic = i < shops.size() ? shops.get(i).getAsJsonArray("shop_pic") : null;
			pics.addProperty("img" + (i + 1), pic == null || pic.size() == 0 ? "" : pic.get(0).getAsString());
		}
		return pics;
	}

	/** A shop as the lists and details read it: its distance and whether it has red packets left. */
	static JsonObject shopRow(Store store, JsonObject shop, double lat, double lng) throws ApiServer.Refused {
		JsonArray one = new JsonArray();
		one.add(shop);
		JsonObject row = rows(store, one, lat, lng).get(0);
		row.remove("goods");
		row.remove("comments");
		String[] left = {"0", "0"};
		for (JsonElement element : OrdersApi.list(store, "reds")) {
			JsonObject red = element.getAsJsonObject();
			int taken = red.has("grabs") ? red.getAsJsonArray("grabs").size() : 0;
			if (str(red, "shop_id").equals(str(shop, "id")) && taken < red.get("total_num").getAsInt()) {
				left["1".equals(str(red, "type")) ? 0 : 1] = "1";
			}
		}
		row.addProperty("area_red", left[0]);
		row.addProperty("shop_red", left[1]);
		return row;
	}

	static JsonObject dish(JsonObject shop, JsonObject dish, double lat, double lng) {
		JsonObject row = dish.deepCopy();
		row.add("shop_id", shop.get("id"));
		row.add("shop_name", shop.get("name"));
		row.add("logo", shop.get("logo"));
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			row.addProperty("distance", String.valueOf(Math.round(PostsApi.meters(lat, lng,
					shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble()))));
		}
		return row;
	}

	/** Every dish of the shops in the city (all cities when empty), with its shop and distance. */
	static List<JsonObject> dishes(Store store, Req req, String city) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement element : OrdersApi.list(store, "shops")) {
			JsonObject shop = element.getAsJsonObject();
			if (matches(city, shop, "city")) {
				for (JsonElement dish : shop.getAsJsonArray("goods")) {
					rows.add(dish(shop, dish.getAsJsonObject(), req.dbl("lat", Double.NaN), req.dbl("lng", Double.NaN)));
				}
			}
		}
		return rows;
	}

	/** The shop's reviews (of the dish when one is named), newest first; "list" repeats "goods". */
	static List<JsonObject> reviews(JsonObject shop, String dishId) {
		List<JsonObject> rows = new ArrayList<>();
		if (!shop.has("comments")) {
			return rows;
		}
		for (JsonObject comment : OrdersApi.newestFirst(shop.getAsJsonArray("comments"))) {
			boolean names = dishId.isEmpty();
			for (JsonElement dish : comment.getAsJsonArray("goods")) {
				names |= str(dish.getAsJsonObject(), "id").equals(dishId);
			}
			if (names) {
				JsonObject row = comment.deepCopy();
				row.add("list", row.get("goods"));
				rows.add(row);
			}
		}
		return rows;
	}

	static JsonObject favourite(Store store, User user, String shopId) {
		for (JsonElement element : OrdersApi.list(store, "favourites")) {
			JsonObject favourite = element.getAsJsonObject();
			if (favourite.get("user_id").getAsInt() == user.id && str(favourite, "shop_id").equals(shopId)) {
				return favourite;
			}
		}
		return null;
	}

	static JsonObject red(Store store, String id) throws ApiServer.Refused {
		for (JsonElement red : OrdersApi.list(store, "reds")) {
			if (str(red.getAsJsonObject(), "id").equals(id)) {
				return red.getAsJsonObject();
			}
		}
		throw new ApiServer.Refused("红包不存在");
	}

	static JsonObject grab(JsonArray grabs, User user) {
		if (grabs != null) {
			for (JsonElement taken : grabs) {
				if (taken.getAsJsonObject().get("user_id").getAsInt() == user.id) {
					return taken.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** True when the value is empty (no filter) or equals the row's field. */
	static boolean matches(String value, JsonObject row, String key) {
		return value.isEmpty() || value.equals(str(row, key));
	}

	static Comparator<JsonObject> byNumber(String key) {
		return Comparator.comparingDouble(row -> row.has(key) ? row.get(key).getAsDouble() : 0);
	}

	static String str(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}
}
