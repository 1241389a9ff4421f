package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.report.JRObjectTemplate;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import org.junit.Test;

public class SectionObjectActionTest {

	@Test
	public void aNewSectionHasItsHeaderDetailAndFooterAndTheWidthOfTheWidest() {
		SectionObjectAction create = new SectionObjectAction();
		create.prepareToCreate(true, true, true);
		create.doAtomicAction();
		JetRptSectionObject section = (JetRptSectionObject) create.getCreation();
		// the header and footer stand in the section, the detail in its page panel
		Vector children = section.getChildren();
		assertTrue(children.get(0) instanceof JetRptSectionHeader);
		assertTrue(children.lastElement() instanceof JetRptSectionFooter);
		// the sections in layout order take in the header and footer of the section itself
		Vector panels = section.getSections();
		assertEquals(3, panels.size());
		assertTrue(panels.get(0) instanceof JetRptSectionHeader);
		assertTrue(panels.get(1) instanceof JetRptDetailPanel);
		assertTrue(panels.get(2) instanceof JetRptSectionFooter);
		int widest = 0;
		for (int i = 0; i < panels.size(); i++)
			widest = Math.max(widest, ((JRObjectTemplate) panels.get(i)).width.getUnit());
		assertEquals(widest, section.width.getUnit());
	}
}
