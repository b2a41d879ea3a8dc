/*
 * Runs the DDL generator of several dialects over one shared two-table model and checks the
 * statement list it returns. The tests cover the order of tables, indexes, triggers, statements
 * and inserts; each dialect's full-text form; macro expansion from DDLOptions; the errors a bad
 * model raises; the drop and index-only helpers; and the dump text. Every test builds a fresh
 * model, since some add keys, rows or data to it.
 */
package com.pelmerio.sql.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmerio.commons.util.io.TextOutputStream;
import com.pelmerio.sql.drivers.DBDriverFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class DDLGeneratorTest {

	/**
	 * Macros are enabled here; a null map gives no user macros, so every {ddl...} hook expands to
	 * nothing.
	 */
	private static DDLGenerator generator(String db, Map<String,String> macros) throws SQLException {
		DDLOptions options = new DDLOptions();
		options.setDisableMacros(false);
		options.setMacros(macros);
		return DBDriverFactory.get().find(db, null).getDDLGenerator(options);
	}

	/**
	 * Both tables sit in schema S. CHILD has no primary key, refers to PARENT in lower case, and
	 * has a unique index, a trigger and a table statement. PARENT has a full-text index on
	 * lower-case body, while the data rows and a COMMIT belong to the database.
	 */
	private static MetaDatabase model() {
		MetaDatabase db = new MetaDatabase();
		MetaTable parent = new MetaTable("S", "PARENT");
		parent.addColumn(new MetaColumn("ID", MetaType.INTEGER, MetaColumn.columnNoNulls, null));
		parent.addColumn(new MetaColumn("BODY", MetaType.CLOB, MetaColumn.columnNullable, null));
		parent.setPrimaryKey(new MetaPrimaryKey("ID"));
		parent.addFullTextIndex(new MetaFullTextIndex("$FT", "body"));
		db.addTable(parent);
		MetaTable child = new MetaTable("S", "CHILD");
		child.addColumn(new MetaColumn("PID", MetaType.INTEGER, MetaColumn.columnNoNulls, null));
		child.addColumn(new MetaColumn("NAME", new MetaType.TypeString(20), MetaColumn.columnNullableUnknown, null));
		child.addForeignKey(new MetaForeignKey("parent", true, true, "PID"));
		child.addIndex(new MetaIndex("$NAME", true, "NAME", "PID"));
		child.addTrigger(new MetaTrigger("$TRG", "AFTER INSERT", null, "SELECT 1;"));
		child.addSqlStatement(new MetaSqlStatement("GRANT SELECT ON S.CHILD TO PUBLIC"));
		db.addTable(child);
		MetaTableData data = new MetaTableData("PARENT", "ID", "BODY");
		data.addRow(new MetaTableDataRow(1, "it's {table}"));
		data.addRow(new MetaTableDataRow(2, null));
		db.addData(data);
		db.addSqlStatement(new MetaSqlStatement("COMMIT"));
		return db;
	}

	@Test
	public void generatesTablesKeysIndexesTriggersStatementsAndData() throws SQLException {
		// Tables come first with their keys inline, then indexes, triggers and table statements,
		// then inserts, an empty entry and the database statements; this dialect emits nothing for
		// the full-text index. The quote in it's is doubled, and {table} in a value expands to
		// PARENT.
		assertEquals(List.of(
				"CREATE TABLE S.PARENT (\n    ID INTEGER NOT NULL,\n    BODY TEXT\n,\n    PRIMARY KEY ( ID )\n)",
				"CREATE TABLE S.CHILD (\n    PID INTEGER NOT NULL,\n    NAME VARCHAR(20)\n,\n    FOREIGN KEY (PID) REFERENCES S.PARENT (ID) ON DELETE CASCADE ON UPDATE CASCADE)",
				"CREATE UNIQUE INDEX S.CHILD_NAME ON S.CHILD (NAME, PID)",
				"CREATE TRIGGER S.CHILD_TRG AFTER INSERT ON S.CHILD BEGIN \nSELECT 1;\n END\n",
				"GRANT SELECT ON S.CHILD TO PUBLIC\n",
				"INSERT INTO S.PARENT(ID,BODY) VALUES (1,'it''s PARENT')\n",
				"INSERT INTO S.PARENT(ID,BODY) VALUES (2,NULL)\n",
				"",
				"COMMIT\n"), generator("postgresql", null).generateDDL(model()));
	}

	@Test
	public void fullTextIndexesInEachDialectsForm() throws SQLException {
		// DB2 writes the full-text index as its own CALL right after the first table, which moves
		// the unique index to position 3.
		List<String> db2 = generator("db2", null).generateDDL(model());
		assertEquals("CALL SYSPROC.SYSTS_ADMIN_CMD('CREATE INDEX S.PARENT_FT FOR TEXT ON S.PARENT(body)','en_US',?)", db2.get(1));
		assertEquals("CREATE UNIQUE INDEX S.CHILD_NAME ON S.CHILD (NAME, PID)", db2.get(3));

		// MySQL puts the full-text clause inside CREATE TABLE and writes index and trigger names
		// without the schema.
		List<String> mysql = generator("mysql", null).generateDDL(model());
		assertEquals("CREATE TABLE S.PARENT (\n    ID INTEGER NOT NULL,\n    BODY LONGTEXT\n,\n    PRIMARY KEY ( ID )\n,\n    FULLTEXT(body))", mysql.get(0));
		assertEquals("CREATE UNIQUE INDEX CHILD_NAME ON S.CHILD (NAME, PID)", mysql.get(2));
		assertEquals("CREATE TRIGGER CHILD_TRG AFTER INSERT ON S.CHILD BEGIN \nSELECT 1;\n END\n", mysql.get(3));
		// With fullTextSearch off, the clause disappears; null options here still leave no
		// placeholders in the text.
		assertEquals("CREATE TABLE S.PARENT (\n    ID INTEGER NOT NULL,\n    BODY LONGTEXT\n,\n    PRIMARY KEY ( ID )\n)",
				DBDriverFactory.get().find("mariadb", null, Map.of("fullTextSearch", false)).getDDLGenerator(null).generateDDL(model()).get(0));

		List<String> sqlServer = generator("sqlserver", null).generateDDL(model());
		// SQL Server writes the column as BODY although the index names body, and it refers to a
		// fixed key index.
		assertEquals("CREATE FULLTEXT INDEX ON S.PARENT (BODY) KEY INDEX FT_KEY_INDEX WITH CHANGE_TRACKING AUTO", sqlServer.get(1));
		assertEquals("CREATE UNIQUE INDEX CHILD_NAME ON S.CHILD (NAME, PID)", sqlServer.get(3));

		MetaDatabase fts = new MetaDatabase();
		MetaTable docs = new MetaTable(null, "DOCS");
		docs.setOption("ftsearch", Boolean.TRUE);
		docs.addColumn(new MetaColumn("BODY", MetaType.STRING, MetaColumn.columnNullable, null));
		docs.addFullTextIndex(new MetaFullTextIndex("FT", "BODY"));
		fts.addTable(docs);
		MetaTable keyed = new MetaTable(null, "KEYED");
		keyed.addColumn(new MetaColumn("ID", MetaType.AUTOINC1, MetaColumn.columnNullable, null));
		keyed.setPrimaryKey(new MetaPrimaryKey("ID"));
		fts.addTable(keyed);
		// The ftsearch option makes SQLite write a virtual FTS4 table, and an AUTOINC1 key becomes
		// INTEGER PRIMARY KEY AUTOINCREMENT with no separate PRIMARY KEY clause.
		assertEquals(List.of("CREATE VIRTUAL TABLE DOCS USING FTS4 (\n    BODY TEXT\n)", "CREATE TABLE KEYED (\n    ID INTEGER PRIMARY KEY AUTOINCREMENT\n)"),
				generator("sqlite", null).generateDDL(fts));
	}

	@Test
	public void macrosExpandFromTheOptionsAndCanBeTurnedOff() throws SQLException {
		MetaDatabase db = model();
		MetaTable child = db.getTables().get(1);
		List<String> ddl = new ArrayList<String>();
		// addTable writes just this table's CREATE statement; {schema.table} and {schema} fill in
		// S.CHILD and S, and the nested engine macro yields ENGINE=CHILD.
		generator("h2", Map.of("ddl.tblPreColumns", "    -- {schema.table} in {schema}", "ddl.tblPostCreate", " {engine}", "engine", "ENGINE={table}"))
				.addTable(ddl, db, child);
		assertEquals("CREATE TABLE S.CHILD (\n    -- S.CHILD in S\n    PID INTEGER NOT NULL,\n    NAME VARCHAR(20)\n,\n"
				+ "    FOREIGN KEY (PID) REFERENCES S.PARENT (ID) ON DELETE CASCADE ON UPDATE CASCADE) ENGINE=CHILD", ddl.get(0));

		// A cycle through a and b is reported instead of looping forever.
		SQLException endless = assertThrows(SQLException.class,
				() -> generator("h2", Map.of("ddl.tblPostCreate", "{a}", "a", "x{b}", "b", "{a}")).addTable(new ArrayList<String>(), db, child));
		assertEquals("Infinite macro expansion in DDL", endless.getMessage());
		ddl.clear();
		// A three-level chain that ends in text expands fully, so depth alone isn't treated as
		// endless.
		generator("h2", Map.of("ddl.tblPostCreate", "{a}", "a", "{b}", "b", "{c}", "c", " DONE")).addTable(ddl, db, child);
		// Only the last 20 characters are compared.
		assertEquals("...UPDATE CASCADE) DONE", "..."+ddl.get(0).substring(ddl.get(0).length()-20));

		// A fresh DDLOptions leaves macros off, so every hook and the {table} in the data stay
		// literal.
		List<String> off = DBDriverFactory.get().find("h2", null).getDDLGenerator(new DDLOptions()).generateDDL(db);
		assertEquals("{ddl.tblPreCreate}CREATE TABLE {ddl.tblNamePrefix}S.PARENT{ddl.tblNameSuffix} (\n{ddl.tblPreColumns}\n    ID INTEGER NOT NULL,\n"
				+ "    BODY {ddl.fldPreClob}CLOB(1G){ddl.fldPostClob}{ddl.tblPostColumns}\n,\n{ddl.tblPrePrimary}\n    PRIMARY KEY ( ID )\n{ddl.tblPostPrimary}\n){ddl.tblPostCreate}", off.get(0));
		assertEquals("{ddl.insPreInsert}INSERT INTO {ddl.insTblNamePrefix}S.PARENT{ddl.insTblNameSuffix}(ID,BODY) VALUES (1,'it''s {table}'){ddl.insPostInsert}\n", off.get(5));
	}

	@Test
	public void modelErrorsStopTheGeneration() throws SQLException {
		DDLGenerator generator = generator("derby", null);
		MetaDatabase unknownKey = model();
		// Each error stops generateDDL with an SQLException naming the table involved.
		unknownKey.getTables().get(1).addForeignKey(new MetaForeignKey("NOPE", false, false, "PID"));
		assertEquals("Unknown primary table NOPE in foreign key of table S.CHILD", assertThrows(SQLException.class, () -> generator.generateDDL(unknownKey)).getMessage());

		MetaDatabase noPrimaryKey = model();
		noPrimaryKey.getTables().get(1).addForeignKey(new MetaForeignKey("CHILD", false, false, "PID"));
		assertEquals("Primary table CHILD in foreign key of table S.CHILD doesn't have a primary key set",
				assertThrows(SQLException.class, () -> generator.generateDDL(noPrimaryKey)).getMessage());

		MetaDatabase tooManyColumns = model();
		// Two referencing columns are set against PARENT's single key column.
		tooManyColumns.getTables().get(1).addForeignKey(new MetaForeignKey("PARENT", false, false, "PID", "NAME"));
		assertEquals("Primary table PARENT and foreign key of table S.CHILD have incompatible columns",
				assertThrows(SQLException.class, () -> generator.generateDDL(tooManyColumns)).getMessage());

		MetaDatabase unknownData = model();
		unknownData.addData(new MetaTableData("NOPE", "ID"));
		assertEquals("Unknown table NOPE when insert data tows", assertThrows(SQLException.class, () -> generator.generateDDL(unknownData)).getMessage());

		MetaDatabase badValue = model();
		// Boolean is not among the value types an insert accepts.
		badValue.getData().get(0).addRow(new MetaTableDataRow(3, Boolean.TRUE));
		assertEquals("Unsupported value type class java.lang.Boolean in insert statement", assertThrows(SQLException.class, () -> generator.generateDDL(badValue)).getMessage());
	}

	@Test
	public void dropsTablesAndRegeneratesIndexesOnly() throws SQLException {
		MetaDatabase db = model();
		DDLGenerator generator = generator("sqlserver", null);
		List<String> ddl = new ArrayList<String>();
		// Drops follow the array order; the null array two calls later adds no statement.
		generator.dropTables(ddl, db, db.getTables().toArray(new MetaTable[0]));
		generator.dropTable(ddl, "OLD");
		generator.dropTables(ddl, db, null);
		// With true the index is written with macros expanded; with false the idxPreCreate and
		// idxPostCreate placeholders stay.
		generator.addTableIndexesOnly(ddl, db, db.getTables().get(1), true);
		generator.addTableIndexesOnly(ddl, db, db.getTables().get(1), false);
		assertEquals(List.of("DROP TABLE S.PARENT", "DROP TABLE S.CHILD", "DROP TABLE OLD", "CREATE UNIQUE INDEX CHILD_NAME ON S.CHILD (NAME, PID)",
				"{ddl.idxPreCreate}CREATE UNIQUE INDEX CHILD_NAME ON S.CHILD (NAME, PID){ddl.idxPostCreate}"), ddl);
	}

	@Test
	public void dumpsTheModelAsIndentedText() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TextOutputStream w = new TextOutputStream(out);
		MetaDatabase db = model();
		// The detailed database dump comes first, then the table dump without details, which
		// prints only Name=S.PARENT as the last line.
		db.dump(w, true);
		db.getTables().get(0).dump(w, false);
		String[] lines = out.toString(StandardCharsets.UTF_8).split("\n");
		assertEquals(">>>>> TABLE: S.PARENT", lines[0]);
		// Each nesting level indents by two more spaces, and columns print Nullable as the stored
		// number.
		assertEquals(String.join("\n",
				">>>>> TABLE: S.CHILD",
				"  Name=S.CHILD",
				"    >>>>> COLUMNS",
				"      #0 [PID]",
				"        Name=PID",
				"        Type=" + MetaType.INTEGER,
				"        Nullable=0",
				"        ColDefault=null",
				"        PrimaryKey=false",
				"      #1 [NAME]"), String.join("\n", List.of(lines).subList(25, 35)));
		// The dump shows names as given, such as parent and $NAME, not as the generator resolves
		// them, and empty sections like FULLTEXT INDEXES still print their heading.
		assertEquals(String.join("\n",
				"    >>>>> PRIMARY KEY",
				"          <not defined>",
				"    >>>>> FOREIGN KEYS",
				"      #0",
				"        PrimaryTable=parent",
				"        Columns=[PID]",
				"        CascadingDelete=true",
				"        CascadingUpdate=true",
				"    >>>>> INDEXES",
				"      #0",
				"        Name=$NAME",
				"        Unique=true",
				"        Columns=[NAME, PID]",
				"    >>>>> FULLTEXT INDEXES",
				"    >>>>> TRIGGERS",
				"      #0",
				"        Name=$TRG",
				"          Event=AFTER INSERT",
				"          Target=null",
				"          Content=SELECT 1;",
				"    >>>>> SQL STATEMENTS",
				"      #0",
				"        Sql Statement=GRANT SELECT ON S.CHILD TO PUBLIC",
				">>>>> SQL STATEMENT",
				"  #0",
				"  Sql Statement=COMMIT",
				"Name=S.PARENT"), String.join("\n", List.of(lines).subList(40, lines.length)));
	}
}
