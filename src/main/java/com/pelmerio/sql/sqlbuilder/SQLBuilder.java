/*
 * Turns the query-model objects (SQLSelect, SQLInsert, SQLUpdate, SQLDelete) into SQL text, using
 * standard SQL syntax and JDBC escape forms for dates and times. Each public generateX method
 * calls an overridable doGenerateX, which appends clause after clause into one StringBuilder and
 * logs the result at debug level. Subqueries, joins and condition trees are written by recursion
 * back into the same select and condition writers. Subclasses adapt a dialect by overriding hooks
 * such as enquoteName, supportsUnionParenthesis, appendCTEFields and the OFFSET/LIMIT writer,
 * which here always throws. The optional schema set on the builder is prefixed to unqualified
 * table names in FROM, JOIN, INSERT, UPDATE and DELETE.
 */
package com.pelmerio.sql.sqlbuilder;

import com.pelmerio.commons.util.NotImplementedException;
import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.log.SQLLoggers;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

/**
 * SQL query
 * <p>
 * This class implements a generic SQL builder. In most cases, there is not much to change, and it uses
 * the standard SQL syntax.
 */
public abstract class SQLBuilder {

	/**
	 * Held for subclasses and for appendJsonField, which asks it to turn a JSON column reference
	 * into text.
	 */
	private DBDriver driver;
	/**
	 * When non-empty, it is prefixed to each table name that has no dot, as in
	 * appendTableSourceNoJoins.
	 */
	private String schema;
	
	public SQLBuilder(DBDriver driver) {
		this.driver = driver;
	}
	
	public DBDriver getDriver() {
		return driver;
	}
	
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * Get the name of the database the builder handles.
	 */
	@Override
    public String toString() {
		// This text is also placed into the "not implemented" errors for full text search and
		// OFFSET/LIMIT, so a subclass that overrides it changes those messages.
		return "Generic SQL Database";
	}

	/**
	 * Generate a SELECT statement
	 */
	public final String generateSelect(SQLSelect q) throws SQLException {
		// The method is final so every SELECT passes through this logging step; dialects change
		// the output by overriding doGenerateSelect instead.
		String s = doGenerateSelect(q);
		if(SQLLoggers.SQLBUILDER.isDebugEnabled()) {
			SQLLoggers.SQLBUILDER.d("SQL Select:\n{0}",s);
		}
		return s;
	}

	
	/**
	 * Generate an INSERT statement
	 */
	public final String generateInsert(SQLInsert q) throws SQLException {
		String s = doGenerateInsert(q);
		if(SQLLoggers.SQLBUILDER.isDebugEnabled()) {
			SQLLoggers.SQLBUILDER.d("SQL Insert:\n{0}",s);
		}
		return s;
	}

	
	/**
	 * Generate an UPDATE statement
	 */
	public final String generateUpdate(SQLUpdate q) throws SQLException {
		String s = doGenerateUpdate(q);
		if(SQLLoggers.SQLBUILDER.isDebugEnabled()) {
			SQLLoggers.SQLBUILDER.d("SQL Update:\n{0}",s);
		}
		return s;
	}

	
	/**
	 * Generate an DELETE statement
	 */
	public final String generateDelete(SQLDelete q) throws SQLException {
		String s = doGenerateDelete(q);
		if(SQLLoggers.SQLBUILDER.isDebugEnabled()) {
			SQLLoggers.SQLBUILDER.d("SQL Delete:\n{0}",s);
		}
		return s;
	}

	/**
	 * Generate an SQL query statement using the standard syntax.
	 */
	public String doGenerateSelect(SQLSelect q) throws SQLException {
		// A fresh buffer per call; nested selects inside one statement reuse the caller's buffer
		// through the protected overload.
		StringBuilder sb = new StringBuilder();
		doGenerateSelect(sb, q);
		return sb.toString();
	}

	protected void doGenerateSelect(StringBuilder sb, SQLSelect q) throws SQLException {
	    // The WITH clause is written before anything else, so a CTE precedes both plain selects
	    // and unions.
	    QBWith with = q.getWith();
	    if (with!=null) {
	        withClause(sb, q, with);
	    }
		// A union writes only its member selects and then ORDER BY and LIMIT, which then apply to
		// the whole union and not to its last member.
		if(q instanceof SQLSelectUnion) {
			SQLSelectUnion sq = (SQLSelectUnion)q;
			List<SQLSelect> selects = sq.getSelects();
			if(!selects.isEmpty()) {
			    // With parentheses, two members give "(s1) UNION (s2)"; without them, "s1 UNION
			    // s2".
			    boolean paren = supportsUnionParenthesis();
			    if (paren) {
		            sb.append("(");
		        }
				for(int i=0;i<selects.size();i++) {
					if(i>0) {
						if(sq.isUnionAll()) {
		                    if (paren) {
		                        sb.append(") UNION ALL (");
		                    } else {
		                        sb.append(" UNION ALL ");
		                    }
						} else {
	                        if (paren) {
	                            sb.append(") UNION (");
	                        } else {
	                            sb.append(" UNION ");
	                        }
						}
					}
					// Each member is written by recursion, so a member can be a union or carry its
					// own WITH clause.
					doGenerateSelect(sb, selects.get(i));
				}
				if (paren) {
				    sb.append(")");
				}
			}
	
			selectOrderByClause(sb, q);
			selectLimitClause(sb, q);
		} else {
			// The clause writers run in the order SQL requires; each one writes nothing when its
			// list is empty, except SELECT, which always appears.
			selectClause(sb, q);
			selectFromClause(sb, q);
			selectWhereClause(sb, q);
			selectGroupByClause(sb, q);
			selectHavingClause(sb, q);
			selectOrderByClause(sb, q);
			selectLimitClause(sb, q);
		}
	}

	// Whether the members of a UNION are wrapped in parentheses
	protected boolean supportsUnionParenthesis() {
	    // Dialects that reject parenthesized union members override this to return false.
	    return true;
	}

    /**
     * Add a WITH clause.
     * <p>
     * Used for defining Common Table Expressions
     */
    protected void withClause(StringBuilder sb, SQLSelect q, QBWith with) throws SQLException {
        // The keyword goes first so that the name and column list follow it; the name check below
        // happens after WITH has been appended, so a failure leaves a partial buffer.
        appendWithCTE(sb, q, with);
        String tableName = with.getName();
        // An empty or null CTE name fails the whole statement with an SQLException instead of
        // writing "WITH  AS (".
        if (StringUtil.isEmpty(tableName)) {
            throw new SQLExceptionEx(null, "WITH statement needs a not empty table name");
        }
        sb.append(tableName);
        appendCTEFields(sb, q, with);
        sb.append(" AS (");
        SQLSelect s = with.getSelect();
        if (s==null) {
            throw new SQLExceptionEx(null, "WITH statement needs a not null inner SQLSelect");
        }
        // The inner select is written into the same buffer by recursion, so it may have its own
        // WITH or be a union.
        doGenerateSelect(sb, s);
        sb.append(" )");
    }

    /**
     * Append the WITH keyword, optionally followed by RECURSIVE
     */
    protected void appendWithCTE(StringBuilder sb, SQLSelect q, QBWith with) {
        sb.append("WITH ");
        if (with.isRecursive()) {
            sb.append("RECURSIVE ");
        }
    }
    
    /**
     * Hook that writes an optional column list after the CTE name, for example "(a,b)"; the
     * standard form writes none.
     */
    protected void appendCTEFields(StringBuilder sb, SQLSelect q, QBWith with) {
        // Does nothing by default, subclasses may override
    }

	/**
	 * Add a SELECT clause.
	 */
	protected void selectClause(StringBuilder sb, SQLSelect q) throws SQLException {
		// An empty column list gives "SELECT *"; for a DISTINCT query with columns a and b the
		// output is "SELECT DISTINCT a,b".
		List<QBColumn> columns = q.getColumns();
		sb.append("SELECT ");
		if(q.isDistinct()) {
			sb.append("DISTINCT ");
		}
		if(columns.size()==0) {
			sb.append("*");
		} else {
			for(int i=0;i<columns.size();i++) {
				QBColumn col = columns.get(i);
				if(i>0) {
					sb.append(",");
				}
				appendColumn(sb, col);
			}
		}
	}

	/**
	 * Add a FROM clause
	 */
	protected void selectFromClause(StringBuilder sb, SQLSelect q) throws SQLException {
		// No tables means no FROM keyword at all, which lets a select return only literals or
		// formulas.
		List<QBTable> tables = q.getTables(); 
		if(tables.size()>0) {
			sb.append(" FROM ");
			boolean hasTables = false;
			for(Iterator<QBTable> it=tables.iterator();it.hasNext();) {
				QBTable t = it.next();
				// Null entries are skipped, and hasTables makes sure the comma is written only
				// between two written tables.
				if(t!=null) {
					if(hasTables) {
						sb.append(',');
					}
					hasTables = true;
					// Subquery sources are written in parentheses followed by their alias;
					// ordinary tables also bring their joins along.
					if(t instanceof QBSelect) {
						appendSelectSource(sb,(QBSelect)t,true);
					} else {
						appendTableSource(sb, t, true);
					}
				}
			}
		}
	}

    protected boolean joinInFromClause(QBJoin join) {
        return true;
    }

	/**
	 * Add a table name optionally followed by its joins
	 */
	private void appendTableSource(StringBuilder sb, QBTable t, boolean alias) throws SQLException {
		// The alias flag is false for INSERT and UPDATE and true for FROM and DELETE.
		appendTableSourceNoJoins(sb, t, alias);
		// Write the joins
		List<QBJoin> joins = t.getJoins();
		if(joins.size()>0) {
			appendJoins(sb, t);
		}
	}
	private void appendTableSourceNoJoins(StringBuilder sb, QBTable t, boolean alias) throws SQLException {
		String tbName = t.getName();
		// Example: with schema "sales", "orders" becomes "sales.orders", while "other.orders"
		// stays as given because it already holds a dot.
		if(StringUtil.isNotEmpty(schema) && (tbName.indexOf('.')<0)) {
			tbName = schema+"."+tbName;
		}
		sb.append(tbName);
		// The alias is written only when asked for and non-empty, as in "sales.orders o".
		if(alias && StringUtil.isNotEmpty(t.getAlias())) {
			sb.append(" ");
			sb.append(t.getAlias());
		}
	}
	
	private void appendJoins(StringBuilder sb, QBTable t) throws SQLException {
		List<QBJoin> joins = t.getJoins();
		// Joins are written in list order, each one right after the previous join, giving chains
		// like "a INNER JOIN b ON (...) LEFT OUTER JOIN c ON (...)".
		for(int jn=0; jn<joins.size(); jn++) {
			QBJoin join = joins.get(jn); 
			appendJoin(sb, join.getType());
			// When a join points back to the table that owns it, only the name is written; going
			// through appendTableSource here would walk the same join list again without end.
			if(join.getTable() == t) {
				appendTableSourceNoJoins(sb,join.getTable(),true);
			} else {
				appendTableSource(sb,join.getTable(),true);
			}
			// Only these four types get an ON part; CROSS and NATURAL joins are written with no
			// condition.
			switch(join.getType()) {
			case INNER:
			case FULLOUTER:
			case LEFTOUTER:
			case RIGHTOUTER:
				sb.append(" ON ");
				// Field pairs are matched by index, so fields1 and fields2 are read at the same
				// position: two pairs give "(a.x=b.x) AND (a.y=b.y)".
				int fc=join.getFieldCount();
				for(int i=0;i<fc;i++) {
					if(i>0) {
						sb.append(" AND ");
					}
					sb.append("(");
					appendField(sb, join.getFields1(), i);
					sb.append("=");
					appendField(sb, join.getFields2(), i);
					sb.append(")");
				}
				List<QBCond> conditions = join.getConditions();
				// From here fc counts every part written, so AND stands only between two parts.
				if(conditions!=null) {	
					for(Iterator<QBCond> it=conditions.iterator();it.hasNext();) {
						QBCond c=it.next();
						if(fc++!=0) {
							sb.append(" AND ");
						}
						sb.append("(");
						appendCondition(sb, c);
						sb.append(")");
					}
				}
				// The extra condition is raw SQL appended as is, without parentheses, joined by
				// AND when anything precedes it.
				String oc = join.getExtraCondition();
				if(StringUtil.isNotEmpty(oc)) {
					if(fc!=0) {
						sb.append(" AND ");
					}
					sb.append(oc);
				}
				break;
			}
		}
	}

	/**
	 * Writes only the keyword with spaces on both sides; the caller writes the table and the ON
	 * part.
	 */
	protected void appendJoin(StringBuilder sb, QBJoin.Type join) throws SQLException {
		switch(join) {
		case INNER:
			sb.append(" INNER JOIN ");
			break;
	
		case FULLOUTER:
			sb.append(" FULL OUTER JOIN ");
			break;
		case LEFTOUTER:
			sb.append(" LEFT OUTER JOIN ");
			break;
		case RIGHTOUTER:
			sb.append(" RIGHT OUTER JOIN ");
			break;
	
		case CROSS:
			sb.append(" CROSS JOIN ");
			break;
	        
         case NATURAL:
             sb.append(" NATURAL JOIN ");
             break;
	
		default:
			// Reached only for a join type with no case above, reported as an SQLException naming
			// that type.
			throw new SQLExceptionEx(null, "Invalid join type",join);
		}
		
	}

	
	private void appendSelectSource(StringBuilder sb, QBSelect t, boolean alias) throws SQLException {
		// The derived table is written into the same buffer by recursion and must be parenthesized
		// to be valid in FROM.
		sb.append("(");
		doGenerateSelect(sb, t.getSelect());
		sb.append(")");
		if(alias && StringUtil.isNotEmpty(t.getAlias())) {
			sb.append(" ");
			sb.append(t.getAlias());
		}
	}
	
	
	/**
	 * Add a WHERE clause.
	 */
	protected void selectWhereClause(StringBuilder sb, SQLSelect q) throws SQLException {
		List<QBCond> conditions = q.getConditions(); 
		appendWhereClause(sb, conditions);
	}
	
	protected void appendWhereClause(StringBuilder sb, List<QBCond> conditions) throws SQLException {
		// Shared by SELECT, UPDATE and DELETE; an empty list writes no WHERE keyword.
		if(conditions.size()>0) {
			sb.append(" WHERE ");
			boolean first = true;
			for(Iterator<QBCond> it=conditions.iterator();it.hasNext();) {
				QBCond c=it.next();
				// Null conditions are skipped; each kept condition is wrapped in parentheses so
				// that an OR inside it cannot bind with the AND between entries.
				if(c!=null) {
					if(!first) {
						sb.append(" AND ");
					} else {
						first = false;
					}
					sb.append("(");
					appendCondition(sb, c);
					sb.append(")");
				}
			}
		}
	}
	
	/**
	 * Dispatches on the condition subclass; And and Or nodes call back into this method, so a
	 * condition tree of any depth is written in one pass.
	 */
	protected void appendCondition(StringBuilder sb,QBCond c) throws SQLException {
	    if ( c instanceof QBCond.Test) {
	    	QBCond.Test t = (QBCond.Test)c;
	    	// Left operand, operator, then right operand if present: EQ on field a and 5 gives
	    	// "a=5", ISNULL on a gives "a IS NULL ".
	    	appendValue(sb, t.getOp1());
	    	switch(t.getOp()) {
			case EQ: 	sb.append("="); break;
			case NE: 	sb.append("<>"); break;
			case GT: 	sb.append(">"); break;
			case GE: 	sb.append(">="); break;
			case LT: 	sb.append("<"); break;
			case LE: 	sb.append("<="); break;
			case LIKE: 	sb.append(" LIKE "); break;
	    	case ISNULL: sb.append(" IS NULL "); break;
	    	case ISNOTNULL: sb.append(" IS NOT NULL "); break;
	    	case IN:	sb.append(" IN "); break;
			case NOTIN:	sb.append(" NOT IN "); break;
	    	}
	    	// Unary tests such as ISNULL carry no second operand; for IN the second operand is
	    	// normally an array or list, written by appendValue as "(1,2,3)".
	    	if(t.getOp2()!=null) {
		    	appendValue(sb, t.getOp2());
	    	}
	    } else if(c instanceof QBCond.Raw) {
	    	QBCond.Raw t = (QBCond.Raw)c;
	    	// Raw text is inserted without any quoting or checking.
	    	sb.append(t.getRawCond());
	    } else if(c instanceof QBCond.Exists) {
	    	QBCond.Exists t = (QBCond.Exists)c;
	    	// appendValue puts the subquery in parentheses, giving " EXISTS (SELECT ...)".
	    	sb.append(" EXISTS ");
	    	appendValue(sb, t.getSelect());
	    } else if(c instanceof QBCond.NotExists) {
	    	QBCond.NotExists t = (QBCond.NotExists)c;
	    	sb.append(" NOT EXISTS ");
	    	appendValue(sb, t.getSelect());
        } else if(c instanceof QBCond.FtSearch) {
        	throw new SQLExceptionEx(null, "Full text search queries are not implemented for database {0}",toString());
	    } else if(c instanceof QBCond.And) {
	    	// Yeahh, recursive..
	    	QBCond.And and = (QBCond.And)c;
	    	// For children a and b the output is "(a) AND (b)"; a single child gives "(a)", and
	    	// null children are skipped.
	    	if(and.getCondCount()>0) {
	    		sb.append("(");
	    		boolean first = true;
	    		for(int i=0;i<and.getCondCount();i++) {
	            	QBCond cond = and.getCond(i);
	            	if(cond!=null) {
	            		if(first) {
	            			first = false;
		            	} else {
		            		sb.append(") AND (");
		            	}
		    	    	appendCondition(sb, cond);
	            	}
	            }
	    		sb.append(")");
	    	}
	    } else if(c instanceof QBCond.Or) {
	    	// Yeahh, recursive..
	    	QBCond.Or or = (QBCond.Or)c;
	    	if(or.getCondCount()>0) {
	    		sb.append("(");
	    		boolean first = true;
	    		for(int i=0;i<or.getCondCount();i++) {
	            	QBCond cond = or.getCond(i);
	            	if(cond!=null) {
	            		if(first) {
	            			first = false;
		            	} else {
		            		sb.append(") OR (");
		            	}
		    	    	appendCondition(sb, cond);
	            	}
	            }
	    		sb.append(")");
	    	}
	    } else {
	    	// Any other class, and null, fails with an SQLException that names the class, or null.
	    	throw new SQLExceptionEx(null,"Invalid condition class {0}",c!=null ? c.getClass() : null);
	    }
	}

	/**
	 * Add a ORDER BY clause
	 */
	protected void selectOrderByClause(StringBuilder sb, SQLSelect q) throws SQLException {
		List<QBOrder> orderby = q.getOrderBy(); 
		// Entries are joined by ", " and written in list order; an empty list writes nothing.
		if(orderby.size()>0) {
			sb.append(" ORDER BY ");
			boolean first = true;
			for(Iterator<QBOrder> it=orderby.iterator();it.hasNext();) {
				QBOrder o = it.next();
				if(!first) {
					sb.append(", ");
				} else {
					first = false;
				}
				appendOrderBy(sb, o);
			}
		}
	}

	protected void appendOrderBy(StringBuilder sb,QBOrder o) throws SQLException {
	    appendField(sb, o.getField());
		// Ascending is the SQL default, so only DESC is written.
		if(o.getDirection()==QBOrder.Direction.DESCENDING) {
			sb.append(" DESC");
		}
        // Null placement is added only when asked for, giving for example "price DESC NULLS LAST";
        // any other value writes nothing.
        switch(o.getNullHandling()) {
        case FIRST:
            sb.append(" NULLS FIRST");
            break;
        case LAST:
            sb.append(" NULLS LAST");
            break;
        default:
            break; 
        }
	}

	/**
	 * Add a GROUP BY clause
	 */
	protected void selectGroupByClause(StringBuilder sb, SQLSelect q) throws SQLException {
		List<QBGroupBy> groupby = q.getGroupBy(); 
		// Same shape as ORDER BY: entries joined by ", ", each written as a field reference.
		if(groupby.size()>0) {
			sb.append(" GROUP BY ");
			boolean first = true;
			for(Iterator<QBGroupBy> it=groupby.iterator();it.hasNext();) {
				QBGroupBy g = it.next();
				if(!first) {
					sb.append(", ");
				} else {
					first = false;
				}
				appendGroupBy(sb, g);
			}
		}
	}

	protected void appendGroupBy(StringBuilder sb,QBGroupBy g) throws SQLException {
		appendField(sb, g.getField());
	}

	/**
	 * Add a HAVING clause
	 */
   protected void selectHavingClause(StringBuilder sb, SQLSelect q) throws SQLException {
        List<QBCond> having = q.getHaving(); 
        appendHavingClause(sb, having);
    }

    protected void appendHavingClause(StringBuilder sb, List<QBCond> having) throws SQLException {
        if(having.size()>0) {
            sb.append(" HAVING ");
            boolean first = true;
            for(Iterator<QBCond> it=having.iterator();it.hasNext();) {
                QBCond c=it.next();
                // As in WHERE, null conditions are skipped and each kept one is wrapped in parentheses.
                if(c!=null) {
                    if(!first) {
                        sb.append(" AND ");
                    } else {
                        first = false;
                    }
                    sb.append("(");
                    appendCondition(sb, c);
                    sb.append(")");
                }
            }
        }
    }
	   

	/**
	 * Add a LIMIT clause
	 */
	protected void selectLimitClause(StringBuilder sb, SQLSelect q) throws SQLException {
		// Both values stay as plain Objects so that a dialect can write literals or parameters as
		// it needs.
		Object offset = q.getOffset();
		Object limit = q.getLimit();
		
		// The OFFSET/LIMIT writer is reached only when at least one of the two is set, so queries
		// without paging still work on dialects that do not override it.
		if(offset!=null || limit!=null) {
		    selectLimitClause(sb, q, offset, limit);
		}
	}
	
	/**
     * Add a LIMIT clause
     */
    protected void selectLimitClause(StringBuilder sb, SQLSelect q, Object offset, Object limit) throws SQLException {
        // The standard builder has no paging syntax; each dialect that supports it overrides this
        // method.
        throw new SQLExceptionEx(null,"Select OFFSET/LIMIT queries are not implemented for database {0}",toString());
    }
	
	/**
	 * Build an INSERT statement
	 */
	public String doGenerateInsert(SQLInsert q) throws SQLException {
		StringBuilder sb = new StringBuilder();
		
		// The table alias is left out here, but the schema prefix and any joins of the table are
		// still written.
		sb.append("INSERT INTO ");
		// The table alias is left out for INSERT and UPDATE. DELETE writes it.
		appendTableSource(sb, q.getTable(), false);
	
		// Add the field names
		List<QBColumnValue> fields = q.getColumns();
		// The column list is written only when named columns are requested and present, as in
		// "INSERT INTO t (a,b)".
		if(q.isNamedColumnss() && fields.size()>0) {
			sb.append(" (");
			for(int i=0;i<fields.size();i++) {
				QBColumnValue f = fields.get(i); 
				if(i>0) {
					sb.append(",");
				}
				sqlInsert_FieldName(sb, q, f);
			}
			sb.append(")");
		}
		
		// Either a VALUES list built from the same columns, in the same order, or an INSERT ...
		// SELECT taking its rows from a query.
		SQLSelect selValues = q.getSelectValues();
		if(selValues==null) {
			// Add the values
			sb.append(" VALUES (");
			// Values are joined by ", ", for example "VALUES ('x', 3, ?)" for a string, an integer
			// and a placeholder column.
			for(int i=0;i<fields.size();i++) {
				QBColumnValue f = fields.get(i); 
				if(i>0) {
					sb.append(", ");
				}
				sqlInsert_FieldValue(sb, q, f);
			}
			sb.append(")");
		} else {
			// The select goes through generateSelect, so it is logged on its own as well.
			sb.append(' ');
			appendSQLSelect(sb, selValues);
		}
	
		return sb.toString();
	}

	protected void sqlInsert_FieldName(StringBuilder sb, SQLInsert ins, QBColumnValue f) throws SQLException {
		appendFieldName(sb, f);
	}
	

	protected void sqlInsert_FieldValue(StringBuilder sb, SQLInsert ins, QBColumnValue f) throws SQLException {
		appendFieldValue(sb, f);
	}
	
	
	/**
	 * Build an UPDATE statement
	 */
	public String doGenerateUpdate(SQLUpdate q) throws SQLException {
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ");
		// No alias for UPDATE; the schema prefix still applies.
		appendTableSource(sb, q.getTable(), false);
		
		// Add the field names
		List<QBColumnValue> fields = q.getColumns();
		// Each column becomes "name=value", joined by ", ": "SET a=1, b='x'".
		sb.append(" SET ");
		for(int i=0;i<fields.size();i++) {
			QBColumnValue f = fields.get(i); 
			if(i>0) {
				sb.append(", ");
			}
			appendFieldName(sb, f);
			sb.append("=");
			appendFieldValue(sb, f);
		}
		
		List<QBCond> conditions = q.getConditions(); 
		// With no conditions, no WHERE is written and the UPDATE affects every row.
		appendWhereClause(sb, conditions);
		
		return sb.toString();
	}

	
	/**
	 * Build a DELETE statement
	 */
	public String doGenerateDelete(SQLDelete q) throws SQLException {
		StringBuilder sb = new StringBuilder();
		
		sb.append("DELETE FROM ");
		// Unlike INSERT and UPDATE, DELETE writes the table alias so that the WHERE conditions can
		// refer to it.
		appendTableSource(sb, q.getTable(), true);
		
		List<QBCond> conditions = q.getConditions(); 
		appendWhereClause(sb, conditions);

		return sb.toString();
	}
	
	protected void appendColumn(StringBuilder sb,QBColumn col) throws SQLException {
		// Each column type has its own writer; the alias is added after the switch for every type
		// that does not throw.
		switch(col.getType()) {
		case ALLFIELDS:
			appendFormula(sb, "*");
			break;
		case LITERAL:
			{
				Object v = col.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					if(v instanceof String) {
						appendString(sb, (String)v);
					} else if(v instanceof Character) {
						appendParameter(sb);
					} else if(v instanceof Integer) {
						appendInteger(sb, (Integer)v);
					} else if(v instanceof Long) {
						appendLong(sb, (Long)v);
					} else if(v instanceof Double) {
						appendDouble(sb, (Double)v);
					} else if(v instanceof Boolean) {
						appendBoolean(sb, (Boolean)v);
					} else {
						throw new SQLExceptionEx(null,"Value of type {0} is not handled as a literal",v.getClass());
					}
				}
			}
			break;
		case PARAMETER:
			// The stored value is appended exactly as it is, with no quoting.
			sb.append(col.getValue());
			break;
		case FIELD:
			{
				QBField f = col.getField();
				appendField(sb, f);
			}
			break;
		case JSONFIELD:
			{
				QBField f = col.getField();
				// The JSON column is passed through the driver, which decides how it is read as
				// text.
				appendJsonField(sb, f);
			}
			break;
		case FORMULA:
			String formula = (String)col.getValue();
			appendFormula(sb, formula);
			break;
		default:
			throw new NotImplementedException("Column type {0} is not yet implemented",col.getType());
		}
		// Written for every column kind, so "COUNT(*)" with alias n becomes "COUNT(*) AS n".
		appendColumnAlias(sb, col);
	}
	
	protected void appendColumnAlias(StringBuilder sb,QBColumn col) throws SQLException {
		// Only a non-empty alias produces " AS ", so an empty string gives the same output as no
		// alias.
		if(StringUtil.isNotEmpty(col.getAlias())) {
			sb.append(" AS ");
			sb.append(col.getAlias());
		}
	}

	protected void appendFieldName(StringBuilder sb,QBColumnValue f) throws SQLException {
		sb.append(f.getFieldName());
	}

	protected void appendFieldValue(StringBuilder sb,QBColumnValue f) throws SQLException {
		// The three placeholder kinds all write "?"; typed kinds cast the stored value to their
		// Java class and write NULL for a null value.
		QBColumnValue.Type type = f.getType(); 
		switch(type) {
		case JOKERJSON:
			sb.append('?');
			break;
		case JOKER:
			sb.append('?');
			break;
		case JOKERXML:
			sb.append('?');
			break;
		case STRING:
			{
				String v = (String)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendString(sb, v);
				}
			}
			break;
		case INTEGER:
			{
				Integer v = (Integer)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendInteger(sb,v);
				}
			}
			break;
		case DOUBLE:
			{
				Double v = (Double)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendDouble(sb,v);
				}
			}
			break;
		case BIGDECIMAL:
			{
				BigDecimal v = (BigDecimal)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendBigDecimal(sb,v);
				}
			}
			break;
		case BOOLEAN:
			{
				Boolean v = (Boolean)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendBoolean(sb,v);
				}
			}
			break;
		case DATE:
			{
				Date v = (Date)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendDate(sb, v);
				}
			}
			break;
		case TIME:
			{
				Time v = (Time)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendTime(sb, v);
				}
			}
			break;
		case TIMESTAMP:
			{
				Timestamp v = (Timestamp)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					appendTimestamp(sb, v);
				}
			}
			break;
	
		// A subquery used as a value is parenthesized, as in "SET total=(SELECT ...)".
		case SQLSELECT:
			{
				SQLSelect v = (SQLSelect)f.getValue();
				if(v==null) {
					appendNull(sb);
				} else {
					sb.append("(");
					appendSQLSelect(sb, v);
					sb.append(")");
				}
				break;
			}
			
		}
	}

	/**
	 * Genrate the SQL that represents value.
	 */
	protected void appendValue(StringBuilder sb,Object value) throws SQLException {
		// The order of the checks sets priority: query-model objects first, then Java scalar
		// types, then collections, subqueries and finally null.
		if(value instanceof QBField) {
			appendField(sb, (QBField)value);
		} else if(value instanceof QBFunction) {
		    appendFunction(sb, (QBFunction)value);
        } else if(value instanceof QBNamedParam) {
            appendNamedParam(sb, (QBNamedParam) value);
		} else if(value instanceof String) {
			appendString(sb, (String)value);
		} else if(value instanceof Character) {
			appendParameter(sb);
		} else if(value instanceof Integer) {
			appendInteger(sb,(Integer)value);
		} else if(value instanceof Long) {
			appendLong(sb,(Long)value);
		} else if(value instanceof Double) {
			appendDouble(sb,(Double)value);
        } else if(value instanceof BigDecimal) {
            appendBigDecimal(sb,(BigDecimal)value);
		} else if(value instanceof Boolean) {
			appendBoolean(sb,(Boolean)value);
		} else if(value instanceof Object[]) {
			// Array literal
			Object[] a = (Object[])value;
			// An array becomes a parenthesized list, each item written by recursion: {1,"x"} gives
			// "(1,'x')".
			sb.append("(");
			for(int i=0;i<a.length;i++) {
				if(i>0) {
					sb.append(",");
				}
				appendValue(sb,a[i]);
			}
			sb.append(")");
		} else if(value instanceof Iterable<?>) {
			// List literal
			Iterable<?> iterable = (Iterable<?>)value;
			sb.append("(");
			boolean first = true;
			for(Iterator<?> it=iterable.iterator();it.hasNext();) {
			    Object item = it.next();
			    if(first) {
			        first = false;
			    } else {
			        sb.append(",");
			    }
				appendValue(sb,item);
			}
			sb.append(")");
		} else if(value instanceof SQLSelect) {
			sb.append("(");
			appendSQLSelect(sb,(SQLSelect)value);
			sb.append(")");
        } else if(value==null) {
            appendNull(sb);
		} else {
            throw new SQLExceptionEx(null, "Invalid value {0}", value);
		}
	}
	
	protected void appendTable(StringBuilder sb, QBTable table) throws SQLException {
		// Fields are qualified by the alias when there is one, else by the bare table name, which
		// is not given the schema prefix.
		String name = table.getAlias();
		if(StringUtil.isEmpty(name)) {
			name = table.getName();
		}
		sb.append(enquoteName(name));
	}

	protected void appendField(StringBuilder sb, QBField field) throws SQLException {
		appendField(sb, field, 0);
	}
	
	protected void appendField(StringBuilder sb, QBFields field, int index) throws SQLException {
		// A field without a table is written unqualified; with table "orders" aliased "o", field 0
		// "id" becomes "o.id".
		if(field.getTable()!=null) {
			appendTable(sb, field.getTable());
			sb.append('.');
		}
		sb.append(enquoteName(field.getField(index)));
	}
	
	protected void appendJsonField(StringBuilder sb, QBField field) throws SQLException {
	    // The field reference is built in a separate buffer so that the driver receives it as one
	    // string it can wrap.
	    StringBuilder fieldName = new StringBuilder();
        appendField(fieldName, field);
	    sb.append(getDriver().convertJsonToText(fieldName.toString()));
		
	}
	
	protected void appendFunction(StringBuilder sb, QBFunction fct) throws SQLException {
	    switch (fct.getFunction()) {
	    case COUNT:
	        sb.append("COUNT(");
	        appendValue(sb, fct.getArg(0));
	        sb.append(")");
	        break;
	    default:
	        throw new SQLExceptionEx(null, "Unsupported Function {0}", fct.getFunction().toString());
	    }
	}

	protected void appendFormula(StringBuilder sb, String formula) throws SQLException {
		sb.append(formula);
	}
	
	/**
	 * Default implementation just returns the name
	 */
	protected String enquoteName(String name) throws SQLException {
		return name;
	}
	
	public void appendNull(StringBuilder sb) {
		sb.append("NULL");
	}
	
	public void appendParameter(StringBuilder sb) {
		sb.append("?");
	}
	
	public void appendNamedParam(StringBuilder sb, QBNamedParam param) {
	    // A named parameter whose value is "?" becomes a positional placeholder; any other value
	    // is written as ":value".
	    if (StringUtil.equals(param.getValue(), "?")) {
	        appendParameter(sb);
	    } else {
	        sb.append(':');
	        sb.append(param.getValue());
	    }
	}

	public void appendString(StringBuilder sb,String v) {
		/* Do a quick check if we have to throw a String Buffer */
		sb.append('\'');
		// indexOf checks for a quote first, so strings without one are copied in a single append;
		// each quote inside is doubled, so "it's" becomes 'it''s'.
		int idx = v.indexOf('\'');
		if(idx>=0) {
			int count = v.length();
			for(int i=0;i<count;i++) {
				char c = v.charAt(i);
				sb.append(c);
				if(c=='\'')
					sb.append(c);
			}
		} else {
			sb.append(v);
		}
		sb.append('\'');
	}
	
	public void appendInteger(StringBuilder sb,Integer v) {
		sb.append(v.toString());
	}

	public void appendLong(StringBuilder sb,Long v) {
		sb.append(v.toString());
	}

	public void appendDouble(StringBuilder sb,Double v) {
		sb.append(v.toString());
	}
    public void appendBigDecimal(StringBuilder sb,BigDecimal v) {
        sb.append(v.toString());
    }

	public void appendBoolean(StringBuilder sb,boolean v) {
		// Booleans are written as the numbers 1 and 0, not as TRUE and FALSE.
		sb.append(v ? "1" : "0");
	}
	

	protected void appendSelect(StringBuilder sb,SQLSelect select) throws SQLException {
		sb.append("?");
	}

	
	/**
	 * Build the SQL syntax for writing a Date field.
	 */
	protected void appendDate(StringBuilder sb,Date v) throws SQLException {
		// The java.sql.Date getters used here return the day of the month, a zero-based month and
		// the year minus 1900, hence the +1 and +1900.
		int d 	= v.getDate();
		int m 	= v.getMonth()+1;
		int y	= v.getYear()+1900;
	
	    // Written as a JDBC escape: 5 March 2024 gives "{d '2024-03-05'}".
	    sb.append("{d '");
	    formatInt4(sb,y);
		sb.append("-");
		formatInt2(sb,m);
		sb.append("-");
		formatInt2(sb,d);
		sb.append("'}");
	}
	
	/**
	 * Build the SQL syntax for writing a Time field.
	 */
	protected void appendTime(StringBuilder sb,Time v) throws SQLException {
		int	h	= v.getHours();
		int n	= v.getMinutes();
		int	s	= v.getSeconds();
	
		sb.append("{t '");
		formatInt2(sb,h);
		sb.append(":");
		formatInt2(sb,n);
		sb.append(":");
		formatInt2(sb,s);
		sb.append("'}");
	}
	
	/**
	 * Build the SQL syntax for writing a Timestamp field.
	 */
	protected void appendTimestamp(StringBuilder sb,Timestamp v) throws SQLException {
		int d = v.getDate();
		int m = v.getMonth()+1;
		int y = v.getYear()+1900;

		int	h	= v.getHours();
		int n	= v.getMinutes();
		int	s	= v.getSeconds();

		sb.append("{ts '");
	    formatInt4(sb,y);
		sb.append("-");
		formatInt2(sb,m);
		sb.append("-");
		formatInt2(sb,d);
		sb.append(" ");
		formatInt2(sb,h);
		sb.append(":");
		formatInt2(sb,n);
		sb.append(":");
		formatInt2(sb,s);
		sb.append("'}");
	}

	private void formatInt4(StringBuilder sb, int v) {
		// Writes the year as two two-digit groups: 2024 gives "20" then "24", and 987 gives "09"
		// then "87", so "0987".
		if(v>=100) {
			formatInt2(sb,v/100);
		}
		formatInt2(sb,v%100);
	}
	
	private void formatInt2(StringBuilder sb, int v) {
		// Writes exactly two digits, tens then units: 7 gives "07" and 45 gives "45".
		int d1 = v/ 10;
		sb.append((char)(d1+'0'));
		int d2 = v%10;
		sb.append((char)(d2+'0'));
	}

	protected void appendSQLSelect(StringBuilder sb,SQLSelect v) throws SQLException {
		// Goes through the public generateSelect, so each subquery is also logged on its own at
		// debug level.
		sb.append(generateSelect(v));
	}

}
