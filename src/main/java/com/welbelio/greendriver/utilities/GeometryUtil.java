/*
 * Static 2D and geographic helpers. They give screen-space circle points and bounds, and planar
 * projection, distance and bearing on Coord values, where longitude differences are scaled by a
 * lonCompensation supplied by the caller. They also give a spherical distance in meters. The
 * segment methods share closestPointOnSegment, which returns the parameter t along a segment
 * rather than a point.
 */
package com.welbelio.greendriver.utilities;

import android.graphics.Point;
import android.graphics.RectF;

import com.welbelio.greendriver.routing.croute.Coord;

public class GeometryUtil {
	
	/**
	 * Project a point onto the boundary of a circle at radian theta
	 */
	public static Point projectOnCircle(double theta, double radiusRad, int centerX, int centerY) {
		
		// Screen y grows downward, so y is negated: theta 0 points right and pi/2 points up. For
		// example, theta pi/2 with radius 10 and center (50,50) gives (50,40). The int cast
		// truncates each offset toward zero.
		final int x = (int) (Math.cos(theta) * radiusRad);
		final int y = -(int) (Math.sin(theta) * radiusRad);
		
		return new Point(centerX + x, centerY + y);
	}
	
	/**
	 * Compute the bounding box for a circle
	 */
	public static RectF boundingRectangleForCircle(double radius, double cx, double cy) {
		
		return new RectF((float)(cx - radius),
				(float)(cy - radius),
				(float)(cx + radius),
				(float)(cy + radius));
	}
	
	/**
	 * Compute the squared distance between two Coords, but with no correction for lat/long angular magnitude
	 */
	public static double getDistanceBetweenPointsSquared(Coord p1, Coord p2) {
		
		final double dLat = p2.lat() - p1.lat();
		final double dLon = p2.lon() - p1.lon();
		
		return (dLat * dLat) + (dLon * dLon);
	}
	
	public static double closestPointOnSegment(double ax,
										double ay,
										double bx,
										double by,
										double cx,
										double cy) {
		
		final double vx = (bx - ax);
		final double vy = (by - ay);
		
		// Gives t = ((c - a) · v) / |v|², the unclamped fraction along a→b of the foot of c; e.g.
		// a (0,0), b (10,0) and c (5,3) give 50/100 = 0.5.
		double t = ((cx * vx) - (ax * vx) + (cy * vy) - (ay * vy)) / ((vx * vx) + (vy * vy));
		return t;
	}
	
	public static double closestPointOnSegment(double dxSeg,
										double dySeg,
										double dxA,
										double dyA) {
		
		return (dxA * dxSeg + dyA * dySeg) / (dxSeg * dxSeg + dySeg * dySeg);
	}
	
	public static Coord pointProjectionOnSegment(Coord s1,
										Coord s2,
										Coord p,
										double lonCompensation) {
		
		double dxSeg = (s2.lon() - s1.lon()) * lonCompensation;
		double dySeg = s2.lat() - s1.lat();
		
		final double dxA = (p.lon() - s1.lon()) * lonCompensation;
		final double dyA = p.lat() - s1.lat();
		
		double t = closestPointOnSegment(dxSeg, dySeg, dxA, dyA);
		
		// Clamping to [0,1] keeps the result on the segment, so a foot beyond either end snaps to
		// s1 or s2. A zero-length segment gives NaN, which these tests leave unchanged.
		if (t < 0.0) {
			
			t = 0.0;
		}
		
		if (t > 1.0) {
			
			t = 1.0;
		}
		
		// t is found with scaled longitude but applied to raw lat/lon, which gives the closest
		// point under that scaling.
		final double newLonB = s1.lon() + (s2.lon() - s1.lon()) * t;
		final double newLatB = s1.lat() + (s2.lat() - s1.lat()) * t;
		
		return new Coord(newLatB, newLonB);
	}
	
	/**
	 * Compute the squared distance from an arbitrary point to the closest point
	 * on a line segment (clamped to the segment bounds).
	 */
	public static double distanceSquaredToSegment(Coord s1,
		Coord s2,
		Coord p, 
		double lonCompensation) {
		
		double dxSeg = (s2.lon() - s1.lon()) * lonCompensation;
		double dySeg = s2.lat() - s1.lat();
		
		final double dxA = (p.lon() - s1.lon()) * lonCompensation;
		final double dyA = p.lat() - s1.lat();
		
		double t = closestPointOnSegment(dxSeg, dySeg, dxA, dyA);
		
		if (t < 0.0) {
			
			t = 0.0;
		}
		
		if (t > 1.0) {
			
			t = 1.0;
		}
		
		final double newLonB = s1.lon() + (s2.lon() - s1.lon()) * t;
		final double newLatB = s1.lat() + (s2.lat() - s1.lat()) * t;
		
		final double dx2 = (p.lon() - newLonB) * lonCompensation;
		final double dy2 = p.lat() - newLatB;
		
		// The result is in squared, compensated degrees, so it is only good for comparing
		// distances.
		return dx2 * dx2 + dy2 * dy2;
	}
	
	public static double bearing(Coord p1, Coord p2, double lonCompensation) {
		
		final double dx = (p2.lon() - p1.lon()) * lonCompensation;
		final double dy = p2.lat() - p1.lat();
		
		// atan2(dx, dy) measures from north (positive lat) toward east: a target due east gives
		// pi/2 and one due south gives pi, within -pi to pi.
		double bearing = Math.atan2(dx, dy);
		
		return bearing;
	}

	/**
	 * Haversine distance between two Coords, in meters
	 */
	public static double distanceBetween(Coord c1, Coord c2) {

		// R is Earth's radius in miles, so R * c is in miles and the final factor converts it to
		// meters.
		final double R = 3958.75;
		final double dLat = Math.toRadians(c2.lat() - c1.lat());
		final double dLng = Math.toRadians(c2.lon() - c1.lon());
		final double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				        Math.cos(Math.toRadians(c1.lat())) * Math.cos(Math.toRadians(c2.lat())) *
				        Math.sin(dLng/2) * Math.sin(dLng/2);
		final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		final double dist = R * c;
		
		return dist * 1609.344;
	}
}
