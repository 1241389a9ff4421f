package jet.rptservice.pub;

import com.mirevo.util.JRLog;

import java.security.acl.NotOwnerException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import jet.acl.ACLException;
import jet.acl.JetAcl;
import jet.acl.PermissionManager;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.cs.jacl.SecurityData;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.reportset.JSecurityEntryException;
import jet.rptengine.JReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ReportTools;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;
import jet.util.StringTools;

/**
 * Holds the column-level security result for one data set, combining the ACL check with the denied
 * fields already computed by the views' engines for containers bound to the same data set.
 */
public class JColumnSecurityContainer{
	private boolean doCls = true;
	private boolean denyAll = true;
	private ArrayList deniedFields;
	private boolean clsEnabled = true;
	private boolean allowAll = false;
	
	/**
	 * Constructor of ColumnSecurityContainer
	 * 
	 * @param universe: the universe
	 * @param ds: the ds current
	 * @param userName: the sec,userName
	 * @param secData: not used  
	 * @param secCxt: the securityContext
	 * @param rptSetEngine: the rptSetEngine
	 * @param rptNames: names of reports
	 * @param viewNames: names of views corresponding to reports
	 * @throws JSecurityEntryException
	 * @throws JPermissionLinkException
	 * @throws JPolicyLinkException
	 * @throws NotOwnerException
	 * @throws ACLException
	 */
	public JColumnSecurityContainer(JetUUniverse universe, DataSet ds, String userName, SecurityData secData, SecurityContext secCxt, JRptSetEngine rptSetEngine, String[] rptNames, Vector[] viewNames) throws JSecurityEntryException, JPermissionLinkException, JPolicyLinkException, NotOwnerException, ACLException 
	{
		if(JRLog.isTrace(6))
			JRLog.trace(6, "JColumnSecurityContainer()..., userName: " + userName + " secData: " + secData + " secCxt: " + secCxt + " rptSetEngine: " + rptSetEngine);
		String dataSetName = ds.getName();
		DataSetCenter dsCenter = rptSetEngine.getReportSetCenter().getDataSetCenter(dataSetName);
		// For an unknown data set the constructor returns with the defaults: doCls and denyAll
		// stay true and deniedFields stays null, so everything is treated as denied.
		if(dsCenter == null){
			if(JRLog.isTrace(6))
				JRLog.trace(6, "End of JColumnSecurityContainer(), invalid data set name: " + dataSetName);
			return;
		}
		String[] fldNames = dsCenter.getDbFieldFormulaMappingNames();
		applyPermissions(universe, ds, userName, secData, secCxt,  fldNames);
		// When the ACL has no valid column-level security, all restrictions are turned off.
		if(!clsEnabled)
		{
			doCls = false;
			denyAll = false;
			deniedFields = null;
		}
		else if(clsEnabled && !denyAllColumns() && !allowAll)
			collectDeniedFields(ds.getName(), rptSetEngine, rptNames, viewNames);
		if(JRLog.isTrace(6))
			JRLog.trace(6, "End of JColumnSecurityContainer(), this: " + this);
	}
	
	/**
	 * Apply permissions for a dataSet
	 * 
	 * @param universe: the universe
	 * @param ds: the ds current
	 * @param userName: the sec,userName
	 * @param secData : not used  
	 * @param secCxt: the securityContext
	 * @param fldNames : names of  fields
	 * @throws JSecurityEntryException
	 * @throws JPermissionLinkException
	 * @throws JPolicyLinkException
	 * @throws NotOwnerException
	 * @throws ACLException
	 */
	private void applyPermissions(JetUUniverse universe, DataSet ds, String userName, SecurityData secData, SecurityContext secCxt, String[] fldNames) throws JSecurityEntryException, JPermissionLinkException, JPolicyLinkException, NotOwnerException, ACLException
	{
		JetAcl acl = ds.getAcl();
		PermissionManager manager = null;
		// A permission manager is built only for a non-blank user who is not an admin; when a
		// security context is given, its user name must also be non-blank. An admin user has no
		// column restrictions; otherwise, with no manager the defaults remain, so doCls and denyAll
		// stay true.
		if(acl == null || !acl.isValidCLS())
			clsEnabled = false;
		else if(!StringTools.nullOrAllSpaces(userName) && (secCxt == null || !StringTools.nullOrAllSpaces(secCxt.getUserName())))
		{
			if(secCxt == null)
			{
				if(!StringTools.nullOrAllSpaces(userName) && !acl.isAdminUser(userName))
					manager = new PermissionManager(acl, userName);
			}
			else
			if(!acl.isAdmin(secCxt))
				manager = new PermissionManager(acl, secCxt);
			if(manager == null)
			{
				doCls = false;
				denyAll = false;
				allowAll = true;
			}
		}
		if(manager != null)
		{
			denyAll = manager.isDenyAllColumns();
			Vector deniedColumns = new Vector();
			if(!manager.isAllowAllColumns() && !denyAll)
			{
				Vector cols = new Vector();
				cols.addAll(Arrays.asList(fldNames));
				deniedColumns = manager.getDeniedColumns(cols);
			}
			allowAll = manager.isAllowAllColumns();
			// Column security applies when something is denied and not everything is allowed.
			doCls = (!deniedColumns.isEmpty() || denyAll) && !allowAll;
		}
	}

	/**
	 * collects the denied DB fields of the data set's containers in all views
	 * 
	 * @param dataSetName: the dataSetName
	 * @param rptSetEngine: the rptSetEngine
	 * @param rptNames : names of reports
	 * @param viewNames: names of views
	 */
	private void collectDeniedFields(String dataSetName, JRptSetEngine rptSetEngine, String[] rptNames, Vector[] viewNames)
	{
		// viewNames must have at least as many entries as rptNames, matched by index; data-set
		// names are compared without regard to case.
		for(int i = 0; i < rptNames.length; i++)
		{
			String reportName = rptNames[i];
			for(int j = 0; j < viewNames[i].size(); j++)
			{
				String viewName = (String)viewNames[i].elementAt(j);
				ReportViewCenter viewCenter = rptSetEngine.getReportSetCenter().getReportViewCenter(reportName, viewName);
				String containerNames[] = viewCenter.getAllDataContainerNames();
				for(int k = 0; k < containerNames.length; k++)
				{
					JetRptDataContainer container = (JetRptDataContainer)viewCenter.getReportView().nameToObject(containerNames[k]);
					DataSet ds = ReportTools.getDataSet(container);
					if(ds == null || !dataSetName.equalsIgnoreCase(ds.getName()))
						continue;
					addDeniedFields(viewCenter.getReportViewEngine(), container);
				}

			}

		}

	}
	
	/**
	 * adds the denied DB fields of the container to deniedFields
	 * 
	 * @param reportEngine: the reportEngine
	 * @param container: the container
	 */
	private void addDeniedFields(JReportEngine reportEngine, JetRptDataContainer container)
	{
		if(reportEngine.getDoCLS(container))
		{
			Vector toAdd = reportEngine.getDeniedFlds(container);
			// Merges fields without duplicates. The first list is copied so the engine's Vector is
			// never changed, and any container that needs column security turns doCls on.
			if(deniedFields == null)
				deniedFields = new ArrayList(toAdd);
			else
			{
				Vector tmp = (Vector)toAdd.clone();
				tmp.removeAll(deniedFields);
				deniedFields.addAll(tmp);
			}
			doCls = true;
		}
	}
	
	/** 
	 * @return the doCls
	 */
	public boolean doCLS()
	{
		return doCls;
	}
	
	/** 
	 * @return whether all columns are denied
	 */
	public boolean denyAllColumns()
	{
		return denyAll;
	}
	
	/** 
	 * @return the array of denied DB fields.
	 */
	public String[] getDeniedColumns()
	{
		// Returns null when no view contributed denied fields, which is different from an empty
		// array.
		return deniedFields != null ? (String[])deniedFields.toArray(new String[deniedFields.size()]) : null;
	}
	
	@Override
	public String toString()
	{
		return (new StringBuffer()).append("doCls: ").append(doCls).append(" denyAllColumns: ").append(denyAll).append("\ndeniedColumns: ").append(deniedFields).toString();
	}
}
