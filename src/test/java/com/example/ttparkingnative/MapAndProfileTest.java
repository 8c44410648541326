/*
 * Robolectric tests drive the map, the profile tabs, the history, money and about-me screens and
 * the profile editor. Expected values are mostly read back from the backend with server and attr,
 * so the assertions follow its data instead of fixed numbers. Small static helpers click a button
 * by its label, fill a dialog field and submit it, find the marker overlay, compare a dialog's
 * frame bitmap and reach the shadow SMS manager. Tests that change backend state restore it in a
 * finally block, so later tests see the seeded user again. Screens load their data in the
 * background, so tests poll with waitFor before reading views.
 */
package com.example.ttparkingnative;

import static com.example.ttparkingnative.HelpersTest.GATE;
import static com.example.ttparkingnative.HelpersTest.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MapAndProfileTest extends AppTestCase {

	/**
	 * Query suffix that writes every profile field of the seeded user; the save test sends it in
	 * its finally block, so the city and state it edits are put back even when an assertion fails.
	 */
	static final String SEED_INFO = "&req=userInfo&action=write&sex=Male&birth=1.1.1980&housenr=12"
			+ "&street=Slovenska%20ulica&city=Maribor&zip=2000&state=Slovenia&email=janez.novak%40example.com&lname=Novak&fname=Janez";

	/**
	 * Collects every view whose text contains the label, then clicks the first Button among them;
	 * get() throws when no button matches, so a missing or renamed button fails the test at this
	 * call.
	 */
	static void click(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
	}

	/**
	 * One submit attempt: the value is set and then the dialog's DialogButton is pressed, so
	 * passing "" checks how the dialog treats an empty field.
	 */
	static void type(Dialog d, int field, String value) {
		((EditText) d.findViewById(field)).setText(value);
		d.findViewById(R.id.DialogButton).performClick();
	}

	/**
	 * Returns the first TTItemizedOverlay on the map, or null when there is none, in which case
	 * the caller's size() or onTap() throws a NullPointerException.
	 */
	static TTItemizedOverlay markers(Activity a) {
		for (Overlay o : ((MapView) a.findViewById(R.id.mapview)).getOverlays()) {
			if (o instanceof TTItemizedOverlay) {
				return (TTItemizedOverlay) o;
			}
		}
		return null;
	}

	/** Whether the map dialog's picture frame is the given drawable: blue is the free layout, orange the paid one. */
	static boolean framedWith(Dialog d, int drawable) {
		// The frame is the view's background, not its image, and the bitmaps are compared pixel by
		// pixel with sameAs because each getDrawable call yields its own drawable object.
		BitmapDrawable frame = (BitmapDrawable) d.findViewById(R.id.imgParking).getBackground();
		return frame.getBitmap().sameAs(((BitmapDrawable) context().getDrawable(drawable)).getBitmap());
	}

	/**
	 * The shadow of the default SmsManager records the last text message sent, which the deposit
	 * test reads back.
	 */
	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void mapMarkersOpenFreeOrPaidDialogAndParkingScreen() throws Exception {
		loadParkings();
		locatedAt(46.55, 15.64);
		TTMapActivity all = Robolectric.buildActivity(TTMapActivity.class).setup().get();
		// The centre is read by reflection; GeoPoint holds microdegrees, and the expected string
		// uses the same int cast, so both sides round 46.55 and 15.64 in the same way.
		GeoPoint center = ReflectionHelpers.getField(all.findViewById(R.id.mapview), "center");
		assertEquals((int) (46.55 * 1e6) + " " + (int) (15.64 * 1e6), ReflectionHelpers.getField(center, "latitudeE6")
				+ " " + ReflectionHelpers.getField(center, "longitudeE6"));
		assertEquals(Requests.parkings.size(), markers(all).size());
		assertTrue(((MapView) all.findViewById(R.id.mapview)).getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));
		// Tapping marker 0 on the full map opens the paid parking at Glavni trg 1, whose dialog
		// has the orange frame.
		markers(all).onTap(0);
		Dialog paid = ShadowDialog.getLatestDialog();
		assertTrue(text(paid.findViewById(R.id.txtDetiles), R.id.txtDetiles).contains("Glavni trg 1"));
		assertTrue(framedWith(paid, R.drawable.rectangle_rounded_orange));

		Intent only4 = new Intent(context(), TTMapActivity.class).putExtra("ParkingId", 4);
		TTMapActivity one = Robolectric.buildActivity(TTMapActivity.class, only4).setup().get();
		assertEquals(1, markers(one).size());
		markers(one).onTap(0);
		Dialog free = ShadowDialog.getLatestDialog();
		TextView details = free.findViewById(R.id.txtDetiles);
		assertTrue(details.getText().toString().contains("Usnjarska ulica 2"));
		assertTrue(framedWith(free, R.drawable.rectangle_rounded_blue));
		assertNotNull(((BitmapDrawable) ((ImageView) free.findViewById(R.id.imgParking)).getDrawable()).getBitmap());
		// Clicking the details text opens ParkedActivity for parking 4 with ID_INTENT 0; the test
		// then waits for the map screen's balance label to match the backend's balans value.
		details.performClick();
		Intent parked = shadowOf(one).getNextStartedActivity();
		assertEquals(ParkedActivity.class.getName(), parked.getComponent().getClassName());
		assertEquals(4, parked.getIntExtra("ID_PARKING", -1));
		assertEquals(0, parked.getIntExtra("ID_INTENT", -1));
		String balance = "Balance: " + attr(server(USER + "userBalance"), "balans") + "€";
		waitFor(() -> balance.equals(text(one, R.id.txtUserBalance)));
	}

	@Test
	public void profileShowsTabsNameAndParkedParking() throws Exception {
		loadParkings();
		// Entering gate p=1 first makes the profile report a current parking; the finally block
		// leaves the gate so other tests start free.
		server(GATE + "openGateEnter.php?hash=" + HASH + "&p=1");
		try {
			TTProfilActivity a = Robolectric.buildActivity(TTProfilActivity.class).setup().get();
			String[] titles = {"Parking history", "Money", "About me"};
			Class<?>[] screens = {ProfilHistoryActivity.class, ProfilMoneyActivity.class, ProfilAboutActivity.class};
			// Tabs are tagged tab1 to tab3, and index i is matched against the content activity
			// and the indicator title at the same index in the two arrays.
			for (int i = 0; i < 3; i++) {
				TabHost.TabSpec spec = shadowOf(a.getTabHost()).getSpecByTag("tab" + (i + 1));
				assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
				assertEquals(titles[i], text(shadowOf(spec).getIndicatorAsView(), R.id.tabTitleText));
			}
			waitFor(() -> "Janez Novak".equals(text(a, R.id.txtProfilName))
					&& "You are Currently Parked on: Center Garage".equals(text(a, R.id.txtProfilCurrentParked)));
		} finally {
			server(GATE + "openGateLeave.php?hash=" + HASH + "&p=1");
		}
	}

	@Test
	public void historyRowShowsPlaceDateDurationAndPrice() throws Exception {
		ProfilHistoryActivity a = Robolectric.buildActivity(ProfilHistoryActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ProfilListViewHistory);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is the third history entry: place and city on two lines, then the date above a
		// duration in hours and minutes, then the price.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Ljubljanska ulica 9\nMaribor", text(row, R.id.ListviewHistoryName));
		assertEquals("20.03.2024\n01h10m", text(row, R.id.ListviewHistoryDate));
		assertEquals("2.00EUR", text(row, R.id.ListviewHistoryPrice));
	}

	@Test
	public void moneyShowsAccountAndColouredTransactions() throws Exception {
		ProfilMoneyActivity a = Robolectric.buildActivity(ProfilMoneyActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ProfilListViewTransactions);
		waitFor(() -> list.getAdapter() != null && text(a, R.id.ProfilTxtMoneyBalance).length() > 0);
		// Each account line is the backend attribute followed by " €", so changes to the backend's
		// balance show up here without editing the test.
		String account = server(USER + "userBalance");
		assertEquals(attr(account, "balans") + " €", text(a, R.id.ProfilTxtMoneyBalance));
		assertEquals(attr(account, "deposited") + " €", text(a, R.id.ProfilTxtMoneyDeposited));
		assertEquals(attr(account, "parking") + " €", text(a, R.id.ProfilTxtMoneyParking));
		assertEquals(attr(account, "transfered") + " €", text(a, R.id.ProfilTxtMoneyTransfered));
		// Splitting on "<Marker" yields one more piece than there are markers, hence the minus
		// one; for example "a<Marker b<Marker c" gives 3 pieces and 2 rows.
		assertEquals(server(USER + "userTransactions").split("<Marker").length - 1, list.getAdapter().getCount());
		// rows 0-3: 20.00, 5.00, -1.50, -5.60; even rows are shaded, money in is blue
		String[] prices = {"20.00€", "5.00€", "-1.50€", "-5.60€"};
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView price = row.findViewById(R.id.ListviewHistoryPrice);
			assertEquals(prices[i], price.getText().toString());
			// Only the first two rows are incoming money and use the blue 0xff3772a3; the two
			// negative amounts must use another colour.
			assertEquals(i < 2, price.getCurrentTextColor() == 0xff3772a3);
			ColorDrawable shade = (ColorDrawable) row.findViewById(R.id.ListviewHistoryLayout).getBackground();
			// A row without a ColorDrawable background counts as colour 0, so odd rows pass either
			// with no background or a transparent one.
			assertEquals(i % 2 == 0 ? 0x55ffffff : 0, shade == null ? 0 : shade.getColor());
		}
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Deposit Moneta 01.03.2024", text(first, R.id.ListviewHistoryName) + " " + text(first, R.id.ListviewHistoryDate));

		Requests.hash = "5d41402abc4b2a76b9719d911017c592"; // the stand-in's user with a single transaction
		// Switching Requests.hash before building a new screen makes it load a different user,
		// whose list must hold exactly one transaction.
		ProfilMoneyActivity single = Robolectric.buildActivity(ProfilMoneyActivity.class).setup().get();
		ListView singleList = single.findViewById(R.id.ProfilListViewTransactions);
		waitFor(() -> singleList.getAdapter() != null);
		assertEquals(1, singleList.getAdapter().getCount());
	}

	@Test
	public void depositByMonetaInvoiceOrVoucherIgnoresEmptyFields() throws Exception {
		// the app's gsm SmsManager keeps the platform one it was made with; a fresh one hands on to today's default
		ReflectionHelpers.setStaticField(android.telephony.gsm.SmsManager.class, "sInstance", null);
		ProfilMoneyActivity a = Robolectric.buildActivity(ProfilMoneyActivity.class).setup().get();
		// Clearing the recorded message means the assertNull below can only see a message sent by
		// this test.
		sms().clearLastSentTextMessageParams();
		click(a, "Deposit");
		Dialog deposit = ShadowDialog.getLatestDialog();
		deposit.findViewById(R.id.DialogButtonMoneta).performClick();
		Dialog moneta = ShadowDialog.getLatestDialog();
		// An empty amount sends nothing and keeps the dialog open; the amount "5" is then sent as
		// the SMS body, followed by a toast and the dialog closing.
		type(moneta, R.id.DialogMonetaAmount, "");
		assertNull(sms().getLastSentTextMessageParams());
		assertTrue(moneta.isShowing());
		type(moneta, R.id.DialogMonetaAmount, "5");
		assertEquals("7790 5", sms().getLastSentTextMessageParams().getDestinationAddress() + " "
				+ sms().getLastSentTextMessageParams().getText());
		assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
		assertFalse(moneta.isShowing());

		deposit.findViewById(R.id.DialogButtonInvoice).performClick();
		Dialog invoice = ShadowDialog.getLatestDialog();
		// An empty invoice amount starts no activity; the amount 10 opens a browser VIEW intent
		// whose query carries the device hash and the amount.
		type(invoice, R.id.DialogInvoiceShortAmount, "");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(invoice.isShowing());
		type(invoice, R.id.DialogInvoiceShortAmount, "10");
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://service-host.example/genInvoice.php?hash=" + HASH + "&amount=10", browser.getDataString());

		deposit.findViewById(R.id.DialogButtonVaucher).performClick();
		Dialog voucher = ShadowDialog.getLatestDialog();
		// An empty voucher sends nothing new, so the last message is still the Moneta one; a
		// voucher code is then sent as the body to a different number.
		type(voucher, R.id.DialogVaucherNumber, "");
		assertEquals("7790", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(voucher.isShowing());
		type(voucher, R.id.DialogVaucherNumber, "AB123");
		assertEquals("+38600000000 AB123", sms().getLastSentTextMessageParams().getDestinationAddress() + " "
				+ sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void transferTakesAmountOffBalanceAndNeedsBothFields() throws Exception {
		ProfilMoneyActivity a = Robolectric.buildActivity(ProfilMoneyActivity.class).setup().get();
		// BigDecimal keeps the decimal balance exact, so subtracting 0.01 can be compared without
		// float rounding.
		BigDecimal before = new BigDecimal(attr(server(USER + "userBalance"), "balans"));
		// The number of pieces is one more than the number of earlier transfers to this number;
		// the final check expects exactly one more.
		int transfers = server(USER + "userTransactions").split("Transfer to 38641000222").length;
		click(a, "Transfer");
		Dialog transfer = ShadowDialog.getLatestDialog();
		((EditText) transfer.findViewById(R.id.DialogTransferMobileNu)).setText("38641000222");
		// With only the number filled in, pressing the button must keep the dialog open and leave
		// the balance unchanged.
		transfer.findViewById(R.id.DialogTransferButton).performClick();
		assertTrue(transfer.isShowing());
		assertEquals(before, new BigDecimal(attr(server(USER + "userBalance"), "balans")));
		((EditText) transfer.findViewById(R.id.DialogTransferAmount)).setText("0.01");
		transfer.findViewById(R.id.DialogTransferButton).performClick();
		// The transfer completes in the background, so the test waits for the dialog to close
		// before reading the new balance.
		waitFor(() -> !transfer.isShowing());
		assertEquals(before.subtract(new BigDecimal("0.01")), new BigDecimal(attr(server(USER + "userBalance"), "balans")));
		assertEquals(transfers + 1, server(USER + "userTransactions").split("Transfer to 38641000222").length);
	}

	@Test
	public void aboutMeShowsUserDataAndOpensEditor() throws Exception {
		ProfilAboutActivity a = Robolectric.buildActivity(ProfilAboutActivity.class).setup().get();
		// A non-empty sex field is the signal that the user data has arrived; the two arrays are
		// then paired by index.
		waitFor(() -> text(a, R.id.ProfilTxtSex).length() > 0);
		int[] fields = {R.id.ProfilTxtEmail, R.id.ProfilTxtPhoneNumber, R.id.ProfilTxtState, R.id.ProfilTxtZip,
				R.id.ProfilTxtCity, R.id.ProfilTxtStreet, R.id.ProfilTxtHouseNr, R.id.ProfilTxtBirth, R.id.ProfilTxtSex};
		String[] values = {"janez.novak@example.com", "38640555123", "Slovenia", "2000", "Maribor", "Slovenska ulica",
				"12", "1.1.1980", "Male"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], text(a, fields[i]));
		}
		click(a, "Edit");
		assertEquals(ProfilEditUserActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editorLoadsDataTogglesSexAndPicksBirthDate() throws Exception {
		ProfilEditUserActivity a = Robolectric.buildActivity(ProfilEditUserActivity.class).setup().get();
		waitFor(() -> "Janez".equals(text(a, R.id.ProfilTxtFName)));
		assertEquals("Novak janez.novak@example.com Maribor 2000", text(a, R.id.ProfilTxtLName) + " "
				+ text(a, R.id.ProfilTxtEmail) + " " + text(a, R.id.ProfilTxtCity) + " " + text(a, R.id.ProfilTxtZip));
		assertEquals("Slovenia", ((Spinner) a.findViewById(R.id.ProfilTxtState)).getSelectedItem());
		View sex = a.findViewById(R.id.ProfilTxtSex);
		// Each focus on the sex field switches it between Male and Female, so two focuses return
		// it to the loaded value.
		sex.requestFocus();
		assertEquals("Female", text(a, R.id.ProfilTxtSex));
		sex.requestFocus();
		assertEquals("Male", text(a, R.id.ProfilTxtSex));
		// Focusing the birth field opens a date picker. DatePicker months start at 0, so month 6
		// is July and the field shows 9.7.1985 once the dialog is cancelled and the main looper is
		// idled.
		a.findViewById(R.id.ProfilTxtBirth).requestFocus();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.ProfilTxtBirth)).updateDate(1985, 6, 9);
		picker.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9.7.1985", text(a, R.id.ProfilTxtBirth));
	}

	@Test
	public void editorSavesDataToStandInAndCloses() throws Exception {
		ProfilEditUserActivity a = Robolectric.buildActivity(ProfilEditUserActivity.class).setup().get();
		waitFor(() -> "Maribor".equals(text(a, R.id.ProfilTxtCity)));
		try {
			((EditText) a.findViewById(R.id.ProfilTxtCity)).setText("Ptuj");
			((Spinner) a.findViewById(R.id.ProfilTxtState)).setSelection(2);
			click(a, "Save");
			waitFor(() -> "Your User information has been saved! Press Back".equals(ShadowToast.getTextOfLatestToast()));
			// A successful save finishes the editor; building it again proves the saved city and
			// state are loaded back from the backend.
			assertTrue(a.isFinishing());
			String info = server(USER + "userInfo&action=read");
			assertEquals("Ptuj Croatia Janez", attr(info, "city") + " " + attr(info, "state") + " " + attr(info, "fname"));
			ProfilEditUserActivity again = Robolectric.buildActivity(ProfilEditUserActivity.class).setup().get();
			waitFor(() -> "Ptuj".equals(text(again, R.id.ProfilTxtCity)));
			assertEquals("Croatia", ((Spinner) again.findViewById(R.id.ProfilTxtState)).getSelectedItem());
		} finally {
			server("https://www.app-backend.example/loginUser.php?hash=" + HASH + SEED_INFO);
		}
	}

	@Test
	public void editorThatCannotLoadOrSaveSaysSo() throws Exception {
		noServer();
		// With the server unreachable, the editor shows the load-failure toast and finishes
		// itself; serverReachableAgain must follow so the second half can load.
		ProfilEditUserActivity offline = Robolectric.buildActivity(ProfilEditUserActivity.class).setup().get();
		waitFor(() -> "Can not load, check internet connection".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(offline.isFinishing());
		serverReachableAgain();

		ProfilEditUserActivity a = Robolectric.buildActivity(ProfilEditUserActivity.class).setup().get();
		waitFor(() -> "Maribor".equals(text(a, R.id.ProfilTxtCity)));
		Requests.hash = "0"; // a device the server does not know refuses the save
		((EditText) a.findViewById(R.id.ProfilTxtCity)).setText("Ptuj");
		click(a, "Save");
		waitFor(() -> "Can not save, check internet connection".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save shows its own toast, keeps the editor open and leaves the backend city at
		// Maribor.
		assertFalse(a.isFinishing());
		assertEquals("Maribor", attr(server(USER + "userInfo&action=read"), "city"));
	}
}
