/*
 * Extends a coordinate with an optional course and speed, each a nullable Double where null means
 * not known. Android fixes fill them only when hasBearing or hasSpeed is true, and Route turns a
 * null into -1.0 before its native position queries. equals, toString and toJSON all take the two
 * extra fields into account.
 */
package com.welbelio.greendriver.routing.croute;

import org.json.JSONArray;
import org.json.JSONException;

public class Location extends Coord {
    private static final long serialVersionUID = -2849943436628420947L;

    /**
     * Setters can assign these but never reset them to null, so hasCourse and hasSpeed stay true
     * once set.
     */
    private Double course = null;
    private Double speed = null;

    public Location(double lat, double lon) {
        super(lat, lon);
        course = null;
        speed = null;
    }

    public Location(double lat, double lon, double course) {
        super(lat, lon);
        this.course = course;
    }

    public Location(double lat, double lon, double course, double speed) {
        super(lat, lon);
        this.course = course;
        this.speed = speed;
    }

    public Location(android.location.Location l) {
        super(l);
        if (l.hasBearing()) {
            // Android reports bearing and speed as float, widened here to Double.
            this.course = new Double(l.getBearing());
        } else {
            this.course = null;
        }

        if (l.hasSpeed()) {
            this.speed = new Double(l.getSpeed());
        } else {
            this.speed = null;
        }
    }

    public Location(Coord c) {
        super(c);
        this.course = null;
        this.speed = null;
    }

    public Location(Coord c, double course) {
        super(c);
        this.course = course;
        this.speed = null;
    }

    public Location(Coord c, double course, double speed) {
        super(c);
        this.course = course;
        this.speed = speed;
    }

    /**
     * These Location overloads call the same native computation as Coord, so course and speed play
     * no part.
     */
    public double getHeadingTo(Location other) {
        return super.getHeadingTo(other);
    }

    public double getDistanceTo(Location other) {
        return super.getDistanceTo(other);
    }

    public Double course() {
        return course;
    }

    public Double speed() {
        return speed;
    }

    public boolean hasCourse() {
        return course != null;
    }

    public boolean hasSpeed() {
        return speed != null;
    }

    public void setCourse(double newCourse) {
        this.course = newCourse;
    }

    public void setSpeed(double newSpeed) {
        this.speed = newSpeed;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Location) {
            Location o = (Location) other;
            // Double.equals treats two NaN values as equal, unlike the == check the superclass
            // uses for lat and lon.
            return super.equals(o)
                    && (this.course == null ? o.course == null : this.course.equals(o.course))
                    && (this.speed == null ? o.speed == null : this.speed.equals(o.speed));
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "{" + this.lat() + ", " + this.lon() + ", " + course + ", " + speed + "}";
    }

    @Override
    public JSONArray toJSON() throws JSONException {
        JSONArray result = super.toJSON();
        // Appends course and then speed, giving [lat, lon, course, speed].
        result.put(course);
        result.put(speed);
        return result;
    }
}
