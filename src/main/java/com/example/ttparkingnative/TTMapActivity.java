/*
 * Shows a map centred on the device's position from a GPSTracker, with pushpin items for the
 * parkings in Requests.parkings and an overlay for the user's own location. All parkings are
 * pinned, or only the one whose id arrives in the "ParkingId" extra. Each location change and each
 * resume starts a reverse-geocode on a worker thread; the result goes through the shared field
 * txtAddress to returnAddress on the UI thread. The user's balance is fetched and parsed on
 * another worker thread, saved in the "SavedParking" preferences and shown in a label. A settings
 * button opens a context menu with about and go-home entries.
 */
package com.example.ttparkingnative;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ttparkingnative.request.BalanceHandler;
import com.example.ttparkingnative.status.ParkingStatus;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class TTMapActivity extends MapActivity {

	SharedPreferences settings;
	GPSTracker gps;
	GeoPoint point;
	TextView textViewBalance;
	TextView textViewAddress;
	String txtAddress;
	MyLocationOverlay myLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttmap);

		// memory inspection
		MemoryCheckParkings();

		// Grab intent data
		Intent intent = getIntent();
		// 0 is the default when no extra is given and pins every parking; a positive id pins only
		// that parking; a negative id matches neither branch and pins none.
		int parkingId = intent.getIntExtra("ParkingId", 0);

		// init tracker
		gps = new GPSTracker(this) {

			@Override
			public void onLocationChanged(Location location) {

				// After the tracker has handled the new fix, a reverse-geocode is started; it runs
				// off the UI thread because the lookup blocks.
				super.onLocationChanged(location);

				GetAddressBG();
			}
		};
		// Creates new GeoPoint
		point = new GeoPoint((int) (gps.getLatitude() * 1e6),
				(int) (gps.getLongitude() * 1e6));

		// Shared Settings
		settings = getSharedPreferences("SavedParking", MODE_PRIVATE);
		// Setting layout stuff
		textViewBalance = (TextView) findViewById(R.id.txtUserBalance);
		MapView mapView = (MapView) findViewById(R.id.mapview);
		textViewAddress = (TextView) findViewById(R.id.txtCurrentAddress);
		mapView.setBuiltInZoomControls(true);

		// The overlay list is taken now, but the itemized overlay is appended only near the end,
		// after all its items are added.
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.ttpushpin);

		TTItemizedOverlay itemizedOverlay = new TTItemizedOverlay(drawable,
				this);

		MapController mapController = mapView.getController();

		// Settings button opens the context menu
		Button btnSettings = (Button) findViewById(R.id.btnSettings);
		// Registering lets openContextMenu in AboutClicked show settings_menu, which is inflated
		// in onCreateContextMenu.
		registerForContextMenu(btnSettings);

		// animate map current position-------------
		mapController.animateTo(point);
		mapView.invalidate();

		// overlay setup
		if (parkingId == 0) {

			for (Parking park : Requests.parkings) {

				// Coordinates are stored in microdegrees: a latitude of 46.0569 becomes 46056900,
				// and the int cast drops any further fraction.
				GeoPoint point = new GeoPoint((int) (park.getLatitude() * 1e6),
						(int) (park.getLongitude() * 1e6));
				Drawable picture = new BitmapDrawable(
						MainActivity.readSdPicture(park.getPicture()));

				// The snippet is HTML with <br /> breaks and a coloured price; the parking id is
				// passed along with the item.
				OverlayItemCustom overlayItem = new OverlayItemCustom(point,
						park.getAddress() + "<br />" + "Free Places: "
								+ park.getFreePlaces() + "<br />" + "Opened: "
								+ park.getOpenTime() + "<br />" + "Price: "
								+ "<font color='#F88017'>" + park.getPrice()
								+ "</font>" + " €/15 min", " ", park.getId());
				overlayItem.setIcon(picture);
				itemizedOverlay.addOverlay(overlayItem);
			}

		}
		// If no parking has a matching id, the overlay stays empty and no pin is drawn.
		if (parkingId > 0) {
			for (Parking park : Requests.parkings) {

				if (park.getId() == parkingId) {
					GeoPoint point = new GeoPoint(
							(int) (park.getLatitude() * 1e6),
							(int) (park.getLongitude() * 1e6));
					Drawable picture = new BitmapDrawable(
							MainActivity.readSdPicture(park.getPicture()));

					OverlayItemCustom overlayItem = new OverlayItemCustom(
							point, park.getAddress() + "<br />"
									+ "Free Places: " + park.getFreePlaces()
									+ "<br />" + "Opened: "
									+ park.getOpenTime() + "<br />"
									+ "Price: " + "<font color='red'>"
									+ park.getPrice() + "</font>"
									+ ". €/15 min", " ", park.getId());
					overlayItem.setIcon(picture);
					itemizedOverlay.addOverlay(overlayItem);
				}
			}
		}

		// Draws the device's position; it is enabled here and in onResume and disabled in onPause,
		// so updates stop while the screen is hidden.
		myLocation = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocation);
		myLocation.enableMyLocation();
		myLocation.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
			}

		});
		// Sets the same point that animateTo targeted, so the map is centred even before the
		// animation finishes.
		mapController.setCenter(point);
		mapOverlays.add(itemizedOverlay);

		updateInBackroundBalance();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.settings_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = true;
		// Only about and exit are handled here and report true; other items are passed to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_about:
			// Launch About layout
			Intent mainIntent = new Intent(this, AboutTTParkingActivity.class);
			startActivity(mainIntent);
			break;

		case R.id.menu_exit:
			goHome();
			break;
		default:
			returnValue = super.onContextItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * Brings up the home screen as a new task; this activity is not finished, only sent to the
	 * background.
	 */
	private void goHome() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);

	}

	/**
	 * Runs on the worker thread from GetAddressBG; txtAddress is written here and read by
	 * returnAddress once it is posted to the UI thread.
	 */
	public void getLocationThread() {

		txtAddress = getAddress(this, gps.location);
		runOnUiThread(returnAddress);

	}

	/**
	 * Asks for at most one result and returns its first address line. It returns a fixed fallback
	 * message when the lookup fails with an IOException or finds nothing, and a different one when
	 * loc is null and a NullPointerException is caught.
	 */
	public String getAddress(Context ctx, Location loc) {

		String returnaddress = "Canont get Address!";

		// Geocoder classes
		Geocoder gcd = new Geocoder(ctx, Locale.ENGLISH);

		// try catch to avoid Nullpointer erros

		try {
			List<Address> addresses = gcd.getFromLocation(loc.getLatitude(),
					loc.getLongitude(), 1);

			if (addresses != null && !addresses.isEmpty()) {
				Address returnedAddress = addresses.get(0);
				System.out.println(returnedAddress.getAddressLine(0));
				returnaddress = returnedAddress.getAddressLine(0);

			}
		} catch (IOException e) {
			e.printStackTrace();
			returnaddress = "Canont get Address!";
		} catch (NullPointerException nullPointerException) {
			returnaddress = "Canont null Pointer!";
		}

		return returnaddress;
	}

	private void GetAddressBG() {
		// Thread cuAddress

		Runnable r = new Runnable() {

			@Override
			public void run() {

				// No lookup is started until the tracker has a location.
				if (gps.location != null) {

					getLocationThread();
				}

			}

		};

		Thread cuAdress = new Thread(null, r, "OpenGataBackground");
		cuAdress.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myLocation.disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming re-enables the location overlay and refreshes both the balance and the address,
		// because they may have changed while paused.
		myLocation.enableMyLocation();
		updateInBackroundBalance();
		GetAddressBG();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ttmap, menu);
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; false reports that no route is drawn.
		return false;
	}

	/**
	 * Click handler bound from the layout; it opens the context menu registered in onCreate.
	 */
	public void AboutClicked(View btnSettings) {

		openContextMenu(btnSettings);
	}

	public void openProfilActivity(View btnSettings) {

		// Launch profile layout
		Intent mainIntent = new Intent(this, TTProfilActivity.class);
		this.startActivity(mainIntent);
	}

	/**
	 * Must run on the UI thread because it touches textViewAddress; it is posted there from
	 * getLocationThread.
	 */
	private Runnable returnAddress = new Runnable() {
		@Override
		public void run() {

			System.out.println("---------------------------------------------------------");
			System.out.println("MAIN Activity Background to UI ADDRESS"  + ParkingStatus.parkingStatus);
			System.out.println("address is : "  + txtAddress);
			System.out.println("---------------------------------------------------------");
			textViewAddress.setText(txtAddress);

		}

	};

	/**
	 * Refills Requests.parkings from the local database only when it is empty, so the overlay
	 * loops in onCreate have data to show.
	 */
	private void MemoryCheckParkings() {

		// Reload parkings from the database if the in-memory list is empty
		if (Requests.parkings.size() == 0) {

			DatabaseViewModel db = new DatabaseViewModel(this);
			Requests.parkings = db.getAllParking();
		}

	}

	/**
	 * A worker thread builds the balance URL from Requests.hash and SAX-parses the response into
	 * bHandler. It saves the balance in preferences under a key taken from a string resource, then
	 * posts the label update to the UI thread. Any exception is swallowed, so on failure the label
	 * keeps its earlier text.
	 */
	public void updateInBackroundBalance() {

		final BalanceHandler bHandler = new BalanceHandler(this);

		// Update with background
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					String uri = Requests.getUserBalance(Requests.hash);
					// make an url of it
					URL url = new URL(uri);

					// parse the response

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp;
					sp = spf.newSAXParser();

					// get parser and parse request
					InputStream in = url.openStream();
					sp.parse(new InputSource(in), bHandler);
					in.close();
					// The value is stored before the UI update, so the saved balance matches what
					// is displayed.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(
							getString(R.string.com_example_ttparkingnative),
							bHandler.getBalance());
					editor.commit();

					// The label may only be changed on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							textViewBalance.setText("Balance: "
									+ bHandler.getBalance()
									+ getString(R.string.currency));
						}
					});

				} catch (Exception e) {
					// failures are ignored
				}
			}

		};

		// start request
		Thread thread = new Thread(null, r, "backgroundBalance");
		thread.start();

	}
}
