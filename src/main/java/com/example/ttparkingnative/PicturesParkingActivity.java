/*
 * Shows a web page of parking pictures. It reads a parking id from the launching intent and loads
 * a page URL built from that id into a zoomable WebView.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class PicturesParkingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent t = getIntent();
		// An intent without an "id" extra falls back to 0, which is then sent as the parkingId in
		// the page request.
		int parkingId = t.getIntExtra("id", 0 ); 
		setContentView(R.layout.activity_pictures_parking);
		 WebView gWebView = (WebView) this.findViewById(R.id.WebviewParkingPicture);
		// Zoom and JavaScript-opened windows are set before loadUrl so they apply to the page as
		// it loads.
		gWebView.getSettings().setSupportZoom(true);  
		gWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
			gWebView.loadUrl("http://www.carpark-info.example/parkingImages.php?parkingId=" + parkingId);
	}
}
