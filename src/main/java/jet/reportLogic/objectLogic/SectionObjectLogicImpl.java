/*
 * Converts between editable section objects and the plain info descriptors that describe them, in
 * both directions, and edits the panel tree of a built object. A section object holds section
 * headers and footers plus a page panel, whose children run as page headers, then body groups and
 * details, then page footers. createSectionObject(SectionObjectInfo) walks the info tree through
 * the create* builders, which size each band before adding display fields and copying property
 * maps; getSectionObjectInfo, getGroupInfo and getDisplayFieldInfo walk a built object back into
 * fresh info objects. Every insertion goes through the header, body and footer position helpers,
 * so headers stay first and footers last. count lays out display fields inside an info tree before
 * it is built, while the indent, drill and parallel-branch methods work on built objects through
 * basicComponentLogic.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.formula.FormulaInfo;
import jet.ireport.IReport;
import jet.naming.EnumerationConstant;
import jet.report.JRObjectTemplate;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptObject;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptParameterField;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.mode.common.RptRenderer;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.PageInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.TreeIterater;

/**
 * Declares no mutable fields; every method works only on the report objects or info objects passed
 * in and on the component helpers it calls, so results depend on the arguments alone.
 */
class SectionObjectLogicImpl extends DataContainerLogicImpl implements SectionObjectLogic
{
	private static final boolean FLOW_POSITION = true;

	//
	// Section Object
	//

	/**
	 * Allocate a new Section Object
	 *
	 * @return the allocated <CODE>JetRptSectionObject</CODE>
	 */
	@Override
	public JetRptSectionObject createSectionObject()
	{
		// The skeleton's page panel holds exactly one empty page header followed by one empty page
		// footer; createSectionObject(SectionObjectInfo) relies on that order when it drops the
		// first or last page child to make room for the info's own page bands.
		JetRptSectionObject jro = new JetRptSectionObject();
		jro.setEditable();

		// with Page Panel, which always holds the page header and the page footer
		JetRptSectionPagePanel jsf = new JetRptSectionPagePanel();
		jsf.setEditable();
		basicComponentLogic.add(jro, jsf);
		// The empty Vector gives these default bands no display fields; their size is whatever the
		// HeaderInfo and FooterInfo report.
		basicComponentLogic.add(jsf, createPageHeader(new HeaderInfo(new Vector())));
		basicComponentLogic.add(jsf, createPageFooter(new FooterInfo(new Vector())));

		return jro;
	}

	/**
	 * Builds the skeleton, then overlays the info in a fixed order: orientation, sorts, select
	 * options, data set and filter, section headers, page settings, page headers, body children,
	 * page footers, section footers and style. Page headers must be handled before the body and
	 * page footers after it, because each replaces the skeleton band at one end of the page
	 * panel's children.
	 */
	@Override
	public JetRptSectionObject createSectionObject(SectionObjectInfo soi)
	{
		JetRptSectionObject jro = createSectionObject();
		// A horizontal section gets edit flag 0 on width and 2 on height, and a vertical one the
		// reverse, so each of the two flags lands on exactly one dimension.
		if (soi.isHorizontal())
		{
			jro.width.setEditFlag(0);
			jro.height.setEditFlag(2);
		}
		else
		{
			jro.width.setEditFlag(2);
			jro.height.setEditFlag(0);
		}
		// The boolean is stored as its text form, "true" or "false", because setValue takes
		// strings and routes them by property type.
		setValue(jro.horizontal, soi.isHorizontal() + "");

		AdvanceOption oao = soi.getAdvOption();
		Vector vSort = soi.getSortInfos();
		// A null sort list counts as empty. Each SortInfo appends one entry to each of the
		// parallel vectors sortBy, sortOrder and branch, keeping their indexes aligned for
		// createObjectSortInfos to read back.
		int nSort = vSort == null ? 0 : vSort.size();
		if(nSort>0)
		{
			for (int ii1 = 0; ii1 < nSort; ii1++)
			{
				SortInfo sort = (SortInfo)vSort.get(ii1);
				addToVector(jro.sortBy, sort.getFieldName());
				// The numeric sort type is stored as GroupConstant text; createObjectSortInfos
				// turns it back into a number with getOrderForString.
				String strSort = GroupConstant.getStringForOrder(sort.getSortType());
				addToVector(jro.sortOrder, strSort);
				String strBranch = sort.getBranch();
				// A null branch is still appended, so the three vectors keep the same length.
				addToVector(jro.branch, strBranch);
			}
		}

		// With no AdvanceOption the select settings keep their defaults.
		applySelectOptions(jro, oao);
		JetRptDataSet ds = soi.getDataSet();
		// The data set is set before any panel is built; the group styling below reads it again
		// from soi rather than from this property.
		jro.dataSet.setObject(ds);
		jro.dataInherit.set(soi.isInheritDataSet());
		IExpression filter = soi.getFilter();
		// Only a non-null filter is applied; with none, the new object keeps its default filter
		// state.
		if(filter!=null)
			setIExpression(jro, filter);
		Vector vHeaderInfo = soi.getHeaderInfos();
		if (vHeaderInfo != null)
		{
			int nHeader = vHeaderInfo.size();
			for (int ii1 = 0; ii1 < nHeader; ii1++)
			{
				HeaderInfo hi = (HeaderInfo)vHeaderInfo.get(ii1);
				JetRptSectionHeader jsh = createSectionHeader(hi);
				// Position -1 appends after any section headers already present, but before the
				// first non-header child, as addHeader computes it.
				addSectionHeader(jro, jsh, -1);
			}
		}

		PageInfo pi = soi.getPageInfo();
		JetRptSectionPagePanel pagePanel = jro.getPage();
		// Page settings are copied only when the info carries a PageInfo; otherwise the page panel
		// keeps its defaults.
		if (pi != null && pagePanel!=null)
		{
			setEnumText(pagePanel.pageType, pi.getPageType());
			setEnumText(pagePanel.pageOrient, pi.getOrientation());
			setUnitNumber(pagePanel.height, pi.getHeight());
			setUnitNumber(pagePanel.width, pi.getWidth());
			setUnitNumber(pagePanel.leftmargin, pi.getLeftMargin());
			setUnitNumber(pagePanel.rightmargin, pi.getRightMargin());
			setUnitNumber(pagePanel.topmargin, pi.getTopMargin());
			setUnitNumber(pagePanel.bottommargin, pi.getBottomMargin());
		}

		Vector vPageHeader = soi.getPageHeaderInfos();
		// The page header list must not be null. An empty list keeps the skeleton's default page
		// header.
		int nPageHeader = vPageHeader.size();
		// the page headers and footers of the info take the place of the page's own
		if (nPageHeader > 0)
			basicComponentLogic.remove((JetObject)jro.getPage().getChildren().firstElement());
		for (int ii1 = 0; ii1 < nPageHeader; ii1++)
		{
			HeaderInfo phi = (HeaderInfo)vPageHeader.get(ii1);
			JetRptSectionPageHeader jsph = createPageHeader(phi);
			// Index ii1 keeps the info's order: the first header is asked for position 0, the next
			// for 1, and addHeader clamps each to the run of headers already present.
			addSectionPageHeader(jro, jsph, ii1);
		}

		Vector vChild = soi.getChildren();
		// Children are GroupInfo or DetailInfo in display order, and any other object is skipped.
		// Each one becomes a body panel appended just before the page footers.
		for (int ii1 = 0; vChild != null && ii1 < vChild.size(); ii1++)
		{
			Object oo = vChild.get(ii1);
			if (oo instanceof GroupInfo)
			{
				GroupInfo gi = (GroupInfo)oo;
				// The section's data set is passed down so that nested group name fields can be
				// styled from it.
				JetRptGroupPanel jgp = createGroupPanel(gi, ds);
				addGroupPanel(jro, jgp, -1);
				// Styling runs after the panel is attached, since it finds the name field through
				// the panel's header and footer children.
				setSystemFieldStyle(jgp, soi.getDataSet());
			}
			else if (oo instanceof DetailInfo)
			{
				DetailInfo di = (DetailInfo)oo;
				JetRptDetailPanel jdp = createDetailPanel(di);
				addDetailPanel(jro, jdp, -1);
			}
		}

		Vector vPageFooter = soi.getPageFooterInfos();
		// Like the page headers, this list must not be null; any footers replace the skeleton's
		// default footer.
		int nPageFooter = vPageFooter.size();
		if (nPageFooter > 0)
			basicComponentLogic.remove((JetObject)jro.getPage().getChildren().lastElement());
		for (int ii1 = 0; ii1 < nPageFooter; ii1++)
		{
			FooterInfo pfi = (FooterInfo)vPageFooter.get(ii1);
			JetRptSectionPageFooter jspf = createPageFooter(pfi);
			// Plain add appends at the end of the page panel's children, so footers follow the
			// body in info order.
			basicComponentLogic.add(jro.getPage(), jspf);
		}

		Vector vFooter = soi.getFooterInfos();
		if (vFooter != null)
		{
			int nFooter = vFooter.size();
			for (int ii1 = 0; ii1 < nFooter; ii1++)
			{
				FooterInfo fi = (FooterInfo)vFooter.get(ii1);
				JetRptSectionFooter jsf = createSectionFooter(fi);
				// Position -1 puts each section footer after the footers already present.
				addSectionFooter(jro, jsf, -1);
			}
		}
		jro.styleInherit.set(soi.isStyleInherit());
		String strStyle = soi.getStyle();
		// A non-blank style that does not mention None*.css is stored as given; a null style, or a
		// non-blank one mentioning None*.css, stores None*.css; a blank but non-null style leaves
		// styleFile unchanged.
		if (strStyle != null && strStyle.trim().length() > 0 && strStyle.indexOf("None*.css") < 0)
		{
			jro.styleFile.set(strStyle);
		}
		else if (strStyle == null || strStyle.trim().length() != 0)
			jro.styleFile.set("None*.css");

		return jro;
	}

	/**
	 * Copies the AdvanceOption's select settings onto the section object. A parameter name for N
	 * takes precedence over a fixed N, linking selectN to that parameter with setChangeByObject
	 * instead of storing a number.
	 */
	private void applySelectOptions(JetRptSectionObject jro, AdvanceOption oao)
	{
		if(oao==null)
			return;

		setValue(jro.selectType, oao.getSelectType()+"");
		// The check reads the property back after setting it, so it sees the value as the property
		// stored it; the start position is copied only for select type 3.
		if(jro.selectType.intValue()==3)
		{
			setValue(jro.selectStartPosition, oao.getSelectStartPosition()+"");
		}
		
		String strSelectN = oao.getParameterNameForSelectN();
		if(strSelectN!=null)
		{
			jro.selectN.setChangeByObject(strSelectN);
		}
		else
		{
			int iSelectN = oao.getSelectN();
			setValue(jro.selectN, iSelectN+"");
		}
	}

	/**
	 * Builds a page footer from a FooterInfo: properties, then explicit height and width, then one
	 * field per DisplayFieldInfo. Size must come before fields, because a field with zero width or
	 * height takes the band's current size capped at 6000 by 1037; a band 4000 wide gives a
	 * default width of 4000, one 9000 wide gives 6000.
	 */
	private JetRptSectionPageFooter createPageFooter(FooterInfo fi)
	{
		JetRptSectionPageFooter jspf = new JetRptSectionPageFooter();
		jspf.setEditable();
		Map properties = fi.getProperties();
		// A null map is allowed; setPropertiesFromMap then changes nothing.
		setPropertiesFromMap(jspf, properties, null);
		int h = fi.getHeight();
		setUnitNumber(jspf.height, h);
		int w = fi.getWidth();
		setUnitNumber(jspf.width, w);

		Vector vDisplayInfo = fi.getDisplayInfos();
		// establish fields
		if (vDisplayInfo != null && vDisplayInfo.size() != 0)
		{
			int nDisplay = vDisplayInfo.size();
			for (int ii1 = 0; ii1 < nDisplay; ii1++)
			{
				DisplayFieldInfo dfinfo = (DisplayFieldInfo)vDisplayInfo.get(ii1);
				JetRptField jf = createDisplayField(
						dfinfo,
						6000 < jspf.width.getUnit() ? 6000 : jspf.width.getUnit(),
						1037 < jspf.height.getUnit() ? 1037 : jspf.height.getUnit());
				basicComponentLogic.add(jspf, jf);
			}
		}

		return jspf;
	}

	/**
	 * Same steps and caps as createPageFooter, producing a page header band.
	 */
	private JetRptSectionPageHeader createPageHeader(HeaderInfo phi)
	{
		JetRptSectionPageHeader jsph = new JetRptSectionPageHeader();
		jsph.setEditable();
		Map properties = phi.getProperties();
		setPropertiesFromMap(jsph, properties, null);
		int h = phi.getHeight();
		setUnitNumber(jsph.height, h);
		int w = phi.getWidth();
		setUnitNumber(jsph.width, w);

		Vector vDisplayInfo = phi.getDisplayInfos();
		if (vDisplayInfo != null && vDisplayInfo.size() != 0)
		{
			int nDisplay = vDisplayInfo.size();
			for (int ii1 = 0; ii1 < nDisplay; ii1++)
			{
				DisplayFieldInfo dfinfo = (DisplayFieldInfo)vDisplayInfo.get(ii1);
				JetRptField jf = createDisplayField(
						dfinfo,
						6000 < jsph.width.getUnit() ? 6000 : jsph.width.getUnit(),
						1037 < jsph.height.getUnit() ? 1037 : jsph.height.getUnit());
				basicComponentLogic.add(jsph, jf);
			}
		}

		return jsph;
	}

	/**
	 * Builds a plain or parallel detail panel and overlays properties, size and the two tiling
	 * flags. Unlike the header and footer builders it reads the display list without a null check,
	 * so a DetailInfo must carry a non-null list. Default field sizes are capped at 6000 by 1037,
	 * as for the other bands.
	 */
	@Override
	public JetRptDetailPanel createDetailPanel(DetailInfo di)
	{
		JetRptDetailPanel jdp = createDetailPanel(di.isParallel());
		Map properties = di.getProperties();
		setPropertiesFromMap(jdp, properties, null);
		int w = di.getWidth();
		int h = di.getHeight();
		setUnitNumber(jdp.height, h);
		setUnitNumber(jdp.width, w);
		// Both tiling flags are stored through their text forms, "true" or "false".
		boolean tHorizontal = di.isTileHorizontal();
		setValue(jdp.tileHorizontal, tHorizontal + "");
		boolean tileDetail = di.isTileDetail();
		setValue(jdp.tileDetail, tileDetail + "");

		Vector vDisplayInfo = di.getDisplayInfos();
		int nDisplay = vDisplayInfo.size();
		for (int ii1 = 0; ii1 < nDisplay; ii1++)
		{
			DisplayFieldInfo dfinfo = (DisplayFieldInfo)vDisplayInfo.get(ii1);
			JetRptField jf = createDisplayField(
					dfinfo,
					6000 < jdp.width.getUnit() ? 6000 : jdp.width.getUnit(),
					1037 < jdp.height.getUnit() ? 1037 : jdp.height.getUnit());
			basicComponentLogic.add(jdp, jf);
		}

		return jdp;
	}

	/**
	 * Entry point for a standalone field: any non-positive size in the info falls back to 6000
	 * wide or 1037 high, so createDisplayField never sees zero here; a width of -5 becomes 6000.
	 */
	@Override
	public JetRptField createField(DisplayFieldInfo dfi)
	{
		int width = dfi.getWidth() > 0 ? dfi.getWidth() : 6000;
		int height = dfi.getHeight() > 0 ? dfi.getHeight() : 1037;
		return createDisplayField(dfi, width, height);
	}

	/**
	 * Build display field from DisplayFieldInfo.
	 *
	 * @param dfi A DisplayFieldInfo instance
	 */
	private JetRptField createDisplayField(DisplayFieldInfo dfi, int iDefaultWidth, int iDefaultHeight)
	{
		String dispName = null;
		String bindName = null;
		Object oo = null;
		bindName = dfi.getFieldName();
		dispName = dfi.getBLName();
		int fieldType = dfi.getFieldType();
		int iRenderType = dfi.getRenderType();
		String fName = dfi.getDisplayName();
		// For field type 9 the display name is passed as the field's name and no separate display
		// name is set; every other type is bound to the column name and carries the display name
		// on its own.
		JetRptField jrf = simpleComponentLogic.createSimpleField(fieldType==9 ? fName : bindName, dispName, fieldType, iRenderType);
		if (fieldType != 9)
			jrf.setDisplayName(fName);
		int x = dfi.getX();
		int y = dfi.getY();
		int width = dfi.getWidth();
		int height = dfi.getHeight();

		// Only an exact zero is replaced by the caller's default; a negative size is kept as
		// given.
		if (width == 0)
			width = iDefaultWidth;
		if (height == 0)
			height = iDefaultHeight;

		// Position and horizontal alignment get enum values 2 and 0 before the property map is
		// applied, so any matching entry in the map wins.
		setEnumValue(jrf.position, 2);
		setEnumValue(jrf.HAlignment, 0);
		setUnitNumber(jrf.x, x);
		setUnitNumber(jrf.y, y);
		setUnitNumber(jrf.width, width);
		setUnitNumber(jrf.height, height);
		Map properties = dfi.getProperties();
		// Marks tell setPropertiesFromMap which values are names of linked objects, to be relinked
		// rather than set as literals.
		setPropertiesFromMap(jrf, properties, dfi.getMarks());

		// A summary with a non-blank break field gets gotoDetail; a null or blank break field
		// leaves it unset.
		if(dfi.isSummary() && dfi.getBreakFieldName() != null && dfi.getBreakFieldName().trim().length() != 0)
		{
			jrf.gotoDetail.set(true);
		}
		return jrf;
	}

	/**
	 * Gathers the unit strings of the object's properties.
	 *
	 * @param jro A instance of JetRptObject
	 */
	private Hashtable propertiesOf(JetRptObject jro)
	{
		Map property = jro.getProperties();
		// Only JetProperty values are kept, each as its unit string; entries whose unit string is
		// null are dropped, so the result may have fewer keys than the object's map. A null
		// property map gives an empty table.
		Hashtable properties = new Hashtable();
		if (property != null)
		{
			for (Iterator it = property.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry me = (Map.Entry)it.next();
				String key = (String)me.getKey();
				Object ooo = me.getValue();
				String val = null;
				if (ooo instanceof JetProperty)
				{
					JetProperty jp = (JetProperty)ooo;
					val = jp.toUnitString();
				}
				else
					continue;
				if (val != null)
					properties.put(key, val);
			}
		}

		return properties;
	}

	/**
	 * Set properties to JetRptObject from a map.
	 *
	 * @param jro A instance of JetRptObject
	 */
	@Override
	public void setPropertiesFromMap(JetRptObject jro, Map property, Map mark)
	{
		// apply user-defined properties
		if (property != null)
		{
			// Values may be JetProperty, copied through their unit string, or plain strings;
			// values of any other type are skipped.
			for (Iterator it = property.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry me = (Map.Entry)it.next();
				String key = (String)me.getKey();
				Object ooo = me.getValue();
				String val = null;
				if (ooo instanceof JetProperty)
				{
					JetProperty jp = (JetProperty)ooo;
					val = jp.toUnitString();
				}
				else if (ooo instanceof String)
				{
					val = (String)ooo;
				}
				else
					continue;

				// Keys with no matching property are ignored, as are columnable and reference
				// properties and the key refMode, none of which this method ever sets.
				JetProperty p = jro.nameToProperty(key);
				if (p != null
					&& !((p instanceof JetColumnable)
						|| (p instanceof JetReference)
						|| key.equals("refMode")))
				{
					// When the mark for a key is Boolean true, the value is the name of another
					// object and is linked with setChangeByObject; a false or missing mark, or no
					// mark map at all, sets the value as a literal through setValue.
					if(mark!=null)
					{
						Boolean bChanged = (Boolean)mark.get(key);
						if(bChanged!=null && bChanged.booleanValue())
							p.setChangeByObject(val);
						else
							setValue(p, val);
					}
					else
						setValue(p, val);
				}
			}
		}
	}

	/**
	 * Builds a group panel from a GroupInfo, recursing into child groups so a nested info tree
	 * becomes nested panels. Type 1 takes sorts and advance options, type 2 takes specified-group
	 * options, and any other type takes a group order and advance options. Headers, body children,
	 * footers, label suffixes, the optional name field and group filters follow in that order.
	 */
	@Override
	public JetRptGroupPanel createGroupPanel(GroupInfo gi, DataSet ds)
	{
		String gf = gi.getGroupFieldName();
		// newGroupPanel gives an empty panel with no default header or footer, unlike
		// createGroupPanel(boolean), so only the info's own bands appear.
		JetRptGroupPanel jgp = newGroupPanel(gi.isParallel());

		Map properties = gi.getProperties();
		setPropertiesFromMap(jgp, properties, null);

		jgp.setSpecialFunction(gi.getSpecialFunction());

		if (gi.getGroupType() == 1)
		{
			Vector vSort = gi.getSortInfos();
			// As for the section object, each sort adds one aligned entry to sortBy, sortOrder and
			// branch.
			int nSort = vSort == null ? 0 : vSort.size();
			if(nSort>0)
			{
				for (int ii1 = 0; ii1 < vSort.size(); ii1++)
				{
					SortInfo sort = (SortInfo)vSort.get(ii1);
					addToVector(jgp.sortBy, sort.getFieldName());
					String strSort = GroupConstant.getStringForOrder(sort.getSortType());
					addToVector(jgp.sortOrder, strSort);
					String strBranch = sort.getBranch();
					addToVector(jgp.branch, strBranch);
				}
			}
			
			AdvanceOption oao = gi.getAdvOption();
			applyAdvanceOption(jgp, oao);
		}
		else if(gi.getGroupType()==2)
		{
			SpecifieldOption so = gi.getSpecOption();
			// applySpecifieldOption may itself write groupType 2 when it stores any descriptor.
			applySpecifieldOption(jgp, so);
		}
		else
		{
			String strGroupOrder = GroupConstant.getStringForOrder(gi.getSortType());
			setValue(jgp.groupOrder, strGroupOrder);
			setValue(jgp.groupType, "0");
			AdvanceOption oao = gi.getAdvOption();
			applyAdvanceOption(jgp, oao);
		}

		Vector vHeaderInfo = gi.getHeaderInfos();
		// The header, child and footer lists must all be non-null; each is read without a check.
		int nHeader = vHeaderInfo.size();
		for (int ii1 = 0; ii1 < nHeader; ii1++)
		{
			HeaderInfo hi = (HeaderInfo)vHeaderInfo.get(ii1);
			// Each header gets its properties and size before its fields, since field defaults
			// read the header's current width and height.
			JetRptGroupHeaderPanel jghp = new JetRptGroupHeaderPanel();
			jghp.setEditable();
			properties = hi.getProperties();
			setPropertiesFromMap(jghp, properties, null);
			int w = hi.getWidth();
			setUnitNumber(jghp.width, w);
			int h = hi.getHeight();
			setUnitNumber(jghp.height, h);
			Vector vDisplayInfo = hi.getDisplayInfos();
			if (vDisplayInfo != null && vDisplayInfo.size() != 0)
			{
				maxRightEdge(jghp.getChildren());
				for (int ii2 = 0; ii2 < vDisplayInfo.size(); ii2++)
				{
					DisplayFieldInfo dfinfo = (DisplayFieldInfo)vDisplayInfo.get(ii2);
					JetRptField jf = createDisplayField(
							dfinfo,
							6000 < jghp.width.getUnit() ? 6000 : jghp.width.getUnit(),
							1037 < jghp.height.getUnit() ? 1037 : jghp.height.getUnit());
					// Summaries in group headers and footers always get gotoDetail, whatever their
					// break field, on top of anything createDisplayField set.
					if (dfinfo.isSummary())
					{
						jf.gotoDetail.set(true);
					}
					basicComponentLogic.add(jghp, jf);
				}
			}
			// Position -1 places the header after existing group headers and before the body.
			addGroupHeader(jgp, jghp, -1);
		}

		Vector vGroupGroup = gi.getChildren();
		// Children are built in order and appended to the body; a child GroupInfo recurses with
		// the same data set.
		int nGroup = vGroupGroup.size();
		for (int ii1 = 0; ii1 < nGroup; ii1++)
		{
			Object oo = vGroupGroup.get(ii1);
			if (oo instanceof GroupInfo)
			{
				GroupInfo childGroup = (GroupInfo)oo;
				JetRptGroupPanel cgp = createGroupPanel(childGroup, ds);
				addGroupPanel(jgp, cgp, -1);
			}
			else if (oo instanceof DetailInfo)
			{
				DetailInfo di = (DetailInfo)oo;
				JetRptDetailPanel jdp = createDetailPanel(di);
				addDetailPanel(jgp, jdp, -1);
			}
		}

		Vector vFooterInfo = gi.getFooterInfos();
		int nFooter = vFooterInfo.size();
		for (int ii1 = 0; ii1 < nFooter; ii1++)
		{
			FooterInfo fi = (FooterInfo)vFooterInfo.get(ii1);
			JetRptGroupFooterPanel jgfp = new JetRptGroupFooterPanel();
			jgfp.setEditable();
			properties = fi.getProperties();
			setPropertiesFromMap(jgfp, properties, null);
			int h = fi.getHeight();
			setUnitNumber(jgfp.height, h);
			int w = fi.getWidth();
			setUnitNumber(jgfp.width, w);
			Vector vDisplayInfo = fi.getDisplayInfos();
			if (vDisplayInfo != null && vDisplayInfo.size() != 0)
			{
				for (int ii2 = 0; ii2 < vDisplayInfo.size(); ii2++)
				{
					DisplayFieldInfo dfinfo = (DisplayFieldInfo)vDisplayInfo.get(ii2);
					JetRptField jf = createDisplayField(
							dfinfo,
							6000 < jgfp.width.getUnit() ? 6000 : jgfp.width.getUnit(),
							1037 < jgfp.height.getUnit() ? 1037 : jgfp.height.getUnit());
					if (dfinfo.isSummary())
					{
						jf.gotoDetail.set(true);
					}

					basicComponentLogic.add(jgfp, jf);
				}
			}
			addGroupFooter(jgp, jgfp, -1);
		}

		// Runs once headers and footers exist, because it appends the group name to the label of
		// each header and footer it finds among the panel's children.
		appendGroupNameToLabels(jgp, gf, gi.getBLName());

		// The name field is rebuilt from getGroupFieldInfo, which getGroupInfo fills by taking
		// that field out of the header and footer lists, so it is built here once rather than
		// again with the header's other fields.
		if(gi.doseCreateWithGroupName())
		{
			String fieldName = "";
			try
			{
				// If the presentation name is not supported the failure is only traced and the
				// field is created with an empty name.
				fieldName = JetRptSystemField.getPresentationName(9);
			}
			catch (JRUnSupportedSpecialTypeException e)
			{
				JRLog.trace(2, e);
			}
			JetRptSystemField jrf = (JetRptSystemField)simpleComponentLogic.createSimpleField(fieldName, 37);
			jrf.position.set(EnumerationConstant.FLOW_POSITION[2]);
			jrf.x.setUnitValue(gi.getGroupFieldInfo().getX());
			jrf.y.setUnitValue(gi.getGroupFieldInfo().getY());
			jrf.width.setUnitValue(gi.getGroupFieldInfo().getWidth());
			jrf.height.setUnitValue(gi.getGroupFieldInfo().getHeight());
			properties = gi.getGroupFieldInfo().getProperties();
			Map marks = gi.getGroupFieldInfo().getMarks();
			setPropertiesFromMap(jrf, properties, marks);
			// An info with no headers leaves the panel without one, so a header is created and
			// inserted at index 0 to hold the field.
			JetRptGroupHeaderPanel jgh = jgp.getHeader();
			if(jgh==null)
			{
				jgh = new JetRptGroupHeaderPanel();
				jgh.setEditable();
				basicComponentLogic.add(jgp, jgh, 0);
			}
			basicComponentLogic.add(jgh, jrf);
			// Styling runs after the field is attached, because findGroupSystemField searches the
			// panel's header and footer children.
			setSystemFieldStyle(jgp, ds);
		}

		Vector vGroupFilterInfos = gi.getGroupFilterInfos();
		int nFilter = vGroupFilterInfos.size();
		for (int ii1 = 0; ii1 < nFilter; ii1++)
		{
			FilterInfo fi = (FilterInfo)vGroupFilterInfos.get(ii1);
			JetRptGroupFilter jgf = createGroupFilter(fi);
			basicComponentLogic.add(jgp, jgf);
		}

		// Overrides any groupType written above, including the 0 for plain groups and the 2 from
		// applySpecifieldOption, so the panel's final type is always the info's type.
		setValue(jgp.groupType, gi.getGroupType() + "");
		return jgp;
	}

	/**
	 * A null table means styling comes from the data set rather than from a given property set.
	 */
	@Override
	public void setSystemFieldStyle(JetRptGroupPanel group,DataSet dataSet)
	{
		applySystemFieldStyle(group,dataSet,null);
	}

	/**
	 * Finds the group name field and restyles it. With no data set it only gets the fixed bold,
	 * left style. When blColumnName is set the group is resolved through its business element: a
	 * node that is not a DataElementInfo stops styling entirely, and a MeasureInfo also supplies
	 * its aggregation for the default format.
	 */
	private void applySystemFieldStyle(JetRptGroupPanel group,DataSet dataSet,Hashtable ht)
	{
		// locate system field
		JetRptField jrf = findGroupSystemField(group);
		if(dataSet==null)
		{
			// jrf may be null here; styleSystemField ignores null.
			styleSystemField((JetRptSystemField)jrf);
			return;
		}
		// reset systemfield
		if(jrf!=null)
		{
			String blColumnName = group.blColumnName.get();
			String resourceName =  group.groupBy.get();
			String aggregation = null;
			// blColumnName determine if lazy group is not
			if(blColumnName!=null && blColumnName.trim().length()!=0)
			{
				BLNode node = ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, blColumnName);
				if( !(node instanceof DataElementInfo) )
					return;

				resourceName = ((DataElementInfo)node).getRefMappingName();
				if(node instanceof MeasureInfo)
				{
					MeasureInfo measure = (MeasureInfo) node;
					aggregation = measure.getAggFunction();
				}
			}
			applyFieldStyle(jrf, dataSet, resourceName, aggregation,ht);
		}
	}

	/**
	 * With a property table, those properties are applied and the data set's default format is
	 * used only when the table has no non-blank format entry. Without a table, the data set's
	 * field style and default format are applied, replacing the field's old format. System fields
	 * get the bold, left style last, so it overrides both sources.
	 */
	private void applyFieldStyle(JetRptField jrf,DataSet dataSet, String resourceName,String aggregation,Hashtable ht)
	{
		if(jrf==null)
			return;

		if(ht!=null)
		{
			setPropertiesFromMap(jrf,ht,null);
			String strFormat = (String)ht.get(jrf.format.getName());
			if( strFormat==null || strFormat.trim().length()==0 )
			{
				jrf.format.set(ObjectLogicFactory.getDataSetLogic().getDefaultFormat(dataSet,resourceName,aggregation));
			}
		}
		else
		{
			if(dataSet!=null)
			{
				ObjectLogicFactory.getDataSetLogic().setFieldStyle(dataSet, resourceName, jrf);
				// reset format to newest resource's format if existed
				jrf.format.set(ObjectLogicFactory.getDataSetLogic().getDefaultFormat(dataSet,resourceName,aggregation));
			}
		}

		if(jrf instanceof JetRptSystemField)
		{
			styleSystemField((JetRptSystemField)jrf);
		}
	}

	/**
	 * Applies bold and horizontal alignment 0; a null field is ignored.
	 */
	private void styleSystemField(JetRptSystemField sfield)
	{
		if(sfield!=null)
		{
			// make the style of systemfield
			sfield.bold.set(true);
			sfield.HAlignment.set(new Integer(0));
		}
	}

	/**
	 * Searches only the direct header and footer children of the group, in child order, and
	 * returns the first system field of type 9; nested groups and details are not searched, and
	 * null means none was found.
	 */
	private JetRptField findGroupSystemField(JetRptGroupPanel group)
	{
		Vector vChildren = group.getChildren();
		JetRptSystemField jrf = null;
		for(int ii=0;ii<vChildren.size();ii++)
		{
			// for Header Footer
			Object o = vChildren.get(ii);
			if(o instanceof JetRptGroupHeaderPanel || o instanceof JetRptGroupFooterPanel)
			{
				Vector vChild = ((JetContainable)o).getChildren();
				for(int jj=0;jj<vChild.size();jj++)
				{
					Object srcobj = vChild.get(jj);
					if( srcobj instanceof JetRptSystemField )
					{
						// the group name system field
						if( ((JetRptSystemField)srcobj).fieldType.intValue() == 9 )
						{
							jrf = (JetRptSystemField)srcobj;
							break;
						}
					}
				}
				if(jrf!=null)
				{
					return jrf;
				}
			}
		}

		return jrf;
	}

	/**
	 * Returns the largest x plus width among template children, or 0 when there are none; children
	 * at x 0 width 2000 and x 3000 width 1500 give 4500.
	 */
	private int maxRightEdge(Vector vChildren)
	{
		int right = 0;
		for(int ii=0;ii<vChildren.size();ii++)
		{
			Object o = vChildren.elementAt(ii);
			if(o instanceof JRObjectTemplate)
			{
				int r = ((JRObjectTemplate)o).x.getUnit()+((JRObjectTemplate)o).width.getUnit();
				if(r>right)
					right = r;
			}
		}
		return right;
	}

	/**
	 * Sets the group-by column and business name of the group panel and
	 * appends the group name to its header and footer labels.
	 *
	 * @param jgp A instance of JetRptGroupPanel
	 * @param gf  Name of group-by column
	 */
	private void appendGroupNameToLabels(JetRptGroupPanel jgp, String gf, String strBLName)
	{
		setValue(jgp.groupBy, gf);
		setValue(jgp.blColumnName, strBLName);
		// A non-empty business name is preferred over the column name for the suffix, so a group
		// bound to a column with business name Region gets "(Region)" appended to its labels.
		String strCalcField = null;
		if(strBLName!=null && !strBLName.equals(""))
			strCalcField = strBLName;
		else
			strCalcField = gf;

		Vector vJgh = jgp.getChildren();
		int nSize = vJgh.size();
		// Only header and footer panels get the suffix; body children are left alone.
		while (nSize-- > 0)
		{
			Object oo = vJgh.get(nSize);
			if (oo instanceof JetRptHeaderPanel)
			{
				setValue(
						((JetRptHeaderPanel)oo).label,
						((JetRptHeaderPanel)oo).label + "(" + strCalcField + ")");
			}
			else if (oo instanceof JetRptFooterPanel)
			{
				setValue(
						((JetRptFooterPanel)oo).label,
						((JetRptFooterPanel)oo).label + "(" + strCalcField + ")");
			}
		}
	}

	private JetRptGroupFilter createGroupFilter(FilterInfo fi)
	{
		boolean not = fi.isNot();
		String field = fi.getFieldName1();
		String exp1 = fi.getFieldName2();
		String oper = fi.getFunction();
		String mor = fi.getMore();
		String exp2 = fi.getOperator();
		String func = fi.getValue();

		// Every property is written through setValue as text, so the negation flag is stored as
		// "true" or "false".
		JetRptGroupFilter jgf = new JetRptGroupFilter();
		jgf.setEditable();
		setValue(jgf.not, not + "");
		setValue(jgf.dbField, field);
		setValue(jgf.exp1, exp1);
		setValue(jgf.oper, exp2);
		setValue(jgf.exp2, func);
		setValue(jgf.func, oper);
		setValue(jgf.more, mor);
		return jgf;
	}

	/**
	 * Group version of applySelectOptions that also copies the others name and the keep-others
	 * flag; null options leave the panel untouched.
	 */
	private void applyAdvanceOption(JetRptGroupPanel jgp, AdvanceOption oao)
	{
		if(oao==null)
			return;

		setValue(jgp.othersName, oao.getOtherName());
		setValue(jgp.keepOthers, oao.isKeepOthers()+"");
		setValue(jgp.selectType, oao.getSelectType()+"");
		if(jgp.selectType.intValue()==3)
		{
			setValue(jgp.selectStartPosition, oao.getSelectStartPosition()+"");
		}

		String strSelectN = oao.getParameterNameForSelectN();
		if(strSelectN!=null)
		{
			jgp.selectN.setChangeByObject(strSelectN);
		}
		else
		{
			int iSelectN = oao.getSelectN();
			setValue(jgp.selectN, iSelectN+"");
		}
	}

	/**
	 * Keeps only descriptors whose operator has a presentation name and that have at least one
	 * operand. Survivors are flattened into four parallel vectors: one name, operator name and
	 * operand count per descriptor, and all operands appended to a single shared list. Descriptors
	 * with 2 and 1 operands give specOpNum "2","1" and three entries in specOprands.
	 */
	private void applySpecifieldOption(JetRptGroupPanel jgp, SpecifieldOption so)
	{
		if(so==null)
			return;

		String strOtherName = so.getOtherName();
		// A null others name keeps whatever name the panel already had.
		if(strOtherName!=null)
		{
			setValue(jgp.othersName, strOtherName);
		}
		setValue(jgp.keepOthers, so.isKeepOthers()+"");

		Vector vSpecDesc = so.getSpecifieldDescs();
		Vector vTmp = new Vector();
		int nSpecN = vSpecDesc==null? 0:vSpecDesc.size();
		for(int ii=0;ii<nSpecN;ii++)
		{
			SpecifieldDesc sd = (SpecifieldDesc)vSpecDesc.get(ii);
			String oper = RangGroupBreaker.getPresentationName(sd.getOperator());
			// getOperands must not be null; an empty operand list excludes the descriptor.
			int nOperand = sd.getOperands().size();
			if(oper==null || nOperand<=0)
				continue;
			vTmp.add(sd);
		}

		if(vTmp.size()>0)
		{
			// The four vectors are cleared only when something will be written, so with no valid
			// descriptor the panel's old spec settings and groupType stay as they were.
			jgp.specNames.clear();
			jgp.specOperators.clear();
			jgp.specOpNum.clear();
			jgp.specOprands.clear();
			for(int ii=0;ii<vTmp.size();ii++)
			{
				SpecifieldDesc sd = (SpecifieldDesc)vTmp.get(ii);
				String oper = RangGroupBreaker.getPresentationName(sd.getOperator());
				Vector vOperands = sd.getOperands();
				int nOperand = vOperands.size();

				addToVector(jgp.specNames, sd.getGroupName());
				addToVector(jgp.specOperators, oper);
				addToVector(jgp.specOpNum, nOperand+"");
				for(int jj=0;jj<nOperand;jj++)
				{
					addToVector(jgp.specOprands, vOperands.get(jj).toString());
				}
			}
			// Marks the group as specified-type only after at least one descriptor was stored.
			setValue(jgp.groupType, "2");
		}
	}

	/**
	 * Section footer counterpart of createPageFooter, with the same size-before-fields order and
	 * 6000 by 1037 caps.
	 */
	private JetRptSectionFooter createSectionFooter(FooterInfo fi)
	{
		JetRptSectionFooter jsf = new JetRptSectionFooter();
		jsf.setEditable();
		Map properties = fi.getProperties();
		setPropertiesFromMap(jsf, properties, null);
		setUnitNumber(jsf.width, fi.getWidth());
		setUnitNumber(jsf.height, fi.getHeight());

		Vector vDisplayInfo = fi.getDisplayInfos();
		// establish fields
		if (vDisplayInfo != null && vDisplayInfo.size() != 0)
		{
			for (int ii1 = 0; ii1 < vDisplayInfo.size(); ii1++)
			{
				DisplayFieldInfo dfinfo = (DisplayFieldInfo)vDisplayInfo.get(ii1);
				JetRptField jf = createDisplayField(
						dfinfo,
						6000 < jsf.width.getUnit() ? 6000 : jsf.width.getUnit(),
						1037 < jsf.height.getUnit() ? 1037 : jsf.height.getUnit());
				basicComponentLogic.add(jsf, jf);
			}
		}

		return jsf;
	}

	/**
	 * Section header counterpart of createPageHeader, with the same size-before-fields order and
	 * 6000 by 1037 caps.
	 */
	private JetRptSectionHeader createSectionHeader(HeaderInfo hi)
	{
		JetRptSectionHeader jsh = new JetRptSectionHeader();
		jsh.setEditable();
		Map properties = hi.getProperties();
		setPropertiesFromMap(jsh, properties, null);
		setUnitNumber(jsh.width, hi.getWidth());
		setUnitNumber(jsh.height, hi.getHeight());

		Vector vDisplayInfo = hi.getDisplayInfos();
		if (vDisplayInfo != null && vDisplayInfo.size() != 0)
		{
			for (int ii1 = 0; ii1 < vDisplayInfo.size(); ii1++)
			{
				DisplayFieldInfo dfinfo = (DisplayFieldInfo)vDisplayInfo.get(ii1);
				JetRptField jf = createDisplayField(
						dfinfo,
						6000 < jsh.width.getUnit() ? 6000 : jsh.width.getUnit(),
						1037 < jsh.height.getUnit() ? 1037 : jsh.height.getUnit());

				basicComponentLogic.add(jsh, jf);
			}
		}
		return jsh;
	}

	//
	// Panels
	//
	@Override
	public JetRptSectionObject removeSectionObject(JetRptObject jro)
	{
		JetRptSectionObject jso = getSectionObject(jro);
		if (jso != null)
			return (JetRptSectionObject)basicComponentLogic.remove(jso);

		return null;
	}

	@Override
	public JetRptSectionObject addGroupPanel(
			JetRptSectionObject jro,
			JetRptGroupPanel jgp,
			int pos)
	{
		return addGroupPanel(jro, jgp, pos, true);
	}

	/**
	 * Inserts into the page panel's body: a negative pos appends just before the first trailing
	 * footer, and any other pos is clamped between the header run and that footer. With 1 page
	 * header, 2 body panels and 1 page footer the range is 1 to 3, so pos 0 becomes 1 and pos 10
	 * becomes 3.
	 */
	@Override
	public JetRptSectionObject addGroupPanel(JetRptSectionObject jro, JetRptGroupPanel jgp, int pos, boolean isCmd)
	{
		JetRptSectionPagePanel jsfp = jro.getPage();
		int[] portion = getHeaderFooterPostion(jsfp);
		basicComponentLogic.add(jsfp, jgp, getAvailabelBodyPos(portion, pos), isCmd);

		return jro;
	}

	/**
	 * Two modes chosen by type. For types other than 99 and 97, ng is appended to jp's body and
	 * jp's other groups and details move into ng, so ng wraps jp's former content. For 99 or 97,
	 * ng takes jp's place in jp's parent and jp moves inside ng, so ng wraps jp from outside.
	 */
	@Override
	public JetRptSectionObject insertGroupPanel(
			JetRptGroupPanel jp,
			JetRptGroupPanel ng,
			int type)
	{
		if (type != 99 && type != 97)
		{
			addGroupPanel(jp, ng, -1);

			Vector vect = jp.getChildren();
			int nSize = vect.size();
			// Iterating from the end and inserting each moved child at the start of ng's body
			// keeps the original order, and removing from the back keeps the remaining indexes
			// valid.
			while (nSize-- > 0)
			{
				JetRptObject jro = (JetRptObject)vect.get(nSize);
				// ng itself and jp's own bands stay where they are.
				if (jro == ng
						|| jro instanceof JetRptGroupFooterPanel
						|| jro instanceof JetRptGroupHeaderPanel)
				{
					continue;
				}
				else if (jro instanceof JetRptGroupPanel)
				{
					addGroupPanel(ng, (JetRptGroupPanel)basicComponentLogic.remove(jro), 0, false);
				}
				else if (jro instanceof JetRptDetailPanel)
				{
					addDetailPanel(ng, (JetRptDetailPanel)basicComponentLogic.remove(jro), 0, false);
				}
			}
		}
		else
		{
			JetContainable con = jp.getParent();
			// The index is read before ng is added, so ng goes exactly where jp was and jp shifts
			// one place right before it is moved.
			int pos = con.getChildren().indexOf(jp);
			basicComponentLogic.add(con, ng, pos);
			// -1 places jp at the end of ng's body.
			addGroupPanel(ng, (JetRptGroupPanel)basicComponentLogic.remove(jp), -1, false);
		}

		// The section lookup goes through jp, which is inside ng in either mode.
		return getSectionObject(jp);
	}

	@Override
	public JetRptSectionObject removeGroupPanel(JetRptGroupPanel jgp, boolean subReport)
	{
		// Returns null and changes nothing when jgp is not inside a section object.
		JetRptSectionObject jso = getSectionObject(jgp);
		if (jso == null)
		{
			return null;
		}

		// Without subReport the group's body children are first lifted into its parent in its
		// place by unwrapGroupPanel; with subReport the group is removed together with its
		// content.
		if (!subReport)
		{
			unwrapGroupPanel(jgp);
		}
		else
		{
			basicComponentLogic.remove(jgp);
		}
		basicComponentLogic.remove(jgp);

		return jso;
	}

	/**
	 * Computes indent changes for the section's group panels without applying them; the result
	 * maps properties, each panel's IndentX and its name field's X or Y, to the new value as text.
	 * Each step's indent and placed flag feed the next panel, so indents accumulate down the group
	 * list. Panels and GroupInfos are paired by index, so soi must list at least as many groups as
	 * the section has.
	 */
	@Override
	public Hashtable getIndentSize(JetRptSectionObject jro, SectionObjectInfo soi)
	{
		Hashtable h = new Hashtable();

		if (jro.horizontal.get())
		{
			int height = jro.height.getUnit();
			Vector vGroupPanelInst = jro.getGroupPanels();

			Vector vGroupInf = soi.getGroupInfos();
			IndentInfo last = new IndentInfo();
			for (int ii1 = 0; ii1 < vGroupPanelInst.size(); ii1++)
			{
				JetRptGroupPanel jrg = (JetRptGroupPanel)vGroupPanelInst.get(ii1);
				GroupInfo gi = (GroupInfo)vGroupInf.get(ii1);
				// A group that does not indent its name uses a step of 1037 here, and 6000 in the
				// vertical branch, instead of its indent size.
				int indentFoot = gi.getIndentSize();
				if (!gi.isIndentGroupName())
				{
					indentFoot = 1037;
				}

				last = computeFooterIndent(jrg, last.indent, indentFoot, last.placed, height, h);
			}
		}
		else
		{
			int width = jro.width.getUnit();
			Vector vGroupPanelInsts = jro.getGroupPanels();
			Vector vGroupInfs = soi.getGroupInfos();
			IndentInfo last = new IndentInfo();
			for (int ii1 = 0; ii1 < vGroupPanelInsts.size(); ii1++)
			{
				JetRptGroupPanel jrg = (JetRptGroupPanel)vGroupPanelInsts.get(ii1);
				GroupInfo gi = (GroupInfo)vGroupInfs.get(ii1);
				int indentFoot = gi.getIndentSize();
				if (!gi.isIndentGroupName())
				{
					indentFoot = 6000;
				}
				last = computeHeaderIndent(
						jrg,
						last.indent,
						indentFoot,
						last.placed,
						width,
						h);
			}
		}

		return h;
	}

	/**
	 * Same walk without per-group infos: vertical sections use trailSize as every panel's step,
	 * while horizontal sections pass 0, so only clamping to the section height can change indents
	 * there.
	 */
	@Override
	public Hashtable getIndentSize(JetRptSectionObject jro, int trailSize)
	{
		Hashtable h = new Hashtable();

		if (jro.horizontal.get())
		{
			int height = jro.height.getUnit();
			Vector vGroupPanelInst = jro.getGroupPanels();

			IndentInfo last = new IndentInfo();
			for (int ii1 = 0; ii1 < vGroupPanelInst.size(); ii1++)
			{
				JetRptGroupPanel jrg = (JetRptGroupPanel)vGroupPanelInst.get(ii1);
				last = computeFooterIndent(jrg, last.indent, 0, last.placed, height, h);
			}
		}
		else
		{
			int width = jro.width.getUnit();
			Vector vGroupPanelInst = jro.getGroupPanels();
			IndentInfo last = new IndentInfo();
			for (int ii1 = 0; ii1 < vGroupPanelInst.size(); ii1++)
			{
				JetRptGroupPanel jrg = (JetRptGroupPanel)vGroupPanelInst.get(ii1);
				last = computeHeaderIndent(
						jrg,
						last.indent,
						trailSize,
						last.placed,
						width,
						h);
			}
		}
		return h;
	}

	/**
	 * {number of header panels leading the children of the container, index of the first of the
	 * footer panels ending them}.
	 */
	private int[] getHeaderFooterPostion(JetContainable container)
	{
		Vector children = container.getChildren();
		int n = children.size();
		// Counts only the unbroken run of header panels at the start and footer panels at the end;
		// children header, header, group, footer give {2, 3}. The footer scan stops at the header
		// boundary, so a container of only headers gives {n, n}.
		int headers = 0;
		while (headers < n && children.get(headers) instanceof JetRptHeaderPanel)
			headers++;
		int footers = n;
		while (footers > headers && children.get(footers - 1) instanceof JetRptFooterPanel)
			footers--;
		return new int[] {headers, footers};
	}

	/**
	 * The position limited to the body between the headers and the footers.
	 */
	private int getAvailabelBodyPos(int[] portion, int pos)
	{
		// Negative means append at the end of the body, which is the first footer index; otherwise
		// the position is clamped into [headers, first footer]. With {2, 3}, pos -1 gives 3, pos 0
		// gives 2 and pos 7 gives 3.
		if (pos < 0)
			return portion[1];
		return Math.max(portion[0], Math.min(pos, portion[1]));
	}

	/**
	 * Adds the header at the position among the headers leading the container's children.
	 */
	private void addHeader(JetContainable container, JetRptHeaderPanel header, int pos)
	{
		// Positions count among the leading headers only: negative appends after the last header
		// and others are clamped to 0 through the header count, so a header never lands in the
		// body.
		int[] portion = getHeaderFooterPostion(container);
		if (pos < 0)
			pos = portion[0];
		basicComponentLogic.add(container, header, Math.max(0, Math.min(pos, portion[0])));
	}

	/**
	 * Adds the footer at the position among the footers ending the container's children.
	 */
	private void addFooter(JetContainable container, JetRptFooterPanel footer, int pos)
	{
		int[] portion = getHeaderFooterPostion(container);
		// count is the number of trailing footers and pos is relative to the first of them,
		// negative meaning after the last. With 5 children ending in 2 footers, pos 1 inserts at
		// index 4 and pos -1 at index 5.
		int count = container.getChildren().size() - portion[1];
		if (pos < 0)
			pos = count;
		basicComponentLogic.add(container, footer, portion[1] + Math.max(0, Math.min(pos, count)));
	}

	/**
	 * State carried from one panel to the next in the indent walk: indent is the running offset,
	 * and placed records that a name field had to be pulled back to fit, after which indents stop
	 * growing.
	 */
	private class IndentInfo
	{
		private int indent = 0;
		private boolean placed = false;
	}


	/**
	 * Handles one panel of a vertical section. A negative trailSize passes the state through. Only
	 * when the panel's IndentX equals its name field's x is the field moved: if indent plus field
	 * width passes the section width, indent becomes width minus field width, not below 0, and
	 * placed is set. With width 8000, field width 3000 and last 6000, indent becomes 5000. A
	 * changed value is recorded for the field's X and the panel's IndentX.
	 */
	private IndentInfo computeHeaderIndent(
			JetRptGroupPanel jro,
			int last,
			int trailSize,
			boolean placed,
			int width,
			Hashtable ht)
	{

		if(trailSize<0)
		{
			IndentInfo indentInfo = new IndentInfo();
			indentInfo.indent = last;
			indentInfo.placed = placed;
			return indentInfo;
		}
		JetRptSystemField jrf = (JetRptSystemField)findGroupSystemField(jro);
		int fieldx = -1;
		// Without a name field, fieldx stays -1 and the width defaults to 6000.
		int fieldw = 6000;

		if(jrf!=null)
		{
			fieldx = jrf.x.getUnit();
			fieldw = jrf.width.getUnit();
		}

		int indent = last;
		if(jro.getIndentX() == fieldx)
		{
			// avoid large then section-width
			if(!placed && indent+fieldw>width)
			{
				indent = width - fieldw;
				if(indent<0)
				{
					indent = 0;
				}
				placed = true;
			}

			if(indent!=fieldx)
			{
				if(jrf!=null)
					ht.put(jrf.nameToProperty("X"), String.valueOf(indent));
				ht.put(jro.nameToProperty("IndentX"), String.valueOf(indent));
			}
		}

		if(!placed)
			indent += trailSize;
		IndentInfo indentInfo = new IndentInfo();
		indentInfo.indent = indent;
		indentInfo.placed = placed;

		return indentInfo;
	}

	/**
	 * Horizontal counterpart of computeHeaderIndent: the panel's IndentX is compared with the
	 * field's y, the field height defaults to 1037, indents are clamped to the section height, and
	 * the field's Y is recorded instead of X.
	 */
	private IndentInfo computeFooterIndent(
			JetRptGroupPanel jro,
			int last,
			int currentIndent,
			boolean placed,
			int height,
			Hashtable ht)
	{
		if(currentIndent<0)
		{
			IndentInfo indentInfo = new IndentInfo();
			indentInfo.indent = last;
			indentInfo.placed = placed;
			return indentInfo;
		}

		JetRptSystemField jrf = (JetRptSystemField)findGroupSystemField(jro);
		int fieldy = -1;
		int fieldh = 1037;

		if(jrf!=null)
		{
			fieldy = jrf.y.getUnit();
			fieldh = jrf.height.getUnit();
		}

		int indent = last;
		if(jro.getIndentX() == fieldy)
		{
			// avoid outside
			if(!placed && indent+fieldh>height)
			{
				indent = height - fieldh;
				if(indent<0)
				{
					indent = 0;
				}
				placed = true;
			}

			if(indent!=fieldy)
			{
				if(jrf!=null)
					ht.put(jrf.nameToProperty("Y"), String.valueOf(indent));
				ht.put(jro.nameToProperty("IndentX"), String.valueOf(indent));
			}
		}

		if(!placed)
		indent += currentIndent;
		IndentInfo indentInfo = new IndentInfo();
		indentInfo.indent = indent;
		indentInfo.placed = placed;

		return indentInfo;
	}


	/**
	 * Moves jp's groups and details into jp's parent at jp's index, then removes jp, now holding
	 * only its bands and any filters, and returns it. Children are taken last to first and each is
	 * inserted at jp's old index, so they keep their original order ahead of jp.
	 */
	private JetRptGroupPanel unwrapGroupPanel(JetRptGroupPanel jp)
	{
		JetContainable con = jp.getParent();
		int pos = con.getChildren().indexOf(jp);
		Vector vec = jp.getChildren();
		int nSize = vec.size();
		while (nSize-- > 0)
		{
			JetRptObject jro = (JetRptObject)vec.get(nSize);
			if (jro instanceof JetRptGroupPanel
					|| jro instanceof JetRptDetailPanel)
			{
				basicComponentLogic.add(con, basicComponentLogic.remove(jro), pos, false);
			}
		}
		return (JetRptGroupPanel)basicComponentLogic.remove(jp);
	}

	@Override
	public JetRptSectionObject addDetailPanel(
			JetRptGroupPanel jgp,
			JetRptDetailPanel jdp,
			int pos)
	{
		return addDetailPanel(jgp, jdp, pos, true);
	}

	/**
	 * Same body clamping as the section version, applied to the group's own headers and footers;
	 * returns the enclosing section object.
	 */
	@Override
	public JetRptSectionObject addDetailPanel(
			JetRptGroupPanel jgp,
			JetRptDetailPanel jdp,
			int pos, boolean isCmd)
	{
		int[] portion = getHeaderFooterPostion(jgp);
		basicComponentLogic.add(jgp, jdp, getAvailabelBodyPos(portion, pos), isCmd);

		return getSectionObject(jgp);
	}

	/**
	 * Removes the detail or the highest ancestor group left holding nothing else, and returns the
	 * section object found before removal; null when nothing may be removed.
	 */
	@Override
	public JetRptSectionObject removeDetailPanel(JetRptDetailPanel jdp)
	{
		JetRptSectionObject jro = null;
		JetRptObject jTarget = findRemovalTarget(jdp);
		if (jTarget != null)
		{
			jro = getSectionObject(jTarget);
			basicComponentLogic.remove(jTarget);
		}

		return jro;
	}

	/**
	 * Find the removal target.
	 */
	private JetRptObject findRemovalTarget(JetRptDetailPanel jdp)
	{
		// Climbs while the parent is a group with exactly one child, counting its headers and
		// footers, so a chain of groups each holding only the next is removed whole. At a page
		// panel the candidate is removed only if the page has other children; any other container
		// ends with null.
		JetRptObject con = (JetRptObject)jdp.getParent();
		JetRptObject jRemoval = jdp;
		while (con instanceof JetRptGroupPanel)
		{
			if (con.getChildren().size() > 1)
			{
				return jRemoval;
			}

			jRemoval = con;
			con = (JetRptObject)con.getParent();
		}

		if (con instanceof JetRptSectionPagePanel)
		{
			if (con.getChildren().size() > 1)
			{
				return jRemoval;
			}
		}

		return null;
	}

	//
	// Miscellaneous
	//

	/**
	 * Searches <CODE>jro</CODE> and its ancestors for a group panel.
	 *
	 * @param jro A instance of JetRptObject
	 */
	@Override
	public JetRptGroupPanel getGroupPanel(JetRptObject jro)
	{
		// Returns jro itself when it is already a group panel; reaching the top without one gives
		// null.
		while (jro != null && !(jro instanceof JetRptGroupPanel))
		{
			jro = (JetRptObject)jro.getParent();
		}

		return jro == null ? null : (JetRptGroupPanel)jro;
	}

	@Override
	public JetRptDetailPanel getDetailPanel(JetRptObject jro)
	{
		return (JetRptDetailPanel)getDataContainer(jro, 519);
	}

	@Override
	public JetRptSectionObject addDetailPanel(
			JetRptSectionObject jso, JetRptDetailPanel jdp, int pos) {
		return addDetailPanel(jso, jdp, pos, true);
	}

	/**
	 * Inserts into the page panel's body with the same clamping as addGroupPanel on a section
	 * object.
	 */
	@Override
	public JetRptSectionObject addDetailPanel(
			JetRptSectionObject jso,
			JetRptDetailPanel jdp,
			int pos, boolean isCmd)
	{
		JetRptSectionPagePanel jspp = jso.getPage();
		int[] portion = getHeaderFooterPostion(jspp);
		basicComponentLogic.add(jspp, jdp, getAvailabelBodyPos(portion, pos), isCmd);

		return null;
	}

	@Override
	public JetRptSectionObject addGroupPanel(
			JetRptGroupPanel phj,
			JetRptGroupPanel cgp,
			int pos)
	{
		return addGroupPanel(phj, cgp, pos, true);
	}

	/**
	 * Inserts a child group into the parent group's body, clamped between its headers and footers.
	 */
	@Override
	public JetRptSectionObject addGroupPanel(
			JetRptGroupPanel phj,
			JetRptGroupPanel cgp,
			int pos, boolean isCmd)
	{
		int[] portion = getHeaderFooterPostion(phj);
		basicComponentLogic.add(phj, cgp, getAvailabelBodyPos(portion, pos), isCmd);
		JetRptSectionObject jro = getSectionObject(phj);

		return jro;
	}

	@Override
	public JetRptGroupPanel createGroupPanel()
	{
		return createGroupPanel(false);
	}

	@Override
	public JetRptDetailPanel createDetailPanel()
	{
		return createDetailPanel(false);
	}

	/**
	 * Returns null when the field is not inside a group panel.
	 */
	@Override
	public JetRptSectionObject drillTo(JetRptSystemField jrf, String gf, String blName)
	{
		JetRptGroupPanel jgp = getGroupPanel(jrf);
		if(jgp==null)
			return null;
		return drillTo(jgp, gf, blName);
	}

	@Override
	public JetRptSectionObject drillToByValue(
			JetRptSystemField jrf,
			String gf,
			String blName,
			String groupValue)
	{
		JetRptGroupPanel jgp = getGroupPanel(jrf);
		if(jgp==null)
			return null;
		return drillToByValue(jgp, gf, blName, groupValue);
	}

	//
	// Getters
	//
	@Override
	public JetRptSectionObject getSectionObject(JetRptObject jro)
	{
		return (JetRptSectionObject)getDataContainer(jro, 45);
	}

	/**
	 * Starts from the default panel with one header and one footer, adds the label suffixes, and
	 * optionally puts a bold, left group name field into the header.
	 */
	@Override
	public JetRptGroupPanel createGroupPanel(String strBLName, String strGroupBy, boolean doseCreateWithGroupName)
	{
		JetRptGroupPanel jgp = createGroupPanel();
		appendGroupNameToLabels(jgp, strGroupBy, strBLName);

		if(doseCreateWithGroupName)
		{
			String fieldName = "";
			try
			{
				fieldName = JetRptSystemField.getPresentationName(9);
			}
			catch (JRUnSupportedSpecialTypeException e)
			{
				JRLog.trace(2, e);
			}
			JetRptSystemField jrf = (JetRptSystemField)simpleComponentLogic.createSimpleField(fieldName, 37);
			jrf.position.set(EnumerationConstant.FLOW_POSITION[2]);
			styleSystemField(jrf);

			JetRptGroupHeaderPanel jgh = jgp.getHeader();
			if(jgh==null)
			{
				jgh = new JetRptGroupHeaderPanel();
				jgh.setEditable();
				basicComponentLogic.add(jgp, jgh, 0);
			}
			basicComponentLogic.add(jgh, jrf);
		}

		return jgp;
	}

	/**
	 * Moves group src relative to dst: src is first unwrapped, leaving its body children where it
	 * was, and the emptied panel is then inserted around or inside dst by insertGroupPanel's trail
	 * type rules. Returns null, changing nothing, when src is dst or the two are not in the same
	 * section object.
	 */
	@Override
	public JetRptSectionObject pivotGroupPanel(JetRptGroupPanel src, JetRptGroupPanel dst, int trailType)
	{
		if(src==dst)
			return null;

		JetRptSectionObject srcSection = getSectionObject(src);
		if(srcSection==null)
			return null;

		JetRptSectionObject dstSection = getSectionObject(dst);
		if(dstSection==null)
			return null;

		if(srcSection!=dstSection)
			return null;

		JetRptGroupPanel jgpNew = unwrapGroupPanel(src);
		insertGroupPanel(dst, jgpNew, trailType);
		return dstSection;
	}

	/**
	 * Moves band src beside its sibling dst: after dst for trail types other than 99 and 97, at
	 * dst's index otherwise. The index is read after src is removed, so for siblings A, B, C
	 * moving A after C gives B, C, A. Returns null when the two are not siblings.
	 */
	@Override
	public JetRptSectionObject pivotRptSection(JetRptSection src, JetRptSection dst, int trailType)
	{
		if (!basicComponentLogic.isSibling(src, dst))
		{
			return null;
		}

		JetRptSectionObject jro = getSectionObject(dst);
		JetObject jng = basicComponentLogic.remove(src);
		JetContainable jp = dst.getParent();
		int theIndex = jp.getChildren().indexOf(dst);
		basicComponentLogic.add(jp, jng, (trailType != 99 && trailType != 97)
				? theIndex + 1
				: theIndex);

		return jro;
	}

	/**
	 * Wraps the detail: ng takes its place in the parent and the detail becomes ng's last body
	 * child.
	 */
	@Override
	public JetRptSectionObject insertGroupPanel(JetRptDetailPanel jop, JetRptGroupPanel ng)
	{
		JetContainable con = jop.getParent();
		int pos = con.getChildren().indexOf(jop);
		basicComponentLogic.add(con, ng, pos);
		addDetailPanel(ng, (JetRptDetailPanel)basicComponentLogic.remove(jop), -1, false);
		return getSectionObject(ng);
	}

	/**
	 * Rebinds the group to column gf and, when blName is non-empty, to that business name; an
	 * empty blName keeps the old blColumnName. The name field's format is then reset from the data
	 * set, looking up the business element's mapping name when blName is given and gf otherwise.
	 */
	@Override
	public JetRptSectionObject drillTo(JetRptGroupPanel jgp, String gf, String blName)
	{
		((JetProperty)jgp.getPropertyByName("GroupBy")).set(gf);
		if(blName!=null && !blName.equals(""))
		{
			jgp.blColumnName.set(blName);
		}
		JetRptField jrf = findGroupSystemField(jgp);
		DataSet ds = getUsedDataSet(getDataContainer(jgp, true));
		String mn = gf;
		if(blName!=null && !blName.equals(""))
		{
			mn = ds.getRefMappingName(blName);
		}
		String strFormat = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(ds,mn,null);
		if(jrf!=null)
		{
			jrf.format.set(strFormat);
		}

		JetRptSectionObject jro = getSectionObject(jgp);
		return jro;
	}

	@Override
	public JetRptSectionObject addSectionHeader(
			JetRptSectionObject jo,
			JetRptSectionHeader jh,
			int pos)
	{
		addHeader(jo, jh, pos);
		return jo;
	}

	@Override
	public JetRptSectionObject addSectionFooter(
			JetRptSectionObject jro,
			JetRptSectionFooter jrf,
			int pos)
	{
		addFooter(jro, jrf, pos);
		return jro;
	}

	/**
	 * Returns null without adding anything when the section object has no page panel.
	 */
	@Override
	public JetRptSectionObject addSectionPageHeader(
			JetRptSectionObject jro,
			JetRptSectionPageHeader jrh,
			int theIndex)
	{
		JetRptSectionPagePanel jspp = jro.getPage();
		if (jspp == null)
			return null;
		addHeader(jspp, jrh, theIndex);
		return jro;
	}

	@Override
	public JetRptSectionObject addSectionPageFooter(
			JetRptSectionObject jro,
			JetRptSectionPageFooter jrf,
			int theIndex)
	{
		JetRptSectionPagePanel jspp = jro.getPage();
		if (jspp == null)
			return null;
		addFooter(jspp, jrf, theIndex);
		return jro;
	}

	@Override
	public JetRptSectionObject addGroupHeader(
			JetRptGroupPanel jgp,
			JetRptGroupHeaderPanel jgh,
			int pos)
	{
		addHeader(jgp, jgh, pos);
		return getSectionObject(jgp);
	}

	@Override
	public JetRptSectionObject addGroupFooter(
			JetRptGroupPanel jgp,
			JetRptGroupFooterPanel jgf,
			int pos)
	{
		addFooter(jgp, jgf, pos);
		return getSectionObject(jgp);
	}

	/**
	 * Narrows the section to one group value before rebinding, because filterByGroup reads the
	 * group's current groupBy and spec settings.
	 */
	@Override
	public JetRptSectionObject drillToByValue(
			JetRptGroupPanel jgp,
			String gf,
			String blName,
			String groupValue)
	{
		JetRptSectionObject jro = getSectionObject(jgp);
		if (jro == null)
		{
			return null;
		}

		filterByGroup(jro, jgp, groupValue);
		return drillTo(jgp, gf, blName);
	}

	/**
	 * Add a filter into the SectionObject which selects the group whose
	 * name is <CODE>groupValue</CODE>.
	 *
	 * @param jgp the group panel
	 */
	private void filterByGroup(JetRptSectionObject jro, JetRptGroupPanel jgp, String groupValue)
	{
		JetFilterExpression jfe = null;
		// Any existing section filter is kept and combined with the new condition at the end.
		JetFilterExpression jj = getJetFilterExpression(jro);
		String ss = jgp.groupBy.get();
		// For a specified-type group (groupType 2) the condition is rebuilt from the descriptor
		// named groupValue; every other group compares its groupBy column with groupValue through
		// createNameFilter.
		if (jgp.groupType.get() == 2)
		{
			SpecifieldOption so = createSpecifieldOption(jgp);
			List vSpec = so.getSpecifieldDescs();
			for (int ii1 = 0, length = vSpec.size(); ii1 < length; ii1++)
			{
				SpecifieldDesc sd = (SpecifieldDesc)vSpec.get(ii1);
				if (groupValue.equals(sd.getGroupName()))
				{
					int oper = sd.getOperator();
					List vOperand = sd.getOperands();

					// The first operand must exist; an operand written with surrounding double
					// quotes loses just those two characters.
					String strOprand = (String)vOperand.get(0);
					if (strOprand.startsWith("\"") && strOprand.endsWith("\""))
					{
						strOprand = strOprand.substring(1, strOprand.length() - 1);
					}

					JetReferenceExpression jre1 = JetFilterExpressionFactory.createReferenceExpression(
							ss,
							ss);
					JetConstantExpression jce1 = JetFilterExpressionFactory.createConstantExpression(
							strOprand,
							strOprand);
					// map the range operator to the matching filter condition
					switch (oper)
					{
						// This case and case 0 read a second operand and build a three-part
						// condition, each with its own condition code; the remaining listed cases
						// build a two-part condition from the single operand.
						case -2147483648:
						{
							String strOprand2 = (String)vOperand.get(1);
							if (strOprand2.startsWith("\"") && strOprand2.endsWith("\""))
							{
								strOprand2 = strOprand2.substring(1, strOprand2.length() - 1);
							}
							JetConstantExpression jce2 = JetFilterExpressionFactory.createConstantExpression(
									strOprand2,
									strOprand2);
							jfe = JetFilterExpressionFactory.createTripleConditionExpression(
									1093664770,
									jre1,
									jce1,
									jce2);
							break;
						}
						case -2147483646:
							jfe = JetFilterExpressionFactory.createBinaryConditionExpression(
									556794368,
									jre1,
									jce1);
							break;
						case -2147483645:
							jfe = JetFilterExpressionFactory.createBinaryConditionExpression(
									556793984,
									jre1,
									jce1);
							break;
						case -2147483644:
							jfe = JetFilterExpressionFactory.createBinaryConditionExpression(
									556793888,
									jre1,
									jce1);
							break;
						case 0:
						{
							String strOprand2 = (String)vOperand.get(1);
							if (strOprand2.startsWith("\"") && strOprand2.endsWith("\""))
							{
								strOprand2 = strOprand2.substring(1, strOprand2.length() - 1);
							}
							JetConstantExpression jce2 = JetFilterExpressionFactory.createConstantExpression(
									strOprand2,
									strOprand2);
							jfe = JetFilterExpressionFactory.createTripleConditionExpression(
									1093664769,
									jre1,
									jce1,
									jce2);
							break;
						}
						case 2:
							jfe = JetFilterExpressionFactory.createBinaryConditionExpression(
									556793920,
									jre1,
									jce1);
							break;
						case 3:
							jfe = JetFilterExpressionFactory.createBinaryConditionExpression(
									556794112,
									jre1,
									jce1);
							break;
						case 4:
							jfe = JetFilterExpressionFactory.createBinaryConditionExpression(
									556793872,
									jre1,
									jce1);
							break;
						// An unlisted operator leaves jfe null, so no filter is added and the
						// group's spec settings stay.
						default:
							break;
					}

					// Only the first descriptor with a matching name is used.
					break;
				}
			}

			if (jfe != null)
			{
				// Spec settings are reset, and the group turned into type 0, only when a condition
				// was built.
				clearSpecifieds(jgp);
			}
		}
		else
		{
			jfe = createNameFilter(ss, groupValue);
		}
		if (jfe != null)
		{
			// With an existing filter, the new condition is joined to it through a binary logic
			// expression; otherwise it becomes the whole filter.
			setJetFilterExpresstion(
					jro,
					jj == null ? jfe : JetFilterExpressionFactory.createBinaryLogicExpression(
							-2125463550,
							jj,
							jfe));
		}
	}

	/**
	 * Resets the spec vectors through setValue with empty text and a count of "0", and the type to
	 * 0; groups of other types are untouched.
	 */
	private void clearSpecifieds(JetRptGroupPanel jgp)
	{
		if (jgp.groupType.get() == 2)
		{
			setValue(jgp.specNames, "");
			setValue(jgp.specOperators, "");
			setValue(jgp.specOprands, "");
			setValue(jgp.specOpNum, "0");
			setValue(jgp.groupType, "0");
		}
	}

	/**
	 * Compares the groupBy column with the group name using a fixed condition code; each
	 * expression uses the same string as its name and value.
	 */
	private JetFilterExpression createNameFilter(String ss, String strGroupName)
	{
		String strConstantLeftName = ss;
		JetReferenceExpression jre1 = JetFilterExpressionFactory.createReferenceExpression(
				strConstantLeftName,
				strConstantLeftName);
		JetConstantExpression jce1 = JetFilterExpressionFactory.createConstantExpression(
				strGroupName,
				strGroupName);
		return JetFilterExpressionFactory.createBinaryConditionExpression(
				556793872,
				jre1,
				jce1);
	}

	/**
	 * The cast holds because createGroupPanel(true) builds a JetRptParallelGroupPanel.
	 */
	@Override
	public JetRptParallelGroupPanel createParallelGroupPanel()
	{
		return (JetRptParallelGroupPanel)createGroupPanel(true);
	}

	@Override
	public JetRptParallelDetailPanel createParallelDetailPanel()
	{
		return (JetRptParallelDetailPanel)createDetailPanel(true);
	}

	/**
	 * Default panel with one header and one footer, each 1037 high, added through addGroupHeader
	 * and addGroupFooter so each lands in its proper run.
	 */
	@Override
	public JetRptGroupPanel createGroupPanel(boolean parallel)
	{
		JetRptGroupPanel jgp = newGroupPanel(parallel);
		JetRptGroupHeaderPanel jgh = new JetRptGroupHeaderPanel();
		jgh.setEditable();
		jgh.height.setUnitValue(1037);
		JetRptGroupFooterPanel jgf = new JetRptGroupFooterPanel();
		jgf.setEditable();
		jgf.height.setUnitValue(1037);
		addGroupHeader(jgp, jgh, -1);
		addGroupFooter(jgp, jgf, -1);
		return jgp;
	}

	private JetRptGroupPanel newGroupPanel(boolean parallel)
	{
		JetRptGroupPanel jgp = null;
		if (parallel)
		{
			jgp = new JetRptParallelGroupPanel();
		}
		else
		{
			jgp = new JetRptGroupPanel();
		}
		jgp.setEditable();
		return jgp;
	}

	/**
	 * Plain or parallel detail panel with a starting height of 1037.
	 */
	@Override
	public JetRptDetailPanel createDetailPanel(boolean parallel)
	{
		JetRptDetailPanel jdp = null;
		if (parallel)
		{
			jdp = new JetRptParallelDetailPanel();
		}
		else
		{
			jdp = new JetRptDetailPanel();
		}
		jdp.setEditable();
		jdp.height.setUnitValue(1037);
		return jdp;
	}

	/**
	 * Collects distinct branch names, in first-seen order, from parallel groups and details
	 * directly under the page panel. A parallel detail with no section fields is skipped; parallel
	 * groups count regardless of content.
	 */
	@Override
	public Vector getBranchNamesInFirstLevelParallelNode(JetRptSectionObject jro)
	{
		Vector branchNames = new Vector();
		Vector detail = jro.getPage().getChildren();
		int nSize = detail.size();
		for (int ii = 0; ii < nSize; ii++)
		{
			Object object = detail.elementAt(ii);
			if (object instanceof JetRptParallelDetailPanel)
			{
				if(((JetRptParallelDetailPanel)object).getSectionFields().size()<=0)
					continue;

				String brname = ((JetRptParallelDetailPanel)object).branchName.get();
				if (!branchNames.contains(brname))
				{
					branchNames.add(brname);
				}
			}
			else if (object instanceof JetRptParallelGroupPanel)
			{
				String brname = ((JetRptParallelGroupPanel)object).branchName.get();
				if (!branchNames.contains(brname))
				{
					branchNames.add(brname);
				}
			}
		}
		return branchNames;
	}

	/**
	 * Returns the first node of each distinct branch name among the page panel's direct parallel
	 * children, starting after lastParallelNode. If lastParallelNode is not a child, indexOf gives
	 * -1 and the scan starts at 0. Names are not remembered between calls, so a branch seen before
	 * the start point can appear again.
	 */
	@Override
	public Vector getFirstLevelParallelNode(JetRptSectionObject jro, Object lastParallelNode)
	{
		Vector v = new Vector();
		Vector branchNames = new Vector();
		Vector detail = jro.getPage().getChildren();
		int index = 0;
		if (lastParallelNode != null)
		{
			index = detail.indexOf(lastParallelNode) + 1;
		}
		for (int ii = index; ii < detail.size(); ii++)
		{
			Object object = detail.elementAt(ii);
			if (object instanceof JetRptParallelDetailPanel || object instanceof JetRptParallelGroupPanel)
			{

				String brName = null;

				if (object instanceof JetRptParallelDetailPanel)
				{
					brName = ((JetRptParallelDetailPanel)object).branchName.get();
				}
				else
				{
					brName = ((JetRptParallelGroupPanel)object).branchName.get();
				}

				if (!branchNames.contains(brName))
				{
					branchNames.addElement(brName);
					v.addElement(object);
				}
			}
		}
		return v;
	}

	/**
	 * True as soon as two top-level parallel nodes carry different branch names; a single name, or
	 * no parallel nodes, gives false. Unlike getBranchNamesInFirstLevelParallelNode, empty
	 * parallel details count here.
	 */
	@Override
	public boolean hasFirstLevelParallelNode(JetRptSectionObject jro)
	{
		boolean result = false;
		String branchName = null;

		Vector detail = jro.getPage().getChildren();
		int nSize = detail.size();
		for (int ii = 0; ii < nSize; ii++)
		{
			Object object = detail.elementAt(ii);
			if (object instanceof JetRptParallelDetailPanel)
			{
				String brname = ((JetRptParallelDetailPanel)object).branchName.get();
				if (branchName == null)
				{
					branchName = brname;
				}
				else if (!branchName.equals(brname))
				{
					return true;
				}
			}
			else if (object instanceof JetRptParallelGroupPanel)
			{
				String brname = ((JetRptParallelGroupPanel)object).branchName.get();
				if (branchName == null)
				{
					branchName = brname;
				}
				else if (!branchName.equals(brname))
				{
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Routes text by property type: unit numbers and enumerations go through their unit-text
	 * setters, anything else is set directly. Every path skips a property whose parent is null, so
	 * a detached property is left unchanged without notice.
	 */
	private void setValue(JetProperty prop, String val)
	{
		if (prop instanceof JetUnitNumber)
		{
			setUnitText((JetUnitNumber)prop, val);
		}
		else if (prop instanceof JetEnumeration)
		{
			setEnumText((JetEnumeration)prop, val);
		}
		else
		{
			if(prop.getParent()==null)
				return;
			prop.set(val);
		}
	}

	private void setUnitText(JetUnitNumber jun, String val)
	{
		if(jun.getParent()==null)
			return;
		jun.setUnitValue(val);
	}

	private void setUnitNumber(JetUnitNumber jun, int val)
	{
		if(jun.getParent()==null)
			return;
		jun.setUnitValue(val);
	}

	private void setEnumValue(JetEnumeration jen, int val)
	{
		if(jen.getParent()==null)
			return;
		jen.set(new Integer(val));
	}

	private void setEnumText(JetEnumeration jen, String val)
	{
		if(jen.getParent()==null)
			return;
		jen.setUnitValue(val);
	}

	private void addToVector(JetVector jv, String obj)
	{
		jv.add(obj);
	}

	/**
	 * Reverse of createSectionObject: reads the object's own settings, then its direct children
	 * for section headers and footers, then the page panel's children in order for page headers,
	 * page footers, groups and details. A filter that fails to convert is logged and recorded as
	 * null instead of aborting.
	 */
	@Override
	public SectionObjectInfo getSectionObjectInfo(JetRptSectionObject jro)
	{
		SectionObjectInfo soi = new SectionObjectInfo();
		// getUsedDataSet must return a JetRptDataSet or null for this cast to hold.
		JetRptDataSet ds = (JetRptDataSet)getUsedDataSet(jro);
		soi.setDataSet(ds);
		soi.setInheritDataSet(jro.dataInherit.get());
		IExpression filter = null;
		try {
			filter = getIExpression(jro);
		} catch (ConditionException e) {
			JRLog.error(3, e);
			filter = null;
		}
		if(filter!=null)
		{
			(soi).setFilter(filter);
		}
		else
		{
			(soi).setFilter(null);
		}

		soi.setHeight(jro.height.get());
		soi.setWidth(jro.width.get());
		soi.setHorizontal(jro.horizontal.get());
		soi.setAdvOption(createObjectAdvanceOption(jro));
		Vector vSort = createObjectSortInfos(jro);
		soi.setSortInfos(vSort);
		Object child = null;
		Vector vHeader = new Vector();
		Vector vFooter = new Vector();
		Vector cc = jro.getChildren();
		int nSize = cc.size();
		for (int ii1 = 0; ii1 < nSize; ii1++)
		{
			child = cc.get(ii1);
			if (child instanceof JetRptSectionHeader)
			{
				JetRptSectionHeader jsh = (JetRptSectionHeader)child;
				HeaderInfo hi = getHeaderInfo(jsh, ds);
				vHeader.add(hi);
			}
			else if (child instanceof JetRptSectionFooter)
			{
				JetRptSectionFooter jsf = (JetRptSectionFooter)child;
				FooterInfo fi = createFooterInfo(jsf, ds);
				vFooter.add(fi);
			}
		}
		soi.setHeaderInfos(vHeader);
		soi.setFooterInfos(vFooter);

		JetRptSectionPagePanel jsfp = jro.getPage();
		PageInfo pi = new PageInfo();
		pi.set(jsfp);

		soi.setPageInfo(pi);

		Vector vSectionHeader = new Vector();
		Vector vSectionFooter = new Vector();

		Vector vChildren = new Vector();
		Vector vPage = jsfp.getChildren();
		// Groups and details go into one list in page order, which createSectionObject replays in
		// the same order.
		int nSectionHeader = vPage.size();
		for (int ii1 = 0; ii1 < nSectionHeader; ii1++)
		{
			child = vPage.get(ii1);
			if (child instanceof JetRptSectionPageHeader)
			{
				JetRptSectionPageHeader jsph = (JetRptSectionPageHeader)child;
				HeaderInfo phi = getHeaderInfo(jsph, ds);
				vSectionHeader.add(phi);
			}
			else if (child instanceof JetRptSectionPageFooter)
			{
				JetRptSectionPageFooter jspf = (JetRptSectionPageFooter)child;
				FooterInfo pfi = createFooterInfo(jspf, ds);
				vSectionFooter.add(pfi);
			}
			else if (child instanceof JetRptGroupPanel)
			{
				JetRptGroupPanel jgp = (JetRptGroupPanel)child;
				GroupInfo gi = getGroupInfo(jgp, ds);
				vChildren.add(gi);
			}
			else if (child instanceof JetRptDetailPanel)
			{
				JetRptDetailPanel jdp = (JetRptDetailPanel)child;
				DetailInfo di = createDetailInfo(jdp, ds);
				vChildren.add(di);
			}
		}
		soi.setPageFooterInfos(vSectionFooter);
		soi.setPageHeaderInfos(vSectionHeader);
		soi.setChildren(vChildren);
		soi.setStyle(jro.styleFile.get());
		soi.setStyleInherit(jro.styleInherit.get());

		return soi;
	}

	/**
	 * Captures a detail panel's fields, parallel flag, tiling flags, unit-string properties, size
	 * and instance name.
	 */
	private DetailInfo createDetailInfo(JetRptDetailPanel jdp, DataSet ds)
	{
		boolean parallel = jdp instanceof JetRptParallelDetailPanel;
		boolean tileDetail = jdp.tileDetail.get();
		boolean tHorizontal = jdp.tileHorizontal.get();
		Vector vChild = jdp.getChildren();
		Vector vDispByChild = createFieldInfos(vChild, ds);
		DetailInfo di = new DetailInfo(vDispByChild, parallel, tileDetail, tHorizontal);
		Hashtable hh = propertiesOf(jdp);
		di.setProperties(hh);
		di.setHeight(jdp.height.getUnit());
		di.setWidth(jdp.width.getUnit());
		di.setObjectInstName(jdp.getInstName());
		return di;
	}

	/**
	 * Converts each field child into a DisplayFieldInfo in child order, skipping objects of type
	 * 4096 and anything that is not a field.
	 */
	private Vector createFieldInfos(Vector vChild, DataSet ds)
	{
		Vector vDispByChild = new Vector();
		int nChildSize = vChild.size();
		for (int ii2 = 0; ii2 < nChildSize; ii2++)
		{
			Object oo = vChild.get(ii2);
			if (oo instanceof JetRptField && ((JetRptField)oo).getObjectType()!=4096)
			{
				DisplayFieldInfo dinfo = getDisplayFieldInfo((JetRptField)oo, ds);
				vDispByChild.add(dinfo);
			}
		}
		return vDispByChild;
	}

	/**
	 * Builds the info by field kind: system fields record their class name and system type, text
	 * fields their text as display name, database fields their column, business and display names,
	 * parameter fields their parameter and display name. It then adds SQL type, summary and
	 * formula flags, component type, render type (0 without a renderer) and every property.
	 */
	@Override
	public DisplayFieldInfo getDisplayFieldInfo(JetRptField jrf, DataSet ds)
	{
		String blName = null;
		String fieldName = null;
		String displayName = null;
		String clazz = null;
		int x = jrf.x.getUnit();
		int y = jrf.y.getUnit();
		int width = jrf.width.getUnit();
		int height = jrf.height.getUnit();
		if (jrf instanceof JetRptSystemField)
		{
			clazz = jrf.getClass().getName();
		}
		else if (jrf instanceof JetRptTextField)
		{
			JetRptTextField tf = (JetRptTextField)jrf;
			displayName = tf.text.get();
		}
		else if (jrf instanceof JetRptDBField)
		{
			fieldName = ((JetRptDBField)jrf).columnName.getDispName();
			blName = ((JetRptDBField)jrf).blColumnName.get();
			displayName = (((JetRptDBField)jrf).getDisplayName());
		}
		else if (jrf instanceof JetRptParameterField)
		{
			fieldName = ((JetRptParameterField)jrf).param.getDispName();
			displayName = (((JetRptParameterField)jrf).getDisplayName());
		}
		DisplayFieldInfo dfinfo = new DisplayFieldInfo(
				blName,
				fieldName,
				displayName,
				clazz,
				width,
				height,
				x,
				y);
		if (jrf instanceof JetRptSystemField)
		{
			dfinfo.setSystemFieldType(((JetRptSystemField)jrf).getFieldType());
		}
		dfinfo.setSqlType(getFieldSqlType(ds, jrf));
		if (jrf instanceof JetRptDBField)
		{
			applySummary(dfinfo, (JetRptDBField)jrf, ds);
		}
		int fType = this.simpleComponentLogic.getSimpleComponentType(jrf);
		dfinfo.setFieldType(fType);
		int iRenderType = 0;
		RptRenderer renderer = ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(jrf);
		if(renderer!=null)
		{
			iRenderType = renderer.getRenderType();
		}
		dfinfo.setRenderType(iRenderType);

		Hashtable hh = jrf.getProperties();
		if (hh != null)
		{
			for (Iterator it = hh.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry me = (Map.Entry)it.next();
				String key = (String)me.getKey();
				JetProperty jp = (JetProperty)me.getValue();
				String val = jp.toUnitString();
				// A property linked to another object or to the business layer is stored by the
				// linked object's name instead of its value and marked, so createDisplayField can
				// relink it through setPropertiesFromMap; business-layer links also get flag 2.
				if(jp.isChangeByOther() || jp.isChangeByBL())
				{
					dfinfo.setMark(key, true);
					if(jp.isChangeByBL())
						dfinfo.setFlag(key, 2);
					val = jp.getChangeByObjectName();
				}
				if (key != null && val != null)
					dfinfo.setProperty(key, val);
			}
		}

		dfinfo.setInstName(jrf.getInstName());
		
		// Status is reset to 0; the layout code treats status 1 as a field to stack as a summary.
		dfinfo.setActionStatus(0);
		return dfinfo;
	}

	/**
	 * Starts from -26803, returned unchanged for a null data set or a field that is neither a
	 * database nor a parameter field. For those two the type comes from the data set logic, and
	 * when the named resource is a summary its function adjusts the type through getFuncSqlType.
	 */
	@Override
	public int getFieldSqlType(DataSet ds, JetRptField jrf)
	{
		int type = -26803;
		if(ds==null)
			return type;
		Object field = null;
		if (jrf instanceof JetRptDBField)
		{
			type = ObjectLogicFactory.getDataSetLogic().getDataSqlType(
					ds.getCurrentUniverse(),
					ds.getDataSourceName(),
					ds.getQueryName(), false,
					((JetRptDBField)jrf).columnName.get());
			field = ds.getResourceByName(((JetRptDBField)jrf).columnName.get());
		}
		else if (jrf instanceof JetRptParameterField)
		{
			type = ObjectLogicFactory.getDataSetLogic().getDataSqlType(
					ds.getCurrentUniverse(),
					ds.getDataSourceName(),
					ds.getQueryName(), false,
					((JetRptParameterField)jrf).param.get());
			field = ds.getResourceByName(((JetRptParameterField)jrf).param.get());
		}
		if (field instanceof JetUSummary)
		{
			String fc = ( (JetUSummary) field).getFunction();
			type = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(fc, type);
		}
		return type;
	}

	/**
	 * A null data set leaves the info unchanged; a summary resource sets summary details and its
	 * base field, a formula resource sets the formula flag.
	 */
	private void applySummary(DisplayFieldInfo dinfo, JetRptDBField jdb, DataSet ds)
	{
		if(ds==null)
		return;
		Object uee = ds.getResourceByName(jdb.columnName.get());
		if (uee instanceof JetUSummary)
		{
			JetUSummary jus = (JetUSummary)uee;
			dinfo.setSummaryInfo(true, jus.getFunction(), jus.getGroupByFld());
			dinfo.setSumOnFieldName(jus.getFieldName());
		}
		if(uee instanceof JetUFormula)
		{
			dinfo.setFormula(true);
		}
	}

	/**
	 * Reads a group panel back into a GroupInfo, recursing into child groups. The column name is
	 * the linked object's name when groupBy is linked, else its display name. Type 2 gets sort -1,
	 * and sort -1 selects SpecifieldOption over AdvanceOption, so any order text mapping to -1
	 * also takes the specified path.
	 */
	@Override
	public GroupInfo getGroupInfo(JetRptGroupPanel jgp, DataSet ds)
	{
		String name = null, gleName = null;
		JetString js = jgp.groupBy;
		if (js.getChangeBy() != null)
		{
			// groupBy is cast to JetColumnName, so it must be one.
			name = ((JetColumnName)js).getChangeByObjectName();
		}
		else
		{
			name = ((JetColumnName)js).getDispName();
		}
		gleName = jgp.blColumnName.get();
		int groupType = jgp.groupType.get();
		String strSort = jgp.groupOrder.get();
		int sort = groupType == 2 ? -1
				: GroupConstant.getOrderForString(strSort);
		GroupInfo gi = new GroupInfo(gleName, name, sort);
		gi.setGroupType(groupType);
		gi.setProperties(propertiesOf(jgp));
		gi.setParallel(jgp instanceof JetRptParallelGroupPanel);
		gi.setSpecialFunction(jgp.getSpecialFunction());

		if(sort!=-1)
		{
			AdvanceOption oao = createAdvanceOption(jgp);
			gi.setAdvOption(oao);
		}
		else
		{
			SpecifieldOption oso = createSpecifieldOption(jgp);
			gi.setSpecOption(oso);
		}

		Vector vSort = createSortInfos(jgp);
		gi.setSortInfos(vSort);

		Vector vHeader = new Vector();
		Vector vFooter = new Vector();
		Vector vChild = new Vector();
		Vector vGroupFilter = new Vector();
		Vector vChidren = jgp.getChildren();
		int nCSize = vChidren.size();
		for (int ii1 = 0; ii1 < nCSize; ii1++)
		{
			Object desc = vChidren.get(ii1);
			if (desc instanceof JetRptGroupHeaderPanel)
			{
				JetRptGroupHeaderPanel jgh = (JetRptGroupHeaderPanel)desc;
				HeaderInfo hi = getHeaderInfo(jgh, ds);
				vHeader.add(hi);
			}
			else if (desc instanceof JetRptGroupFooterPanel)
			{
				JetRptGroupFooterPanel jgf = (JetRptGroupFooterPanel)desc;
				FooterInfo fi = createFooterInfo(jgf, ds);
				vFooter.add(fi);
			}
			else if (desc instanceof JetRptGroupPanel)
			{
				JetRptGroupPanel jg = (JetRptGroupPanel)desc;
				GroupInfo gff = getGroupInfo(jg, ds);
				vChild.add(gff);
			}
			else if (desc instanceof JetRptDetailPanel)
			{
				JetRptDetailPanel jd = (JetRptDetailPanel)desc;
				DetailInfo di = createDetailInfo(jd, ds);
				vChild.add(di);
			}
			else if (desc instanceof JetRptGroupFilter)
			{
				FilterInfo fi = createFilterInfo((JetRptGroupFilter)desc);
				vGroupFilter.add(fi);
			}
		}

		DisplayFieldInfo gleField = null;

		// The group name field, type 37 with system type 9, leaves the display lists: each header
		// gives up its first such field and the last one found becomes the group field. Footers
		// are searched the same way only when no header had one.
		if (vHeader.size() > 0)
		{
			for (int ii2 = 0; ii2 < vHeader.size(); ii2++)
			{
				HeaderInfo hhi = (HeaderInfo)vHeader.get(ii2);
				Vector vHeaderInfo = hhi.getDisplayInfos();
				for (int ii1 = 0; vHeaderInfo != null && ii1 < vHeaderInfo.size(); ii1++)
				{
					DisplayFieldInfo dfiom = (DisplayFieldInfo)vHeaderInfo.get(ii1);
					if (dfiom.getFieldType() == 37
							&& dfiom.getSystemFieldType() == 9)
					{
						gleField = dfiom;
						hhi.removeDisplayInfo(dfiom);
						break;
					}
				}
			}
		}
		if (gleField == null && vFooter.size() > 0)
		{
			for (int ii2 = 0; ii2 < vFooter.size(); ii2++)
			{
				FooterInfo ffi = (FooterInfo)vFooter.get(ii2);
				Vector vFooterInfo = ffi.getDisplayInfos();
				for (int ii1 = 0; vFooterInfo != null && ii1 < vFooterInfo.size(); ii1++)
				{
					DisplayFieldInfo dfiom = (DisplayFieldInfo)vFooterInfo.get(ii1);
					if (dfiom.getFieldType() == 37
							&& dfiom.getSystemFieldType() == 9)
					{
						gleField = dfiom;
						ffi.removeDisplayInfo(dfiom);
						break;
					}
				}
			}
		}

		if (gleField != null)
		{
			gi.getGroupFieldInfo();
			// The group field name is read before setGroupFieldInfo and written back after it, so
			// the name taken from groupBy is the one kept.
			String gleField2 = gi.getGroupFieldName();
			gi.setGroupFieldInfo(gleField);
			gi.setGroupFieldName(gleField2);
		}

		gi.setFooterInfos(vFooter);
		gi.setHeaderInfos(vHeader);
		gi.setChildren(vChild);
		gi.setGroupFilterInfos(vGroupFilter);
		gi.setActionStatus(0);
		gi.setInstName(jgp.getInstName());
		return gi;
	}

	private FilterInfo createFilterInfo(JetRptGroupFilter jrgf)
	{
		FilterInfo fi = null;
		boolean not = jrgf.not.get();
		String field = jrgf.dbField.get();
		String exp1 = jrgf.exp1.get();
		String oper = jrgf.oper.get();
		String exp2 = jrgf.exp2.get();
		String func = jrgf.func.get();
		String more = jrgf.more.get();
		fi = new FilterInfo(not, func, field, exp1, oper, exp2, more);
		return fi;
	}

	private HeaderInfo getHeaderInfo(JetRptHeaderPanel jh, DataSet ds)
	{
		Vector vChild = jh.getChildren();
		Vector vDispByChild = createFieldInfos(vChild, ds);

		HeaderInfo dfi = new HeaderInfo(vDispByChild);
		dfi.setProperties(propertiesOf(jh));
		dfi.setHeight(jh.height.getUnit());
		dfi.setWidth(jh.width.getUnit());
		dfi.setInstName(jh.getInstNameDirectly());
		return dfi;
	}

	/**
	 * Inverse of applySpecifieldOption: walks the names and uses each specOpNum count to slice the
	 * next operands off the shared list, so counts "2","1" with operands a, b, c give [a, b] and
	 * [c]. Counts must be integer text and the vectors must line up. The others name is kept only
	 * with keepOthers on.
	 */
	private SpecifieldOption createSpecifieldOption(JetRptGroupPanel jgp)
	{
		String strOthersName = null;
		boolean keepOther = jgp.keepOthers.get();
		if (keepOther)
		{
			strOthersName = jgp.othersName.get();
		}
		SpecifieldOption oso = new SpecifieldOption(strOthersName);
		boolean bKeepOthers = jgp.keepOthers.get();
		oso.setKeepOthers(bKeepOthers);

		Vector vName = jgp.specNames.get();
		Vector vOper = jgp.specOperators.get();
		Vector vNum = jgp.specOpNum.get();
		Vector vOperands = jgp.specOprands.get();

		Vector vOrigin = new Vector();
		int nIn = 0;
		int nSize = vName.size();
		for (int ii = 0; ii < nSize; ii++)
		{
			String strName = (String)vName.get(ii);
			String strOp = (String)vOper.get(ii);
			int iop = RangGroupBreaker.getOperatorByName(strOp);
			String strNum = (String)vNum.get(ii);
			int iNum = Integer.parseInt(strNum);

			Vector vArray = new Vector();
			for (int jj = 0; jj < iNum; jj++)
			{
				String strOperand = (String)vOperands.get(nIn + jj);
				vArray.add(strOperand);
			}
			nIn += iNum;

			SpecifieldDesc sd = new SpecifieldDesc(strName, iop, vArray);
			vOrigin.add(sd);
		}

		oso.setSpecifieldDescs(vOrigin);
		return oso;
	}

	/**
	 * Rebuilds SortInfos from the three parallel vectors; a branch is optional per index, so a
	 * null or shorter branch vector leaves later sorts without one.
	 */
	private Vector createSortInfos(JetRptGroupPanel jp)
	{
		Vector vSort = new Vector();
		Vector sortBys = jp.sortBy.get();
		Vector sortOrders = jp.sortOrder.get();
		Vector branchs = jp.branch.get();
		for (int ii = 0, length = sortBys.size(); ii < length; ii++)
		{
			String field = (String)sortBys.get(ii);
			String strOrder = (String)sortOrders.get(ii);
			int order = GroupConstant.getOrderForString(strOrder);
			SortInfo sort = new SortInfo(field, order);
			if(branchs!=null && ii<branchs.size())
			{
				String strBranch = (String)branchs.get(ii);
				sort.setBranch(strBranch);
			}
			vSort.add(sort);
		}
		return vSort;
	}

	private Vector createObjectSortInfos(JetRptSectionObject jro)
	{
		Vector vSort = new Vector();
		Vector sortBys = jro.sortBy.get();
		Vector sortOrders = jro.sortOrder.get();
		Vector branchs = jro.branch.get();
		for (int ii = 0, length = sortBys.size(); ii < length; ii++)
		{
			String field = (String)sortBys.get(ii);
			String strOrder = (String)sortOrders.get(ii);
			int order = GroupConstant.getOrderForString(strOrder);
			SortInfo sort = new SortInfo(field, order);
			if(branchs!=null && ii<branchs.size())
			{
				String strBranch = (String)branchs.get(ii);
				sort.setBranch(strBranch);
			}
			vSort.add(sort);
		}
		return vSort;
	}

	/**
	 * Reverse of applyAdvanceOption: the others name is kept only with keepOthers on, a linked
	 * selectN is stored as its parameter name and otherwise as a number, and selectType is read as
	 * its current key.
	 */
	private AdvanceOption createAdvanceOption(JetRptGroupPanel jp)
	{
		AdvanceOption oao = new AdvanceOption();
		boolean bKeepOther = jp.keepOthers.get();
		String ssOther = jp.othersName.get();
		oao.setKeepOthers(bKeepOther);
		if (bKeepOther)
		{
			oao.setOtherName(ssOther);
		}
		int selectType = jp.selectType.getCurKey();
		oao.setSelectType(selectType);
		int iStart = jp.selectStartPosition.get();
		oao.setSelectStartPosition(iStart);

		String strSelectN = null;
		if(jp.selectN.isChangeByOther())
		{
			strSelectN = jp.selectN.getChangeByObjectName();
			oao.setParameterNameForSelectN(strSelectN);
		}
		else
		{
			int iSelectN = jp.selectN.get();
			oao.setSelectN(iSelectN);
		}

		return oao;
	}

	private AdvanceOption createObjectAdvanceOption(JetRptSectionObject jro)
	{
		AdvanceOption oao = new AdvanceOption();
		int selectType = jro.selectType.getCurKey();
		oao.setSelectType(selectType);
		int iStart = jro.selectStartPosition.get();
		oao.setSelectStartPosition(iStart);

		String strSelectN = null;
		if(jro.selectN.isChangeByOther())
		{
			strSelectN = jro.selectN.getChangeByObjectName();
			oao.setParameterNameForSelectN(strSelectN);
		}
		else
		{
			int iSelectN = jro.selectN.get();
			oao.setSelectN(iSelectN);
		}

		return oao;
	}

	private FooterInfo createFooterInfo(JetRptFooterPanel jf, DataSet ds)
	{
		Vector vChild = jf.getChildren();
		Vector vDispByChild = createFieldInfos(vChild, ds);

		FooterInfo ffi = new FooterInfo(vDispByChild);
		ffi.setProperties(propertiesOf(jf));
		ffi.setHeight(jf.height.getUnit());
		ffi.setWidth(jf.width.getUnit());
		ffi.setInstName(jf.getInstNameDirectly());
		return ffi;
	}


	@Override
	public Vector getGroupPanelInstNames(JetRptSectionObject jro)
	{
		Vector vGroups = jro.getGroupPanels();
		Vector vRet = new Vector();
		for(int ii=0;ii<vGroups.size();ii++)
		{
			JetRptGroupPanel jrg = (JetRptGroupPanel)vGroups.elementAt(ii);
			vRet.add(jrg.getInstName());
		}
		return vRet;
	}

	/**
	 * Anything that is not a group panel, or is a report panel, gives null after tracing.
	 * Containers of type 2 answer with the business column name, all others with the groupBy
	 * column.
	 */
	@Override
	public String getGroupByName(JetRptSectionObject jsffi, String instName)
	{
		Object oo = jsffi.nameToObject(instName);
		if(!(oo instanceof JetRptGroupPanel) || (oo instanceof JetRptReportPanel))
		{
			JRLog.trace(6, "get groupBy's value.");
			JRLog.trace(6, 3215010);
			return null;
		}

		boolean bBL = false;

		int type = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(jsffi);
		if(type==2)
			bBL = true;

		String strGroupValue = null;
		JetRptGroupPanel jgp = (JetRptGroupPanel)oo;
		if(bBL)
			strGroupValue = jgp.blColumnName.get();
		else
			strGroupValue = jgp.groupBy.get();

		return strGroupValue;
	}


	/**
	 * Horizontal sections put bands side by side, so width is the sum of band widths and height is
	 * the section's own; vertical ones sum heights instead. Invisible bands add 0 unless
	 * SectionObjectInfo.countInvisibleSection is set, so heights 1000, 2000 (invisible) and 500
	 * give 1500.
	 */
	@Override
	public int[] getSectionObjectWidthHeight(JetRptSectionObject jro)
	{
		Vector vSecInfo = jro.getSections();
		int width = 0;
		int height = 0;
		if (jro.horizontal.booleanValue())
		{
			for (int ii1 = 0, nSize = vSecInfo.size(); ii1 < nSize; ii1++)
			{
				JetRptSection si = (JetRptSection)vSecInfo.get(ii1);
				int w = (si.invisible.booleanValue() && !SectionObjectInfo.countInvisibleSection) ?
					0 : si.width.getUnit();
				width += w;
			}
			height = jro.height.getUnit();
		}
		else
		{
			for (int ii1 = 0, nSize = vSecInfo.size(); ii1 < nSize; ii1++)
			{
				JetRptSection si = (JetRptSection)vSecInfo.get(ii1);
				int h = (si.invisible.booleanValue() && !SectionObjectInfo.countInvisibleSection) ?
					0 : si.height.getUnit();
				height += h;
			}
			width = jro.width.getUnit();
		}
		return new int[]{width, height};
	}

	@Override
	public void count(SectionObjectInfo soi, boolean exactSize, boolean alignTitle)
	{
		count(soi, exactSize);
	}

	/**
	 * Lays out display fields in an info tree before it is built. All bands and details go into
	 * one flat list: section bands, page bands, then group bands and details depth first. Details
	 * are laid out first; with exactSize, headers and footers are then arranged by summary
	 * alignment, group name fields indented and summaries linked, otherwise status-1 summaries are
	 * just stacked below other fields.
	 */
	@Override
	public void count(SectionObjectInfo soi, boolean exactSize)
	{
		Vector vTemp = new Vector();
		addAllNonNull(vTemp, soi.getHeaderInfos());
		addAllNonNull(vTemp, soi.getFooterInfos());
		addAllNonNull(vTemp, soi.getPageHeaderInfos());
		addAllNonNull(vTemp, soi.getPageFooterInfos());
		collectDetails(vTemp, soi.getChildren());

		Hashtable h = new Hashtable();
		Vector vDirtyField = new Vector(0);
		Vector vTitle = new Vector(0);

		for (int ii = 0, nSize = vTemp.size(); ii < nSize; ++ii)
		{
			Object o = vTemp.get(ii);
			if (o instanceof DetailInfo)
			{
				if(exactSize)
					vTitle = layoutDetail(soi, (DetailInfo)o, h);
				else
					vTitle = layoutDetailSummaries(soi, (DetailInfo)o, h);
				// Only the last detail's titles and fields survive the loop, so with several
				// details the headers and footers follow the last one.
				vDirtyField = displayInfosOf((DetailInfo)o);
			}
		}

		if(exactSize)
		{
			for (int ii = 0, nSize = vTemp.size(); exactSize && ii < nSize; ++ii)
			{
				Object o = vTemp.get(ii);
				if (o instanceof DetailInfo)
				{
				}
				else if (o instanceof HeaderInfo)
				{
					if(soi.isAlignSummaryVertically())
						layoutHeaderTitles(soi, (HeaderInfo)o, h, vTitle);
					else
						layoutHeaderFields(soi, (HeaderInfo)o, h, vDirtyField, vTitle);
				}
				else if (o instanceof FooterInfo)
				{
					// Footers of type 0 are left out of the exact layout.
					if(((FooterInfo)o).getFooterType() == 0)
						continue;
					if(soi.isAlignSummaryVertically())
						layoutFooterTitles(soi, (FooterInfo)o, h, vTitle);
					else
						layoutFooterFields(soi, (FooterInfo)o, h, vDirtyField, vTitle);
				}
			}
			if(exactSize)
			{
				layoutGroups(soi, soi.getChildren(), h, 0);
				linkSummaries(soi, h);
			}
		}
		else
		{
			for (int ii = 0, nSize = vTemp.size(); ii < nSize; ++ii)
			{
				Object o = vTemp.get(ii);
				if (o instanceof DetailInfo)
				{
				}
				else if (o instanceof HeaderInfo)
				{
					DisplayFieldInfo groupField = null;
					Object parent = ((HeaderInfo)o).getParent();
					if(parent instanceof GroupInfo)
					{
						groupField = ((GroupInfo)parent).getGroupFieldInfo();
					}
					// In a group header the stacking starts below the group name field.
					int h1 = layoutDisplayFields(soi, ((HeaderInfo)o).getDisplayInfos(), groupField);
					if(!soi.isHorizontal())
					{
						// A vertical band only ever grows to fit the stacked fields; a zero result
						// leaves it as is.
						if(h1>0 && h1>((HeaderInfo)o).getHeight())
							((HeaderInfo)o).setHeight(h1);
					}
				}
				else if (o instanceof FooterInfo)
				{
					int h1 = layoutDisplayFields(soi, ((FooterInfo)o).getDisplayInfos(), null);
					if(!soi.isHorizontal())
					{
						if(h1>0 && h1>((FooterInfo)o).getHeight())
							((FooterInfo)o).setHeight(h1);
					}
				}
			}
		}
	}

	/**
	 * Stacks fields of type 10 or 45 with action status 1 below everything else. top starts at the
	 * group name field's height, grows to the lowest bottom edge among the other fields, and each
	 * stacked field then goes there in turn; others ending at 800 and two stacked fields 300 high
	 * give y 800 and 1100 and a result of 1400.
	 */
	private int layoutDisplayFields(SectionObjectInfo soi, Vector vDisplay, DisplayFieldInfo groupField)
	{
		int top = 0;
		if(groupField!=null)
		{
			top = groupField.getHeight();
		}
		Vector vTitle = new Vector(0);
		for(int ii=0;ii<vDisplay.size();ii++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDisplay.get(ii);
			if( (dfi.getFieldType()==10 || dfi.getFieldType()==45)
				&& dfi.getActionStatus()==1)
			{
				vTitle.add(dfi);
			}
			else
			{
				if ( ( dfi.getY()+dfi.getHeight() )>top)
					top = dfi.getY()+dfi.getHeight();
			}
		}

		for(int ii1=0;ii1<vTitle.size();ii1++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vTitle.get(ii1);
			dfi.setY(top);
			top += dfi.getHeight();
		}

		return top;
	}

	private void layoutHeaderTitles(
			SectionObjectInfo soi,
			HeaderInfo hi,
			Hashtable h,
			Vector vTitleForSummary
			)
	{
		layoutTitles(soi,hi,h, vTitleForSummary);
	}

	private void layoutFooterTitles(
			SectionObjectInfo soi,
			FooterInfo fi,
			Hashtable h,
			Vector vTitleForSummary
			)
	{
		layoutTitles(soi,fi,h, vTitleForSummary);
	}

	/**
	 * Gives each summary, or field whose title belongs to this band, a new title at x 0 and puts
	 * the field right after it on one row, stacking rows down; fields in the detail's title list
	 * stay put and others only stack. A 2000-wide summary gets its title at 0 and moves to x 2000,
	 * making the row 4000 wide. The band then takes that width (horizontal) or total height
	 * (vertical).
	 */
	private void layoutTitles(
			SectionObjectInfo soi,
			Object header,
			Hashtable h,
			Vector vTitleForSummary
			)
	{
		HeaderInfo hi = null;
		FooterInfo fi = null;
		Vector vDispInfoForTitle = new Vector(0);
		boolean bHeader = true;
		Vector vDisplay = null;

		if(header instanceof HeaderInfo)
		{
			hi = (HeaderInfo)header;	vDisplay = hi.getDisplayInfos();
		}
		else if(header instanceof FooterInfo)
		{
			fi = (FooterInfo)header;	vDisplay = fi.getDisplayInfos();
			bHeader = false;
		}
		else return;

		Vector vSum = extractSummaries(vDisplay);

		int top = 0;

		int y = 0;

		Vector vLayout = null;

		if(bHeader)
		{
			vLayout = hi.getDisplayInfos();
		}
		else
		{
			vLayout = fi.getDisplayInfos();
		}

		Vector vTitle = new Vector();

		for(int ii=0;ii<vLayout.size();ii++)
		{
			int titleX = 0;
			DisplayFieldInfo dfi = (DisplayFieldInfo)vLayout.get(ii);
			if(vTitleForSummary.contains(dfi))
			{

			}
			else if(vSum.contains(dfi) ||
					(dfi.getTitleAttachingPlace()!=null && dfi.getTitleAttachingPlace()==header))
			{
				// put a title before the field and stack them vertically
				int nWidth = dfi.getWidth();
				int nHeight = dfi.getHeight();

				DisplayFieldInfo dfi1 = new DisplayFieldInfo(
					null,
					null,
					dfi.getDisplayName(),
					null,
					nWidth, nHeight,
					titleX, y);
				vTitle.add(dfi1);
				dfi1.setFieldType(9);
				dfi1.setProperties(fontProperties(dfi));
				if(bHeader)
				{
					hi.addDisplayInfo(dfi1);
				}
				else
				{
					fi.addDisplayInfo(dfi1);
				}
				dfi.setTitle(dfi1);
				titleX += nWidth;
				dfi.setX(titleX);
				dfi.setY(y);
				y += nHeight;

				top = titleX + nWidth;
			}
			else if(!vTitle.contains(dfi))
			{
				dfi.setY(y);
				y += dfi.getHeight();
			}
		}

		if(soi.isHorizontal())
		{
			if(top!=0)
				if(bHeader)
				{
					hi.setHeight(top);
				}
				else
				{
					fi.setHeight(top);
				}
		}
		else
		{
			if(y!=0)
				if(bHeader)
				{
					hi.setHeight(y);
				}
				else
				{
					fi.setHeight(y);
				}
		}

		if(bHeader)
		{
			moveTitlesBefore(hi.getDisplayInfos());
		}
		else
		{
			moveTitlesBefore(fi.getDisplayInfos());
		}

	}

	/**
	 * Returns every summary field in order, first removing its old title from whichever info holds
	 * the summary so a fresh title can replace it.
	 */
	private Vector extractSummaries(Vector vDispLayout)
	{
		Vector vSum = new Vector(0);
		for(int ii=0;ii<vDispLayout.size();ii++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispLayout.get(ii);
			if(dfi.isSummary())
			{
				if(dfi.getTitle()!=null)
				{
					Object parent = dfi.getParent();
					if(parent instanceof HeaderInfo)
						((HeaderInfo)parent).removeDisplayInfo(dfi.getTitle());
					else if(parent instanceof FooterInfo)
						((FooterInfo)parent).removeDisplayInfo(dfi.getTitle());
					else if(parent instanceof DetailInfo)
						((DetailInfo)parent).removeDisplayInfo(dfi.getTitle());
				}
				vSum.add(dfi);
			}
		}

		return vSum;
	}

	/**
	 * Returns a new list of the detail's display infos; a null detail gives an empty list.
	 */
	private Vector displayInfosOf(DetailInfo di)
	{
		Vector vDisplay = new Vector(0);
		if(di!=null)
		{
			Vector vTemp = di.getDisplayInfos();
			for(int ii=0;ii<vTemp.size();ii++)
			{
				vDisplay.add((DisplayFieldInfo)vTemp.get(ii));
			}
		}
		return vDisplay;
	}

	/**
	 * Only type-10 titles match. A title without a field name matches the first field with the
	 * same business name, otherwise the first field summing that field name; candidates must have
	 * non-null names for the branch used. Returns the index in vFields, or -1.
	 */
	private int indexOfMatch(Vector vFields, DisplayFieldInfo dfi)
	{
		if(dfi.getFieldType()!=10)
			return -1;

		String strFN = dfi.getFieldName();
		DisplayFieldInfo dff = null;
		if(strFN==null || strFN.trim().length()==0)
		{
			for(int ii=0;ii<vFields.size();ii++)
			{
				dff = (DisplayFieldInfo)vFields.get(ii);
				if(dff.getBLName().equals(dfi.getBLName()))
				{
					return vFields.indexOf(dff);
				}
			}
		}
		else
		{
			for(int ii=0;ii<vFields.size();ii++)
			{
				dff = (DisplayFieldInfo)vFields.get(ii);
				if(dff.getSumOnFieldName().equals(strFN))
				{
					return vFields.indexOf(dff);
				}
			}
		}
		return -1;
	}

	/**
	 * Arranges a footer's fields by rows in horizontal sections and by columns otherwise, then
	 * gives each field whose title belongs to another band a title there, and records fields by
	 * name in h for linkSummaries.
	 */
	private void layoutFooterFields(
			SectionObjectInfo soi,
			FooterInfo fi,
			Hashtable h,
			Vector vDirtyField,
			Vector vTitleForSummary
			)
	{
		DisplayFieldInfo dff = null;
		Vector vDispInfos = fi.getDisplayInfos();
		if(vDispInfos==null || vDispInfos.size()==0)
			return;
		moveTitlesBefore(vDispInfos);

		int nSize = vDispInfos.size();

		if(soi.isHorizontal())
		{
			layoutByRow(soi, fi, vDispInfos, vTitleForSummary);
		}
		else
		{
			layoutByColumn(soi, fi, vDispInfos, vDirtyField);
		}

		for(int ii=0;ii<nSize;++ii)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
			int nWidth = dfi.getWidth();
			int nHeight = dfi.getHeight();

			if(dfi.getTitleAttachingPlace()==fi)
			{

			}
			else
			{
				dff = dfi.getTitle();
				if(dff==null && dfi.getTitleAttachingPlace()!=null)
				{
					String dispName = dfi.getDisplayName();
					dff = new DisplayFieldInfo(
							null, null, dispName, null,
							nWidth, nHeight,
							dfi.getX(), dfi.getY());
					dff.setProperties(fontProperties(dfi));
					attachTitle(soi, dfi.getTitleAttachingPlace(), dff);
				}
			}

			if(dff!=null)
			{
				dff.setFieldType(9);
			}

			String strKey = dfi.getFieldName();
			if(strKey!=null)
			{
				// A later field with the same name replaces an earlier one in h.
				h.put(strKey, dfi);
			}
		}
	}

	/**
	 * Horizontal layout: each row is the next total-level field, with a new title before a type-10
	 * field, or one aggregation group with its title. Rows shift down by the running y, heights
	 * scale by band height over row height, never above 1, and fields pack left to right from 0.
	 * Aggregation groups come in Hashtable key order, not field order, and the band widens to the
	 * widest row.
	 */
	private void layoutByRow(
			SectionObjectInfo soi,
			Object header,
			Vector vLayout,
			Vector vSpecialLayout
			)
	{
		HeaderInfo hi = null;
		FooterInfo fi = null;
		int maxWidth = 0;		int maxHeight = 0;
		int top = 0;
		int y = 0;

		int containerWidth = 0, containerHeight = 0;
		if(header instanceof HeaderInfo)
		{
			hi = (HeaderInfo)header;
			containerWidth = hi.getWidth();
			containerHeight = hi.getHeight();
		}
		else if(header instanceof FooterInfo)
		{
			fi = (FooterInfo)header;
			containerWidth = fi.getWidth();
			containerHeight = fi.getHeight();
		}
		else
			return;

		Object[] oo = splitSummaries(soi,vLayout);
		Hashtable vSummaries = (Hashtable)oo[0];
		Hashtable titles = (Hashtable)oo[1];		Vector possTotalLevel = (Vector)oo[2];

		Vector vSet = new Vector(0);
		DisplayFieldInfo titleForSummary = null;

		Enumeration enumer = vSummaries.keys();
		while(possTotalLevel.size()>0 || enumer.hasMoreElements())
		{
			vSet.clear();
			if(possTotalLevel.size()>0)
			{
				DisplayFieldInfo layouto = (DisplayFieldInfo)possTotalLevel.get(0);
				if(vSpecialLayout.contains(layouto))
				{
					possTotalLevel.remove(0);
					continue;
				}
				if(layouto.getFieldType()==10)
				{
					titleForSummary = new DisplayFieldInfo(
							null, null,
							layouto.getDisplayName(),
							null,
							layouto.getWidth(),
							layouto.getHeight(),
							layouto.getX(),
							layouto.getY());
					titleForSummary.setFieldType(9);
					titleForSummary.setProperties(fontProperties(layouto));
					vSet.add(titleForSummary);
					// The new title is inserted just before its field in vLayout, so titles
					// precede fields.
					vLayout.add(vLayout.indexOf(layouto), titleForSummary);
				}
				vSet.add(layouto);
				possTotalLevel.remove(0);
			}
			else
			{
				String strFunc = (String)enumer.nextElement();
				titleForSummary = (DisplayFieldInfo)titles.get(strFunc);
				if(titleForSummary!=null)
				{
					vSet.add(titleForSummary);
				}
				Vector vvv = (Vector)vSummaries.get(strFunc);
				vSet.addAll(vvv);
			}

			for(int jj=0;jj<vSet.size();++jj)
			{
				DisplayFieldInfo dff = (DisplayFieldInfo)vSet.get(jj);
				dff.setY( dff.getY()+y );
			}

			// A band 1000 high and a row 2000 high give factor 0.5, so a field 1200 high becomes
			// 600.
			int[] dim = measure(header, vSet, false);			double factor = ratio(containerHeight, dim[1]);
			if(maxWidth<dim[0])
				maxWidth = dim[0];

			int left = 0;
			for(int jj=0;jj<vSet.size();++jj)
			{
				DisplayFieldInfo dff = (DisplayFieldInfo)vSet.get(jj);
				int nHeight = (int)(dff.getHeight()*factor);
				int nWidth = dff.getWidth();
				dff.setHeightValue(nHeight);
				dff.setX(left);				left += nWidth;			}

			y += dim[1];
		}

		if(containerWidth<maxWidth)
		{
			if(fi!=null)
			{
				fi.setWidth(maxWidth);
			}
			else if(hi!=null)
			{
				hi.setWidth(maxWidth);
			}
		}
	}

	/**
	 * Vertical layout. splitSummaries runs twice because reorderMatches may move summaries in
	 * vLayout to line up with detail columns, and the groups must be rebuilt in that new order.
	 * Total-level fields come first, one per row or all together for band type 0, then
	 * special-layout fields in one row, then aggregation groups. Widths scale by band width over
	 * row width, never above 1.
	 */
	private void layoutByColumn(SectionObjectInfo soi, Object header, Vector vLayout, Vector vDirtyField)
	{
		HeaderInfo hi = null;
		FooterInfo fi = null;

		int maxWidth = 0;		int maxHeight = 0;

		int width = 0, height = 0;
		boolean bShowGroupName = false;
		if(header instanceof HeaderInfo)
		{
			hi = (HeaderInfo)header;
			if(hi.getHeaderType() == 0)
				bShowGroupName = true;
			width = hi.getWidth();
			height = hi.getHeight();
			if(hi.getParent() instanceof GroupInfo)
				((GroupInfo)hi.getParent()).getGroupFieldInfo();

		}
		else if(header instanceof FooterInfo)
		{
			fi = (FooterInfo)header;
			if(fi.getFooterType() == 0)
				bShowGroupName = true;
			width = fi.getWidth();
			height = fi.getHeight();
			if(fi.getParent() instanceof GroupInfo)
				((GroupInfo)fi.getParent()).getGroupFieldInfo();
		}
		else
			return;

		Object oo[] = splitSummaries(soi, vLayout);

		Hashtable vSummaries = (Hashtable)oo[0];
		Hashtable titles = (Hashtable)oo[1];
		Vector possTotalLevel = (Vector)oo[2];
		Hashtable positions = reorderMatches(vLayout, vSummaries, vDirtyField);
		oo = splitSummaries(soi, vLayout);
		vSummaries = (Hashtable)oo[0];

		DisplayFieldInfo titleForSummary = null;

		Vector vSet = new Vector(0);
		int top = 0;
		Vector vWarp = new Vector(0);
		Vector vSpecial = new Vector(0);
		// Walking backwards lets fields be removed without shifting pending indexes, and inserting
		// at 0 keeps their order.
		for(int ii=possTotalLevel.size()-1;ii>=0;--ii)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)possTotalLevel.get(ii);
			if(dfi.isSpecialLayout())
			{
				vSpecial.add(0, dfi);
				possTotalLevel.remove(dfi);
			}
		}
		Enumeration enumer = vSummaries.keys();
		while(vSpecial.size()>0 || possTotalLevel.size()>0 || enumer.hasMoreElements())
		{
			vSet.clear();
			DisplayFieldInfo layouto = null;
			if(bShowGroupName && possTotalLevel.size()>0)
			{
				vSet.addAll(possTotalLevel);
				possTotalLevel.clear();
			}
			else if(possTotalLevel.size()>0)
			{
				layouto = (DisplayFieldInfo)possTotalLevel.get(0);
				if(layouto.getFieldType()==10
					&& layouto.getTitleAttachingPlace()==header)
				{
					titleForSummary = new DisplayFieldInfo(
						null, null,
						layouto.getDisplayName(),
						null,
						layouto.getWidth(),
						layouto.getHeight(),
						layouto.getX(),
						layouto.getY());
					titleForSummary.setFieldType(9);
					titleForSummary.setProperties(fontProperties(layouto));
					vSet.add(titleForSummary);
					vLayout.add(vLayout.indexOf(layouto), titleForSummary);
				}
				vSet.add(layouto);
				possTotalLevel.remove(0);
			}
			else if(vSpecial.size()>0)
			{
				vSet.addAll(vSpecial);
				vSpecial.clear();
			}
			else
			{
				String strFunc = (String)enumer.nextElement();
				titleForSummary = (DisplayFieldInfo)titles.get(strFunc);
				if(titleForSummary!=null)
				{
					vSet.add(titleForSummary);
				}
				Vector vvv = (Vector)vSummaries.get(strFunc);
				vSet.addAll(vvv);
			}

			for(int jj=0;jj<vSet.size();++jj)
			{
				DisplayFieldInfo dff = (DisplayFieldInfo)vSet.get(jj);
				dff.setY( dff.getY()+top );
			}

			int[] dim = measure(header, vSet, false);			double factor = ratio(width, dim[0]);
			top += dim[1];
			int left = 0;
			DisplayFieldInfo before = null;
			if(before!=null)
				left = before.getX() + before.getWidth();
			for(int jj=0;jj<vSet.size();++jj)
			{
				DisplayFieldInfo dff = (DisplayFieldInfo)vSet.get(jj);
				if(positions.containsKey(dff) && left<dff.getX())
				{
					left = dff.getX();
				}
				// If the field keeps a different width than the scaled one, its actual width is
				// used for packing.
				int nWidth = (int)(dff.getWidth()*factor);
				dff.setWidthValue(nWidth);
				if(dff.getWidth()!=nWidth)
					nWidth = dff.getWidth();
				dff.setX(left);
				left += nWidth;
			}
		}
		if(height<top)
		{
			if(fi!=null)
				fi.setHeight(top);
			else if(hi!=null)
				hi.setHeight(top);
		}
	}

	/**
	 * For each aggregation group, tries the detail fields from the second one on against the
	 * group's summaries with indexOfMatch. A matched summary takes the detail field's x when the
	 * group has no more summaries than fields tried, and moves in vLayout toward slot nBase plus
	 * span, span counting fields tried so far. Matches return as summary-to-field pairs so
	 * layoutByColumn keeps their x.
	 */
	private Hashtable reorderMatches(Vector vLayout, Hashtable vSummaries, Vector vTitles)
	{
		Hashtable positions = new Hashtable();

		Enumeration enumerLevel = vSummaries.keys();
		while(enumerLevel.hasMoreElements())
		{
			String strFunc = (String)enumerLevel.nextElement();
			Vector vDFI = (Vector)vSummaries.get(strFunc);
			if(vDFI.size()<=0)
				continue;
			int nBase = vLayout.indexOf(vDFI.get(0));

			DisplayFieldInfo titleField = null;
			int span = 0;
			for(int ii=1;ii<vTitles.size();ii++)
			{
				titleField = (DisplayFieldInfo)vTitles.get(ii);
				int position = indexOfMatch(vDFI, titleField);
				if(position>=0)
				{
					DisplayFieldInfo pivotField = (DisplayFieldInfo)vDFI.get(position);
					if(vDFI.size()<=vTitles.size()-1)
					{
						setPosition(pivotField,
							titleField.getX(), pivotField.getY());
					}
					int newloc = nBase + span;
					int pivotPos = vLayout.indexOf(pivotField);
					if(span>vDFI.size()-1)
					{
						vLayout.add(nBase+vDFI.size(), pivotField);
						vLayout.remove(pivotPos);
					}
					else if(span> vDFI.indexOf(pivotField))
					{
						vLayout.add(nBase+span+1, pivotField);
						vLayout.remove(pivotPos);
					}
					else if(span< vDFI.indexOf(pivotField))
					{
						vLayout.add(newloc, pivotField);
						vLayout.remove(pivotPos +1);
					}
					positions.put(pivotField, titleField);
				}
				++span;
			}
		}
		return positions;
	}

	/**
	 * Header counterpart of layoutFooterFields: rows or columns by orientation, titles for fields
	 * whose title belongs elsewhere, and fields recorded by name in h.
	 */
	private void layoutHeaderFields(
			SectionObjectInfo soi,
			HeaderInfo hi,
			Hashtable h,
			Vector vDirtyField,
			Vector vTitleForSummary
			)
	{
		DisplayFieldInfo dff = null;
		Vector vDispInfos = hi.getDisplayInfos();
		if(vDispInfos==null || vDispInfos.size()==0)
			return;
		moveTitlesBefore(vDispInfos);

		int nSize = vDispInfos.size();

		if(soi.isHorizontal())
		{
			layoutByRow(soi, hi, vDispInfos, vTitleForSummary);
		}
		else
		{
			layoutByColumn(soi, hi, vDispInfos, vDirtyField);
		}

		int nWidth = 0;		int nHeight = 0;
		int x=0, y=0;
		for(int ii=0;ii<nSize;ii++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
			nWidth = dfi.getWidth();
			nHeight = dfi.getHeight();

			if(dfi.getTitleAttachingPlace()==hi)
			{

			}
			else
			{
				dff = dfi.getTitle();
				if(dff==null && dfi.getTitleAttachingPlace()!=null)
				{
					String dispName = dfi.getDisplayName();
					dff = new DisplayFieldInfo(
							null, null, dispName, null,
							nWidth, nHeight,
							dfi.getX(), dfi.getY());
					dff.setProperties(fontProperties(dfi));
					attachTitle(soi, dfi.getTitleAttachingPlace(), dff);
				}
			}

			if(dff!=null)
			{
				dff.setFieldType(9);
			}

			String strKey = dfi.getFieldName();
			if(strKey!=null)
			{
				h.put(strKey, dfi);
			}
		}

	}

	/**
	 * Sizes and places one detail's fields. Tiled details stack fields in one column; horizontal
	 * sections scale heights to the band; vertical ones scale widths to fit and grow the band's
	 * height. Fields are then placed top-down or left to right, skipping type-9 titles. A field
	 * whose title belongs to the detail is split: a new title takes half its width and the field
	 * moves right. Returns the new titles.
	 */
	private Vector layoutDetail(
			SectionObjectInfo soi,
			DetailInfo di,
			Hashtable h
			)
	{
		Vector vDummy = new Vector(0);
		DisplayFieldInfo dff = null;
		Vector vDispInfos = di.getDisplayInfos();
		moveTitlesBefore(vDispInfos);

		if(vDispInfos==null || vDispInfos.size()==0)
			return vDummy;
		int nSize = vDispInfos.size();

		if(di.isTileDetail())
		{
			int[] dimMax = measureExtent(di, vDispInfos);
			// Three fields 1000, 2000 and 3000 wide and 500 high give a mean width of 2000; with
			// an extent 2500 wide and 800 high the band becomes 2500 plus the horizontal gap wide
			// and 2300 plus the vertical gap high. A zero band width stays zero.
			int[] dim = measure(di, vDispInfos, false);			if(vDispInfos.size()!=0)
				dim[0] /= vDispInfos.size();
			if(dim[0]<dimMax[0])
				dim[0] = dimMax[0];

			dim[1] = dim[1]*vDispInfos.size() + dimMax[1];
			if(dim[1]!=0)
				di.setHeight(dim[1]+di.getVerticalGap());
			if(di.getWidth()!=0)
				di.setWidth(dim[0]+di.getHorizontalGap());
		}
		else if(soi.isHorizontal())
		{
			int[] dim = measure(di, vDispInfos, true);
			int containerHeight = di.getHeight();
			double factor = ratio(containerHeight, dim[1]);
			for(int ii=0;ii<nSize;ii++)
			{
				DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
				// Marked sizes came from links and are never rescaled.
				if(dfi.getWidth()>di.getWidth() && !isMarked(dfi, "Width"))
				{
					dfi.setWidthValue(di.getWidth());
				}
				int nHeight = (int)(dfi.getHeight()*factor);
				if(!isMarked(dfi, "Height"))
				{
					dfi.setHeightValue(nHeight);
				}
			}
		}
		else
		{
			int[] dim = measure(di, vDispInfos, false);			int containerWidth = di.getWidth();
			int containerHeight = di.getHeight();
			double factor = ratio(containerWidth, dim[0]);
			if(containerHeight<dim[1])
				di.setHeight(dim[1]);
			for(int ii=0;ii<nSize;++ii)
			{
				DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
				int nWidth = (int)(dfi.getWidth()*factor);
				if(!isMarked(dfi, "Width"))
				{
					dfi.setWidthValue(nWidth);
				}
			}
		}

		int x=0, y=0;
		int nWidth = 0;		int nHeight = 0;
		for(int ii=0;ii<nSize;ii++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
			if(dfi.getFieldType()==9)
				continue;

			nWidth = dfi.getWidth();
			nHeight = dfi.getHeight();

			if(di.isTileDetail())
			{
				setPosition(dfi, 0, y);
				y += nHeight;

				if(di.getHeight()<y)
				{
					di.setHeight(y);
				}
			}
			else if(soi.isHorizontal())
			{
				setPosition(dfi, 0, y);
				y += nHeight;
			}
			else
			{
				setPosition(dfi, x, 0);
				x += nWidth;
			}

			if(dfi.getTitleAttachingPlace()==di)
			{
				if(di.isTileDetail())
				{
					// In a tiled detail the title takes at most half the band: a 2000-wide field
					// in a 3000-wide band gets a 1500-wide title.
					if(nWidth*2>di.getWidth())
						nWidth = di.getWidth()/2;
					dfi.setWidthValue(nWidth);
					if(dfi.getWidth()!=nWidth)
						nWidth= dfi.getWidth();
					dff = new DisplayFieldInfo(
							null,
							null,
							dfi.getDisplayName(),
							null,
							nWidth, nHeight,
							dfi.getX(),
							dfi.getY());
					dff.setProperties(fontProperties(dfi));

					dfi.setX(dfi.getX()+nWidth);				}
				else
				{
					// A 2400-wide field gives a 1200-wide title at its old x and moves 1200 to the
					// right, keeping 1200 of width.
					int nPart = nWidth / 2;
					dfi.setWidthValue(nPart);
					if(dfi.getWidth()!=nPart)
						nPart= dfi.getWidth();
					dff = new DisplayFieldInfo(
							null,
							null,
							dfi.getDisplayName(),
							null,
							nPart, nHeight,
							dfi.getX(),
							dfi.getY());
					dff.setProperties(fontProperties(dfi));
					dfi.setX(dfi.getX()+nPart);				}
				if(dff!=null)
				{
					dff.setActionStatus(dfi.getActionStatus());
					di.addDisplayInfo(dff);
				}
			}
			else
			{
				dff = dfi.getTitle();
				if(dff==null && dfi.getTitleAttachingPlace()!=null)
				{
					String dispName = dfi.getDisplayName();
					dff = new DisplayFieldInfo(
							null, null, dispName, null,
							nWidth, nHeight,
							dfi.getX(), dfi.getY());
					dff.setProperties(fontProperties(dfi));
					dff.setActionStatus(dfi.getActionStatus());
					Object att = dfi.getTitleAttachingPlace();
					attachTitle(soi, att, dff);
					// The band receiving the title grows to the title's bottom edge if needed.
					growHeight(att, dff.getY()+dff.getHeight());
				}
			}

			if(dff!=null)
			{
				dff.setFieldType(9);
				vDummy.add(dff);
			}

			String strKey = dfi.getFieldName();
			if(strKey!=null)
			{
				h.put(strKey, dfi);
			}
		}

		return vDummy;
	}

	/**
	 * Variant used without exactSize: only the run from the first status-1 field to the end is
	 * repositioned; other fields keep their place but push the running x or y to their far edge so
	 * summaries follow them. A non-summary in a tiled detail keeps its width and gets its title to
	 * its left at x minus width, not below 0.
	 */
	private Vector layoutDetailSummaries(
			SectionObjectInfo soi,
			DetailInfo di,
			Hashtable h
			)
	{
		Vector vDummy = new Vector(0);
		DisplayFieldInfo dff = null;
		Vector vDispInfos = di.getDisplayInfos();
		moveTitlesBefore(vDispInfos);
		Vector vSummaries = summaryFields(vDispInfos);

		if(vDispInfos==null || vDispInfos.size()==0)
			return vDummy;
		int nSize = vDispInfos.size();

		if(di.isTileDetail())
		{
			Vector vNonSummaries = new Vector();
			for(int ii=0;ii<vDispInfos.size();ii++)
			{
				if(!vSummaries.contains(vDispInfos.elementAt(ii)))
					vNonSummaries.add(vDispInfos.elementAt(ii));
			}

			int[] dimMax = measureExtent(di, vNonSummaries);
			int[] dim = measure(di, vSummaries, false);			if(vSummaries.size()!=0)
				dim[0] /= vSummaries.size();
			if(dim[0]<dimMax[0])
				dim[0] = dimMax[0];

			dim[1] = dim[1]*vSummaries.size() + dimMax[1];
			if(dim[1]!=0)
				di.setHeight(dim[1]+di.getVerticalGap());
			if(di.getWidth()!=0)
				di.setWidth(dim[0]+di.getHorizontalGap());
		}

		int x=0, y=0;
		int nWidth = 0;		int nHeight = 0;
		for(int ii=0;ii<nSize;ii++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
			if(dfi.getFieldType()==9)
				continue;

			nWidth = dfi.getWidth();
			nHeight = dfi.getHeight();

			if(di.isTileDetail())
			{
				if(vSummaries.contains(dfi))
				{
					setPosition(dfi, 0, y);
					y += nHeight;
				}
				else
				{
					y += nHeight;
				}
				if(di.getHeight()<y)
				{
					di.setHeight(y);
				}
			}
			else if(soi.isHorizontal())
			{
				if(vSummaries.contains(dfi))
				{
					setPosition(dfi, 0, y);
					y += nHeight;
				}
				else
				{
					y = dfi.getY()+dfi.getHeight();
				}
			}
			else
			{
				if(vSummaries.contains(dfi))
				{
					setPosition(dfi, x, 0);
					x += nWidth;
				}
				else
				{
					x = dfi.getX()+dfi.getWidth();
				}
			}

			if(dfi.getTitleAttachingPlace()==di)
			{
				if(di.isTileDetail())
				{
					if(vSummaries.contains(dfi))
					{
						if(nWidth*2>di.getWidth())
							nWidth = di.getWidth()/2;
						dfi.setWidthValue(nWidth);
						if(dfi.getWidth()!=nWidth)
							nWidth= dfi.getWidth();

						dff = new DisplayFieldInfo(
							null,
							null,
							dfi.getDisplayName(),
							null,
							nWidth, nHeight,
							dfi.getX(),
							dfi.getY());
						dff.setProperties(fontProperties(dfi));

						dfi.setX(dfi.getX()+nWidth);					}
					else
					{
						dff = new DisplayFieldInfo(
							null,
							null,
							dfi.getDisplayName(),
							null,
							nWidth, nHeight,
							dfi.getX()-nWidth>0?dfi.getX()-nWidth:0,
							dfi.getY());
						dff.setProperties(fontProperties(dfi));

					}
				}
				else
				{
					int nPart = nWidth / 2;
					dfi.setWidthValue(nPart);
					if(dfi.getWidth()!=nPart)
						nPart= dfi.getWidth();
					dff = new DisplayFieldInfo(
							null,
							null,
							dfi.getDisplayName(),
							null,
							nPart, nHeight,
							dfi.getX(),
							dfi.getY());
					dff.setProperties(fontProperties(dfi));
					dfi.setX(dfi.getX()+nPart);				}
				if(dff!=null)
				{
					dff.setActionStatus(dfi.getActionStatus());
					di.addDisplayInfo(dff);
				}
			}
			else
			{
				dff = dfi.getTitle();
				if(dff==null && dfi.getTitleAttachingPlace()!=null)
				{
					String dispName = dfi.getDisplayName();
					dff = new DisplayFieldInfo(
							null, null, dispName, null,
							nWidth, nHeight,
							dfi.getX(), dfi.getY());
					dff.setProperties(fontProperties(dfi));
					dff.setActionStatus(dfi.getActionStatus());
					Object att = dfi.getTitleAttachingPlace();
					attachTitle(soi, att, dff);
					growHeight(att, dff.getY()+dff.getHeight());
				}
			}

			if(dff!=null)
			{
				dff.setFieldType(9);
				vDummy.add(dff);
			}

			String strKey = dfi.getFieldName();
			if(strKey!=null)
			{
				h.put(strKey, dfi);
			}
		}

		return vDummy;
	}

	/**
	 * True only for a mark stored as Boolean true; no marks or no entry means false.
	 */
	private boolean isMarked(DisplayFieldInfo dfi, String keyName)
	{
		Hashtable mmm = dfi.getMarks();
		if(mmm!=null)
		{
			Boolean bMarked = (Boolean)mmm.get(keyName);
			return bMarked==null ? false : bMarked.booleanValue();
		}
		return false;
	}

	/**
	 * Grows a header, footer or detail to at least dest; shrinking never happens and other objects
	 * are ignored.
	 */
	private void growHeight(Object o, int dest)
	{
		if(o instanceof HeaderInfo)
		{
			if(((HeaderInfo)o).getHeight()<dest)
				((HeaderInfo)o).setHeight(dest);
		}
		else if(o instanceof FooterInfo)
		{
			if(((FooterInfo)o).getHeight()<dest)
				((FooterInfo)o).setHeight(dest);
		}
		else if(o instanceof DetailInfo)
		{
			if(((DetailInfo)o).getHeight()<dest)
				((DetailInfo)o).setHeight(dest);
		}
	}

	/**
	 * Returns every non-title field from the first status-1 non-title field to the end; statuses
	 * 0, 1, 0 give the last two.
	 */
	private Vector summaryFields(Vector vDispInfos)
	{
		Vector vSet = new Vector(0);
		boolean bSummaryAppeared = false;
		for(int ii=0;ii<vDispInfos.size();++ii)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
			if(bSummaryAppeared && dfi.getFieldType()!=9)
			{
				vSet.add(dfi);
			}
			else if(dfi.getActionStatus()==1 && dfi.getFieldType()!=9)
			{
				bSummaryAppeared = true;
				vSet.add(dfi);
			}
		}
		return vSet;

	}

	/**
	 * Splits vLayout into: aggregation function to its summaries, function to the title of its
	 * last summary found in vLayout, and all remaining fields in order. Summaries with a business
	 * name are flagged special layout, with their title, and stay in the remainder; the others are
	 * resolved through the data set, which must then be present. A null list returns null.
	 */
	private Object[] splitSummaries(SectionObjectInfo soi, Vector vLayout)
	{
		if(vLayout==null)
			return null;
		Object[] retValues = new Object[3];
		Hashtable vSummaries = new Hashtable(0);
		Hashtable titles = new Hashtable(0);
		Vector possTotalLevel = new Vector(0);
		for(int ii=0;ii<vLayout.size();++ii)
		{
			DisplayFieldInfo layouto = (DisplayFieldInfo)vLayout.get(ii);
			if(layouto.getFieldType()==9)
				;
			else if(layouto.isSummary())
			{
				if(layouto.getBLName()!=null && layouto.getBLName().trim().length()!=0)
				{
					layouto.setSpecialLayout(true);				if(layouto.getTitle()!=null)
						layouto.getTitle().setSpecialLayout(true);
				}
				else
				{
					resolveSummary(soi.getDataSet(), layouto);
					String strFunc = layouto.getAggFunc();
					Vector vDFI = (Vector)vSummaries.get(strFunc);
					if(vDFI==null)
					{
						vDFI = new Vector(0);
						vSummaries.put(strFunc, vDFI);
					}
					vDFI.add(layouto);
					if(layouto.getTitle()!=null &&
						vLayout.contains(layouto.getTitle()))
					{
						titles.put(strFunc, layouto.getTitle());

					}
				}
			}
		}

		for(int ii=0;ii<vLayout.size();++ii)
		{
			DisplayFieldInfo layouto = (DisplayFieldInfo)vLayout.get(ii);
			if(titles.containsValue(layouto) || inAnyGroup(vSummaries, layouto))
				;
			else
				possTotalLevel.add(layouto);
		}

		retValues[0] = vSummaries;
		retValues[1] = titles;
		retValues[2] = possTotalLevel;

		return retValues;
	}

	/**
	 * Moves each title to just before its field; each title moves once, so a title shared by two
	 * fields sits before the first.
	 */
	private void moveTitlesBefore(Vector vDisp)
	{
		Vector vTemp = new Vector(0);
		for(int ii=0;ii<vDisp.size();++ii)
		{
			DisplayFieldInfo dfi = ((DisplayFieldInfo)vDisp.get(ii));
			DisplayFieldInfo title = dfi.getTitle();
			if(title!=null && !vTemp.contains(title))
			{
				vDisp.remove(title);
				vDisp.add( vDisp.indexOf(dfi), title );
				vTemp.add(title);
			}
		}
	}

	private boolean inAnyGroup(Hashtable vSummaries, Object dfi)
	{
		Enumeration enumer = vSummaries.keys();
		while(enumer.hasMoreElements())
		{
			String strFunc = (String)enumer.nextElement();
			Vector vDFI = (Vector)vSummaries.get(strFunc);		if(vDFI.contains(dfi))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A null or empty source adds nothing; otherwise every element is appended in order.
	 */
	private void addAllNonNull(Vector vDes, Vector vSrc)
	{
		if(vSrc==null || vSrc.size()==0)
			return;
		for(int ii=0;ii<vSrc.size();ii++)
		{
			vDes.add(vSrc.get(ii));
		}
	}

	/**
	 * Horizontal mode stacks: width is the widest field and height the sum; vertical mode lines
	 * up: width is the sum and height the tallest. A field whose title attaches to o counts twice
	 * along the stacking axis, so fields 1000 and 2000 wide, the latter titled in o, measure 5000
	 * wide in vertical mode.
	 */
	private int[] measure(Object o, Vector vLayout, boolean bHorizontal)
	{
		int nWidth = 0;	int nHeight = 0;
		for(int ii=0, nRobSize = vLayout.size(); ii<nRobSize;++ii)
		{
			DisplayFieldInfo temp = (DisplayFieldInfo)vLayout.get(ii);
			if(bHorizontal)
			{
				nWidth = temp.getWidth() > nWidth ? temp.getWidth() : nWidth;
				nHeight += temp.getHeight();
				if(temp.getTitleAttachingPlace()==o)
					nHeight += temp.getHeight();
			}
			else
			{
				nWidth += temp.getWidth();
				nHeight = temp.getHeight() > nHeight ? temp.getHeight() : nHeight;
				if(temp.getTitleAttachingPlace()==o)
					nWidth += temp.getWidth();
			}
		}
		return new int[] {nWidth, nHeight};
	}

	/**
	 * Bounding box from the origin: the largest right edge and bottom edge among the fields.
	 */
	private int[] measureExtent(Object o, Vector vLayout)
	{
		int nWidth = 0;	int nHeight = 0;
		for(int ii=0, nRobSize = vLayout.size(); ii<nRobSize;++ii)
		{
			DisplayFieldInfo temp = (DisplayFieldInfo)vLayout.get(ii);
			if(temp.getX()+temp.getWidth()>nWidth)
			{
				nWidth = temp.getX()+temp.getWidth();
			}
			if(temp.getY()+temp.getHeight()>nHeight)
			{
				nHeight = temp.getY()+temp.getHeight();
			}
		}
		return new int[] {nWidth, nHeight};
	}

	/**
	 * The quotient is capped at 1 so fields only shrink. A zero delta gives infinity, capped to 1,
	 * for a positive denominator, but NaN for 0 over 0, which the callers' int casts turn into 0.
	 */
	private double ratio(double denominator, double delta)
	{
		double ratio = denominator/delta;
		if(ratio>1.0)
			ratio = 1.0;
		return ratio;
	}

	private void setPosition(DisplayFieldInfo dfi, int x, int y)
	{
		dfi.setX(x);
		dfi.setY(y);
	}

	/**
	 * Adds the title to the band and, in vertical sections, grows the band to the title's height.
	 */
	private void attachTitle(SectionObjectInfo soi, Object o, DisplayFieldInfo dfi)
	{
		boolean bHorizontal = soi.isHorizontal();

		if(o instanceof HeaderInfo)
		{
			((HeaderInfo)o).addDisplayInfo(dfi);
			if(!bHorizontal && ((HeaderInfo)o).getHeight()<dfi.getHeight())
				((HeaderInfo)o).setHeight(dfi.getHeight());
		}
		else if(o instanceof FooterInfo)
		{
			((FooterInfo)o).addDisplayInfo(dfi);
			if(!bHorizontal && ((FooterInfo)o).getHeight()<dfi.getHeight())
				((FooterInfo)o).setHeight(dfi.getHeight());
		}
		else if(o instanceof DetailInfo)
		{
			((DetailInfo)o).addDisplayInfo(dfi);
			if(!bHorizontal && ((DetailInfo)o).getHeight()<dfi.getHeight())
				((DetailInfo)o).setHeight(dfi.getHeight());
		}
	}

	/**
	 * Walks GroupInfos depth first; children must be GroupInfo or DetailInfo. The group field of a
	 * group with headers takes its resource's properties and is placed at nIndent along the indent
	 * axis, or pinned to the header's far edge without advancing when it would overflow. It is
	 * recorded in h by field or business name unless present. nIndent keeps growing across
	 * siblings as well as into children.
	 */
	private void layoutGroups(
			SectionObjectInfo soi,
			Vector vChild,
			Hashtable vSummaries,
			int nIndent
			)
	{
		JetRptDataSet ds = soi.getDataSet();
		for(int ii=0;ii<vChild.size();ii++)
		{
			Object oo = vChild.get(ii);
			if(oo instanceof DetailInfo)
			{

			}
			else
			{
				if(((GroupInfo)oo).getHeaderInfos().size()<=0)
					;
				else
				{
					HeaderInfo hi = (HeaderInfo)((GroupInfo)oo).getHeaderInfos().get(0);

					DisplayFieldInfo dfi = ((GroupInfo)oo).getGroupFieldInfo();
					if(ds!=null)
					{
						JetUResourceEntity rsc = ds.getCurrentUniverse().getResourceByName(
							dfi.getFieldName()==null ? ds.getRefMappingName(dfi.getBLName()) : dfi.getFieldName());
						// The instanceof test also rejects a null result.
						if(rsc instanceof JetUResourceEntity)
						{
							for (Enumeration enumer = rsc.getProperties().keys(); enumer.hasMoreElements();)
							{
								String propName = (String) enumer.nextElement();
								dfi.setProperty(propName, rsc.nameToProperty(propName).toUnitString());
							}
						}
					}
					int nWidth = hi.getWidth();	int nHeight = hi.getHeight();

					if(soi.isHorizontal())
					{
						int top = nIndent;
						if(nWidth>0 && nWidth<dfi.getWidth())
							dfi.setWidthValue(nWidth);
						// Horizontal: header height 3000, nIndent 2500 and field height 1000
						// overflow, so the field goes to y 2000 and nIndent does not advance.
						if(nHeight>0 && nHeight<top+dfi.getHeight())
							dfi.setY(nHeight-dfi.getHeight());
						else
						{
							dfi.setY(nIndent);
							nIndent += dfi.getHeight();
						}
					}
					else
					{
						if(nWidth>0 && nWidth<nIndent+dfi.getWidth())
							dfi.setX(nWidth-dfi.getWidth());
						else
						{
							dfi.setX(nIndent);
							nIndent += dfi.getWidth();
						}
						if(nHeight>0 && nHeight<dfi.getHeight())
							hi.setHeight(dfi.getHeight());
					}

					String strKey = dfi.getFieldName();
					if(strKey==null)
						strKey = dfi.getBLName();
					if(!vSummaries.containsKey(strKey))
					{
						vSummaries.put(strKey, dfi);
					}

					int width = dfi.getWidth();
					int height = dfi.getHeight();

					if(soi.isHorizontal())
					{
						layoutGroupIndent(soi, (GroupInfo)oo, 0, nIndent);
					}
					else
					{
						layoutGroupIndent(soi, (GroupInfo)oo, nIndent+width, 0);
					}

				}

				if(((GroupInfo)oo).isIndentGroupName())
				{
					DisplayFieldInfo dfi = ((GroupInfo)oo).getGroupFieldInfo();
					if(soi.isHorizontal())
					{
						nIndent += (((GroupInfo)oo).getIndentSize() - dfi.getHeight());
					}
					else
					{
						nIndent += (((GroupInfo)oo).getIndentSize() - dfi.getWidth());
					}
				}

				layoutGroups(soi, ((GroupInfo)oo).getChildren(), vSummaries, nIndent);
			}
		}
	}

	/**
	 * Acts only on headers of groups created with their name. Horizontal sections scale and shift
	 * the header fields and set IndentX to the group field's y; vertical ones push the fields down
	 * by the group field's height, grow a non-empty header by it, and set IndentX to the field's
	 * x.
	 */
	private void layoutGroupIndent(
			SectionObjectInfo soi, GroupInfo gi, int left, int top)
	{
		Vector vDisplayInfo = new Vector();
		addAllNonNull(vDisplayInfo, gi.getHeaderInfos());
		addAllNonNull(vDisplayInfo, gi.getFooterInfos());

		Object oo = null;

		for(int ii=0;ii<vDisplayInfo.size();ii++)
		{
			oo = vDisplayInfo.get(ii);
			if(oo instanceof HeaderInfo && gi.doseCreateWithGroupName())
			{
				if(soi.isHorizontal())
				{
					Vector vhi = ((HeaderInfo)oo).getDisplayInfos();
					scaleGroupFields(soi, gi, left, top, vhi);
					gi.setProperty("IndentX", String.valueOf(
						gi.getGroupFieldInfo().getY()));
				}
				else
				{
					Vector vhi = ((HeaderInfo)oo).getDisplayInfos();
					scaleGroupFields(soi, gi, left, top, vhi);
					if(vhi.size()>0)
						((HeaderInfo)oo).setHeight(((HeaderInfo)oo).getHeight()+gi.getGroupFieldInfo().getHeight());
					gi.setProperty("IndentX", String.valueOf(
						gi.getGroupFieldInfo().getX()));
				}
			}
			else if(oo instanceof FooterInfo)
			{
			}
		}
	}

	/**
	 * In horizontal sections, when top plus the summed heights of fields other than the group
	 * field passes the section height, every field's height is scaled by (height minus top) over
	 * that sum, and all fields move down by top; with height 4000, top 1000 and sum 6000 the
	 * factor is 0.5. In vertical sections fields only move down by the group field's height.
	 */
	private void scaleGroupFields(
			SectionObjectInfo soi,
			GroupInfo gi,
			int left, int top,
			Vector vDispInfos
			)
	{
		float factor = 1.0f;
		if(vDispInfos==null || vDispInfos.size()==0)
			return;
		if(soi.isHorizontal())
		{
			int delta = sumHeights(vDispInfos, gi.getGroupFieldInfo());
			if(soi.getHeight()>0 && top+delta>soi.getHeight())
			{
				factor = (float)(soi.getHeight()-top)/delta;

			}
		}
		else
		{
			int delta = sumWidths(vDispInfos, gi.getGroupFieldInfo());
			if(soi.getWidth()>0 && left+delta>soi.getWidth())
			{
				factor = (float)(soi.getWidth()-left)/delta;

			}
		}
		if(soi.isHorizontal())
		{
			int y = top;
			for(int ii=0;ii<vDispInfos.size();ii++)
			{
				DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
				int nWidth = dfi.getWidth();
				int nHeight = dfi.getHeight();

				int nX = dfi.getX();
				int nY = dfi.getY() + top;
				if(factor!=1.0f)
					nHeight = (int)(dfi.getHeight()*factor);
				setPosition(dfi, nX, nY);
				dfi.setHeightValue(nHeight);
			}
		}
		else
		{
			for(int ii=0;ii<vDispInfos.size();ii++)
			{
				DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
				dfi.setY(dfi.getY()+gi.getGroupFieldInfo().getHeight());
			}
		}
	}

	/**
	 * Sums widths of all fields except gi, counting a non-positive width as 6000; a null gi gives
	 * 0.
	 */
	private int sumWidths(Vector vDispInfos, DisplayFieldInfo gi)
	{
		int sum = 0;
		for(int ii=0;ii<vDispInfos.size();ii++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
			if(gi!=null && dfi!=gi)
				sum += dfi.getWidth() > 0 ? dfi.getWidth() : 6000;
		}
		return sum;
	}

	private int sumHeights(Vector vDispInfos, DisplayFieldInfo gi)
	{
		int sum = 0;
		for(int ii=0;ii<vDispInfos.size();ii++)
		{
			DisplayFieldInfo dfi = (DisplayFieldInfo)vDispInfos.get(ii);
			if(gi!=null && dfi!=gi)
				sum += dfi.getHeight() > 0 ? dfi.getHeight() : 1037;
		}
		return sum;
	}

	/**
	 * For each recorded field whose name is a summary, follows nested summaries down to the first
	 * non-summary resource and, if that resource's field was also recorded, sets it as the sum-on
	 * name; a summary of a summary of Amount links to Amount when Amount was laid out.
	 */
	private void linkSummaries(SectionObjectInfo soi, Hashtable h)
	{
		JetRptDataSet ds = soi.getDataSet();
		if(ds==null)
			return;

		for(Enumeration enumer=h.keys();
			enumer.hasMoreElements();
			)
		{
			String key = (String)enumer.nextElement();
			DisplayFieldInfo dff = (DisplayFieldInfo)h.get(key);
			JetUResourceEntity ent = ds.getCurrentUniverse().getResourceByName(key);
			if(ent instanceof JetUSummary)
			{
				String strUDBF = ( (JetUSummary) ent).getFieldName();
				Object oo = ds.getResourceByName(strUDBF);
				while( oo instanceof JetUSummary)
				{
					strUDBF = ( (JetUSummary) oo).getFieldName();
					oo = ds.getResourceByName(strUDBF);
				}
				DisplayFieldInfo dffParent = (DisplayFieldInfo)h.get(strUDBF);
				if(dffParent!=null)
					dff.setSumOnFieldName( strUDBF );
			}
		}
	}

	/**
	 * A field named after a summary gets its function and the base field reached by following
	 * nested summaries. A field with only a business name is marked a summary when its element
	 * type is 5, taking the measure's aggregation.
	 */
	private void resolveSummary(DataSet ds, DisplayFieldInfo dfi)
	{
		String fieldName = dfi.getFieldName();
		if(fieldName!=null)
		{
			JetUResourceEntity ent = ds.getCurrentUniverse().getResourceByName(fieldName);
			if(ent instanceof JetUSummary)
			{
				String strUDBF = ( (JetUSummary) ent).getFieldName();
				dfi.setSummaryInfo(true, ( (JetUSummary) ent).getFunction(), "");
				Object oo = ds.getResourceByName(strUDBF);
				while( oo instanceof JetUSummary)
				{
					strUDBF = ( (JetUSummary) oo).getFieldName();
					oo = ds.getResourceByName(strUDBF);
				}
				dfi.setSumOnFieldName( strUDBF );
			}
		}
		else
		{
			String blName = dfi.getBLName();
			if(blName!=null)
			{
				BLNode bln = ObjectLogicFactory.getDataSetLogic().getRefDataElement(ds, blName);
				if(bln.getElementType()==5)
					dfi.setSummaryInfo(true, ((MeasureInfo)bln).getAggFunction(), null);
			}
		}
	}

	/**
	 * Copies only font face, font size and the two alignments when present, so a generated title
	 * matches its field's text style.
	 */
	private Hashtable fontProperties(DisplayFieldInfo dfi)
	{
		Hashtable h = new Hashtable();
		if(dfi.getProperty("FontFace")!=null)
			h.put("FontFace", dfi.getProperty("FontFace"));
		if(dfi.getProperty("FontSize")!=null)
			h.put("FontSize", dfi.getProperty("FontSize"));
		if(dfi.getProperty("HorizontalAlignment")!=null)
			h.put("HorizontalAlignment", dfi.getProperty("HorizontalAlignment"));
		if(dfi.getProperty("VerticalAlignment")!=null)
			h.put("VerticalAlignment", dfi.getProperty("VerticalAlignment"));

		return h;


	}

	/**
	 * Adds details and group bands depth first, in child order; every non-detail child is treated
	 * as a GroupInfo.
	 */
	private void collectDetails(Vector vTemp, Vector vChild)
	{
		for(int ii1=0;ii1<vChild.size();ii1++)
		{
			Object desc = vChild.get(ii1);
			if(desc instanceof DetailInfo)
			{
				vTemp.add(desc);
			}
			else
			{
				addAllNonNull(vTemp, ((GroupInfo)desc).getHeaderInfos());
				addAllNonNull(vTemp, ((GroupInfo)desc).getFooterInfos());
				collectDetails(vTemp, ((GroupInfo)desc).getChildren());
			}
		}
	}

	/**
	 * Lists resources a condition formula on jrf may use, or null unless the field's bound
	 * container is a section object. Without formulas it returns upper-case names of available
	 * universe entities. With formulas it walks the business logic tree, then adds on-the-fly
	 * formulas that pass the availability test and every on-the-fly measure, all by qualified
	 * name.
	 */
	@Override
	public List getAvailableRscListForConditionFM(JetRptField jrf, boolean containFormulas) 
	{
		JetRptDataContainer dc = getBindDataContainer(jrf);
		if(!(dc instanceof JetRptSectionObject))
			return null;
		List vRet = new Vector();
		DataSet ds=getUsedDataSet(((JetRptSectionObject)dc));
		Vector vEntity = ds.getCurrentUniverse().getAvailableResourceEntitys(ds.getDataSourceName(), ds.getQueryName());
		if(!containFormulas)
		{
			for(int ii=0;ii<vEntity.size();ii++)
			{
				JetUResourceEntity ent = (JetUResourceEntity)vEntity.get(ii);
				// The field's parent must be a JetRptSection for this cast.
				if(isAvailableResource(ds,ent,(JetRptSection)jrf.getParent()))
					vRet.add(ent.getResourceNameInUpperCase());
			}
		}
		else
		{
			JBusinessLogic jBL = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(ds);		
			TreeIterater iter = new TreeIterater(
                    jBL, false);
			Object oo = null;
			while( (oo=iter.next())!=null )
			{
				if(!(oo instanceof BLNode))
					continue;
				BLNode node = (BLNode)oo;
				// elements of type 4 and 7 are checked against their resource, type 5 is added as is
				if(node.getElementType()==4 || node.getElementType()==7)
				{
					String strResourceName = ((DataElementInfo)node).getRefMappingName();
					String strBLQualifyName = ((DataElementInfo)node).getBLQualifyName();
					JetUResourceEntity jurs = ds.getResourceByName(strResourceName);
					if(vEntity.contains(jurs) && isAvailableResource(ds,jurs,(JetRptSection)jrf.getParent()))
					{
						vRet.add(strBLQualifyName);
					}
				}
				else if(node.getElementType()==5)
				{
					vRet.add(((DataElementInfo)node).getBLQualifyName());
				}
			}
			IReport ir = this.basicComponentLogic.getIReportOf(jrf);
			Scope scope = new Scope(ir, ds);
			OnTheFlyFormulaMeasureLogic lic = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic();
			Vector vFlyFormula = lic.getJetRptFlyFormulaList(scope);
			for(int ii=0;ii<vFlyFormula.size();ii++)
			{
				JetRptFlyFormula jrfFF = (JetRptFlyFormula)vFlyFormula.elementAt(ii);
				JetUResourceEntity ent = ObjectLogicFactory.getDataSetLogic().getResourceEntity(ds.getCurrentUniverse(), ir, ds.getDataSourceName(), ds.getQueryName(), ds.getBlName(), ds.getDataResourceType(), jrfFF);
				if(isAvailableResource(ds,ent,(JetRptSection)jrf.getParent()))
				{
					vRet.add(jrfFF.getBLQualifyName());
				}
			}
			Vector vMeasure = lic.getJetRptFlyMeasureList(scope);
			for(int ii =0;ii<vMeasure.size();ii++)
			{
				JetRptFlyMeasure jrf2 = (JetRptFlyMeasure)vMeasure.elementAt(ii);
				vRet.add(jrf2.getBLQualifyName());
			}
		}
		return vRet;
	}

	/**
	 * A comparable SQL type is required first; then database fields pass, parameters fail,
	 * summaries and formulas are checked further, and any other kind fails.
	 */
	private boolean isAvailableResource(DataSet ds, JetUResourceEntity ent, JetRptSection jrsDesign)
	{
		if(!DataTypeUtils.isCompareAble(ent.getColDesc().getSqlType()))
		{
			return false;
		}
		if(ent instanceof JetUDBField)
		{
			return true;		
		}
		if(ent instanceof JetUParameter)
		{
			return false;
		}
		if(ent instanceof JetUSummary)
		{
			JetUSummary ss = (JetUSummary)ent;
			if(isAvailableSummary(ss,jrsDesign))
			{
				return true;
			}
		}
		else if(ent instanceof JetUFormula)
		{
			if(isFormulaChangeable(ds,(JetUFormula)ent,jrsDesign))
			{
				return true;
			}
		}
        return false;
		
	}

	// ss is the summary to check; context is the section that holds the field
	private boolean isAvailableSummary(JetUSummary ss, JetRptSection context)
	{
		// Dynamic summaries store a level as integer text in groupByFld: 0 always passes, a
		// negative level -n passes only in a band whose group is at depth n-1 or deeper, and a
		// positive level never passes. For -2, a band of a top-level group fails while one of a
		// nested group passes.
		String strGroupByFld = ss.getGroupByFld();

		if(ReportTools.isUseDynamicSummary(ss))
		{
			int level = Integer.parseInt(strGroupByFld);
			if(level==0)
			{
				return true;
			}
			else if(level<0)
			{
				level = -level;
				JetRptObject jro = (JetRptObject)context.getParent();
				if(jro instanceof JetRptGroupPanel)
				{
					int myLevel = depthOf((JetRptGroupPanel)jro);
					if(myLevel+1>=level)
					{
						return true;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		else
		{
			// Static summaries never pass in a detail; in a group band they pass when groupByFld
			// equals the group column ignoring case, or both are absent; elsewhere only when
			// groupByFld is blank.
			if(context instanceof JetRptDetailPanel)
			{
				return false;
			}
			else if(context instanceof JetRptGroupFooterPanel ||
					context instanceof JetRptGroupHeaderPanel)
			{
				String groupBy = ((JetRptGroupPanel)context.getParent()).groupBy.get();
				if(groupBy!=null && strGroupByFld!=null && strGroupByFld.equalsIgnoreCase(groupBy))
				{
					return true;
				}
				else if(groupBy==null && (strGroupByFld==null || strGroupByFld.trim().length()==0))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		return (strGroupByFld==null || strGroupByFld.trim().length()==0);
	}

	/**
	 * Counts group ancestors; a group directly under a non-group container has depth 0.
	 */
	private int depthOf(JetRptGroupPanel jgp)
	{
		int level = 0;
		while(jgp.getParent() instanceof JetRptGroupPanel)
		{
			level++;
			jgp = (JetRptGroupPanel)jgp.getParent();
		}
		return level;
	}

	/**
	 * A formula passes only if it parsed and every referenced resource is a database field, an
	 * available summary or a formula of type 100; any other reference, including one not found,
	 * fails it. A parsed formula without references passes.
	 */
	private boolean isFormulaChangeable(DataSet ds, JetUFormula ent, JetRptSection jrsDesign)
	{
		FormulaInfo fi = ent.getFormulaInfo();
		if(fi.parseOK)
		{
			Vector vRefFms = fi.refFormula;
			for(int ii=0;vRefFms!=null && ii<vRefFms.size();ii++)
			{
				JetUResourceEntity uns = ds.getResourceByName((String)vRefFms.elementAt(ii));
				if(uns instanceof JetUDBField)
				{

				}
				else if(uns instanceof JetUSummary)
				{
					if(!isAvailableSummary((JetUSummary)uns, jrsDesign))
					{
						return false;
					}
				}
				else if(uns instanceof JetUFormula)
				{
					if(ReportTools.getFormulaType(ds.getCurrentUniverse(), ds.getDataSourceName(), (JetUFormula)uns)==100)
					{

					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
