/*
 * Builds each row from the cellview layout and hands every action to the DestinationListView it
 * was given: favouriting, deleting and routing all happen there. The adapter only decides what
 * shows, and reads the editing flag each time a row is drawn.
 */
package com.welbelio.greendriver.destinations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelio.greendriver.R;
import com.welbelio.greendriver.views.DestinationListView;

import java.util.ArrayList;

/**
 * History rows: title (for a contact, its name) and description, a star that adds or removes the
 * favourite, and a delete control shown only while editing. Tapping a row routes to it.
 */
public class GeocodeAdapter extends ArrayAdapter<Geocode> {
	private DestinationActivity context;
	private DestinationListView list;
	private boolean editing;

	public GeocodeAdapter(DestinationActivity context, int textViewResourceId, ArrayList<Geocode> geocodes,
			DestinationListView list) {
		super(context, textViewResourceId, geocodes);
		this.context = context;
		this.list = list;
	}

	/**
	 * Rows already on screen keep their delete control as it was until they are drawn again.
	 */
	public void setEditting(boolean editing) {
		this.editing = editing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.cellview, null);
		}

		// Final so that the listeners below capture this row's geocode. A recycled view gets new
		// listeners on every call, which replace those of the row it showed before.
		final Geocode g = getItem(position);
		((TextView) v.findViewById(R.id.toptext)).setText(g.isContact() ? g.getContact().name : g.getDescriptionTitle());
		((TextView) v.findViewById(R.id.bottomtext)).setText(g.getFullDescription());

		// Contacts are never favourites, so they get no star.
		final boolean favorite = list.isGeocodeFavorite(g);
		ImageView star = (ImageView) v.findViewById(R.id.star);
		star.setVisibility(g.isContact() ? View.GONE : View.VISIBLE);
		star.setImageResource(favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
		star.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Acts on the favourite state read when the row was drawn, not on a fresh lookup
				// at click time.
				if (favorite) {
					list.removeFromFavorites(g);
				} else {
					list.addToFavorites(g);
				}
			}
		});

		ImageView delete = (ImageView) v.findViewById(R.id.delete);
		delete.setVisibility(editing ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				list.deleteGeocode(g);
			}
		});

		// A tap on the star or delete control goes to that control's own listener. A tap anywhere
		// else on the row starts a route.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				list.sendRouteRequestToGeocode(g, null);
			}
		});
		return v;
	}
}
