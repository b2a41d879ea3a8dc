/*
 * Produces SQLite DDL: tables whose "ftsearch" option is set become full-text virtual tables, and
 * all others go to the generic generator. generateFullTextIndex returns null for every full-text
 * index.
 */
package com.pelmerio.sql.drivers.sqlite;

import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaDatabase;
import com.pelmerio.sql.ddl.MetaFullTextIndex;
import com.pelmerio.sql.ddl.MetaTable;
import com.pelmerio.sql.drivers.DBDriver;

import java.sql.SQLException;
import java.util.List;

public class SQLiteDDLGenerator extends DDLGenerator {
    public SQLiteDDLGenerator(DBDriver dbDriver, DDLOptions options) {
        super(dbDriver, options);
    }
    
    @Override
    public String createTableStatement(List<String> ddl, MetaDatabase db, MetaTable tb) throws SQLException {
        // Only an explicit Boolean TRUE selects the virtual table, since an absent option defaults
        // to FALSE; {0} is the full table name, {1} the module from getFTSType, and no column list
        // is written.
        if(tb.getOption("ftsearch", Boolean.FALSE).equals(Boolean.TRUE)) {
            String fts = getFTSType();
            return StringUtil.format("{ddl.tblPreCreate}CREATE VIRTUAL TABLE {ddl.tblNamePrefix}{0}{ddl.tblNameSuffix} USING {1}",getTableFullName(db,tb),fts);
        } else {
            return super.createTableStatement(ddl, db, tb);
        }
        
    }
    
    /**
     * Protected so a subclass can pick a different full-text module.
     */
    protected String getFTSType() {
        return "FTS4";
    }

    @Override
    protected String generateFullTextIndex(MetaDatabase db, MetaTable tb, MetaFullTextIndex idx) throws SQLException {
        return null;
    }
}
