/*
 * Runs the seller-application, post-detail, my-posts and my-collections screens against an
 * ApiServer started by TestServer, and checks both what the screens show and what ends up in the
 * server's store. setUp registers a user and writes its token, id, city and the ls flag to
 * SharedpUtil, so the screens call the server as that user. It also seeds MainActivity.types with
 * one type whose id is "1". Helpers put posts, applications, collects and favourites straight into
 * server.store.data as JSON objects and hand back those same objects, so a test can read what the
 * server later changed in them. Other helpers click, read text, make picture files, search dialogs
 * and walk the picture picker.
 */
package com.eldero.youyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.AddressActivity;
import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.activities.SellerAActivity;
import com.eldero.youyu.activities.SellerActivity;
import com.eldero.youyu.activities.SellerDActivity;
import com.eldero.youyu.activities.UploadPhotoActivity;
import com.eldero.youyu.activity.EditMKQActivity;
import com.eldero.youyu.activity.MkqDetailActivity;
import com.eldero.youyu.activity.MyCollectionActivity;
import com.eldero.youyu.activity.MyRizhiActivity;
import com.eldero.youyu.activity.SendMkqNewActivity;
import com.eldero.youyu.activity.TaskBigImgActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.TypeData;
import com.eldero.youyu.utils.AppUMS;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seller applications, a post's detail, my posts and my collections, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SellersPostsTest {
	private ApiServer server;
	private User me;

	@Before
	public void setUp() {
		// Started first, since user() and post() write into its store.
		server = TestServer.start();
		me = user("小美");
		// The saved token and id are what the screens send, so they act as the user made here.
		SharedpUtil.putString(KeyBean.token, me.token);
		SharedpUtil.putString(KeyBean.id, String.valueOf(me.id));
		SharedpUtil.putBoolean(KeyBean.ls, true);
		SharedpUtil.putString(KeyBean.locationCity, "杭州市");
		TypeData.TypeBean food = new TypeData.TypeBean();
		food.id = "1";
		food.name = "美食";
		// The type list is static and lives across tests. Clearing it leaves only type "1", which
		// post() and application() refer to by class_id.
		MainActivity.types.clear();
		MainActivity.types.add(food);
	}

	@After
	public void tearDown() {
		TestServer.stop(server);
	}

	private User user(String nickname) {
		User user = new User();
		user.id = server.store.nextId();
		// The token is built from the store's next id; for example, id 5 gives "feeds-5".
		user.token = "feeds-" + user.id;
		user.nickname = nickname;
		server.store.users.add(user);
		return user;
	}

	/** A post as PostsApi keeps it: passed (2) or rebutted (3), at shop 1, written at the given time. */
	private JsonObject post(String id, User writer, String content, int status, String time, String... pictures) {
		JsonObject post = new JsonObject();
		post.addProperty("id", id);
		post.addProperty("user_id", String.valueOf(writer.id));
		post.addProperty("create_time", time);
		post.addProperty("click_num", 3);
		post.add("commentlist", new JsonArray());
		post.addProperty("content", content);
		post.addProperty("shop_id", 1);
		post.addProperty("shop_name", "老街面馆");
		post.addProperty("class_id", "1");
		post.addProperty("lat", "30.2590");
		post.addProperty("lng", "120.1640");
		post.addProperty("city", "杭州市");
		post.addProperty("status", status);
		// A rebuttal reason is set only for status 3; any other status carries an empty one.
		post.addProperty("rebut", status == 3 ? "图片不清楚" : "");
		JsonArray pics = new JsonArray();
		Arrays.stream(pictures).forEach(pics::add);
		post.add("shop_pic", pics);
		// The posts array is created on first use, so every post of a test shares one array.
		if (!server.store.data.has("posts")) {
			server.store.data.add("posts", new JsonArray());
		}
		// The object added here is the one returned, so later changes to it are what the server
		// serves.
		server.store.data.getAsJsonArray("posts").add(post);
		return post;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the posted UI tasks, delayed ones too, so the click's effects are in place when the
		// caller goes on.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Looks the id up from the window's decor view, the root of the whole window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static File picture(String name, int size) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		// Every byte is the low byte of the name's hash, and the size is as given; size 0 gives an
		// empty file. The server's stored bytes can then be compared with the file.
		Arrays.fill(bytes, (byte) name.hashCode());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** The view with the text in the latest dialog, clicked. */
	private static void clickInDialog(String label) {
		// Searches the latest dialog's whole view tree and clicks the first match. Idling the main
		// looper then lets the click's effects land.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = find(dialog.getWindow().getDecorView(), label);
		found.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first, children in order. Returns the first TextView, buttons included, whose text
	 * equals the label, or null when nothing matches.
	 */
	private static View find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The window shown last (a popup's), as the window manager holds it. */
	/** The page behind the link last handed to the share panel, as the stand-in server serves it. */
	static String sharedPage(ApiServer server) throws IOException {
		String link = null;
		// Every log entry is scanned and the last one with the "url==" prefix wins, so the most
		// recent share is the one fetched.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("url==")) {
				link = item.msg.substring("url==".length());
			}
		}
		// Only the path and query of the logged link are kept and appended to this server's
		// address, so the page comes from this test's server whatever host the link names.
		HttpURLConnection page = (HttpURLConnection) new URL(server.url() + new URL(link).getFile()).openConnection();
		return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static View topWindow() {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		// The last root name is taken as the newest window, such as a share panel just shown.
		return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
	}

	/** Taps the form's picture tile at the position (the add tile) and picks the file in the system picker. */
	private static void pickShopPicture(SellerAActivity apply, int position, File file) {
		AdapterView<?> grid = apply.findViewById(R.id.sellera_photos);
		// Creates the grid's item views, so getChildAt returns the tile to click.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(position), position, 0);
		Intent picker = shadowOf(apply).getNextStartedActivity();
		PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, picker).setup().get();
		// The selector, once set up, starts the system picker. The chosen file goes back to it as
		// clip data holding the file's URI.
		Intent system = shadowOf(selector).getNextStartedActivity();
		Intent chosen = new Intent();
		chosen.setClipData(ClipData.newRawUri("p", Uri.fromFile(file)));
		shadowOf(selector).receiveResult(system, Activity.RESULT_OK, chosen);
		// The selector's result is then handed back to the form, which is how the picked file
		// reaches it.
		shadowOf(apply).receiveResult(picker, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
	}

	@Test
	public void applyingAsASellerSendsTheApplicationAndTheListShowsItPending() throws IOException {
		SellerAActivity apply = Robolectric.setupActivity(SellerAActivity.class);
		click(apply, R.id.sellera_submit);
		// Submitting the empty form shows the hint followed by the name field's label.
		assertEquals(CsUtil.getString(R.string.seller_hint) + CsUtil.getString(R.string.seller_name), ShadowToast.getTextOfLatestToast());

		((EditText) apply.findViewById(R.id.sellera_name)).setText("小美面馆");
		click(apply, R.id.sellera_address);
		Intent started = shadowOf(apply).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), started.getComponent().getClassName());
		// The address picker's answer goes back under request code 1236, with the location and
		// address fields.
		shadowOf(apply).receiveResult(started, 1236, new Intent().putExtra("lat", "30.2600").putExtra("lng", "120.1600")
				.putExtra("city", "杭州市").putExtra("cityCode", "0571").putExtra("adName", "上城区")
				.putExtra("adCode", "330102").putExtra("address", "湖滨路20号").putExtra("addressDes", "二楼"));
		((EditText) apply.findViewById(R.id.seller_price)).setText("45");
		((EditText) apply.findViewById(R.id.seller_people)).setText("王小美");
		((EditText) apply.findViewById(R.id.seller_moblie)).setText("13900000002");
		click(apply, R.id.seller_getcode);
		// The code is requested for the mobile just typed. The server keeps it in smsCodes under
		// that number.
		TestServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		File logo = picture("logo.jpg", 1200), license = picture("license.jpg", 1500), shopPic = picture("shop.jpg", 1800);
		for (int id : new int[]{R.id.seller_logo, R.id.seller_zhizhao}) {
			// The count taken before the click matters. The previous upload left the same success
			// text, so only a newly shown toast proves this upload was answered.
			int toasts = ShadowToast.shownToastCount();
			click(apply, id);
			started = shadowOf(apply).getNextStartedActivity();
			assertEquals(UploadPhotoActivity.class.getName(), started.getComponent().getClassName());
			File file = id == R.id.seller_logo ? logo : license;
			// The upload screen's answer goes back under request code 3001, carrying the file's
			// path.
			shadowOf(apply).receiveResult(started, 3001, new Intent().putExtra("picturePath", file.getPath()));
			// The answer has reached the screen once it says so.
			TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		click(apply, R.id.seller_type);
		ListView types = PopupUtil.getPopup().getContentView().findViewById(R.id.popup_down_list);
		// Picks the first entry of the type popup, the one seeded in setUp.
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		assertEquals("美食", text(apply, R.id.seller_type));

		pickShopPicture(apply, 0, shopPic);

		((EditText) apply.findViewById(R.id.seller_code)).setText("000000".equals(server.store.smsCodes.get("13900000002")) ? "111111" : "000000");
		click(apply, R.id.sellera_submit);
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apply.isFinishing());
		((EditText) apply.findViewById(R.id.seller_code)).setText(server.store.smsCodes.get("13900000002"));
		click(apply, R.id.sellera_submit);
		// With the right code, the form finishes once the server has accepted the application.
		TestServer.waitFor(apply::isFinishing);

		// The first stored application is the one just sent. Status "0" is the state the list is
		// expected to show as pending.
		JsonObject stored = server.store.data.getAsJsonArray("applications").get(0).getAsJsonObject();
		assertEquals("0", stored.get("status").getAsString());
		assertEquals("小美面馆", stored.get("name").getAsString());
		assertEquals("湖滨路20号", stored.get("address").getAsString());
		assertEquals("30.2600", stored.get("lat").getAsString());
		assertEquals("45", stored.get("avg").getAsString());
		assertEquals("1", stored.get("class_id").getAsString());
		// Uploaded files are looked up by the path stored in the application and compared byte for
		// byte with the local files.
		assertArrayEquals(Files.readAllBytes(logo.toPath()), server.store.files.get(stored.get("logo").getAsString()));
		assertArrayEquals(Files.readAllBytes(license.toPath()), server.store.files.get(stored.get("license").getAsString()));
		assertEquals(1, stored.getAsJsonArray("shop_pic").size());

		SellerActivity list = Robolectric.setupActivity(SellerActivity.class);
		RecyclerView recycler = list.findViewById(R.id.seller_recycler);
		// Waits for the list to show its single application before reading the row.
		TestServer.waitFor(() -> recycler.getChildCount() == 1);
		assertEquals("小美面馆", text(recycler.getChildAt(0), R.id.seller_name));
		assertEquals(CsUtil.getString(R.string.seller_1), text(recycler.getChildAt(0), R.id.seller_type));
		recycler.getChildAt(0).findViewById(R.id.itemClick).performClick();
		// Tapping the row passes the application's id on to the next screen.
		assertEquals(stored.get("id").getAsString(), shadowOf(list).getNextStartedActivity().getStringExtra("id"));
	}

	/** An application of the user as FeedsApi keeps it, in the state given. */
	private JsonObject application(String status) {
		JsonObject apply = new JsonObject();
		// A fixed id 501, which resend() and the detail test open by.
		apply.addProperty("id", "501");
		apply.addProperty("user_id", me.id);
		apply.addProperty("name", "小美面馆");
		apply.addProperty("class_id", "1");
		apply.addProperty("avg", "45");
		apply.addProperty("address", "湖滨路20号");
		apply.addProperty("contact", "王小美");
		apply.addProperty("mobile", "13900000002");
		apply.addProperty("logo", "/uploads/logo.jpg");
		apply.addProperty("license", "/uploads/license.jpg");
		apply.addProperty("status", status);
		apply.addProperty("create_time", "2026-12-01 10:00:00");
		apply.add("shop_pic", new JsonArray());
		JsonArray all = new JsonArray();
		all.add(apply);
		// Replaces any applications already in the store with this single one.
		server.store.data.add("applications", all);
		return apply;
	}

	/** The rebutted application's detail, and the form its resend button opens. */
	private SellerAActivity resend() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SellerDActivity.class).putExtra("id", "501");
		SellerDActivity detail = Robolectric.buildActivity(SellerDActivity.class, start).setup().get();
		// The status text for state 3 marks the detail as loaded. The submit button should then
		// read as resubmit.
		TestServer.waitFor(() -> CsUtil.getString(R.string.sellerd_3).equals(text(detail, R.id.sellerd_statu)));
		assertEquals(CsUtil.getString(R.string.seller_resub), text(detail, R.id.sellerd_submit));
		click(detail, R.id.sellerd_submit);
		// The form is built from the very intent the detail's button started.
		return Robolectric.buildActivity(SellerAActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aRebuttedApplicationIsChangedAndSentAgainInPlaceWithItsPicturesAndANewOne() throws IOException {
		JsonObject apply = application("3");
		// One picture is already on the application, so it must survive the resend.
		apply.getAsJsonArray("shop_pic").add("/uploads/front.jpg");
		SellerAActivity form = resend();
		assertEquals("小美面馆", text(form, R.id.sellera_name));
		assertEquals("美食", text(form, R.id.seller_type));

		((EditText) form.findViewById(R.id.seller_price)).setText("60");
		File added = picture("inside.jpg", 1600);
		// Position 1 is the add tile, after the existing picture at position 0.
		pickShopPicture(form, 1, added);
		click(form, R.id.seller_getcode);
		// Waits until the server holds a code for the number, then types that code.
		TestServer.waitFor(() -> server.store.smsCodes.containsKey("13900000002"));
		((EditText) form.findViewById(R.id.seller_code)).setText(server.store.smsCodes.get("13900000002"));
		click(form, R.id.sellera_submit);
		TestServer.waitFor(form::isFinishing);
		// Still one application, so the resend changed it in place rather than adding one.
		assertEquals(1, server.store.data.getAsJsonArray("applications").size());
		// The object is the stored one, so these reads see the server's changes: back to state
		// "0", the new price and the old logo kept.
		assertEquals("0", apply.get("status").getAsString());
		assertEquals("60", apply.get("avg").getAsString());
		assertEquals("/uploads/logo.jpg", apply.get("logo").getAsString());
		JsonArray pictures = apply.getAsJsonArray("shop_pic");
		assertEquals(2, pictures.size());
		// The old picture stays first, and the newly uploaded one follows with the file's bytes.
		assertEquals("/uploads/front.jpg", pictures.get(0).getAsString());
		assertArrayEquals(Files.readAllBytes(added.toPath()), server.store.files.get(pictures.get(1).getAsString()));
	}

	@Test
	public void aResentApplicationKeepsItsPicturesWhenThePickerIsLeftAndARefusedPictureEndsTheWait() throws IOException {
		application("3").getAsJsonArray("shop_pic").add("/uploads/front.jpg");
		SellerAActivity form = resend();

		// The picker left without a choice.
		AdapterView<?> grid = form.findViewById(R.id.sellera_photos);
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent picker = shadowOf(form).getNextStartedActivity();
		PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, picker).setup().get();
		shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(form).receiveResult(picker, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// Two tiles, the existing picture and the add tile, so a cancelled pick added nothing.
		assertEquals(2, grid.getAdapter().getCount());

		// An empty picture is refused by the server: the wait ends and the form stays.
		File empty = picture("empty.jpg", 0);
		// A zero-byte file goes through the picker like any other.
		pickShopPicture(form, 1, empty);
		click(form, R.id.sellera_submit);
		TestServer.waitFor(() -> "请选择文件".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed after the failure, so the screen is not left waiting.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());

		// So does a picture gone before it is sent.
		assertTrue(empty.delete());
		// Submitting again after the file is deleted shows the general service error instead.
		click(form, R.id.sellera_submit);
		TestServer.waitFor(() -> CsUtil.getString(R.string.seviceerror).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void applicationDetailShowsItAndCancellingWithdrawsIt() {
		JsonObject apply = application("0");

		Intent start = new Intent(RuntimeEnvironment.getApplication(), SellerDActivity.class).putExtra("id", "501");
		SellerDActivity detail = Robolectric.buildActivity(SellerDActivity.class, start).setup().get();
		// The name appearing marks the detail as loaded. State "0" shows the first status text.
		TestServer.waitFor(() -> "小美面馆".equals(text(detail, R.id.sellerd_name)));
		assertEquals(CsUtil.getString(R.string.sellerd_1), text(detail, R.id.sellerd_statu));
		assertEquals("美食", text(detail, R.id.sellerd_type));
		assertEquals("王小美", text(detail, R.id.sellerd_people));
		click(detail, R.id.sellerd_submit);
		// Confirms in the dialog that the submit button opened. The server then sets the state to
		// "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.update_yes).performClick();
		TestServer.waitFor(detail::isFinishing);
		assertEquals("2", apply.get("status").getAsString());

		SellerActivity list = Robolectric.setupActivity(SellerActivity.class);
		RecyclerView recycler = list.findViewById(R.id.seller_recycler);
		TestServer.waitFor(() -> recycler.getChildCount() == 1);
		// The withdrawn application shows the fourth status text in the list.
		assertEquals(CsUtil.getString(R.string.seller_4), text(recycler.getChildAt(0), R.id.seller_type));
	}

	@Test
	public void postDetailShowsPicturesAndCommentsTakesACommentAndShares() {
		// Another user writes the post, so the owner's menu button stays hidden.
		User writer = user("阿强");
		JsonObject post = post("601", writer, "面条很筋道", 2, "2026-12-01 12:00:00", "/uploads/a.jpg", "/uploads/b.jpg");
		JsonObject comment = new JsonObject();
		comment.addProperty("nickname", "路人");
		comment.addProperty("beautcontent", "想去");
		post.getAsJsonArray("commentlist").add(comment);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), MkqDetailActivity.class).putExtra("mkq_id", "601");
		MkqDetailActivity detail = Robolectric.buildActivity(MkqDetailActivity.class, start).setup().get();
		TestServer.waitFor(() -> "面条很筋道".equals(text(detail, R.id.tv_content)));
		assertEquals("老街面馆", text(detail, R.id.tv_shop_name));
		assertEquals("3", text(detail, R.id.tv_click_num));
		// The count shows the one seeded comment.
		assertEquals("1", text(detail, R.id.tv_contentcount));
		ListView comments = detail.findViewById(R.id.myListView);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_right).getVisibility());
		// Share stays at the right end of the title bar, clear of 返回.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		View bar = detail.findViewById(R.id.rlt_base);
		assertTrue(bar.getWidth() > 0);
		assertEquals(bar.getWidth(), detail.findViewById(R.id.rlt_share).getRight());

		AdapterView<?> grid = detail.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Creates the grid's items so the second picture can be clicked; the click opens the
		// large-image screen.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(TaskBigImgActivity.class.getName(), big.getComponent().getClassName());

		EditText input = detail.findViewById(R.id.tv_choose_photo);
		// Sending with an empty input only shows the prompt toast.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		input.setText("下次还来");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The count going to 2 shows that the server stored the comment and the screen shows it.
		TestServer.waitFor(() -> "2".equals(text(detail, R.id.tv_contentcount)));
		assertEquals(2, comments.getAdapter().getCount());
		JsonObject stored = post.getAsJsonArray("commentlist").get(1).getAsJsonObject();
		assertEquals("下次还来", stored.get("beautcontent").getAsString());
		// The stored comment carries the nickname of the user made in setUp.
		assertEquals("小美", stored.get("nickname").getAsString());

		click(detail, R.id.rlt_share);
		// The share panel opens as a new window, so it is found through topWindow().
		topWindow().findViewById(R.id.rlt_weixin).performClick();
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPostThatIsGoneHasNothingToShare() {
		// 699 is not in the store, so the server answers that the post does not exist.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MkqDetailActivity.class).putExtra("mkq_id", "699");
		MkqDetailActivity detail = Robolectric.buildActivity(MkqDetailActivity.class, start).setup().get();
		TestServer.waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.rlt_share);
		// No popup window means the share button had nothing to share.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void ownersMenuOfARebuttedPostEditsItOrDeletesItAfterConfirming() {
		// Status 3 and the signed-in user as writer make this the owner's rebutted post.
		post("602", me, "被驳回的动态", 3, "2026-12-02 12:00:00");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MkqDetailActivity.class)
				.putExtra("mkq_id", "602").putExtra("mkq_type", "123");
		MkqDetailActivity detail = Robolectric.buildActivity(MkqDetailActivity.class, start).setup().get();
		// The owner's menu button turns visible only after the detail has loaded.
		TestServer.waitFor(() -> detail.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);
		assertEquals("驳回理由:图片不清楚", text(detail, R.id.tv_bohui));

		click(detail, R.id.tv_right);
		// Each menu choice is found by its label in the dialog the menu button opens.
		clickInDialog("编辑");
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(EditMKQActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("602", edit.getStringExtra("mkq_id"));

		click(detail, R.id.tv_right);
		clickInDialog("删除");
		// Delete asks for confirmation in a second dialog before the post is removed.
		clickInDialog("确定");
		TestServer.waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The only post is gone from the store, and the detail finished with RESULT_OK for its
		// caller.
		assertEquals(0, server.store.data.getAsJsonArray("posts").size());
	}

	@Test
	public void myPostsListsMineNewestFirstReloadsAfterAnEditAndOpensEach() throws IOException {
		// Two of the user's posts, plus a later one by someone else, show that only the user's own
		// posts are listed and the newest comes first.
		post("701", me, "第一条", 2, "2026-12-01 09:00:00");
		post("702", me, "第二条", 3, "2026-12-03 09:00:00");
		post("703", user("别人"), "别人的", 2, "2026-12-04 09:00:00");
		ActivityController<MyRizhiActivity> controller = Robolectric.buildActivity(MyRizhiActivity.class).setup();
		MyRizhiActivity mine = controller.get();
		RecyclerView list = mine.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getChildCount() == 2);
		assertEquals("第二条", text(list.getChildAt(0), R.id.tv_content));
		assertEquals("第一条", text(list.getChildAt(1), R.id.tv_content));

		// Index 1 of the store's posts is 702, the user's newest post and so the first row.
		server.store.data.getAsJsonArray("posts").get(1).getAsJsonObject().addProperty("content", "改过的第二条");
		// The edit flag, followed by a pause and a resume, makes the list load again from the
		// server.
		AppUMS.getInstance().setEditSuccess(true);
		controller.pause().resume();
		TestServer.waitFor(() -> list.getChildCount() == 2 && "改过的第二条".equals(text(list.getChildAt(0), R.id.tv_content)));

		// Row 1 is the older post, 701.
		list.getChildAt(1).performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(MkqDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("701", open.getStringExtra("mkq_id"));

		// A row's share link is the post's share page.
		list.getChildAt(1).findViewById(R.id.rlt_share).performClick();
		// The page behind the share link holds the post's text.
		assertTrue(sharedPage(server).contains("第一条"));

		// The title bar's write button shows and opens the post editor.
		android.widget.ImageView write = mine.findViewById(R.id.iv_right);
		assertEquals(View.VISIBLE, write.getVisibility());
		assertTrue(write.getDrawable() != null);
		click(mine, R.id.iv_right);
		assertEquals(SendMkqNewActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myPostsOfEarlierYearsShowEachYearOnItsFirstRowAlsoWhenBoundAgain() {
		// Post times are built from the current year, so the year labels are checked relative to
		// now.
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		post("711", me, "今年的", 2, year + "-01-02 09:00:00");
		post("712", me, "去年秋", 2, (year - 1) + "-10-01 09:00:00");
		post("713", me, "去年春", 2, (year - 1) + "-03-01 09:00:00");
		post("714", me, "前年的", 2, (year - 2) + "-05-01 09:00:00");
		RecyclerView list = Robolectric.setupActivity(MyRizhiActivity.class).findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0);
		// Rows bound (again, as when scrolled back) after the list's first layout.
		int[] shown = {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE};
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], HomeTest.row(list, i).findViewById(R.id.tv_year).getVisibility());
		}
		// The label reads as the year followed by 年.
		assertEquals((year - 2) + "年", text(HomeTest.row(list, 3), R.id.tv_year));
	}

	@Test
	public void myCollectionsListTheFavouriteShopsAndTheCollectedPostsAndUncollectingRemovesOne() {
		User writer = user("阿强");
		int lastYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;
		// Written last year, so its row carries a year label.
		post("801", writer, "收藏的动态", 2, lastYear + "-12-01 09:00:00");
		JsonObject collect = new JsonObject();
		collect.addProperty("id", "901");
		collect.addProperty("user_id", me.id);
		// The collect record links the user to the post through beaut_id.
		collect.addProperty("beaut_id", "801");
		collect.addProperty("create_time", "2026-12-05 09:00:00");
		JsonArray collects = new JsonArray();
		collects.add(collect);
		server.store.data.add("beaut_collects", collects);

		JsonObject favourite = new JsonObject();
		favourite.addProperty("user_id", me.id);
		// A favourite of shop 3, whose name comes from the server's own data.
		favourite.addProperty("shop_id", "3");
		JsonArray favourites = new JsonArray();
		favourites.add(favourite);
		server.store.data.add("favourites", favourites);

		MyCollectionActivity collection = Robolectric.setupActivity(MyCollectionActivity.class);
		// The first fragment is the favourite-shops page.
		View shopsPage = collection.getSupportFragmentManager().getFragments().get(0).getView();
		RecyclerView shops = shopsPage.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> shops.getChildCount() == 1);
		assertEquals("湖畔咖啡馆", text(shops.getChildAt(0), R.id.shop_name));
		assertEquals(View.GONE, shopsPage.findViewById(R.id.tv_empty).getVisibility());
		ViewPager pager = collection.findViewById(R.id.viewPager);
		// Switching to the second page and idling creates its fragment, so its list can load.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		View page = collection.getSupportFragmentManager().getFragments().get(1).getView();
		RecyclerView list = page.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getChildCount() == 1);
		assertEquals("收藏的动态", text(list.getChildAt(0), R.id.tv_content));
		// Its year shows, also on the row bound again when it scrolls back.
		assertEquals(lastYear + "年", text(list.getChildAt(0), R.id.tv_year));
		assertEquals(View.VISIBLE, HomeTest.row(list, 0).findViewById(R.id.tv_year).getVisibility());

		// Uncollecting removes the entry from the very array put in the store, which leaves the
		// page showing its empty view.
		list.getChildAt(0).findViewById(R.id.rlt_shouchang).performClick();
		TestServer.waitFor(() -> list.getChildCount() == 0);
		assertEquals(0, collects.size());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());
	}
}
