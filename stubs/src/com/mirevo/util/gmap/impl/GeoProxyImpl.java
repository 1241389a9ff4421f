package com.mirevo.util.gmap.impl;

import com.mirevo.util.gmap.api.GeoProxy;
import com.mirevo.util.gmap.api.LatLng;

import java.io.File;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

/**
 * STAND-IN for the geocoding proxy, whose online map service is not available. It knows no
 * place: every location is unknown, so the map markers are placed at 0, 0 and logged.
 */
public class GeoProxyImpl implements GeoProxy {
	/**
	 * @param geoData the file of geographic data the proxy would keep its results in
	 * @param proxyHost the host to reach the service through, null for none
	 * @param cache whether results would be kept
	 */
	public GeoProxyImpl(File geoData, String proxyHost, boolean cache) throws UnknownHostException, URISyntaxException {
	}

	public LatLng getLocation(String location) {
		return null;
	}

	public void destroy() {
	}
}
