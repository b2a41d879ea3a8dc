package com.pelmerio.sql.sqlbuilder;

/**
 * Class instance representing a select sub-request.
 * Table name and alias is optionally defined
 */
public class QBSelect extends QBTable {
	
	/**
	 * A subquery used as a table. The name is always null, so getAliasOrName yields the alias or
	 * null.
	 */
	private SQLSelect select;
	
	public QBSelect() {
		super(null);
	}
	public QBSelect(SQLSelect sel) {
		super(null);
		this.select = sel; 
	}
	public QBSelect(SQLSelect sel, String alias) {
		super(null,alias);
		this.select = sel; 
	}
	public SQLSelect getSelect() {
		return select;
	}
	public void setSelect(SQLSelect select) {
		this.select = select;
	}
}
