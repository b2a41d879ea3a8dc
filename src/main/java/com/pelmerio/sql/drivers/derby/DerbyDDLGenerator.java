/*
 * Derby DDL generator that adds nothing to the shared DDLGenerator; it only forwards the driver
 * and options to it.
 */
package com.pelmerio.sql.drivers.derby;

import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.drivers.DBDriver;

/**
 * Derby DDL generator.
 */
public class DerbyDDLGenerator extends DDLGenerator {
    public DerbyDDLGenerator(DBDriver dbDriver, DDLOptions options) {
        super(dbDriver, options);
    }
}
