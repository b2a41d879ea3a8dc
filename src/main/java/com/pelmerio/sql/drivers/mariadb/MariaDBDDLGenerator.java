/*
 * DDL generator for MariaDB that inherits the MySQL table and full-text index generation
 * unchanged.
 */
package com.pelmerio.sql.drivers.mariadb;

import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.drivers.mysql.MySqlDDLGenerator;

public class MariaDBDDLGenerator extends MySqlDDLGenerator {

	public MariaDBDDLGenerator(DBDriver driver, DDLOptions options) {
		super(driver, options);
	}

	@Override
	public MariaDBDriver getDriver() {
		// The cast assumes the generator was built with a MariaDBDriver; any other driver makes
		// this call throw ClassCastException.
		return (MariaDBDriver)super.getDriver();
	}

}
