/*
 * Shows one shared location on an AMap 2D map. It reads a JSON "data" extra with address, latitude
 * and longitude, shows the address as text, and puts a marker at the point. The MapView's
 * lifecycle calls are forwarded from each matching activity callback, which the map view needs in
 * order to create, resume, pause, save and release its state. The camera starts at zoom 14, and
 * once the map has loaded it is moved again to fit the point.
 */
package com.galvanix.ichat.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.galvanix.ichat.R;

public class MapViewActivity extends Activity implements View.OnClickListener, AMap.OnMapLoadedListener {
    /**
     * 定义地图
     */
    private AMap aMap;
    
    /**
     * 接收地图UI
     */
    private MapView mapView;

    Marker marker2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must receive onCreate before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initViews();
    }



    private void initViews() {

        // Sets the initial zoom before the marker is added; onMapLoaded moves the camera again
        // later.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        aMap.setOnMapLoadedListener(this);
        String data = getIntent().getStringExtra("data");
        /**
         * 修改标题
         */
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.common_location);
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);

        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        /**
         * 显示地址
         */

        ((TextView) findViewById(R.id.text)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text)).setText(JSON.parseObject(data).getString("address"));
        /**
         * 获取经纬度
         */
        double latitude = JSON.parseObject(data).getDoubleValue("latitude");
        double longitude = JSON.parseObject(data).getDoubleValue("longitude");

        LatLng latLng = new LatLng(latitude, longitude);
        /**
         * 设置marker位置新建一个markeroption
         */
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        /**
         * 设置mark图标
         */

        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
        aMap.addMarker(markerOption);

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

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        String data = getIntent().getStringExtra("data");
        double latitude = JSON.parseObject(data).getDoubleValue("latitude");
        double longitude = JSON.parseObject(data).getDoubleValue("longitude");
        LatLng latLng = new LatLng(latitude, longitude);
        // The bounds hold a single point, so fitting the camera to them centres the map on the
        // shared location with 10 pixels of padding.
        LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }
}
