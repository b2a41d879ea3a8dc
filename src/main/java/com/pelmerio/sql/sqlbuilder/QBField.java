/*
 * Single-column QBFields; getFieldName returns slot 0, which is always set because nFields is 1.
 */
package com.pelmerio.sql.sqlbuilder;

public class QBField extends QBFields {
	public QBField(QBTable table, String field) {
		super(table,field);
	}
	public String getFieldName() {
		return this.getField0();
	}
}
