package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jet.bean.ReportFixture;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportset.JetRptReportSet;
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
		// the sections in layout order take in the header and footer of the section itself, and
		// the page header and footer its page always holds
		Vector panels = section.getSections();
		assertEquals(5, panels.size());
		assertTrue(panels.get(0) instanceof JetRptSectionHeader);
		assertTrue(panels.get(1) instanceof JetRptSectionPageHeader);
		assertTrue(panels.get(2) instanceof JetRptDetailPanel);
		assertTrue(panels.get(3) instanceof JetRptSectionPageFooter);
		assertTrue(panels.get(4) instanceof JetRptSectionFooter);
		int widest = 0;
		for (int i = 0; i < panels.size(); i++)
			widest = Math.max(widest, ((JRObjectTemplate) panels.get(i)).width.getUnit());
		assertEquals(widest, section.width.getUnit());
	}

	/** The group wizard's format of the banded object with its own info, the sort by ID descending set. */
	private static SectionObjectAction format(JetRptSectionObject section, SectionObjectInfo info) {
		info.setSortInfos(new Vector(Arrays.asList(new SortInfo("ID", 1))));
		SectionObjectAction format = new SectionObjectAction();
		format.prepareToFormatGroup(section, info);
		format.doAtomicAction();
		return format;
	}

	/**
	 * A format keeps the group and the fields of the data set, puts a group added to the info
	 * inside it around the detail, and sets the sort.
	 */
	@Test
	public void aFormatKeepsTheGroupAddsOneAndSorts() throws Exception {
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet set = ReportFixture.reportSet(ReportFixture.catalog("format", 2), none, none, "CITY");
		JetRptSectionObject section = ReportFixture.sectionObject(set);
		SectionObjectInfo info = SectionObjectInfo.getSectionObjectInfo(section);
		GroupInfo city = (GroupInfo) info.getGroupInfos().get(0);
		Object rows = city.getChildren().lastElement();
		assertTrue(rows instanceof DetailInfo);
		GroupInfo name = new GroupInfo("NAME", "NAME", 0);
		name.setActionStatus(1);
		city.getChildren().remove(rows);
		name.addChild(rows);
		city.addChild(name);
		format(section, info);

		Vector groups = section.getGroupPanels();
		assertEquals(2, groups.size());
		assertEquals("CITY", ((JetRptGroupPanel) groups.get(0)).groupBy.get());
		assertEquals("NAME", ((JetRptGroupPanel) groups.get(1)).groupBy.get());
		// the header's CITY and the detail's NAME and CITY
		assertEquals(3, ReportFixture.components(section, JetRptDBField.class).size());
		assertEquals("ID", section.sortBy.toUnitString());
		assertEquals("DESCENDING", section.sortOrder.toUnitString());
	}

	/** Undoing a format of a banded object that is not grouped gives back its page and its sort. */
	@Test(timeout = 20000)
	public void undoOfAFormatGivesTheBandedObjectBack() throws Exception {
		JetRptReportSet set = ReportFixture.reportSet(ReportFixture.catalog("formatundo", 2));
		JetRptSectionObject section = ReportFixture.sectionObject(set);
		Vector page = new Vector(section.getPage().getChildren());
		List fields = ReportFixture.components(section, JetRptDBField.class);
		String sort = section.sortBy.toUnitString();
		SectionObjectAction format = format(section, SectionObjectInfo.getSectionObjectInfo(section));
		assertEquals("ID", section.sortBy.toUnitString());

		format.undo();
		assertEquals(page, section.getPage().getChildren());
		assertEquals(fields, ReportFixture.components(section, JetRptDBField.class));
		assertEquals(sort, section.sortBy.toUnitString());
	}

	/**
	 * Undoing a format that adds a field before a field whose SQL type it changes takes the
	 * added field out and puts the replaced field back in its slot.
	 */
	@Test(timeout = 20000)
	public void undoOfAFormatThatAddsAndRetypesFieldsOfOnePanel() throws Exception {
		JetRptReportSet set = ReportFixture.reportSet(ReportFixture.catalog("formatretype", 2));
		JetRptSectionObject section = ReportFixture.sectionObject(set);
		SectionObjectInfo info = SectionObjectInfo.getSectionObjectInfo(section);
		Vector shown = ((DetailInfo) info.getChildren().get(0)).getDisplayInfos();
		DisplayFieldInfo id = new DisplayFieldInfo(null, "ID", "ID", null, 17280, 1440, 0, 0);
		id.setFieldType(10);
		id.setActionStatus(1);
		shown.insertElementAt(id, 0);
		DisplayFieldInfo city = (DisplayFieldInfo) shown.get(2);
		city.setActionStatus(2);
		city.setSqlType(java.sql.Types.INTEGER);
		JetRptDetailPanel detail = (JetRptDetailPanel) section.getSections().get(2);
		Vector fields = new Vector(detail.getChildren());
		SectionObjectAction format = format(section, info);
		assertEquals(3, detail.getChildren().size());
		assertTrue(detail.getChildren().get(2) != fields.get(1));

		format.undo();
		assertEquals(fields, detail.getChildren());
	}
}
