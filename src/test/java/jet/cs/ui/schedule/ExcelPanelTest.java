/*
 * Checks how ExcelPanel's controls react to one another: the word-wrap combo is filled from
 * APIConst.WordWrapID and hidden at first, choosing the first Excel version hides the Excel 2000
 * radio and selects the layout radio again, and the advanced options follow chkAdvanced and
 * chkExcel2000 once setEnabled has run again.
 */
package jet.cs.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jet.cs.util.APIConst;

import org.junit.Test;

public class ExcelPanelTest {
	@Test
	public void wordWrapTypesAreOfferedByNumberAndOldVersionHidesExcel2000() {
		ExcelPanel p = new ExcelPanel();
		assertEquals(APIConst.WordWrapID.length, p.cbbWordWrap.getItemCount());
		assertEquals(APIConst.WordWrapID[2], p.cbbWordWrap.getItemAt(2));
		assertTrue(p.radioExcelLayout.isSelected());
		assertFalse(p.cbbWordWrap.isVisible());

		p.radioExcel2000.setSelected(true);
		// The first version drops the Excel 2000 choice, so the selection returns to the layout
		// radio even though 2000 had just been selected.
		p.cbbExcelVersion.setSelectedIndex(0);
		assertFalse(p.radioExcel2000.isVisible());
		assertTrue(p.radioExcelLayout.isSelected());
	}

	@Test
	public void advancedOptionsShowOnlyWhileAdvancedIsOnAndExcel2000Off() {
		ExcelPanel p = new ExcelPanel();
		p.chkAdvanced.setSelected(true);
		p.setEnabled(true);
		assertTrue(p.cbbWordWrap.isVisible());
		assertTrue(p.tfPrintHeader.isEnabled());
		p.chkExcelLayout.setSelected(false);
		p.chkExcel2000.setSelected(true);
		// setEnabled is called again so the changed check boxes take effect; with Excel 2000 on,
		// the header field and the layout box are disabled.
		p.setEnabled(true);
		assertFalse(p.tfPrintHeader.isEnabled());
		assertFalse(p.chkExcelLayout.isEnabled());
	}
}
