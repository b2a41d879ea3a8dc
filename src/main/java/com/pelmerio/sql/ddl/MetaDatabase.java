/*
 * Holds an in-memory description of a database as three ordered lists: tables, table data and raw
 * SQL statements. Each list grows through its add method and is read through a getter that returns
 * the list itself. Tables can be looked up by name, and dump writes each table followed by each
 * database-level SQL statement as an indented trace.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Database description.
 * 
 */
public class MetaDatabase extends MetaObject {
	
	private ArrayList<MetaTable>	tables = new ArrayList<MetaTable>();
	private ArrayList<MetaTableData>	data = new ArrayList<MetaTableData>();
	private ArrayList<MetaSqlStatement>	sqlStatements = new ArrayList<MetaSqlStatement>();
	
	//
	// Tables
	//
	
	public ArrayList<MetaTable> getTables() {
		return tables;
	}
	public ArrayList<MetaTableData> getData() {
		return data;
	}
	
	/**
	 * Scans the tables in order and returns the first one whose name matches through
	 * StringUtil.equalsIgnoreCase, so when names repeat the earliest added table wins. Returns
	 * null when no table matches.
	 */
	public MetaTable findMetaTable(String name) {
		int count = tables.size();
		for(int i=0; i<count; i++) {
			MetaTable tb = tables.get(i);
			if(StringUtil.equalsIgnoreCase(tb.getName(),name)) {
				return tb;
			}
		}
		return null;
	}
	
	public void addTable(MetaTable table) {
		tables.add(table);
	}
	
	public void addData(MetaTableData data) {
		this.data.add(data);
	}
	
	//
	// Raw SQL statements
	//
	
	public List<MetaSqlStatement> getSqlStatements() {
		return sqlStatements;
	}
	
	public void addSqlStatement(MetaSqlStatement sqlStatement) {
		this.sqlStatements.add(sqlStatement);
	}
	
	/**
	 * Table data is not written. SQL statements are numbered from 0 in list order.
	 */
	public void dump(TextOutputStream w, boolean details) throws IOException {
		for(Iterator<MetaTable> it = tables.iterator(); it.hasNext();) {
			MetaTable t = it.next();
			w.trace(">>>>> TABLE: {0}", t.getFullName());
			w.incIndent();
			t.dump(w, details);
			w.decIndent();
		}
		for(int i=0; i<getSqlStatements().size(); i++) {
			w.trace(">>>>> SQL STATEMENT");
			w.incIndent();
			w.trace("#{0}", i);
			getSqlStatements().get(i).dump(w,details);
			w.decIndent();
		}
	}
}
