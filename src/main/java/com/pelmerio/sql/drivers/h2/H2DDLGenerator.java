/*
 * DDL generator for H2 that overrides nothing, so all its output comes from the base DDLGenerator.
 */
package com.pelmerio.sql.drivers.h2;

import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.drivers.DBDriver;

public class H2DDLGenerator extends DDLGenerator {

	public H2DDLGenerator(DBDriver driver, DDLOptions options) {
		super(driver, options);
	}

}
