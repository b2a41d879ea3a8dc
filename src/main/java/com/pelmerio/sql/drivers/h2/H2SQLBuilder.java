/*
 * SQL builder for H2 that writes a full-text search condition as the field tested with @@ against
 * to_tsquery of the search value, and passes every other condition to the base builder.
 */
package com.pelmerio.sql.drivers.h2;

import com.pelmerio.sql.sqlbuilder.QBCond;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.SQLException;

public class H2SQLBuilder extends SQLBuilder {

    public H2SQLBuilder(H2Driver driver) {
	    super(driver);
    }

    @Override
	public String toString() {
	    return "H2"; //$NON-NLS-N$
    }

	@Override
    protected void appendCondition(StringBuilder b, QBCond c) throws SQLException {
		if( c instanceof QBCond.FtSearch) {
			QBCond.FtSearch ft = (QBCond.FtSearch)c;
			appendField(b,ft.getField());
			// The search operand goes through appendValue, like other values, rather than being
			// appended raw.
			b.append(" @@ to_tsquery("); //$NON-NLS-1$
			appendValue(b,ft.getOp());
			b.append(")"); //$NON-NLS-1$
		} else {
			super.appendCondition(b, c);
		}
    }
}
