/*
 * Shows one post, found by the "mkq_id" extra, and lets the user act on it. getData posts the id,
 * coordinates and stored user id to the detail endpoint, parses the reply into MkData, keeps it in
 * mMkData and fills the views from it. The post's status picks which of the edit menu, comment
 * bar, comment list and status image are shown. Share, comment, delete and the shop-name link all
 * read mMkData, so they rely on a load having succeeded. A sent comment or a RESULT_OK return from
 * the edit screen reloads through getData, while a successful delete returns RESULT_OK to the
 * caller and closes.
 */
package com.eldero.youyu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldero.youyu.R;
import com.eldero.youyu.adapters.MainPlAdapter;
import com.eldero.youyu.adapters.ShoppGridViewAdapter;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ListBean;
import com.eldero.youyu.beans.MkData;
import com.eldero.youyu.promptdialog.PromptButton;
import com.eldero.youyu.promptdialog.PromptButtonListener;
import com.eldero.youyu.promptdialog.PromptDialog;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ShareUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.newutils.StatusBarUtil;
import com.eldero.youyu.views.MyGridView;
import com.eldero.youyu.views.MyListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MkqDetailActivity extends BaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {


    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.tv_shop_name)
    TextView mTvShopName;
    @BindView(R.id.tv_distance)
    TextView mTvDistance;
    @BindView(R.id.gridView)
    MyGridView mGridView;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_click_num)
    TextView mTvClickNum;
    @BindView(R.id.tv_bohui)
    TextView mTvBohui;
    @BindView(R.id.llt_center)
    LinearLayout mLltCenter;
    @BindView(R.id.myListView)
    MyListView mMyListView;
    @BindView(R.id.tv_contentcount)
    TextView mTvContentcount;
    @BindView(R.id.tv_choose_photo)
    EditText mEditText;
    @BindView(R.id.llt_pl)
    LinearLayout mLltPl;
    @BindView(R.id.rlt_share)
    RelativeLayout mRltShare;
    @BindView(R.id.rlt_base)
    RelativeLayout mRltBase;
    @BindView(R.id.iv_status)
    ImageView mIvStatus;


    /**
     * Used as the request code when opening EditMKQActivity; onActivityResult matches it to reload
     * the post.
     */
    public static final int RESULT_CODE = 101;
    /**
     * Set from the "mkq_id" extra in initData; when it is null getData sends no request.
     */
    private String mId = "";
    private String mType = "";
    private ShoppGridViewAdapter mAdapter;
    private List<String> mList;
    private MainPlAdapter mPlAdapter;
    private List<ListBean.CommentLisBean> mLisBeans;
    private PromptDialog promptDialog;
    /**
     * Pixel width passed to the picture grid adapter for each cell, worked out once in
     * initToolbar.
     */
    private int wwhh;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mkq_detail;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        mTvTitle.setText("详情");
        Drawable lei = getResources().getDrawable(R.mipmap.diandian);
        lei.setBounds(0, 0, lei.getMinimumWidth(), lei.getMinimumHeight());
        mTvRight.setCompoundDrawables(null, null, lei, null);
        // Hidden until getData sees status 3, the only status that shows the edit/delete menu.
        mTvRight.setVisibility(View.GONE);

        // Hidden until getData sees status 2, the only status that lets the user type a comment.
        mLltPl.setVisibility(View.GONE);
        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        // Three cells share the screen width less 100 px, using integer division; for example a
        // 1080 px display gives (1080 - 100) / 3 = 326.
        wwhh = (wwhh - 100) / 3;

    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColorDiff(this, getResources().getColor(R.color.colorWhite));
    }

    @Override
    protected void initData() {
        promptDialog = new PromptDialog(this);
        mId = getIntent().getStringExtra("mkq_id");
        mType = getIntent().getStringExtra("mkq_type");
        // The status image is made visible only when a non-empty "mkq_type" extra is passed, but
        // its image is set on every load either way.
        if (!TextUtils.isEmpty(mType)) {
            mIvStatus.setVisibility(View.VISIBLE);
        }

        mList = new ArrayList<>();
        // The adapter is built on mList itself, so getData updates the grid by clearing and
        // refilling that list and then notifying.
        mAdapter = new ShoppGridViewAdapter(mContext, mList, R.layout.item_picture_01, wwhh);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(this);

        mLisBeans = new ArrayList<>();
        mPlAdapter = new MainPlAdapter(mContext, mLisBeans, R.layout.item_main_pl);
        mMyListView.setAdapter(mPlAdapter);

        mEditText.setOnEditorActionListener(this);


        getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private void getData() {
        // The rejection reason is hidden on every load so it reappears only if this reply is
        // rejected and carries a reason.
        mTvBohui.setVisibility(View.GONE);
        if (mId != null) {
            // Stored location falls back to "1" when nothing is saved, and the "cLat"/"cLng"
            // extras override it when present.
            String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
            String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
            String cLat;
            if (getIntent().getStringExtra("cLat") != null) {
                cLat = getIntent().getStringExtra("cLat");
            } else {
                cLat = lat;
            }
            String cLng;
            if (getIntent().getStringExtra("cLng") != null) {
                cLng = getIntent().getStringExtra("cLng");
            } else {
                cLng = lng;
            }
            String userId = SharedpUtil.getString(KeyBean.id, "");


            showLoading();
            // LinkedHashMap keeps the parameters in the order they are put.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", mId);
            map.put("lng", cLng);
            map.put("lat", cLat);
            map.put("user_id", userId);
            OkUtil.postAsyn("http://www.app.example/api/beautmanage/beautdetail", map, new OkUtil.ResultCallback<String>() {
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
                        // A code of 1 means success; for any other code the server's msg is
                        // toasted if it is non-empty.
                        if (json.optInt("code") == 1) {

                            MkData data = JsonUtil.parseJsonToBean(response, MkData.class);
                            // Cached for the share, comment, delete and shop-name handlers, which
                            // read details from it.
                            mMkData = data;

                            mLisBeans.clear();
                            // A null comment list leaves the list empty rather than keeping old
                            // comments.
                            if (data.data.commentlist != null) {
                                mLisBeans.addAll(data.data.commentlist);
                            }


                            if (data.data.details.status == 3) { //驳回后才有编辑功能
                                mTvRight.setVisibility(View.VISIBLE);
                            } else {
                                mTvRight.setVisibility(View.GONE);
                            }


                            if (data.data.details.status == 2) { //已通过，可以评论
                                mLltPl.setVisibility(View.VISIBLE);
                            } else {
                                mLltPl.setVisibility(View.GONE);
                            }


                            // contentcount is passed to setText as it stands, so it must be text
                            // rather than a number.
                            mTvContentcount.setText(data.data.contentcount);//文章总条数

                            mTvClickNum.setText(data.data.details.click_num + "");//图标浏览数
                            mTvContent.setText(data.data.details.content);
                            mTvShopName.setText(data.data.details.shop_name);

                            // The distance string is parsed as a double and formatted by
                            // FileUtils.formetDistance; when it is null the view keeps its current
                            // text.
                            if (data.data.details.distance != null) { //有距离时显示
                                mTvDistance.setText(FileUtils.formetDistance(Double.parseDouble(data.data.details.distance), 1));
                            }

                            // The comment area is hidden first, and only the approved branch below
                            // shows it again.
                            mLltCenter.setVisibility(View.GONE);//评论界面
                            mMyListView.setVisibility(View.GONE);

                            if (data.data.details.status == 1) { //待审核
                                mIvStatus.setImageResource(R.mipmap.daishenghe);
                            } else if (data.data.details.status == 3) { //驳回
                                mIvStatus.setImageResource(R.mipmap.yibohui);
                                if (data.data.details.rebut != null) {
                                    mTvBohui.setVisibility(View.VISIBLE);
                                    mTvBohui.setText("驳回理由:" + data.data.details.rebut);
                                }
                            } else { //已通过
                                mIvStatus.setImageResource(R.mipmap.yitongguo);
                                mLltCenter.setVisibility(View.VISIBLE);//评论界面
                                mMyListView.setVisibility(View.VISIBLE);
                            }

                            // Pictures are replaced, not appended, so a reload after an edit shows
                            // only the current set.
                            mList.clear();
                            if (data.data.details.shop_pic != null) {
                                mList.addAll(data.data.details.shop_pic);
                            }

                            // Both adapters are notified only after their backing lists have been
                            // refilled.
                            mAdapter.notifyDataSetChanged();
                            mPlAdapter.notifyDataSetChanged();


                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }
                }
            });

        }

    }

    private MkData mMkData;

    /**
     * The "mkq_id" passed to the edit screen comes from mId, while the share link takes the post
     * id, current user id and shop id from the loaded details.
     */
    @OnClick({R.id.tv_right, R.id.rlt_share, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlt_share:
                // Nothing to share until the post has loaded.
                if (mMkData == null) {
                    break;
                }
                String url = "http://www.app.example/api/h5/sharepage?id=" + mMkData.data.details.id + "&user_id=" + mMkData.data.details.cur_userid + "&shop_id=" + mMkData.data.details.shop_id;
                ShareUtils.showPopupWindow(mRltBase, MkqDetailActivity.this, url);
                break;
            case R.id.tv_back:
                finish();
                break;
            // This menu shows only for rejected posts; the sheet offers cancel, delete and edit,
            // and the listeners are attached right after it opens, before the user can tap.
            case R.id.tv_right:

                PromptButton cancel = new PromptButton("取消", null);
                cancel.setTextColor(Color.parseColor("#0076ff"));
                PromptButton delete = new PromptButton("删除", null);
                delete.setTextColor(Color.parseColor("#F95755"));
                PromptButton edit = new PromptButton("编辑", null);
                edit.setTextColor(Color.parseColor("#0076ff"));

                promptDialog.showAlertSheet("", true, cancel,
                        delete, edit);
                delete.setListener(new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // Deleting asks for confirmation in a second dialog; only its confirm
                        // button calls updataDel.
                        final PromptDialog mPromptDialog = new PromptDialog(MkqDetailActivity.this);
                        PromptButton confirm = new PromptButton("确定", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton button) {
                                updataDel();
                            }
                        });
                        confirm.setTextColor(Color.parseColor("#000000"));
                        confirm.setFocusBacColor(Color.parseColor("#0076ff"));
                        PromptButton cancel = new PromptButton("取消", null);
                        cancel.setTextColor(Color.parseColor("#0076ff"));

                        mPromptDialog.showWarnAlert("确定要删除该条日志吗?", cancel, confirm);

                    }
                });
                edit.setListener(new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // The edit screen gets the same id and is started for a result so a save
                        // can trigger a reload.
                        Intent intent = new Intent(mContext, EditMKQActivity.class);
                        intent.putExtra("mkq_id", mId);
                        startActivityForResult(intent, RESULT_CODE);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit returns without a request, keeping the current view.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE:
                    getData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the IME send action is handled; returning true consumes it, and blank input returns
     * false after a toast.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                ToastUtil.showToastN("请输入评论内容");
            } else {
                // The trimmed text is sent, so leading and trailing spaces never reach the server.
                beautComment(mEditText.getText().toString().trim());
                flag = true;
            }
        }
        return flag;
    }


    /**
     * Posts the comment against the loaded post and shop ids with the stored user id; mMkData must
     * already be set. The server's msg is toasted whatever the code. On code 1 the input is
     * cleared and getData reloads, so the new comment appears.
     */
    private void beautComment(String content) {
        showLoading();
        String userId = SharedpUtil.getString(KeyBean.id, "");
        Map<String, String> map = new HashMap<>();
        map.put("beaut_id", mMkData.data.details.id + "");
        map.put("shop_id", mMkData.data.details.shop_id + "");
        map.put("user_id", userId);
        map.put("content", content);
        OkUtil.postAsyn("http://www.app.example/api/beautmanage/beautcomment", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        mEditText.setText("");
                        getData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });

    }


    /**
     * Asks the server to delete the loaded post, sending its id with type "1"; mMkData must
     * already be set. On code 1 it returns RESULT_OK with an empty intent so the caller can
     * refresh, then closes this screen.
     */
    private void updataDel() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", mMkData.data.details.id + "");
        map.put("type", "1");

        OkUtil.postAsyn("http://www.app.example/api/beautmanage/log_upd_del", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        Intent it = new Intent();
                        MkqDetailActivity.this.setResult(RESULT_OK, it);
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });

    }

    /**
     * Posts the shop, user and post ids to getLinknum and shows the raw reply as the view count.
     * It then opens ShoppDetailActivity with the shop's details on any response, since that step
     * is not tied to the reply's content.
     */
    private void mkTotal() {
        showLoading();
        String userId = SharedpUtil.getString(KeyBean.id, "");
        Map<String, String> map = new HashMap<>();
        map.put("shop_id", mMkData.data.details.shop_id + "");
        map.put("user_id", userId + "");
        map.put("beaut_id", mMkData.data.details.id + "");

        OkUtil.postAsyn("http://www.app.example/api/beautmanage/getLinknum", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // The body is shown with its double quotes removed; for example a reply of
                        // "12" in quotes becomes 12.
                        mTvClickNum.setText(response.replace("\"", ""));
                    }
                } catch (Exception e1) {
                }

                CsUtil.e(response);
                L.e(response);
                closeDialog();
                // Fields joined with "" turn null values into the text "null" in the extras.
                startActivity(new Intent(mContext, ShoppDetailActivity.class).
                        putExtra("id", mMkData.data.details.shop_id + "").
                        putExtra("title", mMkData.data.details.shop_name + "").
                        putExtra("zhe", mMkData.data.details.distance + "").
                        putExtra("city", mMkData.data.details.city + ""));
            }
        });

    }

    /**
     * Every picture name is turned into a full URL through HttpUrl.photo, so the viewer can page
     * through all of them starting at the tapped position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            arrayList.add(HttpUrl.photo(mList.get(i)));
        }
        TaskBigImgActivity.start(mContext, position, arrayList);
    }

    @Override
    public int[] hideSoftByEditViewIds() {
        // Returns the comment input's id to BaseActivity.
        int[] ids = {R.id.tv_choose_photo};
        return ids;
    }

    @Override
    public View[] filterViewByIds() {
        // Hands the comment input to BaseActivity as a view array.
        View[] views = {mEditText};
        return views;
    }


    /**
     * Opens the shop screen with its id, name, distance under "zhe" and city. Taps are ignored
     * before the post has loaded and while it is still pending review (status 1).
     */
    @OnClick(R.id.tv_shop_name)
    public void onViewClicked() {
        if (mMkData == null || mMkData.data.details.status == 1) {

        } else {
            startActivity(new Intent(mContext, ShoppDetailActivity.class).
                    putExtra("id", mMkData.data.details.shop_id + "").
                    putExtra("title", mMkData.data.details.shop_name + "").
                    putExtra("zhe", mMkData.data.details.distance + "").
                    putExtra("city", mMkData.data.details.city + ""));
        }
    }
}
