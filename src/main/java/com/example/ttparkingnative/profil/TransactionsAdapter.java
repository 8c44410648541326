/*
 * ListView adapter for Transactions rows showing name, date, and price with two decimals and the
 * currency string. The row type combines position parity with the sign of the price. Background
 * and price colour are set once at inflation, and the four view types keep recycled rows
 * consistent.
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
 * ADAPTER FÜR DIE TRANSACTION LISTVIEW ELEMENTE
 *
 */
public class TransactionsAdapter extends ArrayAdapter<Transactions> {
	Context context;
	int textViewResourceId;
	ArrayList<Transactions> items = null;
	private LayoutInflater mInflater;

	/**
	 *  WIRD AUSGEFÜHRT BEI DATA PARSING VON DER REQUEST SEITE
	 *  @param items (SERVER REPONSE)
	 */
	public TransactionsAdapter(Context context, int textViewResourceId, ArrayList<Transactions> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewResourceId = textViewResourceId;
		mInflater = LayoutInflater.from(getContext());
	}
	
	@Override
	public int getViewTypeCount() {
		// Equals the four values, 0 to 3, that getItemViewType can return.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		int value = 0;
		try{
			// A comma is accepted as the decimal separator, so "-3,50" becomes -3.5. At an even
			// position that gives type 1, an odd position with 2.0 gives type 2, and odd with a
			// negative price gives 3. A null or unparseable price is caught and yields type 0.
			String rString = items.get(position).getPrice().replace(",", ".");
			double dPrice = Double.parseDouble(rString);
			
			if( ((position % 2)) == 0 && dPrice>=0)
				value = 0;
			else if( ((position % 2)) == 0 && dPrice<0)
				value = 1;
			else if( ((position % 2)) != 0 && dPrice>=0)
				value = 2;
			else value = 3;
		}catch(Exception ex)
		{}
		return value;
	}	
	
	/**
	 * Erstellt items im Listview(hier benutzt für die Transactions Liste)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	 {
	    // ERSTELLT ELEMENT ZEILE für position
	    Transactions h = items.get(position);
	    int type = getItemViewType(position);
 
        if(convertView==null)
        {
        	convertView = mInflater.inflate(R.layout.listviewhistory_item_row, null);
        	LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ListviewHistoryLayout);
        	TextView txtColor = (TextView) convertView.findViewById(R.id.ListviewHistoryPrice); 
			
        	// SETZT BACKGROUND- UND TEXTFARBE
        	switch(type)
        	{
	        	// Type 0 (even, non-negative) gets the translucent background and blue price text.
	        	// Type 1 (even, negative) gets the background only, type 2 (odd, non-negative)
	        	// gets blue text only, and type 3 keeps the layout defaults.
	        	case 0:
        			layout.setBackgroundColor(0x55ffffff);
        			txtColor.setTextColor(0xff3772a3);
        			break;
	        	case 1:
	        		layout.setBackgroundColor(0x55ffffff);
	        		break;
	        	case 2:
        			
        			txtColor.setTextColor(0xff3772a3);
        			break;
	        
        	}
        }
	    
     // SETZT VALUES
	    TextView txtTitle = (TextView) convertView.findViewById(R.id.ListviewHistoryName); 
        TextView txtDate = (TextView) convertView.findViewById(R.id.ListviewHistoryDate); 
        TextView txtPrice = (TextView) convertView.findViewById(R.id.ListviewHistoryPrice); 
      
        // setzt item values
     
        txtTitle.setText(h.getName());

        txtDate.setText(h.getDate());    

        // String.format uses the default locale, so "12,5" is shown as 12.50 or 12,50 followed by
        // the currency resource.
        String rString = h.getPrice().replace(",", ".");
		double dPrice = Double.parseDouble(rString);
        txtPrice.setText(String.format("%.2f", dPrice)+context.getString(R.string.currency));    

		return convertView;
	}
}
