/*
 * Drives the post screens under Robolectric against a server from TestServer, then checks the
 * posts and uploaded bytes that the server's store holds. Each test starts a fresh server in setUp
 * and registers a new user whose token and id are written into SharedpUtil, so the screens send
 * requests as that user; tearDown stops the server. The helpers follow the steps a user takes:
 * pickShop answers the StoreListActivity a screen opened, answerPicker answers the picture
 * selector through a faked system picker, and onlyPost with assertPictures read the result back
 * from server.store. Asynchronous steps are awaited with TestServer.waitFor on a condition the
 * screen or store shows.
 */
package com.eldero.youyu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.SCPActivity2;
import com.eldero.youyu.activities.SendMKQActivity;
import com.eldero.youyu.activities.StoreListActivity;
import com.eldero.youyu.activity.EditMKQActivity;
import com.eldero.youyu.activity.SendMkqNewActivity;
import com.eldero.youyu.activity.TaskBigImgActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.views.photoview.PhotoView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing and editing posts with photos tied to a shop, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
	/**
	 * Started fresh for each test; its store holds the users, shops, posts and uploaded file bytes
	 * that the assertions read.
	 */
	private ApiServer server;
	/**
	 * The signed-in user; published posts are checked to carry its id as user_id.
	 */
	private User me;

	@Before
	public void setUp() {
		server = TestServer.start();
		me = new User();
		// The id is taken from the store's own counter, not a fixed number.
		me.id = server.store.nextId();
		me.token = "posting-token";
		// The same token and id go both to the server's user list and into SharedpUtil, which is
		// what ties the screens' requests to this user; the id is stored as a string.
		server.store.users.add(me);
		SharedpUtil.putString(KeyBean.token, me.token);
		SharedpUtil.putString(KeyBean.id, String.valueOf(me.id));
		// The user stands beside the tea house (shop 2), about 1.6 km from the noodle shop (shop 1).
		HomeTest.standByTheTeaHouse();
	}

	@After
	public void tearDown() {
		// Stopping the server after each test keeps one test's posts and files out of the next.
		TestServer.stop(server);
	}

	/** A tap, and the main looper run after it (ButterKnife takes no second tap before that). */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Delayed tasks are run too, so work posted with a delay has finished before the caller's
		// next assertion.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	private static String text(View row, int id) {
		// Throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks the shop whose name holds the text in the StoreListActivity the screen opened; its result. */
	private static Intent pickShop(Activity from, String name) {
		// Consumes the next started activity, so this must run right after the tap that opens the
		// shop list and before anything else reads started activities.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(StoreListActivity.class.getName(), started.getComponent().getClassName());
		StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, started).setup().get();
		ListView list = stores.findViewById(R.id.listView);
		// Waits until at least two rows are drawn, so the filter below acts on a loaded list.
		TestServer.waitFor(() -> list.getChildCount() >= 2);
		((EditText) stores.findViewById(R.id.et_seache)).setText(name);
		// The name must match exactly one shop: the wait is for a single row, and the click takes
		// row 0.
		TestServer.waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		click(stores, R.id.titlebar_right);
		// Confirming must finish the list; otherwise there is no result to hand back.
		assertTrue(stores.isFinishing());
		// Robolectric does not route results between activities, so the list's code and intent are
		// delivered to the caller by hand, which runs its onActivityResult.
		shadowOf(from).receiveResult(started, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
		return shadowOf(stores).getResultIntent();
	}

	/** A picture file as a camera or the gallery would leave it. */
	private static File picture(File file, int size) throws IOException {
		// Creates missing parents, so paths under the external files dir or a camera's output path
		// can be written.
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		// Every byte is the low byte of the file name's hash, so files with different names or
		// sizes give different contents for assertPictures; a size of 0 gives an empty file.
		Arrays.fill(bytes, (byte) file.getName().hashCode());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** Answers the picture selector the screen opened through the system picker with the files. */
	private static void answerPicker(Activity from, File... files) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// The selector is built from the intent the screen started and must itself start an
		// ACTION_GET_CONTENT request for images, which is answered below.
		PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().get();
		Intent system = shadowOf(selector).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
		assertEquals("image/*", system.getType());
		// The first file seeds the ClipData and the rest are added in order, so the picker returns
		// them in the order given; at least one file is required or files[0] throws.
		ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(files[0]));
		for (int i = 1; i < files.length; i++) {
			clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
		}
		Intent answer = new Intent();
		answer.setClipData(clip);
		// Answering the system request makes the selector finish with its own result, which is
		// then passed back to the screen by hand, as in pickShop.
		shadowOf(selector).receiveResult(system, Activity.RESULT_OK, answer);
		assertTrue(selector.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
	}

	private JsonObject onlyPost() {
		// getAsJsonArray gives null when no post was ever stored, so calling this then fails with
		// a NullPointerException rather than the size assertion.
		JsonArray posts = server.store.data.getAsJsonArray("posts");
		assertEquals(1, posts.size());
		return posts.get(0).getAsJsonObject();
	}

	private void assertPictures(JsonObject post, File... files) throws IOException {
		JsonArray pictures = post.getAsJsonArray("shop_pic");
		// Pictures are compared by index, so the post's shop_pic paths must list the files in the
		// order given; each path is the key under which the store kept the uploaded bytes.
		assertEquals(files.length, pictures.size());
		for (int i = 0; i < files.length; i++) {
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), server.store.files.get(pictures.get(i).getAsString()));
		}
	}

	@Test
	public void storeListShowsNearbyShopsNearestFirstFiltersByNameAndReturnsTheMarkedOne() {
		StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class).setup().get();
		ListView list = stores.findViewById(R.id.listView);
		// Rows come nearest first: the tea house beside the user, then the noodle shop about 1.6
		// km away.
		TestServer.waitFor(() -> list.getChildCount() >= 2);
		assertEquals("西湖茶餐厅", text(list.getChildAt(0), R.id.tv_name));
		assertEquals("老街面馆", text(list.getChildAt(1), R.id.tv_name));
		assertEquals("湖滨路12号", text(list.getChildAt(1), R.id.tv_location));

		// Confirming with no row marked is refused with a toast and sets no result.
		click(stores, R.id.titlebar_right);
		assertEquals("请选择店铺~~", ShadowToast.getTextOfLatestToast());

		((EditText) stores.findViewById(R.id.et_seache)).setText("面馆");
		TestServer.waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Runs the looper so the marked row is redrawn with its check mark showing.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_gou).getVisibility());
		click(stores, R.id.titlebar_right);
		assertEquals(Activity.RESULT_OK, shadowOf(stores).getResultCode());
		// The picked shop comes back as a Serializable ShopBean under result_data inside the
		// bunder_data bundle.
		ShopBean shop = (ShopBean) shadowOf(stores).getResultIntent().getBundleExtra("bunder_data").getSerializable("result_data");
		assertEquals("1", shop.id);
		assertEquals("老街面馆", shop.name);
	}

	@Test
	public void storeListComesBackAtItsFirstPage() {
		JsonArray shops = server.store.data.getAsJsonArray("shops");
		// Adds eight copies of the first shop with ids 70 to 77, so the list has more than one
		// page to load.
		for (int i = 0; i < 8; i++) {
			JsonObject copy = shops.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("id", String.valueOf(70 + i));
			shops.add(copy);
		}
		ActivityController<StoreListActivity> controller = Robolectric.buildActivity(StoreListActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.listView);
		// The first page holds 10 shops.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 10);
		// Scrolls down one list height at a time, at most ten times, so the pull-up below happens
		// at the end of the list.
		for (int i = 0; i < 10 && list.canScrollVertically(1); i++) {
			list.scrollListBy(list.getHeight());
		}
		HomeTest.pullUp(controller.get().findViewById(R.id.refreshLayout));
		// The next page brings the count to 14.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 14);
		// Pausing and resuming reloads from the first page: the count must fall back to 10, not
		// stay at 14 or grow.
		controller.pause().resume();
		TestServer.waitFor(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void storeListWithoutLocationEndsTheWaitAndKeepsItsGpsPrompt() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
		// With both providers off, no location can be had.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<StoreListActivity> controller = Robolectric.buildActivity(StoreListActivity.class).setup();
		// Runs the main looper so the dialog shown during setup is up before it is checked.
		ShadowLooper.idleMainLooper();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("未打开GPS，无法定位", text(prompt.getWindow().getDecorView(), R.id.dialog_text));
		prompt.findViewById(R.id.dialog_button).performClick();
		// Back from the settings with the location still off.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		// After the resume with location still off, the latest dialog must not be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void publishNeedsAShopAndTextThenUploadsEachPhotoInOrderOnce() throws IOException {
		SendMkqNewActivity send = Robolectric.buildActivity(SendMkqNewActivity.class).setup().get();
		// Publishing with no shop picked is refused before text or photos are checked.
		click(send, R.id.tv_right);
		assertEquals("请选择您所在的店铺", ShadowToast.getTextOfLatestToast());

		click(send, R.id.llt_dianpu);
		pickShop(send, "面馆");
		assertEquals("老街面馆", ((TextView) send.findViewById(R.id.tv_loation)).getText().toString());

		AdapterView<?> grid = send.findViewById(R.id.review_photos);
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		File first = picture(new File(dir, "first.jpg"), 3000), second = picture(new File(dir, "second.jpg"), 5000);
		// populateItems lays out the grid's children, so getChildAt(0), the only item before any
		// photo is picked, exists to be tapped and opens the picker.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		answerPicker(send, first, second);
		// Two photos plus the item that adds more make three.
		assertEquals(3, grid.getAdapter().getCount());

		click(send, R.id.tv_right);
		// Without text the publishing ends with the content toast; nothing may be posted and the
		// progress dialog must be closed.
		TestServer.waitFor(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!server.store.data.has("posts") || server.store.data.getAsJsonArray("posts").size() == 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((EditText) send.findViewById(R.id.content)).setText("面很筋道");
		TestServer.waitFor(() -> true);
		click(send, R.id.tv_right);
		// The screen finishes with RESULT_OK once the post is stored.
		TestServer.waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		JsonObject post = onlyPost();
		assertEquals("面很筋道", post.get("content").getAsString());
		// Shop 1 is the noodle shop picked above.
		assertEquals(1, post.get("shop_id").getAsInt());
		assertEquals(String.valueOf(me.id), post.get("user_id").getAsString());
		assertPictures(post, first, second);
	}

	@Test
	public void olderScreenPublishesThePhotosTakenThroughItsPicker() throws IOException {
		// Granted up front, since nothing in this test answers a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		SendMKQActivity send = Robolectric.buildActivity(SendMKQActivity.class).setup().get();
		click(send, R.id.llt_dianpu);
		pickShop(send, "茶餐厅");

		AdapterView<?> grid = send.findViewById(R.id.review_photos);
		File[] shots = new File[2];
		for (int i = 0; i < shots.length; i++) {
			shadowOf(grid).populateItems();
			// After i photos the add item sits at index i, so each pass taps it and takes a new
			// shot through SCPActivity2's camera option.
			grid.performItemClick(grid.getChildAt(i), i, 0);
			Intent started = shadowOf(send).getNextStartedActivity();
			SCPActivity2 scp = Robolectric.buildActivity(SCPActivity2.class, started).setup().get();
			click(scp, R.id.scp_camera);
			Intent camera = shadowOf(scp).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The camera is asked to write to EXTRA_OUTPUT, so the test creates the picture at
			// that path, 2000 and then 2001 bytes long.
			Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			shots[i] = picture(new File(output.getPath()), 2000 + i);
			// Neither the camera result nor SCPActivity2's result carries data; the picture is
			// known only by the output path.
			shadowOf(scp).receiveResult(camera, Activity.RESULT_OK, null);
			shadowOf(send).receiveResult(started, shadowOf(scp).getResultCode(), null);
		}
		assertEquals(3, grid.getAdapter().getCount());

		// A photo gone before publishing ends the wait, with a word.
		File kept = new File(shots[0].getPath() + ".kept");
		// Renaming rather than deleting lets the same file be put back for the next try.
		assertTrue(shots[0].renameTo(kept));
		click(send, R.id.titlebar_right);
		TestServer.waitFor(() -> "图片处理失败，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(kept.renameTo(shots[0]));

		// Without text the photos go up and the wait ends with the hint.
		click(send, R.id.titlebar_right);
		TestServer.waitFor(() -> "请输入评价内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((EditText) send.findViewById(R.id.content)).setText("奶茶不错");
		click(send, R.id.titlebar_right);
		TestServer.waitFor(send::isFinishing);
		JsonObject post = onlyPost();
		assertEquals("奶茶不错", post.get("content").getAsString());
		// The older screen stores the shop by name; the tea house was picked above.
		assertEquals("西湖茶餐厅", post.get("shop_name").getAsString());
		// The shots are listed in the order taken, so the uploads must follow the grid's order.
		assertPictures(post, shots);
	}

	@Test
	public void editLoadsThePostUploadsOnlyNewPicturesAndUpdatesIt() throws IOException {
		File old = picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "old.jpg"), 4000);
		// The old picture's bytes are put in the store under the same path the post lists, so it
		// can be compared later without being uploaded again.
		server.store.files.put("/uploads/1_old.jpg", Files.readAllBytes(old.toPath()));
		JsonObject seeded = new JsonObject();
		seeded.addProperty("id", "77");
		seeded.addProperty("user_id", String.valueOf(me.id));
		seeded.addProperty("content", "旧的内容");
		seeded.addProperty("shop_id", 1);
		seeded.addProperty("shop_name", "老街面馆");
		seeded.addProperty("click_num", 0);
		// Status starts at 3, so reading 2 after saving shows the update set it.
		seeded.addProperty("status", 3);
		JsonArray pictures = new JsonArray();
		pictures.add("/uploads/1_old.jpg");
		seeded.add("shop_pic", pictures);
		seeded.add("commentlist", new JsonArray());
		JsonArray posts = new JsonArray();
		posts.add(seeded);
		server.store.data.add("posts", posts);

		// The screen loads the post named by the mkq_id extra, here the seeded id 77.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditMKQActivity.class).putExtra("mkq_id", "77");
		EditMKQActivity edit = Robolectric.buildActivity(EditMKQActivity.class, start).setup().get();
		EditText content = edit.findViewById(R.id.content);
		TestServer.waitFor(() -> content.getText().toString().equals("旧的内容"));
		assertEquals("老街面馆", ((TextView) edit.findViewById(R.id.tv_loation)).getText().toString());
		AdapterView<?> grid = edit.findViewById(R.id.review_photos);
		// One loaded picture plus the add item.
		assertEquals(2, grid.getAdapter().getCount());

		File added = picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "added.jpg"), 6000);
		shadowOf(grid).populateItems();
		// Index 1 is the add item, after the one loaded picture.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		answerPicker(edit, added);
		click(edit, R.id.llt_dianpu);
		pickShop(edit, "茶餐厅");
		content.setText("新的内容");
		// Counting files before saving: exactly one more afterwards means the loaded picture was
		// not sent again.
		int files = server.store.files.size();
		click(edit, R.id.tv_right);
		TestServer.waitFor(edit::isFinishing);

		assertEquals(files + 1, server.store.files.size());
		JsonObject post = onlyPost();
		assertEquals("新的内容", post.get("content").getAsString());
		assertEquals("西湖茶餐厅", post.get("shop_name").getAsString());
		assertEquals(2, post.get("status").getAsInt());
		// The loaded picture stays first and the added one follows.
		assertPictures(post, old, added);
	}

	@Test
	public void bigPicturesArePagedFromTheGivenOne() throws IOException {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			paths.add(picture(new File(dir, "big" + i + ".jpg"), 100).getAbsolutePath());
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts at index 1 of three pictures.
		TaskBigImgActivity.start(from, 1, paths);
		Intent started = shadowOf(from).getNextStartedActivity();
		TaskBigImgActivity big = Robolectric.buildActivity(TaskBigImgActivity.class, started).setup().get();
		ViewPager pager = big.findViewById(R.id.big_img_vp);
		TextView position = big.findViewById(R.id.tv_position);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The label is one-based: index 1 of 3 shows 2/3.
		assertEquals("2/3", position.getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", position.getText().toString());

		View page = pager.getChildAt(pager.getChildCount() - 1);
		PhotoView photo = page.findViewById(R.id.flaw_img);
		// Waits until the image is set and the view is laid out, so the tap below lands inside it.
		TestServer.waitFor(() -> photo.getDrawable() != null && photo.getWidth() > 0);
		long now = android.os.SystemClock.uptimeMillis();
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		// A down and an up at the same point 50 ms apart make a single tap.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs delayed tasks so tap handling posted with a delay has run before the finish check.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertTrue(big.isFinishing());
	}

	/** The new-post screen with the noodle shop and the photo picked. */
	private static SendMkqNewActivity sendWith(File photo) {
		SendMkqNewActivity send = Robolectric.buildActivity(SendMkqNewActivity.class).setup().get();
		click(send, R.id.llt_dianpu);
		pickShop(send, "面馆");
		AdapterView<?> grid = send.findViewById(R.id.review_photos);
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		answerPicker(send, photo);
		return send;
	}

	@Test
	public void aRefusedUploadStopsThePublishing() throws IOException {
		// A zero-byte picture is refused by the server at upload, which must stop the publishing
		// before any post is stored.
		SendMkqNewActivity send = sendWith(picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "empty.jpg"), 0));
		((EditText) send.findViewById(R.id.content)).setText("空的图片");
		click(send, R.id.tv_right);
		TestServer.waitFor(() -> "请选择文件".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!send.isFinishing() && !server.store.data.has("posts"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPhotoGoneBeforePublishingIsReportedAndNothingIsPosted() throws IOException {
		File photo = picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.jpg"), 3000);
		SendMkqNewActivity send = sendWith(photo);
		// Deleting after picking leaves the grid holding a path with no file behind it.
		assertTrue(photo.delete());
		((EditText) send.findViewById(R.id.content)).setText("照片删了");
		click(send, R.id.tv_right);
		TestServer.waitFor(() -> "图片处理失败，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!send.isFinishing() && !server.store.data.has("posts"));
	}

	@Test
	public void editingAPostThatIsGoneTakesAShopButPublishesNothing() {
		// Id 78 is not in the store, so loading the post fails with a toast.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditMKQActivity.class).putExtra("mkq_id", "78");
		EditMKQActivity edit = Robolectric.buildActivity(EditMKQActivity.class, start).setup().get();
		TestServer.waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		click(edit, R.id.llt_dianpu);
		pickShop(edit, "茶餐厅");
		((EditText) edit.findViewById(R.id.content)).setText("新的内容");
		click(edit, R.id.tv_right);
		// Even with a shop and text, publishing is refused right after the tap, with no wait,
		// because the post never loaded; the screen stays open.
		assertEquals("日志未加载，无法发表", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}
}
