/*
 * Turns a map template into one DSMap result for the layout pass: a background image, free labels
 * and polylines, and one clickable area per data group. init must run before doLayout, because it
 * stores the parent layout manager and the engine and, when the engine offers a group query,
 * fetches the map's group, either by a query of its own (optionally bound through a sublink) or
 * from the parent's group tree. doLayout then fills a page record and runs page-level formulas.
 * Next it loads the image, which also fixes the zoom factors, and scales every label, polyline and
 * area by those factors. The fields currentRecord, pageRecord, javaFormula, selfQuery and
 * hasPageFormula carry state between these steps, and several helpers reassign currentRecord as
 * they go.
 */
package jet.rptengine.creator;

import com.mirevo.dataservice.map.MapTools;
import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSArea;
import jet.datastream.DSAreaDBField;
import jet.datastream.DSAreaLabel;
import jet.datastream.DSContainable;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSMapTextField;
import jet.datastream.DSPolyLine;
import jet.datastream.DSSubStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptArea;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptMap;
import jet.report.JetRptPolyLine;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptTextField;
import jet.report.SubReportLinks;
import jet.rptengine.JCommunicator;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.RecordWithoutBuffer;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.BitmapReader;
import jet.util.ImageLoader;
import jet.util.JRInterruptedException;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;

/**
 * Container creator for a map; its own BasicFlowLayoutManager holds the area results it produces,
 * while parentManager is the flow the map itself is placed in.
 */
public class MapCreator extends ContainerCreator
{

    private ExecuteEnv executeEnv;
    private JetRptMap mapTemplate;
    private JReportEngine reportEngine;
    private LayoutManager parentManager;
    /**
     * Data for the map, or null when the engine has no group query for it; every data-driven step
     * in doLayout is skipped when it is null.
     */
    private Group mapGroup;
    /**
     * Record that properties and formulas are evaluated against. It starts as the parent's row or
     * the group's first row, becomes pageRecord in doLayout, and is reassigned to each area's
     * record by setAreaCompValues.
     */
    private JRecord currentRecord;
    /**
     * Record that page-level formulas write into: an extended record holding the formula columns
     * for a self query, otherwise the same object as currentRecord.
     */
    private JRecord pageRecord;
    private JavaFormula javaFormula;
    /**
     * True when the map runs its own query instead of reading the parent's group tree; it changes
     * how the first record is taken and whether column descriptors and group path indexes are set.
     */
    private boolean selfQuery = false;
    private boolean hasGroupQuery = false;
    /**
     * Set once prepareRecords finds page-level formulas; getGroupRecord then merges every area
     * record into pageRecord.
     */
    private boolean hasPageFormula = false;

    /**
     * Only stores the template and environment; the engine and parent manager are unknown until
     * init.
     */
    MapCreator(JetRptMap rptMap, ExecuteEnv execEnv)
    {
        executeEnv = execEnv;
        mapTemplate = rptMap;
        layoutManager = new BasicFlowLayoutManager();
    }

    @Override
    public JRObjectTemplate getTemplate()
    {
        return mapTemplate;
    }

    @Override
    public final void init(LayoutManager lm)
        throws JRStopEngineException, JRScheduleException
    {
        stateCode = 3;
        parentManager = lm;
        reportEngine = lm.getEngine();
        // The TOC node is created before any data is fetched, so it exists even when doLayout
        // later drops the map.
        executeEnv.createTOCNode(lm, layoutManager, mapTemplate);
        // Without a group query mapGroup stays null, and the map is laid out as image, labels and
        // polylines only.
        hasGroupQuery = reportEngine.canGetGroupQuery(mapTemplate);
        if(JRLog.isTrace(5))
            JRLog.trace(5, 5300063, new Object[] {
                new Boolean(hasGroupQuery)
            });
        if(hasGroupQuery)
            mapGroup = fetchGroup();
        else
            mapGroup = null;
        if(JRLog.isTrace(5))
            JRLog.trace(5, 5300064, new Object[] {
                mapGroup
            });
    }

    /**
     * Decides between a self query and the parent's group tree and returns the resulting group; it
     * also sets selfQuery, and in the shared-tree case currentRecord.
     */
    private Group fetchGroup()
        throws JRScheduleException, JRStopEngineException
    {
        Group group = null; 
        selfQuery = reportEngine.canGetQueryForSelf(mapTemplate);
        if(JRLog.isTrace(5))
            JRLog.trace(5, 5300065, new Object[] {
                new Boolean(selfQuery)
            });
        if(selfQuery)
        {
            Vector vector = mapTemplate.getChildren();
            int i = vector.size();
            JSubLinkContainer subLinks = null;
            // Only the first sublink child is used; the loop stops there, and later sublinks are
            // ignored.
            for(int idx = 0; idx < i; idx++)
            {
                Object obj = vector.get(idx);
                if(obj instanceof JetRptSubLink)
                {
                    subLinks = new JSubLinkContainer(mapTemplate);
                    // Sublink values are taken from the parent's current row, so the map's query
                    // is filtered by the enclosing record.
                    subLinks.initialSubLinks(executeEnv.engine, (JetRptSubLink)obj, parentManager.getCurrentRecord());
                    break;
                }
            }

            // The final argument is true only when no sublink child was found.
            group = executeEnv.engine.fetch(mapTemplate, false, subLinks, false, subLinks == null);
        } else
        {
            group = executeEnv.getGroupTree(mapTemplate, false, null, parentManager);
            // With a shared tree the map evaluates against the parent's current row until doLayout
            // replaces it.
            currentRecord = parentManager.getCurrentRecord();
        }
        // Iteration info is registered on both paths, after the group exists.
        executeEnv.registerIterateInfo(mapTemplate, isIterateLastTime());
        return group;
    }

    /**
     * Returns the finished DSMap, or null when the map is dropped (stateCode 0) or when it is held
     * back because it does not fit (stateCode 3).
     */
    @Override
    public JRVisiableResult doLayout(boolean flag)
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        // When column-level security is on and any bound column is denied, the whole map is
        // suppressed rather than shown in part.
        if(reportEngine.getDoCLS() && hasDeniedField())
        {
            stateCode = 0;
            return null;
        }
        int mapHt = mapTemplate.height.getUnit();
        int pageHt = executeEnv.engine.communicator.getCurPage().getAvailableHeight();
        // Holds the map back only when it is taller than the space left but no taller than a full
        // page. Example: map 500, space 300, page 800 gives null with state 3. A 900-unit map is
        // placed anyway, since a fresh page could not hold it either.
        if(mapHt > layoutManager.spaceManager.getContainerHeight() && mapHt < pageHt && !isSectionChild())
        {
            stateCode = 3;
            return null;
        }
        DSMap retval = (DSMap)reportEngine.getRecycler().recycleADSObject(mapTemplate.getObjectType());
        retval.setTemplate(mapTemplate);
        retval.setTemplateIndex((short)mapTemplate.getTemplateIndex());
        //get the record for the group
        if(mapGroup != null)
        {
            // Block until the group has all its data before any record is read from it.
            mapGroup.waitWholeReady();
            if(selfQuery)
            {
                currentRecord = mapGroup.getDbBuffer().createRecord();
                // The self-query path reads the first available row; if there is none, the record
                // is only positioned at 1 and not refreshed.
                if(mapGroup.peekFirstAvailRecord(currentRecord))
                    currentRecord.refresh(false);
                else
                    currentRecord.setPosition(1);
            }
            //find the javaFormula of the map
            javaFormula = executeEnv.engine.getJavaFormula(mapTemplate);
            //create pageRecord from currentRecord
            prepareRecords();
            // From here on, property evaluation sees the formula results held in pageRecord.
            currentRecord = pageRecord;
            //process the component level values
            addComponentValues(retval, mapTemplate);
        }
        //Get the map image and load it to the image
        loadMapImage(retval);
        //add labels
        addMapLabels(retval, mapTemplate, currentRecord);
        //add polylines
        addPolyLines(retval, mapTemplate, currentRecord);
        //if it has group query
        if(mapGroup != null)
        {
            //create the groupTable
            Vector vector = null; 
            if(mapGroup instanceof Group)
            {
                // When the map groups on the same field as the fetched group, that group alone
                // yields one area; otherwise each subgroup becomes a candidate area.
                if(mapTemplate.groupBy.get().equals(mapGroup.getGroupByName()))
                {
                    vector = new Vector(1);
                    vector.add(mapGroup);
                } else
                {
                    vector = mapGroup.getSubgroups();
                }
            }
            // Name-to-group lookup, filled only for maps whose areas are fixed templates (isData
            // false).
            Hashtable hashtable = groupTable(vector);
            int idx = vector != null ? vector.size() : 0;
            JetRptArea aareaorder[] = mapTemplate.getAreas(false);
            //add areas
            if(vector != null && idx > 0 && 0 < aareaorder.length)
                addGroupAreas(retval, vector, hashtable);
        }
        // The final size comes from the template and the position from the parent flow; the zoom
        // factors were already fixed inside loadMapImage.
        retval.setWidth(mapTemplate.width.getUnit());
        retval.setHeight(mapTemplate.height.getUnit());
        retval.setX(layoutManager.spaceManager.getX());
        retval.setY(layoutManager.spaceManager.getY());
        // currentRecord here may be the record of the last area built, because setAreaCompValues
        // reassigns it.
        executeEnv.setTOCNodeInfo(layoutManager, retval, currentRecord);
        stateCode = 0;
        if(JRLog.isTrace(5))
            JRLog.trace(5, "Return DSMap Object: " + retval);
        return retval;
    }

    /**
     * Returns true when the engine denies everything, when a DB field child's runtime column is
     * denied, or when an area's name, boundary colour or fill colour is bound to a denied column.
     */
    private boolean hasDeniedField()
    {
        boolean flag = false;
        if(reportEngine.getIsDenyAll())
        {
            flag = true;
        } else
        {
            Vector vector = mapTemplate.getChildren();
            String s = null;
            for(int idx = 0; idx < vector.size(); idx++)
            {
                JetObject obj = (JetObject)vector.elementAt(idx);
                if(obj instanceof JetRptDBField)
                {
                    s = ((JetRptDBField)obj).runtimeColumnName.get();
                    if(reportEngine.getDeniedFlds().contains(s))
                    {
                        return true;
                    }
                } else
                if(obj instanceof JetRptArea)
                {
                    JetRptArea jetrptarea = (JetRptArea)obj;
                    if(jetrptarea.name.isChangeByOther())
                        s = jetrptarea.name.getChangeByObjectName();
                    if(s != null && reportEngine.getDeniedFlds().contains(s))
                        return true;
                    if(jetrptarea.boundaryColor.isChangeByOther())
                        s = jetrptarea.boundaryColor.getChangeByObjectName();
                    if(s != null && reportEngine.getDeniedFlds().contains(s))
                        return true;
                    if(jetrptarea.fillColor.isChangeByOther())
                        s = jetrptarea.fillColor.getChangeByObjectName();
                    if(s != null && reportEngine.getDeniedFlds().contains(s))
                        return true;
                }
            }
        }
        return flag;
    }

    /**
     * Builds one recycled DSPolyLine per map polyline template, styled from the record, with its
     * Coordinates string scaled by the map's zoom; a null array adds nothing.
     */
    private void addPolyLines(DSMap dsmap, JetRptMap jetrptmap, JRecord record)
        throws UserException
    {
        JetRptPolyLine aJetrptpolyline[] = jetrptmap.getMapPolyline();
        DSPolyLine dspolyline = null;
        if(aJetrptpolyline != null)
        {
            for(int idx = 0; idx < aJetrptpolyline.length; idx++)
            {
                JetRptPolyLine jetrptpolyline = aJetrptpolyline[idx];
                dspolyline = (DSPolyLine)reportEngine.getRecycler().recycleADSObject(jetrptpolyline.getObjectType());
                dspolyline.setTemplate(jetrptpolyline);
                dspolyline.setTemplateIndex((short)jetrptpolyline.getTemplateIndex());
                setPolyLineStyle(jetrptpolyline, dspolyline, record);
                String s = (String)jetrptpolyline.getPropertyByName("Coordinates").getObject();
                setPolyLinePolygon(dspolyline, dsmap.getWZoom(), dsmap.getHZoom(), s);
                dsmap.add(dspolyline);
            }

        }
    }

    /**
     * Builds each map label through the generic result creator, scales it by the map zoom and adds
     * it. When a record is given, each referenced column that has a cell is also copied (cloned)
     * into the label's component-level values.
     */
    private void addMapLabels(DSMap dsmap, JetRptMap jetrptmap, JRecord record)
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        JetRptTextField aJetrpttextfield[] = jetrptmap.getMapLabels();
        DSMapTextField dsmaptextfield = null;
        if(aJetrpttextfield != null)
        {
            for(int idx = 0; idx < aJetrpttextfield.length; idx++)
            {
                JetRptTextField jetrpttextfield = aJetrpttextfield[idx];
                dsmaptextfield = (DSMapTextField)JRObjectResultCreater.createJRObjectResult(reportEngine, jetrpttextfield, record, dsmap, parentManager, 0);
                dsmaptextfield.setTemplate(jetrpttextfield);
                dsmaptextfield.setTemplateIndex((short)jetrpttextfield.getTemplateIndex());
                scaleResult(dsmaptextfield, dsmap.getWZoom(), dsmap.getHZoom());
                dsmap.add(dsmaptextfield);
                if(record != null)
                {
                    List list = RunTimeTools.parseComponentProperty(jetrpttextfield, executeEnv);
                    if(list != null)
                    {
                        int i = list.size();
                        for(int idx1 = 0; idx1 < i; idx1++)
                        {
                            String s = (String)list.get(idx1);
                            DbValue dbvalue = record.getCell(s);
                            if(dbvalue != null)
                                dsmaptextfield.addCompLevelValue(s, (DbValue)dbvalue.clone());
                        }
                    }
                }
            }
        }
    }

    /**
     * Two modes. For fixed-template maps, each area template is matched by upper-cased name to a
     * group, and templates with no group are skipped. For data maps only the first area template
     * is used, and it is repeated once per group.
     */
    private void addGroupAreas(DSMap dsmap, Vector vector, Hashtable hashtable)
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        JetRptArea aJetrptarea[] = mapTemplate.getAreas(false);
        JetRptArea jetrptarea = null;
        if(!mapTemplate.isData.get())
        {
            Group group = null;
            for(int idx = 0; idx < aJetrptarea.length; idx++)
            {
                jetrptarea = aJetrptarea[idx];
                String areaName = jetrptarea.name.get();
                // An area template without a name ends the whole loop, so later templates are not
                // matched either.
                if(areaName == null)
                    break;
                group = (Group)hashtable.get(areaName.toUpperCase());
                String s1 = (String)jetrptarea.getPropertyByName("Coordinates").getObject();
                if(group != null)
                {
                    JRecord jrecord = getGroupRecord(group);
                    DSArea dsarea = createDSArea(reportEngine, jetrptarea, jrecord, dsmap, parentManager, false, group, dsmap.getWZoom(), dsmap.getHZoom());
                    dsmap.add(dsarea);
                    setAreaCompValues(jetrptarea, dsarea, jrecord);
                }
            }

            // The lookup table is needed only for this pass and is emptied afterwards.
            hashtable.clear();
        } else
        {
            Group group1 = null;
            Object obj = null;
            jetrptarea = aJetrptarea[0];
            String areaName = (String)jetrptarea.getPropertyByName("Name").getObject();
            String groupByName = ((Group)vector.firstElement()).getGroupByName();
            // The data-map area applies only when its Name equals, ignoring case, the group-by
            // name of the first group.
            if(areaName.equalsIgnoreCase(groupByName))
            {
                for(int idx1 = 0; idx1 < vector.size(); idx1++)
                {
                    group1 = (Group)vector.elementAt(idx1);
                    obj = group1.peek(0);
                    // Walks down the first child of each nested group until it reaches a leaf
                    // record, whose values then drive the area.
                    for(; !(obj instanceof JRecord); obj = ((Group)obj).peek(0));
                    if((obj instanceof JRecord))
                    {
                        JRecord jrecord1 = (JRecord)obj;
                        String coordinatesColumn = (String)jetrptarea.getPropertyByName("Coordinates").getObject();
                        if(coordinatesColumn != null && coordinatesColumn.length() > 0)
                        {
                            DSArea dsarea1 = createDSArea(reportEngine, jetrptarea, jrecord1, dsmap, parentManager, true, group1, dsmap.getWZoom(), dsmap.getHZoom());
                            String coordinatesValue = jrecord1.getCell(coordinatesColumn).toString();
                            // A row whose coordinates cell prints as the text "null" gets no area,
                            // so rows without shape data are left out of the map.
                            if(!coordinatesValue.equalsIgnoreCase("null"))
                            {
                                dsmap.add(dsarea1);
                                // Only data-map areas have their child fields centred and stacked;
                                // fixed areas keep their template positions.
                                layoutChildFields(dsarea1);
                                setAreaCompValues(jetrptarea, dsarea1, jrecord1);
                            }
                        }
                    }
                }

                Group group2 = reportEngine.getCurrentGroup();
                for(obj = group2.peek(0); !(obj instanceof JRecord); obj = ((Group)obj).peek(0));
            }
        }
    }

    /**
     * Snapshots every cell of the area's record into a map keyed by column name and hands it to
     * the area. When the area has page-level formulas, the record is first merged into pageRecord,
     * and that shared record is snapshotted instead.
     */
    private void setAreaCompValues(JetRptArea jetrptarea, DSArea dsarea, JRecord jrecord)
    {
        currentRecord = jrecord;
        if(pageRecord != null)
        {
            FormulaQueue formulaqueue = executeEnv.engine.getFormulaQueue(jetrptarea);
            if(formulaqueue != null)
            {
                Vector vector = formulaqueue.getPageLevelFormular();
                if(vector != null && vector.size() > 0)
                    currentRecord = updatePageRecord(jrecord);
            }
        }
        int i = currentRecord.columnCount();
        Hashtable hashtable = new Hashtable();
        for(int idx = 0; idx < i; idx++)
        {
            DbValue dbvalue = (DbValue)currentRecord.getCell(idx).clone();
            // For the shared group tree, the column descriptor is cloned as well as the value.
            if(!selfQuery)
                dbvalue.setColDesc((DbColDesc)dbvalue.getColDesc().clone());
            String s = dbvalue.getColDesc().getColName();
            // A column with no name is stored under the key "null"; a repeated name keeps only the
            // last cell.
            if(s == null)
                s = "null";
            hashtable.put(s, dbvalue);
        }

        dsarea.setAllCompLevelValues(hashtable);
    }

    /**
     * Copies each cell of the given record into pageRecord's cell with the same descriptor,
     * skipping columns pageRecord lacks; formula-only columns stay as they are. Every caller gets
     * the same shared pageRecord back.
     */
    private JRecord updatePageRecord(JRecord jrecord)
    {
        int i = jrecord.columnCount();
        for(int idx = 0; idx < i; idx++)
        {
            DbValue dbvalue = jrecord.getCell(idx);
            DbColDesc dbcoldesc = dbvalue.getColDesc();
            if(pageRecord.getCell(dbcoldesc) != null)
                pageRecord.getCell(dbcoldesc).set(dbvalue);
        }

        return pageRecord;
    }

    /**
     * Picks the group's first row: through a fresh buffer record when the group has a buffer,
     * otherwise by its branch index, otherwise from branch 0.
     */
    private JRecord getGroupRecord(Group group)
        throws DSException
    {
        JRecord jrecord = null;
        if(group.getDbBuffer() != null)
        {
            jrecord = group.getDbBuffer().createRecord();
            group.peekFirstRecord(jrecord);
            jrecord.refresh(false);
        } else
        if(group.getBranchIdx() != -1)
        {
            jrecord = group.peekFirstRecord(group.getBranchIdx());
        } else
        {
            jrecord = group.peekFirstRecord(0);
        }
        // After page formulas exist, the returned record is the shared pageRecord with this
        // group's values merged in.
        if(hasPageFormula)
            jrecord = updatePageRecord(jrecord);
        return jrecord;
    }

    /**
     * Builds one area result: its shape from coordinates, its style properties, a label showing
     * the group name, one field per DB text with that text's group-level value, and optional
     * connector polylines. It then adds the anchor path, link, sublink values and a page-formula
     * rerun.
     */
    private DSArea createDSArea(JReportEngine reportengine, JetRptArea jetrptarea, JRecord jrecord, DSContainable dscontainable, LayoutManager layoutmanager, boolean dataMap, 
            Group group, float wZoom, float hZoom)
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        // How the alt text is formed is a setting of the owning map, not of the area.
        int altContentType = ((JetRptMap)jetrptarea.getParent()).altContentType.intValue();
        JetRptAreaText jetrptareatext = jetrptarea.getAreaText();
        JetRptAreaDBText ajetrptareadbtext[] = jetrptarea.getAllAreaDBTexts();
        String s = group.getGroupName().toString();
        DSArea dsarea = (DSArea)reportengine.getRecycler().recycleADSObject(jetrptarea.getObjectType());
        dsarea.setTemplate(jetrptarea);
        dsarea.setTemplateIndex((short)jetrptarea.getTemplateIndex());
        dsarea.setParent(dscontainable);
        //for a data map, the coordinates are field names
        if(dataMap)
        {
            String coordinatesValue = jrecord.getCell((String)jetrptarea.getPropertyByName("Coordinates").getObject()).toString();
            if(!coordinatesValue.equalsIgnoreCase("null"))
                setShapeCoordinates(dsarea, true, coordinatesValue);
        } else
        {
            setShapeCoordinates(dsarea, false, (String)jetrptarea.getPropertyByName("Coordinates").getObject());
        }
        setAreaProperties(jetrptarea, dsarea, jrecord, s, altContentType);
        DSPolyLine dspolyline = null;
        DSField dsfield = null;
        DSAreaLabel dsarealabel = (DSAreaLabel)JRObjectResultCreater.createJRObjectResult(reportengine, jetrptareatext, jrecord, dsarea, layoutmanager, 0);
        if(dsarealabel != null)
        {
            // The label always shows the group name, whatever text its template produced.
            dsarealabel.setText(s);
            boolean autoConnector = ((Boolean)RunTimeTools.getPropertyByNameWithDefault(jetrptareatext, "AutoConnector", jrecord).getObject()).booleanValue();
            if(autoConnector)
            {
                // With AutoConnector on, the text template's first child is expected to be the
                // connector polyline, scaled like the label.
                JetRptPolyLine jetrptpolyline = (JetRptPolyLine)jetrptareatext.getChildren().get(0);
                dspolyline = (DSPolyLine)reportengine.getRecycler().recycleADSObject(jetrptpolyline.getObjectType());
                dspolyline.setTemplate(jetrptpolyline);
                dspolyline.setTemplateIndex((short)jetrptpolyline.getTemplateIndex());
                setPolyLineStyle(jetrptpolyline, dspolyline, jrecord);
                String coordinates = (String)jetrptpolyline.getPropertyByName("Coordinates").getObject();
                setPolyLinePolygon(dspolyline, wZoom, hZoom, coordinates);
                dsarealabel.add(dspolyline);
            }
            scaleResult(dsarealabel, wZoom, hZoom);
            dsarea.add(dsarealabel);
        }
        String alt = "";
        // Alt type 1 builds the alt text from the field values. Example: values East and 42 give
        // "East,42" after the trailing comma is stripped at the end.
        boolean altFromFields = altContentType == 1;
        JetRptAreaDBText jetrptareadbtext;
        for(int idx = 0; idx < ajetrptareadbtext.length; idx++)
        {
            jetrptareadbtext = ajetrptareadbtext[idx];
            dsfield = (DSField)JRObjectResultCreater.createJRObjectResult(reportengine, jetrptareadbtext, jrecord, dsarea, layoutmanager, 0);
            if(dsfield != null)
            {

                // The field shows the group-level value of its runtime column (for example a group
                // total), replacing what the creator put in.
                DbValue dbvalue = group.getGroupLevelValue(jetrptareadbtext.runtimeColumnName.toUnitString());
                ((DSAreaDBField)dsfield).setValue(dbvalue);
                Boolean boolean3 = (Boolean)RunTimeTools.getPropertyByNameWithDefault(jetrptareadbtext, "AutoConnector", jrecord).getObject();
                if(boolean3.booleanValue())
                {
                    JetRptPolyLine jetrptpolyline2 = (JetRptPolyLine)jetrptareadbtext.getChildren().get(0);
                    dspolyline = (DSPolyLine)reportengine.getRecycler().recycleADSObject(jetrptpolyline2.getObjectType());
                    dspolyline.setTemplate(jetrptpolyline2);
                    dspolyline.setTemplateIndex((short)jetrptpolyline2.getTemplateIndex());
                    setPolyLineStyle(jetrptpolyline2, dspolyline, jrecord);
                    String coordinates = (String)jetrptpolyline2.getPropertyByName("Coordinates").getObject();
                    setPolyLinePolygon(dspolyline, wZoom, hZoom, coordinates);
                    ((DSAreaDBField)dsfield).add(dspolyline);
                }
                scaleResult(dsfield, wZoom, hZoom);
                dsarea.add(dsfield);

                if(altFromFields)
                    alt = alt + dbvalue.toString() + ',';
            }
        }

        if(altFromFields)
            dsarea.setAlt(alt.endsWith(",") ? alt.substring(0, alt.length() - 1) : alt);
        s = group.getGroupName().toString();
        Group group1 = group.getParent();
        char c = 16;
        // The anchor is the chain of group names from the outermost named ancestor down, joined by
        // the character with code 16. Example: group CA under USA gives "USA", that character,
        // then "CA".
        while(group1 != null && group1.getGroupName() != null) 
        {
            s = group1.getGroupName().toString() + c + s;
            group1 = group1.getParent();
        }
        dsarea.setAnchor(s);
        setLink(reportengine, jetrptarea, dsarea, jrecord, layoutmanager.getEnv());
        addSubLinkValues(reportengine, jetrptarea, dsarea, jrecord);
        FormulaQueue formulaqueue = null;
        // The group path index is set only for the shared group tree; self-query areas leave it
        // unset.
        if(!selfQuery)
            dsarea.setGrouppathindex(group.getGroupPath(true));
        formulaqueue = executeEnv.engine.getFormulaQueue(jetrptarea);
        // Page-level formulas run again after each area, so pageRecord reflects the values just
        // merged for it.
        if(formulaqueue != null)
        {
            Vector vector = formulaqueue.getPageLevelFormular();
            if(vector != null && vector.size() > 0 && pageRecord != null)
            {
                executePageFormulas(0, false, vector);
            }
        }
        return dsarea;
    }

    /**
     * Attaches a drill-down link to a result: a linked-report index, or a URL link index. In DHTML
     * mode, and when the report name is empty, a report link is skipped; pipe output and
     * non-linkable templates get none at all.
     */
    static void setLink(JReportEngine reportengine, JRObjectTemplate jrobjecttemplate, JRObjectResult jrobjectresult, JRecord jrecord, ExecuteEnv env)
        throws JRStopEngineException
    {
        if(!RunTimeTools.isLinkable(jrobjecttemplate) || reportengine.isPipe())
            return;
        String reportName = null;
        try
        {
            JetLink jetlink = RunTimeTools.getLinkProperty(jrobjecttemplate);
            if(jetlink != null && (jetlink instanceof JetLink))
            {
                SubReportLinks subreportlinks = (SubReportLinks)jetlink.getValue();
                if(jetlink.linkReport())
                {
                    if(subreportlinks.rptName == null || subreportlinks.rptName.length() == 0 || reportengine.isDHTML)
                        return;
                    reportName = JetRptField.parseRptName(jetlink.getReportName())[0];
                    int ai[] = new int[1];
                    int i = ((JCommunicator)reportengine.getCommunicator()).getLinkedReport(jrobjecttemplate, jrecord, reportengine, ai);
                    jrobjectresult.setLink(i, -1, ai[0]);
                } else
                {
                    String url = subreportlinks.urlValue;
                    if(url != null && url.length() > 0)
                    {
                        int j = ((JCommunicator)reportengine.getCommunicator()).setLinkedInfo(jetlink, jrecord, reportengine);
                        jrobjectresult.setLink(-1, -1, j);
                    }
                }
            }
        }
        catch(JRStopEngineException rse)
        {
            throw rse;
        }
        catch(JRInterruptedException e)
        {
            if(JRLog.isError(2))
                JRLog.error(2, "get JRInterruptedException ", e);
            throw e;

        }
        catch(Exception exception)
        {
            if(JRLog.isError(2))
                JRLog.error(2, exception);
            // Each failing linked report is recorded and reported to the listener once; failures
            // where no report name was parsed, such as URL links, are only logged.
            if(reportName != null && !((JCommunicator)reportengine.getCommunicator()).getErrSubReport().contains(reportName))
            {
                ((JCommunicator)reportengine.getCommunicator()).getErrSubReport().add(reportName);
                if(env.getRptListener() != null)
                    env.getRptListener().noteError(Thread.currentThread(), exception, 0, exception.getMessage());
            }
        }
    }

    /**
     * In DHTML mode, copies the current values of every sublink's main column (upper-cased) into
     * the area's component values; columns absent from the record are skipped.
     */
    private void addSubLinkValues(JReportEngine reportengine, JRObjectTemplate jrobjecttemplate, DSArea dsarea, JRecord jrecord)
    {
        if(!reportengine.isDHTML || !RunTimeTools.isLinkable(jrobjecttemplate))
            return;
        JetLink jetlink = RunTimeTools.getLinkProperty(jrobjecttemplate);
        if(jetlink != null && (jetlink instanceof JetLink))
        {
            List list = ((JetRptArea)jrobjecttemplate).getSubLinkContainers();
            Object obj = null;
            Object obj1 = null;
            List list1 = null;
            if(list != null)
            {
                JetRptSubLinkContainer jetrptsublinkcontainer;
                for(int idx = 0; idx < list.size(); idx++)
                {
                    jetrptsublinkcontainer = (JetRptSubLinkContainer)list.get(idx);
                    List subLinks = jetrptsublinkcontainer.getSubLinks();
                    for(int idx1 = 0; idx1 < subLinks.size(); idx1++)
                    {
                        String mainColumn = ((JetRptSubLink)subLinks.get(idx1)).mainColumn.get().toUpperCase();
                        DbValue dbvalue = jrecord.getCell(mainColumn);
                        if(dbvalue != null)
                            dsarea.addCompLevelValue(mainColumn, (DbValue)dbvalue.clone());
                    }

                }
            }
        }
    }

    /**
     * A null line colour marks the line transparent instead of setting an RGB value.
     */
    private void setPolyLineStyle(JetRptPolyLine jetrptpolyline, DSPolyLine dspolyline, Record record)
    {
        Color color = (Color)RunTimeTools.getPropertyByNameWithDefault(jetrptpolyline, "LineColor", record).getObject();
        if(color != null)
        {
            dspolyline.setLineColor(color.getRGB());
            dspolyline.setLineColorTrans(false);
        } else
        {
            dspolyline.setLineColorTrans(true);
        }
        dspolyline.setLineStyle(((Integer)RunTimeTools.getPropertyByNameWithDefault(jetrptpolyline, "LineStyle", record).getObject()).intValue());
        dspolyline.setLineWidth(((Integer)RunTimeTools.getPropertyByNameWithDefault(jetrptpolyline, "LineWidth", record).getObject()).intValue());
    }

    /**
     * Scales position and size independently and rounds each. Example: x 100, width 40 with wZoom
     * 1.5 gives x 150 and width 60.
     */
    private void scaleResult(JRVisiableResult jrvisiableresult, float wZoom, float hZoom)
        throws UserException
    {
        jrvisiableresult.setX(Math.round((float)jrvisiableresult.getX() * wZoom));
        jrvisiableresult.setY(Math.round((float)jrvisiableresult.getY() * hZoom));
        jrvisiableresult.setWidth(Math.round((float)jrvisiableresult.getWidth() * wZoom));
        jrvisiableresult.setHeight(Math.round((float)jrvisiableresult.getHeight() * hZoom));
    }

    /**
     * Reads a comma-separated list of numbers as x,y pairs and scales x by wZoom and y by hZoom.
     * Example: "10,20,30,40" with zooms 2 and 0.5 gives (20,10),(60,20).
     */
    private void setPolyLinePolygon(DSPolyLine dspolyline, float wZoom, float hZoom, String coordinates)
        throws UserException
    {
        int i = Unit.convertPixelToUnit(1, Unit.getResolution());
        int j = i + i / 2;
        int ai[] = null;
        StringTokenizer stringtokenizer = new StringTokenizer(coordinates, new String(","));
        ai = new int[stringtokenizer.countTokens()];
        try
        {
            for(int idx = 0; idx < ai.length; idx++)
            {
                String s1 = stringtokenizer.nextToken();
                ai[idx] = (new Integer(s1.trim())).intValue();
            }

        }
        catch(NumberFormatException numberformatexception)
        {
            if(JRLog.isError(2))
                JRLog.error(2, numberformatexception);
        }
        // An odd trailing number has no partner and is dropped.
        int ai1[][] = new int[ai.length / 2][2];
        for(int idx1 = 0; idx1 < ai.length / 2; idx1++)
        {
            int k = Math.round((float)ai[2 * idx1] * wZoom);
            int l = Math.round((float)ai[2 * idx1 + 1] * hZoom);
            ai1[idx1][0] = k;
            ai1[idx1][1] = l;
        }

        dspolyline.setPolygon(ai1);
    }

    /**
     * Keys are upper-cased group names, matching the upper-casing in addGroupAreas. Data maps and
     * a null vector give an empty table.
     */
    private Hashtable groupTable(Vector vector)
    {
        Hashtable hashtable = new Hashtable();
        int i = vector != null ? vector.size() : 0;
        if(!mapTemplate.isData.get())
        {
            for(int idx = 0; idx < i; idx++)
            {
                Group group = (Group)vector.elementAt(idx);
                hashtable.put(group.getGroupName().toString().toUpperCase(), group);
            }

        }
        return hashtable;
    }

    /**
     * Maps placed directly in a section or section object are never held back for lack of space in
     * doLayout.
     */
    private boolean isSectionChild()
    {
        JetContainable jetcontainable = mapTemplate.getParent();
        if((jetcontainable instanceof JetRptSectionObject) || (jetcontainable instanceof JetRptSection))
            return true;
        else
            return false;
    }

    /**
     * Sets the map's dataset flags, name, bound geometry and image, then derives the zoom factors
     * from the resulting size against the template's actual size.
     */
    private void loadMapImage(DSMap dsmap)
        throws JRScheduleException, JRStopEngineException
    {
        if(mapGroup != null)
        {
            // Image from a database column: the map is marked as having a dataset, and the binary
            // cell of the current row becomes the image value.
            if(((Boolean)dsmap.getPropertyByName("FromDatabase").getObject()).booleanValue())
            {
                dsmap.setHasDataset();
                String s = (String)dsmap.getPropertyByName("ColumnName").getObject();
                // An empty column name returns before the name, bound geometry, image and zoom
                // factors are set.
                if(s.equals(""))
                    return;
                DbBinary dbbinary = null;
                dbbinary = (DbBinary)currentRecord.getCell(s);
                if(dbbinary != null)
                    dsmap.setImageValue(dbbinary);
                else
                    dbbinary = (DbBinary)currentRecord.getCell(s);
            }
            // In DHTML output the map records which query's group tree it belongs to.
            if(reportEngine.isDHTML)
            {
                int i = reportEngine.getQueryId(mapTemplate);
                dsmap.setGroupTreeIDX(reportEngine.getQueryIndex(reportEngine.checkDataContainer(mapTemplate), i));
            }
        }
        // A grouped map gets the group name appended and stored as its value. Example: Map1 with
        // group West gives name "Map1_West" and value "West".
        DbValue dbvalue = mapGroup == null ? null : mapGroup.getGroupName();
        String name = mapTemplate.name.get();
        if(dbvalue != null)
        {
            name = name + "_" + dbvalue;
            dsmap.setValue(dbvalue.toString());
        }
        dsmap.setName(name);
        // Position and size bound to formulas or fields are evaluated against the current record;
        // unbound ones keep the template values.
        if(mapTemplate.getPropertyByName("X").isChangeByOther())
            dsmap.setX(((Integer)dsmap.getPropertyByName("X", currentRecord).getObject()).intValue());
        if(mapTemplate.getPropertyByName("Y").isChangeByOther())
            dsmap.setY(((Integer)dsmap.getPropertyByName("Y", currentRecord).getObject()).intValue());
        if(mapTemplate.getPropertyByName("Width").isChangeByOther())
            dsmap.setWidth(((Integer)dsmap.getPropertyByName("Width", currentRecord).getObject()).intValue());
        if(mapTemplate.getPropertyByName("Height").isChangeByOther())
            dsmap.setHeight(((Integer)dsmap.getPropertyByName("Height", currentRecord).getObject()).intValue());
        Image image = null;
        Canvas canvas = new Canvas();
        // Data maps may decode the image directly from a binary column. The detected format code
        // picks the decoder: code 1 goes through BitmapReader, the other listed codes through the
        // AWT toolkit, and any other code leaves the image null for the fallback below.
        if(mapTemplate.isData.get())
        {
            String s1 = (String)dsmap.getPropertyByName("ColumnName").getObject();
            if(s1 != null && s1.length() > 0)
            {
                DbBinary dbbinary1 = null;
                dbbinary1 = (DbBinary)currentRecord.getCell(s1);
                if(!dbbinary1.isNull())
                {
                    byte abyte0[] = dbbinary1.get();
                    int i1 = -1;
                    if(abyte0 != null && abyte0.length > 0)
                        i1 = PictureFileFormatDetector.getPictureFileType(abyte0);
                    // The MediaTracker blocks until the toolkit has finished decoding, so the
                    // image is fully loaded before it is used.
                    MediaTracker mediatracker = new MediaTracker(canvas);
                    if(i1 == 4)
                    {
                        image = Toolkit.getDefaultToolkit().createImage(abyte0);
                        dsmap.setImageType(4);
                    } else
                    if(i1 == 0)
                    {
                        image = Toolkit.getDefaultToolkit().createImage(abyte0);
                        dsmap.setImageType(0);
                    } else
                    if(i1 == 3)
                    {
                        image = Toolkit.getDefaultToolkit().createImage(abyte0);
                        dsmap.setImageType(3);
                    } else
                    if(i1 == 1)
                    {
                        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
                        BitmapReader bitmapreader = BitmapReader.loadFromBMP(datainputstream);
                        if(bitmapreader != null)
                        {
                            image = canvas.createImage(bitmapreader.getMemImgSrc());
                        }
                        dsmap.setImageType(1);
                    }
                    if(image != null)
                    {
                        mediatracker.addImage(image, 0);
                        try
                        {
                            mediatracker.waitForID(0);
                        }
                        catch(InterruptedException interruptedexception1)
                        {
                            // An interrupted wait is only logged, and the image is used as far as
                            // it was loaded.
                            if(JRLog.isError(2))
                                JRLog.error(2, interruptedexception1);
                        }
                    }
                }
            }
        }
        // Fallback order: first the design-time ImageSource image, then generated default image
        // data for the template.
        if(image == null)
        {
            Image image1 = (Image)dsmap.getPropertyByName("ImageSource").getObject();
            MediaTracker mediatracker1 = new MediaTracker(canvas);
            if(image1 != null)
            {
                mediatracker1.addImage(image1, 0);
                try
                {
                    mediatracker1.waitForID(0);
                }
                catch(InterruptedException interruptedexception)
                {
                    if(JRLog.isError(2))
                        JRLog.error(2, interruptedexception);
                }
                dsmap.setDefaultImage(false);
                dsmap.setImageType(ImageLoader.getImageType(image1));
            } else
            {
                dsmap.setImageType(0);
                dsmap.setDefaultImage(true);
                try
                {
                    dsmap.setDefaultImageData(MapTools.createMapImage(mapTemplate));
                }
                catch(IOException ioexception)
                {
                    if(JRLog.isError(2))
                        JRLog.error(2, ioexception);
                }
            }
        }
        int j = dsmap.getHeight();
        int k = dsmap.getWidth();
        float f = 1.0F;
        float f1 = 1.0F;
        int l = mapTemplate.getActualWidth();
        int i2 = mapTemplate.getActualHeight();
        // Zoom is the result size divided by the template's actual size. Example: width 300
        // against actual 600 gives 0.5. An actual size of 0 gives an infinite or NaN factor rather
        // than an exception.
        float f2 = (new Integer(k)).floatValue() / (new Integer(l)).floatValue();
        float f3 = (new Integer(j)).floatValue() / (new Integer(i2)).floatValue();
        dsmap.setWZoom(f2);
        dsmap.setHZoom(f3);
    }

    /**
     * Splits on commas and trims each token; a token that is not an integer is logged, and it and
     * all later entries stay 0.
     */
    private int[] parseIntArray(String s)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(s, new String(","));
        int ai[] = new int[stringtokenizer.countTokens()];
        try
        {
            for(int idx = 0; idx < ai.length; idx++)
            {
                String s1 = stringtokenizer.nextToken();
                ai[idx] = (new Integer(s1.trim())).intValue();
            }

        }
        catch(NumberFormatException numberformatexception)
        {
            if(JRLog.isError(2))
                JRLog.error(2, numberformatexception);
        }
        return ai;
    }

    /**
     * Sets the area's shape type and bounds from a coordinate list. For a data map (flag true) the
     * values are pixels: they are zoomed and then converted to units. For a fixed area they are
     * already units and are only zoomed.
     */
    private void setShapeCoordinates(DSArea dsarea, boolean flag, String s)
        throws UserException
    {
        JetRptArea jetrptarea = (JetRptArea)dsarea.getTemplate();
        DSMap dsmap = (DSMap)dsarea.getParent();
        int i = Unit.getResolution();
        int j = Unit.convertPixelToUnit(1, i);
        float f = dsmap.getWZoom();
        float f1 = dsmap.getHZoom();
        int k = j + j / 2;
        int ai[] = parseIntArray(s);
        int l = ai.length;
        int i1 = jetrptarea.type.intValue();
        // For data maps the shape type comes from the number count: 3 numbers give type 2 (centre
        // and radius), 4 give type 1 (x, y, width, height), and any other count gives type 3
        // (point list).
        if(flag)
            if(l == 3)
                i1 = 2;
            else
            if(l == 4)
                i1 = 1;
            else
                i1 = 3;
        dsarea.setShapeType(i1);
        switch(i1)
        {
        case 1: // '\001'
            for(int idx = 0; idx < ai.length / 2; idx++)
            {
                ai[2 * idx] = flag ? Unit.convertPixelToUnit(Math.round((float)ai[2 * idx] * f), i) : Math.round((float)ai[2 * idx] * f);
                ai[2 * idx + 1] = flag ? Unit.convertPixelToUnit(Math.round((float)ai[2 * idx + 1] * f1), i) : Math.round((float)ai[2 * idx + 1] * f1);
            }

            dsarea.setX(ai[0]);
            dsarea.setY(ai[1]);
            dsarea.setWidth(ai[2]);
            dsarea.setHeight(ai[3]);
            break;

        case 2: // '\002'
            // The radius is scaled by the smaller zoom so the shape stays as wide as it is high.
            // Example: "100,50,20" at zoom 1 gives x 80, y 30, width and height 40.
            float f2 = f;
            if(f1 < f2)
                f2 = f1;
            ai[0] = flag ? Unit.convertPixelToUnit(Math.round((float)ai[0] * f), i) : Math.round((float)ai[0] * f);
            ai[1] = flag ? Unit.convertPixelToUnit(Math.round((float)ai[1] * f1), i) : Math.round((float)ai[1] * f1);
            ai[2] = flag ? Unit.convertPixelToUnit(Math.round((float)ai[2] * f2), i) : Math.round((float)ai[2] * f2);
            int j1 = ai[2] * 2;
            dsarea.setX(ai[0] - ai[2]);
            dsarea.setY(ai[1] - ai[2]);
            dsarea.setWidth(j1);
            dsarea.setHeight(j1);
            break;

        case 3: // '\003'
        case 4: // '\004'
            // Points are scaled, their bounding box is found, and they are then made relative to
            // its top-left corner. Example: (10,10),(30,40) become (0,0),(20,30) at x 10, y 10.
            int ai1[][] = new int[l / 2][2];
            int k1 = 0x7fffffff;
            int l1 = 0x7fffffff;
            int i2 = 0x80000000;
            int j2 = 0x80000000;
            for(int idx1 = 0; idx1 < ai1.length; idx1++)
            {
                int k2 = flag ? Unit.convertPixelToUnit(Math.round((float)ai[2 * idx1] * f), i) : Math.round((float)ai[2 * idx1] * f);
                int l2 = flag ? Unit.convertPixelToUnit(Math.round((float)ai[2 * idx1 + 1] * f1), i) : Math.round((float)ai[2 * idx1 + 1] * f1);
                ai1[idx1][0] = k2;
                ai1[idx1][1] = l2;
                k1 = Math.min(k1, k2);
                l1 = Math.min(l1, l2);
                i2 = Math.max(i2, k2);
                j2 = Math.max(j2, l2);
            }

            for(int idx2 = 0; idx2 < ai1.length; idx2++)
            {
                ai1[idx2][0] -= k1;
                ai1[idx2][1] -= l1;
            }

            dsarea.setPolygon(ai1);
            dsarea.setX(k1);
            dsarea.setY(l1);
            // The width and height add one and a half pixels, in units, beyond the outermost
            // points.
            dsarea.setWidth(i2 - k1 + k);
            dsarea.setHeight(j2 - l1 + k);
            // Type 4 also carries a CoordParts list, parsed the same way.
            if(i1 == 4)
            {
                String s1 = (String)jetrptarea.getPropertyByName("CoordParts").getObject();
                int ai2[] = parseIntArray(s1);
                dsarea.setCoordParts(ai2);
            }
            break;
        }
    }

    /**
     * Centres each child field horizontally inside the area, narrowing fields that are wider than
     * it. It stacks the fields top to bottom, with a 5-pixel gap and vertically centred when they
     * fit, otherwise from the top with no gaps.
     */
    private void layoutChildFields(DSArea dsarea)
    {
        int i = Unit.getResolution();
        Rectangle rectangle = dsarea.getUnitBounds();
        Vector vector = dsarea.getChildren();
        if(rectangle != null && vector != null && vector.size() > 0)
        {
            int j = 0;
            int k = vector.size();
            int ai[] = new int[k];
            int l = rectangle.width;
            int i1 = rectangle.height;
            for(int idx = 0; idx < k; idx++)
            {
                DSField dsfield = (DSField)vector.elementAt(idx);
                int j1 = dsfield.getWidth();
                ai[idx] = dsfield.getHeight();
                j += ai[idx];
                dsfield.setX((l <= j1 ? 0 : (l - j1) / 2) + rectangle.x);
                if(l < j1)
                    dsfield.setWidth(l);
            }

            int k1 = 0;
            boolean flag = false;
            int l1 = Unit.convertPixelToUnit(5, i);
            // Example: area height 100, two fields of 20, gap 10 gives a start offset (100 - 40 -
            // 10) / 2 = 25, so the fields sit at 25 and 55 below the area top.
            if(i1 >= j + l1 * (k - 1))
            {
                k1 = ((i1 - j) - l1 * (k - 1)) / 2;
                flag = true;
            }
            for(int idx1 = 0; idx1 < k; idx1++)
            {
                DSField dsfield1 = (DSField)vector.elementAt(idx1);
                dsfield1.setY(k1 + rectangle.y);
                k1 += ai[idx1] + (flag ? l1 : 0);
            }
        }
    }

    /**
     * Chooses the page record, loads the system variables into javaFormula, and runs the map's
     * page-level formulas once if there are any.
     */
    private void prepareRecords()
        throws DSException, JRStopEngineException
    {
        if(selfQuery)
            pageRecord = createSelfRecord();
        else
            pageRecord = currentRecord;
        fillSystemVariables();
        FormulaQueue formulaqueue = executeEnv.engine.getFormulaQueue(mapTemplate);
        if(formulaqueue != null)
        {
            Vector vector = formulaqueue.getPageLevelFormular();
            if(vector != null && vector.size() > 0)
            {
                hasPageFormula = true;
                if(pageRecord != null)
                {
                    executePageFormulas(0, false, vector);
                }
            }
        }
    }

    /**
     * For a self query, builds a record that wraps currentRecord with one extra column per
     * page-level formula. Formulas with the same name share one column, the first one winning.
     * Each column descriptor is taken from its formula and renamed to the formula's name.
     */
    private JRecord createSelfRecord()
        throws DSException
    {
        FormulaQueue formulaqueue = executeEnv.engine.getFormulaQueue(mapTemplate);
        Vector vector = formulaqueue == null ? null : formulaqueue.getPageLevelFormular();
        Hashtable hashtable = new Hashtable();
        Object obj = null;
        if(vector != null)
        {
            JetRptFormula jetrptformula = null;
            Vector vector1 = new Vector();
            int idx = vector.size();
            for(int idx1 = 0; idx1 < idx; idx1++)
            {
                jetrptformula = (JetRptFormula)vector.elementAt(idx1);
                String s = jetrptformula.getName();
                Object obj1 = hashtable.get(s);
                if(obj1 == null)
                {
                    vector1.addElement(jetrptformula);
                    obj1 = jetrptformula.getColDesc();
                    ((DbColDesc) (obj1)).setColName(s);
                    hashtable.put(s, obj1);
                }
            }

            int i1 = 0;
            DbColDesc adbcoldesc[] = new DbColDesc[hashtable.size()];
            Enumeration enumeration = hashtable.keys();
            DbColDesc dbcoldesc;
            // Column order follows the hashtable's key enumeration, not the order of the formulas.
            for(; enumeration.hasMoreElements(); adbcoldesc[i1++] = dbcoldesc)
            {
                String s1 = (String)enumeration.nextElement();
                dbcoldesc = (DbColDesc)hashtable.get(s1);
            }

            return new RecordWithoutBuffer(currentRecord, adbcoldesc);
        } else
        {
            // With no formula queue, the current record itself serves as the page record.
            return currentRecord;
        }
    }

    /**
     * Each system variable is filled and then passed back to its setter; fetch and modified values
     * are set only when their dates exist. The print date comes from the first data stream, and
     * the page number from the current page.
     */
    private final void fillSystemVariables()
        throws JRStopEngineException
    {
        javaFormula.__sys__USERNAME().set(executeEnv.engine.getSystemVariable().getUserName());
        javaFormula.__sys__USERNAME(javaFormula.__sys__USERNAME());
        if(executeEnv.engine.getSystemVariable().getFetchDate() != null)
        {
            javaFormula.__sys__FETCHDATE().set(executeEnv.engine.getSystemVariable().getFetchDate().getTime());
            javaFormula.__sys__FETCHDATE(javaFormula.__sys__FETCHDATE());
            javaFormula.__sys__FETCHTIME().set(executeEnv.engine.getSystemVariable().getFetchDate().getTime());
            javaFormula.__sys__FETCHTIME(javaFormula.__sys__FETCHTIME());
        }
        if(executeEnv.engine.getSystemVariable().getModifiedDate() != null)
        {
            javaFormula.__sys__MODIFIEDDATE().set(executeEnv.engine.getSystemVariable().getModifiedDate().getTime());
            javaFormula.__sys__MODIFIEDDATE(javaFormula.__sys__MODIFIEDDATE());
            javaFormula.__sys__MODIFIEDTIME().set(executeEnv.engine.getSystemVariable().getModifiedDate().getTime());
            javaFormula.__sys__MODIFIEDTIME(javaFormula.__sys__MODIFIEDTIME());
        }
        DSSubStream dssubstream = (DSSubStream)executeEnv.engine.getCommunicator().getDataStream(0);
        javaFormula.__sys__PRINTDATE().set(dssubstream.getPrintDate().getTime());
        javaFormula.__sys__PRINTDATE(javaFormula.__sys__PRINTDATE());
        javaFormula.__sys__PRINTTIME().set(dssubstream.getPrintDate().getTime());
        javaFormula.__sys__PRINTTIME(javaFormula.__sys__PRINTTIME());
        javaFormula.__sys__PAGENUMBER().set(executeEnv.engine.communicator.getCurPageNum());
        javaFormula.__sys__PAGENUMBER(javaFormula.__sys__PAGENUMBER());
    }

    /**
     * Holds pageRecord's lock while the formulas run and returns that same record; only the list
     * argument affects the run.
     */
    JRecord executePageFormulas(int i, boolean flag, List vector)
    {
        synchronized(pageRecord)
        {
            executeFormulas(vector, i);
        }
        return pageRecord;
    }

    /**
     * Binds pageRecord to javaFormula, sets the record number to the count of the group's record
     * indexes, then runs each formula in list order, skipping next/prev formulas.
     */
    private void executeFormulas(List vector, int idx2)
    {
        if(vector != null)
        {
            int i = vector.size();
            synchronized(javaFormula)
            {
                javaFormula.setRecord(pageRecord);
                // Both callers here run only while mapGroup is set, which this line relies on.
                javaFormula.__sys__RECORDNUMBER().set(mapGroup.getRecordIndexs().size());
                javaFormula.__sys__RECORDNUMBER(javaFormula.__sys__RECORDNUMBER());
                for(int idx = 0; idx < i; idx++)
                {
                    JetRptFormula jetrptformula = (JetRptFormula)vector.get(idx);
                    if(jetrptformula.isNextPrev())
                        continue;
                    jetrptformula.exec(javaFormula);
                }

            }
        }
    }

    /**
     * The parser returns two name lists: names in the first are read from the parent's current
     * row, names in the second from this map's current record. Names that are report parameters
     * are skipped in both.
     */
    private void addComponentValues(JRVisiableResult jrvisiableresult, JRObjectTemplate jrobjecttemplate)
    {
        ArrayList aarraylist[] = RunTimeTools.parseChartComponentProperty(jrobjecttemplate, executeEnv);
        ArrayList arraylist = aarraylist[0];
        ArrayList arraylist1 = aarraylist[1];
        for(int idx = 0; idx < arraylist.size(); idx++)
        {
            String s = (String)arraylist.get(idx);
            if(!RunTimeTools.checkParameterName(executeEnv.engine, s))
                jrvisiableresult.addCompLevelValue(s, parentManager.getCurrentRecord().getCell(s));
        }

        for(int idx1 = 0; idx1 < arraylist1.size(); idx1++)
        {
            String s1 = (String)arraylist1.get(idx1);
            if(!RunTimeTools.checkParameterName(executeEnv.engine, s1))
                jrvisiableresult.addCompLevelValue(s1, currentRecord.getCell(s1));
        }

    }

    /**
     * Fills an area's name, alt text, colours and boundary style from its template, evaluating
     * bound properties against the record.
     */
    private void setAreaProperties(JetRptArea jetrptarea, DSArea dsarea, Record record, String groupName, int altContentType)
    {
        Propertiable propertiable = jetrptarea.getPropertyByName("Name");
        // A Name bound to another object takes its text from the record column it names; otherwise
        // the group name is used.
        if(propertiable.isChangeByOther())
            dsarea.setName(record.getCell((String)propertiable.getObject()).toString());
        else
            dsarea.setName(groupName);
        String alt = "";
        // Alt type 0 uses the group name and type 2 the Alt property. Any other type leaves the
        // text empty here; for type 1 createDSArea sets it afterwards from the field values.
        if(altContentType == 0)
            alt = groupName;
        else
        if(altContentType == 2)
            alt = (String)RunTimeTools.getPropertyByNameWithDefault(jetrptarea, "Alt", record).getObject();
        dsarea.setAlt(alt);
        Color color = (Color)RunTimeTools.getPropertyByNameWithDefault(jetrptarea, "FillColor", record).getObject();
        // A null fill or boundary colour marks that part transparent instead of setting an RGB
        // value.
        if(color != null)
        {
            dsarea.setFillColor(color.getRGB());
            dsarea.setFillColorTrans(false);
        } else
        {
            dsarea.setFillColorTrans(true);
        }
        Color color1 = (Color)RunTimeTools.getPropertyByNameWithDefault(jetrptarea, "BoundaryColor", record).getObject();
        if(color1 != null)
        {
            dsarea.setBoundaryColor(color1.getRGB());
            dsarea.setBoundaryColorTrans(false);
        } else
        {
            dsarea.setBoundaryColorTrans(true);
        }
        dsarea.setBoundaryStyle(((Integer)RunTimeTools.getPropertyByNameWithDefault(jetrptarea, "BoundaryStyle", record).getObject()).intValue());
        dsarea.setBoundaryWidth(((Integer)RunTimeTools.getPropertyByNameWithDefault(jetrptarea, "BoundaryWidth", record).getObject()).intValue());
    }
}
