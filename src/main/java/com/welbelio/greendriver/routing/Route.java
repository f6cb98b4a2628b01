/*
 * Extends the parsed route with the driver's current position along it and two lists built from
 * the route JSON: turn directions used for predictions, and phrases for text-to-speech. The
 * constructor places the position from the GPS handler and fills both lists through
 * TurnByTurnDirections.makeDirections. It then checks the previous route, so a phrase already
 * heard is not repeated and a changed next turn is announced. Callers move the position with
 * setPosToLocation and mark phrases heard with setLastSpokenPosToCurrentPos.
 */
package com.welbelio.greendriver.routing;

import android.util.Pair;

import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.State;
import com.welbelio.greendriver.geo.LightsManager;
import com.welbelio.greendriver.routing.croute.Location;
import com.welbelio.greendriver.utilities.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Route extends com.welbelio.greendriver.routing.croute.Route {
	public Route(Main context, JSONObject route, Route oldr, boolean speakOpening) {
		super(route);

		Location loc = context.getGPSHandler().getCurrentLocation();
		setPosToLocation(loc);
		directions = new ArrayList<Pair<Double,TurnDirection>>();
		speakingDirections = new ArrayList<Pair<Double,String>>();
		TurnByTurnDirections.makeDirections(this, route, context.getDestination(), directions, speakingDirections, 
		                                    speakOpening && getLength() > 0.0);

		// figure out if we're still in the direction that we heard about from
		// the previous route, and haven't heard a single word about since
		if (oldr != null && oldr.speakingDirections != null && oldr.speakingDirections.size() > 0) {
			// Proceeds only if the old route had already spoken its first phrase, meaning that
			// phrase's position is at or behind the old last spoken position.
			if (oldr.speakingDirections.get(0).first <= oldr.lastSpokenPos) {
				String newDir = getUnspokenDirectionBeforeUs();
				if (newDir != null) {
					// If the phrase now pending is the same text the old route last spoke, it is
					// marked heard so the new route does not say it again.
					Pair<Double,String> spokenDir
						= Util.objectAtOrBeforePos(oldr.speakingDirections, oldr.lastSpokenPos);
					if (newDir.equals(spokenDir.second))
						lastSpokenPos = pos;
				}
			}
		}

		// speak revising message
		if (oldr != null && !speakOpening && !State.cruisingMode() && route.optBoolean("is_revision")) {
			TurnDirection nextd = oldr.getNextDirection(),
			              newNextD = getNextDirection();
			// Only a change in the upcoming turn is announced, and flushing cuts off anything
			// still queued.
			if (!newNextD.equalsDirection(nextd))
				TurnByTurnDirections.speak(context, "revising", true);
		}
	}

	public double getPos() { return pos; }
	public void setPosToLocation(Location loc) { pos = getPosition(loc); }

	public void setLastSpokenPosToCurrentPos() { lastSpokenPos = pos; }

	public void clearSpeakingDirections() {
		speakingDirections.clear();
	}

	@Override
	public void fillInPredictions(RoutePredictions r, Location currentLocation, LightsManager lightManager) {
		super.fillInPredictions(r, currentLocation, lightManager);
		r.nextTurn = getNextDirection();
		// When there is no next turn, distanceToNextTurn keeps whatever value it already held.
		if (r.nextTurn != null)
			r.distanceToNextTurn = r.nextTurn.position() - pos;
	}

	public String getUnspokenDirectionBeforeUs() {
		Pair<Double, String> dir = Util.objectAtOrBeforePos(speakingDirections, pos);
		return (dir == null || dir.first <= lastSpokenPos) ? null : dir.second;
	}
	public TurnDirection getNextDirection() {
		return Util.objectAtOrAfterPos(directions, pos).second;
	}

	// 500 feet in meters
	public static final double IMMEDIATE_DIRECTION_OFFSET = 152.4;

	private double pos;
	/**
	 * Starts at 0, so a phrase at position 0 or below is never returned as unspoken.
	 */
	private double lastSpokenPos;
	private List<Pair<Double,TurnDirection>> directions;
	private List<Pair<Double,String>> speakingDirections;
}
