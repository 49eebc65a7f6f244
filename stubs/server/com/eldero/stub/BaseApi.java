package com.eldero.stub;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every module leans on: uploads and the files served back, the SMS codes, feedback and the
 * portal pages from the data file.
 */
class BaseApi {
	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/public/upload", req -> {
			Req.Upload upload = req.files.values().stream().findFirst().orElse(null);
			if (upload == null || upload.bytes.length == 0) {
				throw new ApiServer.Refused("请选择文件");
			}
			String path = "/uploads/" + store.nextId() + "_" + upload.name.replaceAll("[^A-Za-z0-9._-]", "_");
			store.files.put(path, upload.bytes);
			return new ApiServer.Reply("上传成功", path);
		});
		server.page("/uploads/", req -> {
			byte[] bytes = store.files.get(req.path);
			if (bytes == null) {
				throw new ApiServer.Refused("no such file");
			}
			return new ApiServer.Raw(req.path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
		});
		server.on("/api/public/sendsms", req -> {
			String mobile = req.need("mobile", "请输入手机号");
			if (!mobile.matches("1\\d{10}")) {
				throw new ApiServer.Refused("手机号格式不正确");
			}
			store.sendSms(mobile);
			return new ApiServer.Reply("验证码已发送", null);
		});
		server.on("/api/user/feedback", req -> {
			User user = req.needUser();
			String content = req.need("content", "请输入反馈内容");
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("user_id", user.id);
			row.put("mobile", req.str("mobile"));
			row.put("content", content);
			store.feedback.add(row);
			return new ApiServer.Reply("感谢您的反馈", null);
		});
		server.page("/portal/page/index/id/", req -> {
			String id = req.path.substring(req.path.lastIndexOf('/') + 1);
			JsonElement page = store.data.has("pages") ? store.data.getAsJsonObject("pages").get(id) : null;
			if (page == null) {
				throw new ApiServer.Refused("no such page");
			}
			String title = page.getAsJsonObject().get("title").getAsString();
			String content = page.getAsJsonObject().get("content").getAsString();
			return ApiServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
					+ title + "</h3><p>" + content + "</p></body></html>");
		});
	}
}
