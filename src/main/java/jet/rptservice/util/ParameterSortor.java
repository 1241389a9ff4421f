package jet.rptservice.util;

import java.util.Hashtable;
import java.util.Vector;

import jet.formula.ParamDesc;

/**
 * Orders parameters so that each comes after the parameters it takes its values from: those it
 * imports and, in a cascade, the one of the previous level. Otherwise the given order is kept; a
 * cycle is broken where it is met.
 */
public class ParameterSortor
{
	private String[] names;
	/** The ParamDesc of each parameter by its name. */
	private Hashtable params;

	public ParameterSortor(String[] names, Hashtable params)
	{
		this.names = names;
		this.params = params;
	}

	public String[] sort()
	{
		Vector sorted = new Vector();
		Vector visiting = new Vector();
		for (int i = 0; i < names.length; i++)
			visit(names[i], sorted, visiting);
		// A name listed twice appears once in the result.
		return (String[]) sorted.toArray(new String[sorted.size()]);
	}

	private void visit(String name, Vector sorted, Vector visiting)
	{
		// Skipping a name that is still being visited breaks a cycle. If A imports B and B imports
		// A, B comes first.
		if (sorted.contains(name) || visiting.contains(name))
			return;
		visiting.addElement(name);
		ParamDesc param = (ParamDesc) params.get(name);
		// A name without a ParamDesc is placed where it is met.
		if (param != null)
		{
			Vector imports = param.getImportParams();
			for (int i = 0; imports != null && i < imports.size(); i++)
				visitKnown((String) imports.elementAt(i), sorted, visiting);
			if (param.isCascading() && param.getPreviousLevel() != null)
				visitKnown(param.getPreviousLevel(), sorted, visiting);
		}
		visiting.removeElement(name);
		sorted.addElement(name);
	}

	/**
	 * Visits a parameter named by another one, if it is one of those to sort (names may differ
	 * in case).
	 */
	private void visitKnown(String name, Vector sorted, Vector visiting)
	{
		for (int i = 0; i < names.length; i++)
		{
			// Only names in the list are visited, matched ignoring case, and the first match is
			// used. Other names never appear in the result.
			if (names[i].equalsIgnoreCase(name))
			{
				visit(names[i], sorted, visiting);
				return;
			}
		}
	}
}
