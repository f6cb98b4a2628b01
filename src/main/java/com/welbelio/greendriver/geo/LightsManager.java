package com.welbelio.greendriver.geo;

import com.welbelio.greendriver.routing.SignalPrediction;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.routing.croute.LinFn;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The traffic light transitions of the current route, by transition id, and their predictions.
 *
 * A route's lights: [{"transID", "lightID", "entry": [lat, lon]}, ...]. A TPRED body:
 * {"stime": server seconds, "predictions": [{"transID", "is_green", "fixed_change_time", and
 * either "green_probs": [[seconds after stime, probability], ...] or "flip_time": seconds after
 * stime}, ...]}.
 */
public class LightsManager {
	private HashMap<String, TrafficLightTransition> transitions = new HashMap<String, TrafficLightTransition>();

	/** Replaces the known transitions with a route's lights; null leaves none. */
	public void loadLightsFromRouteJSON(JSONArray lights) {
		for (TrafficLightTransition t : transitions.values()) {
			if (t.prediction != null) {
				t.prediction.release();
			}
		}
		transitions = new HashMap<String, TrafficLightTransition>();
		for (int i = 0; lights != null && i < lights.length(); i++) {
			JSONObject light = lights.optJSONObject(i);
			JSONArray entry = light.optJSONArray("entry");
			transitions.put(light.optString("transID"),
					new TrafficLightTransition(entry == null ? null : new Coord(entry), light.optString("lightID", null)));
		}
	}

	public TrafficLightTransition getTransitionForID(String transID) {
		return transitions.get(transID);
	}

	/**
	 * timeOffset turns the server's time into this device's (Util.currentTimeSeconds) time.
	 * Predictions for transitions not on the route are ignored.
	 */
	public void setSignalPredictions(JSONObject tpreds, double timeOffset) throws JSONException {
		double baseTime = tpreds.getDouble("stime") + timeOffset;
		JSONArray preds = tpreds.getJSONArray("predictions");
		for (int i = 0; i < preds.length(); i++) {
			JSONObject pred = preds.getJSONObject(i);
			TrafficLightTransition t = transitions.get(pred.getString("transID"));
			if (t == null) {
				continue;
			}
			SignalPrediction p = new SignalPrediction();
			t.isGreen = pred.getBoolean("is_green");
			p.wasGreen = t.isGreen;
			p.fixedChangeTime = pred.optBoolean("fixed_change_time");
			p.baseTime = baseTime;
			if (pred.has("green_probs")) {
				p.setGreenProbs(LinFn.fromLinIntPoints(pred.getJSONArray("green_probs")));
				p.setFlipTimeFromGreenProbs();
			} else {
				p.predictedFlipTime = pred.getDouble("flip_time");
				p.setGreenProbsFromChangeTimeDelta();
			}
			if (t.prediction != null) {
				t.prediction.release();
			}
			t.prediction = p;
		}
	}
}
