/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it, and hands the
 * resulting file path back to the caller under result code 3001. A list tap starts the camera
 * (request 11) or the gallery (request 10). onActivityResult then either returns the image path at
 * once when isBig is set, or sends the image to the system crop action (request 12), whose output
 * file is read back on return. On API 23 and above the camera path first checks the CAMERA
 * permission (request 127); if it is refused, a popup offers to open the app's settings page.
 * picturePath and cameraFile carry state between these callbacks.
 */
package com.eldero.youyu.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传头像的界面
 */
public class UploadPhotoActivity extends BaseActivity {

    /**
     * Filled from the camera file, the gallery lookup or the crop output; ok() only attaches a
     * result when it is non-null, so a null path finishes with no result set.
     */
    String picturePath = null;
	@ViewInject(R.id.photo_cancel)
	TextView photo_cancel;
	@ViewInject(R.id.photo_ll)
	LinearLayout photo_ll;

	@ViewInject(R.id.photo_list)
	ListView photo_list;

	/**
	 * When true, the chosen image is returned as is and the crop step is skipped.
	 */
	private boolean isBig;
	/**
	 * Defaults to true, which crops at 1:1; false crops at 5:4.
	 */
	private boolean isZheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadphoto);
		isBig = getIntent().getBooleanExtra("isBig", false);
		isZheng = getIntent().getBooleanExtra("isZheng", true);
		// Must run before initView, because the @ViewInject fields stay null until injection.
		ViewUtils.inject(this);
		FileUtils.deletePrivateFilePath();
		initView();
	}

	private void initView() {
		// Tapping the outer area or cancel finishes without setting a result.
		photo_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		photo_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Row order is tied to onItemClick: position 0 is the camera, position 1 the gallery.
		ArrayList<String> list = new ArrayList<String>();
		list.add(CsUtil.getString(R.string.camera));
		list.add(CsUtil.getString(R.string.location));
		photo_list.setAdapter(new ArrayAdapter(this, R.layout.item_list_text, R.id.item_text, list));
		photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					selectPicFromCamera();
				} else if (position == 1) {
					selectPicFromLocal();
				}
			}
		});
	}

	/**
	 * Callers must look for result code 3001, not RESULT_OK, to receive picturePath.
	 */
	private void ok(){
		if(picturePath!=null){
			Intent bImage = new Intent();
			bImage.putExtra("picturePath", picturePath);
			setResult(3001, bImage);
		}
		this.finish();
	}

	/**
	 * 裁剪图片
	 */
	public void cropLittlePhoto(Uri uri) {
		// return-data is false, so the crop activity writes into the private file given as output,
		// and request 12 reads that file instead of a bitmap in the returned Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		if(isZheng){
			// aspectX aspectY 是宽高的比例  这处设置为1：1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else {
			intent.putExtra("aspectX", 5);
			intent.putExtra("aspectY", 4);
		}
		intent.putExtra("scale", true);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("output", Uri.fromFile(FileUtils.getPrivateFilePath()));
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 12);
	}

	/**
	 * Returns null when the Intent has no extras or holds no "data" entry.
	 */
	public Bitmap setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		Bitmap bmp = null;
		if (extras != null) {
			bmp = extras.getParcelable("data");
		}
		return bmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照获取图片
		if (requestCode == 11) {
			// resultCode is not checked; this branch only acts when the camera output file exists,
			// otherwise the activity stays open.
			if (cameraFile != null && cameraFile.exists()) {
				if (isBig) {
					picturePath = cameraFile.getAbsolutePath();
					ok();
				} else {
					cropLittlePhoto(Uri.fromFile(cameraFile));
				}
			}
			// 从相册选取
		} else if (requestCode == 10) {
			// Resolves the picked content Uri to a filesystem path by querying its DATA column.
			if (data != null && data.getData() != null) {
				Log.e("ssss",data.getData().getPath());
				String[] proj = {MediaStore.Images.Media.DATA};

				ContentResolver cr = this.getContentResolver();
				// 查询用户选择的图片的路径
				Cursor cursor = cr.query(data.getData(), proj, null, null, null);
				String fp = null;
				if (cursor != null) {
					// 将光标移至开头
					boolean found = cursor.moveToFirst();
					// 最后根据索引值获取图片路径（没有这一列或没有行时没有路径）
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// fp stays null when the cursor has no rows or lacks the DATA column.
					if (found && column_index >= 0) fp = cursor.getString(column_index);
					cursor.close();
				}else{
					// With no cursor, the Uri's own path is taken as the file path.
					File file = new File((data.getData().getPath()));

					fp = file.getAbsolutePath();
				}
				// If fp is null here, ok() sees a null picturePath and finishes with no result.
				if (isBig) {
					picturePath = fp;
					ok();
				} else {
					// 没有文件路径时裁剪所选的图片本身
					cropLittlePhoto(fp == null ? data.getData() : Uri.fromFile(new File(fp)));
				}
			}
		} else if (requestCode == 12) {
			// A null Intent leaves the activity open; otherwise File.length() returns 0 for a
			// missing or empty file, so a failed crop yields a null path and no result.
			if (data != null) {
				File file = FileUtils.getPrivateFilePath();
				if(file.length() > 0){
					picturePath = file.getAbsolutePath();
				}else{
					picturePath = null;
				}
				ok();
			}
		}
	}
	
	/**
	 * Set by camera() just before the capture starts, and read back when request 11 returns.
	 */
	private File cameraFile;

	/**
	 * 拍照获取图片
	 */
	public void selectPicFromCamera() {
		// API 23 and above must pass the runtime permission check first; older versions open the
		// camera directly.
		if (Build.VERSION.SDK_INT >= 23) {
			getPersimmions();
		}else{
			camera();
		}
	}

	public void camera(){
		// Without external storage, a toast is shown and no capture starts.
		if (!CsUtil.isExitsSdcard()) {
			ToastUtil.showGradToast(CsUtil.getString(R.string.memoryerror));
			return;
		}
		// Each capture gets a new file named by the current millisecond time.
		cameraFile = new File(FileUtils.getCacheDirPath(), System.currentTimeMillis() + ".jpg");
		// The parent folder is created so the camera app has somewhere to write.
		if (!cameraFile.getParentFile().exists()) {
			cameraFile.getParentFile().mkdirs();
		}
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 11);
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image chooser is used, otherwise the media store picker; both
		// answer under request 10.
		if (Build.VERSION.SDK_INT < 19) {
		    intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
		    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 10);
	}

	@TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            /***
             * 相机权限为必须权限，用户如果禁止，则每次进入方法都会申请
             */
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // Only CAMERA is ever added, so the list holds at most one entry; when it is empty the
            // camera opens now, otherwise camera() runs from onRequestPermissionsResult.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),127);
            }else{
                // 已有权限，直接打开相机
                camera();
            }
        }
    }

    // 请求权限后回调的方法
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        // requestCode is not checked. Any refused entry shows the settings popup; otherwise
        // camera() runs, and this includes an empty grantResults array.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showLog();
                return;
            }
        }
        camera();
    }

    @TargetApi(23)
    private void showLog() {
        // "Yes" closes the popup and opens this app's details in Settings while the activity stays
        // open; "no" closes it and finishes. The popup is anchored on photo_cancel.
        View view = View.inflate(CSApplication.getContext(), R.layout.dialog_update,null);
        final TextView update_des = view.findViewById(R.id.update_des);
        final TextView update_yes = view.findViewById(R.id.update_yes);
        final TextView update_no =  view.findViewById(R.id.update_no);
        update_des.setText(CsUtil.getString(R.string.authorization));
        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                Uri packageURI = Uri.parse("package:"+getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                startActivity(intent);
            }
        });
        update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                finish();
            }
        });
        PopupUtil.showViewEvery(view,photo_cancel, Gravity.CENTER,false);
    }
}
