/*
 * Checks that a builder logs each generated statement at FINE through the java.util.logging logger
 * of the sqlbuilder package, and logs nothing while that level is off. A handler collects level
 * and message of each record, and the logger is restored afterwards.
 */
package com.pelmerio.sql.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmerio.sql.drivers.DBDriverFactory;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;
import com.pelmerio.sql.sqlbuilder.SQLDelete;
import com.pelmerio.sql.sqlbuilder.SQLSelect;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

public class SQLLoggersTest {

	@Test
	public void generatedStatementsAreLoggedWhenDebugIsOn() throws Exception {
		List<String> messages = new ArrayList<String>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Level and message are kept together so whole log lines can be compared.
				messages.add(record.getLevel()+" "+record.getMessage());
			}
			@Override
			public void flush() {
			}
			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger("com.pelmerio.sql.sqlbuilder");
		SQLBuilder builder = DBDriverFactory.get().find("postgresql", null).getSQLBuilder();
		logger.addHandler(handler);
		try {
			builder.generateSelect(new SQLSelect("A"));
			// Passes only while the logger's effective level is above FINE, which is the case
			// while its own level is unset and its parents stay at their defaults.
			assertEquals(0, messages.size());
			logger.setLevel(Level.FINE);
			builder.generateSelect(new SQLSelect("T"));
			builder.generateDelete(new SQLDelete("T"));
			// Each message is the statement kind, a newline, then the SQL.
			assertEquals(List.of("FINE SQL Select:\nSELECT * FROM T", "FINE SQL Delete:\nDELETE FROM T"), messages);
		} finally {
			logger.removeHandler(handler);
			// A null level makes the logger inherit its parent's level again, so later tests do
			// not log.
			logger.setLevel(null);
		}
	}
}
