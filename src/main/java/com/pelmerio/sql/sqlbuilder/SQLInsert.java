/*
 * Gathers an insert statement: the target table, an ordered list of column-value pairs, and
 * optionally a select whose rows supply the values. Each addColumn overload wraps its arguments in
 * a QBColumnValue, appends it, and returns that same object so the caller can adjust it
 * afterwards. The namedColumns flag records whether column names are listed, and it can be set at
 * construction or changed later.
 */
package com.pelmerio.sql.sqlbuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SQLInsert extends AbstractQuery {
	
	private QBTable table;
	private boolean namedColumns;
	/**
	 * Keeps insertion order and does not reject a field name that is added twice.
	 */
	private ArrayList<QBColumnValue> columns = new ArrayList<QBColumnValue>();
    private SQLSelect selectValues;
	
	public SQLInsert(String table, boolean namedColumns) {
		this.table = new QBTable(table);
		this.namedColumns = namedColumns;
	}

	public SQLInsert(String tableName, String alias, boolean namedColumns) {
		this.table = new QBTable(tableName,alias);
		this.namedColumns = namedColumns;
	}
	
	public QBTable getTable() {
		return table;
	}
	
	public boolean isNamedColumnss() {
		return namedColumns;
	}
	
	public void setNamedColumns(boolean namedColumns) {
		this.namedColumns = namedColumns;
	}

	public List<QBColumnValue> getColumns() {
		return columns;
	}
	
	/**
	 * Returns its argument, so a later setValue or setType call on the result changes the stored
	 * entry.
	 */
	public QBColumnValue addColumn( QBColumnValue f ) {
		this.columns.add(f);
		return f;
	}
	
	/**
	 * Adds a JOKER entry with a null value, a column whose value is not held here. The Xml and
	 * Json variants below differ only in the tag they set.
	 */
	public QBColumnValue addColumn( String fieldName ) {
		QBColumnValue f = new QBColumnValue(fieldName,QBColumnValue.Type.JOKER);
		return addColumn( f );
	}
	
	public QBColumnValue addColumnXml( String fieldName ) {
		QBColumnValue f = new QBColumnValue(fieldName,QBColumnValue.Type.JOKERXML);
		return addColumn( f );
	}
	
	public QBColumnValue addColumnJson( String fieldName ) {
		QBColumnValue f = new QBColumnValue(fieldName,QBColumnValue.Type.JOKERJSON);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, String v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, int v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, double v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, BigDecimal v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, boolean v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, java.sql.Date v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, java.sql.Time v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	public QBColumnValue addColumn( String fieldName, java.sql.Timestamp v ) {
		QBColumnValue f = new QBColumnValue(fieldName,v);
		return addColumn( f );
	}
	
	/**
	 * Stays null unless setSelectValues was called; it is stored independently of the column list.
	 */
	public SQLSelect getSelectValues() {
		return selectValues;
	}
	
    public void setSelectValues(SQLSelect s) {
    	this.selectValues = s;
    }
}
