/*
 * Turns route JSON and address text into spoken English and sends it to the TextToSpeech engine
 * held by Main. The Route constructor calls makeDirections to fill its turn and phrase lists and,
 * optionally, to speak an opening line. considerSpeakingDirections then speaks the phrase for the
 * current position once and marks it heard on the Route. Text is normalized by
 * makeSpeakableString, which splits on spaces and hyphens and rewrites each token with
 * makeSpeakableToken, keeping the original token when no rewrite applies.
 */
package com.welbelio.greendriver.routing;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Pair;

import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.State;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.utilities.Preferences;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility methods for mangling city names, street names, etc... so they
 * can be cleanly verbalized by the TTS engine.  Also provides ways to integrate
 * turn-by-turn directions into the TTS engine's queue.
 */
public class TurnByTurnDirections {
	/**
	 * Shared parameters for every speak call; they send speech to the ring audio stream.
	 */
	private static HashMap<String, String> speakParams = new HashMap<String, String>();
	static {
		speakParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
	}

	public static void considerSpeakingDirections(Main context) {
		if (!State.cruisingMode()) {
			Route route = context.getRoute();
			if (route != null) {
				String dir = route.getUnspokenDirectionBeforeUs();
				if (dir != null) {
					speak(context, dir, false);
					// Recording the position stops the same phrase from being returned again until
					// the route reaches a later one.
					route.setLastSpokenPosToCurrentPos();
				}
			}
		}
	}

	public static void speak(Main context, String msg, boolean flushQueue) {
		// The message is dropped until the engine reports it is initialized, or when the
		// spoken_dirs preference is off; that preference defaults to on.
		if (context.textToSpeechInitialized() && Preferences.getBoolean(context, "spoken_dirs", true)) {
			if (flushQueue)
				context.getSpeaker().speak(msg, TextToSpeech.QUEUE_FLUSH, speakParams);
			else
				context.getSpeaker().speak(msg, TextToSpeech.QUEUE_ADD, speakParams);
		}
	}

	public static void makeDirections(Route route, JSONObject jroute, Geocode destination, 
	                                  List<Pair<Double, TurnDirection>> directions, List<Pair<Double, String>> speakingDirections,
	                                  boolean speakOpening) {
		// Any JSON error ends the method quietly, and entries already added stay in the lists.
		try {
			// With no streets, neither turns nor the final destination entry are added.
			JSONArray streets = jroute.getJSONArray("streets");

			// do not proceed if there are no streets
			if (streets.length() <= 0)
				return;

			if (speakOpening) {
				// Each street entry is an array whose element 1 holds the name parts; getString
				// throws if prefix, infix or suffix is missing, while travelDir may be absent.
				JSONObject firstStreet = streets.getJSONArray(0).getJSONObject(1);
				String sFirstStreet = makeSpeakableStreet(firstStreet.getString("prefix"),
						firstStreet.getString("infix"), firstStreet.getString("suffix"),
						firstStreet.optString("travelDir"));
				String openingText = "Routing to " + (destination == null ? "destination" : makeSpeakableString(destination.getDescriptionTitle()))
				                     + ", starting from " + sFirstStreet;
				// Main.instance is used because no context is passed in.
				speak(Main.instance, openingText, true);
			}

			// Starts at 1 because street 0 is where the drive begins; one TurnDirection is built
			// per later street, then one more for the destination.
			for (int i = 1; i < streets.length(); i++) {
				TurnDirection dir = new TurnDirection(streets, i, route);
				dir.addToLists(directions, speakingDirections);
			}
			TurnDirection finish = new TurnDirection(streets,
				destination == null ? "destination" : destination.getDescriptionTitle(), route);
			finish.addToLists(directions, speakingDirections);
		} catch (JSONException ex) {
			return;
		}
	}

	public static String makeSpeakableStreet(String prefix, String infix, String suffix, String travelDir) {
		StringBuilder street = new StringBuilder();
		if (prefix != null)
			street.append(prefix).append(" ");
		if (infix != null)
			street.append(infix).append(" ");
		if (suffix != null)
			street.append(suffix).append(" ");
		if (travelDir != null)
			street.append(travelDir);
		return makeSpeakableString(street.toString());
	}

	/**
	 * Example: "W 5th St" gives "w", which becomes west because the next token is not a street
	 * type; "5th" becomes fifth; "st" becomes street.
	 */
	public static String makeSpeakableString(String string) {
		if (string == null)
			return "";
		String[] tokens = string.split("[ -]");
		int ntokens = tokens.length;
		// Input made only of spaces and hyphens splits into no tokens.
		if (ntokens == 0)
			return "";
		StringBuilder speakable = new StringBuilder();
		// Tokens are matched lowercased and without commas or periods, but the original token is
		// appended when no rewrite applies, so unknown words keep their case.
		String cur = tokens[0].replaceAll("[,.]", "").toLowerCase();
		String next;
		// cur and next slide along together so each token sees its normalized successor; every
		// token, the last included, is followed by a space.
		for (int i = 0; i < ntokens; i++, cur = next) {
			if (i + 1 < ntokens)
				next = tokens[i + 1].replaceAll("[,.]", "").toLowerCase();
			else next = null;
			String speakableToken = makeSpeakableToken(cur, next);
			if (speakableToken == null)
				speakable.append(tokens[i]).append(" ");
			else
				speakable.append(speakableToken).append(" ");
		}
		return speakable.toString();
	}

	public static String makeSpeakableDistance(double m) {
		// Meters become statute miles and fall into buckets, with anything under 0.45 mi, zero
		// included, spoken as a quarter mile. Above 1.9 mi the count rounds up from .8: 5000 m is
		// 3.11 mi, and (int)(3.31) gives "3 miles".
		double mi = m / 1609.344;
		if (mi < 0.45)
			return "a quarter mile";
		if (mi < 0.70)
			return "half a mile";
		if (mi < 0.95)
			return "3 quarters of a mile";
		if (mi < 1.40)
			return "1 mile";
		if (mi < 1.90)
			return "1 and a half miles";
		else {
			int nmi = (int)(mi + 0.2);
			return String.valueOf(nmi) + " miles";
		}
	}

	/**
	 * Rewrites one normalized token. Returns "" for an empty token and null to keep the original;
	 * next is the following token, or null at the end.
	 */
	private static String makeSpeakableToken(String cur, String next) {
		if (cur == null || cur.equals(""))
			return "";
		boolean ordinal = false;
		String prefix = cur;
		// A trailing st, nd, rd or th marks an ordinal and is stripped before the digit test.
		// "42nd" tests "42", while a bare "st" leaves an empty prefix and falls through to the
		// street types.
		if (prefix.endsWith("st") || prefix.endsWith("nd") || prefix.endsWith("rd") || prefix.endsWith("th")) {
			ordinal = true;
			prefix = cur.substring(0, cur.length() - 2);
		}
		if (prefix.matches("\\d+")) {
			int num = Integer.parseInt(prefix);
			StringBuilder spacedNumber;
			// The length check includes the suffix, so "7" and "12" come back unchanged, as does
			// any token over five characters.
			if (cur.length() <= 2 || cur.length() > 5) {
				return cur;
			} else {
				int d5, d4, d3, d2, d1;
				d5 = num / 10000;
				d4 = (num / 1000) % 10;
				d3 = (num / 100) % 10;
				d2 = (num / 10) % 10;
				d1 = num % 10;
				spacedNumber = new StringBuilder(100);
				// Larger numbers are read in digit pairs: "1500" becomes "15 hundred", "2000"
				// becomes "2 thousand", and "105" becomes "1 oh 5".
				if (num > 9999) {
					if (d4 <= 0 && d3 != 0)
						spacedNumber.append(d5).append(" oh");
					else
						spacedNumber.append(d5).append(d4);
					if (d3 > 0) {
						spacedNumber.append(" ").append(d3);
						if (d2 == 0 && d1 == 0)
							spacedNumber.append(" hundred");
					}
					else if (d4 > 0 && d2 > 0)
						spacedNumber.append(" oh");
					else
						spacedNumber.append(" thousand");
				} else if (num > 999) {
					if (d3 <= 0 && d2 <= 0)
						spacedNumber.append(d4).append(" thousand");
					else {
						spacedNumber.append(d4).append(d3);
						if (d2 == 0 && d1 == 0)
							spacedNumber.append(" hundred");
					}
				} else if (num > 99) {
					spacedNumber.append(d3);
					if (d2 == 0 && d1 == 0)
						spacedNumber.append(" hundred");
				}
				if (ordinal) {
					// Ordinals are spoken as round tens plus an ordinal ones word: "42nd" gives "
					// 40 second" and "1st" gives " first". The teens return early with their own
					// words.
					if (d2 >= 2) {
						spacedNumber.append(" ").append(d2).append("0");
					} else {
						if (d2 == 1) {
							switch (d1) {
							case 0:
								spacedNumber.append(" tenth");
								break;
							case 1:
								spacedNumber.append(" eleventh");
								break;
							case 2:
								spacedNumber.append(" twelfth");
								break;
							case 3:
								spacedNumber.append(" thirteenth");
								break;
							case 4:
								spacedNumber.append(" fourteenth");
								break;
							case 5:
								spacedNumber.append(" fifteenth");
								break;
							case 6:
								spacedNumber.append(" sixteenth");
								break;
							case 7:
								spacedNumber.append(" seventeenth");
								break;
							case 8:
								spacedNumber.append(" eighteenth");
								break;
							case 9:
								spacedNumber.append(" nineteenth");
								break;
							}
							return spacedNumber.toString();
						} else if (d1 == 0) {
							spacedNumber.append("th");
							return spacedNumber.toString();
						}
					}
					switch (d1) {
					case 0:
						spacedNumber.append(" eth");
						break;
					case 1:
						spacedNumber.append(" first");
						break;
					case 2:
						spacedNumber.append(" second");
						break;
					case 3:
						spacedNumber.append(" third");
						break;
					case 4:
						spacedNumber.append(" fourth");
						break;
					case 5:
						spacedNumber.append(" fifth");
						break;
					case 6:
						spacedNumber.append(" sixth");
						break;
					case 7:
						spacedNumber.append(" seventh");
						break;
					case 8:
						spacedNumber.append(" eighth");
						break;
					case 9:
						spacedNumber.append(" ninth");
						break;
					}
				} else {
					// Non-ordinal tail, e.g. "123" gives "1 23".
					if (d2 > 0)
						spacedNumber.append(" ").append(d2).append(d1);
					else if (d3 > 0 && d1 > 0)
						spacedNumber.append(" oh ").append(d1);
					else if (d1 > 0)
						spacedNumber.append(" ").append(d1);
				}
			}
			cur = spacedNumber.toString();
		} else {
			if (cur.equals("ne")) cur = "northeast";
			else if (cur.equals("se")) cur = "southeast";
			else if (cur.equals("sw")) cur = "southwest";
			else if (cur.equals("nw")) cur = "northwest";
			else if (cur.equals("n")) {
				// A single-letter direction followed by a street type is kept as written, so "N
				// St" reads "N street" rather than "north street".
				if (next == null || makeSpeakableStreetType(next) == null) cur = "north";
				else cur = null;
			} else if (cur.equals("e")) {
				if (next == null || makeSpeakableStreetType(next) == null) cur = "east";
				else cur = null;
			} else if (cur.equals("s")) {
				if (next == null || makeSpeakableStreetType(next) == null) cur = "south";
				else cur = null;
			} else if (cur.equals("w")) {
				if (next == null || makeSpeakableStreetType(next) == null) cur = "west";
				else cur = null;
			} else cur = makeSpeakableStreetType(cur);
		}
		return cur;
	}
	/**
	 * Maps a lowercase abbreviation to its spoken street type, or null when it is not one. It both
	 * rewrites tokens and tests whether a direction letter precedes a street type.
	 */
	private static String makeSpeakableStreetType(String cur) {
		cur = cur.equals("aly") ? "alley"
		    : cur.equals("anx") ? "annex"
		    : cur.equals("ave") ? "avenue"
		    : cur.equals("blvd") ? "boulevard"
		    : cur.equals("brg") ? "bridge"
		    : cur.equals("byp") ? "bypass"
		    : cur.equals("cir") ? "circle"
		    : cur.equals("crst") ? "crest"
		    : cur.equals("ct") ? "court"
		    : cur.equals("cv") ? "cove"
		    : cur.equals("dr") ? "drive"
		    : cur.equals("expy") ? "expressway"
		    : cur.equals("frtg") ? "frontage road"
		    : cur.equals("fwy") ? "freeway"
		    : cur.equals("holw") ? "hollow"
		    : cur.equals("hwy") ? "highway"
		    : cur.equals("ln") ? "lane"
		    : cur.equals("lp") ? "loop"
		    : cur.equals("pkwy") ? "parkway"
		    : cur.equals("pl") ? "place"
		    : cur.equals("plz") ? "plaza"
		    : cur.equals("pt") ? "point"
		    : cur.equals("rd") ? "road"
		    : cur.equals("rdg") ? "ridge"
		    : cur.equals("sq") ? "square"
		    : cur.equals("st") ? "street"
		    : cur.equals("ter") ? "terrace"
		    : cur.equals("tpke") ? "turnpike"
		    : cur.equals("trl") ? "trail"
		    : cur.equals("via") ? "viaduct"
		    : cur.equals("vw") ? "view"
		    : null;
		return cur;
	}
}
