/*
 * Chooses the creator that will lay out a report template object by testing the template's runtime
 * type, and gives callers the communicator's form creator. getCreator runs its type tests in a
 * fixed order and returns on the first match, wrapping the template and the given env in a new
 * creator. Both methods are static and keep no state of their own.
 */
package jet.rptengine.creator;

import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.chart.JetRptChartPlatform;
import jet.report.JetRptField;
import jet.report.JetRptMap;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubReport;
import jet.report.JetRptTextBox;
import jet.report.gmap.JetRptGMap;
import jet.report.lc.JetRptConfig;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.rptengine.JCommunicator;
import jet.rptengine.SectionPanelCreator;
import jet.table.TableCreator;

/**
 * Makes the creator that lays out a template object.
 */
public class CreatorFactory
{
	/**
	 * The class has only static methods, so no instance is ever made.
	 */
	private CreatorFactory()
	{
	}

	/**
	 * Each call builds a new creator and passes it the same env it was given, so every creator
	 * made with one env shares that env's page and formula state.
	 */
	public static AbstractCreator getCreator(JRObjectTemplate template, ExecuteEnv env)
	{
		// The order of the tests decides the result: a template that is an instance of more than
		// one listed type gets the creator of the earliest matching test. For example, a template
		// that is both a JetRptTabularCell and a JetRptTabular gets a TabularCellCreator.
		if (template instanceof JetRptSectionObject)
			return new JDSSectionObjectCreator((JetRptSectionObject) template, env);
		if (template instanceof JetRptNewTable)
			return new TableCreator((JetRptNewTable) template, env);
		if (template instanceof JetRptCTCrossTab)
			return new CrosstabCreator((JetRptCTCrossTab) template, env);
		if (template instanceof JetRptChartPlatform)
			return new ChartCreator((JetRptChartPlatform) template, env);
		if (template instanceof JetRptGMap)
			return new GMapCreator((JetRptGMap) template, env);
		if (template instanceof JetRptMap)
			return new MapCreator((JetRptMap) template, env);
		if (template instanceof JetRptParagraph)
			return new ParagraphCreator((JetRptParagraph) template, env);
		if (template instanceof JetRptTabularCell)
			return new TabularCellCreator((JetRptTabularCell) template, env);
		if (template instanceof JetRptTabular)
			return new TabularCreator((JetRptTabular) template, env);
		if (template instanceof JetRptSubReport)
			return new SubReportCreator((JetRptSubReport) template, env);
		if (template instanceof JetRptReportBody)
			return new ReportBodyCreator((JetRptReportBody) template, env);
		if (template instanceof JetRptTextBox)
			return new TextBoxCreator((JetRptTextBox) template, env);
		// A JetRptConfig is laid out by the same creator class as a text box.
		if (template instanceof JetRptConfig)
			return new TextBoxCreator((JetRptConfig) template, env);
		// Unlike the other branches, this one passes the template to the section creator without a
		// cast.
		if (template instanceof JetRptSection)
			return new SectionPanelCreator(template, env);
		if (template instanceof JetRptField)
			return new JFieldCreator((JetRptField) template, env);
		// This is reached when no test matches, and also for a null template, since null fails
		// every instanceof test.
		return new SimpleComponentCreator(template, env);
	}

	/**
	 * The form creator of the report being laid out; all forms of a report share it.
	 */
	public static FormCreator getFormCreator(ExecuteEnv env)
	{
		// The cast throws a ClassCastException if the engine's communicator is not a
		// JCommunicator.
		return ((JCommunicator) env.engine.getCommunicator()).getFormCreator();
	}
}
