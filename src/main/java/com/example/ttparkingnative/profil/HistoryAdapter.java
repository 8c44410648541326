/*
 * ListView adapter that shows History items as rows with street and city, date plus parking
 * duration, and price. Rows alternate between two view types by position parity. The odd-row
 * background is applied only when a row is inflated, and the view type keeps recycled rows from
 * crossing parities.
 */
package com.example.ttparkingnative.profil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ttparkingnative.R;

import java.util.ArrayList;

/**
 * 
 * ADAPTER FÜR DIE HISTORY LISTVIEW ELEMENTE
 *
 */
public class HistoryAdapter extends ArrayAdapter<History> {

	Context context;
	int textViewResourceId;
	ArrayList<History> items = null;
	private LayoutInflater mInflater;

	/**
	 *  WIRD AUSGEFÜHRT BEI DATA PARSING VON DER REQUEST SEITE
	 *  @param items (SERVER REPONSE)
	 */
	public HistoryAdapter(Context context, int textViewResourceId, ArrayList<History> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewResourceId = textViewResourceId;
		mInflater = LayoutInflater.from(getContext());
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Even positions are type 0 and odd positions are type 1, e.g. position 3 gives 1.
		// ListView only recycles a view into a row of the same type, so a reused row already has
		// the right background.
		if( ((position % 2)) == 0)
			return 0;
		else return 1;
	}	
	
	/**
	 * Erstellt items im Listview(hier benutzt für die History Liste)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	 {
	    // ERSTELLT ELEMENT ZEILE für position
	    History h = items.get(position);
	    int type = getItemViewType(position);
        System.out.println("ADAPTER "+position);
        if(convertView==null)
        {
        	// Inflated without a parent. Odd rows get a translucent white background, and even
        	// rows keep the layout default.
        	convertView = mInflater.inflate(R.layout.listviewhistory_item_row, null);
        	LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ListviewHistoryLayout);
        	
        	switch(type)
        	{
	        	case 1:
	        		layout.setBackgroundColor(0x55ffffff);
	        		break;
        	}
        }
	    
     // holt die views der zeile
	    TextView txtTitle = (TextView) convertView.findViewById(R.id.ListviewHistoryName); 
        TextView txtDate = (TextView) convertView.findViewById(R.id.ListviewHistoryDate); 
        TextView txtPrice = (TextView) convertView.findViewById(R.id.ListviewHistoryPrice); 
      
        // setzt item values
     
        txtTitle.setText(h.getStreet()+"\n"+h.getCity());
        
        // The time is treated as minutes: 135 gives "02" hours and "15" minutes, shown as 02h15m.
        int parkingTime = h.getTIme();
        String hours = String.format("%02d", parkingTime/60);
        String minutes = String.format("%02d", parkingTime%60);
        
       
        txtDate.setText(h.getDate()+"\n"+hours+"h"+minutes+"m");    

        txtPrice.setText(h.getPrice()+"EUR");    
        System.out.println("ADAPTER "+txtTitle);
         
		return convertView;
	}
}
