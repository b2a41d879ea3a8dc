/*
 * Describes one ORDER BY key: the field, its sort direction and where nulls are placed. The
 * shorter constructors default to ASCENDING and NullHandling.NONE.
 */
package com.pelmerio.sql.sqlbuilder;

public class QBOrder {
	public enum Direction {
		ASCENDING, DESCENDING
	}
	public enum NullHandling {
		/**
		 * NONE is the value both shorter constructors set, and it requests no explicit placement
		 * of nulls.
		 */
		NONE, FIRST, LAST
	}
	private QBField field;
	private Direction direction;
	private NullHandling nullHandling;
	public QBOrder(QBField field, Direction direction, NullHandling nullHandling) {
		this.field = field;
		this.direction = direction;
		this.nullHandling = nullHandling;
	}
	public QBOrder(QBField field, Direction direction) {
		this.field = field;
		this.direction = direction;
		this.nullHandling = NullHandling.NONE;
	}
	public QBOrder(QBField field) {
		this.field = field;
		this.direction = Direction.ASCENDING;
		this.nullHandling = NullHandling.NONE;
	}
	public QBField getField() {
		return field;
	}
	public Direction getDirection() {
		return direction;
	}
	public NullHandling getNullHandling() {
		return nullHandling;
	}
}
