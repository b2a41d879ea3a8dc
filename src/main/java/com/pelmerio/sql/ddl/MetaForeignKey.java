/*
 * Describes a foreign key: the name of the referenced table, the referencing columns, and whether
 * deletes and updates cascade; dump writes each of these as a trace line. The DDL generator
 * resolves the name against the database and pairs the columns with that table's primary key,
 * failing when either is missing or the counts differ.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Foreign key description.
 * 
 */
public class MetaForeignKey extends MetaObject {
	
	private String	primaryTable;
	private List<String>	columns;
	private boolean	cascadingDelete;
	private boolean	cascadingUpdate;
	
	/**
	 * The primary table is the name of the referenced table, as MetaDatabase.findMetaTable looks
	 * it up.
	 */
	public MetaForeignKey(String primaryTable, boolean cascadingDelete, boolean cascadingUpdate, String... columns) {
		this.primaryTable = primaryTable;
		this.cascadingDelete = cascadingDelete;
		this.cascadingUpdate = cascadingUpdate;
		// A fixed-size view of the varargs array, so adding or removing columns through getColumns
		// throws.
		this.columns = Arrays.asList(columns);
	}

	public String getPrimaryTable() {
		return primaryTable;
	}

	public List<String> getColumns() {
		return columns;
	}

	public boolean isCascadingDelete() {
		return cascadingDelete;
	}

	public boolean isCascadingUpdate() {
		return cascadingUpdate;
	}
	
	public void dump(TextOutputStream w, boolean details) throws IOException {
		w.trace("PrimaryTable={0}", getPrimaryTable());
		w.trace("Columns={0}", getColumns());
		w.trace("CascadingDelete={0}", isCascadingDelete());
		w.trace("CascadingUpdate={0}", isCascadingUpdate());
	}
}
