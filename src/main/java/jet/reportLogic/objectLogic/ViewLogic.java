/*
 * Declares, without implementing, operations on report objects and their properties, on views and
 * styles, on CSS given as a file name, a Reader or a parsed CSSStyleSheet, and on whole reports
 * given a style name or NLS parameters; it holds no state and fixes no order of calls.
 */
package jet.reportLogic.objectLogic;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptView;
import jet.reportset.JetRptReport;
import jet.util.nls.NLSApplyParam;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * Logic of the properties, styles and views of report objects.
 */
public interface ViewLogic {

	/**
	 * Three overloads share this name and each returns a JetProperty: one takes only the property,
	 * one adds a boolean flag and one adds a String value.
	 */
	JetProperty setProperty(JetRptObject rptObj, JetProperty property);

	JetProperty setProperty(JetRptObject rptObj, JetProperty property, boolean curently);

	boolean isDataRelative(JetProperty property);

	JetProperty setProperty(JetRptObject rptObj, JetProperty property, String value);

	JetProperty setPropToDefaultValue(JetRptView view, JetRptObject rptObj, JetProperty property);

	JetRptView changeStyle(JetRptView view, String style);

	JetRptObject getApplyStyleObject(JetObject object);

	Vector getApplyStyleObject(JetRptObject object, boolean zhiyin);

	boolean isApplyStyleObject(JetObject object);

	JetRptObject getOriginalObject(JetRptView view, JetRptObject object);

	void refreshObject(JetRptObject oldRObj, JetRptObject newRObj);

	/**
	 * Of the three overloads, this one and the Reader one may throw JCSSException; the
	 * CSSStyleSheet overload declares no checked exception.
	 */
	Hashtable getModifingProperty(JetRptObject rptObj, String styleName, boolean isFullPath, boolean inheritable) throws JCSSException;

	Hashtable getModifingProperty(JetRptObject rptObj, Reader html, boolean isRecursive) throws JCSSException;

	Hashtable getModifingProperty(JetRptObject rptObj, CSSStyleSheet styleSheet, boolean isRecursive);

	void fillCssIdClassConditionList(JRObjectTemplate template);

	/**
	 * Unlike the two boolean-returning applyStyle overloads below, this Reader form reports no
	 * result to its caller.
	 */
	void applyStyle(Reader reader, JetRptObject rptObj, boolean recurs);

	String getCSSFileName(JetObject object);

	Vector getStyleNameList(JetObject object);

	void setCSSFileName(JetRptObject rptObj, String cssFilename);

	void setStyleList(JetRptObject rptObj, Vector v);

	boolean isStyleInherit(JetObject jobject);

	boolean isNationalLanguageSupport(JetRptReport report);

	/**
	 * Takes both a style name and NLS parameters, while applyDynamicStyle and applyNLS below each
	 * take only one of them.
	 */
	JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport source, String styleName, NLSApplyParam nlsParam, boolean notModifyOriginalReport);

	JetRptReport applyDynamicStyle(JetRptReport source, String styleName, boolean notModifyOriginalReport);

	/**
	 * Unlike applyNLS, this form has no notModifyOriginalReport flag.
	 */
	JetRptReport applyNLSNeedCheck(JetRptReport source, NLSApplyParam nlsParam);

	JetRptReport applyNLS(JetRptReport source, NLSApplyParam nlsParam, boolean notModifyOriginalReport);

	Hashtable getViewCompProps(JetRptReport rpt, String viewName);

	void applyViewCompProps(Hashtable compProps);

	boolean canApplyNLS(JetRptReport source, NLSApplyParam nlsParam);

	boolean isCanApplyDynamicStyle(JetRptReport source, String styleName);

	String getFullFileName(String cssName);

	void mergeRenderProperty(JetObject object);

	Vector removeViewComponent(JetRptReport source, JetRptObject rptObj, boolean upwards);

	void removeViewProperty(JetRptObject rptObj, JetProperty property);

	Vector addViewComponent(JetRptReport source, JetRptObject rptObj);

	/**
	 * Names one style, with a flag for a full path; the overload below takes a Vector of names and
	 * has no such flag.
	 */
	boolean applyStyle(Object object, String styleName, boolean isfullPath, boolean addViewProp);

	String getRelativeStyleName(String styleName);

	boolean applyStyle(Object object, Vector styleNames, boolean addViewProp);

	void setProperties(Object o, Hashtable data, boolean addViewProp);

	boolean applyNoStyle(JetRptObject rptObj);

	Hashtable getInitialProps(JetRptObject rptObj);
}

