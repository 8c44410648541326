/*
 * Checks the app's helpers against fixed values and against answers fetched from the server the
 * tests use. The URL builders, md5 and EncryptSim are compared with exact strings, a picture is
 * saved and loaded back, and the SAX handlers parse server answers whose values are compared with
 * the raw XML or with known rows. Tests that change server state enter or book a parking and undo
 * it in a finally block, so other tests see the same status.
 */
package com.example.ttparkingnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.ttparkingnative.image.StoreImage;
import com.example.ttparkingnative.profil.AboutMeHandler;
import com.example.ttparkingnative.profil.AboutUser;
import com.example.ttparkingnative.profil.History;
import com.example.ttparkingnative.profil.HistoryHandler;
import com.example.ttparkingnative.profil.TransactionHandler;
import com.example.ttparkingnative.profil.Transactions;
import com.example.ttparkingnative.register.RegisterClass;
import com.example.ttparkingnative.request.BalanceHandler;
import com.example.ttparkingnative.request.RequestBalanceBackground;
import com.example.ttparkingnative.request.StatusHandler;

import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class HelpersTest extends AppTestCase {

	/**
	 * Base of the user queries for HASH. Each test appends the req value, such as userHistory.
	 */
	static final String USER = "https://www.service.example/loginUser.php?hash=" + HASH + "&req=";
	static final String GATE = "https://www.gateservice.example/";

	/**
	 * Streams the URL's answer through the handler and returns that same handler, so the caller
	 * can chain its getter.
	 */
	static <H extends DefaultHandler> H parse(String url, H handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new URL(url).openStream()), handler);
		return handler;
	}

	@Test
	public void requestBuildersMd5AndSimCode() {
		String gate = "https://www.lotgate.example/";
		// The gate requests share one base and append the parking id as p. Only the area request
		// carries the location and a fixed range of 20000.
		assertEquals(gate + "parkingStatus.php?hash=h1", Requests.getStatusParking("h1"));
		assertEquals(gate + "openGateEnter.php?hash=h1&p=3", Requests.getOpenGateRequest("h1", "3"));
		assertEquals(gate + "openGateLeave.php?hash=h1&p=3", Requests.getLeaveGateRequest("h1", "3"));
		assertEquals(gate + "booking.php?hash=h1&p=3", Requests.getBookGateRequest("h1", "3"));
		assertEquals(gate + "unBooking.php?hash=h1&p=3", Requests.getunBookGateRequest("h1", "3"));
		assertEquals(gate + "loginUser.php?hash=h1&req=userBalance", Requests.getUserBalance("h1"));
		assertEquals("http://www.lotgate.example/xml_area_parking_data.php?lat=46.5&lng=15.6&range=20000",
				Requests.requestAllParkingsLocation("46.5", "15.6"));
		assertEquals("http://www.lotgate.example/xml_parking_data.php", Requests.requestAllParkingsNoLocation());
		// The fixed expected outputs pin md5 and EncryptSim exactly, so any change to either
		// breaks this test.
		assertEquals("24d794dfc756320ffadb905d526299bc", new Requests().md5("nullnull"));
		assertEquals("ahjgwl9qw1d", RegisterClass.EncryptSim("0123456789"));
	}

	@Test
	public void storedImageLoadsBackWithItsSize() {
		// The 7 by 5 size checks that the picture itself survives saving and loading, not just
		// that a file exists.
		assertTrue(StoreImage.saveFile(context(), Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888), "probe.png"));
		Bitmap loaded = StoreImage.load(context(), "probe.png");
		assertEquals(7, loaded.getWidth());
		assertEquals(5, loaded.getHeight());
	}

	@Test
	public void statusHandlerReadsParkedStatusFromStandIn() throws Exception {
		// Entering parking 2 first makes the status read back as 1 with id "2".
		server(GATE + "openGateEnter.php?hash=" + HASH + "&p=2");
		try {
			StatusHandler status = new RequestBalanceBackground(context()).statusHandler();
			assertEquals(1, status.getParkingStatus());
			assertEquals("2", status.getParkingId());
			// getTimeStamp is in seconds, hence the division by 1000. The start must be within a
			// minute of now.
			assertTrue(Math.abs(System.currentTimeMillis() / 1000 - status.getTimeStamp()) < 60);
		} finally {
			// Leaving again in finally clears the server status for other tests, even when an
			// assert fails.
			server(GATE + "openGateLeave.php?hash=" + HASH + "&p=2");
		}
	}

	@Test
	public void saxHandlersReadStandInAnswers() throws Exception {
		List<AboutUser> users = parse(USER + "userInfo&action=read", new AboutMeHandler(context())).getList();
		assertEquals(1, users.size());
		assertEquals("Janez Novak 38640555123 1.1.1980", users.get(0).getfirstName() + " " + users.get(0).LastName()
				+ " " + users.get(0).getphoneNumber() + " " + users.get(0).getbirth());

		List<History> stays = parse(USER + "userHistory", new HistoryHandler(context())).getList();
		assertEquals(3, stays.size());
		History stay = stays.get(1);
		assertEquals("Pobreska cesta 18 Maribor 12.03.2024 120 5.60",
				stay.getStreet() + " " + stay.getCity() + " " + stay.getDate() + " " + stay.getTIme() + " " + stay.getPrice());

		String answer = server(USER + "userTransactions");
		List<Transactions> moves = parse(USER + "userTransactions", new TransactionHandler(context())).getTrabList();
		// The expected count is the number of Marker tags in the raw answer, so the check holds
		// however many transactions the server returns.
		assertEquals(answer.split("<Marker").length - 1, moves.size());
		assertEquals("Parking Center Garage 05.03.2024 -1.50",
				moves.get(2).getName() + " " + moves.get(2).getDate() + " " + moves.get(2).getPrice());

		answer = server(USER + "userBalance");
		BalanceHandler balance = parse(USER + "userBalance", new BalanceHandler(context()));
		// The four BalanceHandler values are joined and compared with the same attributes taken
		// from the raw answer by regex.
		assertEquals(attr(answer, "balans") + attr(answer, "deposited") + attr(answer, "transfered") + attr(answer, "parking"),
				balance.getBalance() + balance.getDeposited() + balance.getTrasnfered() + balance.getParking());

		server(GATE + "booking.php?hash=" + HASH + "&p=3");
		try {
			StatusHandler status = parse(Requests.getStatusParking(HASH), new StatusHandler(context()));
			// Booking gives status 2, where entering gave 1.
			assertEquals(2, status.getParkingStatus());
			assertEquals("3", status.getParkingId());
		} finally {
			server(GATE + "unBooking.php?hash=" + HASH + "&p=3");
		}
	}
}
