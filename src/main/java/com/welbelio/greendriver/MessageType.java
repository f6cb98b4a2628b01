/*
 * Defines the integer codes placed in the what field of Android Message objects so that handlers,
 * such as the switch in UIHandler, can tell messages apart and choose a response. It also turns a
 * code back into the name of its constant as text. All members are static, and the private
 * constructor leaves the class with no instances. Codes fall in numeric bands (0 to 12, 20 to 44,
 * 100, 200 to 222, 300 to 302, 500 to 502, and 9999) with gaps between the bands.
 */
package com.welbelio.greendriver;

/**
 * A set of integer codes intended to be attached to Message objects to allow proper responses.
 * 
 *         Most of these values have no constraints.
 *
 */
public class MessageType
{

    
    /**
     * Each code must differ from every other code used in the same switch, since Java rejects
     * duplicate case labels; toString and UIHandler.handleMessage both switch on these values, so
     * reusing a number would stop them compiling.
     */
    public static final int STARTUP_MESSAGE = 0;
    public static final int SERVER_REDIRECT = 1;
    public static final int PREFS           = 2;
    public static final int ROUTE           = 3;
    public static final int ALERT_CHRONIC_PROBLEM = 4;
    public static final int CUSTOM_DEVICE_ID    = 5;
    public static final int TPRED = 6;
    public static final int STIME         = 7;
    public static final int NEED_OUTROUTE = 8;
    public static final int GEOCODE_RES   = 9;
    
    /**
     * NEWCITY, NOCRUISE and INCITY continue the first band after GEOCODE_RES at 9; no code here
     * takes 13 to 19, which lie before the sensor codes at 20.
     */
    public static final int NEWCITY       = 10;
    public static final int NOCRUISE      = 11;
    public static final int INCITY      = 12;
    
    

    public static final int GPS             = 20;
    public static final int ACCEL           = 21;
    public static final int CELLSTRENGTH    = 22;
    public static final int PARKING         = 23;
    
    


    // Request messages
    public static final int ROUTEREQ    = 24;
    /**
     * The request codes skip 27, so toString(27) falls to the default branch and yields
     * "UNKOWN_TYPE_27".
     */
    public static final int MESSAGEREQ  = 25;
    public static final int CRUISEREQ   = 26;
    public static final int GEOCODEREQ  = 28;

    // Signal messages
    public static final int STIMEREQ            = 37;
    /**
     * STIMEREQ sits at 37, apart from the other request codes, while the signal codes run from 40
     * to 44.
     */
    public static final int MSG_ALL_SIGNALS     = 40;
    public static final int MSG_SOME_SIGNALS    = 41;
    public static final int MSG_LIGHTS_DIGEST   = 42;
    public static final int MSG_NEED_HELLO      = 43;
    public static final int MSG_REDIRECT        = 44;

    // Messages that can occur on different channels
    public static final int COULD_NOT_MAKE_CONNECTION    = 100;

    // Messages for handlers
    public static final int MAKE_TOAST_LONG    = 200;
    /**
     * The handler codes run from 200 to 222; 204 to 206 are not assigned.
     */
    public static final int MAKE_TOAST_SHORT   = 201;
    public static final int ROUTER_RECONNECT   = 202;
    public static final int SIGNAL_RECONNECT   = 203;
    public static final int SHOW_EULA                       = 207;
    public static final int SHOW_NO_CONNECTION_DIALOG       = 208;
    public static final int SHOW_OUT_OF_COVERAGE_DIALOG     = 209;
    public static final int SHOW_ROUTING_ERROR              = 210;
    public static final int SHOW_WARNING_ICON               = 211;
    public static final int HIDE_WARNING_ICON               = 212;
    public static final int USER_INFO_CHANGED               = 213;
    public static final int DISABLE_GO_TO_BUTTON            = 214;
    public static final int OPEN_DEV_SETTINGS               = 215;
    public static final int RECONNECT                       = 216;
    public static final int DECREMENT_TRIP_SUMMARY_COUNT    = 217;
    public static final int UPDATE_ROUTE_PREDICTIONS        = 218;
    public static final int RESET_SPEED                     = 219;
    public static final int REDRAW_SPEEDOMETER              = 220;
    public static final int HANDLER_CALLBACK                = 221;
    public static final int QUIT                            = 222;


    //Messages types for the socket client.
    public static final int HANDLE_CONNECTION = 300;
    public static final int HANDLE_CONNECTION_FAILURE = 301;
    public static final int HANDLE_DISCONNECTION = 302;

    // Messages for the map view
    public static final int REQUEST_TILES    = 500;
    /**
     * GLSURFACE_CREATED has a case in UIHandler but none in toString, so its name comes out as
     * "UNKOWN_TYPE_502".
     */
    public static final int CLEANUP_TILES    = 501;
    public static final int GLSURFACE_CREATED = 502;

    // Delivers an android.location.Location to the GPS handler.
    public static final int FAKE_LOCATION = 9999;

    
    /**
     * Being private and empty, the constructor stops the class being instantiated from outside;
     * every member is reached statically.
     */
    private MessageType()
    { 
    }

    
    /**
     * Maps a code to the name of its constant through a switch with one case per listed code. Any
     * value without a case returns "UNKOWN_TYPE_" followed by the number, so the result is never
     * null. For example, toString(3) gives "ROUTE" and toString(-1) gives "UNKOWN_TYPE_-1".
     */
    public static String toString(int type)
    {
        // Starts null, but every path through the switch, default included, assigns it before the
        // return.
        String str = null;
        switch(type)
        {
            case STARTUP_MESSAGE: str = "STARTUP_MESSAGE"; break;
            case SERVER_REDIRECT: str = "SERVER_REDIRECT"; break;
            case PREFS: str = "PREFS"; break;
            case ROUTE: str = "ROUTE"; break;
            case TPRED: str = "TPRED"; break;
            case STIME: str = "STIME"; break;
            case NEED_OUTROUTE: str = "NEED_OUTROUTE"; break;
            case GEOCODE_RES: str = "GEOCODE_RES"; break;
            case NEWCITY: str = "NEWCITY"; break;
            case NOCRUISE: str = "NOCRUISE"; break;
            case INCITY: str = "INCITY"; break;
            case ALERT_CHRONIC_PROBLEM: str = "ALERT_CHRONIC_PROBLEM"; break;
            case CUSTOM_DEVICE_ID: str = "CUSTOM_DEVICE_ID"; break;
            case GPS: str = "GPS"; break;
            case ACCEL: str = "ACCEL"; break;
            case CELLSTRENGTH: str = "CELLSTRENGTH"; break;
            case PARKING: str = "PARKING"; break;
            case ROUTEREQ: str = "ROUTEREQ"; break;
            case CRUISEREQ: str = "CRUISEREQ"; break;
            case GEOCODEREQ: str = "GEOCODEREQ"; break;
            case STIMEREQ: str = "STIMEREQ"; break;
            case MESSAGEREQ: str = "MESSAGEREQ"; break;
            case MSG_ALL_SIGNALS: str = "MSG_ALL_SIGNALS"; break;
            case MSG_SOME_SIGNALS: str = "MSG_SOME_SIGNALS"; break;
            case MSG_LIGHTS_DIGEST: str = "MSG_LIGHTS_DIGEST"; break;
            case MSG_NEED_HELLO: str = "MSG_NEED_HELLO"; break;
            case MSG_REDIRECT: str = "MSG_REDIRECT"; break;
            case MAKE_TOAST_LONG: str = "MAKE_TOAST_LONG"; break;
            case MAKE_TOAST_SHORT: str = "MAKE_TOAST_SHORT"; break;
            case ROUTER_RECONNECT: str = "ROUTER_RECONNECT"; break;
            case SIGNAL_RECONNECT: str = "SIGNAL_RECONNECT"; break;
            case COULD_NOT_MAKE_CONNECTION: str = "COULD_NOT_MAKE_CONNECTION"; break;
            case SHOW_EULA: str = "SHOW_EULA"; break;
            case SHOW_NO_CONNECTION_DIALOG: str = "SHOW_NO_CONNECTION_DIALOG"; break;
            case SHOW_OUT_OF_COVERAGE_DIALOG: str = "SHOW_OUT_OF_COVERAGE_DIALOG"; break;
            case SHOW_ROUTING_ERROR: str = "SHOW_ROUTING_ERROR"; break;
            case SHOW_WARNING_ICON: str = "SHOW_WARNING_ICON"; break;
            case HIDE_WARNING_ICON: str = "HIDE_WARNING_ICON"; break;
            case USER_INFO_CHANGED: str = "USER_INFO_CHANGED"; break;
            case DISABLE_GO_TO_BUTTON: str = "DISABLE_GO_TO_BUTTON"; break;
            case OPEN_DEV_SETTINGS: str = "OPEN_DEV_SETTINGS"; break;
            case RECONNECT: str = "RECONNECT"; break;
            case DECREMENT_TRIP_SUMMARY_COUNT: str = "DECREMENT_TRIP_SUMMARY_COUNT"; break;
            case RESET_SPEED: str = "RESET_SPEED"; break;
            case REDRAW_SPEEDOMETER: str = "REDRAW_SPEEDOMETER"; break;
            case HANDLE_CONNECTION: str = "HANDLE_CONNECTION"; break;
            case HANDLE_CONNECTION_FAILURE: str = "HANDLE_CONNECTION_FAILURE"; break;
            case HANDLE_DISCONNECTION: str = "HANDLE_DISCONNECTION"; break;
            case HANDLER_CALLBACK: str = "HANDLER_CALLBACK"; break;
            case QUIT: str = "QUIT"; break;
            case REQUEST_TILES: str = "REQUEST_TILES"; break;
            case CLEANUP_TILES: str = "CLEANUP_TILES"; break;
            
        
            // Codes declared above but not listed in this switch, such as UPDATE_ROUTE_PREDICTIONS
            // at 218 and FAKE_LOCATION at 9999, land here as well and give "UNKOWN_TYPE_218" and
            // "UNKOWN_TYPE_9999".
            default: str = "UNKOWN_TYPE_"+type; break;
        }
        return str;
    }
}
