/*
 * Reads every postal address in the device's contacts into Contact objects and returns them sorted
 * by name and address, ignoring case. A sorted set does the ordering and also merges rows that
 * print the same. The same call rebuilds the static myNumbers list from phone rows whose display
 * name is "Me", so callers must run getAllContacts before reading myNumbers.
 */
package com.welbelio.greendriver.destinations;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * this class represents a contact
 */
public class Contact {
	public String name;
	public String street;
	public String city;
	public String state;
	public String zipcode;
	public String country;
	public String fullAddress;
	public int id;
	public String lookup_key;
	/**
	 * Static and shared by all callers. It is refilled only when the phone query returns a cursor;
	 * if that query returns null, the numbers from the last load stay.
	 */
	public static ArrayList<String> myNumbers = new ArrayList<String>();
	
	private static final String ID_COLUMN = android.provider.ContactsContract.Contacts._ID;
	private static final String LOOKUP_KEY_COLUMN = android.provider.ContactsContract.Contacts.LOOKUP_KEY;
	private static final String NAME_COLUMN = android.provider.ContactsContract.Contacts.DISPLAY_NAME;
	private static final String ADDRESS_COLUMN = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS;
	private static final String STREET_COLUMN = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.STREET;
	private static final String CITY_COLUMN = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CITY;
	private static final String STATE_COLUMN = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.REGION;
	private static final String ZIP_COLUMN = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE;
	private static final String COUNTRY_COLUMN = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY;
	private static final String NUMBER_COLUMN = android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER;

	/**
	 * Stores the arguments as given. getAllContacts has already turned null address parts into "",
	 * but name and lookup key are kept as read.
	 */
	public Contact(int id_in, String lookup_key_in, String name_in, String street_in, String city_in, String state_in, String zip_in, String country_in, String fulladdress_in) {
		id = id_in;
		lookup_key = lookup_key_in;
		name = name_in;
		fullAddress = fulladdress_in;
		street = street_in;
		city = city_in;
		state = state_in;
		zipcode = zip_in;
		country = country_in;
	}
	
	/**
	 * Joins the parts in a fixed layout, for example street "12 Oak Rd", city "Town", state "ST",
	 * zip "12345", country "Land" gives "12 Oak Rd, Town ST, 12345, Land". Empty parts still leave
	 * their separators, such as ", , ".
	 */
	public String address() {
		return String.format("%s, %s %s, %s, %s", street, city, state, zipcode, country);
	}
	
	/**
	 * The sorted set in getAllContacts compares contacts by this text, so it sets both their order
	 * and which contacts count as duplicates.
	 */
	public String toString() {
		return name + " " + address();
	}
	
	/**
	 * returns all of the local device contacts that have an address listed.
	 * if multiple addresses exist for the same contact, both addresses are 
	 * returned.  If a contact has a phone number that has the name Me next to it
	 * then they have designated that as their own
	 * @param context
	 * @return List of all of the contact information
	 */
	public static List<Contact> getAllContacts (Activity context){
		// The set has no separate equality check. Two rows whose name plus address match apart
		// from letter case compare as 0, so only the first one read is kept.
		SortedSet<Contact> contacts = new TreeSet<Contact>(new Comparator<Contact> (){
			public int compare(Contact object1, Contact object2) {
				return object1.toString().compareToIgnoreCase(object2.toString());
			}
		});
		ContentResolver contentResolver = context.getContentResolver();

		// The query passes no projection or filter, so it returns every column and one row per
		// postal address. A contact with two addresses therefore gives two rows.
		Cursor crsr = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, 
				null, null, null, null);

		if (crsr != null) {
			while (crsr.moveToNext()) {
				int    id           = crsr.getInt(crsr.getColumnIndex(ID_COLUMN));
				String lookup 		  = crsr.getString(crsr.getColumnIndex(LOOKUP_KEY_COLUMN));
				String name          = crsr.getString(crsr.getColumnIndex(NAME_COLUMN));
				String fulladd        = crsr.getString(crsr.getColumnIndex(ADDRESS_COLUMN));
				// Null parts become "" so address() and toString() never print "null". The name
				// and lookup key get no such guard.
				if (fulladd==null) {
					fulladd="";
				}
				String street         = crsr.getString(crsr.getColumnIndex(STREET_COLUMN));
				if (street==null) {
					street="";
				}
				String city           = crsr.getString(crsr.getColumnIndex(CITY_COLUMN));
				if (city==null) {
					city="";
				}
				String state          = crsr.getString(crsr.getColumnIndex(STATE_COLUMN));
				if (state==null) {
					state="";
				}
				String zip            = crsr.getString(crsr.getColumnIndex(ZIP_COLUMN));
				if (zip==null) {
					zip="";
				}
				String country        = crsr.getString(crsr.getColumnIndex(COUNTRY_COLUMN));
				if (country==null) {
					country="";
				}
				
				// Newlines in the formatted address become ", " so it fits on one line. For
				// example "12 Oak Rd\nTown" becomes "12 Oak Rd, Town".
				Contact cont = new Contact(id, lookup, name, street, city, state, zip, country, fulladd.replace("\n", ", "));
				contacts.add(cont);
			}
			crsr.close();
		}
		
		//get all of the "Me" phone numbers into a list
		Cursor phonecrsr = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[] { "Me" }, null);
		
		if (phonecrsr != null) {
			// Emptied just before the reload so numbers are not listed twice across calls.
			myNumbers.clear();
			while (phonecrsr.moveToNext()) {
				String number         = phonecrsr.getString(phonecrsr.getColumnIndex(NUMBER_COLUMN));
				
				// Numbers go to the static list shared by all callers, emptied above before each
				// load.
				myNumbers.add(number);
			}
			phonecrsr.close();
		}
		

		// Copies the set into a list in sorted order so callers can use an index, as
		// DestinationActivity does with contacts.get(which).
		return new ArrayList<Contact> (contacts);
	}
}
