package com.pelmerio.sql.sqlbuilder;

import java.util.ArrayList;
import java.util.List;

public class QBJoin {
	public enum Type {
		INNER, FULLOUTER, LEFTOUTER, RIGHTOUTER, CROSS, NATURAL
	}
	private QBTable table;
	private Type type;
	private QBFields fields1;
	private QBFields fields2;
	
	/**
	 * Stays null until addCond or setConditions is called, so getConditions can return null.
	 */
	private List<QBCond> conditions;
	
	private String extraCondition;
	/**
	 * fields1 and fields2 are paired by position. getFieldCount reads only fields1, so both need
	 * the same count.
	 */
	public QBJoin(QBTable table, Type type, QBFields fields1, QBFields fields2) {
		this.table = table;
		this.type = type;
		this.fields1 = fields1;
		this.fields2 = fields2;
	}
	public QBTable getTable() {
		return table;
	}
	public Type getType() {
		return type;
	}
	public QBFields getFields1() {
		return fields1;
	}
	public QBFields getFields2() {
		return fields2;
	}
	
	/**
	 * Throws NullPointerException when fields1 is null.
	 */
	public int getFieldCount() {
		return fields1.getFieldCount();
	}
	/**
	 * Returns the conditions of the join clause.
	 * In SQL, this corresponds to the following clause:
	 * <br>qtable.field1=qfields.field2
	 * <br>AND
	 * <br>qtable.field3=qfields.field4
	 * <br>...
	 */
	public List<QBCond> getConditions() {
		return conditions;
	}
	/**
	 * Set the conditions of the join clause.
	 */
	public void setConditions(List<QBCond> conditions) {
		this.conditions = conditions;
	}
	/**
	 * Adds the conditions of the join clause.
	 * In SQL, this corresponds to the following clause:
	 * <br>qtable.field1=qfields.field2
	 * <br>AND
	 * <br>qtable.field3=qfields.field4
	 * <br>...
	 */
	public void addCond(QBCond cond) {
		// The list is created on the first condition added.
		if( conditions == null ) {
			conditions = new ArrayList<QBCond>();
		}
		conditions.add(cond);
	}
	public String getExtraCondition() {
		return extraCondition;
	}
	public void setExtraCondition(String extra) {
		this.extraCondition = extra;
	}
}
