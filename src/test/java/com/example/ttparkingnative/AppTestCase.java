package com.example.ttparkingnative;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.example.ttparkingnative.status.ParkingStatus;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** Runs the app under Robolectric against the server stand-in that stubs/server/start.sh starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** MainActivity.md5 of Robolectric's default device (no device id, no SIM serial): the stand-in's user. */
	static final String HASH = "24d794dfc75632ffadb905d526299bc";

	/**
	 * Captured once when the class loads, before any test swaps it, so the after-hook can restore
	 * direct connections.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	/**
	 * Static state outlives a test in the same JVM, so each test starts with no parking status, an
	 * empty parking list and the default device's hash.
	 */
	@Before
	public void resetAppState() {
		ParkingStatus.parkingStatus = 0;
		ParkingStatus.parkingId = 0;
		ParkingStatus.time = 0;
		Requests.parkings = new ArrayList<Parking>();
		Requests.hash = HASH;
	}

	@After
	public void serverReachableAgain() {
		ProxySelector.setDefault(DIRECT);
	}

	/** The server can't be reached: every URL request goes through a proxy whose name resolves nowhere. */
	static void noServer() {
		// A name under .invalid never resolves, so every URL connection fails without reaching any
		// network.
		ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("no-server.invalid", 80)));
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences settings() {
		return context().getSharedPreferences("SavedParking", Context.MODE_PRIVATE);
	}

	/** Marks the device as registered, as the registration job leaves it. */
	static void registered() {
		// commit writes synchronously, so the flag is stored before the activity starts. The key
		// is the eng_main_registrtion string.
		settings().edit().putString(context().getString(R.string.eng_main_registrtion), "registered").commit();
	}

	static void noInternet() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity shows its "No internet connection!" warning.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void locatedAt(double latitude, double longitude) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The provider must also be enabled, since GPSTracker only registers with enabled
		// providers.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Lets background requests come back through runOnUiThread until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s. Each round runs queued main-looper tasks, then sleeps 50 ms so
		// background threads can move on.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}

	/** Fills Requests.parkings from the stand-in's list, as MainActivity does. */
	static void loadParkings() throws Exception {
		MyHandler handler = new MyHandler(context());
		SAXParserFactory.newInstance().newSAXParser().parse(
				new InputSource(new URL("http://www.gatecity.example/xml_parking_data.php").openStream()), handler);
		Requests.parkings = handler.getParkingList();
	}

	/** Value of the first attribute of that name in a stand-in answer. */
	static String attr(String xml, String name) {
		// The leading space stops a name from matching the end of a longer attribute name. An
		// absent attribute fails the test.
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
		assertTrue(name, m.find());
		return m.group(1);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sends a request straight to the stand-in, as the app would. */
	static String server(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// "\\A" as the delimiter makes the whole answer one token. An empty answer has no
			// token and gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
