/*
 * Wraps one SQL statement string as a description object. dump writes it as a single trace line
 * and ignores the details flag.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;

/**
 * Raw SQL statement.
 * 
 */
public class MetaSqlStatement extends MetaObject {
	
	private String sqlStatement;
	
	
	public MetaSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}
	
	public String getSqlStatement() {
		return sqlStatement;
	}
	
	public void dump(TextOutputStream w, boolean details) throws IOException {
		w.trace("Sql Statement={0}", getSqlStatement());
	}

}
