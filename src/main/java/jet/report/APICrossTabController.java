/*
 * Lays out the cells of a cross-tab report object. It reads the header fields, caption text fields
 * and aggregate cells that are children of the cross-tab and collects per-level field info. It
 * then writes x, y, width and height back onto each child, and the overall width and height onto
 * the cross-tab. The constructor copies the layout flags and runs init, which indexes header
 * levels and aggregates, then computeSizes, which fills size arrays, then avoidOrphanHeader, which
 * turns those sizes into band offsets and final bounds. The three steps share the level counts and
 * size arrays held in fields, so they must run in that order.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetString;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;

/**
 * All layout work happens once, inside the constructor. The setters below only change stored
 * fields and do not run the layout again, and the getters return the Vectors held in the fields
 * themselves.
 */
public class APICrossTabController {
    private static final int DEFAULT_SIZE = 80;
    private static final int DEFAULT_AGG = 20;
    
    /**
     * Supplies the children and the gap properties read by all three layout passes, and receives
     * the final width and height.
     */
    private JetRptCTCrossTab crossTab = null;
    /**
     * Number of column-header levels: one more than the highest depth of any column (isXheader) DB
     * header field. columnX in avoidOrphanHeader has one more entry than this.
     */
    private int columnTotalOnLeft = 0;
    /**
     * Number of row-header levels: one more than the highest depth of any row DB header field. A
     * local variable of the same name in init shadows it, which is why init writes this.depth.
     */
    private int depth = 0;
    /**
     * One more than the highest aggregate index among the JetRptCTAggInfo children.
     */
    private int aggCount = 0;
    /**
     * Width of each row-header level, indexed by depth.
     */
    private int [] rowWidths;
    /**
     * Height of each column-header level, indexed by depth.
     */
    private int [] columnHeights;
    /**
     * Width slots for aggregate cells, grouped by column band (xDepth 0 to columnTotalOnLeft).
     * Each band has one slot in the unwrapped vertical layout, one per block when wrapped
     * vertically, and one per aggregate, or per place in a block, horizontally.
     */
    private int [] aggWidths;
    /**
     * Height slots for aggregate cells, grouped by row band (yDepth 0 to depth), arranged as the
     * transpose of aggWidths.
     */
    private int [] aggHeights;
    /**
     * CTHdFldInfo for each column level, indexed by depth. A depth with no field stays null,
     * because setSize pads with null.
     */
    private Vector columnInfo;
    private Vector rowInfo;
    /**
     * CTSumFldInfo for each aggregate index; aggInfos holds the matching JetRptCTAggInfo at the
     * same index.
     */
    private Vector summaryInfo;
    private Vector aggInfos;
    private int rowTotalOnTop = 0;
    /**
     * When true, the aggregates of one cell are stacked top to bottom; when false, they sit left
     * to right.
     */
    private boolean verticalLayout;
    /**
     * When true, column band 0 comes right after the row headers and the bands run rightward by
     * increasing xDepth. When false, the order is reversed and band 0 is rightmost.
     */
    private boolean onLeft;
    /**
     * The same rule for row bands: when true, band 0 is first below the column headers; when
     * false, it is last.
     */
    private boolean onTop;
    private boolean repeatRowHeader;
    private boolean avoidOrphanHeader;
    /**
     * Number of aggregates per block. Only a value above 0 and below aggCount wraps the aggregates
     * into blocks.
     */
    private int boundaryValue;
    /**
     * Number of aggregate blocks, as set at the end of init.
     */
    private int blockCount;
    
    /**
     * The flags are copied before init because computeSizes and avoidOrphanHeader read these
     * fields, not the cross-tab properties.
     */
    public APICrossTabController(JetRptCTCrossTab cf){
        crossTab = cf;
        verticalLayout = cf.verticalLayout.get();
        boundaryValue = cf.boundaryValue.get();
        onTop = cf.rowTotalOnTop.get();
        onLeft = cf.columnTotalOnLeft.get();
        repeatRowHeader = cf.repeatRowHeader.get();
        avoidOrphanHeader = cf.avoidOrphanHeader.get();
        init();
    }
    
    /**
     * Indexes header levels and aggregates in one pass over the children. Each Vector grows with
     * setSize whenever a higher depth or index appears, so children may come in any order. A later
     * child with the same depth or index replaces the earlier entry. For example, column headers
     * at depth 1 and then depth 0 first grow columnInfo to size 2 and then fill slot 0. The counts
     * gathered here size every array built afterwards.
     */
    private void init(){
        columnInfo = new Vector();
        rowInfo = new Vector();
        summaryInfo = new Vector();
        aggInfos = new Vector();
        Object obj;
        Vector children = crossTab.getChildren();
        for(int i = 0; i < children.size(); i++){
            obj = children.elementAt(i);
            if(obj instanceof JetRptCTHdDBField){
                JetRptCTHdDBField hd = (JetRptCTHdDBField)obj;
                boolean b = hd.isXheader.get();
                // The ColumnName property is cast to JetString, so any other type there throws
                // ClassCastException.
                String fldName =((JetString)hd.nameToProperty("ColumnName")).toUnitString();
                CTHdFldInfo hdfInfo = new CTHdFldInfo(fldName, b);          
                hdfInfo.sortOrder = hd.sortOrder.get();
                hdfInfo.bgColor = hd.bgColor.get();
                int depth = hd.depth.get();
                // isXheader true makes the field a column-header level; false makes it a
                // row-header level.
                if(b){
                    if((depth) >= columnTotalOnLeft){
                        columnTotalOnLeft = depth + 1;
                        // Growing first keeps setElementAt at this depth in range; the slots in
                        // between stay null until their own field is seen.
                        columnInfo.setSize(columnTotalOnLeft);
                    }
                    columnInfo.setElementAt(hdfInfo, depth);
                }
                else{
                    if(depth >= this.depth){
                        this.depth = depth + 1;
                        rowInfo.setSize(this.depth);
                    }
                    rowInfo.setElementAt(hdfInfo, depth);
                }
            }
            else if(obj instanceof JetRptCTAggInfo){
                JetRptCTAggInfo agg = (JetRptCTAggInfo)obj;
                CTSumFldInfo info = new CTSumFldInfo(agg.field.toUnitString(),agg.aggFunc.get());
                int index = agg.index.get();
                // Same growth rule as the header levels, applied to both aggregate Vectors so
                // their indexes stay aligned.
                if(index >= aggCount){
                    aggCount = index + 1;
                    summaryInfo.setSize(aggCount);
                    aggInfos.setSize(aggCount);
                }
                summaryInfo.setElementAt(info, index);
                aggInfos.setElementAt(agg, index);
            }
        }
        // Example: aggCount 5 with boundaryValue 2 gives 3 blocks. A value of 0 or below means no
        // wrapping, with one block per aggregate; a value at or above aggCount gives one block.
        if(boundaryValue > 0)
        	this.blockCount = ceilDiv(aggCount, boundaryValue);
        else
        	this.blockCount = aggCount;
        // avoidOrphanHeader reads the arrays that computeSizes fills, so the two calls cannot
        // swap.
        computeSizes();
        avoidOrphanHeader();
        
    }
    
    public Vector getColumnInfo(){
        return columnInfo;
    }
    
    public Vector getRowInfo(){
        return rowInfo;
    }
    
    public Vector getSummaryInfo(){
        return summaryInfo;
    }
    
    /**
     * Allocates the size arrays from the counts found in init, then copies each child's declared
     * width or height into its slot. Later children overwrite earlier ones in the same slot.
     */
    private void computeSizes(){
        Vector children = crossTab.getChildren();
        Object obj;
        // At least one slot is kept, so a level-0 caption text field can be sized even when no DB
        // header level exists on that axis.
        this.rowWidths = new int[depth > 0 ? depth : 1];
        this.columnHeights = new int[columnTotalOnLeft > 0 ? columnTotalOnLeft : 1];
        // Vertical example with aggCount 5, boundaryValue 2, one column level and one row level: 3
        // blocks, so aggWidths gets (1+1)*3 = 6 slots and aggHeights (1+1)*2 = 4. The horizontal
        // branch swaps the roles of blocks and places in a block.
        if(verticalLayout){
        	
            if(this.boundaryValue > 0 && this.boundaryValue < aggCount){
                aggWidths = new int[(columnTotalOnLeft  + 1) * ceilDiv(aggCount, boundaryValue)];
                aggHeights = new int[(depth + 1) * boundaryValue];
            }
            else{
                aggWidths = new int[(columnTotalOnLeft + 1)];
                aggHeights = new int[(depth + 1) * aggCount];
            }
        }
        else{
        	
            if(this.boundaryValue > 0 && this.boundaryValue < aggCount){
                aggWidths = new int[(columnTotalOnLeft + 1) * boundaryValue];
                aggHeights = new int[(depth + 1) * ceilDiv(aggCount, boundaryValue)];
            }
            else{
                aggWidths = new int[(columnTotalOnLeft + 1) * aggCount];
                aggHeights = new int[(depth  + 1)];
            }
        }
        
        // Depths and indexes on the children must fall within the sizes allocated above; otherwise
        // the array writes throw ArrayIndexOutOfBoundsException.
        for(int i = 0; i < children.size(); i++){
            obj = children.elementAt(i);
            if(obj instanceof JetRptCTHdDBField){
                JetRptCTHdDBField hdf = (JetRptCTHdDBField)obj;
                int level = hdf.depth.get();
                if(hdf.isXheader.get()){ 
                    columnHeights[level] = hdf.height.get();
                }
                else{
                    rowWidths[level] = hdf.width.get();
                }
            }
            else if(obj instanceof JetRptCTHdTextField){
                JetRptCTHdTextField tf = (JetRptCTHdTextField)obj;
                int level = tf.depth.get();
                // Caption text fields size only level 0. When a DB header of the same axis also
                // sits at level 0, whichever comes later among the children sets the slot.
                if(level == 0){
                    if(tf.isXheader.get()){
                    	columnHeights[level] = tf.height.get();
                    }
                    else{
                    	rowWidths[level] = tf.width.get();
                    }
                }
            }
            else if(obj instanceof JetRptCTAggField){
                JetRptCTAggField af = (JetRptCTAggField)obj;
                int index = af.index.get();    
                int xDepth = af.xdepth.get();
                int yDepth = af.ydepth.get();
                // Heights come only from cells in column band 0 (xDepth 0) and widths only from
                // cells in row band 0 (yDepth 0), so those cells fix the sizes for every band.
                // Wrapped example with aggCount 5 and boundaryValue 2: index 3 is in block 3/2 = 1
                // at place 3%2 = 1, so it writes height slot yDepth*2 + 1 and width slot xDepth*3
                // + 1.
                if(verticalLayout){
                    if((boundaryValue > 0) && (boundaryValue < aggCount)){
                        if(xDepth == 0)
                            aggHeights[yDepth * boundaryValue + (index % boundaryValue)] = af.height.get();
                        if(yDepth == 0)
                            aggWidths[xDepth * ceilDiv(aggCount, boundaryValue) + (index / boundaryValue)] = af.width.get();
                    }
                    else{
                        if(xDepth == 0)
                            aggHeights[yDepth * aggCount + index] = af.height.get();
                        // Unwrapped vertical: all aggregates in a band share one width, so only
                        // index 0 supplies it.
                        if(yDepth == 0 && index == 0)
                            aggWidths[xDepth] = af.width.get();
                    }
                }
                else{
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                    	
                        // Horizontal wrapped mirrors the vertical case: the block (index /
                        // boundaryValue) picks the height slot and the place in the block (index %
                        // boundaryValue) picks the width slot.
                        if(xDepth == 0)
                           aggHeights[yDepth * ceilDiv(aggCount, boundaryValue) + (index / boundaryValue)] = af.height.get();
                        if(yDepth == 0)
                           aggWidths[xDepth * boundaryValue + (index % boundaryValue)] = af.width.get();
                    }
                    else{
                        if(yDepth == 0)
                            aggWidths[xDepth * aggCount + index] = af.width.get();
                        // Unwrapped horizontal: each row band has one height, taken from aggregate
                        // 0.
                        if(xDepth ==0 && index == 0)
                            aggHeights[yDepth] = af.height.get();
                    }
                }
            }
        }
    }
    
    /**
     * Computes band offsets from the size arrays and writes the final bounds onto every child.
     * columnX[j] is the left edge of column band j and rowY[j] the top edge of row band j. Each
     * band adds its aggregate extent plus 2*hGap or 2*vGap of padding. Also sets the cross-tab
     * width and height from the level-0 header that ends the layout.
     */
    private void avoidOrphanHeader(){
        Object obj;
        JetRptCTHdDBField hf;
        JetRptCTHdTextField jf ;
        Vector children = crossTab.getChildren();
        int hGap = crossTab.hGap.get();
        int vGap = crossTab.vGap.get();
        int[] columnX = new int[columnTotalOnLeft + 1];
        int[] rowY = new int[depth + 1];
        // In the onLeft branch, this starting gap is overwritten unless columnTotalOnLeft is 0. In
        // that case it is the same slot as columnX[0], and the gap stays in the sum.
        columnX[columnTotalOnLeft] = hGap;
        // Example: two row levels of widths 50 and 40 with hGap 2 give columnX[0] = 54 + 44 = 98.
        // In the unwrapped vertical layout with aggWidths[0] = 60, columnX[1] = 98 + 60 + 4 = 162.
        if(onLeft){
            for(int i = 0; i < rowWidths.length; i++){ 
                columnX[0] += rowWidths[i] + 2 * hGap;
            }
            for(int j = 1; j <= columnTotalOnLeft; j++){
                if(verticalLayout){
                    // Wrapped vertical: a band is as wide as all its blocks side by side, the sum
                    // of its ceilDiv(aggCount, boundaryValue) width slots.
                    if((boundaryValue > 0) && (boundaryValue < aggCount)){
                        columnX[j] = columnX[j - 1];
                        for(int n = 0; n < ceilDiv(aggCount, boundaryValue); n++)
                            columnX[j] += aggWidths[(j - 1) * ceilDiv(aggCount, boundaryValue) + n];
                        columnX[j] += 2 * hGap;
                    }
                    else
                        columnX[j] = columnX[j - 1] + aggWidths[j - 1] + 2 * hGap;
                }
                else{
                    // Horizontal layout: a band spans each place in a block when wrapped, or each
                    // aggregate when not.
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                        columnX[j] = columnX[j - 1];
                        for(int n = 0; n < boundaryValue; n++)
                            columnX[j] += aggWidths[(j - 1) * boundaryValue + n];
                        columnX[j] += 2 * hGap;
                    } 
                    else{
                        columnX[j] = columnX[j - 1] + 2 * hGap;
                        for(int n = 0; n <aggCount; n++)
                            columnX[j] += aggWidths[(j - 1) * aggCount + n];
                    }
                }
            }  
        } //end if (onLeft == true)
        
        else{
            // Band columnTotalOnLeft is placed first, after hGap and the row headers. The loop
            // then walks down to band 0, which ends up rightmost.
            for(int i = 0; i < rowWidths.length; i++){
                columnX[columnTotalOnLeft] += rowWidths[i] + 2 * hGap;
            }
            for(int i = (columnTotalOnLeft - 1); i >=0; i--){
                if(verticalLayout){
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                        columnX[i] = columnX[i + 1];
                        for(int n = 0; n < ceilDiv(aggCount, boundaryValue); n++)
                            columnX[i] += aggWidths[(i + 1) * ceilDiv(aggCount, boundaryValue) + n];
                        columnX[i] += 2 * hGap;   
                    }    
                    else{
                        columnX[i] = columnX[i + 1] + aggWidths[i + 1] + 2 * hGap;
                    }
                }
                else{
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                        columnX[i] = columnX[i + 1];
                        for(int n = 0; n < boundaryValue; n++)
                            columnX[i] += aggWidths[(i + 1) * boundaryValue + n];
                        columnX[i] += 2 * hGap;
                    }
                    else{
                        columnX[i] = columnX[i + 1] + 2 * hGap;
                        for(int n = 0; n < aggCount; n++)
                            columnX[i] += aggWidths[(i + 1) * aggCount + n];
                        
                    }
                }
            }
        }
        rowY[depth] = vGap;
        // Row bands mirror column bands vertically. With onTop, band 0 starts below all
        // column-header rows plus one extra vGap. Otherwise band depth comes first and band 0 ends
        // up lowest.
        if(onTop){
            for(int i = 0; i < columnHeights.length; i++){
                rowY[0] += columnHeights[i] + 2 * vGap;
            }
            rowY[0] += vGap;
            for(int j = 1; j <= depth; j++){
                if(verticalLayout){
                    // Vertical layout: a row band is as tall as its stacked aggregates,
                    // boundaryValue of them when wrapped. The horizontal layout uses one height
                    // per block or one per band.
                    if((boundaryValue) > 0 && (boundaryValue < aggCount)){
                        rowY[j] = rowY[j - 1] + 2 * vGap;
                        for(int n = 0; n < boundaryValue; n++)
                            rowY[j] += aggHeights[(j - 1) * boundaryValue + n];
                    }
                    else{
                        rowY[j] = rowY[j - 1] + 2 * vGap;
                        for(int n = 0; n < aggCount; n++)
                            rowY[j] += aggHeights[ (j - 1) * aggCount + n];
                    }
                }
                else{
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                        rowY[j] = rowY[j - 1] + 2 * vGap;
                        for(int n =0; n < ceilDiv(aggCount, boundaryValue); n++)
                            rowY[j] += aggHeights[(j - 1) * ceilDiv(aggCount, boundaryValue) + n];
                    }
                    else{
                        rowY[j] = rowY[j - 1] + aggHeights[j - 1] + 2 * vGap;
                    }
                }
            }
        }
        else{
            for(int i = 0; i < columnHeights.length; i++){
                rowY[depth] += columnHeights[i] + 2 * vGap;  
            }
            for(int i = depth - 1; i >=0; i--){
                if(verticalLayout){
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                        rowY[i] = rowY[i + 1] + 2 * vGap;
                        for(int n = 0; n < boundaryValue; n++)
                            rowY[i] += aggHeights[(i + 1) * boundaryValue + n];
                    }
                    else{
                        rowY[i] = rowY[i + 1] + 2 * vGap;
                        for(int n = 0; n < aggCount; n++)
                           rowY[i] += aggHeights[(i + 1) * aggCount + n] ;
                    
                    }
                }
                else{
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                        rowY[i] = rowY[i + 1] + 2 * vGap;
                        for(int n = 0; n < ceilDiv(aggCount, boundaryValue); n++)
                            rowY[i] += aggHeights[(i + 1) * ceilDiv(aggCount, boundaryValue) + n];
                    }
                    else{
                        rowY[i] = rowY[i + 1] + aggHeights[i + 1] + 2 * vGap;
                    }
                }
            }
        }
        
        // Second pass: bounds are written per child, using different rules for caption text
        // fields, DB header fields and aggregate cells.
        for(int i = 0; i < children.size(); i++){
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;
            obj = children.elementAt(i);
            // A column caption covers the column band whose number matches its level, and is as
            // tall as its own header row plus every deeper one. A row caption covers the row band
            // with its level and stretches across its own row-header column and every deeper one.
            if(obj instanceof JetRptCTHdTextField){
                jf = (JetRptCTHdTextField)obj;
                int level = jf.depth.get();
                boolean isXHeader = jf.isXheader.get();
                if(isXHeader){
                    if(verticalLayout){
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            x = columnX[level];
                            for(int k = 0; k < ceilDiv(aggCount, boundaryValue); k++)
                                width += aggWidths[level * ceilDiv(aggCount, boundaryValue) + k];
                            y = vGap;
                            height = this.columnHeights[level];
                            // Example: three column levels of heights 20, 30 and 25 with vGap 2. A
                            // level-1 caption gets y = 2 + 20 + 4 = 26 and height = 30 + 25 + 4 =
                            // 59.
                            for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level)
                                    y += columnHeights[k] + 2 * vGap;
                                else if(k != level)
                                    height += columnHeights[k] + 2 * vGap;
                            }
                        }
                        else{
                            x = columnX[level];
                            width = aggWidths[level];
                            y = vGap;
                            height = columnHeights[level];
                            for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level){
                                    y += columnHeights[k] + 2 * vGap;
                                }
                                else if(k != level){
                                    height += columnHeights[k] + 2 * vGap;
                                }
                            }
                        }
                    }
                    else{
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            x = columnX[level];
                            height = columnHeights[level];
                            y = vGap;
                            for(int k = 0; k < boundaryValue; k++)
                                width += aggWidths[level * boundaryValue + k];
                            for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level)
                                    y += columnHeights[k] + 2 * vGap; 
                                else if(k != level)
                                    height += columnHeights[k] + 2 * vGap;
                            }
                        }    
                        else{
                            x = columnX[level];
                            height = columnHeights[level];
                            y = vGap;
                            for(int k = 0; k < aggCount; k++)
                                width += aggWidths[level * aggCount + k];
                           for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level)
                                    y += columnHeights[k] + 2 * vGap;
                                else if(k != level)
                                    height += columnHeights[k] + 2 * vGap;
                            }
                        
                        }   
                    }
                }
                else{
                    x = hGap;
                    y = rowY[level];
                    width = rowWidths[level];
                    if(verticalLayout){
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            for(int k = 0; k < boundaryValue; k++)
                                height += aggHeights[level * boundaryValue + k];
                            for(int k = 0; k < depth; k++){
                                if(k < level){
                                    x += rowWidths[k] + 2 * hGap;
                                }
                                else if(k != level){
                                    width += rowWidths[k] + 2 * hGap;
                                }
                            }
                        }
                       else{
                           for(int k = 0; k < aggCount; k++)
                                height += aggHeights[level * aggCount + k];
                           for(int k = 0; k < depth; k++){
                               if(k < level)
                                    x += rowWidths[k] + 2 * hGap;
                               else if(k != level)
                                   width += rowWidths[k] + 2 * hGap;
                           }
                       }
                    } 
                    else{
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            for(int k = 0; k < ceilDiv(aggCount, boundaryValue); k++)
                               height += aggHeights[level * ceilDiv(aggCount, boundaryValue) + k];
                            x = hGap;
                            width = rowWidths[level];
                            for(int k = 0; k < depth; k++){
                                if(k < level){
                                    x += rowWidths[k] + 2 * hGap;
                                }
                                else if(k != level){
                                    width += rowWidths[k]+2 * hGap;
                                }
                            }
                        }
                        else{
                            height = aggHeights[level];
                            x = hGap;
                            width = rowWidths[level];
                            for(int k = 0; k < depth; k++){
                                if(k < level){
                                    x +=rowWidths[k] + 2 * hGap;
                                }
                                else if(k != level){ 
                                    width += rowWidths[k] + 2 * hGap;
                                }
                            }
                        }
                    }
                }
                jf.x.set( x );
                jf.y.set( y );
                jf.width.set(width );
                jf.height.set(height);
                // The level-0 caption sets the cross-tab size only when its band ends the layout
                // on that axis: when the bands are not on the left/top, or when there are no
                // header levels on that axis. The trailing gap plus one is added past its far
                // edge.
                if(level == 0){
                    if(isXHeader){
                        if((onLeft && columnTotalOnLeft == 0)|| !onLeft)
                            crossTab.width.set(x + width + hGap+1);
                    }
                    else{
                        if((onTop && depth == 0)||(!onTop))
                            crossTab.height.set(y + height + vGap+1 );
                    }
                }
            } //end if(obj instanceof JetRptCTHdTextField)
            else if(obj instanceof JetRptCTHdDBField){
                hf = (JetRptCTHdDBField)obj;
                int level = hf.depth.get();
                // here x holds the vertical position and y the horizontal one
                x = vGap;
                if(hf.isXheader.get()){
                    if(onLeft){
                    	
                        // With onLeft, the deeper bands lie to the right of band level, so the
                        // header starts at band level+1. Otherwise band columnTotalOnLeft is
                        // leftmost, and each column header starts there.
                        y = columnX[level + 1];
                    }
                    else{
                        y = columnX[columnTotalOnLeft];
                    }
                    height = columnHeights[level];
                    if(verticalLayout){
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            for(int k = 0; k < ceilDiv(aggCount, boundaryValue); k++)
                                width += aggWidths[(level + 1) * ceilDiv(aggCount, boundaryValue) + k];
                            for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level){
                                    x += columnHeights[k] + 2 * vGap;
                                }
                                else if(k != level){
                                    for(int m = 0; m < ceilDiv(aggCount, boundaryValue); m++)
                                        width += aggWidths[(k + 1) * ceilDiv(aggCount, boundaryValue) + m];
                                    width +=  2 * hGap;
                                }
                            }
                        }
                        else{
                           // Example, unwrapped vertical with two column levels, aggWidths 60, 70,
                           // 80 and hGap 2: the level-0 header is 70 + 80 + 4 = 154 wide.
                           width = aggWidths[level + 1];
                           for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level)
                                    x += columnHeights[k] + 2 * vGap;
                                else if(k != level){
                                    width += aggWidths[k + 1] + 2 * hGap;
                                }
                            }
                            
                        }
                    }
                    else{
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            for(int k = 0; k < boundaryValue; k++)
                                width += aggWidths[(level + 1) * boundaryValue + k];
                            for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level){
                                    x += columnHeights[k] + 2 * vGap;
                                }
                                else if(k != level){
                                    for(int m = 0; m < boundaryValue; m++)
                                        width += aggWidths[(k + 1) * boundaryValue + m];
                                    width += 2 * hGap ;
                                }
                            }
                        }
                        else{
                            for(int k = 0; k < aggCount; k++){
                                width += aggWidths[(level + 1) * aggCount + k];
                            }
                            for(int k = 0; k < columnTotalOnLeft; k++){
                                if(k < level)
                                    x += columnHeights[k] + 2 * vGap;
                                else if(k != level){
                                    for(int m = 0; m < aggCount; m++)
                                        width += aggWidths[(k + 1) * aggCount + m];
                                    width += 2 * hGap;
                                }
                            }
                        }
                    }    
                    
                }
                else{
                    // Same choice for rows: band level+1 when onTop, otherwise band depth, which
                    // comes first.
                    if(onTop){
                        x = rowY[level + 1];
                    }
                    else{
                        x = rowY[depth];
                    }
                    width = rowWidths[level];
                    y = hGap;
                    if(verticalLayout){
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            for(int k = 0; k < boundaryValue; k++)
                                height += aggHeights[(level + 1) * boundaryValue + k];
                        }
                        else{
                            for(int k = 0; k < aggCount; k++)
                                height += aggHeights[(level + 1) * aggCount + k];
                        }
                    }
                    else{
                        if(boundaryValue > 0 && boundaryValue < aggCount){
                            for(int k = 0; k < ceilDiv(aggCount, boundaryValue); k++)
                                height += aggHeights[(level + 1) * ceilDiv(aggCount, boundaryValue) + k];
                        }
                        else{
                            height = aggHeights[level + 1];
                        }
                    }
                    // A row header moves right past the widths of earlier row levels. It stretches
                    // down over each deeper band, adding that band's aggregate heights plus
                    // 2*vGap.
                    for(int k = 0; k < depth; k++){
                        if(k < level)
                            y += rowWidths[k] + 2 * hGap;
                        else if(k != level){
                            height += 2 * vGap;
                            if(verticalLayout){
                                if(boundaryValue > 0 && boundaryValue < aggCount){
                                    for(int m = 0; m < boundaryValue; m++)
                                        height += aggHeights[(k + 1) * boundaryValue + m];
                                }
                                else{
                                    for(int m = 0; m < aggCount; m++)
                                        height += aggHeights[(k + 1) * aggCount + m];
                                }
                            }
                            else{
                                if(boundaryValue > 0 && boundaryValue < aggCount){
                                    for(int m = 0; m <ceilDiv(aggCount, boundaryValue); m++)
                                        height += aggHeights[(k + 1) * ceilDiv(aggCount, boundaryValue) + m];
                                }
                                else{
                                    height += aggHeights[k + 1];
                                }
                            }
                        }
                    }
                }
                // Swapped back here, since y held the horizontal position and x the vertical.
                hf.x.set(y);
                hf.y.set(x);
                hf.width.set(width);
                hf.height.set(height);
                // Level-0 DB headers set the size only when the bands are on the left/top and
                // header levels exist, which is exactly when the caption rule above does not
                // apply.
                if(level == 0){
                    if(onLeft && hf.isXheader.get() && columnTotalOnLeft != 0){
                    	crossTab.width.set(y + width + hGap + 1);
                    }
                    else if(onTop && ! hf.isXheader.get() && depth != 0){
                    	crossTab.height.set(x + height + vGap + 1);
                    }
                }
            }
            else if(obj instanceof JetRptCTAggField){
                JetRptCTAggField agf = (JetRptCTAggField)obj;
                int xDepth = agf.xdepth.get();
                int yDepth = agf.ydepth.get();
                int index = agf.index.get();
                if(verticalLayout){
                    if((boundaryValue > 0) && (boundaryValue < aggCount)){
                        // Example with aggCount 5 and boundaryValue 2, index 3 (block 1, place 1):
                        // x = columnX[xDepth] + aggWidths[xDepth*3] and width = aggWidths[xDepth*3
                        // + 1]; y = rowY[yDepth] + aggHeights[yDepth*2] and height =
                        // aggHeights[yDepth*2 + 1].
                        x = columnX[xDepth];
                        for(int n = 0; n < index / boundaryValue; n++)
                            x += aggWidths[xDepth * ceilDiv(aggCount, boundaryValue) + n];
                        width = aggWidths[xDepth * ceilDiv(aggCount, boundaryValue) + (index / boundaryValue)];
                        height = aggHeights[ yDepth * boundaryValue + (index % boundaryValue)];
                        y = rowY[yDepth];
                        for(int n = 0; n < index % boundaryValue; n++){
                            if(index % boundaryValue != 0)
                                y += aggHeights[yDepth * boundaryValue + n];
                            else
                                break;
                        }
                    }
                    else{
                        // Unwrapped vertical: the band's single width is shared, and each
                        // aggregate starts below the heights of all lower indexes.
                        x = columnX[xDepth];
                        width = aggWidths[xDepth];
                        height = aggHeights[yDepth * aggCount + index];
                        y = rowY[yDepth];
                        for(int n = 0; n < index; n++){
                            y += aggHeights[yDepth * aggCount + n];
                        }
                    }
                }
                else{
                    // Horizontal wrapped, the transpose of the vertical case: the place in the
                    // block moves the cell right and the block moves it down.
                    if(boundaryValue > 0 && boundaryValue < aggCount){
                        x = columnX[xDepth];
                        for(int n = 0; n < index % boundaryValue; n++)
                            x += aggWidths[xDepth * boundaryValue + n];
                        width = aggWidths[xDepth * boundaryValue + (index % boundaryValue)];
                        height = aggHeights[yDepth * ceilDiv(aggCount, boundaryValue) + (index / boundaryValue)];
                        y = rowY[yDepth];
                        for(int n = 0; n < index / boundaryValue; n++){
                            y += aggHeights[yDepth * ceilDiv(aggCount, boundaryValue) + n];
                        }
                    }
                    else{
                        // Unwrapped horizontal: the aggregates sit side by side and share the row
                        // band's single height.
                        x = columnX[xDepth];
                       for(int n = 0;n < index; n++)
                            x += aggWidths[xDepth * aggCount + n];
                        width = aggWidths[xDepth * aggCount + index];
                        height = aggHeights[yDepth];
                        y = rowY[yDepth];
                    }
                }
                agf.x.set(x);
                agf.y.set(y);
                agf.width.set(width);
                agf.height.set(height);
            }
        }
        
    }
    
    /**
     * Only the stored flag changes; the layout methods are private and run only from the
     * constructor, so bounds already written stay as they are.
     */
    public void setVerticalLayout( boolean verticalLayout){
        this.verticalLayout = verticalLayout;
    }
    
    public boolean getVerticalLayout(){
        return this.verticalLayout;
    }
    
    /**
     * Rounds the quotient up: ceilDiv(5, 2) is 2 with remainder 1, giving 3, while ceilDiv(4, 2)
     * gives 2. A factor of 0 throws ArithmeticException, so each call in this class sits behind a
     * boundaryValue > 0 check.
     */
    private int ceilDiv(int in, int factor){
        int remainder = 0;
        int quotient = in/factor;
        remainder = in%factor;
        if(remainder!=0 )
            quotient++;
        return quotient;
    }
    
    /**
     * A new value here is not used by any layout step, since layout runs only during construction.
     */
    public void setBoundaryValue(int boundaryValue){
        this.boundaryValue = boundaryValue;
    }
    
    public int getBoundaryValue(){
        return this.boundaryValue;
    }
    
    public void setOnLeft(boolean onLeft){
        this.onLeft =onLeft;
    }
    
    public boolean getOnLeft(){
        return onLeft;
    }
    
    public void setOnTop(boolean onTop){
        this.onTop = onTop;
    }
    
    public boolean getOnTop(){
        return this.onTop;
    }
    
    public void setRepeatRowHeader(boolean repeatRowHeader){
        this.repeatRowHeader =repeatRowHeader;
    }
    
    public boolean getRepeatRowHeader(){
        return this.repeatRowHeader;
    }
    
    public void setAvoidOrphanHeader(boolean avoidOrphanHeader){
        this.avoidOrphanHeader = avoidOrphanHeader;
    }
    
    public boolean getAvoidOrphanHeader(){
        return this.avoidOrphanHeader;
    }
    
} // APICrossTabController
