package com.eldero.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The posts feed and what hangs on it: the feed near a place, views, comments, the users'
 * collections of posts (data "beaut_collects"), one's own posts, the rankings made from them, the
 * share page of a post or an invitation; beside it the daily sign-in, the red packet to show at
 * start, and the seller applications (data "applications": status 0 pending, 1 passed, 2 cancelled,
 * 3 rebutted). Posts are PostsApi's, in the store's "posts".
 */
class FeedsApi {
	static final int SIGN_SCORE = 10;

	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/beautmanage/beautlist", req -> {
			User user = req.user();
			String city = req.str("city"), shopId = req.str("shop_id"), classId = req.str("class_id");
			Set<String> hidden = new HashSet<>();
			for (Map.Entry<String, String> field : req.form.entrySet()) {
				if (field.getKey().startsWith("shop_ids[")) {
					hidden.add(field.getValue());
				}
			}
			double lat = req.dbl("lat", Double.NaN), lng = req.dbl("lng", Double.NaN);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject post : OrdersApi.newestFirst(OrdersApi.list(store, "posts"))) {
				String postShop = post.get("shop_id").getAsString();
				JsonObject shop = OrdersApi.shop(store, postShop);
				if (post.get("status").getAsInt() != PostsApi.PASSED || hidden.contains(postShop)
						|| !shopId.isEmpty() && !shopId.equals(postShop)
						|| !classId.isEmpty() && !classId.equals(str(post, "class_id")) && !classId.equals(str(shop, "class_id"))
						|| !sameCity(city, str(post, "city")) || !avgIn(req.intOf("avg", -1), shop)) {
					continue;
				}
				rows.add(row(store, post, user, lat, lng));
			}
			int clicks = req.intOf("click_num", -1);
			if (clicks == 1 || clicks == 2) {
				Comparator<JsonObject> byClicks = Comparator.comparingInt(r -> r.get("click_num").getAsInt());
				rows.sort(clicks == 1 ? byClicks.reversed() : byClicks);
			} else if ("2".equals(req.str("distance")) && !Double.isNaN(lat) && !Double.isNaN(lng)) {
				rows.sort(Comparator.comparingDouble(r -> r.get("distance").getAsDouble()));
			}
			return OrdersApi.page(rows, req.page());
		});
		// The app reads the body as the post's new view count itself, not as an envelope.
		server.page("/api/beautmanage/getLinknum", req -> {
			JsonObject post = PostsApi.post(store, req.str("beaut_id"));
			post.addProperty("click_num", post.get("click_num").getAsInt() + 1);
			return ApiServer.Raw.json(post.get("click_num").getAsString());
		});
		server.on("/api/beautmanage/beautcomment", req -> {
			User user = req.needUser();
			JsonObject post = PostsApi.post(store, req.str("beaut_id"));
			JsonObject comment = new JsonObject();
			comment.addProperty("user_id", user.id);
			comment.addProperty("nickname", user.nickname);
			comment.addProperty("beautcontent", req.need("content", "请输入评论内容"));
			comment.addProperty("create_time", OrdersApi.now());
			post.getAsJsonArray("commentlist").add(comment);
			return new ApiServer.Reply("评论成功", null);
		});
		server.on("/api/beautmanage/do_collect", req -> {
			User user = req.needUser();
			JsonObject post = PostsApi.post(store, req.str("id"));
			if (collect(store, user, post.get("id").getAsString()) != null) {
				throw new ApiServer.Refused("已经收藏过了");
			}
			JsonObject collect = new JsonObject();
			collect.addProperty("id", String.valueOf(store.nextId()));
			collect.addProperty("user_id", user.id);
			collect.add("beaut_id", post.get("id"));
			collect.addProperty("create_time", OrdersApi.now());
			OrdersApi.list(store, "beaut_collects").add(collect);
			return new ApiServer.Reply("收藏成功", null);
		});
		server.on("/api/beautmanage/do_collect_cancel", req -> {
			JsonObject collect = collect(store, req.needUser(), req.str("id"));
			if (collect == null) {
				throw new ApiServer.Refused("尚未收藏");
			}
			OrdersApi.list(store, "beaut_collects").remove(collect);
			return new ApiServer.Reply("已取消收藏", null);
		});
		server.on("/api/beautmanage/log_upd_del", req -> {
			User user = req.needUser();
			JsonObject post = PostsApi.post(store, req.str("id"));
			if (!post.get("user_id").getAsString().equals(String.valueOf(user.id))) {
				throw new ApiServer.Refused("只能删除自己的动态");
			}
			if (!"1".equals(req.str("type"))) {
				throw new ApiServer.Refused("不支持的操作");
			}
			OrdersApi.list(store, "posts").remove(post);
			Iterator<JsonElement> collects = OrdersApi.list(store, "beaut_collects").iterator();
			while (collects.hasNext()) {
				if (collects.next().getAsJsonObject().get("beaut_id").equals(post.get("id"))) {
					collects.remove();
				}
			}
			return new ApiServer.Reply("删除成功", null);
		});
		server.on("/api/beautmanage/my_log", req -> {
			User user = req.needUser();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject post : OrdersApi.newestFirst(OrdersApi.list(store, "posts"))) {
				if (post.get("user_id").getAsString().equals(String.valueOf(user.id))) {
					rows.add(listed(post, post.get("id").getAsString(), user));
				}
			}
			return OrdersApi.page(rows, req.page());
		});
		server.on("/api/beautmanage/beaut_collect_list", req -> {
			User user = req.needUser();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject collect : OrdersApi.newestFirst(OrdersApi.list(store, "beaut_collects"))) {
				if (collect.get("user_id").getAsInt() == user.id) {
					rows.add(listed(PostsApi.post(store, collect.get("beaut_id").getAsString()),
							collect.get("id").getAsString(), user));
				}
			}
			return OrdersApi.page(rows, req.page());
		});
		server.on("/api/beautmanage/billboard_list", req -> billboard(store, req));
		server.page("/api/h5/sharepage", req -> sharePage(store, req));
		server.on("/api/beautmanage/redenvelopes", req -> {
			User user = req.needUser();
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("id", "0");
			data.put("money", 0);
			for (int i = user.records.size() - 1; i >= 0; i--) {
				WalletApi.Record record = user.records.get(i);
				if (record.kind.equals("red") && record.amount > 0) {
					data.put("id", String.valueOf(i + 1));
					data.put("money", record.amount);
					break;
				}
			}
			return data;
		});
		server.on("/api/user/scan", req -> {
			User user = req.needUser();
			String today = LocalDate.now().toString();
			if (today.equals(user.scan_day)) {
				throw new ApiServer.Refused("今天已经签到过了");
			}
			user.scan_day = today;
			WalletApi.credit(user, "score", "每日签到", SIGN_SCORE, null);
			return new ApiServer.Reply("签到成功，获得" + SIGN_SCORE + "积分", null);
		});
		server.on("/api/user/apply", req -> {
			User user = req.needUser();
			String name = req.need("name", "请输入店铺名称");
			String address = req.need("address", "请选择店铺地址");
			String avg = req.need("avg", "请输入人均消费");
			String contact = req.need("contact", "请输入联系人");
			String mobile = req.need("mobile", "请输入手机号");
			if (!store.codeMatches(mobile, req.need("verify", "请输入验证码"))) {
				throw new ApiServer.Refused("验证码错误");
			}
			String logo = req.need("logo", "请上传店铺LOGO");
			String license = req.need("license", "请上传营业执照");
			String classId = req.need("class_id", "请选择店铺类别");
			JsonObject apply;
			if (req.str("re_id").isEmpty()) {
				apply = new JsonObject();
				apply.addProperty("id", String.valueOf(store.nextId()));
				apply.addProperty("user_id", user.id);
				OrdersApi.list(store, "applications").add(apply);
			} else {
				apply = application(store, user, req.str("re_id"));
				if (!"3".equals(apply.get("status").getAsString())) {
					throw new ApiServer.Refused("只能修改被驳回的申请");
				}
			}
			apply.addProperty("name", name);
			apply.addProperty("class_id", classId);
			apply.addProperty("avg", avg);
			apply.addProperty("tel", req.str("tel"));
			apply.addProperty("circle", req.str("circle"));
			apply.addProperty("contact", contact);
			apply.addProperty("mobile", mobile);
			apply.addProperty("id_num", req.str("id_num"));
			for (String key : new String[]{"city", "city_adcode", "area", "adcode", "address_detail", "lat", "lng"}) {
				apply.addProperty(key, req.str(key));
			}
			apply.addProperty("address", address);
			apply.addProperty("logo", PostsApi.localPath(logo));
			apply.addProperty("license", PostsApi.localPath(license));
			JsonArray pictures = new JsonArray();
			for (int i = 0; !req.str("shop_pic[" + i + "]").isEmpty(); i++) {
				pictures.add(PostsApi.localPath(req.str("shop_pic[" + i + "]")));
			}
			apply.add("shop_pic", pictures);
			apply.addProperty("status", "0");
			apply.addProperty("create_time", OrdersApi.now());
			return new ApiServer.Reply("申请已提交，请等待审核", null);
		});
		server.on("/api/user/shop", req -> {
			User user = req.needUser();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject apply : OrdersApi.newestFirst(OrdersApi.list(store, "applications"))) {
				if (apply.get("user_id").getAsInt() == user.id) {
					rows.add(apply);
				}
			}
			return rows;
		});
		server.on("/api/user/shop_details", req -> application(store, req.needUser(), req.str("id")));
		server.on("/api/user/apply_cancel", req -> {
			JsonObject apply = application(store, req.needUser(), req.str("id"));
			if (!"0".equals(apply.get("status").getAsString())) {
				throw new ApiServer.Refused("只能取消审核中的申请");
			}
			apply.addProperty("status", "2");
			return new ApiServer.Reply("申请已取消", null);
		});
	}

	/** The user's collection of the post, or null. */
	static JsonObject collect(Store store, User user, String postId) {
		if (user == null) {
			return null;
		}
		for (JsonElement element : OrdersApi.list(store, "beaut_collects")) {
			JsonObject collect = element.getAsJsonObject();
			if (collect.get("user_id").getAsInt() == user.id && collect.get("beaut_id").getAsString().equals(postId)) {
				return collect;
			}
		}
		return null;
	}

	/** A post as the feed lists it: its writer, the viewer's collection and the distance from the place. */
	static JsonObject row(Store store, JsonObject post, User user, double lat, double lng) throws ApiServer.Refused {
		JsonObject row = post.deepCopy();
		User writer = store.userById(Integer.parseInt(post.get("user_id").getAsString()));
		row.addProperty("nickname", writer == null ? "" : writer.nickname);
		row.addProperty("avatar", writer == null ? "" : writer.avatar);
		row.addProperty("cur_userid", user == null ? "" : String.valueOf(user.id));
		row.addProperty("is_collect", collect(store, user, post.get("id").getAsString()) == null ? 0 : 1);
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			JsonObject place = str(post, "lat").isEmpty() || str(post, "lng").isEmpty()
					? OrdersApi.shop(store, post.get("shop_id").getAsString()) : post;
			row.addProperty("distance", String.valueOf(Math.round(PostsApi.meters(lat, lng,
					place.get("lat").getAsDouble(), place.get("lng").getAsDouble()))));
		}
		return row;
	}

	/** A post as the own and collected lists show it; id is the row's own (the post's or the collection's). */
	private static JsonObject listed(JsonObject post, String id, User user) {
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		row.add("beaut_id", post.get("id"));
		row.addProperty("cur_userid", String.valueOf(user.id));
		for (String key : new String[]{"shop_id", "shop_name", "content", "click_num", "status", "shop_pic"}) {
			row.add(key, post.get(key));
		}
		row.addProperty("contentcount", String.valueOf(post.getAsJsonArray("commentlist").size()));
		try {
			row.addProperty("create_time_tmp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(post.get("create_time").getAsString()).getTime() / 1000);
		} catch (ParseException e) {
			row.addProperty("create_time_tmp", 0);
		}
		return row;
	}

	/** The rankings of a city by the views of its passed posts: shops (flag 1) or writers (flag 2). */
	private static Object billboard(Store store, Req req) throws ApiServer.Refused {
		boolean shops = !"2".equals(req.str("flag"));
		Map<String, int[]> totals = new LinkedHashMap<>(); // key -> views, collections
		for (JsonElement element : OrdersApi.list(store, "posts")) {
			JsonObject post = element.getAsJsonObject();
			if (post.get("status").getAsInt() == PostsApi.PASSED && sameCity(req.str("city"), str(post, "city"))) {
				int[] total = totals.computeIfAbsent(post.get(shops ? "shop_id" : "user_id").getAsString(), k -> new int[2]);
				total[0] += post.get("click_num").getAsInt();
				for (JsonElement collect : OrdersApi.list(store, "beaut_collects")) {
					if (collect.getAsJsonObject().get("beaut_id").equals(post.get("id"))) {
						total[1]++;
					}
				}
			}
		}
		List<String> ranked = new ArrayList<>(totals.keySet());
		ranked.sort(Comparator.comparingInt((String k) -> totals.get(k)[0]).thenComparingInt(k -> totals.get(k)[1]).reversed());
		List<Map<String, Object>> lists = new ArrayList<>();
		for (String key : ranked) {
			lists.add(rank(store, shops, key, totals.get(key)[0]));
		}
		User user = req.user();
		List<Map<String, Object>> self = new ArrayList<>();
		for (int i = 0; user != null && i < ranked.size(); i++) {
			String key = ranked.get(i);
			boolean own = shops ? String.valueOf(user.id).equals(str(OrdersApi.shop(store, key), "user_id"))
					: key.equals(String.valueOf(user.id));
			if (own) {
				Map<String, Object> entry = rank(store, shops, key, totals.get(key)[0]);
				Map<String, Object> mine = new LinkedHashMap<>();
				mine.put("selfname", entry.get("name"));
				mine.put("selflogo", entry.get("logo"));
				mine.put("selfranking", String.valueOf(i + 1));
				mine.put("selfclicknum", String.valueOf(totals.get(key)[0]));
				self.add(mine);
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("lists", WalletApi.page(lists, req.page()));
		data.put("self_rank", shops ? self : self.isEmpty() ? null : self.get(0));
		return data;
	}

	private static Map<String, Object> rank(Store store, boolean shops, String key, int views) throws ApiServer.Refused {
		Map<String, Object> entry = new LinkedHashMap<>();
		if (shops) {
			JsonObject shop = OrdersApi.shop(store, key);
			entry.put("name", str(shop, "name"));
			entry.put("logo", str(shop, "logo"));
		} else {
			User writer = store.userById(Integer.parseInt(key));
			entry.put("name", writer == null ? "" : writer.nickname);
			entry.put("logo", writer == null ? "" : writer.avatar);
		}
		entry.put("total_click_num", views);
		return entry;
	}

	/** The page a shared link opens: a post (with its shop) or the invitation of a user's code. */
	private static ApiServer.Raw sharePage(Store store, Req req) throws ApiServer.Refused {
		StringBuilder body = new StringBuilder();
		String title;
		if (!req.str("shop_id").isEmpty()) {
			JsonObject post = PostsApi.post(store, req.str("id"));
			title = str(post, "shop_name");
			body.append("<p>").append(html(str(post, "content"))).append("</p>");
			for (JsonElement picture : post.getAsJsonArray("shop_pic")) {
				body.append("<img src=\"").append(html(picture.getAsString())).append("\" width=\"30%\">");
			}
			body.append("<p>浏览 ").append(post.get("click_num").getAsInt()).append(" · 评论 ")
					.append(post.getAsJsonArray("commentlist").size()).append("</p>");
		} else {
			User inviter = null;
			for (User user : store.users) {
				if (!user.invitation.isEmpty() && user.invitation.equals(req.str("id"))) {
					inviter = user;
				}
			}
			if (inviter == null) {
				throw new ApiServer.Refused("no such invitation");
			}
			title = "邀请你加入有余";
			body.append("<p>").append(html(inviter.nickname)).append(" 邀请你注册有余，注册时填写邀请码：<b>")
					.append(html(inviter.invitation)).append("</b></p>");
		}
		return ApiServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h3>"
				+ html(title) + "</h3>" + body + "</body></html>");
	}

	private static JsonObject application(Store store, User user, String id) throws ApiServer.Refused {
		for (JsonElement element : OrdersApi.list(store, "applications")) {
			JsonObject apply = element.getAsJsonObject();
			if (apply.get("id").getAsString().equals(id) && apply.get("user_id").getAsInt() == user.id) {
				return apply;
			}
		}
		throw new ApiServer.Refused("申请不存在");
	}

	/** A place's city as the app sends it ("杭州" or "杭州市"); an unknown one on either side matches. */
	private static boolean sameCity(String asked, String city) {
		return asked.isEmpty() || city.isEmpty() || asked.contains(city) || city.contains(asked);
	}

	/** The spending filter of the feed: 1 under 30, 2 from 30 to 80, 3 above 80 a head. */
	private static boolean avgIn(int range, JsonObject shop) {
		if (range < 1) {
			return true;
		}
		if (str(shop, "avg").isEmpty()) {
			return false;
		}
		double avg = shop.get("avg").getAsDouble();
		return range == 1 ? avg < 30 : range == 2 ? avg >= 30 && avg <= 80 : avg > 80;
	}

	private static String str(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
