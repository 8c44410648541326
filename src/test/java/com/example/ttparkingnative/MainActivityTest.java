/*
 * Drives MainActivity under Robolectric through startup, registration, listing, row actions,
 * resume and menus, and checks what it shows, stores and starts. Each test first sets its
 * conditions: the registered flag, location, network, stored parkings or an unreachable server. It
 * then starts the activity with start() and uses waitFor until background results reach the main
 * looper. The static helpers read the list, dialog messages and started intents, and turn a
 * Parking into strings for comparison. Tests that book on the shared server unbook in finally.
 */
package com.example.ttparkingnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ttparkingnative.status.ParkingStatus;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

public class MainActivityTest extends AppTestCase {

	/**
	 * The 16 expected strings of parking 3 in fields() order, without the date time. storeTabor
	 * and the handler test compare against it by index.
	 */
	static final String[] TABOR = {"3", "Tabor", "park3.png", "0.40", "8", "6:00 - 22:00", "60", "46.55", "15.64",
			"Ljubljanska ulica 9", "Maribor", "38640123471", "38640123472", "38640123473", "38640123474",
			"Open car park near the Tabor hall"};

	@Before
	public void missingPictureFilesDecodeToNull() {
		// as on a device: BitmapFactory.decodeFile of a missing file gives null, so pictures are downloaded
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * startup work has begun when this returns.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.ListViewAll);
	}

	/**
	 * Returns null when there is no dialog, so expected.equals(message(...)) inside waitFor stays
	 * false instead of throwing.
	 */
	static String message(AlertDialog dialog) {
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The activity started last (a status sync of the shared stand-in may have started others before); clears the rest. */
	static Intent lastStarted(Activity a) {
		// Keeps the first intent getNextStartedActivity hands out, then empties the queue. The
		// loop needs no body because each call removes the intent it returns.
		Intent last = shadowOf(a).getNextStartedActivity();
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		return last;
	}

	/**
	 * ID_PARKING and ID_INTENT default to -1, so a missing extra fails rather than matching kind
	 * 0.
	 */
	static void assertStarted(Intent intent, Class<?> screen, int parkingId, int kind) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(parkingId, intent.getIntExtra("ID_PARKING", -1));
		assertEquals(kind, intent.getIntExtra("ID_INTENT", -1));
	}

	/**
	 * Gives 17 strings: the TABOR order plus the date time. Numbers go through String.valueOf, so
	 * id 3 becomes "3" and 46.55 stays "46.55".
	 */
	static List<String> fields(Parking p) {
		return Arrays.asList(String.valueOf(p.getId()), p.getName(), p.getPicture(), p.getPrice(), p.getFreePlaces(),
				p.getOpenTime(), p.getCopacity(), String.valueOf(p.getLatitude()), String.valueOf(p.getLongitude()),
				p.getAddress(), p.getCity(), p.getOpenNumber1(), p.getOpenNumber2(), p.getCloseNumber1(),
				p.getCloseNumber2(), p.getDescritption(), p.GetDateTime());
	}

	/**
	 * Writes parking 3 through DatabaseViewModel with the coordinates as doubles. It returns the
	 * 17 strings that fields() should give for it.
	 */
	static List<String> storeTabor(String dateTime) {
		String[] t = TABOR;
		new DatabaseViewModel(context()).createParking(3, t[1], t[2], t[3], t[4], t[5], t[6], 46.55, 15.64, t[9],
				t[10], t[11], t[12], t[13], t[14], t[15], dateTime);
		List<String> expected = new ArrayList<>(Arrays.asList(t));
		expected.add(dateTime);
		return expected;
	}

	@Test
	public void nearbyParkingsAreListedNearestFirstStoredCachedAndBalanceShown() throws Exception {
		registered();
		// Tabor lies at 46.55, 15.64. A latitude 0.002 degrees lower puts the device about 222 m
		// away, so Tabor is listed first.
		locatedAt(46.548, 15.640);
		MainActivity a = start();
		ListView list = list(a);
		TextView balanceText = a.findViewById(R.id.txtUserBalance);
		// The balance is fetched from the server first, so the expected label follows whatever the
		// server holds.
		String balance = attr(server(Requests.getUserBalance(HASH)), "balans");
		// Waits until both the four rows and the balance label are in place, since either may
		// arrive after start() returns.
		waitFor(() -> list.getAdapter().getCount() == 4
				&& balanceText.getText().toString().equals("Balance: " + balance + "€"));

		// Nearest first. Distances under 1 km show in metres, larger ones in km with one decimal.
		String[][] rows = {{"Tabor", "Price: 0.40 €/15 min", "222 m"}, {"Lent Free Parking", "Price: Parking is free", "902 m"},
				{"Center Garage", "Price: 0.50 €/15 min", "1.1 km"}, {"Europark", "Price: 0.70 €/15 min", "1.4 km"}};
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.txtName));
			assertTrue(text(row, R.id.txtDetiles).endsWith(rows[i][1]));
			assertEquals(rows[i][2], text(row, R.id.txtDistance));
			assertTrue(text(row, R.id.txtUpdate).matches("Last updated: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			// only the free parking has the free row layout (its buttons carry the blue drawables)
			boolean freeLayout = shadowOf(row.findViewById(R.id.btn_open).getBackground()).getCreatedFromResId()
					== R.drawable.blue_gateisopen;
			// The name is the assert message, so a failure names the row.
			assertEquals(rows[i][0], i == 1, freeLayout);
		}
		List<Integer> stored = new ArrayList<>();
		// Each listed parking must also be in the database with a readable picture. After sorting,
		// the ids are 1 to 4.
		for (Parking p : new DatabaseViewModel(context()).getAllParking()) {
			stored.add(p.getId());
			assertNotNull(p.getPicture(), MainActivity.readSdPicture(p.getPicture()));
		}
		stored.sort(null);
		assertEquals(Arrays.asList(1, 2, 3, 4), stored);
		// The balance is also kept in the SavedParking preferences under the key in
		// R.string.com_example_ttparkingnative.
		assertEquals(balance, settings().getString(context().getString(R.string.com_example_ttparkingnative), null));
	}

	@Test
	public void withLocationOffOffersLocationSettingsAndListsAllParkings() throws Exception {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the activity must show a dialog mentioning GPS. It is picked by
		// its message, since other dialogs may also be shown.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		registered();
		MainActivity a = start();
		AlertDialog gps = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && message((AlertDialog) d).contains("GPS")).findFirst().get();
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Its positive button must open the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted(a).getAction());
		// Without a location, all five parkings are listed and Ptuj Center is last.
		waitFor(() -> list(a).getAdapter().getCount() == 5);
		assertEquals("Ptuj Center", ((Parking) list(a).getAdapter().getItem(4)).getName());
	}

	@Test
	public void withoutInternetWarnsAndListsTheStoredParkings() throws Exception {
		registered();
		noInternet();
		// No network and one stored row: the app warns and lists only the stored Tabor.
		storeTabor("2024-03-20 10:00:00");
		MainActivity a = start();
		assertEquals("No internet connection!", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("Tabor", text(list(a).getAdapter().getView(0, null, list(a)), R.id.txtName));
	}

	@Test
	public void databaseGivesBackTheFieldsItReads() {
		// readBack blanks what the database does not return, so the lists from getAllParking and
		// getParkById both equal the stored one.
		List<String> expected = readBack(storeTabor("2024-03-20 10:00:00"));
		DatabaseViewModel model = new DatabaseViewModel(context());
		assertEquals(expected, readBack(fields(model.getAllParking().get(0))));
		assertEquals(expected, readBack(fields(model.getParkById(3))));
	}

	@Test
	public void upgradedDatabaseStillStoresParkings() {
		DatabaseHelper helper = new DatabaseHelper(context());
		// Runs onUpgrade from 1 to 2 on the open database. Storing and listing a parking must
		// still work afterwards.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		storeTabor("2024-03-20 10:00:00");
		assertEquals(1, new DatabaseViewModel(context()).getAllParking().size());
	}

	/** cursorToParking reads back all but the capacity, city and description. */
	static List<String> readBack(List<String> fields) {
		List<String> kept = new ArrayList<>(fields);
		// Indexes 6, 10 and 15 are the positions of those three values in fields() order.
		kept.set(6, null);
		kept.set(10, null);
		kept.set(15, null);
		return kept;
	}

	@Test
	public void handlerReadsTheServersParkingsAndKeepsMariborOnes() throws Exception {
		MyHandler handler = new MyHandler(context());
		String xml = server("http://www.gatecity.example/xml_parking_data.php");
		// All five parkings come back from the fetched text, with Tabor at index 2.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		List<Parking> all = handler.getParkingList();
		assertEquals(5, all.size());
		List<String> tabor = fields(all.get(2));
		assertEquals(Arrays.asList(TABOR), tabor.subList(0, 16));
		// Only the form of the date time is checked.
		assertTrue(tabor.get(16).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		List<Integer> maribor = new ArrayList<>();
		// getParkingList2 must hold ids 1 to 4 in that order.
		for (Parking p : handler.getParkingList2()) {
			maribor.add(p.getId());
		}
		assertEquals(Arrays.asList(1, 2, 3, 4), maribor);
	}

	@Test
	public void firstStartRegistersTheDevice() throws Exception {
		// With no registered flag saved, startup registers. The stored value must equal the
		// server's own answer for HASH.
		MainActivity a = start();
		String key = context().getString(R.string.eng_main_registrtion);
		waitFor(() -> "You are now registered!".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertEquals(server("https://www.gatecity.example/loginUser.php?hash=" + HASH), settings().getString(key, null));
		assertTrue(a.isRegistered);
	}

	@Test
	public void unregisteredDeviceRegistersBySmsAndGivesUpAfter25Tries() throws Exception {
		// A device id changes md5, so the hash differs from HASH and the app offers SMS
		// registration.
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("123");
		locatedAt(46.557, 15.645);
		MainActivity a = start();
		try {
			String offer = context().getString(R.string.eng_main_registration_message);
			waitFor(() -> offer.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			String hash = MainActivity.md5(a);
			assertNotEquals(HASH, hash);
			assertEquals("+15555550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
			// The SMS text carries the new hash and the longitude 15.645.
			assertEquals("hash " + hash + " 15.645", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
			waitFor(() -> a.timerInt > 0);
			// Setting timerInt to 25 and calling registering once makes the app give up at once,
			// leaving no registered flag.
			a.timerInt = 25;
			a.registering();
			waitFor(() -> "Can not Register, Try later".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
			assertFalse(settings().contains(context().getString(R.string.eng_main_registrtion)));
		} finally {
			// regTimer is cancelled in finally so its task does not outlive the test.
			a.regTimer.cancel();
		}
	}

	@Test
	public void rowActionsOpenTheParkingPicturesGateAndBooking() throws Exception {
		registered();
		MainActivity a = start();
		ListView list = list(a);
		waitFor(() -> list.getAdapter().getCount() == 5);
		Parking p = (Parking) list.getAdapter().getItem(1);
		View row = list.getAdapter().getView(1, null, list);

		// Details open ParkedActivity with kind 0, and the picture opens a WebView loading that
		// parking's images page.
		row.findViewById(R.id.txtDetiles).performClick();
		assertStarted(lastStarted(a), ParkedActivity.class, p.getId(), 0);

		row.findViewById(R.id.imgParking).performClick();
		Intent pictures = lastStarted(a);
		assertEquals(PicturesParkingActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(p.getId(), pictures.getIntExtra("id", -1));
		Activity screen = Robolectric.buildActivity(PicturesParkingActivity.class, pictures).setup().get();
		String url = shadowOf((WebView) screen.findViewById(R.id.WebviewParkingPicture)).getLastLoadedUrl();
		assertEquals("http://www.carpark-info.example/parkingImages.php?parkingId=" + p.getId(), url);
		assertTrue(server(url).contains(p.getPicture()));

		// Each entry holds a button, its dialog title and the ID_INTENT kind expected after Yes: 1
		// for open and 2 for book.
		int[][] actions = {{R.id.btn_open, R.string.EngParkedDialogGateTittlePark, 1},
				{R.id.btn_book, R.string.EngParkedDialogGateTittleBook, 2}};
		for (int[] action : actions) {
			row.findViewById(action[0]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(a.getString(action[1]) + " at " + p.getName() + "?",
					((TextView) dialog.findViewById(R.id.textViewDialogGate)).getText().toString());
			dialog.findViewById(R.id.buttonYesDialogGate).performClick();
			assertStarted(lastStarted(a), ParkedActivity.class, p.getId(), action[2]);
		}

		// Once isRegistered is false, neither button shows a dialog, so the latest dialog must
		// stay the same object.
		a.isRegistered = false;
		Dialog before = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.btn_open).performClick();
		row.findViewById(R.id.btn_book).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void resumeOpensTheParkingTheServerHasBooked() throws Exception {
		registered();
		// Booking parking 3 before start makes resume open it, with status 2, id 3 and the start
		// time turned from seconds to milliseconds.
		server(Requests.getBookGateRequest(HASH, "3"));
		try {
			long startTime = Long.parseLong(attr(server(Requests.getStatusParking(HASH)), "start_time"));
			MainActivity a = start();
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			assertStarted(shadowOf(a).getNextStartedActivity(), ParkedActivity.class, 3, 0);
			assertEquals(2, ParkingStatus.parkingStatus);
			assertEquals(3, ParkingStatus.parkingId);
			assertEquals(startTime * 1000L, ParkingStatus.time);
		} finally {
			server(Requests.getunBookGateRequest(HASH, "3"));
		}
	}

	@Test
	public void withoutTheServerResumeOpensTheSavedParking() throws Exception {
		registered();
		noInternet();
		// Saved status 1, parking 2 and a time in milliseconds are what resume falls back to when
		// neither network nor server answers.
		settings().edit().putInt("ParkingStatus", 1).putInt("ParkingId", 2).putLong("ParkingTime", 1700000000000L).commit();
		noServer();
		MainActivity a = start();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertStarted(shadowOf(a).getNextStartedActivity(), ParkedActivity.class, 2, 0);
		assertEquals(1, ParkingStatus.parkingStatus);
		assertEquals(2, ParkingStatus.parkingId);
		assertEquals(1700000000000L, ParkingStatus.time);
	}

	@Test
	public void firstStartWithoutTheServerClosesTheProgressDialog() throws Exception {
		registered();
		noServer();
		MainActivity a = start();
		// The progress dialog shown at start must close on its own, leaving an empty list.
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		waitFor(() -> !progress.isShowing());
		assertEquals(0, list(a).getAdapter().getCount());
	}

	@Test
	public void resumedListFollowsTheLocationAgain() throws Exception {
		registered();
		noInternet();
		storeTabor("2024-03-20 10:00:00");
		locatedAt(46.548, 15.640);
		// Pause and resume come before the move, so the new distance shows the resumed activity
		// follows the location again.
		Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
		Location atTabor = new Location(LocationManager.GPS_PROVIDER);
		atTabor.setLatitude(46.55);
		atTabor.setLongitude(15.64);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atTabor);
		shadowOf(Looper.getMainLooper()).idle();
		// At Tabor's own coordinates, its distance must be within 1 of zero.
		assertEquals(0, Requests.parkings.get(0).getDistance(), 1);
	}

	@Test
	public void settingsMenuAndButtonsOpenTheirScreens() throws Exception {
		registered();
		noInternet();
		MainActivity a = start();
		List<Intent> started = new ArrayList<>();
		// The settings dialog lists About then Exit. The size of started picks item 0 and then
		// item 1.
		for (String title : new String[] {"About", "Exit"}) {
			a.findViewById(R.id.btnSettings).performClick();
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			int item = started.size();
			assertEquals(title, ((MenuItem) menu.getListView().getAdapter().getItem(item)).getTitle().toString());
			shadowOf(menu).clickOnItem(item);
			shadowOf(Looper.getMainLooper()).idle();
			started.add(lastStarted(a));
		}
		assertEquals(AboutTTParkingActivity.class.getName(), started.get(0).getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutTTParkingActivity.class, started.get(0)).setup().get();
		assertEquals("Parking", ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// Exit starts the home screen through ACTION_MAIN with CATEGORY_HOME.
		assertEquals(Intent.ACTION_MAIN, started.get(1).getAction());
		assertTrue(started.get(1).hasCategory(Intent.CATEGORY_HOME));
		// The map and profile buttons each start their own screen.
		a.findViewById(R.id.btnMap).performClick();
		assertEquals(TTMapActivity.class.getName(), lastStarted(a).getComponent().getClassName());
		a.findViewById(R.id.btnProfile).performClick();
		assertEquals(TTProfilActivity.class.getName(), lastStarted(a).getComponent().getClassName());
	}
}
