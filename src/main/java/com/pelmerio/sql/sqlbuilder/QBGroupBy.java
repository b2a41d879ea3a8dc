/*
 * Wraps the single field that a GROUP BY entry names; the table-and-name constructor builds that
 * QBField itself.
 */
package com.pelmerio.sql.sqlbuilder;

public class QBGroupBy {
	private QBField field;
	public QBGroupBy(QBField field) {
		this.field = field;
	}
	public QBGroupBy(QBTable table, String field) {
		this.field = new QBField(table, field);
	}
	public QBField getField() {
		return this.field;
	}
}
