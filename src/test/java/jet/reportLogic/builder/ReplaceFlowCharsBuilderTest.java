/*
 * Tests that the replace builder, given a report, a container, a search string and a replacement,
 * yields an action whose atomic actions rewrite the text of paragraphs in that container. The run
 * helper executes those atomic actions one by one in order. The text helper joins only the text
 * segments and skips every other element.
 */
package jet.reportLogic.builder;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import jet.report.JetRptTextField;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.AtomicAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ParagraphLogic;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import org.junit.Test;

public class ReplaceFlowCharsBuilderTest {

	private static String text(JetRptParagraph p) {
		StringBuffer s = new StringBuffer();
		Vector v = p.getAllParagraphElements();
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof JetRptParaTextSegment)
				s.append(((JetRptParaTextSegment) v.elementAt(i)).getText());
		return s.toString();
	}

	/** Runs the atomic actions in order, as the editor does. */
	private static void run(Action action) throws Exception {
		// doAtomicAction is looked up on AtomicAction and made accessible so it can be called from
		// this package; renaming that method breaks the lookup at run time.
		Method m = AtomicAction.class.getDeclaredMethod("doAtomicAction");
		m.setAccessible(true);
		// Each atomic action runs once, by index, in the order the action holds them.
		for (int i = 0; i < action.getAtomicActionCount(); i++)
			m.invoke(action.getAtomicAction(i));
	}

	@Test
	public void everyWholeMatchInTheParagraphsOfTheContainerIsReplaced() throws Exception {
		ParagraphLogic logic = ObjectLogicFactory.getParagraphLogic();
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		JetRptParagraph p = logic.createParagraphObject();
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), p);
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), new JetRptTextField());
		logic.insertText(p, 0, "aaaa and Aa");

		// With flags true and false, aaaa becomes bb through two non-overlapping matches, while Aa
		// stays, so this match is case sensitive.
		run(new ReplaceFlowCharsBuilder(report, report.getRptBody(), "aa", "b", true, false).build());
		assertEquals("bb and Aa", text(p));
	}
}
