package jet.export.style;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import guitools.toolkit.Unit;

import jet.ReportEnv;
import jet.controls.JetColor;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.export.xml.XSSerializer;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSSimpleElement;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;

/**
 * Saves the style groups of a catalog as StyleLoader reads them: the tree of the groups in the
 * catalog's "_stl.xml" file, and each group as a schema of its own ("name_stl.xsd" in the style
 * folder) whose notation is STYLE_GROUP_NOTATION, whose top-level attributes GroupName and Description hold the
 * group's, and whose complex types are its styles: a StyleType and a Description attribute and a
 * simple element for each property, its value the default.
 */
public class StyleToXSD
{
	/** the notation of the schema of a style group */
	public static final String STYLE_GROUP_NOTATION = "StyleGroupToXSD";

	/**
	 * @param root the root of the style groups
	 * @param fileName the catalog file, which names the "_stl.xml" file of the tree
	 */
	public StyleToXSD(JetUStyleGroup root, String fileName) throws IOException
	{
		String dir = ReportEnv.stylePath;
		if (dir == null)
		{
			File parent = new File(fileName).getAbsoluteFile().getParentFile();
			dir = parent == null ? "" : parent.getPath() + File.separator;
		}
		StringBuffer tree = new StringBuffer();
		tree.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<StyleGroups>");
		writeGroups(root, dir, tree);
		tree.append("</StyleGroups>\n");
		Writer w = new OutputStreamWriter(new FileOutputStream(fileName + "_stl.xml"), "UTF-8");
		try
		{
			w.write(tree.toString());
		}
		finally
		{
			w.close();
		}
	}

	private void writeGroups(JetUStyleGroup group, String dir, StringBuffer tree) throws IOException
	{
		Vector children = group.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			if (!(children.elementAt(i) instanceof JetUStyleGroup))
				continue;
			JetUStyleGroup g = (JetUStyleGroup) children.elementAt(i);
			tree.append("<StyleGroup ").append(SchemaSymbols.ATT_NAME).append("=\"").append(escape(g.getName())).append("\">");
			writeGroup(g, new File(dir, g.getFileName(g.getName())));
			writeGroups(g, dir, tree);
			tree.append("</StyleGroup>");
		}
	}

	private static String escape(String s)
	{
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
	}

	/** writes the schema of the group's styles */
	private void writeGroup(JetUStyleGroup group, File file) throws IOException
	{
		XSSerializer schema = new XSSerializer(STYLE_GROUP_NOTATION);
		schema.attributes.put("GroupName", new XSAttribute("GroupName", "string", group.getName()));
		String desc = group.nameToProperty("Description").toString();
		schema.attributes.put("Description", new XSAttribute("Description", "string", desc));
		Vector children = group.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			if (!(children.elementAt(i) instanceof JetUStyleNode))
				continue;
			JetUStyleNode node = (JetUStyleNode) children.elementAt(i);
			XSComplexType ct = schema.createComplexType(node.getName());
			if (ct == null)
				continue;
			ct.setAttribute(new XSAttribute("StyleType", "string", node.getType()));
			ct.setAttribute(new XSAttribute("Description", "string", node.nameToProperty("Description").toString()));
			JetObject style = node.getStyle();
			Hashtable props = style.getProperties();
			Object[] names = XSSerializer.sortPropKey(props, true);
			for (int k = 0; k < names.length; k++)
			{
				JetProperty prop = (JetProperty) props.get(names[k]);
				ct.addSimpleElement(new XSSimpleElement((String) names[k], "string", valueOf(prop)));
			}
		}
		OutputStream out = new FileOutputStream(file);
		try
		{
			schema.write(out, "UTF-8");
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * The value of the property as StyleLoader sets it back: a colour as 0x and its RGB in hex
	 * ("Transparent" for none), a number in inches, a list as its separator, item count,
	 * separator and items separated so, anything else as its text.
	 */
	static String valueOf(JetProperty prop)
	{
		switch (prop.getPropType())
		{
			case 2:
			{
				Color c = ((JetColor) prop).get();
				return c == null ? "Transparent" : "0x" + Integer.toHexString(0x1000000 | (c.getRGB() & 0xffffff)).substring(1);
			}
			case 4:
				if (prop instanceof JetUnitNumber)
					return String.valueOf(Unit.convertUnitToInch(((JetUnitNumber) prop).get()));
				return prop.toString();
			case 9:
			{
				String s = prop.toString();
				if (s == null || s.length() == 0)
					return "";
				int n = 1;
				for (int i = 0; i < s.length(); i++)
					if (s.charAt(i) == '\u0007')
						n++;
				return "|" + n + "|" + s.replace('\u0007', '|');
			}
			default:
				return prop.toString();
		}
	}
}
