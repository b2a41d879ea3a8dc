/*
 * Names a full-text index on one column and traces both values in dump; a leading $ in the name
 * becomes the table name, as $FT gives PARENT_FT.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;

/**
 * Full text index description, on one column.
 * 
 */
public class MetaFullTextIndex extends MetaObject {
	
	private String	name;
	private String	column;
	
	public MetaFullTextIndex(String name, String column) {
		this.name = name;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public String getColumn() {
		return column;
	}
	
	public void dump(TextOutputStream w, boolean details) throws IOException {
		w.trace("Name={0}", getName());
		w.trace("Column={0}", getColumn());
	}
}
