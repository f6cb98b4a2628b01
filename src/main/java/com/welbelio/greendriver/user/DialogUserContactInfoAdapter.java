/*
 * Backs a dialog list of UserContactInfo rows: each row shows the item's value text and a checkbox
 * whose clicks write straight back into the item, so the items themselves hold the selection
 * state. The checkbox is hidden for items of type ADD_OTHER.
 */
package com.welbelio.greendriver.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welbelio.greendriver.R;

import java.util.List;

public class DialogUserContactInfoAdapter extends ArrayAdapter<UserContactInfo> {

	private Context context;
	/**
	 * The same list given to the superclass; getView reads rows from it by position, so it must
	 * stay in step with the adapter's data.
	 */
	private List<UserContactInfo> userContactInfoList;

	public DialogUserContactInfoAdapter(Context context, int textViewResourceId, List<UserContactInfo> data) {
		super(context, textViewResourceId, data);

		this.context = context;
		this.userContactInfoList = data;
	}

	public View getView (int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// reuse view if possible, otherwise inflate it
		if (v == null) {

			LayoutInflater vi = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate (R.layout.dialoguserinfocellview, null);
		}

		// get object
		final UserContactInfo c = userContactInfoList.get (position);
		if (c != null) {

			// set up initial state
			TextView text = (TextView)v.findViewById (R.id.infotext);
			if (text != null) {

				text.setText (c.getValue ());
			}

			CheckBox checkbox = (CheckBox)v.findViewById (R.id.checkbox);
			if (checkbox != null) {

				// A reused view still carries the previous row's checkbox state and listener, so
				// both are set again here; setOnClickListener replaces the old listener, so a
				// click cannot change the wrong item.
				checkbox.setChecked (c.isChecked ());

				// set up click handler
				checkbox.setOnClickListener (new View.OnClickListener () {

					public void onClick (View v) {

						c.setChecked (((CheckBox)v).isChecked ());
					}
				});

				// If this is the "add other" option, hide the checkbox
				if (c.getType () != UserContactInfo.ADD_OTHER) {

					checkbox.setVisibility (View.VISIBLE);
				}
				else {

					checkbox.setVisibility (View.GONE);
				}
			}
		}

		return v;
	}
}
