/*
 * Pairs a column name with a typed value for an insert. Each overloaded constructor takes its Type
 * tag from the Java type of its argument, so an int becomes INTEGER and a Timestamp becomes
 * TIMESTAMP. The form that takes an explicit Type leaves the value null.
 */
package com.pelmerio.sql.sqlbuilder;

import java.math.BigDecimal;

public class QBColumnValue {

	/**
	 * The JOKER kinds carry no value of their own; SQLInsert creates them through the
	 * explicit-Type constructor with a null value.
	 */
	public enum Type { JOKER, JOKERXML, JOKERJSON, STRING, INTEGER, DOUBLE, BIGDECIMAL, BOOLEAN, DATE, TIME, TIMESTAMP, SQLSELECT }

	private String fieldName;
	private Type type;
	private Object value;

	private QBColumnValue(String fieldName, Type type, Object value) {
		super();
		this.fieldName = fieldName;
		this.type = type;
		this.value = value;
	}

	public QBColumnValue(String fieldName, Type type) {
		this(fieldName, type, null);
	}

	public QBColumnValue(String fieldName, String value) {
		this(fieldName, Type.STRING, value);
	}

	public QBColumnValue(String fieldName, int value) {
		this(fieldName, Type.INTEGER, value);
	}

	public QBColumnValue(String fieldName, double value) {
		this(fieldName, Type.DOUBLE, value);
	}

	public QBColumnValue(String fieldName, BigDecimal value) {
		this(fieldName, Type.BIGDECIMAL, value);
	}

	/**
	 * The boolean is boxed explicitly here, while the int and double constructors rely on
	 * autoboxing in their delegating call.
	 */
	public QBColumnValue(String fieldName, boolean value) {
		this(fieldName, Type.BOOLEAN, Boolean.valueOf(value));
	}

	public QBColumnValue(String fieldName, java.sql.Date value) {
		this(fieldName, Type.DATE, value);
	}

	public QBColumnValue(String fieldName, java.sql.Time value) {
		this(fieldName, Type.TIME, value);
	}

	public QBColumnValue(String fieldName, java.sql.Timestamp value) {
		this(fieldName, Type.TIMESTAMP, value);
	}

	public QBColumnValue(String fieldName, SQLSelect value) {
		this(fieldName, Type.SQLSELECT, value);
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object v) {
		this.value = v;
	}

}
