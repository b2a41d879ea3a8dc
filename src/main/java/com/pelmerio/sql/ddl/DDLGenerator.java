/*
 * Turns a MetaDatabase model into an ordered list of SQL statements. generateDDL emits each table
 * with its indexes, full-text indexes, triggers and table statements, then the insert rows, then
 * the database-level statements. Table, index and insert text carries {ddl.xxx} placeholders,
 * which the inner MacroProcessor expands unless the options disable macros. It expands them from
 * DDLOptions and from the built-in table, schema and schema.table names. The DBDriver supplies
 * column type text, the database type used in index naming, and preTable/postTable hooks around
 * each table. Protected hooks let subclasses change names, column, key and index text, and add
 * extra table clauses.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.sql.drivers.DBDriver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for all the SQL DDL generators.
 * <p>
 * 	The class is responsible to take a meta database definition and generate
 * 	all the required SQL DDL statements.
 * </p>
 */
public class DDLGenerator {
	private DBDriver dbDriver;
	/**
	 * May be null; macros then stay enabled, but only the built-in macros resolve.
	 */
	private DDLOptions options;
	
	public DDLGenerator(DBDriver dbDriver, DDLOptions options) {
		this.dbDriver = dbDriver;
		this.options = options;
	}

	public DBDriver getDriver() {
		return dbDriver;
	}

	public DDLOptions getSqlOptions() {
		return options;
	}

	/**
	 * Take a MetaDatabase definition and return the SQL DDL statements.
	 * <p>
	 * 	The list contains the complete SQL DDL statements to create all the required
	 * 	tables, indexes and data.
	 * </p>
	 * @param db meta database
	 * @return list of SQL statements
	 * @throws SQLException
	 */
	public List<String> generateDDL(MetaDatabase db) throws SQLException {
		// Statements are appended in run order: every table with its own indexes, triggers and
		// statements, then all insert rows, then the database-level statements.
		List<String> ddl = new ArrayList<String>();
		addTables(ddl, db);
		addData(ddl, db);
		addSqlStatements(ddl, db);
		return ddl;
	}
	
	public boolean indexNameIncludesSchema() {
		// Only SQL Server gets bare table names in generated index names: index "$idx1" on a table
		// whose full name is "APP.T" becomes "T_idx1" there and "APP.T_idx1" elsewhere.
		if( dbDriver.getDatabaseType()==DBDriver.DbType.SQLSERVER ) {
			return false;
		}
		return true;
	}
	
	public boolean triggerNameIncludesSchema() {
		return true;
	}
	
	/**
	 * @return the processMacros
	 */
	protected final boolean isProcessMacros() {
		// Macros are processed unless an options object exists and disables them; null options
		// leave them on.
		if( options != null && options.isDisableMacros() ) {
			return false;
		}
		return true;
	}

	/**
	 * Base class used to all the macro processing.
	 */
	protected class MacroProcessor {
		protected MetaDatabase metaDatabase;
		protected MetaTable metaTable;
		/**
		 * Nesting depth of processMacros on this instance; a macro value that holds further macros
		 * adds one level while it is expanded.
		 */
		protected int macroLevel;

		protected MacroProcessor(MetaDatabase metaDatabase, MetaTable metaTable) {
			this.metaDatabase = metaDatabase;
			this.metaTable = metaTable;
		}

		/**
		 * Expands each {name} whose name is one or more letters, digits, '_' or '.'; a null or
		 * empty source is returned unchanged.
		 */
		protected String processMacros(String source) throws SQLException {
			if( !StringUtil.isEmpty(source) ) {
				macroLevel++;
			
				// More than 30 nested expansions, as with a macro whose value refers back to
				// itself, aborts with an SQLException instead of recursing without end.
				if( macroLevel>30 ) {
					throw new SQLExceptionEx(null, "Infinite macro expansion in DDL");
				}
				
				try {
					// Lines that only contained macros expanding to nothing are dropped
					StringBuilder b = new StringBuilder();
					// pending holds the current output line and is copied to b only at a newline,
					// so the line can still be discarded.
					StringBuilder pending = new StringBuilder();
					boolean hasMacro=false;
					int count = source.length();
					for( int i=0; i<count; i++ ) {
						char c = source.charAt(i);
						String macro;
						// getMacroName returns null for "{}", an unclosed brace or a non-name
						// character, and the '{' is then copied as plain text.
						if( c=='{' && (macro=getMacroName(source, i))!=null ) {
							String value = resolveMacro(macro);
							if( StringUtil.isNotEmpty(value) ) {
								pending.append(value);
							}
							// Skips the name and the closing brace: for "{table}" at i=0 the name
							// has length 5, i becomes 6 (the '}') and the loop increment resumes
							// at 7.
							i += macro.length()+1;
							hasMacro=true;
						} else if( c=='\n' ) {
							// When a macro was seen and nothing was buffered, the newline is
							// skipped too, so a line such as "{ddl.tblPreColumns}" that expands to
							// nothing vanishes. hasMacro then stays set, so an empty line right
							// after it is dropped as well.
							if( pending.length()>0 || !hasMacro ) {
								b.append(pending);
								b.append('\n');
								pending.setLength(0);
								hasMacro=false;
							}
						} else {
							pending.append(c);
						}
					}
					// Text after the last newline is always kept, even when it came only from
					// macros.
					b.append(pending);
					return b.toString();
				} finally {
					// Lowered in finally so a thrown exception leaves the depth correct for later
					// calls on the same processor.
					macroLevel--;
				}
			}
			return source;
		}
		/**
		 * Returns the text between '{' and the first '}', e.g. "schema.table" for
		 * "{schema.table}", or null when that text is empty or has a non-name character.
		 */
		protected String getMacroName(String source, int offset) {
			int length = source.length();
			for( int i=offset+1; i<length; i++ ) {
				char c = source.charAt(i);
				if( c=='}' ) {
					if( i==offset+1 ) {
						return null;
					}
					return source.substring(offset+1,i);
				} else if( !isValidMacroCharacter(c) ) {
					return null;
				}
			}
			return null;
		}
		protected boolean isValidMacroCharacter(char c) {
			if( (c>='A'&&c<='Z') || (c>='a'&&c<='z') || (c>='0'&&c<='9') || c=='_' || c=='.' ) {
				return true;
			}
			return false;
		}
		protected String resolveMacro(String macro) throws SQLException {
			// The three built-in names come from the current table; any other name is looked up
			// through getMacroValue.
			if( macro.equals("table") ) {
				return metaTable.getName();
			} else
			if( macro.equals("schema") ) {
				return metaTable.getSchema();
			} else
			if( macro.equals("schema.table") ) {
				return metaTable.getFullName();
			} else {
				// Try to detect a property
				String propValue = getMacroValue(metaDatabase, metaTable, macro);
				if( propValue != null ) {
					// A value containing a brace is expanded again through processMacros, which
					// counts towards the 30-level limit.
					if( propValue.indexOf('{')>=0 ) {
						propValue = processMacros(propValue);
					}
					return propValue;
				}
				// Unknown macros expand to an empty string, so their placeholder text is removed.
				return "";
			}
		}
		
		/**
		 * Search a macro in the SQL options.
		 * <p>
		 * Subclasses can customize this part and return a different value.
		 * </p>
		 * @param db database
		 * @param table table
		 * @param propName macro name
		 * @return macro value or <code>null</code>
		 */
		public String getMacroValue(MetaDatabase db, MetaTable table, String propName) {
			// Without options, no macro beyond the built-in names resolves.
			if( options!=null ) {
				return options.getMacroValue(db, table, propName);
			}
			return null;
		}
	}
	
	
	/**
	 * Return the full name for a table.
	 * <p>
	 * By default return "SCHEMA.NAME" but subclasses can customize this.
	 * </p>
	 */
	protected String getTableFullName(MetaDatabase db, MetaTable tb) {
		return tb.getFullName();
	}

	/**
	 * Return the full name for an index.
	 * <p>
	 * Handle automatic index id starting with $.
	 * </p>
	 */
	protected String getIndexFullName(MetaDatabase db, MetaTable tb, MetaIndex idx) {
		String idxName = idx.getName();
		// A name starting with $ is generated from the table name and the rest of the name, e.g.
		// "$pk1" on "T" gives "T_pk1"; other names are returned as given.
		if( idxName.startsWith("$") ) {
			idxName = ((indexNameIncludesSchema())?(tb.getFullName()):(tb.getName())) + "_" + idxName.substring(1);
		}
		return idxName;
	}

	/**
	 * Return the full name for an index.
	 * <p>
	 * Handle automatic index id starting with $.
	 * </p>
	 */
	protected String getFullTextIndexFullName(MetaDatabase db, MetaTable tb, MetaFullTextIndex idx) {
		String idxName = idx.getName();
		// Same $ naming rule as for ordinary indexes, using the same schema switch.
		if( idxName.startsWith("$") ) {
			idxName = ((indexNameIncludesSchema())?(tb.getFullName()):(tb.getName())) + "_" + idxName.substring(1);
		}
		return idxName;
	}

	/**
	 * Return the full name for a trigger.
	 * <p>
	 * Handle automatic trigger id starting with $.
	 * </p>
	 */
	protected String getTriggerFullName(MetaDatabase db, MetaTable tb, MetaTrigger trigger) {
		String triggerName = trigger.getName();
		// triggerNameIncludesSchema returns true in this class, so generated trigger names use the
		// table's full name unless a subclass overrides it.
		if( triggerName.startsWith("$") ) {
			triggerName = ((triggerNameIncludesSchema())?(tb.getFullName()):(tb.getName())) + "_" + triggerName.substring(1);
		}
		return triggerName;
	}
	
	/**
	 * Appends the formatted text plus a newline; append below does the same without the newline.
	 */
	protected void prt(StringBuilder b, String msg, Object... parameters) {
		String s = Format.format(msg, parameters);
		b.append(s);
		b.append('\n');
	}

	protected void append(StringBuilder b, String msg, Object... parameters) {
		String s = Format.format(msg, parameters);
		b.append(s);
	}
	
	public void addTables(List<String> ddl, MetaDatabase db) throws SQLException {
		for (MetaTable tb : db.getTables()){
			addTable(ddl, db, tb);
		}
	}
	/** Create table and it's constraints*/
	public void addTable(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
		// A null table adds no statements.
		if( tb == null ) {
 	        return;
	    }

		StringBuilder b = new StringBuilder();
		
		// Process the macros
		MacroProcessor macroProcessor = (isProcessMacros())?(new MacroProcessor(db, tb)):(null);
		
		// Generate the table
		dbDriver.preTable(ddl, db, tb);
		// The driver's preTable statements are already in ddl, ahead of this table's CREATE
		// statement.
		String st = createTableStatement(ddl, db, tb);
		// Each placeholder sits on its own line, so when its macro resolves to nothing
		// processMacros drops the whole line.
		prt(b, "{0} (",st);
		prt(b, "{ddl.tblPreColumns}");
		// n counts items already written inside the parentheses and is shared by columns, primary
		// key and foreign keys, so each item after the first is preceded by ",\n".
		int n=0;
		for( MetaColumn col : tb.getColumns() ) {
			if( n++>0 ) {
				b.append(",\n");
			}
			generateColumn(b,db,tb,col);
		}
		prt(b, "{ddl.tblPostColumns}");

		if( tb.getPrimaryKey()!=null ) {
			// Search if the primary key has been generated as part of the column definition
			boolean usePrimaryKey = true;
			// A table-level PRIMARY KEY clause is written only when no column is flagged
			// isPrimaryKey.
			List<MetaColumn> cols = tb.getColumns();
			for( int i=0; i<cols.size(); i++ ) {
				if( cols.get(i).isPrimaryKey() ) {
					usePrimaryKey = false;
					break;
				}
			}
			if( usePrimaryKey ) {

				if( n++>0 ) {
					b.append(",\n");
				}
				prt(b, "{ddl.tblPrePrimary}");
				generatePrimaryKey(b, db, tb, tb.getPrimaryKey());
				prt(b, "\n{ddl.tblPostPrimary}");
			}
		}
		for( MetaForeignKey key : tb.getForeignKeys() ) {
			if( n++>0 ) {
				b.append(",\n");
			}
			generateForeignKey(b, db, tb, key);
		}
		generateExtraTableStatements(b, db,tb);
		// Closes the column list; the tblPostCreate placeholder follows the parenthesis.
		b.append("){ddl.tblPostCreate}");

		String sql = b.toString();
		// When macros are disabled, the {ddl.xxx} placeholders are left in the statement as
		// written.
		if( macroProcessor != null ) {
			sql = macroProcessor.processMacros(sql);
		}
		// A statement that is blank after expansion is not added.
		if( !StringUtil.isSpace(sql) ) {
	        ddl.add(sql);
		}

		// Generate the indexes
		generateIndexes(macroProcessor,ddl,db,tb);

		// Generate the fts
		generateFullTextIndexes(macroProcessor,ddl,db,tb);

		// Post-table creation statements
		dbDriver.postTable(ddl,db,tb);
		
		// Triggers
		generateTableTriggers(ddl,db,tb);
		
		// Sql statements
		generateTableSqlStatements(ddl,db,tb);
	}
	
	
	public String createTableStatement(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
        return StringUtil.format("{ddl.tblPreCreate}CREATE TABLE {ddl.tblNamePrefix}{0}{ddl.tblNameSuffix}",getTableFullName(db, tb));
	}


	
	public void generateTableTriggers(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
		List<MetaTrigger> triggers = tb.getTriggers();
		if( !triggers.isEmpty() ) {
			for( MetaTrigger t : triggers ) {
				generateTableTrigger(ddl, db, tb, t);
			}
		} 
	}
	
	public void generateTableTrigger(List<String> ddl, MetaDatabase db, MetaTable tb, MetaTrigger t) throws SQLException {
		StringBuilder b = new StringBuilder();

		String target = t.getTarget();
		// A trigger without an explicit target applies to this table's full name.
		if( StringUtil.isEmpty(target) ) {
			target = getTableFullName(db, tb);
		}

		String name = getTriggerFullName(db, tb, t);
		// Event and body are inserted as given, with the body on its own lines between BEGIN and
		// END.
		prt(b, "CREATE TRIGGER {0} {1} ON {2} BEGIN \n{3}\n END",name,t.getEvent(),target,t.getContent());

		ddl.add(b.toString());
	}

	public void generateTableSqlStatements(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
		List<MetaSqlStatement> sqlStatements = tb.getSqlStatements();
		if( !sqlStatements.isEmpty() ) {
			for( MetaSqlStatement s : sqlStatements ) {
				generateTableSqlStatement(ddl, db, tb, s);
			}
		} 
	}
	
	public void generateTableSqlStatement(List<String> ddl, MetaDatabase db, MetaTable tb, MetaSqlStatement s) throws SQLException {
		StringBuilder b = new StringBuilder();
		// Table statements are added verbatim with a trailing newline and are not macro-expanded.
		prt(b, "{0}",s.getSqlStatement());
		ddl.add(b.toString());
	}

	public void dropTables(List<String> ddl, MetaDatabase db, MetaTable[] tables) {
		// A null or empty array adds nothing.
		if( tables == null || tables.length==0 ) {
			return;
		}
		for( int i=0; i<tables.length; i++ ) {
			dropTable(ddl,db,tables[i]);
		}
	}

	/**
	 * Add a statement to drop the table.
	 * @param ddl statements
	 * @param db meta database
	 * @param tb meta table
	 */
	public void dropTable(List<String> ddl, MetaDatabase db, MetaTable tb) {
		dropTable(ddl,getTableFullName(db, tb));
	}
	
	public void dropTable(List<String> ddl, String tableName) {
		ddl.add(Format.format("DROP TABLE {0}",tableName));
	}
	
	/**
	 * Add the statements to recreate the indexes of a table.
	 * <p>
	 * This methods can be called to modify the structure of the 
	 * indexes in an existing table without modifying the table itself.
	 * </p>
	 * 
	 * @param ddl statements
	 * @param db meta database
	 * @param tb table
	 * @param processMacros whether the macro must be expanded
	 * @throws SQLException in case of error
	 */
	public void addTableIndexesOnly(List<String> ddl, MetaDatabase db, MetaTable tb, boolean processMacros) throws SQLException {
		// Process the macros
		MacroProcessor macroProcessor = (processMacros)?(new MacroProcessor(db, tb)):(null);
        // Here the macro switch comes from the argument rather than the options, and every index
        // statement is added, even when empty.
        for (MetaIndex idx : tb.getIndexes()) {
        	String sql = generateIndex(db, tb, idx);
        	if( processMacros ) {
        		sql = macroProcessor.processMacros(sql);
        	}
        	ddl.add(sql);
        }
	}

	
	// ---------------------------------------------------------
	// Table generation methods
	// ---------------------------------------------------------

	protected void addComment(StringBuilder buffer, String comment) throws SQLException{
		buffer.append("-- ");
		buffer.append(comment);
		buffer.append("\n");
	}

    protected void generateColumn(StringBuilder b, MetaDatabase db, MetaTable tb, MetaColumn col) throws SQLException {
        // Only columnNoNulls yields NOT NULL; nullable and unknown both leave it out.
        String notNull = (col.isNotNull())?(" NOT NULL"):"";

        String preType = "";
        String postType = "";
        // Large-object, XML and JSON columns get type-specific placeholders around the driver's
        // type name.
        if( col.getType().getType() == MetaType.Datatype.CLOB ) {
	        preType = "{ddl.fldPreClob}";
	        postType = "{ddl.fldPostClob}";
        } else
        if( col.getType().getType() == MetaType.Datatype.BLOB ) {
	        preType = "{ddl.fldPreBlob}";
	        postType = "{ddl.fldPostBlob}";
        } else
        if( col.getType().getType() == MetaType.Datatype.XML ) {
	        preType = "{ddl.fldPreXml}";
	        postType = "{ddl.fldPostXml}";
        } else
        if( col.getType().getType() == MetaType.Datatype.JSON ) {
	        preType = "{ddl.fldPreJson}";
	        postType = "{ddl.fldPostJson}";
        }
        
        // E.g. a non-null CLOB column NOTE gives "    NOTE {ddl.fldPreClob}" plus the driver type
        // plus "{ddl.fldPostClob} NOT NULL".
        b.append(Format.format("    {0} {1}{2}{3}{4}",col.getName(),preType,dbDriver.getType(col.getType()),postType,notNull));
        
    }

    protected void generatePrimaryKey(StringBuilder b, MetaDatabase db, MetaTable tb, MetaPrimaryKey key) throws SQLException {
    	b.append("    PRIMARY KEY ( ");    	
        for (int i = 0; i<key.getColumns().size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(key.getColumns().get(i));
        }
        b.append(" )");
    }

    protected void generateForeignKey(StringBuilder b,  MetaDatabase db, MetaTable tb, MetaForeignKey key) throws SQLException {
    	// Locate the primary table
    	MetaTable primaryTable = db.findMetaTable(key.getPrimaryTable());
    	// The referenced table must exist and have a primary key; otherwise an SQLException names
    	// both tables.
    	if( primaryTable==null ) {
    		throw new SQLExceptionEx(null, "Unknown primary table {0} in foreign key of table {1}",key.getPrimaryTable(),tb.getFullName());
    	}
    	MetaPrimaryKey primaryKey = primaryTable.getPrimaryKey();
    	if( primaryKey == null ) {
    		throw new SQLExceptionEx(null, "Primary table {0} in foreign key of table {1} doesn't have a primary key set",key.getPrimaryTable(),tb.getFullName());
    	}
    	
    	// Get the lists of columns
    	List<String> primaryColumnsList = primaryKey.getColumns(); 
    	List<String> columnsList = key.getColumns(); 
    	// The key may have fewer columns than the referenced primary key; columns pair by
    	// position, so FK (A,B) against PK (X,Y,Z) gives REFERENCES ... (X, Y).
    	if( primaryColumnsList.size()<columnsList.size() ) {
    		throw new SQLExceptionEx(null, "Primary table {0} and foreign key of table {1} have incompatible columns",key.getPrimaryTable(),tb.getFullName());
    	}
        b.append("    FOREIGN KEY (");
        for (int i = 0; i<columnsList.size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(columnsList.get(i));
        }
        b.append(") REFERENCES ");
        b.append(primaryTable.getFullName());
        b.append(" (");
        for (int i = 0; i<columnsList.size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(primaryColumnsList.get(i));
        }
        b.append(")");            
        if( key.isCascadingDelete() ) {
            b.append(" ON DELETE CASCADE");
        }
        if( key.isCascadingUpdate() ) {
            b.append(" ON UPDATE CASCADE");
        }
    }

    /** Override to add extra table statements */
    protected void generateExtraTableStatements(StringBuilder b, MetaDatabase db, MetaTable tb) throws SQLException {
    }

    protected void generateIndexes(MacroProcessor macroProcessor, List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
        for (MetaIndex idx : tb.getIndexes()) {
        	String sql = generateIndex(db, tb, idx);
        	// Empty index text is skipped before expansion, and blank text after it.
        	if( StringUtil.isNotEmpty(sql) ) {
	        	if( macroProcessor != null ) {
	        		sql = macroProcessor.processMacros(sql);
	        	}
	        	if( !StringUtil.isSpace(sql) ) {
	        		ddl.add(sql);
	        	}
        	}
        }
    }
    protected String generateIndex(MetaDatabase db, MetaTable tb, MetaIndex idx) throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("{ddl.idxPreCreate}CREATE ");
        if (idx.isUnique()) {
            b.append("UNIQUE ");
        }
        b.append(Format.format("INDEX {0} ON {1} (",getIndexFullName(db, tb, idx),getTableFullName(db, tb)));
        for (int i = 0; i<idx.getColumns().size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(idx.getColumns().get(i));
        }
        b.append(")");
        // getIndexOptions returns null here; a subclass can return text that is appended after the
        // column list.
        String opt = getIndexOptions(db, tb, idx);
        if( StringUtil.isNotEmpty(opt) ) {
        	b.append(opt);
        }
        b.append("{ddl.idxPostCreate}");
        return b.toString();
    }
    
    protected String getIndexOptions(MetaDatabase db, MetaTable tb, MetaIndex idx) throws SQLException {
    	return null;
    }

    public void generateFullTextIndexes(MacroProcessor macroProcessor, List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
        for (MetaFullTextIndex idx : tb.getFullTextIndexes()) {
        	// generateFullTextIndex returns null in this class, so no full-text statement is added
        	// unless a subclass overrides it.
        	String sql = generateFullTextIndex(db, tb, idx);
        	if( StringUtil.isNotEmpty(sql) ) {
	        	if( macroProcessor != null ) {
	        		sql = macroProcessor.processMacros(sql);
	        	}
	        	if( !StringUtil.isSpace(sql) ) {
	        		ddl.add(sql);
	        	}
        	}
        }
    }
    protected String generateFullTextIndex(MetaDatabase db, MetaTable tb, MetaFullTextIndex idx) throws SQLException {
    	return null;
    }
	
	// ---------------------------------------------------------
	// Data generation methods
	// ---------------------------------------------------------
	protected void addData(List<String> ddl, MetaDatabase db) throws SQLException {
		for (MetaTableData data : db.getData()){
			// Each data block must name an existing table, or generation stops with an
			// SQLException.
			MetaTable tb = db.findMetaTable(data.getTableName());
			if( tb == null ) {
				throw new SQLExceptionEx(null, "Unknown table {0} when insert data tows",data.getTableName());
			}
			addData(ddl, db, tb, data);
			// An empty string is added after each table's rows as a separator.
			ddl.add("");
		}
	}
	protected void addData(List<String> ddl, MetaDatabase db, MetaTable tb, MetaTableData data) throws SQLException {
		// Process the macros
		MacroProcessor macroProcessor = (isProcessMacros())?(new MacroProcessor(db, tb)):(null);
		for( MetaTableDataRow row : data.getRows() ) {
        	String sql = generateInsert(db, tb, data, row);
        	if( macroProcessor != null ) {
        		sql = macroProcessor.processMacros(sql);
        	}
        	// Rows whose text is empty after expansion are skipped.
        	if( StringUtil.isNotEmpty(sql) ) {
        		ddl.add(sql);
        	}
		}
	}

	protected String generateInsert(MetaDatabase db, MetaTable tb, MetaTableData data, MetaTableDataRow row) throws SQLException {
        StringBuilder b = new StringBuilder();
        // Column names are written as given, and row values follow in the same positions.
        append(b, "{ddl.insPreInsert}INSERT INTO {ddl.insTblNamePrefix}{0}{ddl.insTblNameSuffix}",getTableFullName(db, tb));
        append(b, "(");
        String[] columns = data.getColumns();
        for( int i=0; i<columns.length; i++ ) {
        	if( i>0 ) {
        		append(b, ",");
        	}
        	append(b, columns[i]);
        }
        append(b,")");
        append(b, " VALUES (");
        Object[] values = row.getValues();
        for( int i=0; i<values.length; i++ ) {
        	if( i>0 ) {
        		append(b, ",");
        	}
        	Object v = values[i];
        	// Null becomes NULL, strings become quoted literals and numbers use toString; any
        	// other type raises an SQLException. E.g. values null, "O'Neil", 5 give
        	// "NULL,'O''Neil',5".
        	if( v==null ) {
        		append(b, "NULL");
        	} else
        	if( v instanceof String ) {
        		// Single quotes are doubled to keep the literal valid
        		append(b, "'");
        		append(b, ((String)v).replace("'", "''"));
        		append(b, "'");
        	} else
        	if( v instanceof Number ) {
        		append(b, ((Number)v).toString());
        	} else {
        		throw new SQLExceptionEx(null, "Unsupported value type {0} in insert statement",v.getClass());
        	}
        }
        // Closes the value list and ends the statement with the insPostInsert placeholder and a
        // newline.
        prt(b,"){ddl.insPostInsert}");
        return b.toString();
	}
	
	// ---------------------------------------------------------
	// SqlStatement generation methods
	// ---------------------------------------------------------

	public void addSqlStatements(List<String> ddl, MetaDatabase db) throws SQLException {
		List<MetaSqlStatement> sqlStatements = db.getSqlStatements();
		if( !sqlStatements.isEmpty() ) {
			for( MetaSqlStatement s : sqlStatements ) {
				addSqlStatement(ddl, db, s);
			}
		} 
	}

	public void addSqlStatement(List<String> ddl, MetaDatabase db, MetaSqlStatement s) throws SQLException {
		StringBuilder b = new StringBuilder();
		// Database-level statements are added verbatim with a trailing newline and are not
		// macro-expanded.
		prt(b, "{0}",s.getSqlStatement());
		ddl.add(b.toString());
	}
}
