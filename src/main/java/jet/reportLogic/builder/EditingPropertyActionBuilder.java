/*
 * Turns one property edit on a report object into a list of undoable atomic actions, so that
 * properties tied to the edited one change with it. The specailCase overloads pick out edits that
 * need extra work. Examples are a border width copied to every side, crosstab gaps that change the
 * crosstab's size, positioning inside a paragraph replace element that changes other properties'
 * flags, and crosstab header labels kept in step. setWidthHeight either edits the size properties
 * directly or hands a scale to a type-specific resize builder. All edits pass through setProp or
 * setPropFlag, which append PropertyActions to the one shared editAction that getAction exposes.
 */
package jet.reportLogic.builder;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.ireport.IReport;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptArea;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptRectangle;
import jet.report.JetRptSectionObject;
import jet.report.JetRptView;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportLogic.action.PropertyAction;
import jet.reportLogic.action.TableAction;
import jet.reportLogic.action.TabulaAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.util.HashVector;

public abstract class EditingPropertyActionBuilder extends EditingActionBuilder {
	/**
	 * Returned as is by getBuilderType; nothing here changes it.
	 */
	private int builderType = 1;
	/**
	 * Collects every atomic action that the methods of this class and its subclasses queue.
	 * getAction hands out this same instance, so actions added through either path end up in one
	 * list.
	 */
	private Action editAction = new Action();

	public int getBuilderType() {
		return builderType;
	}

	public Action getAction() {
		return editAction;
	}

	protected EditingPropertyActionBuilder() {}

	/**
	 * Looks the property up by name and allows the container to be resized. An unknown name gives
	 * a null property, and the main overload then returns false at once.
	 */
	protected boolean specailCase(IReport report, JetObject obj, String propname, Object value, boolean byObject) {
		return specailCase(report, obj, (JetProperty) obj.getProperties().get(propname), value, byObject, true);
	}

	protected boolean specailCase(IReport report, JetObject obj, String propname, Object value, boolean byObject, boolean dynamicChangeSize) {
		return specailCase(report, obj, (JetProperty) obj.getProperties().get(propname), value, byObject, dynamicChangeSize);
	}

	/**
	 * Returns true when the edit has been fully turned into queued actions. Some branches queue
	 * actions and still return false: the UseDefault and area Name branches fall through to the
	 * end of the method.
	 */
	protected boolean specailCase(IReport report, JetObject obj, JetProperty prop, Object value, boolean byObject, boolean dynamicChangeSize) {
		if (prop == null) {
			return false;
		}
		// view stays null for any IReport that is not a JetRptReport, and the queued actions then
		// carry a null view.
		boolean byReport = report instanceof JetRptReport;
		JetRptView view = null;
		if ((report != null) && byReport) {
			view = ((JetRptReport) report).getCurrentViewObject();
		}
		// Changing the horizontal setting also sets horizontalAutoSize to the same value and
		// verticalAutoSize to its opposite. For example, "true" queues verticalAutoSize "false". A
		// value that is neither a String nor a Boolean keeps the current vertical flag, which is
		// then negated.
		if (obj instanceof JetRptTabular && prop.getName().equals(((JetRptTabular) obj).horizontal.getName())) {
			setProp(view, obj, ((JetRptTabular) obj).horizontal, value, byObject);
			setProp(view, obj, ((JetRptTabular) obj).horizontalAutoSize, value, byObject);
			boolean vertTmp = ((JetRptTabular) obj).verticalAutoSize.booleanValue();
			if (value instanceof String) {
				vertTmp = Boolean.valueOf((String) value).booleanValue();
			} else if (value instanceof Boolean) {
				vertTmp = ((Boolean) value).booleanValue();
			}
			setProp(view, obj, ((JetRptTabular) obj).verticalAutoSize, String.valueOf(!vertTmp), byObject);

			return true;
		} else if (obj instanceof JetRptCTCrossTab) {
			// Each matching property is queued as an edit on obj and is also written straight onto
			// a deep copy. The crosstab logic can then measure the size that results without
			// touching the live object.
			JetRptCTCrossTab newObj = null;
			boolean changed = false;
			if (prop.getName().equals(((JetRptCTCrossTab) obj).hGap.getName())) {
				setProp(view, obj, ((JetRptCTCrossTab) obj).hGap, value, byObject);
				newObj = (JetRptCTCrossTab) obj.deepDup();
				setProp(newObj.hGap, value, byObject);
				changed = true;
			}
			if (prop.getName().equals(((JetRptCTCrossTab) obj).vGap.getName())) {
				setProp(view, obj, ((JetRptCTCrossTab) obj).vGap, value, byObject);
				newObj = (JetRptCTCrossTab) obj.deepDup();
				setProp(newObj.vGap, value, byObject);
				changed = true;
			}
			if (prop.getName().equals(((JetRptCTCrossTab) obj).verticalLayout.getName())) {
				CrosstableAction action = new CrosstableAction();
				// verticalLayout goes through a CrosstableAction instead of a plain property edit.
				// Any value that is not a String is cast to Boolean here.
				action.prepareToSetVerticalLayout(obj, value instanceof String ? Boolean.valueOf((String) value).booleanValue() : ((Boolean) value).booleanValue());
				editAction.addAtomicAction(action);
				newObj = (JetRptCTCrossTab) obj.deepDup();
				setProp(newObj.verticalLayout, value, byObject);
				changed = true;
			}
			if (prop.getName().equals(((JetRptCTCrossTab) obj).boundaryValue.getName())) {
				setProp(view, obj, ((JetRptCTCrossTab) obj).boundaryValue, value, byObject);
				newObj = (JetRptCTCrossTab) obj.deepDup();
				setProp(newObj.boundaryValue, value, byObject);
				changed = true;
			}
			if (prop.getName().equals(((JetRptCTCrossTab) obj).repeatAgg.getName())) {
				setProp(view, obj, ((JetRptCTCrossTab) obj).repeatAgg, value, byObject);
				newObj = (JetRptCTCrossTab) obj.deepDup();
				setProp(newObj.repeatAgg, value, byObject);
				changed = true;
			}
			// The copy's dataSet and each field child's refMode are cleared before it is measured.
			// Only the copy is changed; obj keeps its settings.
			if (newObj != null) {
				newObj.dataSet.set((String) null);
				Vector children = newObj.getChildren();
				int count = children.size();
				for (int i = 0; i < count; i++) {
					JetRptObject child = (JetRptObject) children.get(i);
					if (child instanceof JetRptField) {
						((JetRptField) child).refMode.set((String) null);
					}
				}
			}
			// changed is only set together with newObj, so newObj is never null inside this block.
			if (changed) {
				int newWidth = ObjectLogicFactory.getCrosstabLogic().getCrosstabWidth(newObj);
				int newHeight = ObjectLogicFactory.getCrosstabLogic().getCrosstabHeight(newObj);
				boolean overflow = false;
				if (newWidth != ((JetRptCTCrossTab) obj).width.getUnit()) {
					setProp(view, obj, ((JetRptCTCrossTab) obj).width, String.valueOf(newWidth), false);
					// newWidth becomes the difference between the computed width and width's unit
					// value read after the edit is queued. For example, computed 300 against 250
					// gives 50, which is above 0 and marks overflow. newHeight is handled the same
					// way below.
					newWidth = newWidth - ((JetRptCTCrossTab) obj).width.getUnit();
					if (newWidth > 0) {
						overflow = true;
					}
				}
				if (newHeight != ((JetRptCTCrossTab) obj).height.getUnit()) {
					setProp(view, obj, ((JetRptCTCrossTab) obj).height, String.valueOf(newHeight), false);
					newHeight = newHeight - ((JetRptCTCrossTab) obj).height.getUnit();
					if (newHeight > 0) {
						overflow = true;
					}
				}
				// The parent container is only grown when the caller allowed it, something
				// overflowed, and both a report and a parent exist.
				if (dynamicChangeSize && overflow && report != null && obj.getParent() != null) {
					resetContainerSize(report, obj.getParent(), newWidth, newHeight);
				}
				return true;
			}
		}
		if (obj instanceof JRObjectTemplate) {
			if (obj instanceof JetRptRectangle) {// for border or table.
				if (prop.getName().equals(((JetRptRectangle) obj).borderWidth.getName())) {
					if (obj instanceof JetRptNewTable) {
						// Tables and tabulars take the border width as an int through their own
						// actions. A String value is parsed as a double and truncated, so "2.7"
						// becomes 2.
						int border = value instanceof Integer ? ((Integer) value).intValue() : (int) Double.parseDouble(
								(String) value);
						TableAction action = new TableAction();
						action.prepareToSetBorderWidth(obj, border);
						getAction().addAtomicAction(action);
					} else if (obj instanceof JetRptTabular) {
						int border = value instanceof Integer ? ((Integer) value).intValue() : (int) Double.parseDouble(
								(String) value);
						TabulaAction action = new TabulaAction();
						action.prepareToSetBorderWidth(obj, border);
						getAction().addAtomicAction(action);
					} else {
						// Other rectangles copy the one width to the general border and to all
						// four sides, so the sides never differ from the value just set.
						setProp(view, obj, ((JetRptRectangle) obj).borderWidth, value, byObject);
						setProp(view, obj, ((JetRptRectangle) obj).bottomBorderWidth, value, byObject);
						setProp(view, obj, ((JetRptRectangle) obj).topBorderWidth, value, byObject);
						setProp(view, obj, ((JetRptRectangle) obj).leftBorderWidth, value, byObject);
						setProp(view, obj, ((JetRptRectangle) obj).rightBorderWidth, value, byObject);
					}
					return true;
				}
				if (prop.getName().equals(((JetRptRectangle) obj).borderColor.getName())) {
					setProp(view, obj, ((JetRptRectangle) obj).borderColor, value, byObject);
					setProp(view, obj, ((JetRptRectangle) obj).bottomBorderColor, value, byObject);
					setProp(view, obj, ((JetRptRectangle) obj).topBorderColor, value, byObject);
					setProp(view, obj, ((JetRptRectangle) obj).leftBorderColor, value, byObject);
					setProp(view, obj, ((JetRptRectangle) obj).rightBorderColor, value, byObject);
					return true;
				}
			} else {
				JRObjectTemplate template = (JRObjectTemplate) obj;
				// For these object types only, the general border width or color is copied to the
				// four side-specific properties, which are looked up by name.
				if (template.getObjectType() == 262184
						|| template.getObjectType() == 65540
						|| template.getObjectType() == 65542
						|| template.getObjectType() == 65541
						|| template.getObjectType() == 262185) {
					if (prop.getName().equals("BorderWidth")) {
						setProp(view, obj, obj.nameToProperty("BorderWidth"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-top-width"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-right-width"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-bottom-width"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-left-width"), value, byObject);
						return true;
					} else if (prop.getName().equals("BorderColor")) {
						setProp(view, obj, obj.nameToProperty("BorderColor"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-top-color"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-right-color"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-bottom-color"), value, byObject);
						setProp(view, obj, obj.nameToProperty("border-left-color"), value, byObject);
						return true;
					}
				}
			}
		}
		// Changing the position property of a template inside a paragraph replace element sets the
		// flags of the properties that depend on it. value must not be null here, since equals is
		// called on it.
		if ((obj.getParent() instanceof JetRptParaReplaceElement) && (obj instanceof JRObjectTemplate)
				&& prop.getName().equals(PropertyNameConstant.getNameByID(1971))) {
			boolean isFlow = false;
			if (value.equals(EnumerationConstant.FLOW_POSITION[0])) {
				isFlow = true;
			} else if (value instanceof Integer && (Integer) value == 0) {
				isFlow = true;
			}
			// Flow positioning uses flag 0 and any other positioning uses flag 2. Position,
			// coordinates and the border and shadow properties always take this first flag.
			int flag = isFlow ? 0 : 2;
			setProp(view, obj, ((JRObjectTemplate) obj).position, value, byObject);
			setPropFlag(view, obj, ((JRObjectTemplate) obj).x, flag);
			setPropFlag(view, obj, ((JRObjectTemplate) obj).y, flag);
			if (obj instanceof JetRptField) {
				setPropFlag(view, obj, ((JetRptField) obj).borderWidth, flag);
				setPropFlag(view, obj, ((JetRptField) obj).borderColor, flag);
				setPropFlag(view, obj, ((JetRptField) obj).top, flag);
				setPropFlag(view, obj, ((JetRptField) obj).bottom, flag);
				setPropFlag(view, obj, ((JetRptField) obj).left, flag);
				setPropFlag(view, obj, ((JetRptField) obj).right, flag);
				setPropFlag(view, obj, ((JetRptField) obj).shadowColor, flag);
				setPropFlag(view, obj, ((JetRptField) obj).drawShadow, flag);
				if (isFlow) {
					setPropFlag(view, obj, ((JetRptField) obj).wordWrap, flag);
					setPropFlag(view, obj, ((JetRptField) obj).topPadding, flag);
					setPropFlag(view, obj, ((JetRptField) obj).leftPadding, flag);
					setPropFlag(view, obj, ((JetRptField) obj).bottomPadding, flag);
					setPropFlag(view, obj, ((JetRptField) obj).rightPadding, flag);
					// for difference mod, using different flag.
					flag = ((JetRptField) obj).getJetRptMode().getCurrentRender().getRenderType() == 0 ? 0 : 2;
					setPropFlag(view, obj, ((JetRptField) obj).width, flag);
					setPropFlag(view, obj, ((JetRptField) obj).height, flag);
					setPropFlag(view, obj, ((JetRptField) obj).VAlignment, flag);
					setPropFlag(view, obj, ((JetRptField) obj).HAlignment, flag);
					setPropFlag(view, obj, ((JetRptField) obj).autoFit, flag);
				} else {
					setPropFlag(view, obj, ((JetRptField) obj).width, flag);
					setPropFlag(view, obj, ((JetRptField) obj).height, flag);
					setPropFlag(view, obj, ((JetRptField) obj).VAlignment, flag);
					setPropFlag(view, obj, ((JetRptField) obj).HAlignment, flag);
					// Outside flow mode, padding, wordWrap and autoFit get flag 2 when the render
					// type is 0 and flag 0 otherwise. The two expressions below always give the
					// same value.
					int rendertype = ((JetRptField) obj).getJetRptMode().getCurrentRender().getRenderType();
					flag = rendertype == 0 ? 2 : 0;
					setPropFlag(view, obj, ((JetRptField) obj).wordWrap, flag);
					setPropFlag(view, obj, ((JetRptField) obj).topPadding, flag);
					setPropFlag(view, obj, ((JetRptField) obj).leftPadding, flag);
					setPropFlag(view, obj, ((JetRptField) obj).bottomPadding, flag);
					setPropFlag(view, obj, ((JetRptField) obj).rightPadding, flag);
					flag = rendertype != 0 ? 0 : 2;
					setPropFlag(view, obj, ((JetRptField) obj).autoFit, flag);
				}
			}
			return true;
		} else if (obj instanceof JetRptCTHdLabelField && prop.getName().equals("Text")) {
			JetRptCTHdLabelField labobj = (JetRptCTHdLabelField) obj;
			Vector children = ((JetRptCTCrossTab) obj.getParent()).getChildren();
			for (int i = 0; i < children.size(); i++) {
				Object o = children.get(i);
				if (o instanceof JetRptCTHdLabelField) {
					JetRptCTHdLabelField field = (JetRptCTHdLabelField) o;
					if (field.index.get() == labobj.index.get()) {
						setProp(view, field, field.text, value, byObject);
					}
				} else if (o instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo agg = (JetRptCTAggInfo) o;
					if (agg.index.get() == labobj.index.get()) {
						setProp(view, agg, agg.label, value, byObject);
					}
				}
			}
			return true;
		} else if (prop.getName().equals("UseDefault")
				&& (obj instanceof JetRptArea || obj instanceof JetRptAreaText || obj instanceof JetRptAreaDBText)) {
			// An edit made by object always uses flag 2. Otherwise the string "true" gives 0 and
			// anything else gives 2.
			int flag;
			if (byObject) {
				flag = 2;
			} else {
				flag = Boolean.valueOf((String) value).booleanValue() ? 0 : 2;
			}
			if (obj instanceof JetRptArea) {
				JetRptArea area = (JetRptArea) obj;
				// Areas whose type is 0 get no flag changes. For the others, every property
				// outside the Shape and General groups is flagged, except Name.
				if (area.type.intValue() != 0) {
					HashVector props = area.getPropGrpsDesc();
					for (int i = 0; i < props.size(); i++) {
						String grpName = (String) props.get(i);
						if (grpName.equals("Shape") || grpName.equals("General")) {
							continue;
						}
						List grpProps = (List) props.get(grpName);
						for (int j = 0; j < grpProps.size(); j++) {
							String name = (String) grpProps.get(j);
							if (name.equals("Name")) {// the same as label, it is dealt with below
								continue;
							}
							setPropFlag(view, obj, obj.nameToProperty(name), flag);
						}
					}
				}
			} else {
				// Area text objects flag every property outside the General group except position,
				// size and content, which keep their own values.
				HashVector props = obj.getPropGrpsDesc();
				for (int i = 0; i < props.size(); i++) {
					String grpName = (String) props.get(i);
					if (grpName.equals("General")) {
						continue;
					}
					List grpProps = (List) props.get(grpName);
					for (int j = 0; j < grpProps.size(); j++) {
						String name = (String) grpProps.get(j);
						if (name.equals("X")
								|| name.equals("Y")
								|| name.equals("Width")
								|| name.equals("Height")
								|| name.equals("Text")
								|| name.equals("ColumnName")) {// position and content are left as they are
							continue;
						}
						setPropFlag(view, obj, obj.nameToProperty(name), flag);
					}
				}
			}
		}
		// An area's name is mirrored into its label's text. This runs after any branch above that
		// did not return, and leaves the result false.
		if (obj instanceof JetRptArea && prop.getName().equals("Name")) {
			JetRptAreaText label = ((JetRptArea) obj).getAreaText();
			setProp(view, label, label.text, value, byObject);
		}
		// Turning on PortletReport through a direct edit returns true only when the owning report
		// set holds more than one report. A missing set, false or an edit by object all return
		// false.
		if (!byObject && byReport && prop.getName().equals("PortletReport")) {
			boolean portlet = Boolean.valueOf((String) value).booleanValue();
			if (portlet) {
				JetRptReportSet rptset = ((JetRptReport) report).getReportset();
				if (rptset != null) {
					return rptset.getAllReportsName().length > 1; // only when the set holds more than one report
				}
			}
			return false;
		}
		return false;
	}

	protected boolean setWidthHeight(IReport report, JetObject obj, double newWidth, double newHeight) {
		return setWidthHeight(report, obj, newWidth, newHeight, true);
	}

	/**
	 * Returns true only when the resize was handed to a type-specific resize builder, whose
	 * actions are then copied into editAction. A negative newWidth or newHeight means that
	 * dimension stays as it is.
	 */
	protected boolean setWidthHeight(IReport report, JetObject obj, double newWidth, double newHeight, boolean deepDup) {
		JetRptView view = null;
		if (report != null && report instanceof JetRptReport) {
			view = ((JetRptReport) report).getCurrentViewObject();
		}
		// limit the width and height, and if obj has changed, then adjust it's
		// children
		if ((obj instanceof JRObjectTemplate) || (obj instanceof JetRptPagePanel)) {
			JetUnitNumber widthProp = (JetUnitNumber) obj.nameToProperty(PropertyNameConstant.getNameByID(1823));
			JetUnitNumber heightProp = (JetUnitNumber) obj.nameToProperty(PropertyNameConstant.getNameByID(912));

			int oldWidth = widthProp.getUnit();
			int oldHeight = heightProp.getUnit();
			// Section objects take their current size from the section logic instead of from the
			// properties.
			if (obj instanceof JetRptSectionObject) {
				int[] rects = ObjectLogicFactory.getSectionObjectLogic().getSectionObjectWidthHeight((JetRptSectionObject) obj);
				oldWidth = rects[0];
				oldHeight = rects[1];
			}
			// A size of 0 or less is written back as 1 right away, without a queued action, so the
			// scale division below never divides by zero.
			if (oldWidth <= 0) {
				oldWidth = 1;
				widthProp.setUnitValue(oldWidth);
			}
			if (oldHeight <= 0) {
				oldHeight = 1;
				heightProp.setUnitValue(oldHeight);
			}
			// For example, old width 200 and new width 300 give a scale of 1.5, and a new width of
			// -1 gives a scale of 1.
			double widthScale = newWidth < 0 ? 1 : newWidth / oldWidth;
			double heightScale = newHeight < 0 ? 1 : newHeight / oldHeight;

			if (widthScale != 1 || heightScale != 1) {
				JetObject parent = (JetObject) obj.getParent();
				// Walks up the parent chain until it finds an enclosing template. Only objects
				// nested inside a template, and not page panels, are scaled through a resize
				// builder so that their children follow.
				while (parent != null) {
					if (parent instanceof JRObjectTemplate) {
						break;
					}
					parent = (JetObject) parent.getParent();
				}
				if ((parent != null) && !(obj instanceof JetRptPagePanel)) {// only for inner elements, pass the scale on to it's children
					// obj must be a JRObjectTemplate at this point, since page panels were
					// excluded above.
					ActionBuilder builder = createResizeBuilder(report, (JRObjectTemplate) obj, widthScale, heightScale, deepDup);
					Action action = builder.build();
					int count = action.getAtomicActionCount();
					for (int i = 0; i < count; i++) {
						getAction().addAtomicAction(action.getAtomicAction(i));
					}
					return true;
				} else {
					// Without an enclosing template, only the dimensions that really change are
					// queued as direct edits.
					if (newWidth >= 0 && newWidth != oldWidth) {
						setProp(view, obj, widthProp, String.valueOf(newWidth), false);
					}
					if (newHeight >= 0 && newHeight != oldHeight) {
						setProp(view, obj, heightProp, String.valueOf(newHeight), false);
					}
				}
			}
		} else if ((obj instanceof JetObject)) {
			JetUnitNumber widthProp = (JetUnitNumber) obj.nameToProperty(PropertyNameConstant.getNameByID(1823));
			if (widthProp != null) {
				int oldWidth = widthProp.getUnit();
				if (newWidth >= 0 && newWidth != oldWidth) {
					setProp(view, obj, widthProp, String.valueOf(newWidth), false);
				}
			}
			JetUnitNumber heightProp = (JetUnitNumber) obj.nameToProperty(PropertyNameConstant.getNameByID(912));
			if (heightProp != null) {
				int oldHeight = heightProp.getUnit();
				if (newHeight >= 0 && newHeight != oldHeight) {
					setProp(view, obj, heightProp, String.valueOf(newHeight), false);
				}
			}
		}
		return false;
	}

	/**
	 * Writes straight onto the property without queuing an action; it is used on the deep copy of
	 * a crosstab. An edit by object stores the value as the object change. Otherwise the object
	 * change is cleared first, and a String is set as a unit value while any other value goes
	 * through setObject.
	 */
	protected void setProp(JetProperty prop, Object value, boolean byObject) {
		if (byObject) {
			prop.setChangeByObject(value);
		} else {
			prop.setChangeByObject(null);
			if (value instanceof String) {
				prop.setUnitValue((String) value);
			} else {
				prop.setObject(value);
			}
		}
	}

	/**
	 * Wraps a by-name property edit in a PropertyAction and appends it to editAction, so the
	 * change becomes part of the action this builder returns.
	 */
	protected void setProp(JetRptView view, JetObject obj, JetProperty prop, Object value, boolean byObject) {
		PropertyAction action = new PropertyAction();
		action.prepareToEditProperty(view, obj, prop.getName(), value, byObject);
		editAction.addAtomicAction(action);
	}

	/**
	 * Queues a flag change on the named property in the same way that setProp queues a value.
	 */
	protected void setPropFlag(JetRptView view, JetObject obj, JetProperty prop, int flag) {
		PropertyAction action = new PropertyAction();
		action.prepareToSetPropertyFlag(view, obj, prop.getName(), flag);
		editAction.addAtomicAction(action);
	}

	// according to the element type, return the corresponding builder.
	private ActionBuilder createResizeBuilder(Object report, JRObjectTemplate obj, double widthScale, double heightScale, boolean deepDup) {
		// Every builder is created with action mode 1. Any type that is not listed is resized as a
		// one-element object list with an empty table.
		ActionBuilder builder = null;
		int actionMode = 1;
		if (obj instanceof JetRptNewTable) {
			builder = new ResizeTableBuilder(report, obj, actionMode, widthScale, heightScale, deepDup);
		} else if (obj instanceof JetRptChartPlatform) {
			builder = new ResizeChartBuilder(report, obj, actionMode, widthScale, heightScale, deepDup);
		} else if (obj instanceof JetRptTabular) {
			builder = new ResizeTabulaBuilder(report, obj, actionMode, widthScale, heightScale, deepDup);
		} else if (obj instanceof JetRptCTCrossTab) {
			builder = new ResizeCrosstableBuilder(report, obj, actionMode, widthScale, heightScale, deepDup);
		} else if (obj instanceof JetRptSectionObject) {
			builder = new ResizeSectionObjectBuilder(report, obj, actionMode, widthScale, heightScale, deepDup);
		} else {
			Vector objs = new Vector(1);
			objs.add(obj);
			builder = new ResizeObjectsActionBuilder(report, objs, new Hashtable(), actionMode, widthScale, heightScale, deepDup);
		}
		return builder;
	}
}
