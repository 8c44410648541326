package com.example.ttparkingnative.profil;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * HANDLER FÜR DIE HISTORY KLASSE
 *
 */
public class HistoryHandler extends DefaultHandler {

	private ArrayList<History> historyList = null;
	History history = null;
	Context context;
	
	/**
	 *  WIRD AUSGEFÜHRT BEI DATA PARSING VON DER REQUEST SEITE
	 *  
	 */
	public HistoryHandler(Context con)
	{
		context = con;
		// The list begins empty; getList returns this same list, not a copy.
		historyList = new ArrayList<History>();
	}
	
	/**
	 *  
	 *  return liste von History Elemente
	 */
	public ArrayList<History> getList()
	{
		return historyList;
	}
	
	/**
	 *  FÜGT DAS HISTORY OBJEKT ZUR LISTE HINZU
	 */
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {
		if(qName.equalsIgnoreCase("Marker"))
		{
			// Adds the History built by the preceding startElement, so entries keep document
			// order.
			historyList.add(history);
		}
	}

	/**
	 *  PARSIT DIE XML ELEMENTE INS HISTORY OBJEKT
	 */
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		// A missing or non-numeric "time" attribute (e.g. "1.5") makes Integer.parseInt throw,
		// which ends the whole parse.
		if(qName.equalsIgnoreCase("Marker"))
		{
			// SETZT VALUES IN HISAOTRY OBJEKT
			String street = attributes.getValue("street");
			String city = attributes.getValue("city");
			String date = attributes.getValue("date");
			String time = attributes.getValue("time");
			String price = attributes.getValue("price");
			
			history = new History();
			history.setCity(city);
			history.setStreet(street);
			history.setDate(date);
			history.setPrice(price);
			history.setTIme(Integer.parseInt(time));
			
			System.out.println("HANDLER "+street);
			
			if(historyList==null)
				historyList = new ArrayList<History>();
		}
	}

}
