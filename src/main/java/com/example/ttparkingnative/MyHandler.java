/*
 * Builds Parking objects from an XML feed as a SAX parser reports Marker elements. On each Marker
 * start tag, the attributes fill a new Parking, and its picture comes from the local cache or is
 * downloaded, scaled and cached. The matching end tag appends that Parking to the list. Because
 * downloads happen inside parsing, parsing must run off the Android main thread, which forbids
 * network access. After parsing, callers take the whole list or only the parkings whose city
 * contains a fixed name.
 */
package com.example.ttparkingnative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyHandler extends DefaultHandler {

	/**
	 * This holds the finished parkings in document order. It is created in the constructor and
	 * only appended to in endElement.
	 */
	private ArrayList<Parking> parkList = null;
	/**
	 * This is the parking built by the last Marker start tag. endElement adds this same reference,
	 * so every start tag must be followed by its end tag before the next Marker begins.
	 */
	private Parking park = null;
	Context con;
	public MyHandler(Context context){
		this.parkList = new ArrayList<Parking>();
		con= context;
	}
	
	public ArrayList<Parking> getParkingList(){
		return this.parkList;
	}
	
	/**
	 * This returns a new filtered list and leaves parkList unchanged. A Marker without a city
	 * attribute has a null city, and contains would then throw.
	 */
	public ArrayList<Parking> getParkingList2(){
		ArrayList<Parking> list1 = new ArrayList<Parking>();
		for(Parking par : this.parkList){
			if (par.getCity().contains("Maribor")) {
			list1.add(par );
			}
		}
		return list1;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Marker tags in any letter case are handled. Any other element is ignored on both start
		// and end.
		if (qName.equalsIgnoreCase("Marker")) { // Is it <Marker> ?
			String id = attributes.getValue("id");
			String name = attributes.getValue("name");
			String picture = attributes.getValue("picture");
			String openTime = attributes.getValue("open_time");
			String freePlaces = attributes.getValue("free_places");
			String copacity = attributes.getValue("capacity");
			String address = attributes.getValue("address");
			String city = attributes.getValue("city");
			String description = attributes.getValue("description");
			String openNumber1 = attributes.getValue("open_number_1");
			String openNumber2 = attributes.getValue("open_number_2");
			String closeNumber1 = attributes.getValue("close_number_1");
			String closeNumber2 = attributes.getValue("close_number_2");
			String price = attributes.getValue("price");

			// A missing or non-numeric lat, lng or id attribute throws here, which aborts the
			// whole parse. The earlier string attributes simply stay null when absent.
			double latitude = Double.parseDouble(attributes.getValue("lat"));
			double longitude = Double.parseDouble(attributes.getValue("lng"));
			this.park = new Parking();

			this.park.setPrice(price);
			// The timestamp records when the feed was parsed, not any time given by the feed.
			this.park.SetDateTime(getCurrentTimeStamp());
			this.park.setId(Integer.parseInt(id));
			this.park.setName(name);
			this.park.setPicture(picture);
			this.park.setOpenTime(openTime);
			this.park.setFreePlaces(freePlaces);
			this.park.setCopacity(copacity);
			this.park.setAddress(address);
			this.park.setCity(city);
			this.park.setDescription(description);
			this.park.setOpenNumber1(openNumber1);
			this.park.setOpenNumber2(openNumber2);
			this.park.setCloseNumber1(closeNumber1);
			this.park.setCloseNumber2(closeNumber2);
			this.park.setLatitude(latitude);
			this.park.setLongitude(longitude);
			
			// use the cached picture, otherwise download, scale and cache it
			Bitmap checkBitmap =MainActivity.readSdPicture(this.park.getPicture());
			if(checkBitmap == null){
				// A failed download passes null through createScaledBitmap, so nothing is cached
				// and the parking gets a null bitmap.
				checkBitmap = createScaledBitmap(getBitmapFromURL("http://www.carpark-info.example/images/" + this.park.getPicture()), true);
				if (checkBitmap != null) {
					MainActivity.saveBitmap(checkBitmap, this.park.getPicture());
				}
			}
			
			this.park.setImageBitmap(checkBitmap);
			if (parkList == null)
				parkList = new ArrayList<Parking>();
		}
	}
	
	/**
	 * Every picture is forced to 280×200 pixels whatever its aspect ratio, and a null source gives
	 * null instead of an exception.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, boolean filter){
        return (src != null) ? Bitmap.createScaledBitmap(src, 280, 200, filter) : null;
}
	
	/**
	 * The pattern gives a year-month-day, 24-hour clock string in the device's default time zone.
	 * A new formatter is made on each call.
	 */
	public static String  getCurrentTimeStamp(){
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String strDate = sdfDate.format(now);
		return strDate;
	}
	
	/**
	 * This returns null when an IOException occurs. BitmapFactory also returns null for a response
	 * that is not a decodable image, so callers must check for null either way.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
	    try {
	    	Log.e("src",src);
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	    	Log.e("Bitmap","returned");
	    } catch (IOException e) {
	        e.printStackTrace();
	        Log.e("Exception",e.getMessage());
	        return null;
	    }
	    return bitmap;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// This adds the parking built by the matching startElement. A Marker end tag with no start
		// tag before it would add null or a duplicate.
		if (qName.equalsIgnoreCase("Marker")) {
			this.parkList.add(park);
		}
	}

}
