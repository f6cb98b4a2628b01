/*
 * Defines a settings-screen preference whose row is inflated from the devlogpreference layout.
 * Each constructor casts its context to DevSettingsActivity, so it can only be created inside that
 * activity, and the stored activity supplies the layout inflater in onCreateView.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welbelio.greendriver.DevSettingsActivity;
import com.welbelio.greendriver.R;

public class DevLog extends Preference {
	
	public DevSettingsActivity context;
	
	public DevLog(Context context) {
		super(context);
		this.context = (DevSettingsActivity)context;
	}
	
	public DevLog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (DevSettingsActivity)context;
	}
	
	public DevLog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = (DevSettingsActivity)context;
	}
	
	@Override
	public View onCreateView(ViewGroup p) {
		// The layout is inflated without a parent, so the parent's layout parameters are not
		// applied to the root view.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.devlogpreference, null);
		return v;
	}
}
