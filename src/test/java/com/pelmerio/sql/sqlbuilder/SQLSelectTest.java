/*
 * Checks the SELECT text the builders generate across dialects. It covers column kinds, joins,
 * conditions, grouping and ordering, offset and limit, null ordering, full text search, unions and
 * WITH clauses. It also checks the exceptions raised where a dialect lacks a feature. Helpers
 * build a fresh builder per call and small queries that vary one feature at a time.
 */
package com.pelmerio.sql.sqlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmerio.commons.util.NotImplementedException;
import com.pelmerio.sql.drivers.DBDriverFactory;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

public class SQLSelectTest {

	private static SQLBuilder builder(String db) throws SQLException {
		return DBDriverFactory.get().find(db, null).getSQLBuilder();
	}

	private static String select(String db, SQLSelect q) throws SQLException {
		return builder(db).generateSelect(q);
	}

	@Test
	public void buildsASelectWithJoinsConditionsGroupingAndOrder() throws SQLException {
		SQLSelect q = new SQLSelect();
		q.setDistinct(true);
		// ORDERS is added to FROM while CUSTOMER is only created, so in the expected text CUSTOMER
		// appears solely after LEFT OUTER JOIN.
		QBTable o = q.addTable("ORDERS", "o");
		QBTable c = q.createTable("CUSTOMER", "c");
		o.addJoin(c, QBJoin.Type.LEFTOUTER, o.getField("CID"), c.getField("ID"));
		q.addField(c.getField("NAME"));
		q.addLiteral("it's", "L");
		q.addFormula("1+1", "F");
		q.addColumn(QBColumn.parameter("?", "P"));
		q.addJsonField(o.getField("DOC"), "J");
		q.addCond(new QBCond.Eq(c.getField("ID"), new QBNamedParam("id")));
		q.addCond(new QBCond.Or(new QBCond.Like(c.getField("NAME"), "A%"), new QBCond.IsNull(c.getField("NAME"))));
		q.addCond(new QBCond.In(o.getField("STATUS"), new Object[] {1, 2}));
		q.addGroupBy(c.getField("NAME"));
		q.addHaving(new QBCond.Gt(new QBFunction.Count(o.getField("ID")), 1));
		// A null HAVING condition is expected to be skipped, leaving two conditions in the output.
		q.addHaving(null);
		// Raw condition text is copied as is, only wrapped in parentheses.
		q.addHaving(new QBCond.Raw("MAX(o.T)>9 OR MIN(o.T)<1"));
		q.addOrderBy(c.getField("NAME"), QBOrder.Direction.DESCENDING);
		SQLBuilder builder = builder("postgresql");
		// The builder's schema prefixes each table name in FROM and JOIN, but not the aliases or
		// the qualified fields.
		builder.setSchema("S");
		// An Or nests its parts in their own parentheses, and IS NULL is followed by a space
		// before the closing parenthesis.
		assertEquals("SELECT DISTINCT c.NAME,'it''s' AS L,1+1 AS F,? AS P,o.DOC AS J FROM S.ORDERS o LEFT OUTER JOIN S.CUSTOMER c ON (o.CID=c.ID)"
				+ " WHERE (c.ID=:id) AND ((c.NAME LIKE 'A%') OR (c.NAME IS NULL )) AND (o.STATUS IN (1,2))"
				+ " GROUP BY c.NAME HAVING (COUNT(o.ID)>1) AND (MAX(o.T)>9 OR MIN(o.T)<1) ORDER BY c.NAME DESC", builder.generateSelect(q));
	}

	@Test
	public void joinWithoutFieldPairsJoinsItsConditionsWithAnd() throws SQLException {
		SQLSelect q = new SQLSelect("A");
		// The subclass reports zero field pairs and its fields are null, so the ON clause has to
		// be built from the join's own conditions.
		QBJoin join = q.getTable().addJoin(new QBJoin(new QBTable("B", null), QBJoin.Type.INNER, null, null) {
			@Override
			public int getFieldCount() {
				return 0;
			}
		});
		join.addCond(new QBCond.Eq(join.getTable().getField("Y"), 1));
		join.addCond(new QBCond.Raw("B.Z=2"));
		// The extra condition is appended after AND without parentheses.
		join.setExtraCondition("B.X=A.X");
		assertEquals("SELECT * FROM A INNER JOIN B ON (B.Y=1) AND (B.Z=2) AND B.X=A.X", select("mysql", q));
	}

	@Test
	public void valuesSubqueriesAndParameters() throws SQLException {
		SQLSelect q = new SQLSelect("T");
		QBTable t = q.getTable();
		q.addCond(new QBCond.In(t.getField("A"), new SQLSelect("U")));
		// List values are rendered by type: the string is quoted and the Long 2 prints as 2.
		q.addCond(new QBCond.NotIn(t.getField("B"), List.of("x", 2L)));
		q.addCond(new QBCond.Exists(new SQLSelect("V")));
		// The null inside And is skipped, and both PARAM and a named parameter called "?" render
		// as a bare ?.
		q.addCond(new QBCond.And(new QBCond.Ne(t.getField("C"), AbstractQuery.PARAM), null, new QBCond.Le(t.getField("D"), new QBNamedParam("?"))));
		q.addCond(new QBCond.Raw("E=1"));
		q.addCond(new QBCond.IsNotNull(t.getField("F")));
		q.addCond(new QBCond.Eq(t.getField("G"), true));
		q.addLiteral(AbstractQuery.PARAM, "P");
		// A null literal renders as NULL with no alias.
		q.addLiteral(null);
		assertEquals("SELECT ? AS P,NULL FROM T WHERE (T.A IN (SELECT * FROM U)) AND (T.B NOT IN ('x',2)) AND ( EXISTS (SELECT * FROM V))"
				+ " AND ((T.C<>?) AND (T.D<=?)) AND (E=1) AND (T.F IS NOT NULL ) AND (T.G=1)", select("mysql", q));

		SQLSelect bad = new SQLSelect("T");
		// A value of a class the builder cannot render makes generation throw SQLException, for
		// conditions and literals alike.
		bad.addCond(new QBCond.Eq(bad.getTable().getField("A"), new Object()));
		assertThrows(SQLException.class, () -> select("mysql", bad));
		SQLSelect badLiteral = new SQLSelect("T");
		badLiteral.addLiteral(new Object());
		assertThrows(SQLException.class, () -> select("mysql", badLiteral));
	}

	/**
	 * Offset and limit are taken as Object so tests can pass null or a non-numeric value such as
	 * "?".
	 */
	private static SQLSelect paged(Object offset, Object limit) {
		SQLSelect q = new SQLSelect("T");
		q.setOffset(offset);
		q.setLimit(limit);
		return q;
	}

	@Test
	public void offsetAndLimitInEachDialectsForm() throws SQLException {
		// MySQL writes LIMIT offset,count, and MariaDB with no limit uses 99999999 as the count.
		assertEquals("SELECT * FROM T LIMIT 10,20", select("mysql", paged(10, 20)));
		assertEquals("SELECT * FROM T LIMIT 10,99999999", select("mariadb", paged(10, null)));
		assertEquals("SELECT * FROM T LIMIT 20 OFFSET 10", select("sqlite", paged(10, 20)));
		// SQLite writes -1 for a missing limit and 0 for a missing offset.
		assertEquals("SELECT * FROM T LIMIT -1 OFFSET 10", select("sqlite", paged(10, null)));
		assertEquals("SELECT * FROM T LIMIT 20 OFFSET 0", select("sqlite", paged(null, 20)));
		// SQL Server always writes OFFSET ... ROWS and adds FETCH NEXT only when there is a limit.
		assertEquals("SELECT * FROM T OFFSET 10 ROWS FETCH NEXT 20 ROWS ONLY", select("sqlserver", paged(10, 20)));
		assertEquals("SELECT * FROM T OFFSET 10 ROWS", select("sqlserver", paged(10, null)));
		assertEquals("SELECT * FROM T FETCH FIRST 20 ROWS ONLY", select("db2", paged(null, 20)));

		// The DB2 builder supports only FETCH FIRST with a numeric limit; an offset or a parameter
		// limit throws with these messages.
		assertEquals("Not able to set an OFFSET with this DB2 driver", assertThrows(SQLException.class, () -> select("db2", paged(10, 20))).getMessage());
		assertEquals("DB2 FETCH limit must be a static number", assertThrows(SQLException.class, () -> select("db2", paged(null, "?"))).getMessage());
		// These dialects reject any limit, and the message ends with the builder's own text form.
		for(String db : new String[] {"postgresql", "h2", "derby", "oracle"}) {
			SQLException ex = assertThrows(SQLException.class, () -> select(db, paged(null, 5)), db);
			assertEquals("Select OFFSET/LIMIT queries are not implemented for database "+builder(db), ex.getMessage());
		}
	}

	private static String orderBy(String db, QBOrder.Direction direction, QBOrder.NullHandling nulls) throws SQLException {
		SQLSelect q = new SQLSelect("T");
		q.addOrderBy(new QBOrder(q.getTable().getField("X"), direction, nulls));
		// Only the ORDER BY items are compared; the generated text must start with the fixed
		// prefix for this cut to be right.
		return select(db, q).substring("SELECT * FROM T ORDER BY ".length());
	}

	@Test
	public void nullOrderingInEachDialectsForm() throws SQLException {
		QBOrder.Direction asc = QBOrder.Direction.ASCENDING;
		QBOrder.Direction desc = QBOrder.Direction.DESCENDING;
		QBOrder.NullHandling first = QBOrder.NullHandling.FIRST;
		QBOrder.NullHandling last = QBOrder.NullHandling.LAST;
		// PostgreSQL and H2 use NULLS FIRST or NULLS LAST keywords, and ascending order writes no
		// ASC.
		assertEquals("T.X DESC NULLS FIRST", orderBy("postgresql", desc, first));
		assertEquals("T.X NULLS LAST", orderBy("h2", asc, last));
		// MySQL and MariaDB add a leading "is not null" or "is null" key; for desc with nulls
		// first, null rows give 0 and sort ahead. No key is added where the request matches what
		// the dialect does anyway, as ascending with nulls first here shows.
		assertEquals("T.X is not null,T.X DESC", orderBy("mysql", desc, first));
		assertEquals("T.X is null,T.X", orderBy("mariadb", asc, last));
		assertEquals("T.X", orderBy("mysql", asc, first));
		// SQLite and DB2 use a case key giving nulls 0 or 1, and SQL Server writes the same key
		// inside parentheses.
		assertEquals("case when T.X is null then 0 else 1 end,T.X DESC", orderBy("sqlite", desc, first));
		assertEquals("case when T.X is null then 1 else 0 end,T.X", orderBy("sqlite", asc, last));
		assertEquals("T.X DESC", orderBy("sqlite", desc, last));
		assertEquals("(case when T.X is null then 0 else 1 end),T.X DESC", orderBy("sqlserver", desc, first));
		assertEquals("(case when T.X is null then 1 else 0 end),T.X", orderBy("sqlserver", asc, last));
		assertEquals("case when T.X is null then 0 else 1 end,T.X", orderBy("db2", asc, first));
		assertEquals("case when T.X is null then 1 else 0 end,T.X DESC", orderBy("db2", desc, last));
		assertEquals("T.X DESC", orderBy("db2", desc, first));
	}

	private static SQLSelect fullText(boolean withTable) {
		SQLSelect q = new SQLSelect("T");
		// Without a table the field is unqualified; SQLite's rank needs matchinfo of a table, so
		// that query must throw.
		QBField body = withTable ? q.getTable().getField("BODY") : new QBField(null, "BODY");
		q.addFtRank(body, "w", "R");
		q.addCond(new QBCond.FtSearch(body, "w"));
		return q;
	}

	@Test
	public void fullTextConditionsAndRanksInEachDialectsForm() throws SQLException {
		assertEquals("SELECT MATCH(T.BODY) AGAINST ('w') AS R FROM T WHERE (MATCH(T.BODY) AGAINST ('w'))", select("mysql", fullText(true)));
		assertEquals("SELECT SCORE(T.BODY,'w') AS R FROM T WHERE ( CONTAINS(T.BODY,'w')=1)", select("db2", fullText(true)));
		assertEquals("SELECT rank(matchinfo(T)) AS R FROM T WHERE (T.BODY MATCH 'w')", select("sqlite", fullText(true)));
		assertThrows(SQLException.class, () -> select("sqlite", fullText(false)));

		SQLSelect cond = new SQLSelect("T");
		cond.addCond(new QBCond.FtSearch(cond.getTable().getField("BODY"), "w"));
		// SQL Server and H2 have conditions of their own, while the three dialects below reject
		// full text search.
		assertEquals("SELECT * FROM T WHERE (CONTAINS(T.BODY,'w'))", select("sqlserver", cond));
		assertEquals("SELECT * FROM T WHERE (T.BODY @@ to_tsquery('w'))", select("h2", cond));
		for(String db : new String[] {"postgresql", "derby", "oracle"}) {
			SQLException ex = assertThrows(SQLException.class, () -> select(db, cond), db);
			assertEquals("Full text search queries are not implemented for database "+builder(db), ex.getMessage());
		}
		// SQL Server accepts the condition but not the rank column, and throws the unchecked
		// NotImplementedException instead of SQLException.
		NotImplementedException ex = assertThrows(NotImplementedException.class, () -> select("sqlserver", fullText(true)));
		assertEquals("Column type FTRANK is not yet implemented", ex.getMessage());
	}

	@Test
	public void unionsAndCommonTableExpressions() throws SQLException {
		SQLSelectUnion union = new SQLSelectUnion(new SQLSelect("A"), true);
		union.addSelect(new SQLSelect("B"));
		union.addOrderBy("X");
		// PostgreSQL and MySQL parenthesize each select of the union, SQLite writes them bare, and
		// ORDER BY follows the whole union.
		assertEquals("(SELECT * FROM A) UNION ALL (SELECT * FROM B) ORDER BY X", select("postgresql", union));
		SQLSelectUnion plain = new SQLSelectUnion(new SQLSelect("A"));
		plain.addSelect(new SQLSelect("B"));
		assertEquals("SELECT * FROM A UNION SELECT * FROM B", select("sqlite", plain));
		assertEquals("(SELECT * FROM A) UNION (SELECT * FROM B)", select("mysql", plain));

		SQLSelect q = new SQLSelect("TREE");
		QBWith with = new QBWith("TREE");
		with.setRecursive(true);
		with.setFields(new String[] {"ID", "PARENT"});
		with.setSelect(new SQLSelect("NODES"));
		q.setWith(with);
		// PostgreSQL writes RECURSIVE but no field list, DB2 writes the field list but not
		// RECURSIVE, and SQL Server writes neither. In each, SELECT follows the closing
		// parenthesis with no space.
		assertEquals("WITH RECURSIVE TREE AS (SELECT * FROM NODES )SELECT * FROM TREE", select("postgresql", q));
		assertEquals("WITH TREE(ID,PARENT) AS (SELECT * FROM NODES )SELECT * FROM TREE", select("db2", q));
		assertEquals("WITH TREE AS (SELECT * FROM NODES )SELECT * FROM TREE", select("sqlserver", q));

		// The same WITH is reused, so its null inner select must be reported first, before the
		// empty name case below.
		with.setSelect(null);
		assertEquals("WITH statement needs a not null inner SQLSelect", assertThrows(SQLException.class, () -> select("sqlite", q)).getMessage());
		q.setWith(new QBWith(""));
		assertEquals("WITH statement needs a not empty table name", assertThrows(SQLException.class, () -> select("sqlite", q)).getMessage());
	}
}
