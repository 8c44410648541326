/*
 * Shows one parking lot's details and drives the user's park, book and pay cycle for it. The lot
 * is chosen by an id from the launching intent, looked up in the shared Requests.parkings list,
 * and drawn by setGraphics, which ends in CheckParkingStatus. The user's state lives in the static
 * ParkingStatus fields: 0 not parked, 1 parked, 2 booked, plus the parking id and a start time in
 * ms. Gate and booking actions change that state in one of two ways: with a network, a background
 * HTTP POST followed by a server status refresh; without one, a phone call or SMS followed by a
 * local update. CheckParkingStatus then turns the state into visible layouts, the running timer
 * and a balance refresh. GPS and the accelerometer and magnetometer feed the distance text, the
 * address line and a compass arrow; non-zero states are saved to the "SavedParking" preferences on
 * pause and on back.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ttparkingnative.request.BalanceHandler;
import com.example.ttparkingnative.request.RequestClass;
import com.example.ttparkingnative.request.StatusHandler;
import com.example.ttparkingnative.status.ParkingStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class ParkedActivity extends Activity{
	/**
	 * Shared between the methods that show a progress dialog and StopDialog, which dismisses
	 * whatever is stored here.
	 */
	private ProgressDialog m_ProgressDialog = null; 

	
	
	/**
	 * Replaced in onCreate by the Requests.parkings entry whose id matches the intent; its price
	 * and phone numbers drive every gate, booking and fee computation.
	 */
	Parking parkingClass;
	/**
	 * Target of the distance text and compass bearing; stays null until setGraphics runs for a
	 * matched parking.
	 */
	Location parkLocation;
	
	/**
	 * True when the preferences hold the registration key; OpenGateClick and BookClick do nothing
	 * while it is false.
	 */
	boolean isRegistered = false;
	
	long startTime = 0;
	long elapsedTime = 0;

	/**
	 * Holds the saved status, id and time, plus the last fetched balance that Timer_Tick reads.
	 */
	SharedPreferences settings;
	
	/**
	 * Its location field may be null until a fix arrives, which the distance, address and arrow
	 * code check before use.
	 */
	GPSTracker gps;
	private SensorManager sensorManager;
	Sensor accelerometer,magnetometer;
	SensorEventListener magnetListener;
	Arrow arrow;
	double compassLocationHeading = 0;
	
	TextView textViewBalance,textViewAddress,textViewDistance;
	
	LinearLayout parkedTimeLayout;
	
	/**
	 * stopTimer cancels and nulls this so startTimer builds a new one, because a cancelled Timer
	 * accepts no more tasks.
	 */
	Timer timer;
	String opengateNumber1,opengateNumber2;
	String closeNumber1,closeNumber2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parked);

		// Fills the shared list from the local database when it is empty; it must run before the
		// lookup loop below, which would otherwise find nothing.
		MemoryCheckParkings();
		
		 // CheckParkingStatus, reached through setGraphics, uses settings, so it has to be
		 // assigned before the lookup loop.
		 settings = getSharedPreferences("SavedParking", MODE_PRIVATE);
		 
		 if (settings.contains(getString(R.string.eng_main_registrtion))){isRegistered=true;}
		
		// 0-ni parkiran 1-parkiran 2-rezerviran
		System.out.println("---------------------------------------------------------");
		System.out.println("Parking Activity CREATING"+ParkingStatus.parkingStatus);
		System.out.println("Parking status: "+ParkingStatus.parkingStatus+" Parking id: "+ParkingStatus.parkingId);
		System.out.println("---------------------------------------------------------");
		
		// Keeps parkingClass non-null if no parking in the list has the intent's id.
		parkingClass = new Parking();
		timer=new Timer();
		parkLocation=null;
		
		System.out.println("//Initialize UIelements");
		textViewBalance=(TextView)findViewById(R.id.txtUserBalance);
		textViewAddress=(TextView)findViewById(R.id.txtCurrentAddress);
		textViewDistance =(TextView)findViewById(R.id.txtParkingDistance);
		parkedTimeLayout = (LinearLayout)findViewById(R.id.parked_time_layout);
		
		// The arrow view goes into the layout container; the sensor listener later sets its
		// direction.
		arrow= new Arrow(this);
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.imgParkingArrow);
		lay.addView(arrow);
		Button btnSettings = (Button)findViewById(R.id.btnSettings);
		// Lets the settings button open settings_menu as a context menu, by long press or through
		// AboutClicked.
		registerForContextMenu(btnSettings);
		
		//Initialize GPS and gps parking address showing
		setGpsCompass();
		
		
		//Get Data From intent
		System.out.println("//Initialize Intent");
		
		Intent intent = getIntent();
		// A missing extra gives 0; the id is copied into ParkingStatus.parkingId at once, so later
		// gate and booking requests target this parking.
		int parkingId=intent.getIntExtra("ID_PARKING",0);
		ParkingStatus.parkingId=parkingId;
		System.out.println("---------------------------------------------------------");
		System.out.println("Parking Activity Parking id: ="+parkingId);
		System.out.println("Parking status: "+ParkingStatus.parkingStatus+" Parking id: "+ParkingStatus.parkingId);
		System.out.println("---------------------------------------------------------");
		
		// Every entry is checked; if ids repeat, the last match wins for both parkingClass and the
		// drawn graphics.
		for (Parking park : Requests.parkings){
			if (park.getId()==parkingId)
			{
				System.out.println("-----"+parkingId);
				parkingClass = park;
				setGraphics(park);
				
			}
			
		}
		
		System.out.println("on create metoda");
		
		// 0 or missing means no action, 1 runs the gate action and 2 the booking action, after the
		// lookup so they use the matched parking's numbers.
		int checkIntent=intent.getIntExtra("ID_INTENT",0);
		//0-nič
		//1-gate
		//2-book
		System.out.println("---------------------------------------------------------");
		System.out.println("Parking Activity INTENT ID_INTENT: "+checkIntent);
		System.out.println("Parking status: "+ParkingStatus.parkingStatus+" Parking id: "+ParkingStatus.parkingId);
		System.out.println("---------------------------------------------------------");
		
		switch (checkIntent)
		{
		case 1:
			openGateMethod();
			break;
		case 2:
			BookMethod();
			break;
		}
		
	}
	
	/**
	 * Creates the GPS tracker and the compass listener; must run before setGraphics, which reads
	 * gps.location, and before onPause and onResume, which use gps and sensorManager.
	 */
	private void setGpsCompass(){
		// Locate position of GPS and set TXT address
		
		System.out.println("//Initialize gps compass");
		// Each new fix refreshes the address on a background thread and, once parkLocation is
		// known, the distance text.
		gps = new GPSTracker(this){
			  @Override 
			  public void onLocationChanged(Location location) {
				  super.onLocationChanged(location);
		    
	            if(location != null){
	            	getAddressBG();
	            	
	            	if(parkLocation != null){
	            		// Above 1000 m the distance shows in km with one decimal: 2345 m gives
	            		// 2345/1000*10 = 23.45, rounded to 23, shown as 2.3 km; up to 1000 m it
	            		// shows truncated whole metres, so 812.7 m shows 812 m.
	            		if(location.distanceTo(parkLocation)>1000){
	    		        	double distance = Math.round(location.distanceTo(parkLocation)/1000.0*10)/10.0;
	    		        	textViewDistance.setText("Distance: "+String.valueOf(distance)+" km");
	    	        	}
	    	        	else{
	    	        		textViewDistance.setText("Distance: "+String.valueOf( (int) location.distanceTo(parkLocation))+" m");
	    	        	}        		
	            	}	            	
	            }
			  }
		  };
		  
		  
		  	// The searching message appears only when a location is possible, none is known yet
		  	// and a network is reported.
		  	if (gps.canGetLocation && gps.location ==null && isNetworkAvailable()){
		  			textViewAddress.setText("Searching for your Location!");
		  		}
			
			
			
			sensorManager =(SensorManager) getSystemService(SENSOR_SERVICE);
			
			magnetometer = sensorManager.getDefaultSensor(
					Sensor.TYPE_MAGNETIC_FIELD);
			accelerometer = sensorManager.getDefaultSensor(
					Sensor.TYPE_ACCELEROMETER);
			
			// The listener captures these arrays and shares them across its calls, so each event
			// overwrites only its own sensor's values and the rotation uses the latest reading of
			// both sensors.
			float[] matrice_R = new float[9];
			float[] matrice_I = new float[9];
			float[] matrice_values=new float[3];
			
			float[] values_accelerometer = new float[3];
			float[] values_magnetic_field = new float[3];
			
			
			magnetListener =  new SensorEventListener(){

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					
				}

				@Override
				public void onSensorChanged(SensorEvent event) {
		
					// Accelerometer and magnetometer events arrive separately; whichever type
					// fired updates its copy, then the rotation is recomputed.
					switch (event.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						System.out.println("ACCELEROMETer");
						for (int i=0; i<3 ; i++){
		                    values_accelerometer[i]= event.values[i];
		                }
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						for (int i=0; i<3; i++){
							values_magnetic_field[i]=event.values[i];
						}
						break;
					}
					// getRotationMatrix can return false, for example while one vector is still
					// all zeros; the arrow then keeps its last direction.
					boolean success = SensorManager.getRotationMatrix(
							matrice_R, matrice_I, 
							values_accelerometer, values_magnetic_field);
					if (success){
                        SensorManager.getOrientation(matrice_R, matrice_values);
                        System.out.println("PredCompas");
                        
                        // getOrientation gives the azimuth in radians from -π to π, so after
                        // conversion it lies between -180 and 180 degrees.
                        double azimuth= Math.toDegrees(matrice_values[0]);
                        
                        if(gps.location != null){
	                        // (360+azimuth)%360 maps -30 to 330. The arrow angle is the bearing to
	                        // the lot minus the heading: a bearing of 90 with heading 330 gives
	                        // -240, the same direction as 120 degrees clockwise.
	                        double azi=(360+azimuth)%360;
	                        
	                        arrow.setDirection(gps.location.bearingTo(parkLocation)-(float)azi);
	                        
	                    	
                        }
					}
				}
			};
			// onResume registers the listener again and onPause unregisters it from both sensors.
			sensorManager.registerListener(magnetListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(magnetListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
		
	}
	
	/**
	 * Asks the server for the status through RequestClass when a network is reported, then redraws
	 * from the current ParkingStatus in both branches.
	 */
	public void isParked()
	{
		//Retreive data from server if needed!
		if (isNetworkAvailable())
		{
		System.out.println("INTERNET AVIVALIBLE");	
		RequestClass request = new RequestClass(this);
			
		request.requestStatus();
		CheckParkingStatus();
		}
		else{
			CheckParkingStatus();
		}
	
	}
	
	/**
	 * Applies ParkingStatus.parkingStatus to the screen and starts a balance fetch each time it
	 * runs; a value other than 0, 1 or 2 changes no layout.
	 */
	public void CheckParkingStatus(){
		updateInBackroundBalance();
		System.out.println("TEST 1");
		System.out.println("TEST 2");
		
		switch (ParkingStatus.parkingStatus){
		case 0:
			stopTimer();
			// Status 0 drops the saved status key so a restart does not restore a finished
			// parking; SaveSettings writes only when the status is above 0.
			SharedPreferences.Editor editorParking =settings.edit();
			editorParking.remove("ParkingStatus");
			editorParking.commit();
			
			//Set display button for book parking
			if (Double.parseDouble(parkingClass.getPrice()) !=0 ){
			findViewById(R.id.btn_close).setBackgroundResource(R.drawable.btn_book_style);
			}
			parkedTimeLayout.setVisibility(View.GONE);
			findViewById(R.id.parkedParkedLayout).setVisibility(View.GONE);
			findViewById(R.id.parkedBookedLayout).setVisibility(View.GONE);
			
		break;
		
		case 1://PARKED
			
			// Parked: the time panel is visible, the timer runs, and the pay-now button and parked
			// layout are shown.
			parkedTimeLayout.setVisibility(View.VISIBLE);
			//Button pay now and parked
			startTimer(ParkingStatus.time);
			findViewById(R.id.btn_close).setBackgroundResource(R.drawable.button_paynow);
			findViewById(R.id.parkedParkedLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.parkedBookedLayout).setVisibility(View.GONE);
			System.out.println("TEST 3");	
		
		break;
		case 2://BOOKED
			// Booked uses the same time panel and timer but shows the booked button and layout.
			parkedTimeLayout.setVisibility(View.VISIBLE);
			startTimer(ParkingStatus.time);
			//BookedButton and booked parked
			findViewById(R.id.btn_close).setBackgroundResource(R.drawable.button_booked_style);
			findViewById(R.id.parkedParkedLayout).setVisibility(View.GONE);
			findViewById(R.id.parkedBookedLayout).setVisibility(View.VISIBLE);
		break;
		}		
		}
	
	/**
	 * Moves the status through the gate: 0 enters (to 1), 1 leaves (to 0), 2 enters a booked lot
	 * (to 1). With a network a background POST sets the new status only if it succeeds; without
	 * one the gate number is dialled and the status changes locally at once.
	 */
	public void openGateMethod(){
		switch(ParkingStatus.parkingStatus){
		case 0: //open for entry
			if (isNetworkAvailable()){
				    Runnable run = new Runnable() {
				        public void run() {
				        		// The third argument is the status stored if the POST succeeds;
				        		// returnRes then refreshes from the server either way.
				        		InternetRequestBackground(String.valueOf(ParkingStatus.parkingId),"openGateEnter", 1 );
		            }
		            };
		            		
		            Thread thread =  new Thread(null,  run, "OpenGataBackground");
		            thread.start();
										
					// Entry time is stamped at the tap; getBackgroundStatus later replaces it with
					// the server's time stamp when the server reports a non-zero status.
					ParkingStatus.setTime();
										
				    // Stored in m_ProgressDialog so returnRes can dismiss it; StopDialog ignores a
				    // dialog that is not yet set.
				    m_ProgressDialog = ProgressDialog.show(ParkedActivity.this,"Please wait...", "Opening gate over Internet! ...", true);
			}
			else{
				// Offline entry dials the lot's open number through call, then marks the user
				// parked locally with the current time.
				call(parkingClass.getOpenNumber1());
				ParkingStatus.setTime();
				ParkingStatus.parkingStatus=1;
				CheckParkingStatus();
			}
			
		break;
			
		case 1: //open for exit
			if (isNetworkAvailable()){
				   Runnable run = new Runnable() {
			        	public void run() {
			        		InternetRequestBackground(String.valueOf(ParkingStatus.parkingId),"openGateLeave", 0);
			            }
			        };
			           
				   Thread thread =  new Thread(null,  run, "OpenGataBackground");
				   thread.start();
			       m_ProgressDialog = ProgressDialog.show(ParkedActivity.this,"Please wait...", "Opening gate over Internet! ...", true);
			}
			else{
				// Offline exit dials the close number, then clears status and time and redraws,
				// which also removes the saved status.
				call(parkingClass.getCloseNumber1());
					ParkingStatus.parkingStatus=0;
					ParkingStatus.time=0;
					CheckParkingStatus();
				}
			break;
		// Booked to parked keeps the booking time (no setTime), so elapsed time and fee continue
		// from the booking.
		case 2:
			if (isNetworkAvailable()){
				Runnable run = new Runnable() {
				        		public void run() {
				        				InternetRequestBackground(String.valueOf(ParkingStatus.parkingId),"openGateEnter",1);
				            }
		            		};
		            		
		            	Thread thread =  new Thread(null,  run, "OpenGataBackground");
		            	thread.start();
										
						m_ProgressDialog = ProgressDialog.show(ParkedActivity.this,"Please wait...", "Opening gate over Internet! ...", true);
		
			}else{
			call(parkingClass.getOpenNumber1());
			ParkingStatus.parkingStatus=1;
			CheckParkingStatus();
			}
		}
		
	
	}

	
	/**
	 * Confirms the gate action in a yes/no dialog; ignored for unregistered users and free
	 * parkings. All three statuses build the same title.
	 */
	public void OpenGateClick(View v){
		if (isRegistered==true && Double.parseDouble(parkingClass.getPrice()) != 0 ){
		
		final Dialog dialogOpen = new Dialog(ParkedActivity.this);
        dialogOpen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpen.setContentView(R.layout.dialog_gate_warning);

        TextView textTitle=(TextView)dialogOpen.findViewById(R.id.textViewDialogGate);
        if (ParkingStatus.parkingStatus==0){
        textTitle.setText(getString(R.string.EngParkedDialogGateTittlePark)+getParkName(ParkingStatus.parkingId)+"?");
        }
        if (ParkingStatus.parkingStatus==1){
            textTitle.setText(getString(R.string.EngParkedDialogGateTittlePark)+getParkName(ParkingStatus.parkingId)+"?");
            }
        if (ParkingStatus.parkingStatus==2){
            textTitle.setText(getString(R.string.EngParkedDialogGateTittlePark)+getParkName(ParkingStatus.parkingId)+"?");
            }
        
        Button btnYes=(Button)dialogOpen.findViewById(R.id.buttonYesDialogGate);
        btnYes.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				 dialogOpen.cancel();
				 // The dialog is closed first, then the gate action runs with the status current
				 // at the time of the tap.
				 openGateMethod();
			}
        	});
         Button btnNo=(Button)dialogOpen.findViewById(R.id.buttonNoDialogGate);
         btnNo.setOnClickListener(new View.OnClickListener() {
		 
		 @Override
		 public void onClick(View v) {
		dialogOpen.cancel();
		}
        	});
        
        dialogOpen.show();	
			
		}
		
		}
	
	/**
	 * Books from status 0 (to 2) or releases from status 2 (to 0); status 1 does nothing here.
	 * Online it posts in the background; offline it asks first, then sends an SMS and updates the
	 * status locally.
	 */
	public void BookMethod(){
		switch (ParkingStatus.parkingStatus) {
		case 0 : //book it with SMS and/or af internet
			if (isNetworkAvailable())
			{
					Runnable run = new Runnable() {
			        	public void run() {
			        			InternetRequestBackground(String.valueOf(ParkingStatus.parkingId),"booking",2);
			            }
			            };
			            		
			            Thread thread =  new Thread(null,  run, "OpenGataBackground");
			            thread.start();
														
						m_ProgressDialog = ProgressDialog.show(ParkedActivity.this,"Please wait...", "Booking over Internet! ...", true);
						// The booking time is stamped after the request thread starts; offline
						// booking stamps it on confirmation.
						ParkingStatus.setTime();
			}
				
			else{	
				AlertDialog.Builder alertSms = new AlertDialog.Builder(this);
				alertSms.setTitle(getString(R.string.EngParkedAlertDialogSMSTittle));
				alertSms.setMessage(getString(R.string.EngParkedAlertDialogSMSMessage));
				alertSms.setPositiveButton(getString(R.string.EngParkedAlertDialogSMSButtonYes), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						
						// The SMS text is "r" plus the last three characters of the open number;
						// substring throws if that number is shorter than three characters.
						String last3=parkingClass.getOpenNumber1().substring(parkingClass.getOpenNumber1().length()-3);
						System.out.println("lasttri"+last3);
						SendSms("r"+last3,"+38600000001");
						
						ParkingStatus.setTime();
						// Offline booking sets status 2 as soon as the SMS is handed to
						// SmsManager, without any reply.
						ParkingStatus.parkingStatus=2;
						
						CheckParkingStatus();
					}});
				alertSms.setNegativeButton(getString(R.string.EngParkedAlertDialogSMSButtonChencel),null);
				alertSms.show();
			}
		break;
		case 2: //unbook it with SMS and/or af internet
			
			if (isNetworkAvailable())
			{
				Runnable run = new Runnable() {
		        	public void run() {
		        			InternetRequestBackground(String.valueOf(ParkingStatus.parkingId),"unBooking",0);
		            }
		            };
		            		
		            Thread thread =  new Thread(null,  run, "OpenGataBackground");
		            thread.start();
										
					m_ProgressDialog = ProgressDialog.show(ParkedActivity.this,"Please wait...", "Unbooking over Internet! ...", true);
			}
			else{
				
		
			AlertDialog.Builder alertSms = new AlertDialog.Builder(this);
			alertSms.setTitle(getString(R.string.EngParkedAlertDialogSMSTittle));
			alertSms.setMessage(getString(R.string.EngParkedAlertDialogSMSUnbookMessage));
			alertSms.setPositiveButton(getString(R.string.EngParkedAlertDialogSMSButtonYes), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					
					// Unbooking sends the same "r" prefix with the last three characters of the
					// close number, then clears the status locally.
					String last3=parkingClass.getCloseNumber1().substring(parkingClass.getCloseNumber1().length()-3);
					System.out.println("lasttri"+last3);
					SendSms("r"+last3,"+38600000001");
					
					ParkingStatus.parkingStatus=0;
					CheckParkingStatus();
				}});
			alertSms.setNegativeButton(getString(R.string.EngParkedAlertDialogSMSButtonChencel),null);
			alertSms.show();
		}
			
		break;
		}
		
	}
	
	/**
	 * One button pays when parked and books or unbooks otherwise; like OpenGateClick it is ignored
	 * for unregistered users and free parkings.
	 */
	public void BookClick(View v){
		if (isRegistered==true && Double.parseDouble(parkingClass.getPrice()) != 0 ){
			
			if (ParkingStatus.parkingStatus==1){
				
				OpenPayNow();
				
			}
			
			// OpenPayNow leaves the status unchanged, so for status 1 this second test is false
			// and no booking dialog follows the pay dialog.
			if (ParkingStatus.parkingStatus==0 || ParkingStatus.parkingStatus==2)
			{
				final Dialog dialogBook = new Dialog(ParkedActivity.this);
				
				
		        dialogBook.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialogBook.setContentView(R.layout.dialog_gate_warning);
	
			        TextView textTitle=(TextView)dialogBook.findViewById(R.id.textViewDialogGate);
				        if (ParkingStatus.parkingStatus==0){
				        textTitle.setText(getString(R.string.EngParkedDialogGateTittleBook)+getParkName(ParkingStatus.parkingId)+"?");
				        }
				        if (ParkingStatus.parkingStatus==2){
				            textTitle.setText(getString(R.string.EngParkedDialogGateTittleUnBook)+ getParkName(ParkingStatus.parkingId)+"?");
				            }
				        
			        Button btnYes=(Button)dialogBook.findViewById(R.id.buttonYesDialogGate);
			        btnYes.setOnClickListener(new View.OnClickListener() {
					 
						@Override
						public void onClick(View v) {
							 dialogBook.cancel();
							 
							 BookMethod();
						}
			        	});
			         Button btnNo=(Button)dialogBook.findViewById(R.id.buttonNoDialogGate);
			         btnNo.setOnClickListener(new View.OnClickListener() {
					 
					 @Override
					 public void onClick(View v) {
					dialogBook.cancel();
					}
			        	});
			        
			        dialogBook.show();
			        
		        
		    }
		}
	}
		
	/**
	 * Returns " at " plus the name of the parking with that id (last match wins), or a single
	 * space, so dialog titles read naturally either way.
	 */
	private String getParkName(int mid){
		String name=" ";
				
		for (Parking park : Requests.parkings){
			if (park.getId()==mid)
			{
				name=" at "+park.getName();
			}
					
		}
		
		return name;
	}
	
	/**
	 * Opens the settings context menu registered in onCreate.
	 */
	public void AboutClicked(View v){
		openContextMenu(v);
	}
	
	/**
	 * The pay dialog's button asks for confirmation, then sends a fixed SMS text to a fixed
	 * number; yes and no both close the pay dialog, and the parking status is not changed.
	 */
	private void OpenPayNow(){
		final Dialog dialogPayNow = new Dialog(ParkedActivity.this);
		dialogPayNow.setContentView(R.layout.dialog_paynow);
		dialogPayNow.setTitle("Pay for parking");
		
		Button btnPayAlready=(Button)dialogPayNow.findViewById(R.id.dialog_paynow_btn_moneta);
		btnPayAlready.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v)
		    {
		        final AlertDialog.Builder alertSms = new AlertDialog.Builder(ParkedActivity.this);
				
				alertSms.setTitle(getString(R.string.EngParkedAlertDialogSMSPayTittle));
				alertSms.setMessage(getString(R.string.EngParkedAlertDialogSMSPayMessage));
				alertSms.setPositiveButton(getString(R.string.EngParkedAlertDialogSMSButtonYes), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						
						SendSms("TTP","7790");
						dialogPayNow.cancel();
					}});
				alertSms.setNegativeButton(getString(R.string.EngParkedAlertDialogSMSButtonChencel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						dialogPayNow.cancel();
						
					}});
				alertSms.show();
		    } 
	        
	        }); 
		
		dialogPayNow.show();
	}

	
	/**
	 * Schedules Timer_Tick every 100 ms (1000/10), starting at once; a new Timer is created if
	 * stopTimer cleared it.
	 */
	public void startTimer(long startTime){
		if (timer == null)
			timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				runing();
			}
		}, 0, 1000/10);
	}

	/**
	 * The TimerTask runs on the timer's own thread, so views are updated only through
	 * runOnUiThread.
	 */
	private void runing(){
		this.runOnUiThread(Timer_Tick);
	}
	
	/**
	 * Redraws elapsed time, fee, time the balance still covers and time until closing, from
	 * ParkingStatus.time, the parking price and the stored balance.
	 */
	private Runnable Timer_Tick = new Runnable() {
		
		public void run() {
			
			// setTime below replaces every field set here; seconds and minutes come from a Date
			// holding the elapsed milliseconds, while hours come from the float division so they
			// can exceed 23.
			java.util.Date time2 = new java.util.Date();
			time2.setHours(0);
			time2.setMinutes(0);
			time2.setSeconds(0);
			time2.setMonth(0);
			time2.setYear(0);
			elapsedTime = System.currentTimeMillis() - ParkingStatus.time;
			time2.setTime(elapsedTime);
			float minutes = elapsedTime / (60*1000F);
			float hours = elapsedTime / (60*60*1000F);
			TextView viewSec = (TextView) findViewById(R.id.txt_parked_for_s);
			TextView viewMin = (TextView) findViewById(R.id.txt_parked_for_m);
			TextView viewHou = (TextView) findViewById(R.id.txt_parked_for_h);
			viewSec.setText(String.format("%02d",time2.getSeconds()));
			viewMin.setText(String.format("%02d",time2.getMinutes()));
			viewHou.setText(String.format("%02d",(int) hours));
			
			// Price is charged per started 15 minutes
			int countFour = (int)(minutes/15) + 1;
			// With 20 minutes elapsed, 20/15 = 1.33 truncates to 1, plus 1 gives 2 quarters, so a
			// price of 0.50 shows 1.00; right after parking one quarter is already shown.
			TextView viewPrice = (TextView) findViewById(R.id.txt_parked_money);
			viewPrice.setText(String.format("%.2f",Float.parseFloat(parkingClass.getPrice())* countFour));
			
			// The balance string last stored by updateInBackroundBalance, or "0" before any fetch.
			float money = Float.parseFloat(settings.getString(getString(R.string.com_example_ttparkingnative), "0"));
			// Balance divided by the hourly price (4 quarters) gives the hours it covers, times
			// 3600 for seconds; now is added here and subtracted below. Example: 3.00 at 0.50 per
			// quarter gives 3/2 = 1.5 h = 5400 s, shown as 01:30:00.
			double moneFor = (System.currentTimeMillis()/1000 + (money/(4*Double.parseDouble(parkingClass.getPrice()))*3600));
			long moneySecond = (int) moneFor -  (System.currentTimeMillis()/1000);
			TextView txtMoneyLeftH = (TextView) findViewById(R.id.txt_money_left_h);
			TextView txtMoneyLeftM = (TextView) findViewById(R.id.txt_money_left_m);
			TextView txtMoneyLeftS = (TextView) findViewById(R.id.txt_money_left_s);
			
			// Zero or negative time left shows 00:00:00.
			if(moneySecond>0){
				txtMoneyLeftH.setText(String.format("%02d",moneySecond/3600));
				txtMoneyLeftM.setText(String.format("%02d",(int) moneySecond/60 % 60));
				txtMoneyLeftS.setText(String.format("%02d",moneySecond % 60));
			}
			else{
				txtMoneyLeftH.setText("00");
				txtMoneyLeftM.setText("00");
				txtMoneyLeftS.setText("00");
			}
			
			RelativeLayout unlimited =(RelativeLayout)findViewById(R.id.ParkedLayoutUnlimited);
			LinearLayout limited = (LinearLayout)findViewById(R.id.ParkedLayoutLimited);
			// Opening hours containing "0:00 - 24:00" show the unlimited panel; any other text
			// goes to TimeLeft, which expects "H:MM - H:MM".
			if(parkingClass.getOpenTime().contains("0:00 - 24:00")){
				unlimited.setVisibility(View.VISIBLE);
				limited.setVisibility(View.GONE);
			}
			else{
				TimeLeft(parkingClass.getOpenTime());
				unlimited.setVisibility(View.GONE);
				limited.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Turns "H:MM" into today's date at that time with seconds set to 0; a string without a colon
	 * or with non-digits throws.
	 */
	private GregorianCalendar parseTime(String time){
		String[] splitStrings = time.split(":");
		GregorianCalendar timeParsed = (GregorianCalendar) GregorianCalendar.getInstance();
		timeParsed.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitStrings[0]));
		timeParsed.set(Calendar.MINUTE, Integer.parseInt(splitStrings[1]));
		timeParsed.set(Calendar.SECOND, 0);
		return timeParsed;
	}
	
	
	/**
	 * Shows the time until closing when now lies strictly between today's opening and closing
	 * times, else zeros. Example: "7:00 - 19:00" at 17:30 shows 01:30:00. A closing time earlier
	 * than the opening time fails one of the tests, so overnight hours always show zeros.
	 */
	private void TimeLeft(String Time){
		
		String temp[] = Time.split(" - ");
		GregorianCalendar timeNow = (GregorianCalendar) GregorianCalendar.getInstance();
		GregorianCalendar timeOpen =  parseTime(temp[0]);
		GregorianCalendar timeClose = parseTime(temp[1]);
		

		TextView parkHour = (TextView)findViewById(R.id.txt_parkopen_h);
		TextView parkMinute = (TextView)findViewById(R.id.txt_parkopen_m);
		TextView parkSecond = (TextView)findViewById(R.id.txt_parkopen_s);
		
		if((timeNow.getTimeInMillis() - timeOpen.getTimeInMillis()) > 0 && (timeNow.getTimeInMillis() - timeClose.getTimeInMillis())< 0){
			GregorianCalendar timeLeft = (GregorianCalendar) GregorianCalendar.getInstance();
			timeLeft.setTimeInMillis(timeClose.getTimeInMillis() - timeNow.getTimeInMillis());
			// Hours come from the raw difference so they are not wrapped at 24; minutes and
			// seconds are read from a calendar holding that difference as a time.
			parkHour.setText(String.format("%02d",timeLeft.getTimeInMillis()/1000/3600));
			parkMinute.setText(String.format("%02d",timeLeft.get(Calendar.MINUTE)));
			parkSecond.setText(String.format("%02d",timeLeft.get(Calendar.SECOND)));
		}
		else{
			parkHour.setText("00");
			parkMinute.setText("00");
			parkSecond.setText("00");
		}
	}
	
	/**
	 * Cancels and drops the timer and resets the elapsed and fee labels; it runs for status 0 and
	 * in onPause, and a failure while resetting writes "error" into the seconds label.
	 */
	public void stopTimer(){
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
			
		}
		try{
		String zero = "00";
		TextView viewParkedForS = (TextView) findViewById(R.id.txt_parked_for_s);
		viewParkedForS.setText(zero);
		TextView viewParkedForM = (TextView) findViewById(R.id.txt_parked_for_m);
		viewParkedForM.setText(zero);
		TextView viewParkedForH = (TextView) findViewById(R.id.txt_parked_for_h);
		viewParkedForH.setText(zero);
		TextView viewPrice = (TextView) findViewById(R.id.txt_parked_money);
		viewPrice.setText("0.00");
		}catch(Exception e){
			TextView sec = (TextView) findViewById(R.id.txt_parked_for_s);
			sec.setText("error");
		}
	}
	
	/* Loads buttons from static class to local layout
	 */
	public void loadParkingButton(){
		// Same status-to-background mapping as CheckParkingStatus, without touching layouts or the
		// timer.
		Button btnBook=(Button)findViewById(R.id.btn_close);
		switch(ParkingStatus.parkingStatus){
		case 0:
			btnBook.setBackgroundResource(R.drawable.btn_book_style);
			break;
		case 1:
			btnBook.setBackgroundResource(R.drawable.button_paynow);
			break;
		case 2:
			btnBook.setBackgroundResource(R.drawable.button_booked_style);
			break;
		}		
	}
	
	/**
	 * Draws the given parking and records its location; it ends with CheckParkingStatus so the
	 * status layouts match. gps must already exist, so setGpsCompass has to run first.
	 */
	void setGraphics(Parking p){
		System.out.println("test1");
		parkLocation = new Location("parking");
		parkLocation.setLatitude(p.getLatitude());
		parkLocation.setLongitude(p.getLongitude());
		
		System.out.println("test2");
		// Here the distance is always in km with one decimal, so 450 m gives 4.5, rounded to 5,
		// shown as 0.5 km; later GPS fixes switch to metres up to 1000 m.
		if (gps.location != null && parkLocation != null){
    	double distance = Math.round(gps.location.distanceTo(parkLocation)/1000.0*10)/10.0;
    		
        	if (textViewDistance != null){
        		textViewDistance.setText("Distance: "+String.valueOf(distance)+" km");
        		
        	}
        	getAddressBG();
			
		}
              
		
		
		System.out.println("test3");
		TextView parkingName=(TextView)findViewById(R.id.txtParkingName);
		
        parkingName.setText(p.getName());
        
        String text = "";
        // Price 0 and price above 0 build different detail text; a negative price matches neither
        // and leaves the details empty. The paid text shows the price with two decimals per 15
        // minutes, so "0.5" becomes 0.50.
        if (Double.parseDouble(p.getPrice()) == 0){
        	text =
			        	  p.getAddress()+
			        	   "<br />"+
			        	   "Free Places: "+p.getFreePlaces()+
			        	   "<br />"+
			        	   "Opened: "+p.getOpenTime()+
			        	   "<br />"+
			        	   "Price: <font color='#00bfff'>Parking is free";
        }
        if (Double.parseDouble(p.getPrice()) > 0){
        text =
        	  p.getAddress()+
        	   "<br />"+
        	   "Free Places: "+p.getFreePlaces()+
        	   "<br />"+
        	   "Opened: "+p.getOpenTime()+
        	   "<br />"+
        	   "Price: <font color='#F88017'>"+String.format("%.2f", Double.parseDouble(p.getPrice()))+"</font> \u20ac/15 min";
        }
        TextView txtDetile1=(TextView)findViewById(R.id.txtParkingDetiles);
       txtDetile1.setText(Html.fromHtml(text));
        
        System.out.println("test4");
        TextView txtUpdate=(TextView)findViewById(R.id.txtParkingUpdate);
        txtUpdate.setText("Last updated: "+p.GetDateTime());
        
        ImageView image=(ImageView)findViewById(R.id.imgParkedParking);
        
        ImageView image2=(ImageView)findViewById(R.id.imgParkedParkingrec);
        
        // Free parkings get the blue frame and both buttons relabelled; OpenGateClick and
        // BookClick still ignore their clicks because the price is 0.
        if (Double.parseDouble(p.getPrice())==0){
        image2.setBackgroundResource(R.drawable.rectangle_rounded_blue);
        
        Button btnOpen = (Button)findViewById(R.id.btn_open);
        Button btnClose = (Button)findViewById(R.id.btn_close);
        
        btnOpen.setBackgroundResource(R.drawable.blue_gateisopen);
        btnClose.setBackgroundResource(R.drawable.blue_freeparking);
        
        btnOpen.setText("FREE PARKING");
        btnClose.setText("GATE IS OPEN");
        
        
        
        }else
        {
        image2.setBackgroundResource(R.drawable.rectangle_rounded_orange);
        }
        image.setImageBitmap(MainActivity.readSdPicture(p.getPicture()));
        System.out.println("test5");
        CheckParkingStatus();
	}

	/**
	 * Reverse-geocodes loc in English and returns the first address line. It returns an empty
	 * string when geocoding fails, finds nothing, or loc is null (the NullPointerException
	 * branch). The lookup blocks, so getAddressBG calls it from its own thread.
	 */
	public String getAddress(Context ctx, Location loc) {

	    String result = null;
		try {
			
			result = "";
			Geocoder gc = new Geocoder(ctx, Locale.ENGLISH);
		    
		    
		    List<Address> addresses = gc.getFromLocation(loc.getLatitude(),loc.getLongitude(), 1);
			
			if (addresses != null && !addresses.isEmpty()){
		
	        Address returnedAddress = addresses.get(0);
			result = returnedAddress.getAddressLine(0);
			
	        return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		} catch (NullPointerException e){
			
		}
		
		return result;
		
	}
	
	/**
	 * Stops GPS, sensors and timer and saves a non-zero status; onResume restarts GPS and sensors,
	 * and the timer starts again through the status refresh and CheckParkingStatus.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		gps.stopUsingGPS(); 
		sensorManager.unregisterListener(magnetListener);
		
		stopTimer();
		SaveSettings();
		System.out.println("Stoped");
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	

	@Override
	protected void onStart(){
		super.onStart();
		
		System.out.println("onStart Started");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The hash is recomputed on each resume; every status, balance and gate URL includes it.
		Requests.hash = MainActivity.md5(this);
		 System.out.println("OnResume Start");
		gps.getLocation(); 
				
		sensorManager.registerListener(magnetListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		// The magnetometer is registered at the fastest rate and the accelerometer at the UI rate.
		sensorManager.registerListener(magnetListener, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
		
		System.out.println("---------------------------------------------------------");
		System.out.println("Parking Activity RESUMER"+ParkingStatus.parkingStatus);
		System.out.println("ParkingS in memory:"+Requests.parkings.size()+"Parking status: "+ParkingStatus.parkingStatus+" Parking id: "+ParkingStatus.parkingId);
		System.out.println("---------------------------------------------------------");
		
		updateInBackroundBalance();
		// Both refreshes run on their own threads; the status refresh ends in CheckParkingStatus,
		// which starts another balance fetch.
		getBackgroundStatus();
		
	}

	/**
	 * True whenever an active network is reported, without checking its connection state; callers
	 * use it to choose between HTTP requests and call or SMS fallbacks.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.settings_menu, menu);
    	
    }
    
    // Vraca rezultat klika na nastavitve
    @Override
    public boolean onContextItemSelected(MenuItem item){
    	boolean result;
    	// About opens the about screen; exit sends the user to the home screen without calling
    	// finish.
    	switch (item.getItemId())
    	{
    	case R.id.menu_about:
    		Intent intent = new Intent(this, AboutTTParkingActivity.class);    	
    		startActivity(intent);
    		result = true;
    		break;
    	case R.id.menu_exit:
    		goHome();
    		result=true;
    		break;
    	default:
    		result = super.onContextItemSelected(item);
    	}
    	return result;
    }
    /**
     * Starts the home screen in a new task; this activity does not call finish.
     */
    private void goHome(){
    	Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

	/**
	 * While parked or booked, back saves the state and goes home instead of closing this screen;
	 * with status 0 it closes normally.
	 */
	@Override
	public void onBackPressed() {
		if(ParkingStatus.parkingStatus >0 )
		{
			SaveSettings();
			goHome();
		}
		else
		{
			super.onBackPressed();
		}
	}
	/**
	 * Writes status, id and start time only for a status above 0; CheckParkingStatus and
	 * getBackgroundStatus clear the key for status 0.
	 */
	private void SaveSettings(){
		if (ParkingStatus.parkingStatus > 0)
		{
			SharedPreferences.Editor editor = settings.edit();
	      	editor.putInt("ParkingStatus",ParkingStatus.parkingStatus);
	      	editor.putInt("ParkingId",ParkingStatus.parkingId);
	      	editor.putLong("ParkingTime",ParkingStatus.time);
	      	System.out.println("SAVED SETTINGS ID:"+ParkingStatus.parkingId+" STATUS:"+ParkingStatus.parkingStatus+" TIME:"+ParkingStatus.time);
	      	editor.commit();
		}
		
		
	}
	private void ReadSettings(){
	}
	
	private void backround(final int id,final boolean PayNow){
		
	}
	
	
	public void openNavigation(View v){
		// Builds a route from the current GPS position to the parking and addresses it to the
		// Google Maps activity by class name.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
			    Uri.parse("http://maps.google.com/maps?saddr="+gps.latitude+","+gps.longitude+"&daddr="+parkingClass.getLatitude()+","+parkingClass.getLongitude()));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
	}
	
	public void openProfilActivity(View v){
		
		Intent intent = new Intent(this, TTProfilActivity.class);    	
		startActivity(intent);
	}
	
	public void openWeParking(View v){
	}
	
	
	public void MapClick(View v){
		Intent intent = new Intent(this, TTMapActivity.class);
		// The map screen receives the parking id under "ParkingId", the pictures screen under
		// "id".
		intent.putExtra("ParkingId", parkingClass.getId());
		startActivity(intent);
	}
	
	public void OpenPicturesClick(View v){
		Intent intent = new Intent(this, PicturesParkingActivity.class);    	
		intent.putExtra("id", parkingClass.getId());
		startActivity(intent);
	}
	
	
	/**
	 * Sends one text through the default SmsManager without sent or delivery intents, so callers
	 * cannot learn whether it went out.
	 */
	private void SendSms(String text , String number){
		
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(number, null, text, null, null);
		
	}
	
	/**
	 * Calls at once with ACTION_CALL after prefixing "+", so stored numbers are expected without
	 * the plus; a missing dialer is only logged.
	 */
	private void call(String number){
		try{
			 Intent callIntent = new Intent(Intent.ACTION_CALL);
			 callIntent.setData(Uri.parse("tel:+"+number));
			 startActivity(callIntent);
			 }catch (ActivityNotFoundException activityException) {
				 Log.e("helloandroid dialing example", "Call failed", activityException);
			 }
		
	}
	
	/**
	 * Fetches the server status XML on a worker thread and parses it with StatusHandler. On the UI
	 * thread it then copies the result into ParkingStatus, dismisses the progress dialog and
	 * redraws. Any failure in fetching or parsing still dismisses the dialog and redraws from the
	 * unchanged state.
	 */
	public void getBackgroundStatus(){
		
		final StatusHandler rHandler;
		rHandler = new StatusHandler(this);
		
		Runnable run = new Runnable() {
			public void run() {
				try
				{	
					String uri = Requests.getStatusParking(Requests.hash);
					
					URL webloc = new URL(uri);
					
					SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
					SAXParser saxParser = saxParserFactory.newSAXParser();
					InputStream in = webloc.openStream();
					saxParser.parse(new InputSource(in), rHandler);
					in.close();
					
					System.out.println("bacground status Start Parked Activity");
					runOnUiThread(new Runnable() {
			        	public void run() {
			        			
			        			System.out.println("bacground status Start Parked Activity"+rHandler.getParkingStatus());
			        			
			        			if (rHandler.getParkingStatus()==0){
			        	       
			        				SharedPreferences.Editor editor = settings.edit();
			        				editor.remove("ParkingStatus");
			        				// The saved key is removed together with setting status 0 so a
			        				// later start does not restore the old parking.
			        				ParkingStatus.parkingStatus=0;
			        	      	    editor.commit();
			        	      	    System.out.println("bacground status Stop "+rHandler.getParkingStatus());
			        			}
			        			
			        			if (rHandler.getParkingStatus() >0){
			        				
			        				ParkingStatus.parkingId=Integer.parseInt(rHandler.getParkingId());  
			        				// The server time stamp is in seconds and ParkingStatus.time
			        				// is in milliseconds, hence the factor 1000.
			        				ParkingStatus.time= rHandler.getTimeStamp()*1000;
			        				ParkingStatus.parkingStatus=rHandler.getParkingStatus();
			        				System.out.println("bacground status Stop "+rHandler.getParkingStatus());
			        				
			        			}
			        			
			        			// This code is already on the UI thread, so this inner
			        			// runOnUiThread runs its block immediately.
			        			runOnUiThread(new Runnable() {
						        	public void run() {
			        						StopDialog();
							        	   	  
			        						CheckParkingStatus();
							        }
				        	});
			        }
			    });
								
				}
				catch (Exception e)
				{
					System.out.println("ERROR BACKGROUNDERROR");
					runOnUiThread(new Runnable() {
			        	public void run() {
			        		StopDialog();
			        		CheckParkingStatus();
			        	}
			        });
				}
								
			}
			
		};
		Thread threadStatus = new Thread(null,run,"runStatus");
		threadStatus.start();
		
		
		
	}
	
	/**
	 * Runs the blocking geocoder lookup on a new thread for each call and writes the result to the
	 * address line on the UI thread; every GPS fix starts another such thread.
	 */
	public void getAddressBG(){
		
		Runnable runAddressBackground = new Runnable() {
			public void run() {
				
				final String address = getAddress(ParkedActivity.this, gps.location);
				runOnUiThread(new Runnable() {
				        	public void run() {
				        	textViewAddress.setText(address);
				        	}
				        });
									
			}
			
		};
		Thread thread = new Thread(null,runAddressBackground,"runAddressBackground");
		thread.start();
	}
	
	/**
	 * Fetches the balance XML on a worker thread, stores it in the preferences and shows it; any
	 * failure leaves both the stored value and the label unchanged.
	 */
	public void updateInBackroundBalance(){
		
		final BalanceHandler bHandler;
		bHandler = new BalanceHandler(this);
		
		Runnable runBalance = new Runnable() {
			public void run() {
				try
				{
					String uri = Requests.getUserBalance(Requests.hash);
					
					URL webloc = new URL(uri);
					
					SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
					SAXParser saxParser = saxParserFactory.newSAXParser();
					InputStream in = webloc.openStream();
					saxParser.parse(new InputSource(in), bHandler);
					in.close();
					
					// Stored before display so Timer_Tick picks up the new value on its next tick.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(getString(R.string.com_example_ttparkingnative), bHandler.getBalance());
		      	    editor.commit();
		      	    
					runOnUiThread(new Runnable() {
			        	public void run() {
			        		textViewBalance.setText("Balance: "+bHandler.getBalance()+getString(R.string.currency));
			        	}
					 });
								
				}
				catch (Exception e)
				{
					
				}
				
			}
			
		};
		Thread thread = new Thread(null,runBalance,"backgroundBalance");
		thread.start();
	}
	
	/**
	 * Same POST as InternetRequestBackground but on the calling thread and without setting a new
	 * status; on failure it resets the status to 0.
	 */
	private void InternetRequest(String idParking, String stat){
		try{
			String uriReq = "https://www.gateservice.example/"+stat+".php?hash="+Requests.hash+"&p="+idParking;
			HttpPost httppost = new HttpPost(uriReq);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			inputStreamToString(response.getEntity().getContent()).toString();
			httpclient.getConnectionManager().shutdown();
		}catch (Exception e){
			ParkingStatus.parkingStatus=0;
		}
	}
	
	// Sends the gate/booking request and sets the new status when the server answered
	private void InternetRequestBackground(String idParking, String stat, int status){
		try{
			String uriReq = "https://www.gateservice.example/"+stat+".php?hash="+Requests.hash+"&p="+idParking;
			HttpPost httppost = new HttpPost(uriReq);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			// The response body is read fully and discarded; only the absence of an exception
			// counts as success, and on failure the status keeps its old value.
			inputStreamToString(response.getEntity().getContent()).toString();
			httpclient.getConnectionManager().shutdown();
			ParkingStatus.parkingStatus=status;
		}catch (Exception e){
			System.out.println("---------------------------------------------------------");
			System.out.println("Parking Activity ERROR HTTPREQUEST"+ParkingStatus.parkingStatus);
			System.out.println("Parking status: "+ParkingStatus.parkingStatus+" Parking id: "+ParkingStatus.parkingId);
			System.out.println("---------------------------------------------------------");
		}
		// Reached on success and failure alike, so the dialog always closes and the status is
		// refreshed from the server.
		runOnUiThread(returnRes);
	}
	
	// This is the runnable that will be executed from the UI thred when HTTP request is finished
	private Runnable returnRes = new Runnable() {
	    public void run() {
	    	    //dismiss the dialogue
	    		StopDialog();
	    		
	    		System.out.println("---------------------------------------------------------");
	    		System.out.println("Parking Activity RETURNED HTTPREQUEST"+ParkingStatus.parkingStatus);
	    		System.out.println("Parking status: "+ParkingStatus.parkingStatus+" Parking id: "+ParkingStatus.parkingId);
	    		System.out.println("---------------------------------------------------------");	    		
	    	    
	    	 // The status set locally by InternetRequestBackground is then replaced by whatever
	    	 // the server reports.
	    	 getBackgroundStatus();
	    	}
	};
	
	
	/**
	 * Any exception from cancel is swallowed, so a null or already closed dialog is ignored.
	 */
	private void StopDialog(){
		try{
			m_ProgressDialog.cancel();
		}catch (Exception e){
			
		}
		
	}
	
	/**
	 * Joins lines without separators; a read error is printed and the text read up to then is
	 * returned.
	 */
	private StringBuilder inputStreamToString(InputStream is){
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try{
			String rLine;
			while ((rLine = rd.readLine()) != null){
				answer.append(rLine);
			}
		}catch (IOException e){
			e.printStackTrace();
		}
		return answer;
	}
	
	
	public void SupportCall(View v){
		
		// Asks for confirmation before calling the support number directly with ACTION_CALL.
		final Dialog dialogSupport = new Dialog(ParkedActivity.this);
		
		
        dialogSupport.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSupport.setContentView(R.layout.dialog_gate_warning);

        
        TextView textTitle=(TextView)dialogSupport.findViewById(R.id.textViewDialogGate);
        textTitle.setText(getString(R.string.EngDialogSupport));
		
        Button btnYes=(Button)dialogSupport.findViewById(R.id.buttonYesDialogGate);
        btnYes.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				 dialogSupport.cancel();
				
				 Intent callIntent = new Intent(Intent.ACTION_CALL);
			              callIntent.setData(Uri.parse("tel:+38600000002"));
			              startActivity(callIntent);
			}
        	});
         Button btnNo=(Button)dialogSupport.findViewById(R.id.buttonNoDialogGate);
         btnNo.setOnClickListener(new View.OnClickListener() {
		 
	 @Override
	 public void onClick(View v) {
		 dialogSupport.cancel();
	}
	});
        
        dialogSupport.show();	
	}
	
	/**
	 * Loads from DatabaseViewModel only when the shared list is empty; a non-empty list is kept as
	 * it is.
	 */
	private void MemoryCheckParkings(){ 
		if(Requests.parkings.size()==0){
			DatabaseViewModel model = new DatabaseViewModel(this);
			Requests.parkings = model.getAllParking();
		}
	}
}
