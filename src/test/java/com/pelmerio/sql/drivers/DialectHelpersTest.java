/*
 * Checks the dialect-specific helpers of each driver: string concatenation, JSON value extraction
 * with its result forms and errors, and conversion between JSON and text. It also covers reading
 * JDBC values as JSON primitives, the capability flags, the column type mapping for every generic
 * type and the rules for string sizes. Drivers use their default versions unless a version or
 * properties are passed.
 */
package com.pelmerio.sql.drivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.sql.ddl.MetaType;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

public class DialectHelpersTest {

	private static DBDriver find(String name, String version, Map<String,Object> properties) throws SQLException {
		return DBDriverFactory.get().find(name, version, properties);
	}

	/**
	 * Default version and no properties.
	 */
	private static DBDriver find(String name) throws SQLException {
		return DBDriverFactory.get().find(name, null);
	}

	@Test
	public void dialectHelpersWriteEachDialectsExpressions() throws Exception {
		// PostgreSQL joins with ||, MySQL calls CONCAT and SQL Server uses +; a single argument
		// comes back unchanged.
		assertEquals("a||b||c", find("postgresql").sqlConcat("a", "b", "c"));
		assertEquals("CONCAT(a,'x')", find("mysql").sqlConcat("a", "'x'"));
		assertEquals("a+b", find("sqlserver").sqlConcat("a", "b"));
		assertEquals("a", find("sqlserver").sqlConcat("a"));

		JsonPath path = new JsonPath("address.city");
		// A path without a leading $ gets $. added. The third argument picks the form: for MySQL,
		// 0 unquotes the extracted value and 2 casts it AS SIGNED.
		assertEquals("JSON_UNQUOTE(JSON_EXTRACT(doc,'$.address.city'))", find("mysql").extractJsonValue("doc", path, 0));
		assertEquals("CAST(JSON_EXTRACT(doc,'$.address.city') AS SIGNED)", find("mysql").extractJsonValue("doc", path, 2));
		// MariaDB uses JSON_VALUE for 0 and casts to DECIMAL(19,6) for 1, but -1 falls back to the
		// MySQL unquote form.
		assertEquals("JSON_VALUE(doc,'$.address.city')", find("mariadb").extractJsonValue("doc", path, 0));
		assertEquals("CAST(JSON_VALUE(doc,'$.address.city') AS DECIMAL(19,6))", find("mariadb").extractJsonValue("doc", path, 1));
		assertEquals("JSON_UNQUOTE(JSON_EXTRACT(doc,'$.address.city'))", find("mariadb").extractJsonValue("doc", path, -1));
		// SQLite casts to INT for 2 and returns the bare json_extract for -1.
		assertEquals("CAST(json_extract(doc,'$.address.city') AS INT)", find("sqlite").extractJsonValue("doc", path, 2));
		assertEquals("json_extract(doc,'$.address.city')", find("sqlite").extractJsonValue("doc", path, -1));
		// SQL Server casts through BIT before INT for 2, and 5 switches to JSON_QUERY; a path
		// starting with [ is prefixed with $ alone.
		assertEquals("CAST(CAST(JSON_VALUE(d.j,'$[0].a') AS BIT) AS INT)", find("sqlserver").extractJsonValue("d.j", new JsonPath("[0].a"), 2));
		assertEquals("JSON_QUERY(d.j,'$.a')", find("sqlserver").extractJsonValue("d.j", new JsonPath("$.a"), 5));
		// With 1, Oracle writes the path without $ and adds RETURNING NUMBER, while with 0 a path
		// given with $ keeps it.
		assertEquals("json_value(doc,'address.city' RETURNING NUMBER)", find("oracle").extractJsonValue("doc", path, 1));
		assertEquals("json_value(doc,'$.a[2]')", find("oracle").extractJsonValue("doc", new JsonPath("$.a[2]"), 0));
		// DB2 turns $.a.b[2] into the dotted a.b.2 and appends a type code chosen by the third
		// argument.
		assertEquals("JSON_VAL(doc,'a.b.2','i')", find("db2").extractJsonValue("doc", new JsonPath("$.a.b[2]"), 2));
		assertEquals("JSON_VAL(doc,'a','s:32672')", find("db2").extractJsonValue("doc", new JsonPath("a"), 7));

		// Oracle rejects the recursive .. path and the form 4; PostgreSQL has no JSON extraction
		// at all, and the message names its database type.
		JsonException notSimple = assertThrows(JsonException.class, () -> find("oracle").extractJsonValue("doc", new JsonPath("$..a"), 0));
		assertEquals("Json path is not a simple path, $..a", notSimple.getMessage());
		assertThrows(JsonException.class, () -> find("oracle").extractJsonValue("doc", path, 4));
		JsonException none = assertThrows(JsonException.class, () -> find("postgresql").extractJsonValue("doc", path, 0));
		assertEquals("JSON data access is not supported for this database, POSTGRESQL", none.getMessage());

		// At its default version, DB2 wraps values in the SYSTOOLS BSON functions, but at 10.1 it
		// passes the text through.
		assertEquals("SYSTOOLS.BSON2JSON(doc)", find("db2").convertJsonToText("doc"));
		assertEquals("SYSTOOLS.JSON2BSON(?)", find("db2").convertTextToJson("?"));
		assertEquals("doc", find("db2", "10.1", null).convertJsonToText("doc"));
		assertEquals("doc", find("oracle").convertJsonToText("doc"));
		// Oracle passes JSON through unless jsonAsText is off; then it wraps the value in TO_CLOB,
		// or in TO_NCLOB when selectJsonNclob is set too.
		assertEquals("TO_CLOB(doc)", find("oracle", null, Map.of("jsonAsText", false)).convertJsonToText("doc"));
		assertEquals("TO_NCLOB(doc)", find("oracle", null, Map.of("jsonAsText", false, "selectJsonNclob", true)).convertJsonToText("doc"));
		assertEquals("doc", find("mysql").convertTextToJson("doc"));
	}

	@Test
	public void readAsJsonPrimitiveKeepsPrimitivesAndWritesDatesAsText() throws Exception {
		DBDriver driver = find("sqlserver");
		// Numbers come back as they are, a Character becomes a String, and null stays null.
		assertEquals(5, driver.readAsJsonPrimitive(5, null));
		assertEquals("x", driver.readAsJsonPrimitive('x', null));
		assertEquals(null, driver.readAsJsonPrimitive(null, null));
		TimeZone local = TimeZone.getDefault();
		try {
			// Timestamp.valueOf reads the text in the default zone, so the zone is fixed to UTC
			// here and restored in finally to keep other tests unaffected.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			// With no zone, the instant is written in UTC with Z; with GMT+1, the same instant
			// shows one hour later with +01:00.
			assertEquals("2024-01-05T10:20:30Z", find("postgresql").readAsJsonPrimitive(Timestamp.valueOf("2024-01-05 10:20:30"), null));
			assertEquals("2024-01-05T11:20:30+01:00", find("db2").readAsJsonPrimitive(Timestamp.valueOf("2024-01-05 10:20:30"), TimeZone.getTimeZone("GMT+1")));
		} finally {
			TimeZone.setDefault(local);
		}
		// Any other object type raises JsonException.
		assertThrows(JsonException.class, () -> driver.readAsJsonPrimitive(new Object(), null));
	}

	@Test
	public void capabilityFlags() throws SQLException {
		// Each flag is read from a default-version driver except where a version is given, as with
		// DB2 10.1, which supports non-JSON objects while the default doesn't.
		assertEquals(DBDriver.SelectLimitSupport.LIMITONLY_STATIC, find("db2").getSelectLimitSupport());
		assertEquals(DBDriver.SelectLimitSupport.OFFSETLIMIT, find("mysql").getSelectLimitSupport());
		assertEquals(DBDriver.SelectLimitSupport.NONE, find("postgresql").getSelectLimitSupport());
		assertTrue(find("mariadb").supportsCTE());
		assertFalse(find("mariadb").supportsRecursiveCTE());
		assertTrue(find("sqlite").supportsCTE());
		assertFalse(find("h2").supportsCTE());
		assertFalse(find("db2").supportsNonJSONObjects());
		assertTrue(find("db2", "10.1", null).supportsNonJSONObjects());
		assertTrue(find("derby").supportsNativeXML());
		assertFalse(find("postgresql").supportsNativeJSON());
		assertTrue(find("oracle").emptyStringAsNull());
		assertEquals(DBDriver.XMLAccess.CLOB, find("h2").getXMLAccess());
		assertEquals(DBDriver.XMLAccess.BINARY, find("postgresql").getXMLAccess());
	}

	@Test
	public void eachDialectMapsTheColumnTypes() throws SQLException {
		// The array order matches the |-separated entries of each expected row, from the two
		// identity kinds through JSON.
		MetaType[] types = { MetaType.AUTOINC1, MetaType.AUTOINC0_DEF, MetaType.AUTOINCREF, MetaType.BOOLEAN, MetaType.SHORT,
				MetaType.INTEGER, MetaType.LONG, MetaType.CURRENCY, new MetaType.TypeDecimal(2, 10), new MetaType.TypeString(50),
				MetaType.STRING, MetaType.DATE, MetaType.TIME, MetaType.TIMESTAMP, MetaType.BLOB, MetaType.CLOB, MetaType.XML, MetaType.JSON };
		Map<String,String> expected = new LinkedHashMap<String,String>();
		// DB2, Derby and H2 add NOT NULL and a comma between the identity options. MySQL and
		// MariaDB share one row, Oracle ignores the start value, and SQL Server writes
		// TypeString(50) as NVARCHAR(50).
		expected.put("db2", "INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)|INTEGER NOT NULL GENERATED BY DEFAULT AS IDENTITY (START WITH 0, INCREMENT BY 1)"
				+ "|INTEGER|SMALLINT|SMALLINT|INTEGER|BIGINT|DECIMAL(19,6)|DECIMAL(10,2)|VARCHAR(50)|CLOB(1G) INLINE LENGTH 10000|DATE|TIME|TIMESTAMP|BLOB(1G)|CLOB(1G)|XML|BLOB(1G) INLINE LENGTH 25000");
		expected.put("derby", "INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)|INTEGER NOT NULL GENERATED BY DEFAULT AS IDENTITY (START WITH 0, INCREMENT BY 1)"
				+ "|INTEGER|SMALLINT|INTEGER|INTEGER|BIGINT|DECIMAL(19,6)|NUMERIC(10,2)|VARCHAR(50)|LONG VARCHAR|DATE|TIME|TIMESTAMP|BLOB(1G)|CLOB(1G)|XML|LONG VARCHAR");
		expected.put("h2", "INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)|INTEGER NOT NULL GENERATED BY DEFAULT AS IDENTITY (START WITH 0, INCREMENT BY 1)"
				+ "|INTEGER|SMALLINT|INTEGER|INTEGER|BIGINT|DECIMAL(19,6)|NUMERIC(10,2)|VARCHAR(50)|CLOB|DATE|TIME|TIMESTAMP|BLOB(1G)|CLOB(1G)|BLOB(1G)|CLOB");
		String mysql = "INTEGER NOT NULL AUTO_INCREMENT|INTEGER NOT NULL AUTO_INCREMENT|INTEGER|SMALLINT|SMALLINT|INTEGER|BIGINT|DECIMAL(19,6)|DECIMAL(10,2)|VARCHAR(50)|LONGTEXT"
				+ "|DATE|TIME|DATETIME|LONGBLOB|LONGTEXT|LONGBLOB|JSON";
		expected.put("mariadb", mysql);
		expected.put("mysql", mysql);
		expected.put("oracle", "INTEGER GENERATED by default on null as IDENTITY|INTEGER GENERATED by default on null as IDENTITY|INTEGER|NUMBER(1)|NUMBER(5)|NUMBER(10)|NUMBER(19)"
				+ "|NUMBER(19,6)|NUMERIC(10,2)|VARCHAR2(50)|CLOB|DATE|TIMESTAMP|TIMESTAMP|BLOB|CLOB|XMLType|CLOB");
		expected.put("postgresql", "INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1 INCREMENT BY 1)|INTEGER GENERATED BY DEFAULT AS IDENTITY (START WITH 0 INCREMENT BY 1)"
				+ "|INTEGER|SMALLINT|SMALLINT|INTEGER|BIGINT|DECIMAL(19,6)|DECIMAL(10,2)|VARCHAR(50)|TEXT|DATE|TIME|TIMESTAMP|BYTEA|TEXT|TEXT|TEXT");
		expected.put("sqlite", "INTEGER PRIMARY KEY AUTOINCREMENT|INTEGER PRIMARY KEY AUTOINCREMENT|INTEGER|SMALLINT|SMALLINT|INTEGER|BIGINT|DOUBLE|DECIMAL(10,2)|VARCHAR(50)|TEXT"
				+ "|TEXT|TEXT|TEXT|BLOB|TEXT|TEXT|TEXT");
		expected.put("sqlserver", "INT IDENTITY(1,1)|INT IDENTITY(1,1)|INT|TINYINT|SMALLINT|INT|BIGINT|MONEY|DECIMAL(10,2)|NVARCHAR(50)|NVARCHAR(max)"
				+ "|DATE|TIME|DATETIME2|VARBINARY(max)|NVARCHAR(max)|XML|NVARCHAR(max)");
		for(Map.Entry<String,String> e : expected.entrySet()) {
			DBDriver driver = find(e.getKey(), null, null);
			StringBuilder b = new StringBuilder();
			for(MetaType t : types) {
				// The separator goes before every type except the first.
				b.append(b.length()>0 ? "|" : "").append(driver.getType(t));
			}
			// The dialect name is the failure message, showing which row differs.
			assertEquals(e.getValue(), b.toString(), e.getKey());
		}
		// DOUBLE isn't in the array, so three dialects are checked on their own; DB2 10.1 writes
		// JSON as CLOB where the default version uses BLOB.
		assertEquals("DOUBLE PRECISION", find("postgresql", null, null).getType(MetaType.DOUBLE));
		assertEquals("FLOAT", find("sqlserver", null, null).getType(MetaType.DOUBLE));
		assertEquals("BINARY_DOUBLE", find("oracle", null, null).getType(MetaType.DOUBLE));
		assertEquals("CLOB(1G) INLINE LENGTH 25000", find("db2", "10.1", null).getType(MetaType.JSON));
	}

	@Test
	public void stringSizeRules() throws SQLException {
		// Per-dialect sizes are keyed by the upper-case database type name and take precedence
		// over the generic 50 in each dialect.
		MetaType.TypeString perDb = new MetaType.TypeString(50, "DB2", 60, "MYSQL", 70, "ORACLE", 80, "POSTGRESQL", 90, "SQLITE", 100, "SQLSERVER", 110, "DERBY", 120);
		assertEquals("VARCHAR(60)", find("db2", null, null).getType(perDb));
		assertEquals("VARCHAR(70)", find("mysql", null, null).getType(perDb));
		assertEquals("VARCHAR2(80)", find("oracle", null, null).getType(perDb));
		assertEquals("VARCHAR(90)", find("postgresql", null, null).getType(perDb));
		assertEquals("VARCHAR(100)", find("sqlite", null, null).getType(perDb));
		assertEquals("NVARCHAR(110)", find("sqlserver", null, null).getType(perDb));
		assertEquals("VARCHAR(120)", find("derby", null, null).getType(perDb));

		DBDriver db2 = find("db2", null, null);
		// DB2 keeps VARCHAR up to 4000, uses LONG VARCHAR from 4001 to 32000 and CLOB above that.
		// SQL Server switches to max above 4000 and for 0, while MySQL writes VARCHAR(0).
		assertEquals("VARCHAR(4000)", db2.getType(new MetaType.TypeString(4000)));
		assertEquals("LONG VARCHAR", db2.getType(new MetaType.TypeString(4001)));
		assertEquals("LONG VARCHAR", db2.getType(new MetaType.TypeString(32000)));
		assertEquals("CLOB(1G) INLINE LENGTH 10000", db2.getType(new MetaType.TypeString(32001)));
		DBDriver sqlServer = find("sqlserver", null, null);
		assertEquals("NVARCHAR(4000)", sqlServer.getType(new MetaType.TypeString(4000)));
		assertEquals("NVARCHAR(max)", sqlServer.getType(new MetaType.TypeString(4001)));
		assertEquals("NVARCHAR(max)", sqlServer.getType(new MetaType.TypeString(0)));
		assertEquals("VARCHAR(0)", find("mysql", null, null).getType(new MetaType.TypeString(0)));
	}
}
