package com.mirevo.util.gmap.api;

/** Finds where places are, for the markers of maps. */
public interface GeoProxy {
	/** @return the point of the place, null if it is not known */
	public LatLng getLocation(String location);

	/** frees what the proxy holds */
	public void destroy();
}
