/*
 * Describes a MariaDB connection on top of the MySQL driver. It names the MariaDB JDBC driver
 * class, reports the MARIADB type, and creates a new MariaDB builder or DDL generator on each
 * call. It turns common table expressions on but recursive ones off. It also turns a JSON path
 * into a SQL expression that extracts the value and casts it to the requested type.
 */
package com.pelmerio.sql.drivers.mariadb;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.Version;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.drivers.mysql.MySqlDriver;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.util.Map;

public class MariaDBDriver extends MySqlDriver {

	public static final String DB_MARIA_DRIVER = "org.mariadb.jdbc.Driver"; //$NON-NLS-N$
	
	public static Version CURRENT_VERSION = new Version(10, 4);

	public MariaDBDriver(Version version) {
		this(version, null);
	}
	
    public MariaDBDriver(Version version, Map<String,Object> options) {
        super(DB_MARIA_DRIVER, version, options);
    }

    @Override
	public DBDriver.DbType getDatabaseType() {
        return DBDriver.DbType.MARIADB;
    }

    @Override
	public SQLBuilder getSQLBuilder() {
        return new MariaDBBuilder(this);
    }

    @Override
	public DDLGenerator getDDLGenerator(DDLOptions options) {
        return new MariaDBDDLGenerator(this, options);
    }
    
	@Override
	public boolean supportsCTE() {
		return true;
	}
	
	@Override
	public boolean supportsRecursiveCTE() {
		return false;
	}
    
    @Override
	public String extractJsonValue(String field, JsonPath path, int type) throws JsonException {
        String jsonPath = path.getAbsolutePath();
        {
        	String extract = StringUtil.format("JSON_VALUE({0},'{1}')",field, jsonPath);
        	// The type code picks the cast applied to the JSON_VALUE extraction: 0 leaves it as
        	// text, 1 gives DECIMAL(19,6), 2 gives SIGNED and 3 gives DATETIME. For example, type
        	// 2 wraps it in CAST(... AS SIGNED).
        	switch(type) {
            case 0: // string
            	return extract;
            case 1: // decimal
            	return "CAST("+extract+" AS DECIMAL(19,6))";
            case 2: // integer
            	return "CAST("+extract+" AS SIGNED)";
            case 3: // date
            	return "CAST("+extract+" AS DATETIME)";
            // Any type code outside 0 to 3 uses JSON_EXTRACT instead of JSON_VALUE and strips the
            // quotes with JSON_UNQUOTE, giving text with no cast.
            default:
            	return StringUtil.format("JSON_UNQUOTE(JSON_EXTRACT({0},'{1}'))",field, jsonPath);
        	}
        }
    }
    
}
