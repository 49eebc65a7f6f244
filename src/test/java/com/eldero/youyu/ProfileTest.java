/*
 * Drives the settings screens under Robolectric against a server from TestServer: loading the
 * profile, changing the nickname, picking, cropping and uploading an avatar, the invitation QR
 * code with its share popup, and the app update check. setUp registers a user with a phone,
 * nickname, invitation code and a token from the store, and writes only the token into
 * SharedpUtil, so everything else shown must come from the server. Tests change the shared user
 * object or the store's JSON to alter what the server answers, and answer external activities by
 * building them or feeding results through shadows. The profile helper opens SetActivity and waits
 * for its data before a test goes on.
 */
package com.eldero.youyu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.ChangeNameActivity;
import com.eldero.youyu.activities.ErActivity;
import com.eldero.youyu.activities.SetActivity;
import com.eldero.youyu.activities.UpdateActivity;
import com.eldero.youyu.activities.UploadPhotoActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Fresh for each test; tests read uploaded files from its store and edit its version data.
	 */
	private ApiServer server;
	/**
	 * The same object the server holds, so tests change its fields to alter what the server
	 * returns and read them to see what the server saved.
	 */
	private User user;

	@Before
	public void setUp() {
		server = TestServer.start();
		user = new User();
		user.id = server.store.nextId();
		user.mobile = "13812345678";
		user.nickname = "小余";
		user.invitation = "K7Q2";
		// The token comes from the store, not a fixed string.
		user.token = server.store.newToken();
		server.store.users.add(user);
		// Only the token is kept on the device; the profile fields have to come from the server.
		SharedpUtil.putString(KeyBean.token, user.token);
	}

	@After
	public void tearDown() {
		TestServer.stop(server);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SetActivity profile() {
		// Waits for the masked phone to appear, which shows the profile request has answered.
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		TestServer.waitFor(() -> !text(set, R.id.set_username).isEmpty());
		return set;
	}

	@Test
	public void profileShowsNicknameAndMaskedPhoneFromTheServerAndFetchesAgainOnReturn() {
		ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class).setup();
		SetActivity set = controller.get();
		TestServer.waitFor(() -> !text(set, R.id.set_username).isEmpty());
		assertEquals("小余", text(set, R.id.set_nick));
		// The phone keeps its first three and last three digits with four stars between:
		// 13812345678 gives 138****678.
		assertEquals("138****678", text(set, R.id.set_username));
		// Loading the profile also saves the invitation code on the device.
		assertEquals("K7Q2", SharedpUtil.getString(KeyBean.invitation, ""));

		user.nickname = "";
		user.mobile = "";
		// After the server's nickname and phone are emptied, a resume must fetch again: the
		// nickname shows the not-set placeholder and the phone stays blank.
		controller.pause().resume();
		TestServer.waitFor(() -> "未设置".equals(text(set, R.id.set_nick)));
		assertEquals("", text(set, R.id.set_username));
	}

	@Test
	public void changedNicknameIsStoredAndShownAndAnEmptyOneRefused() {
		SetActivity set = profile();
		set.findViewById(R.id.set_nickll).performClick();
		Intent toEditor = shadowOf(set).getNextStartedActivity();
		assertEquals(ChangeNameActivity.class.getName(), toEditor.getComponent().getClassName());
		ChangeNameActivity editor = Robolectric.buildActivity(ChangeNameActivity.class, toEditor).setup().get();
		// The editor opens with the current nickname filled in.
		assertEquals("小余", text(editor, R.id.change_name));

		// Clearing and confirming is refused with a toast and the editor stays open.
		editor.findViewById(R.id.change_clear).performClick();
		editor.findViewById(R.id.titlebar_right).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		((EditText) editor.findViewById(R.id.change_name)).setText("余小鱼");
		editor.findViewById(R.id.titlebar_right).performClick();
		assertTrue(editor.isFinishing());
		// The result is delivered by hand, as Robolectric does not pass it back; the settings
		// screen then sends the new name to the server.
		shadowOf(set).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// The saved nickname is seen on the shared user object.
		TestServer.waitFor(() -> "余小鱼".equals(user.nickname));
		TestServer.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("余小鱼", text(set, R.id.set_nick));
	}

	@Test
	public void pictureFromTheGalleryIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
		SetActivity set = profile();
		set.findViewById(R.id.set_picll).performClick();
		Intent toPhoto = shadowOf(set).getNextStartedActivity();
		UploadPhotoActivity photo = Robolectric.buildActivity(UploadPhotoActivity.class, toPhoto).setup().get();
		((ListView) photo.findViewById(R.id.photo_list)).performItemClick(null, 1, 1);

		// The host's gallery answers with a picture, then its crop writes the square to the file asked for.
		Intent pick = shadowOf(photo).getNextStartedActivity();
		// The item at position 1 of the photo list leads to an ACTION_PICK on the gallery.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// A real 400 by 300 JPEG, so the picked file holds valid image data.
		writeJpeg(picked, 400, 300);
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(photo).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// The crop must write to the private file path from FileUtils, the file later uploaded.
		assertEquals(FileUtils.getPrivateFilePath(), cropped);
		writeJpeg(cropped, 300, 300);
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(photo.isFinishing());
		// The screen ends a finished crop with result code 3001, and the settings screen is fed
		// that same code below.
		assertEquals(3001, shadowOf(photo).getResultCode());

		shadowOf(set).receiveResult(toPhoto, 3001, shadowOf(photo).getResultIntent());
		TestServer.waitFor(() -> !user.avatar.isEmpty());
		// The saved avatar is the server's URL followed by the stored path; stripping the URL
		// gives the key of the uploaded bytes, which must equal the cropped file.
		String path = user.avatar.substring(server.url().length());
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.store.files.get(path));
	}

	@Test
	public void cropThatWritesNothingEndsWithoutAPicture() {
		UploadPhotoActivity photo = Robolectric.setupActivity(UploadPhotoActivity.class);
		((ListView) photo.findViewById(R.id.photo_list)).performItemClick(null, 1, 1);
		Intent pick = shadowOf(photo).getNextStartedActivity();
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/a.jpg"))));
		Intent crop = shadowOf(photo).getNextStartedActivity();
		// A cancelled crop finishes the screen with RESULT_CANCELED, so the caller gets no
		// picture; the picked file need not exist for this.
		shadowOf(photo).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
		assertTrue(photo.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
	}

	/** A gallery app's provider that names its pictures but gives no file path. */
	public static class Gallery extends android.content.ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the display name column is offered, with one row, so no file path can be read
			// from it.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[]{"7.jpg"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes are not supported and report nothing done.
		 */
		@Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void galleryPictureWithoutAFilePathIsCroppedFromItsContent() {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		UploadPhotoActivity photo = Robolectric.setupActivity(UploadPhotoActivity.class);
		((ListView) photo.findViewById(R.id.photo_list)).performItemClick(null, 1, 1);
		Intent pick = shadowOf(photo).getNextStartedActivity();
		Uri picked = Uri.parse("content://gallery/images/7");
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(photo).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// With no file path to be had, the crop is handed the content URI itself.
		assertEquals(picked, crop.getData());
	}

	private static void writeJpeg(File file, int width, int height) throws Exception {
		// Compresses a blank bitmap of the given size to JPEG at quality 90; the parent directory
		// must already exist, as it is not created here.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void qrCodeShowsTheInvitationImageAndWechatShareSaysItIsNotInstalled() throws Exception {
		// Opening the profile first saves on the device the data the QR screen reads, including
		// the reward_qrcode path used below.
		profile();
		ErActivity er = Robolectric.setupActivity(ErActivity.class);
		assertEquals("小余", text(er, R.id.er_nickname));
		ImageView qr = er.findViewById(R.id.er_image);
		TestServer.waitFor(() -> qr.getDrawable() != null);
		try (InputStream in = new URL(server.url() + SharedpUtil.getString(KeyBean.reward_qrcode, "")).openStream()) {
			// 0x89 is the first byte of the PNG signature, so a PNG is served at the saved path.
			assertEquals(0x89, in.read());
		}

		er.findViewById(R.id.titlebar_right).performClick();
		// WeChat is not installed under Robolectric, so the share button closes the popup and says
		// so in a toast.
		PopupUtil.getPopup().getContentView().findViewById(R.id.share_weixin).performClick();
		assertFalse(PopupUtil.getPopup().isShowing());
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderAppDownloadsTheNewVersionAndOpensItsInstallerAndTheSameVersionIsUpToDate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front, since nothing in this test answers a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		UpdateActivity update = Robolectric.setupActivity(UpdateActivity.class);
		// The app reports version 1.0, older than the version the server offers.
		assertEquals("版本号1.0", text(update, R.id.update_code));
		update.findViewById(R.id.update_coden).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.update_yes).performClick();

		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		// Exactly one download is queued.
		assertEquals(1, downloads.getRequestCount());
		android.database.Cursor queued = manager.query(new DownloadManager.Query());
		queued.moveToFirst();
		// The id of the queued download links the request, the completion broadcast and the
		// installer's file URI.
		long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = downloads.getRequest(id);
		ShadowDownloadManager.ShadowRequest shadowRequest = extract(request);
		String url = shadowRequest.getUri().toString();
		assertEquals(server.url() + "/download/youyu-1.1.apk", url);
		try (InputStream in = new URL(url).openStream()) {
			// 'P' is the first byte of a ZIP header, and an APK is a ZIP file.
			assertEquals('P', in.read());
		}

		// DownloadManager finishes and broadcasts; the receiver opens the installer for the file.
		shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The installer is started from the application context, so it is read from the
		// application's shadow.
		TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(manager.getUriForDownloadedFile(id), install.getData());
		// The installer gets a content URI with read permission granted, not a file path.
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// With the server at the app's own version, the check reports up to date and queues no
		// second download.
		server.store.data.getAsJsonObject("version").addProperty("site_apk_version", "1.0");
		update.findViewById(R.id.update_coden).performClick();
		TestServer.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, downloads.getRequestCount());

		// 1.0.0 is the same version as 1.0.
		server.store.data.getAsJsonObject("version").addProperty("site_apk_version", "1.0.0");
		// The latest toast already has the up-to-date text from the check before, so the wait is
		// on the toast count growing.
		int toasts = ShadowToast.shownToastCount();
		update.findViewById(R.id.update_coden).performClick();
		TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
