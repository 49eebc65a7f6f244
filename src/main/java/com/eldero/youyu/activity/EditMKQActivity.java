/*
 * Loads an existing post by the id passed in the launching intent, fills the text box, store label
 * and picture grid from the server reply, and lets the user change text, pictures and store before
 * publishing it again. Publishing walks a queue of picture paths one at a time: paths containing
 * "http:" are copied into urls as they are, while other files are compressed with Luban and
 * uploaded, and each returned address is appended to urls. When the queue is empty, submit posts
 * the form with every collected address. mMkData must have loaded before publishing, because
 * submit reads the store and class ids from it; a store picked from StoreListActivity overwrites
 * those ids and the location fields.
 */
package com.eldero.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.StoreListActivity;
import com.eldero.youyu.adapters.SendAdapter;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.MkData;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.AppUMS;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.MyGridView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Receives delete taps on grid cells through SendAdapter's listener and cell taps through the
 * grid's item click listener.
 */
public class EditMKQActivity extends BaseActivity implements SendAdapter.ItemDeleteClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Request code for the store list, matched by the second case in onActivityResult.
     */
    private static final int RESULT_CODE = 0x65;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.content)
    EditText mContent;
    @BindView(R.id.tv_number)
    TextView mTvNumber;
    @BindView(R.id.tv_loation)
    TextView mTvLoation;
    @BindView(R.id.review_photos)
    MyGridView mGridView;
    @BindView(R.id.rlt_base)
    RelativeLayout mRltBase;
    /**
     * Grid contents: chosen or loaded pictures, plus a trailing entry whose path is "000000" that
     * initDefault adds while fewer than nine items are present.
     */
    private List<LocalMedia> mImages;
    private SendAdapter mAdapter;
    /**
     * Server addresses gathered during one publish run, in picture order; cleared before each run
     * and sent by submit as shop_pic[i].
     */
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Post id from the intent extra "mkq_id"; submit sends it as both id and beaut_id.
     */
    private String mId = "";
    @BindView(R.id.llt_dianpu)
    LinearLayout mLltDianpu;
    /**
     * Location fields sent with the post, first taken from the loaded post and replaced whenever a
     * store is picked.
     */
    private String lat = "";
    private String lng = "";
    private String city = "";
    private String area = "";
    /**
     * Loaded post; stays null until getData gets code 1, and the publish button stops while it is
     * null.
     */
    private MkData mMkData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        // Turns the toolbar into a text-only cancel/publish bar by hiding the right icon and
        // clearing both buttons' drawables.
        mIvRight.setVisibility(View.GONE);
        mTvBack.setCompoundDrawables(null, null, null, null);
        mTvBack.setText("取消");

        mTvRight.setCompoundDrawables(null, null, null, null);
        mTvRight.setText("发表");
    }

    @Override
    protected void initData() {
        //文字输入过滤emoji表情
        mContent.addTextChangedListener(new EmojiTextWatcher(mContent));
        // Added after the emoji filter, and TextView calls watchers in the order they were added,
        // so this counter sees the filtered text.
        mContent.addTextChangedListener(mTextWatcher);

        mId = getIntent().getStringExtra("mkq_id");

        mImages = new ArrayList<>();
        // An empty list gets just the "000000" entry, so the grid starts with a single cell.
        initDefault(mImages);
        mAdapter = new SendAdapter(mContext, mImages, R.layout.item_base_image);
        mAdapter.setOnItemDeleteClickListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // Fetched last, after the adapter exists, because the reply refills mImages and notifies
        // mAdapter.
        getData();
    }

    /**
     * Strips the "000000" entry and re-adds it at the end when the list holds fewer than nine
     * items, so it stays last after any change. Example: eight pictures plus the entry are nine
     * items; removing it leaves eight, so it is appended again. Nine picked pictures get no entry.
     */
    private void initDefault(List<LocalMedia> mPicture) {
        for (int i = 0; i < mPicture.size(); i++) {
            if (mPicture.get(i).getPath().equals("000000")) {
                mPicture.remove(i);
            }
        }
        if (mPicture.size() < 9) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath("000000");
            mPicture.add(localMedia);
        }
    }

    /**
     * 处理图片选择器和店铺选择的返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the grid and the store untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    //图片选择
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // The gallery was opened with the current pictures preselected, so its result
                    // replaces the list outright before the "000000" entry is re-added.
                    mImages.clear();
                    mImages.addAll(selectList);
                    initDefault(mImages);
                    mAdapter.notifyDataSetChanged();

                    break;
                // The picked store replaces the loaded one.
                case RESULT_CODE:
                    // StoreListActivity hands back a serialized ShopBean in the "bunder_data"
                    // bundle under "result_data".
                    Bundle bundle = data.getBundleExtra("bunder_data");
                    ShopBean shopBean = (ShopBean) bundle.getSerializable("result_data");
                    lat = shopBean.lat;
                    lng = shopBean.lng;
                    city = shopBean.city;
                    area = shopBean.area;
                    // The store ids are kept only in mMkData, so a store picked before the post
                    // loads changes the label and location but not the ids.
                    if (mMkData != null) {
                        // shopBean.id is a string; Integer.parseInt throws NumberFormatException
                        // if it is not a plain integer.
                        mMkData.data.details.shop_id = Integer.parseInt(shopBean.id);
                        mMkData.data.details.class_id = shopBean.class_id;
                    }
                    mTvLoation.setText(shopBean.name);
                    break;
            }
        }
    }

    /**
     * Publishing checks the store label and the loaded post, builds the picture queue and starts
     * the upload chain; the store row opens the store list.
     */
    @OnClick({R.id.tv_back, R.id.tv_right, R.id.llt_dianpu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                // The label is filled either from the loaded post or from a picked store.
                if (TextUtils.isEmpty(mTvLoation.getText().toString().trim())) {
                    ToastUtil.showToastN("请选择您所在的店铺");
                    return;
                }
                // A post that never loaded cannot be updated.
                if (mMkData == null) {
                    ToastUtil.showToastN("日志未加载，无法发表");
                    return;
                }

                // The queue holds real pictures only: the "000000" entry is skipped and the
                // compressed file is preferred when the picker made one.
                List<String> arrayList = new ArrayList<>();
                if (mImages.size() > 0) {
                    for (int i = 0; i < mImages.size(); i++) {
                        if (!mImages.get(i).getPath().equals("000000")) {
                            if (mImages.get(i).isCompressed()) {
                                arrayList.add(mImages.get(i).getCompressPath());
                            } else {
                                arrayList.add(mImages.get(i).getPath());
                            }
                        }
                    }
                }

                // Cleared so a new publish after a failed one does not resend addresses from the
                // earlier run.
                urls.clear();
                // Any non-empty grid, even one holding just the "000000" entry, goes through
                // upload; with an empty queue upload shows the loading dialog and goes straight to
                // submit.
                if (mImages.size() > 0) {
                    upload(arrayList);
                } else {
                    submit();
                }
                break;
            case R.id.llt_dianpu:
                Intent intent = new Intent(this, StoreListActivity.class);
                startActivityForResult(intent, RESULT_CODE);
                break;
        }
    }

    /**
     * Sends the edited post with its text, store and class ids, location and every address in
     * urls. Reached from upload once its queue is empty, or directly when the grid is empty.
     */
    private void submit() {
        //评论内容
        String mContents = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(mContents)) {
            // upload showed the loading dialog.
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint) + "内容");
        } else {
            String userId = SharedpUtil.getString(KeyBean.id, "");
            showLoading();
            // LinkedHashMap keeps the form fields in insertion order.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", "" + mId);
            // mMkData cannot be null here, since onViewClicked returns before the chain when it
            // is.
            map.put("shop_id", "" + mMkData.data.details.shop_id);
            map.put("class_id", "" + mMkData.data.details.class_id);
            map.put("user_id", "" + userId);
            map.put("content", mContents);
            map.put("lat", "" + lat);
            map.put("lng", "" + lng);
            map.put("beaut_id", "" + mId);
            map.put("city", "" + city);
            map.put("area", "" + area);
            // Indexed keys keep picture order; example: two addresses become shop_pic[0] and
            // shop_pic[1].
            for (int i = 0; i < urls.size(); i++) {
                map.put("shop_pic[" + i + "]", urls.get(i));
            }
            OkUtil.postAsyn("http://www.app.example/api/beautmanage/publish", map,
                    new OkUtil.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            closeDialog();
                            CsUtil.e(e.getMessage());
                            L.e(e.getMessage());
                            ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                        }

                        @Override
                        public void onResponse(String response) {
                            // Closing the dialog before parsing means a malformed reply still
                            // dismisses it.
                            closeDialog();
                            CsUtil.e(response);
                            L.e(response);
                            try {
                                JSONObject json = new JSONObject(response);
                                String msg = json.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToastN(msg);
                                }
                                // Any message is shown whatever the code; only code 1 counts as
                                // success.
                                int code = json.optInt("code");
                                if (code == 1) {
                                    // Records the successful edit in the AppUMS singleton, then
                                    // finishes with RESULT_OK.
                                    AppUMS.getInstance().setEditSuccess(true);
                                    Intent it = new Intent();
                                    setResult(RESULT_OK, it);
                                    finish();
                                }
                            } catch (JSONException e) {
                                ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                            }
                        }
                    });
        }
    }

    /**
     * Recursive step over the queue: once the head is handled it is removed and the method runs
     * again, so the list shrinks by one per step until it is empty and submit runs. Heads
     * containing "http:" go into urls directly; other paths are compressed, then sent by
     * upLoadPicture, whose success callback calls back here. Example: [http:…/a.jpg, local b.jpg]
     * adds a's address, then compresses and uploads b, then submits.
     */
    public void upload(final List<String> list) {
        // Runs on every recursive step; the dialog is closed by submit's callbacks or by an error
        // path.
        showLoading();
        if (list.size() > 0) {
            final String filePath = list.get(0);
            if (filePath.contains("http:")) {
                urls.add(filePath);
                list.remove(0);
                upload(list);
            } else {
                // ignoreBy(100) makes Luban pass files under 100 KB through uncompressed.
                Luban.with(this)
                        .load(filePath)
                        .ignoreBy(100)
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // False for empty paths and for any path ending in .gif in any
                                // letter case, which Luban then leaves uncompressed.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // Only this callback continues the chain; a failure ends it.
                                upLoadPicture(list, file);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Nothing is added to urls, and the next publish rebuilds the
                                // queue and clears urls.
                                closeDialog();
                                ToastUtil.showToastN("图片处理失败，请重新选择");
                            }
                        }).launch();
            }
        } else {
            submit();
        }
    }

    /**
     * Posts one file under the field name "file" with an empty extra form map. On code 1 with
     * non-empty data, the returned address is appended to urls, the head of list is dropped and
     * upload continues with the rest.
     */
    private void upLoadPicture(final List<String> list, File file) {
        String token = SharedpUtil.getString(KeyBean.token, "");
        Map<String, String> map = new HashMap<>();

        try {
            OkUtil.postAsyn("http://www.app.example/api/public/upload", new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    CsUtil.e("上传图片" + e.getMessage());
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));

                }

                @Override
                public void onResponse(String response) {
                    CsUtil.e("上传图片" + response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            String data = json.optString("data");
                            int code = json.optInt("code");
                            if (code == 1) {
                                if (!TextUtils.isEmpty(data)) {
                                    urls.add(data);
                                    list.remove(0);
                                    upload(list);
                                }
                            } else {
                                // On failure the loading dialog is closed and the chain stops with
                                // the remaining pictures unsent.
                                PopupUtil.closePopup();
                                closeDialog();
                                ToastUtil.showToastN(msg);
                            }
                        } catch (JSONException e) {
                            PopupUtil.closePopup();
                            closeDialog();
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }

                    }
                }
            }, file, "file", map);

        } catch (IOException e) {
            // An IOException from postAsyn shows only a toast.
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife fills the @BindView fields and wires the @OnClick handler.
        ButterKnife.bind(this);
    }


    @Override
    public void ItemDeleteClickListener(View view, int position) {
        // Rerunning initDefault after the removal brings the "000000" entry back when the grid had
        // been full at nine.
        mImages.remove(position);
        initDefault(mImages);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        selectImage(position);
    }

    /**
     * Tapping the "000000" cell opens the image gallery for up to nine images with the current
     * pictures preselected; tapping any other cell opens the preview at that position.
     */
    private void selectImage(int position) {
        // The copy without the "000000" entry is what the gallery gets as its preselection, while
        // mImages keeps the entry for the grid.
        ArrayList<LocalMedia> mImagesClone = new ArrayList<>();
        mImagesClone.addAll(mImages);
        for (int i = 0; i < mImagesClone.size(); i++) {
            if (mImagesClone.get(i).getPath().equals("000000")) {
                mImagesClone.remove(i);
            }
        }
        if (mImages.get(position).getPath().equals("000000")) {
            int type = PictureMimeType.ofImage();
            int mNumber = 9;
            // 打开默认
            PictureSelector.create(this)
                    .openGallery(type)
                    .compress(true)
                    .selectionMedia(mImagesClone)
                    .maxSelectNum(mNumber)
                    .previewEggs(true)
                    .minimumCompressSize(100)
                    .videoMaxSecond(10)
                    .recordVideoSecond(10)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // 预览图片
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(position, mImages);
        }
    }

    /**
     * Fetches the post by mId and the stored user id. On code 1 it keeps the parsed MkData, copies
     * location, text and store name into the fields and views, and rebuilds the grid from
     * shop_pic, each entry passed through HttpUrl.photo.
     */
    private void getData() {
        String userId = SharedpUtil.getString(KeyBean.id, "");
        showLoading();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("id", mId);
        map.put("user_id", userId);
        OkUtil.postAsyn("http://www.app.example/api/beautmanage/beautdetail", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        closeDialog();
                        CsUtil.e(e.getMessage());
                        L.e(e.getMessage());
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e(response);
                        L.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            int code = json.optInt("code");
                            if (code == 1) {
                                // The full reply is mapped onto MkData, whose data.details
                                // supplies every value read below.
                                MkData data = JsonUtil.parseJsonToBean(response, MkData.class);

                                mMkData = data;

                                lat = data.data.details.lat;
                                lng = data.data.details.lng;
                                city = data.data.details.city;
                                area = data.data.details.area;

                                mContent.setText(data.data.details.content);
                                mTvLoation.setText(data.data.details.shop_name);

                                // Without shop_pic the grid keeps its single "000000" cell.
                                if (data.data.details.shop_pic != null) {
                                    mImages.clear();

                                    for (int i = 0; i < data.data.details.shop_pic.size(); i++) {
                                        // Each address is also appended to the static
                                        // ChoosePhotoActivity.mSelectPicture list.
                                        ChoosePhotoActivity.mSelectPicture.add(HttpUrl.photo(data.data.details.shop_pic.get(i)));

                                        LocalMedia localMedia = new LocalMedia();
                                        // When the path built here contains "http:", upload later
                                        // copies it into urls instead of uploading it again.
                                        localMedia.setPath(HttpUrl.photo(data.data.details.shop_pic.get(i)));
                                        mImages.add(localMedia);
                                    }

                                    // With exactly nine pictures no "000000" entry is added;
                                    // otherwise initDefault appends one.
                                    if (mImages.size() != 9) {
                                        initDefault(mImages);
                                    }

                                    mAdapter.notifyDataSetChanged();
                                }

                            } else if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                        }
                    }
                });
    }

    //文本框输入字数监听
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the trimmed length, so leading and trailing spaces are not
            // counted.
            mTvNumber.setText(s.toString().trim().length() + "/200字");
            // The limit checks the untrimmed length. Example: 205 characters are cut to the first
            // 200 and the cursor moves to the end; setText runs this watcher again, which then
            // sees exactly 200 and stops.
            if (s.length() > 200) {
                mContent.setText(s.toString().substring(0, 200));
                mContent.setSelection(200);
                mTvNumber.setText("200/200字");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
