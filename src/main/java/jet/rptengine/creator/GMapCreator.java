/*
 * Lays out a map report element. init resolves the element's data group and the geographic data
 * file, and doLayout turns that group into a DSGMap whose children are DSMarker objects, one per
 * subgroup, nested further for MidGroup subgroups. During layout, page-level formulas are
 * evaluated against a working record, record values are copied onto each marker, and each marker's
 * place name is resolved to latitude and longitude through a GeoProxyImpl built for that layout.
 * init must run before doLayout, because it sets engine, parentManager, fetchedGroup and
 * geoFilePath. The fields modifiedRecord and currentRecord are shared working state that prepare,
 * mergeRecord, fillCompLevelValues and applyProperties read and reassign during one layout.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;
import com.mirevo.util.gmap.api.GeoProxy;
import com.mirevo.util.gmap.api.LatLng;
import com.mirevo.util.gmap.impl.GeoProxyImpl;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.Env;
import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetContainable;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.MidGroup;
import jet.datastream.DSContainable;
import jet.datastream.DSGMap;
import jet.datastream.DSMarker;
import jet.datastream.DSSubStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.gmap.JetRptGMap;
import jet.report.gmap.JetRptGMarker;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.RecordWithoutBuffer;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.Propertiable;

public class GMapCreator extends ContainerCreator
{
	private ExecuteEnv env;

	private JetRptGMap template;

	private JReportEngine engine;

	private LayoutManager parentManager;

	private Group fetchedGroup;

	/**
	 * Record the element reads values from: first the parent manager's current record, then the
	 * group's first record when printDateEnabled, then currentRecord after prepare, then each
	 * marker's record as fillCompLevelValues runs.
	 */
	private JRecord modifiedRecord;

	/**
	 * Record that page-level formulas write into; mergeRecord copies marker cells into this same
	 * object, so one instance is reused across all markers.
	 */
	private JRecord currentRecord;

	private JavaFormula javaFormula;

	/**
	 * Set by fetchGroup from canGetQueryForSelf; when true the group is fetched for this element
	 * itself and currentRecord gains formula columns. Stays false if no group is fetched.
	 */
	private boolean printDateEnabled = false;

	/**
	 * When false, fetchedGroup is null and doLayout emits a map with no component values or
	 * markers.
	 */
	private boolean groupQueryEnabled = false;

	/**
	 * Set in prepare once page-level formulas exist, and not reset afterwards; while true,
	 * currentRecordOf merges every marker record into currentRecord.
	 */
	private boolean pageFormulaApplied = false;

	/**
	 * Rebuilt at the start of each doLayout; null when construction fails, and then every marker
	 * gets latitude and longitude 0.
	 */
	private GeoProxy geoProxy = null;

	private String geoFilePath = null;

	/**
	 * Only stores its arguments; engine, parent manager and data group are bound later in init.
	 */
	GMapCreator(JetRptGMap template, ExecuteEnv env)
	{
		this.env = env;
		this.template = template;
		layoutManager = new BasicFlowLayoutManager();
	}

	@Override
	public JRObjectTemplate getTemplate()
	{
		return template;
	}

	@Override
	public final void init(LayoutManager lmanager) throws JRStopEngineException, JRScheduleException
	{
		stateCode = 3;
		parentManager = lmanager;
		engine = lmanager.getEngine();
		env.createTOCNode(lmanager, layoutManager, template);
		// Decides whether any data group is fetched; without one the map is laid out with no
		// markers.
		groupQueryEnabled = engine.canGetGroupQuery(template);

		if (JRLog.isTrace(5)) {
			JRLog.trace(5, 5300063, new Object[]{new Boolean(groupQueryEnabled)});
		}

		if (groupQueryEnabled)
			fetchedGroup = fetchGroup();
		else
			fetchedGroup = null;
		
		// Example: "world" does not end in ".xml" and becomes "world.xml", and with no separator
		// it becomes Env.gisinfoPath + "world.xml". "Data.XML" is kept as is, because the suffix
		// test ignores case.
		geoFilePath = template.getPropertyByName("GeographicData").toString();
		geoFilePath = geoFilePath.trim();
		int len = geoFilePath.length();
		// A name under four characters gets ".xml" directly, which also keeps the substring start
		// from going negative.
		if (len < 4)
				geoFilePath = geoFilePath +".xml";
		else if (!geoFilePath.substring(len-4, len).equalsIgnoreCase(".xml"))
				geoFilePath = geoFilePath +".xml";
		// Only a bare file name is resolved against Env.gisinfoPath; a name holding the platform
		// separator is used as given.
		if (geoFilePath.indexOf(File.separatorChar) < 0)
			geoFilePath = Env.gisinfoPath + geoFilePath;
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, 5300064, new Object[]{fetchedGroup});
		}

	}

	/**
	 * Fetches the group by one of two routes and, as side effects, sets printDateEnabled and
	 * modifiedRecord. With a self query the engine fetches for this template, optionally through a
	 * sub-link container; otherwise env builds the group tree relative to the parent manager.
	 */
	private Group fetchGroup() throws JRScheduleException, JRStopEngineException
	{

		Object tmp = null;

		printDateEnabled = engine.canGetQueryForSelf(template);
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, 5300065, new Object[]{new Boolean(printDateEnabled)});
		}
		Group fetchedGroup;
		if (printDateEnabled) {
			Vector children = template.getChildren();
			int children_size = children.size();
			JSubLinkContainer subLinkContainers = null;
			modifiedRecord = parentManager.getCurrentRecord();
			// Only the first JetRptSubLink child is used, because the loop breaks on it. With
			// none, a null container is passed and the last flag is true.
			for (int i = 0; i < children_size; i++) {
				Object tobj = children.get(i);
				if (tobj instanceof JetRptSubLink) {
					subLinkContainers = new JSubLinkContainer(template);
					subLinkContainers.initialSubLinks(env.engine, (JetRptSubLink)tobj, modifiedRecord);
					break;
				}
			}
			fetchedGroup = env.engine.fetch(template, false, subLinkContainers, false, subLinkContainers == null);
		} else {
			fetchedGroup = env.getGroupTree(template, false, null, parentManager);
			modifiedRecord = parentManager.getCurrentRecord();
		}

		// Iterate info is registered on both routes, after the group is obtained.
		env.registerIterateInfo(template, isIterateLastTime());
		return fetchedGroup;
	}

	/**
	 * Returns null when the element does not fit as checked below; otherwise builds, fills and
	 * positions a DSGMap. The geo proxy is created first, so marker lookups made later in this
	 * call can use it.
	 */
	@Override
	public JRVisiableResult doLayout(boolean force) throws UserException,
					DSException, JRStopEngineException, JRScheduleException
	{
		if (engine.getDoCLS() && shouldSkipLayout()) {
			stateCode = 0;
			return null;
		}
		// A new GeoProxyImpl is built on every layout and destroyed at the end. If construction
		// throws, the error is only logged and geoProxy stays null, so the later marker lookups
		// resolve no location and the destroy call is skipped.
		File dir = new File(geoFilePath);
		geoProxy = null;
		try {
			geoProxy = new GeoProxyImpl(dir, null, true);
		} catch (UnknownHostException e) {
			if (JRLog.isError(2))
			JRLog.error(2, e);
		} catch (URISyntaxException e) {
			if (JRLog.isError(2))
			JRLog.error(2, e);
		}
		int container_height = layoutManager.spaceManager.getContainerHeight();
		int elem_height = template.height.getUnit();
		int pageAvailHeight = env.engine.communicator.getCurPage().getAvailableHeight();
		// Example: container height 200, element 300, page available 500: 300 is above 200 and
		// below 500, so outside a section the method sets stateCode 3 and returns null. An element
		// of 600, taller than the page, skips this check and is laid out.
		if (elem_height > container_height && elem_height < pageAvailHeight) {
			if (isNestedInSection())
				;
			else {
				stateCode = 3;
				return null;
			}
		}
		// The result object comes from the engine's recycler, chosen by the template's object
		// type.
		DSGMap retObj = (DSGMap) engine.getRecycler().recycleADSObject(
						template.getObjectType());
		retObj.setTemplate(template);
		retObj.setTemplateIndex((short) template.getTemplateIndex());

		if (fetchedGroup != null) {
			// Called before any record or subgroup of the group is read.
			fetchedGroup.waitWholeReady();

			if (printDateEnabled) {
				// With a self query, modifiedRecord is rebuilt from the group's own buffer: the
				// first available record is refreshed, or the record is set to position 1 when
				// none is found.
				modifiedRecord = fetchedGroup.getDbBuffer().createRecord();
				if (fetchedGroup.peekFirstAvailRecord(modifiedRecord))
					modifiedRecord.refresh(false);
				else
					modifiedRecord.setPosition(1);
			}

			// javaFormula must be assigned before prepare, which sets system variables on it.
			javaFormula = env.engine.getJavaFormula(template);
			prepare();
			// From here on, addLayoutValues and applyProperties read currentRecord, which holds
			// the page-formula results.
			modifiedRecord = currentRecord;
			addLayoutValues(retObj, template);
		}

		applyProperties(retObj);

		if (fetchedGroup != null) {

			Vector gmarkergroups = null;
			if (fetchedGroup instanceof Group)
				gmarkergroups = fetchedGroup.getSubgroups();
			// Subgroups are keyed by upper-cased name, and each one becomes a top-level marker
			// built from the map's first marker template.
			Hashtable markerGroups = groupsByName(gmarkergroups);
			int gmarkers_size = gmarkergroups == null ? 0 : gmarkergroups.size();
			JetRptGMarker gMarker = findMarker(template);
			if (gmarkergroups != null && gmarkers_size > 0) {
				try {
					// An IOException is logged and layout continues; markers added before the
					// failure stay on the map.
					addMarkers(retObj, gMarker, markerGroups);
				} catch (IOException e) {
					JRLog.error(2, e);
				} 
			}
		}

		// These calls run after applyProperties, so they replace any formula-driven X, Y, Width or
		// Height with the template size and the space manager position.
		retObj.setWidth(template.width.getUnit());
		retObj.setHeight(template.height.getUnit());
		retObj.setX(layoutManager.spaceManager.getX());
		retObj.setY(layoutManager.spaceManager.getY());
		// modifiedRecord here is the record fillCompLevelValues last assigned if markers were
		// built, otherwise currentRecord or the parent record.
		env.setTOCNodeInfo(layoutManager, retObj, modifiedRecord);

		stateCode = 0;

		if (JRLog.isTrace(5)) {
			JRLog.trace(
							5,
							"Return DSGMap Object: " + retObj);
		}
		if (geoProxy != null)
			geoProxy.destroy();
		retObj.getBounds();
		return retObj;
	}

	/**
	 * Returns the first JetRptGMarker among the map's direct children, or null; deeper marker
	 * levels come from findChildMarker.
	 */
	private JetRptGMarker findMarker(JetRptGMap gmap)
	{
		JetRptGMarker template = null;
		Vector children = gmap.getChildren();
		Object tobj = null;
		for (int i = 0; i < children.size(); i++) {
			tobj = children.get(i);
			if (tobj instanceof JetRptGMarker) {
				template = (JetRptGMarker) tobj;
				return template;
			}
		}
		return null;
	}

	private boolean shouldSkipLayout()
	{
		return false;
	}

	/**
	 * Hashtable iteration order is not defined, so markers are added in an order unrelated to
	 * group order. The table is cleared afterwards, leaving the caller's table empty.
	 */
	private void addMarkers(DSGMap retObj, JetRptGMarker gMarker, Hashtable markerGroups)
					throws UserException, DSException,
					JRStopEngineException, JRScheduleException, IOException
	{
		// iterator groups to show markers
		DSMarker gmarker = null;
		Group g = null;
		for (Iterator i = markerGroups.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry)i.next();
			String name = (String)e.getKey();
			g = (Group)(e.getValue());
			if(g != null) {
				gmarker = createMarker(engine, gMarker, retObj, parentManager, name, g);
				retObj.add(gmarker);
			}
		}
		markerGroups.clear();
	}

	/**
	 * Copies every cell of the marker's record into a column-name keyed table on the marker, and
	 * reassigns modifiedRecord as a side effect.
	 */
	private void fillCompLevelValues(JetRptGMarker marker, DSMarker gmarker, JRecord record)
	{
		int cellCount = 0;
		Hashtable values = null;
		modifiedRecord = record;
		// A merge happens only when currentRecord exists and page formulas are present. The values
		// then come from currentRecord, so cells whose descriptor currentRecord lacks are left
		// out.
		if (currentRecord != null) {
			FormulaQueue fq = env.engine.getFormulaQueue(template);
			if (fq != null) {
				Vector pageFormuals = fq.getPageLevelFormular();
				if (pageFormuals != null && pageFormuals.size() > 0)
					modifiedRecord = mergeRecord(record);
			}
		}

		cellCount = modifiedRecord.columnCount();
		values = new Hashtable();
		for (int i = 0; i < cellCount; i++) {
			// Each cell is cloned because the source may be the shared currentRecord that the next
			// marker overwrites. Descriptors are cloned too when there is no self query.
			DbValue cell = (DbValue)modifiedRecord.getCell(i).clone();
			if (!printDateEnabled)
				cell.setColDesc((DbColDesc)cell.getColDesc().clone());
			String colName = cell.getColDesc().getColName();
			// A null column name is stored under the key "null"; for a repeated name the last cell
			// wins.
			if (colName == null)
				colName = "null";
			values.put(colName, cell);
		}
		gmarker.setAllCompLevelValues(values);
	}

	/**
	 * Copies each cell of the argument into the currentRecord cell with the same column
	 * descriptor, skipping descriptors currentRecord lacks. It returns currentRecord itself, so
	 * every caller gets the same object.
	 */
	private JRecord mergeRecord(JRecord mergeRecord){
		int cellCount = mergeRecord.columnCount();
		for (int i = 0; i < cellCount; i++) {
			DbValue cell = mergeRecord.getCell(i);
			DbColDesc colDesc = cell.getColDesc();
			if(currentRecord.getCell(colDesc) != null)
				currentRecord.getCell(colDesc).set(cell);			
		}
		return currentRecord;
	}
	/**
	 * With a buffer, the group's first record is read into a fresh record and refreshed. Without
	 * one, the branch index is used, or index 0 when it is -1.
	 */
	private JRecord currentRecordOf(Group g) throws DSException
	{
		JRecord record = null;
		if (g.getDbBuffer() != null) {
			record = g.getDbBuffer().createRecord();
			g.peekFirstRecord(record);
			record.refresh(false);
		} else {
			if (g.getBranchIdx() != -1)
				record = g.peekFirstRecord(g.getBranchIdx());
			else
				record = g.peekFirstRecord(0);
		}
		// Once prepare has seen page formulas, the record is merged into currentRecord, and that
		// shared record is returned.
		if(pageFormulaApplied){
			record = mergeRecord(record);			
		}
		return record;
	}
	/**
	 * Builds one marker for a group: read its first record, resolve its location, recurse into
	 * MidGroup subgroups with the next nested marker template, then fill its values. Other group
	 * types end the recursion, so the marker tree mirrors the group nesting.
	 */
	private DSMarker createMarker(JReportEngine engine, JetRptGMarker gMarker, DSContainable parent,
					LayoutManager lmanager, String name, Group g) throws UserException, DSException,
					JRStopEngineException, JRScheduleException,
					IOException
					{
		DSMarker gmarker = (DSMarker) engine.getRecycler().recycleADSObject(gMarker.getObjectType());
		gmarker.setTemplate(gMarker);
     	gmarker.setTemplateIndex((short) gMarker.getTemplateIndex());
		
     	gmarker.setParent(parent);

		JRecord record = currentRecordOf(g);
		
		setMarkerLocation(gMarker, gmarker, record, name);
		Vector gmarkergroups = null;

		// iterator childrens to add them to marker group
		if (g instanceof MidGroup)
			gmarkergroups = g.getSubgroups();

		Hashtable markerGroups = null;
		Hashtable values = null;
		Object tmp = null;

		if (gmarkergroups != null && gmarkergroups.size() > 0) {
			markerGroups = groupsByName(gmarkergroups);
			// A single child template serves every subgroup at this level: the first marker nested
			// in this marker's template.
			JetRptGMarker childMarker = findChildMarker(gMarker);
			DSMarker child = null;
			for (Iterator i = markerGroups.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry e = (Map.Entry)i.next();
				String childName = (String)e.getKey();
				Group childGroup = (Group)(e.getValue());
				if(childGroup != null) {
					child = createMarker(this.engine, childMarker, gmarker, parentManager, childName, childGroup);
					gmarker.add(child);
				}
			}
		}

		fillCompLevelValues(gMarker, gmarker, record);
		
		if (!printDateEnabled)
			;

		FormulaQueue fq = null;

		if(fq != null) {
			Vector pageFormuals = fq.getPageLevelFormular();
			if(pageFormuals != null && pageFormuals.size() > 0 && currentRecord != null)
				append(0, false, pageFormuals);				
		}

		return gmarker;
					}
	/**
	 * Returns the first JetRptGMarker under a marker template, or null, giving one marker template
	 * per nesting level.
	 */
	private JetRptGMarker findChildMarker(JetRptGMarker gMarker){
		Vector children = gMarker.getChildren();
		Object tobj = null;
		JetRptGMarker template = null;
		for (int i = 0; i < children.size(); i++){
			tobj = children.get(i);
			if(tobj instanceof JetRptGMarker){
				template = (JetRptGMarker) tobj;
				return template;				
			}
		}
		return null;
	}
	private void setLink(JReportEngine engine, JetRptGMarker gMarker, JRObjectResult object, JRecord record,
					LayoutManager lmanager) throws JRStopEngineException{
		gMarker.isLinkable();
	}

	/**
	 * Keys each group by its upper-cased name; a null vector gives an empty table. Example: "Ohio"
	 * then "OHIO" leaves one entry, "OHIO", mapped to the second group.
	 */
	private Hashtable groupsByName(Vector groups){
		Hashtable groupTables = new Hashtable();
		Object tmp;
		Group g;
		int gmarkers_size = groups == null ? 0 : groups.size();
		for(int i = 0;i<gmarkers_size;i++){
			g = (Group)groups.elementAt(i);
			tmp = g.getGroupName();
			groupTables.put(tmp.toString().toUpperCase(), g);
		}
		return groupTables;
	}

	/**
	 * Lets doLayout go on with an element taller than its container when the element sits directly
	 * in a section or section object.
	 */
	private boolean isNestedInSection()
	{
		JetContainable parent = template.getParent();
		if (parent instanceof JetRptSectionObject
				|| parent instanceof JetRptSection)
			return true;
		else
			return false;
	}

	/**
	 * In DHTML mode, stores the index of this template's query in the data container. Each of X,
	 * Y, Width and Height is then evaluated against modifiedRecord only when the template marks it
	 * as changed by another value, and the result must be an Integer.
	 */
	private void applyProperties(DSGMap retObj)
		throws JRScheduleException, JRStopEngineException
	{
		if (fetchedGroup != null) {
			if (engine.isDHTML) {
				int queryId = engine.getQueryId(template);
				JetRptDataContainer existing = engine.checkDataContainer(template);
				int groudId = engine.getQueryIndex(existing, queryId);
				retObj.setGroupTreeIDX(groudId);
			}
		}

		DbValue name = fetchedGroup == null ? null : fetchedGroup.getGroupName();
		if (template.getPropertyByName(
				"X").isChangeByOther())
			retObj.setX(((Integer) retObj.getPropertyByName(
					"X", modifiedRecord).getObject()).intValue());
		if (template.getPropertyByName(
				"Y").isChangeByOther())
			retObj.setY(((Integer) retObj.getPropertyByName(
					"Y", modifiedRecord).getObject()).intValue());
		if (template.getPropertyByName(
				"Width").isChangeByOther())
			retObj.setWidth(((Integer) retObj.getPropertyByName(
					"Width", modifiedRecord).getObject())
					.intValue());
		if (template.getPropertyByName(
				"Height").isChangeByOther())
			retObj.setHeight(((Integer) retObj.getPropertyByName(
					"Height", modifiedRecord).getObject())
					.intValue());
	}

	/**
	 * Picks currentRecord, sets system variables, then runs page-level formulas into
	 * currentRecord. pageFormulaApplied is set even when currentRecord is null.
	 */
	private void prepare()
		throws DSException, JRStopEngineException
	{

		if (printDateEnabled)
			currentRecord = recordWithPageFormulas();
		else
			currentRecord = modifiedRecord;

		setSystemVariables();

		FormulaQueue fq = env.engine.getFormulaQueue(template);
		if (fq != null) {
			Vector pageFormuals = fq.getPageLevelFormular();
			if (pageFormuals != null && pageFormuals.size() > 0) {
				pageFormulaApplied = true;
				if (currentRecord != null)
					append(0, false, pageFormuals);
			}
		}
	}

	/**
	 * Wraps modifiedRecord with one extra column per distinct page-formula name. Example: formulas
	 * A, B, A give columns A and B, with A taken from the first. Each formula's own descriptor is
	 * renamed to the formula name. Column order follows Hashtable key order, not formula order.
	 * Without a formula queue or formula list, modifiedRecord itself is returned.
	 */
	private JRecord recordWithPageFormulas() throws DSException
	{
		FormulaQueue fq = env.engine.getFormulaQueue(template);
		Vector pageFormuals = fq == null ? null : fq.getPageLevelFormular();
		Hashtable colNameSet = new Hashtable();
		Enumeration temps = null;

		if (pageFormuals != null) {

			Vector compLevelFormuals = new Vector();
			int count = pageFormuals.size();
			for (int i = 0; i < count; i++) {
				JetRptFormula formual = (JetRptFormula) pageFormuals
						.elementAt(i);
				String name = formual.getName();
				DbColDesc d = (DbColDesc) colNameSet.get(name);
				if (d == null) {
					compLevelFormuals.addElement(formual);
					d = formual.getColDesc();
					d.setColName(name);
					colNameSet.put(name, d);
				}
			}
			int pos = 0;
			DbColDesc[] descs = new DbColDesc[colNameSet.size()];
			for (temps = colNameSet.keys(); temps.hasMoreElements(); pos++) {
				descs[pos] = ((DbColDesc) colNameSet.get(temps.nextElement()));
			}

			return new RecordWithoutBuffer(this.modifiedRecord, descs);
		} else {
			return modifiedRecord;
		}
	}

	/**
	 * Each variable's value object is set and then passed back through the setter of the same
	 * name. Fetch and modified values are left untouched when their date is null. The print date
	 * comes from data stream 0, which must be a DSSubStream.
	 */
	private final void setSystemVariables()
		throws JRStopEngineException
	{
		javaFormula.__sys__USERNAME().set(env.engine.getSystemVariable().getUserName());
		javaFormula.__sys__USERNAME(javaFormula.__sys__USERNAME());

		if (env.engine.getSystemVariable().getFetchDate() != null) {
			javaFormula.__sys__FETCHDATE().set(((env.engine.getSystemVariable().getFetchDate()).getTime()));
			javaFormula.__sys__FETCHDATE(javaFormula.__sys__FETCHDATE());

			javaFormula.__sys__FETCHTIME().set(((env.engine.getSystemVariable().getFetchDate()).getTime()));
			javaFormula.__sys__FETCHTIME(javaFormula.__sys__FETCHTIME());
		}

		if (env.engine.getSystemVariable().getModifiedDate() != null) {
			javaFormula.__sys__MODIFIEDDATE().set(
					((env.engine.getSystemVariable().getModifiedDate()).getTime()));

			javaFormula.__sys__MODIFIEDDATE(javaFormula.__sys__MODIFIEDDATE());

			javaFormula.__sys__MODIFIEDTIME().set(
					((env.engine.getSystemVariable().getModifiedDate()).getTime()));

			javaFormula.__sys__MODIFIEDTIME(javaFormula.__sys__MODIFIEDTIME());

		}

		DSSubStream _substream = (DSSubStream) env.engine.getCommunicator().getDataStream(0);
		javaFormula.__sys__PRINTDATE().set(_substream.getPrintDate().getTime());

		javaFormula.__sys__PRINTDATE(javaFormula.__sys__PRINTDATE());
		javaFormula.__sys__PRINTTIME().set(_substream.getPrintDate().getTime());

		javaFormula.__sys__PRINTTIME(javaFormula.__sys__PRINTTIME());

		javaFormula.__sys__PAGENUMBER().set(env.engine.communicator.getCurPageNum());
		javaFormula.__sys__PAGENUMBER(javaFormula.__sys__PAGENUMBER());
	}

	/**
	 * Locks currentRecord here and javaFormula inside applyFormulas, always in that order, then
	 * returns the shared currentRecord.
	 */
	JRecord append(int currentRecordNumber, boolean isFormulaExecutedAsyn,
					List fusedFormers) {
		synchronized (currentRecord) {
			applyFormulas(fusedFormers, currentRecordNumber);
		}
		return currentRecord;
	}

	private void applyFormulas(List fusedFormers, int currentRecordNumber) {
		if (fusedFormers != null) {
			int formerCount = fusedFormers.size();
			synchronized (javaFormula) {
				javaFormula.setRecord(currentRecord);
				// The record number is the size of fetchedGroup's record index list, so
				// fetchedGroup must be non-null here.
				javaFormula.__sys__RECORDNUMBER().set(fetchedGroup.getRecordIndexs().size());
				javaFormula.__sys__RECORDNUMBER(javaFormula.__sys__RECORDNUMBER());

				for (int i = 0; i < formerCount; i++) {
					JetRptFormula formula = (JetRptFormula) fusedFormers.get(i);
					// Formulas flagged isNextPrev are skipped; all others run in list order
					// against currentRecord.
					if (!formula.isNextPrev())
						formula.exec(javaFormula);
				}
			}
		}
	}

	/**
	 * The first list of references is read from the parent manager's current record and the second
	 * from modifiedRecord. Names that are report parameters are skipped.
	 */
	private void addLayoutValues(JRVisiableResult data, JRObjectTemplate _template)
	{
		ArrayList refences[] = RunTimeTools.parseChartComponentProperty(_template, env);

		ArrayList fusedRefs = refences[0];
		ArrayList uniqueRefs = refences[1];
		for (int i = 0; i < fusedRefs.size(); i++) {
			String columnName = (String) fusedRefs.get(i);
			if (!RunTimeTools.checkParameterName(env.engine, columnName))
				data.addCompLevelValue(columnName, parentManager.getCurrentRecord().getCell(
								columnName));
		}

		for (int i = 0; i < uniqueRefs.size(); i++) {
			String columnName = (String) uniqueRefs.get(i);
			if (!RunTimeTools.checkParameterName(env.engine, columnName))
				data.addCompLevelValue(columnName, modifiedRecord.getCell(columnName));
		}
	}
	/**
	 * With a runtime change-by, the location is the text of the record cell named by the
	 * upper-cased change-by value; otherwise it is the static property. A blank location falls
	 * back to the group name, so group "OHIO" with an empty Location looks up "OHIO".
	 */
	private void setMarkerLocation(JetRptGMarker gMarker, DSMarker gmarker, Record record, String name) throws IOException
	{
		Propertiable prop = gMarker.getPropertyByName("Location");
		Object changeBy = null;
		String location = null;
		if (prop.isSetRuntimeChgBy() || prop.getRuntimeChangeBy() != null) {
			changeBy = prop.getRuntimeChangeBy();
			location = record.getCell(changeBy.toString().toUpperCase()).toString();
		} else {
			location = (String) prop.getObject();
		}
		if(location == null || location.trim().length() == 0)
			location = name;
		LatLng l = geoProxy == null ? null : geoProxy.getLocation(location);
		gmarker.setGeoname(name);
		gmarker.setLocation(location);
		// When there is no proxy or no match, the marker is placed at 0,0 and the missing location
		// is logged.
		if(l == null){
			gmarker.setLat(0.0f);
			gmarker.setLng(0.0f);
			if(JRLog.isError(2))
				JRLog.error(2,"gmap can not find location information for ["+location+"]");
		}else{
			gmarker.setLat(l.getLatiude());
			gmarker.setLng(l.getLongitude());
		}
		
	}
	
}
