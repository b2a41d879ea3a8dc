package com.pelmerio.sql.sqlbuilder;

import com.pelmerio.sql.drivers.DBDriver;

/**
 * Generic SQL Builder that doesn't handle anything specific
 */
public class GenericSQLBuilder extends SQLBuilder {
	
	/**
	 * Adds nothing of its own; it only hands the driver to SQLBuilder.
	 */
	public GenericSQLBuilder(DBDriver driver) {
		super(driver);
	}
}
