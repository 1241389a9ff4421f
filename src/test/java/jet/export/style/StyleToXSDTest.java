/*
 * Saves a style tree holding one group with StyleToXSD into a temporary style folder and inspects
 * what was written. The catalog's _stl.xml tree names the group. The group's own Blue_stl.xsd
 * schema, read back with XSSerializer, carries the group-name attribute and one complex type per
 * style, with its type and property values. ReportEnv.stylePath is a shared static and is restored
 * in finally.
 */
package jet.export.style;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import jet.ReportEnv;
import jet.export.xml.XSSerializer;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;

import org.junit.Test;

public class StyleToXSDTest {

	/** a saved style group is a schema of notation STYLE_GROUP_NOTATION holding the group's name and its styles' properties */
	@Test
	public void savesGroupsAsSchemas() throws Exception {
		File dir = Files.createTempDirectory("styles").toFile();
		String oldPath = ReportEnv.stylePath;
		ReportEnv.stylePath = dir.getPath() + File.separator;
		try {
			JetUStyleGroup root = new JetUStyleGroup("StyleGroups", "root");
			JetUStyleGroup group = new JetUStyleGroup("Blue", "blue styles");
			root.add(group);
			// any object with properties stands for the style
			JetUStyleGroup look = new JetUStyleGroup("Look", "a look");
			group.add(new JetUStyleNode(look, "Heading", "Label", "heading style"));
			String catalog = new File(dir, "Sample.cat").getPath();

			new StyleToXSD(root, catalog);

			// The tree file is the catalog path with _stl.xml appended, while each group's schema
			// is named after the group inside the style folder.
			String tree = new String(Files.readAllBytes(new File(catalog + "_stl.xml").toPath()), "UTF-8");
			assertTrue(tree.contains("<StyleGroup name=\"Blue\">"));
			XSSerializer s = XSSerializer.setExistXSFile(new File(dir, "Blue_stl.xsd").getPath(), false, true, false);
			assertEquals(StyleToXSD.STYLE_GROUP_NOTATION, s.getNotation());
			assertEquals("Blue", ((XSAttribute) s.attributes.get("GroupName")).getDefault());
			assertEquals(1, s.getStlKeys().size());
			XSComplexType heading = (XSComplexType) s.getStlKeys().get(0);
			assertEquals("Heading", heading.getName());
			assertEquals("Label", heading.getAttDefault("StyleType"));
			// GroupName here is a property of the Look group that serves as the style, so its
			// saved value is Look, not the enclosing group's Blue.
			assertEquals("Look", heading.getValue("GroupName"));
		} finally {
			ReportEnv.stylePath = oldPath;
		}
	}
}
