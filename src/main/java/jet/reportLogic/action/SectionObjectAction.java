/*
 * Builds new section objects in a report and reshapes an existing one to match an edited
 * SectionObjectInfo tree, while recording enough to reverse the change. Creation runs
 * prepareToCreate and then doAtomicAction, which calls create and sizes the section to its panels.
 * Formatting starts with prepareToFormatGroup, which prunes the new group infos and snapshots the
 * old info and a root for position lookups. doAtomicAction then runs formatSection, which detaches
 * the old group panels, reattaches or creates panels to fit the new tree, and plans field changes
 * in an ActionResult that mergeResult carries out. Old sizes and property values are stored under
 * tree positions, and restore replays them in reverse when the action is undone.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParameterField;
import jet.report.JetRptSection;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.MeasureInfo;

/**
 * This class creates section objects and formats their group, detail,
 * header and footer sections, and undoes and redoes the formatting.
 */

public class SectionObjectAction extends AtomicAction implements
		Creatable, Editable, UndoRedoable {

	public static final int EDIT_SECTIONOBJECT_FORMAT = 125;

	/**
	 * Logic helpers set by prepare. A create run fetches only sectionObjectLogic, while a format
	 * run also fetches basicComponentLogic, which removes, inserts and looks up components;
	 * neither is set until prepare runs with type 1 or 4.
	 */
	private SectionObjectLogic sectionObjectLogic;
	private BasicComponentLogic basicComponentLogic;
	/**
	 * The section being formatted, or the one built by create; doAtomicAction, undo, redo and
	 * getCreation all return this field.
	 */
	private JetRptSectionObject section;

	/**
	 * newInfo is the target description, and applyGroupInfos changes it in place. oldInfo is read
	 * from the section in prepareToFormatGroup before any change; restore uses it to put back
	 * section settings and to find the group info for each restored panel.
	 */
	private SectionObjectInfo newInfo;
	private SectionObjectInfo oldInfo;
	/**
	 * Snapshot filled by formatSection before regrouping. It maps each old GroupInfo to its panel,
	 * each of those panels to a copy of its children, and the section itself to the page's
	 * children minus page header and footer panels. restore and restoreGroupPanel rebuild the
	 * structure from these copies.
	 */
	private Hashtable pageItems;

	/**
	 * Maps each reused group panel to the old GroupInfo it was matched with; restore falls back to
	 * this when findMatchingGroup finds no old group for a panel.
	 */
	private Hashtable groupPanelInfos;
	/**
	 * Read by create only when no SectionObjectInfo was supplied.
	 */
	private boolean includeHeader;
	private boolean includeFooter;
	private boolean includeDetailPanel;

	/**
	 * prepare clears both flags. A format run sets undoable, undo swaps it for redoable, and redo
	 * clears redoable again; a create run never becomes undoable.
	 */
	private boolean redoable;
	private boolean undoable;

	private boolean redoing = false;

	/**
	 * Sizes from before the change, keyed by the int[] tree position from checkPos. Each value is
	 * a {width, height} pair of unit strings, and a null slot means that dimension was not
	 * touched. Hashtable compares array keys by identity, so lookups only work with the same array
	 * instance, as applyAppendedSizes does when it iterates keys().
	 */
	private Hashtable appendedSizes = null;

	/**
	 * actionResult collects the planned field additions, deletions and replacements of one format
	 * run. appliedResult is what mergeResult actually did, with positions resolved against root,
	 * and it is what restore reverses.
	 */
	private ActionResult actionResult = null;
	private ActionResult appliedResult = null;
	/**
	 * Old property values recorded before formatSection overwrites them, grouped per owning object
	 * under that object's tree position; it is created once and is not reset between runs.
	 */
	private Hashtable savedProperties = new Hashtable(0);
	/**
	 * Ancestor returned by getCheckPosRoot. Every stored position is relative to it, so the same
	 * object must be used both when the format runs and when it is undone.
	 */
	private JetRptObject root;

	/**
	 * Constructs an empty <code>SectionObjectAction</code> object with
	 * the action type set to -1 to indicate that this action has
	 * not yet been prepared.
	 */

	public SectionObjectAction() {
		// Any action type other than 1 or 4 makes doAtomicAction do nothing but return section, so
		// one of the prepare methods must be called first.
		super(-1);
	}

	/**
	 * Sets the action type and fetches the logic helpers it needs; other types leave the helper
	 * fields unchanged. Both undo flags are reset, so an action that is prepared again starts
	 * neither undoable nor redoable.
	 */
	private void prepare(int actionType) {
		this.actionType = actionType;
		switch (actionType) {
			case 1 : // create
				sectionObjectLogic = ObjectLogicFactory.getSectionObjectLogic();
				break;
			case 4 : // format
				sectionObjectLogic = ObjectLogicFactory.getSectionObjectLogic();
				basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
				break;
		}

		this.redoable = false;
		this.undoable = false;
	}

	/**
	 * Prepares this action for creating a section object using the specified
	 * parameters. This method does not start the creation process. It notes
	 * the parameters to be used.
	 * @param includeHeader  a flag indicating if a section header is added
	 * @param includeFooter  a flag indicating if a section footer is added
	 * @param includeDetailPanel  a flag indicating if a detail section is added
	 */
	public void prepareToCreate(boolean includeHeader, boolean includeFooter,
			boolean includeDetailPanel) {
		prepare(1);

		// create reads these flags only when newInfo is null, and prepare leaves newInfo as it
		// was.
		this.includeHeader = includeHeader;
		this.includeFooter = includeFooter;
		this.includeDetailPanel = includeDetailPanel;
	}

	/**
	 * Prepares this action for creating a section object from the
	 * specified <code>SectionObjectInfo</code> object.
	 */
	public void prepareToCreate(SectionObjectInfo newInfo) {
		prepare(1);

		this.newInfo = newInfo;
	}

	/**
	 * Prepares this action for formatting the specified section using the
	 * new information. This method adjusts the group infos of the new
	 * information, notes the information about the section before formatting
	 * and the root used to locate objects by position.
	 * 
	 * @param sectionObject  the section to be formatted
	 * @param newInfo      the new information to be applied to the section
	 */
	public void prepareToFormatGroup(Object sectionObject,
			SectionObjectInfo newInfo) {
		prepare(4);

		section = (JetRptSectionObject) sectionObject;

		// Runs before newInfo is stored and counted. Groups that no longer match the data are
		// removed from the tree in place, and their children are moved up to the parent.
		applyGroupInfos(newInfo);

		this.newInfo = newInfo;
		// Snapshot of the section before any formatting; restore depends on it, so it must be
		// taken here and not after doAtomicAction.
		oldInfo = SectionObjectInfo.getSectionObjectInfo(section);
		// Captured before the tree changes, so positions recorded by checkPos during formatting
		// and resolved by getObjAtPos during undo refer to the same tree.
		root = (JetRptObject) getCheckPosRoot((JetObject) sectionObject);

		SectionObjectLogic logic = ObjectLogicFactory.getSectionObjectLogic();

		logic.count(this.newInfo, false);
	}

	/**
	 * Looks only at the top-level children; applyGroupInfo recurses into nested groups itself.
	 */
	private void applyGroupInfos(SectionObjectInfo newInfo) {
		Vector children = newInfo.getChildren();

		for (int k = 0; children != null && k < children.size(); k++) {
			Object node = children.get(k);
			if (node instanceof GroupInfo) {
				applyGroupInfo(newInfo, (GroupInfo) node);
			}
		}
	}

	/**
	 * If groupInfo does not match the data, its children are appended to its parent and the group
	 * is removed. The walk then continues over the parent's whole child list, so hoisted subgroups
	 * are also checked. Example: a section whose G1 does not match and holds G2 becomes a section
	 * holding G2, and G2 is visited next. A group that does match is kept, and its own children
	 * are visited.
	 */
	private void applyGroupInfo(SectionObjectInfo newInfo, GroupInfo groupInfo) {
		Object parent = groupInfo.getParent();
		Vector children = null;

		if (!groupInfo.isDataMatch()) {
			children = groupInfo.getChildren();

			if (parent instanceof GroupInfo) {
				for (int i = 0; children != null && i < children.size(); i++)
					((GroupInfo) parent).addChild(children.get(i));
				((GroupInfo) parent).removeChild(groupInfo);
				children = ((GroupInfo) parent).getChildren();
			} else if (parent instanceof SectionObjectInfo) {
				for (int i = 0; children != null && i < children.size(); i++)
					((SectionObjectInfo) parent).addChild(children.get(i));
				((SectionObjectInfo) parent).removeChild(groupInfo);
				children = ((SectionObjectInfo) parent).getChildren();
			}
		} else {
			// A matching group with action status 2 gets its group field Format reset to the data
			// set's default format for the group field name.
			if (groupInfo.getActionStatus() == 2) {
				groupInfo.getGroupFieldInfo().setProperty("Format",
						ObjectLogicFactory.getDataSetLogic().getDefaultFormat(newInfo.getDataSet(),
								groupInfo.getGroupFieldName(), null));
			}

			children = groupInfo.getChildren();
		}

		for (int i = 0; children != null && i < children.size(); i++) {
			Object node = children.get(i);
			if (node instanceof GroupInfo)
				applyGroupInfo(newInfo, (GroupInfo) node);
		}
	}

	/**
	 * Executes the action.
	 */
	protected Object doAtomicAction() {
		// Only a format run marks the action undoable. If no prepare method was called, the result
		// is null.
		switch (this.actionType) {
			case 1 :
				create();
				break;

			case 4 :
				edit();
				undoable = true;
				break;
		}

		return section;
	}

	/**
	 * Creates the section object using the information provided in the
	 * new <code>SectionObjectInfo</code> object, or with the noted
	 * header, detail and footer flags. At the end of the creation
	 * process, this method updates the size of the section object.
	 * 
	 */
	public void create() {
		if (this.newInfo != null) {
			// A supplied info describes the whole section, and sectionObjectLogic builds it in one
			// call.
			section = this.sectionObjectLogic.createSectionObject(newInfo);
		} else {
			// Without an info, an empty section is built and the optional parts are added. The
			// header goes in at index 0, and the detail and footer are appended with -1, so they
			// end up in header, detail, footer order.
			section = this.sectionObjectLogic.createSectionObject();

			if (this.includeHeader) {
				JetRptSectionHeader sectionHeader = new JetRptSectionHeader();
				sectionHeader.setEditable();
				this.sectionObjectLogic.addSectionHeader(section,
						sectionHeader, 0);
			}

			if (this.includeDetailPanel) {
				JetRptDetailPanel detailPanel = this.sectionObjectLogic
						.createDetailPanel();
				this.sectionObjectLogic
						.addDetailPanel(section, detailPanel, -1);
			}

			if (this.includeFooter) {
				JetRptSectionFooter sectionFooter = new JetRptSectionFooter();
				sectionFooter.setEditable();
				this.sectionObjectLogic.addSectionFooter(section,
						sectionFooter, -1);
			}
		}

		//Resizing the section to fit the contents
		int maxDim1 = 0;
		int maxDim2 = 0; // maxDim1 is the tallest section (horizontal), maxDim2 the widest section (vertical)

		int realDim1 = 0;
		int realDim2 = 0; // realDim1,realDim2 are the total width and height
		// of all the items

		Vector vPanel = section.getSections();

		// Only the cross-axis size is set here. A horizontal section lays panels side by side, so
		// its height becomes the tallest panel: heights 20, 35 and 30 give 35. A vertical section
		// stacks panels, so its width becomes the widest one.
		if (section.horizontal.booleanValue()) {
			for (int i = 0; i < vPanel.size(); i++) {
				JRObjectTemplate temp = (JRObjectTemplate) vPanel
						.get(i);
				realDim1 += temp.width.getUnit();
				maxDim1 = maxDim1 > temp.height.getUnit() ? maxDim1
						: temp.height.getUnit();
			}

			section.height.setUnitValue(maxDim1);
		} else {
			for (int i = 0; i < vPanel.size(); i++) {
				JRObjectTemplate temp = (JRObjectTemplate) vPanel
						.get(i);
				realDim2 += temp.height.getUnit();
				maxDim2 = maxDim2 > temp.width.getUnit() ? maxDim2
						: temp.width.getUnit();
			}

			section.width.setUnitValue(maxDim2);
		}
	}

	/**
	 * Returns the section object that this action creates
	 * or formats.
	 */
	public Object getCreation() {
		return section;
	}

	/**
	 * Performs the major task of the formatting process by calling
	 * {@link #formatSection} to execute the formatting process.
	 */
	public void edit() {
		formatSection();
	}

	/**
	 *  Undoes the last format operation.
	 *  
	 */
	public Object undo() {
		// Only a format run has anything to restore. For a create run, only the flags change and
		// the created section stays in place.
		switch (this.actionType) {
			case 4 :
				restore();
				break;
		}

		this.undoable = false;
		this.redoable = true;
		return section;
	}

	/**
	 *  Redoes the last create or format operation.
	 *  
	 */
	public Object redo() {
		// Runs doAtomicAction again without calling prepare, so oldInfo and root stay as
		// prepareToFormatGroup set them. formatSection rebuilds appendedSizes and actionResult, so
		// the undo records describe the newest run.
		redoing = true;

		doAtomicAction();
		this.redoable = false;
		return section;
	}

	/**
	 *  Returns no Converse actions for this action
	 * 
	 */
	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() {
		return this.undoable;
	}

	public boolean isRedoable() {
		return this.redoable;
	}

	/**
	 * Invokes specific methods to perform all aspects of the
	 * formatting process.
	 * 
	 *  
	 */

	private void formatSection() {
		// Collects every JetProperty whose value is changed during the run; applyProperties
		// publishes them all to the view at the end.
		Vector sizes = new Vector();

		// New containers on each run, so redo does not mix its records with an earlier run's.
		appendedSizes = new Hashtable(0);
		actionResult = new ActionResult();

		Hashtable details = new Hashtable(0);
		// Detail panels are indexed by instance name before anything moves. Regrouping below
		// removes and re-adds them, and each DetailInfo finds its panel through this name.
		collectDetailPanels(section, details);
		// Section-wide settings (orientation, selection, sorting, filter) are applied first, on
		// both the data-set paths below.
		applySectionInfo(newInfo);

		if (newInfo.getChildren() == null || newInfo.getChildren().size() < 0)
			return;

		JetRptSectionPagePanel pgPanel = section.getPage();

		newInfo.getChild(0);

		// For a data set whose isHDS is true, the panel structure is kept. createFields pairs the
		// existing group panels with GroupInfos in order and reinitializes them, then page styles
		// are applied. No fields are edited and no sizes or ActionResult entries are recorded on
		// this path.
		if (newInfo.getDataSet() != null && newInfo.getDataSet().isHDS()) {
			createFields(pgPanel.getChildren(), newInfo.getChildren());
			applyPageStyles();
			return;
		}

		// Maps each new GroupInfo either to the old GroupInfo it matches, so its panel can be
		// reused, or to a freshly created panel. It works on info objects only, before
		// createGroupPanels takes the old panels apart.
		Hashtable panels = collectGroupPanels(new Hashtable(), newInfo
			.getChildren(), oldInfo.getChildren(), newInfo.getDataSet());

		// A copy of the page's children without page header and footer panels; restore uses it as
		// the template for the page.
		Vector panelItems = pgPanel.getChildren();
		Vector items = new Vector(panelItems.size());
		items.addAll(panelItems);

		// Removing an item shifts the rest left, so the index moves on only when nothing was
		// removed.
		for (int a = 0, s = items.size(); a < s;) {
			Object item = items.get(a);
			if (item instanceof JetRptPageHeaderPanel
					|| item instanceof JetRptPageFooterPanel) {
				items.remove(a);
				s--;
			} else {
				a++;
			}
		}

		// Detaches every old group panel found for an old GroupInfo and moves its nested group
		// panels, detail panels and page markers up into its parent. After this the page holds a
		// flat run of detail panels and markers, ready to be regrouped.
		this.pageItems = createGroupPanels(new Hashtable(), oldInfo
			.getChildren(), pgPanel.getChildren());

		// The section itself is the key for the page-level snapshot.
		this.pageItems.put(section, items);

		// The data set in use for the section, passed on for field SQL type and default format
		// lookups.
		DataSet ds = ObjectLogicFactory.getDataContainerLogic()
			.getUsedDataSet(section);

		groupPanelInfos = new Hashtable(0);

		int size = newInfo.getChildren().size();

		// Handles only the top-level children; applyGroupColumns recurses into each group's
		// subtree.
		for (int i = 0; i < size; i++) {
			Object child = newInfo.getChildren().get(i);
			JetRptGroupPanel oldPanel;
			if (child instanceof GroupInfo) {
				// When a GroupInfo matched an old one, the old panel is fetched from pageItems,
				// reattached after the page's leading panels and reinitialized from the new info.
				// The old info is remembered in groupPanelInfos for restore.
				Object objOldPanel = panels.get(child);
				if (objOldPanel instanceof GroupInfo) {
					GroupInfo oldInfo = (GroupInfo) objOldPanel;
					objOldPanel = this.pageItems.get(objOldPanel);

					this.sectionObjectLogic.addGroupPanel(
							section, (JetRptGroupPanel)
							objOldPanel, countLeadingPanels(pgPanel), false);
					initGroupPanel((JetRptGroupPanel) objOldPanel,
							(GroupInfo) child);

					groupPanelInfos.put(objOldPanel, oldInfo);
					oldPanel = (JetRptGroupPanel) objOldPanel;
				} else {
					// Without a match, objOldPanel is the new panel built by collectGroupPanels,
					// inserted through the overload without the trailing flag.
					this.sectionObjectLogic.addGroupPanel(section, (JetRptGroupPanel) objOldPanel,
							countLeadingPanels(pgPanel));

					// Unless the group is marked with action status 2, the style of the new
					// panel's group header and footer panels is applied through clearHeaderFooter.
					if (((GroupInfo) child).getActionStatus() != 2)
						clearHeaderFooter((JetRptGroupPanel) objOldPanel);
					applySystemField((JetRptGroupPanel) objOldPanel,
							(GroupInfo) child);
					oldPanel = (JetRptGroupPanel) objOldPanel;
				}

				// Moves each detail panel and page marker that sits directly on the page into this
				// group panel, after its leading panels. The page list shrinks on each move, so
				// the index stays and pageSize drops by one. Example: page [G, D1, PB] leaves G at
				// index 0, then moves D1 and PB. Because the page is emptied of them, the first
				// top-level group visited takes them all.
				int index = 0;
				int pageSize = pgPanel.getChildren().size();
				int j = countLeadingPanels(oldPanel);
				while (index < pageSize) {
					Object obj = pgPanel.getChildren().get(index);
					if (obj instanceof JetRptDetailPanel
							|| obj instanceof JetRptPageBreaker
							|| obj instanceof JetRptPageStart
							|| obj instanceof JetRptPageEnd) {
						basicComponentLogic.remove((JetRptObject) obj);
						basicComponentLogic.add(oldPanel, (JetRptObject) obj,
								j, false);
						j++;
						pageSize--;
					} else
						index++;
				}

				// Applies the group's subtree of nested groups and details into the panel just
				// placed.
				applyGroupColumns(ds, (GroupInfo) child, panels, pageItems,
						oldPanel, details);
			} else if (child instanceof DetailInfo) {
				// Parallel detail panels are left as they are.
				if (((DetailInfo) child).isParallel())
					continue;
				else {
					// DetailInfo names its panel by instance name. Details that are missing from
					// the index built before regrouping are skipped.
					String instName = ((DetailInfo) child).getObjectInstName();
					if (details.get(instName) != null) {
						JetRptDetailPanel detail = (JetRptDetailPanel) details
							.get(instName);
						applyDetailFields(ds, detail, detail.getChildren(),
								(DetailInfo) child, actionResult);

						// The old width and height strings are captured before being overwritten,
						// so applyAppendedSizes can put them back on undo.
						String[] dims = {detail.width.toUnitString(),
								detail.height.toUnitString()};

						int detailHeight = ((DetailInfo) child).getHeight();
						detail.height.setUnitValue(detailHeight);
						sizes.add(detail.height);

						int detailWidth = ((DetailInfo) child).getWidth();
						detail.width.setUnitValue(detailWidth);
						sizes.add(detail.width);

						// The key is the detail's tree position after it was moved into its group,
						// which is where restore looks it up.
						appendedSizes.put(checkPos(root, detail), dims);
					}
				}
			}
		}

		// The data set and inherit flag are written after the group structure is in place; restore
		// puts oldInfo's values back last as well.
		this.section.dataSet.setObject(newInfo.getDataSet());
		this.section.dataInherit.set(newInfo.isInheritDataSet());
		// Header and footer rows are matched to sections by position, and their fields are planned
		// into actionResult.
		applyHeaderFooter(ds, sizes);

		// Until this call, actionResult only describes changes. mergeResult performs the removals,
		// insertions and replacements and returns them with positions for undo.
		appliedResult = mergeResult(actionResult);

		// getIndentSize returns each property paired with its new unit string. Their current
		// values are saved first, because addAllProperties reads each value before it is set.
		Hashtable properties = ObjectLogicFactory.getSectionObjectLogic()
			.getIndentSize(section, newInfo);
		addAllProperties(savedProperties, properties);

		// Each indent property is set from its string and queued for applyProperties along with
		// the other size changes.
		Enumeration keys = properties.keys();
		while (keys.hasMoreElements()) {
			JetProperty prop = (JetProperty) keys.nextElement();
			prop.setUnitValue((String) properties.get(prop));
			sizes.add(prop);
		}

		// Resolves the positions of the objects this run added and keeps those not listed as
		// replaced, so only new objects receive the section's style.
		Vector itemVector = new Vector(0);
		Vector pos = appliedResult.getAddedObjPos();
		Vector replacedObjs = appliedResult.getReplacedObjects();
		for (int k = 0; pos != null && k < pos.size(); k++) {
			JetObject item = getObjAtPos(root, (int[]) pos.get(k));
			if (replacedObjs != null && !replacedObjs.contains(item)
					|| replacedObjs == null)
				itemVector.add(item);
		}

		applyStyleTo(section, itemVector);

		applyPageStyles();

		// Publishes every queued size change in one pass after styles are set.
		applyProperties(sizes);
	}

	/**
	 * Handles the header and footer rows. A header or footer of type 0 goes through
	 * applyGroupFields, and any other type through applyDetailStyle. A height is applied only when
	 * it is positive; its old value is stored with a null width slot, so undo restores only the
	 * height.
	 */
	private void applyHeaderFooter(DataSet ds, Vector sizes) {
		Hashtable sectionsMap = mapRowSections(newInfo, section);
		Enumeration keys = sectionsMap.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();

			JetContainable comp = (JetContainable) sectionsMap.get(key);
			if (comp == null) {
				continue;
			}

			int height = 0;
			if (key instanceof HeaderInfo) {
				if (((HeaderInfo) key).getHeaderType() == 0) {
					applyGroupFields(ds, comp,
							((HeaderInfo) key).getDisplayInfos(), actionResult);
				} else {
					applyDetailStyle(ds, comp, comp.getChildren(),
							((HeaderInfo) key).getDisplayInfos(), actionResult);
				}

				height = ((HeaderInfo) key).getHeight();
			} else if (key instanceof FooterInfo) {
				if (((FooterInfo) key).getFooterType() == 0) {
					applyGroupFields(ds, comp,
							((FooterInfo) key).getDisplayInfos(), actionResult);
				} else {
					applyDetailStyle(ds, comp, comp.getChildren(),
							((FooterInfo) key).getDisplayInfos(), actionResult);
				}

				height = ((FooterInfo) key).getHeight();
			}

			if (comp instanceof JRObjectTemplate) {
				if (height > 0) {
					String[] dims = {null, ((JRObjectTemplate) comp).height.toUnitString()};
					appendedSizes.put(checkPos(root,
									(JetRptObject) comp), dims);
					((JRObjectTemplate) comp).height.setUnitValue(height);
					sizes.add(((JRObjectTemplate) comp).height);
				}
			}
		}
	}

	/**
	 * Used both forward with newInfo and on undo with oldInfo. Select type changes only when one
	 * is given. The sort lists are always cleared and then refilled, so an info with no sort infos
	 * removes all section sorting. The properties that may change are then published to the view.
	 */
	private void applySectionInfo(SectionObjectInfo newInfo) {
		section.horizontal.set(newInfo.isHorizontal());

		if (newInfo.getAdvOption() != null) {
			if (newInfo.getAdvOption().getSelectType() != null)
				this.section.selectType.set(newInfo.getAdvOption()
						.getSelectType());

			this.section.selectStartPosition.set(newInfo.getAdvOption()
					.getSelectStartPosition());
			// A parameter name for the count takes precedence and binds selectN to it; otherwise
			// the binding is cleared and the literal count is set.
			if (newInfo.getAdvOption().getParameterNameForSelectN() != null) {
				this.section.selectN.setChangeByObject(newInfo.getAdvOption()
						.getParameterNameForSelectN());
			} else {
				this.section.selectN.setChangeByObject(null);
				this.section.selectN.set(newInfo.getAdvOption().getSelectN());
			}
		}

		int size = newInfo.getSortInfos() == null
				? 0
				: newInfo.getSortInfos().size();

		this.section.sortBy.clear();
		this.section.sortOrder.clear();
		this.section.branch.clear();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SortInfo sortInfo = newInfo.getSortInfo(i);
				this.section.sortBy.add(sortInfo.getFieldName());
				this.section.sortOrder.add(GroupConstant
						.getStringForOrder(sortInfo.getSortType()));
				this.section.branch.add(sortInfo.getBranch());
			}
		}

		// A null filter leaves the section's current filter expression unchanged.
		if (newInfo.getFilter() != null) {
			sectionObjectLogic.setIExpression(section, newInfo.getFilter());
		}

		Vector props = new Vector();
		collectSectionProps(props, section);
		applyProperties(props);
	}

	/**
	 * The section properties that applySectionInfo may change, published together by
	 * applyProperties.
	 */
	private void collectSectionProps(Vector props, JetRptSectionObject section) {
		props.add(section.horizontal);
		props.add(section.selectType);
		props.add(section.selectStartPosition);
		props.add(section.selectN);
		props.add(section.sortBy);
		props.add(section.sortOrder);
		props.add(section.branch);
	}

	/**
	 * Computes the style property handles for the section from the info's style and inherit flag.
	 * If the style lookup throws JCSSException, it is logged and the empty table is used, so
	 * nothing changes. Old values are saved before setProperties writes the new ones.
	 */
	private void applyPageStyles() {
		Hashtable handles = new Hashtable(0);
		try {
			handles = getStyleProps(JetRptReport.getReport(section), section,
					newInfo.getStyle(), newInfo.isStyleInherit(), false);

		} catch (JCSSException jcsse) {
			JRLog.trace(6, jcsse);
		}

		addAllProperties(savedProperties, handles);
		ObjectLogicFactory.getViewLogic().setProperties(section,
				handles, true);
	}

	/**
	 * Records the property's current value as a unit string in a per-owner table stored under the
	 * owner's tree position. It must run before the new value is set, or undo would save the new
	 * value.
	 */
	private void addPropertyToMap(Hashtable table, JetProperty prop) {
		Object owner = prop.getParent();
		Hashtable handles = (Hashtable) table.get(owner);
		if (handles == null) {
			handles = new Hashtable(0);
			table.put(checkPos(root, (JetRptObject) owner), handles);
		}

		handles.put(prop, prop.toUnitString());
	}

	/**
	 * Every listed property is recorded through addPropertyToMap, so this too must run before any
	 * of them changes.
	 */
	private void addAllProperties(Hashtable table, Hashtable props) {
		Enumeration propsEnum = props.keys();
		while (propsEnum.hasMoreElements()) {
			addPropertyToMap(table, (JetProperty) propsEnum.nextElement());
		}
	}

	/**
	 * Walks the saved per-owner tables and hands each one back to the view logic through
	 * setProperties on the section.
	 */
	private void restoreProperties() {
		Enumeration handles = savedProperties.keys();
		while (handles.hasMoreElements()) {
			int[] pos = (int[]) handles.nextElement();
			Hashtable props = (Hashtable) savedProperties.get(pos);
			if (root != null) {
				JetRptObject obj = (JetRptObject) getObjAtPos(root, pos);

				Enumeration propsEnum = props.keys();
				while (propsEnum.hasMoreElements()) {
					obj.nameToProperty(((JetProperty)
							propsEnum.nextElement()).getName());

				}
			}

			ObjectLogicFactory.getViewLogic().setProperties(section,
					props, true);
		}
	}

	/**
	 * Pairs row infos with the section's sections by the same index, skipping detail panels. The
	 * row info at a detail panel's index is therefore unused. Example: sections [Header, Detail,
	 * Footer] with row infos [h, x, f] give h→Header and f→Footer. Pairing stops when the row
	 * infos run out.
	 */
	private Hashtable mapRowSections(SectionObjectInfo sectionInfo,
			JetRptSectionObject object) {
		Hashtable result = new Hashtable(0);
		Vector rowInfos = sectionInfo.getRowInfo();
		Vector children = object.getSections();
		for (int i = 0; i < children.size(); i++) {
			JetRptSection sec = (JetRptSection) children.get(i);
			if (sec instanceof JetRptDetailPanel)
				continue;
			if (i >= rowInfos.size())
				return result;
			result.put(rowInfos.get(i), sec);
		}
		return result;
	}

	/**
	 * Carries out a planned ActionResult and returns a new one that describes what was done in
	 * terms undo can replay. A null input gives null.
	 */
	private ActionResult mergeResult(ActionResult result) {
		if (result == null)
			return null;

		ActionResult appliedResult = new ActionResult();

		// Each deleted object's own position and its parent's position are taken before removal,
		// because removing it changes the positions. deleteObjMap gets two entries per deletion:
		// object→position and that position array→parent position.
		Vector vDelObjs = result.getDeletedObjects();
		for (int i = 0; i < vDelObjs.size(); i++) {
			JetRptObject delObj = (JetRptObject) vDelObjs.get(i);
			int[] parentPos = checkPos(root, (JetRptObject) delObj.getParent());
			int[] delObjPos = checkPos(root, delObj);
			appliedResult.putDeleteObjMap(delObj, delObjPos);
			appliedResult.putDeleteObjMap(delObjPos, parentPos);
			appliedResult.addDeletedObjects(delObj);

			this.basicComponentLogic.remove(delObj);
		}

		// Each added object goes to its recorded index, or is appended when the index is past the
		// current child count (for example index 5 in a container of 3).
		Hashtable vAddObjsMap = result.getAddedObjects();
		Enumeration objMap = vAddObjsMap.keys();
		while (objMap.hasMoreElements()) {
			JetContainable cont = (JetContainable) objMap.nextElement();
			Hashtable map = (Hashtable) vAddObjsMap.get(cont);
			Enumeration objs = map.keys();
			while (objs.hasMoreElements()) {
				JetRptObject obj = (JetRptObject) objs.nextElement();
				int index = ((Integer) map.get(obj)).intValue();

				this.basicComponentLogic
					.add(cont, obj, index > cont.getChildren().size() ? -1
							: index);
			}

			// Positions are read only after every insert into this container is done, so they
			// match the final layout.
			objs = map.keys();
			while (objs.hasMoreElements()) {
				JetRptObject obj = (JetRptObject) objs.nextElement();
				int[] pos = checkPos(root, obj);
				appliedResult.addAddedObjPos(pos);

			}
		}

		// For each field whose SQL type changed, a new field is built from its display info and
		// put at the old field's index. The map goes from the old field to the new field's
		// position, so applyResult can swap the original back.
		Hashtable vReplacingFldsMapIN = result.getReplacingObjectsMap();
		if (vReplacingFldsMapIN != null) {
			Enumeration keys = vReplacingFldsMapIN.keys();
			while (keys.hasMoreElements()) {
				JetRptField field = (JetRptField) keys.nextElement();
				JetContainable parent = field.getParent();
				DisplayFieldInfo disField = (DisplayFieldInfo) vReplacingFldsMapIN
					.get(field);
				int index = parent.getChildren().indexOf(field);

				JetRptField newField = ObjectLogicFactory
					.getSectionObjectLogic().createField(disField);
				this.basicComponentLogic.remove(field);
				this.basicComponentLogic.add(parent, newField, index);

				appliedResult.putReplacingObjectsMap(field,
						checkPos(root, newField));
			}
		}

		// Fields edited in place are passed on with their old display info, which applyResult uses
		// to restore them.
		Hashtable vReplacedFldsMapIN = result.getReplacedObjectsMap();
		if (vReplacedFldsMapIN != null) {
			Enumeration keys = vReplacedFldsMapIN.keys();
			while (keys.hasMoreElements()) {
				JetRptField field = (JetRptField) keys.nextElement();
				DisplayFieldInfo disField = (DisplayFieldInfo) vReplacedFldsMapIN
					.get(field);

				appliedResult.putReplacedObjectsMap(field, disField);
			}
		}

		Vector vReplacedObjsIN = result.getReplacedObjects();
		for (int i = 0; i < vReplacedObjsIN.size(); i++) {
			JetRptObject obj = (JetRptObject) vReplacedObjsIN.get(i);
			appliedResult.addReplacedObjects(obj);
		}

		return appliedResult;
	}

	/**
	 * Walks the tree depth first and indexes plain detail panels by instance name. It does not
	 * descend into a detail panel, and parallel detail panels are searched through instead of
	 * indexed. A later panel with the same name replaces an earlier one.
	 */
	private void collectDetailPanels(JetRptObject parent, Hashtable table) {
		Vector children = parent.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			JetRptObject obj = (JetRptObject) children.get(i);
			if (obj instanceof JetRptDetailPanel
					&& !(obj instanceof JetRptParallelDetailPanel)) {
				table.put(((JetRptDetailPanel) obj).getInstName(), obj);
			} else {
				collectDetailPanels(obj, table);
			}
		}
	}

	/**
	 * Plans the field changes for one detail panel from its DetailInfo. Fields are matched to
	 * display infos by instance name. Status 1 plans an addition at the display info's index,
	 * status 2 plans an in-place edit or a replacement, and other statuses may plan a deletion.
	 * Finally, any DB or parameter field whose name no display info mentions is deleted.
	 */
	private void applyDetailFields(DataSet ds, JetContainable panel,
			Vector fields, DetailInfo info, ActionResult result) {
		Vector disFlds = info.getDisplayInfos();
		boolean isTiled = info.isTileDetail();
		// indexByInstName accepts a null list, so it can run before the null check below.
		Hashtable instNameMap = indexByInstName(fields);

		if (fields == null || disFlds == null)
			return;

		// Names referred to by the new layout; the final loop deletes DB and parameter fields that
		// are not in this list.
		Vector<Object> instNameList = new Vector<Object>(disFlds.size());
		for (int i = 0; i < disFlds.size(); i++) {
			DisplayFieldInfo disField = (DisplayFieldInfo) disFlds.get(i);
			if (disField.getInstName() != null)
				instNameList.add(disField.getInstName());

			if (disField.getActionStatus() == 1) {
				JetRptField newField = ObjectLogicFactory
					.getSectionObjectLogic().createField(disField);
				result.addAddedObjects(panel, newField, i);
			} else if (disField.getActionStatus() == 2) {
				// For field types 10 and 45, a changed SQL type cannot be edited in place. The
				// field gets default formats and is planned for replacement. Otherwise its column
				// or parameter names and properties are updated directly, and its old display info
				// is kept for undo.
				if (disField.getFieldType() == 10
						|| disField.getFieldType() == 45) {
					JetRptField oldField = (JetRptField) instNameMap
						.get(disField.getInstName());

					int type = ObjectLogicFactory.getSectionObjectLogic()
						.getFieldSqlType(ds, oldField);

					if (disField.getSqlType() != type) {
						setDefaultFormats(disField, newInfo.getDataSet());
						result.putReplacingObjectsMap(oldField, disField);
					} else {
						DisplayFieldInfo oldFieldInfo = ObjectLogicFactory
							.getSectionObjectLogic().getDisplayFieldInfo(
									oldField, ds);

						// Any field that is not a JetRptDBField is treated as a
						// JetRptParameterField here.
						if (oldField instanceof JetRptDBField) {
							((JetRptDBField) oldField).columnName
								.set(disField.getFieldName());
							((JetRptDBField) oldField).displayName
								.set(disField.getDisplayName());
							((JetRptDBField) oldField).blColumnName
								.set(disField.getBLName());
						} else {
							((JetRptParameterField) oldField).param
								.set(disField.getFieldName());
							((JetRptParameterField) oldField).displayName
								.set(disField.getDisplayName());
						}

						ObjectLogicFactory.getSectionObjectLogic()
							.setPropertiesFromMap(oldField,
									disField.getProperties(),
									disField.getMarks());

						result.putReplacedObjectsMap(oldField, oldFieldInfo);
					}
				} else if (disField.getFieldType() == 9
						&& isTiled) {
					JetRptField newField = ObjectLogicFactory
						.getSectionObjectLogic().createField(disField);
					JetObject oldField = basicComponentLogic
						.getRelatedComponentOf(panel, newField);
					if (oldField != null) {
						DisplayFieldInfo oldFieldInfo = ObjectLogicFactory
							.getSectionObjectLogic()
							.getDisplayFieldInfo((JetRptField) oldField,
									ds);

						if (oldField instanceof JetRptTextField) {
							((JetRptTextField) oldField).displayName
								.set(disField.getDisplayName());
							((JetRptTextField) oldField).text.set(disField
									.getDisplayName());
						}

						ObjectLogicFactory.getSectionObjectLogic()
							.setPropertiesFromMap((JetRptField) oldField,
									disField.getProperties(),
									disField.getMarks());

						result.putReplacedObjectsMap(oldField, oldFieldInfo);
					} else {
						result.addAddedObjects(panel, newField, i);
					}
				}
			} else { // no action
				JetRptField oldField = (JetRptField) instNameMap
					.get(disField.getInstName());
				if (oldField != null && !disField.isDataMatch()
						&& disField.getOldFieldName() == null)
					result.addDeletedObjects(oldField);

			}
		}

		// Old DB and parameter fields whose instance name no display info mentions are planned for
		// deletion; other field kinds are kept.
		Enumeration instNames = instNameMap.keys();
		while (instNames.hasMoreElements()) {
			String oldInstName = (String) instNames.nextElement();
			Object obj = instNameMap.get(oldInstName);
			if ((obj instanceof JetRptDBField || obj instanceof JetRptParameterField)
					&& !instNameList.contains(oldInstName))
				result.addDeletedObjects((JetRptField) obj);
		}
	}

	/**
	 * Sets the three default properties from the data set logic. When the field name is blank, the
	 * business-layer node named by the display info is looked up instead. If that node is a
	 * MeasureInfo, its aggregate function is passed as the summary. If no node is found, nothing
	 * is set.
	 */
	private void setDefaultFormats(DisplayFieldInfo disField, DataSet oldDS) {
		String fieldName = disField.getFieldName();
		String summary = null;

		if (fieldName == null || fieldName.trim().length() == 0) {
			BLNode blNode = ObjectLogicFactory.getDataSetLogic()
				.getRefDataElement(oldDS, disField.getBLName());
			if (blNode == null)
				return;

			if (blNode instanceof MeasureInfo)
				summary = ((MeasureInfo) blNode).getAggFunction();
		}

		disField.setProperty(PropertyNameConstant.getNameByID(800),
				ObjectLogicFactory.getDataSetLogic().getDefaultFormat(oldDS,
						fieldName, summary));
		disField.setProperty(PropertyNameConstant
			.getNameByID(979), ObjectLogicFactory.getDataSetLogic()
			.getDefaultHAlignment(oldDS, fieldName, summary));
		disField.setProperty(PropertyNameConstant
			.getNameByID(1760), ObjectLogicFactory.getDataSetLogic()
			.getDefaultVAlignment(oldDS, fieldName, summary));
	}

	/**
	 * Same plan as applyDetailFields for header and footer rows of detail type, with two
	 * differences. A replacement is chosen when the display info's own SQL type differs from its
	 * recorded old SQL type. The no-action deletion also spares summaries and field types 9 and
	 * 37.
	 */
	private void applyDetailStyle(DataSet oldDS, JetContainable panel,
			Vector objects, Vector disFields, ActionResult result) {
		Hashtable objMap = indexByInstName(objects);
		if (objects == null || disFields == null)
			return;

		Vector<Object> instNames = new Vector<Object>(disFields.size());
		for (int i = 0; i < disFields.size(); i++) {
			DisplayFieldInfo disField = (DisplayFieldInfo) disFields.get(i);

			if (disField.getInstName() != null && disField.isSummary())
				instNames.add(disField.getInstName());

			if (disField.getInstName() != null)
				instNames.add(disField.getInstName());

			if (disField.getActionStatus() == 1) {
				JetRptField newField = ObjectLogicFactory
					.getSectionObjectLogic().createField(disField);
				result.addAddedObjects(panel, newField, i);
			} else if (disField.getActionStatus() == 2) {
				// The replacement is keyed by the field found under the display info's instance
				// name.
				if (disField.getSqlType() != disField.getOldSqlType())
					result.putReplacingObjectsMap((JetRptField) objMap
						.get(disField.getInstName()), disField);
				else {
					JetRptField oldField = (JetRptField) objMap.get(disField
						.getInstName());

					DisplayFieldInfo oldFieldInfo = ObjectLogicFactory
						.getSectionObjectLogic().getDisplayFieldInfo(oldField,
								oldDS);

					if (oldField instanceof JetRptDBField) {
						((JetRptDBField) oldField).columnName
							.set(disField.getFieldName());
						((JetRptDBField) oldField).displayName.set(disField
								.getDisplayName());
						((JetRptDBField) oldField).blColumnName.set(disField
								.getBLName());
					} else {
						((JetRptParameterField) oldField).param.set(disField
								.getFieldName());
						((JetRptParameterField) oldField).displayName
							.set(disField.getDisplayName());
					}

					ObjectLogicFactory.getSectionObjectLogic()
						.setPropertiesFromMap(oldField,
								disField.getProperties(), disField.getMarks());

					result.putReplacedObjectsMap(oldField, oldFieldInfo);
				}
			} else { // no action
				JetRptField oldField = (JetRptField) objMap.get(disField
					.getInstName());
				// Summary fields and fields of types 9 and 37 are never deleted by this branch.
				if (oldField != null && !disField.isDataMatch()
						&& disField.getOldFieldName() == null
						&& !disField.isSummary()
						&& (disField.getFieldType() != 9 && disField
							.getFieldType() != 37))
					result.addDeletedObjects(oldField);

			}
		}

		Enumeration instNamesEnum = objMap.keys();
		while (instNamesEnum.hasMoreElements()) {
			String oldInstName = (String) instNamesEnum.nextElement();
			Object obj = objMap.get(oldInstName);
			if ((obj instanceof JetRptDBField || obj instanceof JetRptParameterField)
					&& !instNames.contains(oldInstName))
				result.addDeletedObjects((JetRptField) obj);
		}
	}

	/**
	 * Plans changes for a group header or footer. Status 1 plans an addition at the field's index.
	 * Status 2 edits the related component in place, or adds the new field when there is none. Any
	 * other status is ignored, so this method never plans a deletion. The fields list must not be
	 * null.
	 */
	private void applyGroupFields(DataSet ds, JetContainable panel,
			Vector fields, ActionResult result) {
		for (int i = 0; i < fields.size(); i++) {
			DisplayFieldInfo disField = (DisplayFieldInfo) fields.get(i);
			switch (disField.getActionStatus()) {
				case 1 : {
					JetRptField newField = ObjectLogicFactory
						.getSectionObjectLogic().createField(disField);
					result.addAddedObjects(panel, newField, i);
					this.basicComponentLogic
						.getRelatedComponentOf(panel, newField);

					break;
				}
				// The DB-field branch is chosen by the new field's class, while the parameter and
				// text branches check the existing component's class.
				case 2 : {
					JetRptField newField = ObjectLogicFactory
						.getSectionObjectLogic().createField(disField);
					JetObject oldField = basicComponentLogic
						.getRelatedComponentOf(panel, newField);
					if (oldField != null) {
						DisplayFieldInfo oldFieldInfo = ObjectLogicFactory
							.getSectionObjectLogic()
							.getDisplayFieldInfo((JetRptField) oldField,
									ds);
						if (newField instanceof JetRptDBField) {
							((JetRptDBField) oldField).columnName
								.set(disField.getFieldName());
							((JetRptDBField) oldField).displayName
								.set(disField.getDisplayName());
							((JetRptDBField) oldField).blColumnName
								.set(disField.getBLName());
						} else if (oldField instanceof JetRptParameterField) {
							((JetRptParameterField) oldField).param
								.set(disField.getFieldName());
							((JetRptParameterField) oldField).displayName
								.set(disField.getDisplayName());
						} else if (oldField instanceof JetRptTextField) {
							((JetRptTextField) oldField).displayName
								.set(disField.getDisplayName());
							((JetRptTextField) oldField).text.set(disField
									.getDisplayName());
						}

						ObjectLogicFactory.getSectionObjectLogic()
							.setPropertiesFromMap((JetRptField) oldField,
									disField.getProperties(),
									disField.getMarks());

						result.putReplacedObjectsMap(oldField, oldFieldInfo);
					} else {
						result.addAddedObjects(panel, newField, i);
					}
					break;
				}
			}

		}
	}

	/**
	 * Puts back the widths and heights recorded before the format run and publishes each one to
	 * the view. Null slots are skipped, so a header or footer whose height alone changed keeps its
	 * width.
	 */
	private void applyAppendedSizes() {
		if (appendedSizes == null)
			return;

		Enumeration keys = appendedSizes.keys();
		while (keys.hasMoreElements()) {
			int[] pos = (int[]) keys.nextElement();
			try {
				JetRptObject object = (JetRptObject) getObjAtPos(root, pos);
				if (object instanceof JRObjectTemplate) {
					String[] dims = (String[]) appendedSizes.get(pos);
					if (dims[0] != null) {
						((JRObjectTemplate) object).width
							.setUnitValue(dims[0]);
						ObjectLogicFactory.getViewLogic().setProperty(
								object, ((JRObjectTemplate) object).width);
					}

					if (dims[1] != null) {
						((JRObjectTemplate) object).height
							.setUnitValue(dims[1]);
						ObjectLogicFactory.getViewLogic().setProperty(
								object, ((JRObjectTemplate) object).height);
					}
				}
			} catch (Exception e) {
				JRLog.error(2, e.getMessage());
			}

		}
	}

	/**
	 * Indexes objects by instance name; a null list gives an empty table, and a later duplicate
	 * name replaces an earlier one.
	 */
	private Hashtable indexByInstName(Vector disFields) {
		if (disFields == null)
			return new Hashtable(0);

		Hashtable result = new Hashtable(disFields.size());
		for (int i = 0; i < disFields.size(); i++) {
			JetRptObject disField = (JetRptObject) disFields.get(i);
			result.put(disField.getInstName(), disField);
		}
		return result;
	}

	/**
	 * Gathers the panel's group header and group footer panels and applies the current style to
	 * them; other children are left out.
	 */
	private void clearHeaderFooter(JetRptGroupPanel newPanel) {
		Vector oldItems = newPanel.getChildren() == null
				? new Vector()
				: newPanel.getChildren();
		Vector newItems = new Vector(0);
		for (int i = 0; i < oldItems.size(); i++) {
			Object oneOld = oldItems.elementAt(i);
			if (!(oneOld instanceof JetRptGroupHeaderPanel
					|| oneOld instanceof JetRptGroupFooterPanel))
				continue;
			newItems.add(oneOld);
		}
		applyStyleTo(newPanel, newItems);
	}

	/**
	 * Finds the object whose style settings govern pObj. If that object inherits style, the style
	 * names of its parent are applied to each item in v. Otherwise its own style names are used,
	 * but only when the CSS file name is non-blank and not "None*.css". In every other case
	 * nothing is applied.
	 */
	private void applyStyleTo(JetRptObject pObj, Vector v) {
		String cssName = ObjectLogicFactory.getViewLogic().getCSSFileName(
				pObj);

		JetRptObject jpo = ObjectLogicFactory.getViewLogic()
			.getApplyStyleObject(pObj);

		if (ObjectLogicFactory.getViewLogic().isStyleInherit(jpo)) {
			JetRptObject jpoParent = (JetRptObject) jpo.getParent();
			Vector vNames = ObjectLogicFactory.getViewLogic()
				.getStyleNameList(jpoParent);

			for (int i = 0; i < v.size(); i++) {
				ObjectLogicFactory.getViewLogic().applyStyle(v
					.elementAt(i), vNames, true);
			}
		} else if (cssName != null && cssName.trim().length() != 0
				&& !cssName.equals("None*.css")) {
			Vector vNames = ObjectLogicFactory.getViewLogic()
				.getStyleNameList(jpo);

			for (int i = 0; i < v.size(); i++) {
				ObjectLogicFactory.getViewLogic().applyStyle(v
					.elementAt(i), vNames, true);
			}
		}
	}

	/**
	 * Recursive counterpart of formatSection's loop for a group's subtree. Each child group panel
	 * is reused or created, placed after newPanel's leading panels, filled with the detail panels
	 * and markers from newPanel, and then recursed into. Each non-parallel DetailInfo edits its
	 * panel's fields and size and records the old size. The size properties are published at the
	 * end.
	 */
	private void applyGroupColumns(DataSet ds, GroupInfo group,
			Hashtable panels, Hashtable pageItems, JetRptGroupPanel newPanel,
			Hashtable oldDetailPanels) {
		Vector properties = new Vector();
		Vector children = group.getChildren();
		if (children == null)
			return;

		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof GroupInfo) {
				Object oldNode = panels.get(child);
				if (oldNode instanceof GroupInfo) {
					GroupInfo oldInfo = (GroupInfo) oldNode;
					oldNode = pageItems.get(oldNode);

					this.sectionObjectLogic.addGroupPanel(newPanel,
							(JetRptGroupPanel) oldNode,
							countLeadingPanels(newPanel), false);

					initGroupPanel((JetRptGroupPanel) oldNode,
							(GroupInfo) child);

					groupPanelInfos.put(oldNode, oldInfo);
				} else {
					sectionObjectLogic.addGroupPanel(newPanel, (JetRptGroupPanel) oldNode, countLeadingPanels(newPanel));

					if (((GroupInfo) child).getActionStatus() != 2)
						clearHeaderFooter((JetRptGroupPanel) oldNode);
					applySystemField((JetRptGroupPanel) oldNode,
							(GroupInfo) child);
				}

				int index = 0;
				Vector vChildren = newPanel.getChildren();
				int size = vChildren.size();
				int j = countLeadingPanels((JetRptObject) oldNode);
				// Page markers that form a valid page block stay in newPanel. Other detail panels
				// and markers move into the child panel, shrinking the list, so the index advances
				// only for items that stay.
				while (index < size) {
					Object childNode = vChildren.get(index);
					if ((childNode instanceof JetRptPageStart
							|| childNode instanceof JetRptPageBreaker || childNode instanceof JetRptPageEnd)
							&& isPageBoundaryValid((JetRptObject) childNode,
									index, vChildren))
						index++;
					else if (childNode instanceof JetRptDetailPanel
							|| childNode instanceof JetRptPageBreaker
							|| childNode instanceof JetRptPageStart
							|| childNode instanceof JetRptPageEnd) {
						basicComponentLogic.remove((JetRptObject) childNode);
						basicComponentLogic.add((JetContainable) oldNode,
								(JetRptObject) childNode, j, false);
						j++;
						size--;
					} else
						index++;

				}

				applyGroupColumns(ds, (GroupInfo) child, panels, pageItems,
						(JetRptGroupPanel) oldNode, oldDetailPanels);
			} else if (child instanceof DetailInfo) {
				// Parallel detail panels are not changed.
				if (((DetailInfo) child).isParallel()) {
					// parallel detail panels are left as they are
				} else {
					String instName = ((DetailInfo) child).getObjectInstName();
					if (!((DetailInfo) child).isParallel()
							&& instName != null
							&& oldDetailPanels.get(instName) != null) {
						JetRptDetailPanel detail = (JetRptDetailPanel) oldDetailPanels
							.get(instName);
						applyDetailFields(ds, detail, detail.getChildren(),
								(DetailInfo) child, actionResult);

						String[] dims = {detail.width.toUnitString(),
								detail.height.toUnitString()};

						int detailHeight = ((DetailInfo) child).getHeight();
						detail.height.setUnitValue(detailHeight);
						properties.add(detail.height);

						int detailWidth = ((DetailInfo) child).getWidth();
						detail.width.setUnitValue(detailWidth);
						properties.add(detail.width);

						appendedSizes.put(checkPos(root, detail), dims);
					}
				}
			}
		}

		// Publishes the detail sizes changed in this subtree.
		applyProperties(properties);
	}

	/**
	 * Fills panels depth first. A new GroupInfo that matches an old one maps to the old GroupInfo.
	 * One that does not match, and has no entry yet, gets a panel built from the info. Every
	 * GroupInfo's children are visited through the recursion at the end, whichever branch it took.
	 */
	private Hashtable collectGroupPanels(Hashtable panels, Vector nodes,
			Vector oldNodes, DataSet ds) {
		if (nodes == null)
			return panels;
		for (int i = 0; i < nodes.size(); i++) {
			Object node = nodes.get(i);
			if (node instanceof GroupInfo) {
				GroupInfo nodeGroup = findGroupInfo((GroupInfo) node, oldNodes);
				if (nodeGroup != null) {
					panels.put(node, nodeGroup);
				} else if (panels.get(node) == null) {
					// From each header of an unmatched group, removes the first field of type 37
					// whose property with ID 678 equals SYSTEM_FIELD_TYPE[9], before the panel is
					// built.
					for (int k = 0; k < ((GroupInfo) node).getHeaderInfos()
						.size(); k++) {
						Vector headerFields = ((HeaderInfo) ((GroupInfo) node)
							.getHeaderInfos().get(k)).getDisplayInfos();
						for (int n = 0; n < headerFields.size(); n++) {
							DisplayFieldInfo fieldInfo = (DisplayFieldInfo) headerFields
								.get(n);
							String funcName = (String) fieldInfo
								.getProperty(PropertyNameConstant
										.getNameByID(678));
							if (fieldInfo.getFieldType() == 37
									&& funcName != null
									&& funcName
										.equals(EnumerationConstant.SYSTEM_FIELD_TYPE[9])) {
								headerFields.remove(n);
								break;
							}

						}
					}

					// The panel is built from the info and its system field style is set from the
					// data set the section uses.
					Object newNodePanel = sectionObjectLogic.createGroupPanel(
							(GroupInfo) node, ds);
					sectionObjectLogic.setSystemFieldStyle(
							(JetRptGroupPanel) newNodePanel,
							sectionObjectLogic.getUsedDataSet(section));

					// For each child of the group info, removes the next group or detail panel
					// found after the first headerInfos-count children. This leaves nesting to the
					// recursion and to applyGroupColumns.
					int j = ((GroupInfo) node).getHeaderInfos().size();
					for (int m = 0; m < ((GroupInfo) node).getChildren()
						.size(); m++) {
						Object item = ((JetRptGroupPanel) newNodePanel)
							.getChildren().get(j);
						while (j < ((JetRptGroupPanel) newNodePanel)
							.getChildren().size()
								&& (!(item instanceof JetRptGroupPanel) && !(item instanceof JetRptDetailPanel))) {
							j++;
							item = ((JetRptGroupPanel) newNodePanel)
								.getChildren().get(j);
						}
						if (j < ((JetRptGroupPanel) newNodePanel)
							.getChildren().size())
							basicComponentLogic.remove((JetRptObject) item);

					}

					panels.put(node, newNodePanel);
				}
				collectGroupPanels(panels, ((GroupInfo) node).getChildren(),
						oldNodes, ds);
			}
		}
		return panels;
	}

	/**
	 * Depth-first search of the old tree; the first group isSameGroup accepts is returned, and
	 * null means no match.
	 */
	private GroupInfo findGroupInfo(GroupInfo target, Vector nodes) {
		if (nodes == null)
			return null;
		for (int j = 0; j < nodes.size(); j++) {
			Object node = nodes.get(j);
			if (node instanceof GroupInfo) {
				if (isSameGroup((GroupInfo) node, target)) {
					return (GroupInfo) node;
				} else {
					Object child = findGroupInfo(target, ((GroupInfo) node)
						.getChildren());
					if (child != null)
						return (GroupInfo) child;
				}
			}
		}
		return null;
	}

	/**
	 * Depth first over the old info tree. For each group it finds a panel for, it records
	 * info→panel and panel→copy of its children, then recurses so nested panels are flattened
	 * first. Afterwards it moves the panel's nested panels and loose markers into its parent at
	 * the panel's own index and removes the panel. Groups with no panel are skipped together with
	 * their subtree.
	 */
	private Hashtable createGroupPanels(Hashtable map, Vector nodes,
			Vector children) {
		if (nodes == null)
			return map;
		for (int i = 0; i < nodes.size(); i++) {
			Object node = nodes.get(i);
			if (node instanceof GroupInfo) {
				JetRptGroupPanel panel = findGroupPanel((GroupInfo) node,
						children);
				if (panel == null)
					continue;
				map.put(node, panel);
				Vector items = new Vector(panel.getChildren().size());
				items.addAll(panel.getChildren());
				map.put(panel, items);
				createGroupPanels(map, ((GroupInfo) node).getChildren(), panel
					.getChildren());

				// Walking backwards and always inserting at the panel's own index keeps the moved
				// children in their original order ahead of it. Example: panel P at index 2
				// holding [H, D1, D2] puts D2 at 2, then D1 at 2, giving [.., D1, D2, P].
				int size = panel.getChildren().size() - 1;
				int insertIndex = panel.getIndexInChildren();
				for (int j = size; j >= 0; j--) {
					Object child = panel.getChildren().get(j);
					if ((child instanceof JetRptPageStart
							|| child instanceof JetRptPageBreaker || child instanceof JetRptPageEnd)
							&& isPageBoundaryValid((JetRptObject) child, j,
									panel.getChildren()))
						continue;

					if (child instanceof JetRptGroupPanel
							|| child instanceof JetRptDetailPanel
							|| child instanceof JetRptPageBreaker
							|| child instanceof JetRptPageStart
							|| child instanceof JetRptPageEnd) {
						basicComponentLogic.remove((JetObject) child);
						basicComponentLogic.add(panel
							.getParent(), (JetObject) child, insertIndex,
								false);
					}
				}
				// By this point the panel holds only the parts that were not moved, and it is
				// detached from the tree.
				sectionObjectLogic.removeGroupPanel(panel, false);
			}
		}
		return map;
	}

	/**
	 * Matches only by group field name against the groupBy value. This returns null when no panel
	 * matches, and createGroupPanels then skips the group.
	 */
	private JetRptGroupPanel findGroupPanel(GroupInfo target, Vector children) {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof JetRptGroupPanel
					&& target.getGroupFieldName().equals(
							((JetRptGroupPanel) child).groupBy.getInspValue())) {
				return (JetRptGroupPanel) child;
			}
		}
		return null;
	}

	/**
	 * Pairs group panels with group infos in order. Each group panel takes the next GroupInfo from
	 * nodes, skipping other info kinds, is reinitialized, gets its groupBy, and recurses into both
	 * children lists. Other page items are skipped. It expects at least as many GroupInfos as
	 * panels, in the same order.
	 */
	private void createFields(Vector panelItems, Vector nodes) {
		int k = 0;

		int sizePageItems = panelItems.size();
		for (int index = 0; index < sizePageItems; index++) {
			Object pageItem = panelItems.get(index);
			if (pageItem instanceof JetRptGroupPanel) {
				Object child = nodes.get(k);
				k++;

				while (!(child instanceof GroupInfo)) {
					child = nodes.get(k);
					k++;
				}

				initGroupPanel((JetRptGroupPanel) pageItem, (GroupInfo) child);
				((JetRptGroupPanel) pageItem).groupBy
					.set(((GroupInfo) child).getGroupFieldName());
				createFields(((JetRptGroupPanel) pageItem).getChildren(),
						((GroupInfo) child).getChildren());
			}
		}
	}

	/**
	 * Copies each property in the info that the panel knows by name, reading JetProperty values as
	 * unit strings. It then relabels headers and footers, applies type-specific grouping settings,
	 * replaces all group filters with the info's filters, and publishes the touched properties.
	 */
	private void initGroupPanel(JetRptGroupPanel panel, GroupInfo info) {
		Vector properties = new Vector();

		if (info.getProperties() != null) {
			Enumeration propMap = info.getProperties().keys();
			while (propMap.hasMoreElements()) {
				String propName = (String) propMap.nextElement();
				JetProperty property = panel.nameToProperty(propName);
				if (property != null) {
					Object value = info.getProperty(propName);
					String str;

					if (value instanceof JetProperty) {
						str = ((JetProperty) value).toUnitString();
					} else
						str = value.toString();
					property.setUnitValue(str);
				}
			}
		}

		/// set the group panel caption
		String lblCaption = info.getBLName();
		String blName = info.getGroupFieldName();
		// The caption is the business-layer name when it is non-empty, otherwise the group field
		// name; each header and footer label becomes its instance prefix followed by "(caption)".
		String caption = (lblCaption != null) && !lblCaption.equals("")
				? lblCaption
				: blName;
		Vector children = panel.getChildren();
		int size = children.size();
		while (size-- > 0) {
			// from the bottom to top
			Object item = children.get(size);
			if (item instanceof JetRptHeaderPanel) {
				((JetRptHeaderPanel) item).label.set(((JetRptHeaderPanel) item)
					.getInstancePrefix()
						+ "(" + caption + ")");
				properties.add(((JetRptHeaderPanel) item).label);
			} else if (item instanceof JetRptFooterPanel) {
				((JetRptFooterPanel) item).label.set(((JetRptFooterPanel) item)
					.getInstancePrefix()
						+ "(" + caption + ")");
				properties.add(((JetRptFooterPanel) item).label);
			}
		}

		panel.groupBy.set(info.getGroupFieldName());
		panel.blColumnName.set(info.getBLName());
		applySystemField(panel, info);
		panel.groupType.set(info.getGroupType());
		properties.add(panel.groupType);

		// Group type 0 sets order, special function and advanced options. Type 1 rebuilds the sort
		// lists and takes advanced options. Any other type uses the specified-group option.
		if (info.getGroupType() == 0) {
			String order = GroupConstant.getStringForOrder(info.getSortType());

			panel.groupOrder.set(order);
			properties.add(panel.groupOrder);

			panel.setSpecialFunction(info.getSpecialFunction());

			if (info.getAdvOption() != null) {
				createGroupOptions(panel, info.getAdvOption());
			}
		} else if (info.getGroupType() == 1) {
			panel.sortBy.clear();
			panel.sortOrder.clear();
			panel.branch.clear();

			Vector infos = info.getSortInfos();
			int size0 = infos == null ? 0 : infos.size();

			if (size0 > 0) {
				for (int i = 0; i < infos.size(); i++) {
					SortInfo sortInfo = (SortInfo) infos.get(i);
					panel.sortBy.add(sortInfo.getFieldName());
					panel.sortOrder.add(GroupConstant
						.getStringForOrder(sortInfo.getSortType()));
					panel.branch.add(sortInfo.getBranch());
				}

			}

			if (info.getAdvOption() != null) {
				createGroupOptions(panel, info.getAdvOption());
			}
		} else {
			if (info.getSpecOption() != null) {
				applySpecifieldOption(panel, info.getSpecOption());
			}
		}

		// Existing group filters are removed, walking backwards so indexes stay valid while
		// removing, and the info's filters are then added as new objects.
		children = panel.getChildren();
		for (int i = children.size() - 1; i > -1; i--) {
			if (children.get(i) instanceof JetRptGroupFilter) {
				this.basicComponentLogic
					.remove((JetRptGroupFilter) children.get(i));
			}
		}

		Vector oldFilters = info.getGroupFilterInfos();
		int size0 = oldFilters.size();

		for (int i = 0; i < size0; i++) {
			FilterInfo filterInfo = (FilterInfo) oldFilters.get(i);
			JetRptGroupFilter newFilter = createGroupFilter(filterInfo);
			this.basicComponentLogic.add(panel, newFilter);
		}

		properties.add(panel.keepOthers);
		properties.add(panel.othersName);
		properties.add(panel.specNames);
		properties.add(panel.specOperators);
		properties.add(panel.specOpNum);
		properties.add(panel.specOprands);
		properties.add(panel.specOprands);
		properties.add(panel.groupType);

		properties.add(panel.selectStartPosition);
		properties.add(panel.selectN);
		properties.add(panel.sortBy);
		properties.add(panel.sortOrder);
		properties.add(panel.branch);

		applyProperties(properties);
	}

	/**
	 * Writes the advanced selection options onto the panel. The select type changes only when one
	 * is given, and a parameter name for the count takes precedence over a literal count. The
	 * specified-group lists are cleared.
	 */
	private Vector createGroupOptions(JetRptGroupPanel panel,
			AdvanceOption advance) {
		panel.keepOthers.set(advance.isKeepOthers());
		panel.othersName.set(advance.getOtherName());

		if (advance.getSelectType() != null) {
			panel.selectType.set(advance.getSelectType());
		}

		boolean isTopN = (panel.selectType.intValue() == 0);
		panel.selectStartPosition.set(advance.getSelectStartPosition());
		if (advance.getParameterNameForSelectN() != null) {
			panel.selectN.setChangeByObject(advance
				.getParameterNameForSelectN());
		} else {
			panel.selectN.setChangeByObject(null);
			panel.selectN.set(advance.getSelectN());

			isTopN = ((isTopN) && (panel.selectN.get() != -1));
		}

		panel.specNames.clear();
		panel.specOperators.clear();
		panel.specOpNum.clear();
		panel.specOprands.clear();

		Vector result = new Vector();
		result.add(panel.keepOthers);
		result.add(panel.othersName);
		result.add(panel.selectType);
		result.add(panel.selectStartPosition);
		result.add(panel.selectN);
		result.add(panel.specNames);
		result.add(panel.specOperators);
		result.add(panel.specOpNum);
		result.add(panel.specOprands);

		return result;
	}

	/**
	 * Rebuilds the specified-group lists from the option. Each description with a known operator
	 * and at least one operand adds its name, operator and operand count, and appends its operands
	 * to one flat list. Example: "High" with operands [100, 200] adds opNum "2" and operands
	 * "100", "200".
	 */
	private Vector applySpecifieldOption(JetRptGroupPanel panel,
			SpecifieldOption newOption) {
		Vector properties = new Vector();
		panel.keepOthers.set(newOption.isKeepOthers());
		panel.othersName.set(newOption.getOtherName());
		panel.specNames.clear();
		panel.specOperators.clear();
		panel.specOpNum.clear();
		panel.specOprands.clear();

		Vector descs = newOption.getSpecifieldDescs();
		boolean isSpec = false;
		for (int i = 0, size = descs.size(); i < size; i++) {
			SpecifieldDesc desc = (SpecifieldDesc) descs.get(i);

			String op = RangGroupBreaker.getPresentationName(desc.getOperator());
			Vector operands = desc.getOperands();
			int opNum = operands.size();
			if (op != null && opNum > 0) {
				panel.specNames.add(desc.getGroupName());
				panel.specOperators.add(op);
				panel.specOpNum.add(opNum + "");
				for (int j = 0; j < opNum; j++) {
					panel.specOprands.add(operands.get(j).toString());
				}
				isSpec = true;

				properties.add(panel.specNames);
				properties.add(panel.specOperators);
				properties.add(panel.specOpNum);
				properties.add(panel.specOprands);
			}
		}

		// When at least one specified group was added, the selection settings are reset: select
		// type 0, start -1 and an unbound count of -1.
		if (isSpec) {
			panel.selectType.set(new Integer(0));
			panel.selectStartPosition.set(-1);
			panel.selectN.setChangeByObject(null);
			panel.selectN.set(-1);

			properties.add(panel.selectType);
			properties.add(panel.selectStartPosition);
			properties.add(panel.selectN);
		}

		properties.add(panel.keepOthers);
		properties.add(panel.othersName);

		return properties;

	}

	/**
	 * Publishes each property to the view through the object that owns it.
	 */
	private void applyProperties(Vector properties) {
		for (int i = 0; i < properties.size(); i++) {
			JetProperty p = (JetProperty) properties.elementAt(i);
			ObjectLogicFactory.getViewLogic().setProperty((JetRptObject) p
				.getParent(), p);
		}
	}

	/**
	 * Finds the first system field of fieldType 9 in the panel's group header or footer panels. If
	 * there is one, its display name becomes the new group field name and it takes every property
	 * of the group field info that it knows by name, each published to the view. If there is none,
	 * nothing changes.
	 */
	private void applySystemField(JetRptGroupPanel groupPanel,
			GroupInfo newInfo) {
		Vector panelFields = groupPanel.getChildren();
		JetRptSystemField systemField = null;

		// find the system field within the group header or footer
		for (int i = 0; i < panelFields.size(); i++) {
			Object node = panelFields.get(i);
			if (node instanceof JetRptGroupHeaderPanel
					|| node instanceof JetRptGroupFooterPanel) {
				Vector fields = ((JetContainable) node).getChildren();
				for (int j = 0; j < fields.size(); j++) {
					Object field = fields.get(j);
					if (field instanceof JetRptSystemField
							&& ((JetRptSystemField) field).fieldType.intValue() == 9) {
						systemField = (JetRptSystemField) field;
						break;
					}
				}
				if (systemField != null)
					break;
			}
		}

		// if the system field exists, we set it to the new group name
		if (systemField != null) {
			systemField.displayName.set(newInfo.getGroupFieldName());
			if (newInfo.getGroupFieldInfo().getProperties() != null) {
				Enumeration propMap = newInfo.getGroupFieldInfo()
					.getProperties().keys();
				while (propMap.hasMoreElements()) {
					String propName = (String) propMap.nextElement();
					JetProperty prop = systemField.nameToProperty(propName);
					if (prop != null) {
						Object value = newInfo.getGroupFieldInfo().getProperty(
								propName);
						String str;
						if (value instanceof JetProperty) {
							str = ((JetProperty) value).toUnitString();
						} else
							str = value.toString();
						prop.setUnitValue(str);
						ObjectLogicFactory.getViewLogic().setProperty(
								systemField, prop);
					}

				}
			}
		}
	}

	/**
	 * Copies each part of the filter description into a new editable group filter.
	 */
	private JetRptGroupFilter createGroupFilter(FilterInfo filter) {
		boolean isNot = filter.isNot();
		String field1 = filter.getFieldName1();
		String field2 = filter.getFieldName2();
		String sumFun = filter.getFunction();
		String moreTable = filter.getMore();
		String op = filter.getOperator();
		String constant = filter.getValue();

		JetRptGroupFilter result = new JetRptGroupFilter();
		result.setEditable();
		result.not.set(isNot);
		result.dbField.set(field1);
		result.exp1.set(field2);
		result.oper.set(op);
		result.exp2.set(constant);
		result.func.set(sumFun);
		result.more.set(moreTable);

		return result;
	}

	/**
	 * In findGroupInfo the first argument is the old candidate and the second is the group from
	 * the new tree. If the second has action status 2 and its group field's old name equals the
	 * first's field name, with equal special functions, they match. A second argument with status
	 * 1 never matches. Otherwise both field name and special function must be equal.
	 */
	private boolean isSameGroup(GroupInfo newGroup, GroupInfo oldGroup) {
		if (oldGroup.getActionStatus() == 2
				&& oldGroup.getGroupFieldInfo().getOldFieldName() != null
				&& oldGroup.getGroupFieldInfo().getOldFieldName().equals(
						newGroup.getGroupFieldName())
				&& isSameFunction(newGroup.getSpecialFunction(), oldGroup
					.getSpecialFunction()))
			return true;

		if (oldGroup.getActionStatus() == 1)
			return false;

		if (!newGroup.getGroupFieldName().equals(oldGroup.getGroupFieldName()))
			return false;

		if (!(isSameFunction(newGroup.getSpecialFunction(), oldGroup
			.getSpecialFunction())))
			return false;

		return true;
	}

	/**
	 * Two nulls (or the same object) are equal; a single null is not; otherwise equals decides.
	 */
	private boolean isSameFunction(SpecialFunction func1, SpecialFunction func2) {
		if (func1 == func2)
			return true;
		if (func1 == null || func2 == null)
			return false;
		return func1.equals(func2);
	}

	/**
	 * Undo works in a fixed order. It restores the section properties, then the saved property
	 * values, then the old panel sizes. Next it reverses field edits and replacements, whose
	 * positions were read with the added objects in place, then removes the added objects and
	 * re-inserts the deleted ones. Only after that does it rebuild the group structure from the
	 * snapshots taken in formatSection.
	 */
	private void restore() {
		applySectionInfo(oldInfo);
		restoreProperties();

		applyAppendedSizes();

		applyResult(appliedResult);

		// All added objects are resolved from their positions before any is removed, because each
		// removal shifts the positions of later siblings; they are then removed last first.
		Vector vAddObjsPos = appliedResult == null
				? null
				: appliedResult.getAddedObjPos();
		if (vAddObjsPos != null) {
			Vector vAddObjs = new Vector(0);
			for (int i = 0; i < vAddObjsPos.size(); i++) {
				int[] pos = (int[]) vAddObjsPos.get(i);
				JetRptObject obj = (JetRptObject) getObjAtPos(root,
						pos);
				vAddObjs.add(obj);
			}

			for (int i = vAddObjs.size() - 1; i >= 0; i--) {
				JetRptObject obj = (JetRptObject) vAddObjs.get(i);
				basicComponentLogic.remove(obj);
			}
		}

		Vector vDelObjs = appliedResult == null
				? null
				: appliedResult.getDeletedObjects();
		Hashtable vDelObjsMap = appliedResult == null
				? null
				: appliedResult.getDeleteObjMap();

		// Deleted objects go back in reverse order of deletion, each into the parent found at its
		// recorded position and at its old index, or appended if that index is now past the end.
		if (vDelObjs != null) {
			for (int i = vDelObjs.size() - 1; i >= 0; i--) {
				JetRptObject obj = (JetRptObject) vDelObjs.get(i);
				int[] objPos = (int[]) vDelObjsMap.get(obj);
				int[] parentPos = (int[]) vDelObjsMap.get(objPos);
				JetRptObject parent = (JetRptObject) getObjAtPos(root, parentPos);
				int objIndex = objPos.length > 0
						? objPos[objPos.length - 1]
						: -1;
				this.basicComponentLogic.add((JetContainable) parent, obj,
						objIndex > ((JetContainable) parent).getChildren()
							.size() ? -1 : objIndex);
			}
		}

		JetRptSectionPagePanel pgPanel = section.getPage();
		// Mirrors the isHDS path of formatSection: only group panel settings are reinitialized,
		// now from oldInfo.
		if (newInfo.getDataSet() != null && newInfo.getDataSet().isHDS()) {
			createFields(pgPanel.getChildren(), oldInfo.getChildren());
			return;
		}
		Vector oldItems = (Vector) pageItems.get(section);
		Vector oldChildren = section.getPage().getChildren();
		int a = 0;

		// Clears the page of detail panels, page markers and group panels; nested panels and
		// markers are stripped from a group before the group itself is removed. Removal shifts the
		// list, so the index only advances for children that are kept.
		while (a < oldChildren.size()) {
			JetRptObject child = (JetRptObject) oldChildren.get(a);
			if (child instanceof JetRptDetailPanel) {
				sectionObjectLogic
					.removeDetailPanel((JetRptDetailPanel) child);
				continue;
			} else if (child instanceof JetRptGroupPanel) {
				// for its children
				int j = ((JetRptGroupPanel) child).getChildren().size() - 1;
				for (; j >= 0; j--) {
					Object node = ((JetRptGroupPanel) child).getChildren()
						.get(j);
					if (node instanceof JetRptGroupPanel
							|| node instanceof JetRptDetailPanel
							|| node instanceof JetRptPageBreaker
							|| node instanceof JetRptPageStart
							|| node instanceof JetRptPageEnd) {
						basicComponentLogic.remove((JetObject) node);
					}
				}

				// remove the group panel itself
				sectionObjectLogic.removeGroupPanel((JetRptGroupPanel) child,
						true);
				continue;
			} else if (child instanceof JetRptPageBreaker
					|| child instanceof JetRptPageStart
					|| child instanceof JetRptPageEnd) {
				basicComponentLogic.remove(child);
				continue;
			}
			a++;
		}

		// Re-adds the page snapshot in order, each item after the current leading panels. Group
		// panels have their nested group and detail panels stripped first, because
		// restoreGroupPanel refills them from the panel's own snapshot. Other item kinds were
		// never removed and are skipped.
		for (int k = 0; k < oldItems.size(); k++) {
			JetRptObject child = (JetRptObject) oldItems.get(k);
			if (child instanceof JetRptDetailPanel
					|| child instanceof JetRptPageBreaker
					|| child instanceof JetRptPageStart
					|| child instanceof JetRptPageEnd) {
				basicComponentLogic.add(section.getPage(), child,
						countLeadingPanels(section.getPage()));
			} else if (child instanceof JetRptGroupPanel) {
				Vector gChildren = ((JetRptGroupPanel) child).getChildren();
				int index = 0;
				while (index < gChildren.size()) {
					JetRptObject gChild = (JetRptObject) gChildren.get(index);
					if (gChild instanceof JetRptDetailPanel
							|| gChild instanceof JetRptGroupPanel) {
						gChildren.remove(gChild);
					} else
						index++;
				}

				basicComponentLogic.add(section.getPage(),
						(JetRptGroupPanel) child,
						countLeadingPanels(section.getPage()));

				// The panel's settings come from the matching group in oldInfo, or else from the
				// old info it was paired with during formatting.
				GroupInfo oldParent = findMatchingGroup((JetRptGroupPanel) child, oldInfo.getChildren());
				if (oldParent == null)
					oldParent = (GroupInfo) groupPanelInfos.get(child);

				if (oldParent != null)
					initGroupPanel((JetRptGroupPanel) child, oldParent);

				restoreGroupPanel(child, (Vector) pageItems.get(child));
			}
		}

		// The data set and inherit flag are restored last, matching the order in which
		// formatSection set them.
		this.section.dataSet.setObject(oldInfo.getDataSet());
		this.section.dataInherit.set(oldInfo.isInheritDataSet());
	}

	/**
	 * Reverses the field changes. Fields edited in place get their old properties and names back.
	 * For each replaced field, the replacement at the recorded position is taken out and the
	 * original field object is put back at the same index.
	 */
	private void applyResult(ActionResult result) {
		if (result == null)
			return;

		Hashtable fldMap = result == null
				? null
				: result.getReplacedObjectsMap();
		if (fldMap != null) {
			Enumeration enumFld = fldMap.keys();
			while (enumFld.hasMoreElements()) {
				JetRptField key = (JetRptField) enumFld.nextElement();
				DisplayFieldInfo disFld = (DisplayFieldInfo) fldMap
					.get(key);

				ObjectLogicFactory.getSectionObjectLogic()
					.setPropertiesFromMap(key, disFld.getProperties(),
							disFld.getMarks());

				if (key instanceof JetRptDBField
						|| key instanceof JetRptParameterField) {
					if (key instanceof JetRptDBField) {
						((JetRptDBField) key).columnName.set(disFld
							.getFieldName());
						((JetRptDBField) key).displayName.set(disFld
							.getDisplayName());
						((JetRptDBField) key).blColumnName.set(disFld
							.getBLName());
					} else {
						((JetRptParameterField) key).param.set(disFld
							.getFieldName());
						((JetRptParameterField) key).displayName.set(disFld
							.getDisplayName());
					}
				} else if (key instanceof JetRptTextField) {
					((JetRptTextField) key).displayName.set(disFld
						.getDisplayName());
					((JetRptTextField) key).text.set(disFld
						.getDisplayName());
				}
			}
		}

		Hashtable fldMapIN = result == null
				? null
				: result.getReplacingObjectsMap();
		if (fldMapIN != null) {
			Enumeration enumFld = fldMapIN.keys();
			while (enumFld.hasMoreElements()) {
				JetRptField key = (JetRptField) enumFld.nextElement();
				int[] pos = (int[]) fldMapIN.get(key);
				JetRptField oldKey = (JetRptField) getObjAtPos(
						root, pos);
				int index = -1;
				if (pos.length > 0) {
					index = pos[pos.length - 1];
				}
				JetContainable parent = oldKey.getParent();
				basicComponentLogic.remove(oldKey);
				basicComponentLogic.add(parent, key, index);
			}
		}
	}

	private void restoreGroupPanel(JetRptObject oldPanel, Vector oldItems) {
		Vector children = ((JetRptGroupPanel) oldPanel).getChildren();
		// Empties the panel first; every branch removes the current child, so k stays at 0 until
		// the list is empty.
		int k = 0;

		// remove old subnodes
		while (k < children.size()) {
			JetRptObject subNode = (JetRptObject) children.get(k);
			if (subNode instanceof JetRptDetailPanel) {
				JetRptDetailPanel delPanel = (JetRptDetailPanel) subNode;

				sectionObjectLogic.removeDetailPanel(delPanel);
			} else if (subNode instanceof JetRptGroupPanel) {
				JetRptGroupPanel delPanel = (JetRptGroupPanel) subNode;

				sectionObjectLogic.removeGroupPanel(delPanel, true);
			} else
				basicComponentLogic.remove(subNode);
		}

		// add new subnodes
		for (int i = 0; i < oldItems.size(); i++) {
			// Re-appends the snapshot items in order. Nested group panels are stripped of their
			// nested panels, reattached, reinitialized from the matching old info and refilled
			// recursively from their own snapshot.
			JetRptObject newNode = (JetRptObject) oldItems
				.get(i);
			if (newNode instanceof JetRptDetailPanel) {
				JetRptDetailPanel addPanel = (JetRptDetailPanel) newNode;
				sectionObjectLogic.addDetailPanel((JetRptGroupPanel) oldPanel,
						addPanel, -1, false);
			} else if (newNode instanceof JetRptGroupPanel) {
				JetRptGroupPanel addPanel = (JetRptGroupPanel) newNode;

				Vector gChildren = addPanel.getChildren();
				int index = 0;
				while (index < gChildren.size()) {
					JetRptObject gChild = (JetRptObject) gChildren.get(index);
					if (gChild instanceof JetRptDetailPanel
							|| gChild instanceof JetRptGroupPanel) {
						gChildren.remove(gChild);
					} else
						index++;
				}

				sectionObjectLogic.addGroupPanel((JetRptGroupPanel) oldPanel,
						addPanel, -1, false);

				GroupInfo oldParent = findMatchingGroup((JetRptGroupPanel) newNode,
						oldInfo.getChildren());
				if (oldParent == null)
					oldParent = (GroupInfo) groupPanelInfos.get(newNode);

				if (oldParent != null)
					initGroupPanel((JetRptGroupPanel) newNode, oldParent);

				restoreGroupPanel(newNode, (Vector) pageItems.get(newNode));
			} else {
				basicComponentLogic.add((JetContainable) oldPanel, newNode, -1,
						false);
			}
		}
	}

	/**
	 * Depth-first search of an info tree for the first group that matchesGroup accepts for the
	 * panel; null when none matches.
	 */
	private GroupInfo findMatchingGroup(JetRptGroupPanel panel, Vector nodes) {
		if (nodes == null)
			return null;
		for (int j = 0; j < nodes.size(); j++) {
			Object node = nodes.get(j);
			if (node instanceof GroupInfo) {
				if (!matchesGroup((GroupInfo) node, panel)) {
					Object child = findMatchingGroup(panel,
							((GroupInfo) node).getChildren());
					if (child != null)
						return (GroupInfo) child;
				} else
					return (GroupInfo) node;
			}
		}
		return null;
	}

	/**
	 * A panel matches when its groupBy unit string equals the group field name and the special
	 * functions are equal under isSameFunction.
	 */
	private boolean matchesGroup(GroupInfo groupInfo, JetRptGroupPanel panel) {
		if (!groupInfo.getGroupFieldName().equals(
				panel.groupBy.toUnitString()))
			return false;
		if (!isSameFunction(groupInfo.getSpecialFunction(), panel
			.getSpecialFunction()))
			return false;
		return true;
	}

	/**
	 * Counts the children that stay ahead of inserted panels: an optional page start, then header
	 * panels, then detail panels, then an optional page end. Example: [PageStart, H1, H2, D, G, F]
	 * gives 4, so a new panel goes in before G.
	 */
	private int countLeadingPanels(JetRptObject parent) {
		Vector children = parent.getChildren();
		int i = 0;
		int j = children.size();

		if (i < j && children.get(i) instanceof JetRptPageStart) {
			i++;
		}

		while (i < j && children.get(i) instanceof JetRptHeaderPanel)
			i++;
		while (i < j && children.get(i) instanceof JetRptDetailPanel)
			i++;

		if (i < j && children.get(i) instanceof JetRptPageEnd)
			i++;

		return i == 0 ? 0 : i;
	}

	/**
	 * A page start is valid when a page end follows before any group or detail panel. A page end
	 * is valid when a page start comes before it under the same rule. A page breaker needs both. A
	 * marker with nothing on the checked side (page start last, page end first) counts as valid.
	 * Example: [PageStart, H, PageEnd] passes; [PageStart, D, PageEnd] fails.
	 */
	private boolean isPageBoundaryValid(JetRptObject obj, int i, Vector objects) {
		if (obj instanceof JetRptPageStart) {
			int k = i + 1;
			if (k < objects.size()) {
				Object item = objects.get(k);
				while (!(item instanceof JetRptPageEnd)) {
					if (item instanceof JetRptGroupPanel
							|| item instanceof JetRptDetailPanel)
						return false;
					k++;
					if (k >= objects.size())
						break;
					item = objects.get(k);
				}
				if (k == objects.size())
					return false;
				return true;
			}
		} else if (obj instanceof JetRptPageEnd) {
			int k = i - 1;
			if (k >= 0) {
				Object item = objects.get(k);
				while (!(item instanceof JetRptPageStart)) {
					if (item instanceof JetRptGroupPanel
							|| item instanceof JetRptDetailPanel)
						return false;
					k--;
					if (k < 0)
						break;
					item = objects.get(k);
				}
				if (k < 0)
					return false;
				return true;
			}
		} else if (obj instanceof JetRptPageBreaker) {
			int k = i - 1;
			if (k >= 0) {
				Object item = objects.get(k);
				while (!(item instanceof JetRptPageStart)) {
					if (item instanceof JetRptGroupPanel
							|| item instanceof JetRptDetailPanel)
						return false;
					k--;
					if (k < 0)
						break;
					item = objects.get(k);
				}
				if (k < 0)
					return false;
			}

			k = i + 1;
			if (k < objects.size()) {
				Object item = objects.get(k);
				while (!(item instanceof JetRptPageEnd)) {
					if (item instanceof JetRptGroupPanel
							|| item instanceof JetRptDetailPanel)
						return false;
					k++;
					if (k >= objects.size())
						break;
					item = objects.get(k);
				}
				if (k == objects.size())
					return false;
				return true;
			}
		}
		return true;
	}

	/**
	 * Record of one format run's field changes. Each add and put method creates the per-key
	 * container it needs. The object lists ignore duplicates, and the replaced and replacing maps
	 * keep the first value stored for a key.
	 */
	private static class ActionResult {
		private JetObject operationObject;
		/**
		 * Maps each container to a table of added object → insertion index.
		 */
		private Hashtable addedObjects = new Hashtable(0);
		private Vector addedObjPos = new Vector(0);
		private Vector deletedObjects = new Vector(0);
		private Hashtable deleteObjMap = new Hashtable(0);
		private Vector replacedObjects = new Vector(0);
		private Hashtable replacedObjectsMap = new Hashtable(0);
		private Hashtable replacingObjectsMap = new Hashtable(0);
		private Hashtable addingFldsMap = new Hashtable(0);

		public ActionResult() {
		}

		public Hashtable getAddedObjects() {
			return addedObjects;
		}

		/**
		 * The container's entry is created even when obj is null, but a null object is not
		 * recorded.
		 */
		public void addAddedObjects(JetContainable parent, JetObject obj,
				int index) {
			Hashtable items = (Hashtable) addedObjects.get(parent);
			if (items == null) {
				items = new Hashtable(0);
				addedObjects.put(parent, items);
			}

			if (obj != null) {
				items.put(obj, new Integer(index));
			}
		}

		public Vector getDeletedObjects() {
			return deletedObjects;
		}

		public void addDeletedObjects(JetObject obj) {
			if (!deletedObjects.contains(obj)) {
				deletedObjects.add(obj);
			}
		}

		public Vector getReplacedObjects() {
			return replacedObjects;
		}

		public void addReplacedObjects(JetObject obj) {
			if (!replacedObjects.contains(obj)) {
				replacedObjects.add(obj);
			}
		}

		public JetObject getOperationObject() {
			return operationObject;
		}

		public void setOperationObject(JetObject compulsary) {
			this.operationObject = compulsary;
		}

		public Hashtable getAddingFldsMap() {
			return addingFldsMap;
		}

		public void putAddingFldsMap(JetContainable key, Object obj) {
			Vector items = (Vector) addingFldsMap.get(key);
			if (items == null) {
				items = new Vector(0);
				addingFldsMap.put(key, items);
			}
			if (obj != null) {
				items.add(obj);
			}
		}

		public Hashtable getReplacedObjectsMap() {
			return replacedObjectsMap;
		}

		public void putReplacedObjectsMap(Object obj, DisplayFieldInfo result) {
			if (!replacedObjectsMap.containsKey(obj)) {
				replacedObjectsMap.put(obj, result);
			}
		}

		public Hashtable getReplacingObjectsMap() {
			return replacingObjectsMap;
		}

		public void putReplacingObjectsMap(Object oldObj, Object newObj) {
			if (!replacingObjectsMap.containsKey(oldObj)) {
				replacingObjectsMap.put(oldObj, newObj);
			}
		}

		public Vector getAddedObjPos() {
			return addedObjPos;
		}

		public void addAddedObjPos(Object pos) {
			addedObjPos.add(pos);
		}

		public Hashtable getDeleteObjMap() {
			return deleteObjMap;
		}

		public void putDeleteObjMap(Object obj, Object result) {
			deleteObjMap.put(obj, result);
		}

	}

}
