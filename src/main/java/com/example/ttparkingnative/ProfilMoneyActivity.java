/*
 * Shows the user's money profile: it loads a transaction list and account totals in the background
 * and lets the user top up or transfer funds through dialogs. Request runs once from onCreate; a
 * worker thread parses the transactions XML from the server with a SAX handler into trList, then
 * posts one UI-thread step that fills the list view and the four money text views from a
 * RequestClass. Deposit opens a chooser with three routes: an SMS payment, an invoice page opened
 * in a browser, and a voucher sent by SMS. Transfer posts the recipient and amount to the server
 * on its own thread and closes its dialog only after a 200 reply.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ttparkingnative.profil.TransactionHandler;
import com.example.ttparkingnative.profil.Transactions;
import com.example.ttparkingnative.profil.TransactionsAdapter;
import com.example.ttparkingnative.request.RequestClass;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

/**
 * DepositClick and TransferClick are public and take one View, the form a layout's onClick
 * attribute can bind to; nothing in this class registers them itself.
 */
public class ProfilMoneyActivity extends Activity {

	Button btnDeposit, btnTransfer;
	TextView txtBalance, txtDeposited, txtTransfered, txtParked;
	TransactionsAdapter adapter;
	/**
	 * Starts as an empty list so the UI step can call size() even when the fetch fails before a
	 * parsed list replaces it.
	 */
	ArrayList<Transactions> trList;
	ListView listView;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profil_money);
		listView = (ListView) findViewById(R.id.ProfilListViewTransactions);
		txtBalance = (TextView) findViewById(R.id.ProfilTxtMoneyBalance);
		txtDeposited = (TextView) findViewById(R.id.ProfilTxtMoneyDeposited);
		txtTransfered = (TextView) findViewById(R.id.ProfilTxtMoneyTransfered);
		txtParked = (TextView) findViewById(R.id.ProfilTxtMoneyParking);
		trList = new ArrayList<Transactions>();
		
		// Returns at once; the list and totals appear later, when the worker thread posts its UI
		// update.
		Request();
		
	}
	public void Request() {
		final Runnable runBackground = new Runnable() 
		{
			
			public void run() {
				
				// Built on the worker thread before the fetch; its getBalance and getBhandler
				// values are read afterwards on the UI thread.
				final RequestClass req = new RequestClass(ProfilMoneyActivity.this);
				
				try{
					
					String uri = "https://service-host.example/loginUser.php?hash=" + Requests.hash + "&req=userTransactions";
			        URL webloc=new URL(uri);
			        
			        SAXParserFactory saxParserFactory= SAXParserFactory.newInstance();
			        SAXParser saxParser= saxParserFactory.newSAXParser();
			        TransactionHandler handler= new TransactionHandler(ProfilMoneyActivity.this);
			        InputStream in = webloc.openStream();
			        // The parser pushes SAX events into the handler, which collects the
			        // Transactions entries returned by getTrabList.
			        saxParser.parse(new InputSource(in), handler);
			        in.close();
			        // Assigned only when parsing succeeds; on failure trList keeps its earlier
			        // value, initially empty, so nothing is listed.
			        trList = handler.getTrabList();
			        
			        System.out.println("SIZE LIST " + trList.size());
			        
				}catch(final Exception e){
					// Any network or parse failure lands here and shows a toast; control then
					// falls through to the UI update below, which still runs.
					System.out.println("ERROR LISTLOAD " + e.toString());
					runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                        	Toast.makeText(getApplicationContext(), getString(R.string.EngToastNoInternet), Toast.LENGTH_SHORT).show();
                        }
                    });
				}
				
				// Posted in every case, so the totals can still be shown when the transaction
				// fetch failed.
				runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	// An empty list creates no adapter, so the list view keeps whatever
                    	// adapter it already had.
                    	if(trList.size() > 0){
                    	adapter = new TransactionsAdapter(ProfilMoneyActivity.this,
                                R.layout.listviewhistory_item_row, trList);
                     
                    	listView.setAdapter(adapter);
                    	}
                    	// A null balance leaves all four money fields untouched; otherwise each
                    	// shows its value plus the currency string, e.g. balance 12.50 becomes
                    	// "12.50 " followed by that string.
                    	if(req.getBalance() != null ){
                    	txtBalance.setText(req.getBalance() + " " + getString(R.string.currency));
                    	txtDeposited.setText(req.getBhandler().getDeposited() + " " + getString(R.string.currency));
                    	txtParked.setText(req.getBhandler().getParking() + " " + getString(R.string.currency));
                    	txtTransfered.setText(req.getBhandler().getTrasnfered() + " " + getString(R.string.currency));
                    	}
                    }
                });
				 
			}
		};
		// A null thread group makes the thread join the current thread's group; the name only
		// helps when inspecting threads.
		Thread thread =  new Thread(null, runBackground, "runUserInfo");
		thread.start();

	}
	
	/**
	 * Same display as the UI step in Request but without the null check, and it touches views, so
	 * it must run on the UI thread.
	 */
	private void setMyAccount(){
		RequestClass req = new RequestClass(ProfilMoneyActivity.this);
		txtBalance.setText(req.getBalance() + " " + getString(R.string.currency));
		txtDeposited.setText(req.getBhandler().getDeposited() + " " + getString(R.string.currency));
		txtParked.setText(req.getBhandler().getParking() + " " + getString(R.string.currency));
		txtTransfered.setText(req.getBhandler().getTrasnfered() + " " + getString(R.string.currency));
	}

	
	/**
	 * No sent or delivery intents are passed, so the caller gets no result back; sending needs the
	 * SEND_SMS permission.
	 */
	private void SendSms(String msg,String number)
	{
		SmsManager sms=SmsManager.getDefault();
		sms.sendTextMessage(number, null, msg, null, null);  
	}
	
	public void DepositClick(View view){
		
		// The chooser dialog stays open while each route opens a second dialog on top of it.
		final Dialog dialog = new Dialog(ProfilMoneyActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.deposit_layout);
		
		Button btnMoneta = (Button)dialog.findViewById(R.id.DialogButtonMoneta);
		btnMoneta.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Dialog dialog1 = new Dialog(ProfilMoneyActivity.this);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.dialog_moneta);
				
				Button btnMoneta = (Button)dialog1.findViewById(R.id.DialogButton);
				final EditText editTxtValue = (EditText) dialog1.findViewById(R.id.DialogMonetaAmount);
				
				btnMoneta.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// An empty field does nothing and keeps the dialog open; the text is
						// trimmed only when sent.
						if(editTxtValue.getText().toString().length()>0){
							// Moneta payment is made by SMS to the short code
							SendSms(editTxtValue.getText().toString().trim(), "7790");
							Context context = getApplicationContext();
				 			Toast toast = Toast.makeText(context, getString(R.string.EngToastSmsSent), 100);
				 			toast.show();
				 			dialog1.cancel();
						}
					}
				});
				dialog1.show();
				
			}
		});
		Button btnInvoice = (Button)dialog.findViewById(R.id.DialogButtonInvoice);
		btnInvoice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog1 = new Dialog(ProfilMoneyActivity.this);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.dialog_invoive_short);
				
				final EditText editTxtValue = (EditText) dialog1.findViewById(R.id.DialogInvoiceShortAmount);
				Button btnInvoice = (Button)dialog1.findViewById(R.id.DialogButton);
				btnInvoice.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(editTxtValue.getText().toString().length()>0){
							
							// The amount is URL-encoded, so input such as "10 5" becomes "10%205";
							// any app that handles VIEW for this https link may open it.
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service-host.example/genInvoice.php?hash="+ Requests.hash + "&amount=" + Uri.encode(editTxtValue.getText().toString())));
				 
				 			// startActivity throws ActivityNotFoundException if no app can view
				 			// the link.
				 			startActivity(browserIntent);
							dialog1.cancel();
						}
					}
				});
				
				dialog1.show();
				
			}
		});
		
		Button btnVaucher = (Button)dialog.findViewById(R.id.DialogButtonVaucher);
		btnVaucher.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog1 = new Dialog(ProfilMoneyActivity.this);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.dialog_vaucher);
				// Here the field holds a voucher number, which is sent as the SMS body after
				// trimming.
				final EditText editTxtValue = (EditText) dialog1.findViewById(R.id.DialogVaucherNumber);
				Button btnVaucher = (Button)dialog1.findViewById(R.id.DialogButton);
				btnVaucher.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						if(editTxtValue.getText().toString().length()>0){
							
							SendSms(editTxtValue.getText().toString().trim(), "+38600000000");
							
				 			Context context = getApplicationContext();
				 			Toast toast = Toast.makeText(context, getString(R.string.EngToastSmsSent), 100);
				 			toast.show();
				 			dialog1.cancel();
						}
						
					}
				});
				
				dialog1.show();
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Asks for an app that views PDFs by giving the link with the application/pdf MIME type;
	 * CLEAR_TOP removes activities above an existing copy of the target.
	 */
	private void webViewPdf(String link){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(link), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 
		startActivity(intent);
	}
	
	
	
public void TransferClick(View view){
		
		final Dialog dialog = new Dialog(ProfilMoneyActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_profil_transfer);
		
		Button btnTransfer = (Button)dialog.findViewById(R.id.DialogTransferButton);
		btnTransfer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Looked up on each click, so edits made after the dialog opened are used.
				 EditText number = (EditText)dialog.findViewById(R.id.DialogTransferMobileNu);
				 EditText amount = (EditText)dialog.findViewById(R.id.DialogTransferAmount);
				 
				 // Both fields must be non-empty; otherwise no request is sent and no message is
				 // shown.
				 if(number.getText().length()>0 && amount.getText().length()>0){
					 
					 // Both user values are trimmed and URL-encoded before being placed in the
					 // query string.
					 final String uriTransfer = "https://service-host.example/ttpTransfer.php?hash=" + Requests.hash + "&&receiver_gsm="+Uri.encode(number.getText().toString().trim())+"&amount=" + Uri.encode(amount.getText().toString().trim());

					 // the transfer is sent off the UI thread; the dialog closes when the server took it
					 new Thread(null, new Runnable() {
						public void run() {
							try{
								HttpPost httppost = new HttpPost(uriTransfer); 
				                DefaultHttpClient httpclient = new DefaultHttpClient();
				                HttpResponse response = httpclient.execute(httppost);
				                HttpEntity entity = response.getEntity();
				                InputStream is = entity.getContent();
				                // The reply body is closed unread; only the status code decides
				                // success.
				                is.close();
				                httpclient.getConnectionManager().shutdown();
				                // A non-200 status is turned into an IOException so it follows the
				                // same path as a network error: a toast, with the dialog left open
				                // so the user can retry.
				                if (response.getStatusLine().getStatusCode() != 200)
				                	throw new IOException(response.getStatusLine().toString());
				                runOnUiThread(new Runnable() {
				                	public void run() {
				                		dialog.cancel();
				                	}
				                });
							}catch (Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
							 			Context context = getApplicationContext();
							 			Toast toast = Toast.makeText(context, getString(R.string.EngToastNoInternet), 100);
							 			toast.show();
									}
								});
							}
						}
					 }, "runTransfer").start();
				 }
				
			}
		});
		dialog.show();
	}

/**
 * Shows a simple alert; the OK button has no listener, so pressing it just closes the dialog.
 */
public void AlertMessage(String title, String message){
	AlertDialog.Builder alert = new AlertDialog.Builder(ProfilMoneyActivity.this);
    alert.setTitle(title);
    alert.setMessage(message);
    alert.setNeutralButton("OK", null);
    alert.show();
}
}
