/*
 * Binds a report to one query of one data source in a universe and works out which query resources
 * the report uses. addMappngFldsToDS walks the report tree, or one query component's subtree, and
 * collects every referenced column, parameter and row-level-security parameter into a
 * reference-counted mapping list. prepareParameter rebuilds that list, validates it against the
 * query, builds a query engine from it and keeps the engine's parameters in paramsBuff. The object
 * also holds child nodes such as record security, a bundled universe, an HDS data source and
 * column attributes. It stores long formula text across eight fixed-size byte properties.
 */
package jet.report;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.acl.JetAcl;
import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.connect.DbColDesc;
import jet.controls.JetBytes;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetCommand;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.exception.UserException;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.rcdsecurity.JetRecordSecurity;
import jet.rcdsecurity.RcdSecuStore;
import jet.server.api.SecurityContext;
import jet.universe.JetUAcl;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.engine.UHDSEngine;
import jet.universe.engine.UQueryEngine;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;
import jet.universe.exception.MappingFldInvalidToQuery;
import jet.util.HashVector;
import jet.util.RLSTools;
import jet.util.StringTools;
import jet.util.TreeIterater;

public class JetRptDataSource extends JetRptObject implements JetContainable
{
	/**
	 * Logger for errors found while collecting mapping fields.
	 */
	private static JRLogger LOG = JRLogger.getLogger(JetRptDataSource.class.getName());

	/**
	 * Command ids allocated once per class and assigned to the QueryEditor and RecordSecurity
	 * command properties in initCommands.
	 */
	public static int EDIT_QUERY=JetCommand.allocCommand();	
	public static int EDIT_RCDSECU=JetCommand.allocCommand();
	
	private static final int GetCurrentUniverse=0x0008;
	private static final int QUERY_EDITOR=0x0010;

	protected Vector datasourceListeners=new Vector();
	protected JetUUniverse curUniverse=null;

	protected UQueryEngine engine=null;

	protected Vector tabFldsBuff=null;

	protected HashVector frmlsBuff=null;
	protected Hashtable paramsBuff=null;
	
	protected DataBuffer dataBuffer=null;
	
	protected GroupModel reportModel=null;
	protected LeafGroupList groupable=null;

	/**
	 * Distinct resource names the report uses; mappingCounts holds how many references each one
	 * has, so a name leaves this list only when its count drops to zero.
	 */
	private Vector mappingFlds=new Vector();
	/**
	 * Passed to the query engine as the security parameters when prepareParameter builds it.
	 */
	private Vector securityParams=null;

	private int seduCount=0;
	/**
	 * Mutable state shared by every public caller; prepareParameter is synchronized, but the other
	 * methods that rebuild the mapping list are not.
	 */
	protected Hashtable usedColDescs=new Hashtable();
	private Hashtable mappingCounts=new Hashtable();
	private Hashtable mappingAliases=new Hashtable();
	private int mappingFldsAdded=0;
	
	Hashtable parameterFile;
	private boolean append=false;

	/**
	 * Names that resolve to parameters but are used as group-by or sort-by keys; these are handed
	 * to the engine as invalid mappings.
	 */
	private Vector invalidMappingFlds;
	
	/**
	 * Cleared at the start of each mapping walk.
	 */
	private Vector scratch=new Vector(3);
	/**
	 * User name used to build a PermissionManager when no SecurityContext has been set.
	 */
	private String rptUserName;

	/**
	 * Child nodes held by this data source, such as record security, its store, a bundled
	 * universe, an HDS data source and column attributes.
	 */
	Vector children=new Vector(1);

	protected JetRptHDSDataSource hdsDataSource;
	
	protected SecurityContext secCxt=null;
	
	///<## PROPERTIES
	public JetString uQueryName, sourceName;
	public JetCommand uQueryEditor, rcdSecu;
	public JetString functionName, secuName;
	
	/**
	 * Eight slots that together hold the serialized formulas; setFormulae and getFormulae define
	 * the slot order.
	 */
	JetBytes[] formulaeBytes;
	
	public JetRptDataSource()
	{
		this(null);
	}

	/**
	 * Falls back to the process-wide current universe when none is given, so curUniverse is
	 * normally non-null right after construction.
	 */
	public JetRptDataSource(JetUUniverse curUniverse)
	{
		super();
		this.initCommands();
		this.initQueryProperties();
		
		if(curUniverse!=null)
		{
			this.curUniverse=curUniverse;
		}
		else
		{
			this.curUniverse=JetUUniverse.GetCurrentUniverse();
		}
	}
	
	public DbColDesc getSQLType(String fieldName)
	{
		return curUniverse.getSQLType(sourceName.get(), uQueryName.get(), fieldName);
	}
	
	public GroupModel getReportModel()
	{
		return reportModel;
	}
	
	/**
	 * Inside a query component the list is rebuilt from that component's own subtree first. A
	 * UserException is logged and the list built up to that point is returned.
	 */
	public Vector getMappingFlds()
	{
		if(getParent() instanceof JetRptQueryComponent)
		{
			try{addMappngFldsToDS(false);}catch(UserException e)
			{
				if(LOG.isErrorEnabled())
					LOG.error("UserException\n" +e.getMessage(), e);
			}
		}
		return mappingFlds;		
	}

	public void setParameterFile(Hashtable parameterFile)
	{
		this.parameterFile = parameterFile;
	}
	
	/**
	 * Adds a new name with a count of 1, or raises the count of a name that is already present.
	 * The name is stored exactly as given, so callers uppercase it where lookups must match.
	 */
	private void addMappingFld(String fldName)
	{
		if(mappingFlds.contains(fldName))
		{
			int count=((Integer)mappingCounts.get(fldName)).intValue();
			Integer c=new Integer(count+1);
			mappingCounts.put(fldName, c);
		}
		else
		{
			hasNonParameter(mappingFlds);
			mappingFlds.addElement(fldName);
			hasNonParameter(mappingFlds);
			mappingCounts.put(fldName, new Integer(1));
		}
	}	
	
	/**
	 * Walks backwards because a removal shifts the elements after it. Each call removes one
	 * reference, so this only empties names whose count is one.
	 */
	private void clearMappingFlds()
	{
		for(int i=mappingFlds.size()-1; i >= 0; i--)
			removeMappingFld((String)mappingFlds.elementAt(i));
	}
	
	/**
	 * Uppercases the name before the lookup, then removes one reference. Example: a name with
	 * count 2 drops to 1 and stays in the list; a second call removes it together with its count
	 * entry.
	 */
	public void removeMappingFld(String fldName)
	{
		fldName=fldName.toUpperCase();
		if(!mappingFlds.contains(fldName)) 
			return;
		
		int count=((Integer)mappingCounts.get(fldName)).intValue();
		count--;
		Integer c=new Integer(count);
		if(count == 0)
		{
			mappingFlds.removeElement(fldName);
			mappingCounts.remove(fldName);
		}
		else
			mappingCounts.put(fldName, c);
	}	
	
	/**
	 * A data source nested in a query component borrows the universe of the root report panel's
	 * data source the first time it is asked.
	 */
	public JetUUniverse getUniverse()
	{
		if(curUniverse == null && getParent() instanceof JetRptQueryComponent)
		{
			curUniverse = ((JetRptReportPanel)JetRptReportPanel.getRoot(this)).getDataSource().getUniverse();
		}
		return curUniverse;
	}
	
	public String getUniversePath()
	{
		if(curUniverse == null && getParent() instanceof JetRptQueryComponent)
		{
			curUniverse = ((JetRptReportPanel)JetRptReportPanel.getRoot(this)).getDataSource().getUniverse();
		}
		// Logs a trace and returns null when no universe could be found.
		if(curUniverse == null)
		{
			JRLog.trace(3, 3200001);
			return null;
		}
		else
		{
			return curUniverse.getFilePath();
		}
	}

	/**
	 * An empty or missing query name fails with CannotFindQuery before the mapping list is checked
	 * against the query.
	 */
	public void reportValidationCheck()
		throws CannotFindQuery,InvalidEntityException,MappingFldInvalidToQuery
	{
		
		String sourceName=this.sourceName.get();
		String queryName=this.uQueryName.get();

		if(queryName == null || queryName.equals(""))
			throw new CannotFindQuery("");

		curUniverse.checkIfMappingFldsValidToQuery(sourceName, queryName, mappingFlds);
	}

	/**
	 * Rebuilds the mapping list from the whole report first. It returns null when the source and
	 * query names do not resolve to a queriable in the universe.
	 */
	public Vector getAllColumnsInCurQry() throws CannotFindQuery,UserException, InvalidEntityException
	{
		addMappngFldsToDS();

		JetUQueriable uQueriable=curUniverse.getQueriableByResourceName(sourceName.get(), uQueryName.get());

		if(uQueriable == null)
		{
			return null;
		}
		else
		{
			return uQueriable.getFields();
		}
	}

	public Vector getAllFomulasInCurQuery()
	{
		return curUniverse.getDatabase(sourceName.get()).getAllFomulasValidToQuery(uQueryName.get());
	}

	public Vector getSummariesInCurQuery()
	{
		return curUniverse.getDatabase(sourceName.get()).getAllSumsValidToQuery(uQueryName.get());
	}

	public JetUResourceEntity getResourceByName(String resourceName)
	{
		return curUniverse.getMaterialByName(sourceName.get(), resourceName);
	}

	public void setUniverse(JetUUniverse curUniverse)
	{
		this.curUniverse=curUniverse;
	}

	public String getInstancePrefix()
	{
		return "DataSource";
	}
	
	public String getPrefix()
	{
		return JResource.getMessage("DataSource");
	}
	
	/* (non-Javadoc)
	 * @see jet.controls.JetObject#canBeBrowse()
	 */
	public boolean canBeBrowse()
	{
		return true;
	}

	/**
	 * Same as prepareParameter(true).
	 */
	public synchronized Hashtable prepareParameter() throws UserException
	{
		return prepareParameter(true);
	}


	/**
	 * Order matters here: the mapping walk fills invalidMappingFlds, validation runs, and only
	 * then is the engine built. Any failure in the try block, including validation or engine
	 * errors, is swallowed and yields null, as does an empty mapping list.
	 */
	public synchronized Hashtable prepareParameter(boolean includeSub) throws UserException
	{
		// A fresh list per run. It is replaced by null when the walk finds nothing invalid, so the
		// engine receives null rather than an empty vector.
		invalidMappingFlds = new Vector(3);
		addMappngFldsToDS(true,includeSub);
		if(invalidMappingFlds.size() == 0)
			invalidMappingFlds = null;

		try
		{
			reportValidationCheck();

			if(mappingFlds.size() == 0)
				return null;
	
			UQueryEngine engine = UQueryEngine.createEngine(curUniverse, sourceName.get(), uQueryName.get(), mappingFlds, invalidMappingFlds, securityParams, false);
			if(engine instanceof UHDSEngine)
				((UHDSEngine)engine).setFormulaWhere(this.getFormulaWheres());
			engine.initialize();
			
			paramsBuff=engine.getParamsBuff();
			// Each parameter the engine reports is added as a mapping field. A name already
			// present only has its count raised.
			if(paramsBuff!=null)
			{
				Enumeration e=paramsBuff.keys();
				while(e.hasMoreElements())
				{
					String fldName=(String)e.nextElement();
					addMappingFld(fldName);
				}
			}
			
			return paramsBuff;
		}
		catch(Exception e)
		{}
		
		return null;
	}

	

	/**
	 * Formula names are looked up uppercased; the result is null when no formulas are buffered or
	 * the name is unknown.
	 */
	public JetRptFormula getFormula(String frmlName)
	{
		JetRptFormula frml=null;
		
		if(frmlsBuff!=null)
		{
			frml=(JetRptFormula)frmlsBuff.get(frmlName.toUpperCase());
		}
		return frml;
	}
	public Vector getTabFldsBuff()
	{
		return tabFldsBuff;
	}
	/**
	 * Parameter names are also looked up uppercased; the result is null before prepareParameter
	 * has filled paramsBuff.
	 */
	public ParamDesc getParameter(String paramName)
	{
		if(paramsBuff!=null)
		{
			return (ParamDesc)paramsBuff.get(paramName.toUpperCase());
		}
		return null;
	}
	
	public Hashtable getParameters()
	{
		return paramsBuff;
	}

	public int getParameterCount()
	{
		if(paramsBuff!=null)
			return paramsBuff.size();
		return 0;
	}
	
	public HashVector getFomulas()
	{
		return frmlsBuff;
	}
	
	public int getFomulaCount()
	{
		if(frmlsBuff!=null)
			return frmlsBuff.size();
		return 0;
	}
	
	/**
	 * Returns true at the first mapping name whose resource in the current query is not a
	 * JetUParameter. An empty vector gives false.
	 */
	private boolean hasNonParameter(Vector mappingFields)
	{
		int count=mappingFields.size();
		boolean hasNonParameter=false;
		for(int i=0; i < count; i++)
		{
			JetUResourceEntity res=curUniverse.getResourceByName(sourceName.get(), uQueryName.get(), (String)mappingFields.elementAt(i));
			
			if(!(res instanceof JetUParameter))
			{
				hasNonParameter=true;
				break;
			}
		} 
		return hasNonParameter;		
	}
	
	
	/**
	 * Walks the whole report panel, including sub-reports.
	 */
	public void addMappngFldsToDS() throws UserException
	{
		addMappngFldsToDS(true);
	}
	
	public void addMappngFldsToDS(boolean reportPanelMode) throws UserException
	{
		addMappngFldsToDS(reportPanelMode,true);
	}


	/**
	 * Clears the mapping state and rebuilds it from the tree under the root. In panel mode the
	 * root is the report panel; otherwise it is the parent query component, which must then be
	 * this node's parent. The root's data source supplies the source name for material lookups. A
	 * UserException thrown mid-walk leaves the list partly rebuilt.
	 */
	public void addMappngFldsToDS(boolean reportPanelMode, boolean expandSub) throws UserException
	{
		scratch.removeAllElements();
		if(invalidMappingFlds == null)
			invalidMappingFlds = new Vector(3);
		String value;
		JetUResourceEntity res,paramRes;
		PermissionManager pm=null;
		
		JetObject node;
		JetRptDataSource dataSource;
		String sourceNameValue;
		
		if(reportPanelMode)
		{
			node = (JetRptReportPanel)JetRptReportPanel.getRoot(this);
			dataSource= ((JetRptReportPanel)node).getDataSource();
		}
		else
		{
			node=(JetRptQueryComponent)getParent();
			dataSource= ((JetRptQueryComponent)node).getDataSource();
		}
		sourceNameValue=dataSource.sourceName.get();
		
		mappingFlds.removeAllElements();
		mappingCounts.clear();
		mappingAliases.clear();
		
		TreeIterater iter=new TreeIterater(node, false, reportPanelMode);
		while((node=(JetObject)iter.next()) != null)
		{
			if(reportPanelMode && node.getParent() instanceof JetRptQueryComponent && !(node instanceof JetRptSubLink))
			{
				iter.skipBranch();
				continue;  //skip the query component's children except sub links
			}

			Hashtable nodeProperties=node.getProperties();
			JetProperty prop=null;
			Enumeration e1=nodeProperties.keys();
			while(e1.hasMoreElements())
			{
				prop=(JetProperty)nodeProperties.get(e1.nextElement());
				// Inside a query component only properties that another object has changed
				// contribute names; ordinary properties of the component are ignored.
				if(node instanceof JetRptQueryComponent && !prop.isChangeByOther())
					continue;

				if(prop.isChangeByOther())
				{
					if(((String)prop.getChangeByObject()).trim().equals(""))
					{
						if(LOG.isErrorEnabled())
							LOG.error("\""+prop.getName()+"\""+" Property of "+node.getPrefix()+"--"+node.getInstName()+" has an invalid value which causes an invalid mapping name");
					}
					// The name of the object that changed this property is mapped uppercased even
					// after a blank value has been logged.
					addMappingFld(((String)prop.getChangeByObject()).toUpperCase());
				}
				else if(prop instanceof JetColumnable)
				{
					if(prop instanceof JetColumnName)
					{
						// A single column name is added as it is written, without uppercasing.
						value=prop.toString();
						if(value!=null && value.length()!=0)
						{
							addMappingFld(value);
						}
					}
					else if(prop instanceof JetVector)
					{
						Vector v=((JetVector)prop).get();
						for(int i=0; i< v.size(); i++)
						{
							value=v.elementAt(i).toString().toUpperCase();
							addMappingFld(value);

							// a parameter bound to another resource maps that resource too
							res=curUniverse.getMaterialByName(sourceNameValue, value);
							if(res instanceof JetUParameter)
							{
								String binding=((JetUParameter)res).getBinding();
								if(binding!=null)
								{
									paramRes=curUniverse.getMaterialByName(sourceNameValue, binding.toUpperCase());
									if(paramRes!=null)
									{
										addMappingFld(paramRes.getResourceName().toUpperCase());
										if(paramsBuff!=null)
											paramsBuff.put(paramRes.getResourceName(), paramRes);
									}
								}
							}
						}
					}
				}
			}

			// A database field that resolves to a parameter, or a parameter field that resolves to
			// a formula, aborts the whole walk with a UserException.
			if(node instanceof JetRptDBField)
			{
				res=curUniverse.getResourceByName(sourceName.get(), this.uQueryName.get(), ((JetRptDBField)node).columnName.get());
				if(res instanceof JetUParameter)
				{
					throw new UserException(200006, new String[]{JResource.getMessage("ENG_OBJ_MISMATCH",res.getResourceName())},null);
				}
			}
			else if(node instanceof JetRptParameterField)
			{
				res=curUniverse.getResourceByName(sourceName.get(), this.uQueryName.get(), ((JetRptParameterField)node).param.get());
				if(res instanceof JetUFormula)
				{
					throw new UserException(200006, new String[]{JResource.getMessage("ENG_OBJ_MISMATCH",res.getResourceName())},null);
				}
			}
			else if(node instanceof JetRptGroupPanel)
			{
				JetRptGroupPanel group=(JetRptGroupPanel)node;

				// For ordinary group panels the group-by name is recorded as invalid when it
				// resolves to a parameter. Sort-by names are checked only on the report panel
				// itself.
				if(!(node instanceof JetRptReportPanel))
				{
					res=curUniverse.getResourceByName(sourceName.get(), this.uQueryName.get(), ((JetString)group.nameToProperty("GroupBy")).get());
					if( res != null && res instanceof JetUParameter )
						invalidMappingFlds.addElement(((JetString)group.nameToProperty("GroupBy")).get());
				}

				JetVector sbuVector=(JetVector)group.nameToProperty("SortBy");
				Vector names=sbuVector.get();
				
				if(node instanceof JetRptReportPanel)
				{
					for(int i=0; i < names.size(); i++)
					{
						value=names.elementAt(i).toString().toUpperCase();
						res=curUniverse.getResourceByName(sourceName.get(), this.uQueryName.get(), value);
						if(res != null && res instanceof JetUParameter)
						{
							invalidMappingFlds.addElement(value);
						}
					}
				}

			}
			else if( node instanceof JetRptSubReport )
			{
				// A sub-report with a blank source name uses the universe's default database. Its
				// row-level-security policy, when valid, adds the policy's parameters for the
				// sub-report's query.
				JetRptSubReport subReport = (JetRptSubReport)node;
				String subSourceName= subReport.sourceName.get();
				String subQuaryName= subReport.queryName.get();
				String subSecurityName= subReport.security.get();
				JetUDatabase database = null;

				if( StringTools.nullOrAllSpaces(subSourceName) )
					database = curUniverse.getDatabase();
				else
					database = curUniverse.getDatabase(subSourceName);

				JetPolicy policy = null;
				pm = null;
				// A SecurityContext, when set, takes priority over the user name. Without one a
				// manager is built only if user name, security name and database are all present.
				// Failures are ignored and leave the policy null.
				try
				{
					if( secCxt == null)
					{
						if( !StringTools.nullOrAllSpaces(rptUserName) && !StringTools.nullOrAllSpaces(subSecurityName) && database != null )
							pm = new PermissionManager(database, rptUserName, subSecurityName);
					}
					else
					{
						pm = new PermissionManager(database, subSecurityName,secCxt);
					}

					if( pm!=null && pm.isValidRLS() )
						policy = pm.getRLSPolicy();
					
				}
				catch(Exception exc)
				{
				}

				if( policy != null )
				{
					Vector v = RLSTools.getParamsInPolicy(database, subQuaryName,policy);
					int nMax = v.size();

					for(int iIdx=0; iIdx<nMax; iIdx++)
						addMappingFld( (String)v.elementAt(iIdx) );
				}
			}
		}
		// The same policy lookup is then done for this data source's own security name and query.
		// Here a failure prints a stack trace instead of being ignored silently.
		JetPolicy policy = null;
		
		pm = null;
		JetUDatabase database = curUniverse.getDatabase(sourceName.get());
		try
		{

			String securityName= secuName.get();
			if(secCxt==null)
			{
				if( !StringTools.nullOrAllSpaces(rptUserName) && !StringTools.nullOrAllSpaces(securityName) && database != null )
				    pm = new PermissionManager(database, rptUserName, securityName);
			}
			else
			{
				pm=new PermissionManager(database, securityName, secCxt);
			}
            
            if( pm!=null && pm.isValidRLS() )
			    policy = pm.getRLSPolicy();
				
			
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		
		Vector v;
		
		if(policy!=null)
		{
			v = RLSTools.getParamsInPolicy(database, uQueryName.get(),policy);
			int nMax = v.size();

			for(int iIdx=0; iIdx<nMax; iIdx++)
				addMappingFld( (String)v.elementAt(iIdx) );
		}
	}
	
	public void prepareDataSource() throws UserException
	{
		prepareParameter();
	}

	/**
	 * Every element is stored, but only record security, its store and virtual nodes get this node
	 * as parent.
	 */
	public JetObject add(JetObject elem)
	{
		children.addElement(elem);

		if(elem instanceof JetRecordSecurity || elem instanceof RcdSecuStore || elem instanceof JetRptVirtualNode)
			elem.setParent(this);
		
		return elem;
	}

	/**
	 * The parent is cleared even when the element was not a child; null is returned in that case.
	 */
	public JetObject remove(JetObject elem)
	{
		elem.setParent(null);
		return children.removeElement(elem)? elem: null;
	}

	public void broadcast(JetObject elem,int type)
	{

	}

	/**
	 * Returns a copy, so callers can change the returned vector without affecting this node's
	 * children.
	 */
	public Vector getChildren()
	{
		return (Vector)children.clone();
	}


	/**
	 * Scans from the root report panel and stops at the first sub-report whose security name is
	 * not blank.
	 */
	public boolean hasRecSecInSubReport()
	{
		boolean result = false;
		JetRptReportPanel thisRPanel = (JetRptReportPanel)JetRptReportPanel.getRoot(this);
		TreeIterater iter = new TreeIterater(thisRPanel, false,false);

		JetObject node=null;
		while( (node=(JetObject)iter.next()) != null )
		{
			if( node instanceof JetRptSubReport )
			{
				JetRptSubReport subReport = (JetRptSubReport)node;
				if( !StringTools.nullOrAllSpaces(subReport.security.get()) )
				{
					result = true;
					break;
				}
			}

		}
		return result;
	}
	
	
	/**
	 * True if a function name or security name is set, or if a non-empty record security child
	 * exists. Empty record security children are removed while scanning, and i and nSize are
	 * stepped back so that the element shifted into the freed slot is still checked.
	 */
	public boolean hasRecSec()
	{
		String recFunc= functionName.get();
		boolean bResult = recFunc!=null&&recFunc.trim().length()>0;
		if( bResult )
			return true;

		String secName = secuName.get();
		bResult = secName!=null&&secName.trim().length()>0;
		if( bResult )
			return true;
		
		int nSize=children.size();
		if( nSize>0 )
		{
			for( int i=0; i<nSize; i++ )
			{
				Object obj = children.elementAt(i);
				if(obj instanceof JetRecordSecurity)
					if( ((JetRecordSecurity)obj).isEmpty() )
					{
						children.remove(obj);
						i--;
						nSize--;
					}
					else
						return true;
			}
		}
		
		return bResult;
	}
	
	public boolean isBundled()
	{
		int nSize=children.size();
		if( nSize>0 )
		{
			for( int i=0; i<nSize; i++ )
				if( children.elementAt(i) instanceof JetUUniverse )
					return true;
		}
		return false;
	}
	
	/**
	 * These lookups scan from the end, so the most recently added matching child wins when there
	 * are several.
	 */
	public JetUUniverse getBindUniverse()
	{
		int nSize=children.size();
		while(--nSize>=0)
		{
			JetObject obj = (JetObject)children.elementAt(nSize);
				if( obj instanceof JetUUniverse )
					return (JetUUniverse)obj;
		}
		return null;
	}
	
	public RcdSecuStore getRcdSecuStore()
	{
		int nSize=children.size();
		while(--nSize >= 0)
		{
			JetObject obj = (JetObject)children.elementAt(nSize);
				if( obj instanceof RcdSecuStore )
					return (RcdSecuStore)obj;
		}
		return null;
	}
	
	public JetRecordSecurity getRecordSecurity()
	{
		int nSize=children.size();
		while(--nSize >= 0)
		{
			JetObject obj = (JetObject)children.elementAt(nSize);
				if( obj instanceof JetRecordSecurity )
					return (JetRecordSecurity)obj;
		}
		return null;
	}
	
	public String getFunc()
	{
		return functionName.get();
	}
	public String getSecuName()
	{
		return secuName.get();
	}
	/**
	 * Replaces the current record security child. A null or empty argument leaves none. Returns
	 * the child that was replaced.
	 */
	public JetRecordSecurity setRcdSecu(JetRecordSecurity rcdSecu)
	{
		JetRecordSecurity oldRcdSecu=getRecordSecurity();
		if( oldRcdSecu != null )
			children.remove(oldRcdSecu);
		if(rcdSecu!=null&&!rcdSecu.isEmpty())
		{
			children.add(rcdSecu);
			rcdSecu.setParent(this);
		}
		return oldRcdSecu;
	}
	/**
	 * Replacing the store also derives the record security from it through convert. An empty or
	 * null store removes both.
	 */
	public RcdSecuStore setRcdSecuStore(RcdSecuStore rcdSecuStore)
	{
		RcdSecuStore oldRcdSecuStore=getRcdSecuStore();
		if( oldRcdSecuStore != null )
			children.remove(oldRcdSecuStore);

		if(rcdSecuStore!=null&&!rcdSecuStore.isEmpty())
		{
			children.add(rcdSecuStore);
			rcdSecuStore.setParent(this);
			//record security
			JetRecordSecurity rcdSecu=rcdSecuStore.convert();
			setRcdSecu(rcdSecu);
		}
		else
		{
			setRcdSecu(null);
		}
		return oldRcdSecuStore;
	}
	
	/**
	 * Fills slots from index 7 downward in chunks of at most 4899 bytes. Example: 10000 bytes go
	 * to slot 7 (bytes 0 to 4898), slot 6 (4899 to 9797) and slot 5 (the last 202 bytes), and
	 * slots 0 to 4 stay null.
	 */
	public void setFormulae(byte[] frmliae)
	{
		// the slots of a longer earlier value must not stay behind the new bytes
		for(int i=0; i<formulaeBytes.length; i++)
			formulaeBytes[i].set((byte[])null);
		int nLength=formulaeBytes.length;
		while(--nLength>=0)
		{
			if(frmliae.length<=4899)
			{
				formulaeBytes[nLength].set(frmliae);
				break;
			}
			else
			{
				byte[] bytes = new byte[4899];
				System.arraycopy(frmliae,0,bytes,0,4899);
				formulaeBytes[nLength].set(bytes);
				
				bytes = new byte[frmliae.length-4899];
				System.arraycopy(frmliae,4899,bytes,0,bytes.length);
				frmliae=bytes;
			}	
		}
	}
	/**
	 * Reads from slot 7 downward, appending each slot's bytes, and stops at the first empty slot.
	 * So the 10000-byte example reassembles in its original order, and an empty slot 7 gives null.
	 * The else branch always has a non-null formulaie, because it is only reached after slot 7 was
	 * read.
	 */
	public byte[] getFormulae()
	{
		byte[] formulaie = null;

		int nLength=formulaeBytes.length;
		while( --nLength>=0 )
		{
			byte[] bytes = formulaeBytes[nLength].get();
			// a slot never set, or emptied by releaseSelf, ends the formulas
			if( bytes != null && bytes.length > 0 )
			{
				if( nLength==formulaeBytes.length-1 )
					formulaie = bytes;
				else
				{
					byte[] array = new byte[formulaie.length+bytes.length];
					System.arraycopy(formulaie,0,array,0,formulaie.length);
					System.arraycopy(bytes,0,array,formulaie.length,bytes.length);
					formulaie = array;
				}
			}
			else
				break;
		}
		return formulaie;
	}
	
	/**
	 * Drops the formula bytes and every child, then points this node at the given universe.
	 */
	public void releaseSelf(JetUUniverse universe)
	{
		int nLength=formulaeBytes.length;
		while(--nLength>=0)
		{
			formulaeBytes[nLength].set((byte[])null);
		}
		children.removeAllElements();
		curUniverse=universe;
	}
	
	public void printTree()
	{
		TreeIterater iter=new TreeIterater(this, false);
		JetObject node=null;
		while((node=(JetObject)iter.next()) != null)
		{
			Hashtable nodeProperty=node.getProperties();
			Enumeration e=nodeProperty.keys();
			while(e.hasMoreElements())
			{
				JetProperty prop=(JetProperty)nodeProperty.get(e.nextElement());
			}
		}
	}

	/**
	 * The previous HDS data source is detached through remove before the new one is attached and
	 * added as a child. Passing null just detaches.
	 */
	public void setHDSDS( JetRptHDSDataSource ds )
	{
		if( hdsDataSource != null )
			this.remove(hdsDataSource);

		hdsDataSource = ds;

		if( hdsDataSource != null )
		{
			hdsDataSource.setParent(this);
			children.add(hdsDataSource);
		}
	}

	/**
	 * Takes the first HDS child and loads its tables, fields and conditions. When no HDS child
	 * exists the field stays null, so getHDSDS scans again on each call.
	 */
	public void prepareHDSDS()
	{
		hdsDataSource=null;
		
		if( this.children == null || this.children.size() == 0 )
			return;
			
		for( int i=0; i < children.size(); i++ )
		{
			Object obj = children.elementAt(i);
			if( obj instanceof JetRptHDSDataSource )
			{
				hdsDataSource = (JetRptHDSDataSource)obj;
				hdsDataSource.setParent(this);
				hdsDataSource.loadTabsAndFlds();
				hdsDataSource.loadConditions();
				
				break;
			}
		}
	}

	public JetRptHDSDataSource getHDSDS()
	{
		if( hdsDataSource == null )
		{
			prepareHDSDS();
		}

		return hdsDataSource;
	}


	/**
	 * Returns the HDS data source's formula name, or null when there is no HDS child.
	 */
	public String getFormulaWhere()
	{
		if( getHDSDS()!=null )
			return hdsDataSource.formulaName.toString();

		return null;
	}
	
	/**
	 * Returns null when the data source, a non-blank security name or that name's ACL cannot be
	 * found.
	 */
	public JetAcl getAcl()
	{
		String securityResourceName;
		JetUAcl uAcl=null;
		JetAcl acl=null;
		JetUDatabase database= curUniverse.getDatabase(sourceName.get());
		
		if(database==null)
			return null;
			 
		securityResourceName= secuName.get();
		if(securityResourceName==null||securityResourceName.trim().length()==0)
			return null;
		uAcl= database.getAclByResourceName(securityResourceName);
		if( uAcl==null )
			return null;
			
		acl = uAcl.getAcl(); 
		return acl;
	}

	/**
	 * Null without an HDS child. With exactly one branch the map holds that formula name mapped to
	 * the branch, or is empty when the name is blank. With any other branch count the HDS data
	 * source's own formula table is returned.
	 */
	public Hashtable getFormulaWheres()
	{
		Hashtable ret=new Hashtable();

		if( getHDSDS()!=null )
		{
			if( hdsDataSource.getBranchs().size() == 1 )
			{
				if( hdsDataSource.formulaName != null )
				{
					String frmName = hdsDataSource.formulaName.toString();
					if( frmName.length()>0 )
						ret.put(frmName, hdsDataSource.getBranchs().elementAt(0));
				}
			}
			else
				return hdsDataSource.getFormulas();
		}
		else
			return null;

		return ret;
	}
	
	

	public void setSecurityContext(SecurityContext secCxt)
	{
		this.secCxt = secCxt;
	}
	
	public boolean hasDisplayName()
	{
		Vector v = getAllColumnAttr();
		if( v != null && v.size()>0 )
		return true;
		else

		return false;
	}
	
	/**
	 * Returns the children of the first JetRptColumns child, or null when there is none.
	 */
	public Vector getAllColumnAttr()
	{
		JetRptColumns Columns = null;
		Vector v = null;
		for( int i=0; i<this.children.size(); i++ )
		{
			if( this.children.elementAt(i) instanceof JetRptColumns )
			{
				Columns = (JetRptColumns)this.children.elementAt(i);
				break;
			}
		}
		if( Columns != null )
			v = Columns.getChildren();

		return v;
	}
	
	/**
	 * Builds a row of {resourceName, displayName} for each column attribute whose sort flag is
	 * set, in child order. Example: three attributes with two sortable give a 2 by 2 array.
	 * Without column attributes the result is an empty array, never null.
	 */
	public String[][] getSortDispName()
	{
		Vector v = getAllColumnAttr();
		Vector  newVector = new Vector();
		String[][] result = new String[0][];
		if( v != null )
		{
			for( int i=0; i<v.size(); i++ )
			{
				JetRptColAttr attr = (JetRptColAttr)v.elementAt(i);
				if( attr.sort.get() )
					newVector.add(attr);
			}
			String[][] array= new String[newVector.size()][2];
			for(int i=0; i<newVector.size(); i++)
			{
				array[i][0]=((JetRptColAttr)newVector.elementAt(i)).resourceName.get();
				array[i][1]=((JetRptColAttr)newVector.elementAt(i)).displayName.get();
			}
			result=array;
		}
		return result;
	}
	
	/**
	 * Same shape as getSortDispName, selecting attributes whose filter flag is set.
	 */
	public String[][] getFilterDispName()
	{
		Vector v = getAllColumnAttr();
		Vector  newVector = new Vector();
		String [][] result = new String[0][];
		if( v != null )
		{
			for( int i=0; i<v.size(); i++ )
			{
				JetRptColAttr attr = (JetRptColAttr)v.elementAt(i);
				if( attr.filter.get() )
					newVector.add(attr);
			}
			String[][] array= new String[newVector.size()][2];
			for(int i=0; i<newVector.size(); i++)
			{
				array[i][0]=((JetRptColAttr)newVector.elementAt(i)).resourceName.get();
				array[i][1]=((JetRptColAttr)newVector.elementAt(i)).displayName.get();
			}
			
			result=array;
				
		}
		return result;
	}
	
	/**
	 * Same shape, selecting attributes whose drill flag is set.
	 */
	public String[][] getDrillDispName()
	{
		Vector v = getAllColumnAttr();
		Vector  newVector = new Vector();
		String [][] result = new String[0][];
		if( v != null )
		{
			for( int i=0; i<v.size(); i++ )
			{
				JetRptColAttr attr = (JetRptColAttr)v.elementAt(i);
				if( attr.drill.get() )
					newVector.add(attr);
			}
			String[][] array= new String[newVector.size()][2];
			for(int i=0; i<newVector.size(); i++)
			{
				array[i][0]=((JetRptColAttr)newVector.elementAt(i)).resourceName.get();
				array[i][1]=((JetRptColAttr)newVector.elementAt(i)).displayName.get();
			}
			result=array;
				
		}
		return result;
	}
	
	/**
	 * Same shape, selecting attributes whose search flag is set.
	 */
	public String[][] getSearchDispName()
	{
		Vector v = getAllColumnAttr();
		Vector  newVector = new Vector();
		String [][] result = new String[0][];
		if( v != null )
		{
			for( int i=0; i<v.size(); i++ )
			{
				JetRptColAttr attr = (JetRptColAttr)v.elementAt(i);
				if( attr.search.get() )
					newVector.add(attr);
			}
			
			String[][] array= new String[newVector.size()][2];
			for(int i=0; i<newVector.size(); i++)
			{
				array[i][0]=((JetRptColAttr)newVector.elementAt(i)).resourceName.get();
				array[i][1]=((JetRptColAttr)newVector.elementAt(i)).displayName.get();
			}
			result=array; 
		}
		
		return result;
	}
	
	public void setRptUserName(String userName)
	{
		this.rptUserName = userName;
	}
	
	public String getRptUserName()
	{
		return this.rptUserName;
	}
	

	/**
	 * Static, so it is built once and shared by every instance.
	 */
	private static HashMap indecialCache = null;

	/**
	 * Appends this class's property indices after the superclass's, using double-checked locking
	 * so the map is built once. Example: if the superclass map has n entries, DataSourceName gets
	 * n, QueryEditor n+1, and so on up to Formulae7 at n+13.
	 */
	public HashMap getIndecialMap()
	{
		if( indecialCache == null )
		{
			synchronized(getClass())
			{
				if( indecialCache == null )
				{
					HashMap tmpIndecialCache = new HashMap();
					HashMap superIndecialCache = super.getIndecialMap();
					tmpIndecialCache.putAll(superIndecialCache);
					int nSize = superIndecialCache.size();
					tmpIndecialCache.put("DataSourceName", new Integer(nSize++));
					tmpIndecialCache.put("QueryEditor", new Integer(nSize++));
					tmpIndecialCache.put("RecordSecurity", new Integer(nSize++));
					tmpIndecialCache.put("QueryName", new Integer(nSize++));
					tmpIndecialCache.put("SecurityName", new Integer(nSize++));
					tmpIndecialCache.put("Function", new Integer(nSize++));
					tmpIndecialCache.put("Formulae0", new Integer(nSize++));
					tmpIndecialCache.put("Formulae1", new Integer(nSize++));
					tmpIndecialCache.put("Formulae2", new Integer(nSize++));
					tmpIndecialCache.put("Formulae3", new Integer(nSize++));
					tmpIndecialCache.put("Formulae4", new Integer(nSize++));
					tmpIndecialCache.put("Formulae5", new Integer(nSize++));
					tmpIndecialCache.put("Formulae6", new Integer(nSize++));
					tmpIndecialCache.put("Formulae7", new Integer(nSize++));
					indecialCache = tmpIndecialCache;
				}
			}
		}
		return indecialCache;
	}
	

	private void initCommands()
	{
		this. uQueryEditor = new JetCommand(this, "QueryEditor");
		this. rcdSecu = new JetCommand(this, "RecordSecurity");
		functionName = new JetColumnName(this,"Function");
		this.secuName = new JetString(this, "SecurityName");

		// Slots are created from index 7 down, but each one is named by its own index, Formulae0
		// to Formulae7, matching the index map.
		formulaeBytes = new JetBytes[8];
		int i=formulaeBytes.length;
		while(--i>=0)
			formulaeBytes[i] = new JetBytes(this, "Formulae"+i);

		this.uQueryEditor.set(EDIT_QUERY);
		this.rcdSecu.set(EDIT_RCDSECU);

		// The function and security names use dedicated editors and are fixed against being
		// changed by other objects.
		functionName.setEditFlag(2);
		functionName.setEditorType(JetProperty.RECORDDB_EDITOR);
		functionName.setCanChangeByOthers(false);
		
		secuName.setEditFlag(2);
		secuName.setEditorType(JetProperty.SECURITY_EDITOR);
		secuName.setCanChangeByOthers(false);

	}

	private void initQueryProperties()
	{

		uQueryName=new JetString(this, "QueryName");
		
		// A new data source starts with the source name "Data Source 1" and no query name.
		sourceName=new JetString(this, "DataSourceName", "Data Source 1");

		uQueryName.setEditFlag(2);
		uQueryName.setEditorType(JetProperty.QUERY_EDITOR);
		uQueryName.setCanChangeByOthers(false);
		
		sourceName.setEditFlag(2);
		sourceName.setEditorType(JetProperty.DATASOURCE_EDITOR);
		sourceName.setCanChangeByOthers(false);

	}
	
	/**
	 * Editor property groups: "Others" holds the query settings and "Security" holds the
	 * record-security settings.
	 */
	private static final HashVector propGroups = new HashVector(2);
	
	static
	{
		Vector col=null;
		
		String secGoupDiz="Others";
		col =new Vector(3);
		col.add("QueryName");
		col.add("DataSourceName");
		col.add("QueryEditor");
	
		propGroups.put(secGoupDiz, col);

		secGoupDiz="Security";
		col=new Vector(3);
		col.add("RecordSecurity");
		col.add("Function");
		col.add("SecurityName");
		propGroups.put(secGoupDiz, col);
	}
	
	/**
	 * Groups are offered only while the object is editable; otherwise null is returned.
	 */
	public HashVector getPropGrpsDesc()
	{
		if( this.bEditable )
			return propGroups;
		else
			return null;
	}
}
