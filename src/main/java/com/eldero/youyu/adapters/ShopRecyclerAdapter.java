/*
 * Shows ShopBean shops in a RecyclerView, one item_shop_list row each, and opens
 * ShoppDetailActivity for the tapped shop. onCreateViewHolder inflates the row, and
 * ShopRecycleHolder looks up its views once. onBindViewHolder then fills those views from the bean
 * at that position and sets up the click. The list passed to the constructor is kept as is, so
 * getItemCount and each bind read the caller's current list.
 */
package com.eldero.youyu.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.views.gl.GlUtils;

import java.util.ArrayList;

public class ShopRecyclerAdapter<T> extends RecyclerView.Adapter<ShopRecyclerAdapter<T>.ShopRecycleHolder> {
    public Context mContext;
    /**
     * The constructor replaces this with the caller's list, which must not be null because
     * getItemCount calls size() on it.
     */
    public ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();

    public ShopRecyclerAdapter(Context context, ArrayList<ShopBean> list) {
        this.shopList = list;
        this.mContext = context;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ShopRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_shop_list, parent, false);
        ShopRecycleHolder myViewHolder = new ShopRecycleHolder(viewType, view);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    @Override
    public void onBindViewHolder(ShopRecycleHolder holder, int position) {
        // bean is final so the click listener can capture it. Each bind sets a new listener, so a
        // recycled row opens the shop it now shows.
        final ShopBean bean = shopList.get(position);
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mContext!=null){
                    // Passes id, name under the key title, discount under the key zhe, and city.
                    mContext.startActivity(new Intent(mContext, ShoppDetailActivity.class)
                            .putExtra("id", bean.id).putExtra("title", bean.name).putExtra("zhe", bean.discount)
                            .putExtra("city", bean.city));
                }
            }
        });
        GlUtils.loadAvatarGlide(HttpUrl.photo(bean.logo), R.drawable.default_image, holder.image);
        holder.name.setText(bean.name);
        // Makes the bar display-only, so touch can't change it; the same score is also printed as
        // text next to it.
        holder.stars.setIsIndicator(true);
        holder.stars.setRating(bean.score);
        holder.score.setText(bean.score + "");
        // The sales label wraps order_num, so a value of 12 shows as 销量12单.
        holder.sellnum.setText("销量" + bean.order_num + "单");
        holder.quan.setText(bean.circle);
        // distance must be a numeric string. Double.parseDouble throws NumberFormatException on
        // anything else and NullPointerException on null. FileUtils.formetDistance then formats
        // it, with 1 as its second argument.
        holder.distance.setText(FileUtils.formetDistance(Double.parseDouble(bean.distance), 1));

        // Each badge pair (an icon view and a text view) shows only when its flag is exactly "1";
        // null or any other value hides it with GONE. Both branches set visibility, because a
        // recycled row keeps the previous shop's state.
        if ("1".equals(bean.area_red)) {
            holder.nearbyredi.setVisibility(View.VISIBLE);
            holder.nearbyredt.setVisibility(View.VISIBLE);
        } else {
            holder.nearbyredi.setVisibility(View.GONE);
            holder.nearbyredt.setVisibility(View.GONE);
        }
        if ("1".equals(bean.shop_red)) {
            holder.shopredi.setVisibility(View.VISIBLE);
            holder.shopredt.setVisibility(View.VISIBLE);
        } else {
            holder.shopredi.setVisibility(View.GONE);
            holder.shopredt.setVisibility(View.GONE);
        }
        if ("1".equals(bean.is_discount)) {
            holder.shopzhei.setVisibility(View.VISIBLE);
            holder.shopzhet.setVisibility(View.VISIBLE);
        } else {
            holder.shopzhei.setVisibility(View.GONE);
            holder.shopzhet.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds the row views found once at creation, so each bind only sets values.
     */
    public class ShopRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout ll, itemClick;
        ImageView image;
        TextView name, score, sellnum, quan, distance;
        RatingBar stars;
        TextView shopredi, shopredt, shopzhei, shopzhet, nearbyredi, nearbyredt;

        public ShopRecycleHolder(int ViewType, View convertView) {
            super(convertView);
            getholder(ViewType, convertView);
        }

        /**
         * Each id must name a view of the cast type in item_shop_list, or the cast throws
         * ClassCastException.
         */
        public void getholder(int ViewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.shop_ll);
            image = (ImageView) convertView.findViewById(R.id.shop_image);
            name = (TextView) convertView.findViewById(R.id.shop_name);
            stars = (RatingBar) convertView.findViewById(R.id.shop_stars);
            score = (TextView) convertView.findViewById(R.id.shop_score);
            sellnum = (TextView) convertView.findViewById(R.id.shop_sellnum);
            quan = (TextView) convertView.findViewById(R.id.shop_quan);
            distance = (TextView) convertView.findViewById(R.id.shop_distance);

            shopredi = (TextView) convertView.findViewById(R.id.shop_shopredi);
            shopredt = (TextView) convertView.findViewById(R.id.shop_shopredt);
            shopzhei = (TextView) convertView.findViewById(R.id.shop_shopzhei);
            shopzhet = (TextView) convertView.findViewById(R.id.shop_shopzhet);
            nearbyredi = (TextView) convertView.findViewById(R.id.shop_nearbyredi);
            nearbyredt = (TextView) convertView.findViewById(R.id.shop_nearbyredt);

        }


    }

}
