/*
 * Names a common table expression, a table entry whose rows come from the attached select. It can
 * also carry an optional column list and a recursive flag. All three are set after construction
 * and start out null or false.
 */
package com.pelmerio.sql.sqlbuilder;

public class QBWith extends QBTable {
	
	private boolean recursive;
	private SQLSelect select;
	private String[] fields;
	
	public QBWith(String name) {
		super(name);
	}
	public boolean isRecursive() {
		return recursive;
	}
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	public SQLSelect getSelect() {
		return select;
	}
	public void setSelect(SQLSelect select) {
		this.select = select;
	}
	public String[] getFields() {
		return fields;
	}
	public void setFields(String[] fields) {
		this.fields = fields;
	}
}
