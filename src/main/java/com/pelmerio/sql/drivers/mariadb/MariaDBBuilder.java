/*
 * Query builder for MariaDB that reuses all of the MySQL SQL generation and changes only the name
 * returned by toString.
 */
package com.pelmerio.sql.drivers.mariadb;

import com.pelmerio.sql.drivers.mysql.MySqlBuilder;

public class MariaDBBuilder extends MySqlBuilder {

    public MariaDBBuilder(MariaDBDriver driver) {
	    super(driver);
    }

    @Override
	public String toString() {
	    return "MariaDB"; //$NON-NLS-N$
    }
}
