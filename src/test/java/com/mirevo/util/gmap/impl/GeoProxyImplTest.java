/*
 * Writes a places file with one top-level place and one nested place, and checks that GeoProxyImpl
 * finds coordinates by name at any depth, trimming the name and ignoring its case. An unknown
 * name, a destroyed proxy and an unreadable file each give null.
 */
package com.mirevo.util.gmap.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import com.mirevo.util.gmap.api.GeoProxy;
import com.mirevo.util.gmap.api.LatLng;

/** the places of a map's geographic data file */
public class GeoProxyImplTest {
	@Test
	public void placesAreFoundByNameInAnyCase() throws Exception {
		File f = File.createTempFile("geo", ".xml");
		FileWriter w = new FileWriter(f);
		w.write("<places><place name=\"Paris\" lat=\"48.85\" lng=\"2.35\"/><group><place name=\"Lima\" lat=\"-12.05\" lng=\"-77.04\"/></group></places>");
		w.close();
		GeoProxy p = new GeoProxyImpl(f, null, true);
		LatLng l = p.getLocation(" lima ");
		assertEquals(-12.05f, l.getLatiude(), 0);
		assertEquals(2.35f, p.getLocation("PARIS").getLongitude(), 0);
		assertNull(p.getLocation("Atlantis"));
		p.destroy();
		assertNull(p.getLocation("Paris"));
		assertNull(new GeoProxyImpl(new File("/no/such/geo.xml"), null, true).getLocation("Paris"));
	}
}
