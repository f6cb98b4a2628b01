package com.welbelio.greendriver.geo;

import com.welbelio.greendriver.routing.SignalPrediction;
import com.welbelio.greendriver.routing.croute.Coord;

/**
 * One approach to a traffic light, and the latest prediction of its signal.
 */
public class TrafficLightTransition {
	/** Where the approach meets the intersection. */
	public Coord entryCoordinate;
	/** The light's id, or null when the light is not known. */
	public String light;
	public boolean isGreen;
	public SignalPrediction prediction;

	public TrafficLightTransition(Coord entryCoordinate, String light) {
		this.entryCoordinate = entryCoordinate;
		this.light = light;
	}
}
