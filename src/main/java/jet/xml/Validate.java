package jet.xml;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Checks an XML file against its XML schema when it is made; what does not match the schema is
 * logged as an error, the file stays as it is.
 */
public class Validate {
	/**
	 * @param xmlPath the XML file
	 * @param schemaLocation the schema file, null for none: then nothing is checked
	 * @throws IOException if a file can not be read
	 */
	public Validate(String xmlPath, String schemaLocation) throws IOException {
		if (schemaLocation == null)
			return;
		try {
			// A Validator with no error handler throws at the first error and ignores warnings, so
			// only the first mismatch is logged. A schema that cannot be parsed is also logged
			// here.
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(schemaLocation)).newValidator().validate(new StreamSource(new File(xmlPath)));
		} catch (SAXException e) {
			if (JRLog.isError(2))
				JRLog.error(2, "The XML file " + xmlPath + " does not match the schema " + schemaLocation + ": " + e.getMessage());
		}
	}
}
