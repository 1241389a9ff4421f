package jet.rptservice.pub;

import java.util.Map;
import java.util.Vector;

import jet.reportset.DataSet;
import jet.util.DbValueComparer;

/**
 * What a master report passes to its detail report: the join of the detail's column with the
 * master's value, more conditions (DbValueComparer) joined by the logics (one between each two
 * conditions), and values for parameters of the detail, by parameter name. The data set is the
 * one of the detail container filtered.
 */
public class JDetailContainer
{
	private DbValueComparer join;
	private Vector condition;
	/**
	 * logics has one entry fewer than condition, and logics[i] joins condition i to condition i+1;
	 * three conditions take two logics.
	 */
	private int[] logics;
	private Map paramValues;
	/**
	 * The constructor does not set this; it stays null until setDataSet is called.
	 */
	private DataSet dataSet;

	public JDetailContainer(DbValueComparer join, Vector condition, int[] logics, Map paramValues)
	{
		this.join = join;
		this.condition = condition;
		this.logics = logics;
		this.paramValues = paramValues;
	}

	public DbValueComparer getJoin()
	{
		return join;
	}

	public Vector getCondition()
	{
		return condition;
	}

	public int[] getLogics()
	{
		return logics;
	}

	public Map getParamValues()
	{
		return paramValues;
	}

	public DataSet getDataSet()
	{
		return dataSet;
	}

	public void setDataSet(DataSet dataSet)
	{
		this.dataSet = dataSet;
	}

	@Override
	public String toString()
	{
		// The data set and the logics are left out of the text.
		return "join " + join + ", conditions " + condition + ", parameters " + paramValues;
	}
}
