/*
 * Holds one crosstab cell: its grid coordinates, its current DbValue, and the header values that
 * qualify it. buildValueList reads the parent DSCrossTab's gridInfos and colHeaderVector and takes
 * the branch chosen by parentGridInfo.type (1, 2 or 3). It calls addValue and addGroupInfo
 * together, so valueList and groupInfos grow in step and use the same front or back position.
 * getAvailableValues then puts the crosstab's group list in front, and getGroupInfoChain returns
 * the group chain as an array. Property lookups made without a record resolve template properties
 * against field-level and table-level composite values.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.group.GroupInfo;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.util.DbValueComparer;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.VersionControlable;

public class DSCTField
extends DSOtherField implements ActionWithValueInfo {
    
    // for quickly find field
    public int xCoord,yCoord;
    
    /**
     * Grid cell that holds this field. Its type picks the buildValueList branch, and its yCoord
     * sets which header rows are used, so it must be set before any value list is built.
     */
    private CTGridInfo parentGridInfo;

    /**
	 * @return Returns the parentGridInfo.
	 */
	public CTGridInfo getParentGridInfo() {
		return parentGridInfo;
	}

	/**
	 * @param parentGridInfo The parentGridInfo to set.
	 */
	public void setParentGridInfo(CTGridInfo parentGridInfo) {
		this.parentGridInfo = parentGridInfo;
	}
	
    
    /**
     * DbValueComparer entries built by buildValueList, each with operator 0, a header value and
     * that value's column name. dup shares this list by reference.
     */
    public ArrayList valueList;
    
    /**
     * GroupInfo chain filled by addGroupInfo in the same order as valueList. buildValueList only
     * appends to it, and getGroupInfoChain is the only method that resets it.
     */
    private ArrayList groupInfos = null;


    /**this method is called to set the field value. There may have been an old value
     *associated with the field.	To enable memory and performance efficiency, the old
     *value is used if the new value is not null.
     */
    public void setValue(DbValue dbvalue) {
        // With no current value, the argument object itself is kept. With a current value, that
        // object receives the argument through set and keeps its identity, which matters because
        // duplicate shares the same reference. A null argument drops the reference.
        if (value == null) {
            if (dbvalue != null) {
                value = dbvalue;
            }
        } else {
            if (dbvalue != null) {
                value.set(dbvalue);
            } else {
                value = null;
            }
        }
    }

    /**
     * Copies placement, template, coordinates and parentGridInfo. value and compLevelValues are
     * shared by reference, and valueList is not carried over, unlike dup.
     */
    public DSCTField duplicate() {
        DSCTField f = new DSCTField();
        f.setCacheRecord(getCacheRecord());
        f.setTemplate(template);
        f.setTemplateIndex(getTemplateIndex());
        f.x = x;
        f.y = y;
        f.xCoord = xCoord;
        f.yCoord = yCoord;
        f.changedWidth = changedWidth;
        f.changedHeight = changedHeight;
        f.value = value;
        f.setFormIndex(getFormIndex());
        f.parentGridInfo = parentGridInfo;
        
        int linePos[][] = getLineBreakPos();
        if(linePos!=null){
        	int pos[][] = new int[linePos.length][2];
        	for(int i=0;i<linePos.length;i++){
        		pos[i][0] = linePos[i][0];
        		pos[i][1] = linePos[i][1];
        	}
        	f.setLineBreakPos(pos);
        	f.setStartLine(0);
        	f.setEndLine(linePos.length-1);
        }
        f.compLevelValues = compLevelValues;
        return f;
    }
    
    /**
     * A field with no Text property counts as data-driven. The type 1 and type 3 branches of
     * buildValueList check this before taking a header's value.
     */
    public boolean isDBField(){
        if(getPropertyByName("Text")==null){
            return true;
        }
        return false;
    }
    // false = table head field, true = data row field
    public boolean isHdDbField(){
        // Decided only by whether an Orderby property exists. The type 3 branch uses this to tell
        // nested data headers apart from static titles.
        if(getPropertyByName("Orderby")!=null){
            return true;
        }
        return false;
    }
    
    public String getText(JRecord record){
        // A Text property resolved for the record takes precedence over the superclass text. The
        // cast requires that property to hold a String.
        Propertiable prop = getPropertyByName("Text",record);
        if(prop != null){
            return (String)(prop.getObject());
        }else{
            return super.getText(record);
        }
    }
    
    
    public String getText() {
        Propertiable prop = getPropertyByName("Text");
        if (prop!=null) {
            return (String) (prop.getObject());
        } else {
            return super.getText();
        }
    }

    protected void readProperties(DataInput in, DSDataStreamable objectFinder)
            throws IOException, JRStopEngineException {
        super.readProperties(in, objectFinder);

        // The cast requires the stream to implement VersionControlable. Version 0 is treated as
        // the newest format in each check.
        int version = ((jet.util.VersionControlable)in).getVersion();
        if (version>=9 || version==0){
            xCoord=in.readInt();
            yCoord=in.readInt();
        }
        // Only streams from version 262145 up to 262175 carry a presence flag followed by a stored
        // DbValue. writeProperties never writes it.
        if (version < 262176 && version != 0) {
            if (version >= 262145 || version == 0) {
                boolean value = in.readBoolean();
                if (value) {
                    this.value = DSOtherField.readDbValue(in);
                }
            }
        }
    }

    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);
        // Written after the superclass data in the same order readProperties reads them, so
        // propLength must add the same 8 bytes.
        out.writeInt(xCoord);
        out.writeInt(yCoord);
    }

    protected int propLength(){
        int length = super.propLength();
        // Two ints of 4 bytes each.
        length += 4*2;
        return length;
    }

    public Object clone() {
        DSCTField tempObj=new DSCTField();
        return dup(tempObj);
    }
    /**
     * Copies the coordinates and shares valueList by reference. parentGridInfo and groupInfos are
     * not copied here.
     */
    public DSCTField dup(DSCTField tempObj){
        super.dup(tempObj);
        tempObj.xCoord=xCoord;
        tempObj.yCoord=yCoord;
        tempObj.valueList=valueList;
        return tempObj;
    }
    
    
    /**
     * Builds the value list of this field, together with its group info chain,
     * from the header rows down to the parent grid info.
     */
    public void buildValueList(){
        // A fresh valueList is made on each call, so earlier entries, including group values added
        // by getAvailableValues, are dropped.
        valueList=new ArrayList();
        DbValueComparer comparer = new DbValueComparer();
        // The parent must be a DSCrossTab. gridInfos is a Vector of rows, each a Vector of
        // CTGridInfo whose first child, if any, is a DSCTField.
        DSCrossTab tab = (DSCrossTab)this.getParent();
        Vector gridInfos = tab.getGridInfos();
        Vector colHeaderVector = tab.getColHeaderVector();
        int rowDepth = tab.getRowDepth();
        Vector rowInfo = null;
        DSCTField aField=null;
        
        //get first header row place
        boolean isTypeChange = false;
        int colSize = 0;
        if(colHeaderVector!=null)
            colSize = colHeaderVector.size();
        int headerStartX =0;
        int myselfLevel = 0;
        
        int size = gridInfos.size();
        // This first pass finds two offsets. myselfLevel is the yCoord where the row area begins.
        // headerStartX is the count of leading rows to skip: 1 if a non-header row comes first,
        // plus the column-header row count when row 0 has a type 1 cell.
        for(int i=0;i<size;i++){
            rowInfo = (Vector)gridInfos.get(i);
            if(i==0){  //1st row to see if has type= 1
                int rowSize = rowInfo.size();
                for(int j=0;j<rowSize;j++){
                    // A type 1 cell in the first row means column-header rows lead the grid. Those
                    // rows are skipped below, and their count is added to headerStartX.
                    if(((CTGridInfo)rowInfo.get(j)).type==1){ 
                        isTypeChange = true;
                        break;
                    }
                }
            }
            if(isTypeChange ==true  && i<colSize) 
                continue;
            // A row no wider than rowDepth holds only row-header cells, so its first cell's yCoord
            // is taken as the level.
            if(rowInfo.size()<=rowDepth) {//not <
                myselfLevel = ((CTGridInfo)rowInfo.get(0)).yCoord;
                break; //vector is same with rowDepth
            }else{
                    //has header
                CTGridInfo gridInfo1 = (CTGridInfo)rowInfo.get(0);
                CTGridInfo gridInfo2 = (CTGridInfo)rowInfo.get(rowDepth);
                // Set once, by the first row reached whose leading cell is not a database header.
                if(!gridInfo1.isDbHeader()&&headerStartX==0){
                        headerStartX= 1;
                }
                // A database header at index 0 followed by a non-header at index rowDepth marks
                // the boundary between row headers and data cells.
                if(gridInfo1.isDbHeader()&&!gridInfo2.isDbHeader()){                    
                    myselfLevel = gridInfo2.yCoord;
                    break;
                }
            }
        }
        //headerStartX if insert above rowDepth
        if (isTypeChange) {
            headerStartX+= colSize;
        }
        
        
        // For a type 1 cell, each column-header row above yCoord contributes one level. That level
        // is the header at this xCoord, or else the nearest header to its left. This field's own
        // value comes last if it is data-driven.
        if(this.parentGridInfo.type==1){
            for(int i=0;i<yCoord;i++){
                rowInfo = (Vector)colHeaderVector.get(i);
                int rowSize = rowInfo.size();
                for(int j=0;j<rowSize;j++){
                    CTGridInfo info = (CTGridInfo)rowInfo.get(j);
                    // Cells without children have no field to read, so they are skipped.
                    if(info.getChildren().size()==0) continue;
                    DSCTField curField = (DSCTField)info.getChildren().get(0);
                    if(curField.xCoord == this.xCoord&&curField.isDBField()){
                        addValue(new DbValueComparer(),curField.value,-1);
                        addGroupInfo(curField,-1);
                        break;
                    }else if(curField.xCoord < this.xCoord){
                        // remember the last field left of this one
                        aField = (DSCTField)info.getChildren().get(0);
                        // When the last header in the row still lies to the left, it covers this
                        // column, so its value is taken.
                        if(j==rowSize-1&&curField.isDBField()){
                            addValue(new DbValueComparer(),aField.value,-1);
                            addGroupInfo(aField,-1);
                            break;
                        }
                    }else {
                        // The first header to the right, or a non-data header at the same xCoord,
                        // ends the scan, and the remembered header on the left is used. aField is
                        // kept from row to row.
                        if((aField!=null)&&(aField.isDBField())){
                            addValue(new DbValueComparer(),aField.value,-1);
                            addGroupInfo(aField,-1);
                            break;
                        }
                    }
                }
            }
            if(isDBField()){
                addValue(new DbValueComparer(),value,-1);
                addGroupInfo(this, -1);
            }
        }else if(this.parentGridInfo.type==2){
            //top of column header or left of row header
            DSCTField aField1=null;
            int leftEdge =0;
            int topEdge = 0;
            // For a type 2 cell, the row at this cell's level is chosen. For example, yCoord 5
            // with myselfLevel 3 and headerStartX 1 gives row 3. With myselfLevel 0 it gives row
            // yCoord + headerStartX.
            int growthLevel= parentGridInfo.yCoord;
            rowInfo = null;
            if(myselfLevel ==0){
                rowInfo = (Vector)gridInfos.get(growthLevel + headerStartX);
                topEdge = growthLevel+headerStartX;
            }else{
                rowInfo = (Vector)gridInfos.get(growthLevel - myselfLevel + headerStartX);
                topEdge = growthLevel - myselfLevel + headerStartX;
            }
            int size1 = rowInfo.size();
            // Scanning from right to left appends each type 2 header left of this field, nearest
            // first. leftEdge takes the xCoord of the cell at index 0 when that cell is type 2.
            for(int i=size1-1;i>=0;i--){
                CTGridInfo info = (CTGridInfo)rowInfo.get(i);
                if(info.getChildren().size()==0) continue;
                aField1 = (DSCTField)info.getChildren().get(0);
                if(info.type==2){//datarow
                    if(aField1.xCoord<this.xCoord){
                        addValue(new DbValueComparer(),aField1.value,-1);
                        addGroupInfo(aField1,-1);
                    }
                    if(i==0){
                        leftEdge = aField1.xCoord;
                    }
                }
            }
            // When that row does not start at column 0, outer headers sit in rows above. The
            // labelled loop climbs from topEdge-1 to myselfLevel and scans leftward from index
            // leftEdge. It prepends a header one column left of leftEdge and moves leftEdge down,
            // or prepends a header at column 0 and stops.
            if(size1 != 0 && ((CTGridInfo)rowInfo.get(0)).getChildren().size()>0 && ((DSCTField)((CTGridInfo)rowInfo.get(0)).getChildren().get(0)).xCoord!=0){
                if(topEdge >0){
                    cond: for(int i=topEdge-1;i>=myselfLevel;i--){
                        rowInfo = (Vector)gridInfos.get(i);
                        for(int j=leftEdge;j>=0;j--){
                            CTGridInfo info = (CTGridInfo)rowInfo.get(j);
                            if(info.getChildren().size()>0){
                                aField1 = (DSCTField)info.getChildren().get(0);
                            }
                            if(aField1.xCoord ==0 && info.type==2){
                                // Position 0 puts the entry at the front of both lists, so the
                                // outermost headers end up first.
                                addValue(new DbValueComparer(),aField1.value,0);
                                addGroupInfo(aField1, 0);
                                break cond;
                            }else if(aField1.xCoord == leftEdge -1 && info.type==2){
                                addValue(new DbValueComparer(),aField1.value,0);
                                addGroupInfo(aField1,0);
                                leftEdge -=1;
                            }
                        }
                    }
                }
            }
            
            // This field's own value goes last, after all its headers.
            if(isDBField()){
                addValue(new DbValueComparer(),value,-1);
                addGroupInfo(this, -1);
            }
        }else if(this.parentGridInfo.type==3){
            // For a type 3 data cell, each column-header row first contributes the header whose
            // span covers this xCoord, running from its own xCoord up to one less than the next
            // header's.
            for(int i=0;i<colSize;i++){
                
                rowInfo = (Vector)colHeaderVector.get(i);
                int rowSize = rowInfo.size();
                
                for(int j=0;j<rowSize;j++){
                    DSCTField next = null;
                    CTGridInfo info = (CTGridInfo)rowInfo.get(j);
                    // The next cell's first child is read, so that cell must have at least one
                    // child.
                    if(j+1<rowSize) 
                        next = (DSCTField)((CTGridInfo)rowInfo.get(j+1)).getChildren().get(0);
                    //stop at current xcoord
                    int width = info.getColSpan();
                    if(info.getChildren().size()==0) continue;
                    DSCTField curField = (DSCTField)info.getChildren().get(0);
                    // For example, headers at xCoord 0 and 3 with this field at 2: since 2 >= 0
                    // and 2 <= 3-1, the first header is taken.
                    boolean cond = curField.isDBField()&&this.xCoord >= curField.xCoord && 
                    	(next==null || this.xCoord <= next.xCoord-1);
                    if(cond&&curField.isDBField()){
                        addValue(new DbValueComparer(),curField.value,-1);
                        addGroupInfo(curField,-1);
                        break;
                    }else if(curField.xCoord < this.xCoord){
                        // remember the last field left of this one
                        aField = (DSCTField)info.getChildren().get(0);
                    }else{
                        if((aField!=null)&&(aField.isDBField())){
                            addValue(new DbValueComparer(),aField.value,-1);
                            addGroupInfo(aField,-1);
                            break;
                        }
                    }
                }
            }
            
            //top of row header
            DSCTField aField1=null;
            int leftEdge =0;
            int topEdge =0;
            int growthLevel= parentGridInfo.yCoord;
            rowInfo = null;
            
            // The row headers come next. The row index is computed as in the type 2 branch but is
            // used only when it lies within gridInfos.
            if(growthLevel + headerStartX<gridInfos.size()){
                if(myselfLevel ==0){
                    rowInfo = (Vector)gridInfos.get(growthLevel + headerStartX);
                    topEdge = growthLevel+headerStartX;
                }else{
                    rowInfo = (Vector)gridInfos.get(growthLevel - myselfLevel + headerStartX);
                    topEdge = growthLevel - myselfLevel + headerStartX;
                }
            }
            // When the index is out of range, or it lands on a row below this cell's parent, the
            // last row at or above the parent is used. If no row qualifies, the -1 index makes
            // Vector.get throw.
            if(rowInfo ==null){
                topEdge = lastRowAboveParent(gridInfos);
                rowInfo = (Vector)gridInfos.get(topEdge);
            }else if(((CTGridInfo)rowInfo.get(0)).yCoord > getParentGridInfo().yCoord){
                topEdge = lastRowAboveParent(gridInfos);
                rowInfo = (Vector)gridInfos.get(topEdge);
            }
            
            int size1 = rowInfo.size();
            // Working right to left, each cell that has a field and is not type 3 (row headers and
            // titles) is appended. leftEdge takes the xCoord of the cell at index 0.
            for(int i=size1-1;i>=0;i--){
                CTGridInfo info = (CTGridInfo)rowInfo.get(i);
                if(info.getChildren().size()>0){
                aField1 = (DSCTField)info.getChildren().get(0);
                    if(aField1==null ||info.type !=3){ //datarow
                    addValue(new DbValueComparer(),aField1.value,-1);
                    addGroupInfo(aField1,-1);
                    
                        if(i==0){
                            leftEdge = aField1.xCoord;
                        }
                    }
                }
                
            }
            // As in type 2, rows above are climbed from leftEdge, but only fields with an Orderby
            // property are prepended, and any one left of leftEdge qualifies. A static title ends
            // the scan of that row, and the scan moves to the next row up.
            if(size1 != 0 && ((CTGridInfo)rowInfo.get(0)).getChildren().size()>0){
                //if root db field is not x=0
                if(((DSCTField)((CTGridInfo)rowInfo.get(0)).getChildren().get(0)).xCoord!=0){
                    if(topEdge >0){
                condLabl: for(int i=topEdge-1;i>=myselfLevel;i--){
                    rowInfo = (Vector)gridInfos.get(i);
                    for(int j=leftEdge;j>=0;j--){
                        CTGridInfo info = (CTGridInfo)rowInfo.get(j);
                        DSCTField aField2=null;
                        if(info.getChildren().size()>0){
                            aField2 = (DSCTField)info.getChildren().get(0);
                            if(aField2.isHdDbField()){ //db nested
                                if(aField2.xCoord ==0){
                                    addValue(new DbValueComparer(),aField2.value,0);
                                    addGroupInfo(aField2, 0);
                                break condLabl;
                                }
                                if(aField2.xCoord < leftEdge){
                                    addValue(new DbValueComparer(),aField2.value,0);
                                    addGroupInfo(aField2,0);
                                    leftEdge -=1;
                                }
                            }else{
                                //is static table title
                                break;
                            }
                        }
                    }
                }
            }
                }
            }
                                  
            } 
    }
    
    /**
     * Scans rows from the bottom and returns the index of the last non-empty row whose first
     * cell's yCoord is at or above the parent's, or -1 if none. For example, first-cell yCoords 0,
     * 2, 4 with parent yCoord 3 give index 1.
     */
    private int lastRowAboveParent(Vector rowsList){
        int listSize = rowsList.size();
        int position = -1;
	    Vector aVector = null;
        for(int i =listSize-1;i>=0;i--){
            aVector = (Vector)rowsList.get(i);
            if(aVector!=null && aVector.size()>0){
        	if(((CTGridInfo)aVector.get(0)).yCoord<=getParentGridInfo().yCoord){
                    position = i; break;
                }
            }
        }
        return position;
    }
    
    /**
     * Stores the given comparer itself, so every caller passes a new one. dbvalue must be non-null
     * because its descriptor is read. A pos of 0 inserts at the front, and any other value, such
     * as -1, appends.
     */
    private void addValue(DbValueComparer comparer,DbValue dbvalue, int pos){
        comparer.operator = 0;
        comparer.value = dbvalue;
        comparer.columnName = dbvalue.desc.colName;
        if(pos ==0)
            valueList.add(0,comparer);
        else 
        valueList.add(comparer);
    }
    
    private void emptyHook(){
        
    }
    
    private void spareHook(){
        
    }

    /**
     * Fills the value list of the field: the values of its header cells and
     * the group values of the crosstab.
     */
    public void add(){
        // The returned list is discarded, and only the filled valueList and groupInfos remain.
        getAvailableValues();
    }

    public java.util.List getAvailableValues(){  
        // The header values are built first. The crosstab's group values are then inserted at the
        // front, last one first, so they keep their order: group values [a, b] before header h
        // give [a, b, h]. Group values are not added to groupInfos.
        buildValueList();
        //group values from the crosstab
        DSCrossTab self = (DSCrossTab)this.getParent();
        ArrayList list = self.getGroupList(); 
        DbValueComparer convert = null;
        if(list!=null){
            for(int i=list.size()-1;i>=0;i--)
            addValue(new DbValueComparer(),(DbValue)list.get(i),0);
        }
        
        return valueList; 
    }

   /**
    * Composite level value.
    */
    public Propertiable getPropertyByName(String name,Record record) { 
        // With a record, the superclass handles the lookup. Without one, composite values apply
        // only when this field or its crosstab has any, and otherwise the template's property is
        // returned as is.
        if(record!=null){
            return super.getPropertyByName(name,record);
        }
            
        Propertiable obj = null,temp = null;
        boolean tableVV = false;
        Hashtable tableLV =null;
        if(getParent()!=null){
            tableLV = ((DSCrossTab)getParent()).compLevelValues;
        }
        if(tableLV!=null&&tableLV.size()>0)
            tableVV = true;    
        if((compLevelValues!=null&&compLevelValues.size()>0)||tableVV){ 
            temp = template.getPropertyByName(name);
            obj = temp;
            if(temp!=null){  
                // A property marked as changed by format uses its unified object, in upper case,
                // as the key. A field-level value under that key rebuilds the property, and a
                // non-null FontSize value is also set directly. Without such a key, table-level
                // lookups are tried.
                if(temp.isChagneByFmtt()){
                    String key = temp.getUnifiedObject().toString().toUpperCase();
                    try{
                        if((compLevelValues!=null)&&compLevelValues.containsKey(key)) {
                            DbValue dbv= (DbValue)getCompLevelValue(key);
                            obj=initialProperty(name,key,temp,dbv); //init the fmtt-value                            
                            if(name.equalsIgnoreCase("FontSize") && (!dbv.isNull())){//set the fontsize manually
                                if(obj instanceof JetUnitNumber){
                                    ((JetUnitNumber)obj).setUnitValue(dbv.toString());
                                }
                                else{
                                    obj.set(dbv.toString());   
                                }
                               
                            }                        
                        }
                        else {
                            // The changed-by-other check comes before the changed-by-BL check, and
                            // at most one of them runs.
                            if(temp.isChangeByOther())
                                obj = resolveByOther(name,temp,tableLV);
                            else if(temp.isChangeByBL())
                                obj=resolveByBL(name,temp,tableLV); 
                        }
                    }catch(JRInterruptedException exc) {
                        if(JRLog.isError(2)) {
                            JRLog.error(2,"get JRInterruptedException ",exc);
                        }
                        throw exc;
                    }catch(Exception e){     
                        if(JRLog.isError(2))
                            JRLog.error(2,e); 
                    }
                }
                else{
                    if(temp.isChangeByOther())
                        obj = resolveByOther(name,temp,tableLV);
                    else if(temp.isChangeByBL())
                        obj=resolveByBL(name,temp,tableLV); 
                }
            }
        }
        else{
            obj = template.getPropertyByName(name); //need not  find firstly in label and table
        }
        return obj;
    }
    
    /**
     * Looks up the table-level value under the property's change-by-BL key, in upper case. With no
     * entry, the template property is returned. A value that is found rebuilds the property
     * through initialProperty.
     */
    private Propertiable resolveByBL(String name,Propertiable temp,Hashtable tableLV){
        DbValue dbv = null;
        Propertiable obj = temp;
        
        String key=temp.getChangeByBL().toString().toUpperCase();
        try{
            if(tableLV.containsKey(key)){//get table-level value
                key = key.toUpperCase();
                 dbv= (DbValue)tableLV.get(key);  
            }
            else
                return obj;           
            if(dbv!=null){
                obj=initialProperty(name,key,temp,dbv);
                // Table-level position and size values are in inches and stored in units.
                if(name.equals("X")||name.equals("Y")||name.equals("Width")||name.equals("Height")){  
                     obj.set(Integer.toString(Unit.convertInchToUnit(
                             new Double(dbv.toString()).doubleValue())));
                }
            }      
        }catch(JRInterruptedException exc) {
        if(JRLog.isError(2)) {
            JRLog.error(2,"get JRInterruptedException ",exc);
        }
        throw exc;
        }catch(Exception e){     
            if(JRLog.isError(2))
            JRLog.error(2,e); 
        }
        return obj;
    }

    /**
     * Works like resolveByBL, but the key is the property's own object value instead of its
     * change-by-BL reference.
     */
    private Propertiable resolveByOther(String name,Propertiable temp,Hashtable tableLV){
        DbValue dbv = null;
        Propertiable obj = temp;
        
        String key=temp.getObject().toString().toUpperCase();
        try{
            if(tableLV.containsKey(key)) {//get table-level value
                key = key.toUpperCase();
                 dbv= (DbValue)tableLV.get(key);  
            }
            else
                return obj;
            if(dbv!=null){
                obj=initialProperty(name,key,temp,dbv);
                if(name.equals("X")||name.equals("Y")||name.equals("Width")||name.equals("Height")){  
                     obj.set(Integer.toString(Unit.convertInchToUnit(
                             new Double(dbv.toString()).doubleValue())));
                }
            }      
        }catch(JRInterruptedException exc) {
        if(JRLog.isError(2)) {
            JRLog.error(2,"get JRInterruptedException ",exc);
        }
        throw exc;
        }catch(Exception e){     
            if(JRLog.isError(2))
                JRLog.error(2,e); 
        }
        return obj;
    }
    
    
    
    /**
     * Returns the composite value stored under the name in upper case. It returns null for a null
     * name, an empty or missing map, or an absent key. The record argument is never used.
     */
    public DbValue getDbValue(String name,Record record) { 
        DbValue obj = null;
        if(name==null)
            return obj;
        if(getParent()!=null){
            // On each call, this field's compLevelValues is replaced with the crosstab's map, so
            // later lookups without a record treat the table's values as field-level ones.
            compLevelValues = ((DSCrossTab)getParent()).compLevelValues;
        }
        if(compLevelValues!=null&&compLevelValues.size()>0){ 
            try{
                String key = name.toUpperCase();
                if((compLevelValues!=null)&&compLevelValues.containsKey(key)) {
                    obj= (DbValue)getCompLevelValue(key);                          
                }
            }catch(JRInterruptedException exc) {
                if(JRLog.isError(2)) {
                    JRLog.error(2,"get JRInterruptedException ",exc);
                }
                throw exc;
            }catch(Exception e){     
                if(JRLog.isError(2))
                JRLog.error(2,"DSCTField get DbValue error, name is:"+name+e); 
            }
        }
        return obj;
    }
    
    protected String get(jet.connect.DbChar dbChar) {
        return dbChar.toString();
    }
    
    /**
     * Rebuilds the value list and returns the group info chain of this field.
     */
    public GroupInfo[] getGroupInfoChain() {
        // Starting groupInfos as a new list keeps the chain from building up across calls. The
        // array keeps the list's order, with prepended outer headers first.
        valueList=null;
        groupInfos=new ArrayList();
        buildValueList(); 
        GroupInfo[] grpInfoChain = null;
        if(groupInfos!=null){  
            int cnt= groupInfos.size();
            grpInfoChain = new GroupInfo[cnt];
            for (int i=0; i<cnt; i++) {
                GroupInfo grpInfo = (GroupInfo)groupInfos.get(i);
                grpInfoChain[i] = grpInfo;
            }
        }
        return grpInfoChain;
    }
    
    // adds a group info built from the field's value; pos 0 inserts at the front
    private void addGroupInfo(DSCTField field, int pos){
        if(groupInfos==null)
            groupInfos = new ArrayList();
        
        // The group value and mapping name come from field.value, which must be non-null. The
        // qualified name comes from the BLColumnName property when present, which must be a
        // JetString.
        GroupInfo gi = new GroupInfo();
        gi.setGroupValue(field.value);
        gi.setMappingName(field.value.desc.colName);
        Propertiable p = field.getPropertyByName("BLColumnName");
        if(p!=null){
            gi.setQualifiedName(((JetString)p).get());
        }
        if(pos ==0)
            groupInfos.add(0,gi);
        else 
            groupInfos.add(gi);
        
        
    }

    
}
