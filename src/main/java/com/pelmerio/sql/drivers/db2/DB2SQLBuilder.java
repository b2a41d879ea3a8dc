/*
 * Renders DB2-specific SQL by overriding hooks of the shared SQLBuilder, which calls them while
 * assembling a statement into one StringBuilder. The paging form depends on the limit support the
 * driver reports. Full-text conditions and rank columns become CONTAINS and SCORE calls, null
 * ordering in ORDER BY is emulated with a CASE key, and JSON parameters are wrapped by a driver
 * conversion. Cases not handled here fall through to the base class.
 */
package com.pelmerio.sql.drivers.db2;

import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.sql.sqlbuilder.QBColumn;
import com.pelmerio.sql.sqlbuilder.QBColumnValue;
import com.pelmerio.sql.sqlbuilder.QBCond;
import com.pelmerio.sql.sqlbuilder.QBOrder;
import com.pelmerio.sql.sqlbuilder.QBWith;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;
import com.pelmerio.sql.sqlbuilder.SQLSelect;

import java.sql.SQLException;

/*
 * Database-specific SQL builder for DB2.
 **/
public class DB2SQLBuilder extends SQLBuilder {
	public DB2SQLBuilder(DB2Driver driver) {
		super(driver);
	}
	
	@Override
	public String toString() {
		return "DB2";
	}
	
	@Override
	protected void appendWithCTE(StringBuilder b, SQLSelect q, QBWith with) {
    	// Writes only the keyword; nothing from q or with is used here.
    	b.append("WITH ");
	}
	
	@Override
	protected void appendCTEFields(StringBuilder b, SQLSelect q, QBWith with) {
		// A null or empty field list writes nothing; fields {"a","b"} give "(a,b)".
		String[] fields = with.getFields();
		if(fields!=null && fields.length>0) {
			b.append('(');
			for(int i=0; i<fields.length; i++) {
				if(i>0)
					b.append(',');
				b.append(fields[i]);
			}
			b.append(')');
		}
	}
	
    @Override
	protected void selectLimitClause(StringBuilder b, SQLSelect q, Object offset, Object limit) throws SQLException {
		// The default case writes nothing when neither bound is set. A bound the driver cannot
		// express raises an SQLException instead of being dropped.
		switch (getDriver().getSelectLimitSupport()) {
		case LIMITONLY:
			if (offset != null) {
				throw new SQLExceptionEx(null, "Not able to set an OFFSET with this DB2 driver");
			}
			b.append(" FETCH FIRST ");
			b.append(limit.toString());
			b.append(" ROWS ONLY");
			break;
        case LIMITONLY_STATIC:
            if (offset != null) {
                throw new SQLExceptionEx(null, "Not able to set an OFFSET with this DB2 driver");
            }
            // Only a Number is accepted, so the limit is written as literal text rather than
            // through appendValue.
            if(!(limit instanceof Number)) {
                throw new SQLExceptionEx(null, "DB2 FETCH limit must be a static number");
            }
            b.append(" FETCH FIRST ");
            b.append(limit.toString());
            b.append(" ROWS ONLY");
            break;
		case OFFSETLIMIT:
			// A missing bound gets a neutral default: with both null this writes " LIMIT ALL
			// OFFSET 0".
			b.append(" LIMIT ");
			if (limit != null) {
				 appendValue(b, limit);
			} else {
				b.append("ALL");
			}
			b.append(" OFFSET ");
			if (offset != null) {
				 appendValue(b, offset);
			} else {
				b.append("0");
			}
			break;
		default:
			if (offset != null || limit != null) {
				throw new SQLExceptionEx(null, "Not able to set an OFFSET or LIMIT with this DB2 driver");
			}
		}
	}
    
	@Override
	protected void appendCondition(StringBuilder b, QBCond c) throws SQLException {
    	if(c instanceof QBCond.FtSearch) {
    		QBCond.FtSearch ft = (QBCond.FtSearch)c;
    		// The condition holds where CONTAINS returns 1, giving "CONTAINS(field,value)=1".
    		b.append(" CONTAINS(");
			appendField(b, ft.getField());
			b.append(",");
			appendValue(b, ft.getOp());
    		b.append(")=1");
    	}else{
    		super.appendCondition(b, c);
    	}
	}
	
    @Override
    protected void appendOrderBy(StringBuilder b, QBOrder o) throws SQLException {
        // Emulates NULLS FIRST and NULLS LAST with a CASE key that sorts 0 before 1. For FIRST
        // ascending, nulls get 0 and come before values; for LAST descending, nulls get 1 and come
        // after values. The other two combinations write only the field and its direction, which
        // leaves null placement to the database.
        switch(o.getNullHandling()) {
        case FIRST: {
            if(o.getDirection()==QBOrder.Direction.ASCENDING) {
            	b.append("case when ");
            	appendField(b, o.getField());
            	b.append(" is null then 0 else 1 end,");
            	appendField(b, o.getField());
            }else{
            	appendField(b, o.getField());
            	b.append(" DESC");
            }
        }
        break;
    		case LAST: {
    			if(o.getDirection()==QBOrder.Direction.DESCENDING) {
    				b.append("case when ");
    				appendField(b, o.getField());
    				b.append(" is null then 1 else 0 end,");
    				appendField(b, o.getField());
    				b.append(" DESC");
    			}else{
    				appendField(b, o.getField());
    			}
    		}
    		break;
    		default: {
    			appendField(b, o.getField());
                if(o.getDirection()==QBOrder.Direction.DESCENDING) {
                	b.append(" DESC");
                }
    		}
        }
    }
    
    @Override
    protected void appendColumn(StringBuilder b, QBColumn col) throws SQLException {
        switch(col.getType()) {
        case FTRANK:
            // A rank column becomes SCORE(field,value) followed by the column's alias.
            b.append("SCORE(");
            appendField(b, col.getField());
            b.append(",");
            appendValue(b, col.getValue());
            b.append(")");
            appendColumnAlias(b, col);
            break;
        default:
            super.appendColumn(b, col);
        }
    }
    
    @Override
    protected void appendFieldValue(StringBuilder b, QBColumnValue f) throws SQLException {
    	QBColumnValue.Type type = f.getType();
    	switch(type) {
    	case JOKERJSON: {
    		// The parameter placeholder is passed through the driver's text-to-JSON conversion
    		// instead of being written bare.
    		b.append(getDriver().convertTextToJson("?"));
    	} break;
    	default:
    		super.appendFieldValue(b, f);
    	}
    }
}
