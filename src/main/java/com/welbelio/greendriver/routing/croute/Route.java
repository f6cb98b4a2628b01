/*
 * Owns a route held in the croute library through the rPointer handle and answers questions about
 * it by position along the route. The JSON constructor loads the polyline, speed limits, three
 * remaining-time functions, streets, lights and stops. Most Location overloads first map a point
 * to a position with getPosition and then query by that position. Iterators read points through
 * the same handle, and the owner frees the native route with release.
 */
package com.welbelio.greendriver.routing.croute;

import com.welbelio.greendriver.geo.LightsManager;
import com.welbelio.greendriver.routing.RoutePredictions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route implements Iterable<Coord> {

    static {
        System.loadLibrary("croute");
    }

    /**
     * Opaque native handle; getCRouteRef hands it out so other code can reach the same route.
     */
    private final long rPointer;

    public long getCRouteRef() {
        return rPointer;
    }

    public Route() {
        this.rPointer = createRoute();
    }


    /**
     * Expects the keys polyline ([lat, lon] pairs), speedLimits ([pos, limit]), driveTimes,
     * stopTimes and lightTimes ([x, ydelta]), and streets, lights and stops as [pos, object]
     * pairs. A missing key or wrongly typed entry throws JSONException, which frees the route and
     * is rethrown unchecked.
     */
    public Route(JSONObject route) {
        rPointer = createRoute();
        try {
            JSONArray polyline = route.getJSONArray("polyline");
            for (int i = 0; i < polyline.length(); i++) {
                JSONArray pt = polyline.getJSONArray(i);
                addPoint(pt.getDouble(0), pt.getDouble(1));
            }

            JSONArray limits = route.getJSONArray("speedLimits");
            for (int i = 0; i < limits.length(); i++) {
                JSONArray pair = limits.getJSONArray(i);
                double pos = pair.getDouble(0);
                double limit = pair.getDouble(1);
                this.addSpeedLimit(pos, limit);
            }

            // Drive time is built from linear segments, and stop and light times from steps.
            LinFn remDrTmFn = LinFn.remFnFromLinIntDeltas(route.getJSONArray("driveTimes"));
            LinFn remStTmFn = LinFn.remFnFromStepDeltas(route.getJSONArray("stopTimes"));
            LinFn remLtTmFn = LinFn.remFnFromStepDeltas(route.getJSONArray("lightTimes"));
            setRemainingDriveTimeFunction(remDrTmFn);
            setRemainingStopTimeFunction(remStTmFn);
            setRemainingLightTimeFunction(remLtTmFn);
            // Released as soon as the setters return; nothing else here holds these three objects.
            remDrTmFn.release();
            remStTmFn.release();
            remLtTmFn.release();

            JSONArray strs = route.getJSONArray("streets");
            for (int i = 0; i < strs.length(); i++) {
                JSONArray pair = strs.getJSONArray(i);
                JSONObject info = pair.getJSONObject(1);
                addStreet(pair.getDouble(0), info.getString("name"), info.getString("prefix"), info.getString("infix"),
                        info.getString("suffix"));
            }

            JSONArray lgts = route.getJSONArray("lights");
            for (int i = 0; i < lgts.length(); i++) {
                JSONArray pair = lgts.getJSONArray(i);
                JSONObject map = pair.getJSONObject(1);
                addLight(pair.getDouble(0), map.getString("transID"), map.getString("crossStreet"));
            }

            JSONArray stps = route.getJSONArray("stops");
            for (int i = 0; i < stps.length(); i++) {
                JSONArray pair = stps.getJSONArray(i);
                JSONObject map = pair.getJSONObject(1);
                addStop(pair.getDouble(0), map.getString("crossStreet"));
            }
        } catch (JSONException e) {
            // the caller never gets this route, so nothing else would free it
            release();
            throw new RuntimeException(e);
        }
    }

    public double getRemainingDistance(Location l) {
        double pos = getPosition(l);
        return getRemainingDistance(pos);
    }

    public double getDistanceFromRoute(Coord c, double course, double speed) {
        return getDistanceFromRoute(c.lat(), c.lon(), course, speed);
    }

    public double getDistanceFromRoute(Location l) {
        // A missing course or speed is sent as -1.0.
        return getDistanceFromRoute(l.lat(), l.lon(), (l.hasCourse() ? l.course() :  -1.0), (l.hasSpeed() ? l.speed() : -1.0));
    }

    public double getPosition(Coord c, double course, double speed) {
        return this.getPosition(c.lat(), c.lon(), course, speed);
    }

    public double getPosition(Location l) {
        return this.getPosition(l.lat(), l.lon(), (l.hasCourse() ? l.course() : -1.0), (l.hasSpeed() ? l.speed() : -1.0));
    }

    /**
     * Remaining time is the sum of drive, stop and light time at the same position, for example
     * 120 + 30 + 45 = 195.
     */
    public double getRemainingTime(double pos) {
        double time = getRemainingDriveTimeAtPos(pos) + getRemainingStopTimeAtPos(pos) + getRemainingLightTimeAtPos(pos);
        return time;
    }

    public double getRemainingTime(Location l) {
        return this.getRemainingTime(getPosition(l));
    }

    public SpeedLimitInfo speedLimit(Location l) {
        return speedLimit(getPosition(l));
    }

    public double speedLimitMPS(double pos) {
        SpeedLimitInfo info = speedLimit(pos);
        // -1.0 signals that speedLimit found no entry.
        return info == null ? -1.0 : info.speedLimit;
    }

    /**
     * The last position is the route length.
     */
    public Location endCoordinate() {
        double endPos = this.getLength();
        return getLocationAt(endPos);
    }

    public List<Coord> pastLocations(Location currentLocation) {
        List<Coord> cs = new ArrayList<Coord>();

        // Stops one unit short of the current position, clamped at 0.0; at position 0.4 the range
        // becomes [0.0, 0.0].
        double pos = this.getPosition(currentLocation) - 1.0;
        if (pos < 0.0) {
            pos = 0.0;
        }
        Iterator<Coord> i = iterator(0.0, pos);
        while (i.hasNext()) {
            cs.add(i.next());
        }
        return cs;
    }

    public List<Coord> futureLocations(Location currentLocation) {
        List<Coord> cs = new ArrayList<Coord>();

        // Starts one unit past the current position, clamped to the length; with length 100 and
        // position 99.5, the range is [100, 100].
        double pos = this.getPosition(currentLocation) + 1.0;
        if (pos > this.getLength()) {
            pos = this.getLength();
        }
        Iterator<Coord> i = iterator(pos, this.getLength());
        while (i.hasNext()) {
            cs.add(i.next());
        }
        return cs;
    }

    /**
     * Fills the prediction fields shown here from the current position. It uses 0, an empty
     * string, infinity or null when the route has no matching speed limit, street or light, and
     * gets the light's transition from lightManager by its transID.
     */
    public void fillInPredictions(RoutePredictions p, Location currentLocation, LightsManager lightManager) {
        double pos = getPosition(currentLocation);
        SpeedLimitInfo speedLimitInto = speedLimit(pos);
        if (speedLimitInto != null) {
            // 2.23693629 converts metres per second to miles per hour, and the int cast truncates:
            // 13.4 m/s gives 29.975, stored as 29.
            p.speedLimit = (int)(speedLimitInto.speedLimit * 2.23693629);
        } else {
            p.speedLimit = 0;
        }

        StreetInfo streetInfo = street(pos);
        if (streetInfo != null) {
            p.streetName = street(pos).streetName;
        } else {
            p.streetName = "";
        }

        p.distanceRemaining = getRemainingDistance(pos);
        p.timeRemaining = getRemainingTime(pos);
        LightInfo lightInfo = lightInfo(pos);
        if (lightInfo != null) {
            // Distance ahead to the light; for example, a light at 500 and a position of 320 give
            // 180.
            p.distanceToLight = lightInfo.pos - pos;
            p.lightTransitionCrossStreet = lightInfo.crossStreet;
            // The street is looked up 5 units before the light, on the stretch leading up to it.
            StreetInfo sinfo = this.street(lightInfo.pos - 5);
            p.lightTransitionStreet = sinfo != null ? sinfo.streetName : "";
            p.transition = lightManager.getTransitionForID(lightInfo.transID);
        } else {
            // When lightInfo returns null, the distance is infinite and the transition and names
            // are cleared.
            p.distanceToLight = Double.POSITIVE_INFINITY;
            p.transition = null;
            p.lightTransitionCrossStreet = "";
            p.lightTransitionStreet = "";
        }
    }

    public native void addPoint(double lat, double lon);

    private native void addSpeedLimit(double pos, double limit);

    private native void addStreet(double pos, String name, String prefix, String infix, String suffix);

    private native void addLight(double pos, String transID, String crossStreet);

    private native void addStop(double pos, String crossStreet);

    public native LinFn getRemainingDriveTimeFunction();

    private native void setRemainingDriveTimeFunction(LinFn fn);

    public native LinFn getRemainingStopTimeFunction();

    private native void setRemainingStopTimeFunction(LinFn fn);

    public native LinFn getRemainingLightTimeFunction();

    private native void setRemainingLightTimeFunction(LinFn fn);

    public native double getLength();


    public native double getRemainingDistance(double pos);


    public native double getRemainingStopTimeAtPos(double pos);


    public native double getRemainingDriveTimeAtPos(double pos);


    public native double getRemainingLightTimeAtPos(double pos);


    public native double getPosition(double lat, double lon, double course, double speed);


    public native double getHeadingAt(double pos);


    public native Location getLocationAt(double pos);


    public native Coord getCoordinateAt(double pos);


    public native double getDistanceFromRoute(double lat, double lon, double course, double speed);


    public native LightInfo lightInfo(double fromPos);


    public native SpeedLimitInfo speedLimit(double fromPos);


    public native StopInfo stopInfo(double fromPos);


    public native StreetInfo nextStreet(double fromPos);


    public native StreetInfo street(double fromPos);


    /**
     * Both iterators get this route's rPointer, so they read the native route directly.
     */
    @Override
    public Iterator<Coord> iterator() {
        return new CoordIterator(rPointer);
    }

    public Iterator<Coord> iterator(double startPos, double endPos) {
        return new CoordIterator(rPointer, startPos, endPos);
    }

    /**
     * In this class only the failed JSON parse calls this; otherwise the owner must call it.
     */
    public native void release();


    private static native long createRoute();
}
