/*
 * Builds SQL for Oracle, changing only how a JSON parameter placeholder is written; every other
 * column value goes to the generic builder.
 */
package com.pelmerio.sql.drivers.oracle;

import com.pelmerio.sql.sqlbuilder.QBColumnValue;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.SQLException;

/**
 * Oracle SQL builder.
 */
public class OracleSQLBuilder extends SQLBuilder {
	public OracleSQLBuilder(OracleDriver driver) {
		super(driver);
	}

	@Override
	public String toString() {
		return "ORACLE"; //$NON-NLS-1$
	}
	
	@Override
	public OracleDriver getDriver() {
		return (OracleDriver)super.getDriver();
	}
	
	@Override
	protected void appendFieldValue(StringBuilder b, QBColumnValue f) throws SQLException {
		QBColumnValue.Type type = f.getType();
		switch(type) {
		case JOKERJSON: {
			// Follows the driver's jsonAsText property, which also makes JSON columns CLOB/NCLOB
			// or BLOB, so the placeholder matches the column's storage.
			if(getDriver().isJsonAsText()) {
				super.appendFieldValue(b, f);
			} else {
				// JSON stored as binary: convert the parameter to RAW
				b.append("utl_raw.cast_to_raw(?)"); //$NON-NLS-1$
			}
			break;
		}
		default:
			super.appendFieldValue(b, f);
		}
	}

}
