package jet.reportLogic.action;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.*;
import org.junit.Test;
public class ScratchLogicTest {
	@Test public void t() {
		TableLogic l = ObjectLogicFactory.getTableLogic();
		JetRptNewTable table = l.createTable(2, 60, 300, false);
		l.insertColumn(table, 1, false, 80, 1, "P", false);
		for (int i = 0; i < 3; i++) System.out.println("W" + i + "=" + l.getColumnWidth(table, i) + " " + table.getTableColumn(i).colWidth.get()+" "+table.getTableColumn(i).colWidth.getUnit());
		l.insertColumn(table, 0, true, 120, 1, "Q", false);
		for (int i = 0; i < 4; i++) System.out.println("W" + i + "=" + l.getColumnWidth(table, i) + " " + table.getTableColumn(i).colWidth.get());
	}
}
