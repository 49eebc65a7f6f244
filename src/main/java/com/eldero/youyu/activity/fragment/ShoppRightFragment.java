/*
 * Shows a paged vertical list of posts for the shop held by the host ShoppDetailActivity, fetching
 * each page by POST and appending it as the user loads more. Tapping a row reports a click to the
 * server, bumps the local click count and then opens the post's detail screen. Row buttons share a
 * link, open a comment popup, toggle collect, or open the shop's detail screen; every action
 * except sharing first checks a stored login flag and otherwise opens the login screen. mBeans is
 * the adapter's backing list, mIndex the current page and currentPosition the row being commented
 * on. A successful comment resets to page 1 and reloads.
 */
package com.eldero.youyu.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.activity.MkqDetailActivity;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.adapters.MainMkqAdapter;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ListBean;
import com.eldero.youyu.beans.MKQListData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.ShareUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.newutils.KeyBoardShowListener;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshLoadmoreListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the row click and row-child click listener of its own adapter, registered in
 * initData.
 */
public class ShoppRightFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {


    @BindView(R.id.recycleView)
    RecyclerView mRecycleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    private MainMkqAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so every change here followed by a notify
     * call updates the screen; it must be mutated, not reassigned.
     */
    private List<ListBean> mBeans;
    /**
     * Both are re-read from the host activity at the start of every getData call, so each request
     * uses the activity's current shop and city.
     */
    private String mId = "", mCity = "";
    @BindView(R.id.llt_layout)
    LinearLayout mLltLayout;

    public static ShoppRightFragment newInstance() {
        ShoppRightFragment fragment = new ShoppRightFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopp_right;
    }

    /**
     * One-based page number sent as "page": incremented before a load-more, rolled back when that
     * request fails, and reset to 1 for a fresh reload.
     */
    private int mIndex = 1;
    /**
     * Derived from the screen width in initToolbar and passed to the adapter in initData.
     */
    private int itemWidth;
    /**
     * Row chosen when the comment popup opens; the popup's send action reads it to know which post
     * the comment belongs to.
     */
    private int currentPosition = 0;

    @Override
    protected void initToolbar() {
        mRefreshLayout.setEnableLoadmore(true);
        // Pull-to-refresh is off, so a reload from page 1 only happens through initRefData or
        // after a successful comment.
        mRefreshLayout.setEnableRefresh(false);
        itemWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Leaves 100 px of spacing and splits the rest three ways with integer division, e.g. a
        // 1080 px screen gives (1080 - 100) / 3 = 326.
        itemWidth = (itemWidth - 100) / 3;
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mBeans = new ArrayList<>();
        mAdapter = new MainMkqAdapter(R.layout.item_main_mkq, mBeans, itemWidth, 2);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // With BaseQuickAdapter this plays the alpha-in animation only the first time an item
        // appears, not on every rebind.
        mAdapter.isFirstOnly(true);

        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; getData's onError lowers it again, so a
                // failed load-more is retried with the same page.
                mIndex++;
                getData();
            }

        });

        // Loads page 1 as soon as the list is set up.
        getData();

    }

    /**
     * Lets the host activity restart the list from page 1, for example after its shop or city
     * changes.
     */
    public void initRefData() {
        // 页面还未创建时不刷新，创建时会自己加载
        if (mRefreshLayout == null) return;
        mIndex = 1;
        // Clears any earlier end-of-data state so load-more works again after the reload.
        mRefreshLayout.setNoMoreData(false);
        getData();
    }

    private void getData() {
        // The host must be a ShoppDetailActivity; any other activity makes this cast throw
        // ClassCastException.
        mId = ((ShoppDetailActivity) getActivity()).getId();
        mCity = ((ShoppDetailActivity) getActivity()).getCity();
        // Falls back to "1" for latitude and longitude when no location has been stored.
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        String userId = SharedpUtil.getString(KeyBean.id, "");
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mIndex);
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("shop_id", mId);
        map.put("user_id", userId);
        // City is sent only when it has text; TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(mCity) && mCity != "")
            map.put("city", mCity);
        OkUtil.postAsyn("http://app.example/api/beautmanage/beautlist", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // Stops the load-more spinner even on failure, so the list is not left in a
                // loading state.
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                // The page failed, so the next load-more asks for it again.
                if (mIndex > 1) {
                    mIndex--;
                }
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // A code of 1 means success; any other code shows the server's msg if it has
                    // one and leaves the list as it is.
                    if (json.optInt("code") == 1) {
                        MKQListData data = JsonUtil.parseJsonToBean(response, MKQListData.class);
                        if (data != null && data.data != null) {
                            // Page 1 replaces the list while later pages append; an empty later
                            // page, e.g. page 3 returning 0 items, marks the list as having no
                            // more data, while an empty page 1 just clears it.
                            if (mIndex == 1) {
                                mBeans.clear();
                            } else {
                                if (data.data.size() < 1)
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            mBeans.addAll(data.data);
                            // The full-set notify covers both the clear-and-replace and append
                            // cases.
                            mAdapter.notifyDataSetChanged();
                        } else
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                    } else {
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Runs after success, a non-1 code or a JSON parse error, so the spinner stops in
                // each of those cases.
                RefreshUtils.dissMissRefresh(mRefreshLayout);
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Login state is a boolean stored in shared preferences and defaults to logged out.
        boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
        if (login) {
            mkTotal(position);

        } else {
            startActivity(new Intent(mContext, LoginActivity.class));
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);

        switch (view.getId()) {
            case R.id.rlt_share:
                // The share link carries the post id, the row's cur_userid and its shop_id as
                // query parameters; sharing needs no login.
                String url = "http://app.example/api/h5/sharepage?id=" + mBeans.get(position).id + "&user_id=" + mBeans.get(position).cur_userid + "&shop_id=" + mBeans.get(position).shop_id;
                ShareUtils.showPopupWindow(mLltLayout, getActivity(),url);
                break;
            case R.id.rlt_liuyan:
                if (login) {
                    // Stored before opening the popup because the popup's send handler works from
                    // this field.
                    currentPosition = position;
                    showPopupWindow();
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.rlt_collect:
                if (login) {
                    beautCollect(position);
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.tv_shop_name:
                if (login) {
                    // Opens the shop screen for this row's shop, passing its id, name and distance
                    // as string extras.
                    startActivity(new Intent(mContext, ShoppDetailActivity.class)
                            .putExtra("id", "" + mBeans.get(position).shop_id)
                            .putExtra("title", "" + mBeans.get(position).shop_name)
                            .putExtra("zhe", "" + mBeans.get(position).distance));
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
        }
    }

    private void showPopupWindow() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_shearch, null);

        final PopupWindow popWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup lets its EditText receive keyboard input.
        popWindow.setFocusable(true);
        popWindow.setAnimationStyle(R.style.PopupWindowAnimBottom);
        final EditText mEditText = popView.findViewById(R.id.tv_choose_photo);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.colorTransparent));
        popWindow.setBackgroundDrawable(dw);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Send action submits; blank or whitespace-only text shows a
                // prompt and keeps the popup open.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        ToastUtil.showToastN("请输入评论内容");
                    } else {
                        // The comment is attached to the row saved in currentPosition, and the
                        // popup closes once the request is sent.
                        beautComment(mBeans.get(currentPosition), mEditText.getText().toString().trim());
                        popWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });


        // Closes the popup whenever the soft keyboard hides, so dismissing the keyboard also
        // dismisses the comment box.
        KeyBoardShowListener keyBoardShowListener = new KeyBoardShowListener(getActivity());
        keyBoardShowListener.setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardShowing) {
                if (!keyboardShowing)
                    popWindow.dismiss();
            }
        }, getActivity());


        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 100);

        // Anchored to mLltLayout and placed at the bottom centre of the window.
        popWindow.showAtLocation(mLltLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //评论
    private void beautComment(final ListBean listBean, String text) {
        // The loading dialog opened here is closed in both onError and onResponse.
        showLoading();
        String userId = SharedpUtil.getString(KeyBean.id, "");

        HashMap<String, String> map = new HashMap<>();
        // Identifies the post by its id and shop_id and the commenter by the stored user id.
        map.put("beaut_id", "" + listBean.id);
        map.put("shop_id", "" + listBean.shop_id);
        map.put("user_id", userId);
        map.put("content", text);
        OkUtil.postAsyn("http://app.example/api/beautmanage/beautcomment", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // The server's message is shown whatever the code, then a code of 1 triggers
                    // the reload.
                    if (!TextUtils.isEmpty(msg))
                        ToastUtil.showToastN(msg);
                    if (json.optInt("code") == 1) {
                        // Reloads from page 1 with load-more re-enabled so the list reflects the
                        // new comment.
                        mIndex = 1;
                        mRefreshLayout.setNoMoreData(false);
                        getData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * 收藏点赞
     */
    private void beautCollect(final int position) {
        showLoading();
        String userId = SharedpUtil.getString(KeyBean.id, "");
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + mBeans.get(position).id);
        map.put("user_id", "" + userId);

        String url;
        // An is_collect of 0 means not yet collected, so the collect endpoint is called; any other
        // value calls the cancel endpoint.
        if (mBeans.get(position).is_collect == 0)
            url = "http://app.example/api/beautmanage/do_collect";
        else
            url = "http://app.example/api/beautmanage/do_collect_cancel";
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg))
                        ToastUtil.showToastN(msg);
                    if (json.optInt("code") == 1) {
                        // The local flag is flipped only after the server reports success, so it
                        // tracks the state the server accepted.
                        if (mBeans.get(position).is_collect == 0)
                            mBeans.get(position).is_collect = 1;
                        else
                            mBeans.get(position).is_collect = 0;
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * 美刻圈点击量
     */
    private void mkTotal(final int position) {
        // The detail screen opens only after this request returns; on a network error the dialog
        // closes and nothing is opened.
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        String userId = SharedpUtil.getString(KeyBean.id, "");

        map.put("shop_id", "" + mBeans.get(position).shop_id);
        map.put("user_id", "" + userId);
        map.put("beaut_id", "" + mBeans.get(position).id);
        OkUtil.postAsyn("http://app.example/api/beautmanage/getLinknum", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The count is raised locally without reading the response body, and any
                    // exception here is ignored so the detail screen still opens.
                    mBeans.get(position).click_num = mBeans.get(position).click_num + 1;
                    mAdapter.notifyItemChanged(position);
                } catch (Exception e) {

                }
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                // Passes the post id as "mkq_id" so the detail screen knows which post to show.
                Intent intent = new Intent(mContext, MkqDetailActivity.class);
                intent.putExtra("mkq_id", "" + mBeans.get(position).id);
                startActivity(intent);
            }
        });
    }
}
