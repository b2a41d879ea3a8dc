/*
 * Generates DDL for Oracle, handing back its driver typed as OracleDriver.
 */
package com.pelmerio.sql.drivers.oracle;

import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.drivers.DBDriver;

/**
 * Oracle DDL generator.
 */
public class OracleDDLGenerator extends DDLGenerator {
    public OracleDDLGenerator(DBDriver dbDriver, DDLOptions options) {
		super(dbDriver, options);
	}
    
    @Override
    public OracleDriver getDriver() {
    	// Throws ClassCastException unless the constructor received an OracleDriver.
    	return (OracleDriver)super.getDriver();
    }	
	
}
