/*
 * A photo picker that takes images either from the camera or from the device's media store. The
 * gallery path loads every image path into a square-celled grid, and tapping a cell toggles that
 * path in the static list mSelectPicture, up to MAX_Photo entries. The camera path checks runtime
 * permissions on API 23 and above, writes the capture to a timestamped cache file, adds that path
 * and finishes. Because the selection list is static and this class never clears it, selections
 * outlive the activity and carry over into later openings.
 */
package com.eldero.youyu.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_text)
    TextView mTvText;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.rlt_base)
    RelativeLayout mRltBase;
    @BindView(R.id.tv_camera)
    TextView mTvCamera;
    @BindView(R.id.tv_photo)
    TextView mTvPhoto;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_llt)
    LinearLayout mTvLlt;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.gridView)
    GridView mGridView;
    @BindView(R.id.llt_picture)
    LinearLayout mLltPicture;


    /**
     * filePaths backs the adapter; images is a scratch list that queryAllImage fills and search
     * then copies across.
     */
    private ChoosePhotoAdapter mAdapter;
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    private ContentResolver mContentResolver;
    /**
     * Shared by every instance and readable after finish; the adapter checks its size against
     * MAX_Photo before each add.
     */
    public static List<String> mSelectPicture = new ArrayList<>();
    public static int MAX_Photo = 9;
    /**
     * Set by camera() and read back in onActivityResult to find the captured image.
     */
    private File cameraFile;
    private static final int RESULT_CODE = 101;
    public static final int RESULT_CODE_PICTURE = 102;
    /**
     * Side length in pixels of each square grid cell.
     */
    private int wwhh;//正方形

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_photo;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        // Screen width minus 100 px, split over 4 columns; for example, a 1080 px width gives
        // (1080 - 100) / 4 = 245 px cells, and the three 10 px gaps use part of the 100 px left
        // over.
        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        wwhh = (wwhh - 100) / 4;
        mGridView.setNumColumns(4);
        mGridView.setHorizontalSpacing(10);
        // The label shows the selection count over the limit, for example "2/9 添加", and is
        // rewritten on every toggle.
        mTvRight.setText(mSelectPicture.size() + "/" + MAX_Photo + " 添加");
        mIvRight.setVisibility(View.GONE);
    }


    @Override
    protected void initData() {

        mContentResolver = getContentResolver();
        // The adapter holds filePaths itself, so search can clear and refill that list and then
        // call notifyDataSetChanged.
        mAdapter = new ChoosePhotoAdapter(mContext, filePaths, R.layout.plugin_camera_select_imageview);
        mGridView.setAdapter(mAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Back, cancel and a tap on the choice panel tv_llt all close the picker without changing the
     * selection.
     */
    @OnClick({R.id.tv_back, R.id.tv_cancel, R.id.tv_camera, R.id.tv_photo, R.id.tv_llt, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
            case R.id.tv_cancel:
            case R.id.tv_llt:
                finish();
                break;
            case R.id.tv_right:
                ok();
                break;
            case R.id.tv_camera:
                selectPicFromCamera();
                break;
            case R.id.tv_photo:
                selectPicFromLocal();
                break;
        }

    }

    //点击完成按钮
    private void ok() {
        finish();
    }

    /**
     * Swaps the camera/gallery choice panel for the picture grid before loading.
     */
    public void selectPicFromLocal() {
        mTvLlt.setVisibility(View.GONE);
        mLltPicture.setVisibility(View.VISIBLE);
        search();
    }

    private void search() {
        // Clearing first keeps repeated loads from duplicating entries.
        filePaths.clear();
        queryAllImage();
        filePaths.addAll(images);
        mAdapter.notifyDataSetChanged();
        mGridView.setVisibility(View.VISIBLE);
    }

    public void queryAllImage() {
        images.clear();
        // A null projection returns every column; id and displayName are read but only the DATA
        // path is kept, and empty paths are skipped.
        Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                null, null, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                String filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                if (!TextUtils.isEmpty(filePath)) {
                    images.add(filePath);
                }
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the path is added only if the capture file exists, so a
        // cancelled capture that wrote nothing adds nothing. The activity finishes in either case.
        if (requestCode == RESULT_CODE) {
            if (cameraFile != null && cameraFile.exists()) {
                String filePath = cameraFile.getAbsolutePath();
                if (!TextUtils.isEmpty(filePath)) {
                    mSelectPicture.add(filePath);
                }
            }
            ok();
        }
    }

    public void selectPicFromCamera() {
        // Runtime permissions exist only from API 23, so older devices go straight to the camera.
        if (Build.VERSION.SDK_INT >= 23) {
            getPersimmions();
        } else {
            camera();
        }
    }

    public void camera() {
        if (CsUtil.isExitsSdcard()) {
            // The file name is the current time in milliseconds plus .jpg, and its parent
            // directory is created if needed before the capture intent receives the file URI as
            // its output.
            cameraFile = new File(FileUtils.getCacheDirPath(),
                    System.currentTimeMillis() + ".jpg");
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();
            }
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(cameraFile)), RESULT_CODE);
        } else {
            // Without external storage no capture starts and a toast is shown.
            ToastUtil.showGradToast(CsUtil.getString(R.string.memoryerror));
        }
    }



    /**
     * Requests only the permissions not yet granted, camera and audio recording, under request
     * code 127; if both are already held the camera opens at once.
     */
    @TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            } else {
                camera();
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked. Any denied entry opens the settings prompt, while an empty
        // results array passes the loop and opens the camera.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showLog();
                return;
            }
        }
        camera();
    }

    /**
     * Shows a popup anchored on mTvCancel asking the user to grant permission manually. Yes opens
     * this app's system details page, and no closes the popup and finishes the picker.
     */
    @TargetApi(23)
    private void showLog() {
        View update = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);
        TextView update_des = (TextView) update.findViewById(R.id.update_des);
        TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
        TextView update_no = (TextView) update.findViewById(R.id.update_no);
        update_des.setText("权限被拒绝，需要手动授权，是否授权？");
        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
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
        PopupUtil.showViewEvery(update, mTvCancel, Gravity.CENTER, true);
    }


    /**
     * An inner class so that cells can read wwhh, mSelectPicture and mTvRight directly.
     */
    public class ChoosePhotoAdapter extends CommonAdapter<String> {

        public ChoosePhotoAdapter(Context context, List<String> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(final ViewHolder holder, final String s) {
            holder.setVisible(R.id.photo_video, false);
            FrameLayout photo_frame = holder.getView(R.id.photo_frame);
            ImageView photo_image = holder.getView(R.id.photo_image);
            // Forces each cell frame to the wwhh square computed in initToolbar.
            photo_frame.setLayoutParams(new LinearLayout.LayoutParams(wwhh, wwhh));
            final TextView photo_yinying = holder.getView(R.id.photo_yinying);
            Glide.with(mContext).load(new File(s)).into(photo_image);
            // Recycled cells are reset from mSelectPicture on every bind, matching paths by string
            // equality, so a reused view never keeps another image's tick.
            if (mSelectPicture.contains(s)) {
                photo_yinying.setSelected(true);
                holder.setVisible(R.id.photo_choose, true);
            } else {
                photo_yinying.setSelected(false);
                holder.setVisible(R.id.photo_choose, false);
            }

            holder.setOnClickListener(R.id.photo_frame, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overlay's selected state decides whether the tap removes or adds.
                    // remove(s) drops the first equal path.
                    if (photo_yinying.isSelected()) {
                        photo_yinying.setSelected(false);
                        holder.setVisible(R.id.photo_choose, false);
                        mSelectPicture.remove(s);
                    } else {
                        // With 9 paths already chosen and MAX_Photo at 9, a tap on an unselected
                        // cell only shows the limit toast and adds nothing.
                        if (mSelectPicture.size() == MAX_Photo) {
                            ToastUtil.showToastN("选择数量已达上限~~");
                        } else {
                            photo_yinying.setSelected(true);
                            holder.setVisible(R.id.photo_choose, true);
                            mSelectPicture.add(s);
                        }
                    }
                    mTvRight.setText(mSelectPicture.size() + "/" + MAX_Photo + " 添加");
                }
            });
        }
    }

}
