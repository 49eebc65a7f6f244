/*
 * Lets the user search places by keyword within a chosen city and hand one back as the picked
 * address. The search button, pull-to-refresh and load-more all call search, which sends an
 * asynchronous AMap POI query for the current page near the stored location. onPoiSearched then
 * fills startbeans, which the inner adapter renders row by row. The city can be switched through
 * CityActivity, whose result updates city and reruns the search. Tapping a row returns its
 * coordinates, city and title with result code 1236 and closes the screen.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class NearbyAddActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.nearby_edit)
    EditText nearby_edit;
    @ViewInject(R.id.nearby_city)
    TextView nearby_city;
    @ViewInject(R.id.nearby_search)
    TextView nearby_search;
    @ViewInject(R.id.nearby_empty)
    TextView nearby_empty;
    @ViewInject(R.id.nearby_recycler)
    RecyclerView nearby_recycler;
    @ViewInject(R.id.nearby_smart)
    SmartRefreshLayout nearby_smart;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    /**
     * Paging starts at 1. Pull-to-refresh resets it to 1 and load-more increments it; a failed
     * later page puts it back.
     * onPoiSearched empties the list only when a page-1 result arrives.
     */
    private int page = 1;
    /**
     * lat, lng and title are filled only when a row is tapped, right before they go into the
     * result intent; city starts from the launching intent and is the search scope.
     */
    private String lat, lng, city, title, cityCodeNew;
    /**
     * Backing list of the adapter, so adapter positions are indexes into it; it grows page by page
     * and is emptied only in onPoiSearched.
     */
    private ArrayList<PoiItem> startbeans=new ArrayList<>();
    AddressRecyclerAdapter adapter=new AddressRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbyadd);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        // A missing city extra leaves the label empty, and because onActivityResult needs a
        // non-empty current city, later city picks are then not applied.
        city = getIntent().getStringExtra("city");
        cityCodeNew = getIntent().getStringExtra("cityCode");
        initView();
    }

    private void initView() {
        titlebar_text.setText("地址");
        nearby_city.setText(city);

        titlebar_left.setOnClickListener(this);
        nearby_city.setOnClickListener(this);
        nearby_search.setOnClickListener(this);

        nearby_smart.setEnableHeaderTranslationContent(false);
        nearby_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts from page 1 so the old rows are dropped when the reply
                // arrives.
                page = 1;
                search();
            }
        });
        nearby_smart.setEnableLoadmore(true);
        nearby_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with page 2 shown, load-more asks for page 3; if that query fails,
                // onPoiSearched sets page back to 2 and the next load-more asks for 3 again.
                page++;
                search();
            }
        });

        nearby_recycler.setLayoutManager(new LinearLayoutManager(this));
        nearby_recycler.setAdapter(adapter);

        nearby_edit.addTextChangedListener(new EmojiTextWatcher(nearby_edit));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1235 is handled and requestCode is not checked.
        if (resultCode == 1235) {//城市地址返回
            String cityNew = data.getStringExtra("city");
            // cityCodeNew is taken even when the city below is not applied, and it is what the
            // next CityActivity launch receives as curSelCityCode.
            cityCodeNew = data.getStringExtra("cityCode");

            // The search reruns only when both names are non-empty and differ.
            if (!TextUtils.isEmpty(cityNew)&&!TextUtils.isEmpty(city)){
                if (!city.equals(cityNew)){
                    city = cityNew;
                    nearby_city.setText(city);
                    search();
                }
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        CsUtil.e("兴趣点搜索"+rCode);
        // The list is emptied for any page-1 reply, failed or not, so a failed refresh leaves the
        // list empty instead of showing old rows.
        if (page==1)startbeans.clear();
        // Only rCode 1000 adds results; a null or empty getPois() adds nothing but still closes
        // the spinners below.
        if (rCode == 1000) {
            ArrayList<PoiItem> pois = poiResult.getPois();
            if (pois!=null&&pois.size()>0) {
                //兴趣点
                startbeans.addAll(pois);
            }
            CsUtil.e("兴趣点搜索"+(pois==null?0:pois.size()));
        } else if (page > 1) {
            page--;
        }
        adapter.notifyDataSetChanged();
        // Both finish calls run on every reply because the same handler serves refresh and
        // load-more.
        nearby_smart.finishRefresh();
        nearby_smart.finishLoadmore();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    private void search() {
        final String name = nearby_edit.getText().toString();
        // A blank or whitespace-only keyword sends no query; the spinners are closed at once so
        // they do not wait for a reply that will never come.
        if (!TextUtils.isEmpty(name.trim())) {
            // The query is biased toward the stored location, whose keys NearbyRedActivity's
            // location listener writes; with nothing stored both default to "1", parsed as 1.0.
            String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
            String lng =SharedpUtil.getString(KeyBean.locationLng, "1");

            // Empty category and the current city as scope; the keyword is trimmed, so surrounding
            // spaces do not change the query.
            PoiSearch.Query query = new PoiSearch.Query(name.trim(), "", city);
            query.setLocation(new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng)));
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            query.setPageNum(page);// 设置查询页码
            // A new PoiSearch is built per call; its reply comes back through onPoiSearched on
            // this activity.
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } else {
            nearby_smart.finishRefresh();
            nearby_smart.finishLoadmore();
        }
    }

    @Override
    public void onClick(View v) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before every click is dispatched, including the back button.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.nearby_city:
                // Request code 1234 is sent, while onActivityResult keys only on resultCode 1235.
                startActivityForResult(new Intent(this, CityActivity.class).putExtra("curSelCity", nearby_city.getText().toString())
                        .putExtra("curSelCityCode", cityCodeNew), 1234);
                break;
            case R.id.nearby_search:
                search();
                break;
        }
    }

    /**
     * Adapter over the activity's startbeans list; every row uses one layout because
     * getItemViewType returns 0.
     */
    public class AddressRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {


        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_textview, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final PoiItem bean = startbeans.get(position);
            holder.name.setText(bean.getTitle());
            String address = bean.getSnippet();
            // Prefixes the district, then the city, when the snippet lacks them: snippet "Road 5",
            // district "D", city "C" gives "DRoad 5" and then "CDRoad 5".
            if (!address.contains(bean.getAdName())) {
                address = bean.getAdName() + address;
            }
            if (!address.contains(bean.getCityName())) {
                address = bean.getCityName() + address;
            }
            holder.add.setText(address);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
                    PopupUtil.closePopup();
                    // Coordinates become decimal strings by concatenation, so the caller gets
                    // String extras rather than doubles.
                    lat = bean.getLatLonPoint().getLatitude()+"";
                    lng = bean.getLatLonPoint().getLongitude()+"";
                    city = bean.getCityName();
                    title = bean.getTitle();

                    Intent intent=new Intent();
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    intent.putExtra("city", city);
                    intent.putExtra("title", title);
                    // The picked place goes back with result code 1236 and four String extras.
                    setResult(1236, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return startbeans.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        TextView name, dis, add;
        LinearLayout ll;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        /**
         * Looks up the row container, name, address and distance views once per holder so binding
         * need not search the layout again.
         */
        public void getholder(int viewType, View convertView) {
            ll = (LinearLayout) convertView.findViewById(R.id.address_ll);
            name = (TextView) convertView.findViewById(R.id.address_name);
            add = (TextView) convertView.findViewById(R.id.address_add);
            dis = (TextView) convertView.findViewById(R.id.address_distance);
        }
    }
}
