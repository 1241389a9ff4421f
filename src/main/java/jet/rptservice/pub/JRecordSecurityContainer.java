package jet.rptservice.pub;

import com.mirevo.util.JRLog;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

import jet.acl.JetPolicy;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.cs.jacl.BaseUser;
import jet.cs.jacl.JAclImpl;
import jet.cs.jacl.JPermissionImpl;
import jet.acl.JetAcl;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.rcdsecurity.JetRecordSecurity;
import jet.rcdsecurity.JetSecuFilterInfo;
import jet.reportset.JetRptDataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.server.api.SecurityContext;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.util.DbValueComparer;

/**
 * The record level security of a data set for the user of a run. Category 0: none applies (no
 * security on the data set, the user is an administrator, or security is ignored). Category 1:
 * the record security of the data set gives the user conditions on columns (all must hold).
 * Category 2: the access list of the data set gives the user a policy (a where condition).
 * A user that the security does not name, or that the access list grants no policy, sees no
 * record.
 */
public class JRecordSecurityContainer {

	public static final int CATEGORY_NONE = 0;
	public static final int CATEGORY_RECORD = 1;
	public static final int CATEGORY_POLICY = 2;

	/** the operator types of DbValueComparer's operators, by their number */
	private static final int[] OPERATOR_TYPES = { OperatorTypes.EQUALS, OperatorTypes.NOT_EQUALS,
			OperatorTypes.MORE_THAN, OperatorTypes.MORE_THAN_EQUALS, OperatorTypes.LESS_THAN,
			OperatorTypes.LESS_THAN_EQUALS };

	private int category = CATEGORY_NONE;
	/**
	 * When set, the user sees no row, whatever the category.
	 */
	private boolean noRecord;
	/** category 1: the DbValueComparers of the user's conditions */
	private Vector conditions = new Vector();
	/** category 2: the policy condition */
	private String policy;
	private String dataSourceName;
	private String queryName;
	private int resourceType;

	/** No record security. */
	public JRecordSecurityContainer() {
	}

	/** @param ignore true for runs that ignore record security (RSD runs): no security applies */
	public JRecordSecurityContainer(boolean ignore) {
	}

	/**
	 * @throws ParseException when a condition value does not fit the type of its column
	 */
	public JRecordSecurityContainer(JetUUniverse universe, JetRptDataSet ds, String userName, SecurityData secData,
			SecurityContext secContext) throws ParseException {
		// With no data set, the category stays 0 and no names are set.
		if (ds == null) {
			return;
		}
		this.dataSourceName = ds.getDataSourceName();
		this.queryName = ds.getQueryName();
		this.resourceType = ds.getDataResourceType();
		JetRecordSecurity recSec = null;
		// When several record securities are not empty, the last one among the children is used.
		for (int i = 0; i < ds.getChildren().size(); i++) {
			Object o = ds.getChildren().elementAt(i);
			if (o instanceof JetRecordSecurity && !((JetRecordSecurity) o).isEmpty()) {
				recSec = (JetRecordSecurity) o;
			}
		}
		// Record security takes precedence: the access list is looked at only when there is none.
		if (recSec != null) {
			initRecordSecurity(universe, recSec, userName);
			return;
		}
		JetAcl acl = ds.getAcl();
		// An access list with only column entries leaves the category at 0.
		if (acl != null && hasPolicy(acl)) {
			initPolicy(acl, userName, secData, secContext);
		}
	}

	/** Whether an entry of the access list is a row policy; one of columns only leaves the rows alone. */
	private static boolean hasPolicy(JetAcl acl) {
		for (int i = 0; i < acl.entries.size(); i++) {
			// Entries are matched on their text, case ignored, by a POLICY word between tabs.
			if (String.valueOf(acl.entries.elementAt(i)).toUpperCase().indexOf("\tPOLICY\t") >= 0)
				return true;
		}
		return false;
	}

	private void initRecordSecurity(JetUUniverse universe, JetRecordSecurity recSec, String userName) throws ParseException {
		// An administrator of the record security keeps category 0 and sees every row.
		if (userName != null && recSec.isAdmin(userName)) {
			return;
		}
		category = CATEGORY_RECORD;
		// A null user, or a user the security does not name, gets category 1 with no record.
		if (userName == null || !recSec.isSpecifyUser(userName)) {
			noRecord = true;
			return;
		}
		Vector filters = recSec.getSecuByUser(userName);
		// A named user with no conditions sees every row, so the category goes back to 0.
		if (filters.isEmpty()) {
			category = CATEGORY_NONE;
			return;
		}
		for (int i = 0; i < filters.size(); i++) {
			JetSecuFilterInfo f = (JetSecuFilterInfo) filters.elementAt(i);
			String column = f.getColumn();
			// A condition with no column is skipped.
			if (column == null || column.length() == 0) {
				continue;
			}
			JetUResourceEntity e = universe == null ? null : universe.getResourceByName(dataSourceName, queryName, column);
			DbColDesc desc = e == null ? null : e.getColDesc();
			// An unknown column, or no universe at all, fails the whole container instead of
			// dropping the condition.
			if (desc == null) {
				throw new ParseException("column " + column + " of the record security is not in the query", 0);
			}
			// The value gets its own copy of the column descriptor, not the catalog's.
			DbValue value = DbValue.makeDbValue((DbColDesc) desc.clone());
			try {
				value.setValue(f.getValue());
			} catch (RuntimeException ex) {
				// A value the column type rejects is reported with its column and text.
				throw new ParseException(column + ": " + f.getValue(), 0);
			}
			// The upper-cased name is what getMappingNamesInRLS and the expression reference use.
			conditions.addElement(new DbValueComparer(column.toUpperCase(), value,
					DbValueComparer.getOperatorForNameLeft(f.getOperator())));
		}
	}

	private void initPolicy(JetAcl acl, String userName, SecurityData secData, SecurityContext secContext) {
		// Administrators, by user name or by security context, keep category 0.
		if ((userName != null && acl.isAdminUser(userName)) || acl.isAdmin(secContext)) {
			return;
		}
		category = CATEGORY_POLICY;
		// Without a user name no permission can be looked up, so no record is shown.
		if (userName == null) {
			noRecord = true;
			return;
		}
		StringBuffer where = new StringBuffer();
		// without the server's users, the user stands alone, as for the column permissions
		if (secData == null) {
			secData = new SecurityData();
			secData.addUser(new BaseUser(userName));
		}
		try {
			JAclImpl jacl = acl.createJAcl(secData);
			for (Enumeration en = jacl.getPermissions(new BaseUser(userName)); en.hasMoreElements();) {
				Object p = en.nextElement();
				if (p instanceof JPermissionImpl && ((JPermissionImpl) p).getType() == JetAcl.POLICY_PERMISSION
						&& ((JPermissionImpl) p).getPolicy() instanceof JetPolicy) {
					String cond = ((JetPolicy) ((JPermissionImpl) p).getPolicy()).getCondition();
					// A blank policy condition adds nothing.
					if (cond != null && cond.trim().length() > 0) {
						// Policies are joined by OR, each in parentheses: conditions a and b give
						// (a) OR (b).
						if (where.length() > 0) {
							where.append(" OR ");
						}
						where.append('(').append(cond).append(')');
					}
				}
			}
		} catch (Exception e) {
			// A failure here is logged, not thrown; conditions joined before it are kept.
			JRLog.error(2, e);
		}
		// When no policy condition is granted, the user sees no record.
		if (where.length() == 0) {
			noRecord = true;
		} else {
			policy = where.toString();
		}
	}

	public int getCategory() {
		return category;
	}

	public boolean isNoRecordForSecurity() {
		return noRecord;
	}

	/** Category 1: the user's conditions as DbValueComparers; null for other categories. */
	public Vector getConditionForRecord() {
		// The live Vector, not a copy.
		return category == CATEGORY_RECORD ? conditions : null;
	}

	/** Category 2: the policy condition the where of the query takes; null for other categories. */
	public String getWhereStringForAcl() {
		return category == CATEGORY_POLICY ? policy : null;
	}

	/**
	 * Category 2 has its condition only as where text (getWhereStringForAcl), which the query
	 * takes as it is; no expression is made of it.
	 */
	public IExpression getVGrpExpression() {
		return null;
	}

	/** The mapping names the conditions of the security use. */
	public Vector getMappingNamesInRLS() {
		Vector names = new Vector();
		for (int i = 0; i < conditions.size(); i++) {
			String name = ((DbValueComparer) conditions.elementAt(i)).columnName;
			// Duplicates are dropped and each name keeps its first position.
			if (!names.contains(name)) {
				names.addElement(name);
			}
		}
		return names;
	}

	/**
	 * Category 1: the conditions joined by and, over the query of the catalog; null when there
	 * are none.
	 */
	public IBooleanExpression getIExpressionForRecord(JetUUniverse universe, String dsName, String queryName)
			throws JRScheduleException, ConditionException {
		// This is also null in category 1 with no record, where no condition was added.
		if (category != CATEGORY_RECORD || conditions.isEmpty()) {
			return null;
		}
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory(universe, dsName, queryName, resourceType);
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IExpression[] exps = new IExpression[conditions.size()];
		for (int i = 0; i < exps.length; i++) {
			DbValueComparer c = (DbValueComparer) conditions.elementAt(i);
			// c.operator indexes OPERATOR_TYPES, so it must be 0 to 5; the value goes in as its
			// text.
			exps[i] = f.createBinaryConditionExp(of.createBinaryConditionOp(OPERATOR_TYPES[c.operator]),
					f.createReference(c.columnName), f.createConstant(c.value.toString()));
		}
		// A single condition needs no and.
		if (exps.length == 1) {
			return (IBooleanExpression) exps[0];
		}
		return ExpressionToolKit.buildAndExpression(exps);
	}
}
