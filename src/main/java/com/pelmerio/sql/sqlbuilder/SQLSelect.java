/*
 * Collects the parts of a SELECT statement as mutable lists (columns, FROM tables, where
 * conditions, order by, group by and having), plus a distinct flag, offset, limit and a with
 * clause. Each add method appends to its list in call order and returns the appended element, so
 * the caller can keep configuring it. Getters return the live lists themselves, so changes made
 * through them affect this statement. The helpers that take a field name, and addJoin, go through
 * getTable() and work only while exactly one table is present, so add the table first.
 */
package com.pelmerio.sql.sqlbuilder;

import com.pelmerio.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SQLSelect extends AbstractQuery implements SQLStatementCondition {
    
    private boolean distinct;
    /**
     * Kept in insertion order, which is also the order in which columns can be read back through
     * getColumns().
     */
    private ArrayList<QBColumn> columns = new ArrayList<QBColumn>();
    private ArrayList<QBTable> tables = new ArrayList<QBTable>();
    private ArrayList<QBCond> conditions = new ArrayList<QBCond>();
    private ArrayList<QBOrder> orderby = new ArrayList<QBOrder>();
    private ArrayList<QBGroupBy> groupby = new ArrayList<QBGroupBy>();
    private ArrayList<QBCond> having = new ArrayList<QBCond>();
    /**
     * Typed as Object, so no type or range check happens here; setOffset and setLimit store
     * whatever they receive.
     */
    private Object offset;
    private Object limit;
    private QBWith with;
    
    
    public SQLSelect() {
    }
    
    /**
     * Registering the table at construction makes getTable() return it at once, so the name-based
     * field helpers work without a separate addTable call.
     */
    public SQLSelect(String tableName) {
        addTable(tableName);
    }
    public SQLSelect(String tableName, String alias) {
        addTable(tableName, alias);
    }
    
    
    public boolean isDistinct() {
        return distinct;
    }
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }
    
    public Object getOffset() {
        return this.offset;
    }
    public void setOffset(Object offset) {
        this.offset = offset;
    }
    
    public Object getLimit() {
        return this.limit;
    }
    public void setLimit(Object limit) {
        this.limit = limit;
    }

    public QBWith getWith() {
        return with;
    }

    public void setWith(QBWith with) {
        this.with = with;
    }
    
    public List<QBColumn> getColumns() {
        return this.columns;
    }
    public QBColumn addColumn(QBColumn c) {
        columns.add(c);
        return c;
    }
    
    public QBColumn addField(QBField field) {
        return addField(field, null);
    }
    /**
     * The name is resolved only against the single table. With zero tables, or after a second
     * addTable, this returns null and adds no column.
     */
    public QBColumn addField(String fieldName) {
        QBTable tb = getTable();
        if(tb!=null) {
            return addField(tb.getField(fieldName));
        }
        return null;
    }
    public QBColumn addField(QBField field, String alias) {
        QBColumn c = QBColumn.field(field, alias);
        columns.add(c);
        return c;
    }

    public QBColumn addJsonField(QBField field) {
        return addJsonField(field, null);
    }
    /**
     * Same single-table rule as addField(String): returns null and adds nothing unless exactly one
     * table is present.
     */
    public QBColumn addJsonField(String fieldName) {
        QBTable tb = getTable();
        if(tb!=null) {
            return addJsonField(tb.getField(fieldName));
        }
        return null;
    }
    public QBColumn addJsonField(QBField field, String alias) {
        QBColumn c = QBColumn.jsonField(field, alias);
        columns.add(c);
        return c;
    }
    
    public QBColumn addAllFields() {
        QBColumn c = QBColumn.allFields();
        columns.add(c);
        return c;
    }
    
    public QBColumn addLiteral(Object value) {
        QBColumn c = QBColumn.literal(value, null);
        columns.add(c);
        return c;
    }
    public QBColumn addLiteral(Object value, String alias) {
        QBColumn c = QBColumn.literal(value, alias);
        columns.add(c);
        return c;
    }
    
    public QBColumn addFormula(String formula) {
        QBColumn c = QBColumn.formula(formula, null);
        columns.add(c);
        return c;
    }
    public QBColumn addFormula(String formula, String alias) {
        QBColumn c = QBColumn.formula(formula, alias);
        columns.add(c);
        return c;
    }
    
    public QBColumn addFtRank(QBField f, Object query) {
        QBColumn c = QBColumn.ftRank(f, query, null);
        columns.add(c);
        return c;
    }
    public QBColumn addFtRank(QBField f, Object query, String alias) {
        QBColumn c = QBColumn.ftRank(f, query, alias);
        columns.add(c);
        return c;
    }
        
    public List<QBTable> getTables() {
        return this.tables;
    }
    
    /**
     * Returns a table only when exactly one is present. With two tables it returns null, even
     * though getFirstTable() would still return the first of them.
     */
    public QBTable getTable() {
        if(this.tables.size() == 1) {
            return this.tables.get(0);
        }
        return null;
    }
    public QBTable getFirstTable() {
        if(this.tables.size() >= 1) {
            return this.tables.get(0);
        }
        return null;
    }
    /**
     * Scans the tables in insertion order and returns the first one whose name or alias matches.
     * If two tables share a name or alias, the later one is never returned.
     */
    public QBTable getTable(String nameOrAlias) {
        int count = this.tables.size();
        for(int i=0; i<count; i++) {
            QBTable tb = this.tables.get(i);
            if(StringUtil.equals(tb.getName(), nameOrAlias) || StringUtil.equals(tb.getAlias(), nameOrAlias)) {
                return tb;
            }
        }
        return null;
    }
    public QBTable addTable(QBTable t) {
        this.tables.add(t);
        return t;
    }
    public QBTable addTable(String name) {
        QBTable t = new QBTable(name);
        return addTable(t);
    }
    public QBTable addTable(String tableName, String alias) {
        QBTable t = new QBTable(tableName, alias);
        return addTable(t);
    }
    /**
     * Builds a table without adding it to this statement's tables, for example as the joined table
     * passed to addJoin, so getTable() keeps seeing a single table.
     */
    public QBTable createTable(String name) {
        QBTable t = new QBTable(name);
        return t;
    }
    public QBTable createTable(String tableName, String alias) {
        QBTable t = new QBTable(tableName, alias);
        return t;
    }
    /**
     * The join is attached to the single table, not stored in this statement. It returns null, and
     * nothing is joined, when there are zero or several tables.
     */
    public QBJoin addJoin(QBTable table, QBJoin.Type type, QBFields fields1, QBFields fields2) {
        QBTable t = getTable();
        if(t != null) {
            return t.addJoin(table, type, fields1, fields2);
        }
        return null;
    }
    
    @Override
    public List<QBCond> getConditions() {
        return this.conditions;
    }
    @Override
    public QBCond addCond(QBCond c) {
        this.conditions.add(c);
        return c;
    }
    
    public List<QBOrder> getOrderBy() {
        return this.orderby;
    }
    public QBOrder addOrderBy(QBOrder o) {
        this.orderby.add(o);
        return o;
    }
    public QBOrder addOrderBy(QBField field) {
        // Defaults to ascending, so addOrderBy(field) and addOrderBy(field, ASCENDING) produce the
        // same entry.
        return addOrderBy(field, QBOrder.Direction.ASCENDING);
    }
    public QBOrder addOrderBy(QBField field, QBOrder.Direction direction) {
        QBOrder o = new QBOrder(field, direction);
        this.orderby.add(o);
        return o;
    }
    public QBOrder addOrderBy(String fieldName) {
        return addOrderBy(fieldName, QBOrder.Direction.ASCENDING);
    }
    public QBOrder addOrderBy(String fieldName, QBOrder.Direction direction) {
        // Unlike the QBField overloads, this builds a new field with a null first argument instead
        // of taking it from a table, so the name is not checked against any table.
        QBOrder o = new QBOrder(new QBField(null, fieldName), direction);
        this.orderby.add(o);
        return o;
    }
    public QBOrder addOrderBy(String fieldName, QBOrder.Direction direction, QBOrder.NullHandling nullHandling) {
        QBOrder o = new QBOrder(new QBField(null, fieldName), direction, nullHandling);
        this.orderby.add(o);
        return o;
    }
    
    public List<QBGroupBy> getGroupBy() {
        return this.groupby;
    }
    public QBGroupBy addGroupBy(QBGroupBy g) {
        this.groupby.add(g);
        return g;
    }
    public QBGroupBy addGroupBy(QBField field) {
        QBGroupBy g = new QBGroupBy(field);
        this.groupby.add(g);
        return g;
    }
    
    public List<QBCond> getHaving() {
        return this.having;
    }
    public QBCond addHaving(QBCond c) {
        this.having.add(c);
        return c;
    }

}
