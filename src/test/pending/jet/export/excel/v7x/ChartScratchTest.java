package jet.export.excel.v7x;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import jet.bean.ExcelParameter;
import jet.controls.JetNumber;
import jet.datastream.*;
import jet.report.*;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ChartScratchTest {
	@Test
	public void chart() throws Exception {
		com.mirevo.util.JRLog.setTraceLevel(6);
		File dir = Files.createTempDirectory("chart").toFile();
		Communicator report = LaidOutReport.of(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		DSChartPlatform chart = new DSChartPlatform();
		jet.report.chart.JetRptChartPlatform t = new jet.report.chart.JetRptChartPlatform();
		chart.ChartDefinition d = new chart.ChartDefinition("Region", null);
		d.addType("2DBarSideBySide", false);
		t.definition = new jet.report.chart.JetChartDefinition(t, d);
		chart.setTemplate(t);
		chart.setX(2880); chart.setY(4320); chart.setWidth(14400); chart.setHeight(11520);
		chart.setCategories(new ArrayList(Arrays.asList(new Object[] { "East", "West" })));
		chart.setSerieses(new ArrayList(Arrays.asList(new Object[] { "Sales" })));
		List cube = new ArrayList();
		cube.add(new ArrayList(Arrays.asList(new Object[] { new ArrayList(Arrays.asList(new Object[] { Double.valueOf(1.5), Double.valueOf(2) })) })));
		chart.setDataCube(cube);
		chart.setDataReady(true);
		chart.setChartID("c1");
		DSChartPlatformChild paper = new DSChartPlatformChild();
		paper.setTemplate(new JetRptChartCoordinatepaper());
		paper.setX(100); paper.setY(100); paper.setWidth(10000); paper.setHeight(8000);
		chart.add(paper);
		((DSSection) section).setDataStream(report.getDataStream(0));
		section.add(chart);
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);
		List files = ExportEngine.exportToExcelFile(report, new File(dir, "orders").getPath(), para, null);
		System.out.println(files + " " + new File((String) files.get(0)).length());
	}
}
