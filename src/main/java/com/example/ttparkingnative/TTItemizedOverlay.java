/*
 * Shows parking markers on a Google map and opens a detail dialog when one is tapped. Markers are
 * added through addOverlay, which calls populate so the base class rereads size and createItem
 * from the private list. On a tap, the marker's id is looked up in the static Requests.parkings
 * list to pick a layout by price. Tapping the dialog's title text then starts ParkedActivity for
 * that parking.
 */
package com.example.ttparkingnative;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class TTItemizedOverlay extends ItemizedOverlay {
	
	private ArrayList<OverlayItemCustom> mOverlays = new ArrayList<OverlayItemCustom>();
	Context mContext;

    public TTItemizedOverlay(Drawable defaultMarker, Context context) {
  	  // boundCenterBottom anchors the bottom center of the marker image at the map point.
  	  super(boundCenterBottom(defaultMarker));
  	  mContext = context;
    }
	
    @Override
    protected OverlayItem createItem(int i) {
      return mOverlays.get(i);
    }

    @Override
    public int size() {
      return mOverlays.size();
    }	
    
    public void addOverlay(OverlayItemCustom overlay) {
  	  mOverlays.add(overlay);
  	  // populate must follow each add so that the base overlay learns the new count and item.
  	  this.populate();
   	}	

    @Override
    protected boolean onTap(int index) {
    	
    	OverlayItemCustom current = mOverlays.get(index);
    	
    	final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        double priceDouble = 0;
        int id = current.getId();
        
        
		for (Parking prk : Requests.parkings) {
			if(prk.getId() == id) {
				priceDouble = Double.parseDouble(prk.getPrice());
				break;
			}
		}
		
		// A price of exactly 0 selects the free layout, and so does the case where no parking
		// matched the id.
		if(priceDouble == 0){
			 dialog.setContentView(R.layout.map_dialog_layout_free);
		} else {
			dialog.setContentView(R.layout.map_dialog_layout);
		}

        
    	TextView txt = (TextView) dialog.findViewById(R.id.txtDetiles);
    	txt.setText(Html.fromHtml(current.getTitle()));
    	txt.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
		    	Intent intent = new Intent(mContext, ParkedActivity.class);
		    	intent.putExtra("ID_PARKING", id);
		    	intent.putExtra("ID_INTENT", 0);
		    	mContext.startActivity(intent);
		    }
		});
    	
    	ImageView img = (ImageView) dialog.findViewById(R.id.imgParking);
    	img.setImageDrawable(current.getIcon());
    	
        dialog.show();
    	
        return true;
    }
    
    public void openParking(View v) {
    	
    }
}
