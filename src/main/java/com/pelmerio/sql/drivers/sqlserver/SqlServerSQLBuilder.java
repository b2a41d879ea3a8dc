/*
 * Adapts the shared SQL builder to SQL Server syntax: paging with OFFSET/FETCH, NULLS FIRST/LAST
 * emulated in ORDER BY, and full-text conditions rendered with CONTAINS. Every other condition
 * goes to the base builder.
 */
package com.pelmerio.sql.drivers.sqlserver;

import com.pelmerio.sql.sqlbuilder.QBCond;
import com.pelmerio.sql.sqlbuilder.QBOrder;
import com.pelmerio.sql.sqlbuilder.QBWith;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;
import com.pelmerio.sql.sqlbuilder.SQLSelect;

import java.sql.SQLException;

public class SqlServerSQLBuilder extends SQLBuilder {

	public SqlServerSQLBuilder(SqlServerDriver driver) {
		super(driver);
	}
	
	@Override
	public String toString() {
		return "SQLSERVER";
	}

	@Override
	protected void appendWithCTE(StringBuilder b, SQLSelect q, QBWith with ) {
		b.append("WITH ");
	}

	@Override
	protected boolean supportsUnionParenthesis() {
		return false;
	}
	
	
	@Override
	protected void selectLimitClause(StringBuilder b, SQLSelect q, Object offset, Object limit) throws SQLException {
		// OFFSET is always written, with 0 when none is given, because FETCH NEXT can only follow
		// it. A null limit leaves out FETCH, so all remaining rows are returned.
		b.append(" OFFSET ");
		if(offset!=null) {
			appendValue(b, offset);
		} else {
			appendValue(b, "0");
		}
		b.append(" ROWS");

		if(limit!=null) {
			b.append(" FETCH NEXT ");
			appendValue(b, limit);
			b.append(" ROWS ONLY");
		}
	}
	
	@Override
	protected void appendOrderBy(StringBuilder b, QBOrder o) throws SQLException {
		// Nulls are placed by a leading case key sorted ascending, whatever the field's own
		// direction. For FIRST, null maps to 0 and sorts ahead; for LAST, null maps to 1 and sorts
		// behind. For example, FIRST descending on f gives (case when f is null then 0 else 1
		// end),f DESC.
		switch( o.getNullHandling() ) {
		case FIRST:
			if( o.getDirection()==QBOrder.Direction.ASCENDING ) {
				b.append("(case when ");
				appendField(b, o.getField());
				b.append(" is null then 0 else 1 end),");
				appendField(b, o.getField());
			} else {
				b.append("(case when ");
				appendField(b, o.getField());
				b.append(" is null then 0 else 1 end),");
				appendField(b, o.getField());			
				b.append(" DESC");
			}
			break;
		case LAST:
			if( o.getDirection()==QBOrder.Direction.DESCENDING ) {
				b.append("(case when ");
				appendField(b, o.getField());
				b.append(" is null then 1 else 0 end),");
				appendField(b, o.getField());			
				b.append(" DESC");
			} else {
				b.append("(case when ");
				appendField(b, o.getField());
				b.append(" is null then 1 else 0 end),");
				appendField(b, o.getField());
			}
			break;
		case NONE:
		default:
			appendField(b, o.getField());			
			if( o.getDirection()==QBOrder.Direction.DESCENDING ) {
				b.append(" DESC");
			}
		}
	}
	
	@Override
	protected void appendCondition(StringBuilder b, QBCond c) throws SQLException {
		// Handle FT index
		if(c instanceof QBCond.FtSearch) {
			// Renders as CONTAINS(field,value), with the search text from getOp written as a
			// value.
			QBCond.FtSearch ft = (QBCond.FtSearch)c;
			b.append("CONTAINS(");
			appendField(b, ft.getField());
			b.append(",");
			appendValue(b, ft.getOp());
			b.append(")");
		} else {
			super.appendCondition(b, c);
		}
	}

}
