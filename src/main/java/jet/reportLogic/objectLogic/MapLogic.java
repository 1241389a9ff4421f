/*
 * Declares the operations on a map report object. They cover its conditional settings, which may
 * fail with ConditionException, building maps and areas from info objects and reading them back
 * into info objects, and listing, adding or removing areas. Callers get the one MapLogicImpl
 * through ObjectLogicFactory.getMapLogic.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptArea;
import jet.report.JetRptConditionalItem;
import jet.report.JetRptMap;
import jet.report.JetRptMapDBField;
import jet.report.JetRptObject;
import jet.reportLogic.objectInfo.AreaInfo;
import jet.reportLogic.objectInfo.MapGroupInfo;
import jet.reportLogic.objectInfo.MapInfo;
import jet.util.HashVector;

/**
 * Logic of the map object.
 */
public interface MapLogic extends DataContainerLogic {

	void setConditionalSettings(JetRptMap map,HashVector conditions,Hashtable mapping) throws ConditionException;

	Hashtable getSameNameAreas(JetRptMap map);

	Object[] getConditionalSettings(JetRptMap map) throws ConditionException;

	IExpression getConditionExpression(JetRptConditionalItem item);

	JetRptMap createMapObject();

	JetRptArea createDefaultArea();

	JetRptMap createMapObject(MapInfo mapInfo);

	JetRptArea createAreaObject(AreaInfo areaInfo);

	void setGroupInfo(MapGroupInfo mapGroupInfo,JetRptMap map);

	MapInfo getMapInfo(JetRptMap map);

	MapGroupInfo getGroupInfo(JetRptMap map);

	AreaInfo getAreaInfo(JetRptArea area);

	void formatMap(JetRptMap map, MapInfo mapInfo);

	/**
	 * Adding and both removal methods return an int. The list and removal overloads take a flag
	 * that decides whether the default area counts.
	 */
	int appendAllAreas(JetRptMap map, List areas);

	List getAllAreas(JetRptMap map, boolean withDefault);

	int removeAllAreas(JetRptMap map);

	int removeAllAreas(JetRptMap map, boolean removeDefaultArea);

	boolean canGoToDetail(JetRptMap map);

	Hashtable[] getDefaultSettingsOn(JetRptObject logicObj);

	List getAreaDBTextsForSummary(JetRptMap map, JetRptMapDBField summaryField);

	List getAreaTextsUsedInMap(JetRptMap map);

	void hiddenDuplicatedLabels(Hashtable resetUseDefaultProp);

	void resetAllProperties(JetRptMap map);
}

