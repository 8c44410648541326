package com.example.ttparkingnative.request;

import android.content.Context;

import com.example.ttparkingnative.Requests;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class RequestBalanceBackground {

	final Context context;
	
	public RequestBalanceBackground(Context con)
	{
		context = con;
	}

	/**
	 *  Das Runnable wird nur erstellt, nicht gestartet; return null
	 */
	public StatusHandler statusHandler()
	{
		
		StatusHandler rHandler = new StatusHandler(context);
		
		Runnable runnable = new Runnable() {
		@Override
		public void run() {

			try{
			String uri = Requests.getStatusParking(Requests.hash);
			URL webloc = new URL(uri);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	        SAXParser saxParser = saxParserFactory.newSAXParser();
	        saxParser.parse(new InputSource(webloc.openStream()), rHandler);
			}catch(Exception ex)
			{}
		}
		};
		return null;
		 
	}
	
}
