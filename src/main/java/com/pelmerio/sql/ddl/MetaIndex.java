/*
 * Describes an index by name, uniqueness and ordered columns, which the DDL generator writes in
 * that order, as NAME, PID gives (NAME, PID); dump traces the three values.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Index description.
 * 
 */
public class MetaIndex extends MetaObject {
	
	private String	name;
	private boolean	unique;
	private List<String>	columns;
	
	/**
	 * A name starting with $ is completed with the table name by the DDL generator.
	 */
	public MetaIndex(String name, boolean unique, String... columns) {
		this.name = name;
		this.unique = unique;
		// A fixed-size list backed by the varargs array, so the column set can't grow later.
		this.columns = Arrays.asList(columns);
	}

	public String getName() {
		return name;
	}

	public boolean isUnique() {
		return unique;
	}

	public List<String> getColumns() {
		return columns;
	}
	
	public void dump(TextOutputStream w, boolean details) throws IOException {
		w.trace("Name={0}", getName());
		w.trace("Unique={0}", isUnique());
		w.trace("Columns={0}", getColumns());
	}
}
