/*
 * Draws a developer-settings preference row holding a reconnect button, which reads the router
 * host and port from stored preferences (with defaults when unset) and restarts the activity's
 * routing client with that address.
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
import com.welbelio.greendriver.clients.RoutingClient;
import com.welbelio.greendriver.utilities.Preferences;

/**
 * This allows the developer to change router settings, and then directly 
 * reconnect.
 */
public class RouterReconnectorPreference extends Preference {
	/**
	 * Each constructor casts the given context, so this preference can only be hosted by a
	 * DevSettingsActivity; any other context throws ClassCastException.
	 */
	public DevSettingsActivity context;
	public RouterReconnectorPreference(Context context) {
		super(context);
		this.context = (DevSettingsActivity) context;
	}
	public RouterReconnectorPreference(Context context, AttributeSet aset) {
		super(context, aset);
		this.context = (DevSettingsActivity) context;
	}
	public RouterReconnectorPreference(Context context, AttributeSet aset, int defStyle) {
		super(context, aset, defStyle);
		this.context = (DevSettingsActivity) context;
	}
	@Override
	public View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.routerreconnector_preference, null);
		Button reconnect = (Button) v.findViewById(R.id.rrReconnectButton);
		reconnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String host = Preferences.getString(
						context, 
						context.getString(R.string.DEVPREF_HOST), 
						 "traffic.example");
				// The port is stored as a string, so a non-numeric value throws
				// NumberFormatException here, before the routing client is touched.
				int port = new Integer(Preferences.getString(
						context, 
						context.getString(R.string.DEVPREF_PORT), 
						"9014"));
				RoutingClient rc = context.getRoutingClient();
				// The client is disconnected before its address changes, so the following connect
				// uses the new host and port.
				rc.disconnect();
				rc.setHostAndPort(host, port);
				rc.connect();
			}
		});
		return v;
	}
}
