/*
 * Describes SQLite to the framework: the JDBC driver class, capability flags, the SQL type for
 * each column datatype, json_extract expressions and the SQLite builder and DDL generator. Each
 * call to getSQLBuilder or getDDLGenerator creates a new instance bound to this driver. Before
 * table DDL, preTable marks every AUTOINC column as a primary key, matching the "INTEGER PRIMARY
 * KEY AUTOINCREMENT" that getType returns for that datatype.
 */
package com.pelmerio.sql.drivers.sqlite;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.Version;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaColumn;
import com.pelmerio.sql.ddl.MetaDatabase;
import com.pelmerio.sql.ddl.MetaTable;
import com.pelmerio.sql.ddl.MetaType;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class SQLiteDriver extends DBDriver {
	public static final String DB_SQLLITE_DRIVER = "org.sqlite.JDBC";
	
	public static Version CURRENT_VERSION = new Version(3, 11);

	public SQLiteDriver(Version version) {
		// Delegates with null properties.
		this(version, null);
	}
	
	public SQLiteDriver(Version version, Map<String,Object> properties) {
		super(DB_SQLLITE_DRIVER, version, properties);
	}


	@Override
	public DbType getDatabaseType() {
		return DbType.SQLITE;
	}

	@Override
	public SQLBuilder getSQLBuilder() {
		return new SQLiteBuilder(this);
	}

	@Override
	public DDLGenerator getDDLGenerator(DDLOptions options) {
		return new SQLiteDDLGenerator(this, options);
	}

	@Override
	public boolean supportsNativeXML() {
		return false;
	}

	@Override
	public boolean supportsNativeJSON() {
		return true;
	}

	@Override
	public XMLAccess getXMLAccess() {
		return XMLAccess.STRING;
	}

	@Override
	public boolean supportsFullTextSearch() {
		return true;
	}

	@Override
	public boolean supportsFullTextSearchRanking() {
		return true;
	}

    @Override
    public SelectLimitSupport getSelectLimitSupport() {
        return SelectLimitSupport.OFFSETLIMIT;
    }

    @Override
	public boolean supportsRecursiveCTE() {
		return true;
	}

	@Override
	public boolean supportsHoldCursorsOverCommit() {
		return true;
	}

	@Override
	public String extractJsonValue(String field, JsonPath path, int type) throws JsonException {
		// The expression is json_extract(field,'path'), wrapped in a CAST chosen by type: 0 and 3
		// give TEXT, 1 FLOAT, 2 INT, and any other value returns the bare extract; e.g. field
		// data, path p and type 2 give CAST(json_extract(data,'p') AS INT).
		String jsonPath = path.getAbsolutePath();
        String extract = StringUtil.format("json_extract({0},'{1}')",field,jsonPath);
        switch(type) {
            case 0  : return new StringBuilder("CAST(").append(extract).append(" AS TEXT)").toString();
            case 1  : return new StringBuilder("CAST(").append(extract).append(" AS FLOAT)").toString();
            case 2  : return new StringBuilder("CAST(").append(extract).append(" AS INT)").toString();
            case 3  : return new StringBuilder("CAST(").append(extract).append(" AS TEXT)").toString();
        }
        return extract;
	}

    @Override
    public void preTable(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
        super.preTable(ddl, db, tb);
        
        // Runs after the superclass step; SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY
        // KEY column, so every AUTOINC column is flagged to match the type string getType
        // produces.
        List<MetaColumn> mt = tb.getColumns();
        for(int i=0; i<mt.size(); i++) {
            MetaColumn mc = mt.get(i);
            if(mc.getType().getType()==MetaType.Datatype.AUTOINC) {
                mc.setPrimaryKey(true);
            }
        }
    }

    @Override
    public String getType(MetaType dt) throws SQLException {
        switch(dt.getType()) {
            case AUTOINC    : return "INTEGER PRIMARY KEY AUTOINCREMENT";
            case AUTOINCREF : return "INTEGER";
            // Booleans are stored as SMALLINT.
            case BOOLEAN    : return "SMALLINT";
            case SHORT      : return "SMALLINT";
            case INTEGER    : return "INTEGER";     // int
            case LONG       : return "BIGINT";      // long
            case DOUBLE     : return "DOUBLE";      // double
            case CURRENCY   : return "DOUBLE";      // double
            case DECIMAL    : {
                MetaType.TypeDecimal t = (MetaType.TypeDecimal)dt;
                return new StringBuilder("DECIMAL(").append(t.getPrecRadix()).append(",").append(t.getDecDigits()).append(")").toString();
            }
            // A positive SQLite-specific size wins; otherwise a negative general size means
            // unbounded TEXT, and any other size gives VARCHAR(size), e.g. no SQLite size and size
            // 50 give VARCHAR(50), size -1 gives TEXT.
            case STRING:{
                MetaType.TypeString t = (MetaType.TypeString)dt;
                int sqliteSize = t.getSize(DbType.SQLITE.toString());
                if(sqliteSize > 0) {
                    return Format.format("VARCHAR({0})", sqliteSize);
                }
                int size = t.getSize();
                if(size<0) {
                    return "TEXT";
                }
                return Format.format("VARCHAR({0})", size);
            }
            // Dates, times and timestamps are stored as TEXT.
            case DATE       : return "TEXT";
            case TIME       : return "TEXT";
            case TIMESTAMP  : return "TEXT";
            case BLOB       : return "BLOB";        // byte[]
            case CLOB       : return "TEXT";        // String
            case XML        : return "TEXT";        // String
            case JSON       : return "TEXT";        // String
            // Datatypes not listed here raise an SQLExceptionEx.
            default: throw new SQLExceptionEx(null,"Invalid SQL datatype");
        }
    }
}
