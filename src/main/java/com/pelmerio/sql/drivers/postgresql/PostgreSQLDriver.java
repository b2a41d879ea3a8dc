/*
 * Passes the default JDBC class name, the version and the properties to the base driver, reports
 * the database type and hands out the generic SQL builder. It also maps each generic column type
 * to a PostgreSQL column definition, throwing SQLException for any kind it doesn't list.
 */
package com.pelmerio.sql.drivers.postgresql;

import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.Version;
import com.pelmerio.sql.ddl.MetaType;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.sqlbuilder.GenericSQLBuilder;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.SQLException;
import java.util.Map;

/**
 * Driver for PostgreSQL database.
 * 
 */
public class PostgreSQLDriver extends DBDriver {
	/**
	 * Used unless the properties give a "class" entry, which replaces it.
	 */
	public static final String DB_POSTGRESQL_DRIVER = "org.postgresql.Driver"; //$NON-NLS-1$

	public static Version CURRENT_VERSION = new Version(10,0);

	public PostgreSQLDriver(Version version) {
		this(version,null);
	}

	public PostgreSQLDriver(Version version, Map<String,Object> properties) {
		super(DB_POSTGRESQL_DRIVER,version,properties);
	}

	@Override
	public DbType getDatabaseType() {
		return DbType.POSTGRESQL;
	}

	/**
	 * PostgreSQL takes the standard SQL that the generic builder writes.
	 */
	@Override
	public SQLBuilder getSQLBuilder() {
		return new GenericSQLBuilder(this);
	}

	@Override
	public String getType(MetaType dt) throws SQLException {
		switch(dt.getType()) {
		case AUTOINC: {
			// AUTOINC1 gives ALWAYS starting at 1 and AUTOINC0_DEF gives BY DEFAULT starting at 0,
			// both stepping by 1.
			MetaType.TypeAutoInc t = (MetaType.TypeAutoInc)dt;
			// PostgreSQL takes no comma between the identity options.
			return new StringBuilder("INTEGER GENERATED ").append(t.isAlways() ? "ALWAYS" : "BY DEFAULT").append(" AS IDENTITY (START WITH ").append(t.getStart()).append(" INCREMENT BY ").append(t.getInc()).append(")").toString();
		}
		case AUTOINCREF:
			// A column referring to an identity key gets the plain integer type, with no
			// generation clause.
			return "INTEGER";
		case BOOLEAN:
			// The builders write booleans as 1 and 0.
			return "SMALLINT";
		case SHORT:
			return "SMALLINT";
		case INTEGER:
			return "INTEGER";
		case LONG:
			return "BIGINT";
		case DOUBLE:
			return "DOUBLE PRECISION";
		case CURRENCY:
			return "DECIMAL(19,6)";
		case DECIMAL: {
			MetaType.TypeDecimal t = (MetaType.TypeDecimal)dt;
			// Precision, then scale: TypeDecimal(2, 10) becomes DECIMAL(10,2).
			return new StringBuilder("DECIMAL(").append(t.getPrecRadix()).append(",").append(t.getDecDigits()).append(")").toString();
		}
		case STRING: {
			MetaType.TypeString t = (MetaType.TypeString)dt;
			// A positive PostgreSQL-specific size overrides the generic one.
			int postgresqlSize = t.getSize(DbType.POSTGRESQL.toString());
			// With a POSTGRESQL size of 90 and a generic size of 50, the result is VARCHAR(90).
			if(postgresqlSize>0) {
				return Format.format("VARCHAR({0})", postgresqlSize);
			}
			// MetaType.STRING maps to TEXT here; a generic size of 0 isn't negative, so it gives
			// VARCHAR(0).
			int size = t.getSize();
			// A negative generic size means unbounded text.
			if(size<0) {
				return "TEXT";
			}
			return Format.format("VARCHAR({0})", size);
		}
		case DATE:
			return "DATE";
		case TIME:
			return "TIME";
		case TIMESTAMP:
			return "TIMESTAMP";
		case BLOB:
			return "BYTEA";
		case CLOB:
			return "TEXT";
		case XML:
			return "TEXT";
		case JSON:
			return "TEXT";
		default:
			throw new SQLExceptionEx(null, "Invalid SQL datatype");
		}
	}
}
