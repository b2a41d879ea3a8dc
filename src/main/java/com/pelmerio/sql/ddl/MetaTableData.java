package com.pelmerio.sql.ddl;

import java.util.ArrayList;
import java.util.List;

/**
 * Data rows to insert in a table.
 * 
 */
public class MetaTableData {
	
	private String	tableName;
	private String[]	columns;
	private ArrayList<MetaTableDataRow>	rows = new ArrayList<MetaTableDataRow>();
	
	/**
	 * The values of each row are matched to the columns by position.
	 */
	public MetaTableData(String tableName, String... columns) {
		this.tableName = tableName;
		this.columns = columns;
	}

	public String getTableName() {
		return tableName;
	}

	public String[] getColumns() {
		return columns;
	}

	public List<MetaTableDataRow> getRows() {
		return rows;
	}
	
	public void addRow(MetaTableDataRow row) {
		rows.add(row);
	}
}
