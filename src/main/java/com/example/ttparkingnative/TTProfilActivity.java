/*
 * Builds a tabbed profile screen whose three tabs each host a separate activity, with indicator
 * views inflated from a custom layout. Each resume recomputes Requests.hash and starts two worker
 * threads that both use it. One parses user info with AboutMeHandler and writes the user's name
 * into a label. The other parses the parking status with StatusHandler: a status of 0 removes
 * "ParkingStatus" from the shared "SavedParking" preferences, and a status of 1 shows the name of
 * the matching parking. Every view update is posted back to the UI thread.
 */
package com.example.ttparkingnative;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ttparkingnative.profil.AboutMeHandler;
import com.example.ttparkingnative.profil.AboutUser;
import com.example.ttparkingnative.request.StatusHandler;
import com.example.ttparkingnative.status.ParkingStatus;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class TTProfilActivity extends TabActivity{

	/**
	 * Written by the worker thread in request and read by the UI-thread runnable it posts.
	 */
	ArrayList<AboutUser> userInfoList;
	SharedPreferences settings;
	TextView txtName;
	TextView txtCurrentlyParked;
	/**
	 * Starts as an empty Parking and is replaced only when the status response names a known
	 * parking id.
	 */
	Parking parking;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttprofil);
		
		 TabHost tabHost = getTabHost();
		// The same preferences file that TTMapActivity writes the balance into.
		settings = getSharedPreferences("SavedParking", MODE_PRIVATE);

		
		parking = new Parking();

		// History activity
		Intent intent = new Intent(this,ProfilHistoryActivity.class);
		View tabview = createTabView(this, "Parking history");
		
		//Intent tabHost
		TabHost.TabSpec spec = tabHost.newTabSpec("tab1").setIndicator(tabview).setContent(intent);
		tabHost.addTab(spec);
	
		// Money Activity
		intent = new Intent(this,ProfilMoneyActivity.class);
		tabview = createTabView(this, "Money");
		spec = tabHost.newTabSpec("tab2").setIndicator(tabview).setContent(intent);
		tabHost.addTab(spec);
	
		// About me Activity
		intent = new Intent(this,ProfilAboutActivity.class);
		tabview = createTabView(this, "About me");
		spec = tabHost.newTabSpec("tab3").setIndicator(tabview).setContent(intent);
		tabHost.addTab(spec);
	

		 txtName = (TextView)findViewById(R.id.txtProfilName);
		 txtCurrentlyParked = (TextView)findViewById(R.id.txtProfilCurrentParked);

	}

	/**
	 * Inflates the tab layout with no parent and sets its title; it is static because it uses only
	 * its arguments.
	 */
	private static View createTabView(final Context context, final String text) {
	    View view = LayoutInflater.from(context).inflate(R.layout.custim_tab, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
	    tv.setText(text);
	    return view;
	}
	
	// Loads the user info in a background thread
	private void request(){

		// Parser here
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// The query carries the hash computed in onResume and asks to read user info.
					String uriString = "https://www.service.example/loginUser.php?hash="
							+ Requests.hash + "&req=userInfo&action=read";

					// make an url of it
					URL url;

					url = new URL(uriString);

					SAXParserFactory spf;
					SAXParser sp;

					spf = SAXParserFactory.newInstance();
					sp = spf.newSAXParser();

					// handler that collects the parsed user info
					AboutMeHandler aboutmeHandler = new AboutMeHandler(TTProfilActivity.this);

					// get parser and parse request
					InputStream in = url.openStream();
					sp.parse(new InputSource(in), aboutmeHandler);
					in.close();

					// ready with an Array UI UPDATE
					userInfoList = aboutmeHandler.getList();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
	
								System.out.println(userInfoList.size());

								// Every entry overwrites the label, so the last user in the list
								// is shown; an empty list leaves the label unchanged.
								for (AboutUser usr : userInfoList) {

									System.out.println("NapakaProfil"
											+ usr.getfirstName() + " "
											+ usr.LastName());
			
									txtName.setText(usr.getfirstName() + " " + usr.LastName());
								}
							} catch (Exception e) {

								System.out.println("NapakaProfil" + e.toString());
							}

						}
					});

				} catch (Exception e) {
					// Network and parse errors are only printed; the name label keeps its previous
					// text.
					System.out.println("error net " + e.toString());
				}

			}
			
		};
		Thread thread = new Thread(null, r, "runUserInfo");
		thread.start();
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed before request and getBackgroundStatus, which both put Requests.hash into
		// their URLs.
		Requests.hash = MainActivity.md5(this);
		System.out.println("resumeProfil");
		request();
		getBackgroundStatus();

	}
	
/**
 * Status value 0 means not parked; a positive value comes with a parking id that is looked up in
 * Requests.parkings.
 */
public void getBackgroundStatus() {

		final StatusHandler rHandler = new StatusHandler(this);

		// Update with background
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					String uri = Requests.getStatusParking(Requests.hash);
					// make an url of it
					URL url = new URL(uri);

					// parse the response

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp;
					sp = spf.newSAXParser();
					// get parser and parse request
					InputStream in = url.openStream();
					sp.parse(new InputSource(in), rHandler);
					in.close();
					System.out.println("bacground status Start");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							System.out.println("bacground status Start "
									+  rHandler.getParkingStatus());

							// Removes the saved flag and mirrors the status into the static
							// ParkingStatus.parkingStatus; the editor is committed only on this
							// path.
							if (rHandler.getParkingStatus() == 0) {

								SharedPreferences.Editor editor = settings
										.edit();
								editor.remove("ParkingStatus");
								ParkingStatus.parkingStatus = rHandler
										.getParkingStatus();
								editor.commit();

							}

							if (rHandler.getParkingStatus() > 0) {
								// When several parkings share the id, the last one wins; when none
								// matches, parking keeps its earlier value.
								for (Parking prk : Requests.parkings) {
									if (prk.getId() == Integer
											.parseInt(rHandler
													.getParkingId()))

									{

										parking = prk;
									}

								}
								
								
								System.out
										.println("bacground status Stop");
								
								
								
								
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// Only status 1 sets the label; other positive values
										// select a parking but show nothing.
										if (rHandler.getParkingStatus() == 1) {
											txtCurrentlyParked.setText("You are Currently Parked on: " + parking.getName());
												
											
										}

									}
								});

							}
						}
					});

				} catch (Exception e) {
					// failures are ignored
				}
			}
		};

		// start request
		Thread thread = new Thread(null, r, "runStatus");
		thread.start();

	}


}
