/*
 * Represents an aggregate call as a function tag plus its argument list. Count is the shortcut for
 * COUNT of a single expression.
 */
package com.pelmerio.sql.sqlbuilder;

/**
 * Simple tool class to represent Aggregate functions
 */
public class QBFunction {

	public enum Function {
		COUNT
	}
	private Function fct;
	private Object[] args;
	public QBFunction(Function fct, Object ... args) {
		this.fct = fct;
		this.args = args;
	}
	public Function getFunction() {
		return fct;
	}
	public int getArgCount() {
		return (args!=null) ? args.length : 0;
	}
	/**
	 * No bounds check is made; an index outside 0 to getArgCount()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getArg(int i) {
		return args[i];
	}

	public static class Count extends QBFunction {
		public Count(Object expr) {
			super(Function.COUNT,expr);
		}
	}

}
