/*
 * Converts map and map-area report objects to and from XML files, and gives areas loaded without
 * text children a generated name label plus optional DB-text labels. On save, area objects become
 * AreaInfo through MapLogic, default areas can be dropped, and the map extent is measured from the
 * parsed coordinates. The result is wrapped in a new MapInfo and written by FormatInfoToXML. On
 * load, XMLToFormatInfo reads a MapInfo, each AreaInfo is corrected, and the list comes back with
 * width and height in an Object[] indexed by the AREA_IMPORT_* constants. Geometry helpers parse
 * comma-separated coordinate strings and compute shoelace area, centroid and a crossing-number
 * inside test, and a lazily built static Font backs text measurement.
 */
package jet.util;

import com.mirevo.util.JRLog;

import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.export.xml.FormatInfoToXML;
import jet.export.xml.LoadXSDException;
import jet.export.xml.XMLToFormatInfo;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptArea;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptMap;
import jet.reportLogic.objectInfo.AreaInfo;
import jet.reportLogic.objectInfo.AreaTextInfo;
import jet.reportLogic.objectInfo.GeometryObjInfo;
import jet.reportLogic.objectInfo.MapInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.MapLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;

/**
 * Every member is static; the only shared state is the measuring font created on first use.
 */
public class MapUtil{
	/** AREA_IMPORT_LIST = 0*/
	public static final int AREA_IMPORT_LIST = 0;
	/** AREA_IMPORT_MAXWIDTH = 1*/
	public static final int AREA_IMPORT_MAXWIDTH = 1;
	/** AREA_IMPORT_MAXHEIGHT = 2*/
	public static final int AREA_IMPORT_MAXHEIGHT = 2;
	/**
	 * Positions of width and height in the int[2] size arrays built here and in the array returned
	 * by MapInfo.getActualSize.
	 */
	private static final int MAP_INFO_WIDTH_INDEX = 0;
	private static final int MAP_INFO_HEIGHT_INDEX = 1;

	/**
	 * Returns whatever saveMapInfosToXML returns, so false means the map was database-sourced and
	 * nothing was written.
	 */
	public static boolean saveMapObjToXML(JetRptMap map,File f) throws WriteFailureException, LoadXSDException{
		return saveMapInfosToXML(ObjectLogicFactory.getMapLogic().getMapInfo(map),f);
	}

	/**
	 * Returns true whenever no exception is thrown; default areas are filtered out and the map
	 * size is the largest extent of the remaining areas.
	 */
	public static boolean saveAreaObjsToXML(List areaObjs,File f) throws WriteFailureException, LoadXSDException{
  		saveAreaObjsToXML(areaObjs,true,f);
		return true;
	}

	/**
	 * The cast requires the file's root format info to be a MapInfo; any other type raises
	 * ClassCastException.
	 */
	public static JetRptMap loadMapObjFromXML(File f) throws ReadFailureException, LoadXSDException{
		MapInfo info = (MapInfo)new XMLToFormatInfo().loadFrom(f.getAbsolutePath());
		return ObjectLogicFactory.getMapLogic().createMapObject(info);
	}

	/**
	 * Loads without inserting a default area and without DB-text columns, so empty areas get only
	 * a name label; the width and height entries are discarded.
	 */
	public static List loadAreaObjsFromXML(File f) throws ReadFailureException, LoadXSDException{
		return (List)loadAreaObjsFromXML(f,false,null)[AREA_IMPORT_LIST];
	}

	public static List LoadAreaObjsFromSHP() throws IOException{
		throw new UnsupportedOperationException("Right now");
	}

	/**
	 * A map whose FromDatabase property parses as true is not written; Boolean.valueOf yields
	 * false for null or for any value other than "true" ignoring case, and such maps are stored.
	 */
	public static boolean saveMapInfosToXML(MapInfo info,File f) throws WriteFailureException, LoadXSDException{
		FormatInfoToXML xml = new FormatInfoToXML();
		if(Boolean.valueOf(info.getPropertyVal("FromDatabase")).booleanValue()){
			return false;
		}
		xml.storeTo(info,f.getAbsolutePath());
		return true;
	}

	public static boolean saveAreaInfosToXML(List infos,File f) throws WriteFailureException, LoadXSDException{
  		saveAreaInfosToXML(infos,true,f);
		return true;
	}

	public static MapInfo loadMapInfosFromXML(File f) throws ReadFailureException, LoadXSDException{
		return (MapInfo)new XMLToFormatInfo().loadFrom(f.getAbsolutePath());
	}

	/**
	 * Same loading rules as loadAreaObjsFromXML(File), but the list keeps AreaInfo entries instead
	 * of created area objects.
	 */
	public static List loadAreaInfosFromXML(File f) throws ReadFailureException, LoadXSDException{
		return (List)loadAreaInfosFromXML(f,false,null)[AREA_IMPORT_LIST];
	}

	public static List LoadAreaInfosFromSHP() throws IOException{
		throw new UnsupportedOperationException("Right now");
	}

	/**
	 * Filtering is done here when checkDefault is true, so the delegate gets false and the extent
	 * is measured over the already filtered list.
	 */
	public static void saveAreaObjsToXML(List areaObjs, boolean checkDefault, File f)
				 throws WriteFailureException, LoadXSDException{
		List infos = new Vector(areaObjs.size());
		MapLogic logic = ObjectLogicFactory.getMapLogic();
		for(int i=0;i<areaObjs.size();i++){
			AreaInfo info = logic.getAreaInfo((JetRptArea)areaObjs.get(i));
			if(!checkDefault || !info.isDefaultArea()){
				infos.add(info);
			}
		}
		saveAreaInfosToXML(infos, false, f);
	}

	public static void saveAreaInfosToXML(List areaInfos, boolean checkDefault, File f)
				 throws WriteFailureException, LoadXSDException{
		// Keeps the component-wise maximum of each area's far corner. Example: extents (100,50)
		// and (80,120) give a map size of 100 by 120; an empty list gives 0 by 0.
		int i,len = areaInfos.size();
		int[] maxSize = {0,0};
		for(i=0;i<len;i++){
			AreaInfo info = (AreaInfo)areaInfos.get(i);
			// Default areas never contribute to the extent, whatever checkDefault is; the flag
			// only decides what the delegate writes.
			if((!checkDefault || !info.isDefaultArea()) && !info.isDefaultArea()){
				int[] size = getAreaSize(info);

				if(size[MAP_INFO_WIDTH_INDEX] > maxSize[MAP_INFO_WIDTH_INDEX]){
					maxSize[MAP_INFO_WIDTH_INDEX] = size[MAP_INFO_WIDTH_INDEX];
				}
				if(size[MAP_INFO_HEIGHT_INDEX] > maxSize[MAP_INFO_HEIGHT_INDEX]){
					maxSize[MAP_INFO_HEIGHT_INDEX] = size[MAP_INFO_HEIGHT_INDEX];
				}
			}
		}
		saveAreaInfosToXML(areaInfos, checkDefault, maxSize[MAP_INFO_WIDTH_INDEX],
											 maxSize[MAP_INFO_HEIGHT_INDEX], f);
	}

	/**
	 * Same filtering as the three-argument variant, but the caller supplies the map size instead
	 * of having it computed.
	 */
	public static void saveAreaObjsToXML(List areaObjs, boolean checkDefault,
											 int width, int height,File f)
												  throws WriteFailureException, LoadXSDException{
		List infos = new Vector(areaObjs.size());
		MapLogic logic = ObjectLogicFactory.getMapLogic();
		for(int i=0;i<areaObjs.size();i++){
			AreaInfo info = logic.getAreaInfo((JetRptArea)areaObjs.get(i));
			if(!checkDefault || !info.isDefaultArea()){
				infos.add(info);
			}
		}
		saveAreaInfosToXML(infos, false, width, height, f);
	}

	public static void saveAreaInfosToXML(List areaInfos, boolean checkDefault,
											 int width, int height,File f)
												  throws WriteFailureException, LoadXSDException{
		// Copies into a new list so the caller's list is not changed by the filtering or by
		// resetAreaInfos.
		List saveInfos = new Vector(areaInfos.size());
		if(checkDefault){
			AreaInfo info;
			for(int i=0,len=areaInfos.size();i<len;i++){
				info = (AreaInfo)areaInfos.get(i);
				if(!info.isDefaultArea()){
					saveInfos.add(info);
				}
			}
		}else{
			saveInfos.addAll(areaInfos);
		}
		// A new MapInfo carries only the given size and areas, so no settings of any existing map
		// are written with them.
		MapInfo info = new MapInfo();
		info.setActualSize(width, height);
		info.resetAreaInfos(saveInfos);
		new FormatInfoToXML().storeTo(info, f.getAbsolutePath());
	}

	/**
	 * Returns {List of AreaInfo, Integer width, Integer height}. A default area is inserted at
	 * index 0 only when checkForDefault is set and the file held none, so callers can rely on it
	 * being first only in that case.
	 */
	public static Object[] loadAreaInfosFromXML(File f,boolean checkForDefault,List dbTextCols)
				 throws ReadFailureException, LoadXSDException{
		MapInfo info = (MapInfo)new XMLToFormatInfo().loadFrom(f.getAbsolutePath());
		List areaInfos = info.getAreaInfos();
		boolean foundDefault = false;
		for(int i=0;i<areaInfos.size();i++){
			AreaInfo ai = (AreaInfo)areaInfos.get(i);
			//we generate default!
			ai.setProperty("UseDefault", Boolean.FALSE.toString(),false);
			// Adds labels only to areas that have no texts; a null dbTextCols means each such area
			// gets just the name label.
			correctEmptyAreaInfo(ai,dbTextCols);
			// The loop never stops early on finding a default, because every area still needs the
			// UseDefault and label corrections.
			foundDefault = foundDefault || ai.isDefaultArea();
		}
		if(checkForDefault && !foundDefault){
			areaInfos.add(0,new AreaInfo(AreaInfo.AREATYPE_DEFAULT, null));
		}
		// The size is taken as stored in the file, not recomputed from the loaded areas.
		int[] size = info.getActualSize();
		return new Object[]{areaInfos,new Integer(size[MAP_INFO_WIDTH_INDEX]),
				new Integer(size[MAP_INFO_HEIGHT_INDEX])};
	}

	/**
	 * Replaces each AreaInfo in the list in place with a created JetRptArea, so the returned array
	 * holds area objects while the width and height entries stay Integer.
	 */
	public static Object[] loadAreaObjsFromXML(File f, boolean checkForDefault, List dbTextCols)
				 throws ReadFailureException, LoadXSDException{
		Object[] objs = loadAreaInfosFromXML(f,checkForDefault,dbTextCols);
		List areaInfos = (List)objs[AREA_IMPORT_LIST];
		MapLogic logic = ObjectLogicFactory.getMapLogic();
		for(int i=0;i<areaInfos.size();i++){
			areaInfos.set(i,logic.createAreaObject((AreaInfo)areaInfos.get(i)));
		}
		return objs;
	}

	/**
	 * Returns {maxX, maxY} of the shape. Default and database areas count as 0 by 0 so they never
	 * widen the map, and unknown types throw IllegalArgumentException. Example: type 1 with
	 * "10,20,30,40" gives {40,60}.
	 */
	private static int[] getAreaSize(AreaInfo areaInfo){
		if(areaInfo.isDefaultArea() || areaInfo.isFromDataBase()){
			return new int[]{0,0};
		}else{
			int areaType = areaInfo.getAreaType();
			String areaCoords = areaInfo.getCoordinates();
			String areaCoordParts = areaInfo.getCoordinateParts();
			int[][] areaCoordinates = parseAreaShapeCoordinate(areaType,areaCoords,areaCoordParts);

			switch(areaType){
				case 1:
					//x, y, width, height
					return new int[]{areaCoordinates[0][0]+areaCoordinates[0][2],
							areaCoordinates[0][1]+areaCoordinates[0][3]};
				case 2:
					//x, y, radius
					return new int[]{areaCoordinates[0][0]+areaCoordinates[0][2],
							areaCoordinates[0][1]+areaCoordinates[0][2]};
				case 3:
				case 4:
					int maxX = 0, maxY = 0;
					for(int i=0;i<areaCoordinates.length;i++){
						// Testing j+1 against the length skips a trailing odd coordinate rather
						// than reading past the array.
						for(int j=0;j+1<areaCoordinates[i].length;j+=2){
							if(maxX < areaCoordinates[i][j])
								maxX = areaCoordinates[i][j];
							if(maxY < areaCoordinates[i][j+1])
								maxY = areaCoordinates[i][j+1];
						}
					}
					return new int[]{maxX,maxY};
				default:
					throw new IllegalArgumentException();
			}
		}
	}
	/**
	 *correct map area object if it doesn't have children.
	 *add default-named area text to it to show it at right pos
	 *@param area area to be modified
	 *@param dbTextCols list of db-text's col name
	 *@return num of child component added, 0 for the default area,
	 * -1 if the area already has texts.
	 */
	public static final int correctEmptyAreaObj(JetRptArea area,List dbTextCols){
		if(area.isDefaultTypeArea()){
			return 0;
		}
		JetRptAreaDBText[] dbtexts = area.getAllAreaDBTexts();
		JetRptAreaText areaText = area.getAreaText();
		//it's an empty area
		if(!(dbtexts.length > 0 || areaText != null)) {
			BasicComponentLogic componentLogic = ObjectLogicFactory.getBasicComponentLogic();
			SimpleComponentLogic simpleLogic = ObjectLogicFactory.getSimpleComponentLogic();
			//no geometry point
			if(area.coords.isChangeByOther()){
				// Without usable coordinates the name label sits at the origin, 6000 wide, and
				// each DB-text at the origin, 3000 wide; -1 for all four connector values marks
				// that no centre was computed.
				componentLogic.add(area,simpleLogic.createAreaText(createAreaTextInfo(
						320,area.name.get(),
						area.name.isChangeByOther(),
						0,0,6000,
						1037,
						false,
						-1,
						-1,
						-1,
						-1)));
				if(dbTextCols!=null){
					for(int i=0;i<dbTextCols.size();i++){
						componentLogic.add(area,simpleLogic.createAreaDBText(createAreaTextInfo(
								321,
								(String)dbTextCols.get(i),
								false,
								0, 0, 3000,
								1037,
								false,
								-1,
								-1,
								-1,
								-1)));
					}
				}
				// One name label plus one label per DB column.
				return 1 + (dbTextCols!=null ? dbTextCols.size() : 0);
			}else {
				//generate default text pos
				int areaType = area.type.intValue();
				// Labels are placed on the largest part only, so a multi-part area gets its labels
				// on its biggest shape.
				double[][] results = getLargestShapeResult(areaType, area.coords.get(),
						 area.coordParts.get());
				//y0 is S, x is coordinates
				double[] geomertyCenter =
					getGeomertyCenterWithoutEmpty(areaType,results[0][0],results[1]);
				int tempGCX = 0, tempGCY = 0;
				// When the centroid falls outside the polygon, as it can for concave shapes, the
				// nearest vertex replaces it; types 1 and 2 always report inside and keep their
				// centre.
				if(geomertyCenter[2] <= 0) {
					geomertyCenter = getNearestPointToGCenter(results[1],geomertyCenter);
				}
				tempGCX = (int)geomertyCenter[0];
				tempGCY = (int)geomertyCenter[1];
				area.forbidenEditOnProps();
				//textHeight 1037
				final int textHeight = 1037;
				final int textWidth;
				// When the name is driven by another object, that value is measured so the width
				// matches the text actually shown.
				if(area.name.isChangeByOther())
					textWidth = getTextWidth((String)area.name.getChangeByObject());
				else
					textWidth = getTextWidth(area.name.get());
				int tempX = 0, tempY = 0, wrapLineX;
				// Centres the label on the point and clamps to 0. Example: centre (5000,3000) and
				// width 2000 give x 4000 and y 3000 - 518 = 2482.
				tempX = (int)(geomertyCenter[0] - textWidth/2);
				if(tempX < 0)
					tempX = 0;
				tempY = (int)(geomertyCenter[1] - textHeight/2);
				if(tempY < 0)
					tempY = 0;
				// The label's horizontal middle, used with tempY as the second end of the
				// connector from the centre.
				wrapLineX = tempX + textWidth/2;
				// True when the label box is larger than the shape's area. Example: 2000 by 1037
				// is 2,074,000, so any smaller shape is flagged; the flag is stored as the
				// Invisible property.
				final boolean isMultiLine = textWidth * textHeight > results[0][0];
				int ret = 0;
				AreaTextInfo atInfo = null;
				//firstly put areatext
				if(area.name.isChangeByOther())
					atInfo = createAreaTextInfo(320,
						(String)area.name.getChangeByObject(),true,
								tempX,tempY,textWidth,textHeight,isMultiLine,
								tempGCX,tempGCY,wrapLineX,tempY);
				else
					atInfo = createAreaTextInfo(320,
						area.name.get(),false,
							tempX,tempY,textWidth,textHeight,isMultiLine,
						      tempGCX,tempGCY,wrapLineX,tempY);
				JetRptAreaText areaTxt = simpleLogic.createAreaText(atInfo);
				areaTxt.forbidenEditFlagOnProps();
				componentLogic.add(area,areaTxt);
				ret++;
				//db texts are 3000 wide, centered on the geometry center
				tempX = (int)(geomertyCenter[0] - 1500);
				if(tempX < 0)
					tempX = 0;
				if(dbTextCols!=null){
					for(int i=0;i<dbTextCols.size();i++){
						// Each DB-text goes one text height below the previous label, the first
						// directly below the name label.
						tempY += textHeight;
						JetRptAreaDBText adbText = simpleLogic.createAreaDBText(createAreaTextInfo(
							321,(String)dbTextCols.get(i),false,
							tempX, tempY, 3000,	textHeight,
							isMultiLine,
							tempGCX,tempGCY,tempX + 1500,tempY));
						adbText.forbidenEditOnProps();
						componentLogic.add(area,adbText);
						ret++;
					}
				}
				return ret;
			}
		}
		return -1;
	}
	/**
	 *get max-shape info of a geomety
	 *@param areaType geomety-type
	 *@param coords coordinates
	 *@param coordParts coordinate-part
	 *@return double[2][]. double[0] is [S], double[1] is [x0,y0,x1,y1...]
	 */
	public static final double[][] getLargestShapeResult(int areaType, String coords, String coordParts){
		int[][] coordinates = parseAreaShapeCoordinate(areaType, coords, coordParts);
		double S = 0d;
		int maxIndex = 0;
		// Type 2 uses pi times the squared third value and type 1 width times height, both on part
		// 0. Other types keep the first part with the largest polygon area, so parts of area 50
		// and 200 select index 1, and all-zero areas leave index 0.
		if(areaType==2){
			S = Math.PI * coordinates[0][2] * coordinates[0][2];
			maxIndex = 0;
		}else if(areaType==1){
			S = coordinates[0][2] * coordinates[0][3];
			maxIndex = 0;
		}else{
			for(int i=0;i<coordinates.length;i++){
				double myS = getPolygonArea(toPoints(coordinates[i]));
				if(S < myS){
					S = myS;
					maxIndex = i;
				}
			}
		}
		// The chosen part is copied as doubles so it can go straight to the centroid and
		// nearest-point helpers.
		int length = coordinates[maxIndex].length;
		double[][] result = new double[2][];
		result[0] = new double[1];
		result[0][0] = S;
		result[1] = new double[length];
		for(int i=0;i<length;i++) {
			result[1][i] = coordinates[maxIndex][i];
		}
		return result;
	}
	/**
	 * Calc the area of the given crossMat.    <br>
	 * <tt>{{x0,y0},{x1,y1},...,{xn,yn}}</tt>
	 * @param crossMat cross matrix.
	 * @return the area of the polygon.
	 */
	private static final double getPolygonArea(double[][] crossMat){
		// Shoelace sum over consecutive vertices plus the closing edge from the last back to the
		// first, halved and made absolute so vertex order does not matter. Example:
		// (0,0),(4,0),(4,3) gives |0+12+0|/2 = 6.
		int length = crossMat.length-1;
		double S = 0;
		double tempS = 0;
		for(int j=0;j<length;j++){
			tempS = crossMat[j][0]*crossMat[j+1][1] - crossMat[j+1][0]*crossMat[j][1];
			S += tempS;
		}
		return Math.abs((S + crossMat[length][0]*crossMat[0][1] - crossMat[0][0]*crossMat[length][1])/2);
	}
	/**
	 * Pairs flat x,y values into points; integer division drops a trailing odd value.
	 */
	private static final double[][] toPoints(double[] coords){
		double[][] ret = new double[coords.length/2][2];
		for(int i=0;i<ret.length;i++){
			ret[i][0] = coords[2*i];
			ret[i][1] = coords[2*i+1];
		}
		return ret;
	}
	/**
	 * Same pairing for parsed integer coordinates.
	 */
	private static final double[][] toPoints(int[] coords){
		double[][] ret = new double[coords.length/2][2];
		for(int i=0;i<ret.length;i++){
			ret[i][0] = coords[2*i];
			ret[i][1] = coords[2*i+1];
		}
		return ret;
	}
	/**
	 *get geomertry center post of shape parsed
	 *@param areaType geomety-type
	 *@param Res area of the shape
	 *@param shapeInfos coordinates [x0,y0,x1,y1...]
	 *@return double[3]. double[0] is xpost,[1] is y,[2] is 1 if the point is in the shape, else 0.
	 */
	public static double[] getGeomertyCenterWithoutEmpty(int areaType,double Res,double[] shapeInfos){
		// Type 2 uses the stored x,y as the centre and type 1 the middle of x,y,width,height, both
		// flagged inside; other types use the polygon centroid.
		if(areaType==2){
			return new double[]{shapeInfos[0],shapeInfos[1],1d};
		}else if(areaType==1){
			return new double[]{shapeInfos[0]+shapeInfos[2]/2,shapeInfos[1]+shapeInfos[3]/2,1d};
		}
		double[][] crossesMat = toPoints(shapeInfos);
		int length = crossesMat.length-1;
		double tempS = 0;
		double Cx = 0;
		double Cy = 0;
		// Centroid sums (xi + xi+1) and (yi + yi+1) weighted by each edge's cross product, then
		// divides by six times the area. Example: (0,0),(4,0),(4,3) with Res 6 gives Cx 96/36 =
		// 2.67 and Cy 36/36 = 1.
		for(int j=0;j<length;j++){
			tempS = crossesMat[j][0]*crossesMat[j+1][1] - crossesMat[j+1][0]*crossesMat[j][1];
			Cx += (crossesMat[j][0] + crossesMat[j+1][0])*tempS;
			Cy += (crossesMat[j][1] + crossesMat[j+1][1])*tempS;
		}
        tempS = crossesMat[length][0]*crossesMat[0][1] - crossesMat[0][0]*crossesMat[length][1];
		Cx += (crossesMat[length][0] + crossesMat[0][0])*tempS;
		Cy += (crossesMat[length][1] + crossesMat[0][1])*tempS;

		// Abs is taken because Res is an unsigned area while the sums change sign with vertex
		// order; a Res of 0 makes the quotient infinite or NaN.
		double[] C = new double[]{Math.abs(Cx/(6*Res)),Math.abs(Cy/(6*Res))};

		return new double[]{C[0],C[1],isPointInPolygon(crossesMat,C)?1:0};
	}
	/**
	 * Linear scan for the vertex closest to G by Euclidean distance; ties keep the first, a third
	 * value in G is ignored, and an empty list returns {0,0}.
	 */
	public static double[] getNearestPointToGCenter(double[] crosses, double[] G){
		double[][] crossesMat = toPoints(crosses);
		double min = Double.MAX_VALUE;
		double[] target = new double[2];
		for(int i=0;i<crossesMat.length;i++){
			double distance = distance(crossesMat[i],G);
			if(distance<min){
				target = crossesMat[i];
				min = distance;
			}
		}
		return new double[]{target[0],target[1]};
	}
	/**
	 *correct areainfo created from XML
	 *@param ai areainfo to be corrected
	 *@param dbTextCols the db text's col name
	 *@return -1 if the area already has texts (normal area), 0 if it is the default area,
	 *else the number of texts; the first one is the name, the others are db-texts
	*/
	protected static final int correctEmptyAreaInfo(AreaInfo ai,List dbTextCols){
		if(ai.isDefaultArea()){
			return 0;
		}
		List texts = ai.getAreaTextInfos();
		if(texts.size()>0){
			return -1;
		}else {
			// Database-sourced areas are not positioned from coordinates: the name label goes at
			// the origin, 6000 wide, and each DB-text at the origin, 3000 wide.
			if(ai.isFromDataBase()){
				texts.add(createAreaTextInfo(320,
					ai.getPropertyVal("Name"),
					ai.isPropertyChangeBy("Name"),
					0,0,6000,1037,
					false,
					-1,
					-1,
					-1,
					-1));

				if(dbTextCols!=null){
					for(int i=0;i<dbTextCols.size();i++){
						texts.add(createAreaTextInfo(321,
								(String)dbTextCols.get(i),false,0,0,3000,
								1037,
								false,
								-1,
								-1,
								-1,
								-1));
					}
				}
			    // The list started empty, so its size equals the number of labels just added.
			    return texts.size();
			} else{
				//generate default text pos
				int areaType = ai.getAreaType();
				double[][] results = getLargestShapeResult(areaType,ai.getCoordinates(),
						 ai.getCoordinateParts());
				//y0 is S, x is coordinates
				double[] geomertyCenter =
					getGeomertyCenterWithoutEmpty(areaType,results[0][0],results[1]);
				int tempGCX = 0, tempGCY = 0;
				if(geomertyCenter[2] <= 0) {
					geomertyCenter = getNearestPointToGCenter(results[1],geomertyCenter);
				}
				tempGCX = (int)geomertyCenter[0];
				tempGCY = (int)geomertyCenter[1];
				AreaTextInfo textInfo = null;
				// Unlike correctEmptyAreaObj, the width here always measures the Name property
				// value itself.
				int textWidth = getTextWidth(ai.getPropertyVal("Name"));
				//textHeight 1037
				final int textHeight = 1037;
				int tempX = 0, tempY = 0, wrapLineX = 0;
				tempX = (int)(geomertyCenter[0] - textWidth/2);
				if(tempX < 0)
					tempX = 0;
				tempY = (int)(geomertyCenter[1] - textHeight/2);
				if(tempY < 0)
					tempY = 0;
				wrapLineX = tempX + textWidth/2;
				// Same area comparison as in correctEmptyAreaObj; the result becomes the Invisible
				// property of every generated label.
				final boolean isMultiLine = textWidth * textHeight > results[0][0];

				//firstly put areatext
				textInfo = createAreaTextInfo(320,
					ai.getPropertyVal("Name"),ai.isPropertyChangeBy("Name"),
						tempX,tempY,textWidth,textHeight,isMultiLine,tempGCX,tempGCY,wrapLineX,tempY);
				texts.add(textInfo);
				//db texts are 3000 wide, centered on the geometry center
				tempX = (int)(geomertyCenter[0] - 1500);
				if(tempX < 0)
					tempX = 0;
				if(dbTextCols!=null){
					for(int i=0;i<dbTextCols.size();i++){
						tempY += textHeight;
						textInfo = createAreaTextInfo(321,
							(String)dbTextCols.get(i),false,
							tempX,tempY,3000,textHeight,
							isMultiLine,tempGCX,tempGCY,tempX + 1500,tempY);
						texts.add(textInfo);
					}
				}
			}
			return texts.size();
		}
	}
	/**
	 * Parse coordinate for CIRCLE,ELLIPSE,POLYGON,POLYLINE.  <br>
	 * @param type the type of area.
	 * @param coords shape coordinates.
	 * @param parts coordinate parts, the index of the first point of each shape.
	 * @return the parsed coordinates, one <tt>int[]</tt> of <tt>x0,y0,x1,y1...</tt> per shape.
	 */
	public static int[][] parseAreaShapeCoordinate(int type, String coords, String parts){
		final int LENGTH = 2;
		// parts holds the first point index of each part. The gap between consecutive starts times
		// 2 is how many numbers that part takes, and the last part takes all remaining tokens.
		// Example: parts "0,3" and 10 numbers give part 0 six values and part 1 four.
		StringTokenizer st = new StringTokenizer(parts,new String(","));
		//parts of countries,each country may consist of multi-shapes
		final int areaCoordPartsLen = st.countTokens();
		int[] areaCoordParts = new int[areaCoordPartsLen];
		int count = 0;
		while (st.hasMoreTokens()) {
			String areaCoordPart = st.nextToken();
			// This parse is outside the try below, so a non-numeric parts entry throws
			// NumberFormatException out of the method.
			areaCoordParts[count] = new Integer (areaCoordPart.trim()).intValue();
			count++;
		}
		int[][] areaCoordinates = new int[areaCoordParts.length][];
		st = new StringTokenizer(coords,new String(","));
		//token of the coordinates
		int index = 0;
		final int totalCountPoint = st.countTokens();
		try {
			int unitLen = LENGTH, len = 0, read = 0;
			// The do-while always builds at least one part and stops once every coordinate token
			// has been read.
			do {
				if(index < areaCoordParts.length - 1){
					len = areaCoordParts[index + 1] - areaCoordParts[index];
					len *= unitLen;
				}else{
					len = totalCountPoint - read;
				}
				areaCoordinates[index] = new int[len];
				for (int j = 0; j < areaCoordinates[index].length; j++) {
					try {
						String areaCoord = st.nextToken();
						areaCoordinates[index][j] = new Integer (areaCoord.trim()).intValue();
						read++;
					}
					catch (Throwable t) {
						throw new RuntimeException(t);
					}
				}
				index++;
			} while (read < totalCountPoint);
		}
		catch (NumberFormatException ex) {
			if (JRLog.isError(2))
				JRLog.error(2,ex);
		}
		return areaCoordinates;
	}
	/**
	 * Crossing-number test with a ray from the point toward positive x, where an odd count means
	 * inside. Horizontal edges are skipped, and each edge includes its lower end but not its upper
	 * one, so a vertex shared by two edges is counted once.
	 */
	private static boolean isPointInPolygon(double[][] polygon,double[] point){
		//polygon{{x0,y0},{x1,y1}..{xN,yN}}
		final int len = polygon.length;
		int count = 0;
		double prex = polygon[len-1][0];
		double prey = polygon[len-1][1];
		double x,y;
		for(int index = 0;index < len;index++) {
			x = polygon[index][0];
			y = polygon[index][1];
			edge: {
				if(y == prey)
					break edge;
				double minX;
				if(x < prex) {
					if(point[0] >= prex)
						break edge;
					minX = x;
				} else {
					if(point[0] >= x)
						break edge;
					minX = prex;
				}
				double p_x, p_y;
				if(y < prey) {
					if(point[1] < y || point[1] >= prey)
						break edge;
					if(point[0] < minX) {
						count++;
						break edge;
					}
					p_x = point[0] - x;
					p_y = point[1] - y;
				} else {
					if(point[1] < prey || point[1] >= y)
						break edge;
					if(point[0] < minX) {
						count++;
						break edge;
					}
					p_x = point[0] - prex;
					p_y = point[1] - prey;
				}
				// The point is inside the edge's x range; an offset smaller than the edge's x
				// offset at the point's height means the edge lies to the right and is crossed.
				if(p_x < p_y / (prey - y) * (prex - x))
					count++;
			}
			prex = x;
			prey = y;
		}
		return (count&1) != 0;
	}
	private static double distance(double[] Pi, double[] Pj){
		double x = Pi[0] - Pj[0];
		double y = Pi[1] - Pj[1];
		return Math.sqrt(x*x + y*y);
	}

	/**
	 * Builds a label at the given absolute box with one connector from (x0,y0) to (xi,yi). The
	 * name type stores its text through setTexture with its change flag; other types pass cnt to
	 * the constructor and ignore changeBy. Alignment is set from fixed entries of the
	 * EnumerationConstant arrays.
	 */
	private static AreaTextInfo createAreaTextInfo(int type,
						String cnt, boolean changeBy,
						int xAbs, int yAbs, int width,int height,
						boolean isMultiLine, int x0, int y0, int xi, int yi){
		AreaTextInfo info = null;
		//320 is the area text, others are db texts
		if(type==320){
			info = new AreaTextInfo(type,null);
			info.setTexture(cnt, changeBy);
		}else{
			info = new AreaTextInfo(type,cnt);
		}
		info.setLocation(xAbs,yAbs);
		info.setSize(width,height);
		info.setProperty("Invisible", String.valueOf(isMultiLine), false);
		info.setProperty("UseDefault", "false", false);
		info.setProperty(PropertyNameConstant.getNameByID(979),
			EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[2], false);
		info.setProperty(PropertyNameConstant.getNameByID(1760),
			EnumerationConstant.ALIGNMENT_VER_STR_NAMES[0], false);

		//line from the area center to the text
		GeometryObjInfo obj = new GeometryObjInfo(322);
		obj.appendAttachPos(null, x0, y0);
		obj.appendAttachPos(null,xi, yi);

		List list = new Vector();
		list.add(obj);
		info.setGeometryInfos(list);
		return info;
	}
	/**
	 * Created once, an eighth of an inch in pixels, and reused by every later measurement.
	 */
	private static Font textFont = null;

	/**
	 * Pixel width from the default toolkit's font metrics, converted to report units by
	 * ValueToUnit.convertPixelToUnit.
	 */
	private static int getTextWidth(String text){
		if(textFont==null){
			textFont = new Font(null,Font.PLAIN,ValueToUnit.convertInchToPixel(0.125));
		}
		return ValueToUnit.convertPixelToUnit(Toolkit.getDefaultToolkit().getFontMetrics(textFont).stringWidth(text));
	}
}
