/*
 * Checks the INSERT, UPDATE and DELETE text built by the SQL builders of several dialects. It
 * covers literal rendering of typed values, placeholders wrapped per dialect for XML and JSON
 * columns, inserts without a column list or fed by a select, and WHERE clauses. Each builder comes
 * fresh from DBDriverFactory, with no version unless one is given.
 */
package com.pelmerio.sql.sqlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmerio.sql.drivers.DBDriverFactory;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class SQLModifyTest {

	private static SQLBuilder builder(String db) throws SQLException {
		return DBDriverFactory.get().find(db, null).getSQLBuilder();
	}

	/**
	 * Returns a new insert on each call, with one plain, one XML and one JSON parameter column, so
	 * each dialect is tested on the same columns.
	 */
	private static SQLInsert parameters() {
		SQLInsert q = new SQLInsert("T", true);
		q.addColumn("A");
		q.addColumnXml("X");
		q.addColumnJson("J");
		return q;
	}

	@Test
	public void buildsAnInsertWithTypedValuesAndParameters() throws SQLException {
		// The alias does not show in the expected text, since the INSERT names only the table.
		SQLInsert q = new SQLInsert("T", "t", true);
		q.addColumn("S", "it's");
		q.addColumn("I", 1);
		q.addColumn("D", 2.5);
		q.addColumn("B", true);
		q.addColumn("N", new BigDecimal("1.50"));
		q.addColumn("DT", Date.valueOf("2024-01-05"));
		q.addColumn("TM", Time.valueOf("09:08:07"));
		q.addColumn("TS", Timestamp.valueOf("2024-01-05 09:08:07"));
		q.addColumn("Z", (String)null);
		q.addColumn("P");
		// Strings are quoted with doubled single quotes, true becomes 1, BigDecimal keeps its
		// scale (1.50) and dates and times use JDBC escape syntax. A null value gives NULL, and a
		// column added without a value gives ?.
		assertEquals("INSERT INTO T (S,I,D,B,N,DT,TM,TS,Z,P) VALUES ('it''s', 1, 2.5, 1, 1.50, {d '2024-01-05'}, {t '09:08:07'}, {ts '2024-01-05 09:08:07'}, NULL, ?)",
				builder("postgresql").generateInsert(q));
	}

	@Test
	public void insertParametersAreWrappedAsEachDialectNeeds() throws SQLException {
		assertEquals("INSERT INTO T (A,X,J) VALUES (?, ?, ?)", builder("mysql").generateInsert(parameters()));
		assertEquals("INSERT INTO T (A,X,J) VALUES (?, XMLPARSE(DOCUMENT CAST (? AS CLOB) PRESERVE WHITESPACE), ?)", builder("derby").generateInsert(parameters()));
		// DB2 with no version wraps the JSON placeholder in SYSTOOLS.JSON2BSON, while version
		// "10.1" on the next line leaves it bare.
		assertEquals("INSERT INTO T (A,X,J) VALUES (?, ?, SYSTOOLS.JSON2BSON(?))", builder("db2").generateInsert(parameters()));
		assertEquals("INSERT INTO T (A,X,J) VALUES (?, ?, ?)", DBDriverFactory.get().find("db2", "10.1").getSQLBuilder().generateInsert(parameters()));
		assertEquals("INSERT INTO T (A,X,J) VALUES (?, ?, json(?))", builder("sqlite").generateInsert(parameters()));
		assertEquals("INSERT INTO T (A,X,J) VALUES (?, ?, ?)", builder("oracle").generateInsert(parameters()));
		// Oracle binds JSON as plain text unless the jsonAsText option is false, and then the
		// placeholder goes through utl_raw.cast_to_raw.
		assertEquals("INSERT INTO T (A,X,J) VALUES (?, ?, utl_raw.cast_to_raw(?))",
				DBDriverFactory.get().find("oracle", null, Map.of("jsonAsText", false)).getSQLBuilder().generateInsert(parameters()));
	}

	@Test
	public void insertWithoutColumnListOrFromASelect() throws SQLException {
		SQLInsert unnamed = parameters();
		// Without named columns the column list is dropped while the values keep their order, so
		// callers must bind every column in table order.
		unnamed.setNamedColumns(false);
		assertEquals("INSERT INTO T VALUES (?, ?, ?)", builder("h2").generateInsert(unnamed));

		SQLInsert copy = new SQLInsert("T", true);
		copy.addColumn("A");
		SQLSelect source = new SQLSelect("U");
		source.addField("B");
		// The select replaces the VALUES list, and its field comes out qualified by its table name
		// (U.B).
		copy.setSelectValues(source);
		assertEquals("INSERT INTO T (A) SELECT U.B FROM U", builder("h2").generateInsert(copy));
	}

	@Test
	public void buildsAnUpdateWithValuesASubqueryAndAWhere() throws SQLException {
		SQLUpdate q = new SQLUpdate("T", "t");
		q.addColumn("A", "x");
		q.addColumn("B", false);
		SQLSelect max = new SQLSelect("U");
		max.addFormula("MAX(V)");
		q.addColumn("C", max);
		// A null subquery gives NULL rather than empty parentheses.
		q.addColumn("D", (SQLSelect)null);
		q.addColumnJson("J");
		q.addCond(new QBCond.Eq(q.getTable().getField("ID"), 5));
		// DB2 renders false as 0, a subquery inside parentheses and a JSON column with the
		// JSON2BSON placeholder in SET too.
		assertEquals("UPDATE T SET A='x', B=0, C=(SELECT MAX(V) FROM U), D=NULL, J=SYSTOOLS.JSON2BSON(?) WHERE (t.ID=5)", builder("db2").generateUpdate(q));
	}

	@Test
	public void buildsADeleteWithAWhere() throws SQLException {
		SQLDelete q = new SQLDelete("T", "t");
		q.addCond(new QBCond.Eq(q.getTable().getField("ID"), new QBNamedParam("id")));
		q.addCond(new QBCond.Ge(q.getTable().getField("V"), 2.5));
		// DELETE keeps the alias, a named parameter renders as :id, and conditions are joined by
		// AND, each in parentheses.
		assertEquals("DELETE FROM T t WHERE (t.ID=:id) AND (t.V>=2.5)", builder("sqlserver").generateDelete(q));
	}
}
