package jet.upgrade.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jet.JException;
import jet.jetc.JetCWriter;
import jet.jetc.LoaderNoCache;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;
import jet.upgrade.UpgradeUtil;

import org.junit.Test;

public class UpgradeToolTest {
	@Test
	public void catalogOfAFolderIsItsCatFile() throws Exception {
		File dir = Files.createTempDirectory("upgrade").toFile();
		new File(dir, "a.cls").createNewFile();
		// A folder named sub.cat must not be taken for a catalog.
		new File(dir, "sub.cat").mkdir();
		UpgradeTool tool = new UpgradeTool();
		try {
			tool.getCatalogFile(dir);
			fail("a folder named .cat is no catalog");
		} catch (JException e) {
		}
		new File(dir, "shop.cat").createNewFile();
		// The result is the file name alone, not its path.
		assertEquals("shop.cat", tool.getCatalogFile(dir));
	}

	private static void writeReport(File file) throws Exception {
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = logic.createReportSet(null);
		JetRptReport rpt = logic.addReport(set, logic.createReport());
		rpt.setDisplayName("Customers");
		new JetCWriter().write(set, file.getPath(), "Main");
	}

	/** runs the program's main in a JVM of its own (main ends with System.exit); returns its output */
	private static String runMain(File cwd, String[] args) throws Exception {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// The child JVM is passed the test JVM's arguments, so it runs with the same settings.
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		// The report home is set to the working folder of the run.
		cmd.add("-Dreporthome=" + cwd.getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(UpgradeTool.class.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// The output is read to its end before waiting for the process, so the child never blocks
		// on a full pipe.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		// Exit status 0 is expected even from the run that reports PATH ERROR.
		assertEquals(0, p.waitFor());
		return out.toString();
	}

	/**
	 * -sourcepath DIR -d out -deepupgrade *.cls: every report of a folder with a catalog is written
	 * to the (new) target folder; a folder whose catalog can't be read is skipped, a report named
	 * alone is written too, and a relative source path is refused.
	 */
	@Test
	public void mainUpgradesTheReportsOfEachFolderWithItsCatalog() throws Exception {
		File dir = Files.createTempDirectory("upgrade").toFile();
		// An empty catalog saved as shop.cat makes dir a folder with a catalog.
		assertTrue(new JetUUniverse().SaveTo(new File(dir, "shop.cat")));
		writeReport(new File(dir, "Sales.cls"));
		File bad = new File(dir, "old");
		bad.mkdir();
		// broken.cat holds text that is no catalog, so the folder old is skipped.
		FileOutputStream junk = new FileOutputStream(new File(bad, "broken.cat"));
		junk.write("no catalog".getBytes());
		junk.close();
		writeReport(new File(bad, "Old.cls"));

		String log = runMain(dir, new String[] {"-sourcepath", dir.getAbsolutePath(), "-d", "out", "-deepupgrade", "*.cls"});
		File upgraded = new File(dir, "out/Sales.cls");
		assertTrue(log, upgraded.isFile());
		// The upgraded file is loaded back to show it still holds the report written above.
		JetRptReportSet set = (JetRptReportSet) new LoaderNoCache(upgraded.getPath()).load();
		assertEquals("Customers", ((JetRptReport) set.getReports().getChildren().get(0)).getDisplayName());
		// Nothing is written for the folder whose catalog could not be read.
		assertFalse(log, new File(dir, "out/old/Old.cls").exists());
		// a report named alone keeps its name and extension in a target folder made for it
		log = runMain(dir, new String[] {"-sourcepath", dir.getAbsolutePath(), "-d", "single", "Sales.cls"});
		assertTrue(log, new File(dir, "single/Sales.cls").isFile());

		// A relative source path is reported in the output as PATH ERROR.
		assertTrue(runMain(dir, new String[] {"-sourcepath", "relative", "*.cls"}).indexOf("PATH ERROR") >= 0);
	}

	/** A report of its own, as an old file holds it, is put into a new report set. */
	@Test
	public void aReportIsPutIntoANewReportSet() throws Exception {
		JetRptReport rpt = ObjectLogicFactory.getReportSetLogic().createReport();
		JetRptReportSet set = (JetRptReportSet) UpgradeUtil.upgradeRpt(rpt);
		// The report is linked back to the set that now holds it.
		assertSame(set, rpt.getReportset());
	}
}
