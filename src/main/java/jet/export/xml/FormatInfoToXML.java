package jet.export.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jet.reportLogic.objectInfo.AreaInfo;
import jet.reportLogic.objectInfo.MapInfo;
import jet.reportLogic.objectInfo.PropertiesInfo;
import jet.xml.XMLWriter;
import jet.jetc.WriteFailureException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the format information of a map as XMLToFormatInfo reads it: a "Map" element (type 1,
 * a formatted information, with the document's version) holding an element for each property
 * (its value quoted when the property is changed by another) and an "Area" element for each of
 * its areas, written the same way.
 */
public class FormatInfoToXML extends FormatOutputCtrl
{
	private Document document;

	public void storeTo(MapInfo info, String path) throws WriteFailureException, LoadXSDException
	{
		try
		{
			// A new document on every call; toElement builds its nodes from this field.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new WriteFailureException(200063, e);
		}
		// Written as a formatted information element (type 1), carrying the newest version the
		// readers accept.
		Element root = toElement("Map", info);
		root.setAttribute("version", supportedVersion);
		document.appendChild(root);
		List areas = info.getAreaInfos();
		// A map without area infos gets no Area elements.
		for (int i = 0; areas != null && i < areas.size(); i++)
			root.appendChild(toElement("Area", (AreaInfo) areas.get(i)));
		File f = new File(path);
		try
		{
			// The file is always UTF-8, whatever encoding a report document uses.
			Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			try
			{
				XMLWriter writer = new XMLWriter();
				writer.setOutput(w);
				writer.setCanonical(true);
				writer.writeNode(document);
			}
			finally
			{
				w.close();
			}
		}
		catch (IOException e)
		{
			// Failures in writing and in closing both surface as this error, carrying the file's
			// absolute path.
			throw new WriteFailureException(200064, new String[] {f.getAbsolutePath()}, e);
		}
	}

	private Element toElement(String name, PropertiesInfo info)
	{
		Element e = document.createElement(name);
		e.setAttribute("type", "1");
		Object[] names = info.getProperties().keySet().toArray();
		// Names are sorted so the same properties always give the same element order.
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			String prop = (String) names[i];
			String value = info.getPropertyVal(prop);
			// A value changed by another property is quoted, so the reader can tell it from a
			// plain value.
			if (info.isPropertyChangeBy(prop))
				value = "\"" + value + "\"";
			Element p = document.createElement(prop);
			p.appendChild(document.createTextNode(value));
			e.appendChild(p);
		}
		return e;
	}
}
