/*
 * Binds a list of Parking objects to list rows using one of two row layouts, chosen by whether the
 * parking's price string parses to zero. The view-type methods tell the list which layout a
 * recycled row has, so getView inflates only when no row is recycled and then fills the same named
 * views in either layout. Each row shows name, HTML-formatted details, last-update time, picture
 * and distance. The row's widgets are tagged with the parking id so code reading the tags can find
 * the parking.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AllParkingAdapter extends ArrayAdapter<Parking> {

	Context context;

	int textViewResourceId;

ArrayList<Parking> items = new ArrayList<Parking>();
private Activity activity;

public ImageLoader imageLoader;
private LayoutInflater mInflater; 

	public AllParkingAdapter(Context context, int textViewResourceId,
			ArrayList<Parking> item) {
		super(context, textViewResourceId, item);

		this.textViewResourceId = textViewResourceId;
		this.context = context;
		this.items = item;
		mInflater = LayoutInflater.from(getContext()); 

	
	}
	static class ParkingHolder{
		TextView txtName1;
		TextView txtViewDistance;
		TextView txtDetile1;
		TextView txtUpdate;
		ImageView image1;
		Button buttonOpen;
	}
	
	static class ParkingHolderFree{
		TextView txtName1;
		TextView txtViewDistance;
		TextView txtDetile1;
		TextView txtUpdate;
		ImageView image1;
		Button buttonOpen;
	}
	
	
     /**
      * This must match the two cases returned by getItemViewType, because the list keeps a
      * separate pool of recycled rows for each type.
      */
     public int getViewTypeCount() { 
    	return 2;
    	} 
    
     // free parkings (price 0) use their own row layout
     public int getItemViewType(int position) { 
		// The price is stored as a string, so a null or non-numeric price throws here and again in
		// getView. Type 0 selects the free layout, and any non-zero value, negative included,
		// selects type 1.
		return ((Double.parseDouble(items.get(position).getPrice())) == 0) ? 0 : 1; 
    	} 

	/**
	 * The row is chosen again by price on every call, and any recycled convertView already has the
	 * matching layout because its type was reported.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Parking p = items.get(position);
		int type = getItemViewType(position);
		System.out.println("getView " + position + " " + convertView + " type = " + type);
		
		// Only null convertView is inflated. A recycled view is reused as it is and all of its
		// fields are overwritten below, so every field must be set on each call.
		if (convertView == null) {
		    // inflate a new view
			 switch (type) { 
			 
             case 0: 
            	convertView = mInflater.inflate(R.layout.listview_item_row_free, null);
                 break; 
             
             case 1: 
            	convertView = mInflater.inflate(R.layout.listview_item_row, null);
                 break; 
			 }
		}
		// Both layouts have to define all of these ids. A missing id gives null here and a
		// NullPointerException when the text or tag is set.
		TextView txtName1 = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtDetile1 =(TextView) convertView.findViewById(R.id.txtDetiles);
		ImageView image1 = (ImageView) convertView.findViewById(R.id.imgParking);
		TextView txtViewDistance = (TextView) convertView.findViewById(R.id.txtDistance);
		TextView txtUpdate = (TextView) convertView.findViewById(R.id.txtUpdate);
		Button buttonOpen = (Button) convertView.findViewById(R.id.btn_open);
		Button buttonBook = (Button) convertView.findViewById(R.id.btn_book);
		
		txtName1.setText(p.getName());
		String description="";
		// A zero price shows a "free" label instead of an amount. A negative price matches neither
		// branch and leaves the description empty.
		if(Double.parseDouble(p.getPrice()) == 0){
		description = p.getAddress() + "<br />" + "Free Places: "
				+ p.getFreePlaces() + "<br />" + "Opened: "
				+ p.getOpenTime() + "<br />" + "Price: <font color='#00bfff'>Parking is free";
		}
		// For a price string of "0.5", String.format gives "0.50", which is shown in the orange
		// font with the per-15-minute unit.
		if (Double.parseDouble(p.getPrice()) > 0) {
			description = p.getAddress() + "<br />" + "Free Places: "
					+ p.getFreePlaces() + "<br />" + "Opened: "
					+ p.getOpenTime() + "<br />" + "Price: <font color='#F88017'>"
					+ String.format("%.2f",Double.parseDouble(p.getPrice())) + "</font> \u20ac/15 min";
		}


		txtDetile1.setText(Html.fromHtml(description));
		txtDetile1.setTag(p.getId());
		txtUpdate.setText("Last updated: " + p.GetDateTime());
		image1.setImageBitmap(p.getImageBitmap());
		image1.setTag(p.getId());
		// Distances over 1000 are shown in km. Dividing by 1000, multiplying by 10, rounding and
		// dividing by 10.0 keeps one decimal. Distances of 1000 or less are cut to a whole number
		// of metres.
		if (p.getDistance() > 1000) {
			double r = Math.round((p.getDistance() / 1000) * 10) / 10.0;
			txtViewDistance.setText(String.valueOf(r) + " km");
		} else {
			txtViewDistance.setText(String.valueOf((int) p.getDistance()) + " m");
		}
		
		// The buttons carry the parking id in their tags, so whatever handles a click can tell
		// which parking the row belongs to.
		buttonOpen.setTag(p.getId());
		buttonBook.setTag(p.getId());
		return convertView;
	}

}
