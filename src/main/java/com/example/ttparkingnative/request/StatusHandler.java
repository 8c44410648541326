/*
 * SAX handler that keeps the parkingStatus, parkingId and start_time attributes of the Marker
 * element. It exposes them as a status code, an id string and a numeric timestamp. If several
 * Marker elements arrive, the last one wins.
 */
package com.example.ttparkingnative.request;

import android.content.Context;

import com.example.ttparkingnative.status.ParkingStatus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatusHandler extends DefaultHandler{

	String parkingStatus = "";
	String parkingId = "";
	String startTime = "";

	Context con;
	
	public StatusHandler(Context context)
	{
		con = context;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
	{	
		super.startElement(uri, localName, qName, attributes);
		if(qName.equalsIgnoreCase("Marker"))
		{
			String status = attributes.getValue("parkingStatus");
			String id = attributes.getValue("parkingId");
			String time = attributes.getValue("start_time");
			
			parkingStatus = status;
			 parkingId =  id;
			 startTime = time;
			
		}
	}
	public int getParkingStatus()
	{
		int i;
		System.out.println("---------------------------------------------------------");
		System.out.println("STATUS HANDLER whatIS:"+parkingStatus);
		System.out.println("Parking status: "+ParkingStatus.parkingStatus+" Parking id: "+ParkingStatus.parkingId);
		System.out.println("---------------------------------------------------------");
		System.out.println("online parked "+parkingStatus);
		// Substring checks run in this order: a status containing "parked" gives 1, one containing
		// "booked" gives 2, and "free" or anything else gives 0.
		if(parkingStatus.contains("parked"))
		{
			System.out.println("online parked 1");
			i = 1;	
		}
		else if(parkingStatus.contains("booked"))
		{	
			System.out.println("-----------------------return2---------------------------------");
			i = 2;	
		}
		else if(parkingStatus.contains("free"))
		{
			i = 0;
		}
		else{ i = 0;
		 System.out.println("-----------------------return0---------------------------------");
		}
		return i;
	}
	
	public String getParkingId()
	{
		return this.parkingId;
	}
	
	public long getTimeStamp() {
		
		long l = 0;
		try{
		 // "1700" parses to 1700, while a missing or non-numeric start_time is caught and gives 0.
		 l = Long.valueOf(startTime);
		}catch(Exception ex){}
		
		return l;
	}
	
}
