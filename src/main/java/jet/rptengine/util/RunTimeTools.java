/*
 * Resolves template properties at run time for the report engine: a property bound to a record
 * column, a format column or a business-logic name is read from the current record and returned as
 * a fresh copy holding that value. On top of this it decides suppression, visibility and deny
 * lists, computes auto-fit and paragraph widths from fonts and text, and gathers link values for
 * fields, pictures, areas and cross-tab cells. makechartdata reads a finished group into a chart
 * platform's categories, series and data cube. checkCategoryAndSeries stores parameter-substituted
 * names on the platform, and makechartdata reads alias names back when hasAliasName is true.
 * initFormulas wraps a record with columns for page-level formulas, fills system variables and
 * then runs those formulas; the class holds no instance fields.
 */
package jet.rptengine.util;

import chart.ChartDefinition;
import chart.util.ChartProprtyManage;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDouble;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetEnumeration;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSArea;
import jet.datastream.DSBody;
import jet.datastream.DSCTField;
import jet.datastream.DSChartDataLoader;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSField;
import jet.datastream.DSPicture;
import jet.datastream.DSSubStream;
import jet.datastream.DSTableRow;
import jet.datastream.JRVisiableResult;
import jet.datastream.ParagraphTools;
import jet.datastream.PropertyValue;
import jet.exception.NoRecordsFoundException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptArea;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptBarcode;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptObject;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptRefParameterField;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.chart.JetRptChartPlatform;
import jet.report.onTheFlyFormula.Scope;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSysFieldCreater;
import jet.rptengine.RecordWithoutBuffer;
import jet.rptengine.creator.ChartCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptservice.util.ReportTools;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.Converter;
import jet.util.DbValueComparer;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.TextBreaker;

public class RunTimeTools
{
	private static JRLogger logger = JRLogger.getLogger(RunTimeTools.class
			.getName());
    
    public static final String TOTALRECORDS = "TOTALRECORDS";
    public static final String TOTALFETCHEDRECORDS = "TOTALFETCHEDRECORDS";

	/**
	 * check this  object is have mapping fields between database and report object.
	 * @return indicate if this object is have mapping fields, if have return true
	 */
	public final boolean hasMappingFld(JRObjectTemplate comp)
	{
		// Each matching kind returns at once, so the order of the checks only matters where one
		// kind is a subclass of another. A system field takes the first branch of the else-if
		// chain, so it never reaches the parameter or text-field checks; it counts only when its
		// fieldType is 9.
		if (comp instanceof jet.report.JetRptCTCrossTab)
			return true;
		if (comp instanceof jet.report.chart.JetRptChartPlatform)
			return true;
		if (comp instanceof JetRptMap)
			return true;
		if (comp instanceof JetRptDBField)
			return true;
		if (comp instanceof JetRptParaReplaceElement)
			return true;
		if (comp instanceof JetRptSystemField)
		{
			if (((JetRptSystemField) comp).fieldType.intValue() == 9)
				return true;
		}
		else if (comp instanceof JetRptParameterField)
			return true;
		else if (comp instanceof JetRptRefParameterField)
			return true;		
		else if (comp instanceof JetRptTextField)
		{
			// A plain text field counts only when its Text property is bound to another object, so
			// the check depends on the binding and not on the class.
			return ((JetRptTextField)comp).text.isChangeByOther();
		}
		return false;
	}

	/**
	 * check whether the object has mapping fields or mapping parameters in the expected names list ( DenyView )
	 * It mean't that a object mapping field or parameter in the expected list,
	 * the object can't render.
	 * @param jro the object can have mapping fields or parameters 
	 * @param names the names list contains the fields or parameters names should be remove
	 * @return whether the object should not be rending
	 */
	public final boolean isDenyByCLS(JRObjectTemplate jro, Vector names)
	{
		// name carries over between the Area checks below; it stays null until a bound property
		// supplies an object name.
		String name = null;
		if (jro instanceof JetRptDBField)
		{
			// Column names are compared exactly as stored, so names must already be in the same
			// case as the entries of the deny list.
			return names.contains(((JetRptDBField) jro).columnName.get());
		}
		else if (jro instanceof JetRptCTCrossTab)
		{
			// A cross tab is denied as soon as one of its direct children names a denied column,
			// either a DB field through columnName or an aggregate through field; other child
			// kinds are ignored.
			Vector ctchils = ((JetRptCTCrossTab) jro).getChildren();
			for (int i = 0; i < ctchils.size(); i++)
			{
				JetRptObject chil = (JetRptObject) ctchils.elementAt(i);
				if (chil instanceof JetRptDBField)
				{
					if (names.contains(((JetRptDBField) chil).columnName.get()))
						return true;
				}
				else if (chil instanceof JetRptCTAggInfo)
				{
					if (names.contains(((JetRptCTAggInfo) chil).field.get()))
						return true;
				}
			}
		}
		else if (jro instanceof jet.report.chart.JetRptChartPlatform)
		{
			// Chart mapping names are upper-cased before the lookup, unlike the other branches, so
			// the deny list is expected to hold upper-case names for charts.
			String[] names1 = ((JetRptChartPlatform) jro).getMappingNames();
			for (int i = 0; i < names1.length; i++)
			{
				if (names.contains(names1[i].toUpperCase()))
				{
					return true;
				}
			}
		}
		else if (jro instanceof JetRptSystemField)
		{
			JetRptSystemField sf = (JetRptSystemField) jro;
			if (sf.fieldType.intValue() == 9)
			{
				// Walk up the parent chain to the nearest group panel; if none is found the walk
				// ends at null and the field is not denied.
				JetRptObject parent = (JetRptObject) sf.getParent();
				while (!(parent instanceof JetRptGroupPanel) && parent != null)
					parent = (JetRptObject) parent.getParent();
				if (parent != null && names.contains(((JetRptGroupPanel) parent).groupBy.get()))
					return true;
			}
		}
		else if (jro instanceof JetRptParameterField)
		{
			if (names.contains(((JetRptParameterField) jro).param.get()))
				return true;
		}
		else if (jro instanceof JetRptRefParameterField)
		{
			if (names.contains(((JetRptRefParameterField) jro).param.get()))
				return true;
		}			
		else if (jro instanceof JetRptMap)
		{
			// A map is denied when any child DB field uses a denied column, or when any child area
			// has its name, boundary color or fill color bound to a denied object name.
			Vector children = ((JetRptMap) jro).getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				JetRptObject chil = (JetRptObject) children.elementAt(i);

				if (chil instanceof JetRptDBField)
				{
					name = ((JetRptDBField) chil).columnName.get();
					if (names.contains(name))
					{
						return true;
					}
				}
				else if (chil instanceof JetRptArea)
				{
					JetRptArea area = (JetRptArea) chil;
					if (area.name.isChangeByOther())
					{
						name = area.name.getChangeByObjectName();
					}
					if (name != null && names.contains(name))
					{
						return true;
					}
					if (area.boundaryColor.isChangeByOther())
					{
						name = area.boundaryColor.getChangeByObjectName();
					}
					if (name != null && names.contains(name))
					{
						return true;
					}
					if (area.fillColor.isChangeByOther())
					{
						name = area.fillColor.getChangeByObjectName();
					}
					if (name != null && names.contains(name))
					{
						return true;
					}
				}
			}
		}
		else if (jro instanceof JetRptParaReplaceElement)
		{
			// Only a replace element that wraps a DB field is checked; other wrapped objects never
			// deny the element.
			JRObjectTemplate comp = (JRObjectTemplate) ((JetRptParaReplaceElement) jro)
					.getObject();
			if (comp instanceof JetRptDBField)
			{
				if (names.contains(((JetRptDBField) comp).columnName.get()))
				{
					return true;
				}
			}
		}
		else if(jro instanceof JetRptTextField)
		{
			JetRptTextField textFld = (JetRptTextField)jro;
			int commandID;
			// The bound object is turned into a name with toString before the lookup, so a text
			// field is denied when its binding names a listed column or parameter.
			if(textFld.text.isChangeByOther() && names.contains(textFld.text.getObject().toString()))
				return true;
		}
		return false;
	}

	/**
	 * check the component should be suppressed or not
	 * evaluate suppress field value.
	 * @return the object-suppressed property value
	 */
	public final boolean isSuppressed(JRObjectTemplate jro, JRecord record)
	{
		// The cast assumes the Suppressed property is a JetBoolean; when it is bound to a column,
		// getPropertyByName returns a copy that holds the record's value.
		JetBoolean suppressed = (JetBoolean) getPropertyByName(jro,
				"Suppressed", record);
		return suppressed.get();
	}

	/**
	 * Returns null for a null record, and also when the lookup fails with anything other than
	 * JRInterruptedException, so callers treat null as "no value".
	 */
	private final DbValue getCellValue(String name, JRecord record)
	{
		DbValue value = null;
		if (record == null)
		{
			return value;
		}
		// Record cells are looked up by upper-case name, whatever the case of the stored binding.
		name = name.toUpperCase();
		// getModifiedTimeCell returns null here, so the record lookup below runs on each call.
		value = getModifiedTimeCell(name);
		if (value == null)
		{
			try
			{
				//make sure the bind has value
				value = record.getCell(name);
			}
			catch (jet.util.JRInterruptedException e)
			{
				if ( JRLog.isError(2) )
					JRLog.error( 2, "get JRInterruptedException ", e );
				// Interruption is logged and rethrown so that a stopped engine run is not turned
				// into a missing value.
				throw e;
			}
			catch (Exception e)
			{
				logger.error("can not get property value ("+name+")", e);
			}
		}
		return value;
	}

	/**
	 * A null or SQL-null cell gives the default; otherwise the cell is cast to DbBit, so a bound
	 * column of another type raises ClassCastException here.
	 */
	private final boolean getBooleanCell(String name, JRecord record,
			boolean defaultVal)
	{
		DbValue value = getCellValue(name, record);
		if (value == null || value.isNull())
			return defaultVal;
		else
			return ((DbBit) value).get();
	}

	private final String getTimeCell(String name, JRecord record,
			String defaultVal)
	{
		DbValue value = getCellValue(name, record);
		if (value == null || value.isNull())
			return defaultVal;
		else
			return value.toString();
	}

	/**
	 * Same pattern as getBooleanCell, but the cell is cast to DbNumber and truncated with
	 * intValue.
	 */
	private final int getIntCell(String name, JRecord record, int defaultVal)
	{
		DbValue value = getCellValue(name, record);
		if (value == null || value.isNull())
			return defaultVal;
		else
			return ((DbNumber) value).intValue();
	}

	/**
	 * Get the object property by given property name and record.
	 * @param property the property name
	 * @param record the data record
	 * @return the object property
	 */
	public final Propertiable getPropertyByName(JRObjectTemplate jro, String property,
			JRecord record)
	{	
		// The template property is returned unchanged when it is not bound, when there is no
		// record, or when the bound cell is null.
		Propertiable p = jro.getPropertyByName(property);
		if(p != null && p.isChangeByOther() && record != null)
		{
			// The binding's object is turned into a column name with toString and upper-cased
			// inside getCellValue.
			String name = p.getObject().toString();
			
			DbValue value = getCellValue(name, record);
			
			if (value == null || value.isNull())
			{
				logger.debug("Trace info\nproperty " + property
						+ ", value " + name + " is null");
			}
			else
			{
				Propertiable pro1 = p;
				try
				{		
					// A new instance of the same property class is built so the shared template
					// property keeps its design-time value while this copy gets the record's
					// value.
					p = (Propertiable)p.getClass().newInstance();
				}
				catch (InstantiationException e)
				{
					logger.error("", e);
				}
				catch (IllegalAccessException e)
				{
					logger.error("", e);
				}
				
				// A PropertyValue needs its property type copied from the template before set, so
				// the string value is parsed as the same type.
				if (pro1 instanceof PropertyValue)
				{
					((PropertyValue)p).resetPropertyType(((PropertyValue)pro1).getPropType());
				}
				
				// The value is set from its string form, and the copy keeps the template's binding
				// so later calls still see it as bound.
				p.set(value.toString());
				p.setChangeByObject(pro1.getObject());
			}
		}
		return p;
	}

	/**
	 * get Cell value.
	 * 
	 * @param name
	 *            name of column
	 * @return return value
	 */
	private DbValue getModifiedTimeCell(String name)
	{
		return null;
	}

	private DbValue getPageNumberCell(String columnName, int pageNumber)
	{
		return null;
	}

	/**
	 * Returns the upper-cased names of the columns that drive any runtime-bound property of the
	 * object; unbound properties are skipped, whether or not the object is a query component.
	 */
	public static ArrayList parseComponentProperty(
			JRObjectTemplate jro,
			ExecuteEnv envi)
	{
		ArrayList ar = new ArrayList();
		Hashtable t = jro.getProperties();
		Enumeration enu = t.keys();
		while (enu.hasMoreElements())
		{
			JetProperty p = (JetProperty) t.get(enu.nextElement());
			if ( ( (jro instanceof JetRptQueryComponent) && !p.isSetRuntimeChgBy()) || !p.isSetRuntimeChgBy())
				continue; // not change by other
			// Names come from the Hashtable's key enumeration, so their order is not the order in
			// which properties were defined.
			ar.add(p.getRuntimeChangeBy().toUpperCase());
		}
		return ar;
	}

	/**
	 * Splits the runtime-bound properties of a chart into two upper-cased name lists: element 0
	 * holds the columns behind Invisible or Suppressed, element 1 holds all the others.
	 */
	public static ArrayList[] parseChartComponentProperty(
			JRObjectTemplate jro,
			ExecuteEnv envi)
	{
		
		ArrayList[] ar = new ArrayList[2];
		ArrayList erpos = new ArrayList();
		ArrayList erpo = new ArrayList();
		Hashtable t = jro.getProperties();
		Enumeration enu = t.keys();
		while (enu.hasMoreElements())
		{
			JetProperty p = (JetProperty) t.get(enu.nextElement());
			if ( ( (jro instanceof JetRptQueryComponent) && !p.isSetRuntimeChgBy()) || !p.isSetRuntimeChgBy())
				continue; // not change by other
			// The property name match ignores case, so "invisible" and "SUPPRESSED" also go into
			// the first list.
			if(p.getName().equalsIgnoreCase("Invisible") || p.getName().equalsIgnoreCase("Suppressed")){
				erpos.add(p.getRuntimeChangeBy().toUpperCase());	
			}else{
				erpo.add(p.getRuntimeChangeBy().toUpperCase());
			}		
		}
		ar[0] = erpos;
		ar[1] = erpo;
		return ar;
	}
	/**
	 * Returns a clone of the named cell, or null when the record has no such column, so cached
	 * chart values stay fixed after the cursor moves on.
	 */
	private static DbValue getCellCopy(String name, JRecord record)
	{
		DbValue ret = null;
		
		if(record.indexOfCell(name) != -1){
			
				ret = (DbValue) record.getCell(name).clone();
		}
		return ret;
	}
	/**
	 * One entry per name, in the same order as names; absent columns give null entries, so list
	 * index i always matches value name i.
	 */
	private static List getCellCopies(String names[], JRecord record)
	{
		List ret = new ArrayList();
		for (int i = 0; i < names.length; i++)
			ret.add(getCellCopy(names[i], record));
			
		return ret;

	}
	/**
	 * cachedChartData is indexed as series position, then category position, then value index; for
	 * example cachedChartData.get(1).get(2).get(0) is the first value name for series 1 and
	 * category 2.
	 */
	private static DbValue getCachedValue(List cachedChartData, int seriesIndex, int serCatI, int catI)
    {
        List myOneSeriesAll = (List) cachedChartData.get(serCatI);
        List myOneCoodinate = (List) myOneSeriesAll.get(catI);
        return (DbValue) myOneCoodinate.get(seriesIndex);
    }
	/**
	 * Reads every record of a finished group into the chart platform: categories, series and a
	 * data cube indexed as value name, then series, then category. The group must be fully loaded,
	 * which waitWholeReady below waits for. When no series is defined a single placeholder series
	 * is used; when no category is defined the cube holds one value per value name.
	 */
	public static void makechartdata(Group group,
			jet.datastream.DSChartPlatform platform)
	{
		group.waitWholeReady();
		JDbBufferCursor buffer = group.getDbBuffer();
		JParallelDbBuffer pbuff = null;
		JRecord record = null;

		// A group has either a cursor buffer or a parallel buffer; with a parallel buffer the
		// record is created later from the sub-buffer that holds the field needed by each branch.
		if (buffer == null)
			pbuff = group.getParaDbBuffer();
		else
		{
			try
			{
				record = buffer.createRecord();
			}
			catch (DSException e)
			{
				if ( JRLog.isError( 2 ) )
					JRLog.error( 2, e);
				record = null;
			}
		}

		// allCategs holds the raw category values as they are found, while categories gets the
		// sorted, formatted chart values built from them near the end.
		List allCategs = new ArrayList();
		List cachedChartData = new ArrayList();		
		
		List seriesData = new ArrayList();
		DSChartDataLoader loader = platform
				.getDataLoader();
		ChartDefinition cd = loader.getChartDefinition();
		List categories = new ArrayList(); // categories values
		// seriesColl stays null when the chart has no series definition; it is only appended to in
		// the series loop near the end, which does not run then because seriesData is empty.
		List seriesColl = cd.getSeries() == null ? null : new ArrayList();
		List chartDataCube = new ArrayList(); //List<List> cube
		String[] idxDisplayNames = null;
		// RuntimeValue lists the value column names; idxDisplayNames stays null when it is empty.
		Vector rtVals = (Vector) platform.getPropertyByName("RuntimeValue")
				.getNormalObject();

		if (rtVals != null && rtVals.size() > 0)
		{
			idxDisplayNames = new String[rtVals.size()];
			for (int i = 0; i < rtVals.size(); i++)
			{
				idxDisplayNames[i] = (String) rtVals.get(i);
			}
		}

 		if (seriesColl == null)
		{
			// No category: one "Report" category, and each value name gets the value of the
			// group's first available record, wrapped as series then category lists.
			if (cd.getCategory() == null) // SUMMARY
			{
				allCategs.add("Report");

				if (pbuff != null) //Just want the first buffer, that have the fields
				{
					try{
						// Only the first value name picks the parallel sub-buffer, so all value
						// names must come from that same buffer.
						record = pbuff.createRecord(pbuff.getIndexByField(idxDisplayNames[0]));
					}
					catch(DSException e)
					{
						if ( JRLog.isError( 2 ) )
							JRLog.error( 2, e);
					}
				}

				group.peekFirstAvailRecord(record);
				// The record is refreshed after peeking so its cells reflect the peeked position
				// before they are copied.
				record.refresh(false);
				for (int i = 0; i < idxDisplayNames.length; i++)
				{
					//The first-dim is series, the second-dim is categories, the third-dim is value index.
					List s = new ArrayList();
					List categData = new ArrayList();
					categData.add(DSChartDataLoader.getChartData(getCellCopy(idxDisplayNames[i], record)));
					s.add(categData);
					chartDataCube.add(s);
				}
				
				platform.setCategories(allCategs);
				platform.setDataCube(chartDataCube);
				platform.setDataReady(true);
				// This branch returns early and never sets series, so the sorting and cube steps
				// below apply only to the other layouts.
				return;
			}
			else if (cd.isDetail()) //Vertical
			{
				// Detail layout: each record of the group becomes its own category, using the
				// first runtime category column.
				Vector rt = (Vector) platform
						.getPropertyByName("RuntimeCategory")
						.getNormalObject();
				cd.getCategory();
				// Alias names, when present, replace the runtime property values so that category
				// names taken from parameters are used.
				if(platform.hasAliasName())
				{
					rt = platform.getAliasCategory();
				}			
				String categN;
				if(rt != null && rt.size() > 0)
					categN = ((String) rt.elementAt(0)).toUpperCase();
				else
					categN = "";
				
				if (pbuff!= null) //Just want the first buffer, that have the fields
				{
					
					try{
						record = pbuff.createRecord(pbuff.getIndexByField(categN));
					}
					catch(DSException e)
					{
						if ( JRLog.isError( 2 ) )
							JRLog.error( 2, e);
					}
					
				}	
				// When the category column exists, each record index from allRecords becomes one
				// category value and one list of value copies, all under a single series.
				if (record.indexOfCell(categN) != -1)
				{
					int aa[] = group.allRecords();
												
					List series = new ArrayList();
					cachedChartData.add(series);
					for (int j = 0; j < aa.length; j++)
					{
						record.setPosition(aa[j]);
						// refresh(true) is used here, unlike the false used after peeking, as the
						// record is moved to an explicit position.
						record.refresh(true);
						
						allCategs.add(record.getCell(categN).clone());
						series.add(getCellCopies(idxDisplayNames, record));
					}

				}
				else
				{	
					// Without a category column, one null category is added per buffer row; the
					// value copies all come from the record's current position, as the loop never
					// moves it.
					int len = 0;
					try
					{
						// buffer is the cursor buffer; a failing size call leaves len at 0, giving
						// no categories.
						len = buffer.size();
					}
					catch (DSException e)
					{
						if ( JRLog.isError( 2 ) )
							JRLog.error( 2, e);
					}
					
					for (int j = 0; j < len; j++)
						allCategs.add(null);
					
					List series = new ArrayList();
					cachedChartData.add(series);
					for (int i = 0; i < len; i++)
					{
						List cached = new ArrayList();
						cached = getCellCopies(idxDisplayNames, record);
						
						series.add(cached);	
					}
				}
			}
			else // horizontal.
			{
				// Horizontal layout: categories come from subgroups, or the group itself when the
				// category column is the group-by column.
				Vector rt = (Vector) platform.getPropertyByName(
						"RuntimeCategory").getNormalObject();
				cd.getCategory();
				if(platform.hasAliasName())
				{
					rt = platform.getAliasCategory();
				}			
				String cateName;
				if (rt != null && rt.size() > 0)
					cateName = ((String) rt.elementAt(0)).toUpperCase();
				else
					cateName = "";
				
				// The category column equals this group's own group-by name, so the group's name
				// is the only category and its first record supplies the values.
				if (cateName.equals(group.getGroupByName())) // Summary
				{
					List series = new ArrayList();
					cachedChartData.add(series);
					
					allCategs.add(group.getGroupName());
					if(pbuff!= null)
					{
						try{
							record = pbuff.createRecord(pbuff.getIndexByField(cateName));
						}
						catch(DSException e)
						{
							if ( JRLog.isError( 2 ) )
								JRLog.error( 2, e);
						}
					}
					group.peekFirstAvailRecord(record);
					record.refresh(false);

					List cached = new ArrayList();
					cached = getCellCopies(idxDisplayNames, record);
					series.add(cached);
										
				}
				else
				{
					if(pbuff!= null)
					{
						try{	
							record = pbuff.createRecord(pbuff.getIndexByField(cateName));
						}
						catch(DSException e)
						{
							if ( JRLog.isError( 2 ) )
								JRLog.error( 2, e);
						}
					}	
					
					// Each available subgroup gives one category named after the subgroup and one
					// set of value copies from its first record; a null subgroup list leaves the
					// chart empty.
					Vector subgrp = group.getAvailSubgroups();
					if (subgrp != null)
					{
						List series;
						series = new ArrayList();
						cachedChartData.add(series);
						for (int i = 0; i < subgrp.size(); i++)
						{
							Group sGrp = (Group) subgrp.get(i);
							if(i==0)
							{
								// The first subgroup's special function name is stored for the
								// category axis; the code assumes all subgroups share it.
								platform.setCatSpecF(sGrp.getGroupModel().specFuncName);
							}	
							allCategs.add(sGrp.getGroupName());
							
							sGrp.peekFirstAvailRecord(record);
							record.refresh(false);

							List cached = new ArrayList();
							cached = getCellCopies(idxDisplayNames, record);
							series.add(cached);
						}

					}
				}

			}
		}
		else
		//series != null, summary not allowed.
		{
			// With a series definition, each subgroup of this group is a series and each of its
			// own subgroups is a category; categories are merged across series by value.
			Vector alts = group.getAvailSubgroups();
			Vector rt;
			String serN;
			
			if (pbuff != null) //just need buffer that collected the first record.
			{
				rt = (Vector) platform.getPropertyByName(
						"RuntimeSeries").getNormalObject();
				cd.getSeries();
				
				if(platform.hasAliasName())
				{
					rt = platform.getAliasSeries();
				}			
				
				if (rt != null && rt.size() > 0)
					serN = ((String) rt.elementAt(0)).toUpperCase();
				else
					serN = "";
				try{
					// The parallel sub-buffer is chosen by the first runtime series column, or by
					// "" when none is set.
					record = pbuff.createRecord(pbuff.getIndexByField(serN.toString()));
				}
				catch(DSException e)
				{
					if ( JRLog.isError( 2 ) )
						JRLog.error( 2, e);
				}
			}
			
			{
				// position used for group names that can't be compared
				int zeroAll = -1;
				// First pass: collect series names and the union of category values over all
				// series, in first-seen order.
				for (int i = 0; i < alts.size(); i++)
				{
					Group alt = (Group) alts.get(i);
					seriesData.add(alt.getGroupName());
					if(i==0)
					{
						platform.setSeriSpecF(alt.getGroupModel().specFuncName);
					}
					Vector rv = alt.getAvailSubgroups();

					for (int j = 0; j < rv.size(); j++)
					{
						Group sub = (Group) rv.get(j);
						if(j==0)
						{
							platform.setCatSpecF(sub.getGroupModel().specFuncName);
						}						
						DbValue d = sub.getGroupName();
						int idx;
						
						try
						{
							// indexOf compares DbValues with equals; a ClassCastException here
							// means the values cannot be compared, so the value is appended and
							// zeroAll remembers the slot it took.
							idx = allCategs.indexOf(d);
						}
						catch (ClassCastException e)
						{
							 idx = -1;
							 // Only the last slot reached this way is remembered, so at most one
							 // such category keeps its own values in the second pass.
							 zeroAll = allCategs.size();
						}
						
						if(idx == -1)
						{
							allCategs.add(d);
						}
					}
				}
				
				
				// collect the cached values of each series by category
				for (int i = 0; i < alts.size(); i++)
				{
					Group alt = (Group) alts.get(i);
					
					Vector inner = new Vector();
					inner.setSize(allCategs.size());
					cachedChartData.add(inner);
					
					Vector rv = alt.getAvailSubgroups();
					for (int j = 0; j < rv.size(); j++)
					{
						Group sub = (Group) rv.get(j);
						DbValue d = sub.getGroupName();
						
						sub.peekFirstAvailRecord(record);
						record.refresh(false);
						int idx;
						try
						{
							idx = allCategs.indexOf(d);
						}
						catch (ClassCastException e)
						{
							 // The same comparison failure in this pass falls back to the slot
							 // noted in the first pass.
							 idx = zeroAll;
						}
						List inn = getCellCopies(idxDisplayNames, record);
						inner.setElementAt(inn, idx);
					}
				}
			}
		}
		//here, all prepared, and ready for setup to 'data'
		int serIdx, serCatI, catI;

		// Categories are ordered by the SortCategory property and series by SortSeries; each sort
		// returns an index permutation over the raw list.
		int serSpecf = ((Number) platform.getPropertyByName(
				"SortCategory").getObject()).intValue();
		int catSpecf = ((Number) platform.getPropertyByName(
				"SortSeries").getObject()).intValue();

		int[] catsOrder = loader.sort(allCategs, serSpecf);
		int[] seriesOrder = loader.sort(seriesData, catSpecf);
		String fmtCats = (String)platform.getPropertyByName("GroupValueFormat").getObject();
		String fmtSeries = ChartProprtyManage.getStringPropertyByName(platform, "SeriesValueEncoding");


		for (int i = 0; i < allCategs.size(); i++)
		{
			// catsOrder[i] is the raw index of the i-th sorted category; character values are
			// formatted with GroupValueFormat before conversion.
			DbValue tmp = (DbValue) allCategs.get(catsOrder[i]);
			if(tmp != null && tmp instanceof DbChar )
			{
				tmp = ChartCreator.format((DbChar)tmp, fmtCats);
			}
			categories.add(DSChartDataLoader.getChartData(tmp));
		}

		for (int i = 0; i < seriesData.size(); i++)
		{
			DbValue tmp = (DbValue) seriesData.get(seriesOrder[i]);
			if(tmp != null && tmp instanceof DbChar )
			{
				tmp = ChartCreator.format((DbChar)tmp, fmtSeries);
			}
			
			seriesColl.add(DSChartDataLoader.getChartData(tmp));
		}

		// With no series, a single null series is added whose order entry 0 maps to
		// cachedChartData.get(0), the one series list built by the non-series branches.
		if (seriesData.size() == 0){
			seriesOrder = new int[1];
			seriesOrder[0] = 0;
			seriesData.add(null);
		}
		
		//chartDataCube
		for (serIdx = 0; serIdx < idxDisplayNames.length; serIdx++){
			List forGetCachedBelongAsSeries = new ArrayList();
			chartDataCube.add(forGetCachedBelongAsSeries);
			for (serCatI = 0; serCatI < seriesData.size(); serCatI++)
			{
				List forGetCachedBelongAsCategories = new ArrayList();
				forGetCachedBelongAsSeries.add(forGetCachedBelongAsCategories);
				for (catI = 0; catI < allCategs.size(); catI++){
					DbValue realData;
					try{						
						// Sorted positions are mapped back to raw indexes so cached values line up
						// with the sorted category and series lists.
						realData = getCachedValue(cachedChartData, serIdx, seriesOrder[serCatI],catsOrder[catI]);
					}
					catch(NullPointerException e){
						realData = null;
					}
					forGetCachedBelongAsCategories.add(DSChartDataLoader.getChartData(realData));
				}

			}
		}
        platform.setCategories(categories);
        
        platform.setSerieses(seriesColl);

        platform.setDataCube(chartDataCube);
        
		// Data ready is flagged only after categories, series and cube are set.
		platform.setDataReady(true);
		

	}


	/**
	 * Builds a record with one extra column per distinct page-level formula name so formula
	 * results can be stored next to the data; with no formula queue or list the record is returned
	 * as is.
	 */
	private static JRecord wrapFormulaRecord(JRecord rec,
			JReportEngine engine,
			JetRptDataContainer section
			) throws DSException
	{
		FormulaQueue q = engine.getFormulaQueue(section);
		Vector fmls = q == null ? null : q.getPageLevelFormular();
        
        Hashtable conf = new Hashtable();
        Object key = null;
        
        if (fmls != null)
        {
            Vector aliaFmls = new Vector();
            
            JetRptFormula fml;
            Object elem;
            
            for (int i = 0, count = fmls.size(); i < count; i++)
            {
            	fml = (JetRptFormula) fmls.elementAt(i);
                key = fml.getName();
                
                // Only the first formula with a given name gets a column; later duplicates are
                // skipped.
                elem = conf.get(key);
                
                if (elem == null)
                {
                    aliaFmls.addElement(fml);
                    
                    DbColDesc cd = fml.getColDesc();
                    // The formula's own column descriptor is renamed to the formula name, so the
                    // column is found by that name.
                    cd.setColName((String)key);
                    
                    conf.put(key, cd);
                }
            }
            
            DbColDesc[] results = new DbColDesc[conf.size()];
            int i = 0;
            
            // Columns follow the Hashtable's key order, not the formula order.
            Enumeration el = conf.keys();
            
            while(el.hasMoreElements() )
            {
               results[i] = (DbColDesc)conf.get(el.nextElement());
                
               i++;
            }
            
            return new RecordWithoutBuffer(rec,
                         results);
        }
        return rec;
	}

	/**
	 * Wraps the record, fills the system variables, then runs each page-level formula on the
	 * section's JavaFormula once; returns the wrapped record, or the given record when there are
	 * no formulas.
	 */
	public static JRecord initFormulas(Group g,
			JRecord record,
			JReportEngine engine,
			JetRptDataContainer section
			)throws DSException,JRStopEngineException
	{
		JRecord recordWrapper = wrapFormulaRecord(record,engine,section);
		addSystemValues( engine, section );
		
		FormulaQueue q = engine.getFormulaQueue(section);
		if(q != null)
		{
		Vector fmls = q.getPageLevelFormular();
        
        if (fmls != null && fmls.size() > 0)
        {
            // A null wrapper can only come from a null record when formulas exist, and is returned
            // as is.
            if (recordWrapper == null) return recordWrapper;

            // Both the record and the shared JavaFormula are locked so another thread cannot swap
            // the formula's record while these formulas run.
            synchronized(recordWrapper)
            {
                int count = fmls.size();

                JetRptFormula fml;
                
            JavaFormula jf = engine.getJavaFormula(section);
            synchronized(jf)
            {
                jf.setRecord(recordWrapper);
                
                // The record number is the count of record indexes in the group, so a group of 12
                // records gives RECORDNUMBER 12.
                jf.__sys__RECORDNUMBER().set(g.getRecordIndexs().size());
                // Each system variable is set through its getter's value object and then passed
                // back to its setter so the formula object stores it.
                jf.__sys__RECORDNUMBER(jf.__sys__RECORDNUMBER());
                
            	for (int i = 0; i < count; i++)
            	{

            		fml = (JetRptFormula) fmls.get(i);

            		// Formulas using Prev() or Next() are skipped here, as the inline note says
            		// they must run at page level.
            		if(fml.isNextPrev())//Prev() Next() must page level
            		{
            			continue;
            		}

            		fml.exec(jf);
            	}
        	}
        }
		}
		}
		
		return recordWrapper;
	}

	/**
	 * Fills user name, fetch, modified and print dates and times, and page number on the section's
	 * JavaFormula.
	 */
	private static final void addSystemValues(JReportEngine engine,
			JetRptDataContainer section) throws JRStopEngineException
	{
		
		JavaFormula jf = engine.getJavaFormula(section);
		
		jf.__sys__USERNAME().set(engine.getSystemVariable().getUserName());
		jf.__sys__USERNAME(jf.__sys__USERNAME());
		// Fetch and modified values are only set when the system variable holds a date, so earlier
		// values stay otherwise.
		if(engine.getSystemVariable().getFetchDate() != null)
		{
			jf.__sys__FETCHDATE().set(engine.getSystemVariable().getFetchDate().getTime());
			jf.__sys__FETCHDATE(jf.__sys__FETCHDATE());
			jf.__sys__FETCHTIME().set(engine.getSystemVariable().getFetchDate().getTime());
			jf.__sys__FETCHTIME(jf.__sys__FETCHTIME());
		}
		if(engine.getSystemVariable().getModifiedDate() != null)
		{
			jf.__sys__MODIFIEDDATE().set(engine.getSystemVariable().getModifiedDate().getTime());
			jf.__sys__MODIFIEDDATE(jf.__sys__MODIFIEDDATE());
			jf.__sys__MODIFIEDTIME().set(engine.getSystemVariable().getModifiedDate().getTime());
			jf.__sys__MODIFIEDTIME(jf.__sys__MODIFIEDTIME());
		}		
		
		// Print date and time come from data stream 0 of the communicator, so each section gets
		// the same print date.
		DSSubStream subStream = (DSSubStream )engine.getCommunicator().getDataStream( 0 );
		jf.__sys__PRINTDATE().set(subStream.getPrintDate().getTime());
		jf.__sys__PRINTDATE(jf.__sys__PRINTDATE());

		jf.__sys__PRINTTIME().set(subStream.getPrintDate().getTime());
		jf.__sys__PRINTTIME(jf.__sys__PRINTTIME());
		
		// Page number is always 1 at this point.
		jf.__sys__PAGENUMBER().set(1L);
		jf.__sys__PAGENUMBER(jf.__sys__PAGENUMBER());
	}	

	public boolean isInvisible(JRObjectTemplate jro, JRecord jrecord)
	{
		JetBoolean invisible = (JetBoolean) getPropertyByName(jro,
				"Invisible", jrecord);
		return invisible.get();
	}
	
	/**
	 * Returns the X property in internal units; a bound X is read from the record first.
	 */
	public int getX_Value(JRObjectTemplate jro, JRecord record)
	{
		JetUnitNumber x = (JetUnitNumber) getPropertyByName(jro,
				"X", record);
		return x.getUnit();
	}
	
	public int getY_Value(JRObjectTemplate jro, JRecord record)
	{
		JetUnitNumber y = (JetUnitNumber) getPropertyByName(jro,
				"Y", record);
		return y.getUnit();
	}	
	
	public boolean isSuppressEmpty(JRObjectTemplate jro,
			JRecord record)
	{
		// The property name comes from constant ID 1624 through PropertyNameConstant; the value
		// must be a JetBoolean.
		JetBoolean suppressempty = (JetBoolean) getPropertyByName(jro,
				PropertyNameConstant.getNameByID(1624), record);
		return suppressempty.get();
	}
	public boolean isSuppressIfNoRecord(JRObjectTemplate jro, JRecord record)
	{
		JetBoolean suppressnorecord = (JetBoolean) getPropertyByName(jro,
				PropertyNameConstant.getNameByID(1629), record);
		return suppressnorecord.get();
	}		
	
	/**
	 * get the values of all links of the field.
	 * @param f the rendered field
	 * @return return the values in all links, include the default runtime values
	 */
	public List getLinkReportValues(DSField f)
	{
		// Parameter links are added before sublinks of link containers, and the parameter buffer
		// is resolved by walking up from the field's parent section.
		JetRptField field = (JetRptField) f.getTemplate();
		List subLinkContainers = null;
		List parameterLinks = null;
		List result = null;
		subLinkContainers = field.getSubLinkContainers();
		parameterLinks = field.getParameterLinks();
		result = new ArrayList();
		addLinkValues(parameterLinks, subLinkContainers, result, (JRecord) f.getSynRecord(), resolveParameterBuffer(f), null, null, null); 
		return result;
	}

	public List getLinkReportValues(DSPicture pic)
	{
		JetRptPicture field = (JetRptPicture) pic.getTemplate();
		List subLinkContainers = null;
		List parameterLinks = null;
		List result = null;		
		subLinkContainers = field.getSubLinkContainers();
		parameterLinks = field.getParameterLinks();
		result = new ArrayList();
		addLinkValues(parameterLinks, subLinkContainers, result, (JRecord) pic.getSynRecord(), resolveParameterBuffer(pic), null, null, null); 
		return result;
	}
	
	public List getLinkReportValues(DSArea area)
	{
		JetRptArea field = (JetRptArea) area.getTemplate();
		// An area set to UseDefault uses the links of its based area rather than its own.
		if(((JetBoolean)field.getPropertyByName("UseDefault")).booleanValue())
			field = (JetRptArea)field.getBasedArea();
		List subLinkContainers = null;
		List parameterLinks = null;
		List result = null;
		subLinkContainers = field.getSubLinkContainers();
		parameterLinks = field.getParameterLinks();
		result = new ArrayList();
		// Areas also pass their component-level values, used when there is no record and no
		// parameter for a column.
		addLinkValues(parameterLinks, subLinkContainers, result, (JRecord) area.getSynRecord(), resolveParameterBuffer(area), area.getAllCompLevelValues(), null, null);
		return result;
	}
	
	public List getLinkReportValues(DSCTField f)
	{
		JetRptField field = (JetRptField) f.getTemplate();
		List subLinkContainers = null;
		List parameterLinks = null;
		List result = null;
		subLinkContainers = field.getSubLinkContainers();
		parameterLinks = field.getParameterLinks();

		result = new ArrayList();
		// Cross-tab cells have no record; values come from the parameter buffer, the cross tab's
		// group list and the cell's own value list.
		Hashtable param = getCrossTabParameterBuffer(f);
		
		// f.add() is called before the link values are read, which findValueForField relies on
		// through field.valueList.
		f.add();
		addLinkValues(parameterLinks, subLinkContainers, result, null, param, null, ((DSCrossTab)f.getParent()).getGroupList(), f);
		return result;
	}

    /**
     * Adds one DbValueComparer per link to result, in order: all parameter links, then the
     * sublinks of each container.
     */
    private void addLinkValues(List parameterLinks, List subLinkContainers,
        List result, JRecord record, Hashtable allParams, Hashtable compValues, ArrayList groupList, DSCTField field)
    {
        if (parameterLinks != null)
        {
            for (int i = 0, count = parameterLinks.size(); i < count; i++)
                addLinkValue((JetRptSubLink) parameterLinks.get(i), result, record,
                    allParams, compValues, groupList, field);
        }
        if (subLinkContainers != null)
        {
            for (int i = 0, count = subLinkContainers.size(); i < count; i++)
            {
                List sublinks = ((JetRptSubLinkContainer) subLinkContainers.get(i)).getSubLinks();
                for (int j = 0, size = sublinks.size(); j < size; j++)
                    addLinkValue((JetRptSubLink) sublinks.get(j), result, record,
                        allParams, compValues, groupList, field);
            }
        }
    }

    /**
     * Each entry pairs the upper-cased main column with its value; the value can be null when no
     * source has it.
     */
    private void addLinkValue(JetRptSubLink link, List result, JRecord record,
        Hashtable allParams, Hashtable compValues, ArrayList groupList, DSCTField field)
    {
        DbValue value = null;
        Object paramObj = null;
        String relateField = null;
        String columnName = link.mainColumn.get().toUpperCase();
        if(field == null)
            value = getColumnValue(columnName, record, allParams, compValues);
        else
        	value = findValueForField(columnName, groupList, allParams, field);
        DbValueComparer valueComparer = new DbValueComparer();
		valueComparer.columnName = columnName;
		valueComparer.value = value;
		result.add(valueComparer);
        return;
    }

    /**
     * Uses the section's data stream communicator when the cell has a section, otherwise the
     * cell's own communicator.
     */
    private Hashtable getCrossTabParameterBuffer(DSCTField dsCtField){
    	if(dsCtField.getSection() != null){
    		return dsCtField.getSection().getDataStream().getCommunicator().getParameterBuffer();
    	}
    	return dsCtField.getCommunicator().getParameterBuffer();
    }

    /**
     * Looks up a cross-tab link value: a parameter with that name wins; then a name of the form
     * [a][b][c] with an empty third part uses a or b, whose last dotted part is matched against
     * group values and then the cell's valueList. A non-empty third part gives the cell's own
     * value; other shapes give null.
     */
    private DbValue findValueForField(String relateField, ArrayList groupList, Hashtable allParam, DSCTField field){
    	String colName = null;
    	Object paramObj = null;
    	DbValue value = null;
    	if(allParam!=null){
    		// Parameter names are stored upper-case, so the lookup key is upper-cased.
    		paramObj = allParam.get(relateField.toUpperCase());
    		if(paramObj != null)
    			return ((ParamDesc)paramObj).getValue();
    	}
    	String[] indexes = parseIndexes(relateField);
        String index = null;
        if (indexes[2] == null || indexes[2].length() <= 0) // field
        {
            // The first non-empty of the first two parts is used, so "[A][B][]" uses A.
            for (int i = 0; i < 2; i++)
            {
                if (indexes[i] != null && indexes[i].length() > 0)
                {
                    index = indexes[i];
                    break;
                }
            }
        }
        else return field.getValue();
        if(index != null){
        	colName = index;
            
        	// Only the part after the last dot is compared, so "Q.CUSTOMER" matches column
        	// CUSTOMER.
        	int j = colName.lastIndexOf('.');
        	if(j != -1)
        		colName = colName.substring(j + 1);
        	if(groupList != null){
                for(int i = 0; i < groupList.size(); i++){
                	value = (DbValue)groupList.get(i);
                	if(colName.equalsIgnoreCase(value.desc.colName))
                		return value;
                }
            }
        	for(int i = 0; i < field.valueList.size(); i++){
        		DbValueComparer valueComparer= (DbValueComparer)field.valueList.get(i);
        		if(colName.equalsIgnoreCase(valueComparer.columnName))
                	return valueComparer.value;
        	}
        }
        return null;
    }
    
    // splits a name of the form [a][b][c] into its three parts
    private String[] parseIndexes(String field_name){
    	// For "[a][b][c]" the "][" marks are at 2 and 5, giving "a", "b" and "c"; any other shape
    	// leaves all three parts null.
    	int[] indexes;
        indexes = new int[3];
        String[] valueIndexes;
        valueIndexes = new String[3];

        indexes[0] = 0;
        indexes[1] = field_name.indexOf("][", indexes[0] + 1);
        indexes[2] = field_name.indexOf("][", indexes[1] + 1);

        // Both marks must be found in order, otherwise the parts are not filled.
        if (indexes[1] > indexes[0] && indexes[2] > indexes[1])
        {
            valueIndexes[0] = field_name.substring(indexes[0] + 1, indexes[1]).trim();
            valueIndexes[1] = field_name.substring(indexes[1] + 2, indexes[2]).trim();
            // The last part stops one character before the end, dropping the closing bracket.
            valueIndexes[2] = field_name.substring(indexes[2] + 2, field_name.length() - 1).trim();
        }
        return valueIndexes;
    }
    
    /**
     * Finds the parameter buffer of the data stream that owns the result's section, climbing
     * parent containers from some section types until a match is found.
     */
    private Hashtable resolveParameterBuffer(JRVisiableResult f){
    	DSDataStreamable ds = null;
    	DSContainer section = (DSContainer)f.getParent();
    	JReportEngine communicator = null;
    	int type = section.getObjectType();
    	if (type == 0x28 || type == 0x2f || type == 0x40002)
         {
        	 section = (DSContainer)section.getParent();
             int sectiontype = section.getObjectType();
             // Climbing stops at the first parent whose type has bit 0x200 set, using that
             // section's data stream, or at type 0x40001, which is read as a DSBody.
             while (sectiontype != 0x40001)
             {
                  if ((sectiontype & 0x200) == 0x200 || (sectiontype & 0xA00) == 0xA00)
                  {
                	  ds = section.getSection().getDataStream();
                      break;
                  }
                  section = (DSContainer)section.getParent();
                  sectiontype = section.getObjectType();
              }
              if (sectiontype == 0x40001) 
              {
            	  ds = ((DSBody)section).getDataStream();
              }
         }
         // the section is DBTable Row
         else if (type == 0x40004) 
         {
        	 ds = ((DSTableRow)section.getParent()).getDataStream();
         }
         
         // the section is Body
         else if (type == 0x40001)
         {
        	 ds = ((DSBody)section).getDataStream();
         }
         else
         {
        	 // Any other section type uses the result's own section data stream.
        	 ds = f.getSection().getDataStream();
         }
        return ds.getCommunicator().getParameterBuffer();
    }
    
    /**
     * Source priority: a parameter with that name, then a clone of the record cell, then the
     * component-level values; the record path assumes the column exists.
     */
    private DbValue getColumnValue(String columnName, JRecord record,
        Hashtable allParams, Hashtable compValues)
    {
        DbValue value = null;
        ParamDesc paramDesc = null;
        Object paramObj = null;
        if (allParams != null)
        {
            paramObj = allParams.get(columnName.toUpperCase());
            paramDesc = (paramObj == null) ? null : (ParamDesc) paramObj;
        }
        
        if (paramDesc != null)
		{
			value = paramDesc.getValue();
		}
		else
		{
			if (record != null)
			{
				value = (DbValue) record.getCell(columnName).clone();
			}
			else
			{
				if (compValues != null)
				{
					value = (DbValue) compValues.get(columnName);
				}
			}
		}
        return value;
    }
	public String getTOCDisplayValue(JRObjectTemplate jro, JRecord record)
	{
		return ((JetString) getPropertyByName(jro, "AnchorDispValue",
				record)).get();
	}
	public boolean getTOCAnchor(JRObjectTemplate jro, JRecord record)
	{
		JetBoolean anchor = (JetBoolean) getPropertyByName(jro,
				"TOCAnchor", record);
		return anchor.get();
	}	
	
	
	/**
	 * Builds alias category and series names on the chart: the runtime lists are cloned, names
	 * matching a parameter are replaced with its internal value, and the alias flag is set when
	 * any name was replaced.
	 */
	public static void checkCategoryAndSeries(Hashtable paramCol, DSChartPlatform charPlatform)
	{
		boolean ishasParam = false; 

		Vector category = (Vector)charPlatform.getPropertyByName("RuntimeCategory")
				.getNormalObject();
		Vector categoryTemp;
		
		Vector series = (Vector) charPlatform.getPropertyByName("RuntimeSeries")
				.getNormalObject();
		Vector seriesTemp;
		
		
		if (category == null)
		{
			categoryTemp = null;
		}
		else
		{
			// Cloning keeps the runtime property's own Vector unchanged while names in the copy
			// are replaced.
			categoryTemp = (Vector) category.clone();
		}
		if (series == null)
		{
			seriesTemp = null;
		}
		else
		{
			seriesTemp = (Vector) series.clone();
		}
		if(replaceParamValues(categoryTemp, paramCol))
		{
			ishasParam = true;
		}
		
		if(replaceParamValues(seriesTemp, paramCol))
		{
			ishasParam = true;
		}		
		charPlatform.setAlias(ishasParam);
		charPlatform.setAliasCategoryName(categoryTemp);
		charPlatform.setAliasSeriesName(seriesTemp);
	}
	
	/**
	 * Replaces in place each non-empty entry whose upper-case form is a parameter name; a null
	 * list gives false.
	 */
	private static boolean replaceParamValues(Vector colors, Hashtable paramCol)
	{
		
		boolean isHasParam = false;
		Object o = null;
		int size = colors == null ? 0 : colors.size();
		for (int i = 0; i < size; i++)
		{
			String tmp = (String) colors.elementAt(i);
			if (tmp != null && tmp.length()>0)
			{
				tmp = tmp.toUpperCase();
				o = paramCol.get(tmp);
				if (o != null)
				{
					ParamDesc paramDesc = (ParamDesc) o;
					// The internal value is stored, not the display value, so the alias names can
					// be matched against data.
					colors.setElementAt(paramDesc.getInternalValue(), i);
					isHasParam = true;
				}
			}
		}
		return isHasParam;
	}

	/**
	 * Looks the qualified name up in the scope built from the chart's data set and returns that
	 * node's display name; a null name gives null.
	 */
	private static String getDisplayName(String refField, JetRptChartPlatform platform)
	{
		if (refField == null)
		{
			return null;
		}
		String qualifyName = refField;

		DataSet dataSet = ReportTools.getDataSet(platform);
		Scope scope = new Scope(JetRptReport.getReport(platform), dataSet
				.getCurrentUniverse(), dataSet.getDataSourceName(),
				dataSet.getQueryName(), dataSet.getBlName(), dataSet
						.getDataResourceType());

		DataElementInfo bl = (DataElementInfo) scope
				.getBLNodeByBLQualifyName(qualifyName);

		return bl.getDisplayName();
	}
	
	/**
	 * build indexed value display names for BV data.
	 * @param cd
	 * @param platform
	 */
	public static void CheckQualifyValueNames(ChartDefinition cd,
			DSChartPlatform platform)
	{
		int num = 0;
		String[] idxRefNames;
		String[] idxDisplayNames;
		if (!cd.isBVData())
		{
			return;
		}
		
		idxRefNames = cd.getIndexedValueNames();
		
		if(idxRefNames == null)
			return;
		
		num = idxRefNames == null ? 0 : idxRefNames.length;
		
		idxDisplayNames = new String[num];
		
		JetRptChartPlatform theTemplate = (JetRptChartPlatform)platform.getTemplate();
			
		for (int i = 0; i < num; i++)
			idxDisplayNames[i] = getDisplayName(idxRefNames[i], theTemplate);
		
		platform.setDisplayValueNames(idxDisplayNames);
	}

	/**
	 * returns the given property unchanged.
	 * @param prop
	 * @return
	 */
	/**
	 * A value as a table of contents shows it: "" for null, and control characters (line breaks,
	 * the anchor splitter 0x10) as spaces.
	 */
	public static String toDisplayValue(String value) {
		// For example "a\tb" becomes "a b", and the result has the same length as the input.
		if (value == null)
			return "";
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			sb.append(c < 0x20 ? ' ' : c);
		}
		return sb.toString();
	}

	public static final String cover(String prop)
	{
		return prop;
	}
	
	/**
	 * True when the engine's parameter table holds an entry under exactly this name.
	 */
	public static boolean checkParameterName(JReportEngine engine,
			String paramName)
	{
		if(engine.getParameters().get(paramName) != null)
		 {
			 return true;
		 }
		return false;
	} 
	
	/***
	 * as Area has a UseDefault property.
	 * @param jro
	 * @return
	 */
	public static JetLink getLinkProperty(JRObjectTemplate jro)
	{
		// An object of type 41 is treated as an area; when UseDefault is on, its based area's link
		// is used.
		JetLink linkProperty = (JetLink)jro.getLinkProperty();
		
		if(jro.getObjectType() == 41)
		{
			JetRptArea area = (JetRptArea)jro;
			if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue())
			{
				linkProperty = ((JetRptArea)area.getBasedArea()).getLinkProperty();
			}
		}
		return linkProperty;
	}
	
	public static String getDefaultTargetComponent(
			JRObjectTemplate jro)
	{
		String defaultTargetComponent = null;
		// Any type with bit 0x100 set is treated as a field, type 128 as a picture and type 41 as
		// an area.
		if((jro.getObjectType() & 0x100) == 0x100)
		{
			defaultTargetComponent = ((JetRptField)jro).getDefaultTargetCompInst();
		}
		else if(jro.getObjectType() == 128)
		{
			defaultTargetComponent = ((JetRptPicture)jro).getDefaultTargetCompInst();
		}
		else if(jro.getObjectType() == 41)
		{
			JetRptArea area=(JetRptArea)jro;
			defaultTargetComponent = area.getDefaultTargetCompInst();
			// The area's own value is read first, then replaced by the based area's when
			// UseDefault is on.
			if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue())
			{
				defaultTargetComponent = ((JetRptArea)area.getBasedArea()).getDefaultTargetCompInst();
			}
		}

		return defaultTargetComponent;		
	}
	
	// sub links of the link containers that target the given component
	public static Vector getDefaultTargetComSubLinks(
			JRObjectTemplate jro,
			String targetcomponent)
	{
		Vector subLinks = new Vector();
		if((jro.getObjectType() & 0x100) == 0x100)
		{
			List linkcontainers = ((JetRptField)jro).getSubLinkContainers();
			if(linkcontainers != null)
			{
				for(int i =0; i<linkcontainers.size();i++)
				{
					JetRptSubLinkContainer joblink = (JetRptSubLinkContainer)linkcontainers.get(i);
					// A container matches when its target component text contains the given name
					// as a substring, so a short name can match longer names too.
					if(joblink.targetCompInst.get().contains(targetcomponent))
					{
						List sublinks = joblink.getSubLinks();
						if(sublinks != null && sublinks.size() >0)
						{
							subLinks.addAll(sublinks);
						}
					}
				}
			}
		}
		else if(jro.getObjectType() == 128)
		{
			List linkcontainers = ((JetRptPicture)jro).getSubLinkContainers();
			if(linkcontainers != null)
			{
				for(int i =0; i<linkcontainers.size();i++)
				{
					JetRptSubLinkContainer joblink = (JetRptSubLinkContainer)linkcontainers.get(i);
					if(joblink.targetCompInst.get().contains(targetcomponent))
					{
						List sublinks = joblink.getSubLinks();
						if(sublinks != null && sublinks.size() >0)
						{
							subLinks.addAll(sublinks);
						}					
					}
				}
			}
		}
		else if(jro.getObjectType() == 41)
		{
			JetRptArea area=(JetRptArea)jro;
			if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue())
			{
				area = (JetRptArea)area.getBasedArea();
			}
			List linkcontainers = area.getSubLinkContainers();
			if(linkcontainers != null)
			{
				for(int i =0; i<linkcontainers.size();i++)
				{
					JetRptSubLinkContainer joblink = (JetRptSubLinkContainer)linkcontainers.get(i);
					if(joblink.targetCompInst.get().contains(targetcomponent))
					{
						List sublinks = joblink.getSubLinks();
						if(sublinks != null && sublinks.size() >0)
						{
							subLinks.addAll(sublinks);
						}					
					}
				}
			}
		}
		// Returns null rather than an empty Vector when nothing matches.
		return subLinks.size()==0?null:subLinks;
	}
	
	/**
	 * Same type dispatch as getDefaultTargetComponent; other object types give null.
	 */
	public static List getParameterLinks(
			JRObjectTemplate jro)
	{
		List parameterLinks = null;
		if((jro.getObjectType() & 0x100) == 0x100)
		{
			parameterLinks = ((JetRptField)jro).getParameterLinks();
		}
		else if(jro.getObjectType() == 128)
		{
			parameterLinks = ((JetRptPicture)jro).getParameterLinks();
		}
		else if(jro.getObjectType() == 41)
		{
			JetRptArea area = (JetRptArea)jro;
			if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue())
			{
				area = (JetRptArea)area.getBasedArea();
			}
			parameterLinks = area.getParameterLinks();
		}
		return parameterLinks;
	}
	
	public static Vector getLinkTargetComponent(
			JRObjectTemplate jro)
	{
		Vector targetcomponent = ((JetVector) jro.getPropertyByName(
				"LinkTargetComponent")).get();
		
		if(jro.getObjectType() == 41)
		{
			JetRptArea area = (JetRptArea)jro;
			if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue())
			{
				targetcomponent = ((JetVector) (area.getBasedArea().getPropertyByName(
						"LinkTargetComponent"))).get();
			}
		}
		
		return targetcomponent;
	}

	public static String getLinkTemplateInstName(
			JRObjectTemplate jro)
	{
		String inst = jro.getInstName();
		if(jro.getObjectType() == 41)
		{
			JetRptArea area = (JetRptArea)jro;
			if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue())
			{
				inst = area.getBasedArea().getInstName();
			}
		}
		return inst;
	}
	
	public static boolean isLinkable(
			JRObjectTemplate jro)
	{
		boolean linkable = jro.isLinkable();
		if(jro.getObjectType() == 41)
		{
			JetRptArea area = (JetRptArea)jro;
			if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue())
			{
				linkable = area.getBasedArea().isLinkable();
			}
		}
		return linkable;
	}
	
	
	/**
	 * Resolves a property using any default object (based area or based map field), then, when it
	 * is bound by format, other object or business logic, returns a fresh copy filled from the
	 * record. An unbound property, or one whose lookup throws anything other than
	 * JRInterruptedException, is returned as the template property.
	 */
	public static Propertiable getPropertyByNameWithDefault(
			JRObjectTemplate jro,
			String property,
			Record record)
	{
		Propertiable p = jro.getPropertyByName(property);
		if (jro.getObjectType() == 41)
		{
			JetRptArea area = (JetRptArea) jro;
			if (((JetBoolean) area.getPropertyByName("UseDefault"))
					.booleanValue())
			{
				p = area.getBasedArea().getPropertyByName(property);
			}
		}
		else if (jro.getObjectType() == 393513)
		{
			JetRptAreaText area = (JetRptAreaText) jro;
			if (((JetBoolean) area.getPropertyByName("UseDefault"))
					.booleanValue())
			{
				p = area.getBasedMapTextField().getPropertyByName(property);
			}
		}
		else if (jro.getObjectType() == 393514)
		{
			JetRptAreaDBText area = (JetRptAreaDBText) jro;
			if (((JetBoolean) area.getPropertyByName("UseDefault"))
					.booleanValue())
			{
				p = area.getBasedMapDBField().getPropertyByName(property);
			}
		}
		if(p != null)
		{
			boolean isChangeByOther = p.isChangeByOther();
			boolean isFormatChanged = p.isChagneByFmtt();
			boolean isBQChanged = p.isChangeByBL();
			if(isChangeByOther || isFormatChanged || isBQChanged)
			{		
				Object changedBy = null;
				boolean isPropertyValue = false;
				int proType = 0;
				// When several bindings exist, a format binding is used first, then a binding to
				// another object, then business logic.
				if (isFormatChanged)
				{
					changedBy = p.getUnifiedObject();
				}
				else if (isChangeByOther)
				{
					changedBy = p.getObject();
				}
				else
				{			
					changedBy = p.getChangeByBL();		
				}
				
				try
				{
					// Without a record a format-bound property is returned unchanged; other
					// bindings with no record end in the general catch below.
					if (isFormatChanged && record == null)
					{
						return p;
					}	
					else
					{
						DbValue value = null;
						String name = changedBy.toString().toUpperCase();
						if (value == null)
						{
							//make sure the bind has value
							value = record.getCell(name);
						}
		
						Propertiable pro1 = p;
						if (p instanceof PropertyValue)
						{
							isPropertyValue = true;
							proType = ((PropertyValue) p).getPropType();
						}
						// A new instance of the same class keeps the template property unchanged.
						p = (Propertiable)p.getClass().newInstance();
						
						if (isPropertyValue)
						{
							((PropertyValue)p).resetPropertyType(proType);
						}					
						
						
						if (value.isNull() && JRLog.isAd())
						{
							JRLog.print("Trace info\nproperty " + property + ", value " + name
									+ " is null");
						}
						
						// A null cell keeps the template's design value, except for Format, which
						// takes the null value's string form instead.
						if (value.isNull() && !property.equals("Format"))
						{
							p.setObject(pro1.getNormalObject());					
						}
						else
						{
							// A format-bound FontSize is set as a string on PropertyValue copies
							// and as a unit value on other property types.
							if (isFormatChanged
									&& property.equalsIgnoreCase("FontSize"))
							{
								if(isPropertyValue)
								{	
									p.set(value.toString());
								}	
								else
								{
									((JetUnitNumber)p).setUnitValue(value.toString());
								}
							}
			
							else if (property.equals("TopLine")
									|| property.equals("BottomLine")
									|| property.equals("LeftLine")
									|| property.equals("RightLine")
									|| property.equals("BoundaryStyle"))
							{
								// Line and boundary style values are stored as Integers parsed
								// from the cell text.
								p.setObject(new Integer(value.toString()));
							}
							else if (property.equals("BoundaryWidth")
									|| property.equals("LineWidth"))
							{
								// Width cells are taken as inches in a DbDouble and converted to
								// internal units; for example 0.5 inch becomes
								// Unit.convertInchToUnit(0.5).
								p.setObject((new Integer(Unit
										.convertInchToUnit(((DbDouble) value)
												.doubleValue()))));
							}
							else
							{
								p.set(value.toString());	
							}
								
							
						}
						// The copy records its own new value as its binding, and as its format or
						// business-logic binding when that was the source.
						p.setChangeByObject(p.getObject());	
						if (isFormatChanged)
						{
							p.setChangeByFmtt(p.getObject());						
						}
						else if (isBQChanged)
						{	
							p.setChangeByBL(p.getObject());						
						}	
						return p;
					}	
				}
				catch (jet.util.JRInterruptedException e)
				{
					if ( JRLog.isError( 2 ) )
						JRLog.error( 2, "get JRInterruptedException ", e );
					throw e;
				}
				catch (Exception e)
				{
					if ( JRLog.isError( 2 ) )
						JRLog.error( 2, e);
				}
			}
		}
		return p;		
	}
	
	/**
	 * Returns the width a paragraph needs: the widths of its visible inline elements are taken
	 * from usableWidth in turn, and the used amount is returned. If any one element does not fit,
	 * the whole original width is returned. For example, 1000 with elements of 300 and 200 returns
	 * 500.
	 */
	public static int getUseableWidthForParagraph(
			JRecord record,
			JetRptParagraph para,
			ExecuteEnv envi,
			int usableWidth)
	{
		int reserveWidth = 0;
		int originalWidth = usableWidth;
		
		
		for(int i=0; i<para.getAllParagraphElements().size();i++)
		{
			JetRptObject jetRptObject = (JetRptObject)para.getAllParagraphElements().get(i);
			if(jetRptObject instanceof JRObjectTemplate)
			{
				
				JRObjectTemplate jro = (JRObjectTemplate)para.getAllParagraphElements().get(i);
				
				// Forms, absolute elements, suppressed or denied elements, and those suppressed
				// when the report has no records take no width; replace elements are checked
				// through the object they wrap.
				if((jetRptObject instanceof JetRptForm)
						|| ( !(jetRptObject instanceof JetRptParaReplaceElement) && envi.isSuppressed(jro, record))
						|| (envi.isDenyByCLS(para, jro))
						|| (envi.isSuppressIfNoRecord(jro, record)) && envi.isNoRecord()
						|| !(jetRptObject instanceof JetRptParaReplaceElement) && FlowPropertyProcessor.isAbsolute(jro))
				{
					continue;
				}				
				
				if(jetRptObject instanceof JetRptParaReplaceElement)
				{
					JRObjectTemplate fld = (JRObjectTemplate)((JetRptParaReplaceElement)jetRptObject).getObject();
					
					if(envi.isSuppressed(fld, record)
						|| (envi.isSuppressIfNoRecord(fld, record)) && envi.isNoRecord()
						|| (envi.isDenyByCLS(para, fld))
						|| FlowPropertyProcessor.isAbsolute(fld))
					{
						continue;
					}
					JetRptObject jetObj = ((JetRptParaReplaceElement)jetRptObject).getObject();
					int width = 0;
					if(jetObj instanceof JetRptField)
					{
						
						// Only wrapped fields have a width here; other wrapped objects count as 0.
						width = getAutoFitWidth((JetRptField)jetObj, envi, record, usableWidth, true);
					}
					// An element wider than what is left ends the loop with 0 remaining, so the
					// original width is returned.
					if(usableWidth < width){
						reserveWidth = 0;
						usableWidth = reserveWidth;
						break;
					}
					
					reserveWidth = width;
					usableWidth -= reserveWidth;						
				}
				else if(jetRptObject instanceof JetRptParaTextSegment)
				{
					int textWidth = getParagraphTextWidth((JetRptParaTextSegment) jetRptObject,  record, envi);
					if(usableWidth < textWidth){
						reserveWidth = 0;
						usableWidth = reserveWidth;
						break;
					}			
					reserveWidth = textWidth;
					usableWidth -= reserveWidth;
				}
			}
		}
		
		// The deny information for this paragraph is cleared after measuring, so isDenyByCLS is
		// used only within this call.
		envi.removeCLSInfo(para);
			
		int actuallyNeededWidth = 0;
		if(usableWidth > 0)
			actuallyNeededWidth = originalWidth - usableWidth;
		else		
			actuallyNeededWidth = originalWidth;

		return actuallyNeededWidth;
	}
		
	//AutoFit
	public static int getAutoFitWidth (JetRptField field,ExecuteEnv env,JRecord record,int usableWidth , boolean restrict)
	{
		DbValue tempval = null;
		int commandId = field.getObjectType();
		String text = null;
		JReportEngine engine = env.engine;
		int fieldWidth = field.width.getUnit();
		if (!((JetBoolean) field.getPropertyByName("AutoFit")).booleanValue() && !restrict)
		{
			return Math.min(fieldWidth, usableWidth);
		}
		
		// The text source depends on the object type code: fixed Text, a record cell, a system
		// field snapshot, a parameter, a barcode's parameter or cell, or map text.
		switch (commandId)
		{
			case 257 :
			case 265 :
			case 393473 :
				//get text from property.
				text = ((JetString) field.getPropertyByName("Text")).get();
				break;
			case 258 :
			case 266 :
				{
					DbColDesc desc = null;
					if (record != null)
					{
						try
						{
							// A lookup by descriptor is tried first; if it throws anything except
							// JRInterruptedException, the cell is read by runtimeColumnName.
							tempval = record.getCell(desc);
						}
						catch(jet.util.JRInterruptedException e)
						{
							if ( JRLog.isError( 2 ) )
								JRLog.error( 2, "get JRInterruptedException ", e );
							throw e;
						}
						catch(Exception e)
						{
							tempval = record.getCell(((JetRptDBField) field).runtimeColumnName.get());
							tempval.getColDesc();
						}
					}
					break;
				}
			case 260 :
				// system field
				try
				{
					try
					{
						// A stop-engine exception is printed and leaves tempval null, and a
						// no-records exception is only traced, so width falls back to the null
						// text.
						tempval = JSysFieldCreater.getSnapShotValue(engine, env, (JetRptSystemField) field, record);
					}
					catch (JRStopEngineException e1)
					{
						e1.printStackTrace();
					}
				}
				catch (NoRecordsFoundException e1)
				{
					JRLog.trace(3, "SystemField: " + field.getInstName() + " get NoRecordsFoundException");
				}
				break;
			case 261 :
				// get value from environment.
				String param = ((JetColumnName) field.getPropertyByName("Parameter")).get();
				tempval = engine.getParameter(param).getValue();
				break;
			case 264 :
				// barcode
				if (((JetRptBarcode) field).isParamDataSource())
				{
					tempval = engine.getParameter((String) field.getPropertyByName("Parameter").getObject())
							.getValue();
					break;
				}
				if (record != null)
				{
					tempval = record.getCell(((JetRptDBField) field).runtimeColumnName.get());
				}
				break;
			case 393513 :
				// map text
				text = ((JetString) field.getPropertyByName("Text")).get();
				break;
			case 393514 :
				// map db text
				if (record != null)
				{
					tempval = record.getCell(((JetRptDBField) field).runtimeColumnName.get());
					tempval.getColDesc();
				}
				break;
			default :
				break;
		}
		// A value is formatted with the field's Format or DisplayNull before measuring; fixed text
		// is measured as is.
		if (tempval != null)
		{
			text = getText(field, tempval, engine.getLocale());
		}
		
		Font font = getFont(field);
		boolean isHighPrecision = engine.communicator.isHighPrecision();
		return autoFitWidth(font, text, usableWidth,
				fieldWidth, getFieldHGap(field), 
				isHighPrecision);
	
	}	
	
	/**
	 * Header text fields use their Text property; otherwise a null value shows the DisplayNull
	 * text, and other values use Format or the SQL type's default format.
	 */
	public static String getText(JetRptField f, DbValue v, Locale lale)
	{
		String text = null;
		if (f instanceof JetRptCTHdTextField)
		{
			text = ((JetString) f.getPropertyByName("Text")).get();
		}
		else
		{
			if (v == null || v.isNull())
			{
				text = "NULL";
				text = (String) f.getPropertyByName("DisplayNull")
						.getObject();
			}
			else
			{	
				String str = (String) f.getPropertyByName("Format").getObject();
				// An empty Format falls back to the SQL type's default; if that is also empty,
				// null or "null", plain toString is used.
				if(str.equals(""))
				{
					str = DataTypeUtils.getDefaultFormat(v.getSqlType());
				}
				if(str == null || str.equals("") || str.equalsIgnoreCase("null"))
				{
					text = v.toString();
				}
				else
				{
					DbValueFormat df = ReportFormat.getOneFormat(v.getSqlType(), str,
							lale);
					// When no format object can be built for the type and pattern, plain toString
					// is used.
					text = df != null ? df.format(v) : v.toString();
				}
			}
		}
		
		return text;
	}
	
	public static Font getFont(JetRptField field)
	{
		Font font = null;
		int style = 0;
		int fontsize = 0;
		boolean bolded = ((JetBoolean) field.getPropertyByName("Bold")).get();
		boolean italic = ((JetBoolean) field.getPropertyByName("Italic")).get();
		
		if (bolded) style = style |Font.BOLD;
		if (italic) style = style |Font.ITALIC;

		// Font size is stored in internal units and converted to pixels before the font is built.
		int fontUnitSize = ((JetUnitNumber) field.getPropertyByName("FontSize")).getUnit();
		fontsize = Unit.convertUnitToPixel(fontUnitSize);
		
		String fontFace = ((JetString) field.getPropertyByName("FontFace")).get();
		font = FontSets.getFont(fontFace, style, fontsize);
		return font;

	}
		
	/**
	 * Result is min_width when the text plus gap is narrower, max_width when it reaches max_width,
	 * otherwise the text width. For example min 100 and max 500: text 80 gives 100, 300 gives 300,
	 * 600 gives 500.
	 */
	public static int autoFitWidth(Font font, String text, int max_width, int min_width,
			int hGap, boolean isHighPrecision)
	{
		int preferedWidth = min_width;

		int borderGap = hGap;
		
		// Text is measured in pixels and converted to units before the gap, already in units, is
		// added.
		int actualWidth = 
			Unit.convertPixelToUnit(TextBreaker.charsWidth(text, font, isHighPrecision)) + borderGap;
		
		if (actualWidth > min_width) preferedWidth = actualWidth;
		if (actualWidth >= max_width) preferedWidth = max_width;
			
		return preferedWidth;
	}
	
	/**
	 * Horizontal space taken by borders, shadow and the two offset properties, in internal units.
	 */
	public static int getFieldHGap(JetRptField f)
	{
		int _wgap = 0;
		int DBF_SHADOW_GAP = 3; //space for the shadow
		
   	    //getBorderHGap
	    int leftLineType = f.left.intValue();
 	    int rightLineType = f.right.intValue();
 	    int bordWidth = Unit.convertUnitToPixel(f.borderWidth.getUnit());
    	    
     	// Line type 0 takes no space, type 5 takes three border widths and any other type one; for
     	// example a 2-pixel border with type 5 takes 6 pixels.
     	int lWid = (leftLineType == 0 ) ? 
     			0 : (leftLineType == 5 ?
 	    			3 * bordWidth : bordWidth);
 
 	    int rWid = (rightLineType == 0 ) ?
 	    		0 : (rightLineType == 5 ?
		    		3 * bordWidth : bordWidth);
		    			
		_wgap = lWid;
		boolean shadow = f.drawShadow.get();
	    //keep enough space for shadow.
	    if (shadow) 
		    {
		    	// A shadow adds 3 pixels on the right.
		    	rWid += DBF_SHADOW_GAP;
		    }
		    
		int offSetX = ((Number) f.getPropertyByName(
				PropertyNameConstant.getNameByID(1961)).getObject()).intValue();
		int offSetY = ((Number) f.getPropertyByName(
				PropertyNameConstant.getNameByID(1962)).getObject()).intValue();		
		
		// Both offsets are added even though the second is read from property ID 1962; pixels are
		// summed, then converted back to units once.
		return Unit.convertPixelToUnit(_wgap + Unit.convertUnitToPixel(offSetX)	+ rWid + Unit.convertUnitToPixel(offSetY));
	}
	
	/**
	 * Get font for the runtime routine.
	 * @param jro the Object can get font from, must can return properties include Bold, Italic, FontSize, FontFace
	 * @param adjust when true, the font size of a text segment is reduced to two thirds
	 * @param record the data record
	 * @return the return font, maybe null
	 */
	public static Font getFont(JetRptObject jro, boolean adjust, JRecord record)
	{
		Font f = null;
		if(jro instanceof JetRptParagraph){
			JetRptParagraph jetRptPara = (JetRptParagraph)jro;
			int style = 0;
			boolean bolded = ((JetBoolean) jetRptPara.getPropertyByName("Bold")).get();
			boolean italic = ((JetBoolean) jetRptPara.getPropertyByName("Italic")).get();
			if (bolded) style = style |Font.BOLD;
			if (italic) style = style |Font.ITALIC;
	
			int fontUnitSize = ((JetUnitNumber) jetRptPara.getPropertyByName("FontSize")).getUnit();
			// Paragraph font size is converted to pixels as a float so fractional sizes survive.
			float fontsize = Unit.convertUnitToPixel((float)fontUnitSize) ;
			String fontFace = ((JetProperty)jetRptPara.getAllProperties().get("FontFace")).toString();
			f = FontSets.getFont(fontFace, style, fontsize);
		}
		else if(jro instanceof JetRptParaTextSegment){
			JetRptParaTextSegment para = (JetRptParaTextSegment)jro;
			int style = 0;
			boolean bolded = ((JetBoolean) para.getStyles().get("Bold")).get();
			boolean italic = ((JetBoolean) para.getStyles().get("Italic")).get();
	
			if (bolded) style = style |Font.BOLD;
			if (italic) style = style |Font.ITALIC;
			
			float fontsize = ((JetUnitNumber) para.getPropertyByName("FontSize")).getUnit();
			if(adjust)
			{
				// Superscript and subscript text is shrunk to two thirds, so 12 units become 8
				// before the pixel conversion.
				fontsize = fontsize * 2.0F / 3.0F;
			}
			fontsize = Unit.convertUnitToPixel(fontsize);

			String fontFace = ((JetProperty)para.getStyles().get("FontFace")).toString();
			f = FontSets.getFont(fontFace, style, fontsize);
		}
		else if(jro instanceof JetRptField)
		{
			JetRptField field = (JetRptField)jro;
			int style = 0;
			boolean bolded = ((JetBoolean)field.getPropertyByName("Bold")).get();
			boolean italic = ((JetBoolean)field.getPropertyByName("Italic")).get();
			if(bolded) style = style | Font.BOLD;
			if(italic) style = style | Font.ITALIC;
			
			float fontSize = 0;
			
			Propertiable propertySize = field.getPropertyByName("FontSize");
			// A FontSize bound by format is read from the record column named by the binding and
			// parsed as a float, so the record must be present then.
			if(!propertySize.isChagneByFmtt())
			{
				fontSize = ((JetUnitNumber) field.getPropertyByName("FontSize")).getUnit();
			}
			else
			{
				fontSize = Float.parseFloat(record.getCell(
						propertySize.getChangeByFmtt().toString().toUpperCase()).toString());
			}

			fontSize = Unit.convertUnitToPixel(fontSize);
				

			Propertiable propertyFont = field.getPropertyByName("FontFace");
			if (!propertyFont.isChagneByFmtt())
			{
				// The font face also comes from the record column when it is bound by format.
				f = FontSets.getFont( field.getPropertyByName("FontFace")
						.toString(), style, fontSize);
			}
			else
			{
				f = FontSets.getFont(record.getCell(
						propertyFont.getChangeByFmtt().toString().toUpperCase()).toString(), style, fontSize);
				
			}
			
		}
		
		return f;
			
	}
	/**
	 * 
	 * @param segment
	 * @param record
	 * @param envi
	 * @return the paragraph width that should give for JetRptParaTextSegment. 
	 */
	public static int getParagraphTextWidth (JetRptParaTextSegment segment,JRecord record, ExecuteEnv envi){
		// Each non-empty line is encoding-converted and measured with the segment's font; the last
		// line measured sets the result, which is returned in internal units.
		int ret = 0;
		List strText = new Vector();
		Vector texts = segment.getTextVector();
		for( int z  = 0; z < texts.size(); z++ ){
			String line = (String)texts.get(z);
			line = (line == null) ? "" : line;
			if(line.length() <= 0){
			continue;
			}			
			String showText = encodingConvert(envi, line);
			// A segment with no styles is not measured and gives 0.
			if(!segment.getStyles().isEmpty()){

				//set the supersubscript 
					int supersubscript = 0;
					int subscript = 0;					
					// SupersubScript 1 and 2 both select the reduced font in getFont; other values
					// keep the full size.
					int sup = ((JetEnumeration)segment.getPropertyByName("SupersubScript")).intValue();
					switch(sup){
					case 1:
						supersubscript = 1;
						break;
					case 2:
						subscript = 1;
						break;
					default:
						break;
					}
					int textWidth = ParagraphTools.textWidthUsePrecision(showText, getFont(segment, supersubscript != 0 || subscript != 0, record), 
							envi.isHighPrecision());
					ret = textWidth;
				}
		}

		return Unit.convertPixelToUnit(ret);
	}
	
	public static String encodingConvert(ExecuteEnv envi, String tempStr)
	{
		String resultStr = tempStr;
		JReportEngine engine = envi.engine;
		int fromEncoding = engine.communicator.getFromEncoding();
		int toEncoding = engine.communicator.getToEncoding();
		// -1 on either side means no conversion; only then is the text returned unchanged.
		if(fromEncoding != -1 && toEncoding != -1 )
		{
			resultStr = Converter.convertString(resultStr, fromEncoding, toEncoding);
		}		
		
		return resultStr;
	}

}
