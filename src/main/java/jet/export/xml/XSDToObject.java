package jet.export.xml;

import java.io.InputStream;

import jet.controls.JetObject;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;

/**
 * Reads a catalog saved in its schema form (".csd"). The file holds the catalog as the XML form
 * that ObjectToXML writes, so the XML reader builds the object tree.
 */
public class XSDToObject {

	public static JetObject toObject(String srcfile) throws ReadFailureException, LoadXSDException {
		// A file path takes the ordinary XML reader, since the file holds the same XML form.
		return XMLToObject.toObject(srcfile);
	}

	public static JetObject toObject(InputStream ins) throws ReadFailureException, LoadXSDException {
		// A stream states its kind explicitly, as catalog XML.
		return XMLToObject.toObject(ins, LoaderNoCache.INPUTSTREAM_CATXML);
	}
}
