/*
 * Runs the app's main driving screen. On first start it builds the views, the routing, tile and
 * geocode clients, the map and lights, location updates, the accelerometer and cell-strength
 * handlers, a screen wake lock and text-to-speech. When it stops it tears all of these down and
 * ends the process. A destination picked in DestinationActivity returns through onActivityResult,
 * and routeToGeocode posts a route request to RoutingClient through UIHandler. A Route stored with
 * setRoute feeds updateRoutePredictions, which pushes shared predictions to the map, speedometer,
 * dashboard and HUD. The pausing flag is set before any child screen opens, so onStart skips setup
 * and onStop skips teardown when the user comes back from it.
 */
package com.welbelio.greendriver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.welbelio.greendriver.clients.RoutingClient;
import com.welbelio.greendriver.destinations.Contact;
import com.welbelio.greendriver.destinations.DestinationActivity;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.geo.GPSHandler;
import com.welbelio.greendriver.geo.LightsManager;
import com.welbelio.greendriver.geo.TrafficLightTransition;
import com.welbelio.greendriver.net.GeocodeClient;
import com.welbelio.greendriver.net.IConnectionHandler;
import com.welbelio.greendriver.net.NewTileClient;
import com.welbelio.greendriver.routing.Route;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.routing.TurnByTurnDirections;
import com.welbelio.greendriver.user.DialogUserContactInfoAdapter;
import com.welbelio.greendriver.user.UserContactInfo;
import com.welbelio.greendriver.utilities.CustomExceptionHandler;
import com.welbelio.greendriver.utilities.Preferences;
import com.welbelio.greendriver.utilities.Util;
import com.welbelio.greendriver.views.Dashboard;
import com.welbelio.greendriver.views.HUD;
import com.welbelio.greendriver.views.PerspectiveMapView;
import com.welbelio.greendriver.views.Speedometer;
import com.welbelio.greendriver.views.TripSummaryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Ids passed to showDialog; each selects one case in onCreateDialog, and
	 * DIALOG_CONTACT_INFO_INPUT_ERROR also has a case in onPrepareDialog.
	 */
	public static final int DIALOG_EULA = 0;
	public static final int DIALOG_NO_CONNECTION = 1;
	public static final int DIALOG_OUT_OF_COVERAGE = 2;
	public static final int DIALOG_ROUTING_ERROR = 3;
	public static final int DIALOG_STARTUP_MESSAGE = 4;
	public static final int DIALOG_ALERT_CHRONIC_PROBLEM = 5;
	public static final int DIALOG_NOTIFICATION_REQUEST = 6;
	public static final int DIALOG_CONTACT_INFO_INPUT_ERROR = 7;
	public static final int DIALOG_ADD_CONTACT_INFO = 8;
	public static final int DIALOG_NOTIFIED = 9;
	public static final int DIALOG_NOTIFICATION_REQUEST_SENT = 10;
	

	/**
	 * Other code fills in the startup dialog's text. startmsgAction picks the button's behaviour:
	 * 0 quits the app, 1 switches to signals-only mode and dismisses, 2 only dismisses. Any other
	 * value gives a dialog with no title, message or button set.
	 */
	public static String startmsgTitle = "";
	public static String startmsgText = "";
	public static String startmsgButton = "";
	public static int startmsgAction = 0;
	
	/**
	 * Texts for the problem-notification dialogs. inputError holds the last rejected contact entry
	 * so onPrepareDialog can quote it.
	 */
	public static String chronicMessageTitle = "";
	public static String chronicMessageText = "";
	public static String chronicMessageButton1Text = "";
	public static String chronicMessageButton2Text = "";
	public static String chronicMessageType = "";
	public static String inputError = "";
	
	static {
		// Loads the native library once, when the class loads, before any instance exists; a load
		// failure makes the class unusable.
		System.loadLibrary("croute");
	}
	
	public static final int CHECK_TEXT_TO_SPEECH = 100;
	/**
	 * Set in onCreate to the latest created activity. quitFromChild and several click listeners
	 * read it, so it must be set before they run.
	 */
	public static Main instance;
	
	private UIHandler uiHandler;
	private ProgressDialog progressDialog;
	private CellStrengthHandler cshandler;
	/**
	 * Set only by signalsOnly(); being private, nothing outside this class can reset it, and
	 * nothing in it does.
	 */
	private boolean signalsOnly = false;
	private AccelerometerHandler acchandler;
	private PowerManager.WakeLock wl;
	/**
	 * Forces tearDown in onStop even while pausing is set; tearDown resets it to false.
	 */
	private boolean exiting;
	private LocationManager lm;
	
	/**
	 * Backs the notification-request list adapter. Its last element is always the "Add other..."
	 * row, so new entries are inserted at size() - 1 to stay above it.
	 */
	final ArrayList<UserContactInfo> userContactInfo = new ArrayList<UserContactInfo>();
	
	/**
	 * False until connectToRouteServer runs. It gates the search icon, the search key and the
	 * search menu item.
	 */
	private boolean searchEnabled = false;

	/*
	 * UI Views
	 */
	private Speedometer speedometer;
	private Dashboard dashboard;
	private TripSummaryView tripSummaryView;
	private ImageView search;
	private ImageView userTracking;
	private ImageView mute;
	public ImageView warning;
	private HUD hud;
	
	private Geocode destination;
	private Route route;
	private RoutePredictions routePredictions;
	
	private TextToSpeech speaker;
	
	private LightsManager lights;
	private PerspectiveMapView mapView;
	private NewTileClient tc;
	
	private RoutingClient rc;
	private GeocodeClient gc;
	
	private GPSHandler gpsHandler;
	/**
	 * True while a child screen or the location settings is in front. It stops onUserLeaveHint and
	 * onStop from shutting the app down, and makes onStart skip the full setup on return.
	 */
	private boolean pausing;
	private DialogUserContactInfoAdapter userInfoAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Assigned before anything else so static callers and listeners can reach this activity;
	    // the handler below is installed for every thread in the process.
	    instance = this;
	    Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
		
		setContentView(R.layout.main);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The setup order matters. The UI handler must exist before setUpViews posts a delayed
		// message on it. Connections must exist before setupMapAndLights hands the tile client to
		// the map. gpsHandler must exist before onResume's checkEULAAccepted uses it.
		if (pausing == false) {
			setUpUIHandler();
			setUpViews();
			setUpContacts();
			setUpConnections();
			setupMapAndLights();
			setUpGPS();
			setUpAccelHandler();
			setUpCellStrengthHandler();
			setUpScreenWake();
			setUpTextToSpeech();
		} else {
			// Coming back from a child screen, for example the location settings, only clears the
			// flag and checks again whether the GPS provider is on.
			pausing = false;
			checkGPS();
		}
	}

	@Override
	public void onPause() {
		// The map view is paused before the activity's own pause and resumed after its resume, so
		// it never runs while the activity is paused.
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Runs on every resume: with the EULA accepted it starts GPS updates, otherwise it shows
		// the EULA 500 ms later through the UI handler.
		checkEULAAccepted();
	}

	@Override
	protected void onUserLeaveHint() {
	    super.onUserLeaveHint();

	    // Leaving by the user's own action counts as quitting unless a child screen was opened
	    // first, which sets pausing beforehand.
	    if (pausing == false) {
	    	exiting = true;
			finish();
	    }
	}
	
	public void quitApp() {
		exiting = true;
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Tears down when the activity is stopping for good, or when quitting was explicitly
		// requested even with a child screen open.
		if (pausing == false || exiting == true) {
			tearDown();
		}
	}

	/**
	 * Saves the destination only while routing (not cruising), together with the logout time, so
	 * rerouteToLastDestination can resume it within five minutes. It then releases every resource
	 * and ends the process with System.exit(0), so static fields start fresh on the next launch.
	 */
	private void tearDown() {
		if (State.cruisingMode() == false && destination != null) {
			Preferences.saveString(this, "last_geocode", destination.toString());
		} else {
			Preferences.saveString(this, "last_geocode", "");
		}
		
		Preferences.saveLong(this, "last_logged_out_time", System.currentTimeMillis());
		
		tearDownScreenWake();
		tearDownCellStrengthHandler();
		tearDownAccelHandler();
		tearDownGPS();
		tearDownConnections();
		tearDownMapAndLights();
		tearDownTextToSpeech();
		
		// Leaves pausing true and exiting false, so any later onStop fails its check and does not
		// run tearDown a second time.
		exiting = false;
		pausing = true;
		finish();
		System.exit(0);
	}

	/**
	 * If not already cruising, it switches to cruising first, sending a cruise request only when
	 * geocode is null. For example, routeToGeocode(null) while routing sends one cruise request
	 * and clears the destination. A non-null geocode is sent to the route server only if it is
	 * connected; otherwise the no-connection dialog is shown.
	 */
	public void routeToGeocode(Geocode geocode) {
		if (State.cruisingMode() == false) {
			switchToCruisingMode(geocode == null);
		}
		
		setDestination(geocode);

		if (geocode != null) {
			if (rc.isConnected()) {
				// Not closed here; dismissProgressDialog closes it later.
				progressDialog = ProgressDialog.show(this, "", "Loading route. Please wait...", true);

				// The request goes through the UI handler to the routing client, not to rc
				// directly.
				Message routeReq = Util.obtainMessage(MessageType.ROUTEREQ, geocode);
				uiHandler.sendHandlerCallback(rc, routeReq);
			} else {
				uiHandler.sendShowNoConnectionDialog();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		// Only PICK_DESTINATION is handled; other request codes are ignored.
		case DestinationActivity.PICK_DESTINATION:
			  switch (resultCode) {
				case Activity.RESULT_OK:
	
					// The developer-settings extra takes priority: when it is true, the returned
					// geocode and the EULA extra are ignored.
					boolean viewDebug = data.getBooleanExtra("pref_dev_settings", false);
					if (viewDebug) {
						uiHandler.sendEmptyMessage(MessageType.OPEN_DEV_SETTINGS);
					} else {
						// The child's accepted_eula extra being true is handled as a decline: the
						// stored acceptance is cleared and the app quits.
						boolean declinedEula = data.getBooleanExtra("accepted_eula", false);
						if (declinedEula) {
							Preferences.saveBoolean(this, "accepted_eula", false);
							quitApp();
						} else {
							// A result without a geocode gives null here, which routeToGeocode
							// treats as a request to cruise.
							final Geocode geocode = (Geocode) data.getSerializableExtra("geocode");
	
							routeToGeocode(geocode);
						}
					}
					break;
				case Activity.RESULT_CANCELED:
					break;
			  }
		}
		
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog alert;
		switch(id) {
			case DIALOG_EULA:
				alert = Util.createEULA(this, new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int which) {
									         Preferences.saveBoolean(Main.this, "accepted_eula", true);
									         dialog.dismiss();
											 // Accepting starts GPS updates, the same step
											 // checkEULAAccepted takes when acceptance is already
											 // stored.
											 gpsHandler.sendGPSUpdates();
									       }
									    }, new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int which) {
									         Preferences.saveBoolean(Main.this, "accepted_eula", false);
									         quitApp();
									       }
									    });
				break;
			case DIALOG_NO_CONNECTION:
					AlertDialog.Builder networkLogicBuilder = new AlertDialog.Builder(this);
					networkLogicBuilder.setMessage("Oops - there was an error connecting to the route server.\nPlease try again later.")
					       .setCancelable(false)
					       .setTitle("Route server error")
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					                return;
					           }
					       });
					alert = networkLogicBuilder.create();
				break;
				
			case DIALOG_OUT_OF_COVERAGE:
				AlertDialog.Builder outOfCoverageBuilder = new AlertDialog.Builder(this);
				outOfCoverageBuilder.setMessage("Current location or destination out of coverage area.\nPlease use Green Driver inside of Eugene, OR.")
				.setCancelable(false)
				.setTitle("Out of Coverage Area")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						return;
					}
				});
				alert = outOfCoverageBuilder.create();
			break;

			case DIALOG_ROUTING_ERROR:
				AlertDialog.Builder errBuilder = new AlertDialog.Builder(this);
				errBuilder.setTitle("Routing Error")
				       .setMessage("An error occurred while looking up directions. A route to the destination could not be found.")
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });
				alert = errBuilder.create();
				break;
			case DIALOG_STARTUP_MESSAGE:
			AlertDialog.Builder startBuilder = new AlertDialog.Builder(this);
			if(startmsgAction == 0) {
			startBuilder.setTitle(startmsgTitle)
		           .setMessage(startmsgText)
		           .setCancelable(false)
		           .setPositiveButton(startmsgButton, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   quitApp();
		               }
		           });
			}
			else if (startmsgAction == 1) {
				// Signals-only mode starts as soon as this dialog is built, not when its button is
				// pressed.
				signalsOnly();
				startBuilder.setTitle(startmsgTitle)
		           .setMessage(startmsgText)
		           .setCancelable(false)
		           .setPositiveButton(startmsgButton, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		               }
		           });
			}
			else if (startmsgAction == 2) {
				startBuilder.setTitle(startmsgTitle)
		           .setMessage(startmsgText)
		           .setCancelable(false)
		           .setPositiveButton(startmsgButton, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		               }
		           });
			}
			alert = startBuilder.create();
			break;
		case DIALOG_ALERT_CHRONIC_PROBLEM:
		{
			// The adapter wraps the shared userContactInfo list, so entries added later appear
			// after userInfoChanged notifies it.
			userInfoAdapter = new DialogUserContactInfoAdapter(this, android.R.layout.simple_list_item_1, userContactInfo);
			 Account[] accounts = AccountManager.get(this).getAccounts();
			 for(Account account : accounts) {
				 // Only accounts whose names hold both "@" and ":", or whose type matches the
				 // checked account type, are offered as email addresses.
				 if((account.name.contains("@") && account.name.contains(":")) || account.type.equalsIgnoreCase("com.google")) {
 
				 	String name = account.name;
			 		if (account.name.contains(":")) {
			 			name = account.name.substring(account.name.indexOf(":") + 1);
			 		}						
									
				 	UserContactInfo contactInfo = new UserContactInfo(UserContactInfo.EMAIL, name, false);
				 	
				 	// contains relies on UserContactInfo.equals to skip an account already listed.
				 	if (!userContactInfo.contains(contactInfo)) {
				 		userContactInfo.add(contactInfo);
				 	}
				 } 
			 }
			 
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device's own number, when the system reports one, is formatted and added without
			// a duplicate check.
			if (mTelephonyMgr.getLine1Number() != null) {
				String number = mTelephonyMgr.getLine1Number();
				userContactInfo.add(new UserContactInfo(UserContactInfo.PHONE_NUMBER, formatPhoneNumber(number), false));
			}   
			
			for (String number : Contact.myNumbers) {
				UserContactInfo contactInfo = new UserContactInfo(UserContactInfo.PHONE_NUMBER, number, false);
				
				if (!userContactInfo.contains(contactInfo)) {
					userContactInfo.add(contactInfo);
				}
			}
			
			// This sentinel row must stay last; the add-contact dialog inserts new rows before it.
			userContactInfo.add(new UserContactInfo(UserContactInfo.ADD_OTHER, "Add other...", false));
	
			AlertDialog.Builder notificationBuilder = new AlertDialog.Builder(this);
			// Passing -1 means no row starts selected. This listener reacts only to the sentinel
			// row, which opens the add dialog; other rows do nothing here.
			notificationBuilder.setSingleChoiceItems(userInfoAdapter, -1, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					UserContactInfo selected = userContactInfo.get(which);
					
					if (selected.getType() == UserContactInfo.ADD_OTHER) {
						showDialog(DIALOG_ADD_CONTACT_INFO);
						dialog.dismiss();
					} 
				}
			})
			.setTitle("Notification Request")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Checked entries of type EMAIL go to the email list and entries of every
					// other checked type go to the phone list; both lists are then sent to the
					// routing client.
					ArrayList<String> emailAddresses = new ArrayList<String>();
					ArrayList<String> phoneNumbers = new ArrayList<String>();
					for(UserContactInfo uci : userContactInfo) {
						if(uci.isChecked()) {
							if(uci.getType() == UserContactInfo.EMAIL) {
								emailAddresses.add(uci.getValue());
							} else {
								phoneNumbers.add(uci.getValue());
							}
						}
					}
					rc.sendChronicProblemResponse(emailAddresses, phoneNumbers);
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancelling goes back one step, to the notification prompt.
					showDialog(DIALOG_NOTIFICATION_REQUEST);
				}
			});
			
			alert = notificationBuilder.create();
		}
		break;
		case DIALOG_NOTIFICATION_REQUEST:
		{
			AlertDialog.Builder chronicMessageBuilder = new AlertDialog.Builder(this);
			chronicMessageBuilder.setTitle(chronicMessageTitle)
		           .setMessage(chronicMessageText)
		           .setPositiveButton(chronicMessageButton1Text, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   dialog.dismiss();
		            	   // The positive button leads to the contact chooser; the negative one
		            	   // just closes.
		            	   showDialog(DIALOG_ALERT_CHRONIC_PROBLEM);
		               }
		           })
		           .setNegativeButton(chronicMessageButton2Text, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		               }
		           });
			alert = chronicMessageBuilder.create();
		}
		break;
		case DIALOG_CONTACT_INFO_INPUT_ERROR:
		{
			AlertDialog.Builder inputErrorBuilder = new AlertDialog.Builder(this);
			// The empty message is replaced with the rejected entry by onPrepareDialog each time
			// the dialog is shown.
			inputErrorBuilder.setTitle("Input Error")
			.setMessage("")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDialog(DIALOG_ADD_CONTACT_INFO);
				}
			});
			alert = inputErrorBuilder.create();
		}
		break;
		case DIALOG_ADD_CONTACT_INFO:
		{
			AlertDialog.Builder newContactBuilder = new AlertDialog.Builder(this);
			// Because the dialog is cached, this one EditText is reused between shows; it is
			// cleared only after an entry is added.
			final EditText edit = new EditText(this);
			edit.setHint("Enter Email/Phone Number");
			newContactBuilder.setTitle("New Contact Info")
			.setView(edit)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					UserContactInfo uci;
					// Empty input adds nothing but still closes this dialog and reopens the
					// contact list.
					if(edit.getText() != null && edit.getText().toString().length() > 0) {
						// New entries start checked. Email is tested before phone, and a
						// ten-character phone entry such as 5415551234 is stored as 541-555-1234.
						uci = new UserContactInfo(UserContactInfo.NEW_INFO, edit.getText().toString(), true);
						if(uci.isValidEmail()) {
							uci.setType(UserContactInfo.EMAIL);
						} else if(uci.isValidPhoneNumber()) {
							uci.setType(UserContactInfo.PHONE_NUMBER);
							uci.setValue(formatPhoneNumber(uci.getValue()));
						} else {
							// Invalid input keeps its text for the error message, hides the
							// keyboard and returns early, so the contact list is not reopened; the
							// error dialog's OK reopens this dialog instead.
							inputError = uci.getValue();
							InputMethodManager imm = (InputMethodManager)Main.this.getSystemService(Context.INPUT_METHOD_SERVICE);

							imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

							showDialog(DIALOG_CONTACT_INFO_INPUT_ERROR);
							return;
						}
						
						// Inserting at size() - 1 keeps the "Add other..." row last; the UI
						// handler is then asked to refresh the adapter.
						userContactInfo.add(userContactInfo.size() - 1, uci);
						uiHandler.sendUserInfoChanged();
						edit.setText("");
					}
					
					InputMethodManager imm = (InputMethodManager)Main.this.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					dialog.dismiss();
					showDialog(DIALOG_ALERT_CHRONIC_PROBLEM);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {

					InputMethodManager imm = (InputMethodManager)Main.this.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					
					dialog.dismiss();
					showDialog(DIALOG_ALERT_CHRONIC_PROBLEM);
				}
			});
			alert = newContactBuilder.create();
		}
		break;
		case DIALOG_NOTIFIED:
		{
			AlertDialog.Builder chronicInfoBuilder = new AlertDialog.Builder(this);
			
			// The stored contact list is comma-separated; each comma becomes a line break so every
			// address or number appears on its own line.
			String contactInfo = Preferences.getString(this, "last_chronic_contact_info");
			
			contactInfo = contactInfo.replace(",", "\n");
			
			chronicInfoBuilder.setTitle(chronicMessageTitle)
			.setMessage(chronicMessageText + "\n\nWe will notify you when this problem is resolved at:\n\n" + contactInfo)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert = chronicInfoBuilder.create();
		}
		break;
		case DIALOG_NOTIFICATION_REQUEST_SENT:
		{
			AlertDialog.Builder confirmationBuilder = new AlertDialog.Builder(this);
			
			String contactInfo = Preferences.getString(this, "last_chronic_contact_info");
			
			contactInfo = contactInfo.replace(",", "\n");
			
			confirmationBuilder.setTitle("Confirmation")
			.setMessage("Your notification request has been submitted. \n\nWe will notify you when this problem is resolved at:\n\n" + contactInfo)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert = confirmationBuilder.create();
		}
		break;
		default:
			alert = null;
		}
		
		return alert;
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case DIALOG_CONTACT_INFO_INPUT_ERROR:
			((AlertDialog) dialog).setMessage(inputError + " is not a valid email address/phone number please fix it or click cancel.");
		break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Disables the go-to button; onSearchRequested and the search menu item also check this flag.
	 */
	public void signalsOnly() {
		uiHandler.disableGoToButton();
		signalsOnly = true;
	}
	
	public boolean isSignalsOnly() {
		return signalsOnly;
	}
	
	/**
	 * Runs tearDown directly, which ends the process. It needs onCreate to have set instance
	 * first.
	 */
	public static void quitFromChild() {
		instance.exiting = true;
		instance.tearDown();
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		// State keeps its data in static form; these two calls copy it to and from the saved
		// bundle.
		State.toSavedInstanceState(saveState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		State.fromSavedInstanceState(savedInstanceState);
	}
	
	public void checkEULAAccepted() {
		boolean eulaAccepted = Preferences.getBoolean(this, "accepted_eula", false);

		if (eulaAccepted == true) {
	     	gpsHandler.sendGPSUpdates();
		} else {
			// The 500 ms delay posts the EULA through the UI handler instead of showing it at once
			// during resume.
			uiHandler.sendMessageDelayed(Util.obtainMessage(MessageType.SHOW_EULA), 500);
		}
	}
	
	public void setCurrentSpeed(float speed) {
		speedometer.setCurrentSpeed(speed);
	}
	
	/**
	 * Clears the destination and the trip summary but keeps the current route, redrawing it on the
	 * map in cruising style. It then refreshes predictions and the mute button, which
	 * updateMuteButton hides while cruising.
	 */
	public void switchToCruisingMode(boolean sendCruiseReq) {
		if (State.cruisingMode() == false) {
			State.setState(State.CRUISING, true);
		}
		
		destination = null;
		
		if (sendCruiseReq) {
			rc.sendCruiseRequest();
		}

		tripSummaryView.updateGeocode(null);
		tripSummaryView.updateRoute(null, 0);
		
		mapView.setRoute(route, true);
		
		updateRoutePredictions();
		
		updateMuteButton(Preferences.getBoolean(this, "spoken_dirs", true));
	}
	
	/**
	 * Creates the predictions object on first use and shares it with the map and speedometer. It
	 * then fills it from the route, the current location and the lights. In cruising mode it
	 * zeroes distance and time remaining. The next-transition views are redrawn only when the
	 * transition object changes. With no route it drops the predictions once and notifies every
	 * view.
	 */
	public void updateRoutePredictions() {
		if (route != null) {
			TrafficLightTransition oldTrans = null;
			
			if (routePredictions == null) {
				routePredictions = new RoutePredictions();
				
				mapView.setPredictions(routePredictions);
				speedometer.setPredictions(routePredictions);
			} else {
				oldTrans = routePredictions.transition;
			}

			com.welbelio.greendriver.routing.croute.Location loc = gpsHandler.getCurrentLocation();
			
			route.fillInPredictions(routePredictions, loc, lights);
			
			if (State.cruisingMode()) {
				routePredictions.distanceRemaining = 0d;
				routePredictions.timeRemaining = 0d;
			}
			
			// A reference comparison: a new transition object triggers a redraw even if it holds
			// the same values, and the same object never does.
			if (routePredictions.transition != oldTrans) {
				updateNextTransitionPredictions();
			}
		} else {
			if (routePredictions != null) {
				routePredictions = null;
				
				mapView.setPredictions(routePredictions);
				speedometer.setPredictions(routePredictions);
				
				updateNextTransitionPredictions();
			}
		}

		// The dashboard and HUD get the current predictions, possibly null, on every call.
		dashboard.setPredictions(routePredictions);
		hud.setPredictions(routePredictions);
	}
	
	public void updateNextTransitionPredictions() {
		speedometer.invalidate();
		mapView.updateTransitionPredictions();
	}
	
	public void switchToDevSettingsView() {
		// Set before the child screen opens so the resulting leave hint and onStop do not shut the
		// app down.
		pausing = true;
		
		DevSettingsActivity.startActivity(this);
	}

	public void switchToSettingsView() {
		pausing = true;
		
		SettingsActivity.startActivity(this);
	}
	
	public void switchToDestinationView() {
		// The guard stops a second tap from opening the destination screen twice while one is
		// already opening.
		if (pausing == false) {
			pausing = true;

			DestinationActivity.startActivity(this);
		}
	}
	
	public void connectToRouteServer() {
		rc.connect();
		// Search is enabled as soon as connect() returns, not when the server confirms the
		// connection.
		setSearchEnabled(true);
		enableSearchButton(true);
	}
	
	public void connectToTileServer() {
		tc.connect("gd-server.example", 9016);
	}
	
	public void connectToGeocodeServer() {
		gc.connect();
	}

	private void setUpUIHandler() {
		uiHandler = new UIHandler(this);
	}

	public void setUpTextToSpeech() {
		// Shuts down any existing engine before creating a new one. onInit is called later with
		// the result.
		tearDownTextToSpeech();
		speaker = new TextToSpeech(this, this);
	}	

	public void onInit(int initStatus) {
		if (initStatus == TextToSpeech.SUCCESS) {
			// Missing or unsupported US-English voice data leaves speaker null, which
			// textToSpeechInitialized reports as unavailable. Otherwise speech runs at normal
			// pitch and 1.1 times the normal rate.
			int result = speaker.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// A null speaker is the "not available" state that textToSpeechInitialized
				// reports; the engine is shut down first, as nothing will later.
				tearDownTextToSpeech();
				speaker = null;
			} else {
				speaker.setPitch(1.0f);
				speaker.setSpeechRate(1.1f);
			}
		} else {
			// initialization failed
			tearDownTextToSpeech();
			speaker = null;
		}
	}

	public boolean textToSpeechInitialized() {
		return (speaker != null);
	}

	public TextToSpeech getSpeaker() {
		return speaker;
	}
	
	/**
	 * Stops and shuts down the engine but leaves the field set; callers that need the unavailable
	 * state set it to null themselves.
	 */
	private void tearDownTextToSpeech() {
		if (speaker != null) {
			speaker.stop();
			speaker.shutdown();
		}
	}

	private void setUpAccelHandler() {
		acchandler = new AccelerometerHandler();
        
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        
        // Only the first accelerometer is used; with none, no listener is registered and teardown
        // has nothing to remove.
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (list.size() > 0) {
        	Sensor sensor = list.get(0);
        	
        	sensorManager.registerListener(acchandler, sensor, SensorManager.SENSOR_DELAY_UI);
        }
	}
	
	private void tearDownAccelHandler() {
		// Any exception while unregistering is swallowed so the remaining teardown steps still
		// run.
		try {
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			
				sensorManager.unregisterListener(acchandler);
		} catch (Exception e) {
			// do nothing
		}
	}
	
	private void setUpCellStrengthHandler() {
		cshandler = CellStrengthHandler.setUpCellStrengthHandler(this);
	}
	
	private void tearDownCellStrengthHandler() {
		CellStrengthHandler.tearDownCellStrengthHandler(this, cshandler);
		
		cshandler = null;
	}

	private void setUpContacts() {
		// Loads every contact into a static field of DestinationActivity on each full start.
		DestinationActivity.contacts = Contact.getAllContacts(this);
	}
	
	private void setUpConnections() {
		// The version string is set before any client is created.
		Config.VERSION = getString(R.string.VERSION);
		
		setUpRouterConnection();
		setUpTileConnection();
		setUpGeocodeConnection();
	}
	
	private void setUpTileConnection() {
		tc = new NewTileClient();
		// Only records where to reconnect; connectToTileServer makes the actual connection.
		tc.setReconnect("gd-server.example", 9016);
	}
	
	private void setUpGeocodeConnection() {
		// A connection failure, or an error disconnect before any response, tells the destination
		// screen it could not connect. A server redirect switches host and port, reconnects and
		// resends the pending geocode lookup.
		gc = new GeocodeClient(this,
								new IConnectionHandler() {
									@Override
									public void onConnected() { }

									@Override
									public void onConnectionFailure() {
										gc.destinationActivity.handler.sendEmptyMessage(MessageType.COULD_NOT_MAKE_CONNECTION);
									}
									
									@Override
									public void onDisconnection(Reason reason, String reasonString) {
										if (reason == Reason.ERROR && gc.gotResponse == false) {
											gc.gotResponse = false;
											
											gc.destinationActivity.handler.sendEmptyMessage(MessageType.COULD_NOT_MAKE_CONNECTION);
										}
									}
									
									@Override
									public void onServerRedirect(String newHost, int newPort) {
										gc.setHostAndPort(newHost, newPort);
										
										gc.disconnect();
										gc.sendReconnectMessage();
										gc.requestPendingGeocode();
									}
						}, "gd-server.example", 9018);
	}
	
	private void setUpRouterConnection() {
		// On connect it resends the current location and, if a destination is set, the route
		// request, so routing resumes after a reconnect. A failure retries after a delay. An error
		// disconnect returns to the default host and port before retrying, and a redirect
		// reconnects at once.
		rc = new RoutingClient(this,
								new IConnectionHandler() {
									@Override
									public void onConnected() {
										if (gpsHandler.getCurrentLocation() != null) {
											Message routeReq = Util.obtainMessage(MessageType.GPS, gpsHandler.getCurrentAndroidLocation());
											uiHandler.sendHandlerCallback(rc, routeReq);
										}
										
										if (destination != null) {
											Message routeReq = Util.obtainMessage(MessageType.ROUTEREQ, destination);
											uiHandler.sendHandlerCallback(rc, routeReq);
										}
									}

									@Override
									public void onConnectionFailure() {
										rc.sendReconnectMessageDelayed();
									}
									
									@Override
									public void onDisconnection(Reason reason, String reasonString) {
										// Clears the connected flag in State before deciding
										// whether to reconnect.
										if (State.isConnectedToRouteServer()) {
											State.setState(State.ROUTER_CONNECTED, false);
										}
										
										if (reason == Reason.ERROR) {
											rc.setHostAndPort("gd-server.example", 9101);
											rc.sendReconnectMessageDelayed();
										}
									}

									@Override
									public void onServerRedirect(String newHost, int newPort) {
										rc.setHostAndPort(newHost, newPort);
										
										rc.disconnect();
										rc.connect();
									}
						}, "gd-server.example", 9101);
	}
	
	private void setUpScreenWake() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Keeps the screen on and bright while the app runs; it is held without a timeout until
		// tearDownScreenWake releases it.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		wl.acquire();
	}
	
	private void tearDownScreenWake() {
		wl.release();
	}
	
	public void tearDownTileConnection() {
		tc.shutdown();
	}
	
	public void tearDownGeocodeConnection() {
		gc.shutdown();
	}
	
	public void tearDownRouterConnection() {
		rc.shutdown();
	}
	
	/**
	 * The routing client is shut down first, then the tile and geocode clients.
	 */
	private void tearDownConnections() {
		tearDownRouterConnection();
		tearDownTileConnection();
		tearDownGeocodeConnection();
	}
	
	private void setUpViews() {
		speedometer = (Speedometer) findViewById(R.id.speedometer);
		// The speedometer is redrawn 200 ms later through the UI handler.
		uiHandler.sendEmptyMessageDelayed(MessageType.REDRAW_SPEEDOMETER, 200);
		dashboard = (Dashboard) findViewById(R.id.dashboard);
		search = (ImageView) findViewById(R.id.search);
		tripSummaryView = (TripSummaryView) findViewById(R.id.tripSummaryView);
		hud = (HUD) findViewById(R.id.HUD);
		
		// At first start searchEnabled is still false, so the icon starts dim and its clicks do
		// nothing until the route server connection enables it.
		adjustSearchButtonColor();
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (searchEnabled) {
					switchToDestinationView();
				}
			}
		});
		
		userTracking = (ImageView) findViewById(R.id.track);
		// Tracking defaults to on. Each tap flips the stored flag, recolours the icon and passes
		// the new flag to the map view.
		boolean isTrackingNow = Preferences.getBoolean(this, "user_tracking", true);
		adjustTrackingButtonColor(isTrackingNow);
		userTracking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isTrackingNow = Preferences.getBoolean(Main.this, "user_tracking", true);
				
				if (isTrackingNow) {
					isTrackingNow = false;
				} else {
					isTrackingNow = true;
				}
				
				Preferences.saveBoolean(Main.instance, "user_tracking", isTrackingNow);
				adjustTrackingButtonColor(isTrackingNow);
				mapView.setUserTracking(isTrackingNow);
			}
		});
		
		mute = (ImageView) findViewById(R.id.mute);
		// Spoken directions default to on. Turning them off first speaks an empty string through
		// TurnByTurnDirections with its flag set, then stores the new flag and updates the icon.
		boolean speak = Preferences.getBoolean(Main.instance, "spoken_dirs", true);
		updateMuteButton(speak);
		mute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean speak = Preferences.getBoolean(Main.instance, "spoken_dirs", true);

				if (speak) {
					speak = false;
				} else {
					speak = true;
				}
				
				if (speak == false) {
					TurnByTurnDirections.speak(Main.instance, "", true);
				}
				
				Preferences.saveBoolean(Main.instance, "spoken_dirs", speak);
				updateMuteButton(speak);
			}
		});
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts 15 dp to pixels; on a display with density 2.0 this gives 30 px of left and top
		// padding, while the right padding stays at a fixed 2 px.
		int px = (int) (15 * dm.density); 
		mute.setPadding(px, px, 2, 0);
		
		warning = (ImageView) findViewById(R.id.warning);
		warning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the two stored problem integers match, it shows the already-notified
				// dialog; otherwise it shows the notification request.
				if (Preferences.getInteger(Main.instance, "last_chronic_problem_id") == Preferences.getInteger(Main.instance, "last_chronic_problem")) {
					showDialog(DIALOG_NOTIFIED);
				} else {
					showDialog(DIALOG_NOTIFICATION_REQUEST);
				}
			}
		});
		
	}
	
	public void updateMuteButton(boolean speak) {
		if (speak) {
			mute.setImageResource(R.drawable.speaker_on);
		} else {
			mute.setImageResource(R.drawable.speaker_off);
		}

		// In cruising mode the button is hidden whatever the speak setting, because there are no
		// turn directions to mute.
		if (State.cruisingMode()) {
			mute.setVisibility(View.GONE);
		} else {
			mute.setVisibility(View.VISIBLE);
		}
		
		mute.invalidate();
	}
	
	@Override
	public boolean onSearchRequested() {
		// Always returns true, so the system search is consumed even when it is ignored.
		if (searchEnabled && signalsOnly == false) {
			switchToDestinationView();
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
			case R.id.exitItem:
				quitApp();
				break;
			case R.id.settingsItem:
				switchToSettingsView();
				break;
			case R.id.searchItem:
				switchToDestinationView();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputed each time the menu opens, so the item follows the current search and
		// signals-only state.
		MenuItem search = menu.findItem(R.id.searchItem);
		if (search != null) {
			search.setEnabled(searchEnabled && signalsOnly == false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	public void setSearchEnabled(boolean searchEnabled) {
		this.searchEnabled = searchEnabled;
	}
	
	private void adjustTrackingButtonColor(boolean isTracking) {
		if (isTracking == true) {
			// Bright cyan marks the on state and dark cyan the off state; the search icon uses the
			// same pair.
			userTracking.setColorFilter(Color.argb(255, 0, 255, 255), android.graphics.PorterDuff.Mode.SRC_ATOP);
		} else {
			userTracking.setColorFilter(Color.argb(255, 0, 100, 100), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	private void adjustSearchButtonColor() {
		if (searchEnabled == true) {
			search.setColorFilter(Color.argb(255, 0, 255, 255), android.graphics.PorterDuff.Mode.SRC_ATOP);
		} else {
			search.setColorFilter(Color.argb(255, 0, 100, 100), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	/**
	 * Unlike setSearchEnabled, this updates the view's enabled state, the field and the colour
	 * together.
	 */
	public void enableSearchButton(boolean enabled) {
		search.setEnabled(enabled);
		searchEnabled = enabled;
		adjustSearchButtonColor();
	}
	
	private void setupMapAndLights() {
		mapView = (PerspectiveMapView) findViewById(R.id.mapView);
		// Needs the tile client, so setUpConnections must run before this.
		mapView.setTileClient(tc);
		lights = new LightsManager();
	}

	private void tearDownMapAndLights() {
		mapView.close();
	}
	
	private void setUpGPS() {
		gpsHandler = new GPSHandler(this);
		
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Both providers feed the same handler, each at most once per second and only after at
		// least 5 m of movement.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, gpsHandler);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, gpsHandler);
		
		checkGPS();
	}
	
	private void checkGPS() {
		// lm is null until setUpGPS runs; only the GPS provider is checked, not the network
		// provider.
		if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
	}
	
	private void showGPSDisabledAlertToUser(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled and has only OK. Pressing it sets pausing, so opening the
		// location settings does not end the app, and onStart checks GPS again on return.
		alertDialogBuilder.setMessage("Show location settings?")
		.setTitle("GPS is disabled")
	  	.setCancelable(false)
	  	.setPositiveButton("OK",
	  		new DialogInterface.OnClickListener(){
	  			public void onClick(DialogInterface dialog, int id){
	  				pausing = true;
	  				Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	  				startActivity(callGPSSettingIntent);
	  			}
		  	}
		);
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	private void tearDownGPS() {
		// Stops updates from both providers, then stores the last position as "lat,lon" with a
		// timestamp.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		lm.removeUpdates(gpsHandler);
		
		com.welbelio.greendriver.routing.croute.Location last = gpsHandler.getCurrentLocation();
		
		if (last != null) {
			Preferences.saveString(this, "last_loc", last.lat() + "," + last.lon());
			Preferences.saveString(this, "last_loc_timestamp", Util.currentTimeString());
		}
	}

	/**
	 * The previous route is released before the field is replaced; the map gets the cruising flag
	 * so it can draw the route in the right style.
	 */
	public void setRoute(Route r) {
		if (route != null) {
			route.release();
		}
		
		route = r;
		
		mapView.setRoute(route, State.cruisingMode());
	}
	
	public Route getRoute() {
		return route;
	}
	
	public TrafficLightTransition getNextTransitionForUser() {
		return (routePredictions == null ? null : routePredictions.transition);
	}
	
	public void setDestination(Geocode dest) {
		this.destination = dest;
		
		tripSummaryView.updateGeocode(dest);
	}
	
	public Geocode getDestination() {
		return destination;
	}

	public UIHandler getUIHandler() {
		return uiHandler;
	}
	
	public RoutingClient getRoutingClient() {
		return rc;
	}
	
	public NewTileClient getTileClient() {
		return tc;
	}
	
	public GeocodeClient getGeocodeClient() {
		return gc;
	}
	
	public PerspectiveMapView getMapView() {
		return mapView;
	}
	
	public LightsManager getLightsManager() {
		return lights;
	}
	
	public GPSHandler getGPSHandler() {
		return gpsHandler;
	}
	
	public TripSummaryView getTripSummary() {
		return tripSummaryView;
	}

	public Dashboard getDashboard() {
		return dashboard;
	}

	public HUD getHUD() {
		return hud;
	}
	
	public void showWarningIcon(boolean visible) {
		if (visible) {
			warning.setVisibility(View.VISIBLE);
		} else {
			warning.setVisibility(View.GONE);
		}
	}
	
	public void userInfoChanged() {
		if(userInfoAdapter != null) {
			userInfoAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Adds dashes only to 10 or 11 characters; for example "5415551234" becomes "541-555-1234" and
	 * "15415551234" becomes "1-541-555-1234". Any other length is returned unchanged.
	 */
	private String formatPhoneNumber(String number) {
		if (number.length() == 10) {
			number = number.substring(0, 3) + "-" + number.substring(3, 6) + "-" + number.substring(6);
		} else if (number.length() == 11) {
			number = number.substring(0, 1) + "-" + number.substring(1, 4) + "-" + number.substring(4, 7) + "-" + number.substring(7);
		}
		return number;
	}

	public void decrementTripSummaryCount() {
		tripSummaryView.decrementCount();
	}

	/**
	 * Resumes the saved destination only when no destination is set, one was saved, and the last
	 * teardown was at most 300000 ms (five minutes) ago. A logout 240000 ms ago reroutes; a
	 * missing time defaults to 0, so the gap is huge and nothing happens.
	 */
	public void rerouteToLastDestination() {
		if (destination == null) {
			String lastGeocodeString = Preferences.getString(this, "last_geocode", ""); 
			
			if (lastGeocodeString.length() > 0) {
				long lastLogOutTime = Preferences.getLong(this, "last_logged_out_time", 0);

				if (System.currentTimeMillis() - lastLogOutTime <= 300000) {
					routeToGeocode(new Geocode(lastGeocodeString));
				}
			}
		}
	}

	public void resetSpeedometerSpeed() {
		speedometer.resetCurrentSpeedIfNecessary();
	}

	public void redrawSpeedometer() {
		speedometer.invalidate();
	}

}
