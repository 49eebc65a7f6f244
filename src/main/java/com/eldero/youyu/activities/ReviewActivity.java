/*
 * Lets the user write a restaurant review for an order: a score from the rating bar, required
 * text, and optional media picked through SCPActivity. The order id, item ids and item names
 * arrive as intent extras; the names are shown and the ids are sent back with the review. Picked
 * paths live in the shared SCPActivity.selectList and are copied into photos, which keeps an "add"
 * tile as its last entry for MGridAdapter to draw. Publishing uploads the selected files one at a
 * time, collecting the returned addresses in urls, and then posts the review. A result dialog
 * either reports success or asks before the user leaves.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.OkUtil.ResultCallback;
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

public class ReviewActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.review_stars)
    RatingBar review_stars;
    @ViewInject(R.id.review_store)
    TextView review_store;
    @ViewInject(R.id.review_names)
    TextView review_names;
    @ViewInject(R.id.review_content)
    EditText review_content;
    @ViewInject(R.id.review_photos)
    MyGridView review_photos;
    @ViewInject(R.id.review_price)
    EditText review_price;
    /**
     * Side length in pixels of each grid cell, computed in onCreate from the screen width.
     */
    private int wwhh;
    /**
     * Paths shown in the grid: a copy of SCPActivity.selectList followed by a final "add" entry
     * that draws the picker tile.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    /**
     * Server addresses returned by upload, in upload order; submit sends them as images[0],
     * images[1] and so on.
     */
    private ArrayList<String> urls = new ArrayList<String>();// 图片
    private MGridAdapter adapter = new MGridAdapter();
    private String order_id;
    /**
     * Item ids from the "ids" extra; submit joins them with commas into the ids field.
     */
    ArrayList<String> zanList = new ArrayList<>();
    /**
     * Item names from the "names" extra; initView joins them with spaces for display.
     */
    ArrayList<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        order_id = getIntent().getStringExtra("order_id");
        zanList = getIntent().getStringArrayListExtra("ids");
        nameList = getIntent().getStringArrayListExtra("names");
        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        // Four columns share the width left after 200 px of margin. A 1080 px screen gives (1080 -
        // 200) / 4 = 220 px per cell.
        wwhh = (wwhh - 200) / 4;
        initView();
    }

    private void initView() {
        titlebar_text.setText("餐厅点评");
        titlebar_rightt.setText("发表");
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        // Starts with only the add tile and an empty shared selection, so picks left over from an
        // earlier screen are neither shown nor uploaded.
        photos.clear();
        photos.add("add");
        SCPActivity.selectList.clear();
        review_photos.setNumColumns(4);
        review_photos.setAdapter(adapter);
        review_photos.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile opens the picker. The MAX check skips the tile at that index,
                // which getView hides once the selection is full.
                if (position != SCPActivity.MAX && "add".equals(photos.get(position))) {// 添加
                    Intent intent = new Intent(ReviewActivity.this, SCPActivity.class);
                    // The request code is not checked on return; onActivityResult reacts only to
                    // result code 1325.
                    startActivityForResult(intent, 1234);
                }
            }
        });
        review_stars.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Shows the rating as a float string, for example 4.0 or 3.5.
                review_store.setText(rating + "");
            }
        });
        // Space-joined item names: two names give "first second", and an empty list leaves the
        // label empty.
        String names = "";
        for (int i = 0; i < nameList.size(); i++) {
            if (i == 0) {
                names = nameList.get(i);
            } else {
                names += " " + nameList.get(i);
            }
        }
        review_names.setText(names);
        review_content.addTextChangedListener(new EmojiTextWatcher(review_content));
        review_price.addTextChangedListener(new EmojiTextWatcher(review_price));

        // The result dialog is inflated once here, and every showResult call reuses its views.
        dialog_pay = View.inflate(this, R.layout.dialog_pay, null);
        pay_close = (ImageView) dialog_pay.findViewById(R.id.pay_close);
        pay_image = (ImageView) dialog_pay.findViewById(R.id.pay_image);
        pay_des = (TextView) dialog_pay.findViewById(R.id.pay_des);
        pay_submit = (TextView) dialog_pay.findViewById(R.id.pay_submit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result code 1325, whatever the request code. The grid is rebuilt from the
        // shared selection with the add tile appended last, so picks removed in the picker
        // disappear from the grid too.
        if (resultCode == 1325) {
            photos.clear();
            showLoading();
            for (int i = 0; i < SCPActivity.selectList.size(); i++) {
                photos.add(SCPActivity.selectList.get(i));
            }
            photos.add("add");
            closeDialog();
            adapter.notifyDataSetChanged();
        }
    }

    public class MGridAdapter extends BaseAdapter {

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
            // A fresh view is inflated for every position and convertView is ignored, so no
            // visibility or listener state carries over from another cell.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_marketd_photo, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.item_marketd_image);
            ImageView video = (ImageView) view.findViewById(R.id.item_marketd_video);
            ImageView delete = (ImageView) view.findViewById(R.id.item_marketd_delete);
            // Each image gets the computed cell size and is one pixel wider than it is tall, for
            // example 221 by 220.
            image.setLayoutParams(new FrameLayout.LayoutParams(wwhh + 1, wwhh));
            String path = photos.get(position);
            // Paths ending in .mp4 get the video marker over the thumbnail.
            if (path.endsWith(".mp4")) {
                video.setVisibility(View.VISIBLE);
            } else {
                video.setVisibility(View.GONE);
            }
            if ("add".equals(path)) {
                Glide.with(ReviewActivity.this).load(R.mipmap.jiahaohui).into(image);
            } else {
                Glide.with(ReviewActivity.this).load(new File(path)).into(image);
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the pick from the shared selection by value and from the grid by
                        // index. This keeps the two lists in step, because upload later sends
                        // whatever remains in selectList.
                        SCPActivity.selectList.remove(photos.get(position));
                        photos.remove(position);
                        // Restores the add tile if the grid ever ends up empty.
                        if (photos.size() == 0) {
                            photos.add("add");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // When the selection is full, the trailing add tile sits at index MAX and is hidden.
            if (position == SCPActivity.MAX) {
                image.setVisibility(View.GONE);
            }

            return view;
        }

    }

    ImageView pay_close;
    ImageView pay_image;
    TextView pay_des;
    TextView pay_submit;
    View dialog_pay;

    private void submit() {
        float rating = review_stars.getRating();
        // A rating below half a star counts as no score, and the toast asks the user to choose
        // one.
        if (rating < 0.5) {
            ToastUtil.showToastN(CsUtil.getString(R.string.seller_choose) + "评分");
        } else {
            String content = review_content.getText().toString();
            // Review text is required; the price field is read afterwards but is not added to the
            // request.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint) + "评价内容");
            } else {
                String price = review_price.getText().toString();
                showLoading();
                // LinkedHashMap keeps the fields in insertion order: order_id, content, score,
                // ids, then the image entries.
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("order_id", order_id);
                map.put("content", content);
                map.put("score", rating + "");
                // Comma-joined ids: ["3","7"] becomes "3,7", and an empty list sends an empty
                // string.
                String ids = "";
                for (int i = 0; i < zanList.size(); i++) {
                    if (i == 0) {
                        ids = zanList.get(i);
                    } else {
                        ids += "," + zanList.get(i);
                    }
                }
                map.put("ids", ids);
                // Two uploaded files give images[0] and images[1], which hold the addresses
                // collected in urls.
                for (int i = 0; i < urls.size(); i++) {
                    map.put("images[" + i + "]", urls.get(i));
                }
                OkUtil.postAsyn("http://www.shop-app.example/api/order/comment", map, new ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        closeDialog();
                        CsUtil.e(e.getMessage());
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            // Any non-empty server message is shown. Only code 1 opens the success
                            // dialog; any other code leaves the form open so the user can try
                            // again.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            if (json.optInt("code") == 1) {
                                showResult(true);
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON shows the service error toast.
                            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                        }
                    }
                });
            }
        }
    }

    /**
     * Drives the shared dialog in two states: isOver true after a successful post, false when the
     * user tries to leave. Both listeners are set again on every call so they capture the current
     * isOver.
     */
    private void showResult(final boolean isOver) {
        // The close icon always dismisses the dialog, and after a successful post it also finishes
        // the screen.
        pay_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if(isOver){
                    finish();
                }
            }
        });
        // The bottom text acts only in the leave state, where it abandons the review. After
        // success it only displays the points message.
        pay_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOver) {
                    closeDialog();
                    finish();
                }
            }
        });
        if (isOver) {
            pay_image.setSelected(false);
            pay_image.setEnabled(true);
            pay_des.setText("发表成功!");
            pay_submit.setText("获得200积分!");
            pay_submit.setTextColor(CsUtil.getColor(R.color.main_black));
        } else {
            pay_image.setEnabled(false);
            pay_image.setSelected(true);
            pay_des.setText("评论未完成！");
            pay_submit.setText("狠心放弃");
            pay_submit.setTextColor(CsUtil.getColor(R.color.main_logout));
        }
        showEveryDialog(dialog_pay, false);
        CsUtil.e("showResult" + isOver);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any action so it does not stay over the dialog or the next
        // screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                // Back does not finish the screen directly; it first asks through the leave
                // dialog.
                showResult(false);
                break;
            case R.id.titlebar_right:
                // With files selected, upload runs first and calls submit when its queue is empty;
                // otherwise the review is posted straight away.
                if (SCPActivity.selectList.size() > 0) {
                    upload(SCPActivity.selectList);
                } else {
                    submit();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Uploads list one file at a time. The head is sent; on code 1 with non-empty data, its
     * address is appended to urls, the head is removed and upload runs again, and an empty list
     * ends in submit. onClick passes SCPActivity.selectList itself, so that list empties as files
     * go up. Any failure stops the chain with the failed file still at the head.
     */
    public void upload(final ArrayList<String> list) {
        showLoading();
        if (list.size() > 0) {
            // Only index 0 is sent per call; the success branch removes it before recursing.
            String filePath = list.get(0);// 默认第一张，上传成功之后删除掉
            String token = SharedpUtil.getString(KeyBean.token, "");
            Map<String, String> map = new HashMap<String, String>();
            try {
                OkUtil.postAsyn("http://www.shop-app.example/api/public/upload", new ResultCallback<String>() {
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
                                String msg = json.optString("msg");
                                String data = json.optString("data");
                                if (json.optInt("code") == 1) {
                                    if (!TextUtils.isEmpty(data)) {
                                        urls.add(data);
                                        list.remove(0);
                                        upload(list);// 递归上传
                                    }
                                } else {
                                    // A code other than 1 stops the chain and shows the server
                                    // message.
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
                }, new File(filePath), "file", map);
            } catch (IOException e) {
                // An IOException thrown while starting the request ends the chain with the service
                // error toast.
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
            }

        } else {
            submit();
        }
    }

}
