package com.pelmerio.sql.sqlbuilder;

/**
 * A named parameter, written ":name"; the name "?" is written as a positional parameter.
 */
public class QBNamedParam {
	private String value;
	public QBNamedParam(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
}
