package jet.datastream;

import chart.ChartCoordinatePaper;
import chart.ChartDefinition;
import chart.ChartLabel;
import chart.ChartLegend;
import chart.ChartPlatform;
import chart.ChartShowValueCondition;
import chart.ChartShowValueConditionControl;
import chart.ChartShowValueSubCondition;
import chart.chart2d.Chart2DPaper;
import chart.chart3d.Chart3DPaper;
import chart.data.ChartDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.properties.ChartLabelProperties;
import chart.util.ChartHtmlMapExport;
import chart.util.ChartRenderTools;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.datastream.chartConditionFC.cache.ConditionalExportTimeInfo;
import jet.ie.io.PJFDataOutput;
import jet.util.Containable;
import jet.util.Propertiable;
import jet.util.VersionControlable;

/**
 * DS object: Simple Charting platform. 
 *
 */
public class DSChartPlatform extends DSContainer {

	// Property index constants; not used in this class.
	private static final int PI = 0;

	private static final int FC = 1;

	private static final int LC = 2;

	private static final int CT = 3;

	private static final int ST = 4;

	private static final int XL = 5;

	private static final int YL = 6;

	private static final int WD = 7;

	private static final int HT = 8;

	private static final int ConditionalKey = 9;
    
	/**
	 * Background color painted behind the chart
	 */
	private Color backgroundColor;
    
    /**
	 * Data loader
	 */
	private DSChartDataLoader dataLoader;

	/**
	 * Property loader
	 */
	private DSChartPropertiesLoader propertiesLoader;

	/**
	 * Charting Object Model
	 */
	private ChartPlatform chartPlatform;
	
	/**
	 * DSChartPlatform is initialized or not
	 */
	private boolean initialized = false;
	
	/**
	 * Data of DSChartPlatform is ready or not
	 */
	private boolean dataReady = false;
	
	/**
	 * Name for categories
	 */
	private static String categoriesName = "CATEGORIES";
	
	/**
	 * Name for series
	 */
	private static String seriesName = "SERIES";
	
	/**
	 * Name for values
	 */
	private static String valuesName = "VALUES";
	
	/**
	 * Categorys
	 */
	private List categories = null;
	
	/**
	 * Series
	 */
	private List serieses = null;
	
	/**
	 * Values
	 */
	private List dataCube = null;

	/**
	 * The map which contains all the db_col_name, db_col_value
	 */
	private Hashtable stringValueMap = null;

	/**
	 * The index of xGroup in DSChartPlatform
	 */
	private int xGroupIndex = -1;

	/**
	 * The index of zGroup in DSChartPlatform
	 */
	private int zGroupIndex = -1;

	/**
	 * Alias name 
	 */
	
	private boolean alias = false;
	
	/**
	 * Number of alias category name
	 */
	private int aliasCategoryCount = 0;
	
	/**
	 * Number of alias series name
	 */
	private int aliasSeriesCount = 0;
	
	/**
	 * Vector of alias category name
	 */
	private Vector aliasCategory = null;
	
	/**
	 * Vector of alias series name
	 */
	private Vector aliasSeries = null;
	
	/**
	 * Display value names
	 */
	private String[] displayValueNames;
	
	/**
	 * Category Specified Formula
	 */
	private String catSpecF;
	
	/**
	 * Series Specified Formula
	 */
	private String seriSpecF;
	
	/**
	 * Version of DataInput.
	 */
	private int version = 0;
	
	/**
	 * Whether the chart is on demand and inherits.
	 */
	private boolean onDemandAndInherit = false;
	/**
	 * Info to describe CategoryName and SeriesName
	 */
	private String[] categoryAndSeriesDisplayName = null;
	
	/**
	 * ChartUID
	 */
	private String chartID = "";
	
	/**
	 * DSChartConditional Object
	 */
	private DSChartConditional dsChartConditional = null;
	
	/**
	 * is DSChartConditional is ready or not
	 */
	private boolean conditionalReady = false;
	
	/**
	 * default constructor
	 */
	public DSChartPlatform() {
		super();
		this.dataLoader = new DSChartDataLoader(this);
		propertiesLoader = new DSChartPropertiesLoader(this);
	}
	
	/**
	 * Another constructor; the flag is not used.
	 */
	public DSChartPlatform(boolean isPreview){
		super();
		this.dataLoader = new DSChartDataLoader(this);
		propertiesLoader = new DSChartPropertiesLoader(this);
	}

	// ------------- read and write properties ---------------

	/**
	 * Read properties and data of DSChartPlatform from PJF.
	 * Exp: Call readData() inside readProperties().
	 * @param input DataInput to read
	 * @param o DSDataStreamable
	 * @exception java.io.IOException, jet.JRStopEngineException when reading failed
	 */
	@Override
	protected void readProperties(DataInput input, DSDataStreamable o) throws IOException, JRStopEngineException {
		super.readProperties(input, o);
		
		//init alias data
		if(input instanceof VersionControlable) {
			version = ((VersionControlable)input).getVersion();
			if (version <= 262145 && version != 0) {
				DSChartDataLoader723 dataLoader723 = new DSChartDataLoader723(this);
				this.dataLoader = dataLoader723;
				dataLoader723.load(input, o);
				propertiesLoader = new DSChartPropertiesLoader723(this, dataLoader723);
				if (JRLog.isTrace(6)) {
						JRLog.trace(6, 6300054, propertiesLoader);
				}
				if (version >= 131101 || version == 0){
	    	   		alias = input.readBoolean();
	    	   		if(alias){
	    	   			aliasCategoryCount = input.readShort();
	    				aliasCategory = new Vector(aliasCategoryCount);
	    				for(int i = 0; i < aliasCategoryCount; i++){
	    					aliasCategory.add(input.readUTF());
	    				}
	    				aliasSeriesCount = input.readShort();
	    				aliasSeries = new Vector(aliasSeriesCount);
	    				for(int i = 0; i < aliasSeriesCount; i++){
	    					aliasSeries.add(input.readUTF());
	    				}
	    	   		} 
				}
			}else {
			//read alias and dataReady
			alias = input.readBoolean();
			if(alias){
				aliasCategoryCount = input.readShort();
				aliasCategory = new Vector(aliasCategoryCount);
				for(int i = 0; i < aliasCategoryCount; i++){
					aliasCategory.add(input.readUTF());
				}
				aliasSeriesCount = input.readShort();
				aliasSeries = new Vector(aliasSeriesCount);
				for(int i = 0; i < aliasSeriesCount; i++){
					aliasSeries.add(input.readUTF());
				}
			}
			setDataReady(input.readBoolean());
			if (dataReady)
				readData(input);
			//read displayValueNames
			if(input.readBoolean()){
				int valueNamesCount = input.readInt();
				if (valueNamesCount < 0)
					throw new IOException("Invalid value name count " + valueNamesCount);
				List valueNames = new ArrayList();
				for(int j=0; j<valueNamesCount; j++)
					valueNames.add(input.readUTF());
				displayValueNames = (String[]) valueNames.toArray(new String[valueNames.size()]);
			}
			
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, 6300055);
				}
			}
			//read catSpecF and seriSpecF
			if (version >= 262176 || version == 0) {
				if(input.readBoolean()) {
					catSpecF = input.readUTF();
				}
				if(input.readBoolean()) {
					seriSpecF = input.readUTF();
				}
			}
			// read onDemandAndInherit
			if(version >= 262177 || version == 0) {
				onDemandAndInherit = input.readBoolean();
			}
			// read CategoryAndSeriesDisplayName
			if(version >= 262400 || version == 0) {
				if(input.readBoolean()) {
					categoryAndSeriesDisplayName = new String[2];
					categoryAndSeriesDisplayName[0] = input.readUTF();
					if(input.readBoolean()) // in case of name is null
						categoryAndSeriesDisplayName[1] = input.readUTF();
				}
			}
		
			
			this.chartID = input.readUTF();
			
		}
	}

	/**
	 * Write properties and data of DSChartPlatform to PJF.
	 * Exp: Call writeData() inside writeProperties().
	 * @param output DataOutput to write
	 * @exception java.io.IOException when writing failed
	 */
	@Override
	public void writeProperties(DataOutput output) throws IOException {
		super.writeProperties(output);
		
		//write alias and dataReady
		output.writeBoolean(alias);
		if(alias){
			output.writeShort(aliasCategoryCount);
			for(int i = 0; i < aliasCategoryCount; i++){
				output.writeUTF((String)aliasCategory.elementAt(i));
			}
			output.writeShort(aliasSeriesCount);
			for(int i = 0; i < aliasSeriesCount; i++){
				output.writeUTF((String)aliasSeries.elementAt(i));
			}
		}
		output.writeBoolean(dataReady);
		if (dataReady)
			writeData(output);
		//write displayValueNames
		boolean hasNames = (displayValueNames!=null);
		output.writeBoolean(hasNames);
		if(hasNames){
			int length = displayValueNames.length;
			output.writeInt(length);
			for(int j=0; j<length; j++){
				output.writeUTF(displayValueNames[j]);
			}
		}		
		//write catSpecF and seriSpecF
		if(catSpecF != null) {
			output.writeBoolean(true);
			output.writeUTF(catSpecF);
		}else {
			output.writeBoolean(false);
		}
		if(seriSpecF != null) {
			output.writeBoolean(true);
			output.writeUTF(seriSpecF);
		}else {
			output.writeBoolean(false);
		}
		//write onDemandAndInherit
		output.writeBoolean(onDemandAndInherit);
		// write CategoryAndSeriesDisplayName
		if(categoryAndSeriesDisplayName != null) {
			output.writeBoolean(true);
			output.writeUTF(categoryAndSeriesDisplayName[0]); 
			if(categoryAndSeriesDisplayName[1] != null) {
				output.writeBoolean(true);
				output.writeUTF(categoryAndSeriesDisplayName[1]); 
			}else {
				output.writeBoolean(false);
			}
		}else {
			output.writeBoolean(false);
		}
		

		output.writeUTF(this.chartID);
		
		
		boolean WithExpression = false;
        if (output instanceof PJFDataOutput) {
        	if( ((PJFDataOutput)output).getOutStatus() !=  PJFDataOutput.LAYOUTSWAP) 
    		{
    			WithExpression = true;
    		}
        }
        
        if(WithExpression){
            if ((dsChartConditional != null && !dsChartConditional.isReady()) || dsChartConditional == null) {
            	if(!this.initialized) {
    				init();
    			}
    			if ( dsChartConditional == null ) {
    				dsChartConditional = getCommunicator().getExportTimeInfo().getDSChartConditionalInfo(chartID);
    			}
    			dataLoader.loadModel();
            }
        }
		
	}

	// ------------- get length of properties ---------------

	/**
	 * Get serialized length of all properties, to calculate overall length of DSChartPlatform.
	 * @return int length of properties
	 */
	@Override
	protected int propLength() {
		int i = 0;
		i += super.propLength();
		//length of alias
		i += 1;
		if(alias){
			i += 4;
			if (aliasCategoryCount != 0)
				for (int j = 0; j < aliasCategoryCount; j ++)
					i += 2 + UTFLength((String)aliasCategory.elementAt(j));
			if (aliasSeriesCount != 0)
				for (int j = 0; j < aliasSeriesCount; j ++)
					i += 2 + UTFLength((String)aliasSeries.elementAt(j));
	
		}
		// length of dataReady
		i += 1;
		i += getDataLength();
		//length of displayValueNames
		boolean hasDisplayNames = (displayValueNames!=null);
		// length of hasDisplayNames
		i += 1;
		if(hasDisplayNames){
			int length = displayValueNames.length;
			// length of valueNamesCount
			i += 4;
			for(int j=0; j<length; j++)
				i += 2+UTFLength(displayValueNames[j]);
		}
		// length of catSpecF
		if(catSpecF != null) {
			i += 1;
			i += 2 + UTFLength(catSpecF);
		}else {
			i += 1;
		}
		// length of seriSpecF
		if(seriSpecF != null) {
			i += 1;
			i += 2 + UTFLength(seriSpecF);
		}else {
			i += 1;
		}
		// length of onDemandAndInherit
		i += 1;
		
		// length of CategoryAndSeriesDisplayName
		if(categoryAndSeriesDisplayName != null) {
			i += 1;
			i += 2 + UTFLength(categoryAndSeriesDisplayName[0]);
			if(categoryAndSeriesDisplayName[1] != null) {
				i += 1;
				i += 2 + UTFLength(categoryAndSeriesDisplayName[1]);
			}else {
				i += 1;
			}
		}else {
			i += 1;
		}
		
		i += 2 + UTFLength(this.chartID);
		
		return i;
	}

	//------------- misc ------------
	/**
	 * Dup itself.
	 * @return cloned object
	 */
	@Override
	public Object clone(){
		return dup(new DSChartPlatform());
	}

	/**
	 * Dup DSChartPlatform.
	 * @param o Destination
	 * @return copy object
	 */
	public DSChartPlatform dup(DSChartPlatform o) {
		super.dup(o);

		o.setDataReady(dataReady);
		
		o.setCategories(categories);
		o.setSerieses(serieses);		
		o.setDataCube(dataCube);
		o.aliasCategory = (aliasCategory == null)?null:(Vector)aliasCategory.clone();
		o.aliasSeries = (aliasSeries == null)?null:(Vector)aliasSeries.clone();
		o.setCatSpecF(catSpecF);
		o.setSeriSpecF(seriSpecF);
		o.setCategoryAndSeriesDisplayName(categoryAndSeriesDisplayName);
		
		o.setChartID(chartID);
		if(dsChartConditional == null || dsChartConditional.isReady() )
			return o;
		
		DSChartConditional tempDSChartConditional = new DSChartConditional();
		o.dsChartConditional = dsChartConditional.dup(tempDSChartConditional);
		
		return o;
	}

	/**
	 * Get chart as ChartDataSetModel object.
	 * @return Charting Model ChartDataSetModel.
	 */
	public ChartDataSetModel createChartDataSetModel() {
	if(dsChartConditional == null || !dsChartConditional.loaded ) {
		ConditionalExportTimeInfo ces = getCommunicator().getExportTimeInfo();
		if (ces != null) {
			dsChartConditional = ces.getDSChartConditionalInfo(this.chartID);
		}
	}
		return dataLoader.loadModel();
	}
	
	/**
	 * Get chart as ChartPlatform object.
	 * @return Charting Model ChartPlatform.
	 */
	public ChartPlatform createChartPlatform() {
		if(dsChartConditional == null || !dsChartConditional.loaded) {
			ConditionalExportTimeInfo ces = getCommunicator().getExportTimeInfo();
			if (ces != null) {
				dsChartConditional = ces.getDSChartConditionalInfo(this.chartID);
			}
		}
			
		ChartDataSetModel cm;
		cm = dataLoader.loadModel();

		if (cm==null) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6300056);
			}
			return null;
		}
		
		// find the background color of the nearest ancestor that has one
		Object bkColor = null; 
		Containable p = getParent();
		while (p != null) {
			if (p instanceof DSPage) {
				bkColor = ((DSPage)p).getDataStream().getCommunicator().getHeaderInfo(0).background;
				break;
	            }
			else if ( ((JRObjectResult)p).getPropertyByName("Background")==null ){
				p = ((JRObjectResult)p).getParent();
			}
			else{
				bkColor =((JRObjectResult)p).getPropertyByName("Background").getObject();
				if(bkColor != null)
					break;
				p = ((JRObjectResult)p).getParent();
			}
		}
		
		backgroundColor = (Color)bkColor;
		
		ChartDefinition cd;
		cd = dataLoader.definition;
		if(hasOnlyValueTypes(cd))
			propertiesLoader.platformProperties.setShowLegend(false);
		
		ChartPlatform chartPlatform;
		chartPlatform = new ChartPlatform(cd, cm, propertiesLoader.platformProperties);
		chartPlatform.setBounds(propertiesLoader.platformBounds);

		ChartCoordinatePaper cp;
		if(cd.is3DEffect()){
			cp = new Chart3DPaper(chartPlatform, propertiesLoader.paperProperties);
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6300057, cp);
			}
		}
		else {
			cp = new Chart2DPaper(chartPlatform, propertiesLoader.paperProperties);
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6300058, cp);
			}
		}
		cp.setBounds(propertiesLoader.paperBounds);
		chartPlatform.add(cp);
			
		ChartLegend chartLegend;
		chartLegend = new ChartLegend(chartPlatform, propertiesLoader.legendProperties);
		chartLegend.setBounds(propertiesLoader.legendBounds);
		chartPlatform.add(chartLegend,0);
		for(int index = 0; index < propertiesLoader.labelProperties.size(); index ++){
			ChartLabel chartLabel;
			chartLabel = new ChartLabel((ChartLabelProperties) propertiesLoader.labelProperties.get(index));
			chartLabel.setTitleType(((ChartLabelProperties) propertiesLoader.labelProperties.get(index)).getTitleType());
			chartLabel.setBounds((Rectangle) propertiesLoader.labelBounds.get(index));
			chartPlatform.add(chartLabel,1);
		}
        if(dsChartConditional != null ) {
            creatChartConditional(chartPlatform);
            List list = cm.getChartDataSets();
            if(list != null ) {
	            for(int i=0; i<list.size(); i++) {
	            	ChartDataSet tdataSet = (ChartDataSet)list.get(i); 
	            	tdataSet.setChartConditions(chartPlatform);
	            	tdataSet.initCondition();
	            }
            }
        }
		chartPlatform.init();
		chartPlatform.locate();

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6300059, chartPlatform);
		}
		return chartPlatform;
	}

	/**
	 * Paint chart platform on graphics.
	 * @param graphics Graphics to paint chart on.
	 */
	@Override
	public void paint(Graphics graphics) {
		BufferedImage bf = null;
		Graphics2D g2d = null;
		if(chartPlatform != null && propertiesLoader.getResolution() == getResolution()){
			if(chartPlatform != null && !chartPlatform.isSameRes(getResolution())){
				chartPlatform = createChartPlatform();
				chartPlatform.setRes(getResolution());
			}
		}else{
			init();
			chartPlatform = createChartPlatform();
			chartPlatform.setRes(getResolution());
		}
		if(getCommunicator().getLayoutRunTimeInfo() != null){
			float[] scrollBarInfo = getCommunicator().getLayoutRunTimeInfo().getChartScrollInfo(chartID);
			if(scrollBarInfo != null && scrollBarInfo[0] >= 0){
				chartPlatform.setScrollbarInfo(scrollBarInfo);
				chartPlatform.getSimplePaper().getScrollbar().setLocate(false);
				chartPlatform.getSimplePaper().locate();
				chartPlatform.getChartCoordinatePaper().init();
				chartPlatform.getChartCoordinatePaper().locate();
			}
		}
		try {
			g2d = (Graphics2D) graphics;
		} catch (ClassCastException ex) {
			Rectangle rect = chartPlatform.getBounds();
			bf = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_4BYTE_ABGR);
			g2d = (Graphics2D)bf.getGraphics();
		}
		
		if(backgroundColor != null){
			Color oldColor = g2d.getColor();
			g2d.setColor(backgroundColor);
			g2d.fill(new Rectangle(0, 0, chartPlatform.getBounds().width, chartPlatform.getBounds().height));
			g2d.setColor(oldColor);
		}
		
		chartPlatform.paint(g2d);
		
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6300060);
		}
		if (bf != null) {
			graphics.drawImage(bf, 0, 0, new Container());
		}
	}
	
	/**
	 * Get Html Drilldown Map
	 * @return returns Html a list of area. 
	 */
	public List getHtmlDrilldownMap(){
		String href = (String)getPropertyByName("HyperLink").getObject();
		String xHref = (String)getPropertyByName("XHyperLink").getObject();
		String zHref = (String)getPropertyByName("ZHyperLink").getObject();
		
		ChartHtmlMapExport exporter = new ChartHtmlMapExport(chartPlatform);
		exporter.exportHTML(href, xHref, zHref);
		
		return exporter.getResultMap();
	}
	
	/**
	 * Get Dhtml Drilldown Map
	 * @return returns Html a list of area. 
	 */
	public List getDHtmlDrilldownMap(){
		String href = (String)getPropertyByName("HyperLink").getObject();
		String xHref = (String)getPropertyByName("XHyperLink").getObject();
		String zHref = (String)getPropertyByName("ZHyperLink").getObject();
		
		ChartHtmlMapExport exporter = new ChartHtmlMapExport(chartPlatform);
		exporter.exportHTML(href, xHref, zHref);
		return exporter.getResultMap();
	}
	
	/**
	 * Initialize Chart Platform ( DataSetModel and Properties).
	 */
	public void init(){
		if(initialized && propertiesLoader.getResolution() == getResolution()){
				return;
		}else{
			dataLoader.init();
			propertiesLoader.loadProperties();
			this.initialized = true;
		}
	}
	
	/**
	 * Get properties map for applet.
	 * @return properties map for applet.
	 */
	public Map getAppletProperties(){
		if(!isDataReady()){
			if(!initialized){
				init();
			}
			dataLoader.loadModel();
		}
		if(dsChartConditional == null || !dsChartConditional.loaded ) {
			ConditionalExportTimeInfo ces = getCommunicator().getExportTimeInfo();
			if (ces != null) {
				dsChartConditional = ces.getDSChartConditionalInfo(this.chartID);
			}
			if(!initialized){
				init();
			}
			dataLoader.loadModel();
		}
		
		// Read property from hashtable, save name and value to map
		Map map;
		List labelMap = new ArrayList();
		Vector children = getChildren();
		map = toPropertyMap(getProperties(), this);
		if (propertiesLoader instanceof DSChartPropertiesLoader723) {
			map.put("Version", "" + 723);
			map.put("CategoryName", getPropertyByName("Category").getNormalObject());
			map.put("SeriesName", getPropertyByName("Series").getNormalObject());
			map.put("ValueName", getPropertyByName("Value").getNormalObject());
		} else {
		Boolean chartBV = (Boolean)getPropertyByName("IsBVData").getObject();
				if(chartBV.booleanValue())
				{
					Vector ValueName = new Vector();
					int length = displayValueNames==null ? 0: displayValueNames.length;
					for(int j=0; j<length; j++){
						ValueName.add(displayValueNames[j]);
					}
				map.put("ValueName", ValueName);
			}
		}
			map.put(ChartRenderTools.CategoryKey, getCategories());
			map.put(ChartRenderTools.SeriesKey, getSerieses());
			map.put(ChartRenderTools.ValueKey, getDataCube());
			if(getCommunicator().getLayoutRunTimeInfo() != null && getCommunicator().getLayoutRunTimeInfo().getChartScrollInfo(chartID) != null){
				float[] scrollInfo = getCommunicator().getLayoutRunTimeInfo().getChartScrollInfo(chartID);
				map.put("ScrollInfoStart", "" + scrollInfo[0]);
				map.put("ScrollInfoEnd", "" + scrollInfo[1]);
		}
		if(this.dsChartConditional != null) {
			map.put(ChartRenderTools.conditionalKey, this.dsChartConditional.getAppletProperties());
		}
		
		JRObjectResult object = null;
		
		for(int i = 0; i < children.size(); i ++){
			object = (JRObjectResult)children.elementAt(i);
			switch(object.getObjectType()){
				case 69:
					labelMap.add(toPropertyMap(((JRObjectResult)children.elementAt(i)).getProperties(), (JRObjectResult)children.elementAt(i)));
				break;
				case 70:
					map.put(ChartRenderTools.legendKey, toPropertyMap(((JRObjectResult)children.elementAt(i)).getProperties(), (JRObjectResult)children.elementAt(i)));
				break;
				case 74:
					map.put(ChartRenderTools.paperKey, toPropertyMap(((JRObjectResult)children.elementAt(i)).getProperties(), (JRObjectResult)children.elementAt(i)));
				break;
				case 75:
					map.put(ChartRenderTools.paperKey, toPropertyMap(((JRObjectResult)children.elementAt(i)).getProperties(), (JRObjectResult)children.elementAt(i)));
				break;
				case 72:
					map.put(ChartRenderTools.paperKey, toPropertyMap(((JRObjectResult)children.elementAt(i)).getProperties(), (JRObjectResult)children.elementAt(i)));
					Vector node = ((DSChartCoordinatepaper)children.elementAt(i)).getChildren();
					List nodeList = new ArrayList();
					for(int j = 0; j < node.size(); j ++){
						JRObjectResult tempObject = (JRObjectResult)node.elementAt(j);
						nodeList.add(toPropertyMap(tempObject.getProperties(), tempObject));
					}
					map.put(ChartRenderTools.lineNodeKey, nodeList);
				break;
			}
		}
		map.put(ChartRenderTools.labelKey, labelMap);
		return map;
	}

	/**
	 * Read property fom hashtable, save name and value to map.
	 */
	private HashMap toPropertyMap(Hashtable table, JRObjectResult object){
		int size = table.size();
		Propertiable tempProp;
		HashMap map = new HashMap();
		Enumeration p_enum = table.keys();
		for(int i = 0; i < size; i ++){
			Object key = p_enum.nextElement();
			tempProp = null;
			// The category and series selection properties are left out of the map.
			if(((String)key).equals("CategorySelectN")){
				Propertiable designerProperty = object.template.getPropertyByName("CategorySelectN");
				if(designerProperty != null && designerProperty.isChangeByOther()) {
					continue;
				}
			}else if(((String)key).equals("SeriesSelectN")){
				Propertiable designerProperty = object.template.getPropertyByName("SeriesSelectN");
				if(designerProperty != null && designerProperty.isChangeByOther()) {
					continue;
				}
			}else{
				tempProp = object.getPropertyByName((String)key);
			}
			if(tempProp == null || key == null){
				continue;
			}
			switch(tempProp.getPropType()){
				case 2:
					if(tempProp.getObject() != null){
						map.put(key, ChartRenderTools.mapColorToString((Color)tempProp.getObject()));
					}else{
						map.put(key, null);
					}
				break;
				case 4:
				    if ( object instanceof DSChartCoordinatePaperChild ){
					    JRObjectResult paper = (JRObjectResult)object.getParent();
					    map.put(key, new Integer(Unit.convertUnitToPixel(((Number)(tempProp.getObject())).intValue(), paper.getResolution())));
                    }
                    else{
                      map.put(key, new Integer(Unit.convertUnitToPixel(((Number)(tempProp.getObject())).intValue(), object.getResolution())));    
                    }
				break;
				case 7:
					// fonts are left out of the map
				break;
				case 9:
				 	if(tempProp instanceof PropertyValue) {
				 		if(tempProp.getObject() != null){
				 			String value = "";
							Vector v = (Vector)tempProp.getObject();
							for(int j = 0; j < v.size(); j ++){
								value += v.get(j);
								if(j != v.size()){
									value += "\u0007";
								}
							}
							map.put(key, value);
				 		} else {
				 			map.put(key, null);
				 		}
				 	}else {
				 		map.put(key, tempProp.toString());
				 	}
				break;
				default:
					Object p = tempProp.getObject();
					if(p != null) {
						if (isPlainValue(p)) {
							map.put(key, p);
						} else {
							map.put(key, p.toString());
						}
					}
			}
		}
		return map;
	}
	
	private boolean isPlainValue(Object p) {
		return (p instanceof Integer) || (p instanceof Long) || (p instanceof Float) 
				|| (p instanceof Double) || (p instanceof Boolean) 
				|| (p instanceof String) || (p instanceof Map);
	}

	/**
	 * Get the data loader.
	 */
	public DSChartDataLoader getDataLoader(){
		return dataLoader;
	}

	/**
	 * Judge if the data of DSChartPlatform is ready.
	 * @return true if data is ready, otherwise false.
	 */
	public boolean isDataReady() { return dataReady;}
	
	/**
	 * Set if the data of DSChartPlatform is ready.
	 * @param b true if data is ready, otherwise false.
	 */
	public void setDataReady(boolean b) { dataReady = b;}
	
	/**
	 * Get categorys data.
	 * @return categorys
	 */
	public List getCategories() { return categories; }
	
	/**
	 * Set categorys data.
	 * @param c Categorys
	 */
	public void setCategories(List c) { categories = c; }
	
	/**
	 * Get values data.
	 * @return values
	 */
	public List getDataCube() { return dataCube; }
	
	/**
	 * Set values data.
	 * @param d Values
	 */
	public void setDataCube(List d) { dataCube = d; }
	
	/**
	 * Get series data.
	 * @return series
	 */
	public List getSerieses() { return serieses; }
	
	/**
	 * Set series data.
	 * @param s Series
	 */
	public void setSerieses(List s) { serieses = s; }
	
	/**
	 * Read data from PJF.
	 * @param input DataInput to read.
	 * @exception java.io.IOException when reading failed
	 */
	public void readData(DataInput input) throws IOException {
		int categoryLength = input.readInt();
		int seriesLength = input.readInt();
		int cubeLength = input.readInt();
		categories = new ArrayList();
		for (int i = 0; i < categoryLength; i++)
			categories.add(readValue(input));
		if (seriesLength != -1) {
			serieses = new ArrayList();
			for (int i = 0; i < seriesLength; i++)
				serieses.add(readValue(input));
		}
		int seriesLengthPlus = seriesLength;
		if(seriesLength==-1) seriesLengthPlus=1;
		dataCube = new ArrayList();
		for (int i = 0; i < cubeLength; i++) {
			ArrayList series = new ArrayList();
			dataCube.add(series);
			for (int j = 0; j < seriesLengthPlus; j++) {
				ArrayList values = new ArrayList();
				series.add(values);
				for (int k = 0; k < categoryLength; k++)
					values.add(readValue(input));
			}
		}
	}

	/**
	 * Write data to PJF.
	 * @param output DataOutput to write
	 * @exception java.io.IOException when writing failed
	 */
	public void writeData(DataOutput output) throws IOException {
		int categoryLength = categories.size();
		int seriesLength = (serieses != null && serieses.size() != 0) ? serieses.size() : -1;
		int cubeLength = dataCube.size();
		output.writeInt(categoryLength);
		output.writeInt(seriesLength);
		output.writeInt(cubeLength);
		for (int i = 0; i < categoryLength; i++)
			writeValue(output, categories.get(i));
		for (int i = 0; i < seriesLength; i++)
			writeValue(output, serieses.get(i));
		int seriesLengthPlus = seriesLength;
		if(seriesLength==-1) seriesLengthPlus=1;
		for (int i = 0; i < cubeLength; i++) {
			List cube = (List) dataCube.get(i);
			for (int j = 0; j < seriesLengthPlus; j++) {
				List series = (List) cube.get(j);
				for (int k = 0; k < categoryLength; k++) {
					writeValue(output, series.get(k));
				}
			}
		}
	}

	/**
	 * Get length of data, to calculate the overall length of DSChartPlatform.
	 * @return length of data
	 */
	public int getDataLength() {
		int i = 0;
		if (!dataReady)
			return i;
		int categoryLength = categories.size();
		int seriesLength = (serieses != null && serieses.size() != 0) ? serieses.size() : -1;
		int cubeLength = dataCube.size();
		i += 12;
		for (int l = 0; l < categoryLength; l ++)
			i += valueLength(categories.get(l));
		for (int l = 0; l < seriesLength; l ++)
			i += valueLength(serieses.get(l));
		int seriesLengthPlus = seriesLength;
		if(seriesLength==-1) seriesLengthPlus=1;
		for (int j = 0; j < cubeLength; j ++) {
			List cube = (List) dataCube.get(j);
			for (int k = 0; k < seriesLengthPlus; k ++) {
				List series = (List) cube.get(k);
				for (int l = 0; l < categoryLength; l ++)
					i += valueLength(series.get(l));
			}
		}
		return i;
	}

	/**
	 * Read value of data from PJF.
	 * @param input DataInput to read
	 * @exception java.io.IOException when reading failed
	 */
	private Object readValue(DataInput input) throws IOException {
		Object value = null;
		switch (input.readInt()) { 
			case 0:
				break;
			case 1:
				value = new Date(input.readLong());
				break;
			case 2:
				value = new Time(input.readLong());
				break;
			case 3:
				value = new Timestamp(input.readLong());
				break;
			case 4:
				value = new Long(input.readLong());
				break;
			case 5:
				value = new Integer(input.readInt());
				break;
			case 6:
				value = new Double(input.readDouble());
				break;
			case 7:
				value = new Float(input.readFloat());
				break;
			case 8:
				if(version >= 262400 || version == 0) {
					value = new String(input.readUTF());	
				}else {
					int len = input.readInt();
					if (len < 0)
						throw new IOException("Invalid string length " + len);
					ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 8192));
					for (int l = 0; l < len; l++)
						buf.write(input.readByte());
					value = new String(buf.toByteArray());
				}
				break;
			case 9:
				value = new Boolean(input.readBoolean());
				break;
		}
		return value;
	}

	/**
	 * Write value of data to PJF.
	 * @param output DataOutput to read
	 * @param value value to write
	 * @exception java.io.IOException when writing failed
	 */
	private void writeValue(DataOutput output, Object value)
		throws IOException {
		if (value == null) {
			output.writeInt(0);
			return;
		} else if (value instanceof Date) {
			output.writeInt(1);
			output.writeLong(((Date) value).getTime());
		} else if (value instanceof Time) {
			output.writeInt(2);
			output.writeLong(((Time) value).getTime());
		} else if (value instanceof Timestamp) {
			output.writeInt(3);
			output.writeLong(((Timestamp) value).getTime());
		} else if (value instanceof Long) {
			output.writeInt(4);
			output.writeLong(((Long) value).longValue());
		} else if (value instanceof Integer) {
			output.writeInt(5);
			output.writeInt(((Integer) value).intValue());
		} else if (value instanceof Double) {
			output.writeInt(6);
			output.writeDouble(((Double) value).doubleValue());
		} else if (value instanceof Float) {
			output.writeInt(7);
			output.writeFloat(((Float) value).floatValue());
		} else if (value instanceof String) {
			output.writeInt(8);
			output.writeUTF((String)value);
		} else if (value instanceof Boolean) {
			output.writeInt(9);
			output.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof BigDecimal) {
			output.writeInt(6);
			output.writeDouble(((BigDecimal)value).doubleValue());
		} else {
			throw new RuntimeException("Unsupported data type " + value);
		}
	}

	/**
	 * Get serialized length of value of data, to calculate overall length of DSChartPlatform.
	 * @param value value of data
	 * @return length of value of data
	 */
	private int valueLength(Object value) {
		int i = 0;
		if(value == null) {
			i += 4;
		}else if (value instanceof Date) {
			i += 4;
			i += 8;
		}else if (value instanceof Time) {
			i += 4;
			i += 8;
		}else if (value instanceof Timestamp) {
			i += 4;
			i += 8;
		}else if (value instanceof Long) {
			i += 4;
			i += 8;
		}else if (value instanceof Integer) {
			i += 4;
			i += 4;
		}else if (value instanceof Double) {
			i += 4;
			i += 8;
		}else if (value instanceof Float) {
			i += 4;
			i += 4;
		}else if (value instanceof String) {
			i += 4;
			i += 2 + UTFLength((String)value);
		}else if (value instanceof Boolean) {
			i += 4;
			i += 1;
		}else if(value instanceof BigDecimal){
			i += 4;
			i += 8;
		}else {
			throw new RuntimeException("Unsupported data type " + value);
		}
		
		return i;
	}
	
	/**
	 * Reset the bounds held by the properties loader from this object and its children.
	 */
	public void resetBounds(){
		propertiesLoader.platformBounds = DSChartPropertiesLoader.getObjectBounds(this);

		Vector children = getChildren();
		JRObjectResult object = null;
		List labelBounds = new ArrayList();
		
		for(int i = 0; i < children.size(); i ++){
			object = (JRObjectResult)children.elementAt(i);
			switch(object.getObjectType()){
				case 69:
					labelBounds.add(DSChartPropertiesLoader.getObjectBounds(object));
				break;
				case 70:
					propertiesLoader.legendBounds = DSChartPropertiesLoader.getObjectBounds(object);
				break;
				case 72:
					propertiesLoader.paperBounds = DSChartPropertiesLoader.getObjectBounds(object);
				break;
			}
		}
		
		propertiesLoader.labelBounds = labelBounds;
	}
	
	/**
	 * Get the DbValues which will be used for drill-down.
	 * @param value1 name by which the first DbValue is looked up in the map returned by <code>getStringValueMap()</code>. Could be null.
	 * @param value2 name by which the second DbValue is looked up. Could be null.
	 * @return a DbValue[2] with the results for the two names.
	 */
	public DbValue[] getGroupNodeValues(String value1, String value2) {
		DbValue[] values = new DbValue[2];
		if (value1 != null)
			values[0] = (DbValue) stringValueMap.get(value1);
		if (value2 != null)
			values[1] = (DbValue) stringValueMap.get(value2);
		return values;
	}
	
	/**
	 * Set the stringValueMap, which is needed for drill-down
	 * @param v The stringValueMap
	 */
	public void setStringValueMap(Hashtable v) {
		stringValueMap = v;
	}
	
	/**
	 * Get the stringValueMap, which is needed for drill-down
	 * @return The stringValueMap
	 */
	public Hashtable getStringValueMap() {
		return stringValueMap;
	}

	/**
	 * Get the xGroupIndex, the index of xGroup in DSChartPlatform
	 * @return The xGroupIndex
	 */
	public int getXGroupIndex() {
		return xGroupIndex;
	}
	
	/**
	 * Set the xGroupIndex, the index of xGroup in DSChartPlatform
	 * @param i The xGroupIndex
	 */
	public void setXGroupIndex(int i) {
		xGroupIndex = i;
	}

	/**
	 * Get the zGroupIndex, the index of zGroup in DSChartPlatform
	 * @return The zGroupIndex
	 */
	public int getZGroupIndex() {
		return zGroupIndex;
	}

	/**
	 * Set the zGroupIndex, the index of zGroup in DSChartPlatform
	 * @param i The zGroupIndex
	 */
	public void setZGroupIndex(int i) {
		zGroupIndex = i;
	}
	/**
	 * Set alias
	 * @param b
	 */
	public void setAlias(boolean b) {
		alias = b;
	}
	/**
	 * Set alias category
	 * @param v
	 */
	public void setAliasCategoryName(Vector v) {
		aliasCategory = v;
		aliasCategoryCount = (v == null)? 0:v.size();
	}
	
	/**
	 * Set alias series
	 * @param v
	 */
	public void setAliasSeriesName(Vector v) {
		aliasSeries = v;
		aliasSeriesCount = (v == null)? 0:v.size();
	}
	
	/**
	 * Return if there are alias name available
	 * @return true if exist alias name
	 */
	public boolean hasAliasName() {
		return alias;
	}
	
	/**
	 * Return AliasCategory Vector
	 * @return aliasCategory Vector
	 */
	public Vector getAliasCategory() {
		return aliasCategory;
	}
	
	/**
	 * Return AliasSeries Vector
	 * @return aliasSeries Vector
	 */
	public Vector getAliasSeries() {
		return aliasSeries;
	}
	
	/**
	 * Test whether there is only value type charts in the chart
	 * 
	 */
	private boolean hasOnlyValueTypes(ChartDefinition cd) {
		ChartDataSetInfo[] dataSetInfos = cd.getChartDataSetInfos();
		for (ChartDataSetInfo info : dataSetInfos) {
			if (ChartTypeInfo.getPrimType(info.getChartType()) != 10) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Get Display Value Names
	 * @return a String[] as the result
	 */
	public String[] getDisplayValueNames(){
		return this.displayValueNames;
	}
	
	/**
	 * Set Display Value Names
	 * @param displayValueNames
	 */
	public void setDisplayValueNames(String[] displayValueNames) {
		this.displayValueNames = displayValueNames;
	}

	/**
	 * Get Property Loader
	 * @return DSChartPropertiesLoader propertiesLoader 
	 */
	public DSChartPropertiesLoader getPropertiesLoader() {
		return this.propertiesLoader;
	}
	
	/**
	 * Set Category Specified Formula
	 * @param catSpecF the catSpecF to set
	 */
	public void setCatSpecF(String catSpecF) {
		this.catSpecF = catSpecF;
	}
	
	/**
	 * Set Series Specified Formula
	 * @param seriSpecF the seriSpecF to set
	 */
	public void setSeriSpecF(String seriSpecF) {
		this.seriSpecF = seriSpecF;
	}
	
	/**
	 * Return Category Specified Formula
	 * @return catSpecF
	 */
	public String getCatSecF() {
		return this.catSpecF;
	}
	
	/**
	 * Return Series Specified Formula
	 * @return seriSpecF
	 */
	public String getSeriSpecF() {
		return this.seriSpecF;
	}
	
	/**
	 * Return whether the communicator marks the given page as a dirty chart page
	 * @param currentPage
	 * @return the result
	 */
	public boolean isDirty(int currentPage) {
		return this.getCommunicator().chartInDirtyPages(currentPage);
	}
	
	/**
	 * Is Swap Group
	 * @return true if it is
	 */
	public boolean isSwapGroup() {
		return ((Boolean)this.getPropertyByName("SwapGroup").getObject()).booleanValue();
	}

	public boolean isOnDemandAndInherit() {
		return this.onDemandAndInherit;
	}
	
	public void setOnDemandAndInherit(boolean onDemand){
		this.onDemandAndInherit = onDemand;
	}
	
	public void setCategoryAndSeriesDisplayName(String[] categoryAndSeriesDisplayName) {
		this.categoryAndSeriesDisplayName = categoryAndSeriesDisplayName;
	}
	
	public String[] getCategoryAndSeriesDisplayName() {
		return this.categoryAndSeriesDisplayName;
	}
	
	/**
	 * 
	 * @return Returns the chartID.
	 */
	public String getChartID() {
		return this.chartID;
	}
	
	/**
	 * 
	 * @param chartID The chartID to set.
	 */
	public void setChartID(String chartID) {
		this.chartID = chartID;
	}
	
	public boolean useScrollbar(){
		if(propertiesLoader.getPaperProperties() != null && propertiesLoader.getPaperProperties().getAxisXProperties() != null)
			return propertiesLoader.getPaperProperties().getAxisXProperties().getScrollableChart();
		else
			return true;
	}
	
	public void setDSChartConditional(DSChartConditional dsChartConditional) {
		this.dsChartConditional = dsChartConditional;
	}
	
	public DSChartConditional getDSChartConditional() {
		return this.dsChartConditional;
	}
	
	/**
	 * Apply the conditions of showValue in ChartConditional to ChartPlatform
	 * @param tempChart
	 */
	public void creatChartConditional(ChartPlatform tempChart) {
		List showValueInfos = this.getDSChartConditional().getShowValueInfos();
		ChartShowValueConditionControl conditionControl = new ChartShowValueConditionControl();
		for( int i=0, len=showValueInfos.size(); i<len; i++) {
			DSChartShowValueInfo temp = (DSChartShowValueInfo)showValueInfos.get(i);
			ChartShowValueCondition tempCondition = new ChartShowValueCondition( temp.getShowValueInfo());
			int tempType = ((DSChartShowValueInfo)showValueInfos.get(i)).getFillType();
			tempCondition.setConditionType( tempType);
			switch ( tempType ) {
				case 1:
				case 4:
				case 5:	
					List expressions = temp.getShowValueFillColorByExpressions();
					for( int j=0; j<expressions.size(); j++) {
						ChartShowValueSubCondition subCondition = new ChartShowValueSubCondition();
						subCondition.setFillColor( JetChartPropertyValues.mapFillPattern( ((DSChartShowValueFillColorByExpression)expressions.get(j)).getColor() ));
						subCondition.setLegendText( ((DSChartShowValueFillColorByExpression)expressions.get(j)).getExpressionLabel() );
						subCondition.setExpressionIndex( ((DSChartShowValueFillColorByExpression)expressions.get(j)).getExpressionIndex()) ;
						if(temp.getIsCustomLabel())
							subCondition.setIsCustomLabel(true);
						tempCondition.addCondition( subCondition );
					}
					tempCondition.setConditionIndexList( temp.conditionIndexList);
					tempCondition.setOtherColor(JetChartPropertyValues.mapFillPattern(temp.getOtherColor()));
					tempCondition.setOtherCusLabel(temp.getCustomizedOtherLabel());
					break;
				case 2:
					List ranges = temp.getShowValueFillColorByRange();
					int count = 0;
					if(ranges != null)   count = ranges.size();
					for( int j=0; j<count; j++) {
						ChartShowValueSubCondition subCondition = new ChartShowValueSubCondition();
						if(((DSChartShowValueFillColorByRange)ranges.get(j)).getStartVType() == 0)
						{
							subCondition.setStartValueType( 0);
							subCondition.setStartValue(((DSChartShowValueFillColorByRange)ranges.get(j)).getStartV());
						}else{
							subCondition.setStartValueType( ((DSChartShowValueFillColorByRange)ranges.get(j)).getStartVType());
						}
						
						if(((DSChartShowValueFillColorByRange)ranges.get(j)).getEndVType() == 0)
						{
							subCondition.setEndValueType( 0);
							subCondition.setEndValue(((DSChartShowValueFillColorByRange)ranges.get(j)).getEndV());
						}else{
							subCondition.setEndValueType( ((DSChartShowValueFillColorByRange)ranges.get(j)).getEndVType());
						}
						subCondition.setFillColor( JetChartPropertyValues.mapFillPattern( ((DSChartShowValueFillColorByRange)ranges.get(j)).getColor()));
						subCondition.setLegendText( ((DSChartShowValueFillColorByRange)ranges.get(j)).getShowLabel());
						subCondition.setExpressionIndex( j);
						tempCondition.addCondition( subCondition );
					}
					tempCondition.setOtherColor(JetChartPropertyValues.mapFillPattern(temp.getOtherColor()));
					tempCondition.setOtherCusLabel(temp.getCustomizedOtherLabel());
					
					break;
				default:
					break;
			}
			
			conditionControl.addCondition(tempCondition);
		}
		
		tempChart.setShowValueConditions(conditionControl);
		
	}
	
	public boolean isConditionalChart(){
		if(dsChartConditional != null)
			return dsChartConditional.isConditionalChart();
		else
			return false;
	}
	
	public boolean isConditionalReady() {
		return this.conditionalReady;
		
	}
	
	public void setConditionalReady(boolean conditionalReady) {
		this.conditionalReady = conditionalReady;
	}
}
