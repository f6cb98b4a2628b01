/*
 * Each row is built from the layout id passed to the constructor and reused when the list hands
 * back a recycled view, so only the first few rows are inflated.
 */
package com.welbelio.greendriver.destinations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welbelio.greendriver.R;

import java.util.List;

/**
 * Lists device contacts, name over address, in the contact selection dialog.
 */
public class DialogContactAdapter extends ArrayAdapter<Contact> {
	/**
	 * Kept because getView inflates this layout itself rather than relying on ArrayAdapter's
	 * default row.
	 */
	private int layout;

	public DialogContactAdapter(Context context, int layout, List<Contact> contacts) {
		super(context, layout, contacts);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(layout, null);
		}
		// A recycled row still shows the previous contact, so both texts are set on every call.
		Contact c = getItem(position);
		((TextView) v.findViewById(R.id.toptext)).setText(c.name);
		((TextView) v.findViewById(R.id.bottomtext)).setText(c.address());
		return v;
	}
}
