/*
 * Resolves, for report objects, the data container and dataset that actually feed them, and
 * manages what hangs off a container: filters, links, sort containers, extended datasets, column
 * attributes and message-to-action items. Dataset resolution walks up the parent chain, and
 * containers whose inherit flag is set defer to their enclosing container; most other methods
 * start from getUsedDataSet. Name lists are built through DataContainerInfo and then filtered by
 * looking each name up in the used dataset. Filters are child objects of a container, one wrapper
 * per filter type, and are changed only through basicComponentLogic. Message-to-action items are
 * kept in step with the action container of the owning report.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.controls.JetBLColumnVector;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnVector;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.formula.Aggregation;
import jet.formula.FormulaInfo;
import jet.formula.ParamDesc;
import jet.ireport.IReport;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCrosstab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptExdColumns;
import jet.report.JetRptField;
import jet.report.JetRptMap;
import jet.report.JetRptMsgToActionItem;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptParamLink;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSort;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReturnValue;
import jet.report.chart.JetRptChartPlatform;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.report.filter.tuple.JetLogicExpression;
import jet.report.gmap.JetRptGMap;
import jet.report.mode.common.RptAction;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptDataSets;
import jet.reportset.JetRptExtendsDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.IntVector;
import jet.util.TreeIterater;

class DataContainerLogicImpl extends ContainerLogicImpl implements
		DataContainerLogic, JetFilterExpLogic {

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedQueryName(JetRptDataContainer)}
	 */
	@Override
	public String getUsedQueryName(JetRptDataContainer dc) {
		// A container whose inherit chain ends without a dataset yields a null query name, not an
		// exception.
		DataSet dataSet = this.getUsedDataSet(dc);
		String qName = null;
		if (dataSet != null)
			qName = dataSet.getQueryName();
		return qName;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getDataContainer(JetObject, boolean)}
	 */
	@Override
	public JetRptDataContainer getDataContainer(JetObject ch,
			boolean requireSection) {
		// The object passed in is never returned itself; the search begins at its parent and
		// returns null once the top of the tree is passed.
		if (ch == null)
			return null;
		// A free-standing page panel has no parent container to climb to, so the page logic
		// resolves it directly, with the same requireSection rule.
		if (ch instanceof JetRptPagePanel
				&& !(ch instanceof JetRptSectionPagePanel)) {
			return ObjectLogicFactory.getPageLogic().getDataContainer(
					(JetRptPagePanel) ch, requireSection);
		}

		// Starting from the parent lets a container passed in resolve to its enclosing container,
		// which getUsedDataSet and getDataContainerLinkTarget depend on.
		ch = (JetObject) ch.getParent();
		while (ch != null) {

			if (ch instanceof JetRptDataContainer) {
				// With requireSection set, JetRptSection containers are passed over and the climb
				// goes on to the next container above them.
				if (requireSection && (ch instanceof JetRptSection)) {
					ch = (JetObject) ch.getParent();
				} else {
					return (JetRptDataContainer) ch;
				}
			} else if (ch instanceof JetRptPagePanel) {

				// A page panel met while climbing ends the walk here; the page logic decides which
				// container backs it.
				return ObjectLogicFactory.getPageLogic().getDataContainer(
						(JetRptPagePanel) ch, requireSection);
			} else {

				ch = (JetObject) ch.getParent();
			}
		}
		// The loop only exits with ch null, so this always returns null.
		return (JetRptDataContainer) ch;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedDataSet(JetRptDataContainer)}
	 */
	@Override
	public DataSet getUsedDataSet(JetRptDataContainer jdc) {

		// Follows inherit flags upward: each container that inherits hands off to its nearest
		// enclosing non-section container, until one that does not inherit supplies its own
		// dataSet object. Example: a table that inherits, placed in a container that does not,
		// resolves to the outer container's dataset. Returns null when the chain runs out before
		// such a container is found.
		DataSet dataSet = null;
		while (jdc != null) {
			if (this.isInheritDataSet(jdc)) {
				jdc = this.getDataContainer(jdc, true);

			} else {
				dataSet = (DataSet) jdc.dataSet.getObject();
				break;
			}
		}
		return dataSet;
	}

	@Override
	public String getUsedDatasourceName(JetRptDataContainer jdc) {
		DataSet uds = this.getUsedDataSet(jdc);
		return (uds == null ? null : uds.getDataSourceName());
	}

	/**
	 * Climbs from jo itself to the nearest JetRptReportPanel, or returns null when none lies above
	 * it.
	 */
	protected JetRptReportPanel getReport(JetObject jo) {
		while (jo != null && !(jo instanceof JetRptReportPanel)) {
			jo = (JetObject) jo.getParent();
		}
		return (JetRptReportPanel) jo;
	}

	@Override
	public String getUsedCatalogName(JetRptDataContainer jdc) {
		DataSet uds = this.getUsedDataSet(jdc);
		String catalog = null;
		if (uds != null)
			catalog = uds.getCatalogName();
		return catalog;
	}

	/**
	 * Unlike the two-argument form, jco itself counts when it is a container. From there it
	 * climbs, sections included, until the object type equals objType, returning null when no
	 * container above matches.
	 */
	protected JetRptDataContainer getDataContainer(JetObject jco, int objType) {
		JetRptDataContainer jdc = null;
		if (jco instanceof JetRptDataContainer)
			jdc = (JetRptDataContainer) jco;
		else
			jdc = this.getDataContainer(jco, false);

		while (jdc != null && jdc.getObjectType() != objType) {
			jdc = this.getDataContainer(jdc, false);
		}
		return jdc;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getIExpression(JetRptDataContainer)}
	 */
	@Override
	public IExpression getIExpression(JetRptDataContainer jdc)
			throws ConditionException {

		// Reads the main filter, type 17, and converts it against the used dataset. A
		// ConditionException reaches the caller here, whereas convertExpressionJtoI logs it and
		// returns null.
		JetFilterExpression jfe = this.getJetFilterExpression(jdc);
		IExpression ie = JetFilterExpressionToolKit.convertToIExpression(
				getUsedDataSet(jdc), jfe);
		return ie;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#clearIExpression(JetRptDataContainer)}
	 */
	@Override
	public IExpression clearIExpression(JetRptDataContainer jdc) {
		// Returns the removed filter in IExpression form, or null when the container had no main
		// filter.
		JetFilterExpression jfe = clearJetFilterExpression(jdc);
		IExpression ie = convertExpressionJtoI(jfe);
		return ie;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#setIExpression(JetRptDataContainer, IExpression)}
	 */
	@Override
	public IExpression setIExpression(JetRptDataContainer jdc, IExpression ie) {
		// The value returned is whatever setJetFilterExpresstion hands back: the previous filter
		// if one existed, otherwise the newly installed one. If ie cannot be converted, jfe is
		// null, which setJetFilterExpresstion treats as a request to drop the filter.
		JetFilterExpression jfe = convertExpressionItoJ(ie);
		jfe = setJetFilterExpresstion(jdc, jfe);
		IExpression oldie = convertExpressionJtoI(jfe);
		return oldie;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedMappingNames(JetRptDataContainer, boolean)}
	 */
	@Override
	public List getUsedMappingNames(JetRptDataContainer dc,
			boolean excludeSection) {
		// Cascading non-parameters are excluded by default.
		return getUsedMappingNames(dc, excludeSection, true);
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedResouceNames(JetRptDataContainer, boolean)}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map getUsedResouceNames(JetRptDataContainer dc, boolean inSection) {
		// Key 0 maps to every resource name. Key 1 maps to the dimension, detail-info and measure
		// names merged in that order, each name appearing once.
		Map resMap = new HashMap<Object, List<String>>();
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, true, inSection);
		Vector names = dcInfo.getAllResourcNames(true);
		resMap.put(Integer.valueOf(0), names);
		List names2 = new ArrayList<String>();
		addAllUnique(names2, dcInfo.getDimensionNames(true));
		addAllUnique(names2, dcInfo.getDetailInfoNames(true));
		addAllUnique(names2, dcInfo.getMeasureNames(true));
		resMap.put(Integer.valueOf(1), names2);
		return resMap;
	}

	@Override
	public List getUsedMappingNames(JetRptDataContainer dc,
			boolean excludeSection, IntVector usedTypes) {
		// Each code in usedTypes adds one kind of name, in the order given: 0 adds database
		// fields, 1 adds parameter names, and 100 to 105 add formulas whose ReportTools formula
		// type equals that code. Other codes add nothing, and a name already present is not added
		// again.
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, excludeSection, true);
		Vector names = new Vector(0);

		List fmlNames = null;
		DataSet dataSet = null;
		for (int i = 0; i < usedTypes.size(); i++) {
			int type = usedTypes.elementAt(i);
			switch (type) {
			case 0:
				addAllUnique(names, dcInfo.getDbFields(excludeSection));
				break;
			case 1:
				// Parameter names are the keys of the table; the values are ignored here.
				Hashtable params = dcInfo.getParameters(excludeSection, true);
				for (Enumeration ke = params.keys(); ke.hasMoreElements();) {
					Object k = ke.nextElement();
					if (!names.contains(k)) {
						names.add(k);
					}
				}
				break;
			// formula types
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
				// Formula names and the dataset are fetched once and shared by every formula code.
				// Example: usedTypes [100, 102] fetches once, then each pass keeps only the
				// formulas of its own type.
				if (fmlNames == null) {
					fmlNames = dcInfo.getFmlNames(excludeSection);
					dataSet = this.getUsedDataSet(dc);
				}
				// With no dataset or no formula names, a formula code adds nothing.
				for (int k = 0; dataSet != null && fmlNames != null
						&& k < fmlNames.size(); k++) {
					String name = (String) fmlNames.get(k);
					JetUResourceEntity uEntity = dataSet
							.getResourceByName(name);
					// Names that resolve to nothing, or to a resource other than a formula, are
					// skipped.
					if (uEntity instanceof JetUFormula) {
						int formulaType = ReportTools.getFormulaType(
								dataSet.getCurrentUniverse(),
								dataSet.getDataSourceName(),
								(JetUFormula) uEntity);
						if (formulaType == type && !names.contains(name)) {
							names.add(name);
						}
					}
				}
				break;
			default:
				break;
			}
		}

		return names;
	}

	/**
	 * copies entries without repeated ones to the list.
	 * 
	 * @param list
	 * @param data
	 */
	private void addAllUnique(List list, List data) {
		// Keeps the order of data and skips entries already in list, including repeats inside data
		// itself. Each contains call scans list linearly.
		for (int i = 0; i < data.size(); i++) {
			if (!list.contains(data.get(i))) {
				list.add(data.get(i));
			}
		}
	}

	/**
	 * @see {@link DataContainerLogic#getUsedMappingNames(JetRptDataContainer, boolean, boolean)}
	 */
	@Override
	public List getUsedMappingNames(JetRptDataContainer dc,
			boolean excludeSection, boolean excludeCascadingNonParameters) {
		// Summaries are kept by default.
		return getUsedMappingNames(dc, excludeSection,
				excludeCascadingNonParameters, true);
	}

	@Override
	public List getUsedMappingNames(JetRptDataContainer dc,
			boolean excludeSection, boolean excludeCascadingNonParameters,
			boolean containingSummary) {
		// Starts from all resource names. When containingSummary is false, parameters that are
		// cascading but not set as parameters are removed from the result.
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, excludeSection,
						excludeCascadingNonParameters);
		Vector names = dcInfo.getAllResourcNames(excludeSection);
		if (!containingSummary) {
			Hashtable params = dcInfo.getParameters(excludeSection, true);
			for (Enumeration ke = params.keys(); ke.hasMoreElements();) {
				Object k = ke.nextElement();
				if (isCascadingNonParameter((ParamDesc) params.get(k))) {
					// Vector.remove(Object) drops the first element equal to the parameter key.
					names.remove(k);
				}
			}
		}
		return names;
	}

	private boolean isCascadingNonParameter(ParamDesc param) {
		// True only for a parameter that cascades and is not marked as a parameter; any other
		// combination yields false.
		if (param.isCascading() && !param.isSetAsParameter()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getResourceNamesForRLFilter(JetRptDataContainer, boolean)}
	 */
	@Override
	public List getResourceNamesForRLFilter(JetRptDataContainer dc,
			boolean containingSummary) {
		// Sections are excluded by default.
		return getResourceNamesForRLFilter(dc, true, containingSummary);
	}

	@Override
	public List getResourceNamesForRLFilter(JetRptDataContainer dc,
			boolean excludeSection, boolean containingSummary) {
		// Only comparable database fields and formulas outside types 101, 102, 103 and 105
		// survive. Unresolved names, non-comparable SQL types, summaries and parameters are all
		// dropped.
		List resNames = DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, excludeSection, containingSummary)
				.getAllResourcNames(excludeSection);

		DataSet dataSet = this.getUsedDataSet(dc);

		// Walking backwards means removing the current entry never shifts an entry still to be
		// visited.
		for (int i = resNames.size() - 1; i >= 0; i--) {
			String name = (String) resNames.get(i);
			JetUResourceEntity resou = dataSet
					.getResourceByName(name);
			if (resou == null) {
				resNames.remove(name);
				continue;
			}

			// Names whose SQL type DataTypeUtils reports as not comparable are dropped before the
			// resource kind is looked at.
			if (!DataTypeUtils.isCompareAble(resou.getColDesc().getSqlType())) {
				resNames.remove(name);
				continue;
			}
			if (resou instanceof JetUSummary) {
				resNames.remove(name);
			} else if (resou instanceof JetUFormula) {
				int aggType = ReportTools.getFormulaType(
						dataSet.getCurrentUniverse(), dataSet
								.getDataSourceName(), (JetUFormula) resou);
				// Four formula type codes are rejected, so formulas of type 100 or 104 are kept.
				boolean isBad = aggType == 105;
				boolean isSub = aggType == 101;
				boolean isAgg = aggType == 102;
				boolean isVar = aggType == 103;
				if (isBad || isSub || isAgg || isVar)
					resNames.remove(name);
			} else if (resou instanceof JetUParameter) {
				resNames.remove(name);
			}
		}

		return resNames;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedDBMappingNames(JetRptDataContainer, boolean, boolean)}
	 */
	@Override
	public List getUsedDBMappingNames(JetRptDataContainer dc,
			boolean excludeSection, boolean recursive) {
		// The recursive flag is passed as the third argument of the factory call.
		return DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, excludeSection, recursive)
				.getDbFields(excludeSection);
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedFormulaMappingNames(JetRptDataContainer, boolean, boolean)}
	 */
	@Override
	public List getUsedFormulaMappingNames(JetRptDataContainer dc,
			boolean excludeSection, boolean recursive) {
		// Summaries are included by default.
		return getUsedFormulaMappingNames(dc, excludeSection, recursive, true);
	}

	@Override
	public List getUsedFormulaMappingNames(JetRptDataContainer dc,
			boolean excludeSection, boolean recursive, boolean includeSum) {
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, excludeSection, recursive);
		Vector fmls = dcInfo.getFmlNames(excludeSection);
		// Without summaries, every name that resolves to a JetUSummary in the used dataset is
		// removed, walking backwards so indexes stay valid.
		if (!includeSum) {
			DataSet dataSet = this.getUsedDataSet(dc);
			for (int i = fmls.size() - 1; i >= 0; i--) {
				JetUResourceEntity uEntity = dataSet
						.getResourceByName((String) fmls.elementAt(i));
				if (uEntity instanceof JetUSummary) {
					fmls.remove(fmls.elementAt(i));
				}
			}
		}
		return fmls;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedParameterMappingNames(JetRptDataContainer, boolean, boolean)}
	 */
	@Override
	public Hashtable getUsedParameterMappingNames(JetRptDataContainer dc,
			boolean excludeSection, boolean recursive) {
		// Returns a table keyed by parameter name whose values other methods here cast to
		// ParamDesc.
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, excludeSection, recursive);
		return dcInfo.getParameters(excludeSection, true);
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getPosterityDataContainer(JetRptDataContainer, boolean)}
	 */
	@Override
	public List getPosterityDataContainer(JetRptDataContainer dc,
			boolean recursiveForDataSet) {
		// Collects descendant containers in iterator order, never dc itself. With
		// recursiveForDataSet set, every descendant container is taken. Otherwise only those
		// resolving to the same dataset object as dc are taken, and a container with another
		// dataset is dropped together with its whole branch.
		Vector dataContainers = new Vector();
		TreeIterater iterater = new TreeIterater(dc, false);

		// The iterator returns dc first, so one call is spent to move past it.
		JetObject jo = (JetObject) (iterater.next());// the root
		jo = (JetObject) (iterater.next());
		if (recursiveForDataSet) {
			while (jo != null) {
				if (jo instanceof JetRptDataContainer) {
					dataContainers.add(jo);
				}
				jo = (JetObject) (iterater.next());
			}
		} else {

			DataSet ds = this.getUsedDataSet(dc);
			while (jo != null) {

				if (jo instanceof JetRptDataContainer) {
					// Identity comparison: an inheriting descendant resolves through the same
					// chain to the same object as dc.
					if (this.getUsedDataSet((JetRptDataContainer) jo) == ds) {
						dataContainers.add(jo);
					} else {
						// skip the branch of a child datacontainer
						iterater.skipBranch();
					}
				}
				jo = (JetObject) (iterater.next());
			}
		}

		return dataContainers;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#isInheritDataSet(JetRptDataContainer)}
	 */
	@Override
	public boolean isInheritDataSet(JetRptDataContainer dc) {
		// dc must not be null; the flag is read directly.
		return dc.dataInherit.get();
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#formatDataContainerLink(JetRptDataContainer, List, List, List)}
	 */
	@Override
	public Object[] formatDataContainerLink(JetRptDataContainer dc,
			List subLinkList, List paramLinkList, List subRetrunList) {
		// Swaps the link children: existing sub links, parameter links and sub-return values are
		// removed, then the given lists are added in the order sub links, parameter links,
		// returns. The result holds three Vectors of the removed objects in that order, so passing
		// them back in restores the former links. Null lists add nothing.
		Vector chos = dc.getChildren();

		Vector oldSubLinks = new Vector(1);
		Vector oldparamLinks = new Vector(1);
		Vector oldsubReturns = new Vector(1);
		Object[] oldChos = new Object[3];

		// remove current links/returns
		Vector chos2 = (Vector) chos.clone();// clone is necessary, for the
		// current vector will change when we
		// remove links
		for (int i = 0; i < chos2.size(); i++) {
			Object cho = chos2.elementAt(i);
			if (cho instanceof JetRptSubLink) {
				oldSubLinks.add(basicComponentLogic.remove((JetObject) cho));
			} else if (cho instanceof JetRptParamLink) {
				oldparamLinks.add(basicComponentLogic.remove((JetObject) cho));
			} else if (cho instanceof JetRptSubReturnValue) {
				oldsubReturns.add(basicComponentLogic.remove((JetObject) cho));
			}
		}
		// Slot order matches the parameter order, so the result can be fed straight back.
		oldChos[0] = oldSubLinks;
		oldChos[1] = oldparamLinks;
		oldChos[2] = oldsubReturns;
		// add input links/returns
		if (subLinkList != null) {
			for (int i = 0; i < subLinkList.size(); i++) {
				basicComponentLogic.add(dc, (JetObject) subLinkList.get(i));
			}
		}

		if (paramLinkList != null) {
			for (int i = 0; i < paramLinkList.size(); i++) {
				basicComponentLogic.add(dc, (JetObject) paramLinkList.get(i));
			}
		}
		if (subRetrunList != null) {
			for (int i = 0; i < subRetrunList.size(); i++) {
				basicComponentLogic.add(dc, (JetObject) subRetrunList.get(i));
			}
		}
		return oldChos;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getDataContainerLinkTarget(JetRptDataContainer)}
	 */
	@Override
	public JetRptDataContainer getDataContainerLinkTarget(JetRptDataContainer dc) {
		if (dc == null)
			return null;
		// the first container of dc.getParent(),
		// which is not a JetRptSection
		return this.getDataContainer(dc, true);
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedMappingNamesInIExpression(JetRptDataContainer)}
	 */

	@Override
	public List getUsedMappingNamesInIExpression(JetRptDataContainer jdc) {
		// Lists the resources referenced by the main filter, resolved against the container's used
		// dataset.
		JetFilterExpression jfe = getJetFilterExpression(jdc);

		List mappingNames = JetFilterExpressionToolKit.getFilterResourceList(
				getUsedDataSet(jdc), jfe);
		return mappingNames;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#setBrowserIExpression(JetRptDataContainer, IExpression, int)}
	 */
	@Override
	public IExpression setBrowserIExpression(JetRptDataContainer jdc,
			IExpression ie, int browserUsedType) {
		// Same flow as setIExpression, but the filter wrapper is selected by the caller's
		// browserUsedType.
		JetFilterExpression jfe = convertExpressionItoJ(ie);
		jfe = setBrowserJetFilterExpression(jdc, jfe, browserUsedType);
		IExpression oldie = convertExpressionJtoI(jfe);
		return oldie;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#clearBrowserIExpression(JetRptDataContainer, int)}
	 */
	@Override
	public IExpression clearBrowserIExpression(JetRptDataContainer jdc,
			int browserUsedType) {
		// Returns the removed browser filter in IExpression form, or null when none of that type
		// existed.
		JetFilterExpression oldJfe = clearBrowserJetFilterExpression(jdc,
				browserUsedType);
		IExpression oldie = convertExpressionJtoI(oldJfe);
		return oldie;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getBrowserIExpression(JetRptDataContainer, int)}
	 */
	@Override
	public IExpression getBrowserIExpression(JetRptDataContainer jdc,
			int browserUsedType) {
		// A missing filter or a failed conversion both give null.
		JetFilterExpression jfe = getBrowserJetFilterExpression(jdc,
				browserUsedType);
		IExpression ie = convertExpressionJtoI(jfe);
		return ie;
	}

	@Override
	public IExpression setDrillIExpression(JetRptDataContainer jdc,
			IExpression ie) {
		// Returns null only when no drill filter existed and none was given.
		JetFilterExpression jfe = convertExpressionItoJ(ie);
		jfe = setDrillJetFilterExpression(jdc, jfe);
		if (jfe != null)
			return convertExpressionJtoI(jfe);
		else
			return null;
	}

	@Override
	public IExpression clearDrillIExpression(JetRptDataContainer jdc) {
		// Returns the removed drill filter converted, or null when there was none.
		JetFilterExpression jfe = clearDrillJetFilterExpression(jdc);
		if (jfe != null)
			return convertExpressionJtoI(jfe);
		else
			return null;
	}

	@Override
	public IExpression getDrillIExpression(JetRptDataContainer jdc) {
		// Drill filters are stored under type 257.
		JetFilterExpression jfe = getDrillJetFilterExpression(jdc);
		if (jfe != null)
			return convertExpressionJtoI(jfe);
		else
			return null;
	}

	/**
	 * Returns an empty Vector when no filter of that type is attached.
	 */
	protected List getUsedMappingNamesInBrowserIExpression(
			JetRptDataContainer jdc, int browserUsedType) {

		JetRptTypedFilterExpression jtfe = getTypedFilterExpression(jdc,
				browserUsedType);
		if (jtfe == null)
			return new Vector();

		List mappingNames = JetFilterExpressionToolKit.getFilterResourceList(
				getUsedDataSet(jdc), jtfe.getJetFilterExpression());
		return mappingNames;
	}

	@Override
	public List getUsedMappingNamesInBrowserIExpression(JetRptDataContainer jdc) {
		// Scans children from last to first and merges the resources of every typed filter flagged
		// for browser use into one vector, so the result spans all browser filter types.
		DataSet ds = getUsedDataSet(jdc);
		List children = jdc.getChildren();
		Vector usedMappingNames = new Vector();
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.get(i) instanceof JetRptTypedFilterExpression) {
				JetRptTypedFilterExpression jtfe = (JetRptTypedFilterExpression) children
						.get(i);
				if (jtfe.isBrowserUsedType())
					JetFilterExpressionToolKit.addResourceList(ds,
							usedMappingNames, jtfe.getJetFilterExpression());
			}
		}
		return usedMappingNames;
	}

	@Override
	public List getUsedMappingNamesInDrillIExpression(JetRptDataContainer jdc) {

		DataSet ds = getUsedDataSet(jdc);
		// Only the type-257 drill filter is read; an absent one gives an empty Vector.
		JetRptTypedFilterExpression jtfe = getTypedFilterExpression(jdc, 257);

		if (jtfe == null)
			return new Vector();

		Vector usedMappingNames = new Vector();
		JetFilterExpressionToolKit.addResourceList(ds, usedMappingNames, jtfe
				.getJetFilterExpression());

		return usedMappingNames;
	}

	/**
	 * Returns the first child whose isSearchedType accepts filterType, or null. Because every
	 * setter here reuses the first match, a container edited only through this class holds at most
	 * one wrapper per type. The lock is this logic object, not the container.
	 */
	protected synchronized JetRptTypedFilterExpression getTypedFilterExpression(
			JetRptDataContainer dc, int filterType) {
		Vector children = dc.getChildren();
		int size = children.size();

		for (int i = 0; i < size; i++) {
			Object o = children.get(i);
			if (o instanceof JetRptTypedFilterExpression) {
				if (((JetRptTypedFilterExpression) o)
						.isSearchedType(filterType)) {
					return (JetRptTypedFilterExpression) o;
				}
			}
		}
		return null;
	}

	protected synchronized JetRptTypedFilterExpression createTypedFilterExpression(
			int type) {
		// Wrappers are always created through the factory, so each one carries the type it will
		// later be searched by.
		return JetFilterExpressionFactory.createTypedFilterExpression(type);
	}

	protected synchronized JetFilterExpression convertExpressionItoJ(
			IExpression ie) {
		JetFilterExpression jfe = null;
		try {
			// A ConditionException is logged at level 3 and null is returned, so every caller must
			// cope with a null expression.
			jfe = JetFilterExpressionFactory.createFromIExression(ie);
		} catch (ConditionException ex) {
			JRLog.error(3, ex);
		}
		return jfe;
	}

	protected synchronized IExpression convertExpressionJtoI(
			JetFilterExpression jfe) {
		IExpression ie = null;
		try {
			// Same rule as the opposite conversion: a failure is logged and null is returned.
			ie = JetFilterExpressionToolKit.convertToIExpression(jfe);
		} catch (ConditionException ex) {
			JRLog.error(3, ex);
		}
		return ie;
	}

	@Override
	public JetFilterExpression getJetFilterExpression(JetRptDataContainer jdc) {
		// Type 17 is the code shared by the get, clear and set methods of the main filter.
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				17);
		if (jtf != null)
			return jtf.getJetFilterExpression();
		else
			return null;
	}

	@Override
	public JetFilterExpression clearJetFilterExpression(JetRptDataContainer jdc) {
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				17);
		if (jtf != null) {
			// The wrapper is detached from the container first; its expression is then returned
			// still attached to that wrapper.
			basicComponentLogic.remove(jtf);
			return jtf.getJetFilterExpression();
		} else
			return null;
	}

	@Override
	public JetFilterExpression setJetFilterExpresstion(JetRptDataContainer jdc,
			JetFilterExpression jfe) {
		// Three outcomes. With no wrapper and a non-null jfe, a wrapper is created and the new jfe
		// is returned. With no wrapper and a null jfe, null is returned. With a wrapper present,
		// the old expression is returned and is either replaced or removed along with its wrapper.
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				17);
		if (jtf == null) {
			if (jfe != null) {
				jtf = createTypedFilterExpression(17);
				// The expression is put into the new wrapper before the wrapper joins the
				// container, so the container never holds an empty wrapper.
				basicComponentLogic.add(jtf, jfe);
				basicComponentLogic.add(jdc, jtf);
				return jfe;
			} else {
				return null;
			}
		} else {
			JetFilterExpression oldJfe = jtf.getJetFilterExpression();
			if (jfe != null) {
				// The old expression is removed before the new one is added, so the wrapper keeps
				// a single expression.
				basicComponentLogic.remove(oldJfe);
				basicComponentLogic.add(jtf, jfe);
			} else {
				// A null expression removes the whole wrapper rather than leaving it empty.
				basicComponentLogic.remove(jtf);
			}
			return oldJfe;
		}

	}

	@Override
	public JetFilterExpression getBrowserJetFilterExpression(
			JetRptDataContainer jdc, int browserUsedType) {
		// Same as the main-filter getter, but the type is chosen by the caller.
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				browserUsedType);
		if (jtf == null)
			return null;
		return jtf.getJetFilterExpression();
	}

	@Override
	public JetFilterExpression clearBrowserJetFilterExpression(
			JetRptDataContainer jdc, int browserUsedType) {
		// Returns null when nothing of that type exists; otherwise the wrapper is removed and its
		// expression returned.
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				browserUsedType);
		if (jtf == null)
			return null;
		JetFilterExpression oldJfe = jtf.getJetFilterExpression();
		basicComponentLogic.remove(jtf);
		return oldJfe;
	}

	@Override
	public JetFilterExpression setBrowserJetFilterExpression(
			JetRptDataContainer jdc, JetFilterExpression jfe, int browserUsedType) {
		// Mirrors setJetFilterExpresstion with a caller-chosen type, including the same three
		// return cases.
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				browserUsedType);
		if (jtf == null) {
			if (jfe != null) {
				jtf = createTypedFilterExpression(browserUsedType);
				basicComponentLogic.add(jtf, jfe);
				basicComponentLogic.add(jdc, jtf);
				return jfe;
			} else {
				return null;
			}
		} else {
			JetFilterExpression oldJfe = jtf.getJetFilterExpression();
			if (jfe != null) {
				basicComponentLogic.remove(oldJfe);
				basicComponentLogic.add(jtf, jfe);
			} else {
				basicComponentLogic.remove(jtf);
			}
			return oldJfe;
		}
	}

	@Override
	public JetFilterExpression clearDrillJetFilterExpression(
			JetRptDataContainer jdc) {
		// Removes the type-257 wrapper and returns its expression, or null when there was none.
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				257);
		if (jtf == null)
			return null;
		JetFilterExpression oldJfe = jtf.getJetFilterExpression();
		basicComponentLogic.remove(jtf);
		return oldJfe;
	}

	@Override
	public JetFilterExpression setDrillJetFilterExpression(
			JetRptDataContainer jdc, JetFilterExpression jfe) {

		// Logic filters are simplified before being stored, so the stored and returned object may
		// differ from the one passed in.
		if (jfe != null && JetFilterExpressionToolKit.isLogicFilter(jfe))
			jfe = JetFilterExpressionToolKit
					.simplifyLogicExpression((JetLogicExpression) jfe);

		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				257);
		// From here the steps match the main-filter setter, with type 257.
		if (jtf == null) {
			if (jfe != null) {
				int filterType = 257;
				jtf = createTypedFilterExpression(filterType);
				basicComponentLogic.add(jtf, jfe);
				basicComponentLogic.add(jdc, jtf);
				return jfe;
			} else {
				return null;
			}
		} else {

			JetFilterExpression oldJfe = jtf.getJetFilterExpression();
			if (jfe != null) {
				basicComponentLogic.remove(oldJfe);
				basicComponentLogic.add(jtf, jfe);
			} else {
				basicComponentLogic.remove(jtf);
			}
			return oldJfe;

		}
	}

	@Override
	public JetFilterExpression getDrillJetFilterExpression(
			JetRptDataContainer jdc) {
		// Returns null when no drill wrapper is attached.
		JetRptTypedFilterExpression jtf = this.getTypedFilterExpression(jdc,
				257);
		if (jtf == null)
			return null;
		return jtf.getJetFilterExpression();
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getDataContainerType(JetRptDataContainer)}
	 */
	@Override
	public int getDataContainerType(JetRptDataContainer dc) {
		// Scans dc's subtree for bound data and returns 0 for none, 1 for cell data only and 2 for
		// business-logic data only. When both kinds are found, it returns 1 if the used dataset's
		// resource type is 0 and 2 otherwise, including when there is no dataset. Nested
		// containers with their own dataset are left out together with their subtrees, and the
		// scan stops as soon as both flags are set.
		boolean hasCellData = false;
		boolean hasBlData = false;

		JetRptDataContainer root = dc;
		Vector<JetRptDataContainer> v = new Vector<JetRptDataContainer>(1);
		// Seeding the stack with a one-element vector holding dc means dc's own properties are
		// scanned and its children pushed like any other node.
		v.add(root);
		Vector children = null;
		Stack stack = new Stack();
		stack.add(v);
		JetObject jObject = null;
		int i;
		do {
			children = (Vector) stack.pop();
			for (i = children.size(); --i >= 0;) {
				jObject = (JetObject) children.get(i);
				// dc itself is exempt from the inherit check, so its properties count even when it
				// has its own dataset.
				if (jObject != dc) {
					if (jObject instanceof JetRptDataContainer) {

						// a child container with its own dataset is skipped
						if (!((JetRptDataContainer) jObject).dataInherit.get()) {
							// continue comes before the push at the end of the loop, so the
							// skipped container's children are never visited.
							continue;
						}

					}

				}

				if (jObject instanceof JetRptChartPlatform) {
					// A chart counts as business-logic data when its isBVData flag is set and as
					// cell data otherwise.
					if (((JetRptChartPlatform) jObject).isBVData.get()) {
						hasBlData = true;
					} else {
						hasCellData = true;
					}
				} else if (jObject instanceof JetRptMap) {
					// A map overrides earlier findings: the business-logic flag is cleared, and
					// cell data depends on whether the map has summaries. The break also skips the
					// rest of this child vector and the map's own children.
					hasBlData = false;
					hasCellData = (((JetRptMap) jObject).getSummaries().length > 0);
					break;
				} else {
					Iterator it = jObject.getProperties().values().iterator();
					while (it.hasNext()) {
						JetProperty jp = (JetProperty) it.next();
						String unitValue = jp.toUnitString();
						// Only properties with a non-empty unit string count. A property that is
						// JetColumnable is never also tested as business-logic data.
						if (jp instanceof JetColumnable && unitValue != null
								&& unitValue.length() > 0) {
							if (jp instanceof JetColumnVector) {
								// Vector-valued properties need at least one non-empty element; a
								// vector of blanks binds nothing.
								Vector values = (Vector) jp.getValue();
								if (hasNonEmptyElement(values)) {
									hasCellData = true;
								}
							} else {
								hasCellData = true;
							}
						} else if (jp instanceof JetBLColumnable
								&& unitValue != null && unitValue.length() > 0) {
							if (jp instanceof JetBLColumnVector) {
								Vector values = (Vector) jp.getValue();
								if (hasNonEmptyElement(values)) {
									hasBlData = true;
								}
							} else {
								hasBlData = true;
							}
						}

						// Leaves the property loop once both kinds are known.
						if (hasCellData && hasBlData) {
							break;
						}
					}
				}
				// Leaves the child loop; the do-while condition then ends the whole scan.
				if (hasCellData && hasBlData) {
					break;
				}

				if (jObject.getChildren() != null
						&& jObject.getChildren().size() != 0) {
					// Children are pushed after the node's own check and popped last in, first
					// out, so the walk is depth-first.
					stack.add(jObject.getChildren());
				}
			}
		} while ((!hasCellData || !hasBlData) && stack.size() != 0);

		stack.clear();
		children = null;
		jObject = null;

		int type = 0;
		DataSet ds = this.getUsedDataSet(dc);
		if (hasCellData) {
			if (hasBlData) {
				// Example: both flags set and a dataset whose resource type is 0 give 1; a null
				// dataset gives 2.
				if(ds!=null&&ds.getDataResourceType()==0){
					type = 1;
				}else
					type =  2;
			} else {
				type =  1;
			}
		} else {
			if (hasBlData) {
				type = 2;
			}
		}
		return type;
	}

	private boolean hasNonEmptyElement(Vector values) {
		// Returns true when any element is non-null with non-empty text. An empty vector, or one
		// holding only nulls and empty strings, gives false. Example: [null, "", "A"] gives true.
		boolean isEmpty = true;
		int size = values.size();
		for (int i = 0; i < size; i++) {
			isEmpty = isEmpty
					&& (values.elementAt(i) == null || values.elementAt(i)
							.toString().length() == 0);
		}
		if (!isEmpty)
			return true;
		else
			return false;
	}

	/**
	 * Holds the names that PropertyNameConstant returns for twelve fixed property IDs;
	 * getDataControlType returns 0 for these names.
	 */
	private static final HashSet bindingPropertyNames = new HashSet(11);
	private static final HashSet reportBodyPropertyNames = new HashSet(0);
	static {
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(504));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(1085));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(1628));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(1629));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(1637));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(663));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(665));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(10));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(522));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(1498));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(1436));
		bindingPropertyNames.add(PropertyNameConstant.getNameByID(1624));
	}

	@Override
	public int getDataControlType(JetRptObject obj, String propertyName) {
		// The report-body test comes first, so any property of a JetRptReportBody yields 1 even
		// when its name is also a binding name.
		if (reportBodyPropertyNames.contains(propertyName)
				|| obj instanceof JetRptReportBody) {
			return 1;
		} else if (bindingPropertyNames.contains(propertyName)) {
			return 0;
		} else {
			return 2;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDataControlType(JetRptObject obj, int propertyID) {

		// Turns the ID back into a name through the object's primary property table, which maps
		// names to Integer IDs, then defers to the name-based overload.
		Hashtable properties = obj.getPrimProp();
		String propertyName = "";
		if (properties != null && properties.size() > 0) {
			int nID = -1;
			// Stops at the first key whose ID matches. propertyName stays "" when none matches.
			for (Enumeration ke = properties.keys(); ke.hasMoreElements();) {
				String key = (String) ke.nextElement();
				nID = ((Integer) properties.get(key)).intValue();
				if (nID == propertyID) {
					propertyName = key;
					break;
				}
			}
		}
		return getDataControlType(obj, propertyName);
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#isBlankDataContainer(JetRptDataContainer)}
	 */
	@Override
	public boolean isBlankDataContainer(JetRptDataContainer dc) {

		// A container is blank when it has neither business-logic column names nor mapping names.
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance()
				.createDataContainerInfo(dc, true, true, false);

		Vector blNames = dcInfo.getBlColumnNames(true);
		Vector mapNames = dcInfo.getMappingNames(true);

		return (blNames == null && mapNames == null)
				|| (blNames.size() + mapNames.size()) == 0;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#isParallel(JetRptDataContainer)}
	 */
	@Override
	public boolean isParallel(JetRptDataContainer dc) {
		// Only section objects and new tables are examined. Their subtree is walked, and any
		// nested section object or new table has its branch skipped, so only parallel panels
		// belonging to dc itself count.
		if (dc instanceof JetRptSectionObject || dc instanceof JetRptNewTable) {
			TreeIterater iterater = new TreeIterater(dc, false);
			JetObject jObject = null;
			while ((jObject = (JetObject) (iterater.next())) != null) {
				if (jObject != dc && (jObject instanceof JetRptSectionObject
						|| jObject instanceof JetRptNewTable)) {
					iterater.skipBranch();
				}
				if (jObject instanceof JetRptParallelDetailPanel
						|| jObject instanceof JetRptParallelGroupPanel) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getUsedMappingNamesInSortContainer(JetRptDataContainer)}
	 */

	@Override
	public List getUsedMappingNamesInSortContainer(JetRptDataContainer dc) {
		// Sort column names are upper-cased before the duplicate check, so "name" and "NAME"
		// produce one entry. An empty Vector is returned when there is no sort container.
		Vector usedRes = new Vector();

		JetRptSortContainer sc = this.getSortContainer(dc);
		if (sc == null)
			return usedRes;

		Vector chs = sc.getChildren();
		for (int i = 0; chs != null && i < chs.size(); i++) {
			Object ch = chs.elementAt(i);
			if (ch instanceof JetRptSort) {
				String mapName = ((JetRptSort) ch).getColumn().toUpperCase();
				if (!usedRes.contains(mapName)) {
					usedRes.add(mapName);
				}
			}
		}
		return usedRes;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#getSortContainer(JetRptDataContainer)}
	 */
	@Override
	public JetRptSortContainer getSortContainer(JetRptDataContainer dc) {

		// Returns the first sort container child, or null when there is none.
		Vector chs = dc.getChildren();
		for (int i = 0; chs != null && i < chs.size(); i++) {
			Object ch = chs.elementAt(i);
			if (ch instanceof JetRptSortContainer) {
				return (JetRptSortContainer) ch;
			}
		}
		return null;
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#isDataContainerComponent(Object)}
	 */
	@Override
	public boolean isDataContainerComponent(Object ho) {
		if (ho == null)
			return false;
		// Five component kinds count here, a narrower set than isBindDataContainer accepts.
		return ho instanceof JetRptNewTable
				|| ho instanceof JetRptChartPlatform
				|| ho instanceof JetRptCrosstab
				|| ho instanceof JetRptSectionObject || ho instanceof JetRptMap;
	}

	@Override
	public JetRptDataContainer getBindDataContainer(JetObject jo) {
		// Climbs until a bind container is found, starting at jo when it is a container and
		// otherwise at its nearest enclosing non-section container. Returns null when the top of
		// the tree is reached first.
		JetRptDataContainer dc = null;
		if (jo instanceof JetRptDataContainer) {
			dc = (JetRptDataContainer) jo;
		} else {
			dc = getDataContainer(jo, true);
		}
		if (dc == null) {
			return null;
		} else if (isBindDataContainer(dc)) {
			// A paragraph inside a table cell is not returned itself; the search resumes from the
			// cell, so the container holding the table wins.
			if (dc instanceof JetRptParagraph && dc.getParent() != null
					&& dc.getParent() instanceof JetRptTableCell) {
				return this.getBindDataContainer((JetObject) dc.getParent());
			} else {
				return dc;
			}
		} else {
			// The parent may not be a container, so the recursive call resolves it again through
			// getDataContainer.
			JetObject parent = (JetObject) dc.getParent();
			if (parent != null) {
				return getBindDataContainer(parent);
			} else {
				return null;
			}
		}
	}

	@Override
	public boolean isBindDataContainer(JetRptObject jdc) {
		if (jdc instanceof JetRptDataContainer ) {
			// Ten bindable kinds are accepted, and only when the object is also a
			// JetRptDataContainer.
			if (jdc instanceof JetRptSectionObject
					|| jdc instanceof JetRptNewTable
					|| jdc instanceof JetRptChartPlatform
					|| jdc instanceof JetRptParagraph
					|| jdc instanceof JetRptTabular
					|| jdc instanceof JetRptReportBody
					|| jdc instanceof JetRptCTCrossTab
					|| jdc instanceof JetRptMap
					|| jdc instanceof JetRptMultiValueContainer
					|| jdc instanceof JetRptGMap) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List getChildBindableDataContainer(JetRptDataContainer dc) {
		// Collects the nearest bind containers below dc without descending into those found.
		ArrayList webObjectList = new ArrayList();
		addActionToActionContainer(dc.getChildren(), webObjectList);
		return webObjectList;
	}

	/**
	 * The checks run in order. A bind container is collected and its subtree is not searched; any
	 * other containable object is searched; a page start is followed into its page panel; a page
	 * end and any object that is not a JetRptObject are ignored.
	 */
	private void addActionToActionContainer(List childrenList, List box) {
		if (childrenList == null) {
			return;
		}
		for (Object obj : childrenList) {
			if (obj instanceof JetRptObject) {
				JetRptObject rco = (JetRptObject) obj;
				if (isBindDataContainer(rco)) {
					box.add(rco);
					continue;
				} else if (obj instanceof JetContainable) {
					addActionToActionContainer(
							((JetContainable) obj).getChildren(), box);
					continue;
				} else if (obj instanceof JetRptPageStart) {
					// Reached only when a page start is not itself containable; its page panel's
					// children are searched instead.
					addActionToActionContainer(
							((JetRptPageStart) obj).getPagePanel()
									.getChildren(), box);
					continue;
				} else if (obj instanceof JetRptPageEnd) {
					continue;
				}
			}
		}
	}

	@Override
	public List getAvailableRscListForConditionFM(JetRptField field,
			boolean inclSum) throws UnsupportedOperationException {
		// A field whose bind container is a chart is rejected with UnsupportedOperationException.
		// With no dataset, an empty list is returned.
		JetRptDataContainer dc = this.getBindDataContainer(field);
		if (dc instanceof JetRptChartPlatform) {
			throw new UnsupportedOperationException();
		}
		List avMappingNames = new Vector();
		DataSet dataSet = this.getUsedDataSet(dc);
		if (dataSet == null)
			return avMappingNames;
		// Candidates are the entities the universe makes available for this datasource and query.
		Vector avResources = dataSet.getCurrentUniverse()
				.getAvailableResourceEntitys(dataSet.getDataSourceName(),
						dataSet.getQueryName());
		if (!inclSum) {
			// Without summaries, the upper-case resource names accepted by addDataSet are
			// returned.
			for (int i = 0; i < avResources.size(); i++) {
				JetUResourceEntity re = (JetUResourceEntity) avResources
						.get(i);
				if (addDataSet(dataSet, re)) {
					avMappingNames.add(re
									.getResourceNameInUpperCase());
				}
			}
		} else {
			// With summaries, the business-logic tree is walked instead, and the qualified names
			// of its element nodes are returned.
			JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
					.getBusinessLogic(dataSet);
			TreeIterater ti = new TreeIterater(bl, false);

			Object ho = null;
			while ((ho = ti.next()) != null) {
				if (!(ho instanceof BLNode))
					continue;
				BLNode blNode = (BLNode) ho;
				// Only element types 4 and 7 are taken; these nodes are cast to DataElementInfo to
				// reach their names.
				if (blNode.getElementType() == 4
						|| blNode.getElementType() == 7) {
					String blName = ((DataElementInfo) blNode)
							.getBLQualifyName();
					JetUResourceEntity res = dataSet
							.getResourceByName(((DataElementInfo) blNode)
									.getRefMappingName());
					// A node is kept only if its mapped resource exists, is among the available
					// entities and passes addDataSet.
					if (res != null && avResources.contains(res)
							&& addDataSet(dataSet, res)) {
						avMappingNames.add(blName);
					}
				}
			}
		}
		return avMappingNames;
	}

	/**
	 * Database fields are accepted and parameters rejected. A summary is accepted only when it is
	 * not dynamic and has no group-by field; a blank group-by counts as none, so "  " is accepted.
	 * A formula is accepted when addResourceList accepts it, and any other kind is rejected.
	 */
	private boolean addDataSet(DataSet dataSet, JetUResourceEntity re) {
		if (re instanceof JetUDBField) {
			return true;
		} else if (re instanceof JetUParameter) {
			return false;
		} else if (re instanceof JetUSummary) {
			JetUSummary sumRe = (JetUSummary) re;
			if (isDynamicSummary(sumRe)) {
				return false;
			}
			String groupBy = sumRe.getGroupByFld();
			if (groupBy == null || groupBy.trim().length() == 0) {
				return true;
			}
		} else if (re instanceof JetUFormula) {
			if (addResourceList(dataSet, (JetUFormula) re)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A formula that failed to parse is rejected. Its references are then checked in order:
	 * database fields pass; a dynamic summary rejects; a summary without a group-by accepts at
	 * once, leaving later references unchecked; a summary with a group-by passes. A formula whose
	 * type is not 100, or any other or unresolved reference, rejects.
	 */
	private boolean addResourceList(DataSet dataSet, JetUFormula formula) {
		FormulaInfo ffi = formula.getFormulaInfo();
		if (ffi.parseOK) {
			Vector rMap = ffi.refFormula;
			for (int i = 0; rMap != null && i < rMap.size(); i++) {
				JetUResourceEntity res = dataSet
						.getResourceByName((String) rMap.elementAt(i));
				if (res instanceof JetUDBField) {
					// database fields are always acceptable
				} else if (res instanceof JetUSummary) {
					JetUSummary sumRe = (JetUSummary) res;
					if (isDynamicSummary(sumRe)) {
						return false;
					}
					String groupBy = sumRe.getGroupByFld();
					if (groupBy == null || groupBy.trim().length() == 0) {
						return true;
					}
				} else if (res instanceof JetUFormula) {
					int aggregationType = ReportTools
							.getFormulaType(dataSet.getCurrentUniverse(),
									dataSet.getDataSourceName(),
									(JetUFormula) res);
					// Example: references to a database field followed by a formula of type 102
					// are rejected when the second reference is reached.
					if (aggregationType != 100) {
						return false;
					}
				} else {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * True as soon as any aggregation in the summary's formula reports a dynamic summary; a null
	 * summary gives false.
	 */
	protected boolean isDynamicSummary(JetUSummary formulaSummary) {
		boolean hasDynamicSummary = false;
		if (formulaSummary != null) {
			Vector aggregations = formulaSummary.getFormulaInfo().refAggregation;
			int intCount = aggregations.size();
			for (int i = 0; i < intCount; i++) {
				Aggregation aggregate = (Aggregation) aggregations
						.elementAt(i);
				if (aggregate.getAggDesc().isDynamicSummary()) {
					return true;
				}
			}
		}
		return hasDynamicSummary;
	}

	@Override
	public boolean hasPageLevelSecurity(JetRptDataContainer dc) {
		// A section object or new table with its own security flag answers at once. Otherwise the
		// nearest bindable children are checked recursively, stopping at the first true.
		if (dc instanceof JetRptSectionObject) {
			if (((JetRptSectionObject) dc).isSecurity()) {
				return true;
			}
		} else if (dc instanceof JetRptNewTable) {
			if (((JetRptNewTable) dc).isSecurity()) {
				return true;
			}
		}
		List chs = this.getChildBindableDataContainer(dc);
		for (Object ch : chs) {
			// The cast holds because isBindDataContainer accepts only JetRptDataContainer objects.
			if (this.hasPageLevelSecurity((JetRptDataContainer) ch)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int boundedSpecialDataset(JetRptDataContainer jdc) {
		// Read before the flag is cleared further down, so the based type records the container's
		// original mode.
		boolean isDataInherit = jdc.dataInherit.booleanValue();

		// Return codes: 2 when the container's own dataset is already extended, 3 when no dataset
		// resolves, 4 when that dataset has no JetRptDataSets parent, and 100 after a new extended
		// dataset is bound.
		DataSet ds = (DataSet) jdc.dataSet.getObject();

		if (ds != null && ds.isExtends()) {
			return 2;
		}

		// The used dataset is cast to JetRptDataSet so its parent dataset collection can be
		// reached.
		DataSet dataSet = (JetRptDataSet) this.getUsedDataSet(jdc);
		if (dataSet == null)
			return 3;
		JetRptDataSets dataSets = (JetRptDataSets) ((JetRptObject) dataSet)
		.getParent();

		if (dataSets == null)
			return 4;

		JetRptExtendsDataSet eds = new JetRptExtendsDataSet();
		eds.setEditable();
		// One extends layer is always unwrapped, and a second one only when that inner layer's
		// based type is 1.
		if (dataSet.isExtends()) {
			dataSet = ((JetRptExtendsDataSet) dataSet).getBasedDataSet();
			if (dataSet.isExtends()
					&& ((JetRptExtendsDataSet) dataSet).getBasedType() == 1) {
				dataSet = ((JetRptExtendsDataSet) dataSet).getBasedDataSet();
			}
		}
		// Based type 1 marks a container that inherited and 2 one that did not;
		// removeboundedSpecialDataSet reads this back to restore the flag.
		eds.setBasedOnDataSet(dataSet, isDataInherit ? 1 : 2);

		// Inheritance is switched off so getUsedDataSet now stops at this container and returns
		// the new extended dataset.
		jdc.dataInherit.set(false);

		jdc.dataSet.setObject(eds);

		// The new dataset joins the same collection as the dataset it is based on.
		dataSets.addDataSet(eds);
		return 100;

	}

	@Override
	public void removeboundedSpecialDataSet(JetRptDataContainer dc) {
		// Undoes boundedSpecialDataset: the base dataset and inherit flag return to the container,
		// based type 1 meaning inherited. The extended dataset itself is removed only when no
		// object still refers to it.
		DataSet ds = (DataSet) dc.dataSet.getObject();

		if (ds != null && ds.isExtends()) {
			DataSet basedDs = ((JetRptExtendsDataSet) ds).getBasedDataSet();
			boolean isInherited = ((JetRptExtendsDataSet) ds).getBasedType() == 1;
			dc.dataSet.setObject(basedDs);
			dc.dataInherit.set(isInherited);
			if (((JetRptObject) ds).getRefObjects().size() == 0)
				basicComponentLogic.remove((JetRptObject) ds);
		}
	}

	@Override
	public void removeResourceAttrs(JetRptDataContainer dc) {
		// When the column attributes have more than one referrer and another referrer lies in a
		// report or report-set tree, the container first gets its own deep copy. The original
		// attribute object is then removed through basicComponentLogic.
		JetRptExdColumns exdColumns = (JetRptExdColumns) dc.getColumnAttrs();

		if (exdColumns != null) {
			synchronized (exdColumns) {
				// check for shared resource attributes
				Vector refs = exdColumns.getRefObjects();
				boolean refShared = false;
				// A single referrer is taken to be dc itself, so no sharing check is needed.
				if (refs.size() != 1) {
					for (int i = 0; i < refs.size(); i++) {
						JetObject refJo = (JetObject) refs.elementAt(i);
						JetObject refRoot = JetObject.getRoot(refJo);
						// Referrers outside any report or report-set tree, and dc itself, do not
						// count as sharing.
						if (refRoot != null
								&& (refRoot instanceof IReport || refRoot instanceof JetRptReportSet)
								&& !refJo.equals(dc)) {
							refShared = true;
							break;
						}
					}
				}
				if (refShared) {
					// The trace level is checked first so the message string is built only when
					// tracing is on.
					if (JRLog.isTrace(6)) {
						JRLog.trace(6, "JetRptExdColumns "
								+ exdColumns.getInstName() + " is shared");
					}
					dc.setColumnAttrs((JetRptExdColumns) exdColumns.deepDup());
				}

				basicComponentLogic.remove(exdColumns);
			}
		}
	}

	/**
	 * 
	 * @see {@link DataContainerLogic#addResourceAttrsBack(JetRptDataContainer)}
	 */
	@Override
	public boolean addResourceAttrsBack(JetRptDataContainer dc) {
		// Returns false when dc is null, has no column attributes, or resolves to no dataset.
		if (dc != null && dc.getColumnAttrs() != null) {
			DataSet ds = this.getUsedDataSet(dc);
			if (ds == null) {
				return false;
			}

			JetRptExdColumns exdColumns = (JetRptExdColumns) dc
					.getColumnAttrs();
			synchronized (exdColumns) {
				// an attached copy is duplicated before it is added
				JetRptExdColumns exdColumns2 = exdColumns;
				// Attributes already attached elsewhere are deep-copied and the copy becomes the
				// container's, so one object is never added under two parents.
				if (exdColumns.getParent() != null) {
					exdColumns2 = (JetRptExdColumns) exdColumns.deepDup();
					dc.setColumnAttrs(exdColumns2);
				}
				// The used dataset is cast to JetContainable to become the parent of the
				// attributes.
				basicComponentLogic.add((JetContainable) ds, exdColumns2);
			}
			return true;
		}
		return false;
	}

	@Override
	public void removeAllActionInMtoAItemFromActionContainer(JetRptDataContainer dc) {
		// Each item is re-pointed to a clone of its action, so it keeps a detached copy even when
		// no report is found. Only when a report exists is the original removed from the report's
		// action container.
		List msgItems = dc.getAllMessageToItemList();
		IReport report = basicComponentLogic.getIReportOf(dc);
		for (Object obj : msgItems) {
			JetRptMsgToActionItem item = (JetRptMsgToActionItem) obj;
			// remove action from action container
			RptAction action = item.getRefAction();
			item.resetRefAction(action.cloneThis());
			if (report != null)
				ObjectLogicFactory
				.getEventActionLogic()
				.removeActionFromActionContainer(report.getActionContainer(), action);
		}
	}

	@Override
	public void appendAllActionInMtoAItemToActionContainer(JetRptDataContainer dc) {
		// Nothing happens without an owning report. Otherwise each item's action is added to the
		// report's action container.
		List msgItems = dc.getAllMessageToItemList();
		IReport report = basicComponentLogic.getIReportOf(dc);
		if (report != null) {
			for (Object obj : msgItems) {
				JetRptMsgToActionItem item = (JetRptMsgToActionItem) obj;
				// append action to action container
				RptAction action = item.getRefAction();
				RptAction action_ = ObjectLogicFactory
						.getEventActionLogic()
						.addActionToActionContainer(report.getActionContainer(), action);
				// The container may hand back a different instance than the one given; the item is
				// then re-pointed to it.
				if (action_ != action)
					item.resetRefAction(action_);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void resetMessageToActionItems(JetRptDataContainer dc, List newItems) {
		if (dc == null)
			return;
		// A null newItems list counts as zero items.
		int nCount1 = newItems == null ? 0 : newItems.size();
		IReport report = basicComponentLogic.getIReportOf(dc);

		List curItems = dc.getAllMessageToItemList();
		int nCount2 = curItems.size();
		// Pairs are updated in place up to the shorter list length. For example, 3 new items and 5
		// current items update 3 pairs.
		int nLimited = nCount1 > nCount2 ? nCount2 : nCount1;

		JetRptMsgToActionItem newItem, curItem;
		for (int i = 0; i < nLimited; i++) {
			newItem = (JetRptMsgToActionItem) newItems.get(i);
			curItem = (JetRptMsgToActionItem) curItems.get(i);

			// Paired items are updated in place: the message is copied, then the action is swapped
			// and the report's action container updated.
			curItem.resetMessage(newItem.getMessageId(), newItem
					.getMessageName());
			RptAction oldAction = curItem.getRefAction();
			RptAction newAction1 = newItem.getRefAction();
			curItem.resetRefAction(newAction1);
			if (report != null) {
				// remove oldAction;
				ObjectLogicFactory.getEventActionLogic()
						.removeActionFromActionContainer(
								report.getActionContainer(), oldAction);
				RptAction action_ = ObjectLogicFactory
						.getEventActionLogic()
						.addActionToActionContainer(report.getActionContainer(),
								newAction1);
				// As in appendAllActionInMtoAItemToActionContainer, the item follows the instance
				// the container actually holds.
				if (action_ != newAction1)
					curItem.resetRefAction(action_);
			}
		}

		// When the new list is not longer, surplus current items are removed: each one's action is
		// detached, the item removed, then the action taken out of the container. Example: 3 new
		// and 5 current items remove the last 2.
		if (nLimited == nCount1) {
			for (int i = nLimited; i < nCount2; i++) {
				JetRptMsgToActionItem rmItem = (JetRptMsgToActionItem) curItems
						.get(i);
				RptAction rmAction = rmItem.getRefAction();
				rmItem.resetRefAction(null);
				basicComponentLogic.remove(rmItem);
				if (report != null) {
					ObjectLogicFactory
							.getEventActionLogic()
							.removeActionFromActionContainer(
									report.getActionContainer(), rmAction);
				}
			}
		} else {
			// When the new list is longer, each extra new item becomes a freshly built item on dc.
			// Example: 5 new and 3 current items add 2.
			for (int i = nLimited; i < nCount1; i++) {
				newItem = (JetRptMsgToActionItem) newItems.get(i);
				RptAction nAction = newItem.getRefAction();
				// A new item is built rather than attaching newItem itself.
				JetRptMsgToActionItem adItem = buildMessageToActionItem(
						newItem.getMessageId(), newItem.getMessageName(),
						nAction);
				basicComponentLogic.add(dc, adItem);
				if (report != null) {
					RptAction nAction2 = ObjectLogicFactory
							.getEventActionLogic()
							.addActionToActionContainer(
									report.getActionContainer(), nAction);
					if (nAction2 != nAction)
						adItem.resetRefAction(nAction2);
				}
			}
		}
	}

	protected final JetRptMsgToActionItem buildMessageToActionItem(
			int messageId, String messageName, RptAction action) {
		JetRptMsgToActionItem msgItem = new JetRptMsgToActionItem(messageId,
				messageName, action);
		// The item is made editable before it is handed out, as the adding code expects.
		msgItem.setEditable();
		return msgItem;
	}

	/**
	 * @param dc
	 * @param sortContainer
	 * @return
	 */
	@Override
	public JetRptSortContainer setSortContainer(JetRptDataContainer dc, JetRptSortContainer sortContainer) {
		// Any existing sort container is removed first; a null argument therefore just clears it
		// and returns null. Otherwise the result of basicComponentLogic.add is returned.
		if (this.getSortContainer(dc) != null)
			this.removeSortContainer(dc);
		if (sortContainer == null)
			return null;
		return (JetRptSortContainer) ObjectLogicFactory
				.getBasicComponentLogic().add(dc, sortContainer);
	}

	/**
	 * @param dc
	 * @return
	 */
	@Override
	public JetRptSortContainer removeSortContainer(JetRptDataContainer dc) {

		// Removes only the first sort container child and returns what the remove call gives back,
		// or null when there is none.
		Vector children = dc.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			Object ch = children.elementAt(i);
			if (ch instanceof JetRptSortContainer) {
				return (JetRptSortContainer) ObjectLogicFactory
				.getBasicComponentLogic().remove((JetObject) ch);
			}
		}
		return null;

	}
}
