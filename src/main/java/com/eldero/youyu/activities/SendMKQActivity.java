/*
 * Lets the user write a post of up to 200 characters, attach pictures and pick a shop, then sends
 * it all to the publish endpoint. Chosen picture paths arrive through the static selectList of
 * SCPActivity2 and are copied into photos, which feeds the grid adapter and ends with an "add"
 * placeholder tile while fewer than MAX pictures are shown. Publishing needs a chosen shop. upload
 * then compresses and sends the first remaining picture, stores the returned address in urls,
 * removes that picture from the list and calls itself again, so pictures go one at a time in
 * order. Once the list is empty, submit posts the text, the shop fields and the collected urls,
 * and a success code closes the screen with RESULT_OK.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as its own click listener for the cancel and publish parts of the title bar and for the
 * shop row, all handled in onClick.
 */
public class SendMKQActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 选择店铺的请求码
     */
    private final static int REQUEST_SHOP = 101;
    /**
     * 最多选择9张图片的限制
     */
    public static int MAX = 9;
    /**
     * 每个item的宽度
     */
    private int itemWidth;
    @ViewInject(R.id.review_photos)
    MyGridView review_photos;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.content)
    EditText content;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * 图片集合
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Server addresses of pictures uploaded so far, in upload order. upLoadPicture appends to it
     * and submit sends each entry as a shop_pic[i] field.
     */
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * The inner adapter reads photos and itemWidth straight from this activity, so changes to
     * photos show only after notifyDataSetChanged.
     */
    private SendMKQAdapter mAdapter = new SendMKQAdapter();
    @ViewInject(R.id.tv_loation)
    TextView tv_loation;
    @ViewInject(R.id.tv_number)
    TextView tv_number;
    @ViewInject(R.id.llt_dianpu)
    LinearLayout llt_dianpu;
    /**
     * Stays null until a shop comes back from StoreListActivity. The publish button refuses to go
     * on while it is null, and submit reads its id, class_id, lat, lng, city and area.
     */
    private ShopBean mShopBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mkq);
        // Fills every @ViewInject field from the layout, so it must come after setContentView and
        // before setStatuTop and initView, which use those fields.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        itemWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Each grid tile is a third of the screen width less 20 pixels; on a 1080-pixel-wide
        // display that is 1080 / 3 - 20 = 340.
        itemWidth = (itemWidth / 3) - 20;
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        titlebar_rightt.setText("发表");
        titlebar_leftt.setText("取消");
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_lefti.setVisibility(View.GONE);
        titlebar_leftt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        llt_dianpu.setOnClickListener(this);
        // Text watchers are called in the order they are added, so EmojiTextWatcher sees each
        // change before the length counter does.
        content.addTextChangedListener(new EmojiTextWatcher(content));
        content.addTextChangedListener(mTextWatcher);
        // The list starts with only the placeholder, so the grid first shows a single "add" tile.
        photos.add("add");
        // selectList is static, so it outlives any single screen; clearing it here keeps a
        // selection from an earlier visit from showing up as already chosen.
        SCPActivity2.selectList.clear();
        review_photos.setAdapter(mAdapter);
        review_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the "add" tile opens SCPActivity2. Picture tiles are removed through their
                // own delete button instead. The answer is recognised by result code 1325, not by
                // this request code.
                if (position != MAX && "add".equals(photos.get(position))) {
                    Intent intent = new Intent(SendMKQActivity.this, SCPActivity2.class);
                    startActivityForResult(intent, 1234);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds photos from the shared selection and adds the "add" tile unless MAX pictures
        // were chosen. For example, three picks give [p1, p2, p3, "add"], while nine picks give
        // nine tiles and no placeholder.
        if (resultCode == 1325) {
            photos.clear();
            showLoading();
            for (int i = 0; i < SCPActivity2.selectList.size(); i++) {
                photos.add(SCPActivity2.selectList.get(i));
            }
            if (photos.size() != MAX) {
                photos.add("add");
            }
            closeDialog();
            mAdapter.notifyDataSetChanged();
        }
        // The shop screen returns a Bundle extra "bunder_data" holding a Serializable ShopBean
        // under "result_data". Its name is then shown in the location field.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHOP:
                    Bundle b = data.getBundleExtra("bunder_data");
                    mShopBean = (ShopBean) b.getSerializable("result_data");
                    tv_loation.setText(mShopBean.name);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_dianpu:
                Intent intent = new Intent(this, StoreListActivity.class);
                startActivityForResult(intent, REQUEST_SHOP);
                break;
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Pictures are uploaded first and submit runs at the end of the chain. The shared
                // selectList itself is passed, so upload empties it one entry at a time as each
                // picture succeeds.
                if (mShopBean != null) {
                    if (SCPActivity2.selectList.size() > 0) {
                        upload(SCPActivity2.selectList);
                    } else {
                        submit();
                    }
                } else {
                    ToastUtil.showToastN("请选择您所在的店铺");
                }
                break;
        }
    }

    /**
     * 字数限制
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the trimmed length, so "  hi " reads "2/200字". Text longer than
            // 200 is cut to its first 200 characters with the cursor at the end. setText fires
            // this method again, but at exactly 200 nothing more is cut.
            tv_number.setText(s.toString().trim().length() + "/200字");
            if (s.length() > 200) {
                content.setText(s.toString().substring(0, 200));
                content.setSelection(200);
                tv_number.setText("200/200字");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 提交
     */
    private void submit() {
        // Trimmed text is both checked and sent, so content made only of spaces counts as empty.
        String mContents = content.getText().toString().trim();
        if (TextUtils.isEmpty(mContents)) {
            // 有图片时上传已打开加载框
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint) + "评价内容");
            return;
        }
        String userId = SharedpUtil.getString(KeyBean.id, "");
        showLoading();
        // LinkedHashMap keeps the order the fields are put in, so they are sent in this order.
        Map<String, String> map = new LinkedHashMap<String, String>();
        // shop_id 商户id,class_id 类型id,user_id 用户id,content内容
        map.put("shop_id", "" + mShopBean.id);
        map.put("class_id", "" + mShopBean.class_id);
        map.put("user_id", userId);
        map.put("content", "" + mContents);
        map.put("lat", "" + mShopBean.lat);
        map.put("lng", "" + mShopBean.lng);
        map.put("city", "" + mShopBean.city);
        map.put("area", "" + mShopBean.area);
        // Gives shop_pic[0], shop_pic[1], … in upload order. With no pictures, no such field is
        // sent.
        for (int i = 0; i < urls.size(); i++) {
            map.put("shop_pic[" + i + "]", urls.get(i));
        }

        OkUtil.postAsyn("http://www.app.example/api/beautmanage/publish", map, new OkUtil.ResultCallback<String>() {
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
                    // 解析数据
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg))
                        ToastUtil.showToastN(msg);
                    // Code 1 hands RESULT_OK back to the caller and closes the screen. Code -1 and
                    // any other code leave the post open after msg, if any, was shown.
                    int code = json.optInt("code");
                    switch (code) {
                        case 1:
                            setResult(RESULT_OK, new Intent());
                            finish();
                            break;
                        case -1:
                            break;
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    return;
                }
            }
        });
    }

    /**
     * 依次压缩并上传图片,全部上传后提交
     */
    public void upload(final ArrayList<String> list) {
        // Runs again on each recursive step, once for every picture and once more before submit.
        showLoading();
        if (list.size() > 0) {
            // Always takes the head of the list. A successful upload removes it, so the next call
            // sees the following picture.
            String filePath = list.get(0);
            Luban.with(SendMKQActivity.this)
                    .load(filePath)
                    .ignoreBy(100)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and GIF files fail the predicate, so Luban does not
                            // compress them.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The resulting file continues the chain: upLoadPicture sends it and,
                            // on success, calls upload again with the shortened list.
                            upLoadPicture(list, file);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression error stops the chain. Pictures not yet uploaded stay
                            // in the list and no post is sent.
                            closeDialog();
                            ToastUtil.showToastN("图片处理失败，请重新选择");
                        }
                    }).launch();
        } else {
            // Reached when every picture has been uploaded, or when none were chosen, so the post
            // goes out with whatever urls holds.
            submit();
        }
    }

    /**
     * Sends one file as the multipart part "file" with no other fields. On code 1 with a non-empty
     * data value it records the address and moves on to the next picture.
     */
    private void upLoadPicture(final ArrayList<String> list, File file) {
        SharedpUtil.getString(KeyBean.token, "");
        Map<String, String> map = new HashMap<String, String>();
        try {
            OkUtil.postAsyn("http://www.app.example/api/public/upload", new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    closeDialog();
                    CsUtil.e("上传图片" + e.getMessage());
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response) {
                    CsUtil.e("上传图片" + response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // 解析数据
                            String msg = json.optString("msg");
                            String data = json.optString("data");
                            int code = json.optInt("code");
                            switch (code) {
                                case 1:
                                    // The chain advances only when the server returns a non-empty
                                    // address. Removing index 0 after adding the url keeps urls
                                    // and the remaining list in step.
                                    if (!TextUtils.isEmpty(data)) {
                                        urls.add(data);
                                        list.remove(0);
                                        upload(list);
                                    }
                                    break;
                                case 0:
                                case -1:
                                default:
                                    // Any code other than 1 ends the chain, closes the loading
                                    // dialog and popup, and shows the server's msg.
                                    closeDialog();
                                    PopupUtil.closePopup();
                                    ToastUtil.showToastN(msg);
                                    break;
                            }
                        } catch (JSONException e) {
                            closeDialog();
                            PopupUtil.closePopup();
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            return;
                        }
                    }
                }
            }, file, "file", map);
        } catch (IOException e) {
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }

    @Override
    public int[] hideSoftByEditViewIds() {
        // Both BaseActivity hooks get only the text box, by id here and as a view in
        // filterViewByIds.
        return new int[]{R.id.content};
    }

    @Override
    public View[] filterViewByIds() {
        return new View[]{content};
    }

    /**
     * One tile per entry in photos, including the "add" placeholder. Tiles are built from photos
     * by position, so getItem and getItemId just return fixed values.
     */
    public class SendMKQAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new tile, so a listener set below never stays attached to a
            // different position.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_marketd_photo_01, parent,
                            false);
            ImageView image = (ImageView) view.findViewById(R.id.item_marketd_image);
            ImageView video = (ImageView) view.findViewById(R.id.item_marketd_video);
            final ImageView delete = (ImageView) view.findViewById(R.id.item_marketd_delete);
            // The image is one pixel wider than it is tall; with itemWidth 340 it is 341 by 340.
            image.setLayoutParams(new FrameLayout.LayoutParams(itemWidth + 1, itemWidth));
            String path = photos.get(position);
            // Paths ending in .mp4 show the video marker over the thumbnail.
            if (path.endsWith(".mp4")) {
                video.setVisibility(View.VISIBLE);
            } else {
                video.setVisibility(View.GONE);
            }
            // The placeholder shows the plus image from resources. Only picture tiles make the
            // delete button visible and give it a listener.
            if ("add".equals(path)) {
                Glide.with(SendMKQActivity.this)
                        .load(R.mipmap.jiahaohui)
                        .into(image);
            } else {
                Glide.with(SendMKQActivity.this)
                        .load(new File(path))
                        .into(image);
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the path from the shared selection too, so the next publish or
                        // picker visit matches the grid. Then it makes sure an "add" tile exists.
                        // For example, deleting one of nine pictures leaves eight entries, none
                        // containing "add", so a placeholder is added and nine tiles show again.
                        SCPActivity2.selectList.remove(photos.get(position));
                        photos.remove(position);
                        if (photos.size() == 0) {
                            photos.add("add");
                        } else if (photos.size() < MAX) {
                            int num = 0;
                            for (int i = 0; i < photos.size(); i++) {
                                if (photos.get(i).contains("add")) {
                                    num++;
                                }
                            }
                            if (num == 0) {
                                photos.add("add");
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            // The tile at index SCPActivity2.MAX has its image hidden.
            if (position == SCPActivity2.MAX) {
                image.setVisibility(View.GONE);
            }
            return view;
        }
    }

}
