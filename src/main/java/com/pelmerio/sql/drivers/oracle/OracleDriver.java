package com.pelmerio.sql.drivers.oracle;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.Version;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaType;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TimeZone;

/**
 * Oracle driver.
 */
public class OracleDriver extends DBDriver {
	// Driver properties
	public static final String PROP_FULLTEXTSEARCH		= "fullTextSearch"; //$NON-NLS-1$
	/**
	 * The property keys below are the names read by the constructor that takes a property map.
	 */
	public static final String PROP_JSONASTEXT			= "jsonAsText"; //$NON-NLS-1$
	public static final String PROP_UNICODECHARS		= "unicodeCharacterTypes"; //$NON-NLS-1$
	public static final String PROP_JSONNCLOB			= "selectJsonNclob"; //$NON-NLS-1$
	
    // JDBC driver class
    public static final String DB_ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";  //$NON-NLS-1$

    // JDBC constants
    public static Version CURRENT_VERSION = new Version(12,0);

	// *******************************************************************************
	// * Internal implementation
	// *******************************************************************************	
	// Full text search
	private boolean fullTextSearch = false;
	// JSON stored as text
	private boolean jsonAsText = true;
	// NVARCHAR/NCLOB
	private boolean unicodeCharacterTypes = false;
	// NCLOB vs CLOB
	private boolean selectJsonNclob = false;

	/**
	 * Without properties, all defaults apply: full text off, JSON as text, VARCHAR2/CLOB types and
	 * CLOB selects.
	 */
	public OracleDriver(Version version) {
		this(version,null);
	}
	
	/**
	 * Oracle driver.
	 * <p>Here is the list of driver properties:</p>
	 * <ul>
	 * <li>fullTextSearch (boolean)= true to enable fulltext search</li>
	 * <li>jsonAsText (boolean) = TRUE is JSON is stored as text (true by default)</li>
	 * <li>unicodeCharacterTypes (boolean) = if true then (N)VARCHAR and (N)CLOB are used instead of VARCHAR/CLOB (false by default)</li>
	 * <li>selectJsonNclob (boolean) = if true then NCLOB is used when converit JSON binary to NCLOB otherwise CLOB is alays used (false by default)</li>
	 * </ul>
	 */
	public OracleDriver(Version version,Map<String ,Object> properties) {
		super(DB_ORACLE_DRIVER,version,properties);
		
		// Handle driver properties
		if(properties!=null) {
			// Full text search, this is disabled by default
			fullTextSearch = getBoolean(properties, PROP_FULLTEXTSEARCH, fullTextSearch);
			
			// JSON is stored as text by default
			jsonAsText = getBoolean(properties, PROP_JSONASTEXT, jsonAsText);
			
			// NVARCHAR2/NCLOB instead of VARCHAR2/CLOB
			unicodeCharacterTypes = getBoolean(properties, PROP_UNICODECHARS, unicodeCharacterTypes);
			
			// *** Select JSON as text with NCLOB (UTF8) or CLOB
			selectJsonNclob = getBoolean(properties, PROP_JSONNCLOB, selectJsonNclob);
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
		return DbType.ORACLE;
	}
	
	/**
	 * Return a SQL builder.
	 */
	@Override
	public SQLBuilder getSQLBuilder() {
		return new OracleSQLBuilder(this);
	}

	/**
	 * Return a DDL generator.
	 */
	@Override
	public DDLGenerator getDDLGenerator(DDLOptions options) {
		return new OracleDDLGenerator(this,options);
	}
	
	/**
	 * Is XML supported in the database.
	 */
	@Override
	public boolean supportsNativeXML() {
		return false;
	}
	
	@Override
	public XMLAccess getXMLAccess() {
    	return XMLAccess.SQLXML;
	}
	
    /**
     * Is JSON supported in the database.
     * <p>Returns always true in Oracle</p>
     */
	@Override
	public boolean supportsNativeJSON() {
		return true;
	}
	
	/**
	 * Oracle provides the <code>json_value</code> function.
	 */
	@Override
	public boolean supportsNativeJSONQuery() {
		return true;
	}
	
	/**
	 * Full text search is enabled through the fullTextSearch property.
	 */
	@Override
	public boolean supportsFullTextSearch() {
		return fullTextSearch;
	}
	/**
	 * Oracle does not support full text search ranking.
	 */
	@Override
	public boolean supportsFullTextSearchRanking() {
		return false;
	}
	
	@Override
	public boolean emptyStringAsNull() {
		// Oracle stores an empty string as NULL, so the two cannot be told apart once written.
		return true;
	}

	@Override
	public SelectLimitSupport getSelectLimitSupport() {
		return DBDriver.SelectLimitSupport.OFFSETLIMIT;
	}
	
	@Override
	public boolean supportsRecursiveCTE() {
		return true;
	}
	
	@Override
	public boolean nonNullInstanceId() {
		return true;
	}
	
	/**
	 * OracleSQLBuilder reads this flag to choose how JSON parameters are bound.
	 */
	public boolean isJsonAsText() {
		return jsonAsText;
	}
	
	@Override
	public String getType(MetaType dt) throws SQLException {
		switch(dt.getType()) {
		// With "by default on null", an insert may supply its own value, and a null or missing
		// value gets a generated one.
		case AUTOINC:	return "INTEGER GENERATED by default on null as IDENTITY"; //$NON-NLS-1$
		case AUTOINCREF: return "INTEGER"; //$NON-NLS-1$
		case BOOLEAN:	return "NUMBER(1)"; //$NON-NLS-1$
		case SHORT:		return "NUMBER(5)"; //$NON-NLS-1$
		case INTEGER:	return "NUMBER(10)"; //$NON-NLS-1$
		case LONG:		return "NUMBER(19)"; //$NON-NLS-1$
		case DOUBLE:	return "BINARY_DOUBLE"; //$NON-NLS-1$
		case CURRENCY:	return "NUMBER(19,6)"; //$NON-NLS-1$
		case DECIMAL: {
			MetaType.TypeDecimal t = (MetaType.TypeDecimal)dt;
			return new StringBuilder("NUMERIC(")//$NON-NLS-1$
				.append(t.getPrecRadix())
				.append(",") //$NON-NLS-1$
				.append(t.getDecDigits())
				.append(")") //$NON-NLS-1$
				.toString();
		}
	    case STRING: {
			MetaType.TypeString t = (MetaType.TypeString)dt;

			// Deal first with specific size for the Oracle driver
			int oracleSize = t.getSize(DbType.ORACLE.toString());
			// A positive Oracle-specific size always wins over the generic size, and
			// unicodeCharacterTypes selects the N types.
			if(oracleSize>0) {
				if(unicodeCharacterTypes) {
					return Format.format("NVARCHAR2({0})", oracleSize); //$NON-NLS-1$
				} else {
					return Format.format("VARCHAR2({0})", oracleSize); //$NON-NLS-1$
				}
			}

			// Generic size
			int size = t.getSize();
			// A negative size means unbounded and gives NCLOB or CLOB. Zero falls through to
			// VARCHAR2(0).
			if(size<0) {
				return unicodeCharacterTypes ? "NCLOB" : "CLOB";
			}
			if(unicodeCharacterTypes) {
				return Format.format("NVARCHAR2({0})", size); //$NON-NLS-1$
			} else {
				return Format.format("VARCHAR2({0})", size); //$NON-NLS-1$
			}
		}
		case DATE:		return "DATE"; //$NON-NLS-1$
		case TIME:		return "TIMESTAMP"; //$NON-NLS-1$
		case TIMESTAMP:	return "TIMESTAMP"; //$NON-NLS-1$
		case BLOB:		return "BLOB"; //$NON-NLS-1$
		case CLOB:		return unicodeCharacterTypes ? "NCLOB" : "CLOB"; //$NON-NLS-1$
		case XML:		return "XMLType";//$NON-NLS-1$
		case JSON: 
			// This storage choice must match convertJsonToText and OracleSQLBuilder. Text JSON
			// uses CLOB or NCLOB, and binary JSON uses BLOB with RAW-cast parameters.
			if(jsonAsText) {
				return unicodeCharacterTypes ? "NCLOB" : "CLOB"; //$NON-NLS-1$
			} else {
				return "BLOB";//$NON-NLS-1$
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
		// supportsNativeJSONQuery is constant true here, so the generic fallback runs only when a
		// subclass overrides it.
		if(!supportsNativeJSONQuery()) {
			return super.extractJsonValue(field, path, type);
		}
		
		Object[] parts = path.getSimpleParts();
		// An empty list of simple parts is rejected, so only simple paths ever reach json_value.
		if(parts.length==0) {
			throw new JsonException(null, "Json path is not a simple path, {0}", path.getPath());
		}
		
		StringBuilder b = new StringBuilder(64);
		b.append("json_value"); //$NON-NLS-1$
		b.append("("); //$NON-NLS-1$
		b.append(field);
		b.append(",'"); //$NON-NLS-1$
		// Unlike the MySQL driver, the raw path from getPath() is embedded between single quotes.
		b.append(path.getPath());
		b.append("'"); //$NON-NLS-1$
		
		// Types -1 and 0 close without a RETURNING clause and keep json_value's default string
		// result. Types 1 to 3 add one, so type 1 on doc gives json_value(doc,'<path>' RETURNING
		// NUMBER). Any other type throws instead of falling back to a string.
		switch(type) {
			case -1: // generic
			case 0: { // string
				return b.append(")").toString(); //$NON-NLS-1$
			}
			case 1: { // number
				b.append(" RETURNING NUMBER"); //$NON-NLS-1$
				break;
			}
			case 2: { // boolean
				b.append(" RETURNING INTEGER"); //$NON-NLS-1$
				break;
			}
			case 3: { // time
				b.append(" RETURNING TIMESTAMP"); //$NON-NLS-1$
				break;
			}
			default: {
				throw new JsonException(null, "JSON type {0} conversion is not supported in Oracle", type);
			}
		}
		b.append(")"); //$NON-NLS-1$
		return b.toString();
	}

 	/**
	 * Read a data as a JSON basic type (string, number,...)
	 * @param value   The value to read
	 * @param tz   the target timezone
	 */
    @Override
	public Object readAsJsonPrimitive(Object value, TimeZone tz) throws JsonException {
    	if(jsonAsText) {
    		return super.readAsJsonPrimitive(value, tz);
    	} else {
    		return super.readAsJsonPrimitive(value, tz);
    	}
    }
	
	@Override
	public void setJsonAsString(PreparedStatement pstmt, int index, String json) throws SQLException {
		if(jsonAsText) {
			super.setJsonAsString(pstmt, index, json);
		} else {
			// Last fallback...
			super.setJsonAsString(pstmt, index, json);
		}
	}

	@Override
	public String convertJsonToText(String value) {
		// Text-stored JSON needs only the base conversion. Binary JSON is wrapped, so doc becomes
		// TO_CLOB(doc), or TO_NCLOB(doc) when selectJsonNclob is set.
		if(jsonAsText) {
			return super.convertJsonToText(value);
		} 

		// Need to convert to clob
		if(selectJsonNclob) {
			// TO_NCLOB(value)
			return Format.format("TO_NCLOB({0})",value); //$NON-NLS-1$
		} else {
			// TO_CLOB(value)
			return Format.format("TO_CLOB({0})",value); //$NON-NLS-1$
		}
	}
}
