/*
 * Lets the user pick a nearby place and hands its name back to the calling screen. On create it
 * reads the service type from the launching intent and starts location tracking. The first
 * location fix stores the coordinate, stops tracking and runs the first nearby search, because
 * loadData reads latLng and that field is only assigned in the location callback. Results come
 * back through onGetPoiResult. There, the status set by onRefresh or onLoad decides whether the
 * shared pois list is replaced or extended, and the adapter then redraws from that same list.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.galveno.meetyou.adapter.PoiListAdapter;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.entity.PoiInfo;
import com.galveno.meetyou.tools.GPSLoc;
import com.galveno.meetyou.tools.PoiNearbySearchOption;
import com.galveno.meetyou.tools.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiListActivity extends Activity implements PoiSearch.OnGetPoiSearchResultListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * Each constant is a '$'-separated keyword group; the one passed in the "type" extra becomes
	 * the search query when the search box is empty.
	 */
	public static final String TYPE_STUDY="图书馆$咖啡";
	public static final String TYPE_AMUS="美食$娱乐$餐厅$酒吧$KTV";
	public static final String TYPE_OTHEER="全部";

	EditText ed_search;
	Button btn_search;
	
	private PoiSearch mPoiSearch = null;
	List<PoiInfo> pois = new ArrayList<PoiInfo>();
	AutoListView poiList;
	PoiListAdapter adapter = null;

	/**
	 * onRefresh and onLoad set status just before each search, and onGetPoiResult reads it to
	 * choose between replacing and appending.
	 */
	int status = REFRESH;// 默认是下拉刷新
	public static final int REFRESH = 0;// 刷新
	public static final int LOAD = 1;// 加载
	/**
	 * currIndex is the page number sent with each search: it is reset to 0 on refresh and
	 * incremented on each load-more.
	 */
	int currIndex = 0;

	String type;// 服务类型,包括 TYPE_STUDY,TYPE_AMUS,TYPE_OTHER
	GPSLoc gpsLoc;
	LatLng latLng;// 当前地点坐标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_search_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ed_search=(EditText) findViewById(R.id.et_search);
		btn_search=(Button) findViewById(R.id.btn_search);
		poiList = (AutoListView) findViewById(R.id.lv_poi);
		poiList.setOnRefreshListener(this);
		poiList.setOnLoadListener(this);
		poiList.setOnItemClickListener(new PoiItemOnClick());
		// The adapter wraps the same pois list, so changing pois and then calling
		// notifyDataSetChanged is enough to update the rows.
		adapter = new PoiListAdapter(this, pois);
		poiList.setAdapter(adapter);

		/**** 请求参数 ****/
		// 创建POI检索实例
		mPoiSearch = new PoiSearch();
		// 设置POI检索监听者
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// init starts location; the first search is triggered from the location callback, not from
		// here.
		init();
	}

	@Override
	protected void onDestroy() {
		// 还没定位到就离开时停止定位
		if (gpsLoc != null)
			gpsLoc.stop();
		super.onDestroy();
	}

	/**
	 * 初始化,取得服务类型,以及GPS定位
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		} else {
			type = TYPE_OTHEER;
		}

		StartGps();

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		PoiNearbySearchOption option = new PoiNearbySearchOption();
		String search=ed_search.getText().toString();
		// A blank box searches the type alone; otherwise the typed text is prepended, so text "x"
		// with type "a$b" gives the query "x$a$b".
		if("".equals(search.trim())){
			option.setQuery(type);
		}else{
			option.setQuery(search+'$' + type);
		}
		Log.i("type", option.getQuery());
		option.setScope("2");
		// latLng is null until the first location fix arrives.
		option.setLocation(latLng);
		option.setPage_num(currIndex);
		option.setRadius(2000);

		mPoiSearch.searchNearby(option);
	}

	@Override
	public void onGetPoiResult(List<PoiInfo> PoiInfos) {
		// REFRESH clears pois before adding the page; LOAD appends, so pages 0, 1, 2 accumulate in
		// order.
		switch (status) {
		case REFRESH:
			poiList.onRefreshComplete();
			pois.clear();
			pois.addAll(PoiInfos);
			break;
		case LOAD:
			poiList.onLoadComplete();
			pois.addAll(PoiInfos);
			break;
		default:
			break;
		}
		// This passes the size of the page just received, not the size of the whole list.
		poiList.setResultSize(PoiInfos.size());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoad() {
		currIndex++;
		status = LOAD;
		loadData();
	}

	@Override
	public void onRefresh() {
		currIndex = 0;
		status = REFRESH;
		loadData();
	}

	/**
	 * 开启GPS定位
	 */
	public void StartGps() {
		try {
			// Repeated calls reuse the existing GPSLoc rather than creating another listener.
			if (gpsLoc == null) {
				gpsLoc = new GPSLoc(this, new MyLocationListenner());
			}
			gpsLoc.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GPS获取当前位置监听器
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 获取GSP地理坐标并停止GPS服务
			Log.i("Gps", location.getLatitude() + ":" + location.getLongitude());
			latLng = new LatLng(location.getLatitude(), location.getLongitude());
			// Stopping after the first fix means only one automatic search runs per start.
			gpsLoc.stop();
			loadData();
		}
	}

	/**
	 * 列表点击事件监听器
	 */
	public class PoiItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions run one ahead of pois indexes, so position 1 maps to pois.get(0).
			PoiInfo poiInfo = pois.get(position - 1);
			Intent data = new Intent();
			data.putExtra("address", poiInfo.getName());
			// The caller receives result code 0 with the place name in the "address" extra.
			PoiListActivity.this.setResult(0, data);
			finish();
		}
	}
	public void btnOnClick(View v){
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_search:
			// The search button reruns the query as a refresh, so the typed text replaces the list
			// starting from page 0.
			onRefresh();
			break;
		default:
			break;
		}
	}
}
