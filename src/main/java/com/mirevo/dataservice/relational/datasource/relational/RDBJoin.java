package com.mirevo.dataservice.relational.datasource.relational;

import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

/**
 * A join of two tables from a field of one to a field of the other with an operator (such as
 * "="), or with a join condition. The outer join kind uses the codes of toolkit.db.PsqlJoin: 0
 * inner, 1 right outer, 2 full outer, 4 left outer.
 */
public class RDBJoin implements JRDBJoin {

	private String name;

	private String catalogName;

	private String schemaName;

	private String operator;

	private RdbDataField from;

	private RdbDataField to;

	/**
	 * Only the exact codes 4 and 1 count as left and right outer, so a full outer join (2) answers
	 * false to both isLeftOuter and isRightOuter.
	 */
	private int outerJoin;

	private boolean selfJoin;

	private boolean sql92;

	/**
	 * The join condition object, kept as given; this class reads nothing from it.
	 */
	private Object joinExp;

	public RDBJoin(String name, String catalogName, String schemaName, String operator, RdbDataField from,
			RdbDataField to, int outerJoin, boolean selfJoin, boolean sql92, Object joinExp) {
		this.name = name;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.operator = operator;
		this.from = from;
		this.to = to;
		this.outerJoin = outerJoin;
		this.selfJoin = selfJoin;
		this.sql92 = sql92;
		this.joinExp = joinExp;
	}

	public String getName() {
		return name;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getOperator() {
		return operator;
	}

	public RdbDataField getFrom() {
		return from;
	}

	public RdbDataField getTo() {
		return to;
	}

	public int getOuterJoin() {
		return outerJoin;
	}

	public boolean isSelfJoin() {
		return selfJoin;
	}

	public Object getJoinExp() {
		return joinExp;
	}

	public boolean isLeftOuter() {
		return outerJoin == 4;
	}

	public boolean isRightOuter() {
		return outerJoin == 1;
	}

	public boolean isSQL92() {
		return sql92;
	}
}
