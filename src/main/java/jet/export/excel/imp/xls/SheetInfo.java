package jet.export.excel.imp.xls;

import java.io.IOException;
import java.io.RandomAccessFile;

import util.RandomAccessStream;

/**
 * the sheet info for memory saving mode
 * 
 */
class SheetInfo  {
    /**
     * While sheet is non-null the getters read the live worksheet; after spillToTempFile they
     * return values cached from it.
     */
    private RandomAccessFile tempFile;
    private Worksheet sheet;
    private int index;
    private String name;
    private int position;
    private boolean titleQuoted;
    private String title;
    private boolean dirty = false;
    private boolean chartAdded = false;

    SheetInfo(Worksheet shi) {
        sheet = shi;
    }

    /**
     * @return whether a chart was added since the sheet was last saved or loaded
     */
    boolean isChartAdded() {
        return (sheet == null) ? chartAdded : sheet.isChartAdded();
    }

    void markDirty() {
        if (!dirty) {
            // Once dirty, the flag stays set until setDirty(false).
            dirty = sheet.takePending();
        }
    }

    void setDirty(boolean d) {
        dirty = d;
    }

    boolean needsFlush() {
        return dirty || (sheet != null && sheet.hasPendingItems());
    }

    /**
     * Obtain the sheet's serialized length
     * 
     * @return int
     */
    int getSerializedLength() {
        // Returns getSerializedLength, cached as index when spilled.
        return (sheet == null) ? index : sheet.getSerializedLength();
    }

    /**
     * @return String
     */
    String getName() {
        return (sheet == null) ? name : sheet.getSheetName();
    }

    String getTitle() {
        return (sheet == null) ? title : sheet.getTitle();
    }

    int getPosition() {
        return (sheet == null) ? position : sheet.getSheetIndex();
    }

    boolean isTitleQuoted() {
        return (sheet == null) ? titleQuoted : sheet.isTitleQuoted();
    }

    /**
     * Get content temp file in memory saving mode
     * @param data
     * @param tempRootPath
     * @throws IOException 
     */
    void spillToTempFile(RandomAccessStream data, String tempRootPath)
            throws IOException {

        // A reused temp file is rewound and overwritten from the start, which restoreSheet relies
        // on.
        if (tempFile == null) {
            tempFile = RandomAccessStream.createTempFile(tempRootPath,
                    "xlstemp", "temp", "rw");
        } else {
            tempFile.seek(0);
        }

        if (!dirty) {
            dirty = sheet.takePending();
        }

        // Values are cached before sheet is dropped below, since the getters then have no sheet to
        // ask.
        index = sheet.getSerializedLength();

        name = sheet.getSheetName();

        titleQuoted = sheet.isTitleQuoted();

        title = sheet.getTitle();
        position = sheet.getSheetIndex();
        chartAdded = sheet.isChartAdded();

        sheet.saveState(tempFile, data);

        sheet = null;
    }

    /**
     * Get back the content if dropped in memory saving mode.
     * 
     * @param data
     * @param worksheet
     * @param globalSaveAutoVariable
     * @throws IOException
     * @return Worksheet
     */
    Worksheet restoreSheet(RandomAccessStream data, Worksheet worksheet,
            int globalSaveAutoVariable) throws IOException {

        sheet = worksheet;

        // Requires a prior spillToTempFile; tempFile is null otherwise.
        tempFile.seek(0);

        worksheet.loadState(tempFile, data, globalSaveAutoVariable);

        return worksheet;
    }

    /**
     * @throws IOException
     */
    void release() throws IOException {

        // Both references are cleared, so a second call does nothing.
        if (tempFile != null) {
            RandomAccessStream.releaseTempFile(tempFile);
            tempFile = null;
        }

        if (sheet != null) {
            sheet.releaseRecords();
            sheet = null;
        }
    }
}
