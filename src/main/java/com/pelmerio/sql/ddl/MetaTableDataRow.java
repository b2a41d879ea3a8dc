package com.pelmerio.sql.ddl;

/**
 * One row of data values.
 * 
 */
public class MetaTableDataRow {
	
	private Object[]	values;
	
	public MetaTableDataRow(Object... values) {
		this.values = values;
	}

	public Object[] getValues() {
		return values;
	}
}
