/*
 * Builds sorted lists of distinct values from relation data. Each method reads rows through a
 * cursor, clones the wanted cell values into Keys and sorts them in a Sort. It then walks the
 * blocks in order and writes each distinct value once into a new DbBufferDataImpl. The on-screen
 * and filter-control variants also read a BIT flag from a relation's last column and OR together
 * the flags of equal values. getFilterCtrlValLst first derives one merged column type, so that
 * values from differently typed columns share one output column. A DSException raised inside a
 * method's try block makes it return null instead of throwing.
 */
package jet.dataengine8.core;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.util.JRLog;

import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataservice.api.JFilterCtrlObj;

import toolkit.db.gui.MappingSQLType;

public class ValueListTool {
    /**
     * Nulls are dropped unless considerNull is true. Repeats are found with compareTo against the
     * last written value, so 3,3,5 gives rows 3 and 5. An empty relation gives an empty buffer
     * with the column's description.
     */
    public static JDbBufferData getValueList(IRelationData rRelationData, String columnName, boolean considerNull)
    {
        JDbBufferData dbbData = null;
        try{
            JDbBufferCursor cursor =  new DbBufferDataAdapterRelation(rRelationData, false, new DbValue[0]).createCursor();
            JRecord record = cursor.createRecord();
            Sort sort = new Sort(new boolean[] {true});
            while (cursor.next()) {
                record.setPosition(cursor.getPosition());
                record.refresh();
                // Cloned because the record is refreshed in place for the next row.
                DbValue value = (DbValue)record.getCell(columnName).clone();
                if (!considerNull && value.isNull()) {
                    continue;
                }
                Key key = new Key(new DbValue[] {value});
                sort.insert(key);
            }
            // Read from the cursor's record after the loop, which exists even when no row was
            // read.
            DbColDesc cd = (DbColDesc)record.getCell(columnName).getColDesc().clone();
            RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {cd});
            DbBufferDataImpl dbBufferData = new DbBufferDataImpl(model, 0, 0);
            JRecord cur = dbBufferData.createCursor().createRecord();
            DbValue last = null;
            boolean accepted = false;
            if (sort.getRootNode() != null) {
                for (SortBlock block = sort.getFirstBlock(); block != null; block = block.next) {
                    for (int k = 0; k < block.count; k++) {
                        Key key = block.keys[k];
                        DbValue value = key.values[0];
                        if (last != null) {
                            int ret = value.compareTo(last);
                            accepted = (ret == 0);
                        } else {
                            accepted = false;
                        }
                        if (!accepted) {
                            cur.getCell(columnName).set(value);
                            dbBufferData.addRecord(cur);
                            last = value;
                        }
                        // Drops the key's reference to its values once they are copied into the
                        // output.
                        key.values = null;
                    }
                }

            }
            dbBufferData.finish();
            dbbData = dbBufferData;
        }catch(DSException e)
        {
            
        }
        return dbbData;
    }
    
    /**
     * Works like the single-relation version, but collects values from every non-null relation
     * into one Sort, so a value found in several relations appears once.
     */
    public static JDbBufferData getValueList(IRelationData[] rRelationData, String columnName, boolean considerNull)
    {
        JDbBufferData dbbData = null;
        try{
            Sort sort = new Sort(new boolean[] {true});
            JRecord record = null;
            for (int i = 0; i < rRelationData.length; i++) {
                if (rRelationData[i] == null) {
                    continue;
                }
                JDbBufferCursor cursor =  new DbBufferDataAdapterRelation(rRelationData[i], false, new DbValue[0]).createCursor();
                record = cursor.createRecord();
                
                while (cursor.next()) {
                    record.setPosition(cursor.getPosition());
                    record.refresh();
                    DbValue value = (DbValue)record.getCell(columnName).clone();
                    if (!considerNull && value.isNull()) {
                        continue;
                    }
                    Key key = new Key(new DbValue[] {value});
                    sort.insert(key);
                }
            }
            // The column description comes from the record of the last non-null relation.
            DbColDesc cd = (DbColDesc)record.getCell(columnName).getColDesc().clone();
            RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {cd});
            DbBufferDataImpl dbBufferData = new DbBufferDataImpl(model, 0, 0);
            JRecord cur = dbBufferData.createCursor().createRecord();
            DbValue last = null;
            boolean accepted = false;
            if (sort.getRootNode() != null) {
                for (SortBlock block = sort.getFirstBlock(); block != null; block = block.next) {
                    for (int k = 0; k < block.count; k++) {
                        Key key = block.keys[k];
                        DbValue value = key.values[0];
                        if (last != null) {
                            int ret = value.compareTo(last);
                            accepted = (ret == 0);
                        } else {
                            accepted = false;
                        }
                        if (!accepted) {
                            cur.getCell(columnName).set(value);
                            dbBufferData.addRecord(cur);
                            last = value;
                        }
                        key.values = null;
                    }
                }

            }
            dbBufferData.finish();
            dbbData = dbBufferData;
        }catch(DSException e)
        {
            
        }
        return dbbData;
    }
    
    /**
     * Every listed column of every row of each control's relations adds a value, converted to the
     * merged type from makeMergedColumnValue. The output has the merged column and a flag column,
     * and a value's flag is true when any source entry with that value had its flag set.
     */
    public static JDbBufferData getFilterCtrlValLst(JFilterCtrlObj[] ctrlObjs, String columnName, boolean considerNull) throws DSException{
    	// Computed outside the try block, so a DSException here reaches the caller.
    	DbValue pV = makeMergedColumnValue(ctrlObjs, columnName);
    	JDbBufferData dbbData = null;
        try{
            Sort sort = new Sort(new boolean[] {true});
            JRecord record = null;
            int flagColumnIndex = -1;
            DbColDesc bitColDesc = null;
            for(JFilterCtrlObj ctrlObj:ctrlObjs){
                IRelationData[] rRelationData = ctrlObj.getRelationData();
                String[] columnNames = ctrlObj.getColumnNames();
                // Reset for each control, so each control's first non-null relation sets the flag
                // column index that its other relations reuse.
                flagColumnIndex = -1;
                for (int i = 0; i < rRelationData.length; i++) {
                    if (rRelationData[i] == null) {
                        continue;
                    }
                    DbBufferDataAdapterRelation sourceTs = 
                        new DbBufferDataAdapterRelation(rRelationData[i], false, new DbValue[0]);
                    JDbBufferCursor cursor =  sourceTs.createCursor();
                    record = cursor.createRecord();
                    if(flagColumnIndex == -1){
                        // The flag is taken from the relation's last column.
                        flagColumnIndex = sourceTs.getRecordModel().getColDescs().length - 1;
                        bitColDesc =  (DbColDesc) record.getCell(flagColumnIndex).getColDesc().clone();
                    }
                    while (cursor.next()) {
                        record.setPosition(cursor.getPosition());
                        record.refresh();
                        for(String column:columnNames){
                            DbValue value = (DbValue)record.getCell(column).clone();
                            // A null cell skips only this column; the row's other columns are
                            // still read.
                            if (!considerNull && value.isNull()) {
                                continue;
                            }
                            // A fresh clone of the merged template for each value, so every key
                            // holds its own value.
                            DbValue resultV = (DbValue)pV.clone();
                            resultV.setValue(value);
                            if(JRLog.isTrace(7)){
                            	JRLog.trace(7, "Slider merged value : "+resultV+" original value: "+value + " original value String: " + value.toString());
                            }
                            DbBit cellValue = (DbBit)record.getCell(flagColumnIndex);
                            // The key carries the row's flag next to the value.
                            Key key = new Key(new DbValue[] {resultV}, cellValue.get());
                            sort.insert(key);
                        }
                    }
                }
            }
            
            DbColDesc cd = (DbColDesc)pV.getColDesc().clone();
            String column = cd.getColName();
            // bitColDesc is the one taken from the last control that had a non-null relation.
            RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {cd, bitColDesc});
            DbBufferDataImpl dbBufferData = new DbBufferDataImpl(model, 0, 0);
            JRecord cur = dbBufferData.createCursor().createRecord();
            flagColumnIndex = model.getColDescs().length-1;
            DbValue last = null;
            boolean lastFlag = false;
            if (sort.getRootNode() != null) {
                for (SortBlock block = sort.getFirstBlock(); block != null; block = block.next) {
                    for (int k = 0; k < block.count; k++) {
                        Key key = block.keys[k];
                        DbValue value = key.values[0];
                       
                        // Equal values are grouped with equals and their flags ORed. A group is
                        // written only when a different value appears, so
                        // (2,false),(2,true),(4,false) gives (2,true) in the loop and (4,false)
                        // after it.
                        if(last == null){
                        	last = value;
                        	lastFlag = key.flag;
                        }else{
                            if(last.equals(value)){
                        	        lastFlag = (lastFlag || key.flag);
                            }else{
                        	        cur.getCell(column).set(last);
                        	        ((DbBit)cur.getCell(flagColumnIndex)).set(lastFlag);
                        	        dbBufferData.addRecord(cur);
                        	        last = value;
                        	        lastFlag = key.flag;
                            }
                        }
                        key.values = null;
                    }
                }
                // Writes the last group, which the loop never writes because it writes only on a
                // change of value.
                cur.getCell(column).set(last);
                ((DbBit)cur.getCell(flagColumnIndex)).set(lastFlag);
                dbBufferData.addRecord(cur);
            }
            dbBufferData.finish();
            dbbData = dbBufferData;
        }catch(DSException e)
        {
            
        }
        return dbbData;
    }
    /**
     * The SQL type comes from the first column seen. Scale is the largest across all columns and
     * precision holds the largest integer part plus that scale, for example precisions 5 and 8
     * with scales 2 and 0 give 10 and 2.
     */
    private static DbValue makeMergedColumnValue(JFilterCtrlObj[] ctrlObjs, String optimizedColumnName) throws DSException{
    	// -1 marks a value not yet set. If no column is seen, the type, precision and scale stay
    	// at -1.
    	int minSQLType = -1;
    	int maxPrecesion = -1;
    	int maxScale = -1;
    	int maxIntDigits = -1;
    	JRelationMetaData metaData = null;
    	for(JFilterCtrlObj ctrlObj:ctrlObjs){
    		IRelationData[] rRelationData = ctrlObj.getRelationData();
    		for (int i = 0; i < rRelationData.length; i++) {
                if (rRelationData[i] == null) {
                    continue;
                }
                metaData = rRelationData[i].getMetaData();
                String[] columnNames = ctrlObj.getColumnNames();
                for(String columnName : columnNames) {
	                int idx = metaData.findColumn(columnName);
	                if (minSQLType == -1) {
	                	minSQLType = MappingSQLType.mapRelationTypeToSQLType(metaData.getColumnType(idx));
	                	if(JRLog.isTrace(5)){
	                		JRLog.trace(5, " Slider merge relation type: "+metaData.getColumnType(idx)+" to SQL Type :"+minSQLType);
	                	}
	                }
	                // Precision, scale and integer part are maximised separately, because the
	                // widest of each can come from different columns.
	                int tmpPrec = metaData.getPrecision(idx);
	                if(tmpPrec > maxPrecesion){
	                	maxPrecesion = tmpPrec;
	                }
	                int tmpScale = metaData.getScale(idx);
	                if(tmpScale > maxScale){
                    maxScale = tmpScale;
	                }
	                if(tmpPrec - tmpScale > maxIntDigits){
	                	maxIntDigits = tmpPrec - tmpScale;
	                }
                }
    		}
    	}
    	// Widens the precision so that the largest integer part and the largest scale both fit.
    	if(maxIntDigits + maxScale > maxPrecesion){
    		maxPrecesion = maxIntDigits + maxScale;
    	}
    	if(JRLog.isTrace(5)){
    		JRLog.trace(5, "Slider merge final type :"+minSQLType+" precesion: "+maxPrecesion + " scale: "+maxScale);
    	}
    	return DbValue.makeDbValue(new DbColDesc(optimizedColumnName, minSQLType, maxPrecesion, maxScale, 0, false));
    }
    
    /**
     * Works like getFilterCtrlValLst, but for one column that keeps its source type; flags are
     * ORed for each distinct value. The flag index comes from the last column of the first
     * non-null relation and is reused for the rest, which suits data laid out as
     * getAvailableValues returns it, with the bit column last.
     */
    public static JDbBufferData getOnScreenFltValLst(IRelationData[] rRelationData, String columnName, boolean considerNull){
    	JDbBufferData dbbData = null;
        try{
            Sort sort = new Sort(new boolean[] {true});
            JRecord record = null;
            int flagColumnIndex = -1;
            for (int i = 0; i < rRelationData.length; i++) {
                if (rRelationData[i] == null) {
                    continue;
                }
                DbBufferDataAdapterRelation sourceTs = 
                    new DbBufferDataAdapterRelation(rRelationData[i], false, new DbValue[0]);
                if(flagColumnIndex == -1){
                    flagColumnIndex = sourceTs.getRecordModel().getColDescs().length - 1;
                }
                JDbBufferCursor cursor =  sourceTs.createCursor();
                record = cursor.createRecord();
                
                while (cursor.next()) {
                    record.setPosition(cursor.getPosition());
                    record.refresh();
                    DbValue value = (DbValue)record.getCell(columnName).clone();
                    if (!considerNull && value.isNull()) {
                        continue;
                    }
                    DbBit cellValue = (DbBit)record.getCell(flagColumnIndex);
                    Key key = new Key(new DbValue[] {value}, cellValue.get());
                    sort.insert(key);
                }
            }
            // Both descriptions come from the record of the last non-null relation.
            DbColDesc cd = (DbColDesc)record.getCell(columnName).getColDesc().clone();
            DbColDesc bitColDesc =  (DbColDesc) record.getCell(flagColumnIndex).getColDesc().clone();
            RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {cd, bitColDesc});
            DbBufferDataImpl dbBufferData = new DbBufferDataImpl(model, 0, 0);
            JRecord cur = dbBufferData.createCursor().createRecord();
            // Now points at the output model's last column, which holds the flag.
            flagColumnIndex = model.getColDescs().length - 1;
            DbValue last = null;
            boolean lastFlag = false;
            if (sort.getRootNode() != null) {
                for (SortBlock block = sort.getFirstBlock(); block != null; block = block.next) {
                    for (int k = 0; k < block.count; k++) {
                        Key key = block.keys[k];
                        DbValue value = key.values[0];
                       
                        if(last == null){
                        	last = value;
                        	lastFlag = key.flag;
                        }else{
                            if(last.equals(value)){
                        	        lastFlag = (lastFlag || key.flag);
                            }else{
                        	        cur.getCell(columnName).set(last);
                        	        ((DbBit)cur.getCell(flagColumnIndex)).set(lastFlag);
                        	        dbBufferData.addRecord(cur);
                        	        last = value;
                        	        lastFlag = key.flag;
                            }
                        }
                        key.values = null;
                    }
                }
                // Writes the last pending group, which the loop leaves unwritten.
                cur.getCell(columnName).set(last);
                ((DbBit)cur.getCell(flagColumnIndex)).set(lastFlag);
                dbBufferData.addRecord(cur);
            }
            dbBufferData.finish();
            dbbData = dbBufferData;
        }catch(DSException e)
        {
            
        }
        return dbbData;
    }
}
