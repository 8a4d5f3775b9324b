/*
 * Shows a Baidu map of the activity passed in from ActSelActivity, with a marker and name label at
 * each member's reported position, plus the device's own location. onCreate requires that
 * ActEntity extra and otherwise finishes at once. initData then starts GPSLoc, binds the map and
 * gets the positions. They are either taken from this screen's own DATA extra or fetched by
 * activity id on a worker thread and posted to the handler. The handler draws them and centres on
 * the first one. If none came back, it sets isLoc, so the next location fix centres the map on the
 * user. Each fix also refreshes currentLat, which locMe uses.
 */
package com.galveno.meetyou.me.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.GpsEntity;
import com.galveno.meetyou.tools.GPSLoc;
import com.galveno.meetyou.tools.MyMethod;

import java.util.ArrayList;
import java.util.List;

public class ShowRoadActivity extends Activity{

	private final String TAG = ShowRoadActivity.class.getName();
	
	/**
	 * Key for an optional list of GpsEntity; when present, initData draws it directly instead of
	 * fetching.
	 */
	private static final String DATA = "SHOW_ROAD_DATA";
	private static final int ADD_OVERLAY = 101;

	Context context;
	MapView mMapView;
	BaiduMap mBaiduMap;
	
	GPSLoc gpsLoc;
	LatLng currentLat;
	/**
	 * Set by the handler when the fetch returned no positions; the next location callback clears
	 * it and centres on the user once.
	 */
	boolean isLoc = false;
	
	ActEntity currentEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SDKInitializer has to run before setContentView inflates the layout's MapView.
		SDKInitializer.initialize(getApplicationContext());
		Log.i(TAG, "on create");
		setContentView(R.layout.info_control_loc);
		Intent intent = getIntent();
		if (intent.hasExtra(ActSelActivity.DATA)) {
			currentEntity = (ActEntity) intent.getExtras().get(ActSelActivity.DATA);
		}else {
			finish();
			// 没有活动可查，地图和定位都不启动
			return;
		}
		initData();
	}

	private void initData() {
		context = this;
		gpsLoc = new GPSLoc(context, new MyLocationListenner());
		gpsLoc.start();
		
		getView();
		setView();
		
		// Positions passed in are drawn at once but the camera is left where it is; only the
		// fetched path below moves it.
		if (getIntent().hasExtra(DATA)) {
			List<GpsEntity> gpsEntities = (List<GpsEntity>) getIntent().getSerializableExtra(DATA);
			setOverlay(gpsEntities);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					// The fetch runs off the main thread. A null result is only logged, so the map
					// gets no markers and isLoc stays false.
					List<GpsEntity> gpsEntities = MyMethod.getGps(currentEntity.getId());
					if (gpsEntities == null) {
						Log.e(TAG, "gps is null");
					}else {
						Message msg = new Message();
						msg.what = ADD_OVERLAY;
						msg.obj = gpsEntities;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}

	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_OVERLAY:
				Log.i(TAG, "ADD OVERLAY");
				List<GpsEntity> gpsEntities = (List<GpsEntity>) msg.obj;
				// An empty list draws nothing and hands centring to the next location fix through
				// isLoc.
				if (gpsEntities.size() <= 0) {
					Log.w(TAG, "did not find any gps location");
					isLoc = true;
				} else {
					setOverlay(gpsEntities);
					// Centres on the first entry; with three positions, the camera targets index
					// 0.
					LatLng latLng = new LatLng(gpsEntities.get(0).getLatitude(),gpsEntities.get(0).getLongitude());
					locLocation(latLng);
					Log.i(TAG, "ADD OVERLAY "+gpsEntities.size()+" SUCCESSFUL");
				}
				break;
			default:
				break;
			}

		}
	};

	private void getView() {
		mMapView = (MapView) findViewById(R.id.bmv_map);
	}

	private void setView() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setTrafficEnabled(true);
	}

	private void locLocation(LatLng latLng) {
		// Builds a status aimed at latLng at zoom 100 and applies it with setMapStatus, so the
		// camera jumps rather than animates.
		MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(100)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * Public with a View parameter, the signature Android uses for click handlers. It does nothing
	 * until a first fix has set currentLat.
	 */
	public void locMe(View view) {
		if (currentLat != null) {
			locLocation(currentLat);
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Every fix re-enables the location layer, replaces the location data and rebuilds
				// the marker config, with the direction fixed at 0.
				mBaiduMap.setMyLocationEnabled(true);
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(0).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.gps0164);
				MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				MyLocationConfiguration config = new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker);
				mBaiduMap.setMyLocationConfigeration(config);
				currentLat = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Consumes the flag, so only the first fix after an empty fetch moves the camera.
				if (isLoc) {
					isLoc = false;
					locLocation(currentLat);
				}
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Each entity adds two overlays at the same point: an icon marker and a text label with its
	 * user's name.
	 */
	private void addOverlay(GpsEntity gpsEntity) {
		// 定义Maker坐标点

		LatLng point = new LatLng(gpsEntity.getLatitude(), gpsEntity.getLongitude());
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.gps0164);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		// Colours are ARGB: the background is partly transparent yellow and the text opaque
		// magenta.
		OverlayOptions textOption = new TextOptions().bgColor(0xAAFFFF00)
				.fontSize(24).fontColor(0xFFFF00FF).text(gpsEntity.getUser().getName())
				.position(point);
		// 在地图上添加该文字对象并显示
		mBaiduMap.addOverlay(textOption);
	}

	/**
	 * Builds a fixed list of six named GpsEntity points.
	 */
	public List<GpsEntity> getTestPeo() {
		List<GpsEntity> gpsEntities = new ArrayList<>();
		gpsEntities.add(new GpsEntity("Tom", 24.610512, 118.091835));
		gpsEntities.add(new GpsEntity("Joy", 24.610766, 118.091332));
		gpsEntities.add(new GpsEntity("Linda", 24.610963, 118.090838));
		gpsEntities.add(new GpsEntity("Tony", 24.611284, 118.092374));
		gpsEntities.add(new GpsEntity("Felix", 24.612006, 118.092284));
		gpsEntities.add(new GpsEntity("Michele", 24.612130, 118.091574));
		return gpsEntities;
	}

	/**
	 * Draws the entities in list order; an empty list draws nothing.
	 */
	public void setOverlay(List<GpsEntity> gpsEntities) {
		int peoSize = gpsEntities.size();
		for (int i = 0; i < peoSize; i++) {
			addOverlay(gpsEntities.get(i));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Opened without an activity, onCreate returned before initData started anything.
		if (gpsLoc == null)
			return;
		// Location updates stop before the map view is destroyed, because the listener writes to
		// mBaiduMap.
		gpsLoc.stop();
		// 释放地图
		mMapView.onDestroy();
	}

}
