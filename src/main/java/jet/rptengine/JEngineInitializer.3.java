package jet.rptengine;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetObject;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.expression.ConditionException;
import jet.datastream.RecordLocation;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.chart.JetChartGroupInfo;
import jet.report.chart.JetRptChartPlatform;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.server.api.ServerInfo;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;

/**
 * <br><em>Purpose:</em> prepare report engine 
 */
public class JEngineInitializer implements EngineInitializer, RecordLocation {
	protected JetRptReport rptReport; 
	protected ReportViewCenter rptViewCenter;
	protected JetUUniverse universe;
	static SecurityData securityData;
	boolean subLinkFilter = false; 
	private boolean reportFilter = false;
	ServerInfo serverInfo;
    Hashtable cachedBLNodes = new Hashtable();

    /**
     * Check whether the chart can share the group info of the group panels of its parent container.
     * The matched group panels are added to vBasedGrps.
     */
	private boolean canChartShareGroup(JetRptChartPlatform chart, Vector vBasedGrps) {
		if (JRLog.isTrace(5))
			JRLog.trace(5, name() + " JEngineInitializer.canShareGroupInfo begin... ( chart = " + EngineTools.printContainerInfor(chart) + ")");
		JetObject parent = (JetObject)chart.getParent();
		boolean isBV = ((Boolean)(chart.isBVData.get())).booleanValue();
		ChartDefinition def = chart.getChartDefinition();
		String series = def.getSeries();
		String category = def.getCategory();
		// For business-view data, series and category are turned into reference mapping names.
		// This lets them compare against the group panels' group-by names.
		if (isBV) {
			JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(chart);
			if (ds != null) {
				if (series != null) {
					BLNode orgNode = ReportTools.getBLNode(rptReport, universe, ds.getDataSourceName(), ds.getQueryName(), 
							ds.getBlName(), ds.getDataResourceType(), series);
					if (orgNode != null) 
						series = ((DataElementInfo)orgNode).getRefMappingName();
				}
				if (category != null) {
					BLNode orgNode = ReportTools.getBLNode(rptReport, universe, ds.getDataSourceName(), ds.getQueryName(), 
							ds.getBlName(), ds.getDataResourceType(), category);
					if (orgNode != null) 
						category = ((DataElementInfo)orgNode).getRefMappingName();
				}	
			}
		}
		boolean ret = false;
		Vector gps = new Vector();
		// For a grouped chart gps holds an empty placeholder at index 0, then series and category
		// in that order. So grpSize is 1 with no category, 2 with category only, or 3 with both.
		// Example: series "REGION" and category "YEAR" give ["", "REGION", "YEAR"].
		if (!def.isDetail()) {
			gps.addElement("");
			if (category != null)  {
				if (series != null) {
					gps.addElement(series);
					gps.addElement(category);
				} else 
					gps.addElement(category);
			}		
		} else {
			// A detail chart with no category grouping shares without looking at its parents.
			if (!chart.categoryGroupInfo.hasGroupInfo() && chart.getCategorySpecialFunction() == null)
				return true;
		}
		String basedGrp = "";
		int grpSize = gps.size();
		
		// in a table header or footer section
		if (parent instanceof JetRptTableCell)
			parent = (JetObject)parent.getParent();
		if (parent != null 
			&& parent instanceof JetRptSection) {
			JetObject sectPanel = (JetObject)parent.getParent();
			if (sectPanel != null) {
				ContainerInfo gpCI = null;
				JetRptDataSet ds;
				// A section panel that is itself a data container supplies the data set directly.
				// Sections and other panels go through their data container.
				if (!(sectPanel instanceof JetRptSection) && sectPanel instanceof JetRptDataContainer) {
					ds = (JetRptDataSet)ReportTools.getDataSet((JetRptDataContainer)sectPanel);
				} else {
					// otherwise go through the data container of the section panel
					ds = (JetRptDataSet)ReportTools.getDataSet(ObjectLogicFactory.getDataContainerLogic().getDataContainer((JetRptObject)sectPanel, true));
				}

				JetRptGroupPanel basedGpPanel = null;
				JetRptBreakContainer nextBreak = null;
				JetRptBreakContainer startBreak = null;
				if (sectPanel instanceof JetRptBreakContainer) {
					startBreak = (JetRptBreakContainer) sectPanel;
				} else if (sectPanel instanceof JetRptSectionObject)
					startBreak = ((JetRptSectionObject)sectPanel).getPage();
				else if (sectPanel instanceof JetRptNewTable) {
					Vector firstLevelBreaks = ((JetRptNewTable)sectPanel).getGroups();
					if (firstLevelBreaks != null && firstLevelBreaks.size() > 0)
						nextBreak = (JetRptBreakContainer)firstLevelBreaks.firstElement();					
				}
				String gpGrpFld = null;
				if (startBreak instanceof JetRptGroupPanel) {
					basedGpPanel = (JetRptGroupPanel) startBreak;	
					// A grpSize of 2 means category only. The chart shares when the enclosing
					// group panel already groups by the category and the chart adds no category
					// grouping.
					if (grpSize == 2 && JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, 
							ds.getDataSourceName(), ds.getQueryName(), ds.getBlName()).equalsIgnoreCase((String)gps.elementAt(1))) {
						if (!chart.categoryGroupInfo.hasGroupInfo() && chart.getCategorySpecialFunction() == null)
							return true;
					}
					// A detail chart inside a group panel records that panel but does not share.
					if (def.isDetail()) {	
						vBasedGrps.addElement(basedGpPanel);
						return false;
					}				 	
				} else {
					// Outside a group panel, a chart with no category shares.
					if (grpSize == 1 && ((String)gps.elementAt(0)).equals("")) {
						return true;
					}
				}
				if (startBreak != null)
					nextBreak = startBreak.nextBreakContainer();
				if (nextBreak != null && nextBreak instanceof JetRptGroupPanel) {	
					basedGpPanel = (JetRptGroupPanel) nextBreak;
					// With only the placeholder, a following group panel means the chart does not
					// share.
					if (grpSize == 1 && ((String)gps.elementAt(0)).equals("")) {
						return false;
					}
					gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, ds.getDataSourceName(), ds.getQueryName(), ds.getBlName());
					// Each gps entry after the placeholder is matched against the next nested
					// group panel, case-insensitively, and each matching panel is added to
					// vBasedGrps. With ["", "REGION", "YEAR"], panels grouped by REGION then YEAR
					// both match and ret becomes true. If a YEAR panel comes first, the loop stops
					// at i = 1.
					for (int i=1; i<gps.size(); i++) {
						if (!gpGrpFld.equalsIgnoreCase((String)gps.elementAt(i))) {
							ret = false;
							break;
						}
						vBasedGrps.addElement(basedGpPanel);
						if (i == gps.size()-1) {
							ret = true;
							break;
						}
						startBreak = basedGpPanel.nextBreakContainer();
						if (startBreak == null || !(startBreak instanceof JetRptGroupPanel)) {
							ret = false;
							break;
						} else {
							basedGpPanel = (JetRptGroupPanel)startBreak;
							gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, 
									ds.getDataSourceName(), ds.getQueryName(), ds.getBlName());
						}	
					}
					// A full structural match shares only when the chart has no group info or
					// special function of its own on either axis. When it does not share here,
					// vBasedGrps keeps the matched panels.
					if (ret) {
						if (!chart.categoryGroupInfo.hasGroupInfo() 
								&& !chart.seriesGroupInfo.hasGroupInfo()
								&& chart.getCategorySpecialFunction() == null
								&& chart.getSeriesSpecialFunction() == null)
							return true;
						return false;
					} else {
						// On a mismatch the partial matches are dropped, so the caller sees either
						// the full chain or nothing.
						vBasedGrps.clear();
						return false;
					}
				}
			}
		}
		return ret;
	}
   
	// Check whether map can share the same group info with its parent container.
	private boolean canMapShareGroup(JetRptMap map) {	
		if (JRLog.isTrace(5))
			JRLog.trace(5, name() + " JEngineInitializer.canShareGroupInfo begin... ( map = " + EngineTools.printContainerInfor(map) + ")");
		JetObject parent = (JetObject)map.getParent();
		JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(map);
		String mapGpFld = "";
		if (ds != null) {
			mapGpFld = JGroupInitializer.getBasedGroupByInfofromMap(map, universe, ds.getDataSourceName(), ds.getQueryName(), ds.getBlName());
		}
		boolean ret = false;
		// This compares references. It holds when no data set was found and the initial literal is
		// kept, and the map then shares with no further checks.
		if (mapGpFld == "") 
			return true;
		int grpSize = 1;	
		// in a table header or footer section
		if (parent instanceof JetRptTableCell)
			parent = (JetObject)parent.getParent();
		if (parent != null 
			&& parent instanceof JetRptSection) {
			JetObject sectPanel = (JetObject)parent.getParent();
			if (sectPanel != null) {
				JetRptDataSet ds1;				
				if (!(sectPanel instanceof JetRptSection) && sectPanel instanceof JetRptDataContainer) {
					ds1 = (JetRptDataSet)ReportTools.getDataSet((JetRptDataContainer)sectPanel);
				} else {
					// otherwise go through the data container of the section panel
					ds1 = (JetRptDataSet)ReportTools.getDataSet(ObjectLogicFactory.getDataContainerLogic().getDataContainer((JetRptObject)sectPanel, true));
				}
								
				JetRptGroupPanel basedGpPanel = null;
				JetRptBreakContainer nextBreak = null;
				JetRptBreakContainer startBreak = null;
				if (sectPanel instanceof JetRptBreakContainer) {
					startBreak = (JetRptBreakContainer) sectPanel;
				} else if (sectPanel instanceof JetRptSectionObject)
					startBreak = ((JetRptSectionObject)sectPanel).getPage();
				else if (sectPanel instanceof JetRptNewTable) {
					Vector firstLevelBreaks = ((JetRptNewTable)sectPanel).getGroups();
					if (firstLevelBreaks != null && firstLevelBreaks.size() > 0)
						nextBreak = (JetRptBreakContainer)firstLevelBreaks.firstElement();					
				}
				String gpGrpFld = null;
				Object gpCI = null;
				if (startBreak instanceof JetRptGroupPanel) {
					basedGpPanel = (JetRptGroupPanel) startBreak;	
					gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, 
							ds1.getDataSourceName(), ds1.getQueryName(), ds1.getBlName());	
					if (gpGrpFld.equalsIgnoreCase(mapGpFld))
						if (ObjectLogicFactory.getSectionObjectLogic().getGroupInfo(basedGpPanel, ds1).isGroupIdentEquals(ObjectLogicFactory.getMapLogic().getGroupInfo(map))) {
							if (JRLog.isTrace(5)) {
								JRLog.trace(5, name() + " *** check whether inherit map can share the same group with its parent in report enigne: " + " when runReport is: isGroupIdentEquals(.. ) = true, gpGrpFld = " + gpGrpFld);
							}
							return true;
						}
				} 
				if (startBreak != null)
					nextBreak = startBreak.nextBreakContainer();
				if (nextBreak != null && nextBreak instanceof JetRptGroupPanel) {	
					basedGpPanel = (JetRptGroupPanel) nextBreak;
					gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, ds1.getDataSourceName(), ds1.getQueryName(), ds1.getBlName());
					if (gpGrpFld.equalsIgnoreCase(mapGpFld))
						if (ObjectLogicFactory.getSectionObjectLogic().getGroupInfo(basedGpPanel, ds1).isGroupIdentEquals(ObjectLogicFactory.getMapLogic().getGroupInfo(map))) {
							if (JRLog.isTrace(5)) {
								JRLog.trace(5, name() + " *** check whether inherit map can share the same group with its parent in report enigne: " + " when runReport is: isGroupIdentEquals(.. ) = true, gpGrpFld = " + gpGrpFld);
							}
							return true;
						} else  {
							if (JRLog.isTrace(5)) {
								JRLog.trace(5, name() + " *** check whether inherit map can share the same group with its parent in report enigne: " + " when runReport is: isGroupIdentEquals(.. ) = false, gpGrpFld = " + gpGrpFld);
							}
						}
				}
			}
		}
		// ret is never set to true in this method, so every path that does not return true earlier
		// returns false.
		return ret;
	}
	
	/**
	 * Judge whether the chart's groupInfo has sortBy info.
	 * @param gi the chart group info, may be null
	 * @return true if the first sortBy field is not empty
	 */
	private boolean hasSortBy(JetChartGroupInfo gi) {
		boolean ret = false;
		if (gi == null)
			return ret;
		Vector sortBy = (Vector)gi.sortBy.get();
		if (sortBy != null && sortBy.size() > 0) {
			String sortFld = (String)sortBy.firstElement();
			if (sortFld != null && !sortFld.equals(""))
				ret = true;
		}
		return ret;
	}

    /**
     * Resolve the sortBy fields of the group to mapping names, registering formula
     * and dynamic summary fields in the container info.
     * The first resolved field becomes the group's sort field.
     */
    private void resolveSortFields(GroupStructionInfo gi, ContainerInfo ci, boolean flowMode) {
        Vector sortBy = (Vector)gi.sortBy.get();
        for (int i = 0; i < sortBy.size(); i++) {
            // Identifiers are upper-cased before lookup and registration.
            String fldIdent = sortBy.elementAt(i).toString().toUpperCase();    

            Object fml = null;
            String mappingName = fldIdent;
            JetUResourceEntity JetUSre = null;
            fml = getResourceEntity(ci, fldIdent, flowMode);
            boolean isDynamicSum = false;
            BLNode blNode = null;

            if (fml instanceof BLNode) {
                blNode = (BLNode)fml;
                int nodeType = blNode.getElementType();
                // For element types 7 and 4, the sort key becomes the mapped name and the entity
                // is looked up again. An on-the-fly formula supplies its own mapping name and
                // formula instead. Type 5 marks a dynamic summary.
                if (nodeType == 7
                    || nodeType == 4) {
                    if (fml instanceof JetRptFlyFormula) {
                        mappingName = ((JetRptFlyFormula)fml).getMappingName().toUpperCase();
                        fml = ((JetRptFlyFormula)fml).getJetUFormula();
                    } else {
                        mappingName = ((DataElementInfo)blNode).getRefMappingName();
                        fml = getResourceEntity(ci, mappingName, false);
                    }
                } else if (nodeType == 5)
                    isDynamicSum = true;
            } 
            
            if (fml instanceof JetUResourceEntity)
                JetUSre = (JetUResourceEntity)fml;

            // && binds tighter than ||, so this reads as (JetUSre is a formula) or isDynamicSum.
            if (JetUSre != null
                    && JetUSre instanceof JetUFormulaInterface || isDynamicSum) {
                if ((ReportTools.isUseDynamicSummary((JetUFormulaInterface)JetUSre))
                        || isDynamicSum) {
                    // dynamic summary: keyed by mapping name and group key
                    mappingName = (mappingName + "@_@" + gi.getKeyName()).toUpperCase();
                    // Both tables are created on first use.
                    if (ci.htDynamicSummary == null)
                        ci.htDynamicSummary = new Hashtable();
                    ci.htDynamicSummary.put(mappingName, fml);
                }
                if (ci.fmlWithoutSec == null)
                    ci.fmlWithoutSec = new Hashtable();
                ci.fmlWithoutSec.put(mappingName, gi);
            }
            ReportTools.addMappingNames((Vector)ci.mappingFlds, mappingName);
            // Only the first sortBy entry sets the sort field. It uses the name after any
            // dynamic-summary suffix was added.
            if (i == 0)
                gi.setSortFld(mappingName);
        } 
    }

	protected boolean hasFilterInfo(JetRptDataContainer cont) {
		if (JRLog.isTrace(5)) 
			JRLog.trace(5, name() + " JEngineInitializer.hasFilterInfo begin... " + EngineTools.printContainerInfor(cont));
		boolean exp = false;
		// A condition error is only logged, and the method goes on to check drill filters and
		// sub-links.
		try {
			if (ReportTools.getDataContainerLogic(cont).getIExpression(cont) != null)
				return true;
		} catch (ConditionException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}

		if (ReportTools.getDataContainerLogic(cont).getDrillIExpression(cont) != null) {
			return true;
		}
		
		// check if there are sublinks.
		Vector children = cont.getChildren();
		// Any sub-link child counts as filter info, even with no expression.
		for (int i = 0; i < children.size(); i++)
			if (children.elementAt(i) instanceof JetRptSubLink)
				return true;

		return exp;
	}

	protected boolean hasActionFilterInfo(JetRptDataContainer cont, boolean bAction) {
		if (JRLog.isTrace(5)) 
			JRLog.trace(5, name() + " JEngineInitializer.hasActionFilterInfo begin... (" + EngineTools.printContainerInfor(cont) + ", bAction = " + bAction + ")");
		boolean exp = false;
		boolean supportBrowse =	ReportTools.supportBrowseAction(cont);
		// Only containers that support browse actions are checked. Without an action, the designed
		// browse expression is used. With one, the filter held by the view center under the
		// instance name is used.
		if (supportBrowse) {					
			if (!bAction) {
				if (ObjectLogicFactory.getDataContainerLogic().getBrowserIExpression(cont, 4098) != null)
					exp = true;
			} else {
				if (rptViewCenter.getBrowseFilter(cont.getInstName()) != null)
					exp = true;
			}
		}
		return exp;
	}

	/**
     * Pick up the data container that can query for the given container;
     * throws if there is none.
     */
	public JetRptDataContainer checkDataContainer(JetRptDataContainer targetCont)
		throws JRScheduleException {
		JetRptDataContainer cont = getfitDataContainerNode(targetCont, false);
		// The error carries the target container's instance name.
		if (cont == null)
            throw new JRScheduleException(225004, new String[] {targetCont.getInstName()}, null);
		return cont;
	}

	/**
     * Pick up the related data container node of the given container, which
     * is based on the given container.
     */
	protected JetRptDataContainer getfitDataContainerNode(JetRptDataContainer targetCont, boolean bLinkReport) {
		JetRptDataContainer cont = targetCont;
		// This climbs data containers until one can query for itself. For a link report, that
		// container must also inherit real data.
		while (cont != null && !(canGetQueryForSelf(cont) && (!bLinkReport || ReportTools.isRealDataInherit(cont)))) {
			// To get the parent data container, use the objectLogic.
			cont = (JetRptDataContainer) ObjectLogicFactory.getDataContainerLogic().getDataContainer(cont, true);

		}
		// No fit container found: fall back to the data container of the page start/end the page panel refers to.
		if (cont == null) {
			// Only the first referenced object is checked, and the result can still be null.
			JetObject parent = ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass(targetCont, "jet.report.JetRptPagePanel");
			if (parent != null && parent instanceof JetRptPagePanel) {
				Vector objs = parent.getRefObjects();
				JetObject refobj = null;
				if (objs != null && objs.size() > 0)
					refobj = (JetObject)objs.elementAt(0);
				if (refobj != null && (refobj instanceof JetRptPageStart || refobj instanceof JetRptPageEnd)) {
					cont = ObjectLogicFactory.getDataContainerLogic().getDataContainer((JetRptObject) refobj, true);
				}
			}
		}
		return cont;
	}

	/**
     * Prepare all related data to run the rpt object structure. 
     */
	public JetRptDataContainer prepareMappingFlds(JetRptDataContainer cont)
		throws JRScheduleException, JRStopEngineException {
		/**
		 * The data container that can query for cont
		 */
		JetRptDataContainer realDataContainer = getfitDataContainerNode(cont, false);
		/**
		 * The fit data container above realDataContainer
		 */
		JetRptDataContainer subDC = null;

		/**
		 * The name of the parameter cont
		 */
		String objName = cont.getInstName();

		// When no fit container exists, the nearest report body serves as the real data container
		// and subDC stays null.
		if (realDataContainer == null) {
			while (cont != null && !(cont instanceof JetRptReportBody))
				cont = (JetRptDataContainer) ObjectLogicFactory.getDataContainerLogic().getDataContainer(cont, true);
			if (cont == null) {
                // The error carries the name of the container originally passed in, since cont has
                // been walked up to null.
                throw new JRScheduleException(225005, new String[] {objName}, null);
			}
			realDataContainer = cont;
		} else {
			subDC = getfitDataContainerNode((JetRptDataContainer) ObjectLogicFactory.getDataContainerLogic().getDataContainer(realDataContainer, true), false);
			// While the view center already holds the fit container above, that container is taken
			// as the real data container.
			while (subDC != null && rptViewCenter.containDataContainer(subDC.getInstName())) {
				realDataContainer = subDC;
				subDC = getfitDataContainerNode(subDC, false);
			}
		}

		addMappingNamesForReport(subDC, realDataContainer, true);
		return realDataContainer;
	}	
}
