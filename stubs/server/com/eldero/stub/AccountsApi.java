package com.eldero.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts: sign-up with an SMS code, login, password reset, WeChat and QQ sign-in bound to a
 * phone, and WeChat's token endpoint (a plain sign-in stand-in that gives each code its openid).
 */
class AccountsApi {
	/** The oauth answer's code for a WeChat or QQ account that no phone is bound to yet. */
	static final int UNBOUND = 2;

	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/login/register", req -> {
			String mobile = req.need("mobile", "请输入手机号");
			needCode(store, mobile, req);
			String password = req.need("password", "请输入密码");
			if (!password.equals(req.str("repassword"))) {
				throw new ApiServer.Refused("两次输入的密码不一致");
			}
			if (store.userByPhone(mobile) != null) {
				throw new ApiServer.Refused("该手机号已注册");
			}
			int inviter = 0;
			String invitation = req.str("invitation");
			if (!invitation.isEmpty()) {
				User by = userBy(store, "invitation", invitation);
				if (by == null) {
					throw new ApiServer.Refused("邀请码不存在");
				}
				inviter = by.id;
			}
			User user = newUser(store, mobile);
			user.password = password;
			user.inviter_id = inviter;
			return new ApiServer.Reply("注册成功", null);
		});
		server.on("/api/login/index", req -> {
			User user = store.userByPhone(req.need("mobile", "请输入手机号"));
			if (user == null) {
				throw new ApiServer.Refused("该手机号未注册");
			}
			if (user.password.isEmpty() || !user.password.equals(req.str("password"))) {
				throw new ApiServer.Refused("密码错误");
			}
			return new ApiServer.Reply("登录成功", loginData(user));
		});
		server.on("/api/login/forget", req -> {
			String mobile = req.need("mobile", "请输入手机号");
			needCode(store, mobile, req);
			User user = store.userByPhone(mobile);
			if (user == null) {
				throw new ApiServer.Refused("该手机号未注册");
			}
			user.password = req.need("password", "请输入密码");
			return new ApiServer.Reply("密码重置成功", null);
		});
		server.on("/api/user/set_pwd", req -> {
			User user = req.needUser();
			String mobile = req.need("mobile", "请输入手机号");
			if (!mobile.equals(user.mobile)) {
				throw new ApiServer.Refused("手机号与当前账号不符");
			}
			needCode(store, mobile, req);
			String password = req.need("password", "请输入密码");
			if (!password.equals(req.str("repassword"))) {
				throw new ApiServer.Refused("两次输入的密码不一致");
			}
			if (req.intOf("type", 0) == 1) {
				user.pay_password = password;
			} else {
				user.password = password;
			}
			return new ApiServer.Reply("设置成功", null);
		});
		server.on("/api/login/oauth", req -> {
			String key = req.str("wx_token").isEmpty() ? "qq_token" : "wx_token";
			String token = req.need(key, "授权信息缺失");
			User user = userBy(store, key, token);
			if (user == null) {
				throw new ApiServer.Refused(UNBOUND, "请绑定手机号");
			}
			return new ApiServer.Reply("登录成功", loginData(user));
		});
		server.on("/api/login/oauth_register", req -> {
			String mobile = req.need("mobile", "请输入手机号");
			needCode(store, mobile, req);
			String wx = req.str("wx_token");
			String qq = req.str("qq_token");
			if (wx.isEmpty() && qq.isEmpty()) {
				throw new ApiServer.Refused("授权信息缺失");
			}
			User user = store.userByPhone(mobile);
			if (user == null) {
				user = newUser(store, mobile);
			}
			if (!wx.isEmpty()) {
				user.wx_token = wx;
			}
			if (!qq.isEmpty()) {
				user.qq_token = qq;
			}
			return new ApiServer.Reply("绑定成功", loginData(user));
		});
		server.page("/sns/oauth2/access_token", req -> {
			String code = req.str("code");
			Map<String, Object> out = new LinkedHashMap<>();
			if (code.isEmpty()) {
				out.put("errcode", 40029);
				out.put("errmsg", "invalid code");
				return ApiServer.Raw.json(out);
			}
			// Only appid and code are read, so secret and grant_type go unchecked, and a code may
			// be used again, always giving the same openid. WeChat takes each code once and gives
			// one openid per person and app, whereas here each new code gives a new openid.
			String openid = "o" + sha256(req.str("appid") + ":" + code).substring(0, 27);
			out.put("access_token", sha256("access:" + openid + ":" + store.nextId()));
			out.put("expires_in", 7200);
			out.put("refresh_token", sha256("refresh:" + openid + ":" + store.nextId()));
			out.put("openid", openid);
			out.put("scope", "snsapi_userinfo");
			return ApiServer.Raw.json(out);
		});
	}

	private static void needCode(Store store, String mobile, Req req) throws ApiServer.Refused {
		if (!store.codeMatches(mobile, req.need("verify", "请输入验证码"))) {
			throw new ApiServer.Refused("验证码错误");
		}
	}

	private static User newUser(Store store, String mobile) {
		User user = new User();
		user.id = store.nextId();
		user.mobile = mobile;
		user.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
		user.token = store.newToken();
		user.invitation = Integer.toString(user.id, 36).toUpperCase() + Integer.toString(store.random.nextInt(36 * 36), 36).toUpperCase();
		store.users.add(user);
		return user;
	}

	private static User userBy(Store store, String field, String value) {
		for (User user : store.users) {
			String own = "wx_token".equals(field) ? user.wx_token : "qq_token".equals(field) ? user.qq_token : user.invitation;
			if (value.equals(own)) {
				return user;
			}
		}
		return null;
	}

	/** The user as the login answers carry it: the profile's fields, the token and the bound sign-ins. */
	static Map<String, Object> loginData(User user) {
		Map<String, Object> data = ProfileApi.info(user);
		data.put("token", user.token);
		data.put("wx_token", user.wx_token);
		data.put("qq_token", user.qq_token);
		return data;
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
