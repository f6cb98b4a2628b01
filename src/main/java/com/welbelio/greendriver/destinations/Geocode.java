package com.welbelio.greendriver.destinations;

import com.welbelio.greendriver.routing.croute.Coord;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place found by the geocode server, or a contact still to be geocoded. toString writes the
 * form that Geocode(String) reads back, which is how history and the last destination are stored.
 */
public class Geocode implements Serializable {
	private static final long serialVersionUID = 1L;

	private Coord coordinate;
	private String name;
	private String address;
	private String fullDescription;
	private String segmentId;
	private String requestDescription;
	private boolean isContact;
	private boolean badGeocode;
	// Contacts are not serializable; a contact entry is geocoded before it travels anywhere.
	private transient Contact contact;

	public Geocode(Coord coordinate, String name, String address, String fullDescription, String segmentId) {
		this.coordinate = coordinate;
		this.name = name;
		this.address = address;
		this.fullDescription = fullDescription;
		this.segmentId = segmentId;
	}

	/** Reads what toString wrote; anything else gives a bad geocode. */
	public Geocode(String stored) {
		try {
			JSONObject json = new JSONObject(stored);
			coordinate = new Coord(json.getDouble("lat"), json.getDouble("lon"));
			name = json.getString("name");
			address = json.getString("address");
			fullDescription = json.getString("description");
			segmentId = json.has("segmentid") ? json.getString("segmentid") : null;
			requestDescription = json.has("request_desc") ? json.getString("request_desc") : null;
		} catch (JSONException e) {
			badGeocode = true;
		}
	}

	public Coord getCoordinate() {
		return coordinate;
	}

	public String getDescriptionTitle() {
		return name;
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public String getSegmentId() {
		return segmentId;
	}

	public String getRequestDescription() {
		return requestDescription;
	}

	public void setRequestDescription(String requestDescription) {
		this.requestDescription = requestDescription;
	}

	public boolean isContact() {
		return isContact;
	}

	public void setContact(boolean isContact) {
		this.isContact = isContact;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public boolean isBadGeocode() {
		return badGeocode;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			if (coordinate != null) {
				json.put("lat", coordinate.lat());
				json.put("lon", coordinate.lon());
			}
			json.put("name", name);
			json.put("address", address);
			json.put("description", fullDescription);
			json.put("segmentid", segmentId);
			json.put("request_desc", requestDescription);
		} catch (JSONException e) {
			// a coordinate that is not a number is left out, and the string reads back as bad
		}
		return json.toString();
	}

	/** The same place: same coordinate, description and kind, whatever was typed to find it. */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Geocode)) {
			return false;
		}
		Geocode o = (Geocode) other;
		return isContact == o.isContact
				&& (coordinate == null ? o.coordinate == null : coordinate.equals(o.coordinate))
				&& (fullDescription == null ? o.fullDescription == null : fullDescription.equals(o.fullDescription));
	}

	@Override
	public int hashCode() {
		return fullDescription == null ? 0 : fullDescription.hashCode();
	}
}
