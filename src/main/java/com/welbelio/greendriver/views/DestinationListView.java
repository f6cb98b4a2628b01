/*
 * Keeps a list of destination geocodes for a list widget, where the first numOfFavorites entries
 * are favourites and the rest follow in most-recent-first order. New or reused destinations are
 * inserted at index numOfFavorites, at the head of the non-favourites. Every change refills
 * shownGeocodes and notifies the adapter, and filterGeocodes can show a subset instead. The list
 * and the favourite count persist in the hosting activity's private preferences, under keys "geo"
 * + index starting at GEO_PREFIX.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ListView;

import com.welbelio.greendriver.destinations.DestinationActivity;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.destinations.GeocodeAdapter;

import java.util.ArrayList;

public class DestinationListView extends ListView {
	
	/**
	 * Favourites occupy indices 0 to numOfFavorites - 1; everything after that is non-favourites.
	 */
	private ArrayList<Geocode> geocodes;			// Internal list of geocodes
	/**
	 * The list handed to the adapter; it is cleared and refilled in place, so the list object
	 * stays the same after setup.
	 */
	private ArrayList<Geocode> shownGeocodes;
	private int numOfFavorites;
	
	public static final int GEO_PREFIX = 1000000;
	public static final String GEOCODE_KEY = "geo";
	public static final String NUM_OF_GEOCODES = "number_of_geocodes";
	public static final String NUM_OF_FAVORITES = "number_of_favorites";
	
	private DestinationActivity context;
	private SharedPreferences prefs;
	private GeocodeAdapter adapter;
	
	public DestinationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The context must be a DestinationActivity, otherwise the cast throws.
		this.context = (DestinationActivity)context;
		setUpGeocodes();
	}
	
	public DestinationListView(Context context) {
		super(context);
		
		this.context = (DestinationActivity)context;
		setUpGeocodes();
	}
	
	public void setUpGeocodes() {
		// Create and set the geocode adapter for the list
		prefs = context.getPreferences(Context.MODE_PRIVATE);
		restoreSavedGeocodes();
		restoreNumberOfFavorites();
		adapter = new GeocodeAdapter(context, android.R.layout.simple_list_item_1, shownGeocodes, this);
		super.setAdapter(adapter);
	}
	
	public void addGeocode(Geocode g) {
		if (!geocodes.contains(g)) {
			// For example, with 2 favourites and [A, B, C, D], adding E gives [A, B, E, C, D]; an
			// existing entry is moved there instead, unless it is a favourite.
			geocodes.add(numOfFavorites, g);
		}
		else {
			placeGeocodeFirst(g);
		}
		resetShownGeocodes();
	}
	
	public void deleteGeocode(Geocode g) {
		if (geocodes.contains(g)) {
			// Favourite status is checked before removal, because it depends on the entry's index.
			if (isGeocodeFavorite(g)) {
				numOfFavorites--;
			}
			geocodes.remove(g);
		}
		resetShownGeocodes();
	}
	
	public void resetShownGeocodes() {
		shownGeocodes.clear();
		shownGeocodes.addAll(geocodes);
		adapter.notifyDataSetChanged();
	}
	
	public void placeGeocodeFirst(Geocode g) {
		if (geocodes.contains(g)) {
			int index = geocodes.indexOf(g);
			// Favourites stay where they are; a non-favourite moves to index numOfFavorites, the
			// head of the non-favourites.
			if (!isGeocodeFavorite(g) && index != numOfFavorites) {
				geocodes.remove(g);
				geocodes.add(numOfFavorites, g);
			}
		}
	}
	
	public void addToFavorites(Geocode g) {
		// The count grows first, so the entry moves into the last favourite slot, numOfFavorites -
		// 1.
		numOfFavorites++;
		if (geocodes.contains(g)) {
			int index = geocodes.indexOf(g);
			if (index != numOfFavorites - 1) {
				geocodes.remove(g);
				geocodes.add(numOfFavorites - 1, g);
			}
		}
		resetShownGeocodes();
	}
	
	public void sendRouteRequestToGeocode(Geocode g, String descDefault) {
		// Contacts go to runGeocode and are never added to the list; other geocodes are picked and
		// then added or moved to the head of the non-favourites.
		if (g.isContact()) {
			context.runGeocode(g.getContact());
		}
		else {
	    	if (descDefault != null)
	    		g.setRequestDescription(descDefault);
			context.pickGeocode(g);
	    	addGeocode(g);
		}
		
		context.resetEnteredText();
	}
	
	public void removeFromFavorites(Geocode g) {
		// After the decrement, index numOfFavorites is the first non-favourite slot, so the entry
		// moves to the head of the non-favourites.
		numOfFavorites--;
		if (geocodes.contains(g)) {
			int index = geocodes.indexOf(g);
			if (index != numOfFavorites) {
				geocodes.remove(g);
				geocodes.add(numOfFavorites, g);
			}
		}
		resetShownGeocodes();
	}
	
	public void restoreSavedGeocodes() {
		geocodes = new ArrayList<Geocode>();
		if (prefs.contains(NUM_OF_GEOCODES)) {
			int geoCodeCount = prefs.getInt(NUM_OF_GEOCODES, 0);
			// Keys run from "geo1000000" upward; missing keys and entries Geocode reports as bad
			// are skipped, so the restored list can be shorter than the saved count.
			for (int i = GEO_PREFIX; i < GEO_PREFIX+geoCodeCount; i++) {
				if (prefs.contains(GEOCODE_KEY+i)) {
					Geocode g = new Geocode(prefs.getString(GEOCODE_KEY+i, ""));
					if (!g.isBadGeocode())
						geocodes.add(g);
				}
			}
		}
		
		shownGeocodes = new ArrayList<Geocode>(geocodes);
	}
	
	public void restoreNumberOfFavorites() {
		numOfFavorites = prefs.getInt(NUM_OF_FAVORITES, 0);
		// With no geocodes restored, the favourite count is reset to 0.
		if (geocodes.size() == 0) {
			numOfFavorites = 0;
		}
	}
	
	public void emptySavedGeocodes() {
		if (prefs.contains(NUM_OF_GEOCODES)) {
			int geoCodeCount = prefs.getInt(NUM_OF_GEOCODES, 0);
			SharedPreferences.Editor editor = prefs.edit();
			for (int i = GEO_PREFIX; i < GEO_PREFIX+geoCodeCount; i++) {
				editor.remove(GEOCODE_KEY+i);
			}
			editor.putInt(NUM_OF_GEOCODES, 0);
			editor.putInt(NUM_OF_FAVORITES, 0);
			// This commit happens before saveGeocodes writes through its own editor, so the
			// removals land first.
			editor.commit();
		}
	}
	
	public void saveGeocodes() {
		SharedPreferences.Editor editor = prefs.edit();
		emptySavedGeocodes();
		
		// Each geocode keeps its list position in its key; contacts are skipped and leave a gap,
		// which restoreSavedGeocodes passes over, while the saved count still includes them.
		for (int i = GEO_PREFIX; i < geocodes.size() + GEO_PREFIX; i++) {
			if (geocodes.get(i-GEO_PREFIX).isContact()) {
				continue;
			}
			editor.putString(GEOCODE_KEY+i, geocodes.get(i-GEO_PREFIX).toString());
		}
		editor.putInt(NUM_OF_GEOCODES, geocodes.size());
		editor.commit();
	}
	
	public void saveNumberOfFavorites() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(NUM_OF_FAVORITES, numOfFavorites);
		editor.commit();
	}
	
	public void saveData() {
		saveGeocodes();
		saveNumberOfFavorites();
	}
	
	public void clearGeocodes() {
		// A new empty list replaces the old one, and the empty state is written straight to
		// preferences.
		geocodes = new ArrayList<Geocode>();
		numOfFavorites = 0;
		resetShownGeocodes();
		saveData();
	}
	
	public ArrayList<Geocode> getAllGeocodes() {
		// Both getters return the live lists, not copies.
		return geocodes;
	}
	
	public ArrayList<Geocode> getShownGeocodes() {
		return shownGeocodes;
	}
	
	public int getNumOfFavorites() {
		return numOfFavorites;
	}
	
	public boolean isGeocodeFavorite(Geocode g) {
		boolean isFavorite = false;
		
		if (!g.isContact()) {
			int index = geocodes.indexOf(g);
			// Contacts are never favourites; for other geocodes, only the position in the list
			// decides.
			if (index < numOfFavorites) {
				isFavorite = true;
			}
		}
		
		return isFavorite;
	}
	
	public Geocode getGeocode(int index) {
		// Indexes into the shown list, which may be filtered, not into the full list.
		return shownGeocodes.get(index);
	}
	
	/**
	 * Replaces only the shown entries; the full list and favourite count are untouched.
	 */
	public void filterGeocodes(ArrayList<Geocode> l) {
		shownGeocodes.clear();
		shownGeocodes.addAll(l);
		adapter.notifyDataSetChanged();
	}
	
	public void setEditing(boolean editor) {
		adapter.setEditting(editor);
		adapter.notifyDataSetChanged();
	}

}
