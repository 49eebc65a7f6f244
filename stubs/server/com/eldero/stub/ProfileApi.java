package com.eldero.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The profile: the logged-in user's fields as the screens read them (LoginData.LoginBean), the
 * nickname and avatar editor, the invitation QR image, and the app version with its download.
 */
class ProfileApi {
	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/user/info", req -> {
			User user = req.needUser();
			Map<String, Object> bean = info(user);
			// The score red packets: "1" when one can be claimed now, else "0" and the score still
			// needed for the nearest one; none when all are claimed.
			Double need = null;
			for (JsonElement element : store.data.getAsJsonArray("score_reds")) {
				JsonObject red = element.getAsJsonObject();
				if (!WalletApi.claimed(user, red.get("id").getAsString())) {
					double left = red.get("num").getAsDouble() - user.score;
					need = need == null ? left : Math.min(need, left);
				}
			}
			bean.put("is_new_score_red", need == null ? "" : need <= 0 ? "1" : "0");
			bean.put("score_need", need == null || need <= 0 ? "" : WalletApi.plain(need));
			// The user's paid orders, which the commission screen shows until one is a spokesman.
			int orders = 0;
			for (JsonElement order : OrdersApi.list(store, "orders")) {
				JsonObject o = order.getAsJsonObject();
				if (o.get("user_id").getAsInt() == user.id && o.get("status").getAsInt() != OrdersApi.UNPAID) {
					orders++;
				}
			}
			bean.put("order_count", String.valueOf(orders));
			return bean;
		});
		server.on("/api/user/update", req -> {
			User user = req.needUser();
			String avatar = req.str("avatar");
			String nickname = req.str("nickname");
			if (avatar.isEmpty() && nickname.isEmpty()) {
				throw new ApiServer.Refused("请输入要修改的资料");
			}
			if (!avatar.isEmpty()) {
				user.avatar = avatar;
			}
			if (!nickname.isEmpty()) {
				user.nickname = nickname;
			}
			return new ApiServer.Reply("修改成功", null);
		});
		// The invitation QR image: the share page of the invitation code, as a PNG.
		server.page("/qrcode/", req -> {
			String invitation = req.path.substring("/qrcode/".length()).replace(".png", "");
			try {
				BitMatrix matrix = new QRCodeWriter().encode(shareUrl(invitation), BarcodeFormat.QR_CODE, 300, 300);
				BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < matrix.getWidth(); x++) {
					for (int y = 0; y < matrix.getHeight(); y++) {
						image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return new ApiServer.Raw("image/png", out.toByteArray());
			} catch (WriterException | IOException e) {
				throw new ApiServer.Refused(e.getMessage());
			}
		});
		server.on("/api/public/getversion", req -> store.data.getAsJsonObject("version"));
		// The package at the version's download path: an archive that names the version.
		server.page("/download/", req -> {
			JsonObject version = store.data.getAsJsonObject("version");
			if (!req.path.equals(version.get("apk_static_address").getAsString())) {
				throw new ApiServer.Refused("no such file");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(version.get("site_apk_version").getAsString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			} catch (IOException e) {
				throw new ApiServer.Refused(e.getMessage());
			}
			return new ApiServer.Raw("application/vnd.android.package-archive", out.toByteArray());
		});
	}

	/** The user's fields under the names LoginData.LoginBean reads. */
	static Map<String, Object> info(User user) {
		Map<String, Object> bean = new LinkedHashMap<>();
		bean.put("id", String.valueOf(user.id));
		bean.put("mobile", user.mobile);
		bean.put("nickname", user.nickname);
		bean.put("avatar", user.avatar);
		bean.put("score", WalletApi.plain(user.score));
		bean.put("red_balance", money(user.red_balance));
		bean.put("red_extractable", money(user.red_balance));
		bean.put("reward", money(user.reward));
		bean.put("reward_extractable", money(user.reward));
		bean.put("spokesman", String.valueOf(user.spokesman));
		bean.put("invitation", user.invitation);
		bean.put("reward_qrcode", user.invitation.isEmpty() ? "" : "/qrcode/" + user.invitation + ".png");
		bean.put("is_scan", LocalDate.now().toString().equals(user.scan_day) ? "1" : "0");
		return bean;
	}

	/** The invitation share page, as the app's HttpUrl.shareEr names it. */
	static String shareUrl(String invitation) {
		return "http://www.app.example/api/h5/sharepage?id=" + invitation;
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}
}
