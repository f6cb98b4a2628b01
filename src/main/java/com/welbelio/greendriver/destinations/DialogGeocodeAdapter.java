package com.welbelio.greendriver.destinations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists geocoding results in the "Did You Mean" dialog by their full description, in dark text.
 */
public class DialogGeocodeAdapter extends ArrayAdapter<Geocode> {

	public DialogGeocodeAdapter(Context context, int textViewResourceId, List<Geocode> geocodes) {
		super(context, textViewResourceId, geocodes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(getItem(position).getFullDescription());
		// The platform's row takes the activity's light text; list dialogs are light.
		v.setTextColor(getContext().getResources().getColorStateList(android.R.color.primary_text_light));
		return v;
	}
}
