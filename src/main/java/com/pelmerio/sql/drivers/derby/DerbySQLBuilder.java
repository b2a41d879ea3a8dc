/*
 * Derby-specific SQL builder whose one change to the shared builder is how XML parameters are
 * rendered; every other value type goes to the base class.
 */
package com.pelmerio.sql.drivers.derby;

import com.pelmerio.sql.sqlbuilder.QBColumnValue;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.SQLException;

/*
 * Database-specific SQL builder for Derby.
 **/
public class DerbySQLBuilder extends SQLBuilder {
	public DerbySQLBuilder(DerbyDriver driver) {
		super(driver);
	}
	
	@Override
	public String toString() {
		return "Derby"; //NON-nls-1
	}
	
	@Override
	protected void appendFieldValue(StringBuilder b, QBColumnValue f) throws SQLException {
    	QBColumnValue.Type type = f.getType();
    	switch(type) {
    	case JOKERXML:
    		// The placeholder is bound as a CLOB and parsed as an XML document, keeping
    		// whitespace.
    		b.append("XMLPARSE(DOCUMENT CAST (? AS CLOB) PRESERVE WHITESPACE)"); //nls-1
    		break;
    	default:
    		super.appendFieldValue(b, f);
    	}
	}
}
