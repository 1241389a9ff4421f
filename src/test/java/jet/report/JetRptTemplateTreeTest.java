/*
 * Checks report objects in two ways. Within a report set, added fields get distinct instance
 * names, find their report, and are copied apart by deepDup. Every public, concrete JetObject
 * class compiled under jet.report, outside its xls folder, must be buildable by its public
 * no-argument constructor.
 */
package jet.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import jet.controls.JetObject;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;

import org.junit.Test;

public class JetRptTemplateTreeTest {

	/** Fields in a report of a report set get their own instance names, find their report, and a deep copy is apart from the original. */
	@Test
	public void reportTreeNamesFindsAndCopiesItsObjects() {
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		BasicComponentLogic bl = ObjectLogicFactory.getBasicComponentLogic();
		JetRptReportSet set = logic.createReportSet(null);
		JetRptReport rpt = logic.addReport(set, logic.createReport());
		JetRptTextField a = new JetRptTextField(), b = new JetRptTextField();
		a.text.set("Total");
		bl.add(rpt.getRptBody(), a);
		bl.add(rpt.getRptBody(), b);

		assertTrue(a.getInstName() != null && !a.getInstName().equals(b.getInstName()));
		assertSame(rpt, JetRptReportPanel.getReportPanel(a));

		JetRptReport copy = (JetRptReport) rpt.deepDup();
		// The copy's field is found by the original's index, which relies on deepDup keeping the
		// children's order.
		JetRptTextField a2 = (JetRptTextField) copy.getRptBody().getChildren().get(rpt.getRptBody().getChildren().indexOf(a));
		assertNotSame(a, a2);
		assertEquals("Total", a2.text.get());
		a2.text.set("Sum");
		assertEquals("Total", a.text.get());
		assertSame(copy, JetRptReportPanel.getReportPanel(a2));
	}

	/** The reader makes every template object by its public constructor without arguments. */
	@Test
	public void everyTemplateObjectCanBeMadeByTheReader() throws Exception {
		// The classes' code source location is used as the root directory of the compiled class
		// files.
		File root = new File(JetRptReportPanel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List failed = new ArrayList();
		int made = scan(new File(root, "jet/report"), "jet.report", failed);
		assertEquals(failed.toString(), 0, failed.size());
		// Requiring more than 150 classes stops the test from passing with no failures when the
		// scan found nothing.
		assertTrue("classes found: " + made, made > 150);
	}

	/**
	 * Walks dir recursively, building each class name from the folder path; it returns how many
	 * objects were made and adds one entry per failing class to failed.
	 */
	private static int scan(File dir, String pkg, List failed) {
		int made = 0;
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isDirectory()) {
				if (!name.equals("xls"))
					made += scan(files[i], pkg + "." + name, failed);
				continue;
			}
			// Nested classes, whose file names hold $, are skipped along with files that are not
			// class files.
			if (!name.endsWith(".class") || name.indexOf('$') >= 0)
				continue;
			String cls = pkg + "." + name.substring(0, name.length() - 6);
			try {
				Class c = Class.forName(cls);
				if (!JetObject.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())
						|| !Modifier.isPublic(c.getModifiers()))
					continue;
				c.getConstructor(new Class[0]).newInstance(new Object[0]);
				made++;
			} catch (Throwable t) {
				failed.add(cls + ": " + t);
			}
		}
		return made;
	}
}
