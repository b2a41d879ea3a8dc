package com.pelmerio.sql.sqlbuilder;

import com.pelmerio.commons.util.StringUtil;

/**
 * Abstract classe representing an SQL Query
 */
public abstract class AbstractQuery {

	public static Character PARAM = '?'; 
	
	/**
	 * To define XML columns in the select clause of the query.
	 */
	public static class XMLColumn {
		private String name;
		private String xpath;
		public XMLColumn(String name, String xpath) {
			this.name = name;
			this.xpath = xpath;
		}
		public String getName() {
			return name;
		}
		public String getXpath() {
			return xpath;
		}
	}
	private java.util.ArrayList<XMLColumn> xmlColumns;
	
	/**
	 * Prefixes the table with its schema and a dot when a schema is given. A null or empty schema
	 * returns the bare name. For example, ("app","docs") gives "app.docs".
	 */
	public static String tableName(String schema, String tableName) {
		if( StringUtil.isNotEmpty(schema)) {
			return schema+"."+tableName;
		}
		return tableName;
	}
	
}
