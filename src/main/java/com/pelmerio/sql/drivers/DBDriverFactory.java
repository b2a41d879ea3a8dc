/*
 * Turns a database name and optional version text into the matching DBDriver subclass, through the
 * shared instance returned by get(). find parses the version only when the text is non-empty.
 * Otherwise it passes each driver's CURRENT_VERSION, except for Derby, which receives null. The
 * optional properties map goes to the driver constructor unchanged.
 */
package com.pelmerio.sql.drivers;

import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.Version;
import com.pelmerio.sql.drivers.db2.DB2Driver;
import com.pelmerio.sql.drivers.derby.DerbyDriver;
import com.pelmerio.sql.drivers.h2.H2Driver;
import com.pelmerio.sql.drivers.mariadb.MariaDBDriver;
import com.pelmerio.sql.drivers.mysql.MySqlDriver;
import com.pelmerio.sql.drivers.oracle.OracleDriver;
import com.pelmerio.sql.drivers.postgresql.PostgreSQLDriver;
import com.pelmerio.sql.drivers.sqlite.SQLiteDriver;
import com.pelmerio.sql.drivers.sqlserver.SqlServerDriver;

import java.sql.SQLException;
import java.util.Map;

public class DBDriverFactory {
	/**
	 * These are the names find accepts. Matching uses String.equals, so "DB2" or " db2" is
	 * rejected as an invalid type.
	 */
	public static final String DB_DB2 = "db2";
	public static final String DB_POSTGRESQL = "postgresql";
	public static final String DB_SQLSERVER = "sqlserver";
	public static final String DB_MYSQL = "mysql";
	public static final String DB_ORACLE = "oracle";
	public static final String DB_H2 = "h2";
	public static final String DB_DERBY = "derby";
	public static final String DB_MARIADB = "mariadb";
	public static final String DB_SQLITE = "sqlite";
	
	private static DBDriverFactory instance = new DBDriverFactory();
	
	public static DBDriverFactory get() {
		return instance;
	}
	
	/**
	 * Same as the three-argument form with no properties, so the driver keeps its built-in
	 * defaults.
	 */
	public DBDriver find(String db, String version) throws SQLException {
		return find(db,version,null);
	}
	public DBDriver find(String db, String version, Map<String,Object> properties) throws SQLException {
		// Version.parse runs only on non-empty text. For example, find("db2", null) yields a
		// DB2Driver whose version is DB2Driver.CURRENT_VERSION, 10.5.
		Version v = StringUtil.isNotEmpty(version) ? Version.parse(version) : null; 
		if(StringUtil.isNotEmpty(db)) {
			if(db.equals(DB_DB2)) {
				return new DB2Driver((v!=null)?v:DB2Driver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_POSTGRESQL)) {
				return new PostgreSQLDriver((v!=null)?v:PostgreSQLDriver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_SQLSERVER)) {
				return new SqlServerDriver((v!=null)?v:SqlServerDriver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_MYSQL)) {
				return new MySqlDriver((v!=null)?v:MySqlDriver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_MARIADB)) {
				return new MariaDBDriver((v!=null)?v:MariaDBDriver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_SQLITE)) {
				return new SQLiteDriver((v!=null)?v:SQLiteDriver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_ORACLE)) {
				return new OracleDriver((v!=null)?v:OracleDriver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_H2)) {
				return new H2Driver((v!=null)?v:H2Driver.CURRENT_VERSION, properties);
			} else if(db.equals(DB_DERBY)) {
				// Derby gets no default version here; a null becomes Version.EMPTY in the DBDriver
				// constructor.
				return new DerbyDriver(v, properties);
			
			} else {
				throw new SQLExceptionEx(null,"Invalid database type {0}",db);
			}
		} else {
			// A null or empty name raises IllegalStateException, while a non-empty unknown name
			// raises an SQLException.
			throw new IllegalStateException("Missing database type");
		}
	}
}
