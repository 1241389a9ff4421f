package com.mirevo.util.gmap.impl;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mirevo.util.gmap.api.GeoProxy;
import com.mirevo.util.gmap.api.LatLng;

/**
 * Finds places in the geographic data file of a map (an XML file of the GIS folder): every
 * element with the attributes name, lat and lng is a place; names are matched in any case. A
 * place the file does not have would be asked of an online geocoding service; no such service
 * can be reached from here, so the service part is a stand-in that knows no place.
 */
public class GeoProxyImpl implements GeoProxy {
	private Hashtable places = new Hashtable();
	private boolean cache;

	/**
	 * @param file the geographic data file; a missing file has no places
	 * @param service the address of the online geocoding service, null for none
	 * @param cache whether a place once found is kept for the next lookups
	 * @throws URISyntaxException when the address of the service is not a URI
	 * @throws UnknownHostException when the address of the service has no host
	 */
	public GeoProxyImpl(File file, String service, boolean cache) throws UnknownHostException, URISyntaxException {
		this.cache = cache;
		// A service address that parses but names no host, such as "geocode", is refused as an
		// unknown host.
		if (service != null && new URI(service).getHost() == null)
			throw new UnknownHostException(service);
		if (file != null && file.isFile()) {
			try {
				// "*" gives every element at any depth, so places may sit anywhere in the file.
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("*");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					// A later element with the same name, in any case, replaces an earlier one.
					if (e.hasAttribute("name") && e.hasAttribute("lat") && e.hasAttribute("lng"))
						places.put(key(e.getAttribute("name")), new LatLng(Float.parseFloat(e.getAttribute("lat").trim()), Float.parseFloat(e
								.getAttribute("lng").trim())));
				}
			} catch (Exception e) {
				// One bad lat or lng fails the whole file. The cause is kept only in the message.
				throw new IllegalArgumentException("can not read the geographic data " + file + ": " + e);
			}
		}
	}

	public LatLng getLocation(String location) {
		if (location == null)
			return null;
		LatLng l = (LatLng) places.get(key(location));
		if (l == null) {
			l = askService(location);
			// Without caching, every miss asks the service again; places from the file are kept
			// either way.
			if (l != null && cache)
				places.put(key(location), l);
		}
		return l;
	}

	/** the online geocoding service: a stand-in, no service can be reached */
	private LatLng askService(String location) {
		return null;
	}

	public void destroy() {
		// After destroy, even the file's places are gone.
		places.clear();
	}

	private static String key(String name) {
		// " paris " and "Paris" both become the key "PARIS".
		return name.trim().toUpperCase();
	}
}
