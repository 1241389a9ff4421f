/*
 * Turns report templates into runtime result objects for one record, so that a report's data
 * stream can be built template by template. The central createJRObjectResult reads the template's
 * object type and picks how to build the result. Some types come from the engine's recycler and
 * are bound to their template; others go to specialised creators (sub-reports, cross tabs, field
 * creators, section panel creators, user-defined objects). Suppression and column-level security
 * checks against the engine's denied-field list can return null so that the object is dropped.
 * Container templates call back into createJRObjectResult for each child. Every path shares the
 * engine, its communicator's dirty-group bookkeeping and the layout manager's ExecuteEnv.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.toolkit.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupEnd;
import jet.datastream.DSArea;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSChartPlatformChild;
import jet.datastream.DSColumn;
import jet.datastream.DSContainable;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGroup;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSNavigateControl;
import jet.datastream.DSParameterField;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.datastream.DSSlider;
import jet.datastream.DSTOC;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptColumn;
import jet.report.JetRptControl;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFilterControl;
import jet.report.JetRptForm;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptParamForm;
import jet.report.JetRptParameterField;
import jet.report.JetRptQueryFloat;
import jet.report.JetRptRefParameterField;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportHeaderPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemField;
import jet.report.JetRptTOC;
import jet.report.JetRptTable;
import jet.report.JetRptTextField;
import jet.report.JetRptTextObject;
import jet.report.OnScreenFilter;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartPlatform;
import jet.report.navigation.JetRptNavigation;
import jet.report.navigation.JetRptNavigationItem;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.rptengine.creator.CreatorFactory;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.FormCreator;
import jet.rptengine.creator.JFieldCreator;
import jet.rptengine.creator.ParagraphCreator;
import jet.rptengine.creator.SimpleComponentCreator;
import jet.rptengine.creator.TOCNodeCreator;
import jet.rptengine.layoutManager.JSectionObjectFLM;
import jet.rptengine.layoutManager.JSectionObjectHorizonFLM;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.udo.ChartInterface;
import jet.udo.JRObjectRender;
import jet.udo.JRObjectResultCreator;
import jet.udo.JRObjectResultCreatorExt;
import jet.udo.UDODesc;
import jet.udo.UDOManager;
import jet.udos.JHyperLinkTmpl;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;

/**
 * Every method here is static. Callers use the class as a dispatcher and never need an instance.
 */
public class JRObjectResultCreater {

    static final Object CheckQualifyValueNames = new Object();

    /**
     * Shortest overload. It passes no layout manager, the index Integer.MIN_VALUE, no restriction
     * vector, and turns on the suppressed-if-no-records check. Branches that call mgr.getEnv()
     * (field, section, chart and form cases) need a caller that supplies a manager through a
     * longer overload.
     */
    public final static JRObjectResult createJRObjectResult(JReportEngine engine, JRObjectTemplate jrot, JRecord record,
            DSContainable holder) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        return createJRObjectResult(engine, jrot, record, holder, null, Integer.MIN_VALUE, null, true);
    }

    /**
     * Same defaults as the shortest overload, but with a layout manager. Most template types need
     * the manager's ExecuteEnv to obtain their creators.
     */
    public final static JRObjectResult createJRObjectResult(JReportEngine engine, JRObjectTemplate jrot, JRecord record,
            DSContainable holder, LayoutManager mgr) throws UserException, DSException, JRStopEngineException,
            JRScheduleException {
        return createJRObjectResult(engine, jrot, record, holder, mgr, Integer.MIN_VALUE, null, true);
    }

    /**
     * Lets the caller turn off the suppressed-if-no-records check. The flag only reaches
     * SectionPanelCreator.init in the section cases of the full overload.
     */
    public final static JRObjectResult createJRObjectResult(JReportEngine engine, JRObjectTemplate jrot, JRecord record,
            DSContainable holder, LayoutManager mgr, boolean checkSuppressedIfNoRecords) throws UserException,
            DSException, JRStopEngineException, JRScheduleException {
        return createJRObjectResult(engine, jrot, record, holder, mgr, Integer.MIN_VALUE, null,
                checkSuppressedIfNoRecords);
    }

    /**
     * Supplies the index that field creators receive in createJRObjectResult and
     * createMapAreaLabel. The other overloads pass Integer.MIN_VALUE.
     */
    public final static JRObjectResult createJRObjectResult(JReportEngine engine, JRObjectTemplate jrot, JRecord record,
            DSContainable holder, LayoutManager mgr, int index) throws UserException, DSException,
            JRStopEngineException, JRScheduleException {
        return createJRObjectResult(engine, jrot, record, holder, mgr, index, null, true);
    }

    /**
     * The restriction vector is only read in the table case. Its first element replaces the
     * engine's denied-field list and its last element is a Boolean that replaces the column-level
     * security flag.
     */
    public final static JRObjectResult createJRObjectResult(JReportEngine engine, JRObjectTemplate jrot, JRecord record,
            DSContainable holder, LayoutManager mgr, int index, Vector restriction) throws UserException, DSException,
            JRStopEngineException, JRScheduleException {
        return createJRObjectResult(engine, jrot, record, holder, mgr, index, restriction, true);

    }// createJRObjectResult()

    /**
     * Full overload that all the others forward to. It returns null when the template is
     * suppressed, denied by column-level security, or of a type the switch does not build.
     * Otherwise it returns the built result, with its template index, parent, TOC node and final
     * suppression check already applied after the switch.
     */
    public final static JRObjectResult createJRObjectResult(JReportEngine engine, JRObjectTemplate jrot, JRecord record,
            DSContainable holder, LayoutManager mgr, int index, Vector restriction, boolean checkSuppressedIfNoRecords)
            throws UserException, DSException, JRStopEngineException, JRScheduleException {
        JRObjectResult obj = null;
        String fieldname = null;
        String rptName = null;
        JetUResourceEntity col = null;
        JetRptFormula formula = null;
        // Column-level security flag, read once per call. It gates the denied-field checks in the
        // cross tab, chart, field, map-area and hyperlink branches.
        boolean doCLS = engine.getDoCLS();
        TOCNode tocNode = null;
        String tocName = null;
        boolean tocAnchor = false;
        int type = jrot.getObjectType();
        // Early exit before anything is built. It fires when the manager's env is in the no-record
        // state, the template's static suppressedIfNoRecords value is true, and the type lacks the
        // 0x200 bit. For example, type 33 gives 33 & 0x200 = 0, which is not 512, so it is
        // dropped. Type 515 (0x203) gives 512, so it is not dropped here and reaches its section
        // creator, which receives checkSuppressedIfNoRecords.
        if (mgr != null && mgr.getEnv().isNoRecord() && jrot.suppressedIfNoRecords.get() && (type & 0x200) != 512) {
            return null;
        }
        //		check for property suppressed
        if ((jrot.getObjectType() & 0x200) == 0 && !jrot.suppressed.isChangeByOther()
                && jrot.suppressed.get())
            return null;
        // Dispatches on the exact type value. Types not listed go to the default branch, which
        // only builds something when the 0x1000 bit is set. Every other unlisted type leaves obj
        // null, so the method returns null.
        switch (type) {
        // Casts the template to JetRptSubReport and hands the whole job to JSubReportCreater,
        // including the holder and manager.
        case 33:
            obj = new JSubReportCreater().createSubReport(engine, (JetRptSubReport) jrot, record, mgr, holder);
            break;
        // These types need nothing but a recycled object bound to its template. All per-record
        // evaluation happens later through property lookups on the result.
        case 16:
        case 18:
        case 19:
        case 20:
        case 22:
        case 23:
        case 65541:
            obj = engine.getRecycler().recycleADSObject(type);
            bindTemplate(obj, jrot);
            break;
        // The communicator chooses the creater for this text object, so different text templates
        // can be built by different ObjectCreater implementations.
        case 36:
            ObjectCreater oc = engine.communicator.getTextObjCreater((JetRptTextObject) jrot);
            obj = oc.createJRObjectResult(engine, (JetRptTextObject) jrot, record, holder, mgr);
            break;
        // The result of this case is later cast to DSPicture, so the recycler must return a
        // DSPicture for this type.
        case 128:
            obj = engine.getRecycler().recycleADSObject(type);
            bindTemplate(obj, jrot);
            // Runs only when PictureName is bound to another object rather than set statically.
            // Its upper-cased name is then either a formula name or a column name, depending on
            // the parent's type.
            if (jrot.getPropertyByName("PictureName").isChangeByOther()) {
                String value = jrot.getPropertyByName("PictureName").getObject().toString().toUpperCase();
                // A parent that is not a JRObjectTemplate gives type1 = 0. Every mask test below
                // then fails and the name is treated as a record column.
                int type1 = jrot.getParent() instanceof JRObjectTemplate
                        ? ((JRObjectTemplate) jrot.getParent()).getObjectType() : 0;
                // Parent types matching one of these masked patterns get the name registered as a
                // formula in the env. For example, 519 & 0x207 = 519 matches the first test, and
                // 515 & 0x203 = 515 matches the second.
                if (((type1 & 0x207) == 519)
                        || ((type1 & 0x203) == 515)
                        || ((type1 & 0x206) == 518)
                        || ((type1 & 0xa01) == 2561)
                        || ((type1 & 0xa02) == 2562)
                        || ((type1 & 0xa04) == 2564)) {
                    mgr.getEnv().addFormulaName(value);
                } else {
                    // For other parents, the record cell under the upper-cased name supplies the
                    // picture name registered in the env. The cell must exist because toString is
                    // called on it.
                    Object o = record.getCell(value);
                    mgr.getEnv().addPicName(o.toString());
                }
            }
            /*
             * TOCAnchor,AnchorDispValue
             * */
            if (jrot.getPropertyByName("TOCAnchor").isChangeByOther()) {
                // TOCAnchor is bound, so its value is evaluated for this record. A TOC node is
                // only created when it evaluates to true, and it gets its display text from
                // AnchorDispValue when that is bound too.
                JetBoolean propGet = (JetBoolean) obj.getPropertyByName("TOCAnchor", record);
                tocAnchor = propGet.get();
                if (tocAnchor) {
                    tocNode = new TOCNode();
                    tocNode.setTocAnchor(tocAnchor);
                    if (jrot.getPropertyByName("AnchorDispValue").isChangeByOther()) {
                        JetString propGetT = (JetString) obj.getPropertyByName("AnchorDispValue", record);
                        tocName = propGetT.get();
                        tocNode.setNodeDisplayValue(tocName);
                    }
                }
            } else {
                tocName = "";
                // TOCAnchor is static here, so TOCNodeCreator builds the node from the template
                // and may return null. The display value is only overridden when the node exists
                // and AnchorDispValue is bound.
                tocNode = TOCNodeCreator.creatorTocNode(jrot);
                if (jrot.getPropertyByName("AnchorDispValue").isChangeByOther() && tocNode != null)
                    tocNode.setNodeDisplayValue(((JetString) obj.getPropertyByName("AnchorDispValue", record)).get());
            }

            /*
             * get x,y,width;height Property
             * */
            if (jrot.getPropertyByName("X").isChangeByOther()) {
                ((DSPicture) obj).setX((Integer) obj.getPropertyByName("X", record).getObject());
            }
            // Each geometry property (X, Y, Width, Height) overrides the template value only when
            // bound. Calling getPropertyByName with the record evaluates the binding for this row,
            // and the result is unboxed as an Integer.
            if (jrot.getPropertyByName("Y").isChangeByOther()) {
                ((DSPicture) obj).setY((Integer) obj.getPropertyByName("Y", record).getObject());
            }
            if (jrot.getPropertyByName("Width").isChangeByOther()) {
                ((DSPicture) obj).setWidth((Integer) obj.getPropertyByName("Width", record).getObject());
            }
            if (jrot.getPropertyByName("Height").isChangeByOther()) {
                ((DSPicture) obj).setHeight((Integer) obj.getPropertyByName("Height", record).getObject());
            }
            // Links are not resolved in pipe mode. Templates that are not linkable keep no link.
            if (jrot.isLinkable() && !engine.isPipe()) {
                try {
                    // Only a JetLink property whose value is a SubReportLinks is handled. Any
                    // other property type leaves the picture without a link.
                    JetProperty lp = jrot.getLinkProperty();
                    if (lp != null && lp instanceof JetLink) {
                        SubReportLinks link = (SubReportLinks) ((JetLink) lp).getValue();

                        // A non-report link becomes a URL link built by the communicator. An empty
                        // or null URL value sets nothing.
                        if (!((JetLink) lp).linkReport()) {
                            String urlValue = link.urlValue;
                            if (urlValue != null && urlValue.length() > 0) {
                                obj.setLink(-1, -1, ((JCommunicator) engine.getCommunicator()).setLinkedInfo(
                                        (JetLink) lp, record, engine));
                            }
                        } else {
                            // This break leaves the switch, so no report link is set. The common
                            // post-processing after the switch (template index, parent, TOC node,
                            // suppression) still runs.
                            if (link.rptName == null || link.rptName.length() == 0 || engine.isDHTML)
                                break;
                            // Only the first element returned by parseRptName is kept. It is
                            // remembered so that a failure below can be recorded against that
                            // report name.
                            rptName = JetRptField.parseRptName(((JetLink) lp).getReportName())[0];
                            // Single-element out-parameter. getLinkedReport fills param[0], and
                            // setLink receives it as its third argument.
                            int[] param = new int[1];
                            obj.setLink(((JCommunicator) engine.getCommunicator()).getLinkedReport(jrot, record,
                                    engine, param), -1, param[0]);
                        }
                    }

                } catch (JRStopEngineException e) {
                    // Stop-engine and interrupted exceptions must reach the caller, so they are
                    // rethrown. Only other exceptions are swallowed, and the picture is kept
                    // without a link.
                    throw e;
                } catch (JRInterruptedException e) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", e);
                    }
                    throw e;
                } catch (Exception e) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, e);
                    }
                    // A failing linked report is added to the communicator's error sub-report list
                    // only once. The listener therefore gets at most one noteError per report
                    // name, not one per record.
                    if (rptName != null
                            && !((JCommunicator) engine.getCommunicator()).getErrSubReport().contains(rptName)) {
                        ((JCommunicator) engine.getCommunicator()).getErrSubReport().add(rptName);
                        if (mgr != null && mgr.getEnv().getRptListener() != null)
                            mgr.getEnv().getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
                    }
                }
            }
            break;
        case 16386:
            // Columns are built fresh, not recycled. Their width may be replaced by a runtime
            // width computed for the enclosing table.
            obj = new DSColumn();
            bindTemplate(obj, jrot);
            int width = -1;
            JetRptTable rptTable = (JetRptTable) jrot.getParent();
            // Runtime column info is keyed by the table's hashCode wrapped in an Integer. infos[0]
            // holds field names and infos[1] holds widths at the same positions, so each
            // referenced runtime column name must appear in infos[0].
            Vector infos[] = (Vector[]) engine.getColsInRptTable().get(new Integer(rptTable.hashCode()));
            if (infos != null && infos[0].size() > 0) { // vfields, vwidths
                JetRptColumn rptcol = (JetRptColumn) jrot;
                JetObject refers[] = rptcol.refers.get();
                // Walks every referenced object. When several references are DB fields, the width
                // of the last one wins.
                for (int i = 0; i < refers.length; i++) {
                    JetObject refer = refers[i];
                    if (refer instanceof JetRptDBField) {
                        JetRptDBField dbf = (JetRptDBField) refer;
                        fieldname = dbf.runtimeColumnName.get();
                        width = ((Integer) infos[1].elementAt(infos[0].indexOf(fieldname))).intValue();
                    }
                }
            }

            // -1 means no runtime width was found, so the template's own width stays.
            if (width != -1)
                ((DSColumn) obj).setWidth(width);
            break;
        case 34:
            // Under column-level security, a deny-all engine, or any denied DB field or
            // aggregation field among the cross tab's children, drops the whole cross tab rather
            // than just the affected cells.
            if (doCLS) {
                if (engine.getIsDenyAll())
                    return null;
                final JetRptCTCrossTab ctTab = (JetRptCTCrossTab) jrot;
                final Vector cols = ctTab.getChildren();
                for (int ii = 0; ii < cols.size(); ii++) {
                    final JetObject joo = (JetObject) cols.elementAt(ii);
                    // DB field and aggregation
                    if (joo instanceof JetRptDBField) {
                        final String colName = ((JetRptDBField) joo).runtimeColumnName.get();
                        if (engine.getDeniedFlds().contains(colName))
                            return null;
                    } else if (joo instanceof JetRptCTAggInfo) {
                        final String fldName = ((JetRptCTAggInfo) joo).field.get();
                        if (engine.getDeniedFlds().contains(fldName))
                            return null;
                    }
                }
            }
            // The communicator supplies the creator for this template. It must be a
            // JCrossTabCreater, and it builds the result from the template and the record only.
            final JCrossTabCreater jtc = (JCrossTabCreater) (engine.communicator.getObjectCreater(jrot));
            obj = jtc.createJRObjectResult(engine, (JetRptCTCrossTab) jrot, record);
            break;
        case 69:
        case 70:
        case 72:
        case 74:
        case 75:
            obj = engine.getRecycler().recycleADSObject(type);
            bindTemplate(obj, jrot);
            // In pipe mode the object is marked dirty, and the current group's group-by name is
            // recorded in the communicator's dirty info. A current group must exist in that mode.
            if (engine.isPipe()) {
                obj.setDirty(true);
                engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
            }
            break;
        case 71:
            final JetRptChartPlatform jrcp = (JetRptChartPlatform) jrot;
            // Mapping names are upper-cased before the lookup, so the denied-field list is
            // compared in upper case. One denied mapping drops the whole chart.
            if (doCLS) {
                if (engine.getIsDenyAll())
                    return null;
                final String[] mappingNames = jrcp.getMappingNames();
                for (int i = 0; i < mappingNames.length; i++) {
                    final String name = mappingNames[i].toUpperCase();
                    if (engine.getDeniedFlds().contains(name))
                        return null;
                }
            }
            final DSChartPlatform dscp = (DSChartPlatform) engine.getRecycler().recycleADSObject(type);
            bindTemplate(dscp, jrot);
            // The category/series display name is copied from the template before the RunTimeTools
            // checks. Those checks then run against the engine parameters and the template's chart
            // definition.
            dscp.setCategoryAndSeriesDisplayName(jrcp.getCategoryAndSeriesDisplayName());
            final Vector chartComponents = jrcp.getChildren();
            final int chartCompSize = chartComponents.size();
            RunTimeTools.checkCategoryAndSeries(engine.getParameters(), dscp);
            RunTimeTools.CheckQualifyValueNames(((JetRptChartPlatform) dscp.getTemplate()).getChartDefinition(), dscp);
            // True when the engine can get a query for the chart itself. Only then is a separate
            // group fetched below.
            boolean isSubReport = engine.canGetQueryForSelf(jrcp);
            JRecord parent_record = null;
            JRecord own_preRecord = null;
            Group currentGroup = engine.getCurrentGroup();
            JParallelDbBuffer jParallelData = null;
            // Parallel mode is read from the current group's parallel buffer. A missing group or
            // buffer means non-parallel, which opens the on-demand branch below.
            if (currentGroup != null) {
                jParallelData = currentGroup.getParaDbBuffer();
            }
            boolean isParaMode = false;
            if (jParallelData != null) {
                isParaMode = jParallelData.getRecordModel().isParallel();
            }
            // A chart with its own query repeats the security check against the chart-specific
            // denied list, because its fields come from a different query than the enclosing
            // report's.
            if (isSubReport) {
                if (engine.getDoCLS(jrcp)) {
                    final Vector denyList = engine.getDeniedFlds(jrcp);
                    final String[] mappingNames = jrcp.getMappingNames();
                    for (int i = 0; i < mappingNames.length; i++) {
                        final String name = mappingNames[i].toUpperCase();
                        if (denyList.contains(name))
                            return null;
                    }
                }
                // Only the first JetRptSubLink child is used. It is initialised with the current
                // record so that the chart's query is linked to this row.
                JSubLinkContainer subLinkContainer = null;
                for (int n = 0; n < chartCompSize; n++) {
                    Object obj1 = chartComponents.get(n);
                    if (obj1 instanceof JetRptSubLink) {
                        JetRptSubLink subLink = (JetRptSubLink) obj1;
                        subLinkContainer = new JSubLinkContainer(jrcp);
                        subLinkContainer.initialSubLinks(engine, subLink, record);
                        break;
                    }
                }
                // The final argument is true when there is no sub link. A null group means no
                // data, so the chart is traced at level 5 and dropped.
                final Group ctGroup = engine.fetch(jrcp, false, subLinkContainer, false, subLinkContainer == null);
                if (ctGroup == null) {
                    if (JRLog.isTrace(5)) {
                        JRLog.trace(5, 5300062, new Object[] { jrcp });
                    }
                    return null;
                }
                // The data loader is reset before makechartdata fills it from the fetched group.
                dscp.getDataLoader().init();
                RunTimeTools.makechartdata(ctGroup, dscp);
                final JDbBufferCursor bufferCursor = ctGroup.getDbBuffer();
                // A record is created on the group's buffer, placed on the first available row and
                // refreshed. Chart formulas are then initialised against it, and own_preRecord is
                // the record the component values are read from.
                parent_record = bufferCursor.createRecord();
                ctGroup.peekFirstAvailRecord(parent_record);
                parent_record.refresh(false);
                own_preRecord = RunTimeTools.initFormulas(ctGroup, parent_record, engine, jrcp);
                final ArrayList names = RunTimeTools.parseComponentProperty(jrcp, mgr.getEnv());
                // Names that checkParameterName accepts as parameters are skipped. Every other
                // name adds its cell from own_preRecord as a component-level value.
                for (int i = 0; i < names.size(); i++) {
                    final String name = (String) names.get(i);
                    if (RunTimeTools.checkParameterName(engine, name)) {
                        continue;
                    }
                    dscp.addCompLevelValue(name, own_preRecord.getCell(name));
                }
            } else if (engine.isDhtmlOnDemand() && !isParaMode) {

                final Group ctGroup = engine.getCurrentGroup();

                dscp.setOnDemandAndInherit(true);
                dscp.getDataLoader().init();
                RunTimeTools.makechartdata(ctGroup, dscp);
                JDbBufferCursor bufferCursor = ctGroup.getDbBuffer();
                JParallelDbBuffer pDbBuffer = null;
                // When the group has no plain buffer, the first buffer of its parallel buffer is
                // used. A DSException here is only logged.
                if (bufferCursor == null) {
                    pDbBuffer = ctGroup.getParaDbBuffer();
                    try {
                        bufferCursor = pDbBuffer.getBuffers()[0];
                    } catch (DSException e) {
                        if (JRLog.isError(2)) {
                            JRLog.error(2, e);
                        }
                    }
                }
                parent_record = bufferCursor.createRecord();
                ctGroup.peekFirstAvailRecord(parent_record);
                parent_record.refresh(false);
                own_preRecord = RunTimeTools.initFormulas(ctGroup, parent_record, engine, jrcp);

                final ArrayList names = RunTimeTools.parseComponentProperty(jrcp, mgr.getEnv());
                for (int i = 0; i < names.size(); i++) {
                    final String name = (String) names.get(i);
                    if (RunTimeTools.checkParameterName(engine, name)) {
                        continue;
                    }
                    dscp.addCompLevelValue(name, own_preRecord.getCell(name));
                }
            }
            JRLog.indent("new DSChartPlatform");
            JRLog.deIndent("return DSChartPlatform");

            // Each child that is a template becomes a DSChartPlatformChild bound to it. Other
            // children, such as sub links, are skipped.
            for (int i = 0; i < chartCompSize; i++) {
                final Object obj1 = chartComponents.elementAt(i);

                if (obj1 instanceof JRObjectTemplate) {
                    final DSChartPlatformChild dspc = new DSChartPlatformChild();
                    final JRObjectTemplate jrot1 = (JRObjectTemplate) obj1;
                    bindTemplate(dspc, jrot1);
                    // Own-query charts also collect the component values named by each child's
                    // properties. Unlike the loop above, these names are not filtered by
                    // checkParameterName.
                    if (isSubReport) {
                        ArrayList names = RunTimeTools.parseComponentProperty(jrot1, mgr.getEnv());
                        for (int n = 0; n < names.size(); n++) {
                            String a_name = (String) names.get(n);
                            dscp.addCompLevelValue(a_name, own_preRecord.getCell(a_name));
                        }
                    }

                    if (engine.isPipe()) {
                        dspc.setDirty(true);
                    }
                    dscp.add(dspc);
                }
            }

            obj = dscp;
            // The chart platform is marked dirty in pipe mode and the current group is recorded,
            // the same way as the plain chart types above.
            if (engine.isPipe()) {
                obj.setDirty(true);
                engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
            }
            // Same TOC anchor handling as the picture case: a bound TOCAnchor is evaluated per
            // record, and a static one goes through TOCNodeCreator.
            if (jrot.getPropertyByName("TOCAnchor").isChangeByOther()) {
                JetBoolean propGet = (JetBoolean) obj.getPropertyByName("TOCAnchor", record);
                tocAnchor = propGet.get();
                if (tocAnchor) {
                    tocNode = new TOCNode();
                    tocNode.setTocAnchor(tocAnchor);
                    if (jrot.getPropertyByName("AnchorDispValue").isChangeByOther()) {
                        JetString propGetT = (JetString) obj.getPropertyByName("AnchorDispValue", record);
                        tocName = propGetT.get();
                        tocNode.setNodeDisplayValue(tocName);
                    }
                }
            } else {
                tocName = "";
                tocNode = TOCNodeCreator.creatorTocNode(jrot);
                if (jrot.getPropertyByName("AnchorDispValue").isChangeByOther() && tocNode != null)
                    tocNode.setNodeDisplayValue(((JetString) obj.getPropertyByName("AnchorDispValue", record)).get());
            }
            break;
        case 257:
        case 261:
        case 265:
        case 393473:
            // Which name is checked depends on the template class. Parameter fields and reference
            // parameter fields use their param name. Text fields are checked only when their text
            // is bound, using the bound name.
            if (doCLS) {
                if (jrot instanceof JetRptParameterField) {
                    if (engine.getIsDenyAll())
                        return null;
                    final JetRptParameterField pf = ((JetRptParameterField) jrot);
                    final String fname = pf.param.get();
                    if (fname != null && engine.getDeniedFlds().contains(fname))
                        return null;
                } else if (jrot instanceof JetRptRefParameterField) {
                    if (engine.getIsDenyAll())
                        return null;
                    final JetRptRefParameterField refpf = ((JetRptRefParameterField) jrot);
                    final String fname = refpf.param.get();
                    if (fname != null && engine.getDeniedFlds().contains(fname))
                        return null;
                } else if (jrot instanceof JetRptTextField) {
                    final JetRptTextField tf = ((JetRptTextField) jrot);
                    if (tf.text.isChangeByOther()) {
                        if (engine.getIsDenyAll())
                            return null;
                        final String text = tf.text.getObject().toString();
                        if (text != null && engine.getDeniedFlds().contains(text))
                            return null;
                    }
                }
            }
            
            // Order matters here. In a JSectionObjectFLM whose getBEmpty() is 1, the creator is
            // switched to no-buffer mode and the env prepares formula value storage before the
            // result exists. prepareFormulaValue then runs after creation with the new result and
            // the record.
            final JFieldCreator fc = (JFieldCreator) CreatorFactory.getCreator(jrot, mgr.getEnv());
            if ((mgr instanceof JSectionObjectFLM) && ((JSectionObjectFLM) mgr).getBEmpty() == 1) {
              fc.setNoBuffer(true);
              fc.env.initialFormulaValueStorage(fc, mgr);
            }
            obj = fc.createJRObjectResult(engine, record, index);
            if (fc.getNoBuffer()) {
              fc.env.prepareFormulaValue(fc, (JRVisiableResult) obj, record);
            }
            // The field creator decides whether this field anchors a TOC node. The node is
            // attached after the switch.
            tocNode = fc.getTOCNode();
            break;
        case 258:
        case 264:
        case 266:
            if (doCLS) {
                if (engine.getIsDenyAll())
                    return null;
                // DB fields are denied by their runtime column name.
                final String name = ((JetRptDBField) jrot).runtimeColumnName.get();
                if (engine.getDeniedFlds().contains(name))
                    return null;
            }
            final JFieldCreator dbCreator = (JFieldCreator) CreatorFactory.getCreator(jrot, mgr.getEnv());
            if ((mgr instanceof JSectionObjectFLM) && ((JSectionObjectFLM) mgr).getBEmpty() == 1) {
              dbCreator.setNoBuffer(true);
              dbCreator.env.initialFormulaValueStorage(dbCreator, mgr);
            }
            obj = dbCreator.createJRObjectResult(engine, record, index);
            if (dbCreator.getNoBuffer()) {
              dbCreator.env.prepareFormulaValue(dbCreator, (JRVisiableResult) obj, record);
            }
            tocNode = dbCreator.getTOCNode();
            // In pipe mode, the universe resource behind the column decides whether the current
            // group must be marked dirty.
            if (jrot instanceof JetRptDBField && engine.isPipe()) {
                // this code to check the dirty flag according to the formula property
                fieldname = ((JetRptDBField) jrot).runtimeColumnName.toUnitString();
                col = null;
                final DataSet ds = ReportTools.getDataSet(jrot);
                // Only query datasets are resolved through the universe. For any other dataset col
                // stays null and no dirty info is added.
                if (ds instanceof JetRptQueryDataSet) {
                    final JetRptQueryDataSet qds = (JetRptQueryDataSet) ds;
                    final String dsname = qds.getDsName();
                    final String query = qds.getQueryName();
                    col = engine.universe.getResourceByName(dsname, query, fieldname);
                }

                if (col instanceof JetUFormula) {
                    formula = ((JetUFormula) col).createNewJetRptFmlInstance();
                    // Sum formulas mark the group dirty when the field sits in a detail panel. In
                    // a group header, group footer or report header panel they do so only when the
                    // formula is not global. A non-sum formula does so only when its info is
                    // group-by.
                    if (formula.isSumFormula()) {
                        final JetContainable parent = jrot.getParent();
                        if (parent instanceof JetRptDetailPanel) {
                            engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
                        } else if (!formula.isGlobal()
                                && (parent instanceof JetRptGroupHeaderPanel
                                        || parent instanceof JetRptGroupFooterPanel || parent instanceof JetRptReportHeaderPanel)) {
                            engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
                        }
                    } else {
                        if (formula.formulainfo.isGroupby) {
                            engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
                        }
                    }
                }
            }
            break;
        case 260:
            if (doCLS) {
                JetRptSystemField systemField = (JetRptSystemField) jrot;
                // group by field
                if (systemField.getFieldType() == 9) {
                    if (engine.getIsDenyAll())
                        return null;
                    if (engine.getDeniedFlds().contains(engine.getCurrentGroup().getGroupByName()))
                        return null;
                }
            }
            final JFieldCreator fcs = (JFieldCreator) CreatorFactory.getCreator(jrot, mgr.getEnv());
            if ((mgr instanceof JSectionObjectFLM) && ((JSectionObjectFLM) mgr).getBEmpty() == 1) {
              fcs.setNoBuffer(true);
              fcs.env.initialFormulaValueStorage(fcs, mgr);
            }
            obj = fcs.createJRObjectResult(engine, record, index);

            if (fcs.getNoBuffer()) {
              fcs.env.prepareFormulaValue(fcs, (JRVisiableResult) obj, record);
            }

            // should set dirty to true in pipe, according to the property value
            final boolean useInPipe = jrot.getPropertyByName("FieldType").toString().equals("TotalGroupNumber")
                    || jrot.getPropertyByName("FieldType").toString().equals("TotalPageNumber")
                    || jrot.getPropertyByName("FieldType").toString().equals("PageNofM");
            // These system fields (TotalGroupNumber, TotalPageNumber, PageNofM) are marked dirty
            // in pipe mode.
            if (engine.isPipe() && useInPipe) {
                obj.setDirty(true);
            }

            tocNode = fcs.getTOCNode();
            break;
        case 65537:
        case 65538:
        case 65539:
            // Control templates are built by createControlResult. It sets the template but not the
            // template index, which the post-processing below sets.
            obj = createControlResult(engine, (JetRptControl) jrot, record, holder, mgr);
            break;
        case 65540:
            obj = createFilterControl(engine, (JetRptFilterControl) jrot, record, holder, mgr);
            break;
        // The container result gets the index of the form that holds it, when one is found.
        case 262183:
            obj = setFormIndex((JRVisiableResult) createMultiValueContainer(engine, (JetRptMultiValueContainer) jrot,
                    record, holder, mgr), jrot, mgr.getEnv());
            break;
        case 262184:
            obj = createParameterForm(engine, (JetRptParamForm) jrot, record, holder, mgr);
            break;
        case 262185:
            obj = createNavigateControl(engine, (JetRptNavigation) jrot, record, holder, mgr);
            break;
        case 65542:
            obj = createSlider(engine, jrot, record, holder, mgr);
            break;
        case 393513:
            // Same security rules as the plain field case, except that reference parameter fields
            // are not checked here.
            if (doCLS) {
                if (jrot instanceof JetRptParameterField) {
                    if (engine.getIsDenyAll())
                        return null;
                    final JetRptParameterField pf = ((JetRptParameterField) jrot);
                    final String fname = pf.param.get();
                    if (fname != null && engine.getDeniedFlds().contains(fname))
                        return null;
                } else if (jrot instanceof JetRptTextField) {
                    final JetRptTextField tf = ((JetRptTextField) jrot);
                    if (tf.text.isChangeByOther()) {
                        if (engine.getIsDenyAll())
                            return null;
                        final String text = tf.text.getObject().toString();
                        if (text != null && engine.getDeniedFlds().contains(text))
                            return null;
                    }
                }
            }
            final JFieldCreator fc4 = (JFieldCreator) CreatorFactory.getCreator(jrot, mgr.getEnv());
            if ((mgr instanceof JSectionObjectFLM) && ((JSectionObjectFLM) mgr).getBEmpty() == 1) {
              fc4.setNoBuffer(true);
              fc4.env.initialFormulaValueStorage(fc4, mgr);
            }
            // The holder must be a DSArea. Its width and name are passed to createMapAreaLabel.
            obj = fc4.createMapAreaLabel(engine, record, index, ((DSArea) (holder)).getWidth(), ((DSArea) (holder)).getName());
            if (fc4.getNoBuffer()) {
              fc4.env.prepareFormulaValue(fc4, (JRVisiableResult) obj, record);
            }            
            tocNode = fc4.getTOCNode();
            break;
        case 393514:
            if (doCLS) {
                if (engine.getIsDenyAll())
                    return null;
                final String name = ((JetRptDBField) jrot).runtimeColumnName.get();
                if (engine.getDeniedFlds().contains(name))
                    return null;
            }
            final JFieldCreator fc5 = (JFieldCreator) CreatorFactory.getCreator(jrot, mgr.getEnv());
            if ((mgr instanceof JSectionObjectFLM) && ((JSectionObjectFLM) mgr).getBEmpty() == 1) {
              fc5.setNoBuffer(true);
              fc5.env.initialFormulaValueStorage(fc5, mgr);
            }
            // The holder must be a DSArea as well; its width is the extra argument to the DB field
            // creator.
            obj = fc5.createJRObjectResult(engine, record, index, ((DSArea) holder).getWidth());
            if (fc5.getNoBuffer()) {
              fc5.env.prepareFormulaValue(fc5, (JRVisiableResult) obj, record);
            }           
            tocNode = fc5.getTOCNode();
            // Same pipe-mode dirty logic as the plain DB field case, based on the universe formula
            // behind the column.
            if (jrot instanceof JetRptDBField && engine.isPipe()) {
                // this code to check the dirty flag according to the formula property
                fieldname = ((JetRptDBField) jrot).runtimeColumnName.toUnitString();
                col = null;
                final DataSet ds = ReportTools.getDataSet(jrot);
                if (ds instanceof JetRptQueryDataSet) {
                    final JetRptQueryDataSet qds = (JetRptQueryDataSet) ds;
                    final String dsname = qds.getDsName();
                    final String query = qds.getQueryName();
                    col = engine.universe.getResourceByName(dsname, query, fieldname);
                }

                if (col instanceof JetUFormula) {
                    formula = ((JetUFormula) col).createNewJetRptFmlInstance();
                    if (formula.isSumFormula()) {
                        final JetContainable parent = jrot.getParent();
                        if (parent instanceof JetRptDetailPanel) {
                            engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
                        } else if (!formula.isGlobal()
                                && (parent instanceof JetRptGroupHeaderPanel
                                        || parent instanceof JetRptGroupFooterPanel || parent instanceof JetRptReportHeaderPanel)) {
                            engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
                        }
                    } else {
                        if (formula.formulainfo.isGroupby) {
                            engine.communicator.addDirtyInfo(engine.getCurrentGroup().getGroupByName());
                        }
                    }
                }
            }
            break;
        case 16385:
            final DSTable dstable = new DSTable();
            bindTemplate(dstable, jrot);
            // Only JetRptColumn children become columns. The table result is assigned to obj once
            // all columns are added.
            final Vector children = ((JetContainable) jrot).getChildren();
            for (int k = 0; k < children.size(); k++) {
                final Object o = children.elementAt(k);
                if (o instanceof JetRptColumn) {
                    JetRptColumn jrcol = (JetRptColumn) o;
                    boolean isDeny = false;
                    // A restriction vector replaces both the denied list (first element) and the
                    // column-level security flag (last element, a Boolean). Sub-report tables can
                    // then be checked against their own rules.
                    Vector deniedFlds = (restriction != null) ? (Vector) (restriction.firstElement()) : engine
                            .getDeniedFlds();
                    boolean doCLS1 = (restriction != null) ? ((Boolean) (restriction.lastElement())).booleanValue()
                            : doCLS;

                    if (doCLS1) {
                        // A column is denied as soon as one referenced DB field is denied.
                        final JetObject refers[] = jrcol.refers.get();
                        for (int i = 0; i < refers.length; i++) {
                            final JetObject refer = refers[i];
                            if (refer instanceof JetRptDBField) {
                                final JetRptDBField dbf = (JetRptDBField) refer;
                                fieldname = dbf.runtimeColumnName.get();
                                if (deniedFlds.contains(fieldname)) {
                                    isDeny = true;
                                    break;
                                }
                            }
                        }

                        // Net effect: the column is denied when a field is denied or the engine
                        // denies all fields.
                        if (!isDeny && !engine.getIsDenyAll()) {
                            isDeny = false;
                        } else {
                            isDeny = true;
                        }
                    }

                    // A bound suppressed property names a record column that must hold a DbBit,
                    // read under its upper-cased name. Otherwise the static flag or the security
                    // denial skips the column.
                    if (jrcol.suppressed.isChangeByOther()) {
                        DbBit jb = (DbBit) record.getCell(jrcol.suppressed.getObject().toString().toUpperCase());
                        if (jb.get())
                            continue;
                    } else if (jrcol.suppressed.get() || isDeny)
                        continue;       

                    // With a field-to-X map, a column is skipped only when its referenced objects
                    // map to -1. Each reference must have an entry. For example, refers [a, b]
                    // with a→-1 and b→3: a sets isSkip, then b clears it and breaks, so the column
                    // is kept. An empty refers array also keeps it.
                    if (engine.fldToX != null) {
                        boolean isSkip = false;
                        final Hashtable fldToX = engine.fldToX;
                        final JetObject refers[] = jrcol.refers.get();
                        if (refers != null) {
                            for (JetObject refer : refers) {
                                if (!fldToX.get(refer).equals(new Integer(-1))) {
                                    isSkip = false;
                                    break;
                                } else
                                    isSkip = true;
                            }
                        }
                        if (isSkip)
                            continue;
                    }

                    // Each kept column goes through the column case above, which may set a runtime
                    // width, and is appended to the table.
                    final DSColumn dsColumn = (DSColumn) (createJRObjectResult(engine, jrcol, record, (DSTable) obj,
                            mgr));
                    dstable.add(dsColumn);
                }

            }

            obj = dstable;
            break;
        case 513:
        case 514:
        case 515:
        case 516:
        case 517:
        case 518:
        case 519:
        case 2561:
        case 2562:
        case 2563:
        case 2564:
            // Section panels are built by the SectionPanelCreator from the factory. It receives
            // the type and the suppressed-if-no-records flag and produces the JDSSection.
            final SectionPanelCreator spc = (SectionPanelCreator) CreatorFactory.getCreator(jrot, mgr.getEnv());
            spc.init(engine, record, holder, mgr, type, checkSuppressedIfNoRecords);
            final JDSSection jds = spc.getResult();
            // Group value, full group value and group level are only filled for the section flow
            // layout managers, and only when there is a current group.
            if (mgr instanceof JSectionObjectFLM || mgr instanceof JSectionObjectHorizonFLM) {
                if (engine.getCurrentGroup() != null) {
                    final Group cg = engine.getCurrentGroup();
                    jds.groupValue = cg.getGroupName();

                    // full group value, prefixed by the names of the parent groups
                    DbValue fullGroupNameValue;
                    // A null or non-DbChar group name becomes a new empty DbChar. It takes the
                    // name's encoding when the column description gives one, so the concatenated
                    // text keeps the right encoding.
                    if (cg.getGroupName() == null || !(cg.getGroupName() instanceof DbChar)) {
                        fullGroupNameValue = new DbChar("");

                        if (cg.getGroupName() != null && cg.getGroupName().getColDesc() != null
                                && cg.getGroupName().getColDesc().getEncodingName() != null) {
                            final DbColDesc tmpColDesc = new DbColDesc(null, 12, 0, 0, 2);
                            tmpColDesc.setEncodingName(cg.getGroupName().getColDesc().getEncodingName());
                            fullGroupNameValue.setColDesc(tmpColDesc);

                        }
                    } else {
                        // A DbChar name is cloned, so setValue below changes the copy and not the
                        // group's own value.
                        fullGroupNameValue = (DbValue) cg.getGroupName().clone();
                    }

                    // tmpGpLevel counts the ancestors of the current group. Only type 515 also
                    // builds an underscore-joined name path.
                    int tmpGpLevel = 0;
                    Group tmpGroup = cg.getParent();
                    String tmpGroupStr = null;
                    if (cg.getGroupName() == null) {
                        tmpGroupStr = "NULL";
                    } else {
                        tmpGroupStr = cg.getGroupName().toString();
                    }
                    while (tmpGroup != null) {
                        tmpGpLevel++;

                        // Each ancestor's name, or "NULL" when it has none, is put in front of the
                        // path. With parents East and a top group with no name above NY, the path
                        // becomes "NULL_East_NY".
                        if (type == 515) {
                            if (tmpGroup.getGroupName() == null) {
                                tmpGroupStr = "NULL" + "_" + tmpGroupStr;
                            } else {
                                tmpGroupStr = tmpGroup.getGroupName().toString() + "_" + tmpGroupStr;
                            }
                        }

                        tmpGroup = tmpGroup.getParent();
                    }
                    if (type == 515) {
                        // Drops the first five characters of the path. In the example above,
                        // "NULL_East_NY" becomes "East_NY".
                        fullGroupNameValue.setValue(tmpGroupStr.substring(5));
                        jds.fullGroupValue = fullGroupNameValue;
                    }

                    // Type 519 counts one level deeper. A current group with two ancestors gives
                    // level 3 for 519 and level 2 for the other section types.
                    if (jrot.getObjectType() == 519) {
                        jds.groupLevel = tmpGpLevel + 1;
                    } else {
                        jds.groupLevel = tmpGpLevel;
                    }
                }
            }
            obj = jds;
            break;
        case 1048577:
            // Forms return straight away. They skip the common post-processing, so no TOC node is
            // attached and no final suppression check runs.
            final FormCreator formCreator = CreatorFactory.getFormCreator(mgr.getEnv());
            obj = formCreator.getNewDSForm((JetRptForm) jrot);
            bindTemplate(obj, (JetRptForm) jrot);
            if (null != holder)
                obj.setParent(holder);
            return obj;

        case 1048578:
            obj = engine.getRecycler().recycleADSObject(type);
            bindTemplate(obj, jrot);
            break;
        default:
            try {
                // Only types with the 0x1000 bit are built here. Any other unmatched type leaves
                // obj null.
                if ((type & 0x1000) != 0) {
                    // Check denied fields by udos
                    if (doCLS && jrot instanceof JHyperLinkTmpl) {
                        JHyperLinkTmpl udo = (JHyperLinkTmpl) jrot;
                        if (udo.displayValue.isChangeByOther()) {
                            String name = udo.displayValue.getChangeByObjectName().toUpperCase().trim();
                            if (name.length() > 0) {
                                if (engine.getIsDenyAll())
                                    return null;
                                if (engine.getDeniedFlds().contains(name))
                                    return null;
                            }
                        }
                    }

                    // The object's descriptor names a creator class, which DynamicClassManager
                    // loads and reflection instantiates. A missing descriptor or class fails
                    // inside the try and lands in the catch blocks below.
                    UDODesc desc = UDOManager.getUDO(jrot.getUDOName());
                    Class resultCreatorClass = DynamicClassManager.getInstance().getClass(
                            desc.getJRObjectResultCreator());
                    JRObjectResultCreator jroCreator = (JRObjectResultCreator) resultCreatorClass.newInstance();
                    // The template's UDOResultName and UDORenderName properties are set from the
                    // descriptor before the result is created.
                    jrot.nameToProperty("UDOResultName").set(desc.getResultObject());
                    jrot.nameToProperty("UDORenderName").set(desc.getRenderObject());
                    // Extended creators also receive the engine. Plain creators see only the
                    // template and the record.
                    if (jroCreator instanceof JRObjectResultCreatorExt) {
                        obj = ((JRObjectResultCreatorExt) jroCreator).createJRObjectResult(jrot, record, engine);
                    } else {
                        obj = jroCreator.createJRObjectResult(jrot, record);
                    }
                    bindTemplate(obj, jrot);

                    if (obj != null && holder != null)
                        obj.setParent(holder);
                    // A result that implements ChartInterface gets its data through
                    // UDOChartTransfer before any layout.
                    if (obj instanceof ChartInterface) {
                        UDOChartTransfer chartTransfer = new UDOChartTransfer();
                        chartTransfer.transportData(engine, (ChartInterface) obj);
                    }

                    // Creates an obj whose result is of DSContainer type. Begins:
                    if (obj instanceof DSContainer) {
                        // Results that are containers get one child result per child template,
                        // built recursively with this result as the holder.
                        addChildResults(engine, (JetContainable) jrot, record, (DSContainer) obj, mgr);
                    }
                    // Creates an obj whose result is of DSContainer type. Ends.


                    if (jrot.isGetPreferredSizeFromRender() && obj instanceof JRVisiableResult) {
                        // The render object is created only to measure the result. It gets the
                        // result's bounds and is laid out when it is a Container, and its
                        // preferred size is read. Layout errors other than interruptions are only
                        // logged.
                        UDODesc desc2 = UDOManager.getUDO(jrot.getUDOName());
                        Class render_object_class = DynamicClassManager.getInstance().getClass(desc2.getRenderObject());
                        final JRObjectRender jror = (JRObjectRender) (render_object_class.newInstance());
                        jrot.nameToProperty("UDORenderName").set(desc2.getRenderObject());
                        ((Component) jror).setBounds(((JRVisiableResult) obj).getBounds());
                        try {
                            if (jror instanceof Container) {
                                ((Container) jror).doLayout();
                            }
                        } catch (JRInterruptedException e) {
                            if (JRLog.isError(2)) {
                                JRLog.error(2, "get JRInterruptedException ", e);
                            }
                            throw e;
                        } catch (Exception e) {
                            if (JRLog.isError(2)) {
                                JRLog.error(2, e);
                            }
                        }
                        // The result only grows. A preferred size wider or taller than the
                        // template is converted from pixels to units, and a smaller one changes
                        // nothing.
                        Dimension dim = jror.getPreferredSize();
                        if (dim.width > jrot.width.get()) {
                            ((JRVisiableResult) obj).setWidth(Unit.convertPixelToUnit(dim.width));
                        }
                        if (dim.height > jrot.height.get()) {
                            ((JRVisiableResult) obj).setHeight(Unit.convertPixelToUnit(dim.height));
                        }
                    }
                }
            } catch (JRStopEngineException e) {
                // Stop-engine and interruption exceptions propagate. Any other failure is logged,
                // and obj stays as far as it got, possibly null.
                throw e;
            } catch (JRInterruptedException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, "get JRInterruptedException ", e);
                }
                throw e;
            } catch (Exception e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, e);
                }
                // Only schedule, user and data-source exceptions are reported to the env's
                // listener. Other failures are just logged.
                if (mgr != null && mgr.getEnv().getRptListener() != null
                        && (e instanceof JRScheduleException || e instanceof UserException || e instanceof DSException)) {
                    mgr.getEnv().getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
                }
            }
        }
        // Post-processing for every branch that breaks out of the switch. The result gets its
        // template index and parent, and any TOC node is attached.
        if (obj != null) {
            // Set object index for all obj
            obj.setTemplateIndex((short) jrot.getTemplateIndex());
            if (null != holder)
                obj.setParent(holder);
            // The node gets its properties from the result, the communicator's current page number
            // and the record. It is attached under the manager's current node when there is one.
            if (tocNode != null) {
                TOCNodeCreator.setTOCNodeProperties(obj, engine.communicator.getCurPageNum(), tocNode, record);
                if (mgr != null && mgr.currentNode != null)
                    mgr.currentNode.add(tocNode);

            }
            // Final suppression is evaluated on the result for this record, so bound Suppressed
            // and SuppressedIfNoRecords properties apply here. Types with the 0x200 bit and
            // columns (16386) are exempt. For example, 258 & 0x200 = 0, so it is checked, while
            // 513 & 0x200 = 512, so it is not.
            if ((type & 0x200) == 0
                    && type != 16386
                    && (((JetBoolean) obj.getPropertyByName("Suppressed", record)).get()
                    || (mgr != null && mgr.getEnv().isNoRecord() && ((JetBoolean) obj.getPropertyByName("SuppressedIfNoRecords",
                            record)).get()))) {
                return null;
            }

        }

        return obj;
    }// createJRObjectResult()

    /**
     * Finds the form index for a multi-value container. A template already registered with the
     * form creator uses its own index. Otherwise the form it belongs to is looked up, the template
     * is registered under it, and the form's index is used. When neither is found, the index stays
     * -1 and the container is left unchanged.
     */
    private static JRVisiableResult setFormIndex(JRVisiableResult visiableResult, JRObjectTemplate jrot, ExecuteEnv env) {
        int formIndex = -1;
        DSMultiValueContainer dsValue = (DSMultiValueContainer) visiableResult;
        final FormCreator formCreator = CreatorFactory.getFormCreator(env);
        if (formCreator.isContainRpt(jrot)) {
            formIndex = formCreator.getDSFormIndex(jrot);
        } else {
            JetRptForm mrForm = ObjectLogicFactory.getFormLogic().getObjectBelongFrom(jrot);
            if (mrForm != null) {
                formCreator.addRpt(jrot, mrForm);
                formIndex = formCreator.getDSFormIndex(mrForm);
            }
        }
        if (formIndex != -1) {
            dsValue.setFormIndex(formIndex);
        }
        return dsValue;
    }

    /**
     * Builds a multi-value container (value/text pairs) from its child fields. It collects values
     * from the group tree or buffer, parameter selections and text fields. Duplicates are skipped,
     * and an "All" entry found anywhere is moved to the front.
     */
    private static DSMultiValueContainer createMultiValueContainer(JReportEngine engine,
            JetRptMultiValueContainer jrot, JRecord record, DSContainable holder, LayoutManager mgr)
            throws UserException, DSException, JRStopEngineException, JRScheduleException {

        DSMultiValueContainer dsValue = (DSMultiValueContainer) engine.getRecycler().recycleADSObject(
                jrot.getObjectType());
        bindTemplate(dsValue, jrot);

        Vector children = jrot.getChildren();

        String str_value = null;
        String str_text = null;

        // Get x,y,width,height property
        if (jrot.getPropertyByName("X").isChangeByOther()) {
            dsValue.setX((Integer) dsValue.getPropertyByName("X", record).getObject());
        }
        // Bound geometry properties are evaluated against the record and override the template's
        // position and size, as for pictures.
        if (jrot.getPropertyByName("Y").isChangeByOther()) {
            dsValue.setY((Integer) dsValue.getPropertyByName("Y", record).getObject());
        }
        if (jrot.getPropertyByName("Width").isChangeByOther()) {
            dsValue.setWidth((Integer) dsValue.getPropertyByName("Width", record).getObject());
        }
        if (jrot.getPropertyByName("Height").isChangeByOther()) {
            dsValue.setHeight((Integer) dsValue.getPropertyByName("Height", record).getObject());
        }

        // When inherit is on and the container sits inside a section, values come from walking the
        // group tree. Otherwise every row of the group's buffer is scanned.
        boolean dataInherit = jrot.dataInherit.get();
        Group g = null;
        Object obj;
        JSubLinkContainer subLinkContainer = null;
        int unLength = children.size();
        // The first sub link is initialised with the manager's current record rather than the
        // record argument.
        for (int n = 0; n < unLength; n++) {
            Object obj1 = children.get(n);
            if (obj1 instanceof JetRptSubLink) {
                JetRptSubLink subLink = (JetRptSubLink) obj1;
                subLinkContainer = new JSubLinkContainer(jrot);
                subLinkContainer.initialSubLinks(engine, subLink, mgr.getCurrentRecord());
                break;
            }
        }
        try {
            // The group is taken from the env's group tree, falling back to the engine's current
            // group. A schedule exception is logged and reported, and g stays null, so DB field
            // children then add no values.
            g = mgr.getEnv().getGroupTree(jrot, false, subLinkContainer, mgr);
            if (g == null) {
                if (engine != null) {
                    g = engine.getCurrentGroup();
                }
            }
        } catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
            if (mgr.getEnv().getRptListener() != null) {
                mgr.getEnv().getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
            }
        }

        // valuesSet removes duplicates across all children. str_value and str_text hold the "All"
        // pair that is put in front at the end.
        HashSet valuesSet = new HashSet();
        String fullGroupName = "";
        String pureText = "";
        JRecord own_preRecord = record;
        // Display texts of text fields marked IsMVSpecial. Their positions are registered as
        // nothing indexes once the text list is final.
        final Vector specialValues = new Vector();
        if (children.size() != 0) {
            for (int n = 0; n < children.size(); n++) {
                obj = children.get(n);
                if (obj instanceof JetRptSubLink) {
                    continue;
                }
                // Every child that is not a sub link must be a JetRptField.
                final JetRptField field = (JetRptField) children.get(n);
                if (field instanceof JetRptDBField) {
                    try {
                        if (g != null) {
                            if (dataInherit && isInSection(jrot)) {
                                // The group walk creates results for other rows. The record's
                                // position is saved and restored with a refresh, so the caller's
                                // record points to the same row afterwards.
                                int oldRecordPosition = record.getPosition();
                                String ret = addGroupValues(g, engine, field, record, dsValue, mgr);
                                if (ret != null) {
                                    str_value = "All";
                                    str_text = ret;
                                }
                                record.setPosition(oldRecordPosition);
                                record.refresh();
                            } else {
                                // The scan starts before the first row of g's buffer. The local
                                // record now refers to a new buffer record, and the SelectedValue
                                // lookup after the loop reads from that record.
                                JDbBufferCursor bufferData = g.getDbBuffer();
                                bufferData.beforeFirst();
                                record = bufferData.createRecord();
                                // add compLevelValue for self sla filter/parm/textField
                                Propertiable p = jrot.getPropertyByName("SelectedValues");
                                if (p != null && p.isChangeByOther()) {
                                    String jse = p.getObject().toString().toUpperCase();
                                    dsValue.addCompLevelValue(jse, record.getCell(jse));
                                }
                                while (bufferData.next()) {
                                    record.setPosition(bufferData.getPosition());
                                    record.refresh();
                                    // Without inheritance, page-level formulas are recalculated
                                    // for each row. calculatePLFormula may return a different
                                    // record, which replaces the local one.
                                    if (!dataInherit) {
                                        SimpleComponentCreator sc = (SimpleComponentCreator) CreatorFactory.getCreator(
                                                jrot, mgr.getEnv());
                                        record = ExecuteEnv.calculatePLFormula(engine, record, jrot, sc);
                                        record.columnCount();
                                    }
                                    // Rows are de-duplicated by the string form of the field's
                                    // column value, and the first occurrence wins. Rows East,
                                    // West, East produce two field results.
                                    fullGroupName = record.getCell(((JetRptDBField) field).runtimeColumnName.get())
                                            .toString();
                                    if (valuesSet.contains(fullGroupName)) {
                                        continue;
                                    }
                                    valuesSet.add(fullGroupName);
                                    DSField dsField = (DSField) createJRObjectResult(engine, field, record, dsValue, mgr, 0);
                                    // A null result (suppressed or denied) is skipped without
                                    // inheritance. With inheritance, addFieldValue ignores a null
                                    // field anyway.
                                    if (dsField == null && !dataInherit) {
                                        continue;
                                    }

                                    // A field whose text is "All" is not added. Its value becomes
                                    // the leading entry's value instead.
                                    String tmpAll = addFieldValue(dsValue, dsField);
                                    if (tmpAll != null) {
                                        str_value = "All";
                                        str_text = tmpAll;
                                    }
                                }

                            }
                        }
                    } catch (DSException e) {
                        if (JRLog.isError(2)) {
                            JRLog.error(2, e);
                        }
                    }
                } else if (field instanceof JetRptParameterField || field instanceof JetRptRefParameterField) {
                    // Parameter fields add their selected texts. The multi-value path adds each
                    // non-empty text not yet seen. When a text equals "All", the leading entry
                    // uses the pureText left from earlier children.
                    final DSParameterField dsField = (DSParameterField) (createJRObjectResult(engine, field, record,
                            dsValue, mgr, 0));
                    if (dsField != null) {
                        Vector vs = dsField.getMutiTexts();
                        if (vs != null) {
                            int pSize = vs.size();
                            for (int i = 0; i < pSize; i++) {
                                final String text = (String) vs.get(i);
                                if (!valuesSet.contains(text) && (text.length() > 0)) {
                                    if (text.equals("All")) {
                                        str_value = "All";
                                        str_text = pureText;
                                    } else {
                                        dsValue.add(text);
                                    }
                                }
                            }
                            // single value
                        } else {
                            // Single-value parameters use only the first selected value. It is
                            // added once and left out when empty, and "All" becomes the leading
                            // entry.
                            final Vector sValues = dsField.getSelectedValues();
                            if (sValues != null && sValues.size() > 0) {
                                pureText = (String) sValues.get(0);
                            }
                            if (!valuesSet.contains(pureText)) {
                                valuesSet.add(pureText);
                                if (pureText.length() > 0) {
                                    if (pureText.equals("All")) {
                                        str_value = "All";
                                        str_text = pureText;
                                    } else {
                                        dsValue.add(pureText);
                                    }
                                }
                            }
                        }
                    }
                } else if (field instanceof JetRptTextField) {
                    DSField dsText = (DSField) (createJRObjectResult(engine, field, record, dsValue, mgr, 0));
                    if (dsText == null) {
                        continue;
                    }

                    // A non-empty DispTextInfo supplies the display text; otherwise the evaluated
                    // Text is used. The stored value is always the evaluated Text, so a text field
                    // can show one string and carry another.
                    Propertiable ps = dsText.getPropertyByName("DispTextInfo");
                    boolean isNothing = false;
                    String ss = null;
                    JetBoolean isNothingPro = (JetBoolean) (field.getPropertyByName("IsMVSpecial"));
                    if (isNothingPro == null) {
                        isNothing = false;
                    } else {
                        isNothing = isNothingPro.get();
                    }
                    if (ps == null || ps.getObject().equals("")) {
                        ss = (String) dsText.getPropertyByName("Text", record).getObject();
                    } else {
                        ss = (String) ps.getObject();
                    }
                    pureText = (String) dsText.getPropertyByName("Text", record).getObject();
                    if (!valuesSet.contains(ss)) {
                        valuesSet.add(ss);
                        // A pair is kept when either the value or the display text is non-empty.
                        // Special texts are recorded before the "All" check, so a special "All" is
                        // also found at index 0 later.
                        if ((pureText.length() > 0) || ss.length() > 0) {
                            if (isNothing) {
                                specialValues.add(ss);
                            }
                            if (ss.equals("All")) {
                                str_value = ss;
                                str_text = pureText;
                            } else {
                                dsValue.addValue(pureText);
                                dsValue.addText(ss);
                            }
                        }
                    }
                }
            }
        }
        // Without inheritance, a bound SelectedValue column is read from the current record and
        // added as a component-level value.
        if (!dataInherit) {
            Propertiable p = jrot.getPropertyByName("SelectedValue");
            if (p != null && p.isChangeByOther() && record != null) {
                ((JetString) dsValue.getPropertyByName("SelectedValue", record)).get();
                String jse = p.getObject().toString().toUpperCase();
                dsValue.addCompLevelValue(jse, record.getCell(jse));
            }

        }
        // The "All" pair is inserted at index 0 of both lists, keeping values and texts aligned.
        // For example, texts [A, B] become [All, A, B].
        if (str_value != null) {
            dsValue.getValues().insertElementAt(str_text, 0);
            dsValue.getTexts().insertElementAt(str_value, 0);

        }
        // Special entries are located after the insertion, so their indexes include the leading
        // "All". For texts [All, None, A], a special "None" gets index 1.
        final Vector strings = dsValue.getTexts();
        final int slen = specialValues.size();
        for (int i = 0; i < slen; i++) {
            final int index = strings.indexOf((String) specialValues.elementAt(i));
            if (index >= 0)
                dsValue.addNothingIndex(index);
        }
        return dsValue;
    }

    /**
     * Reorders two lists of equal length by the cols entries, which must be Strings, and keeps
     * each string paired with its col. Duplicate cols collapse into one pair holding the last
     * string seen. For example, cols [b, a] with strings [x, y] become cols [a, b] and strings [y,
     * x].
     */
    private static void sortParallelLists(List strings, List cols) {
        final HashMap map = new HashMap();
        for (int i = 0, N = strings.size(); i < N; i++) {
            map.put(cols.get(i), strings.get(i));
        }
        final List keys = new ArrayList();
        for (Object k : map.keySet()) {
            keys.add((String) k);
        }
        Collections.sort(keys);
        strings.clear();
        cols.clear();
        for (Object key : keys) {
            cols.add(key);
            strings.add(map.get(key));
        }
    }

    /**
     * Reports whether a template's result is suppressed for a record. Bound properties are
     * evaluated on the result, and static ones are read from the template. SuppressedIfNoRecords
     * is consulted only when the object is not already suppressed and the caller asks for it,
     * without checking whether the env is in the no-record state.
     */
    public static final boolean isSuppressed(JRObjectTemplate jrot, JRVisiableResult obj, JRecord record,
            boolean checkSuppressedIfNoRecords) {
        boolean suppressed = false;
        if (jrot.suppressed.isChangeByOther())
            suppressed = ((JetBoolean) obj.getPropertyByName("Suppressed", record)).get();
        else
            suppressed = jrot.suppressed.get();

        if (!suppressed && checkSuppressedIfNoRecords) {
            if (jrot.suppressedIfNoRecords.isChangeByOther())
                suppressed = ((JetBoolean) obj.getPropertyByName("SuppressedIfNoRecords", record)).get();
            else
                suppressed = jrot.suppressedIfNoRecords.get();
        }

        return suppressed;
    }

    /**
     * Builds a result for each template child through the main dispatcher, with the same record,
     * holder and manager. Non-template children are skipped, and null (suppressed or denied)
     * results are left out of the holder.
     */
    private static void addChildResults(JReportEngine engine, JetContainable containable, JRecord record,
            DSContainable holder, LayoutManager mgr) throws UserException, DSException, JRStopEngineException,
            JRScheduleException {
        final Vector children = containable.getChildren();
        for (int k = 0; k < children.size(); k++) {
            final Object o = children.elementAt(k);
            if (o instanceof JRObjectTemplate) {
                final JRVisiableResult result = (JRVisiableResult) createJRObjectResult(engine, (JRObjectTemplate) o,
                        record, holder, mgr);
                if (result != null) {
                    holder.add(result);
                }
            }
        }
    }

    /**
     * A TOC result needs only its template binding. Its content is not filled here.
     */
    public static DSTOC createDSTOC(JetRptTOC jetRptTOC) throws UserException {
        final DSTOC dsToc = new DSTOC();
        bindTemplate(dsToc, jetRptTOC);
        return dsToc;
    }

    /**
     * Builds a group result from a group panel. A null panel is accepted, and the template index
     * is then left unset.
     */
    public static DSGroup createJRObjectResult(JetRptGroupPanel rptGroup, DSContainable holder) throws UserException {
        final DSGroup group = new DSGroup();
        group.setTemplate(rptGroup);
        if (rptGroup != null) {
            group.setTemplateIndex((short) rptGroup.getTemplateIndex());
        }
        if (group != null && null != holder) {
            group.setParent(holder);
        }
        return group;
    }
    
    /**
     * Same construction as for a group panel, with a query float as the template.
     */
    public static DSGroup createJRObjectResult(JetRptQueryFloat rptQueryFloat, DSContainable holder) throws UserException {
        final DSGroup group = new DSGroup();
        group.setTemplate(rptQueryFloat);
        if (rptQueryFloat != null) {
            group.setTemplateIndex((short) rptQueryFloat.getTemplateIndex());
        }
        if (group != null && null != holder) {
            group.setParent(holder);
        }
        return group;
    }

    /**
     * Recycles a control result and applies bound geometry. It calls setTemplate rather than
     * bindTemplate, so the template index is set by the main dispatcher's post-processing.
     */
    private static JRVisiableResult createControlResult(final JReportEngine engine, final JetRptControl jrc, final JRecord record,
            final DSContainable holder, final Object unUsed) throws UserException {
        final JRVisiableResult dsc = (JRVisiableResult) engine.getRecycler().recycleADSObject(jrc.getObjectType());
        dsc.setTemplate(jrc);
        if (jrc.getPropertyByName("X").isChangeByOther()) {
            dsc.setX((Integer) dsc.getPropertyByName("X", record).getObject());
        }
        if (jrc.getPropertyByName("Y").isChangeByOther()) {
            dsc.setY((Integer) dsc.getPropertyByName("Y", record).getObject());
        }
        if (jrc.getPropertyByName("Width").isChangeByOther()) {
            dsc.setWidth((Integer) dsc.getPropertyByName("Width", record).getObject());
        }
        if (jrc.getPropertyByName("Height").isChangeByOther()) {
            dsc.setHeight((Integer) dsc.getPropertyByName("Height", record).getObject());
        }
        return dsc;
    }

    // walks the group tree and adds the values of every record below it
    private static String addGroupValues(final Group subG, final JReportEngine engine,
            final JRObjectTemplate jrot, final JRecord jrecord, final DSContainable holder, final LayoutManager mgr)
            throws UserException, DSException, JRStopEngineException, JRScheduleException {
        // peekOut walks the group's children in order. Records become field results, available
        // subgroups are walked recursively, and other entries are passed over. The loop ends only
        // at a GroupEnd, and the last "All" value found is returned.
        int index = 0;
        Object subO = null;
        String dirtyStr = null;
        while (true) {
            subO = subG.peekOut(index++);
            DSField field;
            if (subO instanceof JRecord) {
                JRecord sub_record = null;
                try {
                    // Building the field against a sub-record can fail. Any exception other than
                    // an interruption is retried once with the outer record.
                    field = (DSField) (createJRObjectResult(engine, jrot, (JRecord) subO, holder, mgr, 0));
                } catch (JRInterruptedException e) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", e);
                    }
                    throw e;
                } catch (Exception e) {
                    field = (DSField) (createJRObjectResult(engine, jrot, jrecord, holder, mgr, 0));
                }
                // The holder must be a multi-value container. A non-null return means the field's
                // text was "All", and its value is kept for the leading entry.
                String afterDirty = addFieldValue((DSMultiValueContainer) holder, field);
                if (afterDirty != null)
                    dirtyStr = afterDirty;
            } else if (subO instanceof GroupEnd) {
                return dirtyStr;
            } else if (subO instanceof Group && ((Group) subO).isAvail()) {
                String afterDirty = addGroupValues((Group) subO, engine, jrot, jrecord, holder, mgr);
                if (afterDirty != null)
                    dirtyStr = afterDirty;
            }

        }
    }

    /**
     * Adds a DB field's value/text pair to the container. Null container or field returns null. A
     * text of "All" returns the value instead of adding it. A pair with both value and text empty
     * is skipped. The field must be a DSDBField.
     */
    private static String addFieldValue(final DSMultiValueContainer dsValue, final DSField field) {
        if (dsValue == null || field == null)
            return null;
        final String fullGroupValueText = ((DSDBField) field).getText();
        final String fullGroupValueValue = ((DSDBField) field).getValue().toString();

        if (fullGroupValueText.equals("All")) {
            return fullGroupValueValue;
        } else {
            if ((fullGroupValueValue.length() > 0) || (fullGroupValueText.length() > 0)) {
                dsValue.addValue(fullGroupValueValue);
                dsValue.addText(fullGroupValueText);
            }
            return null;
        }
    }

    private static boolean isInSection(JetRptDataContainer mrContainer) {
        boolean firstFLM = false;
        // The parent must be a JetRptDataContainer or null, because of the cast.
        JetRptDataContainer parentContainer = (JetRptDataContainer) mrContainer.getParent();
        if (parentContainer instanceof JetRptSection) {
            firstFLM = true;
        }// with the section head

        // Climbs the parents until one is a JetRptSection, which gives true. Reaching the report
        // body or a null parent gives false.
        if (firstFLM) {
            return true;
        } else {
            if (parentContainer != null && !(parentContainer instanceof JetRptReportBody))
                return isInSection(parentContainer);
            else
                return false;
        }
    }

    /**
     * Builds a navigation control and one button per child. Every child must be a
     * JetRptNavigationItem whose result is a DSNavigateButton. Each button is bound to its item
     * again after creation and then added to the control.
     */
    private static JRObjectResult createNavigateControl(final JReportEngine engine, final JetRptNavigation source,
            final JRecord record, final DSContainable holder, final LayoutManager mgr) throws UserException,
            DSException, JRStopEngineException, JRScheduleException {
        final DSNavigateControl dest = (DSNavigateControl) engine.getRecycler().recycleADSObject(source.getObjectType());
        bindTemplate(dest, source);
        final Vector children = source.getChildren();
        for (int i = 0, NUM_CHILDREN = children.size(); i < NUM_CHILDREN; i++) {
            final JetRptNavigationItem jrni = (JetRptNavigationItem) children.get(i);
            final DSNavigateButton dsnb = (DSNavigateButton) (createJRObjectResult(engine, jrni, record, dest, mgr));
            bindTemplate(dsnb, jrni);
            dest.add(dsnb);
        }
        if (JRLog.isTrace(6))
            JRLog.trace(6, "layout create NavigateControl finished." + dest);
        return dest;
    }

    private static JRObjectResult createFilterControl(final JReportEngine engine, JetRptFilterControl source,
            final JRecord record, DSContainable holder, LayoutManager mgr) throws JRScheduleException,
            JRStopEngineException {
        DSFilterControl dest;
        // A component sub-report engine takes the object from its main engine's recycler. Every
        // other engine uses its own.
        if (engine instanceof JSubReportEngine) {
            final JSubReportEngine sub = (JSubReportEngine) engine;
            if (sub.isCompEngine()) {
                final JReportEngine main = sub.getMainEngine();
                dest = (DSFilterControl) main.getRecycler().recycleADSObject(source.getObjectType());
            } else {
                dest = (DSFilterControl) engine.getRecycler().recycleADSObject(source.getObjectType());
            }
        } else {
            dest = (DSFilterControl) engine.getRecycler().recycleADSObject(source.getObjectType());
        }
        List tmpEntries = source.getFilterEntries();

        if (tmpEntries != null && tmpEntries.size() > 0) {
            // The first filter entry's runtime column name is read, but the result is not kept.
            OnScreenFilter.OSFEntry ent = (OnScreenFilter.OSFEntry) tmpEntries.get(0);
            ent.getRuntimeColumnName();
        }
        bindTemplate(dest, source);
        JDbBufferData saData = null;
        String titleText = ((JetString) (source.getPropertyByName("TitleText"))).get();
        if (JRLog.isTrace(6))
            JRLog.trace(6, "layout create FilterControl finished." + dest);
        // The buffer data set on the control is null here. The title and whether it shows come
        // from the template's TitleText and IsShowTitle properties.
        dest.setBufferData(saData);
        dest.setShowTitle(((JetBoolean) (source.getPropertyByName("IsShowTitle"))).booleanValue());
        dest.setTitleText(titleText);
        return dest;
    }

    /**
     * Builds a parameter form. Children are laid out below the title when IsShowTitle is true, so
     * every child result is shifted down by the title height and the form grows by the same
     * amount. With a title height of 20, a child at Y 5 ends at Y 25.
     */
    private static JRObjectResult createParameterForm(final JReportEngine engine, final JetRptParamForm source,
            final JRecord record, final DSContainable holder, final LayoutManager mgr) throws UserException,
            JRScheduleException, DSException, JRStopEngineException {
        DSParameterForm dest = (DSParameterForm) engine.getRecycler().recycleADSObject(source.getObjectType());
        final Vector children = source.getChildren();
        bindTemplate(dest, source);
        ParamDesc[] paramDesc = new ParamDesc[0];
        int beginY = 0;
        final boolean isShowTitle = ((JetBoolean) source.getPropertyByName("IsShowTitle")).get();

        if (isShowTitle) {
            beginY = dest.getTitleHeight();
        }
        for (int i = 0, numChildren = children.size(); i < numChildren; i++) {
            final JRObjectTemplate template = (JRObjectTemplate) children.get(i);
            JRVisiableResult tmpResult = null;

            // paragraph
            if (template.getObjectType() == 262178) {
                final ParagraphCreator pCreator = (ParagraphCreator) CreatorFactory.getCreator(template, mgr.getEnv());
                pCreator.init(mgr);
                tmpResult = pCreator.doLayout(false);
                Vector subVector = template.getChildren();
                for (int j = 0, SZ = subVector.size(); j < SZ; j++) {
                    JetRptObject subObject = (JetRptObject) subVector.get(j);
                    if (!(subObject instanceof JetRptParaReplaceElement)) {
                        continue;
                    }
                    Vector subSubVector = subObject.getChildren();
                    for (int iA = 0, subSubLent = subSubVector.size(); iA < subSubLent; iA++) {
                        DSField tmpResult2 = null;
                        JetRptField srcSubSub = (JetRptField) subSubVector.get(iA);

                        final int objectType = srcSubSub.getObjectType();
                        // Fields of this type are recycled and filled by
                        // JFieldCreater.createParameterField with an empty ParamDesc array. Any
                        // other field goes through the main dispatcher with the form as holder.
                        if (objectType == 261) {

                            tmpResult2 = (DSField) engine.getRecycler().recycleADSObject(objectType);
                            bindTemplate(tmpResult2, srcSubSub);

                            JFieldCreater.createParameterField(engine, srcSubSub, record, tmpResult2, paramDesc);
                        } else {
                            tmpResult2 = (DSField) (createJRObjectResult(engine, srcSubSub, record, dest, mgr));
                        }
                        // Each paragraph field is shifted by the title offset as well, so it lines
                        // up with the paragraph it belongs to.
                        tmpResult2.setY(tmpResult2.getY() + beginY);

                        dest.add(tmpResult2);
                    }
                }
            }
            tmpResult.setY(tmpResult.getY() + beginY);
            dest.add(tmpResult);
        }
        if (JRLog.isTrace(6))
            JRLog.trace(6, "layout create ParameterFormControl finished." + dest);

        // The form grows by the title offset, so the shifted children still fit inside it.
        dest.setHeight(dest.getHeight() + beginY);
        return dest;
    }

    /**
     * sets the template and its template index on the result object
     */
    private static void bindTemplate(final JRObjectResult dst, final JRObjectTemplate src) {
        // A null result is ignored, so callers can pass a recycler result straight in without
        // checking it.
        if (dst != null) {
            dst.setTemplate(src);
            // Set object index for all obj
            dst.setTemplateIndex((short) src.getTemplateIndex());
        }
    }

    /**
     * Recycles a slider and binds it to its template. The recycler comes from the main engine when
     * this is a component sub-report engine, as for filter controls.
     */
    private static JRObjectResult createSlider(final JReportEngine engine, final JRObjectTemplate source,
            final JRecord record, final DSContainable holder, final LayoutManager mgr) {
        DSSlider dest;
        if (engine instanceof JSubReportEngine) {
            final JSubReportEngine sub = (JSubReportEngine) engine;
            if (sub.isCompEngine()) {
                final JReportEngine main = sub.getMainEngine();
                dest = (DSSlider) main.getRecycler().recycleADSObject(source.getObjectType());
            } else {
                dest = (DSSlider) engine.getRecycler().recycleADSObject(source.getObjectType());
            }
        } else {
            dest = (DSSlider) engine.getRecycler().recycleADSObject(source.getObjectType());
        }
        bindTemplate(dest, source);
        return dest;
    }
}// JRObjectResultCreater
