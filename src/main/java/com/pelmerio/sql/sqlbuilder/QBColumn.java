/*
 * Describes one entry of a select list. Each static factory sets a Type tag and fills only the
 * slots that kind uses, leaving the others null. Code that renders the query reads the tag to know
 * whether getField or getValue holds the content.
 */
package com.pelmerio.sql.sqlbuilder;

public class QBColumn {
	public enum Type {
		LITERAL,
		PARAMETER,
		FIELD,
		ALLFIELDS,
		JSONFIELD,
		FORMULA,
		FTRANK,
		XMLFIELD,
		XPATH
	}
	
	public static QBColumn literal(Object value, String alias) {
		return new QBColumn(Type.LITERAL, null, value, alias);
	}

	public static QBColumn parameter(String parameter, String alias) {
		return new QBColumn(Type.PARAMETER, null, parameter, alias);
	}

	public static QBColumn field(QBField field, String alias) {
		return new QBColumn(Type.FIELD, field, null, alias);
	}

	public static QBColumn allFields() {
		return new QBColumn(Type.ALLFIELDS,null,null,null);
	}
	
	public static QBColumn formula(String formula, String alias) {
		return new QBColumn(Type.FORMULA, null, formula, alias);
	}

	public static QBColumn jsonField(QBField field, String alias) {
		return new QBColumn(Type.JSONFIELD, field, null, alias);
	}

	/**
	 * The full-text rank is the only kind that fills both slots: field holds the searched column
	 * and value holds the search condition.
	 */
	public static QBColumn ftRank(QBField field, Object cond, String alias) {
		return new QBColumn(Type.FTRANK, field, cond, alias);
	}





	private Type type;
	private QBField field;
	private Object value;
	private String alias;
	
	private QBColumn(Type type, QBField field, Object value, String alias) {
		this.type = type;
		this.field = field;
		this.value = value;
		this.alias = alias;
	}
	public Type getType() {
		return type;
	}
	public QBField getField() {
		return field;
	}
	public Object getValue() {
		return value;
	}
	public String getAlias() {
		return alias;
	}
}
