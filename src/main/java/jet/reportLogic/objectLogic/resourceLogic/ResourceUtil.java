/*
 * Walks a report's object tree and records, for each data container, the dataset mapping names,
 * business-layer column names, sub-link columns and query resources that its objects use.
 * parseContainer builds a DataContainerInfo for a container, stores it in containerInfos under the
 * container's instance name, and links it to its parent's info and to the shared root info. It may
 * load Java formulas once per data source, then calls collectMappings. collectMappings iterates
 * the tree from a start object and sends each property into the matching info's lists. It defers
 * nested sub-containers on a stack and parses them afterwards with the current container as their
 * parent. initialize must run before parsing because containerInfos starts null.
 */
package jet.reportLogic.objectLogic.resourceLogic;

import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;
import java.util.Vector;

import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetMappingTable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.icontrols.QueryInfo;
import jet.ireport.IReport;
import jet.ireport.conditional.ControlledProperty;
import jet.jetc.ReadFailureException;
import jet.lc.LCObject;
import jet.naming.PropertyNameConstant;
import jet.report.ChartDefine;
import jet.report.JRObjectTemplate;
import jet.report.JetChartProperty;
import jet.report.JetLink;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParamForm;
import jet.report.JetRptParamLink;
import jet.report.JetRptParameterField;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptRefParameterField;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.report.JetRptSystemVariable;
import jet.report.JetRptTextBox;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartPlatform;
import jet.report.filter.variable.JetFilterQueryInfoProperty;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.gmap.JetRptGMap;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.ole.JetRptOLEObject;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.universe.JetUDatabase;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.util.LinkPar;
import jet.util.RLSTools;
import jet.util.StringTools;
import jet.util.TreeIterater;

public class ResourceUtil {
    /**
     * Maps a container's instance name to its DataContainerInfo; a null container is stored under
     * the key "null". It stays null until initialize and is set back to null by clear.
     */
    private Hashtable containerInfos = null;
    /**
     * First info created since initialize. Every later info gets it as its root, and it receives
     * the dataset nodes and dataset resource names.
     */
    private DataContainerInfo rootInfo = null;
    /**
     * Data source names whose Java formulas were already requested. initialize does not reset it,
     * so each name is loaded at most once for the life of this object.
     */
    private Vector loadedDataSourceNames = new Vector();
    /**
     * Maps a dataset to the vector of its resource names. A key being present marks that the
     * dataset was already expanded into rootInfo; initialize does not reset it.
     */
    private HashMap dataSetResources = new HashMap();

    /**
     * Parses data starting from the container itself, recursing into sub-containers, with no
     * inheritance filter and with formula loading.
     */
    protected void parseContainer(JetRptDataContainer parent, JetRptDataContainer data) {
        parseContainer(parent, data, true, false);
    }

    protected void parseContainer(JetRptDataContainer parent,
        JetRptDataContainer data, boolean recursive, boolean onlyAddinherited) {
        parseContainer(parent, data, data, recursive, onlyAddinherited);
    }

    protected void parseContainer(JetRptDataContainer parent,
        JetRptDataContainer data, JetRptObject start, boolean recursive,
        boolean onlyAddinherited) {
        parseContainer(parent, data, start, recursive, onlyAddinherited, true);
    }

    /**
     * The universe is taken only from a JetRptReport's report set; for any other report kind it
     * stays null here and the core overload may fill it from the dataset.
     */
    protected void parseContainer(JetRptDataContainer parent,
        JetRptDataContainer data, JetRptObject start, boolean recursive,
        boolean onlyAddinherited, boolean needReloadJavaFormula) {
        IReport report = getReportOf(start);
        JetUUniverse m_theUniverse = null;
        if (report != null && (report instanceof JetRptReport)) {
            m_theUniverse = ((JetRptReport) report).getReportset().getUniverse();
        }
        parseContainer(m_theUniverse, report, parent, data, start, recursive,
            onlyAddinherited, needReloadJavaFormula);
    }

    protected void parseContainer(JetUUniverse theUniverse, IReport report,
        JetRptDataContainer parent, JetRptDataContainer data,
        JetRptObject start, boolean recursive, boolean onlyAddinherited,
        boolean needReloadJavaFormula) {
        // Callers may pass a null report; it is then resolved from the start object.
        if (report == null)
            report = getReportOf(start);
        DataSet ds = ObjectLogicFactory
            .getDataContainerLogic().getUsedDataSet(data);
        // The dataset's current universe is used only when the caller supplied none.
        if (ds != null && theUniverse == null) {
            theUniverse = ds.getCurrentUniverse();
        }
        DataContainerInfo m_theInfo = newContainerInfo(theUniverse, report, data);
        // The first container parsed becomes the root. For example, parsing a report body and then
        // a table inside it gives both infos the body's info as root.
        if (rootInfo == null) {
            rootInfo = m_theInfo;
        }
        m_theInfo.setRoot(rootInfo);
        // The name is recorded before the load is attempted, so a data source whose load fails is
        // not tried again by this object.
        if (needReloadJavaFormula && ds != null
            && !loadedDataSourceNames.contains(ds.getDataSourceName())) {
            loadedDataSourceNames.add(ds.getDataSourceName());
            try {
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, "Loade Java Formula...begin.");
                }
                theUniverse.loadJavaFormula(ds.getDataSourceName());
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, "Loade Java Formula...end.");
                }
            } catch (ReadFailureException e) {
                // Each listed failure is only logged, so mapping collection goes on without the
                // formulas.
                JRLog.error(3, 3215008, e);
            } catch (FileNotFoundException e) {
                JRLog.error(3, 3215008, e);
            } catch (GenerateFormulasCodeException e) {
                JRLog.error(3, 3215008, e);
            } catch (ClassNotFoundException e) {
                JRLog.error(3, 3215008, e);
            } catch (IOException e) {
                JRLog.error(3, 3215008, e);
            } catch (InstantiationException e) {
                JRLog.error(3, 3215008, e);
            } catch (IllegalAccessException e) {
                JRLog.error(3, 3215008, e);
            } catch (LoadJavaFormulaException e) {
                JRLog.error(3, 3215008, e);
            }

        }

        // Re-parsing a container replaces its earlier info, which drops any names collected into
        // the old one.
        if (data != null) {
            if (containerInfos.containsKey(data.getInstName())) {
                containerInfos.remove(data.getInstName());
            }
            containerInfos.put(data.getInstName(), m_theInfo);
        } else {
            // A null container's info is kept under "null", which is where collectMappings looks
            // for the current info when data is null.
            containerInfos.put("null", m_theInfo);
        }
        boolean isNew = false;
        DataContainerInfo parentInfo = null;
        // If the parent was never parsed, a placeholder info is made for it. The placeholder's
        // root is set to this child's info, not to rootInfo, and it is flagged so it gets
        // initialized below.
        if (parent != null) {
            parentInfo = (DataContainerInfo) containerInfos.get(parent
                .getInstName());
            if (parentInfo == null) {
                parentInfo = newContainerInfo(theUniverse, report, parent);
                parentInfo.setRoot(m_theInfo);
                containerInfos.put(parent.getInstName(), parentInfo);
                isNew = true;
            }
        }
        m_theInfo.setParent(parentInfo);
        if (parentInfo != null) {
            parentInfo.addChild(m_theInfo);
        }
        // Mappings are collected before initDataContainer because that method returns early when
        // the mapping and column lists are still empty.
        collectMappings(theUniverse, report, parent, data, start, recursive, onlyAddinherited, needReloadJavaFormula);
        initDataContainer(m_theInfo, needReloadJavaFormula);
        // The placeholder parent is initialized only after collection, because collectMappings can
        // add names to it. Link conditions and a container's own condition properties are routed
        // to the parent's info.
        if (isNew) {
            initDataContainer(parentInfo, needReloadJavaFormula);
        }
    }

    private DataContainerInfo newContainerInfo(JetUUniverse u, IReport report, JetRptDataContainer data) {
        return new DataContainerInfo(u, report, data);
    }

    /**
     * Fills the infos for data and its parent by visiting every object under start. Nested
     * sub-containers are skipped during the walk and collected on a stack. When recursive is set,
     * they are parsed afterwards, each with data as its parent.
     */
    private void collectMappings(JetUUniverse universe, IReport report,
        JetRptDataContainer parent, JetRptDataContainer data,
        JetRptObject start, boolean recursive, boolean onlyAddinherited,
        boolean needReloadJavaFormula) {
        // With a null data the current info is the one stored under "null". Otherwise dataInfo and
        // current both refer to data's own info.
        DataContainerInfo current = (DataContainerInfo) containerInfos
            .get("null");
        DataContainerInfo dataInfo = null;
        DataContainerInfo parentInfo = null;

        if (data != null) {
            dataInfo = (DataContainerInfo) containerInfos.get(data.getInstName());
            current = (DataContainerInfo) containerInfos.get(data.getInstName());
            parentInfo = (parent == null ? null : (DataContainerInfo) containerInfos.get(parent
                .getInstName()));
        }

        JetRptDataSet ds = (JetRptDataSet) current.getDataSet();
        // oldDataSet holds only when a dataset exists and its resource type is nonzero. It is used
        // below to skip three column properties.
        boolean oldDataSet = (ds != null);
        if (oldDataSet) {
            oldDataSet = (ds.getDataResourceType() != 0);
        }
        
        //regenerate childs of the dataset
        if (ds != null && !dataSetResources.containsKey(ds)) {
        	rootInfo.addDataSetNode(ds);
        	Vector names = ObjectLogicFactory.getDataSetLogic().getResourceNamesInDataset(ds);
        	for (int i = 0; i < names.size(); i++) {
        		String name = (String)names.elementAt(i);
        		addDataSetResourceName(rootInfo, ds, name);
			}
        	dataSetResources.put(ds, names);
        }

        // Holds the sub-containers found during the walk so they are parsed after this container's
        // own objects.
        Stack containers = new Stack();
        TreeIterater iterator = new TreeIterater(start, false);

        String mappingName = null;
        JetObject obj = null;
        while ((obj = (JetObject) iterator.next()) != null) {
            // Only these objects themselves are skipped: none of their properties are collected.
            // skipBranch is not called for them.
            if (obj instanceof JetRptFilterControl ){
                continue;
            }else if (obj instanceof JetRptParamForm ){
                continue;
            }else if (obj instanceof JetRptRefParameterField) {
            	continue;
            }

            if (obj instanceof JetRptDataContainer) {
                // A different container that isSubContainer accepts is deferred and its whole
                // branch is skipped, so its objects count toward its own info. Other container
                // kinds fall through and count toward the current container.
                if (obj != data) {
                    if (isSubContainer((JetRptDataContainer) obj)) { // subcontainer
                        containers.push((JetRptDataContainer) obj);
                        iterator.skipBranch();
                        continue;
                    }
                }
                else {
                    // For the container being parsed, names used in its expressions and in its
                    // browser expressions are added to its own mapping list.
                    List optionsList = ObjectLogicFactory.getDataContainerLogic()
                        .getUsedMappingNamesInIExpression(
                            (JetRptDataContainer) obj);
                    for (int i = 0; i < optionsList.size(); i++) {
                        mappingName = (String) optionsList.get(i);
                        addDataSetMappingName(current, mappingName);
                    }
                    List list = ObjectLogicFactory.getSectionObjectLogic()
                        .getUsedMappingNamesInBrowserIExpression((JetRptDataContainer) obj);
                    for (int i = 0; i < list.size(); i++) {
                        mappingName = (String) list.get(i);
                        addDataSetMappingName(current, mappingName);
                    }
                }
            }

            if (obj instanceof JetRptSubReturnValue) {
                String colName = ((JetRptSubReturnValue) obj).mainColumn
                    .toString();
                // Return-value column names are stored uppercased.
                current.namesInReturnValue.addElement(colName.toUpperCase());
            }

            Hashtable props = obj.getProperties();
            // Render properties and OLE parameters are merged into the object's property table for
            // non-view JetRptReport reports and for LCObject reports.
            if (report instanceof JetRptReport) {
                if (!((JetRptReport) report).isViewReport())
                    props.putAll(getExtraProperties(obj));
            }
            else if (report instanceof LCObject) {
                props.putAll(getExtraProperties(obj));
            }

            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                JetProperty prop = (JetProperty) props.get(keys.nextElement());
                // Query components contribute only the properties that are changed by another
                // object.
                if (obj instanceof JetRptQueryComponent)
                    if (!prop.isChangeByOther())
                        continue;
                if (prop.isChangeByBL()) {
                    //父容器中的condition prop
                    DataContainerInfo targetInfo = current;
                    // A property of the container being parsed whose data control type is 0
                    // belongs to the parent, so it is recorded in the parent's info. Such
                    // properties skip the BV check.
                    if (obj instanceof JetRptDataContainer && ObjectLogicFactory.getDataContainerLogic().getDataControlType((JetRptObject) obj, prop.getName()) == 0) {
                        if (obj == data) {
                            targetInfo = parentInfo;
                        }
                    }
                    addBLColumnName(targetInfo, prop.getChangeByBLName(),false);
                } else if (prop.isChangeByOther()) {
                    //父容器中的condition prop
                    DataContainerInfo targetInfo = current;
                    if (obj instanceof JetRptDataContainer && ObjectLogicFactory.getDataContainerLogic().getDataControlType((JetRptObject) obj, prop.getName()) == 0) {
                        if (obj == data) {
                            targetInfo = parentInfo;
                        }
                    }
                    // The changing object's name is stored uppercased, with no BV check.
                    addMappingName(targetInfo, ((String) prop.getChangeByObject()).toUpperCase(),false);
                } else if (prop instanceof JetColumnable) {
                    // For datasets with a nonzero resource type, the three properties named by
                    // these PROPERTY_NAMES entries contribute nothing.
                    if (oldDataSet
                        && (prop.getName().equals(
                            PropertyNameConstant.PROPERTY_NAMES[584])
                            || prop.getName().equals(
                                PropertyNameConstant.PROPERTY_NAMES[894]) || prop
                            .getName()
                            .equals(
                                PropertyNameConstant.PROPERTY_NAMES[1443])))
                        continue;
                    if (prop instanceof JetColumnName) {
                        mappingName = prop.toString();
                        if (mappingName == null || mappingName.length() == 0) {
                            continue;
                        }
                        boolean isMappingElement = true;
                        JetContainable jetParent = obj.getParent();
                        // A parameter link under a subreport adds nothing here. A sub-link under a
                        // data container puts its main column in the parent's info and its sub
                        // column in data's info, the sub column only when the object is not a
                        // parameter link. Every other column name goes to the current info.
                        if (obj instanceof JetRptParamLink
                            && jetParent instanceof JetRptSubReport) {
                            //a link from the main report to subreport.
                            //for the object in this container, we don't need add to the mapping array.
                        } else if (obj instanceof JetRptSubLink
                            && jetParent instanceof JetRptDataContainer) {
                            //a link target condition: the main column belongs to the parent container
                            addDataSetMappingName(parentInfo, mappingName);
                            isMappingElement = false;
                            if (!(obj instanceof JetRptParamLink)) {
                            	addDataSetMappingName(dataInfo, ((JetRptSubLink) obj).subColumn.get());
                            }
                        }
                        if (isMappingElement) {
                            addDataSetMappingName(current, mappingName);
                        }

                    } else if (prop instanceof JetVector) {
                        Vector vec = ((JetVector) prop).get();
                        // strs is used only for its length. Each element is uppercased before it
                        // is added.
                        String[] strs = new String[vec.size()];
                        for (int i = 0; i < strs.length; i++) {
                            mappingName = vec.elementAt(i).toString();
                            mappingName = mappingName.toUpperCase();
                            if (mappingName == null || mappingName.length() == 0)
                                continue;
                            addDataSetMappingName(current, mappingName);
                            // SortBy entries are also appended to groupParams, which is not
                            // deduplicated.
                            if (prop.getName().equals("SortBy")) {
                                current.groupParams.addElement(mappingName);
                            }
                        }
                    }  else if (prop instanceof JetLink) {
                        addLinkMappings(current, obj, (JetLink) prop);
                    } else if (prop instanceof JetChartProperty) {
                        ChartDefine def = (ChartDefine) ((JetChartProperty) prop)
                            .getObject();
                        // Chart axes are added only when the definition has an x column; z is
                        // added only for 3D charts.
                        if (def != null && def.x != null) {
                            addDataSetMappingName(current, def.x);
                            addDataSetMappingName(current, def.y);
                            if (def.b3D) {
                                addDataSetMappingName(current, def.z);
                            }
                        }
                    }
                } else if (prop instanceof JetBLColumnable) {
                    if (prop instanceof JetBLColumnName) {
                        // Business-layer columns go through the BV check, which decides from the
                        // container kind and the dataset type whether they are kept.
                        addBLColumnName(current, prop.toString());
                    } else if (prop instanceof JetBLColumnVector) {
                        Vector vec = ((JetVector) prop).get();
                        for (int i = 0; i < vec.size(); i++) {
                            String propValue = vec.elementAt(i).toString();
                            if (propValue == null
                                || propValue.length() == 0)
                                continue;
                            addBLColumnName(current, propValue);
                        }
                    }
                } else if (prop instanceof JetQualifyReference) {
                    // page start/end objects also collect the mappings of their page panel
                    if (obj instanceof JetRptPageStart
                        || obj instanceof JetRptPageEnd) {
                        JetRptPagePanel panel = null;
                        if (obj instanceof JetRptPageStart) {
                            panel = ((JetRptPageStart) obj).getPagePanel();
                        }
                        else {
                            panel = ((JetRptPageEnd) obj).getPagePanel();
                        }
                        collectMappings(universe, report, parent, data, panel, recursive,
                            onlyAddinherited, needReloadJavaFormula);
                    }
                }
            } // for properties
            if (obj instanceof JetRptDBField) {
                // nothing more to collect
            } else if (obj instanceof JetRptParameterField) {
                // nothing more to collect
            } else if (obj instanceof JetRptGroupFilter) {
                // Strips one leading @ or : and then one pair of surrounding quotes. For example
                // @"Sales" becomes "Sales" and then Sales. The name is added only when the dataset
                // resolves it to a resource entity.
                String fldName = ((JetRptGroupFilter) obj).exp2.get();
                if (fldName.startsWith("@") || fldName.startsWith(":")) {
                    fldName = fldName.substring(1);
                    if (fldName.startsWith("\"") && fldName.endsWith("\"")) {
                        fldName = fldName.substring(1, fldName.length() - 1);
                    }
                }
                JetUResourceEntity resources = null;
                Object resourceObject = ds.getResourceByName(fldName);
                if (resourceObject != null && resourceObject instanceof JetUResourceEntity) {
                	resources = (JetUResourceEntity)resourceObject;
                }
                
                if (resources != null) {
                	addDataSetMappingName(current, fldName);
                }
            } else if (obj instanceof JetRptGroupPanel) {
                JetRptGroupPanel panel = (JetRptGroupPanel) obj;
                // Report panels add no GroupBy value; other group panels append it to groupParams.
                if (!(panel instanceof JetRptReportPanel))
                current.groupParams.addElement(((JetString) panel
                    .nameToProperty("GroupBy")).get());
                if (panel.blColumnName.get() != null
                    && panel.blColumnName.get().trim().length() != 0) {
                    addBLColumnName(current, panel.blColumnName
                        .get());
                }
            } else if (obj instanceof JetRptSubReport) {
                JetRptSystemVariable getUserNameVar=new JetRptSystemVariable();
                JetRptSubReport sub = (JetRptSubReport) obj;
                String dsName = sub.sourceName.get();
                String qName = sub.queryName.get();
                String policyName = sub.security.get();
                String userName=getUserNameVar.getUserName();
                JetUDatabase dw = null;
                // A blank source name selects the universe's default database; otherwise the named
                // database is looked up.
                if (StringTools.nullOrAllSpaces(dsName)) {//sourceName is "" use the default datasource
                    dw = universe.getDatabase();
                } else {
                    dw = universe.getDatabase(dsName);
                }
                JetPolicy theRLSPolicy = null;
                PermissionManager in_thePermissionManager = null;
                try {
                    //If the user and policy exist,lookup the policy
                    if (!StringTools.nullOrAllSpaces(userName)
                        && policyName != null && dw != null) {
                        in_thePermissionManager = new PermissionManager(
                            dw, userName, policyName);
                    }
                    if (in_thePermissionManager != null) {
                        if (in_thePermissionManager.isValidRLS()) {
                            theRLSPolicy = in_thePermissionManager.getRLSPolicy();
                        }
                    }
                }
                catch (Exception ex) {
                    JRLog.error(2, ex);
                }
                if(theRLSPolicy != null ){
                    // Each parameter the row-level security policy uses for the subreport's query
                    // is added as a mapping name of the current container.
                    Vector polcPars =RLSTools.getParamsInPolicy(dw,qName,theRLSPolicy);
                    int sz = polcPars.size();
                    String dsname = null;
                    for(int i=0; i<sz; i++){
                        dsname = (String)polcPars.elementAt(i);
                        addDataSetMappingName(current, dsname);
                    }
                }
            } else if (obj instanceof JetRptChartPlatform) {
                String[] ele = ((JetRptChartPlatform) obj).getMappingNames();
                if (ele != null) {
                    // A chart that uses BV data records its mapping names as business-layer
                    // columns; otherwise they are stored uppercased as dataset mappings.
                    if (((JetRptChartPlatform) obj).isBVData.get()) {
                        for (int i = 0; i < ele.length; i++)
                            addBLColumnName(current, ele[i]);
                    } else {
                        for (int i = 0; i < ele.length; i++)
                            addDataSetMappingName(current, ele[i].toUpperCase());
                    }
                }
            } else if (obj instanceof JetRptSubLink) {
            	addSubLinkName(current, ((JetRptSubLink) obj).getSubColumn());
            } else if (obj instanceof JetReferenceExpression) {
                int exptype = ((JetReferenceExpression) obj).getType();
                // Only reference expressions of this type contribute a query resource, keyed by
                // the attribute name.
                if (exptype == 32800) {
                    String colName = ((JetReferenceExpression) obj).getAtrributeName();
                    addSubLinkQueryResource(current, ((JetReferenceExpression) obj).getQueryInfoProperty(), colName);
                }
            } else if (obj instanceof JetFormulaExpression) {
                int exptype = ((JetFormulaExpression) obj).getType();
                // Only formula expressions of this type contribute a query resource, keyed by the
                // formula name.
                if (exptype == 32896) {
                    String colName = ((JetFormulaExpression) obj)
                        .getFormulaName();
                    addSubLinkQueryResource(current,
                        ((JetFormulaExpression) obj).getQueryInfoProperty(),
                        colName);
                }
            } else if (obj instanceof ControlledProperty) {
        		ControlledProperty prop = (ControlledProperty) obj;
        		if (prop.isChangeByOther()) {
                    QueryInfo qi = prop.getChangeByScope();
                    if(qi != null){
                    	// The query scope of a controlled property becomes a query resource. The
                    	// last argument is true only when the change-by type is 2.
                    	RscQueryInfo info = new RscQueryInfo(current.getUniverse(),qi.getDatasourceName(),qi.getQueryName(),qi.getBLName(),qi.getDataResoureType());
                        current.addQueryResource(info,prop.getChangeByObject(),prop.getChangeByType() == 2);                        
                    }
        		}
        	}
        } // while
        if (recursive) {
            JetRptDataContainer container = null;
            // Containers are popped in reverse order of discovery.
            while (!containers.empty()) {
                container = (JetRptDataContainer) containers.pop();
                // With onlyAddinherited, containers that do not inherit data are popped and
                // dropped. For example, a stack of A (inherits) then B (does not) pops B, then A,
                // and parses A. If the last one popped does not inherit, the method returns.
                if (onlyAddinherited) {
                    while (!containers.empty() && (container != null)
                        && (!container.dataInherit.get())) {
                        container = (JetRptDataContainer) containers.pop();
                    }
                    if ((container == null) ||
                        ((container != null) && (!container.dataInherit.get()))) {
                        // if container == null, means there is no any
                        // subcontainer or subcontainers need inherit from it
                        // parent container.
                        // if container != null, but it does not need inherit,
                        // and there is no more subcontainer.
                        return;
                    }
                }
                if (container != data) {
                    // The sub-container becomes both data and start, with the current container as
                    // parent, so its info is linked as a child of data's info.
                    parseContainer(universe, report, data, container, container, recursive,
                        onlyAddinherited, needReloadJavaFormula);
                }
            }
        }
    }

    /**
     * Builds a new table that holds the properties of the current renderer of a template's mode,
     * plus an OLE object's parameters. It is empty for other objects.
     */
    private Map getExtraProperties(JetObject obj) {
        Hashtable hash = new Hashtable();
        if (obj instanceof JRObjectTemplate) {
            RptMode mode = (RptMode) ((JRObjectTemplate) obj).refMode.getObject();
            if (mode != null) {
                RptRenderer render = mode.getCurrentRender();
                if (render != null) {
                    hash.putAll(render.getRenderProperties());
                }
            }
        }
        if (obj instanceof JetRptOLEObject) {
            hash.putAll(ObjectLogicFactory.getOleObjectLogic().getOLEObjectParameters((JetRptOLEObject) obj));
        }
        return hash;
    }

    private void addLinkMappings(DataContainerInfo info, JetObject object, JetLink link) {
        int type = link.getLinkType();
        String name = null;
        // Link types 0 and 2 take their names from sub-links and link target conditions; any other
        // type uses only the link's column name.
        if (type == 0
            || type == 2) {
            SubReportLinks l = link.getLink();
            if (l != null && l.links != null) {
                for (int i = 0; i < l.links.size(); i++) {
                    JetRptSubLink subLink = (JetRptSubLink) l.links
                        .elementAt(i);
                    name = subLink.getMainColumn();
                    // A main column of the form [A][B] is not added as a mapping. For example
                    // "[Q1][Col]" is skipped and "Col" is added. The sub column is recorded in
                    // either case.
                    if (name.startsWith("[") && name.endsWith("]")
                        && name.indexOf("][") > 0) {
                    	// ignore
                    } else
                    	addDataSetMappingName(info, name);
                    addSubLinkName(info, subLink.getSubColumn());
                }
            }
            boolean isCrossTabField = object instanceof JetRptCTDBField;
            // Each non-blank condition in the link target table is split by LinkPar. The left side
            // is a mapping name, except on cross-tab fields where a left side starting with "[" is
            // skipped. The right side is a sub-link name.
            JetMappingTable table = (JetMappingTable) object
                .nameToProperty("LinkTargetCompCondition");
            if (table != null) {
                LinkPar par;
                Map map = table.getMappingHash();
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Entry en = (Entry) it.next();
                    List lst = (List) en.getValue();
                    for (int i = 0; i < lst.size(); i++) {
                        String conds = (String) lst.get(i);
                        if (conds == null || conds.trim().length() == 0) {
                            continue;
                        }
                        par = new LinkPar(conds);
                        if (isCrossTabField && par.left.startsWith("[")) {
                            // ignore
                        } else
                            addDataSetMappingName(info, par.left);
                        addSubLinkName(info, par.right);
                    }
                }
            }
        } else {
            name = link.getColumnName();
            if (name.length() > 0) {
            	addDataSetMappingName(info, name);
            }
        }
    }

    /**
     * Resource names are stored uppercased together with the dataset they come from.
     */
    private final void addDataSetResourceName(DataContainerInfo info, DataSet ds, String resourceName) {
    	info.addDataSetMappingName(ds, resourceName.toUpperCase());
    }
        
    private final void addDataSetMappingName(DataContainerInfo info,
        String name) {
        addMappingName(info, name, true);
    }

    /**
     * With checkBV, names are dropped for a chart that uses BV data. Otherwise a non-blank name is
     * stored uppercased, and a name already present in any case is not added again.
     */
    private final void addMappingName(DataContainerInfo info,
            String name, boolean checkBV) {
            if (checkBV && info.container instanceof JetRptChartPlatform) {
                if (((JetRptChartPlatform) info.container).isBVData.get()) {
                    return;
                }
            }
            if (name != null && name.trim().length() != 0 && info != null && !info.mappingFlds.contains(name.toUpperCase())) {
                info.mappingFlds.addElement(name.toUpperCase());
            }
        }
    
    private final void addBLColumnName(DataContainerInfo info, String name) {
        addBLColumnName(info, name, true);
    }
    
    /**
     * With checkBV, a chart keeps the name only if it uses BV data, and a non-chart container
     * drops it when its dataset resource type is 0. Names are kept as given and deduplicated by
     * exact match.
     */
    private final void addBLColumnName(DataContainerInfo info, String name, boolean checkBV) {
        if (checkBV){
            if (info.container instanceof JetRptChartPlatform) {
                if (!((JetRptChartPlatform) info.container).isBVData.get()) {
                    return;
                }
            }else if(info.getDataSet()!=null&&info.getDataSet().getDataResourceType() == 0)
            {
                return;
            }
        }
        if (name != null && name.trim().length() != 0 && info != null && !info.blColumnNames.contains(name)) {
            info.blColumnNames.addElement(name);
        }
    }
    
    private final void addSubLinkQueryResource(DataContainerInfo info, JetFilterQueryInfoProperty subDSQInfo, String name) {
        
        String rsName = "";
        boolean isOk = false;
        int QueryType = subDSQInfo.getQueryType();
        int dataResourceType = 0;
        // Query types 2 and 3 map to resource type 1, using the BC name or the RC name
        // respectively. Type 4 maps to resource type 2 with the BV name. Any other type keeps
        // resource type 0 and an empty name, and the flag passed along is false.
        if (QueryType == 2
                || QueryType == 3) {
            dataResourceType = 1;
            if (QueryType == 2) {
                rsName = subDSQInfo.getBcName();
            } else {
                rsName = subDSQInfo.getRcName();
            }
            isOk = true;
        } else if (QueryType == 4) {
            dataResourceType = 2;
            rsName = subDSQInfo.getBvName();
            isOk = true;
        }
        info.addQueryResource(new RscQueryInfo(info.getUniverse(), subDSQInfo.getDSName(), 
        		subDSQInfo.getQueryName(), rsName, dataResourceType), name, isOk);
    }
    
    private final void addSubLinkName(DataContainerInfo info, String extendSubColumn) {
        // Null or empty sub columns are ignored.
        if (extendSubColumn != null && extendSubColumn.length() > 0) {
            info.addSubLinkMappingName(extendSubColumn);
        }
    }
    
    private Vector createEmptyVector(String dummyInput) {
        return new Vector();
    }
    
    /**
     * Must run before any parseContainer call. The next parsed container becomes the root; loaded
     * data sources and expanded datasets are kept.
     */
    protected void initialize() {
        containerInfos = new Hashtable();
        rootInfo = null;
    }
    
    protected void clear() {
        containerInfos = null;
    }
    
    protected DataContainerInfo getRootInfo() {
        return rootInfo;
    }
    
    /**
     * Initializes the given container info when it has mapped fields or
     * business-layer column names.
     * 
     * @param info
     *            the container info to initialize
     * @param needReloadJavaFormula
     *            boolean
     */
    public void initDataContainer(DataContainerInfo info,
        boolean needReloadJavaFormula) {
        // Nothing happens unless formula reloading was requested for this parse.
        if (info == null || !needReloadJavaFormula) {
            return;
        }
        if (info.mappingFlds.size() == 0 && info.blColumnNames.size() == 0) {
            //reduce the cost of creating some objects
            return;
        }
        JetRptDataContainer data = info.container;
        IReport report = info.getReport();
        DataSet dataSet = info.getDataSet();
        JetUUniverse theUniverse = info.getUniverse();
        // An info without a universe is left uninitialized.
        if (theUniverse == null) {
            return;
        }
        Vector summarys = null;
        if (data instanceof JetRptChartPlatform) {
            summarys = ((JetRptChartPlatform) data).getUserDefinedSummary();
            if (summarys != null && summarys.size() > 0) {
            }
        }
        // info.initialize runs only after all the early-return checks pass.
        info.initialize();
        int isSame = 0;
        boolean hasChildren = (info.children.size() != 0);
    }
    
    private IReport getReportOf(JetObject ro) {
        // Resolves the report that contains the object; parseContainer uses it when no report is
        // passed.
        return ObjectLogicFactory.getBasicComponentLogic().getIReportOf(ro);
    }
    
    private boolean isSubContainer(JetRptDataContainer data) {
        // Only these container kinds count as sub-containers. Any other data container found
        // during the walk is treated as part of the enclosing container, so its properties go to
        // that container's info.
        if ((data == null)
            || !((data instanceof JetRptReportBody)
                || (data instanceof JetRptSectionObject) || (data instanceof JetRptNewTable)
                || (data instanceof JetRptCTCrossTab)
                || (data instanceof JetRptChartPlatform)
                || (data instanceof JetRptParagraph)
                || (data instanceof JetRptTabular)
                || (data instanceof JetRptTabularCell) || (data instanceof JetRptTextBox)
                || (data instanceof JetRptMap)
                || (data instanceof JetRptMultiValueContainer) || (data instanceof JetRptGMap))) {
            return false;
        }

        return true;
    }
}
