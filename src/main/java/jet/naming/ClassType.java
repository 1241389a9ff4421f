/*
 * Turns each fully qualified class name in a fixed list into a short tag and keeps both directions
 * of that mapping. ClassTag holds the tags in list order, and a table maps each tag back to a
 * class name. The static block fills both once, when the class loads, so the lookups need no
 * setup. When two classes share a tag, the lookup returns the one listed first.
 */
package jet.naming;

import java.util.Hashtable;

/**
 * The tags that name the classes of report and catalog objects in files and as instance name
 * prefixes. The tag of a class is its simple name without the "JetRpt", "JetU" or "Jet" prefix.
 */
public class ClassType {
	/**
	 * The position of each name here is the index of its tag in ClassTag. When two names share a
	 * tag, the earlier one is kept in the lookup table, so reordering this list changes both
	 * results.
	 */
	private static final String[] CLASS_NAMES = {
		"jet.rcdsecurity.JetRecordSecurity",
		"jet.rcdsecurity.JetRoleInfo",
		"jet.rcdsecurity.JetSecuFilterInfo",
		"jet.rcdsecurity.JetUserInfo",
		"jet.report.JetLink",
		"jet.report.JetRptArcShape",
		"jet.report.JetRptArea",
		"jet.report.JetRptAreaDBText",
		"jet.report.JetRptAreaText",
		"jet.report.JetRptBarcode",
		"jet.report.JetRptBnFilterCtrlContainer",
		"jet.report.JetRptBodyObject",
		"jet.report.JetRptBreakContainer",
		"jet.report.JetRptCTAggField",
		"jet.report.JetRptCTAggInfo",
		"jet.report.JetRptCTAggSpecialField",
		"jet.report.JetRptCTCrossTab",
		"jet.report.JetRptCTDBField",
		"jet.report.JetRptCTHdDBField",
		"jet.report.JetRptCTHdDBTitleField",
		"jet.report.JetRptCTHdLabelField",
		"jet.report.JetRptCTHdTextField",
		"jet.report.JetRptChart2DCoordinatepaper",
		"jet.report.JetRptChartCoordinatepaper",
		"jet.report.JetRptChartPlatform",
		"jet.report.JetRptColumn",
		"jet.report.JetRptCompDetailPanel",
		"jet.report.JetRptCompFooterPanel",
		"jet.report.JetRptCompGroupFooterPanel",
		"jet.report.JetRptCompGroupHeaderPanel",
		"jet.report.JetRptCompHeaderPanel",
		"jet.report.JetRptDBField",
		"jet.report.JetRptDataSource",
		"jet.report.JetRptDetailPanel",
		"jet.report.JetRptFilterControl",
		"jet.report.JetRptFooterPanel",
		"jet.report.JetRptGTBox",
		"jet.report.JetRptGroupControlImg",
		"jet.report.JetRptGroupFooterPanel",
		"jet.report.JetRptGroupHeaderPanel",
		"jet.report.JetRptGroupPanel",
		"jet.report.JetRptHeaderPanel",
		"jet.report.JetRptLine",
		"jet.report.JetRptMapTextField",
		"jet.report.JetRptMediaField",
		"jet.report.JetRptObject",
		"jet.report.JetRptOvalShape",
		"jet.report.JetRptPageBreaker",
		"jet.report.JetRptPageEnd",
		"jet.report.JetRptPageFooterPanel",
		"jet.report.JetRptPageHeaderPanel",
		"jet.report.JetRptPagePanel",
		"jet.report.JetRptPageStart",
		"jet.report.JetRptParallelDetailPanel",
		"jet.report.JetRptParallelGroupPanel",
		"jet.report.JetRptParamLink",
		"jet.report.JetRptParameterField",
		"jet.report.JetRptPicture",
		"jet.report.JetRptPolyLine",
		"jet.report.JetRptReportBody",
		"jet.report.JetRptReportFooterPanel",
		"jet.report.JetRptReportHeaderPanel",
		"jet.report.JetRptReportPanel",
		"jet.report.JetRptRoundBoxShape",
		"jet.report.JetRptSection",
		"jet.report.JetRptSectionColumnInfo",
		"jet.report.JetRptSectionFooter",
		"jet.report.JetRptSectionHeader",
		"jet.report.JetRptSectionObject",
		"jet.report.JetRptSectionPageFooter",
		"jet.report.JetRptSectionPageHeader",
		"jet.report.JetRptSectionPagePanel",
		"jet.report.JetRptSliderCtrl",
		"jet.report.JetRptSubLink",
		"jet.report.JetRptSubLinkContainer",
		"jet.report.JetRptSubReport",
		"jet.report.JetRptSubReturnValue",
		"jet.report.JetRptSubReturnValueContainer",
		"jet.report.JetRptSystemField",
		"jet.report.JetRptTOC",
		"jet.report.JetRptTable",
		"jet.report.JetRptTextField",
		"jet.report.JetRptTextObject",
		"jet.report.JetRptView",
		"jet.report.JetRptViewComponent",
		"jet.report.JetRptViews",
		"jet.report.chart.JetRptChartLabel",
		"jet.report.chart.JetRptChartLegend",
		"jet.report.chart.JetRptChartPaper",
		"jet.report.chart.JetRptChartPlatform",
		"jet.report.conditionalFormatting.JetRptConditionalFormatSet",
		"jet.report.conditionalFormatting.JetRptReportFormulaClassSet",
		"jet.report.lc.JetRptConfig",
		"jet.report.lc.JetRptTitleBar",
		"jet.report.mode.JetRptMode",
		"jet.report.mode.JetRptModeContainer",
		"jet.report.mode.actions.JetRptActionContainer",
		"jet.report.mode.renderer.JetRptButtonRender",
		"jet.report.mode.renderer.JetRptChkBoxRender",
		"jet.report.mode.renderer.JetRptCommonRender",
		"jet.report.mode.renderer.JetRptRankRender",
		"jet.report.navigation.JetRptNavigationItem",
		"jet.report.paragraph.build.JetRptParaTextSegment",
		"jet.report.table.JetRptNewTable",
		"jet.report.table.JetRptTableCell",
		"jet.report.table.JetRptTableGroupHeader",
		"jet.report.table.JetRptTableHeader",
		"jet.report.tabular.JetRptTabular",
		"jet.reportset.JetRptDataSets",
		"jet.reportset.JetRptExtendsDataSet",
		"jet.reportset.JetRptHDSDataSet",
		"jet.reportset.JetRptModelingDataSet",
		"jet.reportset.JetRptOnDemandDataSet",
		"jet.reportset.JetRptQueryDataSet",
		"jet.reportset.JetRptReport",
		"jet.reportset.JetRptReportSet",
		"jet.reportset.JetRptReports",
		"jet.universe.JetUDatabase",
		"jet.universe.JetUField",
		"jet.universe.JetUFormula",
		"jet.universe.JetUJDBCConnection",
		"jet.universe.JetUJDBCTypeInfo",
		"jet.universe.JetUJdbcSupportInfo",
		"jet.universe.JetUParameter",
		"jet.universe.JetUQuery",
		"jet.universe.JetUSummary",
		"jet.universe.JetUSupportInfo",
		"jet.universe.JetUTableView",
		"jet.universe.JetUUDSField",
		"jet.universe.JetUUDSParamFormatInfo",
		"jet.universe.JetUUniverse",
		"jet.universe.JetUWebServiceConnection",
		"jet.universe.JetUXMLConnection",
		"jet.universe.webservice.JetUWSElement",
	};

	/** the tags of the known classes, in the order of their class names */
	public static final String[] ClassTag;
	/**
	 * Maps each tag to the first class listed with it. Both jet.report.JetRptChartPlatform and
	 * jet.report.chart.JetRptChartPlatform give the tag ChartPlatform, and the lookup returns the
	 * first of them.
	 */
	private static final Hashtable TAG_TO_CLASS = new Hashtable();

	static {
		// Sized to match CLASS_NAMES, so ClassTag[i] is always the tag of CLASS_NAMES[i].
		ClassTag = new String[CLASS_NAMES.length];
		for (int i = 0; i < CLASS_NAMES.length; i++) {
			ClassTag[i] = getClassTagByClassName(CLASS_NAMES[i]);
			// This check is what makes the first listed class win. Without it, the later
			// ChartPlatform class would overwrite the earlier mapping.
			if (!TAG_TO_CLASS.containsKey(ClassTag[i]))
				TAG_TO_CLASS.put(ClassTag[i], CLASS_NAMES[i]);
		}
	}

	/**
	 * Drops the package first; a name with no dot is kept whole, because lastIndexOf gives -1.
	 * Then it strips the first matching prefix, but only if something is left after it.
	 * JetRptCTAggField becomes CTAggField and JetUField becomes Field. JetUserInfo fails the JetU
	 * test because the letter after JetU is lower case, so it falls to the Jet rule and becomes
	 * UserInfo.
	 */
	public static String getClassTagByClassName(String className) {
		String s = className.substring(className.lastIndexOf('.') + 1);
		if (s.startsWith("JetRpt") && s.length() > 6)
			return s.substring(6);
		if (s.startsWith("JetU") && s.length() > 4 && Character.isUpperCase(s.charAt(4)))
			return s.substring(4);
		if (s.startsWith("Jet") && s.length() > 3)
			return s.substring(3);
		return s;
	}

	/** @return the class name of the tag, null for an unknown tag */
	public static String getClassNameByClassTag(String tag) {
		// Tags match case-sensitively because String.equals is used. A null tag throws
		// NullPointerException, because Hashtable does not accept null keys.
		return (String) TAG_TO_CLASS.get(tag);
	}
}
