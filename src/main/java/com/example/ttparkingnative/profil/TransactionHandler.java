/*
 * SAX handler that turns each Marker element into a Transactions object. startElement creates the
 * object from the name, date and price attributes, the transaction field carries it to endElement,
 * and endElement appends it to the list getTrabList returns. The list is created once in the
 * constructor and never cleared, so parsing twice with one handler appends to the earlier results.
 */
package com.example.ttparkingnative.profil;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * HANDLER FÜR DIE TRANSACTIONS KLASSE
 *
 */
public class TransactionHandler extends DefaultHandler {

	private ArrayList<Transactions> trabList = null;
	Transactions transaction = null;
	Context context;

	public TransactionHandler(Context con)
	{
		context = con;
		trabList = new ArrayList<Transactions>();
	}

	/**
	 *  
	 *  return liste von Transactions Elemente
	 */
	public ArrayList<Transactions> getTrabList()
	{
		return trabList;
	}

	/**
	 *  PARSIT DIE XML ELEMENTE INS TRANSACTIONS OBJEKT
	 */
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		// The tag match ignores case and other elements are skipped. A missing attribute leaves
		// that value null.
		if(qName.equalsIgnoreCase("Marker"))
		{
			transaction = new Transactions();
			transaction.setName(attributes.getValue("name"));
			transaction.setDate(attributes.getValue("date"));
			transaction.setPrice(attributes.getValue("price"));
		}
	}

	/**
	 *  FÜGT DAS TRANSACTIONS OBJEKT ZUR LISTE HINZU
	 */
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {
		if(qName.equalsIgnoreCase("Marker"))
		{
			trabList.add(transaction);
		}
	}
}
