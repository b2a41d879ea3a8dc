/*
 * Generates SQLite-flavoured SQL by overriding hooks of the generic SQL builder: ordering with
 * null placement, the LIMIT/OFFSET clause, full-text MATCH conditions, a full-text rank column and
 * a json(?) placeholder for JSON values. Each override writes into the StringBuilder it is given
 * and hands any case it does not handle to the superclass.
 */
package com.pelmerio.sql.drivers.sqlite;

import com.pelmerio.sql.sqlbuilder.QBColumn;
import com.pelmerio.sql.sqlbuilder.QBColumnValue;
import com.pelmerio.sql.sqlbuilder.QBCond;
import com.pelmerio.sql.sqlbuilder.QBOrder;
import com.pelmerio.sql.sqlbuilder.QBTable;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;
import com.pelmerio.sql.sqlbuilder.SQLSelect;

import java.sql.SQLException;

public class SQLiteBuilder extends SQLBuilder {
    public SQLiteBuilder(SQLiteDriver driver) {
        super(driver);
    }

    @Override
    public String toString() {
        return "SQLite";
    }

    @Override
    protected boolean supportsUnionParenthesis() {
        return false;
    }

    @Override
    protected void appendOrderBy(StringBuilder b, QBOrder o) throws SQLException {
        // Handle the null field
        switch(o.getNullHandling()) {
            // SQLite sorts NULL below every value, so an ascending sort already puts nulls first;
            // for DESC a leading key of 0 for null and 1 otherwise pulls them to the front, e.g.
            // 3, null, 5 comes out as null, 5, 3.
            case FIRST:
                if(o.getDirection()==QBOrder.Direction.DESCENDING) {
                    b.append("case when ");
                    appendField(b,o.getField());
                    b.append(" is null then 0 else 1 end,");
                    appendField(b,o.getField());
                    b.append(" DESC");
                } else {
                    appendField(b,o.getField());
                }
                break;
            // A leading key of 1 for null pushes nulls after all values in an ascending sort, e.g.
            // null, 2, 1 becomes 1, 2, null; a descending sort already ends with nulls.
            case LAST:
                if(o.getDirection()==QBOrder.Direction.ASCENDING) {
                    b.append("case when ");
                    appendField(b,o.getField());
                    b.append(" is null then 1 else 0 end,");
                    appendField(b,o.getField());
                } else {
                    appendField(b,o.getField());
                    b.append(" DESC");
                }
                break;
            // Without null handling the field is sorted plainly, with DESC added only for
            // descending order.
            default:
                appendField(b,o.getField());
                if(o.getDirection()==QBOrder.Direction.DESCENDING) {
                    b.append(" DESC");
                }
        }
    }

    /**
     * Append a LIMIT clause.
     */
    @Override
    protected void selectLimitClause(StringBuilder b, SQLSelect q, Object offset, Object limit) throws SQLException {
        // Both keywords are always written: SQLite accepts OFFSET only after LIMIT, and a negative
        // LIMIT means no upper bound, so offset 20 without a limit gives " LIMIT -1 OFFSET 20".
        b.append(" LIMIT ");
        if(limit!=null) {
            appendValue(b, limit);
        } else {
            // Lite doesn't like no LIMIT values
            b.append("-1");
        }
        b.append(" OFFSET ");
        if(offset !=null) {
            appendValue(b, offset);
        } else {
            b.append("0");
        }
    }

    @Override
    protected void appendCondition(StringBuilder b, QBCond c) throws SQLException {
        // Full-text search conditions become "field MATCH operand"; every other condition type
        // uses the generic rendering.
        if(c instanceof QBCond.FtSearch) {
            QBCond.FtSearch ft = (QBCond.FtSearch)c;
            appendField(b,ft.getField());
            b.append(" MATCH ");
            appendValue(b,ft.getOp());
        } else
            super.appendCondition(b, c);
    }

    @Override
    protected void appendColumn(StringBuilder b, QBColumn col) throws SQLException {
        switch(col.getType()) {
            // matchinfo takes the full-text table's name, so the field must carry a table
            // reference or an SQLException is thrown; the column alias follows the closing
            // parentheses.
            case FTRANK: {
                QBTable tb = col.getField().getTable();
                if(tb==null) {
                    throw new SQLException("The field used for the FT search is missing a table reference");
                }
                b.append("rank(matchinfo(");
                b.append(tb.getName());
                b.append("))");
                appendColumnAlias(b, col);
            } break;
            default: super.appendColumn(b, col); break;
        }
    }

    @Override
    protected void appendFieldValue(StringBuilder b, QBColumnValue f) throws SQLException {
        QBColumnValue.Type type = f.getType();
        switch(type) {
            // Wrapping the placeholder in json() makes SQLite parse the bound text as JSON instead
            // of storing it as a plain string.
            case JOKERJSON: {
                b.append("json(?)");
            }  break;
            default:
                super.appendFieldValue(b, f);
        }
    }
}
