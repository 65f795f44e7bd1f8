/*
 * Shows a bundled HTML map page in a WebView with JavaScript enabled, and passes the first
 * location fix it receives to the page's initMap function. The context-only constructor also reads
 * the last known location from the best enabled fine-accuracy provider into mostRecentLocation.
 * Fixes arrive through the LocationListener callbacks, and only onLocationChanged acts on them.
 */
package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dradetro.school.app.R;
import com.dradetro.school.app.util.SLog;

public class MapView extends LinearLayout implements LocationListener{
	private WebView schoolView;      
    // 最近一次的 GPS 定位
    private Location mostRecentLocation = null;   
	private static final String MAP_URL = "file:///android_asset/map.html";
	private boolean webviewReady = false;
	private double lat = 0;
	private double lon = 0;
	private LocationManager locationManager;
	/**
	 * Turns true after the first initMap call, so later fixes only update lat and lon.
	 */
	private boolean flag = false;
	public MapView(Context context) {
		super(context);
		initView(context);
		getLocation();
	}
	
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		  SLog.e("Run12");
	       
          SLog.e("Run123");
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.view_map, this, true);
		schoolView = (WebView) view.findViewById(R.id.schoolView);
		schoolView.getSettings().setJavaScriptEnabled(true);
		schoolView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url)
			  {
			    // Set once the page has finished loading.
			    webviewReady = true;
			    System.out.println("webviewReady");
			  }
		});
		schoolView.loadUrl(MAP_URL);
	}
	private void getLocation(){
        			  // Asks for the best enabled provider with fine accuracy and reads its last
        			  // known fix. When no provider qualifies, the fix stays null rather than
        			  // calling getLastKnownLocation with null. Only the context-only constructor
        			  // calls this.
        			  locationManager = (LocationManager)(getContext().getSystemService(Context.LOCATION_SERVICE));  
	  
        			  // 創建查詢條件物件  
	  
        			  Criteria criteria = new Criteria();  
	  
        			  // 較高的精確度  
	  
        			  criteria.setAccuracy(Criteria.ACCURACY_FINE);  
	  
        			  // 取得GPS最棒的定位提供者  
        			  String bestProvider = locationManager.getBestProvider(criteria, true);  
	  
        			  // 使用getLastKnownLocation方法取得GPS資訊  
		  
        			  mostRecentLocation = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
	}
	@Override
	public void onLocationChanged(Location location) {
		  System.out.println("111111111");
        				   //			紀錄上次定位的結果  
		
        				 if (location!= null) {  
		
        				    // Coordinates are kept for every non-null fix, even after the map has
        				    // been initialised.
        				    lat = location.getLatitude();
        				    lon = location.getLongitude();
		
        				        System.out.println("lat:" + lat + " lon:" + lon);
        				        // 只在第一次定位時初始化地圖
        				        if(flag==false){
        							// Builds the script from the raw doubles. For example, a fix
        							// at 25.03, 121.56 gives javascript:initMap(25.03,121.56).
        							String cmd = "javascript:initMap("+location.getLatitude()+","+location.getLongitude()+")";
        							schoolView.loadUrl(cmd);
        							flag = true;
        				      	 }
        				      	   }  
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
