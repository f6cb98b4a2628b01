/*
 * Screen where the user types a destination or picks one from saved geocodes or contacts, and
 * sends the choice back to Main through setResult. Typing filters the list view as the text
 * changes. Enter sends the text to the shared GeocodeClient, whose reply comes back through the
 * handler as GEOCODE_RES. Zero, one or several results lead to an error dialog, a direct route
 * request, or a "Did You Mean" dialog. The static contacts list is read by the filter and by the
 * contact dialog, so it must be filled first.
 */
package com.welbelio.greendriver.destinations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.R;
import com.welbelio.greendriver.net.GeocodeClient;
import com.welbelio.greendriver.routing.croute.Location;
import com.welbelio.greendriver.utilities.Util;
import com.welbelio.greendriver.views.DestinationListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * displays the destination activity for choosing a new destination to navigate to
 */
public class DestinationActivity extends Activity {
	/**
	 * Holds the saved geocodes. Filtering, editing, clearing and route requests all go through it.
	 */
	private DestinationListView lv;
	private TextView entry;

	/**
	 * One Intent is used for every way of leaving the screen. Each path puts its extra, calls
	 * setResult and then finish.
	 */
	private Intent resultData;
	public GeocodeClient geocodeClient;

	/**
	 * Set by onUserLeaveHint and cleared by onStart and onResume. A delayed QUIT acts only while
	 * it is still true.
	 */
	private boolean exiting;
	/**
	 * The list behind the MULTIPLE_GEOCODES dialog. The index the user clicks is looked up in this
	 * list.
	 */
	private ArrayList<Geocode> multipleGeocodes;
	private boolean isEditing;
	
	public static final int DIALOG_EULA = 1;   //the main eulaDialog. called in onCreateDialog
	public static final int PICK_DESTINATION = 2;

	public static final int CONTACT_PICKER_RESULT = 1001;
	/**
	 * Dialog ids used by showDialog and onCreateDialog. PICK_DESTINATION is a request code, not a
	 * dialog id, so GEOCODE_ERROR sharing its value 2 does not clash.
	 */
	public static final int MULTIPLE_GEOCODES = 3;
	public static final int GEOCODE_ERROR = 2;
	public static final int CLEAR_GEOCODES = 4;
	public static final int LOCATION_ERROR = 5;
	public static final int CONTACTS_SELECTION = 6;
	public static final int COULD_NOT_CONNECT_TO_SERVER = 7;
	
	/**
	 * Sent along with the chosen geocode to the list's route request. runGeocode(Contact) leaves
	 * it unchanged.
	 */
	private String enteredText;  //the most recent entered text

	public static List<Contact> contacts;


	/**
	 * Created with no Looper while the activity is built, so messages are handled on the UI thread
	 * and can show dialogs.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			// The sender must put an ArrayList of Geocode in obj. Any other type fails at the
			// cast.
			case MessageType.GEOCODE_RES:
				//geocodes received
				@SuppressWarnings("unchecked")
				ArrayList<Geocode> codes = (ArrayList<Geocode>) msg.obj;
				receiveGeocodes (codes);
				break;
			case MessageType.COULD_NOT_MAKE_CONNECTION:
				showDialog(COULD_NOT_CONNECT_TO_SERVER);
				break;
			case MessageType.QUIT:
				// onUserLeaveHint posts QUIT with a delay. onStart and onResume reset exiting, so
				// coming back within Config.MILLIS_TO_QUIT keeps the app running.
				if (exiting) {
					DestinationActivity.this.finish();
					Main.quitFromChild();
				}
				break;
			}
		}
	};


	/**
	 * The device location goes in as the "location" extra and getCurrentLocation reads it back. If
	 * it is null, every geocode attempt shows LOCATION_ERROR. The result returns to Main under
	 * PICK_DESTINATION.
	 */
	public static void startActivity (Main parentContext) {
		final Intent intent = new Intent(parentContext, DestinationActivity.class)
		.putExtra("location", parentContext.getGPSHandler().getCurrentAndroidLocation());

		parentContext.startActivityForResult(intent, PICK_DESTINATION);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destination);

		// Created before any listener can call cancel, pickGeocode or the other result methods
		// that fill it.
		resultData = new Intent();
		setUpViews();
		geocodeClient = Main.instance.getGeocodeClient();
		// Registers this screen with the shared client so the client can reach it when replies
		// arrive.
		geocodeClient.setDestinationActivity(this);
		
	}
	
	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		exiting = false;
	}
	@Override
	public void onResume () {
		super.onResume();
		exiting = false;
		
		Animation ani = AnimationUtils.makeInChildBottomAnimation(this);
		ani.startNow();
	}
	@Override
	public void onPause () {
		// Saves the list's data before the activity is paused, so edits survive when the screen
		// goes away.
		lv.saveData();
		super.onPause();

	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 * The main dialog creation for this activity. called by showDialog(...);
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case MULTIPLE_GEOCODES:
			builder = new AlertDialog.Builder(this);
			// The adapter takes multipleGeocodes as it is when the dialog is built.
			DialogGeocodeAdapter dialogGeocodeAdapt = new DialogGeocodeAdapter(this, 
					android.R.layout.simple_list_item_1, multipleGeocodes);
			builder.setSingleChoiceItems(dialogGeocodeAdapt, -1, new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int which) {
					// Routes to the picked geocode using the text the user typed.
					lv.sendRouteRequestToGeocode(multipleGeocodes.get(which), enteredText);
					dialog.dismiss();
				}
			}
			).setTitle("Did You Mean")
			.setPositiveButton("Cancel", 
					new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancelling puts back the unfiltered list.
					lv.resetShownGeocodes();
				}
			}
			);
			dialog = builder.create();
			break;
		case GEOCODE_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("No results were found for that address.")
			.setTitle("Geocoding Error")
			.setCancelable(true)  //can we hit the back button and cancel?
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case LOCATION_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("An error occured while looking up the destination. Device location not found.")
			.setTitle("Geocoding Error")
			.setCancelable(true)  //can we hit the back button and cancel?
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case COULD_NOT_CONNECT_TO_SERVER:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("An error occured while looking up the destination. The internet connection appears to be offline.")
			.setTitle("Geocoding Error")
			.setCancelable(true)  //can we hit the back button and cancel?
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case CLEAR_GEOCODES:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to clear your destination history?")
			.setTitle("Clear Destination History")
			.setCancelable(true)  //can we hit the back button and cancel?
			.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					lv.clearGeocodes();
				}
			});
			dialog = builder.create();
			break;
		case CONTACTS_SELECTION:
			builder = new AlertDialog.Builder(this);

			// With no contacts, an "Ok" information dialog is built instead of a chooser.
			if (contacts.size() > 0) {
				ListAdapter contactAdapt = new DialogContactAdapter(this, 
						R.layout.dialogcellview, contacts);
				builder.setSingleChoiceItems(contactAdapt, -1, new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int which) {
						Contact cont = contacts.get(which);

						dialog.dismiss();
						// Dismisses first, then geocodes the contact's address.
						runGeocode(cont);
					}
				}
				).setTitle("Select a Contact")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int id) {
						dialog.dismiss();
						lv.resetShownGeocodes();
					}
				});
			} else {
				builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
				).setTitle("No Contacts Found")
				.setMessage("There are no contacts in your address book with valid addresses");

			}
			dialog = builder.create();
			
			break;
		case DIALOG_EULA:
			// Accepting only closes the dialog; declining goes to userDeclinedEULA, which finishes
			// the screen.
			dialog = Util.createEULA(this, 
					new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int id) {
							dialog.dismiss();
						}
			}, new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					userDeclinedEULA();
				}
			});
			
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private void setUpViews () {
		lv = (DestinationListView) findViewById(R.id.destList);
		entry = (TextView) findViewById(R.id.destEntry);
		entry.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Only a key-down event counts. A null event, which some soft-keyboard actions send,
			// is not handled and returns false.
			public boolean onEditorAction(TextView arg0, int actionID, KeyEvent event) {
				boolean handled = false;
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					//they hit the enter key
					if (entry.getText() != null) {
						String input = entry.getText().toString();
						// Input is trimmed and lowercased before it is checked against the two
						// keywords, so "  Cruise " also asks Main to cruise and closes the screen.
						if (input.toLowerCase().trim().equals("cruise")) {
							Main.instance.getUIHandler().sendEmptyMessage(MessageType.CRUISEREQ);
							cancel();
						} else if(input.toLowerCase().trim().equals("imagreendriverdev")) {
							debugSettingsSelected();
						} else {
        					// Saved before the request so the reply can be routed with it later.
        					enteredText = input;
        					handled = runGeocode(input);
        				}
					}
				}
				return handled;
			}

		});
		entry.addTextChangedListener(new TextWatcher() {
			// Rebuilds the shown list on every change. Saved geocodes whose description contains
			// the text come first, then contacts whose name contains it. For example, typing "oak"
			// shows a saved "12 Oak Rd" and a contact named "Oakley".
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (entry.getText() != null) {
					int length = entry.getText().length();
					if (length > 0) {
						ArrayList<Geocode> geocodes = lv.getAllGeocodes();
						ArrayList<Geocode> displayed = new ArrayList<Geocode>();
						
						ArrayList<String> addedAddresses = new ArrayList<String>();
						
						for (int i=0; i<geocodes.size(); i++) {
							// An entry shorter than the typed text cannot contain it, so it is
							// skipped before the substring test.
							if (length <= geocodes.get(i).getFullDescription().length()) {
								if (geocodes.get(i).getFullDescription().toLowerCase().contains(entry.getText().toString().toLowerCase())) {
									displayed.add(geocodes.get(i));
									addedAddresses.add(geocodes.get(i).getFullDescription().toLowerCase());
								}
							}
						}
						
						for (int i=0; i< contacts.size(); i++) {
							Contact cont = contacts.get(i);
							
							if (length <= cont.name.length()) {
								// A contact is left out when its lowercased address() text equals
								// the description of a geocode already shown.
								if (!addedAddresses.contains(cont.address().toLowerCase())) {
									if (cont.name.toLowerCase().contains(entry.getText().toString().toLowerCase())) {
										// Wraps the contact as a Geocode marked as a contact, so
										// the list can show it next to saved geocodes.
										Geocode contactGeocode = new Geocode(null, cont.address(), cont.name, cont.address(), null);
										contactGeocode.setContact(true);
										contactGeocode.setContact(cont);
										displayed.add(contactGeocode);
									}
								}
							}
						}
						
						lv.filterGeocodes(displayed);
					} else {
						// Empty text brings back the full list.
						lv.resetShownGeocodes();
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}    
		});

		ImageView contact = (ImageView) findViewById(R.id.contact);
		contact.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				showDialog(CONTACTS_SELECTION);
			}
		});

		final Button clear = (Button) findViewById(R.id.clearDestinations);
		clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(CLEAR_GEOCODES);
			}

		});

		final Button edit = (Button) findViewById(R.id.editDestinations);
		edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isEditing = !isEditing;
				if (isEditing) {
					edit.setText("Done");
					clear.setVisibility(View.VISIBLE);
				} else {
					edit.setText("Edit");
					clear.setVisibility(View.GONE);
				}
				
				lv.setEditing(isEditing);
			}

		});

		Button cancel = (Button) findViewById(R.id.cancelbutton);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) { 
				cancel();
			}

		});
		
		Button eula = (Button) findViewById(R.id.eulabutton);
		eula.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) { 
				showDialog(DIALOG_EULA);
			}

		});
		
	}
	
	/**
	 * Returns true for any non-empty input, even when the location is missing or the request
	 * throws, so the editor treats Enter as handled. Null or "" does nothing and returns false.
	 */
	public boolean runGeocode (String inp) {
		boolean handled = false;
		
		if ( !(inp == null || inp.equals(""))) {
			handled = true;

			if (getCurrentLocation() != null) {
				try {
					// Connects before sending. Any exception from either step shows GEOCODE_ERROR.
					Main.instance.connectToGeocodeServer();
					
					geocodeClient.requestGeocode(inp);
				} catch (Exception e) {
					showDialog(GEOCODE_ERROR);
				}
			} else {
				//couldn't find the current location
				showDialog(LOCATION_ERROR);
			}
		}
		
		return handled;
	}
	
	/**
	 * Like the text version, but it always returns true and does not touch enteredText.
	 */
	public boolean runGeocode (Contact contact) {
		if (getCurrentLocation() != null) {
			try {
				Main.instance.connectToGeocodeServer();
				
				geocodeClient.requestGeocode(contact);
			} catch (Exception e) {
				showDialog(GEOCODE_ERROR);
			}
		} else {
			//couldn't find the current location
			showDialog(LOCATION_ERROR);
		}
		
		return true;
	}

	/**
	 * With 0 results it shows an error and resets the list. With 1 it routes straight away. With
	 * more it asks the user to choose.
	 */
	public void receiveGeocodes (ArrayList<Geocode> geocodes) {

		if (geocodes.size() == 0) {
			//no Geocodes
			showDialog(GEOCODE_ERROR); 
			lv.resetShownGeocodes();
		} else {
			if (geocodes.size() == 1) {
				//one Geocode
	        	lv.sendRouteRequestToGeocode(geocodes.get(0), enteredText);
			} else {
				//multiple Geocodes
				multipleGeocodes = geocodes;
				// Removed first so the cached dialog is built again with the new list instead of
				// the old one.
				removeDialog(MULTIPLE_GEOCODES);
				showDialog(MULTIPLE_GEOCODES);
			}
		}
	}

	public void cancel () {
		// A null geocode with RESULT_CANCELED tells Main that nothing was picked.
		resultData.putExtra("geocode", (Serializable) null);
		setResult(RESULT_CANCELED, resultData);
		finish();
	}

	/**
	 * sends the geocode back to the main activity.  (used as the result)
	 * @param geo The geocode that is selected
	 */
	public void pickGeocode (Geocode geo) {
		resultData.putExtra("geocode", geo);
		setResult(RESULT_OK, resultData);
		finish();
	}
	
	/**
	 * sets accepted_eula in the result and closes this activity
	 */
	public void userDeclinedEULA () {
		resultData.putExtra("accepted_eula", true);
		setResult(RESULT_OK, resultData);
		finish();
	}

	/**
	 * sets the result to set the pref_dev_settings variable
	 * this will show the pref's dev settings screen
	 */
	public void debugSettingsSelected () {
		resultData.putExtra("pref_dev_settings", true);
		setResult(RESULT_OK, resultData);
		finish();
	}
	
	public Location getCurrentLocation () {
		// Reads the extra set by startActivity and converts it to the app's own Location type.
		android.location.Location loc = (android.location.Location) getIntent().getParcelableExtra("location");
		if (loc == null) {
			return null;
		}
		return new Location (loc);
	}
	
    /**
     * called when the app is going into the background
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// If the user has not returned when Config.MILLIS_TO_QUIT has passed, handler message QUIT
		// finishes this screen and quits the app.
		exiting = true;
		// QUIT arrives after Config.MILLIS_TO_QUIT. The handler quits only if onStart or onResume
		// has not cleared exiting by then.
		handler.sendEmptyMessageDelayed(MessageType.QUIT, Config.MILLIS_TO_QUIT);
	}
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
    	MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.destinationmenu, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.exitItem:
    		// Finishes this screen, then asks Main to quit as well.
    		finish();
    		Main.quitFromChild();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }

	public void resetEnteredText () {
		// Clears the last typed text so a later route request does not reuse it.
		enteredText = null;
	}
}
