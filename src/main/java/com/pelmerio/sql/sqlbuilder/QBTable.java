package com.pelmerio.sql.sqlbuilder;

import com.pelmerio.commons.util.StringUtil;

import java.util.List;

public class QBTable {
	private String  name;
	private String  alias;
	/**
	 * Joins are kept in the order they were added.
	 */
	private java.util.ArrayList<QBJoin> joins = new java.util.ArrayList<QBJoin>();
	public QBTable(String name) {
		this.name = name;
	}
	public QBTable(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}
	public String getName() {
		return name;
	}
	public String getAlias() {
		return alias;
	}
	/**
	 * An empty alias counts as absent. For example, alias "" with name "docs" returns "docs".
	 */
	public String getAliasOrName() {
		if( StringUtil.isNotEmpty(getAlias()) ) {
			return getAlias();
		}
		return getName();
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public QBField getField( String field ) {
		return new QBField(this,field);
	}
	public QBFields getFields( String field0, String field1 ) {
		return new QBFields(this,field0,field1);
	}
	public QBFields getFields( String field0, String field1, String field2 ) {
		return new QBFields(this,field0,field1,field2);
	}
	public QBFields getFields( String field0, String field1, String field2, String field3 ) {
		return new QBFields(this,field0,field1,field2,field3);
	}
	
	/**
	 * @return a list of all joins of this table
	 */
	public List<QBJoin> getJoins() {
		// Returns the live list, so changes made through it alter this table's joins.
		return joins;
	}
	
	/**
	 * Adds a join clause
	 * @return the added join clause
	 */
	public QBJoin addJoin( QBJoin j ) {
		joins.add(j);
		return j;
	}

	/**
	 * Adds a join clause
	 * @return the newly created join clause
	 */
	public QBJoin addJoin( String tableName, String alias, QBJoin.Type type, QBFields field1, QBFields field2 ) {
		// The joined side is a new QBTable with its own empty join list.
		QBTable table = new QBTable(tableName,alias);
		return addJoin( table, type, field1, field2 );
	}
	/**
	 * Adds a join clause
	 * @return the newly created join clause
	 */
	public QBJoin addJoin( QBTable table, QBJoin.Type type, QBFields field1, QBFields field2 ) {
		QBJoin j = new QBJoin(table, type, field1, field2);
		return addJoin(j);
	}

}
