package jet.formula;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.exception.FormulaSyntaxErrorException;

/**
 * A summary: an aggregate function over a field for a group, as a formula. Its text is the
 * function applied to the field and the group (and a special function of the group, when there
 * is one); parsing it needs no formula parser, only the type of the field.
 */
public class JetRptSummary extends JetRptFormula {
	private String function;
	private String field;
	private String group;
	private String specFunc;

	public JetRptSummary() {
	}

	public void setExpression(String function, String field, String group) {
		setExpression(function, field, group, null);
	}

	/** @param specFunc the special function that groups the values, null for none */
	public void setExpression(String function, String field, String group, String specFunc) {
		this.function = function;
		this.field = field;
		this.group = group;
		this.specFunc = specFunc;
		// Sum, Amount and Region give "Sum(@Amount, Region)"; with WeekOfYear, "Sum(@Amount,
		// Region, WeekOfYear)".
		StringBuffer sb = new StringBuffer(function).append("(@").append(field).append(", ").append(group);
		if (specFunc != null)
			sb.append(", ").append(specFunc);
		setExpression(sb.append(')').toString());
	}

	/**
	 * @return the aggregate over the group the compiled classes compute in; a summary has no code
	 *         of its own
	 */
	protected DbValue compute(JavaFormula jf) {
		// formulainfo.aggdesc is set by parseFormula; the group is the one last passed to
		// setAggObject.
		return jf.agg.getAggValue(formulainfo.aggdesc);
	}

	/**
	 * Makes the info of the summary: its aggregate, the field it reads, and its type: an integer
	 * for Count and DistinctCount, the field's type for Min, Max and None, else a number (currency
	 * for a currency field).
	 *
	 * @throws FormulaSyntaxErrorException for an unknown function or field
	 */
	public void parseFormula(FormulatoJava ftoj) throws FormulaSyntaxErrorException {
		if (function == null)
			throw new FormulaSyntaxErrorException(getName(), "the summary has no function");
		// codeOf gives a negative number for a name it does not know.
		int code = Aggregation.codeOf(function);
		if (code < 0)
			throw new FormulaSyntaxErrorException(getName(), "unknown aggregate function " + function);
		DbColDesc fieldDesc = typeOf(field);
		if (fieldDesc == null)
			throw new FormulaSyntaxErrorException(getName(), "unknown field " + field);
		int type;
		if (code == Aggregation.COUNT || code == Aggregation.DISTINCTCOUNT)
			type = 1;
		else if (code == Aggregation.MIN || code == Aggregation.MAX || code == Aggregation.NONE)
			type = DataTypeDef.SqlToFml(fieldDesc.sqlType, fieldDesc.isCurrency());
		else
			type = fieldDesc.isCurrency() ? 3 : 2;

		FormulaInfo info = new FormulaInfo();
		info.formulatype = new SymbolInfo(getName(), getExpression(), type, -1, 5, -1, true);
		// The field is upper-cased as the reference lists keep it; the group keeps its case, since
		// getAggValue compares it upper-cased.
		AggDesc desc = new AggDesc(field.toUpperCase(), group, code, specFunc);
		// A field the container has a formula of is read as a formula; without a container it is
		// always a database field.
		boolean onFml = container != null && container.getFormula(field) != null;
		desc.onFml = onFml;
		info.aggdesc = desc;
		info.refAggregation.addElement(new Aggregation(desc));
		if (onFml) {
			info.refFormula.addElement(field.toUpperCase());
			info.refEnFormula.addElement(field);
		} else {
			info.refDBfield.addElement(field.toUpperCase());
			info.refEnDbField.addElement(field);
		}
		info.parseOK = true;
		// The number of the summary in the compiled class carries over to the new info.
		info.loopCount = formulainfo == null ? 0 : formulainfo.loopCount;
		formulainfo = info;
		// the column of the summary is of the type of its aggregate, as the engine asks of a measure
		if (colDesc == null) {
			colDesc = DataType.toDbColDesc(type, -1, -1);
			colDesc.setColName(getName());
		}
		// Set after formulainfo is replaced, so isparsedOK is true only with the new info.
		setParseStatus(true);
		// A null writer gets only the info, with no name registered.
		if (ftoj != null)
			ftoj.setFormulaName(getName());
	}
}
