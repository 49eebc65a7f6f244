/*
 * Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper), which
 * is served only for AndroidX: a RecyclerView adapter over a list, each row inflated from one layout
 * and filled by convert, with header and footer views, item and child clicks and a fade-in as rows
 * first show.
 */
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 0x00000001;
    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private boolean animate;
    private boolean firstOnly = true;
    private int lastAnimated = -1;
    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** Rows fade in as they first show (ALPHAIN is the one animation there is). */
    public void openLoadAnimation(int animationType) {
        animate = animationType == ALPHAIN;
    }

    /** Whether a row fades in only the first time its position shows, or each time. */
    public void isFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    public void addHeaderView(View header) {
        removeFromParent(header);
        headers.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        removeFromParent(footer);
        footers.add(footer);
        notifyDataSetChanged();
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public int getHeaderLayoutCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + mData.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each header and each footer is a row of its own with its own view type, so
        // getHeaderLayoutCount counts headers; the library instead wraps all headers in one
        // LinearLayout row and all footers in another, so its count is 0 or 1. Either way data
        // item n sits at position n plus that count: with two headers here, position 2 is item 0.
        if (position < headers.size()) {
            return HEADER_VIEW + position;
        }
        int footer = position - headers.size() - mData.size();
        return footer >= 0 ? FOOTER_VIEW + footer : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType >= FOOTER_VIEW) {
            view = footers.get(viewType - FOOTER_VIEW);
        } else if (viewType >= HEADER_VIEW) {
            view = headers.get(viewType - HEADER_VIEW);
        } else {
            view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == 0) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null && holder.getLayoutPosition() >= 0) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition() - headers.size());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) == 0) {
            convert(holder, mData.get(position - headers.size()));
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (animate && getItemViewType(position) == 0 && (!firstOnly || position > lastAnimated)) {
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
            lastAnimated = position;
        }
    }
}
