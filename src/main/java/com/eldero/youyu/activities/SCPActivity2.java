/*
 * Collects image file paths into the static selectList, either from one camera shot or from taps
 * on a four-column grid of all MediaStore images, and reports back with result code 1325. Tapping
 * camera goes through selectPicFromCamera, a CAMERA and RECORD_AUDIO permission check on API 23+,
 * then camera(), and onActivityResult records the shot. Tapping the album goes through
 * selectPicFromLocal, search and queryAllImage to fill filePaths, which AlbumAdapter renders and
 * whose tile taps edit selectList. The title counter shows selectList's size over MAX. Cancelling
 * or declining permissions finishes without a result.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class SCPActivity2 extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.scp_camera)
    TextView scp_camera;
    @ViewInject(R.id.scp_photo)
    TextView scp_photo;
    @ViewInject(R.id.scp_cancel)
    TextView scp_cancel;
    @ViewInject(R.id.scp_ll)
    LinearLayout scp_ll;
    @ViewInject(R.id.scp_text)
    TextView scp_text;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_title;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.scp_ll2)
    LinearLayout scp_ll2;
    @ViewInject(R.id.scp_grid)
    GridView scp_grid;


    /**
     * Set in camera() right before the capture intent starts; onActivityResult uses its existence
     * on disk as the sign that a photo was taken.
     */
    private File cameraFile;

    /**
     * filePaths backs the adapter; images is filled by queryAllImage() and then copied into
     * filePaths by search().
     */
    AlbumAdapter adapter = new AlbumAdapter();
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    final String[] TNUMB_COLUMNS = {MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID};
    /**
     * Absolute paths picked so far. Static, so it is shared by all instances and survives
     * finish(); the counter on a new screen starts from its current size, and nothing here empties
     * it.
     */
    public static ArrayList<String> selectList = new ArrayList<>();
    public static int MAX = 9;
    /**
     * Static because the static AlbumHolder reads it; onCreate sets it before the grid builds any
     * tile.
     */
    private static int itemWidth;
    private ContentResolver cr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scp);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        cr = getContentResolver();

        itemWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Subtracts 100 px for spacing and margins, then divides by the 4 columns: a 720 px
        // display gives (720 - 100) / 4 = 155 px tiles.
        itemWidth = (itemWidth - 100) / 4;
        initView();

    }

    private void initView() {
        titlebar_rightt.setVisibility(View.VISIBLE);
        // Displays the current selection size against MAX; tile taps update the same text.
        titlebar_rightt.setText(selectList.size() + "/" + MAX + " 添加");
        scp_camera.setText("拍摄");
        scp_photo.setText("从相册中选择");

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        scp_ll.setOnClickListener(this);
        scp_cancel.setOnClickListener(this);
        scp_camera.setOnClickListener(this);
        scp_photo.setOnClickListener(this);

        scp_grid.setNumColumns(4);
        scp_grid.setHorizontalSpacing(10);
        scp_grid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Three controls finish with no result; only the right title button goes through ok(),
        // which sets 1325.
        switch (v.getId()) {
            case R.id.titlebar_left:
            case R.id.scp_ll:
            case R.id.scp_cancel:
                finish();
                break;
            case R.id.titlebar_right:
                ok();
                break;
            case R.id.scp_camera:
                selectPicFromCamera();
                break;
            case R.id.scp_photo:
                selectPicFromLocal();
                break;
        }
    }

    /**
     * Sets 1325 before finishing; the camera return path also ends here.
     */
    private void ok() {
        setResult(1325);
        finish();
    }

    /**
     * Returns the Bitmap stored as the "data" extra, or null when there are no extras or no such
     * key; a null intent is not handled.
     */
    public Bitmap setImageToHeadView(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap photo = null;
        if (extras != null) {
            photo = extras.getParcelable("data");
        }
        return photo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 comes from camera(); resultCode and data are not read, so a shot counts
        // only if cameraFile exists on disk. Its path is then appended to selectList, and the
        // screen closes with 1325 whether or not anything was added.
        if (requestCode == 11) {
            if (cameraFile != null && cameraFile.exists()) {
                String path = cameraFile.getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    selectList.add(path);
                }
            }
            ok();
        }
    }

    /**
     * 拍摄
     */
    public void selectPicFromCamera() {
        // Below API 23 permissions are granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            getPersimmions();
        }else {
            camera();
        }
    }
    public void camera(){
        // The chooser area becomes visible before the storage check, even if that check then
        // returns.
        scp_ll.setVisibility(View.VISIBLE);
        if (!CsUtil.isExitsSdcard()) {
            ToastUtil.showGradToast(CsUtil.getString(R.string.memoryerror));
            return;
        }
        // A millisecond timestamp names the file, so each shot gets its own path; missing parent
        // directories are created first.
        cameraFile = new File(FileUtils.getCacheDirPath(), System.currentTimeMillis() + ".jpg");
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        // The camera app writes the image to the file given by EXTRA_OUTPUT; code 11 ties the
        // result back to onActivityResult.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 11);
    }
    /**
     * 从相册选取
     */
    public void selectPicFromLocal() {
        // Hides the chooser and shows the grid container before filling it.
        scp_ll.setVisibility(View.GONE);
        scp_ll2.setVisibility(View.VISIBLE);
        search();
    }


    private void search() {
        // filePaths is emptied, refilled from the fresh query, and only then is the adapter
        // notified, so the grid redraws from the complete list.
        filePaths.clear();
        queryAllImage();
        filePaths.addAll(images);
        adapter.notifyDataSetChanged();
        scp_grid.setVisibility(View.VISIBLE);
    }

    /**
     * 查询所有图片
     */
    public void queryAllImage() {
        // Emptied on each call so that opening the album again does not duplicate paths.
        images.clear();
        // No projection, selection or sort order: every column of every external image row is
        // returned in the provider's default order.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                String imageUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                // Null or empty DATA values are dropped, leaving only non-empty paths in images.
                if(!TextUtils.isEmpty(imageUrl))images.add(imageUrl);

            }
        }
        // Closed after the loop; a null cursor leaves images empty and the grid blank.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Closes the popup currently shown by PopupUtil, e.g. the permission dialog from showLog().
     */
    public void cancel(View view) {
        PopupUtil.closePopup();
    }

    /**
     * Inner class so it can read the activity's lists and title view; selectList decides each
     * tile's look.
     */
    public class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filePaths.size();
        }

        @Override
        public Object getItem(int i) {
            return filePaths.get(i);
        }

        @Override
        public long getItemId(int i) {
            // All items share id 0, so positions, not ids, identify tiles.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new tile is inflated only when the grid offers no view to recycle.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, viewGroup, false);
            }
            // The holder travels with the view as its tag, so recycled tiles reuse their lookups.
            final AlbumHolder holder = AlbumHolder.getholder(convertView);
            final String filePath = filePaths.get(i);
            // Image-only grid, so the video marker is hidden on every bind.
            holder.photo_video.setVisibility(View.GONE);
            Glide.with(SCPActivity2.this).load(new File(filePath)).into(holder.photo_image);
            // Rebound on each getView with this position's holder and filePath, so a recycled tile
            // acts on the path it currently displays.
            holder.photo_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection state lives in photo_yinying's selected flag. A selected tile is
                    // cleared; an unselected one is refused only when selectList holds exactly MAX
                    // entries, e.g. 9 with MAX at 9, and is added otherwise.
                    if (holder.photo_yinying.isSelected()) {
                        //已选中,走取消操作
                        holder.photo_yinying.setSelected(false);
                        holder.photo_choose.setVisibility(View.GONE);
                        selectList.remove(filePath);

                    } else if (selectList.size() == MAX) {
                        ToastUtil.showToastN("选择数量已达上限~~");
                    } else {
                        holder.photo_yinying.setSelected(true);
                        holder.photo_choose.setVisibility(View.VISIBLE);
                        selectList.add(filePath);
                    }
                    // Rewritten after every tap, whether the tap added, removed or was refused.
                    titlebar_rightt.setText(selectList.size()+"/"+MAX+" 添加");
                }
            });
            // The look is rebuilt from selectList on every bind, because a recycled view keeps the
            // selection state of its previous item.
            if (selectList.contains(filePath)) {
                holder.photo_yinying.setSelected(true);
                holder.photo_choose.setVisibility(View.VISIBLE);
            } else {
                holder.photo_yinying.setSelected(false);
                holder.photo_choose.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds the five child views of one tile; created once per inflated view and kept in its tag.
     */
    public static class AlbumHolder {
        public FrameLayout photo_frame;
        public ImageView photo_image;
        public ImageView photo_video;
        public TextView photo_yinying;
        public TextView photo_choose;

        public AlbumHolder(View view) {
            photo_frame = view.findViewById(R.id.photo_frame);
            photo_image = view.findViewById(R.id.photo_image);
            photo_video = view.findViewById(R.id.photo_video);
            photo_yinying = view.findViewById(R.id.photo_yinying);
            photo_choose = view.findViewById(R.id.photo_choose);
            // Makes each tile an itemWidth-sided square, which depends on onCreate having set
            // itemWidth.
            photo_frame.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        }

        public static AlbumHolder getholder(View convertView) {
            // Casts the tag, so the view must carry either no tag or an AlbumHolder.
            AlbumHolder holder = (AlbumHolder) convertView.getTag();
            if (null == holder) {
                holder = new AlbumHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }

    @TargetApi(23)
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            }else {
                camera();
            }
        }

    }
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is ignored. The first denied entry opens showLog() and returns; an empty
        // grantResults skips the loop and falls through to camera().
        for (int i=0;i<grantResults.length;i++)
        {
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                showLog();
                return;
            }
        }
        camera();
    }
    @TargetApi(23)
    private void showLog()
    {
        // The dialog view is built from the application context and shown by PopupUtil, centred
        // and anchored on scp_cancel.
        View update_dialog = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);
        TextView update_des = (TextView) update_dialog.findViewById(R.id.update_des);
        TextView update_yes = (TextView) update_dialog.findViewById(R.id.update_yes);
        TextView update_no = (TextView) update_dialog.findViewById(R.id.update_no);
        update_des.setText("权限被拒绝，需要手动授权，是否授权？");
        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup and sends the user to this app's settings page to grant
                // permissions by hand; the activity is not finished.
                PopupUtil.closePopup();
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                startActivity(intent);
            }

        });
        update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing dismisses the popup and closes the screen without setting a result.
                PopupUtil.closePopup();
                finish();
            }
        });
        PopupUtil.showViewEvery(update_dialog,scp_cancel, Gravity.CENTER,true);

    }

}
