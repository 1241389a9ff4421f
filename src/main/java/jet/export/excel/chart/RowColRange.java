/*
 * Tracks a straight run of cells holding the same text, compared ignoring case; it starts as one
 * cell, and merge extends it by the next cell to the right along its row or the next cell down its
 * column, but a run grown one way cannot turn the other.
 */
package jet.export.excel.chart;

/**
 * Define range of the Xls Series
 * 
 */
class RowColRange {
    private int firstRow;
    private int firstCol;
    private int lastRow;
    private int lastCol;
    private String text;

    RowColRange(String text, int row, int col) {
        firstRow = row;
        lastRow = firstRow;
        firstCol = col;
        lastCol = firstCol;
        this.text = text;
    }

    String getText() {
        return text;
    }

    /**
     * @return true if the RowColRange was merged successfully, false
     *         otherwise.
     */
    boolean merge(String text, int row, int col) {

        // A null text on this range, or a null argument through equalsIgnoreCase, makes every
        // merge fail.
        if (isTextNull()) {
            return false;
        }

        if (!this.text.equalsIgnoreCase(text)) {
            return false;
        }

        // From a single cell at (3,2), merge at (3,3) sets lastCol to 3; merge at (3,5) would fail
        // as not adjacent, and merge at (4,2) now fails because the run is horizontal.
        if (firstRow == lastRow && firstRow == row) {
            if (col - 1 == lastCol) {
                lastCol = col;
                return true;
            }

            return false;
        }

        if (firstCol == lastCol && firstCol == col) {
            if (row - 1 == lastRow) {
                lastRow = row;
                return true;
            }

            return false;
        }

        return false;
    }

    boolean isTextNull() {
        return text == null;
    }

    int getFirstRow() {
        return firstRow;
    }

    int getFirstCol() {
        return firstCol;
    }

    int getLastRow() {
        return lastRow;
    }

    int getLastCol() {
        return lastCol;
    }

}
