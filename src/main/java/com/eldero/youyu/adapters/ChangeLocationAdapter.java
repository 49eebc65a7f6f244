/*
 * Feeds a RecyclerView with ChangeLocation entries, each row showing the entry's name and address
 * in gaode_item_layout. Callers register a RecOnitem listener, then pass a list through setdata,
 * which swaps in that list and redraws every row. Tapping a row reports that row's position to the
 * listener.
 */
package com.eldero.youyu.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.ChangeLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 更改地址对应的适配器
 *
 */
public class ChangeLocationAdapter extends RecyclerView.Adapter<ChangeLocationAdapter.ChangeLocationHolder>{
	List<ChangeLocation> list = new ArrayList<ChangeLocation>();
	private ChangeLocationHolder changeHoder;
	Context context;
	public ChangeLocationAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps a reference to the passed list instead of copying it, so later edits to that list
	 * appear only after another setdata or notify call. When a different list is passed, the old
	 * one is cleared before being replaced.
	 */
	public void setdata(List<ChangeLocation> list){
		if (this.list != list) {
			this.list.clear();
		}
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	RecOnitem recOnitem;
	
	public void setOnItemListener(RecOnitem recOnitem) {
		this.recOnitem=recOnitem;
	}
	
	@Override
	public ChangeLocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		changeHoder = new ChangeLocationHolder(LayoutInflater.from(context).inflate(R.layout.gaode_item_layout, null));
		return changeHoder;
	}

	@Override
	public void onBindViewHolder(ChangeLocationHolder holder, final int position) {
		holder.poi_field_id.setText(list.get(position).name);
		holder.poi_value_id.setText(list.get(position).address);
		
		// The position is fixed when the row is bound, and recOnitem has to be set through
		// setOnItemListener before any row is tapped.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recOnitem.OnChangeLocationClick(position);
			}
		});
	}


	
	class ChangeLocationHolder extends RecyclerView.ViewHolder{

		ImageView iv_nearyby_layer;
		TextView poi_field_id;
		TextView poi_value_id;

		public ChangeLocationHolder(View itemView) {
			super(itemView);
			iv_nearyby_layer = (ImageView) itemView.findViewById(R.id.iv_nearyby_layer);
			poi_field_id = (TextView) itemView.findViewById(R.id.poi_field_id);
			poi_value_id = (TextView) itemView.findViewById(R.id.poi_value_id);
		}
	}
	
	//做点击事件的回调
	public interface RecOnitem{
		void OnChangeLocationClick(int position);
	}

}
