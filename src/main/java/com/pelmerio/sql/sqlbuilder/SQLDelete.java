/*
 * Collects the target table and the conditions for a delete statement. Conditions accumulate in
 * call order through addCond. If addCond was never called, the list is empty.
 */
package com.pelmerio.sql.sqlbuilder;

import java.util.ArrayList;
import java.util.List;

public class SQLDelete extends AbstractQuery implements SQLStatementCondition {
    private QBTable     table;
    private ArrayList<QBCond> conditions = new ArrayList<QBCond>();
	
	public SQLDelete(String table) {
		this.table = new QBTable(table);
	}
	
	public SQLDelete(String tableName, String alias) {
		this.table = new QBTable(tableName,alias);
	}
	
	public QBTable getTable() {
		return table;
	}
	
	public List<QBCond> getConditions() {
		return conditions;
	}
	
	public QBCond addCond( QBCond c ) {
		this.conditions.add(c);
		return c;
	}
}
