package jet.dataengine.api.datasource.xml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jet.dataengine.api.DSException;

/**
 * Gives the model creator for a source: SOAP info is read by the SOAP creator, an XSD location by
 * the schema creator and an XML location or text by the instance creator. The creators are loaded
 * by name, so this API does not depend on the engine classes.
 */
public class ModelCreatorFactory {
	private static final String SOAP_CREATOR = "jet.dataengine.xml.SOAPCreator";
	private static final String XSD_CREATOR = "jet.dataengine.xml.XSDCreator";
	private static final String XML_CREATOR = "jet.dataengine.xml.XMLCreator";

	public static ModelCreator create(XMLModelSource source) throws DSException {
		String className;
		// SOAP info is checked first and wins over any URI info the source also holds.
		if (source.getSOAPInfo() != null)
			className = SOAP_CREATOR;
		else if (source.getURIInfo() != null && source.getURIInfo().getType() == SchemaURIInfo.XSD)
			className = XSD_CREATOR;
		else if (source.getURIInfo() != null && source.getURIInfo().getType() == SchemaURIInfo.XML)
			className = XML_CREATOR;
		else
			throw new DSException(4101, new Object[] { null });
		try {
			Constructor ctor = Class.forName(className).getDeclaredConstructor(new Class[] { XMLModelSource.class });
			// The creator's constructor need not be public.
			ctor.setAccessible(true);
			return (ModelCreator) ctor.newInstance(new Object[] { source });
		} catch (InvocationTargetException e) {
			// A DSException thrown by the creator is passed on as it is, keeping its message key
			// and values.
			if (e.getCause() instanceof DSException)
				throw (DSException) e.getCause();
			throw new DSException(e.getCause().getMessage(), e.getCause());
		} catch (Exception e) {
			throw new DSException(e.getMessage(), e);
		}
	}
}
