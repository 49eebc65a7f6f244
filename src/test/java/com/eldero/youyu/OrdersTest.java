/*
 * Covers buying, paying, picking dishes, reviewing with photos, the order tabs and the message
 * list under Robolectric, against an ApiServer started for each test. setUp registers one
 * logged-in user. tearDown resets the static PayTask.cashier to UNPAID before stopping the server,
 * so a cashier that pays cannot reach another test. Orders come either from the screens or from
 * post(), which sends a form over HTTP with the user's token and fails unless the answer's code is
 * 1. markPaid then plays the payment service by setting status 1 under the store's lock. Gallery
 * is a content provider registered under the "media" authority, so the picker's image query finds
 * exactly one file.
 */
package com.eldero.youyu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.BuyActivity;
import com.eldero.youyu.activities.ClickImage;
import com.eldero.youyu.activities.FoodZanActivity;
import com.eldero.youyu.activities.MessageActivity;
import com.eldero.youyu.activities.MessageDActivity;
import com.eldero.youyu.activities.PayActivity;
import com.eldero.youyu.activities.ReviewActivity;
import com.eldero.youyu.activities.ReviewDActivity;
import com.eldero.youyu.activities.SCPActivity;
import com.eldero.youyu.activity.OrderTwoActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying, paying, the order lists, dishes, reviews and messages against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Started fresh for each test; its store holds the orders, shops, files and users that the
	 * asserts read.
	 */
	private ApiServer server;
	/**
	 * The logged-in user; the server updates this object, so score and records are checked on it
	 * directly.
	 */
	private User me;

	@Before
	public void setUp() {
		server = TestServer.start();
		me = new User();
		me.id = server.store.nextId();
		me.token = "orders-token";
		me.nickname = "小余";
		server.store.users.add(me);
		// Only the token and the logged-in flag are stored; clearing the token later is what makes
		// paying ask for a login.
		SharedpUtil.putString(KeyBean.token, me.token);
		SharedpUtil.putBoolean(KeyBean.ls, true);
	}

	@After
	public void tearDown() {
		// The cashier is static, so a paying lambda set by one test would otherwise answer every
		// later payment too.
		PayTask.cashier = PayTask.UNPAID;
		TestServer.stop(server);
	}

	/**
	 * Idling first lets a toast that a handler posts actually appear before the latest one is
	 * read.
	 */
	private static String toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Needs the row to be laid out, because findViewHolderForAdapterPosition answers null for a
	 * row that is not; callers scroll or wait first.
	 */
	private static String text(RecyclerView recycler, int position, int id) {
		return text(recycler.findViewHolderForAdapterPosition(position).itemView, id);
	}

	/** The text of a view in the dialog shown last, or "" while another dialog is up. */
	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Answers "" when there is no dialog, when it is hidden, or when it lacks the view, so
		// waitFor can poll without null checks.
		View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	/** Scrolls the list to its end and pulls it up, as a user loads the next page. */
	private static void pullUp(RecyclerView recycler, View smart) {
		// The large scrollBy reaches the list's end. The gesture then goes down at y 400, moves a
		// little to 380, moves to 0 and lifts, all at x 100 with time 0. The looper is not idled,
		// so callers wait for the load themselves.
		recycler.scrollBy(0, 100000);
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
	}

	/** Posts a form to the stand-in server as this user and answers its data. */
	private JsonElement post(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("token=" + me.token + "&" + form).getBytes(StandardCharsets.UTF_8));
		}
		JsonObject answer = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(),
				StandardCharsets.UTF_8)).getAsJsonObject();
		assertEquals(answer.toString(), 1, answer.get("code").getAsInt());
		return answer.get("data");
	}

	/**
	 * A linear search by id string; an AssertionError is raised when no order matches.
	 */
	private JsonObject order(String id) {
		for (JsonElement order : server.store.data.getAsJsonArray("orders")) {
			if (order.getAsJsonObject().get("id").getAsString().equals(id)) {
				return order.getAsJsonObject();
			}
		}
		throw new AssertionError("no order " + id);
	}

	/** The payment service's part: the order is paid. */
	private void markPaid(String id) {
		// Uses the store's own lock so the status change does not interleave with a request being
		// served from the same JSON.
		synchronized (server.store) {
			order(id).addProperty("status", 1);
		}
	}

	private String placePaidOrder() throws IOException {
		// Shop 1, price 50, payType 2; the new id comes from the answer's "order_id".
		String id = post("/api/order/add", "shop_id=1&price=50&payType=2").getAsJsonObject().get("order_id").getAsString();
		markPaid(id);
		return id;
	}

	/** The host's media store as the gallery query reads it: one picture. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME});
			cursor.addRow(new Object[]{1, path, new File(path).getName()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void buyPaysTheDiscountOnTheShareInsideItAndRefusesWhatTheCodeRefuses() {
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, new Intent()
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "80")).setup().get();
		// The title comes from the "title" extra.
		assertEquals("老街面馆", text(buy.getWindow().getDecorView(), R.id.titlebar_text));
		buy.findViewById(R.id.buy_submit).performClick();
		// Submitting with no amount shows a toast and starts nothing.
		assertEquals("请输入实付金额", toast());

		((EditText) buy.findViewById(R.id.buy_money1)).setText("100");
		((EditText) buy.findViewById(R.id.buy_money2)).setText("150");
		// An excluded part of 150 against a total of 100 is refused with a toast, and the payable
		// amount shows the whole 100.
		assertEquals("不参与优惠金额不能大于总消费金额", toast());
		assertEquals("100", text(buy.getWindow().getDecorView(), R.id.buy_money3));

		((EditText) buy.findViewById(R.id.buy_money2)).setText("20");
		// With "zhe" at 80, the part inside the discount is paid at 80%: 20 + (100 − 20) × 0.8 =
		// 84.
		assertEquals("84", text(buy.getWindow().getDecorView(), R.id.buy_money3));
		buy.findViewById(R.id.buy_submit).performClick();
		Intent pay = shadowOf(buy).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// Submitting passes the computed amount and the shop id to PayActivity and finishes the
		// buy screen.
		assertEquals("84", pay.getStringExtra("money"));
		assertEquals("1", pay.getStringExtra("id"));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void buyTakesAPointTypedFirst() {
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, new Intent()
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "80")).setup().get();
		((EditText) buy.findViewById(R.id.buy_money1)).setText(".");
		// A lone point reads as 0.
		assertEquals("0", text(buy.getWindow().getDecorView(), R.id.buy_money3));
		((EditText) buy.findViewById(R.id.buy_money1)).setText(".5");
		// ".5" reads as 0.5, and 0.5 × 0.8 = 0.4.
		assertEquals("0.4", text(buy.getWindow().getDecorView(), R.id.buy_money3));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void buyOnACommaLocaleShowsAndPaysAPointAmount() {
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, new Intent()
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "80")).setup().get();
		((EditText) buy.findViewById(R.id.buy_money1)).setText("10.5");
		// Under a locale that writes decimals with a comma, both the shown amount and the money
		// extra still use a point: 10.5 × 0.8 = 8.4.
		assertEquals("8.4", text(buy.getWindow().getDecorView(), R.id.buy_money3));
		buy.findViewById(R.id.buy_submit).performClick();
		assertEquals("8.4", shadowOf(buy).getNextStartedActivity().getStringExtra("money"));
	}

	@Test
	public void payPlacesTheOrderAndAnUnpaidAnswerLeavesItUnfinishedToContinue() {
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()
				.putExtra("id", "1").putExtra("money", "84")).setup().get();
		assertEquals("支付金额：￥84", text(pay.getWindow().getDecorView(), R.id.pay_price));
		pay.findViewById(R.id.pay_pay).performClick();
		// Paying without a chosen method is refused with a toast.
		assertEquals("请选择支付方式", toast());

		pay.findViewById(R.id.pay_weixin).performClick();
		pay.findViewById(R.id.pay_pay).performClick();
		assertEquals("未安装微信客户端", toast());
		// WeChat, with no client installed, is refused before any order reaches the server.
		assertTrue(!server.store.data.has("orders"));

		pay.findViewById(R.id.pay_zhifubao).performClick();
		pay.findViewById(R.id.pay_pay).performClick();
		// With the default cashier paying nothing, an order is still placed, and the dialog
		// reports it unfinished.
		TestServer.waitFor(() -> dialogText(R.id.pay_des).equals("订单未完成！"));
		assertEquals("支付失败", toast());
		assertEquals(1, server.store.data.getAsJsonArray("orders").size());
		JsonObject order = server.store.data.getAsJsonArray("orders").get(0).getAsJsonObject();
		// The amount is stored with two decimals, and the order stays at status 0.
		assertEquals("84.00", order.get("price").getAsString());
		assertEquals(0, order.get("status").getAsInt());
		assertEquals("继续支付", dialogText(R.id.pay_submit));

		// "Continue" asks again and stays unfinished while the payment service pays nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_submit).performClick();
		// "Continue" places a second order, which stays unfinished like the first.
		TestServer.waitFor(() -> server.store.data.getAsJsonArray("orders").size() == 2
				&& dialogText(R.id.pay_des).equals("订单未完成！"));
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_close).performClick();
		// Closing the unfinished dialog starts no other screen.
		assertTrue(shadowOf(pay).getNextStartedActivity() == null);

		// Signed out, paying asks to log in first and places no order.
		SharedpUtil.putString(KeyBean.token, "");
		pay.findViewById(R.id.pay_pay).performClick();
		// With the token cleared, paying asks for a login and adds no third order.
		assertEquals("请先登录", toast());
		assertEquals(2, server.store.data.getAsJsonArray("orders").size());
	}

	@Test
	public void aPaidOrderGoesOnToPickingItsDishesByAlipayOrWeChat() {
		// The cashier finds the order whose sn appears in the order info as "out_trade_no=<sn>&",
		// marks it paid and answers resultStatus "9000", the value the success path is checked
		// against.
		PayTask.cashier = orderInfo -> {
			for (JsonElement order : server.store.data.getAsJsonArray("orders")) {
				if (orderInfo.contains("out_trade_no=" + order.getAsJsonObject().get("sn").getAsString() + "&")) {
					markPaid(order.getAsJsonObject().get("id").getAsString());
				}
			}
			Map<String, String> result = new HashMap<>();
			result.put("resultStatus", "9000");
			return result;
		};
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()
				.putExtra("id", "1").putExtra("money", "84")).setup().get();
		pay.findViewById(R.id.pay_zhifubao).performClick();
		pay.findViewById(R.id.pay_pay).performClick();
		TestServer.waitFor(() -> dialogText(R.id.pay_des).equals("支付成功！"));
		// After a successful payment, the dialog's button offers review points.
		assertEquals("评价获得200积分", dialogText(R.id.pay_submit));
		String id = server.store.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("id").getAsString();
		assertEquals(1, order(id).get("status").getAsInt());
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_close).performClick();
		Intent zan = shadowOf(pay).getNextStartedActivity();
		// Closing the success dialog opens dish picking with the order's id and the shop's id.
		assertEquals(FoodZanActivity.class.getName(), zan.getComponent().getClassName());
		assertEquals(id, zan.getStringExtra("order_id"));
		assertEquals("1", zan.getStringExtra("id"));

		// With WeChat there, the app sends it the order and WeChat's answer comes to WXPayEntryActivity.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package under WeChat's name lets the WeChat path go past the missing-client
		// check.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, new Intent()
				.putExtra("id", "2").putExtra("money", "30")).setup();
		controller.get().findViewById(R.id.pay_weixin).performClick();
		controller.get().findViewById(R.id.pay_pay).performClick();
		// The second order, shop 2 for 30, is placed before WeChat is asked to pay.
		TestServer.waitFor(() -> server.store.data.getAsJsonArray("orders").size() == 2);
		ShadowLooper.idleMainLooper();
		// The pay screen is paused while WXPayEntryActivity takes WeChat's answer, as it would be
		// with WeChat in front.
		controller.pause();
		WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
		// A response whose getType answers 5 is what onResp is given here.
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return 5;
			}
		};
		entry.onResp(resp);
		assertEquals("支付成功", toast());
		assertTrue(entry.isFinishing());
		controller.resume();
		// Resuming the pay screen shows the success dialog reached through the entry activity.
		assertEquals("支付成功！", dialogText(R.id.pay_des));
	}

	@Test
	public void picksDishesAndReviewsWithPhotosFromTheCameraAndTheGallery() throws IOException {
		String id = placePaidOrder();
		FoodZanActivity zan = Robolectric.buildActivity(FoodZanActivity.class, new Intent()
				.putExtra("id", "1").putExtra("order_id", id)).setup().get();
		RecyclerView dishes = zan.findViewById(R.id.foodl_recycler);
		// Shop 1 has three dishes; the first row shows 30 recommendations.
		TestServer.waitFor(() -> dishes.getAdapter().getItemCount() == 3);
		assertEquals("片儿川", text(dishes, 0, R.id.zan_name));
		assertEquals("30人推荐", text(dishes, 0, R.id.zan_des));
		zan.findViewById(R.id.titlebar_right).performClick();
		// Going on with no dish picked is refused with a toast.
		assertEquals("至少推荐一样菜品", toast());
		dishes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.zan_zan).performClick();
		dishes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.zan_zan).performClick();
		assertEquals("已推荐", text(dishes, 2, R.id.zan_zan));
		zan.findViewById(R.id.titlebar_right).performClick();
		Intent toReview = shadowOf(zan).getNextStartedActivity();
		// Picking rows 0 and 2 passes their ids, "102" and "103", in row order.
		assertEquals(Arrays.asList("102", "103"), toReview.getStringArrayListExtra("ids"));

		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, toReview).setup().get();
		View root = review.getWindow().getDecorView();
		assertEquals("片儿川 小笼包", text(root, R.id.review_names));
		review.findViewById(R.id.titlebar_right).performClick();
		// Submitting is refused first for a missing rating and then for missing text.
		assertEquals("请选择评分", toast());
		((RatingBar) review.findViewById(R.id.review_stars)).setRating(4.5f);
		review.findViewById(R.id.titlebar_right).performClick();
		assertEquals("请输入评价内容", toast());

		// The "add" tile opens the picker; the test is the camera that takes the shot.
		((GridView) review.findViewById(R.id.review_photos)).performItemClick(null, 0, 0);
		// With no photos yet, the grid's only tile, at index 0, is the add tile, and it starts the
		// picker.
		Intent toPicker = shadowOf(review).getNextStartedActivity();
		// Mounted external storage and the camera and audio permissions let the picker start the
		// capture intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		SCPActivity picker = Robolectric.buildActivity(SCPActivity.class, toPicker).setup().get();
		picker.findViewById(R.id.scp_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes four bytes where the capture intent asked for its output, standing for the
		// camera's picture.
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			out.write(new byte[]{1, 2, 3, 4});
		}
		shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// After the shot, the picker finishes with result code 1325, which the review screen reads
		// as new photos.
		assertEquals(1325, shadowOf(picker).getResultCode());
		shadowOf(review).receiveResult(toPicker, 1325, null);
		// One photo plus the add tile makes two tiles.
		assertEquals(2, ((GridView) review.findViewById(R.id.review_photos)).getAdapter().getCount());

		// A second one from the gallery, which the test's media provider answers with one picture.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[]{5, 6, 7});
		}
		// The provider answers the picker's gallery query with this three-byte file.
		Gallery.path = picture.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		((GridView) review.findViewById(R.id.review_photos)).performItemClick(null, 1, 0);
		// The add tile has moved to index 1 after the first photo.
		toPicker = shadowOf(review).getNextStartedActivity();
		SCPActivity album = Robolectric.buildActivity(SCPActivity.class, toPicker).setup().get();
		album.findViewById(R.id.scp_photo).performClick();
		GridView grid = album.findViewById(R.id.scp_grid);
		TestServer.waitFor(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.photo_frame).performClick();
		// The counter counts the photo already chosen plus this pick, out of 9.
		assertEquals("2/9 添加", text(album.getWindow().getDecorView(), R.id.titlebar_rightt));
		album.findViewById(R.id.titlebar_right).performClick();
		// The picker's own result code is passed on, leaving two photos plus the add tile.
		shadowOf(review).receiveResult(toPicker, shadowOf(album).getResultCode(), null);
		assertEquals(3, ((GridView) review.findViewById(R.id.review_photos)).getAdapter().getCount());

		((EditText) review.findViewById(R.id.review_content)).setText("面很筋道");
		review.findViewById(R.id.titlebar_right).performClick();
		TestServer.waitFor(() -> dialogText(R.id.pay_des).equals("发表成功!"));
		assertEquals("评价成功，获得200积分", toast());
		JsonObject order = order(id);
		// A review moves the order to status 2 and stores the text, the 4.5 rating and both image
		// paths.
		assertEquals(2, order.get("status").getAsInt());
		assertEquals("面很筋道", order.get("content").getAsString());
		assertEquals(4.5, order.get("score").getAsDouble(), 0);
		assertEquals(2, order.getAsJsonArray("images").size());
		// The second stored image holds the gallery file's bytes, proving the uploaded file is the
		// one picked.
		byte[] second = server.store.files.get(order.getAsJsonArray("images").get(1).getAsString());
		assertEquals(Arrays.toString(new byte[]{5, 6, 7}), Arrays.toString(second));
		// The review earns 200 points and adds one record to the user.
		assertEquals(200, me.score, 0);
		assertEquals(1, me.records.size());
		JsonObject shop = server.store.data.getAsJsonArray("shops").get(0).getAsJsonObject();
		// The goods entry at index 1 reads 31 after the review, one more than the 30 shown for the
		// first dish picked; the review also joins the shop's comment list.
		assertEquals(31, shop.getAsJsonArray("goods").get(1).getAsJsonObject().get("number").getAsInt());
		JsonArray comments = shop.getAsJsonArray("comments");
		assertEquals("面很筋道", comments.get(comments.size() - 1).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void aReviewOfAnUnpaidOrderShowsTheRefusalAndNoSuccess() throws IOException {
		// The order is placed but never marked paid.
		String id = post("/api/order/add", "shop_id=1&price=50&payType=2").getAsJsonObject().get("order_id").getAsString();
		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent().putExtra("order_id", id)
				.putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("101")))
				.putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("葱油拌面")))).setup().get();
		((RatingBar) review.findViewById(R.id.review_stars)).setRating(3f);
		((EditText) review.findViewById(R.id.review_content)).setText("还行");
		review.findViewById(R.id.titlebar_right).performClick();
		// The server refuses the review of an unpaid order: no success dialog appears and the
		// status stays 0.
		TestServer.waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", dialogText(R.id.pay_des));
		assertEquals(0, order(id).get("status").getAsInt());
	}

	@Test
	public void aCameraShotPastTheNinthPictureIsNotAdded() throws IOException {
		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent().putExtra("order_id", placePaidOrder())
				.putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("101")))
				.putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("葱油拌面")))).setup().get();
		GridView photos = review.findViewById(R.id.review_photos);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		// An empty file is enough for the gallery row, which only needs a path that exists.
		new FileOutputStream(picture).close();
		Gallery.path = picture.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Eight shots; then the gallery picture, the ninth, and one shot more in the same picker.
		for (int i = 0; i < 9; i++) {
			// The add tile is always the grid's last tile. Runs 0 to 7 each add one shot, making 8
			// photos.
			photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
			Intent toPicker = shadowOf(review).getNextStartedActivity();
			SCPActivity picker = Robolectric.buildActivity(SCPActivity.class, toPicker).setup().get();
			// On the ninth run the gallery picture fills slot 9, so the following camera shot
			// would be a tenth.
			if (i == 8) {
				picker.findViewById(R.id.scp_photo).performClick();
				GridView grid = picker.findViewById(R.id.scp_grid);
				TestServer.waitFor(() -> grid.getChildCount() == 1);
				grid.getChildAt(0).findViewById(R.id.photo_frame).performClick();
				assertEquals("9/9 添加", text(picker.getWindow().getDecorView(), R.id.titlebar_rightt));
			}
			picker.findViewById(R.id.scp_camera).performClick();
			ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
			// Creates the empty output file the capture intent asked for, so the shot exists on
			// disk.
			new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
			shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
			shadowOf(review).receiveResult(toPicker, 1325, null);
		}
		// Nine pictures and the add tile, hidden now.
		assertEquals(10, photos.getAdapter().getCount());
	}

	@Test
	public void orderTabsListPagesAndLeadToReviewingOrToTheDetailWithItsPhotos() throws IOException {
		SharedpUtil.putBoolean(KeyBean.ls, false);
		OrderTwoActivity out = Robolectric.setupActivity(OrderTwoActivity.class);
		// Logged out, the order screen shows a login prompt instead of loading.
		assertEquals("请先登录", text(out.getWindow().getDecorView(), R.id.order_none));
		SharedpUtil.putBoolean(KeyBean.ls, true);

		// Eleven paid orders, one more than a page, fill the first tab; a twelfth is reviewed,
		// with an image whose bytes the server holds, so the reviewed tab has one entry.
		for (int i = 0; i < 11; i++) {
			placePaidOrder();
		}
		String reviewed = placePaidOrder();
		String image = "/uploads/dish.jpg";
		server.store.files.put(image, new byte[]{1, 2, 3});
		post("/api/order/comment", "order_id=" + reviewed + "&score=4&content=很好&ids=102&images[0]=" + image);

		OrderTwoActivity orders = Robolectric.setupActivity(OrderTwoActivity.class);
		RecyclerView list = orders.findViewById(R.id.order_recycler);
		// The first tab starts with 10 orders, and pulling up loads the eleventh.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		assertEquals("老街面馆", text(list, 0, R.id.theme_name));
		pullUp(list, orders.findViewById(R.id.order_smart));
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);
		list.scrollToPosition(0);
		TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		// An unreviewed row's action button opens dish picking.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.theme_type).performClick();
		assertEquals(FoodZanActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

		orders.findViewById(R.id.order_yill).performClick();
		// The reviewed tab lists only the one reviewed order, and tapping it opens its detail.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent toDetail = shadowOf(orders).getNextStartedActivity();
		assertEquals(reviewed, toDetail.getStringExtra("order_id"));

		ReviewDActivity detail = Robolectric.buildActivity(ReviewDActivity.class, toDetail).setup().get();
		View root = detail.getWindow().getDecorView();
		// The detail's content is shown only once its answer arrives.
		TestServer.waitFor(() -> detail.findViewById(R.id.reviewd_ll).getVisibility() == View.VISIBLE);
		assertEquals("老街面馆", text(root, R.id.reviewd_name));
		assertEquals("很好", text(root, R.id.reviewd_content));
		// Dish id 102, sent with the review, shows as this name.
		assertEquals("片儿川", text(root, R.id.reviewd_names));
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.reviewd_stars)).getRating(), 0);
		// A reviewed order offers no submit button.
		assertEquals(View.GONE, detail.findViewById(R.id.reviewd_submit).getVisibility());
		((GridView) detail.findViewById(R.id.reviewd_photos)).performItemClick(null, 0, 0);
		// Tapping a photo opens the viewer with the list of image paths; the viewer shows position
		// 1 of 1.
		Intent toImage = shadowOf(detail).getNextStartedActivity();
		assertEquals(ClickImage.class.getName(), toImage.getComponent().getClassName());
		assertEquals(Arrays.asList(image), toImage.getStringArrayListExtra("picture"));
		ClickImage viewer = Robolectric.buildActivity(ClickImage.class, toImage).setup().get();
		assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.click_number));
	}

	@Test
	public void theEmptyReviewedTabLeavesTheOtherTabItsNextPage() throws IOException {
		// Eleven paid, unreviewed orders: 10 on page one and 1 on page two of the first tab.
		for (int i = 0; i < 11; i++) {
			placePaidOrder();
		}
		OrderTwoActivity orders = Robolectric.setupActivity(OrderTwoActivity.class);
		RecyclerView list = orders.findViewById(R.id.order_recycler);
		SmartRefreshLayout smart = orders.findViewById(R.id.order_smart);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		// The reviewed tab is empty, so pulling up there finds nothing more.
		orders.findViewById(R.id.order_yill).performClick();
		pullUp(list, smart);
		// Waiting until loading stops lets the empty tab settle into its end state before
		// switching back.
		TestServer.waitFor(() -> !smart.isLoading());
		orders.findViewById(R.id.order_daill).performClick();
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		// The first tab must still load its second page, so the reviewed tab's end state must not
		// have carried over.
		pullUp(list, smart);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);
	}

	@Test
	public void messagesOfBothKindsPagedNewestFirstAndOpenedWithTextAndTime() throws IOException {
		// Eleven orders at shop 2, priced 1 to 11, produce eleven order messages, the last for
		// 11.00.
		for (int i = 1; i <= 11; i++) {
			post("/api/order/add", "shop_id=2&payType=2&price=" + i);
		}
		MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
		RecyclerView list = messages.findViewById(R.id.message_recycler);
		// The default tab lists three messages of the other kind, with a date string under each
		// text.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("附近的红包已更新，快去抢吧。", text(list, 0, R.id.theme_name));
		assertEquals("2026-12-01", text(list, 0, R.id.theme_des));

		// Switching to order messages shows 10, and pulling up adds the eleventh.
		messages.findViewById(R.id.titlebar_rightt).performClick();
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		pullUp(list, messages.findViewById(R.id.message_smart));
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);
		list.scrollToPosition(0);
		TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		// The newest message comes first: the order priced 11.
		assertTrue(text(list, 0, R.id.theme_name).contains("西湖茶餐厅的订单已提交，金额￥11.00"));
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent toDetail = shadowOf(messages).getNextStartedActivity();
		MessageDActivity detail = Robolectric.buildActivity(MessageDActivity.class, toDetail).setup().get();
		assertEquals(text(list, 0, R.id.theme_name), text(detail.getWindow().getDecorView(), R.id.messaged_content));
		// The detail shows the same text as the row and a 19-character timestamp.
		assertEquals(19, text(detail.getWindow().getDecorView(), R.id.messaged_time).length());
	}

	@Test
	public void aTabAtItsLastPageLeavesTheOtherTabLoadingMore() throws IOException {
		for (int i = 1; i <= 11; i++) {
			post("/api/order/add", "shop_id=2&payType=2&price=" + i);
		}
		MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
		RecyclerView list = messages.findViewById(R.id.message_recycler);
		SmartRefreshLayout smart = messages.findViewById(R.id.message_smart);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
		// The three-message tab has no next page, so pulling up there ends without adding rows.
		pullUp(list, smart);
		TestServer.waitFor(() -> !smart.isLoading());

		// The order tab must still page from 10 to 11, so one tab's finished paging must not have
		// stopped the other's.
		messages.findViewById(R.id.titlebar_rightt).performClick();
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		pullUp(list, smart);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);
	}
}
