/*
 * Produces DB2 full-text index DDL for the generic DDLGenerator. The statement is built only while
 * the driver reports full-text support; otherwise null is returned.
 */
package com.pelmerio.sql.drivers.db2;

import com.pelmerio.commons.util.Format;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaDatabase;
import com.pelmerio.sql.ddl.MetaFullTextIndex;
import com.pelmerio.sql.ddl.MetaTable;
import com.pelmerio.sql.drivers.DBDriver;

import java.sql.SQLException;

/**
 * DB2 DDL generator.
 */
public class DB2DDLGenerator extends DDLGenerator {

	public DB2DDLGenerator(DBDriver dbDriver, DDLOptions options) {
		super(dbDriver,options);
	}
	
	@Override
    protected String generateFullTextIndex(MetaDatabase db, MetaTable tb, MetaFullTextIndex idx) throws SQLException {
		if(getDriver().supportsFullTextSearch()) {
	        StringBuilder b = new StringBuilder();
	        b.append("{ddl.ftidxPreCreate}");
	        
	    	// Fills {0}, {1} and {2} with the qualified index name, the qualified table name and
	    	// the indexed column, placed between the literal pre-create and post-create markers.
	    	// The ? stays in the text as a parameter marker.
	    	b.append(Format.format(
	    			"CALL SYSPROC.SYSTS_ADMIN_CMD('CREATE INDEX {0} FOR TEXT ON {1}({2})','en_US',?)",
	    			getFullTextIndexFullName(db, tb, idx), getTableFullName(db, tb), idx.getColumn()));
	        
	        b.append("{ddl.ftidxPostCreate}");
	        return b.toString();
		} else {
	        return null;
		}
	}
}
