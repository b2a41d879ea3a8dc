/*
 * Holds the ordered primary key columns, which a foreign key of another table is matched against
 * by count, and traces them in dump.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Primary key description.
 * 
 */
public class MetaPrimaryKey extends MetaObject {
	
	private List<String>	columns;
	
	public MetaPrimaryKey(String... columns) {
		this.columns = Arrays.asList(columns);
	}

	public List<String> getColumns() {
		return columns;
	}
	
	public void dump(TextOutputStream w, boolean details) throws IOException {
		w.trace("Columns={0}", getColumns());
	}
}
