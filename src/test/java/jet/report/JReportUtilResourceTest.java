/*
 * Saves a detail report set and a main report set as .cls files in a fresh temporary directory.
 * The main body holds a sub report naming detail.cls and a database field with no report link. The
 * test then checks that getReportResource lists detail.cls among the main file's sub-report
 * resources, and that the private collectRelatedFiles finds it beside main.cls.
 */
package jet.report;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import jet.jetc.LoaderNoCache;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import org.junit.Test;

public class JReportUtilResourceTest {

	@Test
	public void theReportSetASubReportNamesIsAResourceOfTheReport() throws Exception {
		// createTempFile reserves a unique name; deleting the file and making a directory of that
		// name gives an empty folder for both reports.
		File dir = File.createTempFile("rpts", "");
		dir.delete();
		dir.mkdir();
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();

		JetRptReportSet detailSet = setLogic.createReportSet(null);
		JetRptReport detail = setLogic.addReport(detailSet, setLogic.createReport());
		File detailFile = new File(dir, "detail.cls");
		LoaderNoCache.save(detailSet, "Detail", detailFile.getPath());

		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport main = setLogic.addReport(set, setLogic.createReport());
		JetRptSubReport sub = ObjectLogicFactory.getSubReportLogic().createSubReport("detail.cls",
				detail.getInstName(), "", "Detail", new Vector(), new Vector(), new Vector());
		ObjectLogicFactory.getBasicComponentLogic().add(main.getRptBody(), sub);
		// a field whose link names no report
		ObjectLogicFactory.getBasicComponentLogic().add(main.getRptBody(), new JetRptDBField());
		File mainFile = new File(dir, "main.cls");
		LoaderNoCache.save(set, "Main", mainFile.getPath());

		Vector[] res = JReportUtil.getReportResource(mainFile.getPath(), false);
		Vector subs = res[JReportUtil.IRT_SUBREPORT];
		assertTrue(String.valueOf(subs), subs != null && subs.toString().indexOf("detail.cls") >= 0);

		// the files main copies beside a report set: its sub report's file among them
		Method related = JReportUtil.class.getDeclaredMethod("collectRelatedFiles", String.class, String.class);
		related.setAccessible(true);
		Vector files = (Vector) related.invoke(null, dir.getPath(), "main.cls");
		assertTrue(String.valueOf(files), files.contains("detail.cls"));
	}
}
