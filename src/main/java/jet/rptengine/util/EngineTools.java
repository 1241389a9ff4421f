/*
 * Static helpers for the report engine that share no state. They build name-source descriptors and
 * index them by upper-cased column name, and they resolve a column's universe resource and SQL
 * type either directly or through a Scope of business-logic nodes. They also check integer strings
 * against the ceilings of SQL integer types and read sub-report link lists.
 * getDataTypeForColumName calls getRefResourceEntityForQualifyName for field locations 1 and 2;
 * the other methods stand alone.
 */
package jet.rptengine.util;

import com.mirevo.api.datatypes.Types;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetObject;
import jet.formula.JetRptFormula;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptSubLink;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.JetRptReport;
import jet.rptservice.pub.ColumnNameDataResourceTypeInfo;
import jet.rptservice.pub.MappingNamesourceDesc;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.businesslogic.impl.Measure;
import jet.util.StringTools;

public class EngineTools {

	/**
	 * Debug text giving the container's class, instance name and hash code; a null container gives
	 * null rather than a string.
	 */
	public static String printContainerInfor(JetRptDataContainer container) {
		if (container == null)
			return null;
		return " DataContainer[" + container.getClass() + "; InstanceName:"
				+ container.getInstName() + "; HashCode:" + container.hashCode()
				+ "] ";
	}

	public static String printObject(Object obj) {
		if (obj == null)
			return null;
		return " Object[className:" + obj.getClass() + "; HashCode:"
				+ obj.hashCode() + "] ";
	}

	/** return the added one desc */
	public static MappingNamesourceDesc addMappingFld(
			JetObject object, String mappingFldName,
			boolean bBL, String property, Hashtable hashtable) {

		// Stays null for a null, empty or all-blank name, and in that case nothing is added to the
		// table.
		MappingNamesourceDesc desc = null;
		if (mappingFldName != null && mappingFldName.trim().length() > 0) {
			// cut off everything from the runtime column name delimiter on
			int dotPos = mappingFldName.indexOf(ReportTools.RuntimeColName_DELIMITER);
			// The cut happens only when the delimiter comes after the first character; a name that
			// starts with it, or lacks it, is kept whole.
			if(dotPos > 0){
				mappingFldName = mappingFldName.substring(0,dotPos);
			}
			
			desc = new MappingNamesourceDesc();

			// Only report objects have their instance name recorded; other JetObjects leave it
			// unset.
			if (object != null && object instanceof JetRptObject)
				desc.setObjInstName(object.getInstName());

			desc.setbBL(bBL);
			desc.setPropName(property);

			if (hashtable != null) {
				// The key is the suffix-stripped name upper-cased, so "Amount" and "AMOUNT" share
				// one Vector and repeated calls append descriptors rather than replace them.
				Vector vec = (Vector) hashtable.get(mappingFldName.toUpperCase());
				if (vec == null) {
					vec = new Vector();
					hashtable.put(mappingFldName.toUpperCase(), vec);
				}
				vec.addElement(desc);
			}
		}
		return desc;
	}

	/**get colName data type*/
	public static int getDataTypeForColumName(JetUUniverse universe,JetRptReport rptReport,
			String universeInstName, String blInstName, int fieldLocation, String scopeName, String colQualifyName) {

		// Stays 1111 when no resource entity is found, which includes any field location other
		// than 0, 1 and 2.
		int sqlType = 1111;
		JetUResourceEntity jetUResourceEntity = null;

		if (fieldLocation == 0)
			jetUResourceEntity = universe
					.getResourceByName(universeInstName, blInstName, colQualifyName);
		else if (fieldLocation == 1
				|| fieldLocation == 2)
			jetUResourceEntity = getRefResourceEntityForQualifyName(universe,rptReport,
					universeInstName, blInstName, fieldLocation, scopeName,colQualifyName);

		// The entity's column SQL type goes through Types.sqlTypeToType before it is returned.
		if(jetUResourceEntity != null)
			sqlType = Types.sqlTypeToType(jetUResourceEntity.getColDesc().getSqlType());

		return sqlType;
	}
	
	public static JetUResourceEntity getRefResourceEntityForQualifyName(JetUUniverse universe,JetRptReport rptReport,
			String universeInstName, String blInstName, int fieldLocation, String scopeName, String colQualifyName) {
		
		JetUResourceEntity ret = null;
		BLNode blNode = null;
		
		// A new Scope is built on every call from the report, universe and location, and the
		// qualified name is resolved through it to a business-logic node.
		Scope scope = new Scope(rptReport,universe, universeInstName,blInstName, scopeName, fieldLocation);
		
		blNode = scope.getBLNodeByBLQualifyName(colQualifyName);
		
		if(blNode != null){
			// Each element type finds the resource its own way: 4 by the dimension's mapping name,
			// 5 by an on-the-fly measure's based field or else the measure's mapping name, 7 by a
			// report formula's or detail's mapping name. Any other type, or no node, yields null.
			switch( blNode.getElementType() ){
			case 4:
				ret = universe.getResourceByName(universeInstName, blInstName, ((Dimension)blNode).getRefMappingName());
				break;
			case 5:
				if(blNode instanceof JetRptFlyMeasure){
					ret = universe.getResourceByName(universeInstName, blInstName, ((JetRptFlyMeasure)blNode).getBasedFieldName());
				}else{
					ret = universe.getResourceByName(universeInstName, blInstName, ((Measure)blNode).getRefMappingName());
				}
				break;
			case 7:
				if(blNode instanceof JetRptFormula){
					ret = universe.getResourceByName(universeInstName, blInstName, ((DataElementInfo)((JetRptFormula)blNode)).getRefMappingName());
				}else if(blNode instanceof JetRptFlyFormula){
					JetRptFlyFormula flyFormula = (JetRptFlyFormula)blNode;
					flyFormula.getRefMappingName();
					// An on-the-fly formula supplies its own formula entity instead of a universe
					// lookup.
					ret = flyFormula.getJetUFormula();
				}else{
					ret = universe.getResourceByName(universeInstName, blInstName, ((DetailInfo)blNode).getRefMappingName());
				}
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns false when the value is above the maximum of the given integer SQL type.
	 */
	public static boolean validIntValueOverflow(int sqlType, String value) {
		// Only upper bounds are compared: for TINYINT, "128" gives false and "127" gives true.
		// Types other than TINYINT, SMALLINT and INTEGER return true without parsing, while for
		// those three a null or non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		boolean valid = true;
		long number = 0L;  
		switch (sqlType)
		{
		case java.sql.Types.TINYINT:
			number = Long.parseLong( value );
			if( number > 127 ) 
				valid = false;
			break;
		case java.sql.Types.SMALLINT:
			number = Long.parseLong( value );
			if( number > 32767 ) 
				valid = false;
			break;
		case java.sql.Types.INTEGER:
			number = Long.parseLong( value );
			if( number > 2147483647L ) 
				valid = false;
			break;
		}
		return valid;
	}

	public static boolean hasParameterLinks( List subLinksEvent, boolean isMainColumn ) {
		boolean ret = false;

		// Returns true at the first link whose sub column differs, ignoring case, from its main
		// column (mainColumn when isMainColumn, else blMainColumn). A null list, an empty list or
		// all-matching links give false; sub "ID" against main "id" counts as matching.
		if( subLinksEvent != null )
			for(int i= 0; i < subLinksEvent.size(); i++){
				JetRptSubLink link = (JetRptSubLink)subLinksEvent.get( i );
				String subColumnName = link.subColumn.get().toUpperCase();
				String mainColumnName = "";
				if( isMainColumn )
					mainColumnName = link.mainColumn.get().toUpperCase();
				else
					mainColumnName = link.blMainColumn.get().toUpperCase();
						
				if( subColumnName.equalsIgnoreCase( mainColumnName ) == false ){
					ret = true;
					break;
				}
					
			}
		
		return ret;
	}

	public static Vector getSubColNameInSubLinks( List subLinksEvent, int fieldLocation ) {
		// One entry per link in list order; a null list gives an empty Vector.
		Vector ret = new Vector();
		
		if( subLinksEvent != null ){
			for(int i= 0; i < subLinksEvent.size(); i++){
				JetRptSubLink link = (JetRptSubLink)subLinksEvent.get( i );
				
				// For locations other than 0 the business-logic sub column is preferred. When
				// StringTools.nullOrAllSpaces reports it blank, the plain sub column is used and
				// tagged with location 0 instead of fieldLocation.
				if( fieldLocation != 0 ){
					String blSubColumnName = link.blSubColumn.get(); 
					if( StringTools.nullOrAllSpaces( blSubColumnName ) ){
						String subColumnName = link.subColumn.get(); 
						ret.addElement( new ColumnNameDataResourceTypeInfo( subColumnName, 0 ) );
					}
					else
						ret.addElement( new ColumnNameDataResourceTypeInfo( blSubColumnName, fieldLocation ) );
				}
				else{
					String subColumnName = link.subColumn.get(); 
					ret.addElement( new ColumnNameDataResourceTypeInfo( subColumnName, fieldLocation ) );
				}
			}
			    
		}
		
		return ret;
	}
}
