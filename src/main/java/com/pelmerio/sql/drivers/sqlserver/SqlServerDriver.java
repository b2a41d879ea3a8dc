/*
 * Describes SQL Server to the shared driver layer through fixed feature answers, factories for
 * this dialect's SQL builder and DDL generator, column type names and JSON extraction expressions.
 * The only mutable state is the full-text flag. It is set from the properties map at construction
 * or by the setter, and it is read by supportsFullTextSearch, which the DDL generator checks
 * before it emits a full-text index.
 */
package com.pelmerio.sql.drivers.sqlserver;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonJavaFactory;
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

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.TimeZone;

/**
 * SQL driver for SQLServer.
 *
 */
public class SqlServerDriver extends DBDriver {
    private static final String FT_LANGUAGE = "";
    
    public static Version CURRENT_VERSION = new Version(13,0);
    
    public static final String DB_SQLSERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

	/**
	 * Defaults to on; when it is off, the DDL generator emits no full-text index.
	 */
	private boolean fullTextSearch = true;

	public SqlServerDriver(Version version) {
		this(version,null);
	}
	public SqlServerDriver(Version version, Map<String,Object> properties) {
		super(DB_SQLSERVER_DRIVER,version,properties);
		// Without a properties map the default stays; with one, the "fullTextSearch" entry
		// overrides it, falling back to the current value when the entry is absent.
		if(properties!=null) {
		    fullTextSearch = getBoolean(properties, "fullTextSearch", fullTextSearch);
		}
	}

    @Override
    public boolean isFreeDatabase(Connection c) {
        return true;
    }

    @Override
    public DbType getDatabaseType() {
        return DbType.SQLSERVER;
    }

    @Override
	public SQLBuilder getSQLBuilder() {
		return new SqlServerSQLBuilder(this);
	}
    
    @Override
	public DDLGenerator getDDLGenerator(DDLOptions options) {
		return new SqlServerDDLGenerator(this,options);
	}

    @Override
	public String getConcatenationOperator() {
        return "+"; // SqlServer uses the +
    }

    @Override
	public boolean supportsNativeXML() {
		return true;
	}
    
    @Override
	public boolean supportsFullTextSearch() {
		return fullTextSearch;
	}
    
    @Override
	public boolean supportsFullTextSearchRanking() {
		return false;
	}
    
    public String getFullTextLanguage() {
    	return FT_LANGUAGE;
    }

	public boolean isFullTextSearch() {
		return fullTextSearch;
	}

	public void setFullTextSearch(boolean fullTextSearch) {
		this.fullTextSearch = fullTextSearch;
	}

    @Override
	public SelectLimitSupport getSelectLimitSupport() {
		// SQLServer only supports OFFSET/LIMIT
		return SelectLimitSupport.OFFSETLIMIT;
	}

    @Override
	public boolean supportsRecursiveCTE() {
		return true;
	}

    @Override
    public boolean supportsNativeJSON() {
        return true;
    }
    
    @Override
    public boolean supportsNonJSONObjects() {
        return true;
    }

    @Override
    public boolean supportsNativeJSONQuery() {
        return true;
    }

    @Override
    public String extractJsonValue(String field, JsonPath path, int type) throws JsonException {
        // The type code picks the wrapper: 1 casts to FLOAT, 2 to BIT, 3 to DATETIME2, 5 and 6 use
        // JSON_QUERY, and any other code gives a bare JSON_VALUE. For example, field doc, type 1
        // and path $.price give CAST(JSON_VALUE(doc,'$.price') AS FLOAT).
        String jsonPath = path.getAbsolutePath();
 		switch(type) {
 		case 1:
 			String extract = StringUtil.format("JSON_VALUE({0},'{1}')", field, jsonPath);
 			return new StringBuilder("CAST(").append(extract).append(" AS FLOAT)").toString();
 		case 2:
 			extract = StringUtil.format("JSON_VALUE({0},'{1}')", field, jsonPath);
 			// Without native booleans, the BIT is cast again so the expression yields an INT
 			// rather than a BIT.
 			if(supportsNativeBoolean()) {
	 			return new StringBuilder("CAST(").append(extract).append(" AS BIT)").toString();
 			} else {
	 			return new StringBuilder("CAST(CAST(").append(extract).append(" AS BIT) AS INT)").toString();
 			}
 		case 3:
 			extract = StringUtil.format("JSON_VALUE({0},'{1}')", field, jsonPath);
 			return new StringBuilder("CAST(").append(extract).append(" AS DATETIME2)").toString();
 		case 5:
 		case 6:
 			// JSON_QUERY returns the object or array text found at the path, where JSON_VALUE
 			// returns only scalar values.
 			return StringUtil.format("JSON_QUERY({0},'{1}')", field, jsonPath);
 		default:
 			return StringUtil.format("JSON_VALUE({0},'{1}')", field, jsonPath);
 		}
    }
    
    @Override
    public Object readAsJsonPrimitive(Object value, TimeZone tz) throws JsonException {
        return JsonJavaFactory.instance.javaToJsonPrimitive(value, tz);
    }

    @Override
    public String getType(MetaType dt) throws SQLException {
        switch(dt.getType()) {
        // IDENTITY(1,1) numbers rows from 1 in steps of 1; a column that refers to such a key is a
        // plain INT.
        case AUTOINC: return "INT IDENTITY(1,1)";
        case AUTOINCREF: return "INT";
        // Booleans are stored as TINYINT here, not as BIT.
        case BOOLEAN: return "TINYINT";
        case SHORT: return "SMALLINT";
        case INTEGER: return "INT";
        case LONG: return "BIGINT";
        case DOUBLE: return "FLOAT";
        case CURRENCY: return "MONEY";
        case DECIMAL: {
            MetaType.TypeDecimal t = (MetaType.TypeDecimal)dt;
            // For example, precision 10 with 2 decimal digits gives DECIMAL(10,2).
            return new StringBuilder("DECIMAL(").append(t.getPrecRadix()).append(",").append(t.getDecDigits()).append(")").toString();
        }    
            
        case STRING: {
            MetaType.TypeString t = (MetaType.TypeString)dt;
            // A size set specifically for SQL Server takes precedence; when that size is zero or
            // less, the generic size is used.
            int size = t.getSize(DbType.SQLSERVER.toString());
            if(size<=0) {
            	size = t.getSize();
            }
            // Sizes 1 to 4000 give NVARCHAR(n), for example 255 gives NVARCHAR(255). A zero,
            // negative or larger size gives NVARCHAR(max).
            if(size>0 && size<=4000) {
                return Format.format("NVARCHAR({0})",size);
            } else {
                return "NVARCHAR(max)";
            }
        }
        case DATE: return "DATE";
        case TIME: return "TIME";
        case TIMESTAMP: return "DATETIME2";
        case BLOB: return "VARBINARY(max)";
        case CLOB: return "NVARCHAR(max)";
        case XML: return "XML";
        case JSON: return "NVARCHAR(max)";
        }
        // Any type not matched above falls out of the switch and is rejected.
        throw new SQLExceptionEx(null,"Invalid SQL datatype");
    }
}
