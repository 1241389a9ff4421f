/*
 * Builds crosstab results for a report crosstab object by reading its child definitions and
 * driving a CTCrossTab builder through a fetch cycle. A prepareFetchRecords variant first creates
 * a fresh CTCrossTab, with this object as its definition, and configures the builder's measures,
 * layout and width bindings. Records or cube data are then fed to the builder, and
 * finishFetchRecords closes the cycle. Row, column and aggregate definitions are scanned from the
 * report's children once and cached. createJRObjectResult then recycles a JDSCrossTab, hands it
 * the current crossTab and this creator, and lets it prepare a record.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.util.Vector;

import jet.connect.Record;
import jet.controls.JetBoolean;
import jet.crosstab.CTAggDef;
import jet.crosstab.CTAggregater;
import jet.crosstab.CTBuilder;
import jet.crosstab.CTCrossTab;
import jet.crosstab.CTCrossTabDef;
import jet.crosstab.CTHdrDef;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine8.dbbuffer.RecordFake;
import jet.datastream.JRObjectResult;
import jet.exception.UserException;
import jet.formula.Aggregation;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptSection;
import jet.rptservice.util.ReportTools;
import jet.udo.JRGroupListener;
import jet.util.DbDatasourceable;

/**
 * This a creater for JDSCrosstab. It is also a CTCrossTabDef.
 * <p>
 *
 */
public class JCrossTabCreater implements CTCrossTabDef, JRGroupListener {

	/**
	 * Replaced with a new builder on each prepareFetchRecords call; the fetch and finish methods
	 * dereference it, so they need a prepare call first.
	 */
	private CTBuilder builder;
	/**
	 * Latest crosstab built by prepareFetchRecords; createCrossTab hands it to each new
	 * JDSCrossTab, and it is null until a prepare call.
	 */
	private CTCrossTab crossTab;
	private JetRptCTCrossTab report;
	private JRecordModel recordModel;
	private int usableWidth,usableHeight;
	private JDSCrossTab currentTab;
	private boolean logicMode;
	/**
	 * Carried between createJRObjectResult calls: raised when a tab failed to prepare and asked
	 * for new space, cleared once a later tab prepares successfully.
	 */
	private boolean needNewSpace;
	/**
	 * Filled by the first getAggregater call and then kept, so later calls do not replace it.
	 */
	private Vector meaDimNames;
	/**
	 * Set true by the no-argument prepareFetchRecords and never reset here; it switches
	 * getAggregater from Aggregation arrays to plain name strings.
	 */
	private boolean noRecord;
	private JReportEngine engine;
	private boolean needCalcSpecial=false;
    /**
     * Passed to both the builder and each created JDSCrossTab.
     */
    private boolean emptyCrosstab;
	
	public JCrossTabCreater(JetRptCTCrossTab mReport) {
		this.report = mReport;
	}
	
	public int getSectionBranch() {
		return ((JetRptSection) report.getParent()).getBranchIdx();
	}
	
	@Override
	public void setTemplate(JRObjectTemplate mInsert) {
	}
	
	/**
	 * The needNewSpace flag is handed to the new tab before prepareRecord. On success the flag is
	 * cleared and the tab returned; on failure the flag is raised only if the tab itself reported
	 * needing new space, otherwise it keeps its old value, and null is returned.
	 */
	public final JRObjectResult createJRObjectResult(JReportEngine erg, JetRptCTCrossTab mReport, JRecord rm) throws UserException {
		JDSCrossTab ret = createCrossTab(erg);
		ret.setNeedNewSpace(needNewSpace);
		if (ret.prepareRecord(rm)) {
			if (needNewSpace) {
				needNewSpace = false;
			}
			return ret;
		} 
		if (ret.isNeedNewSpace()) {
			needNewSpace = true;
		}
		return null;
	}
	
	private JDSCrossTab createCrossTab(JReportEngine erg) {
		// Reuses a pooled object keyed by the report's object type; the cast expects the recycler
		// to return a JDSCrossTab for that type.
		JDSCrossTab ret = (JDSCrossTab) erg.getRecycler().recycleADSObject(report.getObjectType());
		ret.setUseableWidth(usableWidth);
		ret.setUseableHeight(usableHeight);
		ret.setLogicMode(logicMode);
		
		// Remembered so getJDSCrossTab returns the most recently created tab, whether or not it
		// later prepares successfully.
		currentTab = ret;
		
		ret.setContext(erg, crossTab, this);
		
		ret.setTemplate2(report);
		ret.setCommunicatorWidth(usableWidth);

		ret.setLocale(erg.locale);
		ret.setTimeZone(erg.timeZone);
        ret.setEmpty(emptyCrosstab);
        return ret;
    }
	
	@Override
	public synchronized void prepareFetchRecords() {
		noRecord=true;
		crossTab= new CTCrossTab(this);
		builder = crossTab.getBuilder();
		builder.setEmptyCrosstab(emptyCrosstab);	
		boolean vertical=report.verticalLayout.booleanValue();
		builder.setMeasureNum(getAggDefs().length);
		// When repeatAgg is false the builder's own default is left in place rather than set to
		// false.
		if(report.repeatAgg.get())
			builder.setMeasureTitleFirst(true);
		builder.setVerticalLayout(vertical);
        builder.init();
        // Reset before xAggFields; its first fill can raise the flag, and the specialAggs check
        // below sets it again on later calls that reuse the cached grids.
        needCalcSpecial=false;
        builder.setLayout(((JetBoolean)report.getPropertyByName("RowTotalOnTop")).get(),((JetBoolean)report.getPropertyByName("ColumnTotalOnLeft")).get());
		JetRptCTAggField[][] xAF=xAggFields(); 
		// xAF always has at least one row, since its first dimension is the column header count
		// plus one, so xAF[0] always exists. Each cell holds one binding index and one default
		// width; e.g. a field with width unit 80 gives index -1 and default 80, an empty cell
		// gives default 0.
		int[][][] cbindRMIndex=new int[xAF.length][xAF[0].length][1];
		Object[][][] cdefValues=new Object[xAF.length][xAF[0].length][1];
        for(int i=0;i<xAF.length;i++)
        		for(int j=0;j<xAF[i].length;j++){
	        if(xAF[i][j]!=null){
				cbindRMIndex[i][j][0]=-1;
				cdefValues[i][j][0]=new Integer(xAF[i][j].width.getUnit());
			}
			else
				cdefValues[i][j][0] = new Integer(0);
	        }
		builder.getXRoot().setColBindValueRMIndex(cbindRMIndex);
		builder.getXRoot().setColDefaultValues(cdefValues);
		JetRptCTAggField[][] yAF=yAggFields(); 
		// Row bindings get an empty third dimension, so no row carries a width binding.
		int[][][] rbindRMIndex=new int[yAF.length][yAF[0].length][0];
		Object[][][] rdefValues=new Object[yAF.length][yAF[0].length][0];
		builder.getYRoot().setRowBindValueRMIndex(rbindRMIndex);
		builder.getYRoot().setRowDefaultValues(rdefValues);
		// Only the depth-0 column row is passed as the current bindings, with no record to read
		// from.
		builder.getXRoot().setColBindValues(null, cbindRMIndex[0], cdefValues[0]);
		builder.getYRoot().setRowBindValues(null, rbindRMIndex[0], rdefValues[0]);
		if(!specialAggs().isEmpty())
			needCalcSpecial=true;
		builder.setNeedCalSpFuc(needCalcSpecial);
	}
	
	/**
	 * Same setup as the no-argument variant, but resolves header, sort and width fields against
	 * the record's model through bindRecord; a RecordFake record switches the builder into
	 * fake-record mode. noRecord is left unchanged here.
	 */
	public synchronized void prepareFetchRecords(JRecord rm) {
		crossTab= new CTCrossTab(this);
		builder = crossTab.getBuilder();
		builder.setEmptyCrosstab(emptyCrosstab);
		if(rm instanceof RecordFake){
			builder.setFakeRecord(true);
		}
		boolean vertical=report.verticalLayout.booleanValue();
		builder.setMeasureNum(getAggDefs().length);
		if(report.repeatAgg.get())
			builder.setMeasureTitleFirst(true);
		builder.setVerticalLayout(vertical);
		builder.init();
        needCalcSpecial=false;
		// bindRecord has to run after init(). The aggregate grids are cached, so needCalcSpecial
		// is set from the special fields rather than from filling the grids.
		bindRecord(rm);
		if(!specialAggs().isEmpty())
			needCalcSpecial=true;
		builder.setNeedCalSpFuc(needCalcSpecial);
		// Layout is applied after binding here, whereas the no-argument variant applies it before;
		// both read the two properties as JetBoolean.
		builder.setLayout(((JetBoolean)report.getPropertyByName("RowTotalOnTop")).get(),((JetBoolean)report.getPropertyByName("ColumnTotalOnLeft")).get());
	}
	
	@Override
	public synchronized void fetchNewRecord(Record rec) {
		builder.addRecord(rec);
	}
	
	/**
	 * Configures the builder with the report's data set and the engine from setEngine before
	 * reading the cursor; the engine is null if setEngine was never called.
	 */
	public synchronized void fetchDataFromCube(CubeCursor rec) throws UserException {
		builder.setEmptyCrosstab(emptyCrosstab);
		builder.setDataSet(ReportTools.getDataSet(report));
		builder.setEngine(engine);
		builder.fetchDataFromCube(rec);
	}
	public synchronized void fetchDataFromCube() {
		builder.fetchDataFromCube();		
	}
	@Override
	public void finishFetchRecords() {
		builder.finish();
	}
	@Override
	public DbDatasourceable getDataSrc() {
		throw new RuntimeException("Not implemented yet");
	}
	/**
	 * Lazy caches built from the report's children on first use; no method here clears them, so
	 * later changes to the children are not picked up by this creator.
	 */
	private CTHdrDef[] cachedRowDefs = null;
	private CTHdrDef[] cachedColDefs = null;
	private CTAggDef[] cachedAggDefs = null;
	private JetRptCTAggField[][] xAggFields=null;
	private JetRptCTAggField[][] yAggFields=null;
	private JetRptCTAggSpecialField[][][] specialAggGrid=null;
	private JetRptCTAggField[][] aggGrid=null;
	private Vector specialAggList=new Vector();
	@Override
	public CTHdrDef[] getRowDefs() {
		if(cachedRowDefs!=null) return cachedRowDefs;
		Vector tempList=new Vector();
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			if(obj instanceof JetRptCTHdDBField){
				JetRptCTHdDBField hd=(JetRptCTHdDBField)obj;
				boolean isX=hd.isXheader.get();
				if(isX) continue;
				int depth=hd.depth.get();
				if(depth>=tempList.size())
					tempList.setSize(depth+1);
				tempList.setElementAt(hd,depth);
			}
		}
		cachedRowDefs=new CTHdrDef[tempList.size()];
		tempList.copyInto(cachedRowDefs);
		return cachedRowDefs;
	}

	@Override
	public CTHdrDef[] getColDefs() {
		if(cachedColDefs!=null) return cachedColDefs;
		Vector tempList=new Vector();
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			if(obj instanceof JetRptCTHdDBField){
				JetRptCTHdDBField hd=(JetRptCTHdDBField)obj;
				boolean isX=hd.isXheader.get();
				if(!isX) continue;
				int depth=hd.depth.get();
				if(depth>=tempList.size())
					tempList.setSize(depth+1);
				tempList.setElementAt(hd,depth);
			}
		}
		cachedColDefs=new CTHdrDef[tempList.size()];
		tempList.copyInto(cachedColDefs);
		return cachedColDefs;
	}

	@Override
	public CTAggDef[] getAggDefs() {
		if(cachedAggDefs!=null) return cachedAggDefs;
		Vector tempList=new Vector();
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			if(obj instanceof JetRptCTAggInfo){
					JetRptCTAggInfo agg=(JetRptCTAggInfo)obj;
					int index=agg.index.get();
					if(index>=tempList.size())
						tempList.setSize(index+1);
			tempList.setElementAt(agg,index);
			}
		}
		cachedAggDefs=new CTAggDef[tempList.size()];
		tempList.copyInto(cachedAggDefs);
		return cachedAggDefs;
	}
	/**
	 * Grid of aggregate fields by column depth (header count plus one) and aggregate index.
	 */
	private JetRptCTAggField[][] aggGrid(){
		if(aggGrid!=null) return aggGrid;
		int len=getAggDefs().length; 
		aggGrid=new JetRptCTAggField[getColDefs().length+1][len];
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			if(obj instanceof JetRptCTAggField){
				JetRptCTAggField hd=(JetRptCTAggField)obj;
				aggGrid[hd.xdepth.get()][hd.index.get()]=hd;
			}
		}
		return aggGrid;
	}
	/**
	 * Fills the list by index only while it is empty, so a report without special fields rescans
	 * the children on every call; gaps hold null.
	 */
	Vector specialAggs(){
		if(specialAggList.isEmpty()){
			Vector childs=report.getChildren();
			for(int i=0;i<childs.size();i++){
				Object obj=childs.elementAt(i);
				if(obj instanceof JetRptCTAggSpecialField){
					JetRptCTAggSpecialField agg=(JetRptCTAggSpecialField)obj;
					int idx=agg.index.get();
					if(idx>=specialAggList.size())
						specialAggList.setSize(idx+1);
					specialAggList.setElementAt(agg,idx);
				}
			}
		}
		return specialAggList;
	}
	/**
	 * False both for indices past the list end and for gaps.
	 */
	private boolean hasSpecialAgg(int idx){
		Vector v=specialAggs();
		if(idx>=v.size())
			return false;
		return (v.elementAt(idx)!=null);
	}
	/**
	 * Built fresh on each call in child order; special fields are skipped even when they also
	 * match the aggregate field type.
	 */
	public Vector getNormalAggFlds() {
		Vector v=new Vector();
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			if(obj instanceof JetRptCTAggField){
				if(obj instanceof JetRptCTAggSpecialField)
					continue;
				v.add(obj);
			}
		}
		return v;
	}
	private JetRptCTAggField[][] xAggFields(){
		if(xAggFields==null)
			fillAggFields();
		return xAggFields;
	}
	private JetRptCTAggField[][] yAggFields(){
		if(yAggFields==null)
			fillAggFields();
		return yAggFields;
	}
	@Override
	public JetRptCTAggSpecialField[][][] getAggSpecFields(){
		if(specialAggGrid==null)
			fillSpecialAggGrid();
		return specialAggGrid;
	}
	private void fillSpecialAggGrid(){
		int len=getAggDefs().length; 
		specialAggGrid=new JetRptCTAggSpecialField[getColDefs().length+1][getRowDefs().length+1][len];
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			if(obj instanceof JetRptCTAggSpecialField){
                JetRptCTAggSpecialField fld=(JetRptCTAggSpecialField)obj;
				int xDepth=fld.xdepth.get();
				int yDepth=fld.ydepth.get();
				int aDepth=fld.index.get();
				specialAggGrid[xDepth][yDepth][aDepth]=fld;
			}
		}
	}
	/**
	 * Lays aggregates out at most AF per line: horizontally AF column slots and ceil(len/AF) row
	 * slots, vertically the reverse. Example: 5 aggregates, boundary 2, horizontal: AF=2, column
	 * slots take indices {0,1}, row slots take {0,2,4}; vertical swaps these. A boundary of 0 or
	 * less means no wrapping (AF=len).
	 */
	private void fillAggFields(){
		int len=getAggDefs().length; 
		int xcolLen=0,ycolLen=0;
	    boolean isVertical=report.verticalLayout.get();
		int	boundaryValue=report.boundaryValue.get();
		// With no aggregates AF is 0 and 0.0/0 is NaN, which casts to 0, so both grids get zero
		// slots.
		int AF=Math.min(len,boundaryValue<=0?len:boundaryValue);
		//x aggdefs
		xcolLen=isVertical?(int)Math.ceil((double)len/AF):AF;
		int[] colIndex=new int[xcolLen];
		int colDepthLen=getColDefs().length+1;
		int rowDepthLen=getRowDefs().length+1;
		
		for(int i=0;i<colIndex.length;i++)
				colIndex[i]=isVertical?i*AF:i;
		xAggFields = new JetRptCTAggField[colDepthLen][xcolLen];
		//y aggdef
		ycolLen=isVertical?AF:(int)Math.ceil((double)len/AF);
		int[] rowIndex=new int[ycolLen];
		for(int i=0;i<rowIndex.length;i++)
			rowIndex[i]=isVertical?i:i*AF;
		yAggFields=new JetRptCTAggField[rowDepthLen][ycolLen];
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			// A field goes into an X slot at its own column depth when its index equals that
			// slot's index; only depth-0 column fields fill Y slots, at their row depth. Later
			// children with the same position overwrite earlier ones.
			if(obj instanceof JetRptCTAggField){
			    if(obj instanceof JetRptCTAggSpecialField)
					needCalcSpecial=true;
				JetRptCTAggField hd=(JetRptCTAggField)obj;
				int xDepth=hd.xdepth.get();
				int yDepth=hd.ydepth.get();
				int depth=hd.index.get();
				for(int j=0;j<colIndex.length;j++){
					if(depth==colIndex[j])
						xAggFields[xDepth][j]=hd;
				}
				if(xDepth==0)
					for(int j=0;j<rowIndex.length;j++){
						if(depth==rowIndex[j])
							yAggFields[yDepth][j]=hd;
					}
			}
		}
	}
	@Override
	public int whenAggregate() {
		return 0;
	}

	@Override
	public CTAggregater getAggregater() {
		JCTAggregater rv = new JCTAggregater();
		Vector tempList=new Vector();
		Vector childs=report.getChildren();
		for(int i=0;i<childs.size();i++){
			Object obj=childs.elementAt(i);
			if(obj instanceof JetRptCTAggInfo){
				JetRptCTAggInfo agg=(JetRptCTAggInfo)obj;
				int index=agg.index.get();
				if(index>=tempList.size())
					tempList.setSize(index+1);
				String filedName=agg.getBasedField();
				if(filedName==null||filedName.equals("")){
					if(!noRecord)
						tempList.setElementAt(hasSpecialAgg(index)?null:Aggregation.mapCode(agg.aggFunc.toString(),agg.field.toString(), "", true),index);
					else 
						tempList.setElementAt(hasSpecialAgg(index)?null:agg.field.toString()+agg.aggFunc.toString(),index);
				}else{
					if(!noRecord)
						tempList.setElementAt(hasSpecialAgg(index)?null:Aggregation.mapCode(agg.aggFunc.toString(),filedName, "", true),index);
					else
						tempList.setElementAt(hasSpecialAgg(index)?null:filedName+agg.aggFunc.toString(),index);
				}
			}
		}
		if(!noRecord){
			for(int i=0;i<tempList.size();i++)
				rv.addAggs((Aggregation[])tempList.elementAt(i));
		}
		if(meaDimNames==null)
		    meaDimNames=tempList;
		builder.setAggNum(tempList.size());
		return rv;
	}

	/**
	 * Both total descriptions are the fixed label "Total".
	 */
	@Override
	public Object getXTotalDesc() {
		return "Total";
	}

	@Override
	public Object getYTotalDesc() {
		return "Total";
	}

	/**
	 * Binds each header level to a cell index in the record model; a missing field yields -1 and
	 * is logged with the level number and name, and an absent sort field also gives -1. Widths
	 * changed by another object are bound to that object's name in upper case; the rest use -1
	 * with the field's width unit as default.
	 */
	private void bindRecord(JRecord rm) {
        // bind column defs
		JRecordModel rmod=rm.getRecordModel();
		CTHdrDef[] defs=getColDefs();
		int[] colIndex=new int[defs.length];
        int[] colSortIndex=new int[defs.length];
		for(int i=0;i<colIndex.length;i++){
				colIndex[i]=rmod.indexOfCell(defs[i].getFldName());
				if(colIndex[i]==-1) {
					if (JRLog.isError(2)) {
						JRLog.error(2, 2300010, new Object[]{new Integer(i), defs[i].getFldName()});
					}
				}
                String sfn=defs[i].getSortFldName();
                if(sfn!=null&&sfn.length()>0)
                    colSortIndex[i]=rmod.indexOfCell(sfn);
                else
                    colSortIndex[i]=-1;
			}
        builder.getXRoot().setHdrRMIndex(colIndex);
        builder.getXRoot().setHdrSortRMIndex(colSortIndex);        
        // bind row defs
		defs=getRowDefs();
		colIndex=new int[defs.length];
        colSortIndex=new int[defs.length];
		for(int i=0;i<colIndex.length;i++){
				colIndex[i]=rmod.indexOfCell(defs[i].getFldName());
				if(colIndex[i]==-1) {
					if (JRLog.isError(2)) {
						JRLog.error(2, 2300011, new Object[]{new Integer(i), defs[i].getFldName()});
					}
				}
                String sfn=defs[i].getSortFldName();
                if(sfn!=null&&sfn.length()>0)
                    colSortIndex[i]=rmod.indexOfCell(sfn);
                else
                    colSortIndex[i]=-1;            
        }
        builder.getYRoot().setHdrRMIndex(colIndex);
        builder.getYRoot().setHdrSortRMIndex(colSortIndex);
        
            JetRptCTAggField[][] aggdefs=xAggFields();
			int[][][] cbindRMIndex=new int[aggdefs.length][aggdefs[0].length][1];
			Object[][][] cdefValues=new Object[aggdefs.length][aggdefs[0].length][1];
            for(int i=0;i<aggdefs.length;i++)
	            for(int j=0;j<aggdefs[i].length;j++){
		            if(aggdefs[i][j]!=null){
				        if(aggdefs[i][j].width.isChangeByOther()){
				            cbindRMIndex[i][j][0]=rmod.indexOfCell(((String)aggdefs[i][j].width.getChangeByObject()).toUpperCase());
			            }
				        else{
				            cbindRMIndex[i][j][0] =-1; 
			            }
						cdefValues[i][j][0] = new Integer(aggdefs[i][j].width.getUnit());
                    }
                    else
		            	cdefValues[i][j][0] = new Integer(0);
	            }
			builder.getXRoot().setColBindValueRMIndex(cbindRMIndex);
			builder.getXRoot().setColDefaultValues(cdefValues);
			//for y
			aggdefs=yAggFields();
			int[][][] rbindRMIndex=new int[aggdefs.length][aggdefs[0].length][0];
			Object[][][] rdefValues=new Object[aggdefs.length][aggdefs[0].length][0];
			builder.getYRoot().setRowBindValueRMIndex(rbindRMIndex);
			builder.getYRoot().setRowDefaultValues(rdefValues);
			// Unlike the no-argument prepare, the record is passed so depth-0 width bindings can
			// be read from it.
			builder.getXRoot().setColBindValues(rm, cbindRMIndex[0], cdefValues[0]);
			builder.getYRoot().setRowBindValues(rm, rbindRMIndex[0], rdefValues[0]);
        
		}
	public void setRecordModel(JRecordModel rm) {
			this.recordModel = rm;
		}
	/**
	 * Width, height and logic mode only affect tabs created afterwards, since createCrossTab
	 * copies them; the width also becomes the tab's communicator width.
	 */
	public void setUseableHeight(int h) {
			usableHeight = h;
		}
	public void setUseableWidth(int w) {
			usableWidth = w;
		}
	public JDSCrossTab getJDSCrossTab() {
			return currentTab;
	}	
	public void setLogicMode(boolean b) {
			logicMode=b;
	}

	public boolean isNeedNewSpace() {
			return needNewSpace;
	}

	public void setNeedNewSpace(boolean needNewSpace) {
			this.needNewSpace = needNewSpace;
	}


	@Override
	public Vector getMeaDimNames() {
		return meaDimNames;
	}
	/**
	 * Used only by fetchDataFromCube(CubeCursor), which passes it to the builder.
	 */
	public void setEngine(JReportEngine engine){
		this.engine = engine;	
	}
    public void setEmptyCrosstab(boolean emptyCrosstab) {
        this.emptyCrosstab = emptyCrosstab;
    }
}
