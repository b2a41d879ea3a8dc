/*
 * Checks how DBDriverFactory.find turns a name, a version string and a property map into a driver.
 * It covers the default version per dialect, version parsing and its effect on capabilities,
 * property overrides, and the exceptions for bad names.
 */
package com.pelmerio.sql.drivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmerio.sql.ddl.MetaType;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class DBDriverFactoryTest {

	private static DBDriver find(String name, String version, Map<String,Object> properties) throws SQLException {
		return DBDriverFactory.get().find(name, version, properties);
	}

	@Test
	public void findsEachDialectByNameWithItsDefaultVersion() throws SQLException {
		Map<String,String> expected = new LinkedHashMap<String,String>();
		expected.put("db2", "DB2 10.5.0");
		expected.put("derby", "DERBY 0.0.0");
		expected.put("h2", "H2 1.4.185");
		expected.put("mariadb", "MARIADB 10.4.0");
		expected.put("mysql", "MYSQL 5.7.0");
		expected.put("oracle", "ORACLE 12.0.0");
		expected.put("postgresql", "POSTGRESQL 10.0.0");
		expected.put("sqlite", "SQLITE 3.11.0");
		expected.put("sqlserver", "SQLSERVER 13.0.0");
		for(Map.Entry<String,String> e : expected.entrySet()) {
			// An empty version string picks the default version; every dialect writes a table-only
			// select as SELECT * FROM T.
			DBDriver driver = DBDriverFactory.get().find(e.getKey(), "");
			assertEquals(e.getValue(), driver.getDatabaseType()+" "+driver.getVersion(), e.getKey());
			assertEquals("SELECT * FROM T", driver.getSQLBuilder().generateSelect(new com.pelmerio.sql.sqlbuilder.SQLSelect("T")));
		}
	}

	@Test
	public void versionStringIsParsedAndChangesTheDriver() throws SQLException {
		// Text after the numbers, such as -log, is dropped, and missing parts become 0, so 10.1
		// gives 10.1.0.
		assertEquals("8.0.28", find("mysql", "8.0.28-log", null).getVersion().toString());
		// MySQL CTE support follows the version: 8.0 has it and the default 5.7.0 doesn't. DB2
		// gains native JSON between 10.1 and 11.1.
		assertTrue(find("mysql", "8.0", null).supportsCTE());
		assertFalse(find("mysql", null, null).supportsCTE());
		assertEquals("10.1.0", find("db2", "10.1", null).getVersion().toString());
		assertFalse(find("db2", "10.1", null).supportsNativeJSON());
		assertTrue(find("db2", "11.1", null).supportsNativeJSON());
	}

	@Test
	public void propertiesChangeTheDriver() throws SQLException {
		assertEquals("org.postgresql.Driver", find("postgresql", null, null).getDriverClass());
		// A class property replaces the JDBC class; an empty map keeps the dialect's default.
		assertEquals("my.Driver", find("postgresql", null, Map.of("class", "my.Driver")).getDriverClass());
		assertEquals("org.mariadb.jdbc.Driver", find("mariadb", null, Map.of()).getDriverClass());

		assertTrue(find("mysql", null, null).supportsFullTextSearch());
		// The fullTextSearch flag accepts a Boolean, text in either case, or 0. It can also turn
		// the feature on where it is off by default, as for Oracle.
		assertFalse(find("mysql", null, Map.of("fullTextSearch", false)).supportsFullTextSearch());
		assertFalse(find("sqlserver", null, Map.of("fullTextSearch", "FALSE")).supportsFullTextSearch());
		assertFalse(find("db2", null, Map.of("fullTextSearch", 0)).supportsFullTextSearchRanking());
		assertFalse(find("oracle", null, null).supportsFullTextSearch());
		assertTrue(find("oracle", null, Map.of("fullTextSearch", "true")).supportsFullTextSearch());

		assertFalse(find("db2", null, Map.of("nativeJson", "false")).supportsNativeJSON());
		// nativeJson outranks the version: true turns it on even for 9.7.
		assertTrue(find("db2", "9.7", Map.of("nativeJson", true)).supportsNativeJSON());

		assertEquals("CLOB", find("oracle", null, null).getType(MetaType.JSON));
		assertEquals("BLOB", find("oracle", null, Map.of("jsonAsText", false)).getType(MetaType.JSON));
		// unicodeCharacterTypes switches Oracle to the N character types.
		assertEquals("NCLOB", find("oracle", null, Map.of("unicodeCharacterTypes", true)).getType(MetaType.CLOB));
		assertEquals("NVARCHAR2(20)", find("oracle", null, Map.of("unicodeCharacterTypes", true)).getType(new MetaType.TypeString(20)));
	}

	@Test
	public void unknownNameIsAnSQLExceptionAndMissingNameAnIllegalState() {
		// Unknown or differently cased names raise SQLException, while a null or empty name raises
		// IllegalStateException, even with a version given.
		SQLException ex = assertThrows(SQLException.class, () -> find("sybase", null, null));
		assertEquals("Invalid database type sybase", ex.getMessage());
		assertThrows(SQLException.class, () -> find("MySQL", null, null));
		assertThrows(IllegalStateException.class, () -> find(null, "1.0", null));
		assertThrows(IllegalStateException.class, () -> find("", null, null));
	}
}
