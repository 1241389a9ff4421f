package jet.rptservice.pub;

import java.util.Hashtable;
import java.util.Vector;

import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;

/**
 * The mapping names a data container of a report view uses: its DB fields, its parameters (the
 * parameter buffer of its parse engine) and its formulas (its formula queue).
 */
public class MappingFieldContainer
{
	private Vector dbFields = new Vector();
	private Hashtable paramBuff;
	private FormulaQueue formulaQueue;

	public MappingFieldContainer()
	{
	}

	public void addDbField(String name)
	{
		// Names are kept once each, in the order they were first added.
		if (!dbFields.contains(name))
			dbFields.addElement(name);
	}

	public Vector getDbFields()
	{
		return dbFields;
	}

	public void setParamBuff(Hashtable paramBuff)
	{
		this.paramBuff = paramBuff;
	}

	public Hashtable getParamBuff()
	{
		return paramBuff;
	}

	public Vector getParamNames()
	{
		Vector names = new Vector();
		// With no parameter buffer set, the result is an empty vector, not null.
		if (paramBuff != null)
			names.addAll(paramBuff.keySet());
		return names;
	}

	public void setFormulaQueue(FormulaQueue formulaQueue)
	{
		this.formulaQueue = formulaQueue;
	}

	public FormulaQueue getFormulaQueue()
	{
		return formulaQueue;
	}

	/**
	 * The names of the formulas calculated in the given pass over the records.
	 */
	public Vector getFormulaNames(int pass)
	{
		Vector names = new Vector();
		if (formulaQueue != null)
			addNames(names, formulaQueue.getByRecordQueue(pass));
		return names;
	}

	public Vector getConstantFormulaNames()
	{
		Vector names = new Vector();
		if (formulaQueue != null)
			addNames(names, formulaQueue.getConstFmlQueue());
		return names;
	}

	/**
	 * The names of the global summaries of the group headers and footers, level by level.
	 */
	public Vector getGlobalFormulaNames()
	{
		Vector names = new Vector();
		if (formulaQueue != null)
		{
			// The header summaries of a level come before its footer summaries, so two levels give
			// H0, F0, H1, F1.
			for (int i = 0; i < formulaQueue.getGroupSize(); i++)
			{
				addNames(names, formulaQueue.getGlobalHSumQueue(i));
				addNames(names, formulaQueue.getGlobalFSumQueue(i));
			}
		}
		return names;
	}

	private static void addNames(Vector names, Vector formulas)
	{
		for (int i = 0; formulas != null && i < formulas.size(); i++)
		{
			String name = ((JetRptFormula) formulas.elementAt(i)).getName();
			// A formula that is in several queues is listed once, at its first position.
			if (!names.contains(name))
				names.addElement(name);
		}
	}

	public void clearMem()
	{
		// The list is cleared in place, so a vector got earlier from getDbFields becomes empty
		// too.
		dbFields.removeAllElements();
		paramBuff = null;
		formulaQueue = null;
	}
}
