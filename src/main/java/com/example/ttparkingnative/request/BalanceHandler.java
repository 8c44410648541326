package com.example.ttparkingnative.request;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  HANDLER FÜR KONTO, TRANSACTION, PARKPLATZ BALANCE ANFRAGEN(Balance Klasse)
 *
 */
public class BalanceHandler extends DefaultHandler{

	/**
	 * These values stay "" until a Marker element is parsed.
	 */
	String balance = "";
	String deposited = "";
	String transfered = "";
	String parking = "";
	
	Context con;
	
	/**
	 *  WIRD AUSGEFÜHRT BEI DATA PARSING VON DER REQUEST SEITE
	 *  
	 */
	public BalanceHandler(Context con)
	{
		// The context is only stored; parsing does not read it.
		this.con = con;
		
	}
	
	/**
	 *  
	 *  PARSIT DIE XML ELEMENTE IN REQUEST NAME VARIABEL
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, qName, attributes);
		// The server attribute is spelled "balans". A missing attribute replaces the "" with null,
		// and with several Marker elements the last one wins.
		if(qName.equalsIgnoreCase("Marker"))
		{
			String balans = attributes.getValue("balans");
			String deposited = attributes.getValue("deposited");
			String transfered = attributes.getValue("transfered");
			String parking = attributes.getValue("parking");
			
			this.deposited = deposited;
			this.balance = balans;
			this.transfered = transfered;
			this.parking = parking;
		}
		
	}

	/**
	 * return balance
	 */
	public String getBalance() {
		return balance;
	}

	/**
	 * return transactions
	 */
	public String getTrasnfered() {
		return transfered;
	}

	/**
	 * return deposited
	 */
	public String getDeposited() {
		return deposited;
	}

	/**
	 * return parking
	 */
	public String getParking() {
		return parking;
	}
}
