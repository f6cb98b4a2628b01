/*
 * Exercises the route library directly: piecewise-linear functions (LinFn), spherical points
 * (Coord), signal predictions built on LinFn, and Route answering geometry, times and upcoming
 * features at a position along its polyline. Every test starts from a fresh Route built from
 * lRoute before it and released after it; LinFn and prediction objects made inside a test are
 * released explicitly. Positions throughout are metres along the route, so LEG1 is the corner and
 * LEG1 + LEG2 the end.
 */
package com.welbelio.greendriver.routing.croute;

import static org.junit.Assert.*;

import com.welbelio.greendriver.routing.SignalPrediction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Iterator;
import java.util.List;

/** The native route library: LinFn, Coord and Route. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CRouteTest {
	// North 1000.76 m along a street, then east 799.07 m: a light at the corner, a stop before it.
	public static final double LAT0 = 44.05, LON0 = -123.09, LAT1 = 44.059, LON1 = -123.08;
	/**
	 * The great-circle lengths in metres of the two legs between the corner coordinates; they
	 * double as positions along the route.
	 */
	public static final double LEG1 = 1000.76, LEG2 = 799.07;
	private Route route;

	/**
	 * Puts the arguments into a JSONArray in order; nested calls build the [x, y] pairs the route
	 * JSON uses.
	 */
	public static JSONArray a(Object... v) {
		JSONArray out = new JSONArray();
		for (Object o : v) out.put(o);
		return out;
	}

	/**
	 * The street JSON the route server sends; the name is the infix and suffix joined by a space.
	 */
	public static JSONObject street(String infix, String suffix) throws Exception {
		return new JSONObject().put("name", infix + " " + suffix).put("prefix", "").put("infix", infix)
				.put("suffix", suffix).put("fedClass", 17);
	}

	/** An L-shaped route JSON, as the route server sends it. */
	public static JSONObject lRoute() throws Exception {
		// Every list is keyed by position in metres. Drive times give each leg's end and duration
		// (90 s, then 60 s); the stop at 500 m adds 10 s and the light at the corner 20 s. The
		// speed limit rises at the corner from 11.176 to 13.4112 m/s.
		return new JSONObject()
				.put("polyline", a(a(LAT0, LON0), a(LAT1, LON0), a(LAT1, LON1)))
				.put("speedLimits", a(a(0, 11.176), a(LEG1, 13.4112)))
				.put("driveTimes", a(a(LEG1, 90), a(LEG1 + LEG2, 60)))
				.put("stopTimes", a(a(500, 10)))
				.put("lightTimes", a(a(LEG1, 20)))
				.put("streets", a(a(0, street("Willamette", "St")), a(LEG1, street("13th", "Ave"))))
				.put("lights", a(a(LEG1, new JSONObject().put("transID", "T1").put("crossStreet", "13th Ave"))))
				.put("stops", a(a(500, new JSONObject().put("crossStreet", "5th Ave"))));
	}

	@Before
	public void build() throws Exception {
		route = new Route(lRoute());
	}

	@After
	public void release() {
		route.release();
	}

	@Test
	public void linFnBuildsEvaluatesShiftsAndCrossesThresholds() throws Exception {
		// Worked example: deltas (100,10) and (200,20) give 30, 20, 0, constant beyond both ends.
		LinFn lin = LinFn.remFnFromLinIntDeltas(a(a(100, 10), a(200, 20)));
		// The function gives the time still remaining: 30 in total at 0, 20 once the first 10 is
		// used up at 100, and 10 at 150, halfway through the second interval. It holds at 30
		// before 0 and at 0 after 200.
		assertEquals(30, lin.evalAt(0), 1e-9);
		assertEquals(20, lin.evalAt(100), 1e-9);
		assertEquals(10, lin.evalAt(150), 1e-9);
		assertEquals(30, lin.evalAt(-50), 1e-9);
		assertEquals(0, lin.evalAt(500), 1e-9);
		// Steps drop all at once at their x.
		LinFn step = LinFn.remFnFromStepDeltas(a(a(100, 10), a(200, 20)));
		assertEquals(30, step.evalAt(99), 1e-9);
		assertEquals(20, step.evalAt(100), 1e-9);
		assertEquals(20, step.evalAt(199), 1e-9);
		assertEquals(0, step.evalAt(200), 1e-9);
		// addY shifts the whole function up: 20 + 5 at 150.
		step.addY(5);
		assertEquals(25, step.evalAt(150), 1e-9);
		LinFn constant = LinFn.fromConstant(7);
		assertEquals(7, constant.evalAt(-1000), 1e-9);
		assertEquals(7, constant.evalAt(1000), 1e-9);

		// Crossings are interpolated, at or after the given position, both ways; none is +infinity.
		LinFn pts = LinFn.fromLinIntPoints(a(a(0, 1), a(10, 1), a(20, 0), a(40, 1)));
		// Going down from 1 at 10 to 0 at 20, 0.7 is crossed at 13. From 25, going up from 0 at 20
		// to 1 at 40, it is crossed at 34. 1.5 and -1 lie outside the ranges, so neither is ever
		// crossed.
		assertEquals(13, pts.getThreshCross(.7, 0), 1e-9);
		assertEquals(34, pts.getThreshCross(.7, 25), 1e-9);
		assertEquals(Double.POSITIVE_INFINITY, pts.getThreshCross(1.5, 0), 0);
		assertEquals(Double.POSITIVE_INFINITY, lin.getThreshCross(-1, 0), 0);

		// A prediction's flip time comes from its green probabilities: .7 while green, .3 while red.
		SignalPrediction green = new SignalPrediction();
		green.wasGreen = true;
		green.setGreenProbs(pts);
		green.setFlipTimeFromGreenProbs();
		// A green light flips when its probability falls to 0.7, at 13.
		assertEquals(13, green.predictedFlipTime, 1e-6);
		SignalPrediction red = new SignalPrediction();
		red.setGreenProbs(LinFn.fromLinIntPoints(a(a(0, 0), a(10, 1))));
		red.setFlipTimeFromGreenProbs();
		// A red light flips when its probability rises to 0.3, at 3 on the 0-to-1 ramp over 10 s.
		assertEquals(3, red.predictedFlipTime, 1e-6);
		// A flip time gives a 6-second ramp around it.
		red.predictedFlipTime = 300;
		red.setGreenProbsFromChangeTimeDelta();
		// The ramp runs from 0 at 297 through 0.5 at 300 to the flip.
		assertEquals(0, red.greenProbs.evalAt(297), 1e-9);
		assertEquals(.5, red.greenProbs.evalAt(300), 1e-9);
		red.release();
		assertNull(red.greenProbs);
		green.release();
		lin.release();
		step.release();
		constant.release();
	}

	@Test
	public void coordsMeasureGreatCircleMetresAndHeadings() {
		Coord a = new Coord(LAT0, LON0);
		assertEquals(LEG1, a.getDistanceTo(new Coord(LAT1, LON0)), 0.5);
		assertEquals(0, a.getHeadingTo(new Coord(LAT1, LON0)), 1e-6);
		assertEquals(180, new Coord(LAT1, LON0).getHeadingTo(a), 1e-6);
		// Eastward and westward headings between points on one parallel are not exactly 90 and 270
		// on a sphere, hence the looser tolerance.
		assertEquals(90, a.getHeadingTo(new Coord(LAT0, LON1)), 0.01);
		assertEquals(270, new Coord(LAT0, LON1).getHeadingTo(a), 0.01);
	}

	@Test
	public void routeAnswersGeometryAlongItsPolyline() {
		double len = route.getLength();
		assertEquals(LEG1 + LEG2, len, 1);
		// A point 20 m west of the first leg, 300 m up, lies at 300.
		double pos = route.getPosition(new Coord(LAT0 + 300 / 111195.08, LON0 - 0.00025), -1, -1);
		assertEquals(300, pos, 1);
		assertEquals(20, route.getDistanceFromRoute(new Coord(LAT0 + 300 / 111195.08, LON0 - 0.00025), -1, -1), 1);
		assertEquals(0, route.getHeadingAt(300), 1e-6);
		assertEquals(90, route.getHeadingAt(LEG1 + 10), 0.1);
		Coord mid = route.getCoordinateAt(LEG1 / 2);
		assertEquals((LAT0 + LAT1) / 2, mid.lat(), 1e-6);
		assertEquals(LON0, mid.lon(), 1e-9);
		// At the corner the course is already the second leg's, east.
		Location corner = route.getLocationAt(LEG1);
		assertEquals(LAT1, corner.lat(), 1e-6);
		assertEquals(90, corner.course(), 0.1);
		// Positions outside the route are clamped to its ends.
		assertEquals(LAT0, route.getCoordinateAt(-50).lat(), 1e-9);
		assertEquals(LON1, route.endCoordinate().lon(), 1e-9);
		assertEquals(len, route.getRemainingDistance(-10), 1e-9);
		assertEquals(0, route.getRemainingDistance(len + 10), 1e-9);
	}

	@Test
	public void knownCoursePrefersThePieceHeadingItsWay() throws Exception {
		// Out 500 m north and back: the same place lies at 200 going out and at 800 coming back.
		Route back = new Route(lRoute().put("polyline", a(a(LAT0, LON0), a(LAT0 + 500 / 111195.08, LON0), a(LAT0, LON0))));
		Coord here = new Coord(LAT0 + 200 / 111195.08, LON0);
		// The two candidates are equally near, so the course decides: heading north (0) matches
		// the way out at 200 m, heading south (180) the way back at 500 + 300 = 800 m.
		assertEquals(200, back.getPosition(here, 0, 10), 1);
		assertEquals(800, back.getPosition(here, 180, 10), 1);
		back.release();
	}

	@Test
	public void routeTimesAndThingsInForceOrNext() {
		// Drive time falls along each leg; stop and light times drop as each is passed.
		assertEquals(150 + 10 + 20, route.getRemainingTime(0), 1e-6);
		// 1 m before the corner, the stop at 500 is behind; left are 60 s on the second leg, 20 s
		// for the light ahead, and about 0.09 s of the first leg.
		assertEquals(60 + 20, route.getRemainingTime(LEG1 - 1), 0.1);
		assertEquals(0, route.getRemainingTime(LEG1 + LEG2), 1e-6);
		LinFn drive = route.getRemainingDriveTimeFunction();
		assertEquals(150, drive.evalAt(0), 1e-6);
		drive.release();
		assertEquals(150, route.getRemainingDriveTimeAtPos(0), 1e-6);

		assertEquals(11.176, route.speedLimit(0).speedLimit, 1e-9);
		assertEquals(13.4112, route.speedLimit(LEG1 + 1).speedLimit, 1e-9);
		assertEquals("Willamette St", route.street(LEG1 - 1).streetName);
		assertEquals("13th Ave", route.street(LEG1).streetName);
		// A street, light or stop is the one in force at or next after the position; past the last
		// of each there is none, giving null.
		assertEquals("13th Ave", route.nextStreet(1).streetName);
		assertNull(route.nextStreet(LEG1 + 1));
		assertEquals("T1", route.lightInfo(0).transID);
		assertEquals(LEG1, route.lightInfo(600).pos, 1e-9);
		assertNull(route.lightInfo(LEG1 + 1));
		assertEquals("5th Ave", route.stopInfo(0).crossStreet);
		assertNull(route.stopInfo(501));
	}

	@Test
	public void iteratorsWalkThePointsBehindAndAhead() {
		int all = 0;
		for (Iterator<Coord> i = route.iterator(); i.hasNext(); i.next()) all++;
		assertEquals(3, all);
		// 300 m up the first leg only the first vertex is behind the car; the corner and the end
		// lie ahead.
		Location car = new Location(LAT0 + 300 / 111195.08, LON0);
		List<Coord> past = route.pastLocations(car);
		List<Coord> future = route.futureLocations(car);
		assertEquals(1, past.size());
		assertEquals(new Coord(LAT0, LON0), past.get(0));
		assertEquals(2, future.size());
		assertEquals(new Coord(LAT1, LON1), future.get(1));
	}
}
