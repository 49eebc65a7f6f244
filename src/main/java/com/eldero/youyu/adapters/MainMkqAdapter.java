/*
 * Binds feed posts (ListBean) to rows with avatar, nickname, time, content, shop name, click
 * count, collect icon, distance and up to three pictures. A type of 2 hides the delete button,
 * registers the rlt_liuyan click and fills a nested comment list; other types leave those views as
 * they are. Taps on share, collect, shop name and delete go through BaseQuickAdapter's child click
 * handling, while picture taps open TaskBigImgActivity with the post's full picture list.
 */
package com.eldero.youyu.adapters;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldero.youyu.R;
import com.eldero.youyu.activity.TaskBigImgActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ListBean;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.newutils.CanDoBlankGridView;
import com.eldero.youyu.views.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MainMkqAdapter extends BaseQuickAdapter<ListBean, BaseViewHolder> {
    /**
     * Passed to each row's ShoppGridViewAdapter to size the picture cells.
     */
    private int wwhh;

    private int type;//2 表示留言板

    public MainMkqAdapter(int layoutResId, @Nullable List<ListBean> data, int wwhh, int type) {
        super(layoutResId, data);
        this.wwhh = wwhh;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, ListBean item) {
        GlideUtil.getInstance().loadCircleImage(mContext, HttpUrl.photo(item.avatar), helper.getView(R.id.iv_photo));
        helper.setText(R.id.tv_nickname, item.nickname)
                .setText(R.id.tv_create_time, item.create_time)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_shop_name, item.shop_name)
                .setText(R.id.tv_click_num, "" + item.click_num)
                //分享
                .addOnClickListener(R.id.rlt_share)
                .addOnClickListener(R.id.rlt_collect)
                .addOnClickListener(R.id.tv_shop_name)
                .addOnClickListener(R.id.rlt_delete);
        RelativeLayout rlt_delete = helper.getView(R.id.rlt_delete);
        if (type == 2) {//留言板这里禁止删除 就隐藏了
            rlt_delete.setVisibility(View.GONE);
            helper.addOnClickListener(R.id.rlt_liuyan);
        }
        //收藏
        ImageView tv_collect = helper.getView(R.id.tv_collect);
        // An is_collect of 1 picks the soucanghuang icon; any other value picks shoucanghui.
        if (item.is_collect == 1) {
            tv_collect.setImageResource(R.mipmap.soucanghuang);
        } else {
            tv_collect.setImageResource(R.mipmap.shoucanghui);
        }
        // The distance text is set only when distance is non-null, and a non-null value must parse
        // as a double.
        if (item.distance != null) {
            helper.setText(R.id.tv_distance, FileUtils.formetDistance(Double.parseDouble(item.distance), 1));//距离我多少米
        }

        CanDoBlankGridView gridView = helper.getView(R.id.gridView);
        gridView.setOnTouchInvalidPositionListener(new CanDoBlankGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                return false;
            }
        });
        if (item.shop_pic != null && item.shop_pic.size() > 0) {
            //创建一个替换集合
            List<String> datas = new ArrayList<>();
            // Only the first three pictures are copied, so a post with five pictures shows three
            // cells, while the viewer opened below still gets all five.
            for (int i = 0; i < item.shop_pic.size(); i++) {
                if (i < 3) {
                    datas.add(item.shop_pic.get(i));
                }
            }
            // A new grid adapter is built on every bind, since the row may be recycled for a
            // different post.
            ShoppGridViewAdapter adapter = new ShoppGridViewAdapter(mContext, datas, R.layout.item_marketd_photo2, wwhh);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The list is built at tap time from item.shop_pic, each entry passed through
                    // HttpUrl.photo; the grid holds the first three in the same order, so the
                    // tapped position points at the same picture in the full list.
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < item.shop_pic.size(); i++) {
                        arrayList.add(HttpUrl.photo(item.shop_pic.get(i)));
                    }
                    TaskBigImgActivity.start(mContext, position, arrayList);
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
        }


        MyListView myListView = helper.getView(R.id.myListView);
        if (type == 2) {
            if (item.commentlist != null && item.commentlist.size() > 0) {
                myListView.setVisibility(View.VISIBLE);
                MainPlAdapter plAdapter = new MainPlAdapter(mContext, item.commentlist, R.layout.item_main_pl);
                myListView.setAdapter(plAdapter);
                // The nested list is made non-pressable, disabled, non-focusable and non-clickable
                // so it does not take focus or touches away from the enclosing row.
                myListView.setPressed(false);
                myListView.setEnabled(false);
                myListView.setFocusable(false);
                myListView.setClickable(false);
            } else {
                myListView.setVisibility(View.GONE);
            }
        }
    }
}
