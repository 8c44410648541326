/*
 * Shows a fixed screen: the activity only inflates its layout when it is created and keeps no
 * state.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.os.Bundle;

public class AboutTTParkingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_ttparking);
	}

}
