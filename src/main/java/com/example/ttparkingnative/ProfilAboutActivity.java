/*
 * Shows the signed-in user's profile details. Each time the screen resumes, a background thread
 * requests the user-info XML with the hash held in Requests and parses it with AboutMeHandler. It
 * then posts the result to the UI thread, which copies the fields into the profile text views. Any
 * failure along the way shows a no-internet toast instead. A button handler opens the edit screen.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ttparkingnative.profil.AboutMeHandler;
import com.example.ttparkingnative.profil.AboutUser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ProfilAboutActivity extends Activity {
	/**
	 * The background thread replaces this list, and the UI runnable it posts then reads it. Until
	 * a request succeeds, it stays empty.
	 */
	ArrayList<AboutUser> userInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profil_about);
		userInfoList = new ArrayList<AboutUser>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request runs on every resume, not only on creation, so returning from the edit
		// screen fetches the profile again.
		request();
		
	}
	
	
	private void request() {
		Runnable runBackGround = new Runnable() {

			@Override
			public void run() {

				try {
					
					String uriString = "https://www.carpark-info.example/loginUser.php?hash="
							+ Requests.hash + "&req=userInfo&action=read";
					URL webloc = new URL(uriString);
					SAXParserFactory saxParserFactory = SAXParserFactory
							.newInstance();
					SAXParser saxParser = saxParserFactory.newSAXParser();
					
					AboutMeHandler handler = new AboutMeHandler(ProfilAboutActivity.this);
				
					InputStream in = webloc.openStream();
					// The parse blocks this background thread until the whole response has been
					// read. The stream is closed only on success.
					saxParser.parse(new InputSource(in),
							handler);
					in.close();

					
					// The list is assigned before the UI runnable is posted, so the runnable sees
					// the new list.
					userInfoList = handler.getList();
				
					// Views may only be changed on the UI thread, so the results are handed back
					// through runOnUiThread.
					ProfilAboutActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							TextView txtEmail = (TextView) findViewById(R.id.ProfilTxtEmail);
							TextView txtPhone = (TextView) findViewById(R.id.ProfilTxtPhoneNumber);
							TextView txtState = (TextView) findViewById(R.id.ProfilTxtState);
							TextView txtZIP = (TextView) findViewById(R.id.ProfilTxtZip);
							TextView txtCity = (TextView) findViewById(R.id.ProfilTxtCity);
							TextView txtStreet = (TextView) findViewById(R.id.ProfilTxtStreet);
							TextView txtHouse = (TextView) findViewById(R.id.ProfilTxtHouseNr);
							TextView txtBirth = (TextView) findViewById(R.id.ProfilTxtBirth);
							TextView txtSex = (TextView) findViewById(R.id.ProfilTxtSex);
														
							System.out.println(userInfoList.size() + "sizek");
							// Each entry overwrites the same views, so when there are several
							// entries the last one shows. An empty list leaves the views as they
							// were.
							for (AboutUser user : userInfoList) {
								txtEmail.setText(user
										.geteMail());
								txtPhone.setText(user
										.getphoneNumber());
								txtState.setText(user
										.getstate());
								txtZIP.setText(user
										.getzIP());
								txtCity.setText(user
										.getcity());
								txtStreet.setText(user
										.getstreet());
								txtHouse.setText(user
										.gethouseNr());
						
								txtBirth.setText(user
										.getbirth());
								txtSex
								.setText(user
										.getsex());
							}
							
						}
					});
				} catch (Exception e) {
					System.out.println("error net " + e.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.EngToastNoInternet), Toast.LENGTH_SHORT).show();
						}
					});
				}
						}
		};

		// Declare a new thread, and pass it the runable to run.
		Thread thread = new Thread(null, runBackGround, "runUserInfo");
		// Each call starts a new unnamed-pool thread, so quick repeated resumes can run several
		// requests at once, each assigning userInfoList.
		thread.start();
	}
	
	/**
	 * The public void method taking one View matches the signature that a layout's onClick
	 * attribute needs.
	 */
	public void EditUserClick(View v){
		Intent editIntent = new Intent(this, ProfilEditUserActivity.class);
		
		startActivity(editIntent); 
	}
	
	/**
	 * This runs the same request on the calling thread and silently ignores any exception, so
	 * userInfoList keeps its previous contents when the request fails.
	 */
	private void reqUI() {
		
			try {
				String uriString = "https://www.carpark-info.example/loginUser.php?hash="
						+ Requests.hash + "&req=userInfo&action=read";
				URL webloc = new URL(uriString);
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				
				AboutMeHandler handler = new AboutMeHandler(ProfilAboutActivity.this);
			
				saxParser.parse(new InputSource(webloc.openStream()),
						handler);

				
				userInfoList = handler.getList();
			} catch (Exception e) {
			
			}
		
		TextView txtEmail = (TextView) findViewById(R.id.ProfilTxtEmail);
		
		System.out.println(userInfoList.size() + "sizek");
		for (AboutUser user : userInfoList) {
			// This writes a fixed placeholder into the email view once for each entry, not the
			// user's data.
			txtEmail.setText("aa");
		}
		
		
	}



}
