package jet.export.excel.imp.xlsx;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The external addresses the links of a sheet open, each once, with the relationship id
 * ("rId" and its number from 1) the sheet's relationships part gives it.
 */
class URLs {
	private Vector urls = new Vector();
	private Hashtable ids = new Hashtable();

	/** @return the relationship id of the address, added when new */
	String add(String url) {
		// Adding the same address again returns its first id.
		String id = (String) ids.get(url);
		if (id == null) {
			urls.addElement(url);
			// The id is the address's place from 1, so the first address is "rId1".
			id = "rId" + urls.size();
			ids.put(url, id);
		}
		return id;
	}

	int getCount() {
		return urls.size();
	}

	String getURL(int i) {
		return (String) urls.elementAt(i);
	}

	String getId(int i) {
		return (String) ids.get(urls.elementAt(i));
	}
}
