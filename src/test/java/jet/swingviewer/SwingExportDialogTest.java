package jet.swingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingExportDialogTest {

	/**
	 * Looks the name up on SwingExportDialog itself, so only fields that class declares are found,
	 * whatever the runtime class of o.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = SwingExportDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Polls the open windows up to 100 times, 100 ms apart (about ten seconds), because the dialog
	 * is made on another thread; made[0] is only set once the constructor returns, after OK closes
	 * the dialog.
	 */
	private static SwingExportDialog showing() throws Exception {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++)
				if (windows[w] instanceof SwingExportDialog && windows[w].isShowing())
					return (SwingExportDialog) windows[w];
			Thread.sleep(100);
		}
		throw new AssertionError("the export dialog is not shown");
	}

	/** Checks the format in the dialog's list as a click on its box does. */
	private static void check(final SwingExportDialog d, final int index) throws Exception {
		// Runs on the event thread; setSelected alone does not reach the dialog, so the item event
		// a click would fire is passed in by hand.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					CheckList list = (CheckList) field(d, "formatList");
					CheckData data = (CheckData) list.getValue(index);
					data.setSelected(true);
					d.itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, data, ItemEvent.SELECTED));
				} catch (Exception e) {
					// Runnable.run cannot throw checked exceptions; invokeAndWait hands this one
					// back wrapped in an InvocationTargetException.
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * The export dialog gives the file names of the checked formats with their extensions, and
	 * none for the formats left unchecked, once OK closes it.
	 */
	@Test
	public void okGivesTheFileNamesOfTheCheckedFormats() throws Exception {
		// One-element array so the anonymous thread can hand the dialog back.
		final SwingExportDialog[] made = new SwingExportDialog[1];
		Thread t = new Thread() {
			public void run() {
				made[0] = new SwingExportDialog(null, true);
			}
		};
		t.start();
		final SwingExportDialog d = showing();
		check(d, 0); // JReport Result
		check(d, 2); // PDF
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					((JTextField) field(d, "resultFileField")).setText("orders");
					((JTextField) field(d, "pdfFileField")).setText("orders.pdf");
					((JButton) field(d, "okButton")).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Bounded wait: if OK did not close the dialog, made[0] stays null and the asserts below
		// fail instead of hanging.
		t.join(10000);
		assertTrue(made[0].isOk());
		// "orders" gets the ".rst" extension added, while "orders.pdf" keeps its own and gets no
		// second one.
		assertEquals("orders.rst", made[0].getRstFileName());
		assertEquals("orders.pdf", made[0].getPdfFileName());
		assertNull(made[0].getHtmlFileName());
	}

	/**
	 * The Excel options are off until Excel is checked; the column format clears the report
	 * format, the Excel 2000 format turns the shapes off, and going back to the older Excel
	 * version, which lacks that format, moves the choice back to the report format; the
	 * advanced options give the print header, and OK the Excel file name.
	 */
	@Test
	public void excelOptionsFollowTheFormatChosen() throws Exception {
		final SwingExportDialog[] made = new SwingExportDialog[1];
		Thread t = new Thread() {
			public void run() {
				made[0] = new SwingExportDialog(null, true);
			}
		};
		t.start();
		final SwingExportDialog d = showing();
		final jet.cs.ui.schedule.ExcelPanel excel = (jet.cs.ui.schedule.ExcelPanel) field(d, "excelPanel");
		// States are recorded on the event thread and asserted only after the dialog has closed.
		final boolean[] seen = new boolean[8];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				seen[0] = excel.radioExcelNormal.isEnabled();
			}
		});
		check(d, 3); // Excel
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					seen[1] = d.isExcelLayout();
					excel.radioExcelNormal.doClick();
					seen[2] = d.isExcelLayout();
					excel.radioExcel2000.doClick();
					seen[3] = d.isExcel2000() && !excel.chkHasShapes.isEnabled();
					// Index 0 is the older Excel version, the one without the Excel 2000 format.
					excel.cbbExcelVersion.setSelectedIndex(0);
					seen[4] = d.isExcelLayout() && !d.isExcel2000() && !excel.radioExcel2000.isVisible();
					excel.optionButton.doClick();
					seen[5] = d.isExcelAdvanced() && excel.tfPrintHeader.isEnabled();
					excel.tfPrintHeader.setText("Sales &P");
					((JTextField) field(d, "excelFileField")).setText("sales");
					((JButton) field(d, "okButton")).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		t.join(10000);
		assertEquals(false, seen[0]);
		assertTrue(seen[1]);
		assertEquals(false, seen[2]);
		assertTrue(seen[3]);
		assertTrue(seen[4]);
		assertTrue(seen[5]);
		assertEquals("Sales &P", made[0].printPageHeader());
		// As with the result file, the ".xls" extension is added to the bare name.
		assertEquals("sales.xls", made[0].getXlsFileName());
		assertNull(made[0].getRstFileName());
	}
}
