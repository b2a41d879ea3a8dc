package com.pelmerio.sql.drivers.mysql;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.Version;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaType;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * MySQL driver.
 */
public class MySqlDriver extends DBDriver {
	public static final String DB_MYSQL_DRIVER = "com.mysql.jdbc.Driver"; //$NON-NLS-1$
	
    // JDBC constants
    public static Version VERSION57 = new Version(5,7);
	public static Version VERSION8 = new Version(8,0);

    public static Version CURRENT_VERSION = VERSION57;
    
	// Is XML supported
	public static final boolean NATIVE_XML = false;
	// Is JSON supported
	public static final boolean NATIVE_JSON = true;
	
	/**
	 * Defaults to true, and only the "fullTextSearch" property can turn it off.
	 */
	private boolean fullTextSearch = true;
	
	// *******************************************************************************
	// * Internal implementation
	// *******************************************************************************
	public MySqlDriver(Version version) {
		this(version,null);
	}

	/**
	 * Build a MySQL driver.
	 * @param properties custom extra driver properties.
	 * Standard properties are:
	 * <ul>
	 * <li>fullTextSearch (boolean): use full text search</li>
	 * </ul>
	 */
	public MySqlDriver(Version version,Map<String ,Object> properties) {
		this(DB_MYSQL_DRIVER,version,properties);
	}
	
	/**
	 * Protected so that a subclass can pass its own JDBC driver class name and keep the MySQL
	 * dialect.
	 */
	protected MySqlDriver(String driver, Version version, Map<String, Object> properties) {
		super(driver,version,properties);
		
		// Handle driver properties
		if(properties!=null) {
			// Properties are read only when a map is given, and a missing key keeps the current
			// default.
			fullTextSearch = getBoolean(properties, "fullTextSearch", fullTextSearch); //$NON-NLS-1$
		}
	}
	
	// *******************************************************************************
	// * API
	// *******************************************************************************
	/**
	 * Get the vendor driver type.
	 */
	@Override
	public DbType getDatabaseType() {
		return DbType.MYSQL;
	}
	
	/**
	 * Return a SQL builder.
	 */
	@Override
	public SQLBuilder getSQLBuilder() {
		return new MySqlBuilder(this);
	}

	/**
	 * Return a DDL generator.
	 */
	@Override
	public DDLGenerator getDDLGenerator(DDLOptions options) {
		return new MySqlDDLGenerator(this,options);
	}
	
	/**
	 * Is XML supported in the database.
	 */
	@Override
	public boolean supportsNativeXML() {
		return NATIVE_XML; 
	}
	
	/**
	 * How is XML accessed through JDBC?
	 */
    @Override
    public XMLAccess getXMLAccess() {
    	return XMLAccess.BINARY;
	}

    /**
     * Is JSON supported in the database.
     */
	@Override
	public boolean supportsNativeJSON() {
		return NATIVE_JSON;
	}
	@Override
	public boolean supportsNativeJSONQuery() {
		return true;
	}
	
	@Override
	public boolean supportsFullTextSearch() {
		return fullTextSearch;
	}
	@Override
	public boolean supportsFullTextSearchRanking() {
		return true;
	}
	
	@Override
	public SelectLimitSupport getSelectLimitSupport() {
		return DBDriver.SelectLimitSupport.OFFSETLIMIT;
	}
	
	@Override
	public boolean supportsCTE() {
		// CTEs are reported only for servers at 8.0 or later, so a VERSION57 driver answers false.
		return getVersion().isAtLeast(8, 0);
	}
	@Override
	public boolean supportsRecursiveCTE() {
		return false;
	}
	
	@Override
	public String sqlConcat(String... values) {
		StringBuilder b = new StringBuilder();
		b.append("CONCAT("); //$NON-NLS-1$
		// Values are joined verbatim, so each one must already be a SQL expression. For example,
		// ("a","'x'") gives CONCAT(a,'x'), and no values give CONCAT().
		for(int i=0; i<values.length; i++) {
			if(i>0) {
				b.append(',');
			}
			b.append(values[i]);
		}
		b.append(")"); //$NON-NLS-1$
		return b.toString();
	}
	
	@Override
	public String getType(MetaType dt) throws SQLException {
		switch(dt.getType()) {
		case AUTOINC:	return "INTEGER NOT NULL AUTO_INCREMENT"; //$NON-NLS-1$
		case AUTOINCREF: return "INTEGER"; //$NON-NLS-1$
		// Booleans are stored as SMALLINT rather than a native boolean type.
		case BOOLEAN:	return "SMALLINT"; //$NON-NLS-1$
		case SHORT:		return "SMALLINT"; //$NON-NLS-1$
		case INTEGER:	return "INTEGER"; //$NON-NLS-1$
		case LONG:		return "BIGINT"; //$NON-NLS-1$
		case DOUBLE:	return "DOUBLE"; //$NON-NLS-1$
		case CURRENCY:	return "DECIMAL(19,6)"; //$NON-NLS-1$
		case DECIMAL: {
			MetaType.TypeDecimal t = (MetaType.TypeDecimal)dt;
			return new StringBuilder("DECIMAL(")//$NON-NLS-1$
				.append(t.getPrecRadix())
				.append(",") //$NON-NLS-1$
				.append(t.getDecDigits())
				.append(")") //$NON-NLS-1$
				.toString();
		}
	    case STRING: {
			MetaType.TypeString t = (MetaType.TypeString)dt;
			
			// Deal first with specific size for the MySQL driver
			int mysqlSize = t.getSize(DbType.MYSQL.toString());
			// A positive MySQL-specific size always overrides the generic size.
			if(mysqlSize>0) {
				return Format.format("VARCHAR({0})", mysqlSize); //$NON-NLS-1$
			}
			
			// Generic size
			int size = t.getSize();
			// Any negative size means unbounded text and maps to LONGTEXT. Zero falls through to
			// VARCHAR(0).
			if(size<0) {
				return "LONGTEXT"; //$NON-NLS-1$
			} else {
				return Format.format("VARCHAR({0})", size); //$NON-NLS-1$
			}
		}
		case DATE:		return "DATE"; //$NON-NLS-1$
		case TIME:		return "TIME"; //$NON-NLS-1$
		case TIMESTAMP:	return "DATETIME"; //$NON-NLS-1$
		case BLOB:		return "LONGBLOB"; //$NON-NLS-1$
		case CLOB:		return "LONGTEXT"; //$NON-NLS-1$
		case XML:		return "LONGBLOB"; //$NON-NLS-1$
		case JSON:		
			// NATIVE_JSON is constant true, so the LONGTEXT branch runs only when a subclass
			// overrides supportsNativeJSON.
			if(supportsNativeJSON()) {
				return "JSON"; //$NON-NLS-1$
			} else {
				return "LONGTEXT"; //$NON-NLS-1$
			}
		default:
			throw new SQLExceptionEx(null, "Invalid SQL datatype"); //$NON-NLS-1$
		}
	}	

	/**
	 * Extract a scalar value from a JSON column.
	 * @param field the column source (may be a Result table alias)
	 * @param path the JSON path to retrieve
	 * @param type the data type for the returned value. -1 is generic
	 */
	@Override
	public String extractJsonValue(String field, JsonPath path, int type) throws JsonException {
		// The path is put between single quotes as is. If field is doc and the path is $.a, this
		// gives JSON_EXTRACT(doc,'$.a').
		String jsonPath = path.getAbsolutePath();
		String extract = StringUtil.format("JSON_EXTRACT({0},'{1}')",  //$NON-NLS-1$
				field,
				jsonPath
		);
		// Types 1 to 3 cast the extracted value, and a boolean becomes a SIGNED integer. Every
		// other type, including -1 and 0, falls through and is unquoted as a string.
		switch(type) {
			case 1: { // number
				return new StringBuilder("CAST(") //$NON-NLS-1$
					.append(extract)
					.append(" AS DECIMAL(19,6))") //$NON-NLS-1$
					.toString();
			}
			case 2: { // boolean
				return new StringBuilder("CAST(") //$NON-NLS-1$
					.append(extract)
					.append(" AS SIGNED)") //$NON-NLS-1$
					.toString();
			}
			case 3: { // time
				return new StringBuilder("CAST(") //$NON-NLS-1$
					.append(extract)
					.append(" AS DATETIME)") //$NON-NLS-1$
					.toString();
			}
		}
		// Default this is a string
		return new StringBuilder("JSON_UNQUOTE(") //$NON-NLS-1$
			.append(extract)
			.append(")") //$NON-NLS-1$
			.toString();
	}
	
	// ******************************************************************************	
	// Insert/Update specific
	// ******************************************************************************	
    @Override
    public void setJsonAsString(PreparedStatement pstmt, int index, String json) throws SQLException {
    	super.setJsonAsString(pstmt,index,json);		
    }
}
