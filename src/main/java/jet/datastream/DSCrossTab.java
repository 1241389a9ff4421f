/*
 * Holds a crosstab result as a grid of cells: gridInfos and colHeaderVector are lists of rows,
 * each row a list of CTGridInfo cells, alongside gap, depth, block count and group value fields.
 * Reading runs through the container first and then the cells. Streams before version 262145 carry
 * one flat cell list, which distribute splits into rows, fills with the child fields by coordinate
 * and heads with a corner cell. Writing and measuring clear the container's own child list, and
 * getChildren rebuilds it from the cells' fields whenever it is empty.
 */
package jet.datastream;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.report.JetRptBox;
import jet.util.Propertiable;
import jet.util.VersionControlable;

public class DSCrossTab extends DSContainer {
    protected int xGap;
    protected int yGap;
    /**
     * Neither written by writeProperties nor counted by propLength.
     */
    private transient int blockGap;
    private int rowDepth;
    private Vector colHeaderVector = null;
    /**
     * Never null after a read: it is an empty vector when no cells were stored.
     */
    private Vector gridInfos = null;
    private ArrayList groupList;
    private int totalRowBlockNum;
    private int totalColBlockNum;
    // Cached length of an empty aggregate grid without fill color
    private int emptyGridLength = -1;
    /**
     * Set once getChildren has rebuilt the child list from the cells; an empty list makes the next
     * call rebuild anyway.
     */
    private boolean childrenLoaded = false;

    public void setGridInfos(Vector vector) {
        this.gridInfos = vector;
    }

    public Vector getGridInfos() {
        return this.gridInfos;
    }

    protected void readProperties(DataInput dataInput, DSDataStreamable dataStreamable) throws IOException, JRStopEngineException {
        int version = ((VersionControlable)dataInput).getVersion();
        super.readProperties(dataInput, dataStreamable);
        // Gap, block count and depth fields are only present from version 262145 on, or
        // in version 0.
        if (version >= 262145 || version == 0) {
            this.xGap = dataInput.readInt();
            this.yGap = dataInput.readInt();
            this.totalRowBlockNum = dataInput.readInt();
            this.totalColBlockNum = dataInput.readInt();
            this.rowDepth = dataInput.readInt();
        }
        int count = dataInput.readInt();
        Vector<Object> row = new Vector<Object>();
        if (count > 0) {
            this.gridInfos = new Vector();
            for (int i = 0; i < count; ++i) {
                CTGridInfo gridInfo = new CTGridInfo();
                gridInfo.setParentCrosstab(this);
                gridInfo.read(dataInput, dataStreamable);
                if (version < 262145 && version != 0) {
                    this.gridInfos.addElement((Object)gridInfo);
                    continue;
                }
                // From version 262145 on, a cell with xCoord 0 opens a new row and every later
                // cell joins the current one, which is the pattern writeProperties enforces. Older
                // streams collect the cells flat for distribute.
                if (gridInfo.xCoord == 0) {
                    row = new Vector();
                    this.gridInfos.addElement((Object)row);
                    row.addElement((Object)gridInfo);
                    continue;
                }
                row.addElement((Object)gridInfo);
            }
        } else {
            this.gridInfos = new Vector();
        }
        if (version >= 262145 || version == 0) {
            count = dataInput.readInt();
            if (count > 0) {
                row = new Vector();
                this.colHeaderVector = new Vector();
                for (int k = 0; k < count; ++k) {
                    CTGridInfo gridInfo = new CTGridInfo();
                    gridInfo.setParentCrosstab(this);
                    gridInfo.setForDhtml(true);
                    gridInfo.read(dataInput, dataStreamable);
                    if (gridInfo.xCoord == 0) {
                        row = new Vector();
                        this.colHeaderVector.addElement((Object)row);
                        row.addElement((Object)gridInfo);
                        continue;
                    }
                    row.addElement((Object)gridInfo);
                }
            }
            count = dataInput.readInt();
            if (count > 0) {
                this.groupList = new ArrayList(count);
                for (int k = 0; k < count; ++k) {
                    DbValue value = DSOtherField.readDbValue(dataInput);
                    this.groupList.add((Object)value);
                }
            }
        }
        // At this point children holds the fields the superclass just read, which distribute hands
        // out to the cells.
        if (version < 262145 && version != 0) {
            this.distribute(this.gridInfos, this.children, version);
        }
    }

    protected void writeProperties(DataOutput dataOutput) throws IOException {
        // Clearing makes the superclass write a child count of 0. The next getChildren call sees
        // the empty list and rebuilds it from the cells.
        this.children.clear();
        super.writeProperties(dataOutput);
        // These five ints are always written, so the output is in the current format whatever
        // version was read; propLength counts them as its final 20 bytes.
        dataOutput.writeInt(this.xGap);
        dataOutput.writeInt(this.yGap);
        dataOutput.writeInt(this.totalRowBlockNum);
        dataOutput.writeInt(this.totalColBlockNum);
        dataOutput.writeInt(this.rowDepth);
        int count = 0;
        Vector row = null;
        if (this.gridInfos != null) {
            int rows = this.gridInfos.size();
            for (int i = 0; i < rows; ++i) {
                count += ((Vector)this.gridInfos.get(i)).size();
            }
        }
        // The reader loops on the total number of cells over all rows; count is then reused as the
        // number of rows.
        dataOutput.writeInt(count);
        if (this.gridInfos != null) {
            count = this.gridInfos.size();
        }
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                row = (Vector)this.gridInfos.elementAt(i);
                int size = row.size();
                for (int k = 0; k < size; ++k) {
                    CTGridInfo gridInfo = (CTGridInfo)row.elementAt(k);
                    // Row breaks are encoded in xCoord, and the cell objects themselves are
                    // changed. A row holding xCoords 0, 0, 2 is written as 0, 1, 2, so it reads
                    // back as a single row.
                    if (k == 0) {
                        gridInfo.xCoord = 0;
                    } else if (gridInfo.xCoord == 0) {
                        gridInfo.xCoord = 1;
                    }
                    gridInfo.write(dataOutput);
                }
            }
        }
        count = 0;
        if (this.colHeaderVector != null) {
            int rows = this.colHeaderVector.size();
            for (int i = 0; i < rows; ++i) {
                count += ((Vector)this.colHeaderVector.get(i)).size();
            }
        }
        dataOutput.writeInt(count);
        if (this.colHeaderVector != null) {
            count = this.colHeaderVector.size();
        }
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                row = (Vector)this.colHeaderVector.elementAt(i);
                int size = row.size();
                for (int k = 0; k < size; ++k) {
                    CTGridInfo gridInfo = (CTGridInfo)row.elementAt(k);
                    // Column header rows use the same row encoding.
                    if (k == 0) {
                        gridInfo.xCoord = 0;
                    } else if (gridInfo.xCoord == 0) {
                        gridInfo.xCoord = 1;
                    }
                    gridInfo.write(dataOutput);
                }
            }
        }
        count = 0;
        if (this.groupList != null) {
            count = this.groupList.size();
        }
        // A null group list is written as a count of 0.
        dataOutput.writeInt(count);
        for (int i = 0; i < count; ++i) {
            DSOtherField.writeDbValue(dataOutput, (DbValue)this.groupList.get(i));
        }
    }

    protected int propLength() {
        // Cleared for the same reason as in writeProperties, so the superclass measures its count
        // but no children.
        this.children.clear();
        int length = super.propLength();
        int rows = 0;
        Vector row = null;
        int size = 0;
        int index = 0;
        if (this.gridInfos != null) {
            rows = this.gridInfos.size();
        }
        length += 4;
        if (rows > 0) {
            index = 0;
            while (index < rows) {
                row = (Vector)this.gridInfos.elementAt(index);
                size = row.size();
                for (int i = 0; i < size; ++i) {
                    CTGridInfo gridInfo = (CTGridInfo)row.elementAt(i);
                    // Only the first empty aggregate grid is measured, and the cache stays for the
                    // object's lifetime. A first such grid with a fill color measuring 30 caches
                    // 26. A later one then adds 26 without a fill color, or 30 with one.
                    if (gridInfo.isEmptyAggGrid()) {
                        if (this.emptyGridLength == -1) {
                            this.emptyGridLength = gridInfo.length();
                            length += this.emptyGridLength;
                            if (gridInfo.fillColor != null) {
                                this.emptyGridLength -= 4;
                            }
                            continue;
                        }
                        if (gridInfo.fillColor != null) {
                            length += this.emptyGridLength + 4;
                            continue;
                        }
                        length += this.emptyGridLength;
                        continue;
                    }
                    length += gridInfo.length();
                }
                ++index;
            }
        }
        int headerRows = 0;
        if (this.colHeaderVector != null) {
            headerRows = this.colHeaderVector.size();
        }
        length += 4;
        if (headerRows > 0) {
            index = 0;
            while (index < headerRows) {
                row = (Vector)this.colHeaderVector.elementAt(index);
                size = row.size();
                for (int i = 0; i < size; ++i) {
                    CTGridInfo gridInfo = (CTGridInfo)row.elementAt(i);
                    length += gridInfo.length();
                }
                ++index;
            }
        }
        rows = 0;
        if (this.groupList != null) {
            rows = this.groupList.size();
        }
        length += 4;
        if (rows > 0) {
            index = 0;
            while (index < rows) {
                length += DSOtherField.getDbValueLength((DbValue)this.groupList.get(index));
                ++index;
            }
        }
        // The five ints of gaps, block counts and depth.
        length += 20;
        return length;
    }

    public Object clone() {
        DSCrossTab crossTab = new DSCrossTab();
        return this.dup(crossTab);
    }

    public DSCrossTab dup(DSCrossTab crossTab) {
        super.dup((DSContainer)crossTab);
        // Vector.clone copies only the outer list, so the row vectors and their cells are shared
        // with the original.
        crossTab.gridInfos = this.gridInfos == null ? null : (Vector)this.gridInfos.clone();
        return crossTab;
    }

    private void paintGrid(Graphics graphics) {
        Color color = null;
        Propertiable propertiable = this.getPropertyByName("Background");
        color = propertiable == null ? null : (Color)propertiable.getObject();
        // The border color is looked up under the name of the template's borderColor property, so
        // getTemplate must return a JetRptBox. Borders need that color set and Hasborder true.
        Color borderColor = (Color)this.getPropertyByName(((JetRptBox) this.getTemplate()).borderColor.getName()).getObject();
        boolean hasBorder = borderColor != null && ((Boolean)this.getPropertyByName("Hasborder").getObject()).booleanValue();
        int width = this.getBounds().width;
        int height = this.getBounds().height;
        if (color != null) {
            graphics.setColor(color);
            // The fill leaves the last pixel column and row uncovered.
            graphics.fillRect(0, 0, width - 1, height - 1);
        }
        if (this.gridInfos != null) {
            // gridInfos holds a row of cells per grid row; the cells are painted in row order.
            Vector cells = new Vector();
            for (int i = 0; i < this.gridInfos.size(); ++i) {
                cells.addAll((Vector)this.gridInfos.elementAt(i));
            }
            int size = cells.size();
            int resolution = this.getResolution();
            int startY = Unit.convertUnitToPixel(this.getStartYPos(), resolution);
            for (int i = 0; i < size; ++i) {
                CTGridInfo gridInfo = (CTGridInfo)cells.elementAt(i);
                Rectangle rectangle = new Rectangle();
                rectangle.x = Unit.convertUnitToPixel(gridInfo.bgRect.x, resolution);
                rectangle.y = Unit.convertUnitToPixel(gridInfo.bgRect.y, resolution);
                // Converting both edges and subtracting means a cell that starts where its
                // neighbour ends gets the same pixel edge, so no rounding gap opens between them.
                rectangle.width = Unit.convertUnitToPixel(gridInfo.bgRect.x + gridInfo.bgRect.width, resolution) - rectangle.x;
                rectangle.height = Unit.convertUnitToPixel(gridInfo.bgRect.y + gridInfo.bgRect.height, resolution) - rectangle.y;
                // This applies the same start shift DSContainer.paint gives children whose own
                // start is 0.
                rectangle.y -= startY;
                if (gridInfo.fillColor != null) {
                    graphics.setColor(gridInfo.fillColor);
                    graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                }
                if (!hasBorder) continue;
                graphics.setColor(borderColor);
                // The size is capped so the right and bottom edges stay inside the bounds: a cell
                // at x 90 and width 20 in a 100 pixel wide crosstab is drawn 9 wide.
                graphics.drawRect(rectangle.x, rectangle.y, Math.min(rectangle.width, width - rectangle.x - 1), Math.min(rectangle.height, height - rectangle.y - 1));
            }
        }
    }

    public void paint(Graphics graphics) {
        // The grid is painted first, so the children painted by the superclass appear over the
        // fills and borders.
        this.paintGrid(graphics);
        super.paint(graphics);
    }

    public int getHGap() {
        return this.xGap;
    }

    public int getVGap() {
        return this.yGap;
    }

    public void setXGap(int n) {
        this.xGap = n;
    }

    public void setYGap(int n) {
        this.yGap = n;
    }

    public Vector getColHeaderVector() {
        return this.colHeaderVector;
    }

    public void setColHeaderVector(Vector vector) {
        this.colHeaderVector = vector;
    }

    public int getRowDepth() {
        return this.rowDepth;
    }

    public void setRowDepth(int n) {
        this.rowDepth = n;
    }

    public ArrayList getGroupList() {
        return this.groupList;
    }

    public void setGroupList(ArrayList arrayList) {
        this.groupList = arrayList;
    }

    public int getTotalColBlockNum() {
        return this.totalColBlockNum;
    }

    public void setTotalColBlockNum(int n) {
        this.totalColBlockNum = n;
    }

    public int getTotalRowBlockNum() {
        return this.totalRowBlockNum;
    }

    public void setTotalRowBlockNum(int n) {
        this.totalRowBlockNum = n;
    }

    // Groups grid infos read from older streams into rows and assigns the child fields to their grids
    private void distribute(Vector oldGridInfos, Vector fields, int version) {
        // Version 0 marks the current format and is left as it is.
        if (version != 0) {
            int aggLength = this.getAggLength();
            Vector row = null;
            this.gridInfos = new Vector();
            // Stays 1 until a type 2 cell is met. A cell with xCoord 0 opens a row when it is type
            // 1 or 2, or type 3 while no type 2 cell has appeared yet; any other cell joins the
            // current row.
            int noType2Seen = 1;
            int size = oldGridInfos.size();
            for (int i = 0; i < size; ++i) {
                CTGridInfo gridInfo = (CTGridInfo)oldGridInfos.get(i);
                if (gridInfo.type == 2) {
                    noType2Seen = 0;
                }
                if (gridInfo.xCoord == 0 && (gridInfo.type == 1 || gridInfo.type == 2 || noType2Seen != 0 && gridInfo.type == 3)) {
                    row = new Vector();
                    row.addElement((Object)gridInfo);
                    this.gridInfos.addElement((Object)row);
                    continue;
                }
                row.addElement((Object)gridInfo);
            }
            size = this.gridInfos.size();
            for (int i = 0; i < size; ++i) {
                this.removeDuplicateSpans((Vector)this.gridInfos.get(i));
            }
            // Each field goes to the first cell in stream order with the same x and y and is
            // removed from the copy, so no field lands in two cells.
            Vector gridCopy = new Vector();
            gridCopy.addAll(oldGridInfos);
            Vector fieldCopy = new Vector();
            fieldCopy.addAll(fields);
            int placed = 0;
            int gridCount = gridCopy.size();
            int g = 0;
            while (g < gridCount) {
                CTGridInfo gridInfo = (CTGridInfo)gridCopy.get(g);
                int x = gridInfo.xCoord;
                int y = gridInfo.yCoord;
                int aggCount = 0;
                int fieldCount = fieldCopy.size();
                int f = 0;
                while (f < fieldCount) {
                    DSCTField field = (DSCTField)fieldCopy.get(f);
                    int fieldX = field.xCoord;
                    int fieldY = field.yCoord;
                    if (fieldX == x && fieldY == y) {
                        gridInfo.add(field);
                        fieldCopy.remove(f);
                        --fieldCount;
                        --f;
                        // Type 1 and 2 cells take one field. Other cells take up to aggLength
                        // fields, or one when aggLength is 0. With aggLength 2 and three fields at
                        // the same place, the first cell there takes two and the third waits for a
                        // later cell at those coordinates.
                        if (gridInfo.type != 1 && gridInfo.type != 2) {
                            if (++aggCount == aggLength) break;
                            if (aggLength == 0) break;
                        } else break;
                    }
                    ++f;
                }
                ++g;
            }
            int rowSpan = 0;
            int colSpan = 0;
            CTGridInfo cornerInfo = new CTGridInfo();
            Vector firstRow = null;
            // Rows led by a type 1 cell add to colSpan and to the corner height, with the top
            // taken from row 0. The first row led by a type 2 cell sets the left edge, adds its
            // run of type 2 cells to rowSpan and width, and ends the scan.
            if (noType2Seen == 0) {
                int cornerY = 0;
                int cornerX = 0;
                int cornerWidth = 0;
                int cornerHeight = 0;
                int rowCount = this.gridInfos.size();
                for (int i = 0; i < rowCount; ++i) {
                    CTGridInfo next;
                    Vector currentRow = (Vector)this.gridInfos.get(i);
                    if (i == 0) {
                        firstRow = currentRow;
                    }
                    if (currentRow.size() <= 0) continue;
                    CTGridInfo first = (CTGridInfo)currentRow.get(0);
                    if (first.type == 1) {
                        ++colSpan;
                        if (i == 0) {
                            cornerY = first.bgRect.y;
                        }
                        cornerHeight += first.bgRect.height;
                        continue;
                    }
                    if (first.type != 2) continue;
                    ++rowSpan;
                    cornerX = first.bgRect.x;
                    cornerWidth += first.bgRect.width;
                    int rowSize = currentRow.size();
                    int k = 1;
                    while (k < rowSize) {
                        next = (CTGridInfo)currentRow.get(k);
                        if (next.type == 2) {
                            ++rowSpan;
                            cornerWidth += next.bgRect.width;
                        } else if (next.xCoord == 0) {
                            if (rowSize > k + 1) {
                                next = (CTGridInfo)currentRow.get(k + 1);
                                if (next.xCoord == 0) {
                                    ++rowSpan;
                                    cornerWidth += next.bgRect.width;
                                }
                            }
                            break;
                        }
                        ++k;
                    }
                    break;
                }
                // Two rows led by type 1 cells at y 10 with heights of 20 each, then a row led by
                // type 2 cells at x 0 with widths 30 and 40, give a corner at (0, 10) sized 70 by
                // 40 with colSpan 2 and rowSpan 2.
                cornerInfo.bgRect = new Rectangle(cornerX, cornerY, cornerWidth, cornerHeight);
            }
            // firstRow is only set above, so the corner goes to the front of row 0 only when a
            // type 2 cell exists and there is at least one row.
            if (firstRow != null) {
                cornerInfo.setRowSpan(rowSpan);
                cornerInfo.setColSpan(colSpan);
                firstRow.add(0, (Object)cornerInfo);
            }
        }
    }

    /**
     * Cells of other types between type 2 cells do not reset the comparison, so rectangles A, A, B
     * keep the first A and B.
     */
    private void removeDuplicateSpans(Vector vector) {
        Rectangle rectangle = null;
        int size = vector.size();
        for (int i = 0; i < size; ++i) {
            CTGridInfo gridInfo = (CTGridInfo)vector.get(i);
            if (gridInfo.type != 2) continue;
            // Among type 2 cells, one whose rectangle equals the previous type 2 rectangle is a
            // duplicate span and is removed; the index stays on the element that moved up.
            if (rectangle != null && rectangle.equals(gridInfo.bgRect)) {
                vector.remove(i);
                --i;
                --size;
                continue;
            }
            rectangle = gridInfo.bgRect;
        }
    }

    /**
     * Counts the child fields at (0, 0) for which isHdDbField is false; distribute uses the count
     * as the most fields a cell other than type 1 or 2 takes. Every child is cast to DSCTField.
     */
    public int getAggLength() {
        int count = 0;
        int size = this.children.size();
        for (int i = 0; i < size; ++i) {
            DSCTField field = (DSCTField)this.children.elementAt(i);
            int x = field.xCoord;
            int y = field.yCoord;
            if (x != 0 || y != 0 || field.isHdDbField()) continue;
            ++count;
        }
        return count;
    }

    public int getBlockGap() {
        return this.blockGap;
    }

    public void setBlockGap(int n) {
        this.blockGap = n;
    }

    /**
     * Rebuilds the list row by row and cell by cell from the fields each cell holds, and add makes
     * this crosstab their parent. With gridInfos null the list stays empty.
     */
    public Vector getChildren() {
        if (0 == this.children.size()) {
            this.childrenLoaded = false;
        }
        if (!this.childrenLoaded) {
            this.children.clear();
            Vector grid = this.getGridInfos();
            if (grid != null) {
                int rows = grid.size();
                for (int i = 0; i < rows; ++i) {
                    Vector row = (Vector)grid.get(i);
                    int size = row.size();
                    for (int k = 0; k < size; ++k) {
                        Vector gridChildren = ((CTGridInfo)row.get(k)).getChildren();
                        int childCount = gridChildren.size();
                        for (int j = 0; j < childCount; ++j) {
                            this.add((DSCTField)gridChildren.get(j));
                        }
                    }
                }
            }
            this.childrenLoaded = true;
            return this.children;
        }
        return this.children;
    }
}
