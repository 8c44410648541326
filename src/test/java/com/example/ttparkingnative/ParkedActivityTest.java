/*
 * Robolectric tests for ParkedActivity, the screen for a single parking where the user enters or
 * leaves through a gate, books, pays and navigates. screen() builds it with ID_PARKING and
 * ID_INTENT and records each instance, so the @After hook can stop every timer. Tests that may
 * change the gate state set serverChanged, so the hook also leaves gate p=1. Online tests poll the
 * backend status query and the static ParkingStatus fields. Offline tests check the started call
 * intents and the last SMS instead.
 */
package com.example.ttparkingnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ttparkingnative.status.ParkingStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;

public class ParkedActivityTest extends AppTestCase {

	static final String GATE = "https://www.gateservice.example/";
	/**
	 * The status query answers with attributes such as parkingStatus, parkingId and start_time,
	 * which tests match as plain text or extract with a regex.
	 */
	static final String STATUS = "https://www.lotgate.example/parkingStatus.php?hash=" + HASH;

	/**
	 * Every activity built by screen(), whether resumed or only created, so that its timer is
	 * stopped after the test even when the test fails.
	 */
	private final List<ParkedActivity> screens = new ArrayList<>();
	/**
	 * Set by tests that may leave the user parked or booked at gate p=1.
	 */
	private boolean serverChanged;

	@After
	public void stopScreensAndRestoreServer() throws Exception {
		for (ParkedActivity a : screens) {
			a.stopTimer();
		}
		if (serverChanged) {
			server(GATE + "openGateLeave.php?hash=" + HASH + "&p=1");
		}
	}

	/**
	 * With resume false the activity is only created, so the status read that resuming triggers
	 * never runs; with resume true it goes through start, postCreate, resume and visible.
	 */
	private ActivityController<ParkedActivity> screen(int id, int idIntent, boolean resume) {
		Intent intent = new Intent(context(), ParkedActivity.class).putExtra("ID_PARKING", id).putExtra("ID_INTENT", idIntent);
		ActivityController<ParkedActivity> c = Robolectric.buildActivity(ParkedActivity.class, intent).create();
		screens.add(c.get());
		return resume ? c.start().postCreate(null).resume().visible() : c;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean parkedShown(Activity a) {
		// Parked and booked share the time layout and differ by which inner layout is shown, so
		// each check requires one of them and excludes the other.
		return shown(a, R.id.parked_time_layout) && shown(a, R.id.parkedParkedLayout) && !shown(a, R.id.parkedBookedLayout);
	}

	static boolean bookedShown(Activity a) {
		return shown(a, R.id.parked_time_layout) && shown(a, R.id.parkedBookedLayout) && !shown(a, R.id.parkedParkedLayout);
	}

	static void dialogYes() {
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYesDialogGate).performClick();
	}

	static void alertYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the positive-button click run before the
		// test inspects its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertStarted(Activity a, String action, String data) {
		// getNextStartedActivity consumes the intent, so consecutive calls check consecutive
		// starts in order.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(data, started.getDataString());
	}

	static void assertSms(String number, String text) {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(number, sms.getDestinationAddress());
		assertEquals(text, sms.getText());
	}

	static Location at(double lat, double lng) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	@Test
	public void withoutTheServerResumeShowsTheSavedParkedState() throws Exception {
		loadParkings();
		ParkingStatus.parkingStatus = 1;
		ParkingStatus.parkingId = 1;
		ParkingStatus.time = System.currentTimeMillis();
		noServer();
		ParkedActivity a = screen(1, 0, true).get();
		waitFor(() -> parkedShown(a));
	}

	@Test
	public void showsTheParkingWithDistanceAndCompass() throws Exception {
		// Both sensors are registered with the shadow manager so that the activity's listeners
		// receive the events sent below.
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		locatedAt(46.0569, 14.5058);
		loadParkings();
		ParkedActivity a = screen(1, 0, true).get();

		assertEquals("Center Garage", text(a, R.id.txtParkingName));
		String details = text(a, R.id.txtParkingDetiles);
		assertTrue(details, details.startsWith("Glavni trg 1") && details.contains("Opened: 0:00 - 24:00") && details.endsWith("Price: 0.50 \u20ac/15 min"));
		assertTrue(text(a, R.id.txtParkingUpdate).matches("Last updated: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgParkedParking)).getDrawable()).getBitmap());
		// Distance is shown in km with one decimal: for example 117,400 m becomes round(1174.0) =
		// 1174, divided by 10.0 gives 117.4.
		float metres = at(46.0569, 14.5058).distanceTo(at(46.5575, 15.6455));
		assertEquals("Distance: " + Math.round(metres / 100) / 10.0 + " km", text(a, R.id.txtParkingDistance));

		// phone flat, its top facing east: the arrow turns 90 degrees left of the bearing
		Arrow arrow = (Arrow) ((ViewGroup) a.findViewById(R.id.imgParkingArrow)).getChildAt(0);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0, 0, 9.81f}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] {-20, 0, -40}).build());
		// The arrow's private direction field is read by reflection and must lie within 1 degree
		// of bearing minus 90.
		Field direction = Arrow.class.getDeclaredField("direction");
		direction.setAccessible(true);
		float bearing = at(46.0569, 14.5058).bearingTo(at(46.5575, 15.6455));
		assertEquals(bearing - 90, direction.getFloat(arrow), 1);

		// Parking 4 is free, so both gate buttons carry fixed labels instead of actions and the
		// price line says the parking is free.
		ParkedActivity free = screen(4, 0, true).get();
		assertEquals("FREE PARKING", text(free, R.id.btn_open));
		assertEquals("GATE IS OPEN", text(free, R.id.btn_close));
		assertTrue(text(free, R.id.txtParkingDetiles).endsWith("Price: Parking is free"));
	}

	@Test
	public void gateWithInternetParksThenExitFrees() throws Exception {
		registered();
		loadParkings();
		serverChanged = true;
		// ID_INTENT 1 enters through the gate: the screen shows parked, the backend reports
		// parking 1 and the timer runs; the open button with a confirmation then frees the spot
		// and nulls the timer.
		ParkedActivity a = screen(1, 1, true).get();
		waitFor(() -> parkedShown(a) && server(STATUS).contains("parkingStatus=\"parked\" parkingId=\"1\""));
		assertEquals(1, ParkingStatus.parkingStatus);
		assertNotNull(a.timer);

		a.findViewById(R.id.btn_open).performClick();
		dialogYes();
		waitFor(() -> !shown(a, R.id.parked_time_layout) && server(STATUS).contains("parkingStatus=\"free\""));
		assertEquals(0, ParkingStatus.parkingStatus);
		assertNull(a.timer);
	}

	@Test
	public void bookingWithInternetBooksThenUnbooks() throws Exception {
		registered();
		loadParkings();
		serverChanged = true;
		// ID_INTENT 2 books parking 1; the close button then asks to cancel the booking by name,
		// and confirming frees it.
		ParkedActivity a = screen(1, 2, true).get();
		waitFor(() -> bookedShown(a) && server(STATUS).contains("parkingStatus=\"booked\" parkingId=\"1\""));
		assertEquals(2, ParkingStatus.parkingStatus);

		a.findViewById(R.id.btn_close).performClick();
		assertEquals("Cancel the booking at Center Garage?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogGate)).getText().toString());
		dialogYes();
		waitFor(() -> !shown(a, R.id.parked_time_layout) && server(STATUS).contains("parkingStatus=\"free\""));
		assertEquals(0, ParkingStatus.parkingStatus);
	}

	@Test
	public void withoutInternetGateCallsAndBookingSendsSms() throws Exception {
		noInternet();
		registered();
		loadParkings();
		// only created: resuming would read the status from the stand-in, which a phone without internet can't
		ParkedActivity a = screen(1, 1, false).get();
		// Offline, entering the gate is done during create by starting a phone call to the gate
		// number.
		assertStarted(a, Intent.ACTION_CALL, "tel:+38640123451");
		assertEquals(1, ParkingStatus.parkingStatus);
		assertTrue(parkedShown(a));

		a.findViewById(R.id.btn_open).performClick();
		dialogYes();
		assertStarted(a, Intent.ACTION_CALL, "tel:+38640123453");
		assertEquals(0, ParkingStatus.parkingStatus);
		assertFalse(shown(a, R.id.parked_time_layout));

		// While free, the close button books by SMS after two confirmations; pressed again while
		// booked, it sends the cancel code and frees the spot.
		a.findViewById(R.id.btn_close).performClick();
		dialogYes();
		alertYes();
		assertSms("+38600000001", "r451");
		assertEquals(2, ParkingStatus.parkingStatus);
		assertTrue(bookedShown(a));

		a.findViewById(R.id.btn_close).performClick();
		dialogYes();
		alertYes();
		assertSms("+38600000001", "r453");
		assertEquals(0, ParkingStatus.parkingStatus);
		assertFalse(shown(a, R.id.parked_time_layout));
	}

	@Test
	public void parkedTimerCountsTimePriceAndMoneyLeft() throws Exception {
		noInternet();
		loadParkings();
		ParkedActivity a = screen(1, 1, false).get();
		// the screen's balance reads write the stand-in's balance: let them end before setting ours
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("backgroundBalance".equals(t.getName())) {
				t.join(20000);
			}
		}
		// The balance 10 is stored under the string-resource key; 20 minutes 5 seconds of parking
		// at 0.50 per 15 minutes cost two quarters, 1.00.
		settings().edit().putString(context().getString(R.string.com_example_ttparkingnative), "10").commit();
		ParkingStatus.time = System.currentTimeMillis() - 20 * 60000 - 5000;
		waitFor(() -> "1.00".equals(text(a, R.id.txt_parked_money)));
		assertEquals("00", text(a, R.id.txt_parked_for_h));
		assertEquals("20", text(a, R.id.txt_parked_for_m));
		String left = text(a, R.id.txt_money_left_h) + ":" + text(a, R.id.txt_money_left_m) + ":" + text(a, R.id.txt_money_left_s);
		// 10 divided by 0.50 per quarter hour buys 20 quarters, five hours; the startsWith branch
		// allows for the countdown having ticked a few seconds.
		assertTrue(left, left.equals("05:00:00") || left.startsWith("04:59:5"));
		// Parking 1 is open 0:00 to 24:00, so the unlimited layout is shown instead of the closing
		// countdown.
		assertTrue(shown(a, R.id.ParkedLayoutUnlimited));
		assertFalse(shown(a, R.id.ParkedLayoutLimited));
	}

	@Test
	public void openingHoursCountDownToClosing() throws Exception {
		noInternet();
		loadParkings();
		ParkedActivity a = screen(2, 1, false).get();
		waitFor(() -> !shown(a, R.id.ParkedLayoutUnlimited));
		assertTrue(shown(a, R.id.ParkedLayoutLimited));
		long now = System.currentTimeMillis();
		long open = today(7), close = today(20);
		// Seconds until 20:00 when now is inside 7:00 to 20:00, else 0; at 18:30:00 that is 5400,
		// compared with a 3-second tolerance.
		long expected = now > open && now < close ? (close - now) / 1000 : 0;
		long shownLeft = Long.parseLong(text(a, R.id.txt_parkopen_h)) * 3600
				+ Long.parseLong(text(a, R.id.txt_parkopen_m)) * 60 + Long.parseLong(text(a, R.id.txt_parkopen_s));
		assertEquals(expected, shownLeft, 3);
	}

	static long today(int hour) {
		// Today's date at the given hour with minutes, seconds and milliseconds cleared, in the
		// default time zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void payNowSendsMonetaSms() throws Exception {
		noInternet();
		registered();
		loadParkings();
		ParkedActivity a = screen(1, 1, false).get();
		// While parked, the close button opens the pay-now dialog; the Moneta choice asks for
		// confirmation, then sends the SMS and closes the dialog.
		a.findViewById(R.id.btn_close).performClick();
		Dialog payNow = ShadowDialog.getLatestDialog();
		payNow.findViewById(R.id.dialog_paynow_btn_moneta).performClick();
		assertEquals("Pay by SMS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		alertYes();
		assertSms("7790", "TTP");
		assertFalse(payNow.isShowing());
	}

	@Test
	public void resumeReadsStatusAndBackWhenParkedGoesHome() throws Exception {
		loadParkings();
		serverChanged = true;
		server(GATE + "openGateEnter.php?hash=" + HASH + "&p=1");
		// start_time is in seconds, while ParkingStatus.time and the saved ParkingTime are in
		// milliseconds, hence the multiplication by 1000.
		long start = Long.parseLong(server(STATUS).replaceAll("(?s).*start_time=\"(\\d+)\".*", "$1"));
		ActivityController<ParkedActivity> c = screen(1, 0, true);
		ParkedActivity a = c.get();
		waitFor(() -> parkedShown(a) && ParkingStatus.parkingStatus == 1);
		assertEquals(start * 1000, ParkingStatus.time);

		// Back while parked saves the status, parking and time to settings and starts the home
		// screen without finishing the activity.
		a.onBackPressed();
		assertEquals(1, settings().getInt("ParkingStatus", 0));
		assertEquals(1, settings().getInt("ParkingId", 0));
		assertEquals(start * 1000, settings().getLong("ParkingTime", 0));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());

		server(GATE + "openGateLeave.php?hash=" + HASH + "&p=1");
		// After leaving the gate, resuming reads the free status and removes the saved status key;
		// back then finishes without starting anything.
		c.pause().resume();
		waitFor(() -> ParkingStatus.parkingStatus == 0 && !shown(a, R.id.parked_time_layout));
		assertFalse(settings().contains("ParkingStatus"));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void showsAndSavesTheBalance() throws Exception {
		loadParkings();
		ParkedActivity a = screen(1, 0, true).get();
		// The balance is shown with a euro sign and saved unchanged under the string-resource key,
		// so other screens can read the same value.
		waitFor(() -> text(a, R.id.txtUserBalance).startsWith("Balance: "));
		String balans = server("https://www.lotgate.example/loginUser.php?hash=" + HASH + "&req=userBalance")
				.replaceAll("(?s).*balans=\"([^\"]*)\".*", "$1");
		assertEquals("Balance: " + balans + "\u20ac", text(a, R.id.txtUserBalance));
		assertEquals(balans, settings().getString(context().getString(R.string.com_example_ttparkingnative), null));
	}

	@Test
	public void supportNavigationMenuAndMap() throws Exception {
		locatedAt(46.557, 15.645);
		loadParkings();
		ParkedActivity a = screen(1, 0, true).get();
		// The support call starts only after the confirmation dialog; navigation goes from the
		// current location to the parking's coordinates, and the map button passes ParkingId 1.
		a.SupportCall(null);
		dialogYes();
		assertStarted(a, Intent.ACTION_CALL, "tel:+38600000002");

		a.openNavigation(null);
		assertStarted(a, Intent.ACTION_VIEW, "http://maps.google.com/maps?saddr=46.557,15.645&daddr=46.5575,15.6455");

		a.onContextItemSelected(new RoboMenuItem(R.id.menu_about));
		assertEquals(AboutTTParkingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onContextItemSelected(new RoboMenuItem(R.id.menu_exit));
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		a.findViewById(R.id.btnMap).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(TTMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("ParkingId", 0));
	}
}
