/*
 * Lets the user pick a map point and send it as a location. Map clicks set point and place or move
 * a single marker. The send button falls back to the camera centre when no point was tapped, then
 * asks the map for a screenshot. The screenshot callback saves the image to the cache dir and
 * returns the file name, the typed address or the coordinates, and the latitude and longitude. The
 * MapView must receive each activity lifecycle call, as forwarded at the bottom.
 */
package com.galvanix.ichat.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.util.FileUtil;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 选择位置：点地图放标记（未点时取地图中心），发送时截图存入缓存目录，
 * 返回 "data" = {file, address, latitude, longitude}
 */
public class LocationChooseActivity extends Activity implements View.OnClickListener, AMap.OnMapClickListener,
		AMap.OnMapScreenShotListener {

	MapView mapView;
	AMap aMap;
	Marker marker;
	/**
	 * Null until the first map click or send press; onMapScreenShot relies on onClick having set
	 * it.
	 */
	LatLng point;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_choose);
		mapView = (MapView) findViewById(R.id.mapView);
		// Passes the saved state to the MapView so it can restore its own map state.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Starts at zoom level 14 over the map's default position.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		aMap.setOnMapClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.common_location);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);
		LinearLayout right = (LinearLayout) findViewById(R.id.title_right);
		right.setVisibility(View.VISIBLE);
		((TextView) right.findViewById(R.id.title_right_text)).setText(R.string.common_send);
		right.setOnClickListener(this);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		point = latLng;
		// Only one marker ever exists: the first click creates it and later clicks move it.
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location)));
		} else {
			marker.setPosition(latLng);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_right) {
			if (point == null) {
				// With no tap yet, the current camera centre becomes the point that is sent.
				point = aMap.getCameraPosition().target;
			}
			// The image arrives later in onMapScreenShot, which saves it and finishes the screen.
			aMap.getMapScreenShot(this);
		} else {
			finish();
		}
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// A null screenshot leaves the screen open with no result.
		if (bitmap == null) {
			return;
		}
		File file = FileUtil.saveFile(new File(Constant.CACHE_DIR, StringUtils.getUUID()), bitmap);
		String address = ((EditText) findViewById(R.id.address)).getText().toString().trim();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("file", file.getName());
		// A blank or whitespace-only address falls back to the coordinates, e.g. 31.23,121.47.
		data.put("address", address.length() > 0 ? address : point.latitude + "," + point.longitude);
		data.put("latitude", point.latitude);
		data.put("longitude", point.longitude);
		setResult(RESULT_OK, new Intent().putExtra("data", data));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
