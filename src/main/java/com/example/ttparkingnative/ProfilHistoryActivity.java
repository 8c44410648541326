/*
 * Loads the user's history from the server as XML each time the screen resumes and shows it in a
 * list. onCreate only sets up the layout and the list view. onResume calls request, which parses
 * the reply with HistoryHandler on a background thread and then builds a new HistoryAdapter on the
 * UI thread. Failures are only printed, so the list keeps its previous contents.
 */
package com.example.ttparkingnative;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.example.ttparkingnative.profil.History;
import com.example.ttparkingnative.profil.HistoryAdapter;
import com.example.ttparkingnative.profil.HistoryHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/*******************************************************************************
 * 
 * Class History, sends a Request to get all Users History
 * which can be shown in ListView, Information is send by XML
 * 
 *******************************************************************************/

public class ProfilHistoryActivity extends Activity
{
	ArrayList<History> historyList;
	HistoryAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profil_history);
		historyList = new ArrayList<History>();
		listView = (ListView) findViewById(R.id.ProfilListViewHistory);
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		// Reloading here refreshes the list each time the screen returns to the foreground, not
		// only when it is first created.
		request();
	}

	public void request()
	{
		Runnable runBackground = new Runnable()
		{

			@Override
			public void run ()
			{
				try
				{
					String uri = "https://app-backend.example/loginUser.php?hash="+Requests.hash+"&req=userHistory";
					URL webloc = new URL(uri);

					SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

					SAXParser saxParser = saxParserFactory.newSAXParser();

					HistoryHandler historyHandler = new HistoryHandler(ProfilHistoryActivity.this);

					InputStream in = webloc.openStream();
					saxParser.parse(new InputSource(in), historyHandler);
					in.close();

					// Replaces the list created in onCreate with the handler's list, which the
					// adapter below displays.
					historyList = historyHandler.getList();
					System.out.println("countList:"+historyList.size());
					runOnUiThread(new Runnable()
					{

						@Override
						public void run ()
						{
							try
							{

										// A fresh adapter is built on every load instead of
										// updating the old one; errors here are ignored.
										adapter = new HistoryAdapter(ProfilHistoryActivity.this,
												R.layout.listviewhistory_item_row, historyList);

										listView.setAdapter(adapter);

							}
							catch (Exception e)
							{
								
							}
						}
					});
				}
				catch (Exception e)
				{
					System.out.println("napaka: "+e.toString());
				}
			}
		};
		Thread thread = new Thread(null, runBackground, "runUserInfo");
		thread.start();
	}
}
