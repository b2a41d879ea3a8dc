/*
 * DDL generator for MySQL that leaves schema names out of index and trigger names and writes
 * full-text indexes inside the CREATE TABLE body. When the driver supports full-text search,
 * generateExtraTableStatements adds one FULLTEXT clause for each full-text index of the table.
 * generateFullTextIndex returns null whether or not full-text search is supported.
 */
package com.pelmerio.sql.drivers.mysql;

import com.pelmerio.commons.util.Format;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaDatabase;
import com.pelmerio.sql.ddl.MetaFullTextIndex;
import com.pelmerio.sql.ddl.MetaTable;
import com.pelmerio.sql.drivers.DBDriver;

import java.sql.SQLException;
import java.util.Iterator;

public class MySqlDDLGenerator extends DDLGenerator {

	public MySqlDDLGenerator(DBDriver driver, DDLOptions options) {
		super(driver, options);
	}

	@Override
	public boolean indexNameIncludesSchema() {
		return false;
	}
	
	@Override
	public boolean triggerNameIncludesSchema() {
		return false;
	}
	
	@Override
	public MySqlDriver getDriver() {
		return (MySqlDriver)super.getDriver();
	}
	
	@Override
	@SuppressWarnings("nls")
	protected void generateExtraTableStatements(StringBuilder b, MetaDatabase db, MetaTable tb) throws SQLException {
		// If the driver lacks full-text support, no FULLTEXT clauses are written, even when the
		// table declares full-text indexes.
		if(getDriver().supportsFullTextSearch()) {
			Iterator<MetaFullTextIndex> it = tb.getFullTextIndexes().iterator();
			while(it.hasNext()) {
				MetaFullTextIndex idx = it.next();
				// Each clause starts with a comma and a newline, so it extends the column list
				// written before it; for example, column title gives ,\n    FULLTEXT(title).
				b.append( Format.format("\n,\n    FULLTEXT({0})", idx.getColumn())); // $NLS-NlsDDLGenerator.,-1$
			}
		}
	}
	
	// MySQL full text indexes are in the table definition
	@Override
	protected String generateFullTextIndex(MetaDatabase db, MetaTable tb, MetaFullTextIndex idx) throws SQLException {
		if(getDriver().supportsFullTextSearch()) {
			return null;
		} else {
			return null;
		}
	}
}
