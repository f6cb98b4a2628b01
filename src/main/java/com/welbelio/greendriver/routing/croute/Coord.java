/*
 * Stores a latitude and longitude pair as doubles, built from raw values, another Coord, a
 * two-element JSON array or an Android location fix. Heading and distance between two points come
 * from native methods in the croute library, which the static block loads when the class is first
 * initialized. The static headingTo and distanceBetween helpers call them on their first argument.
 */
package com.welbelio.greendriver.routing.croute;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Coord implements Serializable {

    private static final long serialVersionUID = 4141428031719241010L;

    static {
        // Must run before either native method below is called, and the class initializer makes
        // sure it does.
        System.loadLibrary("croute");
    }

    public static final Coord CENTER_OF_EUGENE = new Coord(44.052069, -123.086754);
    public static final Coord ON_TIME_SYSTEMS = new Coord(44.07317, -123.10816);
    public static final Coord ON_TIME_SYSTEMS_MILLRACE = new Coord(44.04845, -123.06607);

    private double lat;
    private double lon;

    public Coord(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public Coord(Coord c) {
        this.lat = c.lat;
        this.lon = c.lon;
    }

    /**
     * optDouble yields NaN for a missing or non-numeric element, so a one-element array leaves lon
     * as NaN.
     */
    public Coord(JSONArray arr) {
        this.lat = arr.optDouble(0);
        this.lon = arr.optDouble(1);
    }

    public Coord(android.location.Location l) {
        this.lat = l.getLatitude();
        this.lon = l.getLongitude();
    }

    public double lat() {
        return lat;
    }

    public double lon() {
        return lon;
    }

    public static double headingTo(Coord from, Coord to) {
        return from.getHeadingTo(to);
    }

    public static double distanceBetween(Coord a, Coord b) {
        return a.getDistanceTo(b);
    }
    
    public boolean equals(Object other) {
        if (other instanceof Coord) {
            Coord o = (Coord) other;
            // Exact double comparison: NaN never equals anything, while 0.0 equals -0.0.
            return this.lat == o.lat && this.lon == o.lon;
        } else {
            return false;
        }
    }
    
    public Coord clone() {
       return new Coord(lat, lon);
    }
    
    public String toString() {
        return "<" + lat + "," + lon + ">";
    }
    
    public JSONArray toJSON() throws JSONException {
        JSONArray arr = new JSONArray();
        try {
        	arr.put(lat);
        	arr.put(lon);
        } catch(JSONException e) {
            // put rejects NaN and infinite values; the array is returned as filled so far
        } return arr;
    }

    public native double getHeadingTo(Coord other);

    public native double getDistanceTo(Coord other);
}
