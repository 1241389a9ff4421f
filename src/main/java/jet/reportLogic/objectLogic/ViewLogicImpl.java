/*
 * Keeps per-object property overrides for a report's current view, and applies CSS style sheets to
 * trees of report objects. A view holds JetRptViewComponent children; each refers to one report
 * object and maps property names to value lists. Position 0 holds the value in effect, and
 * position 1, when written through applyStyleValue, the value held before a style changed it;
 * applyNoStyle and getInitialProps read that value back. needViewMapping sends each property
 * change either into such a mapping or straight onto the object, renderer or view. Sheets come
 * from URLs, files or universe style groups and are parsed through the shared styleSheetManager.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.dom.css.JCSSStyleSheet;
import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.Env;
import jet.controls.JetBLColumnable;
import jet.controls.JetColor;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetVector;
import jet.css.CSSLibraryTool;
import jet.css.CSSStyleManager;
import jet.css.CssStyleSheetManager;
import jet.css.JCSSException;
import jet.export.style.StyleLoader;
import jet.ireport.IReport;
import jet.naming.ClassType;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptRectangle;
import jet.report.JetRptSectionObject;
import jet.report.JetRptView;
import jet.report.JetRptViewComponent;
import jet.report.chart.JetRptChartPlatform;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.ole.JetRptOLEObject;
import jet.report.table.JetRptNewTable;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUStyleGroup;
import jet.util.JStringToolKit;
import jet.util.TreeIterater;
import jet.util.nls.NLSApplyParam;

import org.w3c.dom.css.CSSStyleSheet;

/**
 * Implements ViewLogic on top of ContainerLogicImpl, using the inherited basicComponentLogic to
 * find an object's report and to add or remove view components. Apart from styleSheetManager it
 * holds no state of its own; everything it changes lives in the report tree it is given.
 */
class ViewLogicImpl extends ContainerLogicImpl implements ViewLogic {

	/**
	 * 替换自定义的自己的属性到JetRptView,增加or替换
	 */
	public JetProperty setProperty(JetRptObject rptObj, JetProperty property) {
		// Passes curently=false and nullRemvoe=true, so no view component is created here. An
		// existing mapping with this name is dropped, and only when there was none to drop is the
		// value written at position 0 of an existing component.
		return setViewProperty(rptObj, property, false, true);
	}

	public JetProperty setProperty(JetRptObject rptObj, JetProperty property, boolean curently) {
		return setViewProperty(rptObj, property, false, true);
	}

	/**
	 * Returns the property as given; the work is the side effect on the view. needViewMapping runs
	 * first and may already have applied the value elsewhere, in which case the view is left
	 * untouched.
	 */
	private JetProperty setViewProperty(JetRptObject rptObj, JetProperty property, boolean curently, boolean nullRemvoe) {
		IReport ireport = basicComponentLogic.getIReportOf(rptObj);
		if (this.needViewMapping(ireport, rptObj, property)) {
			JetRptObject rptObject = rptObj;
			JetRptReport report = (JetRptReport) ireport;
			JetRptView view = report.getCurrentViewObject();
			// findViewComponent also removes stale components it passes over, so this lookup can
			// change the view's children even when nothing ends up mapped.
			JetRptViewComponent viewcp = this.findViewComponent(view, rptObject);

			if (viewcp == null) {
				// A new component is created only when the caller asks for one; otherwise an
				// object without a component keeps no mapping.
				if (curently) {
					viewcp = new JetRptViewComponent(rptObject);
					viewcp.setEditable();
					viewcp.addPropertyMappingValue(property.getName(), property.toUnitString());
					basicComponentLogic.add(view, viewcp);
				}
			} else {
				if (nullRemvoe) {
					// Acts as a toggle: a mapping that exists is deleted, and a component left
					// with no mappings is removed from the view. For example, an object whose
					// component maps only one property loses the whole component when that
					// property goes through here again.
					boolean delSucc = viewcp.deletePropertyMapping(property.getName());
					if (delSucc) {
						if (viewcp.isPropertyMappingEmpty()) {
							basicComponentLogic.remove(viewcp);
						}
					} else
						viewcp.setPropertyMappingValue(property.getName(), property.toUnitString(), 0);
				} else
					viewcp.setPropertyMappingValue(property.getName(), property.toUnitString(), 0);
			}
		}
		return property;
	}

	/**
	 * 判断属性是否需要映射到view
	 * 
	 * @param property
	 */
	private boolean needViewMapping(IReport ireport, JetRptObject rptObj, JetProperty property) {
		JetRptReport report;
		if (ireport != null && ireport instanceof JetRptReport) {
			report = (JetRptReport) ireport;
		} else
			return false; // 不支持映射成view的属性时,不抛出异常,将之忽略

		JetRptObject rptObject = rptObj;
		if (rptObj instanceof JRObjectTemplate) {
			// A template's mode is reached through its refMode reference; with no mode the
			// renderer checks are skipped and the property falls through to the tests below.
			RptMode mode = (RptMode) ((JRObjectTemplate) rptObject).refMode.getObject();
			if (mode != null) {
				if (property.getName().equals("renderType")) {
					// renderType selects the renderer itself, so it is handed to the mode renderer
					// logic and never mapped.
					ObjectLogicFactory.getModeRendererLogic().changeRenderer(rptObject, (Integer) property.getValue());
					return false;
				}
				RptRenderer renderer = mode.getCurrentRender();
				// A property the current renderer knows by name is stored on the renderer,
				// together with the property's changed-by-other flag, instead of in the view.
				if (renderer != null && renderer.getRenderPropertyByName(property.getName()) != null) {
					renderer.setRenderValueByProperty(property.getName(), property.getValue(),
							property.isChangeByOther(), 0);
					return false;
				}
			}
		}
		// Data-relative values go onto the object's own property of the same name, looked up in
		// its property table, rather than into the view.
		if (isDataRelative(property)) {
			((JetProperty) rptObject.getProperties().get(property.getName())).setObject(property.getValue());
			return false;
		}

		JetRptView view = report.getCurrentViewObject();
		// The page mode is matched by name against the report's pageMode property and stored on
		// the view as the enumeration's current key.
		if (property.getName().equals(report.pageMode.getName())) {
			int current = ((JetEnumeration) property).getCurKey();
			view.setPageMode(current);
			return false;
		}
		return true;
	}

	/**
	 * 与数据相关的属性
	 */
	public boolean isDataRelative(JetProperty property) {
		if (property instanceof JetColumnable || property instanceof JetBLColumnable || property.isChangeByOther()
				|| property instanceof JetReference || property.getName().equals(PropertyNameConstant.getNameByID(1901))
				|| property.getName().equals(PropertyNameConstant.getNameByID(1902))
				|| property.getName().equals("dsName") || property.getName().equals("queryName")
				|| property.getName().equals("DataResourceType")
				|| property.getName().equals(PropertyNameConstant.getNameByID(1565))
				|| property.getName().equals(PropertyNameConstant.getNameByID(901))
				|| property.getName().equals(PropertyNameConstant.getNameByID(1876))
				|| property.getName().equals(PropertyNameConstant.getNameByID(1474))
				|| property.getName().equals(PropertyNameConstant.getNameByID(1475))
				|| property.getName().equals(PropertyNameConstant.getNameByID(1473))
				|| property.getName().equals(PropertyNameConstant.getNameByID(1476))
				|| property.getName().equals(PropertyNameConstant.getNameByID(1477))
				|| property.getName().equals(PropertyNameConstant.getNameByID(630))
				|| property.getName().equals(PropertyNameConstant.getNameByID(629))
				|| property.getName().equals(PropertyNameConstant.getNameByID(899))
				|| property.getName().equals(PropertyNameConstant.getNameByID(894))
				|| isCrossTabSpecialProperty(property))
			return true;
		return false;
	}

	/**
	 * Decides by the property's owner as well as its name, so a name counts here only on a
	 * cross-tab aggregate, header or special aggregate field.
	 */
	private boolean isCrossTabSpecialProperty(JetProperty property) {
		JetObject ob = property.getParent();
		String name = property.getName();
		// 针对交叉表中聚合字段
		if (ob instanceof JetRptCTAggField
				&& (name.equals(PropertyNameConstant.getNameByID(1827))
						|| name.equals(PropertyNameConstant.getNameByID(1850)) || name.equals(PropertyNameConstant.getNameByID(1078))))
			return true;
		// 针对交叉表头部字段
		if (((ob instanceof JetRptCTHdDBField) || (ob instanceof JetRptCTHdTextField) || (ob instanceof JetRptCTHdLabelField))
				&& (name.equals(PropertyNameConstant.getNameByID(628))
						|| name.equals(PropertyNameConstant.getNameByID(1098)) || name
						.equals(PropertyNameConstant.getNameByID(1565))))
			return true;
		// 针对交叉表聚合特殊字段
		if (ob instanceof JetRptCTAggSpecialField) {
			if (name.equals(PropertyNameConstant.getNameByID(814))
					|| name.equals(PropertyNameConstant.getNameByID(542))
					|| name.equals(PropertyNameConstant.getNameByID(1439))
					|| name.equals(PropertyNameConstant.getNameByID(1440)))
				return true;
		}
		return false;
	}

	/**
	 * 增加属性映射到view
	 * 
	 * @param property
	 */
	public JetProperty setProperty(JetRptObject rptObj, JetProperty property, String value) {
		return this.addPropertyMappingValue(rptObj, property, value, false, true);
	}

	/**
	 * Same decision and toggle rules as setViewProperty; the difference is the second value
	 * written at position 1.
	 */
	private JetProperty addPropertyMappingValue(JetRptObject rptObj, JetProperty property, String value,
			boolean currently, boolean nullRemove) {
		IReport ireport = basicComponentLogic.getIReportOf(rptObj);
		if (this.needViewMapping(ireport, rptObj, property)) {
			JetRptReport report = (JetRptReport) ireport;
			JetRptObject rptObject = rptObj;
			JetRptView view = report.getCurrentViewObject();
			JetRptViewComponent viewcp = this.findViewComponent(view, rptObject);
			if (viewcp == null) {
				if (currently) {
					viewcp = new JetRptViewComponent(rptObject);
					viewcp.setEditable();
					// Added in this order so the property's own value comes before the given one,
					// matching positions 0 and 1 used in the branches below.
					viewcp.addPropertyMappingValue(property.getName(), property.toUnitString());
					viewcp.addPropertyMappingValue(property.getName(), value);
					basicComponentLogic.add(view, viewcp);
				}
			} else {
				if (nullRemove) {
					boolean delSucc = viewcp.deletePropertyMapping(property.getName());
					if (delSucc) {
						if (viewcp.isPropertyMappingEmpty()) {
							basicComponentLogic.remove(viewcp);
						}
					} else {
						// When no mapping existed, both positions are written, so a later
						// applyNoStyle finds the position 1 value to restore.
						viewcp.setPropertyMappingValue(property.getName(), property.toUnitString(), 0);
						viewcp.setPropertyMappingValue(property.getName(), value, 1);
					}
				} else {
					viewcp.setPropertyMappingValue(property.getName(), property.toUnitString(), 0);
					viewcp.setPropertyMappingValue(property.getName(), value, 1);
				}
			}
		}
		return property;
	}

	// 查找对象对应的view组件,并移除已失效的view组件
	private JetRptViewComponent findViewComponent(JetRptView view, JetRptObject referObj) {
		Vector children = view.getChildren();
		JetRptViewComponent originViewCp = null;
		for (int i = children.size() - 1; i >= 0; i--) {
			JetRptViewComponent viewCpTem = (JetRptViewComponent) children.elementAt(i);
			JetObject temp = viewCpTem.getReferToObject();
			if (temp != null && temp == referObj) {
				originViewCp = viewCpTem;
				break;
			}
			if (temp == null || ((JetRptObject) temp).getParent() == null)
				basicComponentLogic.remove(viewCpTem);
		}
		return originViewCp;
	}

	/**
	 * 将view中的一个属性值移除。并在view中加上默认属性值。
	 */
	public JetProperty setPropToDefaultValue(JetRptView view, JetRptObject rptObj, JetProperty property) {
		return resetViewProperty(view, rptObj, property, false, true);
	}

	private JetProperty resetViewProperty(JetRptView view, JetRptObject rptObj, JetProperty property, boolean currently,
			boolean nullRemove) {
		String propName = property.getName();
		// The component is found through the name stored on the object with setViewComponentName,
		// which getViewCompProps sets for every referenced object.
		String id = rptObj.getViewComponentName();
		// The value used comes from the object with the same instance name in the view's report,
		// which need not be the rptObj instance passed in.
		JetRptObject rptObject = (JetRptObject) ((JetObject) basicComponentLogic.getIReportOf(view)).nameToObject(rptObj
				.getInstName());
		Object temp_o = rptObject.getProperties().get(propName);
		if (temp_o == null)
			return null;
		String propNameValue = ((JetProperty) temp_o).toUnitString();
		if (id == null || id.trim().equals("")) {
			// With currently false, as setPropToDefaultValue passes, an object without a component
			// gets nothing.
			if (currently) {
				JetRptViewComponent viewcp = new JetRptViewComponent(rptObject);
				viewcp.setEditable();
				viewcp.addPropertyMappingValue(propName, propNameValue);
				basicComponentLogic.add(view, viewcp);
			}
		} else {
			JetRptViewComponent viewcp = (JetRptViewComponent) view.nameToObject(id);
			// Same toggle as setViewProperty, but the value written is the looked-up object's
			// current value rather than the caller's property value.
			if (nullRemove) {
				boolean delSucc = viewcp.deletePropertyMapping(property.getName());
				if (delSucc) {
					if (viewcp.isPropertyMappingEmpty()) {
						basicComponentLogic.remove(viewcp);
					}
				} else
					viewcp.setPropertyMappingValue(property.getName(), propNameValue, 0);
			} else
				viewcp.setPropertyMappingValue(property.getName(), propNameValue, 0);
		}
		return property;
	}

	/**
	 * 设置view的样式
	 */
	public JetRptView changeStyle(JetRptView view, String style) {
		view.setCSS(style);
		return view;
	}

	/**
	 * 得到一个对象含有应用样式的父亲对象(也代表它本身)
	 * 
	 * @param object
	 *            用户选择的可操作对象
	 * @return 应用样式的对象
	 */
	public JetRptObject getApplyStyleObject(JetObject object) {
		// Climbs from the given object through its parents and returns the first one that can
		// carry a style, possibly the object itself. Returns null once the chain leaves
		// JetRptObject or runs past the root; for example, a field inside a section yields that
		// section.
		JetObject rptObject = object;
		while (rptObject instanceof JetRptObject) {
			if (isApplyStyleObject(rptObject))
				return (JetRptObject) rptObject;
			else
				rptObject = (JetObject) rptObject.getParent();
			if (rptObject == null)
				return null;
		}
		return null;
	}

	/**
	 * 得到应用样式的对象列表
	 * 
	 * @param object
	 *            JetRptObject 指定的对象
	 * @param zhiyin
	 *            boolean 是否递归
	 * @return Vector 应用样式对象列表(类型JetRptObject)
	 */
	public Vector getApplyStyleObject(JetRptObject object, boolean zhiyin) {
		// With zhiyin true, every object the TreeIterater yields is tested, so nested cross-tabs,
		// tables, sections and charts all appear in walk order. With false, the result holds at
		// most the object itself.
		Vector v = new Vector();
		if (zhiyin) {
			TreeIterater iterate = new TreeIterater(object, false);
			Object o = null;
			while ((o = iterate.next()) != null) {
				if (o instanceof JetRptObject && isApplyStyleObject((JetRptObject) o))
					v.add((JetRptObject) o);
			}
		} else {
			if (isApplyStyleObject(object))
				v.add(object);
		}
		return v;
	}

	/**
	 * 判断对象类型,是否是可应用样式的对象类型
	 * 
	 * @param object
	 *            代表的对象
	 * @return boolean 返回true为可应用样式的对象类型
	 */
	public boolean isApplyStyleObject(JetObject object) {
		// These five types are the ones the style methods below branch on for style file, style
		// list and inherit flag.
		if ((object instanceof JetRptReport) || (object instanceof JetRptCTCrossTab)
				|| (object instanceof JetRptNewTable) || (object instanceof JetRptSectionObject)
				|| (object instanceof JetRptChartPlatform))
			return true;
		else
			return false;
	}

	/**
	 * 获得组件对应所属view中的view组件
	 * 
	 * @param view
	 *            所属的view
	 * @param object
	 *            组件
	 * @return JetRptObject 参照的原始view组件
	 */
	public JetRptObject getOriginalObject(JetRptView view, JetRptObject object) {
		// Looks up by instance name, so the result is whatever object of that name the view holds,
		// or null.
		return (JetRptObject) view.nameToObject(object.getInstName());
	}

	/**
	 * 将原对象的view属性和子成员同步到新对象上
	 */
	public void refreshObject(JetRptObject oldRObj, JetRptObject newRObj) {
		if (!oldRObj.getInstName().equals(newRObj.getInstName()))
			return;
		applyViewMappings(oldRObj, newRObj);

		Vector oldchildren = oldRObj.getChildren();
		Vector newchildren = newRObj.getChildren();
		JetRptObject oldChild = null;
		JetRptObject newChild = null;
		JetRptObject newDup = null;
		for (int i = 0; i < oldchildren.size(); i++) {
			oldChild = (JetRptObject) oldchildren.elementAt(i);
			newDup = (JetRptObject) oldChild.deepDupWithName();

			// 以instName作为惟一标识查找新对象的子成员
			newChild = (JetRptObject) newRObj.nameToObject(oldChild.getInstName());
			if (newChild == null) {
				// 末找到,说明新的对象中没有这个子成员,直接加入
				basicComponentLogic.add((JetContainable) newRObj, newDup);
			} else {
				// 将新的成员删除,加入与原对象对应顺序的位置
				int j = newchildren.indexOf(newChild);
				basicComponentLogic.add((JetContainable) newRObj, newDup, j);
				basicComponentLogic.remove(newChild);
			}
		}

	}

	/**
	 * Reads the mappings of the first component in the current view that refers to oldRObj. id and
	 * class are written back onto the old object itself. Every other mapping's position 0 value is
	 * set on the new object's property of the same name, if it has one.
	 */
	private void applyViewMappings(JetRptObject oldRObj, JetRptObject newRObj) {
		// The old object's root must be a JetRptReportSet; otherwise the cast throws
		// ClassCastException.
		JetRptReport jetReport = ((JetRptReportSet) JetObject.getRoot(oldRObj)).getCurReport();
		Vector viewComps = jetReport.getCurrentViewObject().getChildren();
		Hashtable hash = new Hashtable();
		for (int i = 0; i < viewComps.size(); i++) {
			JetRptViewComponent viewcp = (JetRptViewComponent) viewComps.elementAt(i);
			JetRptObject oldRptObj = (JetRptObject) viewcp.getReferToObject();
			if (oldRptObj == null || !oldRptObj.equals(oldRObj))
				continue;
			Hashtable oldProp = oldRptObj.getProperties();
			Map propertyMappings = viewcp.getPropertyMappingHash();
			Iterator it = propertyMappings.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry me = (Map.Entry) it.next();
				String prop = (String) me.getKey();
				if (prop.equals("id") || prop.equals("class")) {
					if (oldProp.containsKey(prop))
						((JetProperty) oldProp.get(prop)).setUnitValue((String) ((List) me.getValue()).get(0));
				} else
					hash.put(prop, me);
			}
			// Only the first matching component is read.
			break;
		}
		Hashtable newProp = newRObj.getProperties();
		for (Enumeration e = hash.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			JetProperty prop = (JetProperty) newProp.get(key);
			Map.Entry me = (Map.Entry) hash.get(key);
			if (prop != null)
				prop.setUnitValue((String) ((List) me.getValue()).get(0));
		}
	}

	/**
	 * Obtained once per instance and shared by every style method here for parsing sheets,
	 * checking usability and computing modified properties.
	 */
	CssStyleSheetManager styleSheetManager = CSSStyleManager.getCSSStyleManager().getCSSStyleSheetManager();

	/**
	 * 得到是由样式改变的值(可修改部分)
	 * 
	 * @param rptObj
	 *            JetRptObject
	 * @param styleName
	 *            String
	 * @param isFullPath
	 *            boolean
	 * @param inheritable
	 *            boolean 是否递归解析
	 * @return Hashtable
	 * @throws JCSSException
	 */
	public Hashtable getModifingProperty(JetRptObject rptObj, String styleName, boolean isFullPath, boolean inheritable)
			throws JCSSException {
		if (styleName == null || styleName.trim().length() == 0 || styleName.endsWith("None*.css"))
			return new Hashtable();

		if (isFullPath) {
			// style 是一个URL
			Reader reader = null;
			URL url = null;
			try {
				url = new URL(styleName);
			} catch (MalformedURLException e1) {
				JCSSException jce = new JCSSException(210504, new String[] { styleName },
						null);
				throw jce;
			}
			try {
				reader = new InputStreamReader(url.openStream());
			} catch (IOException e) {
				JCSSException jce = new JCSSException(210503,
						new String[] { styleName }, null);
				throw jce;
			}
			try {
				Hashtable data = new Hashtable();
				// isFirst is true only when styling starts at a report, which lets applyStyle
				// reach children that do not inherit style. The reader is closed here whether
				// parsing succeeds or fails, and close errors are ignored.
				applyStyle(data, reader, rptObj, inheritable, rptObj instanceof JetRptReport, isApplyStyleObject(rptObj));
				return data;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
					}
				}
			}
		}
		if (styleName == null) {
			JCSSException jce = new JCSSException(210501,
					new String[] { styleName }, null);
			throw jce;
		}
		File styleSheetFile = new File(styleName);
		JCSSStyleSheet sheetTemp = styleSheetManager.getCanUsedStyleSheet(styleSheetFile);
		Hashtable data = new Hashtable();
		applyStyle(data, sheetTemp, rptObj, inheritable, rptObj instanceof JetRptReport, isApplyStyleObject(rptObj));
		return data;

	}

	/**
	 * 解析CSS属性,包括递归解析
	 * 
	 * @param data
	 *            承载属性的hashtable
	 * @param reader
	 *            流或sheet
	 * @param rptObj
	 * @param isRecursive
	 *            是否递归解析
	 * @param isFirst
	 *            是否从报表对象开始解析
	 * @param isStyleObj
	 *            是否是样式值的对象
	 * @throws JCSSException
	 */
	private void applyStyle(Hashtable data, Object reader, JetRptObject rptObj, boolean isRecursive, boolean isFirst,
			boolean isStyleObj) throws JCSSException {
		Hashtable tb_modify = new Hashtable();
		if (reader instanceof Reader) {
			// The stream is parsed once and reader is reassigned to the parsed sheet, so recursive
			// calls reuse the sheet instead of reading a consumed stream. An argument of any other
			// type leaves tb_modify empty.
			reader = styleSheetManager.getCanUsedStyleSheet((Reader) reader);
			tb_modify = styleSheetManager.getModifiedProperties((JCSSStyleSheet) reader, rptObj, isStyleObj);
		} else if (reader instanceof JCSSStyleSheet) {
			tb_modify = styleSheetManager.getModifiedProperties((JCSSStyleSheet) reader, rptObj, isStyleObj);
		}
		for (Enumeration e = tb_modify.keys(); e.hasMoreElements();) {
			Object pro = e.nextElement();
			data.put(pro, tb_modify.get(pro));
		}
		if (isRecursive && rptObj instanceof JetContainable) {
			Vector v = ((JetContainable) rptObj).getChildren();
			for (int i = 0; i < v.size(); i++) {
				JetObject temp_o = (JetObject) v.get(i);
				if (temp_o instanceof JetRptObject) {
					// A style-carrying child other than a report is styled as a style object when
					// it inherits. One that does not inherit is skipped with its whole subtree,
					// unless the walk began at a report. For example, a non-inheriting table under
					// a section is left alone when the style is applied to the section, but styled
					// when it is applied to the report.
					if (isApplyStyleObject((JetRptObject) temp_o) && !(temp_o instanceof JetRptReport)) {
						if (isStyleInherit(temp_o)) {
							isStyleObj = true;
						} else {
							if (!isFirst)
								continue;
							else
								isStyleObj = true;
						}
					}
					applyStyle(data, reader, (JetRptObject) temp_o, true, isFirst, isStyleObj);
				}
			}
		}
	}

	/**
	 * 得到样式的可修改属性的值
	 * 
	 * @param rptObj
	 *            JetRptObject
	 * @param html
	 *            Reader
	 * @param isRecursive
	 *            是否递归解析
	 * @return Hashtable
	 * @throws JCSSException
	 */
	public Hashtable getModifingProperty(JetRptObject rptObj, Reader html, boolean isRecursive) throws JCSSException {
		Hashtable data = new Hashtable();
		applyStyle(data, html, rptObj, isRecursive, rptObj instanceof JetRptReport, isApplyStyleObject(rptObj));
		return data;
	}

	/**
	 * 得到样式表的可修改属性的值,解析出错时返回空表
	 * 
	 * @param rptObj
	 * @param styleSheet
	 * @param isRecursive
	 * @return Hashtable
	 */
	public Hashtable getModifingProperty(JetRptObject rptObj, CSSStyleSheet styleSheet, boolean isRecursive) {
		Hashtable data = new Hashtable(0);
		if (styleSheet == null)
			return data;
		try {
			applyStyle(data, styleSheet, rptObj, isRecursive, rptObj instanceof JetRptReport, isApplyStyleObject(rptObj));
		} catch (JCSSException e) {
			data.clear();
		}
		return data;
	}

	/**
	 * 填充Ccssid/class/condition list.
	 * 
	 * @param template
	 */
	public void fillCssIdClassConditionList(JRObjectTemplate template) {
		String fileName = getCSSFileName(template);
		if (fileName == null)
			return;

		JCSSStyleSheet sheet = null;
		// A name containing :// is read as a URL; anything else is resolved with getFullFileName,
		// which may return null.
		if (fileName.indexOf("://") >= 0) {
			// style 是一个URL
			URL url = null;

			try {
				url = new URL(fileName);
			} catch (MalformedURLException e1) {
				return;
			}

			Reader reader = null;
			try {
				reader = new InputStreamReader(url.openStream());
				sheet = styleSheetManager.getCanUsedStyleSheet(reader);
			} catch (IOException e) {

			} catch (JCSSException e) {

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
					}
				}
			}
		} else {
			String fileFullName = getFullFileName(fileName);
			if (fileFullName != null) {
				File styleSheetFile = new File(fileFullName);
				try {
					sheet = styleSheetManager.getCanUsedStyleSheet(styleSheetFile);
				} catch (JCSSException e) {
				}
			}
		}
		if (sheet != null) {
			styleSheetManager.fillIdClassCondition(sheet, template);
		}
	}

	/**
	 * 将一个style post到某个对象上
	 * 
	 * @param reader
	 * @param rptObj
	 */
	public void applyStyle(Reader reader, JetRptObject rptObj, boolean recurs) {
		// Any style error is swallowed and nothing changes; addViewProp false means the new values
		// are not handed to the view mapping logic.
		JRLog.trace(6, "applyStyle, reader:" + reader + " rptObje:" + rptObj);
		if (reader == null || rptObj == null)
			return;

		Hashtable data = null;
		try {
			data = this.getModifingProperty(rptObj, reader, recurs);
		} catch (JCSSException e) {
			return;
		}
		setProperties(rptObj, data, false);
	}

	/**
	 * 得到传入对象的css文件名
	 * 
	 * @param object
	 *            传入对象
	 * @return String
	 */
	public String getCSSFileName(JetObject object) {
		// Resolves the style file that actually applies by starting from the nearest
		// style-carrying object and, while that object inherits, starting again from its parent.
		// For example, an inheriting section inside a report returns the report's current view CSS
		// file, and a non-inheriting chart returns its styleName.
		if (object == null)
			return null;
		JetRptObject tempObject = getApplyStyleObject(object);
		if (tempObject instanceof JetRptReport) // viewcss
		{
			return ((JetRptReport) tempObject).getCurrentViewObject().getCSSFileName();
		} else if (tempObject instanceof JetRptCTCrossTab) // crosstaball
		{
			if (((JetRptCTCrossTab) tempObject).styleInherit.get())
				return getCSSFileName((JetObject) tempObject.getParent());
			else
				return ((JetRptCTCrossTab) tempObject).styleFile.get();
		} else if (tempObject instanceof JetRptNewTable) {
			if (((JetRptNewTable) tempObject).styleInherit.get())
				return getCSSFileName((JetObject) tempObject.getParent());
			else
				return ((JetRptNewTable) tempObject).styleFile.get();

		} else if (tempObject instanceof JetRptSectionObject) {
			if (((JetRptSectionObject) tempObject).styleInherit.get())
				return getCSSFileName((JetObject) tempObject.getParent());
			else
				return ((JetRptSectionObject) tempObject).styleFile.get();

		} else if (tempObject instanceof JetRptChartPlatform) {
			if (((JetRptChartPlatform) tempObject).styleInherit.get())
				return getCSSFileName((JetObject) tempObject.getParent());
			else
				return ((JetRptChartPlatform) tempObject).styleName.get();
		}
		return null;

	}

	/**
	 * 得到传入对象的style list
	 * 
	 * @param object 传入对象
	 * @return Vector
	 */
	public Vector getStyleNameList(JetObject object) {
		// Same resolution as getCSSFileName, but returns the style list. A null argument, or an
		// object with no style-carrying ancestor, gives an empty Vector.
		JetRptObject tempObject = getApplyStyleObject(object);
		if (tempObject == null)
			return new Vector();
		if (tempObject instanceof JetRptReport) // viewcss
		{
			return ((JetRptReport) tempObject).getCurrentViewObject().styleList.get();
		} else if (tempObject instanceof JetRptCTCrossTab) // crosstaball
		{
			if (((JetRptCTCrossTab) tempObject).styleInherit.get())
				return getStyleNameList((JetRptObject) tempObject.getParent());
			return ((JetRptCTCrossTab) tempObject).styleList.get();
		} else if (tempObject instanceof JetRptNewTable) {
			if (((JetRptNewTable) tempObject).styleInherit.get())
				return getStyleNameList((JetRptObject) tempObject.getParent());
			else
				return ((JetRptNewTable) tempObject).styleList.get();
		} else if (tempObject instanceof JetRptSectionObject) {
			if (((JetRptSectionObject) tempObject).styleInherit.get())
				return getStyleNameList((JetRptObject) tempObject.getParent());
			else
				return ((JetRptSectionObject) tempObject).styleList.get();
		} else if (tempObject instanceof JetRptChartPlatform) {
			if (((JetRptChartPlatform) tempObject).styleInherit.get())
				return getStyleNameList((JetRptObject) tempObject.getParent());
			else
				return ((JetRptChartPlatform) tempObject).styleList.get();
		}
		return getStyleNameList((JetRptObject) tempObject.getParent());

	}

	/**
	 * 设置CSS文件名
	 * 
	 * @param rptObj
	 *            JetRptObject
	 * @param cssFilename
	 *            String
	 */
	public void setCSSFileName(JetRptObject rptObj, String cssFilename) {
		// Objects of any other type are ignored. A report stores the name as its current view's
		// CSS, a chart in styleName, and the other three types in styleFile.
		if (rptObj instanceof JetRptReport) // viewcss
		{
			((JetRptReport) rptObj).getCurrentViewObject().setCSS(cssFilename);
		} else if (rptObj instanceof JetRptCTCrossTab) // crosstaball
		{
			((JetRptCTCrossTab) rptObj).styleFile.set(cssFilename);
		} else if (rptObj instanceof JetRptNewTable) {
			((JetRptNewTable) rptObj).styleFile.set(cssFilename);
		} else if (rptObj instanceof JetRptSectionObject) {
			((JetRptSectionObject) rptObj).styleFile.set(cssFilename);
		} else if (rptObj instanceof JetRptChartPlatform) {
			((JetRptChartPlatform) rptObj).styleName.set(cssFilename);
		}
	}

	/*
	 * 将样式名加入对象的style list.
	 */
	private void addStyleName(JetRptObject rptObj, String cssFilename) {
		// Same type dispatch as setCSSFileName, but appends to the style list.
		if (rptObj instanceof JetRptReport) // viewcss
		{
			((JetRptReport) rptObj).getCurrentViewObject().styleList.add(cssFilename);
		} else if (rptObj instanceof JetRptCTCrossTab) // crosstaball
		{
			((JetRptCTCrossTab) rptObj).styleList.add(cssFilename);
		} else if (rptObj instanceof JetRptNewTable) {
			((JetRptNewTable) rptObj).styleList.add(cssFilename);
		} else if (rptObj instanceof JetRptSectionObject) {
			((JetRptSectionObject) rptObj).styleList.add(cssFilename);
		} else if (rptObj instanceof JetRptChartPlatform) {
			((JetRptChartPlatform) rptObj).styleList.add(cssFilename);
		}
	}

	/*
	 * 设置对象的style list.
	 */
	public void setStyleList(JetRptObject rptObj, Vector v) {
		// Replaces the style list; a null object or list leaves everything unchanged.
		if (rptObj == null || v == null)
			return;
		if (rptObj instanceof JetRptReport) // viewcss
		{
			((JetRptReport) rptObj).getCurrentViewObject().styleList.set(v);
		} else if (rptObj instanceof JetRptCTCrossTab) // crosstaball
		{
			((JetRptCTCrossTab) rptObj).styleList.set(v);
		} else if (rptObj instanceof JetRptNewTable) {
			((JetRptNewTable) rptObj).styleList.set(v);
		} else if (rptObj instanceof JetRptSectionObject) {
			((JetRptSectionObject) rptObj).styleList.set(v);
		} else if (rptObj instanceof JetRptChartPlatform) {
			((JetRptChartPlatform) rptObj).styleList.set(v);
		}
	}

	/**
	 * 指定对象是否会继承父的样式.
	 * 
	 * @param jobject
	 * @return
	 */
	public boolean isStyleInherit(JetObject jobject) {
		// A report never inherits, the four other style-carrying types return their flag, and
		// every other object counts as inheriting. That is why plain objects never stop the walks
		// in restoreDefaultProps and collectInitialProps.
		if (jobject instanceof JetRptReport) // viewcss
		{
			return false;
		} else if (jobject instanceof JetRptCTCrossTab) // crosstaball
		{
			return ((JetRptCTCrossTab) jobject).styleInherit.get();
		} else if (jobject instanceof JetRptNewTable) {
			return ((JetRptNewTable) jobject).styleInherit.get();
		} else if (jobject instanceof JetRptSectionObject) {
			return ((JetRptSectionObject) jobject).styleInherit.get();
		} else if (jobject instanceof JetRptChartPlatform) {
			return ((JetRptChartPlatform) jobject).styleInherit.get();
		}
		return true;
	}

	public boolean isNationalLanguageSupport(JetRptReport report) {
		return report.nationalLanguageSupport.get();
	}

	/**
	 * 根据此条件决定是否创建新的report
	 */
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport source, String styleName, NLSApplyParam nlsParam,
			boolean notModifyOriginalReport) {
		// Returns the report to run with NLS and a dynamic style applied. With a resource bundle
		// in nlsParam, style and NLS are always attempted. Otherwise only the parts that can apply
		// are attempted, and when neither can, the source is returned uncloned with render
		// properties merged. With notModifyOriginalReport the work is done on a clone, which is
		// dropped in favour of the source when neither style nor NLS took effect.
		if (JRLog.isTrace(6))
			JRLog.trace(6, "getReportViewForNLSOrDynamicStyle... report" + source + " styleName: "
					+ styleName + " nlsParameter:" + nlsParam + " duplicate:" + notModifyOriginalReport);
		// The parameter is already declared as JetRptReport, so this only catches a null source,
		// which is returned as is.
		if (!(source instanceof JetRptReport)) {
			if (JRLog.isTrace(6))
				JRLog.trace(6, "getReportViewForNLSOrDynamicStyle... Not RptReport, returned.");
			return source;
		}
		JetRptReport targetReport = source;

		if (JRLog.isTrace(6))
			JRLog.trace(6, "getReportViewForNLSOrDynamicStyle... begin");

		JetRptReportSet rptSet = targetReport.getReportset();
		boolean isDoneNLS = false;
		boolean isUseCSS = false;
		boolean doStyle = false;
		boolean doNLS = false;
		/** 对NLS处理 */
		NLSLogic nlsLogic = ObjectLogicFactory.getNLSLogic();
		if (nlsParam.getBundInfo() != null) {
			targetReport = (notModifyOriginalReport) ? this.cloneReport(rptSet, targetReport) : targetReport;
			isUseCSS = this.applyStyleToReport(targetReport, styleName);
			isDoneNLS = nlsLogic.doProcessNLS(targetReport, nlsParam);
		} else {
			// doNLS and doStyle are computed only on this path; on the bundle path they stay false
			// and are not read.
			doNLS = !nlsLogic.isReportNLSEmpty(targetReport, nlsParam);
			doStyle = canUseStyle(targetReport, styleName);
			if (doNLS || doStyle) {
				targetReport = (notModifyOriginalReport) ? this.cloneReport(rptSet, targetReport) : targetReport;
				isUseCSS = this.applyStyleToReport(targetReport, styleName);
				if (doNLS)
					isDoneNLS = nlsLogic.doProcessNLS(targetReport, nlsParam);
			} else {
				mergeRenderProperty(targetReport);
				if (JRLog.isTrace(6))
					JRLog.trace(6, "Don't clone report.");
				return targetReport;
			}
		}
		if (notModifyOriginalReport && !isUseCSS && !isDoneNLS) {
			if (JRLog.isTrace(6))
				JRLog.trace(6, "Don't clone report.");
			// The unused clone is cleared, and the source is returned in its place.
			targetReport.clearReport();
			targetReport = source;
		} else {
			if (JRLog.isTrace(6))
				JRLog.trace(6, "Use clone report.Style name: " + styleName + ";  ");
		}
		mergeRenderProperty(targetReport);
		if (JRLog.isTrace(6))
			JRLog.trace(6, "getReportViewForNLSOrDynamicStyle... end.");
		return targetReport;

	}

	private JetRptReport cloneReport(JetRptReportSet rptSet, JetRptReport source) {
		// Deep-duplicates with names, rebuilds the naming system for the copy, runs afterInit on
		// every node parent-first and merges render properties. This is all done before any style
		// or NLS work touches the copy.
		JetRptReport rpt = (JetRptReport) source.deepDupWithName();

		rpt.createNamingSystem();
		afterInitRecursively(rpt);
		mergeRenderProperty(rpt);
		return rpt;
	}

	public JetRptReport applyDynamicStyle(JetRptReport source, String styleName, boolean notModifyOriginalReport) {
		// Blank names, None and a null source return the source unchanged. Otherwise the style
		// goes onto the source or, with notModifyOriginalReport, onto a clone, and that report is
		// returned even when the style changed nothing.
		if (styleName == null || styleName.trim().length() == 0 || styleName.equals("None")
				|| !(source instanceof JetRptReport))
			return source;
		JetRptReport rpt = source;

		if (JRLog.isTrace(6))
			JRLog.trace(6, "applyDynamicStyle... duplicate(clone report) = " + notModifyOriginalReport);
		if (notModifyOriginalReport) {
			rpt = cloneReport(source.getReportset(), rpt);
		}
		applyStyleToReport(rpt, styleName);
		return rpt;
	}

	// 为不继承样式的可应用样式对象设置样式名
	private void setStyleNameRecursively(JetRptObject rptObject, String styleName) {
		// Records the style name on every style-carrying object in the tree that does not inherit,
		// both as its CSS file and in its style list; a report always qualifies because it never
		// inherits.
		TreeIterater iterate = new TreeIterater(rptObject, false);
		while (true) {
			Object o = iterate.next();
			if (o == null)
				break;
			if (!(o instanceof JetRptObject))
				continue;
			JetRptObject jrptObj = (JetRptObject) o;
			if (!isApplyStyleObject(jrptObj))
				continue;
			if (isStyleInherit(jrptObj))
				continue;
			setCSSFileName(jrptObj, styleName);
			addStyleName(jrptObj, styleName);
		}

	}

	public JetRptReport applyNLSNeedCheck(JetRptReport source, NLSApplyParam nlsParam) {
		// Decides whether to clone, then hands the actual work to applyNLS.
		if (JRLog.isTrace(6))
			JRLog.trace(6, "applyNLSNeedCheck... report" + source + " nlsParameter: " + nlsParam);
		if (!(source instanceof JetRptReport)) {
			if (JRLog.isTrace(6))
				JRLog.trace(6, "applyNLSNeedCheck... Not RptReport, return");
			return source;
		}
		if (JRLog.isTrace(6))
			JRLog.trace(6, "applyNLSNeedCheck... begin");

		boolean notModifyOriginalReport = false;

		// Models 1 and 2 never modify the original report; the others do when canApplyNLS says so.
		switch (nlsParam.getNLSModel()) {
		// Case 2 falls through to case 1, so both models set the flag.
		case 2:
		case 1:
			notModifyOriginalReport = true;
		}

		// For every other model a clone is still made whenever the report has NLS resources for
		// these parameters, so the original is processed in place only when it has none.
		notModifyOriginalReport |= canApplyNLS(source, nlsParam);
		if (JRLog.isTrace(6))
			JRLog.trace(6, "applyNLSNeedCheck... canApplyNLS(clone report) = " + notModifyOriginalReport);

		JetRptReport result = applyNLS(source, nlsParam, notModifyOriginalReport);
		if (JRLog.isTrace(6))
			JRLog.trace(6, "applyNLSNeedCheck... end.");
		return result;
	}

	public JetRptReport applyNLS(JetRptReport source, NLSApplyParam nlsParam, boolean notModifyOriginalReport) {
		// NLS is applied to the source or a clone without checking whether anything changed, and
		// render properties are merged afterwards.
		if (!(source instanceof JetRptReport))
			return source;

		JetRptReport rpt = source;

		if (JRLog.isTrace(6))
			JRLog.trace(6, "applyNLS... duplicate(clone report) = " + notModifyOriginalReport);
		if (notModifyOriginalReport) {
			rpt = cloneReport(rpt.getReportset(), rpt);
		}

		NLSLogic nlsLogic = null;

		nlsLogic = ObjectLogicFactory.getNLSLogic();

		nlsLogic.doProcessNLS(rpt, nlsParam);
		mergeRenderProperty(rpt);

		return rpt;
	}

	private boolean applyStyleToReport(JetRptReport rpt, String styleName) {
		// The current view's mappings are first put back onto the objects, so the style lands over
		// the view's values. The style's changes then go to the view mapping logic with their
		// previous values. Returns true only if the sheet produced at least one property value.
		applyViewCompProps(getViewCompProps(rpt, rpt.getCurViewName()));
		return applyStyle(rpt, styleName, false, true);
	}

	/**
	 * @param rpt
	 * @param viewName
	 */
	public Hashtable getViewCompProps(JetRptReport rpt, String viewName) {
		// Builds a table from each referenced object to a table of property name to mapping entry,
		// whose value list carries the mapped values. As side effects it stores each component's
		// name on its object and writes id and class mappings straight onto the object, leaving
		// them out of the result. Returns null for a null report or an unknown view name.
		if (!(rpt instanceof JetRptReport)) {
			return null;
		}
		JetRptView view = rpt.getViewObject(viewName);
		if (view == null)
			return null;
		Vector children = view.getChildren();
		Hashtable result = new Hashtable();
		JetRptViewComponent viewcp = null;
		for (int j = 0; j < children.size(); j++) {
			viewcp = (JetRptViewComponent) children.elementAt(j);
			JetRptObject rptObject = (JetRptObject) viewcp.getReferToObject();
			if (rptObject == null) {
				continue;
			}
			// The stored name is what resetViewProperty later uses to find this component.
			rptObject.setViewComponentName(viewcp.getInstName());
			Map propertyMappings = viewcp.getPropertyMappingHash();
			Iterator it = propertyMappings.entrySet().iterator();
			Map oldPropertyMappings = rptObject.getProperties();
			while (it.hasNext()) {
				Map.Entry me = (Map.Entry) it.next();
				String prop = (String) me.getKey();
				if (prop.equals("id") || prop.equals("class")) {
					if (oldPropertyMappings.containsKey(prop))
						((JetProperty) oldPropertyMappings.get(prop)).setUnitValue((String) ((List) me.getValue())
								.get(0));
				} else {
					// An object gets an inner table only for its first mapping other than id or
					// class, so objects mapping only id or class do not appear as keys.
					Hashtable ht = (Hashtable) result.get(rptObject);
					if (ht == null) {
						ht = new Hashtable();
						result.put(rptObject, ht);
					}
					ht.put(prop, me);
				}
			}
		}
		return result;
	}

	public void applyViewCompProps(Hashtable compProps) {
		// Writes each mapping's position 0 value onto the object's property; missing and
		// data-relative properties are skipped.
		JetObject root = null;
		for (Enumeration e = compProps.keys(); e.hasMoreElements();) {
			JetRptObject rptObject = (JetRptObject) e.nextElement();
			// The root is taken from the first key and used for every reference lookup, so all
			// keys are expected to belong to one tree.
			if (root == null)
				root = JetObject.getRoot(rptObject);
			Hashtable oldPropertyMappings = rptObject.getProperties();
			Hashtable viewcps = (Hashtable) compProps.get(rptObject);
			Enumeration e1 = viewcps.keys();
			while (e1.hasMoreElements()) {
				String propName = (String) e1.nextElement();
				JetProperty prop = (JetProperty) oldPropertyMappings.get(propName);
				if (prop == null || isDataRelative(prop))
					continue;
				Map.Entry me = (Map.Entry) viewcps.get(propName);
				String propValue = (String) ((List) me.getValue()).get(0);
				// A reference is changed only when its new target name exists under that root;
				// otherwise it keeps its old target.
				if (prop instanceof JetReference) {
					if (root != null && root.nameToObject(propValue) != null) {
						prop.setUnitValue(propValue);
						((JetReference) prop).getObject();
					}
				} else
					prop.setUnitValue(propValue);
			}
		}
	}

	/**
	 * 此方法用于判定打开report前,报表上定义的多语言资源名称 或者资源文件是否有效.
	 * 
	 * @param source
	 * @param nlsParam
	 * @return
	 */
	public boolean canApplyNLS(JetRptReport source, NLSApplyParam nlsParam) {
		// True only for a non-null report whose NLS resources for nlsParam are not empty.
		boolean ret = (source instanceof JetRptReport)
				&& !ObjectLogicFactory.getNLSLogic().isReportNLSEmpty(source, nlsParam);
		if (!ret)
			return false;

		return true;
	}

	public boolean isCanApplyDynamicStyle(JetRptReport source, String styleName) {
		return (source instanceof JetRptReport && canUseStyle(source, styleName));
	}

	private boolean canUseStyle(JetRptReport rptReport, String styleName) {
		// Accepts three name forms, with endings compared case-insensitively. A name ending in
		// <CSS> is checked as a file on the support style path. A name ending in * is first looked
		// up as a universe style group without the star, e.g. Blue* as Blue, then falls back to
		// the support path. Any other name must be a style group from the universe or, failing
		// that, from StyleLoader.
		boolean validName = isValidStyleName(rptReport, styleName);
		if (!validName)
			return false;
		String lowerName = styleName.toLowerCase();
		if (lowerName.endsWith("<CSS>".toLowerCase())
				|| lowerName.endsWith("*".toLowerCase())) {
			String styleFullName = null;
			if (lowerName.endsWith("<CSS>".toLowerCase())) {
				styleFullName = CssStyleSheetManager.getSuportStyleFullPath(styleName);
			} else {
				JetUStyleGroup styleGroup = findStyleGroup(rptReport, styleName.substring(0, styleName.length()
						- "*".length()), false);
				if (styleGroup != null) {
					return styleSheetManager.canUseThisStyle(styleGroup);
				}
				styleFullName = CssStyleSheetManager.getSuportStyleFullPath(styleName);
			}
			if (styleFullName != null) {
				File styleSheetFile = new File(styleFullName);
				return styleSheetManager.canUseThisStyle(styleSheetFile);
			}
			return false;
		} else {
			JetUStyleGroup styleGroup = findStyleGroup(rptReport, styleName, true);
			if (styleGroup != null) {
				return styleSheetManager.canUseThisStyle(styleGroup);
			}
		}
		return false;
	}

	public String getFullFileName(String cssName) {
		// Maps a style name to its file path, or null for blank, None, unresolved or *.css
		// results. A relative name keeps only its last path part under Env.stylePath, and a name
		// without .css or _stl.xsd gets _stl.xsd appended. For example, sub/plain becomes
		// Env.stylePath + plain_stl.xsd, while an absolute path ending in .css is returned
		// unchanged.
		if (cssName == null || cssName.trim().length() == 0 || cssName.equals("None"))
			return null;
		String fullFileName = cssName;
		String temp = cssName.toLowerCase();
		if (temp.endsWith("<CSS>".toLowerCase())
				|| temp.endsWith("*".toLowerCase())) {
			fullFileName = CssStyleSheetManager.getSuportStyleFullPath(cssName);
		} else {
			File styleSheetFile = new File(cssName);
			if (!styleSheetFile.isAbsolute())
				fullFileName = Env.stylePath + styleSheetFile.getName();
		}
		if (fullFileName == null)
			return null;
		if (fullFileName.endsWith("*.css"))
			return null;
		if (!fullFileName.endsWith(".css") && !fullFileName.endsWith("_stl.xsd"))
			fullFileName += "_stl.xsd";
		JRLog.trace(6, "Get full style name: " + fullFileName);

		return fullFileName;
	}

	private boolean isValidStyleName(JetRptReport o, String styleName) {
		// Rejects null, blank and the literal None.
		return styleName != null && styleName.trim().length() != 0 && !styleName.equals("None");
	}

	private JetUStyleGroup findStyleGroup(JetRptReport rptReport, String styleName, boolean isFromJar) {
		// Looks in the report's universe first. The StyleLoader fallback is used only when
		// isFromJar is true, which canUseStyle passes for names without a * or <CSS> ending.
		JetUStyleGroup styleGroup = rptReport.getUniverse().root;
		if (styleGroup != null)
			styleGroup = styleGroup.getGroupByName(styleName);
		if (styleGroup == null && isFromJar) {
			styleGroup = StyleLoader.getStyleGroupByName(styleName);
		}
		return styleGroup;
	}

	private void afterInitRecursively(JetObject object) {
		// Calls afterInit on a node before its children, depth first; nodes with a null child list
		// end the descent.
		object.afterInit();
		Vector children = object.getChildren();
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++)
			afterInitRecursively((JetObject) children.elementAt(i));
	}

	/**
	 * 将Render中的属性与组件属性合并,报表打开时即将相关属性合并.
	 * 此方法针对插入的普通组件
	 * 
	 * @param object
	 */
	public void mergeRenderProperty(JetObject object) {
		// Adds a renderType number and each of the current renderer's properties onto a template,
		// and an OLE object's parameters onto the OLE object, then recurses into children. Later
		// changes to renderType and to renderer-known properties are routed back to the mode and
		// renderer by needViewMapping.
		if (object instanceof JRObjectTemplate) {
			RptMode mode = (RptMode) ((JRObjectTemplate) object).refMode.getObject();
			if (mode != null) {
				RptRenderer renderer = mode.getCurrentRender();
				if (renderer != null) {
					object.addProperty(new JetNumber(null, "renderType", renderer.getRenderType()));
					Hashtable renderProps = renderer.getRenderProperties();
					for (Enumeration e = renderProps.keys(); e.hasMoreElements();) {
						Object key = e.nextElement();
						object.addProperty((JetProperty) renderProps.get(key));
					}
				}
			}
		}
		if (object instanceof JetRptOLEObject) {
			Hashtable oleParameters = ObjectLogicFactory.getOleObjectLogic()
					.getOLEObjectParameters((JetRptOLEObject) object);
			for (Enumeration e = oleParameters.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				JetProperty prop = (JetProperty) oleParameters.get(key);
				object.addProperty(prop);
			}
		}
		Vector children = object.getChildren();
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++)
			mergeRenderProperty((JetObject) children.elementAt(i));
	}

	/**
	 * 删除组件所有在view中对应的引用组件
	 * 
	 * @param source
	 * @param rptObj
	 * @param upwards
	 *            true 遍历全部节点;false 只处理指定组件
	 * @return
	 */
	public Vector removeViewComponent(JetRptReport source, JetRptObject rptObj, boolean upwards) {
		// Detaches every view component that refers to a visited object, and returns them. Before
		// removal, each component records in viewName the view it came from and loses its
		// reference; addViewComponent reads viewName to put it back. With upwards false only
		// rptObj is handled, and null inputs give an empty result.
		Vector result = new Vector();
		if (rptObj == null || !(source instanceof JetRptReport))
			return result;
		TreeIterater iterate = null;
		if (upwards)
			iterate = new TreeIterater(rptObj, true);
		else
			iterate = new TreeIterater(rptObj, false);

		Object rptObject = iterate.next();
		// The walk ends at the first view component the iterator yields, or when the iterator runs
		// out.
		while (!(rptObject instanceof JetRptViewComponent)) {
			JetRptObject rpt = (JetRptObject) rptObject;
			Vector v = rpt.getRefObjects();
			if (v != null) {
				int i = 0;
				while (i < v.size()) {
					Object viewObj = v.elementAt(i);
					if (viewObj instanceof JetRptViewComponent
							&& ((JetRptViewComponent) viewObj).refObject.getObject().equals(rptObject)) {
						JetObject viewParent = (JetObject) ((JetRptViewComponent) viewObj).getParent();
						if (viewParent != null)
							((JetRptViewComponent) viewObj).viewName = viewParent.getInstName();
						((JetRptViewComponent) viewObj).refObject.set((String) null);
						// The result holds what remove returns.
						viewObj = basicComponentLogic.remove((JetRptViewComponent) viewObj);
						result.add((JetRptViewComponent) viewObj);
						// 移除后列表缩短,下标不变
						continue;
					}
					i++;
				}
			}
			if (!upwards)
				break;
			rptObject = iterate.next();

			if (rptObject == null)
				break;
		}
		return result;
	}

	/**
	 * 删除指定组件的属性的属性映像。
	 * 
	 * @param rptObj
	 * @param property
	 */
	public void removeViewProperty(JetRptObject rptObj, JetProperty property) {
		// Unlike setProperty, this always deletes and never writes, and it still drops a component
		// left empty. Objects outside a JetRptReport, or without a component, are ignored.
		IReport ireport = basicComponentLogic.getIReportOf(rptObj);
		if (!(ireport instanceof JetRptReport))
			return;
		JetRptReport report = (JetRptReport) ireport;
		JetRptView view = report.getCurrentViewObject();
		JetRptViewComponent viewcp = this.findViewComponent(view, rptObj);
		if (viewcp == null)
			return;
		viewcp.deletePropertyMapping(property.getName());
		if (viewcp.isPropertyMappingEmpty())
			basicComponentLogic.remove(viewcp);
	}

	/**
	 * 增加组件所有在view中对应的引用组件
	 * 
	 * @param source
	 * @param rptObj
	 * @return
	 */
	public Vector addViewComponent(JetRptReport source, JetRptObject rptObj) {
		// Re-attaches view components earlier detached by removeViewComponent. A component goes
		// back into the view named in its viewName only when the name it refers to belongs to an
		// object in rptObj's subtree. Returns null for a null report, and an empty list when
		// rptObj is itself a view component.
		if (!(source instanceof JetRptReport))
			return null;
		JetRptReport report = source;
		Vector result = new Vector();
		if (rptObj instanceof JetRptViewComponent) {
			return result;
		}

		Vector v = rptObj.getRefObjects();
		if (v == null)
			return result;
		JetRptViewComponent viewCp = null;
		Vector commponentNames = getInstNames(rptObj);
		for (int i = 0; i < v.size(); i++) {
			Object obj = v.elementAt(i);
			if (obj instanceof JetRptViewComponent) {
				if (((JetRptViewComponent) obj).viewName == null)
					return result;
				JetRptView view = (JetRptView) report.nameToObject(((JetRptViewComponent) obj).viewName);
				if (commponentNames.contains(((JetRptViewComponent) obj).refObject.getRefName())) {
					viewCp = (JetRptViewComponent) basicComponentLogic.add(view, (JetRptViewComponent) obj);
					result.add(viewCp);
				}
			}
		}
		return result;

	}

	private Vector getInstNames(JetRptObject rptObj) {
		// Collects getInstNameDirectly of every JetRptObject the iterator yields from rptObj.
		Vector v = new Vector();
		TreeIterater iterate = new TreeIterater(rptObj, false);
		while (true) {
			Object o = iterate.next();
			if (o == null)
				break;
			if (!(o instanceof JetRptObject))
				continue;
			v.add(((JetRptObject) o).getInstNameDirectly());
		}
		return v;
	}

	/**
	 * 指定对象替换成指定的style
	 * 
	 * @param object
	 *            对象
	 * @param styleName
	 *            指定的style
	 * @param isfullPath
	 *            style是否为完整路径
	 * @param addViewProp
	 *            是否增加view属性映射
	 * @return true 执行style. false 没执行!
	 */
	public boolean applyStyle(Object object, String styleName, boolean isfullPath, boolean addViewProp) {
		// Resolves the name unless it is already a full path, gathers the sheet's changes for the
		// whole tree, applies them, and records the style name on objects that do not inherit.
		// Returns false for blank or unresolvable names and for unreadable sheets. Otherwise it
		// returns true only when the sheet yielded at least one value, though the name is recorded
		// either way.
		JRLog.trace(6, "Apply style name: " + styleName);
		if (styleName == null || styleName.trim().length() == 0)
			return false;

		String fullStyleName = isfullPath ? styleName : getFullFileName(styleName);
		if (fullStyleName == null)
			return false;
		Hashtable data = null;
		try {
			data = getModifingProperty((JetRptObject) object, fullStyleName, isfullPath, true);
		} catch (JCSSException e1) {
			return false;	// 指定的style不存在
		}
		setProperties(object, data, addViewProp);
		// Recorded names are relative: Env.stylePath + a.css is stored as a.css, while full paths
		// are stored as given.
		styleName = isfullPath ? styleName : getRelativeStyleName(styleName);
		JRLog.trace(6, "Apply relative style name: " + styleName);
		if (object instanceof JetRptObject) {
			setStyleNameRecursively((JetRptObject) object, styleName);
		}
		return data.size() <= 0 ? false : true;
	}

	public String getRelativeStyleName(String styleName) {
		// Strips a leading Env.stylePath, or otherwise keeps only the last path part; for example,
		// /x/y/b.css gives b.css.
		if (styleName == null)
			return null;
		if (styleName.startsWith(Env.stylePath))
			return styleName.substring(Env.stylePath.length());
		File styleFile = new File(styleName);
		return styleFile.getName();
	}

	private void applyStyleValue(JetProperty prop, String newValue, String oldValue, boolean viewPropChang) {
		// Writes a style value onto one property. It leaves alone column and reference properties,
		// values set by another object, and a data container's dataInherit and dataSet. The old
		// value is passed on so the view mapping can keep it at position 1.
		if (prop == null) {
			return;
		}
		if (newValue == null) {
			return;
		}
		JetObject parent = prop.getParent();

		if (prop instanceof JetColumnable || prop instanceof JetBLColumnable || prop.isChangeByOther()
				|| prop instanceof JetReference
				|| (parent instanceof JetRptDataContainer && ((prop.getName().equals(((JetRptDataContainer) parent).dataInherit.getName())) || prop.getName().equals(
						((JetRptDataContainer) parent).dataSet.getName()))))
			return;
		prop.setChangeByObject(null);
		prop.setUnitValue(newValue);
		if (viewPropChang && prop != null && newValue != null) {
			setProperty((JetRptObject) prop.getParent(), prop, oldValue);
		}
	}

	public boolean applyStyle(Object object, Vector styleNames, boolean addViewProp) {
		// Applies several sheets at once. A name containing // is treated as a URL and others are
		// resolved with getFullFileName. A sheet that fails to load is skipped, and a name that
		// resolves to null yields nothing. When two sheets set the same property, the later one in
		// the list wins, and no style name is recorded.
		JRLog.trace(6, "Apply style name: " + styleNames);
		if (styleNames == null || styleNames.size() == 0)
			return false;

		Hashtable data = null;
		Hashtable data_temp = new Hashtable();
		for (int i = 0; i < styleNames.size(); i++) {
			data = new Hashtable();
			try {
				boolean isfullPath = false;
				String styleName = (String) styleNames.get(i);
				if (styleName.indexOf("//") != -1)
					isfullPath = true;
				String fullStyleName = isfullPath ? styleName : ObjectLogicFactory.getViewLogic().getFullFileName(
						styleName);
				data = getModifingProperty((JetRptObject) object, fullStyleName, isfullPath, true);
			} catch (JCSSException e1) {
				continue;
			}
			for (Enumeration e = data.keys(); e.hasMoreElements();) {
				JetProperty pri = (JetProperty) e.nextElement();
				data_temp.put(pri, data.get(pri));
			}
		}
		data = data_temp;
		setProperties(object, data, addViewProp);
		JRLog.trace(6, "Apply relative style name: " + styleNames);
		return data.size() <= 0 ? false : true;
	}

	public void setProperties(Object o, Hashtable data, boolean addViewProp) {
		// Applies a table from property to value. String values are normalised, then either linked
		// (for @name@ values) or written through applyStyleValue onto the owner's property found
		// by name. Object values of properties accepted by isObjectValueProperty are set directly
		// on the key property.
		JetProperty prop = null;
		for (Enumeration e = data.keys(); e.hasMoreElements();) {
			prop = (JetProperty) e.nextElement();
			String propName = prop.getName();
			// Only an object-valued property (isObjectValueProperty) with a non-String value
			// bypasses the string path and is set as a raw object. Any other value is cast to String.
			if (!(this.isObjectValueProperty(prop) && !(data.get(prop) instanceof String))) {
				String value_temp = (String) data.get(prop);

				// A vector value drops everything up to the first apostrophe after position 0 and
				// turns the remaining apostrophes into character code 7. For example, x'a'b
				// becomes a, char 7, b.
				if (prop instanceof JetVector && value_temp.length() > 1) {
					value_temp = value_temp.substring(value_temp.indexOf(39, 1) + 1);
					char c = (char) 7;
					value_temp = JStringToolKit.replaceAll(value_temp, "'", String.valueOf(c));
				}

				// Colours written as #RRGGBB become 0xRRGGBB, e.g. #FF8000 becomes 0xFF8000.
				if (prop instanceof JetColor) {
					if (value_temp.startsWith("#"))
						value_temp = "0x" + value_temp.substring(1);
				}

				// A value wrapped in @ marks and longer than two characters names another object
				// rather than giving a value: @total@ sets changeByObject to total and leaves the
				// value as it is. A bare @@ is written as an ordinary value.
				if (value_temp.length() > 2 && value_temp.startsWith("@") && value_temp.endsWith("@")) {
					value_temp = value_temp.substring(1, value_temp.length() - 1);
					prop.getParent().nameToProperty(propName).setChangeByObject(value_temp);
				} else {
					// For rectangles, two property names fan out. The value for ID 525 is written
					// to that property and four others, and the value for ID 522 to that property
					// and five others. Each target passes its own old value for the view mapping.
					if (prop.getParent() instanceof JetRptRectangle) {
						String property = null;
						if (propName.equals(PropertyNameConstant.getNameByID(525))) {

							String value_temp1 = value_temp;
							JetProperty _prop = ((JetRptObject) prop.getParent()).nameToProperty(propName);
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);
							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1885));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);
							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1878));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);
							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1881));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);
							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1883));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);

						} else if (propName.equals(PropertyNameConstant.getNameByID(522))) {
							String value_temp1 = value_temp;
							JetProperty _prop = ((JetRptObject) prop.getParent()).nameToProperty(propName);
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);

							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1884));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);

							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1877));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);

							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1880));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);

							_prop = ((JetRptObject) prop.getParent()).nameToProperty(PropertyNameConstant
									.getNameByID(1882));
							property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString() : null;
							this.applyStyleValue(_prop, value_temp1, property, addViewProp);
						} else {
							property = prop.getParent().nameToProperty(propName).toUnitString();
							this.applyStyleValue(prop.getParent().nameToProperty(propName), value_temp,
									property, addViewProp);
						}
					} else {
						JetProperty _prop = prop.getParent().nameToProperty(propName);
						String property = (_prop != null && !(_prop instanceof JetReference)) ? _prop.toUnitString()
								: null;
						this.applyStyleValue(prop.getParent().nameToProperty(propName), value_temp, property,
								addViewProp);
					}
				}
			} else {
				setObjectValue(prop, data.get(prop));
			}
		}
	}

	private boolean isObjectValueProperty(JetProperty prop) {
		// True for two fixed PropertyNameConstant names and for a template's own id and Class
		// fields; the template test compares property instances, not names.
		String key = prop.getName();
		if (key.equals(PropertyNameConstant.getNameByID(1923)) || key.equals(PropertyNameConstant.getNameByID(1888)))
			return true;
		// the id and class of a template, which the style sheet manager hands with the lists of
		// the ids and classes its sheet uses
		JetObject owner = prop.getParent();
		return owner instanceof JRObjectTemplate
				&& (prop == ((JRObjectTemplate) owner).id || prop == ((JRObjectTemplate) owner).Class);
	}

	private void setObjectValue(JetProperty prop, Object o) {
		prop.setObject(o);
	}

	/**
	 * 删除对象的样式属性
	 * 
	 * @param rptObj
	 * @return 如果为false 则不进行去样式操作，如果为true则进行
	 */
	public boolean applyNoStyle(JetRptObject rptObj) {
		// Puts back the position 1 values of the current view's mappings on the object and on the
		// part of its tree that follows its style. Returns false only when the object is not in a
		// JetRptReport.
		IReport ireport = basicComponentLogic.getIReportOf(rptObj);
		if (ireport instanceof JetRptReport) {
			JetRptReport report = (JetRptReport) ireport;
			Hashtable props = getViewCompProps(report, report.getCurViewName());
			this.restoreDefaultProps(rptObj, props);
			return true;
		}
		return false;
	}

	private void restoreDefaultProps(JetRptObject rptObj, Hashtable props) {
		// Collects the objects first, then writes back each mapped property's position 1 value.
		Vector v = new Vector();
		TreeIterater iterate = new TreeIterater(rptObj, false);
		while (true) {
			Object o = iterate.next();
			if (o == null)
				break;
			if (!(o instanceof JetRptObject))
				continue;
			// Objects below the starting one that do not inherit style are still collected, but
			// their descendants are skipped, unless the walk started from a report, as applyStyle
			// styles them then too.
			if (o != rptObj && !(rptObj instanceof JetRptReport) && !isStyleInherit((JetRptObject) o)) {
				iterate.skipBranch();
			}
			v.add((JetRptObject) o);
		}
		JetObject root = null;
		for (int i = 0; i < v.size(); i++) {
			JetRptObject object = (JetRptObject) v.get(i);

			if (root == null)
				root = JetObject.getRoot(object);
			Hashtable oldPropertyMappings = object.getProperties();
			Hashtable viewcps = (Hashtable) props.get(object);
			if (viewcps != null) {
				Enumeration e1 = viewcps.keys();
				while (e1.hasMoreElements()) {
					String propName = (String) e1.nextElement();
					JetProperty prop = (JetProperty) oldPropertyMappings.get(propName);
					Map.Entry me = (Map.Entry) viewcps.get(propName);
					// Mappings without a second value, or with a null one, are left alone.
					if (prop == null || ((List) me.getValue()).size() <= 1)
						continue;
					String propValue = (String) ((List) me.getValue()).get(1);
					if (propValue == null)
						continue;
					if (prop instanceof JetReference) {
						// References are restored only when the saved target name still exists
						// under the first object's root.
						if (root != null && root.nameToObject(propValue) != null) {
							prop.setUnitValue(propValue);
							((JetReference) prop).getObject();
						}
					} else
						prop.setUnitValue(propValue);
				}
			}
		}
	}

	/**
	 * 得到默认属性的Hashtable,key是属性对象,value是属性值
	 * 
	 * @param rptObj
	 * @return
	 */
	public Hashtable getInitialProps(JetRptObject rptObj) {
		// Returns the position 1 values of the current view's mappings, keyed by property object;
		// the result is empty outside a JetRptReport.
		Hashtable result = new Hashtable();
		IReport ireport = basicComponentLogic.getIReportOf(rptObj);
		if (!(ireport instanceof JetRptReport))
			return result;
		JetRptReport report = (JetRptReport) ireport;
		Hashtable props = getViewCompProps(report, report.getCurViewName());
		if (rptObj instanceof JetRptReport)
			result = this.collectInitialProps(rptObj, props, true);
		else
			result = this.collectInitialProps(rptObj, props, false);
		return result;
	}

	private Hashtable collectInitialProps(JetRptObject rptObj, Hashtable props, boolean isReport) {
		// rptObj itself is always included. Each child subtree is walked separately, and a
		// non-inheriting descendant is included while its own subtree is skipped, unless the walk
		// starts from a report.
		Hashtable result = new Hashtable();
		Vector v = new Vector();
		v.add(rptObj);
		Vector vs = rptObj.getChildren();
		for (int j = 0; (vs != null && j < vs.size()); j++) {
			TreeIterater iterate = new TreeIterater(vs.get(j), false);
			while (true) {
				Object o = iterate.next();
				if (o == null)
					break;
				if (!(o instanceof JetRptObject))
					continue;
				if (!this.isStyleInherit((JetRptObject) o) && !isReport) {
					iterate.skipBranch();
				}
				v.add((JetRptObject) o);
			}
		}
		JetObject root = null;
		for (int i = 0; i < v.size(); i++) {
			JetRptObject object = (JetRptObject) v.get(i);

			if (root == null)
				root = JetObject.getRoot(object);
			Hashtable oldPropertyMappings = object.getProperties();
			Hashtable viewcps = (Hashtable) props.get(object);
			if (viewcps != null) {
				Enumeration e1 = viewcps.keys();
				while (e1.hasMoreElements()) {
					String propName = (String) e1.nextElement();
					// Properties that CSSLibraryTool flags as CSS controls for this object's class
					// tag are left out of the result.
					if (CSSLibraryTool.isCSSControl(
							ClassType.getClassTagByClassName(((JetObject) object).getClass().getName()), propName))
						continue;
					JetProperty prop = (JetProperty) oldPropertyMappings.get(propName);
					Map.Entry me = (Map.Entry) viewcps.get(propName);
					if (prop == null || ((List) me.getValue()).size() <= 1)
						continue;
					String propValue = (String) ((List) me.getValue()).get(1);
					if (propValue == null)
						continue;
					// Keys are the objects' property instances, so two objects with the same
					// property name give separate entries.
					result.put(prop, propValue);
				}
			}
		}
		return result;
	}
}
