/*
 * Plain data holder that Route.fillInPredictions and its superclass fill with limits, remaining
 * distance and time, street names, light and next-turn data.
 */
package com.welbelio.greendriver.routing;

import com.welbelio.greendriver.geo.TrafficLightTransition;

public class RoutePredictions {
	public int speedLimit;
	public double distanceRemaining, timeRemaining;
	public String streetName, lightTransitionStreet, lightTransitionCrossStreet;

	public TrafficLightTransition transition;
	public double distanceToLight;

	public TurnDirection nextTurn;
	public double distanceToNextTurn;
}
