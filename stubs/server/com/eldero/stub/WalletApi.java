package com.eldero.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet part of the stand-in server: each user's red-packet, commission and score histories,
 * withdrawals, the score red packets on offer (data/wallet.json) and the users one has invited.
 * A withdrawal's transfer itself is a payment service's and is not made here.
 */
public class WalletApi {
	static final int PAGE_SIZE = 10;

	/** One entry of a user's history: kind is red, reward or score; ref names a claimed score red packet. */
	public static class Record {
		public final String kind;
		public final String title;
		public final double amount;
		public final long time;
		public final String ref;

		public Record(String kind, String title, double amount, long time, String ref) {
			this.kind = kind;
			this.title = title;
			this.amount = amount;
			this.time = time;
			this.ref = ref;
		}
	}

	/** Adds the amount (negative to take) to the user's balance of the kind and records it. */
	public static void credit(User user, String kind, String title, double amount, String ref) {
		if (kind.equals("red")) {
			user.red_balance = cents(user.red_balance + amount);
		} else if (kind.equals("reward")) {
			user.reward = cents(user.reward + amount);
		} else {
			user.score = cents(user.score + amount);
		}
		user.records.add(new Record(kind, title, amount, System.currentTimeMillis() / 1000, ref));
	}

	static void register(ApiServer server) {
		Store store = server.store;
		for (String kind : new String[]{"red", "reward", "score"}) {
			server.on("/api/user/" + kind + "_history", req -> history(req.needUser(), kind, req.page()));
		}
		for (String kind : new String[]{"red", "reward"}) {
			server.on("/api/pay/" + kind + "Outcome", req -> {
				User user = req.needUser();
				if (!"2".equals(req.str("payType"))) {
					throw new ApiServer.Refused("暂只支持提现到支付宝");
				}
				req.need("alipayRealname", "请输入姓名");
				String account = req.need("alipayAccount", "请输入支付宝帐号");
				double amount = cents(req.dbl("num", 0));
				if (amount <= 0) {
					throw new ApiServer.Refused("请输入提现金额");
				}
				String password = req.need("password", "请输入支付密码");
				if (user.pay_password.isEmpty()) {
					throw new ApiServer.Refused("请先设置支付密码");
				}
				if (!user.pay_password.equals(password)) {
					throw new ApiServer.Refused("支付密码错误");
				}
				if (amount > (kind.equals("red") ? user.red_balance : user.reward)) {
					throw new ApiServer.Refused("超出可提现金额");
				}
				credit(user, kind, "提现到支付宝 " + account, -amount, null);
				return new ApiServer.Reply("提现申请已提交", null);
			});
		}
		server.on("/api/user/my_score", req -> {
			User user = req.needUser();
			double max = 0;
			List<Map<String, Object>> reds = new ArrayList<>();
			for (JsonElement element : store.data.getAsJsonArray("score_reds")) {
				JsonObject red = element.getAsJsonObject();
				String id = red.get("id").getAsString();
				double num = red.get("num").getAsDouble();
				max = Math.max(max, red.get("price").getAsDouble());
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", id);
				row.put("num", plain(num));
				row.put("is_get", claimed(user, id) ? "1" : user.score >= num ? "0" : "2");
				reds.add(row);
			}
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("score", plain(user.score));
			out.put("max_price", plain(max));
			out.put("reds", reds);
			return out;
		});
		server.on("/api/user/get_score_red", req -> {
			User user = req.needUser();
			String id = req.need("id", "请选择红包");
			for (JsonElement element : store.data.getAsJsonArray("score_reds")) {
				JsonObject red = element.getAsJsonObject();
				if (!red.get("id").getAsString().equals(id)) {
					continue;
				}
				double num = red.get("num").getAsDouble();
				double price = red.get("price").getAsDouble();
				if (claimed(user, id)) {
					throw new ApiServer.Refused("该红包已领取");
				}
				if (user.score < num) {
					throw new ApiServer.Refused("积分不足");
				}
				credit(user, "score", "兑换" + plain(price) + "元红包", -num, id);
				credit(user, "red", "积分兑换红包", price, id);
				return new ApiServer.Reply("领取成功", null);
			}
			throw new ApiServer.Refused("红包不存在");
		});
		server.on("/api/user/my_reward_user", req -> {
			User user = req.needUser();
			List<Map<String, Object>> invited = new ArrayList<>();
			for (User other : store.users) {
				if (other.inviter_id == user.id && other != user) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("id", String.valueOf(other.id));
					row.put("nickname", other.nickname);
					row.put("avatar", other.avatar);
					row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(other.create_time * 1000)));
					invited.add(row);
				}
			}
			Collections.reverse(invited);
			return page(invited, req.page());
		});
	}

	/** One page of the user's records of the kind, newest first, grouped under their days. */
	static Map<String, List<Map<String, String>>> history(User user, String kind, int page) {
		List<Record> mine = new ArrayList<>();
		for (Record record : user.records) {
			if (record.kind.equals(kind)) {
				mine.add(0, record);
			}
		}
		mine.sort((a, b) -> Long.compare(b.time, a.time));
		Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
		for (Record record : page(mine, page)) {
			Date date = new Date(record.time * 1000);
			String amount = (record.amount > 0 ? "+" : "") + (kind.equals("score") ? plain(record.amount)
					: String.format("%.2f", record.amount));
			Map<String, String> row = new LinkedHashMap<>();
			row.put("title", record.title);
			row.put("action", record.title);
			row.put(kind.equals("score") ? "score" : "price", amount);
			row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
			groups.computeIfAbsent(new SimpleDateFormat("yyyy-MM-dd").format(date), k -> new ArrayList<>()).add(row);
		}
		return groups;
	}

	static <T> List<T> page(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	static boolean claimed(User user, String id) {
		for (Record record : user.records) {
			if (record.kind.equals("score") && id.equals(record.ref)) {
				return true;
			}
		}
		return false;
	}

	static double cents(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** A number as the screens show it: 100 rather than 100.0, 12.8 as it is. */
	static String plain(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
