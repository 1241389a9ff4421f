package jet.rptengine;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.datastream.RecordLocation;
import jet.exception.UserException;
import jet.formula.JavaFormula;
import jet.jetc.ReadFailureException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptArea;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptColumn;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptMap;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.conditionalFormatting.JetRptReportUFormulaSet;
import jet.report.gmap.JetRptGMarker;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyFormulaClass;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.server.api.ServerInfo;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;

public class JEngineInitializer implements EngineInitializer, RecordLocation {

    protected JetRptReport rptReport;
    protected JetUUniverse universe;
    protected ReportViewCenter rptViewCenter;
    ServerInfo serverInfo;

    /**
     * <p>method name: blMainColumn</p>
     * <p>description:Get real column for JetRptCTAggInfo when it is exported from business layer
     * but not the referenced measure in business layer.
     * </p>
     */
    private final String blMainColumn(JetObject obj, String column, ContainerInfo info,
            boolean onTheFly, String pt, boolean withRefFormulaGrp)
        throws UserException {
        if( column==null || column.trim().length()==0 ) {
            return column;
        }
        //remove the flag @_@ if exists
        int index = column.indexOf("@_@");
        // The test is index > 0, not >= 0, so a name that begins with the flag is kept whole.
        // Stripping the old suffix first lets an already decorated name be processed again without
        // stacking suffixes. Only one flag is removed: "#_#" is not checked once "@_@" is found.
        if (index > 0) {
            column = column.substring(0, index);
        } else {
            //remove the flag #_# if exists
            index = column.indexOf("#_#");
            if (index > 0) {
                column = column.substring(0, index);
            }
        }
        // if no object, just return
        if (obj == null || !(obj instanceof JetRptObject)) {
            if (!info.mappingFlds.contains(column)) {
                info.mappingFlds.addElement(column);
            }
            //initialize cube info
            if (info.isCubeAble()) {
                if (pt != null) {
                    if (!((obj instanceof JetRptCTHdDBField) &&
                           pt.endsWith("ColumnName")) &&
                         !((obj instanceof JetRptCTAggInfo) &&
                           pt.endsWith("RelativeField"))
                       ) {
                    // if not valid cube information then set false
                    info.setCubeAble(false);
                    }
                } else {
                    info.setCubeAble(false);
                }
            }
            return column;
        }
        // get corresponding resource entity
        JetUResourceEntity resource = null;
        boolean isMeasure = false;
        boolean isOnTheFly = false;
        boolean isCategoryGroup = false;
        Object tmpObj = getResourceEntity(info, column, onTheFly);
        if (tmpObj instanceof BLNode) {
            BLNode node = (BLNode) tmpObj;
            int type = node.getElementType();
            // 5: measure
            if (type == 5) {
                //if it is a crosstab aggregate info
                if (obj instanceof JetRptCTAggInfo) {
                    // A crosstab aggregate is retargeted to the measure's referenced mapping name,
                    // upper-cased, so later lookups and the decorated name use that name instead
                    // of the measure's own.
                    column = ((MeasureInfo) node).getRefMappingName().toUpperCase();
                    tmpObj = getResourceEntity(info, column, false);
                    // A crosstab aggregate whose measure maps to a name not found in the universe
                    // and starting with "FY_" is looked up as an on-the-fly formula. Its
                    // underlying JetUFormula is then used as the resource.
                    if (tmpObj == null && column.startsWith("FY_")) {
                        isOnTheFly = true;
                        tmpObj = getOnTheFlyFormulaByMappingName(info, column);
                        if (tmpObj instanceof JetRptFlyFormula) {
                            tmpObj = ((JetRptFlyFormula) tmpObj).getJetUFormula();
                        }
                    }

                    //set agg_info's basedfield to the new name
                    setRuntimeColumnName((JetRptCTAggInfo)obj, column);

                    //set aggfunc is possibly changed
                    String aggFunction = ((MeasureInfo) node).getAggFunction();
                    // The aggregate function is replaced only when the aggregate already has one
                    // and it differs from the measure's. A null aggFunc is left null.
                    if ( ((JetRptCTAggInfo)obj).aggFunc != null && !((JetRptCTAggInfo)obj).aggFunc.get().equals(aggFunction))
                        ((JetRptCTAggInfo)obj).aggFunc.set(aggFunction);
                }
                //handle measure
                else {
                    isMeasure = true;
                    if (tmpObj instanceof JetRptFlyMeasure) {
                        isOnTheFly = true;
                    }
                    isCategoryGroup = categoryGroupInfo((MeasureInfo)node, universe, info);
                }
            }
            //handle dimension and detail
            else if (type == 7 ||
                       type == 4) {
                if (tmpObj instanceof JetRptFlyFormula) {
                    column = ((JetRptFlyFormula) tmpObj).getMappingName().toUpperCase();
                    tmpObj = ((JetRptFlyFormula) tmpObj).getJetUFormula();
                    isOnTheFly = true;
                } else {
                    column = ((DataElementInfo) node).getRefMappingName().toUpperCase();
                    tmpObj = getResourceEntity(info, column, false);
                }
                //set agg_info's basedfield to the new name
                if (obj instanceof JetRptCTAggInfo)
                    setRuntimeColumnName((JetRptCTAggInfo)obj, column);
            }
        }
        if (tmpObj instanceof JetUResourceEntity) {
            resource = (JetUResourceEntity) tmpObj;
        }

        // only handle  UFormula or "regular" summary
        if (resource instanceof JetUFormula ||
                resource instanceof JetUFmlQueryField ||
                isMeasure) {
            // check if it is a dynamic summary
            boolean isDynamicSummary = ReportTools.isUseDynamicSummary((JetUFormulaInterface) resource) ||
                    isMeasure;

            // check if it is a page header or footer
            int     location = -1;
            // Charts are excluded so that their section comes from getSectionByObject rather than
            // from the page header or footer location.
            if (obj instanceof JRObjectTemplate && !(obj instanceof JetRptChartPlatform)) {
                JRObjectTemplate objTemp = (JRObjectTemplate) obj;
                location = objTemp.location.intValue();
            }

            // If dynamicSummary, the correct section need to be found
            JetRptSection headerSec = null, footerSec = null;
            if (info.container instanceof JetRptSectionObject) {
                JetRptPagePanel page = ((JetRptSectionObject) info.container).getPage();
                Vector vecSec = page.getHeaders();
                if (vecSec.size() > 0){
                    headerSec = (JetRptSection) vecSec.firstElement();
                }
                vecSec = page.getFooters();
                if (vecSec.size() > 0)
                    footerSec = (JetRptSection) vecSec.firstElement();
            }
            // determine the section of which the node is in
            JetRptSection sec = null;
            // Location 1 takes the first page header section and 2 the first page footer section.
            // Both are null unless the container is a section object. Every other location walks
            // up the parents from the object.
            switch (location) {
                case 1:
                    sec = headerSec;
                    break;
                case 2:
                    sec = footerSec;
                    break;
                default:
                    sec = getSectionByObject(obj);
            }
            String instName = "";
            if (isDynamicSummary) {
                if (sec != null)
                    instName = ((JetObject) sec.getParent()).getInstName();
                else
                    instName = obj.getInstName();
                // Example: column "sum_x" whose section's parent is named "Group1" becomes
                // "SUM_X@_@GROUP1". This decorated name is the key in htDynamicSummary and in
                // every later table.
                column = column + "@_@" +
                             instName.toUpperCase();
                column = column.toUpperCase();
                if (info.htDynamicSummary == null)
                    info.htDynamicSummary = new Hashtable();
                info.htDynamicSummary.put(column, tmpObj);
                // mark up the category group measures for dynamic summary
                if (isCategoryGroup)
                    info.addEnhanceMeasure(column);
            }
            else if (withRefFormulaGrp) {
                if (sec != null)
                    instName = ((JetObject) sec.getParent()).getInstName();
                else
                    instName = obj.getInstName();
                // Same decoration with "#_#". findFormulaEntity looks these keys up in the
                // reference dynamic summary table.
                column = column + "#_#" +
                             instName.toUpperCase();
                column = column.toUpperCase();
                info.addRefDynamicSummaryFormula(column, (JetUFormula)resource);
            }

            // Get the data container of object.
            JetRptDataContainer container = null;
            if (obj instanceof JetRptDataContainer) {
                container = (JetRptDataContainer)obj;
            } else {
                container = ObjectLogicFactory.getDataContainerLogic()
                        .getDataContainer((JetRptObject)obj, true);
            }
            // An area is not the actual container; take its data container.
            if (container instanceof JetRptArea) {
                container = ObjectLogicFactory.getDataContainerLogic().getDataContainer(container, true);
            }
            if ((resource instanceof JetUSummary || isMeasure) &&
                obj instanceof JetRptChartPlatform) {
                JetRptChartPlatform chartPl = (JetRptChartPlatform)obj;
                ChartDefinition def = chartPl.getChartDefinition();
                String y2 = def.getSeries();
                String x = def.getCategory();
                // Number of break container levels to go down from the section: 0, 1 or 2.
                int     noChild = 0;
                if (isDynamicSummary) {
                    if (resource instanceof JetUSummary) {
                        String g = ((JetUSummary)resource).getGroupByFld();
                        // Integer.parseInt also throws NumberFormatException for a null group-by
                        // value, so a missing value is reported with the same "not integer" error.
                        try{
                            //group by value is the number of breaker to go up, 0 is this breaker, 1 is parent, 2 is ancestor;
                            int intG = Integer.parseInt(g);
                            if (intG < 0 ){
                                // go up the step of dynamic summary is not correct.
                                throw new UserException(225029,
                                    new String[]{column, "To go up the step of dynamic summary can not be used in chart."},
                                    null);
                            } else {
                                // Group-by values above 2 are clamped to 2, so "5" behaves like
                                // "2". Negative values were rejected just above, so the absolute
                                // value never changes anything here.
                                noChild = Math.abs(intG);
                                if (noChild > 2){
                                    noChild = 2;
                                }
                            }

                        } catch(NumberFormatException ex){
                            throw new UserException(225029,
                                new String[]{column, " Group by value error. It is not integer value for dynamic summary."},
                                null);
                        }

                    }
                } else if (chartPl.level.get()) {
                    // Chart has level in.
                    noChild = 0;
                } else if (def.isDetail() || y2 != null || x == null) {
                    // detail chart or not a group on X.
                    noChild = 2;
                } else {
                    // a chart with group on X
                    noChild = 1;
                }
                String aChartContainerInstName = info.container.getInstName();
                // When the chart is itself this info's container, there is no section to bind to.
                // The formula is attached to the innermost group of the group chain, and nothing
                // is stored if the chain is empty.
                if (aChartContainerInstName.equals(chartPl.getInstName())){
                    GroupStructionInfo gp = info.getGroupInfo();
                    if (gp != null) {
                        while((gp != null) && (gp.getChild() != null)) {
                            gp = gp.getChild();
                        }
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, gp);
                    }

                } else {
                    JetRptBreakContainer breaker = null;
                    // Nothing is descended when noChild is 0, when no section was found, or for a
                    // detail chart. In those cases the formula stays on sec as found.
                    if ((noChild != 0) && (sec != null) && !(def.isDetail())) {
                        // Find the break container holding the section.
                        JetObject par = (JetObject) sec.getParent();
                        if (par instanceof JetRptBreakContainer) {
                            breaker = (JetRptBreakContainer)par;
                        } else if (par instanceof JetRptSectionObject) {
                            // A section directly under a section object has no group breaker, so
                            // the page is used as the starting break container.
                            breaker = ((JetRptSectionObject)par).getPage();
                        }
                    }
                    // Descend from the section's break container. With noChild 1 take the first
                    // header of the next level. With noChild 2 go down up to two levels and keep
                    // the last header found. A null level or a parallel group panel stops the
                    // descent, and sec then stays at the deepest section reached. Example: a
                    // section directly in the page with noChild 2 ends at the first header of the
                    // second nested group.
                    if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                        breaker = breaker.nextBreakContainer();
                        if (noChild == 1) {
                            if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                                Vector v = breaker.getHeaders();
                                if ((v != null) && (v.size() > 0)) {
                                    sec = (JetRptSection)v.elementAt(0);
                                }
                            }
                        } else {
                            // Go down up to two levels.
                            if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                                Vector v = breaker.getHeaders();
                                if ((v != null) && (v.size() > 0)) {
                                    sec = (JetRptSection)v.elementAt(0);
                                }
                                breaker = breaker.nextBreakContainer();
                            }
                            if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                                Vector v = breaker.getHeaders();
                                if ((v != null) && (v.size() > 0)) {
                                    sec = (JetRptSection)v.elementAt(0);
                                }
                            }
                        }
                    }
                    if (sec != null) {
                        addFormulaSection(column, sec, info);
                    }
                }
            }
            else if ((((resource instanceof JetUSummary || isMeasure) &&
                    container instanceof JetRptMap))) {
                // summary or measureinfo
                if (info.container.getInstName().equals(container.getInstName())) {
                    GroupStructionInfo gp = info.getGroupInfo();
                    if (gp != null) {
                        while((gp != null) && (gp.getChild() != null)) {
                            gp = gp.getChild();
                        }
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, gp);
                    }

                // related to other maps
                } else {
                    if (sec != null) {
                        addFormulaSection(column, sec, info);
                    } else {
                        //Well.. Can not be added in any section
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, info.getContainer());
                    }
                }

            }  else {
                if (sec != null) {
                    addFormulaSection(column, sec, info);
                } else {
                    // A map marker with no section gets its own break container entry instead of
                    // being left without a section.
                    if (obj instanceof JetRptGMarker) {
                        //if it is used for google map marker, add specical breaker.
                        addFormulaBreakContainer(column, (JetRptGMarker)obj, info);
                    }else {
                        //Well.. Can not be added in any section
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, info.getContainer());
                    }

                }
            }
        }

        // Mapping fields are de-duplicated, and the name stored is the final, possibly decorated
        // one.
        if (!info.mappingFlds.contains(column)) {
            info.mappingFlds.addElement(column);
        }
        //initialize cube info
        if (info.isCubeAble()) {
            // Cube use stays possible only while every mapped field is a crosstab header column
            // name or a crosstab aggregate relative field. Once it is false, nothing here sets it
            // back.
            if (pt != null) {
                if (!((obj instanceof JetRptCTHdDBField) &&
                     pt.endsWith("ColumnName")) &&
                   !((obj instanceof JetRptCTAggInfo) &&
                     pt.endsWith("RelativeField"))
                   ) {
                    // if not valid cube information then set false
                    info.setCubeAble(false);
                }
            } else {
                info.setCubeAble(false);
            }
        }
        return column;
    }

    protected String getRuntimeColumnName(String mappingName, JetUFormulaInterface uFml,
            String sourceSecondId) {
        String ret = mappingName;
        // sourceSecondId must be non-null whenever the formula uses dynamic summary. Example:
        // "Total" with id "g1" gives "TOTAL@_@G1". Otherwise the name is returned unchanged,
        // including its case.
        if (uFml != null && ReportTools.isUseDynamicSummary(uFml)) {
            mappingName += "@_@" + sourceSecondId.toUpperCase();
            ret = mappingName.toUpperCase();
        }
        return ret;
    }

    /**
     * <p>method name: setRuntimeColumnName</p>
     * <p>description:set the changed column name to the runtimeColumnName of the object. </p>
     */
    protected synchronized void setRuntimeColumnName(Object obj, String runtimeColumnName) {
        String curName = "";
        if (obj instanceof JetRptDBField) {
            curName = ((JetRptDBField)obj).runtimeColumnName.get();
            // Names are compared ignoring case, so a change that differs only in case is not
            // written.
            if (!curName.equalsIgnoreCase(runtimeColumnName)) {
                ((JetRptDBField)obj).runtimeColumnName.set(runtimeColumnName);
            }
        } else if (obj instanceof JetProperty) {
            ((JetProperty)obj).setRuntimeChangeBy(runtimeColumnName);
        } else if (obj instanceof JetRptCTAggInfo) {
            curName = ((JetRptCTAggInfo)obj).getBasedField();
            if (!curName.equalsIgnoreCase(runtimeColumnName)) {
                ((JetRptCTAggInfo)obj).setBasedField(runtimeColumnName);
            }
        }
    }

    /**
     * <p>method name: getSectionByObject</p>
     * <p>description: return the section which the object is in.</p>
     */
    protected JetRptSection getSectionByObject(JetObject obj) {
        JetRptSection sec = null;
        JetObject par = obj;
        boolean isInherit = true;
        // The walk starts at obj itself and stops at a section, a break container or a column. It
        // also stops early at a non-section data container that does not really inherit data. In
        // that case none of the branches below match and null is returned.
        while (par != null &&
                    !(par instanceof JetRptSection) &&
                    !(par instanceof JetRptBreakContainer) &&
                    !(par instanceof JetRptColumn) &&
                    isInherit) {
            par = (JetObject) par.getParent();
            if (par instanceof JetRptDataContainer &&
                    !(par instanceof JetRptSection) &&
                    !ReportTools.isRealDataInherit((JetRptDataContainer)par)) {
                isInherit = false;
                break;
            }
        }
        if (par != null) {
            if (par instanceof JetRptSection) {
                sec = (JetRptSection)par;
            } else if (par instanceof JetRptBreakContainer) {
                // An object directly under a break container belongs to that container's first
                // header section, or to no section if there are no headers.
                Vector v = ((JetRptBreakContainer)par).getHeaders();
                if ((v != null) && (v.size() > 0)) {
                    sec = (JetRptSection)v.elementAt(0);
                }
            } else if (par instanceof JetRptColumn) {
                // Objects inside a column deliberately get no section.
                sec = null;
            }
        }
        return sec;
    }

    /**
     * <p>method name: getContainerByObject</p>
     * <p>description: return the datacontainer which the object is in.</p>
     */
    protected JetRptDataContainer getContainerByObject(JetObject obj) {
        JetRptDataContainer container = null;
        boolean isInherit = true;
        JetObject par = obj;
        // Finds the nearest data container that is not a section, starting with obj itself. The
        // result is passed through getfitDataContainerNode.
        while (par != null) {
            if (par instanceof JetRptDataContainer && !(par instanceof JetRptSection)) {
                break;
            }
            par = (JetObject) par.getParent();
        }
        if (par != null) {
            container = getfitDataContainerNode((JetRptDataContainer)par, false);
        }
        return container;
    }

    /**
     * <p>method name: addFormulaSection()</p>
     * <p>description: add fmlName to the formula-to-section table.</p>
     */
    private final void addFormulaSection(String fmlName, JetRptSection sec, ContainerInfo info) {
        // A value here is either a single section or, after the second add, a Vector of all
        // sections added for that name. Duplicates are not removed, so readers must handle both
        // shapes.
        Object obj = info.formulaToSection.get(fmlName);
        if (obj == null) {
            info.formulaToSection.put(fmlName, sec);
        } else {
            Vector v = null;
            if (!(obj instanceof Vector)) {
                v = new Vector();
                info.formulaToSection.put(fmlName, v);
                v.addElement(obj);
            } else {
                v = (Vector)obj;
            }
            v.addElement(sec);
        }
    }

    /**
     * <p>method name: addFormulaBreakContainer()</p>
     * <p>description: add flmName to breakContainer table.</p>
     *
     */
    private final void addFormulaBreakContainer(String fmlName, JetRptBreakContainer breakContainer,
            ContainerInfo info) {
        Hashtable formulaToBreakContainer = info.getFormulaToBreakContainer();
        if (null == formulaToBreakContainer) {
            formulaToBreakContainer = new Hashtable();
            info.setFormulaToBreakContainer(formulaToBreakContainer);
        }

        // Same single-value-or-Vector layout as the formula-to-section table. The table itself is
        // created on first use.
        Object obj = formulaToBreakContainer.get(fmlName);
        if (obj == null) {
            formulaToBreakContainer.put(fmlName, breakContainer);
        } else {
            Vector v = null;
            if (!(obj instanceof Vector)) {
                v = new Vector();
                formulaToBreakContainer.put(fmlName, v);
                v.addElement(obj);
            } else {
                v = (Vector)obj;
            }
            v.addElement(breakContainer);
        }
    }

    protected Object getResourceEntity(ContainerInfo info, String resName) {
        return getResourceEntity(info, resName, false);
    }

    protected Object getResourceEntity(ContainerInfo info, String resName, boolean withOnTheFlyFormula) {
        Object obj = null;
        // Lookup order: the universe (skipped for an unknown dataset), then the cached report
        // formulas by upper-cased name, then a case-insensitive scan of the report formula set,
        // and on-the-fly BL nodes only when asked for.
        if (info.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            obj = ReportTools.getResourceEntity(universe, info.dataSourceName, info.uQueryName,
                    resName, info.getBLName(), withOnTheFlyFormula);
        }
        //maybe this resource is a report formula
        if (obj == null) {
            Object o = info.rptUFmls.get(resName.toUpperCase());
            if (o != null) {
                obj = o;
            } else {
                //search the reportUFormulaSet
                JetRptReportUFormulaSet formulaSet = rptReport.getUFormulaSet(info.dataSourceName);
                if (formulaSet != null) {
                    Vector vtUFmls = formulaSet.getChildren();
                    for (int i = 0; i < vtUFmls.size(); i++) {
                        Object ufml = vtUFmls.get(i);
                        if (ufml instanceof JetUFormula
                            && ((JetUFormula) ufml).getResourceName().equalsIgnoreCase(resName)) {
                            // Cached under the upper-cased name, so the next lookup hits the cache
                            // at the start of this branch.
                            info.rptUFmls.put(((JetUFormula) ufml).getResourceName().toUpperCase(), ufml);
                            obj = ufml;
                            break;
                        }
                    }
                }
            }
        }
        if (obj == null && withOnTheFlyFormula) {
            obj = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic()
                    .getBLNodeByBLQualifyName(getScope(rptReport, universe, info), resName);
        }
        return obj;
    }

    protected JetRptFlyFormula getOnTheFlyFormulaByMappingName(
            ContainerInfo info,
            String fmlMappingName) {
        return ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic()
                .getOnTheFlyFormulaByMappingName(getScope(rptReport, universe, info), fmlMappingName);
    }

    /**
     * get Formula by fmlName.
     * @params info ContainerInfo
     * @params fmlName formula's InstName
     */
    private Object findFormulaEntity(ContainerInfo info, String fmlName) {
        Object obj = null;
        if (info.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            obj = ReportTools.getResourceEntity(universe, info.dataSourceName, info.uQueryName,
                    fmlName, info.getBLName(), false);
        }
        if (obj == null) {
            // Keys in rptUFmls are stored upper-cased, so fmlName must already be upper-case to
            // match here. The report formula set is not scanned in this method.
            obj = info.rptUFmls.get(fmlName);
        }
        if (obj == null) {
            JetRptFlyFormula flyFormula = getOnTheFlyFormulaByMappingName(info, fmlName);
            if (null != flyFormula) {
                obj = flyFormula.getJetUFormula();
            } else {
                // The reference dynamic summary table is keyed by the "#_#" decorated names built
                // in blMainColumn.
                if (info.getRefDynamicSummaryFormula() != null) {
                    obj = info.getRefDynamicSummaryFormula().get(fmlName);
                }
            }
        }
        return obj;
    }

    protected String[] getAllDataContainerNodes() {
        return rptViewCenter.getAllDataContainerNames();
    }

    protected JetRptDataContainer[] getAllDataContainerInCenter() {
        String[]    names = getAllDataContainerNodes();
        // The array always has one slot per name. Slots for names the view center does not hold,
        // or has no info for, stay null, so callers must skip nulls. Null names give an empty
        // array.
        JetRptDataContainer[] cts = new JetRptDataContainer[(names == null ? 0 : names.length)];
        for (int i = 0; i < cts.length; i++) {
            String str = names[i];
            if (rptViewCenter.containDataContainer(str)){
                if (rptViewCenter.getContainerInfo(str) != null){
                    cts[i] = rptViewCenter.getContainerInfo(str).container;
                }
            }
        }
        return cts;
    }


    /**
     * Load java formula.
     * @param universeName name of the data source
     * @return JavaFormula
     * @throws JRScheduleException
     */
    protected JavaFormula loadJavaFormula(String universeName) throws JRScheduleException {
        long begin = 0;
        // Start time is taken only when trace level 5 is on, which is also the only case where the
        // elapsed time is logged.
        if (JRLog.isTrace(5)) {
            begin = System.currentTimeMillis();
        }
        JavaFormula javafml= null;
        Throwable cause = null;
        try {
            javafml = universe.loadJavaFormula(universeName);
        } catch (GenerateFormulasCodeException e) {
            cause = e;
        } catch (ReadFailureException e) {
            cause = e;
        } catch (ClassNotFoundException e) {
            cause = e;
        } catch (FileNotFoundException e) {
            cause = e;
        } catch (IOException e) {
            cause = e;
        } catch (InstantiationException e) {
            cause = e;
        } catch (IllegalAccessException e) {
            cause = e;
        } catch (LoadJavaFormulaException e){
            cause = e;
        }catch (Throwable t) {
            cause = t;
        } finally {
            // Throwing from finally covers both a failed load and a load that returned null
            // without an exception. In the second case the cause is null.
            if (javafml == null) {
                throw new JRScheduleException(225010,
                        new String[] {universeName}, cause);
            }
        }

        if (JRLog.isTrace(5)) {
            String pkgName = name();
            long end = System.currentTimeMillis();
            JRLog.trace(5,
                    pkgName + ", rptEngine load JavaFormula for dataSource: " + universeName +
                    ", [ELAPSED]: " + new Long(end - begin).toString()+ " ms.");
        }

        return javafml;
    }

    protected Class loadOnTheFlyJavaFormulaClass(Scope scope) throws JRScheduleException {
        long begin = 0;
        if (JRLog.isTrace(5)) {
            begin = System.currentTimeMillis();
        }
        Class result = null;
        JetRptFlyFormulaClass clazzInfo = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic()
                .getJetRptFlyFormulaClass(scope);
        Throwable cause = null;
        // With no stored class for the scope, null is returned without an error. A stored class
        // that fails to load raises an error naming the scope.
        if (clazzInfo != null) {
            try {
                result = DynamicClassManager.getInstance().bytesToClass(
                        clazzInfo.getClassName(), clazzInfo.getClassBytes());
            } catch (Throwable t) {
                cause = t;
            } finally {
                if (result == null) {
                    String scopeInfo = scope.toString();
                    throw new JRScheduleException(225030,
                            new String[] {scopeInfo}, cause);
                }
            }
        }

        if (JRLog.isTrace(5)) {
            String pkgName = name();
            long end = System.currentTimeMillis();
            JRLog.trace(5, pkgName
                    + ", rptEngine get JavaFormula for on the fly formula: dataSourceName = "
                    + scope.getDataSourceName() + ", uQueryName = " + scope.getQueryName()
                    + ", blName = " + scope.getRCName() + ", [ELAPSED]: "
                    + new Long(end - begin).toString() + " ms.");
        }
        return result;
    }

}
