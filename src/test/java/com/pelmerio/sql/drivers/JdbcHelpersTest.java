/*
 * Checks two helpers of drivers found through DBDriverFactory against in-memory H2 databases. One
 * test binds null and real values for a binary stream and JSON text, then reads the rows back. The
 * other asks the DB2 driver whether a connection is a free database, varying the driver class
 * option and whether the connection is open.
 */
package com.pelmerio.sql.drivers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmerio.sql.drivers.db2.DB2Driver;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class JdbcHelpersTest {

	@Test
	public void bindsNullStreamsAsEmptyAndNullJsonAsSqlNull() throws Exception {
		// The H2 driver is looked up with a null version, and only its binding helpers are used on
		// a statement from a plain DriverManager connection.
		DBDriver driver = DBDriverFactory.get().find("h2", null);
		try(Connection c = DriverManager.getConnection("jdbc:h2:mem:helpers")) {
			c.createStatement().execute("CREATE TABLE T (ID INTEGER, DATA BLOB, DOC VARCHAR(100))");
			try(PreparedStatement ps = c.prepareStatement("INSERT INTO T VALUES (?,?,?)")) {
				ps.setInt(1, 1);
				// A null stream with a declared length of 10 is expected to be stored as an empty
				// BLOB, not SQL NULL, as the first row's check shows.
				driver.setBinaryStream(ps, 2, null, 10);
				// Unlike the null stream, null JSON text must end up as SQL NULL.
				driver.setJsonAsString(ps, 3, null);
				ps.executeUpdate();
				ps.setInt(1, 2);
				driver.setBinaryStream(ps, 2, new ByteArrayInputStream(new byte[] {1, 2, 3}), 3);
				driver.setJsonAsString(ps, 3, "{\"a\":1}");
				ps.executeUpdate();
			}
			// ORDER BY ID makes the first row the one bound with nulls, so the checks line up with
			// ids 1 and 2.
			try(ResultSet rs = c.createStatement().executeQuery("SELECT DATA, DOC FROM T ORDER BY ID")) {
				rs.next();
				assertArrayEquals(new byte[0], rs.getBytes(1));
				assertNull(rs.getString(2));
				rs.next();
				assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(1));
				assertEquals("{\"a\":1}", rs.getString(2));
			}
		}
	}

	@Test
	public void db2FreeDatabaseNeedsAnOpenConnectionAndTheUniversalDriver() throws Exception {
		DBDriver db2 = DBDriverFactory.get().find("db2", null);
		// The connection is not in try-with-resources because the closed connection is itself the
		// input of the last check.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:free");
		assertTrue(db2.isFreeDatabase(c));
		// Asking for the iSeries driver class through the option map makes the same open
		// connection report false.
		assertFalse(DBDriverFactory.get().find("db2", null, Map.of("class", DB2Driver.DB_DB2_ISERIES_DRIVER)).isFreeDatabase(c));
		c.close();
		assertFalse(db2.isFreeDatabase(c));
	}
}
