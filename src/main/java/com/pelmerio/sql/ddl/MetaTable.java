/*
 * Describes one table: an optional schema and a name, ordered lists of columns, foreign keys,
 * indexes, full-text indexes, triggers and table-level SQL statements, and at most one primary
 * key. Each list grows through its add method, and its getter returns the list itself, so changes
 * made by callers go straight into the table. Name lookups scan a list and return the first
 * case-insensitive match, or null. dump writes the full name and, when details is set, every
 * section in a fixed order, handing each member to its own dump.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table description.
 * 
 */
public class MetaTable extends MetaObject {
	
	private String			schema;
	private String 			name;
	private ArrayList<MetaColumn>		columns = new ArrayList<MetaColumn>();
	private MetaPrimaryKey primaryKey;
	private ArrayList<MetaForeignKey> 	foreignKeys = new ArrayList<MetaForeignKey>();
	private ArrayList<MetaIndex>		indexes = new ArrayList<MetaIndex>();
	private ArrayList<MetaFullTextIndex>	ftIndexes = new ArrayList<MetaFullTextIndex>();
	private ArrayList<MetaTrigger>			triggers = new ArrayList<MetaTrigger>();
	private ArrayList<MetaSqlStatement> sqlStatements = new ArrayList<MetaSqlStatement>();
	
	
	public MetaTable(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}
	
	/**
	 * Compares the schema and the name; the catalog is not used.
	 */
	public boolean nameEquals(String catalog, String schema, String name) {
		if(StringUtil.equals(schema, getSchema())
		&& StringUtil.equals(name, getName()) ) {
			return true;
		}
		return false;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}
	
	public String getFullName() {
		// When StringUtil.isNotEmpty accepts the schema, it is joined to the name with a dot:
		// schema "sales" and name "orders" give "sales.orders". Otherwise only the name is
		// returned.
		if(StringUtil.isNotEmpty(schema)) {
			return schema + '.' + name;
		}
		return name;
	}
	
	public List<MetaColumn> getColumns() {
		return columns;
	}
	
	public MetaColumn getColumnByName(String name) {
		for(int i=0; i<columns.size(); i++) {
			MetaColumn col = columns.get(i);
			// The match uses String.equalsIgnoreCase, so "ID" finds a column named "id". When
			// names repeat, the column added first is returned.
			if(col.getName().equalsIgnoreCase(name)) {
				return col;
			}
		}
		return null;
	}
	
	public void addColumn(MetaColumn col) {
		columns.add(col);
	}
	
	public MetaPrimaryKey getPrimaryKey() {
		return primaryKey;
	}
	
	/**
	 * Replaces any earlier key. Passing null leaves the table without one, which dump reports as
	 * not defined.
	 */
	public void setPrimaryKey(MetaPrimaryKey primaryKey) {
		this.primaryKey = primaryKey;
	}
	
	public List<MetaForeignKey> getForeignKeys() {
		return foreignKeys;
	}
	
	public void addForeignKey(MetaForeignKey key) {
		foreignKeys.add(key);
	}
	
	public List<MetaIndex> getIndexes() {
		return indexes;
	}
	/**
	 * Uses the same first-match, case-insensitive rule as the column lookup, as do
	 * getFullTextIndexByName and getTriggerByName.
	 */
	public MetaIndex getIndexByName(String name) {
		for(int i=0; i<indexes.size(); i++) {
			MetaIndex ndx = indexes.get(i);
			if(ndx.getName().equalsIgnoreCase(name)) {
				return ndx;
			}
		}
		return null;
	}
	
	public void addIndex(MetaIndex idx) {
		indexes.add(idx);
	}
	
	public List<MetaFullTextIndex> getFullTextIndexes() {
		return ftIndexes;
	}

	public MetaFullTextIndex getFullTextIndexByName(String name) {
		for(int i=0; i<ftIndexes.size(); i++) {
			MetaFullTextIndex ndx = ftIndexes.get(i);
			if(ndx.getName().equalsIgnoreCase(name)) {
				return ndx;
			}
		}
		return null;
	}
	
	public void addFullTextIndex(MetaFullTextIndex idx) {
		ftIndexes.add(idx);
	}
	
	public List<MetaTrigger> getTriggers() {
		return triggers;
	}
	
	public void addTrigger(MetaTrigger trigger) {
		triggers.add(trigger);
	}
	
	public MetaTrigger getTriggerByName(String name) {
		for(int i=0; i<triggers.size(); i++) {
			MetaTrigger tg = triggers.get(i);
			if(tg.getName().equalsIgnoreCase(name)) {
				return tg;
			}
		}
		return null;
	}

	public List<MetaSqlStatement> getSqlStatements() {
		return sqlStatements;
	}
	
	public void addSqlStatement(MetaSqlStatement sqlStatement) {
		this.sqlStatements.add(sqlStatement);
	}
	
	/**
	 * In the detail branch every incIndent is paired with a decIndent, including the outer pair
	 * around all sections, so the writer's indent ends where it started. Keep the pairs balanced
	 * when adding a section. Without details only the name line is written.
	 */
	public void dump(TextOutputStream w, boolean details) throws IOException {
		w.trace("Name={0}", getFullName());
		if(details) {
			w.incIndent();
			w.trace(">>>>> COLUMNS");
			w.incIndent();
			for(int i=0; i<getColumns().size(); i++) {
				// Columns show their zero-based position and their name before their own dump. The
				// other sections show only the position.
				w.trace("#{0} [{1}]", i,getColumns().get(i).getName());
				w.incIndent();
				getColumns().get(i).dump(w,details);
				w.decIndent();	
			}
			w.decIndent();	
			w.trace(">>>>> PRIMARY KEY");
			w.incIndent();
			if(getPrimaryKey()!=null) {
				getPrimaryKey().dump(w,details);
			} else {
				w.trace("    <not defined>");	
			}
			w.decIndent();	
			w.trace(">>>>> FOREIGN KEYS");
			w.incIndent();
			for(int i=0; i<getForeignKeys().size(); i++) {
				w.trace("#{0}", i);
				w.incIndent();
				getForeignKeys().get(i).dump(w,details);
				w.decIndent();	
			}
			w.decIndent();	
			w.trace(">>>>> INDEXES");
			w.incIndent();
			for(int i=0; i<getIndexes().size(); i++) {
				w.trace("#{0}", i);
				w.incIndent();
				getIndexes().get(i).dump(w,details);
				w.decIndent();	
			}
			w.decIndent();	
			w.trace(">>>>> FULLTEXT INDEXES");
			w.incIndent();
			for(int i=0; i<getFullTextIndexes().size(); i++) {
				w.trace("#{0}", i);
				w.incIndent();
				getFullTextIndexes().get(i).dump(w,details);
				w.decIndent();	
			}
			w.decIndent();	
			w.trace(">>>>> TRIGGERS");
			w.incIndent();
			for(int i=0; i<getTriggers().size(); i++) {
				w.trace("#{0}", i);
				w.incIndent();
				getTriggers().get(i).dump(w,details);
				w.decIndent();	
			}
			w.decIndent();	
			w.trace(">>>>> SQL STATEMENTS");
			w.incIndent();
			for(int i=0; i<getSqlStatements().size(); i++) {
				w.trace("#{0}", i);
				w.incIndent();
				getSqlStatements().get(i).dump(w,details);
				w.decIndent();	
			}
			w.decIndent();
			w.decIndent();
		}
	}
}
