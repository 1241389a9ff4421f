/*
 * Tracks one sheet, whether its Worksheet is held in memory or has been written to a temporary
 * file. While the sheet is attached, the getters read the live Worksheet. spill saves the name,
 * alternate name, hidden flag and record size, writes the sheet state to the file and detaches the
 * sheet; after that the getters return the saved copies. restore later reads that state back into
 * a supplied Worksheet.
 */
package jet.report.xls;

import java.io.IOException;
import java.io.RandomAccessFile;

import util.RandomAccessStream;

class SheetInfo {
  private boolean savedHidden;
  RandomAccessFile tempFile;
  Worksheet worksheet;
  private int savedSheetIndex;
  int savedIndex;
  String savedName;
  private String savedAltName;

  SheetInfo(Worksheet sheet) {
    this.worksheet = sheet;
  }

  int getIndex() {
    return (this.worksheet == null ? this.savedIndex : this.worksheet
        .getRecordSize());
  }

  String getName() {
    return (this.worksheet == null ? this.savedName : this.worksheet
        .getSheetName());
  }

  String getAltName() {
    return (this.worksheet == null ? this.savedAltName : this.worksheet.altName);
  }

  boolean isHidden() {
    return (this.worksheet == null ? this.savedHidden : this.worksheet.hidden);
  }

  /**
   * Needs an attached worksheet. The temp file is created on the first spill and rewound on later
   * ones, so each spill overwrites the previous state.
   */
  void spill(RandomAccessStream stream, String tempDirectory)
      throws IOException {
    if (this.tempFile == null)
      this.tempFile = RandomAccessStream.createTempFile(tempDirectory,
          "xlstemp", "temp", "rw");
    else
      this.tempFile.seek(0L);
    this.savedIndex = this.worksheet.getRecordSize();
    this.savedName = this.worksheet.getSheetName();
    this.savedHidden = this.worksheet.hidden;
    this.savedAltName = this.worksheet.altName;
    this.savedSheetIndex = this.worksheet.sheetIndex;
    this.worksheet.writeState(this.tempFile, stream);

    this.worksheet = null;
  }

  /**
   * Relies on tempFile from an earlier spill and reads the state from its start.
   */
  Worksheet restore(RandomAccessStream sst, Worksheet toUse, int sheetIndex)
      throws IOException {
    this.worksheet = toUse;
    this.tempFile.seek(0L);

    toUse.readState(this.tempFile, sst, sheetIndex);
    return toUse;
  }

  void release() throws IOException {
    if (this.tempFile != null) {
      RandomAccessStream.releaseTempFile(this.tempFile);
      this.tempFile = null;
    }

    if (this.worksheet != null) {
      this.worksheet.reset();
      this.worksheet = null;
    }
  }
}
