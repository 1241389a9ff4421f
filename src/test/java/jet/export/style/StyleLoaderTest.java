/*
 * Round-trips a style catalog. A root group holding one group with a text-field style is saved
 * with StyleToXSD under a temporary ReportEnv.stylePath. It is then read back with StyleLoader and
 * compared by name, type and one property value. The static stylePath is restored in finally so
 * that later tests see the old folder again.
 */
package jet.export.style;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import jet.ReportEnv;
import jet.controls.JetColor;
import jet.naming.ClassType;
import jet.report.JetRptTextField;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;

import org.junit.Test;

public class StyleLoaderTest {
	/** the style groups of a catalog are loaded back from the schemas they were saved as */
	@Test
	public void savedStyleGroupsLoadBack() throws Exception {
		File dir = Files.createTempDirectory("styles").toFile();
		String oldPath = ReportEnv.stylePath;
		ReportEnv.stylePath = dir.getPath() + File.separator;
		try {
			JetUStyleGroup root = new JetUStyleGroup("StyleGroups", "root");
			JetUStyleGroup group = new JetUStyleGroup("Green", "green styles");
			root.add(group);
			JetRptTextField field = new JetRptTextField();
			((JetColor) field.getPropertyByName("Foreground")).set(new Color(10, 20, 30));
			// The style type is the class tag of JetRptTextField, and the loaded node must report
			// the same tag.
			String type = ClassType.getClassTagByClassName(JetRptTextField.class.getName());
			group.add(new JetUStyleNode(field, "Heading", type, "heading style"));
			String catalog = new File(dir, "Sample.cat").getPath();
			new StyleToXSD(root, catalog);
			// loadedGroups is static and shared, so it is emptied here to make the loader read the
			// files just written.
			StyleLoader.loadedGroups.clear();

			JetUStyleGroup loaded = new StyleLoader(catalog).getRoot().getGroupByName("Green");

			assertEquals(1, loaded.getChildren().size());
			JetUStyleNode node = (JetUStyleNode) loaded.getChildren().get(0);
			assertEquals("Heading", node.getName());
			assertEquals(type, node.getType());
			// the properties of the style come back with the values saved
			assertEquals(new Color(10, 20, 30), node.getStyle().nameToProperty("Foreground").getObject());
		} finally {
			ReportEnv.stylePath = oldPath;
		}
	}
}
