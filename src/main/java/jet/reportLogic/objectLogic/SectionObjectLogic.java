/*
 * Declares the operations on a banded section object and its panels: group, detail, header and
 * footer panels, with parallel variants of the group and detail panels. It extends
 * DataContainerLogic, so an implementing class must also supply every method declared there. The
 * create methods return panels their signatures tie to no section object. Each add, insert and
 * remove method returns a JetRptSectionObject, and the add methods place the panel at an int
 * position. Info objects (SectionObjectInfo, GroupInfo, DetailInfo, DisplayFieldInfo) carry
 * descriptions both ways: some create methods take one, and the get...Info methods read one from
 * an existing object.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportset.DataSet;

/**
 * Logic of the banded sections: groups, headers, footers, details, filters and sorts.
 */
public interface SectionObjectLogic extends DataContainerLogic {

	JetRptSectionObject createSectionObject();

	JetRptSectionObject createSectionObject(SectionObjectInfo soi);

	JetRptDetailPanel createDetailPanel(DetailInfo di);

	JetRptField createField(DisplayFieldInfo dfi);

	/**
	 * Both maps are raw, so their keys and values are typed only as Object.
	 */
	void setPropertiesFromMap(JetRptObject jro, Map property, Map mark);

	JetRptGroupPanel createGroupPanel(GroupInfo gi, DataSet ds);

	void setSystemFieldStyle(JetRptGroupPanel group,DataSet dataSet);

	JetRptSectionObject removeSectionObject(JetRptObject jro);

	/**
	 * addGroupPanel and addDetailPanel each come in two pairs: one pair targets a
	 * JetRptSectionObject and the other a JetRptGroupPanel, and within each pair the second
	 * overload adds a boolean isCmd.
	 */
	JetRptSectionObject addGroupPanel( JetRptSectionObject jro, JetRptGroupPanel jgp, int pos);

	JetRptSectionObject addGroupPanel(JetRptSectionObject jro, JetRptGroupPanel jgp, int pos, boolean isCmd);

	/**
	 * There are two insertGroupPanel overloads: this one takes a group panel, the group panel to
	 * insert and an int type; the other takes a detail panel and a group panel.
	 */
	JetRptSectionObject insertGroupPanel( JetRptGroupPanel jp, JetRptGroupPanel ng, int type);

	JetRptSectionObject removeGroupPanel(JetRptGroupPanel jgp, boolean subReport);

	/**
	 * Both overloads return a raw Hashtable; one reads its input from a SectionObjectInfo, the
	 * other from an int trailSize.
	 */
	Hashtable getIndentSize(JetRptSectionObject jro, SectionObjectInfo soi);

	Hashtable getIndentSize(JetRptSectionObject jro, int trailSize);

	JetRptSectionObject addDetailPanel( JetRptGroupPanel jgp, JetRptDetailPanel jdp, int pos);

	JetRptSectionObject addDetailPanel( JetRptGroupPanel jgp, JetRptDetailPanel jdp, int pos, boolean isCmd);

	JetRptSectionObject removeDetailPanel(JetRptDetailPanel jdp);

	JetRptGroupPanel getGroupPanel(JetRptObject jro);

	JetRptDetailPanel getDetailPanel(JetRptObject jro);

	JetRptSectionObject addDetailPanel( JetRptSectionObject jso, JetRptDetailPanel jdp, int pos);

	JetRptSectionObject addDetailPanel( JetRptSectionObject jso, JetRptDetailPanel jdp, int pos, boolean isCmd);

	JetRptSectionObject addGroupPanel( JetRptGroupPanel phj, JetRptGroupPanel cgp, int pos);

	JetRptSectionObject addGroupPanel( JetRptGroupPanel phj, JetRptGroupPanel cgp, int pos, boolean isCmd);

	JetRptGroupPanel createGroupPanel();

	JetRptDetailPanel createDetailPanel();

	/**
	 * drillTo and drillToByValue each have one form that starts from a JetRptSystemField and
	 * another that starts from a JetRptGroupPanel; the ByValue forms add a String groupValue after
	 * gf and blName.
	 */
	JetRptSectionObject drillTo(JetRptSystemField jrf, String gf, String blName);

	JetRptSectionObject drillToByValue( JetRptSystemField jrf, String gf, String blName, String groupValue);

	JetRptSectionObject getSectionObject(JetRptObject jro);

	JetRptGroupPanel createGroupPanel(String strBLName, String strGroupBy, boolean doseCreateWithGroupName);

	/**
	 * pivotGroupPanel and pivotRptSection share one shape: a source, a destination and an int
	 * trailType.
	 */
	JetRptSectionObject pivotGroupPanel(JetRptGroupPanel src, JetRptGroupPanel dst, int trailType);

	JetRptSectionObject pivotRptSection(JetRptSection src, JetRptSection dst, int trailType);

	JetRptSectionObject insertGroupPanel(JetRptDetailPanel jop, JetRptGroupPanel ng);

	JetRptSectionObject drillTo(JetRptGroupPanel jgp, String gf, String blName);

	JetRptSectionObject addSectionHeader( JetRptSectionObject jo, JetRptSectionHeader jh, int pos);

	JetRptSectionObject addSectionFooter( JetRptSectionObject jro, JetRptSectionFooter jrf, int pos);

	JetRptSectionObject addSectionPageHeader( JetRptSectionObject jro, JetRptSectionPageHeader jrh, int theIndex);

	JetRptSectionObject addSectionPageFooter( JetRptSectionObject jro, JetRptSectionPageFooter jrf, int theIndex);

	JetRptSectionObject addGroupHeader( JetRptGroupPanel jgp, JetRptGroupHeaderPanel jgh, int pos);

	JetRptSectionObject addGroupFooter( JetRptGroupPanel jgp, JetRptGroupFooterPanel jgf, int pos);

	JetRptSectionObject drillToByValue( JetRptGroupPanel jgp, String gf, String blName, String groupValue);

	JetRptParallelGroupPanel createParallelGroupPanel();

	JetRptParallelDetailPanel createParallelDetailPanel();

	/**
	 * The boolean parallel overloads sit beside createParallelGroupPanel and
	 * createParallelDetailPanel, which return the JetRptParallel types directly.
	 */
	JetRptGroupPanel createGroupPanel(boolean parallel);

	JetRptDetailPanel createDetailPanel(boolean parallel);

	Vector getBranchNamesInFirstLevelParallelNode(JetRptSectionObject jro);

	/**
	 * lastParallelNode is typed only as Object, so this signature leaves its class open.
	 */
	Vector getFirstLevelParallelNode(JetRptSectionObject jro, Object lastParallelNode);

	boolean hasFirstLevelParallelNode(JetRptSectionObject jro);

	SectionObjectInfo getSectionObjectInfo(JetRptSectionObject jro);

	DisplayFieldInfo getDisplayFieldInfo(JetRptField jrf, DataSet ds);

	/**
	 * Returns an int taken from a field read against a DataSet; getDisplayFieldInfo takes the same
	 * two inputs in the opposite order.
	 */
	int getFieldSqlType(DataSet ds, JetRptField jrf);

	GroupInfo getGroupInfo(JetRptGroupPanel jgp, DataSet ds);

	Vector getGroupPanelInstNames(JetRptSectionObject jro);

	String getGroupByName(JetRptSectionObject jsffi, String instName);

	int[] getSectionObjectWidthHeight(JetRptSectionObject jro);

	/**
	 * Both count overloads return void, so anything they produce for the caller has to come back
	 * through the SectionObjectInfo passed in.
	 */
	void count(SectionObjectInfo soi, boolean exactSize, boolean alignTitle);

	void count(SectionObjectInfo soi, boolean exactSize);

	List getAvailableRscListForConditionFM(JetRptField jrf, boolean containFormulas);
}

