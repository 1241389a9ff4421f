package jet.export.excel.v7x;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.JRObjectResult;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.LocInfo;
import jet.export.relayout.table.exp.ExcelTable;
import jet.util.Propertiable;

class ColumnedXls extends ExportToXls1 {
    private boolean mergingSubReport = false;
    private boolean[][] cellFlags = (boolean[][]) null;
    private int count;
    private short[] shortValues;
    private Object[][] repeatValues = (Object[][]) null;
    private Object[][] pendingValues = (Object[][]) null;
    private Stack repeatValueStack;
    private Stack repeatShapeStack;
    private Vector repeatShapes = new Vector(2);
    private int currentIndex = -1;
    private ExportColumnedTool columnedTool = null;
    private ExcelTable excelTable;

    private Object cachedValue = null;
    private Hashtable cacheTable = null;

    private boolean popPending = true;

    private long total = 0L;

    /**
     * Exports the children of a subreport section by section and returns the values written, or
     * null when there are no children. Shapes are placed on the sheet before returning.
     */
    private Object[][] exportSubReport(DSSubReport report, int offsetRow, int startCol, int startRow, boolean isHorz,
            boolean checkSubSummary) throws JRStopEngineException, DocumentException {
        Object[][] values = (Object[][]) null;

        JRObjectResult[] objs = toResults(report.getChildren());
        if (objs == null) {
            return (Object[][]) null;
        }
        int objectCount = objs.length;

        // shapes attached to a single section, keyed by the section's index
        Hashtable index2ShapeMap = new Hashtable();

        // repeated shapes to place at a section's position, keyed by the section's index
        Hashtable index2RepeatShapeMap = new Hashtable();

        Vector allShapeRanges = new Vector();

        // When disabled, no shapes are collected and none are placed at the end.
        if (enabled) {
            for (int i = 0; i < objectCount; i++) {
                JRObjectResult obj = objs[i];
                if ((obj.getObjectType() & 0x10) == 0x10) {
                    DSShape shape = (DSShape) obj;
                    int index = shape.getTopAttachIndex();
                    // Only shapes whose top and bottom lie in one section go into this map, so
                    // only those can be dropped with a hidden section or copied into repeated
                    // ranges. Every shape is also kept in allShapeRanges.
                    if (index == shape.getBottomAttachIndex()) {
                        String key = "" + index;
                        if (index2ShapeMap.containsKey(key)) {
                            Vector shapes = (Vector) index2ShapeMap.get(key);
                            shapes.add(shape);
                        } else {
                            Vector shapes = new Vector(2);
                            shapes.add(shape);
                            index2ShapeMap.put(key, shapes);
                        }
                    }
                    allShapeRanges.add(shape);
                }
            }
        }

        boolean hasSubSummary = false;

        if (this.subReportVectors == null) {
            this.subReportVectors = new Stack();
        }
        // A new vector is pushed for this subreport on each call.
        Vector vect = new Vector();
        subReportVectors.push(vect);

        // start position of each section, used to place the shapes
        Hashtable row2colMap = new Hashtable();

        if (checkSubSummary) {
            hasSubSummary = excelFormular.hasSubSummary(report);
        }

        boolean mergedShapeSection = false;
        boolean mergedRepeatSection = false;

        int row = startRow + offsetRow;
        int col = startCol;

        for (int i = 0; i < objectCount; i++) {
            updateSubReport(report);
            excelFormular.hasSubSummary(report);

            JRObjectResult obj = objs[i];
            int containerType = obj.getObjectType();

            boolean appendToRepeat = false;
            boolean boundary = false;

            if (isSubReportStart(containerType, obj)) {
                // the nested level starts with copies of the current repeated values and shapes
                Object[][] vectArray = (Object[][]) repeatValueStack.peek();
                int tempsize = vectArray.length;
                Object[][] valuesCopy = new Object[tempsize][];
                for (int i0 = 0; i0 < tempsize; i0++) {
                    valuesCopy[i0] = new Object[vectArray[i0].length];
                    System.arraycopy(vectArray[i0], 0, valuesCopy[i0], 0, vectArray[i0].length);
                }
                repeatValueStack.push(valuesCopy);

                // The shape list is copied, not shared, because merge(Vector, Vector) appends into
                // its first argument in place. Without the copy, shapes added at the nested level
                // would also change the outer level's list.
                Vector topShapes = (Vector) repeatShapeStack.peek();
                Vector shapesCopy = new Vector();
                for (int i0 = 0; i0 < topShapes.size(); i0++) {
                    shapesCopy.add(topShapes.get(i0));
                }
                repeatShapeStack.push(shapesCopy);

                boundary = true;
            }

            if (isSubReportEnd(containerType, obj)) {
                // popPending is false when a 518 section has already popped this level's repeat
                // stacks, so the end marker does not pop a second time. Resetting it to true lets
                // the next level pop on its end marker.
                if (popPending) {
                    popRepeatStacks();
                }
                popPending = true;
                boundary = true;
            }

            // Section boundaries create a factory only when the subreport has sub summaries.
            if (boundary && hasSubSummary) {
                createXlsxFactory(obj);
            }

            if (!boundary && (containerType & 0x200) == 0x200) {

                // Each section starts right after what has already been written. Vertically, with
                // startRow 2, offsetRow 3 and 4 rows written, the next row is 9. Horizontally, the
                // width of the first row decides the next column.
                if (values != null) {
                    if (isHorz) {
                        col = values[0].length + startCol;
                    } else {
                        row = values.length + startRow + offsetRow;
                    }
                }

                // Records where section i starts so shapes attached to it can be offset by this
                // row and column.
                row2colMap.put("" + i, new int[]{row, col});
                if (isExport(obj)) {

                    Propertiable prop = obj.getPropertyByName("RepeatInDetailPanel");
                    boolean repeat;
                    if (prop != null) {
                        repeat = (Boolean) prop.getObject();
                    } else {
                        repeat = false;
                    }

                    Object[][] temp2;

                    // Repeated sections are exported at row 0 without sum rows, because their
                    // values are later copied into other sections rather than written at their own
                    // position.
                    if (repeat) {
                        temp2 = exportSection((DSSection) obj, 0, false, true);
                    } else {
                        temp2 = exportSection((DSSection) obj, row, true, true);
                    }

                    updateSubReport(report);

                    // A 518 section closes the current level's repeat stacks as soon as it is
                    // exported. Clearing popPending stops the matching end marker from popping
                    // them again.
                    if (containerType == 518 && popPending) {
                        popRepeatStacks();
                        popPending = false;
                    }

                    if (temp2 != null) {
                        Propertiable mergeProp = obj.getPropertyByName("MergeToNextPanel");
                        boolean merge;
                        if (mergeProp != null) {
                            merge = (Boolean) mergeProp.getObject();
                        } else {
                            merge = false;
                        }

                        boolean removeBlankRows = false;
                        Propertiable blankRowProp = obj.getPropertyByName("RemoveBlankRow");
                        if (blankRowProp != null) {
                            removeBlankRows = (Boolean) blankRowProp.getObject();
                        }

                        // A 519 section gets the values and shapes gathered in repeatValues and
                        // repeatShapes added to it.
                        if (obj.getObjectType() == 519) {
                            temp2 = merge(temp2, repeatValues, true);
                            Vector shapeRanges;
                            if (index2RepeatShapeMap.containsKey("" + i)) {
                                shapeRanges = (Vector) index2RepeatShapeMap.get("" + i);
                            } else {
                                shapeRanges = new Vector(repeatShapes.size());
                            }
                            Vector mergedRanges = merge(shapeRanges, repeatShapes);
                            index2RepeatShapeMap.put("" + i, mergedRanges);
                        }

                        // A repeating 2563 section feeds repeatValues and repeatShapes instead of
                        // the current level's stack. Clearing repeat keeps it out of the stack
                        // branch below.
                        if (repeat && obj.getObjectType() == 2563) {
                            appendToRepeat = true;
                            repeat = false;
                        }

                        if (appendToRepeat) {
                            repeatValues = merge(repeatValues, temp2, false);
                            if (index2ShapeMap.containsKey("" + i)) {
                                repeatShapes = merge(repeatShapes, (Vector) index2ShapeMap.get("" + i));
                            }
                        }

                        // The popped top is replaced by a new merged entry. Shapes are appended in
                        // place to the popped list, which is that level's own copy.
                        if (repeat) {
                            // the section is appended to the repeated values of the current level
                            Object[][] mergedValues = merge((Object[][]) repeatValueStack.pop(), temp2, false);
                            repeatValueStack.push(mergedValues);

                            Vector tempSheet = (Vector) repeatShapeStack.pop();
                            if (index2ShapeMap.containsKey("" + i)) {
                                tempSheet = merge(tempSheet, (Vector) index2ShapeMap.get("" + i));
                            }
                            repeatShapeStack.push(tempSheet);
                        }

                        if (mergingSubReport) {
                            if (obj.getObjectType() == 518) {
                                if (merge) {
                                    Object[][] mergedValues = merge(pendingValues, temp2, false);
                                    pendingValues = mergedValues;
                                    prepareValues(row, col, mergedValues, removeBlankRows, hasSubSummary, isHorz, report);

                                    mergingSubReport = true;
                                } else {
                                    values = append(row, col, values, merge(pendingValues, temp2, false), removeBlankRows, hasSubSummary, isHorz, report);
                                    pendingValues = (Object[][]) null;

                                    mergingSubReport = false;
                                }

                                mergedShapeSection = false;
                            } else {
                                // write out the values collected so far
                                values = append(row, col, values, pendingValues, removeBlankRows, false, isHorz, report);
                                pendingValues = (Object[][]) null;

                                mergingSubReport = false;

                                if (merge) {
                                    if (obj.getObjectType() == 518) {
                                        mergingSubReport = true;
                                    }
                                    pendingValues = temp2;
                                    if (obj.getObjectType() == 2561) {
                                        // 2561 sections are held without prepareValues, so a later
                                        // section can still be merged onto them.
                                        mergedShapeSection = true;
                                    } else {
                                        prepareValues(row, col, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                                        mergedShapeSection = false;
                                    }
                                } else {
                                    if (obj.getObjectType() == 2563) {
                                        values = append(row, col, values, temp2, removeBlankRows, false, isHorz, report);
                                    } else {
                                        if (temp2 != null && temp2.length != 0) {
                                            Object[][] repeated = (Object[][]) null;
                                            int objectType = obj.getObjectType();
                                            // Types 2564, 2563 and 518 never receive the current
                                            // level's repeated values. Every other section gets
                                            // them appended and reuses the level's repeated shapes
                                            // at its own index.
                                            if (objectType != 2564 && objectType != 2563 && objectType != 518) {
                                                repeated = (Object[][]) repeatValueStack.peek();
                                                Vector shapeRanges;
                                                if (index2RepeatShapeMap.containsKey("" + i)) {
                                                    shapeRanges = (Vector) index2RepeatShapeMap.get("" + i);
                                                } else {
                                                    shapeRanges = new Vector(3);
                                                }
                                                Vector mergedRanges = merge(shapeRanges, (Vector) repeatShapeStack.peek());
                                                index2RepeatShapeMap.put("" + i, mergedRanges);
                                            }
                                            values = append(row, col, values, merge(temp2, repeated, false), removeBlankRows, hasSubSummary, isHorz, report);
                                        }
                                        cellFlags = (boolean[][]) null;
                                    }
                                    mergedShapeSection = false;
                                }
                            }
                        } else if (merge) {
                            // keep the values until the next panel
                            if (obj.getObjectType() == 518) {
                                mergingSubReport = true;
                            }

                            if (pendingValues != null) {
                                if (appendToRepeat) {
                                    temp2 = merge(temp2, pendingValues, false);
                                } else {
                                    temp2 = merge(pendingValues, temp2, false);
                                }
                            }

                            pendingValues = temp2;

                            if (obj.getObjectType() == 2561) {
                                mergedShapeSection = true;
                                mergedRepeatSection = false;
                            } else if (obj.getObjectType() == 2563) {
                                mergedShapeSection = false;
                                mergedRepeatSection = true;
                            } else {
                                prepareValues(row, col, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                                mergedShapeSection = false;
                                mergedRepeatSection = false;
                            }
                        } else if (obj.getObjectType() == 2563) {
                            // A held value is joined to a 2563 section only if the section held
                            // last was a 2561 or 2563 merge section.
                            if (pendingValues != null && (mergedRepeatSection || mergedShapeSection)) {
                                if (appendToRepeat) {
                                    temp2 = merge(temp2, pendingValues, true);
                                } else {
                                    temp2 = merge(pendingValues, temp2, true);
                                }
                                pendingValues = (Object[][]) null;
                            }
                            values = append(row, col, values, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                        } else if (obj.getObjectType() == 2562) {
                            values = append(row, col, values, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                        } else {
                            // A plain section first takes any values held by an earlier
                            // "MergeToNextPanel" section, then clears the hold.
                            if (pendingValues != null) {
                                temp2 = merge(pendingValues, temp2, true);
                            }
                            pendingValues = (Object[][]) null;
                            if (temp2 != null && temp2.length != 0) {
                                Object[][] repeated = (Object[][]) null;
                                int objectType = obj.getObjectType();
                                if (objectType != 2564 && objectType != 2563 && objectType != 518) {
                                    repeated = (Object[][]) repeatValueStack.peek();
                                    Vector shapeRanges;
                                    if (index2RepeatShapeMap.containsKey("" + i)) {
                                        shapeRanges = (Vector) index2RepeatShapeMap.get("" + i);
                                    } else {
                                        shapeRanges = new Vector(3);
                                    }
                                    Vector mergedRanges = merge(shapeRanges, (Vector) repeatShapeStack.peek());
                                    index2RepeatShapeMap.put("" + i, mergedRanges);
                                }
                                values = append(row, col, values, merge(temp2, repeated, true), removeBlankRows, hasSubSummary, isHorz, report);
                            }
                            cellFlags = (boolean[][]) null;
                        }
                    }

                } else {
                    // shapes of a section that is not exported are dropped
                    if (index2ShapeMap.containsKey("" + i)) {
                        Vector shapeRanges = (Vector) index2ShapeMap.get("" + i);
                        for (int i0 = 0; i0 < shapeRanges.size(); i0++) {
                            allShapeRanges.remove(shapeRanges.get(i0));
                        }
                    }
                    // A hidden-by-export but visible 2563 section can still supply repeat values
                    // and shapes.
                    if (obj.getObjectType() == 2563 && visible(obj)) {

                        Propertiable prop = obj.getPropertyByName("RepeatInDetailPanel");
                        boolean repeat;
                        if (prop != null) {
                            repeat = (Boolean) prop.getObject();
                        } else {
                            repeat = false;
                        }

                        if (repeat) {
                            Object[][] sectionValues = exportRepeatSection((DSSection) obj, 0, false, true);
                            repeatValues = merge(repeatValues, sectionValues, false);
                            if (index2ShapeMap.containsKey("" + i)) {
                                repeatShapes = merge(repeatShapes, (Vector) index2ShapeMap.get("" + i));
                            }
                        }
                    }
                }
            }
        }

        // Shapes are placed after all sections, because the start of every section must be known
        // first.
        addShapes(allShapeRanges, row2colMap, -1);
        // Repeated shapes are placed once for every section index they were merged into.
        Enumeration keys = index2RepeatShapeMap.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            int parseIndex = Integer.parseInt((String) key);
            addShapes((Vector) index2RepeatShapeMap.get(key), row2colMap, parseIndex);
        }

        return values;
    }

    private void popRepeatStacks() {
        repeatValueStack.pop();
        repeatShapeStack.pop();
    }

    /**
     * Appends body to header in place and returns header. body itself is not changed.
     */
    private Vector merge(Vector header, Vector body) {
        for (int i = 0; i < body.size(); i++) {
            header.add(body.get(i));
        }
        return header;
    }

    private void addShapes(Vector shapeRanges, Hashtable row2colMap, int index) throws DocumentException {
        Vector result = locateShapes(shapeRanges, row2colMap, index);
        if (result != null) {
            // the vector holds location and shape pairs
            int vsize = result.size() / 2;
            int idx = 0;
            for (int i = 0; i < vsize; i++) {
                LocInfo location = (LocInfo) result.get(idx++);
                DSShape shape = (DSShape) result.get(idx++);
                ExcelShapeInfo shapeInfo = getShapeProp(shape, location);
                sheet.addShape(shapeInfo, location);
            }
        }
    }

    private Vector locateShapes(Vector shapeRangs, Hashtable row2colMap, int index) {
        int vsize = shapeRangs.size();
        Vector result = new Vector(vsize);

        for (int i = 0; i < vsize; i++) {
            DSShape shape = (DSShape) shapeRangs.get(i);

            int left;
            int top;
            int right;
            int bottom;

            try {

                // Attach rows and columns are stored 1-based and turned 0-based here. For example,
                // TopAttachCol 3 and TopAttachRow 2 become left 2 and top 1. With a section start
                // of {10, 1}, they become left 3 and top 11.
                left = ((Integer) shape.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
                top = ((Integer) shape.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;

                right = ((Integer) shape.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
                bottom = ((Integer) shape.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;


            } catch (ArrayIndexOutOfBoundsException obe) {
                left = top = right = bottom = 0;
            }

            // A shape with an attach value of 0 or less ends up negative here and is left out
            // rather than placed.
            if (left < 0 || right < 0 || top < 0 || bottom < 0) {
                continue;
            }

            int sid;
            int eid;
            // An index of -1 places each shape by its own top and bottom sections. Any other index
            // pins both corners to that one section, which is how repeated shapes are copied onto
            // every section that repeats them.
            if (index == -1) {
                sid = shape.getTopAttachIndex();
                eid = shape.getBottomAttachIndex();
            } else {

                sid = index;
                eid = index;
            }

            int[] posStart = sid == -1 ? null : (int[]) row2colMap.get("" + sid);
            int[] posEnd = eid == -1 ? null : (int[]) row2colMap.get("" + eid);

            // Keys in row2colMap are positions in the children array, so a shape's attach index
            // must use the same numbering. With no recorded start, the coordinates stay relative
            // to the sheet origin.
            if (posStart != null) {
                left = left + posStart[1];
                top = top + posStart[0];
            }
            if (posEnd != null) {
                right = right + posEnd[1];
                bottom = bottom + posEnd[0];
            }
            result.add(factory.createLocInfo(left, top, right, bottom));
            result.add(shape);
        }
        return result;
    }

    private Object[][] exportRepeatSection(DSSection section, int sosIndex, boolean addSumRows, boolean keepBlankLine)
            throws JRStopEngineException, DocumentException {
        return exportSection(section, sosIndex, addSumRows, keepBlankLine);
    }
}
