/*
 * Shows a preference row inflated from the titlepreference layout, whose done button calls done()
 * on the SettingsActivity or DevSettingsActivity that hosts it. With any other host context the
 * button does nothing.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welbelio.greendriver.DevSettingsActivity;
import com.welbelio.greendriver.R;
import com.welbelio.greendriver.SettingsActivity;

public class TitlePreference extends Preference {

	/**
	 * Kept from construction for inflating the layout and for the host check in the click handler.
	 */
	public Context context;
	
	public TitlePreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public TitlePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TitlePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
    public View onCreateView(ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.titlepreference, null);
        Button done = (Button) v.findViewById(R.id.prefDoneButton);
        done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The instanceof checks pick the host activity, and each cast is made only after
				// its match.
				if (context instanceof SettingsActivity) {
					((SettingsActivity)context).done();
				} else if (context instanceof DevSettingsActivity) {
					((DevSettingsActivity)context).done();
				}
			}
        });
        return v;
    }
	
}
