package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择城市: lists the cities, marks the one the caller passed as curSelCity (or curSelCityCode),
 * and returns the tapped one as city and cityCode with result code 1235.
 */
public class CityActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.city_current)
	TextView city_current;
	@ViewInject(R.id.city_list)
	ListView city_list;
	private String curSelCity, curSelCityCode;
	private ArrayList<String[]> cities = new ArrayList<String[]>();
	private CityAdapter adapter = new CityAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		curSelCity = getIntent().getStringExtra("curSelCity");
		curSelCityCode = getIntent().getStringExtra("curSelCityCode");
		titlebar_text.setText(CsUtil.getString(R.string.city_title));
		titlebar_left.setOnClickListener(this);
		city_current.setText(CsUtil.getString(R.string.city_current) + (TextUtils.isEmpty(curSelCity) ? "" : curSelCity));
		city_list.setAdapter(adapter);
		initCities();
	}

	private void initCities() {
		showLoading();
		OkUtil.postAsyn("http://www.shop-host.example/api/public/district", new HashMap<String, String>(), new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.city_error));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 1) {
						JSONArray data = json.optJSONArray("data");
						cities.clear();
						for (int i = 0; data != null && i < data.length(); i++) {
							JSONObject city = data.getJSONObject(i);
							cities.add(new String[]{city.optString("name"), city.optString("code")});
						}
						adapter.notifyDataSetChanged();
					} else if (!TextUtils.isEmpty(json.optString("msg"))) {
						ToastUtil.showToastN(json.optString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.city_error));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_left) {
			finish();
		}
	}

	private boolean isCurrent(String[] city) {
		return city[0].equals(curSelCity) || (!TextUtils.isEmpty(curSelCityCode) && city[1].equals(curSelCityCode));
	}

	public class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(CityActivity.this, R.layout.item_city, null);
			TextView name = (TextView) view.findViewById(R.id.item_city_name);
			TextView mark = (TextView) view.findViewById(R.id.item_city_mark);
			final String[] city = cities.get(position);
			name.setText(city[0]);
			name.setSelected(isCurrent(city));
			mark.setVisibility(isCurrent(city) ? View.VISIBLE : View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(1235, new Intent().putExtra("city", city[0]).putExtra("cityCode", city[1]));
					finish();
				}
			});
			return view;
		}
	}
}
