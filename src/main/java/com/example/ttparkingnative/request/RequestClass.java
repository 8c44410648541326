/*
 * Performs the app's HTTP requests: it parses parking status and user balance from XML through
 * StatusHandler and BalanceHandler, and posts registration URLs. getBalance replaces bHandler, so
 * getBhandler reflects the latest balance request. requestStatus fills the parkingId and
 * paringTime that GetParkingId reads. Each request catches its errors and returns a fallback
 * value.
 */
package com.example.ttparkingnative.request;

import android.content.Context;

import com.example.ttparkingnative.Requests;
import com.example.ttparkingnative.status.ParkingStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

/**
 * KLASSE STELLT REQUEST DER APPLICATION DAR (ST,EX)
 *
 */
public class RequestClass {

	String parkingId;
	String parking;
	String transfered;
	String deposited;
	String parkingStatus;
	
	Boolean parked;
	Context context;
	
	BalanceHandler bHandler;
	
	public RequestClass(Context con)
	{
		bHandler = new BalanceHandler(context);
		context = con;
		parked = false;
	}
	
	public BalanceHandler getBhandler() {
		return bHandler;
	}

	public Boolean Parked()
	{
		return parked;
	}
	
	public String GetParkingId()
	{
		return parkingId;
	}

	long paringTime;
	private int getParkingStatus() {
		
		int status;
		if(parkingStatus == "parked")
			status = 1;
		else if(parkingStatus == "booked")
			status = 2;
		else if(parkingStatus == "free")
			status = 0;
		else status = 0;
		
		return status;
	}
	
	/**
	 *  Fragt den Parkstatus ab
	 *  return true wenn ParkingStatus.parkingId > 0
	 */
	public Boolean requestStatus()
	{
		// The result comes from the static ParkingStatus.parkingId, not from the parsed response;
		// this call only stores the parsed id and start time. Any network or parse error returns
		// false.
		Boolean b = false;
		try {
			String uri = Requests.getStatusParking(Requests.hash);
			URL webloc = new URL(uri);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	        SAXParser saxParser = saxParserFactory.newSAXParser();
	        StatusHandler rHandler = new StatusHandler(context);
	        InputStream in = webloc.openStream();
	        saxParser.parse(new InputSource(in), rHandler);
	        in.close();
	        
	        
	        parkingId = rHandler.getParkingId();
	        // getTimeStamp gives 0 when start_time is missing or not numeric.
	        paringTime = rHandler.getTimeStamp();
		
	        if(ParkingStatus.parkingId > 0)
				b = true;
			else b = false;
			}catch(Exception ex)
			{b = false;
				System.out.println("ERROR STATUS online"+ex.getMessage());}
		return b;
	}
	
	/**
	 * Requests data für balans
	 * request string: erforderlich um daten von $server zu bekommen(protokolle von requests)
	 */
	public String getBalance()
	{
		// Stays null if the request or parsing fails. If no Marker element arrives, the new
		// handler's default leaves it as "". deposited is taken from the same response.
		String balance = null;
		try {
			String uri = Requests.getUserBalance(Requests.hash);
			URL webloc = new URL(uri);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		    SAXParser saxParser = saxParserFactory.newSAXParser();
		    bHandler = new BalanceHandler(context);
		    InputStream in = webloc.openStream();
		    saxParser.parse(new InputSource(in), bHandler);
		    in.close();
		    
		    deposited = bHandler.getDeposited();
		    balance = bHandler.getBalance();
		    }catch(Exception ex){}
		
		return balance;
	}

	/**
	 * Joins the lines without separators, so a body with lines "a" and "b" becomes "ab". A read
	 * error keeps whatever was read before it.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
	    String rLine = "";
	    StringBuilder answer = new StringBuilder();
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

	    try {
			while ((rLine = rd.readLine()) != null) {
				  answer.append(rLine);
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return answer;
	}
	
	/**
	 * METHODE FÜR POST REQUESTS FÜR DIE REGISTRIERUNG
	 */
	public String register(String builder)
	{
		// builder is used as the full POST URL with no body. Any error returns the empty string,
		// and the connection manager is shut down after the body is read.
		String  requestString = "";

		 try {
	            DefaultHttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(builder);

	            HttpResponse response = httpclient.execute(httppost);
	            requestString = inputStreamToString(response.getEntity().getContent()).toString();
	            httpclient.getConnectionManager().shutdown();
	            System.out.println(requestString);
	        } catch (Exception e) {
	            System.out.println("registerRR error");
	          
	        }
		 return requestString;
		}
	
	
	
}
