package jet.dataservice.impl;

import com.mirevo.api.objectmanager.CatalogKey;

import java.util.HashMap;
import java.util.Map;

import jet.dataengine.api.DSException;
import jet.universe.JetUUniverse;

/**
 * The catalogs registered with a data service, by their keys. A catalog registered again under an
 * equal key keeps the first registration.
 */
class CatalogContainer {

	private Map catalogs = new HashMap();

	/** Maps each registered key to itself, to give back the key first registered. */
	private Map keys = new HashMap();

	/**
	 * @return the key the catalog is known by: the given one, or an equal one registered before
	 */
	synchronized CatalogKey regist(CatalogKey catalogKey, JetUUniverse universe) {
		// The lookup goes through keys, not catalogs, so an equal key gets back the instance first
		// registered and callers share it.
		CatalogKey known = (CatalogKey) keys.get(catalogKey);
		if (known != null)
			return known;
		// keys and catalogs are changed together under the lock, so they always hold the same
		// keys.
		keys.put(catalogKey, catalogKey);
		catalogs.put(catalogKey, universe);
		return catalogKey;
	}

	synchronized void unregist(CatalogKey catalogKey) throws DSException {
		// Unregistering an unknown key, or the same key twice, throws.
		if (keys.remove(catalogKey) == null)
			throw new DSException("no catalog is registered under " + catalogKey);
		catalogs.remove(catalogKey);
	}

	synchronized JetUUniverse getCatalog(CatalogKey catalogKey) throws DSException {
		JetUUniverse universe = (JetUUniverse) catalogs.get(catalogKey);
		// An unknown key throws rather than giving null.
		if (universe == null)
			throw new DSException("no catalog is registered under " + catalogKey);
		return universe;
	}

	synchronized void clear() {
		keys.clear();
		catalogs.clear();
	}
}
