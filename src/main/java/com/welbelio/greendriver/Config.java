package com.welbelio.greendriver;

import org.json.JSONObject;

/**
 * Static settings. The turn-by-turn numbers can be replaced by the route server's PREFS message
 * through updateConfig.
 */
public class Config
{
    // Versions reported in MESSAGEREQ; VERSION is read from R.string.VERSION at startup.
    public static String VERSION = "";
    public static final String EXPECTED_SERVER_VERSION = "1.0";
    public static final int BUILD = 1;

    /** When true, GPSHandler replays FakeLatLonSimulator instead of the device's fixes. */
    public static boolean USE_FAKE_LAT_LON = false;

    /** Given by the geocode server in its first answer, under the key PREF_DEVICE_ID. */
    public static String DEVICE_ID = "";
    public static final String PREF_DEVICE_ID = "device_id";

    /** How long a backgrounded destination screen waits before quitting the app. */
    public static long MILLIS_TO_QUIT = 60 * 1000;

    // Turn-by-turn directions: leg lengths and lead distances in metres, speed limits in mph.
    public static double TURN_VERY_SMALL_DIST = 50;
    public static double TURN_SMALL_DIST = 150;
    public static double TURN_MID_DIST = 500;
    public static double TURN_FIRST_DIR = 100;
    public static double TURN_ADVANCE_LOW_SPEEDLIMIT = 30;
    public static double TURN_ADVANCE_MID_SPEEDLIMIT = 50;
    public static double TURN_ADVANCE_LOW_DIST = 300;
    public static double TURN_ADVANCE_MID_DIST = 600;
    public static double TURN_ADVANCE_HI_DIST = 1200;
    public static double TURN_IMMED_LOW_SPEEDLIMIT = 30;
    public static double TURN_IMMED_MID_SPEEDLIMIT = 50;
    public static double TURN_IMMED_LOW_DIST = 60;
    public static double TURN_IMMED_MID_DIST = 120;
    public static double TURN_IMMED_HI_DIST = 250;

    // Speedometer
    public static final int SP_NEEDLE_TOP_COLOR = 0xFFFF3030;
    public static final int SP_NEEDLE_BOTTOM_COLOR = 0xFFB00000;
    public static final int SP_OUTSIDE_LIP_COLOR = 0xFFC0C0C0;
    public static final int SP_BGCOLOR = 0xFF202020;
    public static final int SP_PROB_COLOR = 0xC000D000;

    // Dashboard
    public static final int DB_BOX_COLOR_1 = 0xFF303030;
    public static final int DB_BOX_COLOR_2 = 0xFF101010;
    public static final int DB_BOX_STROKE_COLOR = 0xFFA0A0A0;
    public static final int DB_BOX_TEXT_COLOR = 0xFFFFFFFF;
    public static final int DB_BOX_DIM_TEXT_COLOR = 0xFF808080;

    // Trip summary panel
    public static final int TSV_BACKGROUND_COLOR_1 = 0xFF404040;
    public static final int TSV_BACKGROUND_COLOR_2 = 0xFF181818;
    public static final int TSV_BACKGROUND_STROKE_COLOR = 0xFF909090;
    public static final int TSV_BACKGROUND_STROKE_COLOR_2 = 0xFF606060;
    public static final int TSV_BUTTON_COLOR_1 = 0xFF505050;
    public static final int TSV_BUTTON_COLOR_2 = 0xFF282828;
    public static final int TSV_BUTTON_STROKE_COLOR = 0xFFB0B0B0;

    // Light overlay: text once the predicted change has passed, and a light with no prediction
    public static final int LS_FLIPPY_LIGHT_TEXT = 0xFF000000;
    public static final int LS_OFFSYS_LIGHT = 0xFFA0A0A0;

    // Map view: the characters map labels use, and the farthest zoom in metres per point
    public static final String PMV_CHARMAP_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .,-'&/()#";
    public static final double MAX_METERS_PER_PT = 50.0;

    /**
     * Applies the route server's PREFS body: each key named after one of the turn-by-turn numbers
     * replaces it; other keys are ignored.
     */
    public static void updateConfig(JSONObject prefs)
    {
        TURN_VERY_SMALL_DIST = prefs.optDouble("TURN_VERY_SMALL_DIST", TURN_VERY_SMALL_DIST);
        TURN_SMALL_DIST = prefs.optDouble("TURN_SMALL_DIST", TURN_SMALL_DIST);
        TURN_MID_DIST = prefs.optDouble("TURN_MID_DIST", TURN_MID_DIST);
        TURN_FIRST_DIR = prefs.optDouble("TURN_FIRST_DIR", TURN_FIRST_DIR);
        TURN_ADVANCE_LOW_SPEEDLIMIT = prefs.optDouble("TURN_ADVANCE_LOW_SPEEDLIMIT", TURN_ADVANCE_LOW_SPEEDLIMIT);
        TURN_ADVANCE_MID_SPEEDLIMIT = prefs.optDouble("TURN_ADVANCE_MID_SPEEDLIMIT", TURN_ADVANCE_MID_SPEEDLIMIT);
        TURN_ADVANCE_LOW_DIST = prefs.optDouble("TURN_ADVANCE_LOW_DIST", TURN_ADVANCE_LOW_DIST);
        TURN_ADVANCE_MID_DIST = prefs.optDouble("TURN_ADVANCE_MID_DIST", TURN_ADVANCE_MID_DIST);
        TURN_ADVANCE_HI_DIST = prefs.optDouble("TURN_ADVANCE_HI_DIST", TURN_ADVANCE_HI_DIST);
        TURN_IMMED_LOW_SPEEDLIMIT = prefs.optDouble("TURN_IMMED_LOW_SPEEDLIMIT", TURN_IMMED_LOW_SPEEDLIMIT);
        TURN_IMMED_MID_SPEEDLIMIT = prefs.optDouble("TURN_IMMED_MID_SPEEDLIMIT", TURN_IMMED_MID_SPEEDLIMIT);
        TURN_IMMED_LOW_DIST = prefs.optDouble("TURN_IMMED_LOW_DIST", TURN_IMMED_LOW_DIST);
        TURN_IMMED_MID_DIST = prefs.optDouble("TURN_IMMED_MID_DIST", TURN_IMMED_MID_DIST);
        TURN_IMMED_HI_DIST = prefs.optDouble("TURN_IMMED_HI_DIST", TURN_IMMED_HI_DIST);
    }
}
