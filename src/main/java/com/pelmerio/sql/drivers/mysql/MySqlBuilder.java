/*
 * SQL builder for MySQL that changes how paging, ORDER BY entries, full-text conditions and
 * full-text rank columns are written. Paging uses the LIMIT offset,count form. NULLS FIRST and
 * LAST are produced by putting an extra null-test sort key ahead of the field. Full-text search
 * and rank both become MATCH(field) AGAINST (value).
 */
package com.pelmerio.sql.drivers.mysql;

import com.pelmerio.sql.sqlbuilder.QBColumn;
import com.pelmerio.sql.sqlbuilder.QBCond;
import com.pelmerio.sql.sqlbuilder.QBOrder;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;
import com.pelmerio.sql.sqlbuilder.SQLSelect;

import java.sql.SQLException;

public class MySqlBuilder extends SQLBuilder {

    public MySqlBuilder(MySqlDriver driver) {
	    super(driver);
    }
    
    @Override
	public String toString() {
	    return "MySql"; //$NON-NLS-N$
    }

    @Override
	protected void selectLimitClause(StringBuilder b, SQLSelect q, Object offset, Object limit) throws SQLException {
		// Nothing is written when both values are null. Because this form needs both parts, a
		// missing offset becomes 0 and a missing limit becomes 99999999; for example, a limit of
		// 20 alone gives LIMIT 0,20.
		if( offset!=null || limit!=null ) {
			String off = (offset!=null) ? offset.toString() : "0";
			String lim = (limit!=null) ? limit.toString() : "99999999";
			b.append(" LIMIT "); //$NON-NLS-1$
			b.append(off);
			b.append(","); //$NON-NLS-1$
			b.append(lim);
		}
    }

    @Override
    protected void appendOrderBy(StringBuilder b, QBOrder o) throws SQLException {
    	// MySQL sorts nulls as the lowest value, so ascending order already puts nulls first and
    	// descending already puts them last. Only the opposite pairings need the extra sort key.
    	switch(o.getNullHandling()) {
    	case FIRST:
    		// Sort on the null test first to move the nulls ahead of the values
    		if(o.getDirection()==QBOrder.Direction.DESCENDING) {
    			appendField(b, o.getField());
    			b.append(" is not null,");
    			appendField(b, o.getField());
    			b.append(" DESC");
    		} else {
    			appendField(b, o.getField());
    		}
    		break;
    	case LAST:
    		// Sort on the null test first to move the nulls after the values
    		if(o.getDirection()==QBOrder.Direction.ASCENDING) {
    			appendField(b, o.getField());
    			b.append(" is null,");
    			appendField(b, o.getField());
    		} else {
    			appendField(b, o.getField());
    			b.append(" DESC");
    		}
    		break;
    	default:
	    	appendField(b, o.getField());
	    	if(o.getDirection()==QBOrder.Direction.DESCENDING) {
	    		b.append(" DESC"); //$NON-NLS-1$
	    	}
	    }
	}

	@Override
    protected void appendCondition(StringBuilder b, QBCond c) throws SQLException {
		if(c instanceof QBCond.FtSearch) {
			QBCond.FtSearch ft = (QBCond.FtSearch)c;
			b.append("MATCH("); //$NON-NLS-1$
			appendField(b,ft.getField());
			b.append(") AGAINST ("); //$NON-NLS-1$
			appendValue(b,ft.getOp());
			b.append(")"); //$NON-NLS-1$
		} else {
			super.appendCondition(b, c);
		}
    }
	
	@Override
	protected void appendColumn(StringBuilder b, QBColumn col) throws SQLException {
		switch(col.getType()) {
		// The rank column uses the same MATCH ... AGAINST expression as the search condition, so
		// it yields the relevance score, followed by the column's alias.
		case FTRANK: {
			b.append("MATCH("); //$NON-NLS-1$
			appendField(b,col.getField());
			b.append(") AGAINST ("); //$NON-NLS-1$
			appendValue(b,col.getValue());
			b.append(")"); //$NON-NLS-1$
			appendColumnAlias(b,col);
			break;
		}
		default: {
			super.appendColumn(b, col);
			break;
		}
		}
	}
}
