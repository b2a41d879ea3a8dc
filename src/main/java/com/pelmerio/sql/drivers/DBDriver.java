package com.pelmerio.sql.drivers;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonJavaFactory;
import com.pelmerio.commons.json.JsonUtil;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.commons.util.Version;
import com.pelmerio.commons.util.io.NullInputStream;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaDatabase;
import com.pelmerio.sql.ddl.MetaTable;
import com.pelmerio.sql.ddl.MetaType;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Non portable features exposed and implemented by derived drivers.
 */
public abstract class DBDriver {
	
	/**
	 * Supported databases.
	 */
	public enum DbType {
		DB2,
		DERBY,
		FIREBIRD,
		MYSQL,
		MARIADB,
		POSTGRESQL,
		SQLITE,
		ORACLE,
		SQLSERVER,
		H2
	}

	/**
	 * Support for limiting results.
	 */
	public enum SelectLimitSupport {
		/**
		 * No limit support
		 */
		NONE,
		/**
		 * "limit N"
		 */
		LIMITONLY,
		/**
		 * "{limit N}"
		 */
		LIMITONLY_STATIC,
		/**
		 * "LIMIT offset, limit"
		 */
		OFFSETLIMIT;
	}
	
	/**
	 * XML storage access type.
	 */
	public static enum XMLAccess {
		/**
		 * Use getBytes/setBytes methods
		 */
		BINARY,
		/**
		 * Use getChars/setChars methods
		 */
		CHARACTER,
		/**
		 * Use getBlob/setBlob methods
		 */
		BLOB,
		/**
		 * Use getClob/setClob methods
		 */
		CLOB,
		/**
		 * Use getString/setString methods
		 */
		STRING,
		/**
		 * Convert the XML document into native SQLXML
		 */
		SQLXML;
	}
	
	private String driverClass;
	private Version version;
	
	/**
	 * A "class" key in the properties wins over the driver class passed in by the subclass. A null
	 * version becomes Version.EMPTY, so getVersion() never returns null.
	 */
	protected DBDriver(String driverClass, Version version, Map<String,Object> properties) {
		this.driverClass = getString(properties, "class", driverClass);
		this.version = (version!=null)?version:Version.EMPTY;
	}
	
	public abstract DbType getDatabaseType();

	/**
	 * Returns the default only when the map is null or lacks the key. A key that is present is
	 * always converted, even if its value is null.
	 */
	protected String getString(Map<String,Object> properties, String propName, String def) {
		if(properties!=null && properties.containsKey(propName)) {
			return JsonUtil.asString(properties.get(propName));
		}
		return def;
	}
	/**
	 * Same lookup rule as getString. A present key is converted with JsonUtil.asBoolean, and its
	 * absence keeps the default.
	 */
	protected boolean getBoolean(Map<String,Object> properties, String propName, boolean def) {
		if(properties!=null && properties.containsKey(propName)) {
			return JsonUtil.asBoolean(properties.get(propName));
		}
		return def;
	}
	
	public abstract SQLBuilder getSQLBuilder();
	
	public DDLGenerator getDDLGenerator(DDLOptions options) {
		return new DDLGenerator(this,options);
	}
	
	public String getDriverClass() {
		return driverClass;
	}
	
	public Version getVersion() {
		return this.version;
	}
	
	/**
	 * Check if the current database is a free database.
	 * <br>This is useful to detect any specific constraint, for example if the underlying database is a DB2 
	 * database but it is on the free tier.
	 * The default implementation returns <code>true</code>
	 * @param c current connection
	 * @return <code>true</code> if the driver is a free database.
	 */
	public boolean isFreeDatabase(Connection c) {
		return true;
	}
	
	/**
	 * Indicates if Auto increment columns are supported
	 * @return default implementation returns true.
	 */
	public boolean supportsAutoInc() {
		return true;
	}
	
	/**
	 * Indicates if a full text index is available.
	 * @return default implementation returns false.
	 */
	public boolean supportsFullTextSearch() {
		return false;
	}

	/** 
	 * Indicates if a full text index supports ranking and sorting.
	 * @return default implementation returns false
	 */
	public boolean supportsFullTextSearchRanking() {
		return false;
	}
	
	/**
	 * Indicates if we support LIMIT in SELECT statements.
	 * @return default implementation returns none.
	 */
	public SelectLimitSupport getSelectLimitSupport() {
	    return SelectLimitSupport.NONE;
	}
	
	/**
	 * Indicates if DB supports Common Table Expressions
	 */
	public boolean supportsCTE() {
		// Plain CTE support follows recursive support unless overridden. A driver that supports
		// only non-recursive CTEs must override this method as well.
		return supportsRecursiveCTE();
	}
	
	/**
	 * Indicates if recursive CTEs are supported. default implementation returns false.
	 */
	public boolean supportsRecursiveCTE() {
		return false;
	}

	/**
	 * Indicates if the connection must be setup with cursors staying open after the commit
	 */
	public boolean supportsHoldCursorsOverCommit() {
		return false;
	}

	/**
	 * Indicates if we assume empty strings to be null
	 */
	public boolean emptyStringAsNull() {
		return false;
	}

	/**
	 * False means that the column can be nullable and null
	 */
	public boolean nonNullInstanceId() {
		return false;
	}

	/**
	 * Generate a columns type.
	 * @param metaType meta data type
	 * @return SQL type details
	 * @throws SQLException
	 */
	public abstract String getType(MetaType metaType) throws SQLException;
	
	/**
	 * Write the pre table create ddl statements.
	 * @param ddl list to append the DDL statements
	 * @param db meta data database
	 * @param tb meta data table
	 * @throws SQLException
	 */
	public void preTable(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {}
	
	/**
	 * Write the post table create ddl statements.
	 * @param ddl list to append the DDL statements
	 * @param db meta data database
	 * @param tb meta data table
	 * @throws SQLException
	 */
	public void postTable(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {}

	/**
	 * Get the like single character wildcard
	 */
	public char getLikeSingleChar() {
		return '_';
	}
	
	/**
	 * Get the like multiple character wildcard
	 */
	public char getLikeMultipleChar() {
		return '%';
	}
	
	/**
	 * Concatenate expressions.
	 */
	public String sqlConcat(String... values) {
		// Joins the expressions with the driver's operator, so "a","b","c" gives "a||b||c" by
		// default. One value gives that value unchanged, and no values give an empty string.
		StringBuilder b = new StringBuilder();
		
		for (int i = 0; i < values.length; i++) {
			if(i>0) {
				// The operator is looked up through the overridable method, so a subclass's
				// operator is used here too.
				b.append(getConcatenationOperator());
			}
			b.append(values[i]);
		}
		
		return b.toString();
	}

	/**
	 * Retrieve the concatenation operator.
	 */
	public String getConcatenationOperator() {
		return "||";
	}
	
	/**
	 * Indicates if we support native BooleanType using BOOLEAN.
	 * The default implementation returns false.
	 */
	public boolean supportsNativeBoolean() {
		return false;
	}

	/**
	 * Retrieve the kind a XML access used.
	 * By default, the value is BINARY.
	 *
	 * @see XMLAccess
	 */
	public XMLAccess getXMLAccess() {
		return XMLAccess.BINARY; 
	}
	
	/**
	 * Indicates if we support a native XML type.
	 * The default implementation returns false.
	 */
	public boolean supportsNativeXML() {
		return false;
	}
	
	/**
	 * Indicates if we support a native JSON type.
	 * The default implementation returns false.
	 */
	public boolean supportsNativeJSON() {
		return false;
	}
	/**
	 * Follows supportsNativeJSON unless a driver overrides it separately.
	 */
	public boolean supportsNativeJSONQuery() {
		return supportsNativeJSON();
	}
	

	
	/**
	 * Indicates if we support JSON object different than {...} ?
	 * The default implementation returns true
	 */
	public boolean supportsNonJSONObjects() {
		return true;
	}
	
	/**
	 * Convert a JSON field into its string representation.
	 * The default implementation returns the field unchanged.
	 */
	public String convertJsonToText(String field) {
		return field;
	}
	
	/**
	 * Convert a text field into its JSON representation when possible.
	 * The default implementation returns the field unchanged.
	 */
	public String convertTextToJson(String field) {
		return field;
	}
	
	/**
	 * Extract a JSON value from a SQL field.
	 * This function is used on JSON columns.
	 * 
	 * This methods returns the SQL string needed to access the JSON field. 
	 * The default implementation throws an exception.
	 *
	 */
	public String extractJsonValue(String field, JsonPath jsonPath, int type) throws JsonException {
		// The message names the database type, taken from the concrete driver.
		throw new JsonException(null, "JSON data access is not supported for this database, {0}",getDatabaseType());
	}
	
	/**
	 * Read the value representation for proper Json consumption.
	 * By default, the field uses the generic Json representation.
	 */
	public Object readAsJsonPrimitive(Object value, TimeZone tz) throws JsonException {
		return JsonJavaFactory.instance.javaToJsonPrimitive(value, tz);
	}

	/**
	 * Indicates if we support native NAME/VALUE pairs.
	 * The default implementation returns false.
	 */
	public boolean supportsNativeNameValuePairs() {
		return false;
	}
	
	/**
	 * Allow drivers to set streams specially.
	 * The default implementation behaves like 'PreparedStatement.setBinaryStream'.
	 */
	public void setBinaryStream(PreparedStatement pstmt, int index, InputStream is, long length) throws SQLException {
		// A null stream is written as a zero-length stream rather than SQL NULL. Callers that need
		// a real NULL must not rely on this path.
		if(is==null) {
			pstmt.setBinaryStream(index, new NullInputStream(), 0);
		} else {
			pstmt.setBinaryStream(index, is, length);
		}
	}

	/**
	 * Allow drivers to set Json specially.
	 * The default implementation behaves like 'PreparedStatement.setString'.
	 */
	public void setJsonAsString(PreparedStatement pstmt, int index, String json) throws SQLException {
		if(json==null) {
			// A null string is bound as SQL NULL typed VARCHAR, unlike setBinaryStream, which
			// binds an empty stream for null.
			pstmt.setNull(index, Types.VARCHAR);
		} else {
			pstmt.setString(index, json);
		}
	}

}
