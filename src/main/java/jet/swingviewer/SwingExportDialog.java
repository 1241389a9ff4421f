/*
 * Modal Swing dialog that collects export settings for eight output formats, each chosen by
 * ticking an entry in a check list on the left. Selecting an entry shows that format's options
 * panel; ticking or unticking it enables or disables the panel's controls through the matching
 * set…OptionsEnabled method and records the choice in a per-format boolean. When OK is pressed,
 * the PDF passwords are checked, the ok flag is set, and a file name is built for each ticked
 * format. Callers then read the results through the public getters after the dialog closes.
 * Several controls depend on one another, so the enable/select rules are spread over those
 * setters, the anonymous listeners and itemStateChanged, and all of them must agree.
 */
package jet.swingviewer;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import jet.JViewResource;
import jet.cs.CSUtil;
import jet.cs.ui.schedule.CheckListSelectionListener;
import jet.cs.ui.schedule.ExcelPanel;
import jet.util.JHelp;

/**
 * Acts as the listener for its own buttons, for the text-export checkboxes, and for item and
 * selection events from the format check list.
 */
public class SwingExportDialog extends JDialog implements
		java.awt.event.ActionListener, java.awt.event.ItemListener, CheckListSelectionListener {
	/**
	 * Bit flags for setStatus, each one a distinct power of two so they can be OR-ed together. The
	 * lowest bit (0x1) is not used.
	 */
	public static final int EXPORTTORESULT = 0x2;
	public static final int EXPORTTOHTML = 0x4;
	public static final int EXPORTTOPDF = 0x8;
	public static final int EXPORTTOTEXT = 0x10;
	public static final int EXPORTTOPS = 0x20;
	public static final int EXPORTTOXLS = 0x40;
	public static final int EXPORTTORTF = 0x80;
	public static final int EXPORTTOXML = 0x100;

	/**
	 * Check list of the eight format entries. Each entry's label string is also the key that
	 * showPane and itemStateChanged compare against, so a renamed label must be changed in all
	 * three places.
	 */
	private CheckList formatList = null;

	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	private JButton helpButton = new JButton("Help");

	// Jreport Result Fields

	private JLabel resultFileLabel = new JLabel("Result File Name:");
	private JTextField resultFileField = new JTextField();

	// XML Fields

	private JLabel xmlFileLabel = new JLabel("XML File Name:");
	private JLabel baseXsdLabel = new JLabel("Base xsd:");
	private JTextField baseXsdField = new JTextField();
	private JCheckBox dataOnlyCheckBox = new JCheckBox("Only Data");
	private JTextField xmlFileField = new JTextField();

	// Excel Fields

	private JLabel excelFileLabel = new JLabel("Excel File Name:");
	private JTextField excelFileField = new JTextField();
	private ExcelPanel excelPanel = null;

	// Html Fields

	private JLabel htmlFileLabel = new JLabel("HTML File Name:");
	private JLabel useChartLabel = new JLabel("Use Chart:");
	private JLabel browserLabel = new JLabel("Browser:");
	private JLabel overflowLabel = new JLabel("Text Overflow:");
	private JLabel resolutionLabel = new JLabel("Resolution:");
	private JCheckBox htmlNoMarginCheckBox = new JCheckBox("No Margin");
	private JComboBox browserCombo = new JComboBox();
	private JCheckBox absoluteCheckBox = new JCheckBox("Absolute");
	private JComboBox overflowCombo = new JComboBox();
	private JRadioButton appletChartRadio = new JRadioButton("Applet Chart");
	private JRadioButton imageChartRadio = new JRadioButton("Image Chart");
	private JComboBox chartFormatCombo = new JComboBox();
	private JCheckBox hyperlinkCheckBox = new JCheckBox("Hyperlink");
	private JCheckBox drilldownFileCheckBox = new JCheckBox("Drilldown File");
	private JCheckBox singleFileCheckBox = new JCheckBox("Single File");
	private JTextField resolutionField = new JTextField();
	private JCheckBox pageNumberCheckBox = new JCheckBox("Page Number");
	private JTextField htmlFileField = new JTextField();

	// PDF fields

	private JLabel pdfFileLabel = new JLabel("PDF File Name:");

	private JRadioButton vectorRadio = new JRadioButton(
			"Generate charts and barcodes using vector graphics");

	/**
	 * PDF compression percentage shown beside the slider. Its document is a CompressValueDocument,
	 * so only small integers can be entered.
	 */
	JTextField compressValueField = new JTextField();

	JLabel percentLabel = new JLabel("%");

	private JCheckBox pdfNoMarginCheckBox = new JCheckBox("No Margin");
	private JRadioButton imageRadio = new JRadioButton(
			"Generate charts and barcodes using images (recommended)");
	private JCheckBox compressImageCheckBox = new JCheckBox("Compress Image");
	/**
	 * Default JSlider, range 0 to 100. Its value is what isPdfCompressImage returns.
	 */
	JSlider compressSlider = new JSlider();
	private JCheckBox tocCheckBox = new JCheckBox("TOC");
	private JCheckBox pdfDrilldownCheckBox = new JCheckBox("Drilldown");
	private JTextField pdfFileField = new JTextField();

	/**
	 * Public so outside code can reach the PDF encryption controls directly. Whether this box is
	 * ticked decides whether checkPdfPW compares the two password fields.
	 */
	public JCheckBox chkPdfPassword = new JCheckBox("Encrypt", false);

	public JLabel labPdfPassword = new JLabel("Enter Password ");
	public JLabel labPdfConPassword = new JLabel("Confirm Password ");
	public JPasswordField vePdfPassword = new JPasswordField();
	public JPasswordField vePdfConPassword = new JPasswordField();

	// Ps Fields

	private JLabel psFileLabel = new JLabel("PS File Name:");
	private JCheckBox psNoMarginCheckBox = new JCheckBox("No Margin");
	private JTextField psFileField = new JTextField();

	// Text Fields

	private JLabel textFileLabel = new JLabel("Text File Name:");
	private JLabel horizontalDensityLabel = new JLabel("Horizontal Density:");
	private JLabel verticalDensityLabel = new JLabel("Vertical Density:");
	private JLabel formatLabel = new JLabel("Format:");
	JLabel delimiterLabel = new JLabel("Delimiter:");
	JComboBox delimiterCombo = new JComboBox();
	JTextField delimiterField = new JTextField();

	private JTextField textFileField = new JTextField();
	private JCheckBox headerFooterCheckBox = new JCheckBox(
			"Header and Footer");
	private JCheckBox delimitedCheckBox = new JCheckBox(
			"Delimited Format");
	private JCheckBox userDensityCheckBox = new JCheckBox(
			"User Define Density");
	private JCheckBox keepQuoteCheckBox = new JCheckBox(
			"Keep Quote Mark");
	private JCheckBox compressCheckBox = new JCheckBox("Compress");
	private JTextField charHeightField = new JTextField();
	private JTextField charWidthField = new JTextField();
	private JCheckBox repeatLastColumnCheckBox = new JCheckBox(
			"Repeat Last Column Value If Null");
	private JRadioButton windowsEolRadio = new JRadioButton(
			"Windows End-of-line (CR-LF)");
	private JRadioButton unixEolRadio = new JRadioButton(
			"Unix End-of-line (LF)");
	/**
	 * Holds the density controls used for non-delimited text. It occupies the same spot as
	 * standardPanel, and the delimited checkbox toggles which one is visible.
	 */
	private JPanel unstandardPanel = new JPanel();
	/**
	 * Holds the delimiter, quote and repeat controls used for delimited text. It starts hidden
	 * because delimited output is off by default.
	 */
	private JPanel standardPanel = new JPanel();
	private JLabel rtfFileLabel = new JLabel("RTF File Name:");
	private JCheckBox rtfNoMarginCheckBox = new JCheckBox("No Margin");
	private JTextField rtfFileField = new JTextField();
	/**
	 * Per-format output file names. They stay null until OK, and even then only the ticked formats
	 * get a value (see updateFileNames).
	 */
	private String rstFileName;
	private String htmlFileName;
	private String pdfFileName;
	private String textFileName;
	private String psFileName;
    private String xlsFileName;
    private String rtfFileName;
    /**
     * Despite its name, this group ties the two PDF mode radios together in initialize. The HTML
     * applet/image radios use a separate local group in createHtmlPanel.
     */
    private ButtonGroup chartModeGroup = new ButtonGroup();
	private String xmlFileName;
	/**
	 * True only after OK is pressed and the password check passes. Cancel and closing the window
	 * leave it false.
	 */
	private boolean ok;
	/**
	 * Delimiter for text export. It is set by the delimiter combo (comma, tab, or ';' for custom)
	 * and by single characters typed into the custom delimiter field.
	 */
	char delimiter;
	/**
	 * Mirrors whether the PDF format is ticked. The compression and password controls are enabled
	 * only when this and their own flag are both true.
	 */
	boolean pdfPanelEnabled;
	/**
	 * Follows the "Compress Image" checkbox once that box has changed state. It starts true, so
	 * the compression slider is enabled as soon as PDF is first ticked.
	 */
	boolean compressEnabled;
	/**
	 * Compression value kept in step with the slider and the checkbox. -1 when compression is
	 * switched off.
	 */
	int compressValue;
	private String pdfPassword;
	/**
	 * Follows the "Encrypt" checkbox once that box has changed state. It starts true.
	 */
	boolean pdfPasswordEnabled;
    boolean hideHelp = false;
    
	/**
	 * Builds all panels and then shows the dialog. Because the dialog is modal, show() blocks, so
	 * the constructor returns only after the user closes it. Anything the caller reads afterwards
	 * reflects the final state.
	 */
	public SwingExportDialog(JFrame parent, boolean hideHelp) {
		super(parent);
		setModal(true);
        this.hideHelp = hideHelp;
		compressEnabled = true;
		pdfPasswordEnabled = true;
		pdfPanelEnabled = false;
		ok = false;
		delimiter = ',';
		initialize();
		show();
	}

	/**
	 * Enables each format's option group when its bit is set in status and disables it otherwise.
	 * For example, status 0xC (0x4 | 0x8) enables the HTML and PDF groups and disables the other
	 * six. It changes control states only, not the check list or the per-format selected flags.
	 */
	public void setStatus(int status) {
		setResultOptionsEnabled((status & EXPORTTORESULT) != 0);
		setHtmlOptionsEnabled((status & EXPORTTOHTML) != 0);
		setPdfOptionsEnabled((status & EXPORTTOPDF) != 0);
		setTextOptionsEnabled((status & EXPORTTOTEXT) != 0);
		setPsOptionsEnabled((status & EXPORTTOPS) != 0);
		setExcelOptionsEnabled((status & EXPORTTOXLS) != 0);
		setRtfOptionsEnabled((status & EXPORTTORTF) != 0);
		setXmlOptionsEnabled((status & EXPORTTOXML) != 0);
	}

	public boolean isShowPageNumber() {
		return pageNumberCheckBox.isSelected();
	}

	public boolean doRepeat() {
		return repeatLastColumnCheckBox.isSelected();
	}

	public boolean bTxtCompress() {
		return compressCheckBox.isSelected();
	}

	/**
	 * Returns the index selected in the word-wrap combo of the spreadsheet options panel. It needs
	 * excelPanel, which createExcelPanel creates during construction.
	 */
	public int isXlsWordWrap() {
		return excelPanel.cbbWordWrap.getSelectedIndex();
	}

	/**
	 * Parses the resolution field as an integer. Any parse failure gives -1: "96" returns 96,
	 * while "" or "abc" return -1.
	 */
	public int getHtmlResolution() {
		try {
			return Integer.parseInt(resolutionField.getText());
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean isSingleFile() {
		return singleFileCheckBox.isSelected();
	}

	public boolean forWindows() {
		return windowsEolRadio.isSelected();
	}

	public boolean isQuoteMark() {
		return keepQuoteCheckBox.isSelected();
	}

	/**
	 * Returns -1 unless user-defined density is ticked and the height field holds a valid integer.
	 * For example, ticked with "12" returns 12; ticked and empty returns -1. The field is cleared
	 * whenever that checkbox is toggled.
	 */
	public int getCharHeight() {
		if (userDensityCheckBox.isSelected()) {
			try {
				return Integer.parseInt(charHeightField.getText());
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	public int getCharWidth() {
		if (userDensityCheckBox.isSelected()) {
			try {
				return Integer.parseInt(charWidthField.getText());
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * "Normal" text here means the opposite of the delimited-format checkbox.
	 */
	public boolean isNormalText() {
		return !delimitedCheckBox.isSelected();
	}

	public boolean isDrilldown() {
		return drilldownFileCheckBox.isSelected();
	}

	public boolean isShowHyperlink() {
		return hyperlinkCheckBox.isSelected();
	}

	public boolean isRtfNoMargin() {
		return rtfNoMarginCheckBox.isSelected();
	}

	public boolean isGifTrans() {
		return false;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public boolean isDrilldownPdf() {
		return pdfDrilldownCheckBox.isSelected();
	}

	public boolean isTocPdf() {
		return tocCheckBox.isSelected();
	}

	/**
	 * Returns the slider value (0 to 100, initially 20) when "Compress Image" is ticked, else -1.
	 * The slider is the source of truth here, not the text field beside it.
	 */
	public int isPdfCompressImage() {
		if (compressImageCheckBox.isSelected()) {
			return compressSlider.getValue();
		} else {
			return -1;
		}
	}

	/**
	 * When encryption is ticked, compares the password and confirmation fields. If they match,
	 * stores the text in pdfPassword and returns true. If not, shows an error message box and
	 * returns false, which stops OK from closing the dialog. When encryption is not ticked it
	 * returns true without touching pdfPassword.
	 */
	public boolean checkPdfPW() {
		String str = vePdfPassword.getText();
		String strCon = vePdfConPassword.getText();
		
		if(chkPdfPassword.isSelected()){
			if ( str.equals(strCon)){ 
				pdfPassword = str;
				return true;
			}else{
				JOptionPane.showMessageDialog(new Frame(), "Please confirm password.", "Warning", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else
			return true;
	}
	
	/**
	 * Returns null unless encryption is ticked and the two fields match. It re-runs checkPdfPW, so
	 * a mismatch at this point shows the error message box again.
	 */
	public String getPdfPassword() {
		String sPwd = null;
		
		if( chkPdfPassword.isSelected() ){
			if( checkPdfPW() )
				sPwd = pdfPassword;
		}
		return sPwd;
	}
	

	public boolean isChartApplet() {
		return appletChartRadio.isSelected();
	}

	public int getHtmlChartFormat() {
		return chartFormatCombo.getSelectedIndex();
	}

	public int getOverflow() {
		return overflowCombo.getSelectedIndex();
	}

	public boolean hasHeadFoot() {
		return headerFooterCheckBox.isSelected();
	}

	public boolean getAbsolute() {
		return absoluteCheckBox.isSelected();
	}

	public boolean isDataOnly() {
		return dataOnlyCheckBox.isSelected();
	}

	public int getBrowser() {
		return browserCombo.getSelectedIndex();
	}

	/**
	 * Returns -1 whatever the HTML resolution field holds; the typed value is available from
	 * getHtmlResolution.
	 */
	public int getResolution() {
		return -1;
	}

	public boolean isOk() {
		return ok;
	}

	public boolean isDhtml() {
		return false;
	}

	public String getPsFileName() {
		return psFileName;
	}

	public String getRstFileName() {
		return rstFileName;
	}

	public String getXlsFileName() {
		return xlsFileName;
	}

	public String getHtmlFileName() {
		return htmlFileName;
	}

	public String getPdfFileName() {
		return pdfFileName;
	}

	/**
	 * Reads the base XSD field live instead of from a stored name, so it returns the text even
	 * when XML is not ticked or the dialog was cancelled.
	 */
	public String getXSFileName() {
		return baseXsdField.getText();
	}

	public int getExcelVersion() {
		return this.excelPanel.cbbExcelVersion.getSelectedIndex();
	}

	public boolean isExcel2000() {
		return this.excelPanel.chkExcel2000.isSelected();
	}

	public boolean isExcelLayout() {
		return this.excelPanel.chkExcelLayout.isSelected();
	}

	public boolean hasShapes() {
		return this.excelPanel.chkHasShapes.isSelected();
	}

	public boolean isExcelAdvanced() {
		return this.excelPanel.chkAdvanced.isSelected();
	}
	
	public String printPageHeader() {
		return this.excelPanel.tfPrintHeader.getText();
	}

	public String printPageFooter() {
		return this.excelPanel.tfPrintFooter.getText();
	}

	public boolean printGridlines() {
		return this.excelPanel.chkHasGridlines.isSelected();
	}

	public boolean isHtmlNoMargin() {
		return htmlNoMarginCheckBox.isSelected();
	}

	public boolean isPdfNoMargin() {
		return pdfNoMarginCheckBox.isSelected();
	}
    
    /**
     * True when the PDF image mode radio is selected rather than the vector mode.
     * setPdfOptionsEnabled re-selects image mode every time PDF is ticked.
     */
    public boolean isPdfSimPrintMode() {
        return imageRadio.isSelected();
    }
    
	public boolean isPsNoMargin() {
		return psNoMarginCheckBox.isSelected();
	}

	public String getTextFileName() {
		return textFileName;
	}

	public String getRtfFileName() {
		return rtfFileName;
	}

	public String getXMLFileName() {
		return xmlFileName;
	}

	/**
	 * Disables every format group. It needs all panels to exist already, since
	 * setExcelOptionsEnabled dereferences excelPanel.
	 */
	private void resetControls() {
		setTextOptionsEnabled(false);
		setResultOptionsEnabled(false);
		setHtmlOptionsEnabled(false);
		setPdfOptionsEnabled(false);
		setPsOptionsEnabled(false);
		setExcelOptionsEnabled(false);
		setRtfOptionsEnabled(false);
		setXmlOptionsEnabled(false);
	}

	/**
	 * Rebuilds the text group's enable state from b and the current checkbox states. User density
	 * is allowed only when the output is not delimited. Keep-quote, repeat-last-column and the
	 * delimiter combo are allowed only for delimited output. Enabling also re-selects "Header and
	 * Footer" and the Windows end-of-line radio, and re-selects "Keep Quote Mark" when output is
	 * delimited, so any earlier choices for those are replaced.
	 */
	private void setTextOptionsEnabled(boolean b) {
		textFileLabel.setEnabled(b);
		textFileField.setEnabled(b);
		delimitedCheckBox.setEnabled(b);
		userDensityCheckBox.setEnabled(b && !delimitedCheckBox.isSelected());
		compressCheckBox.setEnabled(b && true);
		textFileField.requestFocus();
		boolean enableOthers = b && delimitedCheckBox.isSelected();
		repeatLastColumnCheckBox.setEnabled(enableOthers);
		keepQuoteCheckBox.setSelected(enableOthers);
		keepQuoteCheckBox.setEnabled(enableOthers);
		headerFooterCheckBox.setEnabled(b);
		headerFooterCheckBox.setSelected(b);
		windowsEolRadio.setEnabled(b);
		windowsEolRadio.setSelected(b);
		unixEolRadio.setEnabled(b);
		formatLabel.setEnabled(enableOthers);
		delimiterCombo.setEnabled(enableOthers);
		// The custom delimiter field and its label are enabled only when the combo is on its third
		// entry (index 2, custom). When delimited output is off they are left in whatever state
		// they were in.
		if (enableOthers) {
			if (delimiterCombo.getSelectedIndex() == 2) {
				delimiterField.setEnabled(true);
				delimiterLabel.setEnabled(true);
			} else {
				delimiterField.setEnabled(false);
				delimiterLabel.setEnabled(false);
			}
		}
		// Density inputs follow the checkbox's final state from above, so they go off whenever the
		// text group is disabled or delimited output is on.
		enableOthers = userDensityCheckBox.isEnabled()
				&& userDensityCheckBox.isSelected();
		charHeightField.setEnabled(enableOthers);
		charWidthField.setEnabled(enableOthers);
		horizontalDensityLabel.setEnabled(enableOthers);
		verticalDensityLabel.setEnabled(enableOthers);
	}

	/**
	 * When enabling, the page-number and hyperlink boxes follow "Single File" (both ticked and
	 * enabled, or both cleared and disabled), and the chart-format combo follows the image-chart
	 * radio. Disabling clears and disables all of them.
	 */
	private void setHtmlOptionsEnabled(boolean b) {
		htmlFileField.setEnabled(b);
		singleFileCheckBox.setEnabled(b);
		if (b) {
			if (singleFileCheckBox.isSelected()) {
				pageNumberCheckBox.setSelected(true);
				pageNumberCheckBox.setEnabled(true);
				hyperlinkCheckBox.setEnabled(true);
				hyperlinkCheckBox.setSelected(true);
			} else {
				pageNumberCheckBox.setSelected(false);
				pageNumberCheckBox.setEnabled(false);
				hyperlinkCheckBox.setEnabled(false);
				hyperlinkCheckBox.setSelected(false);
			}
			if(imageChartRadio.isSelected()){
				chartFormatCombo.setEnabled(true);
			}else{
				chartFormatCombo.setEnabled(false);
			}
		} else {
			pageNumberCheckBox.setSelected(b);
			pageNumberCheckBox.setEnabled(b);
			hyperlinkCheckBox.setEnabled(b);
			hyperlinkCheckBox.setSelected(b);
			chartFormatCombo.setEnabled(b);
		}
		// Enabling also selects the applet chart radio and ticks "Absolute", replacing any earlier
		// choice. Because the image radio is deselected, its listener then disables the
		// chart-format combo.
		drilldownFileCheckBox.setEnabled(b);
		appletChartRadio.setEnabled(b);
		appletChartRadio.setSelected(b);
		imageChartRadio.setEnabled(b);
		absoluteCheckBox.setSelected(b);
		absoluteCheckBox.setEnabled(b);
		browserCombo.setEnabled(b);
		htmlNoMarginCheckBox.setEnabled(b);
		overflowCombo.setEnabled(b);
		resolutionField.setEnabled(b);
		useChartLabel.setEnabled(b);
		htmlFileLabel.setEnabled(b);
		browserLabel.setEnabled(b);
		overflowLabel.setEnabled(b);
		resolutionLabel.setEnabled(b);
		if (b)
			htmlFileField.requestFocus();
	}

	private void setPsOptionsEnabled(boolean b) {
		psFileLabel.setEnabled(b);
		psFileField.setEnabled(b);
		psNoMarginCheckBox.setEnabled(b);
		if (b)
			psFileField.requestFocus();
	}

	/**
	 * pdfPanelEnabled is assigned before the dependent controls are updated, because every
	 * compression and password control is enabled only when both its own flag and pdfPanelEnabled
	 * are true. When b is false, that makes every such control disabled. When b is true, image
	 * mode is also re-selected.
	 */
	private void setPdfOptionsEnabled(boolean b) {
		pdfFileLabel.setEnabled(b);
		tocCheckBox.setEnabled(b);
		compressImageCheckBox.setEnabled(b);
		pdfDrilldownCheckBox.setEnabled(b);
		pdfNoMarginCheckBox.setEnabled(b);
		pdfFileField.setEnabled(b);
		imageRadio.setEnabled(b);
		vectorRadio.setEnabled(b);
		pdfPanelEnabled = b;
		chkPdfPassword.setEnabled(b);

		if (b) {
			pdfFileField.requestFocus();
			imageRadio.setSelected(true);

			compressSlider.setEnabled(compressEnabled && pdfPanelEnabled);
			compressValueField.setEnabled(compressEnabled && pdfPanelEnabled);
			percentLabel.setEnabled(compressEnabled && pdfPanelEnabled);

			vePdfPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
			vePdfConPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
			vePdfPassword.enableInputMethods(pdfPasswordEnabled && pdfPanelEnabled);
			vePdfConPassword.enableInputMethods(pdfPasswordEnabled && pdfPanelEnabled);
			labPdfPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
			labPdfConPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
		}else{
			compressSlider.setEnabled(compressEnabled && pdfPanelEnabled);
			compressValueField.setEnabled(compressEnabled && pdfPanelEnabled);	
			percentLabel.setEnabled(compressEnabled && pdfPanelEnabled);	
			
			vePdfPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
			vePdfConPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
			vePdfPassword.enableInputMethods(pdfPasswordEnabled && pdfPanelEnabled);
			vePdfConPassword.enableInputMethods(pdfPasswordEnabled && pdfPanelEnabled);
			labPdfPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
			labPdfConPassword.setEnabled(pdfPasswordEnabled && pdfPanelEnabled);
		}
	}

	private void setXmlOptionsEnabled(boolean b) {
		dataOnlyCheckBox.setEnabled(b);
		xmlFileLabel.setEnabled(b);
		xmlFileField.setEnabled(b);
		baseXsdLabel.setEnabled(b);
		baseXsdField.setEnabled(b);
		if (b)
			xmlFileField.requestFocus();
	}

	private void setRtfOptionsEnabled(boolean b) {
		rtfFileLabel.setEnabled(b);
		rtfFileField.setEnabled(b);
		rtfNoMarginCheckBox.setEnabled(b);
		if (b)
			rtfFileField.requestFocus();
	}

	private void setResultOptionsEnabled(boolean b) {
		resultFileField.setEnabled(b);
		resultFileLabel.setEnabled(b);
		if (b)
			resultFileField.requestFocus();
	}

	/**
	 * excelPanel must already exist, so this cannot run before createExcelPanel.
	 */
	private void setExcelOptionsEnabled(boolean b) {
		excelFileLabel.setEnabled(b);
		excelFileField.setEnabled(b);
		if (b)
			excelFileField.requestFocus();
		excelPanel.setEnabled(b);
	}

	/**
	 * Which formats are currently ticked in the check list. itemStateChanged keeps them up to
	 * date, and updateFileNames reads them.
	 */
	private boolean jreportSelected = false;
	private boolean htmlSelected = false;
	private boolean pdfSelected = false;
	private boolean textSelected = false;
	private boolean psSelected = false;
	private boolean excelSelected = false;
	private boolean rtfSelected = false;
	private boolean xmlSelected = false;

	/**
	 * Clears all eight names first, so formats not ticked at OK time report null. Each ticked
	 * format's field text is passed through CSUtil.checkExt with that format's extension, e.g.
	 * "rst" for the result file and "xml" for XML.
	 */
	private void updateFileNames() {
		rstFileName = null;
		htmlFileName = null;
		pdfFileName = null;
		textFileName = null;
		psFileName = null;
		xlsFileName = null;
		rtfFileName = null;
		xmlFileName = null;

		if (jreportSelected)
			rstFileName = CSUtil.checkExt(resultFileField.getText(), "rst");
		if (htmlSelected)
			htmlFileName = CSUtil.checkExt(htmlFileField.getText(), "html");
		if (pdfSelected)
			pdfFileName = CSUtil.checkExt(pdfFileField.getText(), "pdf");
		if (textSelected)
			textFileName = CSUtil.checkExt(textFileField.getText(), "txt");
		if (psSelected)
			psFileName = CSUtil.checkExt(psFileField.getText(), "ps");
		if (excelSelected)
			xlsFileName = CSUtil.checkExt(excelFileField.getText(), "xls");
		if (rtfSelected)
			rtfFileName = CSUtil.checkExt(rtfFileField.getText(), "rtf");
		if (xmlSelected)
			xmlFileName = CSUtil.checkExt(xmlFileField.getText(), "xml");
	}

	/**
	 * All option panels share the same bounds (130, 10, 415, 348), so exactly one can be seen at a
	 * time. This hides the current panel and shows the one whose label matches. An unknown label
	 * leaves every panel hidden while currentPanel still points at the hidden one.
	 */
	void showPane(String pane) {
		if (currentPanel != null)
			currentPanel.setVisible(false);
		if (pane.equals("Text")) {
			textPanel.setVisible(true);
			currentPanel = textPanel;
		} else if (pane.equals("JReport Result")) {
			reportPanel.setVisible(true);
			currentPanel = reportPanel;
		} else if (pane.equals("HTML")) {
			htmlPanel.setVisible(true);
			currentPanel = htmlPanel;
		} else if (pane.equals("PDF")) {
			pdfPanel.setVisible(true);
			currentPanel = pdfPanel;
		} else if (pane.equals("PostScript")) {
			psPanel.setVisible(true);
			currentPanel = psPanel;
		} else if (pane.equals("Excel")) {
			excelOptionsPanel.setVisible(true);
			currentPanel = excelOptionsPanel;
		} else if (pane.equals("RTF")) {
			rtfPanel.setVisible(true);
			currentPanel = rtfPanel;
		} else if (pane.equals("XML")) {
			xmlPanel.setVisible(true);
			currentPanel = xmlPanel;
		}
	}

	private JPanel reportPanel;
	private JPanel htmlPanel;
	private JPanel pdfPanel;
	private JPanel textPanel;
	private JPanel psPanel;
	private JPanel excelOptionsPanel;
	private JPanel rtfPanel;
	private JPanel xmlPanel;
	/**
	 * The panel showPane last made visible, or null before the first call.
	 */
	private JPanel currentPanel;

	/**
	 * The panel creators also configure the shared field controls. This must run before
	 * resetControls or any enable setter that touches excelPanel.
	 */
	private void createPanels() {
		reportPanel = createResultPanel();
		htmlPanel = createHtmlPanel();
		pdfPanel = createPdfPanel();
		textPanel = createTextPanel();
		psPanel = createPsPanel();
		excelOptionsPanel = createExcelPanel();
		rtfPanel = createRtfPanel();
		xmlPanel = createXmlPanel();
	}

	/**
	 * The content pane uses absolute positioning, so every component relies on the bounds set here
	 * and in the panel creators. Order matters: panels are built first, then added, then the check
	 * list is built, then resetControls disables every group, and only then are listeners attached
	 * and the first list entry's panel shown. The help button is added only when hideHelp is
	 * false, although its listener is always registered.
	 */
	private void initialize() {
		this.setTitle("Export Dialog");
		createPanels();
		this.setResizable(false);
		this.setBounds(100, 100, 560, 460);
		okButton.setBounds(295, 370, 75, 24);
		this.getContentPane().add(okButton, null);
		cancelButton.setBounds(376, 370, 75, 24);
		this.getContentPane().add(cancelButton, null);
		helpButton.setBounds(457, 370, 75, 24);
        if(!hideHelp)
		    this.getContentPane().add(helpButton, null);
		getRootPane().setDefaultButton(okButton);
		this.getContentPane().setLayout(null);
		getContentPane().add(textPanel, null);
		getContentPane().add(reportPanel, null);
		getContentPane().add(htmlPanel, null);
		getContentPane().add(pdfPanel, null);
		getContentPane().add(psPanel, null);
		getContentPane().add(excelOptionsPanel, null);
		getContentPane().add(rtfPanel, null);
		getContentPane().add(xmlPanel, null);
		formatList = createFormatList();
		formatList.setBounds(10, 15, 110, 340);
		getContentPane().add(formatList);
		resetControls();
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
		delimitedCheckBox.addItemListener(this);
		userDensityCheckBox.addItemListener(this);
		// Groups the PDF image and vector mode radios so exactly one is selected, starting with
		// image mode.
		chartModeGroup.add(imageRadio);
	    imageRadio.setSelected(true);
	    chartModeGroup.add(vectorRadio);
	    vectorRadio.setSelected(false);
		showPane(((CheckData) formatList.getValue(0)).getLabel());
	}

	/**
	 * The entry order here sets the list order, and entry 0 is the panel shown first. Each label
	 * must match the strings tested in showPane and itemStateChanged.
	 */
	private CheckList createFormatList() {
		Object[] list = new Object[8];
		list[0] = new CheckData("JReport Result");
		list[1] = new CheckData("HTML");
		list[2] = new CheckData("PDF");
		list[3] = new CheckData("Excel");
		list[4] = new CheckData("Text");
		list[5] = new CheckData("RTF");
		list[6] = new CheckData("XML");
		list[7] = new CheckData("PostScript");
		CheckList checkList = new CheckList(list);
		// The dialog listens for both tick changes (itemStateChanged) and plain selection changes
		// (checkListValueChanged), so clicking an entry without ticking it still switches the
		// panel.
		checkList.addCheckItemListener(this);
		checkList.addCheckListSelectionListener(this);
		return checkList;
	}

	private JPanel createResultPanel() {
		JPanel rstPanel = new JPanel();

		rstPanel.setLayout(null);
		rstPanel.setBounds(130, 10, 415, 348);
		rstPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));

		resultFileLabel.setBounds(12, 22, 105, 20);
		resultFileField.setBounds(121, 22, 270, 20);
		rstPanel.add(resultFileLabel, null);
		rstPanel.add(resultFileField, null);
		rstPanel.setVisible(false);
		return rstPanel;
	}

	private JPanel createHtmlPanel() {
		JPanel htmPanel = new JPanel();

		htmPanel.setLayout(null);
		htmPanel.setBounds(130, 10, 415, 348);
		htmPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));

		htmlFileLabel.setBounds(12, 22, 105, 20);
		htmlFileField.setBounds(121, 22, 270, 20);
		htmlNoMarginCheckBox.setBounds(121, 53, 100, 20);
		singleFileCheckBox.setBounds(250, 53, 100, 20);
		hyperlinkCheckBox.setBounds(121, 76, 100, 20);
		pageNumberCheckBox.setBounds(250, 76, 120, 20);
		absoluteCheckBox.setBounds(121, 99, 100, 20);
		drilldownFileCheckBox.setBounds(250, 99, 120, 20);

		useChartLabel.setBounds(12, 122, 100, 20);
		appletChartRadio.setBounds(121, 122, 100, 20);
		imageChartRadio.setBounds(121, 152, 100, 20);
		// This local group ties only the applet and image chart radios together; it is a different
		// group from the chartModeGroup field.
		ButtonGroup chartModeGroup = new ButtonGroup();
		chartModeGroup.add(appletChartRadio);
		chartModeGroup.add(imageChartRadio);
		// getHtmlChartFormat returns an index into this list, so the item order must stay the same
		// as CSUtil.CHART_FORMAT_TYPE.
		for (int i = 0; i < CSUtil.CHART_FORMAT_TYPE.length; i++) {
			this.chartFormatCombo.addItem(CSUtil.CHART_FORMAT_TYPE[i]);
		}
		this.chartFormatCombo.setBounds(250, 152, 100, 20);

		browserLabel.setBounds(12, 181, 98, 20);
		overflowLabel.setBounds(12, 212, 98, 20);
		resolutionLabel.setBounds(12, 243, 98, 20);
		// getBrowser and getOverflow return positions in these combos, so reordering or inserting
		// items changes what callers receive.
		browserCombo.addItem("IE");
		browserCombo.addItem("Firefox");
		browserCombo.setBounds(121, 181, 120, 20);
		overflowCombo.addItem("VISIBLE");
		overflowCombo.addItem("HIDDEN");
		overflowCombo.setBounds(121, 212, 120, 20);
		resolutionField.setBounds(121, 243, 120, 20);

		htmPanel.add(useChartLabel, null);
		htmPanel.add(htmlFileLabel, null);
		htmPanel.add(browserLabel, null);
		htmPanel.add(overflowLabel, null);
		htmPanel.add(resolutionLabel, null);
		htmPanel.add(htmlFileField, null);
		htmPanel.add(resolutionField, null);
		htmPanel.add(appletChartRadio, null);
		htmPanel.add(imageChartRadio, null);
		htmPanel.add(chartFormatCombo, null);
		htmPanel.add(singleFileCheckBox, null);
		htmPanel.add(hyperlinkCheckBox, null);
		htmPanel.add(pageNumberCheckBox, null);
		htmPanel.add(absoluteCheckBox, null);
		htmPanel.add(drilldownFileCheckBox, null);
		htmPanel.add(htmlNoMarginCheckBox, null);
		htmPanel.add(browserCombo, null);
		htmPanel.add(overflowCombo, null);
		htmPanel.setVisible(false);

		// Keeps page number and hyperlink tied to "Single File" while the user edits. This repeats
		// the rule that setHtmlOptionsEnabled applies when the HTML group is enabled.
		singleFileCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (singleFileCheckBox.isSelected()) {
					hyperlinkCheckBox.setEnabled(true);
					hyperlinkCheckBox.setSelected(true);
					pageNumberCheckBox.setEnabled(true);
					pageNumberCheckBox.setSelected(true);
				} else {
					hyperlinkCheckBox.setEnabled(false);
					hyperlinkCheckBox.setSelected(false);
					pageNumberCheckBox.setEnabled(false);
					pageNumberCheckBox.setSelected(false);
				}
			}
		});

		// The chart-format combo is only usable in image-chart mode.
		imageChartRadio.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (imageChartRadio.isSelected()) {
					chartFormatCombo.setEnabled(true);
				} else {
					chartFormatCombo.setEnabled(false);
				}
			}
		});
		return htmPanel;

	}

	private JPanel createPdfPanel() {
		JPanel pdfPanel1 = new JPanel();

		JPanel jPanel1 = new JPanel();

		pdfPanel1.setLayout(null);
		pdfPanel1.setBounds(130, 10, 415, 348);

		pdfPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));
		pdfFileLabel.setBounds(12, 22, 98, 20);
		pdfFileField.setBounds(121, 22, 270, 20);

		// Inner titled panel holding the two PDF mode radios. It has its own null layout, so the
		// radios' bounds are relative to this panel.
		jPanel1.setBorder(BorderFactory.createTitledBorder(" Mode ") );
		jPanel1.setBounds(12, 53, 395, 85);
		jPanel1.setLayout(null);
		imageRadio.setBounds(11, 23, 380, 20);
		
		vectorRadio.setBounds(11, 45, 380, 20);
		
		

		pdfNoMarginCheckBox.setBounds(270+ 0,143, 100, 20);

		pdfDrilldownCheckBox.setBounds(121+0,
				143, 140, 20);

		tocCheckBox.setBounds(270+ 0, 166, 100, 20);

		compressImageCheckBox.setBounds(121+ 0,
				166, 140, 20);

		// With the default 0 to 100 range and major tick spacing 50, the painted labels are 0, 50
		// and 100. The starting value of 20 matches the initial text set in compressValueField.
		compressSlider.setPaintLabels(true);
		compressSlider.setValue(20);
		compressSlider.setMajorTickSpacing(50);
		compressSlider.setBounds(130+ 0, 189, 140, 45);
		
		chkPdfPassword.setBounds(121+0, 235, 140, 20);
		labPdfPassword.setBounds(121+ 0, 258, 140, 20);
		labPdfConPassword.setBounds(121+0, 281, 140, 20);
		
		vePdfPassword.setBounds(230+ 0,  258, 140, 20);
		vePdfConPassword.setBounds(230+0,  281, 140, 20);
		
		compressValueField.setBounds(275+ 0, 189, 40, 20);
		// The filtering document must be installed before setText("20"), so that the initial text
		// is stored in the document that does the checking.
		compressValueField.setDocument(new CompressValueDocument());
		compressValueField.setText("20");
		
		percentLabel.setBounds(320+ 0, 189, 40, 20);

		pdfPanel1.add(pdfFileLabel, null);
		pdfPanel1.add(pdfFileField, null);
		pdfPanel1.add(jPanel1, null);
		jPanel1.add(imageRadio, null);
		jPanel1.add(vectorRadio, null);
		pdfPanel1.add(pdfNoMarginCheckBox, null);
		pdfPanel1.add(pdfDrilldownCheckBox, null);
		pdfPanel1.add(tocCheckBox, null);
		pdfPanel1.add(compressImageCheckBox, null);
		pdfPanel1.add(compressSlider, null);
		pdfPanel1.add(compressValueField, null);
		pdfPanel1.add(percentLabel, null);
		pdfPanel1.add(chkPdfPassword, null);
		pdfPanel1.add(labPdfPassword, null);
		pdfPanel1.add(labPdfConPassword, null);
		pdfPanel1.add(vePdfPassword, null);
		pdfPanel1.add(vePdfConPassword, null);
		pdfPanel1.setVisible(false);

		// Ticking "Compress Image" reads the current field text into compressValue and unticking
		// sets it to -1. The slider, field and percent label are then enabled only if PDF is also
		// ticked.
		compressImageCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				compressEnabled = ((JCheckBox) e.getSource()).isSelected();
				compressValue = compressEnabled ? Integer
						.parseInt(compressValueField.getText())
						: -1;
				compressSlider.setEnabled(compressEnabled
						&& pdfPanelEnabled);
				compressValueField.setEnabled(compressEnabled
						&& pdfPanelEnabled);
				percentLabel.setEnabled(compressEnabled && pdfPanelEnabled);
			}
		});
		
		// Tracks the "Encrypt" box and enables the password labels and fields only while PDF is
		// ticked as well.
		chkPdfPassword.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				pdfPasswordEnabled = ((JCheckBox) e.getSource()).isSelected();
				labPdfPassword.setEnabled(pdfPasswordEnabled
						&& pdfPanelEnabled);
				labPdfConPassword.setEnabled(pdfPasswordEnabled
						&& pdfPanelEnabled);

				vePdfPassword.setEnabled(pdfPasswordEnabled
						&& pdfPanelEnabled);
				vePdfConPassword.setEnabled(pdfPasswordEnabled
						&& pdfPanelEnabled);

				vePdfPassword.enableInputMethods(pdfPasswordEnabled
						&& pdfPanelEnabled);
				vePdfConPassword.enableInputMethods(pdfPasswordEnabled
						&& pdfPanelEnabled);
			}
		});
		// Copies each slider movement into the text field and compressValue.
		compressSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent e) {
				compressValue = ((JSlider) e.getSource()).getValue();
				compressValueField.setText(String.valueOf(compressValue));
			}
		});

		return pdfPanel1;

	}

	/**
	 * Filters the compression field to short non-negative numbers. Each insert must parse as an
	 * integer and the field must hold fewer than three characters. A third character is allowed
	 * only after a leading "1", so typing 1-0-0 gives "100", typing 2-5-5 stops at "25", and "-"
	 * or letters are rejected.
	 */
	class CompressValueDocument extends PlainDocument {
		public void insertString(int param, String str, AttributeSet attributeset)
				throws BadLocationException {
			boolean acceptable = false;
			int value = 0;
			try {
				value = Integer.parseInt(str);
				boolean isInt = (value >= 0) && (value <= 100);
				acceptable = getLength() < 3;
				if (getLength() == 2 && !getText(0, 1).equals("1")) {
					acceptable = false;
				}
			} catch (Exception e) {
				acceptable = false;
			}
			if (acceptable)
				super.insertString(param, str, attributeset);
		}
	}

	private JPanel createTextPanel() {
		JPanel txtPanel = new JPanel();

		txtPanel.setLayout(null);
		txtPanel.setBounds(130, 10, 415, 348);
		txtPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));

		textFileLabel.setBounds(12, 22, 98, 20);
		textFileField.setBounds(121, 22, 270, 20);
		compressCheckBox.setBounds(121, 53, 120, 20);
		headerFooterCheckBox.setBounds(121, 84, 180, 20);
		windowsEolRadio.setBounds(121, 107, 240, 20);
		unixEolRadio.setBounds(121, 130, 240, 20);
		// Groups the end-of-line radios so exactly one can be selected. setTextOptionsEnabled
		// selects the Windows one whenever the text group is enabled.
		ButtonGroup eolGroup = new ButtonGroup();
		eolGroup.add(windowsEolRadio);
		eolGroup.add(unixEolRadio);
		delimitedCheckBox.setBounds(121, 153, 180, 20);
		unstandardPanel.setBorder(BorderFactory.createTitledBorder(
				" Unstandard "));
		// Same position as standardPanel below. Only one of the two is visible at a time, switched
		// in itemStateChanged.
		unstandardPanel.setBounds(121, 182, 250, 120);
		unstandardPanel.setLayout(null);
		userDensityCheckBox.setBounds(11, 23, 180, 20);
		horizontalDensityLabel.setBounds(12, 46, 110, 20);
		verticalDensityLabel.setBounds(12, 77, 110, 20);
		charHeightField.setBounds(131, 46, 60, 20);
		charWidthField.setBounds(131, 77, 60, 20);

		standardPanel.setBorder(BorderFactory.createTitledBorder(" Standard "));
		standardPanel.setBounds(121, 182, 250, 170);
		standardPanel.setLayout(null);

		repeatLastColumnCheckBox.setBounds(11, 23, 200, 20);
		keepQuoteCheckBox.setBounds(11, 46, 150, 20);
		formatLabel.setBounds(12, 75, 60, 20);
		delimiterLabel.setBounds(12, 106, 60, 20);

		// The three delimiter entries are read from the dialog text resources. Their positions
		// carry meaning: index 0 is comma, 1 is tab, 2 is custom.
		delimiterCombo.addItem(JViewResource
				.getDlgText("ExportDialog", "CSVDelim"));
		delimiterCombo.addItem(JViewResource
				.getDlgText("ExportDialog", "TabDelim"));
		delimiterCombo.addItem(JViewResource.getDlgText(
				"ExportDialog", "CustomDelim"));

		delimiterCombo.setBounds(76, 75, 140, 20);
		delimiterField.setBounds(76, 106, 140, 20);
		// Installs DelimiterDocument, which limits the field to one character and updates
		// delimiter as a side effect of typing.
		delimiterField.setDocument(new DelimiterDocument());
		txtPanel.add(textFileLabel, null);
		txtPanel.add(textFileField, null);
		txtPanel.add(compressCheckBox, null);
		txtPanel.add(windowsEolRadio, null);
		txtPanel.add(unixEolRadio, null);
		txtPanel.add(headerFooterCheckBox, null);
		txtPanel.add(delimitedCheckBox, null);
		txtPanel.add(unstandardPanel, null);
		unstandardPanel.add(userDensityCheckBox, null);
		unstandardPanel.add(horizontalDensityLabel, null);
		unstandardPanel.add(verticalDensityLabel, null);
		unstandardPanel.add(charHeightField, null);
		unstandardPanel.add(charWidthField, null);
		txtPanel.add(standardPanel, null);
		standardPanel.add(repeatLastColumnCheckBox, null);
		standardPanel.add(keepQuoteCheckBox, null);
		standardPanel.add(formatLabel, null);
		standardPanel.add(delimiterLabel, null);
		standardPanel.add(delimiterCombo, null);
		standardPanel.add(delimiterField, null);

		standardPanel.setVisible(false);
		// Sets delimiter from the combo position. Custom (index 2) starts from ';', puts it in the
		// field and selects it so the next keystroke replaces it. The other two entries assign ','
		// or tab before clearing the field. Clearing inserts no one-character string, so
		// DelimiterDocument does not overwrite that choice.
		delimiterCombo.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				int index = delimiterCombo.getSelectedIndex();
				if (index == 2) {
					delimiter = ';';
					delimiterField.setText("" + delimiter);
					delimiterField.selectAll();
					delimiterField.setEnabled(true);
					delimiterField.setEnabled(true);
					delimiterLabel.setEnabled(true);
				} else {
					delimiter = index == 0 ? ',' : '\t';
					delimiterField.setText("");
					delimiterField.setEnabled(false);
					delimiterLabel.setEnabled(false);
				}
			}
		});

		txtPanel.setVisible(false);

		return txtPanel;

	}

	/**
	 * Accepts text only into an empty field and rejects a lone double quote. An accepted single
	 * character also becomes the delimiter: typing '|' sets delimiter to '|'. Deleting the
	 * character leaves delimiter unchanged, and a multi-character paste into an empty field is
	 * stored without changing it.
	 */
	class DelimiterDocument extends PlainDocument {
		public void insertString(int param, String str, AttributeSet attributeset)
				throws BadLocationException {
			boolean acceptable = getLength() < 1;
			if (acceptable && str.length() == 1) {
				acceptable = str.charAt(0) != '"';
			}

			if (acceptable && str.length() == 1)
				delimiter = str.charAt(0);
			if (acceptable)
				super.insertString(param, str, attributeset);
		}
	}

	private JPanel createPsPanel() {
		JPanel psPanel1 = new JPanel();

		psPanel1.setLayout(null);
		psPanel1.setBounds(130, 10, 415, 348);
		psPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));

		psFileLabel.setBounds(12, 22, 98, 20);
		psFileField.setBounds(121, 22, 270, 20);
		psNoMarginCheckBox.setBounds(121, 53, 140, 20);

		psPanel1.add(psFileLabel, null);
		psPanel1.add(psFileField, null);
		psPanel1.add(psNoMarginCheckBox, null);

		psPanel1.setVisible(false);
		return psPanel1;
	}

	/**
	 * Creates excelPanel, whose inner controls the spreadsheet getters read directly.
	 */
	private JPanel createExcelPanel() {
		JPanel xlsPanel = new JPanel();

		xlsPanel.setLayout(null);
		xlsPanel.setBounds(130, 10, 415, 348);
		xlsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));

		excelFileLabel.setBounds(12, 22, 98, 20);
		excelFileField.setBounds(98, 22, 290, 20);
		excelPanel = new ExcelPanel(true);
		excelPanel.setBounds(12, 53, 395, 250);
		xlsPanel.add(excelFileLabel, null);
		xlsPanel.add(excelFileField, null);
		xlsPanel.add(excelPanel, null);
		xlsPanel.setVisible(false);
		return xlsPanel;
	}

	private JPanel createRtfPanel() {
		JPanel rtfPanel1 = new JPanel();

		rtfPanel1.setLayout(null);
		rtfPanel1.setBounds(130, 10, 415, 348);
		rtfPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));

		rtfFileLabel.setBounds(12, 22, 98, 20);
		rtfFileField.setBounds(121, 22, 270, 20);
		rtfNoMarginCheckBox.setBounds(121, 53, 140, 20);

		rtfPanel1.add(rtfFileLabel, null);
		rtfPanel1.add(rtfFileField, null);
		rtfPanel1.add(rtfNoMarginCheckBox, null);

		rtfPanel1.setVisible(false);
		return rtfPanel1;
	}

	private JPanel createXmlPanel() {
		JPanel xmlPanel1 = new JPanel();

		xmlPanel1.setLayout(null);
		xmlPanel1.setBounds(130, 10, 415, 348);
		xmlPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Options"));

		xmlFileLabel.setBounds(12, 22, 98, 20);
		xmlFileField.setBounds(121, 22, 270, 20);
		baseXsdLabel.setBounds(12, 53, 98, 20);
		baseXsdField.setBounds(121, 53, 270, 20);
		dataOnlyCheckBox.setBounds(121, 84, 120, 20);
		xmlPanel1.add(xmlFileLabel, null);
		xmlPanel1.add(xmlFileField, null);
		xmlPanel1.add(baseXsdLabel, null);
		xmlPanel1.add(baseXsdField, null);
		xmlPanel1.add(dataOnlyCheckBox, null);

		xmlPanel1.setVisible(false);
		return xmlPanel1;
	}

	/**
	 * OK closes the dialog only if checkPdfPW passes. On success it sets ok before
	 * updateFileNames, so the getters are ready once the blocked constructor returns. Cancel
	 * disposes without touching ok or the file names, so every name getter returns null. Help
	 * opens a fixed help topic through JHelp.
	 */
	public void actionPerformed(java.awt.event.ActionEvent event) {
		Object object = event.getSource();
		if (object == okButton) {
			if(checkPdfPW()){
				ok = true;
				updateFileNames();
				dispose();
			}
			
		} else if (object == (cancelButton)) {
			dispose();
		} else if (object == helpButton) {
            	JHelp.helpLink(30019);
        	}
	}

	/**
	 * Handles two kinds of events: tick changes on check-list entries, whose item is a CheckData,
	 * and changes to the delimited and user-density checkboxes, whose source is the checkbox
	 * itself. An entry event both shows that format's panel and enables or disables its group
	 * according to the tick, keeping the matching selected flag in step.
	 */
	public void itemStateChanged(java.awt.event.ItemEvent event) {
		Object object = event.getItem();
		if (object instanceof CheckData) {
			CheckData selData = (CheckData) object;
			String selItem = selData.getLabel();
			if (selItem != null) {
				showPane(selData.getLabel());
				if (selItem.equals("JReport Result")) {
					setResultOptionsEnabled(selData.isSelected());
					jreportSelected = selData.isSelected();
				}
				if (selItem.equals("Text")) {
					setTextOptionsEnabled(selData.isSelected());
					textSelected = selData.isSelected();
				} else if (selItem.equals("HTML")) {
					setHtmlOptionsEnabled(selData.isSelected());
					htmlSelected = selData.isSelected();
				} else if (selItem.equals("PDF")) {
					setPdfOptionsEnabled(selData.isSelected());
					pdfSelected = selData.isSelected();
					
					// After setPdfOptionsEnabled, the password labels and fields are set again
					// from the "Encrypt" box alone, which overrides what the combined flags gave
					// them.
					vePdfPassword.setEnabled(chkPdfPassword.isSelected());
					vePdfConPassword.setEnabled(chkPdfPassword.isSelected());
					vePdfPassword.enableInputMethods(chkPdfPassword.isSelected());
					vePdfConPassword.enableInputMethods(chkPdfPassword.isSelected());
					labPdfPassword.setEnabled(chkPdfPassword.isSelected());
					labPdfConPassword.setEnabled(chkPdfPassword.isSelected());
					
				} else if (selItem.equals("PostScript")) {
					setPsOptionsEnabled(selData.isSelected());
					psSelected = selData.isSelected();
				} else if (selItem.equals("Excel")) {
					setExcelOptionsEnabled(selData.isSelected());
					excelSelected = selData.isSelected();
				} else if (selItem.equals("RTF")) {
					setRtfOptionsEnabled(selData.isSelected());
					rtfSelected = selData.isSelected();
				} else if (selItem.equals("XML")) {
					setXmlOptionsEnabled(selData.isSelected());
					xmlSelected = selData.isSelected();
				}
			}
			formatList.repaint();
		}
		Object source = event.getSource();
		if (source instanceof JCheckBox) {
			JCheckBox mcb = (JCheckBox) source;
			// Switching delimited output swaps the visible sub-panel, enables the standard
			// controls and ticks keep-quote. User density is allowed only when output is not
			// delimited. The custom delimiter field stays off unless the combo is on the custom
			// entry.
			if (mcb == delimitedCheckBox) {
				boolean selected = delimitedCheckBox.isSelected();
				standardPanel.setVisible(selected);
				unstandardPanel.setVisible(!selected);
				repeatLastColumnCheckBox.setEnabled(selected);
				keepQuoteCheckBox.setEnabled(selected);
				keepQuoteCheckBox.setSelected(selected);
				formatLabel.setEnabled(selected);
				delimiterCombo.setEnabled(selected);
				delimiterLabel.setEnabled(selected);
				delimiterField.setEnabled(selected);
				if (selected) {
					if (delimiterCombo.getSelectedIndex() == 2) {
						delimiterField.setEnabled(true);
						delimiterLabel.setEnabled(true);
					} else {
						delimiterField.setEnabled(false);
						delimiterLabel.setEnabled(false);
					}
				}
				userDensityCheckBox.setEnabled(!selected);
			} else if (mcb == userDensityCheckBox) {
				charHeightField.setText("");
				charWidthField.setText("");
				boolean enable = mcb.isSelected();
				horizontalDensityLabel.setEnabled(enable);
				verticalDensityLabel.setEnabled(enable);
				charHeightField.setEnabled(enable);
				charWidthField.setEnabled(enable);
			}

		}
	}

	/**
	 * Called when the highlighted list entry changes. It only switches the visible panel; the tick
	 * state and selected flags are untouched.
	 */
	public void checkListValueChanged(Object val) {
		if (val != null) {
			String selItem = ((CheckData) val).getLabel();
			if (selItem != null)
				showPane(selItem);
		}
	}
	
    /**
     * Checks whether the os.name system property starts with "Windows". A missing property counts
     * as not Windows.
     */
    public boolean isWindows()
    {
        String os = System.getProperty("os.name");
        if(os == null)
            return false;
        if(os.startsWith("Windows"))
            return true;
        return false;
    }		
}
