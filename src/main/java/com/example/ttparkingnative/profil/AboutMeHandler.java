/*
 * SAX handler that turns each Marker element of an XML response into an AboutUser and collects
 * them in a list. startElement builds a new AboutUser from the Marker's attributes and holds it in
 * aboutUser. endElement for the same tag then appends it, so getList is complete only after
 * parsing finishes.
 */
package com.example.ttparkingnative.profil;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * HANDLER FÜR DIE ABOUT ME KLASSE
 *
 */
public class AboutMeHandler extends DefaultHandler{

	/**
	 * Created in the constructor, so getList never returns null; it holds one entry per Marker, in
	 * document order.
	 */
	private ArrayList<AboutUser> aboutList = null;
	private AboutUser aboutUser = null;
	
	Context context;
	
	/**
	 *  WIRD AUSGEFÜHRT BEI DATA PARSING VON DER REQUEST SEITE
	 *  
	 */
	public AboutMeHandler(Context con)
	{
		context = con;
		aboutList = new ArrayList<AboutUser>();
	}
	
	/**
	 *  
	 *  return liste von AboutMe Elemente
	 */
	public ArrayList<AboutUser> getList()
	{
		return aboutList;
	}
	
	/**
	 *  PARSIT DIE XML ELEMENTE INS AboutUser OBJEKT
	 */
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		// The tag match ignores case and other elements are skipped. A missing attribute gives
		// null from getValue, and that null is passed on to the setter.
		if(qName.equalsIgnoreCase("Marker"))
		{
			String firstName = attributes.getValue("fname");
			String lastName = attributes.getValue("lname");
			String eMail = attributes.getValue("email");
			String phonenumber = attributes.getValue("phonenr");
			String state = attributes.getValue("state");
			String zIP = attributes.getValue("zip");
			String city = attributes.getValue("city");
			String street = attributes.getValue("street");
			String houseNr = attributes.getValue("housenr");
			String birth = attributes.getValue("birth");
			String sex = attributes.getValue("sex");
			String balance = attributes.getValue("balance");
			
			System.out.println("HANDLER TEST: "+eMail);
			
			aboutUser = new AboutUser();
			aboutUser.setfirstName(firstName);
			aboutUser.setLastName(lastName);
			aboutUser.seteMail(eMail);
			aboutUser.setphoneNumber(phonenumber);
			aboutUser.setstate(state);
			aboutUser.setzIP(zIP);
			aboutUser.setcity(city);
			aboutUser.setstreet(street);
			aboutUser.sethouseNr(houseNr);
			aboutUser.setbirth(birth);
			aboutUser.setsex(sex);
		}
	}
	
	/**
	 *  FÜGT DAS AboutUser OBJEKT ZUR LISTE HINZU
	 */
	@Override
	public void endElement(String uri, String localName,String qName) throws SAXException {

		if(qName.equalsIgnoreCase("Marker"))
		{
			// Adds the object built at the matching start tag; each Marker gets a new instance, so
			// the list entries are distinct.
			aboutList.add(aboutUser);
		}
	}
}
