package com.mirevo.util.gmap.api;

/** A point of the earth: latitude and longitude in degrees. */
public class LatLng {
	/**
	 * Floats hold about seven significant digits, so 48.858844 keeps roughly five decimals.
	 */
	private float latitude;
	private float longitude;

	public LatLng(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public float getLatiude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}
}
