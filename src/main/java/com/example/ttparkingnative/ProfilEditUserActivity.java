/*
 * Shows a form for the signed-in user's profile, loads the stored values from the server and
 * writes edited values back. onCreate wires up the birth field, the sex field and the country
 * spinner, then calls request. request fetches XML on a background thread, parses it with
 * AboutMeHandler and fills the fields on the UI thread. SendInformation reads every field,
 * URL-encodes each value into one query string and posts it on another thread, closing the
 * activity on success. Both server calls carry Requests.hash in the URL, and a failed load closes
 * the screen.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.ttparkingnative.profil.AboutMeHandler;
import com.example.ttparkingnative.profil.AboutUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

/*******************************************************************************
 * 
 * Class has the fields Sex, Birth, Email, FirstName, LastName,
 * ZIP, City, Street, HouseNr and the State list
 * and handles Data/Informations given by the user
 * 
 *******************************************************************************/

public class ProfilEditUserActivity extends Activity
{
	/**
	 * Filled by request on its background thread and read afterwards on the UI thread; null until
	 * the first load finishes.
	 */
	ArrayList<AboutUser> userInfoList;
	Spinner spinner;
	/**
	 * Kept as a field because both the focus listener and SendInformation use it.
	 */
	EditText sexText;

	@Override
	protected void onCreate (final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profil_edit_user);
		
		
		// open the date picker when the birth field gets focus
		final EditText eText = (EditText) this.findViewById(R.id.ProfilTxtBirth);
		// The picker opens when the field gains focus, not on click, so tapping a field that
		// already has focus does not reopen it.
		eText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange (View v, boolean hasFocus)
			{
				//check if field got focus/clicked
				EditText text = (EditText) v.findViewById(R.id.ProfilTxtBirth);
				// The listener also fires when focus is lost; this check limits the action to
				// gaining focus.
				if (text.isFocused())
				{
					openDatepicker();
				}
			}
		});
		
		spinner = (Spinner) findViewById(R.id.ProfilTxtState);
		// Must run after spinner is assigned, since setupSpinner uses that field.
		setupSpinner();
		
		sexText = (EditText) this.findViewById(R.id.ProfilTxtSex);
		sexText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange (View v, boolean hasFocus)
			{
				//check if field got focus/clicked
				EditText text = (EditText) v.findViewById(R.id.ProfilTxtSex);
				if (text.isFocused())
				{
					// Toggles on each focus: "Male" (4 characters) or an empty field becomes
					// "Female", and "Female" (6 characters) becomes "Male". Clearing focus lets
					// the next tap fire the listener again.
					if(text.getText().length()<5){
						text.setText("Female");
						text.clearFocus();
					}
					else{
						text.setText("Male");
						text.clearFocus();
					}
				}
			}
		});

		// Started last so the spinner already has its adapter when the loaded state is matched
		// against its items.
		request();
	}
	
	
	/*******************************************************************************
	 * 
	 * Setup 'spinner' (list of countries)
	 * 
	 *******************************************************************************/
	private void setupSpinner ()
	{
		// setup spinner for country list
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.coutries, android.R.layout.simple_spinner_item);
		// Open drop-down rows use the platform dropdown layout, while the closed spinner uses the
		// simple item layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public void SelectSexClick (View view)
	{
		
		
		
	}

	/*******************************************************************************
	 * 
	 * Open Date-picker
	 * 
	 *******************************************************************************/
	public void openDatepicker ()
	{

		
		// The dialog's own layout holds a DatePicker under the ProfilTxtBirth id, separate from
		// the activity's EditText with that id.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_datepicker);
		
		final DatePicker dPicker =  (DatePicker) dialog.findViewById(R.id.ProfilTxtBirth);

		// The chosen date reaches the form only through this cancel listener, so the field changes
		// only when the dialog is cancelled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel (DialogInterface dialog)
			{
				// Builds the stored text as day.month.year: day 5, month index 2 and year 1990
				// give "5.3.1990", with no zero padding.
				System.out.println(String.valueOf(dPicker.getDayOfMonth() + dPicker.getMonth())
						+ String.valueOf(dPicker.getYear()));
				// DatePicker months are zero-based
				setBirth(String.valueOf(dPicker.getDayOfMonth() + "."+(dPicker.getMonth() + 1)+ "." +dPicker.getYear()));
			}
		});
		
		dialog.show();

	}
	
	/*******************************************************************************
	 * 
	 * @param birth birthday to set in the birth field
	 * 
	 *******************************************************************************/
	private void setBirth (String birth)
	{
		// Looks the field up again instead of keeping a reference; it is called from the dialog
		// listener on the UI thread.
		EditText eText = (EditText) this.findViewById(R.id.ProfilTxtBirth);
		eText.setText(birth);
	}

	/*******************************************************************************
	 * 
	 * Send the entered user information to the server
	 * 
	 *******************************************************************************/
	public void SendInformation (View v)
	{
		try
		{
			// Each value defaults to a single space if the text is null. Otherwise it is trimmed
			// and URL-encoded as UTF-8, so "Main Street" is sent as "Main+Street" and an empty
			// field as an empty parameter.
			String sex = " ";
			if(sexText.getText()!= null)
				sex = URLEncoder.encode(sexText.getText().toString().trim(), "utf-8");
			
			String birth = " ";
			EditText editTextBirth = (EditText) this.findViewById(R.id.ProfilTxtBirth);
			if (editTextBirth.getText() != null)
				birth =  URLEncoder.encode(editTextBirth.getText().toString().trim(), "utf-8");
			
			String housenr = " ";
			EditText editTextHouseNr = (EditText) this.findViewById(R.id.ProfilTxtHouseNr);
			if (editTextHouseNr.getText() != null)
				housenr = URLEncoder.encode(editTextHouseNr.getText().toString().trim(), "utf-8");
			
			String street = " ";
			EditText editTextStreet = (EditText) this.findViewById(R.id.ProfilTxtStreet);
			if (editTextStreet.getText() != null)
				street = URLEncoder.encode(editTextStreet.getText().toString().trim(), "utf-8");
			
			String city = " ";
			EditText editTextCity = (EditText) this.findViewById(R.id.ProfilTxtCity);
			if (editTextCity.getText() != null)
				city = URLEncoder.encode(editTextCity.getText().toString().trim(), "utf-8");
			
			String zip = " ";
			EditText editTextZIP = (EditText) this.findViewById(R.id.ProfilTxtZip);
			if (editTextZIP.getText() != null)
				zip = URLEncoder.encode(editTextZIP.getText().toString().trim(), "utf-8");
			
			String State = " ";
			Spinner spinText = (Spinner) this.findViewById(R.id.ProfilTxtState);
			// Sends the displayed text of the selected country, not its position.
			if(spinText.getSelectedItem()!= null)
				State = URLEncoder.encode(spinText.getSelectedItem().toString().trim(), "utf-8");
			
			String email = " ";
			EditText editTextEMail = (EditText) this.findViewById(R.id.ProfilTxtEmail);
			if (editTextEMail.getText() != null)
				email = URLEncoder.encode(editTextEMail.getText().toString().trim(), "utf-8");
			
			String LName = " ";
			EditText editTextLName = (EditText) this.findViewById(R.id.ProfilTxtLName);
			if (editTextLName.getText() != null)
				LName = URLEncoder.encode(editTextLName.getText().toString().trim(), "utf-8");
			
			String FName = " ";
			EditText editTextFName = (EditText) this.findViewById(R.id.ProfilTxtFName);
			if(editTextFName.getText() !=null)
				FName = URLEncoder.encode(editTextFName.getText().toString().trim(), "utf-8");
			
			// All values travel in the query string of a POST that has no body; the parameter
			// names here are what the server receives.
			final String uri = "https://www.app-backend.example/loginUser.php?hash="+Requests.hash+"&req=userInfo&"+"action=write&"+"sex="+sex+"&birth="+birth+"&housenr="+housenr+"&street="+street+"&city="+ city+"&zip="+zip+"&state="+State+"&email="+email+"&lname="+LName+"&fname="+FName;

			Runnable SaveonInternet = new Runnable()
			{
				
				@Override
				public void run ()
				{
					// Runs off the UI thread, so the form values were captured in uri beforehand
					// and views are touched only through runOnUiThread.
					final HttpPost httppost = new HttpPost(uri);

					try
					{
						org.apache.http.impl.client.DefaultHttpClient httpclient = new DefaultHttpClient();
						HttpResponse response = httpclient.execute(httppost);

						// The response body is read in full and discarded before the connection
						// manager is shut down; the status is checked only afterwards.
						inputStreamToString(response.getEntity().getContent());
						httpclient.getConnectionManager().shutdown();
						// A non-200 status becomes an exception, so it reaches the same failure
						// toast as network errors.
						if (response.getStatusLine().getStatusCode() != 200)
							throw new IOException(response.getStatusLine().toString());

						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run ()
							{
								Toast.makeText(getApplicationContext(), "Your User information has been saved! Press Back", Toast.LENGTH_SHORT).show();
								// Closing the activity on success returns the user to the previous
								// screen.
								finish();
							}
						});
						
					}
					catch (Exception e)
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run ()
							{
								Toast.makeText(getApplicationContext(), "Can not save, check internet connection", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}

				
			};
			Thread thread = new Thread(null, SaveonInternet, "SaveonInternet");
			thread.start();
		}
		catch (Exception e)
		{
			// Catches errors while reading and encoding the fields; failures of the request itself
			// are handled inside the thread.
			System.out.println(e.toString());
		}

		
	}

	/**
	 * Joins the response lines with their line breaks dropped, using the platform default charset;
	 * on a read error it returns whatever was read so far.
	 */
	private StringBuilder inputStreamToString (InputStream is)
	{
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		String rLine = "";
		try
		{
			while ((rLine = rd.readLine()) != null)
			{
				answer.append(rLine);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return answer;
	}

	/*******************************************************************************
	 * 
	 *Load the User Information and set in Field
	 * 
	 *******************************************************************************/
	private void request ()
	{
		Runnable runBackGround = new Runnable()
		{
			
			@Override
			public void run ()
			{
				try
				{
					// Same endpoint as the save but with action=read; the XML reply is parsed by
					// AboutMeHandler.
					String uriString = "https://www.app-backend.example/loginUser.php?hash="+Requests.hash+"&req=userInfo"+"&action=read";

					URL webloc = new URL(uriString);

					SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

					SAXParser saxParser = saxParserFactory.newSAXParser();

					AboutMeHandler handler = new AboutMeHandler(ProfilEditUserActivity.this);

					InputStream in = webloc.openStream();
					saxParser.parse(new InputSource(in), handler);
					in.close();

					// Written on this worker thread and read in the UI runnable posted right
					// after, so the list is complete before the fields are filled.
					userInfoList = handler.getList();

					runOnUiThread(new Runnable()
					{
						@Override
						public void run ()
						{
							try
							{
								EditText TxtEmail = (EditText) ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtEmail);

								Spinner txtSpinner = (Spinner) findViewById(R.id.ProfilTxtState);
								
								EditText TxtFName = (EditText) ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtFName);

								EditText TxtLName = (EditText) ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtLName);

								EditText TxtZip = (EditText) ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtZip);

								EditText TxtCity = (EditText) ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtCity);

								EditText TxtStreet = (EditText) ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtStreet);

								EditText TxtHouseNr = (EditText) ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtHouseNr);

								EditText TxtDate = (EditText)ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtBirth);

								EditText TxtSex = (EditText)ProfilEditUserActivity.this.findViewById(R.id.ProfilTxtSex);

								// Every entry overwrites the same fields, so with several entries
								// the last one wins; an empty list leaves the form as laid out.
								for (AboutUser user : userInfoList)
								{
									 TxtEmail.setText(user.geteMail());
									 
									// Selects the first country whose text contains the stored
									// state; an empty stored state therefore matches position 0.
									// Each mismatch before a match sets position 15, so if nothing
									// matches the selection ends at 15. A spinner with no items
									// skips the loop.
									for(int i= 0; i<txtSpinner.getCount();i++)
									{
										if(txtSpinner.getItemAtPosition(i).toString().trim().contains(user.getstate().toString().trim()))
										{
											txtSpinner.setSelection(i);
											break;
										}
										else txtSpinner.setSelection(15);
										
									}
									
									
									TxtZip.setText(user.getzIP());
									TxtCity.setText(user.getcity());
									TxtStreet.setText(user.getstreet());
									TxtHouseNr.setText(user.gethouseNr());
									TxtDate.setText(user.getbirth());
									TxtSex.setText(user.getsex());
									TxtFName.setText(user.getfirstName());
									TxtLName.setText(user.LastName());

								}

							}
							catch (Exception e)
							{
								// A missing view or a null value from the handler stops the
								// filling here and leaves the remaining fields unchanged.
								System.out.println(e.toString());
							}
						}
					});

				}
				catch (Exception e)
				{
					System.out.println("error net " + e.toString());
					// without the stored data a save would overwrite it with empty fields
					runOnUiThread(new Runnable()
					{
						@Override
						public void run ()
						{
							Toast.makeText(getApplicationContext(), "Can not load, check internet connection", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}
		};

		// Network access runs on a separate thread because Android does not allow it on the main
		// thread.
		Thread thread = new Thread(null, runBackGround, "runUserInfo");
		thread.start();
	}
}
