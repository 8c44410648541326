/*
 * Drives the app's main screen: a list of parkings held in the shared Requests.parkings list, the
 * current address, the user's balance and device registration. onCreate loads cached parkings from
 * the local database and sets up location tracking. When a network is present, it fetches fresh
 * parking XML on a background thread, rewrites the database and rebinds the list on the UI thread.
 * Each onResume recomputes distances and starts separate threads for address lookup, parking
 * status and balance, whose results reach SharedPreferences and the views through runOnUiThread.
 * Registration uses an MD5 of device and SIM identifiers; if the server rejects it, an SMS is sent
 * and a Timer polls the server until it succeeds or a tick limit is reached.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ttparkingnative.request.BalanceHandler;
import com.example.ttparkingnative.request.RequestClass;
import com.example.ttparkingnative.request.StatusHandler;
import com.example.ttparkingnative.status.ParkingStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainActivity extends Activity  {

	private ListView listView1;
	/**
	 * Replaced with a new instance whenever Requests.parkings is swapped, so it wraps the current
	 * list object; distance updates only call notifyDataSetChanged on it.
	 */
	private AllParkingAdapter adapter;
	public static final String FILENAME = "MyDataFile";
	TextView textViewAddress,textViewBalance;
	GPSTracker gps;
	SharedPreferences settings;
	/**
	 * Polls the registration server after the SMS is sent; it is cancelled on success or when
	 * Timer_Tick reaches its limit.
	 */
	Timer regTimer;
	RequestClass reqCall;
	/**
	 * Counts Timer_Tick runs; compared against 25 to end polling.
	 */
	int timerInt = 0;
	String txtAddress="";
	/**
	 * Gate and book clicks do nothing until this is true; it is set from the stored registration
	 * in SetupRegister or by alertRegistered.
	 */
	boolean isRegistered=false;
	 DatabaseViewModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		System.out.println("onCreate");
		// Computed first so the background requests started later in onCreate and onResume can
		// read the device hash from Requests.hash.
		Requests.hash = md5(this);

		textViewBalance = (TextView) findViewById(R.id.txtUserBalance);
		textViewAddress = (TextView) findViewById(R.id.txtCurrentAddress);
		listView1 = (ListView) findViewById(R.id.ListViewAll);
		listView1.setCacheColorHint(Color.TRANSPARENT);
		listView1.setBackgroundColor(Color.TRANSPARENT);
		Button btnSettings = (Button) findViewById(R.id.btnSettings);
		registerForContextMenu(btnSettings);
		regTimer = new Timer();
		reqCall = new RequestClass(this);

		System.out.println("Create DataBase");
		// Holds the registration result, the cached balance and the saved parking status; it must
		// exist before SetupRegister and the network threads read it.
		settings = getSharedPreferences("SavedParking", MODE_PRIVATE);
		model = new DatabaseViewModel(MainActivity.this);
		// Cached rows from the last successful download let the list show immediately, even
		// offline.
		Requests.parkings = model.getAllParking();
		System.out.println("DB Done");
		System.out.println("Initialize adapter");
		adapter = new AllParkingAdapter(MainActivity.this, R.layout.listview_item_row, Requests.parkings);
		listView1.setAdapter(adapter);
		// SetGps must run before the network branch below, which reads gps.canGetLocation and
		// gps.location.
		SetGps();

		SetupRegister();

		// Without a network only this warning is shown; no download thread starts and the list
		// keeps the cached rows.
		if (!isNetworkAvailable()){
			AlertDialog.Builder dialogInternet = new AlertDialog.Builder(
					MainActivity.this);
			dialogInternet.setTitle("Warning");
			dialogInternet.setMessage("No internet connection!");
			dialogInternet.setPositiveButton("Ok", null);
			dialogInternet.show();
		}

		if (isNetworkAvailable()) {
			if(gps.canGetLocation){
				textViewAddress.setText("Searching for your Location!");
			}

			// The download runs off the UI thread; on any failure the progress dialog is closed so
			// it does not stay on screen, and the cached list stays bound.
			viewParkings = new Runnable()
			{
				public void run()
				{
					try
					{
						getParkings(gps.location);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								closeDialog();
							}
						});
					}
				}
			};

			Thread thread = new Thread(null, viewParkings, "LoadingBackgroundParking");
			thread.start();
			System.out.println("CanGetLocation");
			// The progress dialog appears only when there is nothing cached to show; with cached
			// rows the download refreshes the list silently.
			if (Requests.parkings.size() == 0) {
				m_ProgressDialog = ProgressDialog.show(MainActivity.this,"Please wait...", "Retrieving data ...", true);
			}


		}
	}
	

	/**
	 * Stays null when cached parkings exist, which is why closeDialog swallows exceptions.
	 */
	private ProgressDialog m_ProgressDialog = null; 
	

	 private Runnable viewParkings;

	/**
	 * Clears the shared list and binds a fresh adapter to it, leaving the list view empty, then
	 * closes the progress dialog.
	 */
	private Runnable returnRes = new Runnable()
	{
		public void run()
		{
			Requests.parkings.clear();
			System.out.println("DB Done");
			System.out.println("Initialize adapter");
			adapter = new AllParkingAdapter(MainActivity.this, R.layout.listview_item_row, Requests.parkings);
			listView1.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			closeDialog();
		}
	};
	
	
	  /**
	   * Called from both the success and failure paths; the catch covers the case where
	   * m_ProgressDialog was never created and is null.
	   */
	  private void closeDialog(){

	       try{
	    	   m_ProgressDialog.cancel();
	    	   }catch(Exception e){
	    	   }
	    	   }

	/**
	 * Runs on the background thread: downloads and parses parkings, replaces the database
	 * contents, refreshes the stored balance, then swaps the list in on the UI thread. The
	 * position used is gps.location. Any network or parse exception propagates to the caller's
	 * catch.
	 */
	private void getParkings(Location loc)throws Exception ,SAXException{
		
		URL webloc;
		String uri = "http://www.gatecity.example/xml_parking_data.php";
		
		// With a known position, only parkings within range=20000 of it are requested; otherwise
		// the full-list URL is used.
		if(gps.location!=null){
			System.out.println("request Location");	
			uri = "http://www.gatecity.example/xml_area_parking_data.php?lat="+gps.location.getLatitude()+"&lng="+gps.location.getLongitude()+"&range=20000";
		}

		webloc=new URL(uri);	
	    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		MyHandler handler = new MyHandler(this);
		InputStream in = webloc.openStream();
		// MyHandler collects Parking objects during parsing; getParkingList is read only after
		// parse returns.
		saxParser.parse(new InputSource(in), handler);
		in.close();
		final ArrayList<Parking> newDataPark = handler.getParkingList();
		
		// The whole table is cleared before inserting, so the database mirrors the latest
		// download.
		model.deleteAll();
		for(Parking park:newDataPark){
			
			model.createParking(park.getId(), park.getName(), park.getPicture(),
					park.getPrice(), park.getFreePlaces(), park.getOpenTime(),
					park.getCopacity(), park.getLatitude(), park.getLongitude(),
					park.getAddress(), park.getCity(), park.getOpenNumber1(),
					park.getOpenNumber2(), park.getCloseNumber1(), park.getCloseNumber2(),
					park.getDescritption(),park.GetDateTime());
		}
		
		// Sorted before distances are recomputed; SetLocations sorts again on the UI thread once
		// distances are set.
		Collections.sort(newDataPark, new MyComperator());
		RequestClass reqClass = new RequestClass(this);
		// A synchronous balance request on this background thread; the result is cached under the
		// same key SetupRegister reads at startup.
		String balance = reqClass.getBalance();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(getString(R.string.com_example_ttparkingnative), balance);
		editor.commit();
		
		// The list reference and the adapter are replaced only on the UI thread, because the
		// ListView must not be touched from the worker thread.
		runOnUiThread(new Runnable() {			
			public void run() {
				// The old list object is emptied before it is dropped, so any other holder of that
				// reference sees it empty.
				Requests.parkings.clear();
				Requests.parkings = newDataPark;
				System.out.println("Background done");
				System.out.println("Initialize adapter");
				adapter = new AllParkingAdapter(MainActivity.this, R.layout.listview_item_row, Requests.parkings);
				listView1.setAdapter(adapter);
				SetLocations();
				closeDialog();
				
			}
		});
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the screen is hidden; onResume restarts them through
		// gps.getLocation.
		gps.stopUsingGPS();
		System.out.println("Pause");
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	/**
	 * Needs a known location; otherwise distances and order stay as they were. Location.distanceTo
	 * returns meters, so a parking 1.2 km away gets a distance of about 1200.
	 */
	private void SetLocations() {

		if (gps.location != null) {
			// One scratch Location is reused for every parking instead of allocating one per row.
			Location loc = new Location("loc");
			for (Parking park : Requests.parkings) {
				loc.setLatitude(park.getLatitude());
				loc.setLongitude(park.getLongitude());
				
				park.SetDistance(gps.location.distanceTo(loc));
				
				System.out.println("resume setup distance for " + park.getName()
						+ park.getDistance());

			}
			Collections.sort(Requests.parkings, new MyComperator());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on each resume from the current device and SIM identifiers.
		Requests.hash = md5(this);
		// Restarts the location tracking stopped in onPause before distances are refreshed.
		gps.getLocation();
		SetLocations();
		// Three independent background threads; their results reach the UI in whatever order they
		// finish.
		getAddressBG();
		getBackgroundStatus();
		updateInBackroundBalance();		
		System.out.println("onResume Finished");
		System.out.println("Pause");
	}


	public void OpenPicturesClick(View view) {
		// The view's tag must hold an Integer parking id; a null tag throws NullPointerException
		// on unboxing.
		int id = (Integer) view.getTag();
		Intent intent = new Intent(this, PicturesParkingActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	// open Parking
	public void openParking(View view) {

		// ID_INTENT 0 = in Park info
		// ID_INTENT 1 press open gate in MainActivity or ParkingActivity
		// ID_INTENT 2 = press book
		// ID_INTENT 3 = in app close - on start activity check online status
		Intent intent = new Intent(this, ParkedActivity.class);
		int id = (Integer) view.getTag();

		intent.putExtra("ID_PARKING", id);
		intent.putExtra("ID_INTENT", 0);

		startActivity(intent);
	}

	public void MapClick(View view) {
		Intent intent = new Intent(this, TTMapActivity.class);

		startActivity(intent);
	}

	// BUTTON OpenGate Clicked
	public void OpenGateClick(View view) {
		// For unregistered users the button gives no response.
		if (isRegistered) {

			// Kept in the static field so the Yes listener can read the id after the dialog
			// closes.
			ParkingStatus.parkingId = (Integer) view.getTag();
			final Dialog dialogOpen = new Dialog(MainActivity.this);
			dialogOpen.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogOpen.setContentView(R.layout.dialog_gate_warning);
			TextView textTitle = (TextView) dialogOpen
					.findViewById(R.id.textViewDialogGate);

			// getParkName supplies " at <name>" or a single space, so the title reads either way.
			textTitle.setText(getString(R.string.EngParkedDialogGateTittlePark)
					+ getParkName((Integer) view.getTag()) + "?");
			// DIALOG OPEN BUTTON YES OPEN
			Button btnYes = (Button) dialogOpen.findViewById(R.id.buttonYesDialogGate);
			
			btnYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogOpen.cancel();
					
					openParkingActivity(ParkingStatus.parkingId, 1);
				}
			});
			// DIALOG OPEN BUTTON NO
			Button btnNo = (Button) dialogOpen.findViewById(R.id.buttonNoDialogGate);
			btnNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogOpen.cancel();
				}
			});
			dialogOpen.show();

		}
	}

	public void openProfilActivity(View view) {
		Intent intent = new Intent(this, TTProfilActivity.class);
		startActivity(intent);
	}

	/**
	 * type is passed on as ID_INTENT, using the values listed in openParking.
	 */
	public void openParkingActivity(int id, int type) {

		Intent intent = new Intent(this, ParkedActivity.class);

		intent.putExtra("ID_PARKING", id);
		intent.putExtra("ID_INTENT", type);		
		startActivity(intent);
	}

	/**
	 * Linear scan of the shared list. Without a match it returns a single space, and with
	 * duplicate ids the last match wins.
	 */
	private String getParkName(int mid) {
		String name = " ";

		System.out.println("mid===" + mid);
		for (Parking park : Requests.parkings) {

			if (park.getId() == mid) {
				name = " at " + park.getName();	
			}
		}
		return name;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.menu_about:
			Intent intent = new Intent(this, AboutTTParkingActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_exit:
			// Exit sends the user to the home screen instead of finishing this activity, so the
			// activity stays in the back stack.
			Intent intentHome = new Intent(Intent.ACTION_MAIN);
			intentHome.addCategory(Intent.CATEGORY_HOME);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentHome);
			break;
		default:
			res = super.onContextItemSelected(item);
		}
		return res;
	}

	//SETTINGS CLICK
	public void AboutClicked(View view) {
		// Opens the menu registered on the settings button in onCreate.
		this.openContextMenu(view);

	}

	// BUTTON BOOK CLICKED
	public void BookGateClick(View view) {
		// Same flow as OpenGateClick, but it passes ID_INTENT 2 for booking.
		if (isRegistered) {
			ParkingStatus.parkingId = (Integer) view.getTag();
			final Dialog dialogBook = new Dialog(MainActivity.this);
			dialogBook.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogBook.setContentView(R.layout.dialog_gate_warning);
			TextView textTitle = (TextView) dialogBook.findViewById(R.id.textViewDialogGate);

			textTitle.setText(getString(R.string.EngParkedDialogGateTittleBook)
					+ getParkName((Integer) view.getTag()) + "?");
			
			// DIALOG BUTTON BOOK YES
			Button btnYes = (Button) dialogBook.findViewById(R.id.buttonYesDialogGate);
			btnYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogBook.cancel();
					openParkingActivity(ParkingStatus.parkingId, 2);
					
				}
			});
			// DIALOG BUTTON BOOK NO
			Button btnNo = (Button) dialogBook.findViewById(R.id.buttonNoDialogGate);
			btnNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogBook.cancel();
				}
			});
			dialogBook.show();

		}
	}

	public void ProfilePageClick(View view) {

	}

	// Call
	private void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// A "+" is prepended, so passing "123" dials tel:+123.
			callIntent.setData(Uri.parse("tel:+" + number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			Log.e("helloandroid dialing example", "Call failed",
					activityException);
		}
	}

	// read Picture from memory
	public static Bitmap readSdPicture(String fileName) {

		// Pictures live in the TTParking folder on external storage; decodeFile returns null when
		// the file is missing or cannot be decoded, so callers can receive null.
		String mBaseFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/TTParking/";
		Bitmap bitmap = BitmapFactory.decodeFile(mBaseFolderPath	+ fileName);
		return bitmap;
	}

	// Save picture to memory
	public static void saveBitmap(Bitmap bm, String pictureName) {
		String mFullFileName = pictureName;
		String mBaseFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/TTParking/";

		String state = Environment.getExternalStorageState();

		File mynewFolder = new File(mBaseFolderPath);
		// mkdir creates only the last folder level and returns false when it already exists; the
		// result is ignored.
		mynewFolder.mkdir();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// todo disable buttons...
		}

		try {
			String mFilePath = mBaseFolderPath + mFullFileName;
			FileOutputStream stream = new FileOutputStream(mFilePath);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			// Failures are only logged; the caller is not told that the save failed.
			Log.e("Could not save", e.toString());
		}
	}

	// ReadPicture from internet
	public static Bitmap getBitmapFromURL(String src) {
		// A blocking download that must run off the UI thread. It returns null on IOException, and
		// decodeStream also returns null for data it cannot decode.
		try {
			Log.e("src", src);
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			Log.e("Bitmap", "returned");
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Exception", e.getMessage());
			return null;
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only checks that an active network exists, not that it is connected or reaches the
		// internet.
		return activeNetworkInfo != null;
	}

	/**
	 * Called on the RegisterMethod thread, so the synchronous request does not block the UI; UI
	 * work is posted with runOnUiThread. It does nothing when offline.
	 */
	void Register() {

		RequestClass req = new RequestClass(this);
		if (isNetworkAvailable()) {

			String registerResult = req
					.register("https://www.gatecity.example/loginUser.php?hash="
							+ md5(MainActivity.this));

			// Replies longer than 8 characters count as a successful registration and are stored;
			// shorter replies lead to the SMS dialog. For example, a 32-character token is stored,
			// while a reply like "error" opens the dialog.
			if (registerResult.length() > 8) {
				System.out.println("--------------------------------");
				System.out.println("Register vec kot 8" + registerResult);
				// store the registration result
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(
						getString(R.string.eng_main_registrtion),
						registerResult);
				editor.commit();

				runOnUiThread(new Runnable() {

					public void run() {
						alertRegistered();
					}

				});

			} else {
				System.out.println("--------------------------------");
				System.out.println("uiruning " + registerResult);
				runOnUiThread(smsRegistrationDialog);
			}
		}
	}

	/**
	 * Runs on the UI thread; setting isRegistered here enables the gate and book buttons for this
	 * session.
	 */
	private void alertRegistered() {
		AlertDialog.Builder dialog1 = new AlertDialog.Builder(
				MainActivity.this);
		dialog1.setTitle(R.string.eng_main_registrtion);
		textViewBalance.setText("You are now registered!");
		dialog1.setMessage("You are now registered!");
		dialog1.setCancelable(true);
		dialog1.setNegativeButton("Ok", null);
		dialog1.show();
		isRegistered = true;
	}

	/**
	 * Wrapped as a Runnable so the background Register can post it to the UI thread.
	 */
	private Runnable smsRegistrationDialog = new Runnable() {

		public void run() {
			showSmsRegistrationDialog();
		}
	};

	public void showSmsRegistrationDialog() {

		// dialog building
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				MainActivity.this);
		dialog.setTitle(R.string.eng_main_registrtion);
		dialog.setMessage(R.string.eng_main_registration_message);
		dialog.setCancelable(true);
		dialog.setNegativeButton("Chencel", null);
		dialog.setPositiveButton("Send SMS",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						textViewBalance.setText("Registering!");

						// The SMS body is "hash", the device hash and the current longitude,
						// separated by spaces.
						String texthash = "hash " + md5(MainActivity.this)
								+ " " + String.valueOf(gps.getLongitude());
						System.out.println("SIM="
								+ telemamanger.getSimSerialNumber() + "   Number="
								+ telemamanger.getLine1Number() + "Hash="
								+ texthash);

						SendSms(texthash);

						// check the registration every 6 seconds
						regTimer.schedule(new TimerTask() {
							public void run() {
								registering();
							}
						}, 0, 6000);

					}

				});
		dialog.show();

	}

	/**
	 * Hashes the device id plus the SIM serial into lowercase hex; a null identifier is
	 * concatenated as the text "null". Returns an empty string when MD5 is unavailable.
	 */
	public static String md5(Context con) {
		// create unique id from device id and sim serial number
		try {
			TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			String unique = tm.getDeviceId() + tm.getSimSerialNumber();
			System.out.println("not hashed DeviceId:" + tm.getDeviceId()
					+ "SimId:" + tm.getSimSerialNumber());

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(unique.getBytes());
			byte[] messageDigest = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// The mask 0xFF keeps the byte unsigned, so byte -1 becomes 255 and appends "ff".
				// Values below 16 append a single digit, so 0x0A appends "a" and the result can be
				// shorter than 32 characters.
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			System.out.println("hashed: " + hexString.toString());
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Runs on the Timer thread for each poll. On success the result is stored, the alert is posted
	 * and the timer is cancelled. Timer_Tick is posted on every call, whether or not registration
	 * succeeded.
	 */
	public void registering() {

		RequestClass req = new RequestClass(MainActivity.this);
		String registerResult = req
				.register("https://www.gatecity.example/loginUser.php?hash="
						+ md5(MainActivity.this));

		if (registerResult.length() > 8) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(getString(R.string.eng_main_registrtion), registerResult);
			editor.commit();
			runOnUiThread(new Runnable() {

				public void run() {
					alertRegistered();
				}

			});
			regTimer.cancel();
		}

		runOnUiThread(Timer_Tick);
		System.out.println("tick");
	}

	private void SendSms(String text) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage("+15555550100", null, text, null, null);
	}

	/**
	 * Runs on the UI thread and checks before incrementing, so polling stops when the count is
	 * already 25, on the 26th run.
	 */
	private Runnable Timer_Tick = new Runnable() {

		public void run() {

			if (timerInt == 25) {
				regTimer.cancel();
				regFail();
			}
			timerInt++;
		}
	};

	/**
	 * Shown after polling gives up; isRegistered stays false.
	 */
	void regFail() {
		AlertDialog.Builder dialog1 = new AlertDialog.Builder(
				MainActivity.this);
		dialog1.setTitle(R.string.eng_main_registrtion);
		dialog1.setMessage("Can not Register, Try later");
		textViewBalance.setText("Registering failed!");
		dialog1.setCancelable(true);
		dialog1.setNegativeButton("Chencel", null);
		dialog1.show();
	}

	/**
	 * Online, it asks the server through requestStatus; if a parking is reported, it opens
	 * ParkedActivity with ID_INTENT 3 and clears the saved status when that status is 0. Offline,
	 * it restores id, status and time from SharedPreferences and opens with ID_INTENT 0 when the
	 * saved status is positive.
	 */
	private void CheckIsParked() {

		if (isNetworkAvailable()) {

			RequestClass getParkingStatus = new RequestClass(this);

			if (getParkingStatus.requestStatus()) {
				System.out.println("---------------------------------------------------------");
				System.out.println("MAIN Activity check statics: ");
				System.out.println("Parking status: "+ ParkingStatus.parkingStatus
									+ " Parking id: "+ ParkingStatus.parkingId);
				System.out.println("---------------------------------------------------------");
				System.out.println("Checking online status="	+ ParkingStatus.parkingId);

				openParkingActivity(ParkingStatus.parkingId, 3);

				if (ParkingStatus.parkingStatus == 0) {
					SharedPreferences.Editor editor = settings.edit();
					editor.remove("ParkingStatus");
					editor.commit();
				}

			}
		} else {
			System.out.println("Checking ce obstaja");

			if (settings.contains("ParkingStatus")) {
				System.out.println("OBSTAJA");
				// The default of 3 is not reached, because the key was checked just above.
				int prkStatus = settings.getInt("ParkingStatus", 3);
				if (prkStatus > 0) {
					
					ParkingStatus.parkingStatus = prkStatus;
					
					System.out.println("STATUS=" + prkStatus);
					if (settings.contains("ParkingId")) {
						ParkingStatus.parkingId = settings
								.getInt("ParkingId", 0);
					}

					if (settings.contains("ParkingTime")) {
						ParkingStatus.time = settings.getLong("ParkingTime",
								0);
					}

					System.out.println("READ SAVED SETTINGS ID:"
							+ ParkingStatus.parkingId + " STATUS:"
							+ ParkingStatus.parkingStatus + " TIME:"
							+ ParkingStatus.time);
					System.out.println("OPEN=" + prkStatus + "parking id"
							+ ParkingStatus.parkingId);

					openParkingActivity(ParkingStatus.parkingId, 0);
				}

			}
		}

	}

	private void SetGps() {
		System.out.println("CreateGps MainActivitySetFps");
		// An anonymous subclass, so location updates refresh the distances and the address for
		// this screen. The list is notified but not re-sorted here.
		gps = new GPSTracker(this) {
			public void onLocationChanged(Location location) {
				super.onLocationChanged(location);

				if (location != null) {
					Location loc = new Location("loc");
					Toast.makeText(MainActivity.this,location.getProvider() + "MainMENU",450).show();
					System.out.println("GPSGPS " + location.getProvider());
					getAddressBG();
					for (Parking park : Requests.parkings) {
						loc.setLatitude(park.getLatitude());
						loc.setLongitude(park.getLongitude());
						park.SetDistance(location.distanceTo(loc));
					}
					System.out.println("onLocChange");
					adapter.notifyDataSetChanged();
				}
			}
		};

		System.out.println("LatLon " + gps.getLatitude() + "/"+ gps.getLongitude());

		// check if enabled and if not offer to send the user to the GPS settings
		if (gps.canGetLocation == false) {
			System.out.println("Can not GetLocation");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								@SuppressWarnings("unused") final int id) {
							dialog.cancel();
						}
					});
			builder.show();
		}

		// Cached parkings get their pictures from external storage and are sorted, before any
		// download replaces the list.
		if (Requests.parkings.size() > 0) {

			for (Parking parkImg : Requests.parkings) {
				parkImg.setImageBitmap((readSdPicture(parkImg.getPicture())));
			}

			Collections.sort(Requests.parkings, new MyComperator());
		}
	}

	private void SetupRegister() {

		// Registration state depends only on whether the stored key is present, not on its value.
		if (settings.contains(getString(R.string.eng_main_registrtion))) {
			isRegistered = true;
		}

		// before registration check if you already registered

		if (!settings.contains(getString(R.string.eng_main_registrtion))) {

			Runnable runBackground = new Runnable() {
				public void run() {
					Register();
				}
			};
			Thread thRegister = new Thread(null, runBackground,
					"RegisterMethod");
			thRegister.start();

		}

		// GET BALANCE
		if (settings.contains(getString(R.string.com_example_ttparkingnative))) {

			String balance = settings.getString(getString(R.string.com_example_ttparkingnative), "");
			textViewBalance.setText("Balance: " + balance);
		}
	}

	/**
	 * Fetches the balance XML on a new thread, caches it under the same key used at startup, and
	 * shows it on the UI thread. Any failure is ignored, and the label keeps its previous text.
	 */
	public void updateInBackroundBalance() {
		
		final BalanceHandler bHandler = new BalanceHandler(MainActivity.this);
		
		Runnable runBalance = new Runnable() {
			public void run() {
				
				try {
					String uri = Requests.getUserBalance(Requests.hash);
					URL webloc = new URL(uri);

					SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
					SAXParser saxParser = saxParserFactory.newSAXParser();
					InputStream in = webloc.openStream();
					saxParser.parse(new InputSource(in), bHandler);
					in.close();
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(getString(R.string.com_example_ttparkingnative), bHandler.getBalance());
					editor.commit();

					runOnUiThread(new Runnable() {

						public void run() {
							textViewBalance.setText("Balance: " + bHandler.getBalance() + getString(R.string.currency));
						}

					});

				} catch (Exception e) {
				}

			}
		};

		Thread thread = new Thread(null, runBalance, "backgroundBalance");
		thread.start();
	}

	/**
	 * Fetches the current parking status on a new thread. Status 0 clears the saved status; a
	 * positive status fills ParkingStatus and opens ParkedActivity with ID_INTENT 0; negative
	 * values change nothing. On any exception it falls back to the status saved in
	 * SharedPreferences.
	 */
	public void getBackgroundStatus() {

		final StatusHandler rHandler = new StatusHandler(MainActivity.this);
		Runnable run = new Runnable() {
			public void run() {

				try {

					String uri = Requests.getStatusParking(Requests.hash);
						
					URL webloc = new URL(uri);

					SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
					SAXParser saxParser = saxParserFactory.newSAXParser();
					InputStream in = webloc.openStream();
					saxParser.parse(new InputSource(in), rHandler);
					in.close();

					System.out.println("bacground status Start Main Activity");

					runOnUiThread(new Runnable() {

						public void run() {

							System.out.println("bacground status Start Main Activity "+ rHandler.getParkingStatus());

							if (rHandler.getParkingStatus() == 0) {

								SharedPreferences.Editor editor = settings.edit();
								editor.remove("ParkingStatus");

								ParkingStatus.parkingStatus = rHandler.getParkingStatus();
								
								editor.commit();
								
							}

							if (rHandler.getParkingStatus() > 0) {
								// The id arrives as a string and must be numeric; otherwise
								// parseInt throws.
								ParkingStatus.parkingId = Integer.parseInt(rHandler.getParkingId());
								// Scaled by 1000 with a long literal, so the product is computed
								// in long arithmetic; for example, 1500 becomes 1500000.
								ParkingStatus.time = rHandler.getTimeStamp() * 1000L;

								ParkingStatus.parkingStatus = rHandler.getParkingStatus();

								System.out.println("bacground status Stop");

								// This code is already on the UI thread, so runOnUiThread runs it
								// immediately.
								runOnUiThread(new Runnable() {

									public void run() {

										openParkingActivity(
												ParkingStatus.parkingId, 0);
									}

								});

							}

						}
					});
					
				} catch (final Exception e) {
					System.out.println("bacground status Stop"+ e.toString());
					
					// fall back to the locally saved parking status
					System.out.println("Checking ce obstaja");

					// Same restore logic as the offline branch of CheckIsParked, reached here when
					// the status request or parsing fails.
					if (settings.contains("ParkingStatus")) {
						System.out.println("OBSTAJA");
						int prkStatus = settings.getInt("ParkingStatus", 3);
						if (prkStatus > 0) {
							
							ParkingStatus.parkingStatus = prkStatus;
							
							System.out.println("STATUS=" + prkStatus);
							if (settings.contains("ParkingId")) {
								ParkingStatus.parkingId = settings.getInt("ParkingId", 0);
							}

							if (settings.contains("ParkingTime")) {
								ParkingStatus.time = settings.getLong("ParkingTime",0);
							}

							System.out.println("READ SAVED SETTINGS ID:"+ ParkingStatus.parkingId + " STATUS:"+ ParkingStatus.parkingStatus + " TIME:"+ ParkingStatus.time);
							System.out.println("OPEN=" + prkStatus + "parking id"+ ParkingStatus.parkingId);

							// Called from the background thread here, whereas the online path
							// opens the activity from the UI thread.
							openParkingActivity(ParkingStatus.parkingId, 0);
							
						}

					}					
				}				
			}			
		};

		Thread threadStatus = new Thread(null, run, "runStatus");
		threadStatus.start();

	}

	/**
	 * Geocoding blocks, so each call starts its own thread; it is called from onResume and on
	 * every location change.
	 */
	public void getAddressBG() {

		System.out.println("bacground address Start");
		
		Runnable runAddressBackground = new Runnable() {
			public void run() {
				InternetGetAddressBackground();
			}
		};
		Thread thread = new Thread(null, runAddressBackground,"runAddressBackground");
		thread.start();
	}

	/**
	 * Returns the first address line of the first English geocoder result. It returns an empty
	 * string when there is no result, on an I/O failure, or when loc is null, because the
	 * resulting NullPointerException is caught.
	 */
	public String getAddress(Context ctx, Location loc) {
		String strAdd = "";

		Geocoder geocoder = new Geocoder(ctx, Locale.ENGLISH);
		try {
			List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address returnedAddress = addresses.get(0);
				System.out.println(returnedAddress.getAddressLine(0));

				strAdd = returnedAddress.getAddressLine(0);
			}

		} catch (IOException e) {
			e.printStackTrace();
			strAdd = "";
		} catch (NullPointerException e) {

		}
		return strAdd;
	}

	private void InternetGetAddressBackground() {

		// gps.location can be null before any location is known; the label then becomes empty and
		// replaces the "Searching" text.
		final String address = getAddress(this, gps.location);
		runOnUiThread(new Runnable() {
			public void run() {

				textViewAddress.setText(address);
				System.out.println("bacground address Stop");
			}

		});

	}

}
