package jet.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import com.mirevo.dom.css.JCSSStyleSheet;

import jet.ReportEnv;
import jet.css.util.GetModifiedProps;
import jet.report.JetRptTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSSHandlerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/**
	 * A style sheet file is applied to report objects: a rule for the object's kind sets its
	 * properties (a later rule for the same selector wins), a class rule only reaches objects of
	 * that class, and the universal rule reaches all.
	 */
	@Test
	public void styleSheetIsAppliedToReportObjects() throws Exception {
		// TextField sets Bold twice, and the later false wins. Alignment 2 stays, Underline comes
		// from *, and Italic only comes through class title.
		File css = write("report.css", "TextField { Bold: true; Alignment: 2 }\nTextField.title { Italic: true }\n"
				+ "* { Underline: true }\nTextField { Bold: false }\n");
		JetRptTextField plain = new JetRptTextField();
		JetRptTextField title = new JetRptTextField();
		// The class property is what TextField.title matches.
		title.getPropertyByName("class").setObject("title");
		CSSHandler handler = new CSSHandler(css.getPath());
		handler.applyCSS(plain, false);
		handler.applyCSS(title, false);

		assertEquals(Boolean.FALSE, plain.getPropertyByName("Bold").getObject());
		assertEquals("2", "" + plain.getPropertyByName("Alignment").getObject());
		assertEquals(Boolean.TRUE, plain.getPropertyByName("Underline").getObject());
		// plain has no class title, so Italic keeps false.
		assertEquals(Boolean.FALSE, plain.getPropertyByName("Italic").getObject());
		assertEquals(Boolean.TRUE, title.getPropertyByName("Italic").getObject());

		// the properties the sheet would change on a new field, with the declared values
		Hashtable modified = new Hashtable();
		JetRptTextField field = new JetRptTextField();
		new GetModifiedProps(modified, (JCSSStyleSheet) CssStyleSheetManager.getCSSStyleSheetManager()
				.getCSSStyleSheet(css), field).run();
		// The three are Bold, Alignment and Underline. Italic is left out because the new field
		// has no class. Values are the declared text, keyed by the property object.
		assertEquals(3, modified.size());
		assertEquals("false", modified.get(field.getPropertyByName("Bold")));
		assertNull(modified.get(field.getPropertyByName("Italic")));
	}

	/**
	 * The styles of the style folder are listed after None, the xsd style groups first and then
	 * the css sheets, and each name leads back to its file.
	 */
	@Test
	public void stylesOfTheFolderAreListed() throws Exception {
		write("red.css", "* { Bold: true }");
		write("blue_stl.xsd", "<x/>");
		// A file that is neither .css nor a _stl.xsd style group is not listed.
		write("notes.txt", "");
		String old = ReportEnv.stylePath;
		// stylePath is static, so it is restored in finally for the tests that follow.
		ReportEnv.stylePath = folder.getRoot().getPath();
		try {
			java.util.List names = CssStyleSheetManager.getSupportStyleNameList();
			assertEquals(3, names.size());
			assertEquals(CssStyleSheetManager.NONE_STYLEUSE, names.get(0));
			// The _stl.xsd ending is dropped and the style group tag appended.
			assertEquals("blue" + CssStyleSheetManager.STYLEGROUP_TAG, names.get(1));
			assertEquals("red" + CssStyleSheetManager.CSSSTYLE_TAG, names.get(2));
			assertEquals(new File(folder.getRoot(), "red.css").getPath(),
					CssStyleSheetManager.getSuportStyleFullPath((String) names.get(2)));
			assertNull(CssStyleSheetManager.getSuportStyleFullPath(CssStyleSheetManager.NONE_STYLEUSE));
		} finally {
			ReportEnv.stylePath = old;
		}
	}

	/**
	 * A child rule (">") reaches the fields whose container is of that kind, a descendant rule
	 * (" ") those with such a container anywhere above them; a field outside both gets neither.
	 */
	@Test
	public void childAndDescendantRulesFollowTheContainers() throws Exception {
		File css = write("nested.css", "Report > TextField { Bold: true }\nReportBody > TextField { Italic: true }\n"
				+ "Report TextField { Underline: true }\n");
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport rpt = logic.addReport(logic.createReportSet(null), logic.createReport());
		JetRptTextField inBody = new JetRptTextField();
		// This field's container is the report body, not the report.
		ObjectLogicFactory.getBasicComponentLogic().add(rpt.getRptBody(), inBody);
		JetRptTextField loose = new JetRptTextField();
		CSSHandler handler = new CSSHandler(css.getPath());
		handler.applyCSS(inBody, false);
		handler.applyCSS(loose, false);

		// So Report > TextField misses it, while ReportBody > TextField gives Italic and the
		// descendant rule gives Underline.
		assertEquals(Boolean.FALSE, inBody.getPropertyByName("Bold").getObject());
		assertEquals(Boolean.TRUE, inBody.getPropertyByName("Italic").getObject());
		assertEquals(Boolean.TRUE, inBody.getPropertyByName("Underline").getObject());
		assertEquals(Boolean.FALSE, loose.getPropertyByName("Italic").getObject());
		assertEquals(Boolean.FALSE, loose.getPropertyByName("Underline").getObject());
	}
}
