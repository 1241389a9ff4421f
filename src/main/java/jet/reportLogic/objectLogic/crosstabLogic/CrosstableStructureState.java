package jet.reportLogic.objectLogic.crosstabLogic;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * description: the class <code>CrosstableStructureState</code> belongs to logical
 * layer in the execution model of the core engine of report. It is
 * used to save the structure property of a crosstab object.
 * Its data come from a JetRptCTCrossTab
 */
public class CrosstableStructureState
{

	/**
	 * total row properties.
	 */
    private Hashtable rowSingleTotals = new Hashtable();
    /**
	 * total column properties.
	 */
    private Hashtable columnSingleTotals = new Hashtable();

    /**
	 * returns total row properties.
	 */
	public Hashtable getRowSingleTotalProperties(){
		// Returns a shallow copy so callers cannot alter the stored properties.
		Hashtable tempHt = new Hashtable(rowSingleTotals.size());
		tempHt.putAll(rowSingleTotals);
		
		return tempHt;
	}

	/**
	 * returns total column properties.
	 */
	public Hashtable getColumnSingleTotalProperties(){
		Hashtable tempHt = new Hashtable(columnSingleTotals.size());
		tempHt.putAll(columnSingleTotals);

		return tempHt;
	}
    /**
     * column size
     */
    public int columnSize = 0;
    /**
     * row size
     */
    public int rowSize = 0;
    /**
     * aggregate field size
     */
    public int aggInfoSize = 0;
    /**
     * column field
     */
    public Vector vecCol = new Vector();
    /**
     * row field
     */
    public Vector vecRow = new Vector();
    /**
     * sum field.
     */
    public Vector vecSum = new Vector();
    /**
     * aggregate field
     */
    public Vector aggInfos = new Vector();
    /**
     * boundary.
     */
    public int boundaryValue;
    /**
     * whether the layout is vertical.
     */
    public boolean isVertical;

    /**
     * whether header label fields exist.
     */
    public boolean has_M_Label = false;
    /**
     * whether header db title fields exist.
     */
    public boolean has_D_Label = false;
    /**
     * whether special aggregate exists.
     * Check whether exists any aggregate that contains
     * value to be calculated.
     */
    public boolean hasSpecialAgg = false;
    /**
     * whether aggregate field repeats.
     */
    public boolean isRepeatAgg;

    /**
	 * Constructor.
	 * @param	crtab	the crosstab whose structure is read
	 * create a <code>CrosstableStructureState</code> object.
	 */
    public CrosstableStructureState( JetRptCTCrossTab crtab)
    {
    	refreshCrossTabState(crtab);
    }

    /**
     * Needed because refreshCrossTabState may be called again on the same object.
     */
    private void reset() {
    	columnSize = 0;
    	rowSize=0;
    	aggInfoSize = 0 ;
    	vecCol.clear(); vecRow.clear(); vecSum.clear();
    	aggInfos.clear();
    	boundaryValue = 0;
    	isVertical = false;
    	has_M_Label = false;
    	has_D_Label = false;
    	hasSpecialAgg = false;
    	isRepeatAgg = false;
    }
    
    /**
     * refresh agg field and row and column field properties
     */
	public CrosstableStructureState refreshCrossTabState(JetRptCTCrossTab crtab) {
		reset();
		int bv = crtab.boundaryValue.get();
		// Any non-positive boundary is stored as -1.
		boundaryValue = (bv > 0 ? bv : -1);

		// get layout
		isVertical = crtab.verticalLayout.get();
		isRepeatAgg = crtab.repeatAgg.get();

		// loop all components
		Vector compos = crtab.getChildren();

		Vector aggs = new Vector(5);
		JetRptCTHdTextField row = null;
		JetRptCTHdTextField col = null;

		Hashtable labelHt = new Hashtable(); // space label
		Object obj;

		for (int i = 0; i < compos.size(); i++) {
			obj = compos.elementAt(i);

			if (obj instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField hddb = (JetRptCTHdDBField) obj; 

				boolean isHdCol = hddb.isXheader.get();
				CTHdFldInfo hdInfo = new CTHdFldInfo(crtab, hddb);
				int depth = hddb.depth.get();

				// get row and column head field
				if (isHdCol) {
					// The vector grows so that slot depth exists; skipped depths stay null. For
					// example, depths 0 and 2 give size 3 with slot 1 null.
					if (depth >= columnSize) {
						columnSize = depth +  1;
						vecCol.setSize(columnSize);
					}
					vecCol.setElementAt(hdInfo, depth);
				} else {
					if (depth >= rowSize) {
						rowSize = depth + 1;
						vecRow.setSize( rowSize);
					}
					vecRow.setElementAt( hdInfo, depth);
				}
			} else if(obj instanceof JetRptCTAggInfo ) {
				// Aggregates are collected here and built after the loop, because CTSumFldInfo
				// receives vecRow and vecCol, which are complete only once every child has been
				// read.
				aggs.add(obj);
			} else if(obj instanceof JetRptCTHdDBTitleField) {
				has_D_Label = true;
			} else if ( obj instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField label = (JetRptCTHdLabelField) obj;
				Integer key = new Integer(label.index.get());
				// The first label for an index wins.
				if (! labelHt.containsKey(key)){
					labelHt.put(key, label.text.get());
				}
				has_M_Label = true;
			} else if ( obj instanceof JetRptCTHdTextField) {
				JetRptCTHdTextField field = (JetRptCTHdTextField)obj;
				// If several text fields exist, the last one on each axis wins.
				if ( field.isXheader.get() ) {
					col = field;
				} else
					row = field;
			}
		}

		for (int i = 0; i < aggs.size(); i++) {
			JetRptCTAggInfo info = ((JetRptCTAggInfo) aggs.get(i));
			CTSumFldInfo sumInfo;
			boolean isSpecialAgg = isSpecialAgg(crtab,info);
			if ( isSpecialAgg ){
				sumInfo = new CTSpecialFldInfo( crtab, info, vecRow, vecCol);
			} else {
				sumInfo = new CTSumFldInfo( crtab, info, vecRow, vecCol);
			}

			// grow the aggregate vectors to fit the index
			int pos = info.index.get();
			// vecSum and aggInfos grow together so an aggregate index addresses the same slot in
			// both.
			if ( pos >= aggInfoSize) {
				aggInfoSize = pos + 1;
				vecSum.setSize( aggInfoSize);
				aggInfos.setSize( aggInfoSize);
			}
			vecSum.setElementAt(  sumInfo, pos);
			
			// get label
			Integer key = new Integer( info.index.get());
			if ( labelHt.containsKey(key) ){
				// Writes the label onto the report object itself, not onto a copy.
				info.label.set( (String) labelHt.get(key));
			} 
			aggInfos.setElementAt( info, pos);
		}

		// With no column header fields, the single total takes the column text field's properties,
		// so such a field must exist among the children.
		if ( vecCol.size() <= 0 ){
			CTInfo.copyAllJetProperties( col.getProperties(), 
					this.columnSingleTotals);
			
			// get ModeRenderer & renderer properties
	        this.columnSingleTotals.put("RENDERER_PROPERTY_NAME", 
	        		ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(col));
		}

		if ( vecRow.size() <= 0 ){ 
			CTInfo.copyAllJetProperties( row.getProperties(), 
					this.rowSingleTotals);
			// get ModeRenderer & renderer properties
			this.rowSingleTotals.put("RENDERER_PROPERTY_NAME", 
					ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(row));
		}
		
		return this;
	}

	private boolean isSpecialAgg( JetRptCTCrossTab crtab, JetRptCTAggInfo info){
		boolean isSpecialAgg = false;
	
		Vector children = crtab.getChildren();
		int n = children.size();
		Object obj = null;
		
		// The first child whose index matches decides the result. If none matches, the aggregate
		// is not special.
		for(int i=0; i<n; i++ ){
			obj = children.get(i);
			if ( obj instanceof JetRptCTAggSpecialField) {
				if(info.index.get() == ((JetRptCTAggSpecialField)obj).index.get()){
					isSpecialAgg = true;
					break;
				}
			} else if ( obj instanceof JetRptCTAggField){
				if(info.index.get() == ((JetRptCTAggField)obj).index.get()){
					isSpecialAgg = false;
					break;
				}
			}
		}
		return isSpecialAgg;
	}
}
