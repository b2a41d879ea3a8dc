/*
 * Holds one to four column names of the same table, such as the key columns on one side of a join.
 * nFields records how many slots the chosen constructor filled. The accessors refuse slots beyond
 * that count.
 */
package com.pelmerio.sql.sqlbuilder;

public class QBFields {
	private QBTable table;
	private int     nFields;
	private String  field0;
	private String  field1;
	private String  field2;
	private String  field3;
	
	public QBFields(QBTable table, String field) {
		this.table = table;
		this.nFields = 1;
		this.field0 = field;
	}
	public QBFields(QBTable table, String field0, String field1) {
		this.table = table;
		this.nFields = 2;
		this.field0 = field0;
		this.field1 = field1;
	}
	public QBFields(QBTable table, String field0, String field1, String field2) {
		this.table = table;
		this.nFields = 3;
		this.field0 = field0;
		this.field1 = field1;
		this.field2 = field2;
	}
	public QBFields(QBTable table, String field0, String field1, String field2, String field3) {
		this.table = table;
		this.nFields = 4;
		this.field0 = field0;
		this.field1 = field1;
		this.field2 = field2;
		this.field3 = field3;
	}
	public QBTable getTable() {
		return table;
	}
	
	public int getFieldCount() {
		return this.nFields;
	}
	/**
	 * Negative indexes and indexes above 3 fall to the default branch and throw
	 * IllegalArgumentException.
	 */
	public String getField(int i) {
		if( i>this.nFields ) {
			throw new IllegalArgumentException();
		}
		switch( i ) {
			case 0: return this.field0;
			case 1: return this.field1;
			case 2: return this.field2;
			case 3: return this.field3;
			default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Each getFieldN throws IllegalArgumentException when the object was built with fewer than N+1
	 * names. For example, getField2 on a two-field instance throws.
	 */
	public String getField0() {
		if( nFields<1 ) {
			throw new IllegalArgumentException();
		}
		return this.field0;
	}
	
	public String getField1() {
		if( nFields<2 ) {
			throw new IllegalArgumentException();
		}
		return this.field1;
	}
	
	public String getField2() {
		if( nFields<3 ) {
			throw new IllegalArgumentException();
		}
		return this.field2;
	}
	
	public String getField3() {
		if( nFields<4 ) {
			throw new IllegalArgumentException();
		}
		return this.field3;
	}
}
