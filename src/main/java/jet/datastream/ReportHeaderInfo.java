/*
 * Holds report-wide settings of a result as plain fields with setters and getters. DataStream
 * reads the paper and printable areas and the evaluation flag from here. Only getColWidths does
 * more than return a field: it parses the stored width text into numbers.
 */
package jet.datastream;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Report wide settings of a result: paper, background, fonts to embed,
 * export settings and the evaluation flag.
 */
public class ReportHeaderInfo {

    public Color background;

    /*
     * when the result was built and when its data were fetched
     */
    public Date timeOfBuilt = new Date();
    /**
     * Both times start as the moment this object is created.
     */
    public Date timeOfDataFetch = new Date();

    private int evaluationFlag;
    private String embFonts;
    private Rectangle paperArea;
    private Rectangle printableArea;
    private int excelBufSize;
    /**
     * Starts at -1 rather than 0 until setRowsPerSheet is called.
     */
    private int rowsPerSheet = -1;
    private String rootLabel;
    private String colWidthList;
    private boolean preDefinedCol;
    private String excelSheetName;
    private DSTOC toc;
    private int pjfVersion;

    public void setEvaluationFlag(int flag) {
        // DataStream.ie reads this flag only from the header of sub index 0, so only the main
        // report's flag counts for the whole result.
        evaluationFlag = flag;
    }

    /**
     * 1 when the result was made by an evaluation copy.
     */
    public int getEvaluationFlag() {
        return evaluationFlag;
    }

    public void setEmbFonts(String fonts) {
        embFonts = fonts;
    }

    public String getEmbFonts() {
        return embFonts;
    }

    public void setPaperArea(Rectangle r) {
        paperArea = r;
    }

    public Rectangle getPaperArea() {
        // DataStream.getPageArea falls back to this when no page area was set on the stream.
        return paperArea;
    }

    public void setPrintableArea(Rectangle r) {
        printableArea = r;
    }

    public Rectangle getPrintableArea() {
        return printableArea;
    }

    public void setExcelBufSize(int size) {
        excelBufSize = size;
    }

    public int getExcelBufSize() {
        return excelBufSize;
    }

    public void setRowsPerSheet(int rows) {
        rowsPerSheet = rows;
    }

    public int getRowsPerSheet() {
        return rowsPerSheet;
    }

    public void setRootLabel(String label) {
        rootLabel = label;
    }

    public String getRootLabel() {
        return rootLabel;
    }

    public void setColWidthList(String list) {
        colWidthList = list;
    }

    /**
     * the column widths of the list set by setColWidthList (numbers
     * separated by commas or blanks), null when there is none.
     */
    public int[] getColWidths() {
        // A null, empty or blank list gives null, not an empty array.
        if (colWidthList == null || colWidthList.trim().length() == 0)
            return null;
        // Commas, blanks and semicolons all separate widths, and repeated separators collapse, so
        // "100, 80;;60" gives three tokens.
        StringTokenizer st = new StringTokenizer(colWidthList, ", ;");
        int[] widths = new int[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            try {
                // The index is bumped before parseInt can throw, so the catch writes 0 into the
                // failed slot: "100,x,60" gives {100, 0, 60}.
                widths[i++] = Integer.parseInt(st.nextToken().trim());
            } catch (NumberFormatException e) {
                widths[i - 1] = 0;
            }
        }
        return widths;
    }

    public void setPreDefinedCol(boolean b) {
        preDefinedCol = b;
    }

    public boolean isPreDefinedCol() {
        return preDefinedCol;
    }

    public void setExcelSheetName(String name) {
        excelSheetName = name;
    }

    public String getExcelSheetName() {
        return excelSheetName;
    }

    public void setTOC(DSTOC toc) {
        this.toc = toc;
    }

    public DSTOC getTOC() {
        return toc;
    }

    public void setPJFVersion(int version) {
        pjfVersion = version;
    }

    public int getPJFVersion() {
        return pjfVersion;
    }
}
