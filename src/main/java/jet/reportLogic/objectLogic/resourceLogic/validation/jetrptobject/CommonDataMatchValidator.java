/*
 * Checks that the names a report object maps to exist in its data set, then that every property
 * driven by another object or by a business-layer object resolves to one of the SQL types that
 * property accepts. check reads its lists from a JetRptObjectDataMatchValidationContext, stops at
 * the first problem and returns it as an inner error object, or NoError when nothing fails.
 * handleValidationError then turns each of the two error kinds into its matching exception. Names
 * are compared after trimming and upper-casing, so a name matches only if the list holds its
 * trimmed upper-case form.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import com.mirevo.validation.NoError;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.Validator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.reportLogic.objectLogic.DataSetLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.resourceLogic.validation.DataSetInfo;

public class CommonDataMatchValidator extends Validator {

	@Override
	protected ValidationError check(ValidationContext context) {
		// Any other context type makes this cast throw ClassCastException.
		JetRptObjectDataMatchValidationContext oc = (JetRptObjectDataMatchValidationContext) context;
		Vector nameList = oc.getMappingNameList();
		Vector blNameList = oc.getBlNameList();
		DataSetLogic dl = ObjectLogicFactory.getDataSetLogic();
		DataSetInfo info = oc.getDataSetInfo();
		Vector dataResourceNameList = info.getAllResourceNames();
		Vector blNameListInUniverse = info.getAllBlNames();

		// Query-based data sets check the mapping names against resource names, others check
		// business-layer names against the universe's names; only the first missing name is
		// reported.
		if (info.isQueryInfo()) {
			for (ListIterator lt = nameList.listIterator(); lt.hasNext();) {
				String name = (String) lt.next();
				// For example " amount " is looked up as "AMOUNT".
				if (!dataResourceNameList.contains(name.trim().toUpperCase()))
					return new MappingNameNotFoundError(name);
			}
		} else {
			for (ListIterator lt = blNameList.listIterator(); lt.hasNext();) {
				String name = (String) lt.next();
				if (!blNameListInUniverse.contains(name.trim().toUpperCase()))
					return new MappingNameNotFoundError(name);
			}
		}

		// Any non-zero resource type counts as a query here.
		boolean isQuery = oc.getJetRptDataSet().getDataResourceType() != 0;
		Hashtable propTable = oc.getJetRptObject().getProperties();
		Enumeration keys = propTable.keys();
		while (keys.hasMoreElements()) {
			JetProperty jetProp = (JetProperty) propTable.get(keys.nextElement());
			// Only properties whose value is driven by a business-layer object or another object
			// need a type check.
			if (!jetProp.isChangeByBL() && !jetProp.isChangeByOther())
				continue;

			int sqlType = 0;
			// When both flags are set the business-layer lookup wins; it also passes the owning
			// report and the data set's business-layer name, which the other overload does not
			// take.
			if (jetProp.isChangeByBL()) {
				String objName = jetProp.getChangeByBLName();
				sqlType = dl.getDataSqlType(oc.getJetRptDataSet().getCurrentUniverse(), ObjectLogicFactory.getBasicComponentLogic().getIReportOf(oc.getJetRptObject()),
						oc.getJetRptDataSet().getDataSourceName(), oc.getJetRptDataSet().getQueryName(), oc.getJetRptDataSet().getBlName(), oc.getJetRptDataSet().getDataResourceType(),
						objName, true);
			} else if (jetProp.isChangeByOther()) {
				String objName = jetProp.getChangeByObjectName();
				sqlType = dl.getDataSqlType(oc.getJetRptDataSet().getCurrentUniverse(), oc.getJetRptDataSet().getDataSourceName(), oc.getJetRptDataSet().getQueryName(), isQuery, objName);
			}

			int[] machingSqlType = jetProp.getMatchingSqlType();
			boolean matched = false;
			// Linear scan; an empty accepted-type array never matches, so such a property always
			// fails.
			for (int i = 0; i < machingSqlType.length; i++) {
				if (sqlType == machingSqlType[i]) {
					matched = true;
					break;
				}
			}
			// Properties are visited in Hashtable key order, which is unspecified, so with several
			// mismatches which one is reported is not fixed.
			if (!matched) {
				return new PropertyChangeByObjectSqlTypeNotMatchError(jetProp, sqlType, machingSqlType);
			}
		}

		return NoError.getInstance();
	}

	@Override
	protected void handleValidationError(ValidationError e) throws ValidationException {
		// Errors of any other type, including NoError, fall through without throwing.
		if (e instanceof MappingNameNotFoundError) {
			throw new MappingNameNotFoundException();
		} else if (e instanceof PropertyChangeByObjectSqlTypeNotMatchError) {
			throw new PropertyChangeByObjectSqlTypeNotMatchException();
		}
	}

	public class MappingNameNotFoundError extends ValidationError {
		private String lostMappingName;

		/**
		 * Constructor.
		 * 
		 * @param mappingName
		 *            the field name that can not find its predefined field
		 */
		public MappingNameNotFoundError(String mappingName) {
			super();

			this.lostMappingName = mappingName;
			this.errorMessage = mappingName + " not found.";
		}

		/**
		 * Get the lost predefined field name.
		 * 
		 * @return - predefined field name
		 */
		public final String getLostMappingName() {
			return this.lostMappingName;
		}
	}

	public class PropertyChangeByObjectSqlTypeNotMatchError extends ValidationError {
		private JetProperty property;
		private int sqlType;
		private int[] matchingSqlType;

		public PropertyChangeByObjectSqlTypeNotMatchError(JetProperty property, int sqlType, int[] matchingSqlType) {
			super();

			this.setProperty(property);
			this.setSqlType(sqlType);
			// Cloned so later changes to the property's array do not alter the types recorded in
			// this error.
			this.matchingSqlType = matchingSqlType.clone();
			this.errorMessage = "The sql type of the changebyObject of "+property.getName()+" is "+sqlType+", but the accepted "+" sql types is "+formatSqlTypes(matchingSqlType);
		}
		
		/**
		 * Joins the types with commas inside brackets, e.g. {4, 12} gives "[4,12]"; an empty array
		 * gives an empty string.
		 */
		private String formatSqlTypes(int[] matchingSqlType)
		{
			String sqlTypes = "";
			for(int i=0;i<matchingSqlType.length;i++)
			{
				if(i<matchingSqlType.length-1)
				{
					sqlTypes += matchingSqlType[i]+","; 
				}
				else
				{
					sqlTypes += matchingSqlType[i];
				}
					
			}
			if(sqlTypes.length()>0){
				return "["+sqlTypes+"]";
			}else{
				return "";
			}
		}

		/**
		 * @param sqlType the sqlType to set
		 */
		private void setSqlType(int sqlType) {
			this.sqlType = sqlType;
		}

		/**
		 * @return the sqlType
		 */
		public int getSqlType() {
			return sqlType;
		}

		/**
		 * @param property the property to set
		 */
		private void setProperty(JetProperty property) {
			this.property = property;
		}

		/**
		 * @return the property
		 */
		public JetProperty getProperty() {
			return property;
		}

		/**
		 * Returns the internal cloned array itself, so callers share it.
		 */
		public int[] getMachingSqlType() {
			return matchingSqlType;
		}
	}

	public class PropertyChangeByObjectSqlTypeNotMatchException extends ValidationException {
		private static final long serialVersionUID = 1561897312658090783L;
	}

	public class MappingNameNotFoundException extends ValidationException {
		private static final long serialVersionUID = 4444829994476404640L;
	}

}
