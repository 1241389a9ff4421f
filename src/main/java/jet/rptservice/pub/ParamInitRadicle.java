package jet.rptservice.pub;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.formula.ParamDesc;
import jet.reportLogic.objectInfo.SubRptParamInfo;

/**
 * What decides how one parameter is initialized by a ParameterAdapter: its name, the column
 * type it gets, whether it is a group parameter of the main queries (and of which queries),
 * whether it is passed to sub reports (and to which, as column parameter) or is a parameter of
 * a sub report, and the classes that import its values. Two radicles with the same facts are
 * equal, so the adapter initializes such a parameter once.
 * <p>
 * Types are those of ParamDesc.getBeColumn: 1 is a column parameter whose values are listed
 * automatically, 5 a sort order parameter, 0 a plain parameter.
 */
public class ParamInitRadicle {

	private String paramName;
	private int paramType;
	private boolean inGroupParams;
	private boolean inParamToSubRpt;
	private boolean inSubRptParams;
	private List queryNames;
	private List beColInSubRptNames = new ArrayList();
	private List importParamValuesNames = new ArrayList();
	/** names of the other parameters that refer to this one (by binding or import) */
	private List referers = new ArrayList();

	public ParamInitRadicle() {
	}

	/**
	 * Takes the facts of a parameter.
	 * @param pd the original description of the parameter
	 * @param groupParamQueries parameter name -> List of the names of the queries that group by it
	 * @param subRptParamInfo what the reports pass to their sub reports, may be null
	 * @param paramListAuto whether the values of the parameters are listed automatically
	 * @param importParamValuesClass the class importing values when they are not listed
	 *        automatically, may be null
	 */
	public void init(ParamDesc pd, Map groupParamQueries, SubRptParamInfo subRptParamInfo,
			boolean paramListAuto, String importParamValuesClass) {
		paramName = pd.getName();

		// Lookups try the name as given, then upper-cased. A missing map or name leaves queryNames
		// null, and an empty list does not count as grouping.
		queryNames = groupParamQueries == null ? null : (List) lookUp(groupParamQueries, paramName);
		inGroupParams = queryNames != null && !queryNames.isEmpty();

		Hashtable paramToSubRpt = subRptParamInfo == null ? null : subRptParamInfo.getParamToSubRpt();
		Hashtable subRptAvlGrp = subRptParamInfo == null ? null : subRptParamInfo.getSubRptAvlGrp();
		// The mapped value is the first sub report the parameter goes to; its presence alone marks
		// the parameter as passed down.
		String firstSubRpt = paramToSubRpt == null ? null : (String) lookUp(paramToSubRpt, paramName);
		inParamToSubRpt = firstSubRpt != null;
		// Link parameters of sub reports are matched by the upper-cased name only.
		inSubRptParams = subRptParamInfo != null
				&& subRptParamInfo.getSubRptLinkParams().contains(paramName.toUpperCase());

		// the sub reports that list the parameter as column, the one it was mapped to first
		if (inParamToSubRpt && subRptAvlGrp != null) {
			if (subRptAvlGrp.containsKey(firstSubRpt))
				beColInSubRptNames.add(firstSubRpt);
			for (Iterator it = subRptAvlGrp.keySet().iterator(); it.hasNext();) {
				String subRpt = (String) it.next();
				Map groups = (Map) subRptAvlGrp.get(subRpt);
				if (!subRpt.equals(firstSubRpt) && groups != null && groups.containsKey(paramName))
					beColInSubRptNames.add(subRpt);
			}
		}

		// the classes importing values: the report set's, and those of the sub reports
		if (!inParamToSubRpt && !paramListAuto)
			addImportClass(importParamValuesClass);
		if (inSubRptParams) {
			Hashtable impClasses = subRptParamInfo.getSubRptImpParmVal();
			Hashtable autos = subRptParamInfo.getSubRptParmLAuto();
			for (Iterator it = impClasses.keySet().iterator(); it.hasNext();) {
				Object subRpt = it.next();
				// A sub report with no auto flag counts as automatic, so its import class is
				// skipped.
				if (!isTrue(autos.get(subRpt)))
					addImportClass((String) impClasses.get(subRpt));
			}
		}

		int type = pd.getBeColumn();
		// A sort order parameter stays type 5, whatever else holds.
		if (type == 5) {
			paramType = 5;
		} else if (inParamToSubRpt) {
			// The first sub report's own auto flag wins, and the report set's flag applies only
			// when it has none. Auto gives type 1. Otherwise type 1 drops to 0 and other types are
			// kept, so 1 with auto off becomes 0.
			boolean auto = subRptParamInfo.getSubRptParmLAuto().containsKey(firstSubRpt) ?
					isTrue(subRptParamInfo.getSubRptParmLAuto().get(firstSubRpt)) : paramListAuto;
			paramType = auto ? 1 : (type == 1 ? 0 : type);
		} else if (inGroupParams) {
			// Group parameters follow the report set's auto flag by the same rule.
			paramType = paramListAuto ? 1 : (type == 1 ? 0 : type);
		} else {
			paramType = type;
		}
	}

	/**
	 * Completes the radicle once all radicles of a run are made: the name is matched to the key
	 * the adapter's buffer uses (upper case, as the adapters key their parameters, when the
	 * buffer does not hold it yet, as a sub report's adapter's before its first import), and the
	 * radicles whose parameters bind to or import this one are noted.
	 * @param radicles all radicles of the run
	 * @param paramBuff parameter name -> ParamDesc
	 */
	public void afterInit(ParamInitRadicle[] radicles, Hashtable paramBuff) {
		if (paramBuff == null)
			return;
		// Renaming here changes equals and hashCode, so a radicle must not sit in a hashed
		// collection across this call.
		if (!paramBuff.containsKey(paramName))
			paramName = paramName.toUpperCase();
		// Referers are rebuilt on every call, so calling again gives the same list, not a longer
		// one.
		referers.clear();
		for (int i = 0; radicles != null && i < radicles.length; i++) {
			if (radicles[i] == this || radicles[i] == null)
				continue;
			String otherName = radicles[i].paramName;
			// The other name is matched to the buffer the same way, so a referer is noted under
			// its buffer key.
			if (!paramBuff.containsKey(otherName))
				otherName = otherName.toUpperCase();
			ParamDesc other = (ParamDesc) paramBuff.get(otherName);
			// Only parameters found in the buffer can be referers.
			if (other != null && refersTo(other, paramName))
				referers.add(otherName);
		}
	}

	private static boolean refersTo(ParamDesc pd, String name) {
		String binding = pd.getBinding();
		// Names are matched ignoring case, so a binding or import written in another case still
		// counts.
		if (binding != null && binding.equalsIgnoreCase(name))
			return true;
		Vector imports = pd.getImportParams();
		for (int i = 0; imports != null && i < imports.size(); i++) {
			if (name.equalsIgnoreCase((String) imports.elementAt(i)))
				return true;
		}
		return false;
	}

	private void addImportClass(String className) {
		if (className != null && className.trim().length() > 0
				&& !importParamValuesNames.contains(className))
			importParamValuesNames.add(className);
	}

	private static boolean isTrue(Object flag) {
		if (flag instanceof JetBoolean)
			return ((JetBoolean) flag).get();
		if (flag instanceof Boolean)
			return ((Boolean) flag).booleanValue();
		// A missing flag counts as true, and any object other than a JetBoolean or Boolean counts
		// as false.
		return flag == null;
	}

	private static Object lookUp(Map map, String name) {
		Object value = map.get(name);
		// A null value under the exact name falls back to the upper-cased name.
		return value != null ? value : map.get(name.toUpperCase());
	}

	public String getParamName() {
		return paramName;
	}

	public int getParamType() {
		return paramType;
	}

	public boolean inGroupParams() {
		return inGroupParams;
	}

	public boolean inParamToSubRpt() {
		return inParamToSubRpt;
	}

	public boolean inSubRptParams() {
		return inSubRptParams;
	}

	/** @return the names of the queries grouping by the parameter, or null */
	public List getQueryNames() {
		return queryNames;
	}

	/** @return the sub reports taking the parameter as column parameter, in order */
	public List getBeColInSubRptNames() {
		return beColInSubRptNames;
	}

	/** @return the class names of the ImportParamValues importing the parameter's values */
	public List getImportParamValuesNames() {
		return importParamValuesNames;
	}

	/** @return the names of the other parameters of the run that refer to this one */
	public List getReferers() {
		return referers;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ParamInitRadicle))
			return false;
		ParamInitRadicle r = (ParamInitRadicle) o;
		// Referers take part in equals but not in hashCode; equal radicles still hash alike,
		// because hashCode reads only fields that equals compares.
		return same(paramName, r.paramName) && paramType == r.paramType
				&& inGroupParams == r.inGroupParams && inParamToSubRpt == r.inParamToSubRpt
				&& inSubRptParams == r.inSubRptParams && same(queryNames, r.queryNames)
				&& beColInSubRptNames.equals(r.beColInSubRptNames)
				&& importParamValuesNames.equals(r.importParamValuesNames)
				&& referers.equals(r.referers);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		int h = paramName == null ? 0 : paramName.hashCode();
		h = 31 * h + paramType;
		// The three flags are packed into one number from 0 to 7 before it is mixed in.
		h = 31 * h + (inGroupParams ? 1 : 0) + (inParamToSubRpt ? 2 : 0) + (inSubRptParams ? 4 : 0);
		h = 31 * h + (queryNames == null ? 0 : queryNames.hashCode());
		h = 31 * h + beColInSubRptNames.hashCode();
		return 31 * h + importParamValuesNames.hashCode();
	}

	public String toString() {
		return "ParamInitRadicle[" + paramName + ", type=" + paramType
				+ (inGroupParams ? ", group params of " + queryNames : "")
				+ (inParamToSubRpt ? ", to sub reports " + beColInSubRptNames : "")
				+ (inSubRptParams ? ", sub report param" : "")
				+ ", import=" + importParamValuesNames + "]";
	}
}
