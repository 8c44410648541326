/*
 * Wraps the platform alert dialog, and its constructor and icon setter only pass through to the
 * base class.
 */
package com.example.ttparkingnative;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogCustom extends AlertDialog {

	 protected AlertDialogCustom(Context context) {
		
		super(context);
	}
	
	@Override
	public void setIcon(int resId) {
		super.setIcon(resId);
	}

}
