/*
 * Lets a user compose a post tied to a shop, with a text field, a grid of up to nine photos and a
 * shop picker all feeding one publish request. The photo list mImages carries an extra entry with
 * path "000000" that the grid shows as the add tile, and initDefault re-appends it after every
 * change while fewer than nine photos are held. Publishing needs a shop chosen through
 * StoreListActivity. It then runs a chain: upload compresses the first photo, upLoadPicture posts
 * it and records the returned address in urls, and upload is called again on the shortened list.
 * When that list is empty, submit posts the text, the shop fields and the collected addresses.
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
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.CsUtil;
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
 * Serves as both the grid's item click listener and its delete listener, so taps on a photo and on
 * its delete button both land in this class.
 */
public class SendMkqNewActivity extends BaseActivity implements SendAdapter.ItemDeleteClickListener, AdapterView.OnItemClickListener {
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.rlt_base)
    RelativeLayout mRltBase;
    @BindView(R.id.llt_dianpu)
    LinearLayout mLltDianpu;
    @BindView(R.id.tv_loation)
    TextView mTvLoation;
    @BindView(R.id.content)
    EditText mContent;
    @BindView(R.id.tv_number)
    TextView mTvNumber;
    @BindView(R.id.review_photos)
    MyGridView mGridView;
    private SendAdapter mAdapter;
    /**
     * Picked photos in grid order, plus the add tile at the end whenever fewer than nine photos
     * are held; every position the grid or adapter reports is an index into this list.
     */
    private List<LocalMedia> mImages;
    /**
     * Request code for the shop picker, matched in onActivityResult; it is compared against
     * requestCode, not resultCode.
     */
    private static final int RESULT_CODE = 101;
    /**
     * Server addresses of uploaded photos in upload order; cleared before each publish attempt and
     * read by submit to build the shop_pic entries.
     */
    private ArrayList<String> urls = new ArrayList<>();
    // 店铺
    private ShopBean mShopBean = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send;
    }

    /**
     * Turns the shared toolbar into a cancel/publish bar: the right icon is hidden and both text
     * buttons lose their drawables.
     */
    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        mIvRight.setVisibility(View.GONE);
        mTvBack.setCompoundDrawables(null, null, null, null);
        mTvBack.setText("取消");
        mTvRight.setCompoundDrawables(null, null, null, null);
        mTvRight.setText("发表");
    }

    /**
     * The content field gets two watchers, EmojiTextWatcher and the 200-character counter below;
     * the photo list starts as just the add tile, so the grid first shows one cell.
     */
    @Override
    protected void initData() {
        mContent.addTextChangedListener(new EmojiTextWatcher(mContent));
        mContent.addTextChangedListener(mTextWatcher);
        mImages = new ArrayList<>();
        initDefault(mImages);
        mAdapter = new SendAdapter(mContext, mImages, R.layout.item_base_image);
        mAdapter.setOnItemDeleteClickListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.llt_dianpu, R.id.tv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llt_dianpu:
                Intent intent = new Intent(SendMkqNewActivity.this, StoreListActivity.class);
                // The chosen shop comes back through onActivityResult under RESULT_CODE.
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                // Publishing is blocked until a shop is picked, because submit reads its id,
                // class, coordinates, city and area.
                if (mShopBean != null) {
                    List<String> arrayList = new ArrayList<>();
                    if (mImages.size() > 0) {
                        for (int i = 0; i < mImages.size(); i++) {
                            // Skips the add tile and prefers the picker's compressed copy, so
                            // photos A and B plus the tile give a list of two paths.
                            if (!mImages.get(i).getPath().equals("000000")) {
                                if (mImages.get(i).isCompressed()) {
                                    arrayList.add(mImages.get(i).getCompressPath());
                                } else {
                                    arrayList.add(mImages.get(i).getPath());
                                }
                            }
                        }
                    }
                    // The grid always holds at least one entry, either a photo or the add tile, so
                    // this goes through upload. With no real photos, upload receives an empty list
                    // and calls submit directly. Each try uploads the photos afresh.
                    urls.clear();
                    if (mImages.size() > 0) {
                        upload(arrayList);
                    } else {
                        submit();
                    }
                } else {
                    ToastUtil.showToastN("请选择您所在的店铺");
                }
                break;
        }
    }

    private void submit() {
        String mContents = mContent.getText().toString().trim();
        // This check runs only after the upload chain has finished, so photos are already uploaded
        // when an empty text is rejected.
        if (TextUtils.isEmpty(mContents)) {
            // upload showed the loading dialog.
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint) + "内容");
            return;
        }
        String userId = SharedpUtil.getString(KeyBean.id, "");
        showLoading();

        // LinkedHashMap keeps the fields in insertion order; photos are added as indexed keys, so
        // two uploaded addresses give shop_pic[0] and shop_pic[1].
        Map<String, String> map = new LinkedHashMap<>();
        map.put("shop_id", "" + mShopBean.id);
        map.put("class_id", "" + mShopBean.class_id);
        map.put("user_id", userId);
        map.put("content", "" + mContents);
        map.put("lat", "" + mShopBean.lat);
        map.put("lng", "" + mShopBean.lng);
        map.put("city", "" + mShopBean.city);
        map.put("area", "" + mShopBean.area);
        for (int i = 0; i < urls.size(); i++) {
            map.put("shop_pic[" + i + "]", urls.get(i));
        }

        // 提交信息
        OkUtil.postAsyn("http://www.app-server.example/api/beautmanage/publish", map, new OkUtil.ResultCallback<String>() {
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
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    // Any server message is shown first; only code 1 returns RESULT_OK and closes
                    // the screen, any other code leaves the form open for another try.
                    if (json.optInt("code") == 1) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker is ignored, leaving the current shop and photos as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE:
                    // The shop picker returns a bundle under "bunder_data" holding a serializable
                    // ShopBean under "result_data".
                    Bundle bundle = data.getBundleExtra("bunder_data");
                    mShopBean = (ShopBean) bundle.getSerializable("result_data");
                    mTvLoation.setText(mShopBean.name);
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // The gallery was opened with the current photos preselected, so its result is
                    // the full new set; replacing the list and re-adding the tile keeps grid and
                    // list in step.
                    mImages.clear();
                    mImages.addAll(selectList);
                    initDefault(mImages);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes the add-tile entry and appends a fresh one at the end while fewer than nine entries
     * remain. Example: 3 photos give 4 cells with the tile last; 9 photos give 9 cells and no
     * tile, so the grid offers no further picking.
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
     * Both keyboard hooks name only the content field.
     */
    @Override
    public int[] hideSoftByEditViewIds() {
        int[] ids = {R.id.content};
        return ids;
    }

    @Override
    public View[] filterViewByIds() {
        View[] views = {mContent};
        return views;
    }

    @Override
    public void ItemDeleteClickListener(View view, int position) {
        // After a delete the tile comes back if the count drops below nine, so 9 photos minus one
        // give 8 photos plus the tile.
        mImages.remove(position);
        initDefault(mImages);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        selectImage(position);
    }

    private void selectImage(int position) {
        // Builds a copy without the tile to preselect in the gallery, so existing picks stay
        // checked and count toward the limit of 9.
        ArrayList<LocalMedia> mImagesClone = new ArrayList<>();
        int mNumber = 9;
        mImagesClone.addAll(mImages);
        for (int i = 0; i < mImagesClone.size(); i++) {
            if (mImagesClone.get(i).getPath().equals("000000")) {
                mImagesClone.remove(i);
            }
        }
        // A tap on the tile opens the gallery for images only, with compression on. A tap on a
        // photo previews mImages from that position, which lines up because the tile always sits
        // after the photos.
        if (mImages.get(position).getPath().equals("000000")) {
            int type = PictureMimeType.ofImage();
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
            PictureSelector.create(this).themeStyle(R.style.picture_default_style).openExternalPreview(position, mImages);
        }
    }

    /**
     * Handles only the head of list and shows the loading dialog on each call. upLoadPicture
     * removes the head and calls back here, so photos go up one at a time in grid order and urls
     * keeps that order. The caller's list is used up in the process.
     */
    public void upload(final List<String> list) {
        showLoading();
        if (list.size() > 0) {
            // 上传
            final String filePath = list.get(0);
            Luban.with(this)
                    .load(filePath)
                    .ignoreBy(100)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and GIFs skip compression, so an animated GIF is passed
                            // on unchanged.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            upLoadPicture(list, file);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure stops the chain; urls keeps the earlier
                            // addresses until the next publish clears it.
                            closeDialog();
                            ToastUtil.showToastN("图片处理失败，请重新选择");
                        }
                    }).launch();
        } else {
            submit();
        }
    }

    /**
     * Shows the trimmed length against 200 and cuts raw text longer than 200 characters. Example:
     * pasting up to 205 characters resets the text to the first 200 with the cursor at the end.
     * That setText fires this watcher again, but at length 200 nothing more is cut.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mTvNumber.setText(s.toString().trim().length() + "/200字");
            if (s.length() > 200) {
                mContent.setText(s.toString().substring(0, 200));
                mContent.setSelection(200);
                mTvNumber.setText(200 + "/200字");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // 上传图片
    private void upLoadPicture(final List<String> list, File file) {
        // No extra form fields are sent; the file itself goes in the part named "file".
        Map<String, String> map = new HashMap<>();
        try {
            OkUtil.postAsyn("http://www.app-server.example/api/public/upload", new OkUtil.ResultCallback<String>() {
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
                            // A success code with a non-empty address records it and moves the
                            // chain on; any other code closes the popup and the dialog and ends
                            // the chain with the server's message.
                            if (json.optInt("code") == 1) {
                                if (!TextUtils.isEmpty(data)) {
                                    urls.add(data);
                                    list.remove(0);
                                    upload(list);
                                }
                            } else {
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
            // An IOException while building the request ends the chain with a service error toast.
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }
}
