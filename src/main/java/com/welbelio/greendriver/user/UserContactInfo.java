/*
 * Holds a type code, a text value and a checked flag. The validity checks test the value against
 * the platform's email pattern or a digits-only rule. Equality and hashing use only type and
 * value, so two entries that differ only in checked are equal.
 */
package com.welbelio.greendriver.user;

import android.util.Patterns;

/**
 * One address or number where the user can be notified, as listed in the notification request.
 */
public class UserContactInfo {
	public static final int EMAIL = 0;
	public static final int PHONE_NUMBER = 1;
	public static final int ADD_OTHER = 2;
	public static final int NEW_INFO = 3;

	private int type;
	private String value;
	private boolean checked;

	public UserContactInfo(int type, String value, boolean checked) {
		this.type = type;
		this.value = value;
		this.checked = checked;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isValidEmail() {
		return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
	}

	/** Digits only, 10 or 11 of them. */
	public boolean isValidPhoneNumber() {
		// Spaces, dashes, brackets or a leading plus fail. For example, 5415550100 passes and
		// 541-555-0100 does not.
		return value != null && value.matches("\\d{10,11}");
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof UserContactInfo)) {
			return false;
		}
		UserContactInfo o = (UserContactInfo) other;
		return type == o.type && (value == null ? o.value == null : value.equals(o.value));
	}

	@Override
	public int hashCode() {
		// Leaves checked out, as equals does, so toggling an entry does not change its hash.
		return type * 31 + (value == null ? 0 : value.hashCode());
	}
}
