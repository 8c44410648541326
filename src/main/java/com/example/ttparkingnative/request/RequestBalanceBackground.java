/*
 * Fetches the parking status XML into a StatusHandler on a separate thread and returns that
 * handler to the caller.
 */
package com.example.ttparkingnative.request;

import android.content.Context;

import com.example.ttparkingnative.Requests;

import java.io.InputStream;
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
	 *  Fragt den Parkstatus im Hintergrund ab; return der Handler, den die Anfrage füllt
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
	        InputStream in = webloc.openStream();
	        saxParser.parse(new InputSource(in), rHandler);
	        in.close();
			}catch(Exception ex)
			{}
		}
		};
		Thread thread = new Thread(null, runnable, "runStatus");
		thread.start();
		try {
			// join blocks the caller until the request ends. Errors inside run are swallowed, and
			// an interrupt returns early. In either case the handler may still hold its empty
			// default strings.
			thread.join();
		} catch (InterruptedException e) {
		}
		return rHandler;
		 
	}
	
}
