/*
 * Builds the SQL Server statement that creates a full-text index, working within the shared DDL
 * generator. It reads the full-text switch and the index language from the SQL Server driver that
 * the narrowed getDriver returns.
 */
package com.pelmerio.sql.drivers.sqlserver;

import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaDatabase;
import com.pelmerio.sql.ddl.MetaFullTextIndex;
import com.pelmerio.sql.ddl.MetaTable;
import com.pelmerio.sql.drivers.DBDriver;

import java.sql.SQLException;

/**
 * DDL generator for SQLServer.
 *
 */
public class SqlServerDDLGenerator extends DDLGenerator {

	public SqlServerDDLGenerator(DBDriver dbDriver, DDLOptions options) {
		super(dbDriver, options);
	}

	@Override
	public SqlServerDriver getDriver() {
		// The cast succeeds for generators made by SqlServerDriver.getDDLGenerator, which passes
		// itself as the driver.
		return (SqlServerDriver)super.getDriver();
	}
	
	@Override
	protected String generateFullTextIndex(MetaDatabase db, MetaTable tb, MetaFullTextIndex idx) throws SQLException {
		if(getDriver().supportsFullTextSearch()) {
			StringBuilder b = new StringBuilder();
			b.append("{ddl.ftidxPreCreate}");
			b.append( Format.format("CREATE FULLTEXT INDEX ON {0} ({1}", getTableFullName(db, tb), idx.getColumn().toUpperCase()) );
			String lg = getDriver().getFullTextLanguage();
			if(StringUtil.isNotEmpty(lg)) {
				b.append( Format.format(" LANGUAGE {0}", lg) );
			}
			b.append( Format.format(") KEY INDEX {0}", "FT_KEY_INDEX") );
			b.append(" WITH CHANGE_TRACKING AUTO");
			b.append("{ddl.ftidxPostCreate}");
			return b.toString();
		} else {
			// Null tells the caller there is no statement to run while full-text search is
			// switched off.
			return null;
		}
	}
}
