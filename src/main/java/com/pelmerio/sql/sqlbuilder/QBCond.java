/*
 * Models a query condition as a tree of node objects. And and Or hold ordered child lists that can
 * keep growing through addCond. Exists and NotExists wrap a subquery, Raw carries literal
 * condition text, and each Test subclass fixes one comparison operator with one or two operands.
 * The operands are plain Objects, so a field, a literal or a subquery can stand on either side,
 * and whatever walks the tree must inspect each operand's runtime type to render it.
 */
package com.pelmerio.sql.sqlbuilder;

import java.util.ArrayList;

/**
 * Condition for query builders
 */
public abstract class QBCond {
	
	public static class Raw extends QBCond {
		private String rawCond;
		public Raw(String c) {
			this.rawCond = c;
		}
		public String getRawCond() {
			return rawCond;
		}
	}
	
	public static abstract class CondList extends QBCond {
		private ArrayList<QBCond> cond = new ArrayList<QBCond>();
		public CondList() {
			super();
		}
		/**
		 * A null or empty varargs array leaves the list empty; a null element inside a non-empty
		 * array is still added as a child.
		 */
		public CondList(QBCond...js) {
			super();
			if( js!=null && js.length>0 ) {
				for( int i=0; i<js.length; i++ ) {
					cond.add(js[i]);
				}
			}
		}
		public int getCondCount() {
			return cond.size();
		}
		/**
		 * Valid indexes run from 0 to getCondCount()-1; outside that range the backing ArrayList
		 * throws IndexOutOfBoundsException.
		 */
		public QBCond getCond(int i) {
			return cond.get(i);
		}
		public void addCond(QBCond c) {
			cond.add(c);
		}
	}

	public static class And extends CondList {
		public And() {
		}
		public And(QBCond...js) {
			super(js);
		}
	}
	public static class Or extends CondList {
		public Or() {
		}
		public Or(QBCond...js) {
			super(js);
		}
	}
	
	public static class Exists extends QBCond {
		private SQLSelect select;
		public Exists(SQLSelect s) {
			this.select = s;
		}
		public SQLSelect getSelect() {
			return select;
		}
	}
	public static class NotExists extends QBCond {
		private SQLSelect select;
		public NotExists(SQLSelect s) {
			this.select = s;
		}
		public SQLSelect getSelect() {
			return select;
		}
	}

	/**
	 * Holds the searched field and the search operand, with the operand kept as an untyped Object.
	 */
	public static class FtSearch extends QBCond {
		private QBField field;
		private Object op;
		public FtSearch(QBField f, Object op1) {
			this.field = f;
			this.op = op1;
		}
		public QBField getField() {
			return field;
		}
		public Object getOp() {
			return op;
		}
	}

	public static abstract class Test extends QBCond {

		public enum Operator {
			EQ, NE, GT, GE, LT, LE, LIKE, ISNULL, ISNOTNULL, IN, NOTIN
		}
		private Object op1;
		private Operator op;
		private Object op2;
		
		protected Test(Object op1, Operator op, Object op2) {
			this.op1 = op1;
			this.op = op;
			this.op2 = op2;
		}
		/**
		 * Used by the unary tests IsNull and IsNotNull, so op2 stays null and getOp2 returns null
		 * for them.
		 */
		protected Test(Object op1, Operator op) {
			this.op1 = op1;
			this.op = op;
		}

		public Object getOp1() {
			return op1;
		}
		public Operator getOp() {
			return op;
		}
		public Object getOp2() {
			return op2;
		}
	}

	public static class Eq extends Test {
		public Eq(Object op1, Object op2) {
			super(op1,Operator.EQ,op2);
		}
	}
	public static class Ne extends Test {
		public Ne(Object op1, Object op2) {
			super(op1,Operator.NE,op2);
		}
	}
	public static class Le extends Test {
		public Le(Object op1, Object op2) {
			super(op1,Operator.LE,op2);
		}
	}
	public static class Lt extends Test {
		public Lt(Object op1, Object op2) {
			super(op1,Operator.LT,op2);
		}
	}
	public static class Ge extends Test {
		public Ge(Object op1, Object op2) {
			super(op1,Operator.GE,op2);
		}
	}
	public static class Gt extends Test {
		public Gt(Object op1, Object op2) {
			super(op1,Operator.GT,op2);
		}
	}
	public static class Like extends Test {
		public Like(Object op1, Object op2) {
			super(op1,Operator.LIKE,op2);
		}
	}
	public static class IsNull extends Test {
		public IsNull(Object op1) {
			super(op1,Operator.ISNULL);
		}
	}
	public static class IsNotNull extends Test {
		public IsNotNull(Object op1) {
			super(op1,Operator.ISNOTNULL);
		}
	}
	/**
	 * All three overloads store op2 unchanged as an Object. A consumer must check whether it is an
	 * SQLSelect, an array or an Iterable before it can render the value list.
	 */
	public static class In extends Test {
		public In(Object op1, SQLSelect op2) {
			super(op1,Operator.IN,op2);
		}
		public In(Object op1, Object[] op2) {
			super(op1,Operator.IN,op2);
		}
		public In(Object op1, Iterable<?> op2) {
			super(op1,Operator.IN,op2);
		}
	}
	public static class NotIn extends Test {
		public NotIn(Object op1, SQLSelect op2) {
			super(op1,Operator.NOTIN,op2);
		}
		public NotIn(Object op1, Object[] op2) {
			super(op1,Operator.NOTIN,op2);
		}
		public NotIn(Object op1, Iterable<?> op2) {
			super(op1,Operator.NOTIN,op2);
		}
	}

	/**
	 * Protected constructors
	 */
	protected QBCond() {
		super();
	}
	
}
