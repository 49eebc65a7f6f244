package com.eldero.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts with photos tied to a shop. Posts live in the store's data
 * under "posts", in the fields the app's post bean reads; their pictures are the paths that
 * /api/public/upload gave. There is no moderator here, so a post passes (status 2) when written.
 */
class PostsApi {
	static final int PASSED = 2;
	private static final Pattern PIC = Pattern.compile("shop_pic\\[(\\d+)]");

	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/beautmanage/publish", req -> {
			User user = req.needUser();
			String content = req.need("content", "请输入内容");
			JsonObject shop = OrdersApi.shop(store, req.str("shop_id"));
			JsonObject post;
			String msg;
			if (req.str("beaut_id").isEmpty()) {
				post = new JsonObject();
				post.addProperty("id", String.valueOf(store.nextId()));
				post.addProperty("user_id", String.valueOf(user.id));
				post.addProperty("create_time", OrdersApi.now());
				post.addProperty("click_num", 0);
				post.add("commentlist", new JsonArray());
				OrdersApi.list(store, "posts").add(post);
				msg = "发布成功";
			} else {
				post = post(store, req.str("beaut_id"));
				if (!post.get("user_id").getAsString().equals(String.valueOf(user.id))) {
					throw new ApiServer.Refused("只能修改自己的动态");
				}
				msg = "修改成功";
			}
			post.addProperty("content", content);
			post.addProperty("shop_id", shop.get("id").getAsInt());
			post.addProperty("shop_name", shop.get("name").getAsString());
			post.addProperty("class_id", req.str("class_id"));
			post.addProperty("lat", req.str("lat"));
			post.addProperty("lng", req.str("lng"));
			post.addProperty("city", req.str("city"));
			post.addProperty("area", req.str("area"));
			post.addProperty("status", PASSED);
			post.addProperty("rebut", "");
			Map<Integer, String> pictures = new TreeMap<>();
			for (Map.Entry<String, String> field : req.form.entrySet()) {
				Matcher m = PIC.matcher(field.getKey());
				if (m.matches() && !field.getValue().isEmpty()) {
					pictures.put(Integer.parseInt(m.group(1)), localPath(field.getValue()));
				}
			}
			JsonArray shopPic = new JsonArray();
			pictures.values().forEach(shopPic::add);
			post.add("shop_pic", shopPic);
			return new ApiServer.Reply(msg, null);
		});
		server.on("/api/beautmanage/beautdetail", req -> {
			JsonObject post = post(store, req.str("id"));
			JsonObject details = post.deepCopy();
			details.remove("commentlist");
			User writer = store.userById(Integer.parseInt(post.get("user_id").getAsString()));
			details.addProperty("nickname", writer == null ? "" : writer.nickname);
			details.addProperty("avatar", writer == null ? "" : writer.avatar);
			User user = req.user();
			details.addProperty("cur_userid", user == null ? "" : String.valueOf(user.id));
			double lat = req.dbl("lat", Double.NaN), lng = req.dbl("lng", Double.NaN);
			if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
				JsonObject shop = OrdersApi.shop(store, post.get("shop_id").getAsString());
				details.addProperty("distance", String.valueOf(Math.round(meters(lat, lng,
						shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble()))));
			}
			JsonObject data = new JsonObject();
			data.add("details", details);
			data.add("commentlist", post.get("commentlist"));
			data.addProperty("contentcount", String.valueOf(post.getAsJsonArray("commentlist").size()));
			return data;
		});
	}

	static JsonObject post(Store store, String id) throws ApiServer.Refused {
		for (JsonElement post : OrdersApi.list(store, "posts")) {
			if (post.getAsJsonObject().get("id").getAsString().equals(id)) {
				return post.getAsJsonObject();
			}
		}
		throw new ApiServer.Refused("动态不存在");
	}

	/** A picture this server gave: its path, whether the app sends it as the path or as a full URL. */
	static String localPath(String picture) {
		return picture.startsWith("http") ? URI.create(picture).getPath() : picture;
	}

	/** Great-circle distance in meters. */
	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
