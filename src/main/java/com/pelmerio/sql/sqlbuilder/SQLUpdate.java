/*
 * Describes an UPDATE statement: one target table fixed at construction, an ordered list of column
 * assignments, and the where conditions supplied through SQLStatementCondition. Every addColumn
 * overload and both typed variants wrap their arguments in a QBColumnValue and pass it to
 * addColumn(QBColumnValue), which appends it and returns it. A column can therefore be added
 * without a value, with a typed value, or with a subquery.
 */
package com.pelmerio.sql.sqlbuilder;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SQLUpdate extends AbstractQuery implements SQLStatementCondition {

    /**
     * Set only by the constructors and never replaced, so every assignment refers to this one
     * table.
     */
    private QBTable table;
    private ArrayList<QBColumnValue> columns = new ArrayList<QBColumnValue>();
    private ArrayList<QBCond> conditions = new ArrayList<QBCond>();

    public SQLUpdate(String table) {
        this.table = new QBTable(table);
    }
    public SQLUpdate(String tableName, String alias) {
        this.table = new QBTable(tableName, alias);
    }
    
    public QBTable getTable() {
        return this.table;
    }

    public List<QBColumnValue> getColumns() {
        return this.columns;
    }

    public QBColumnValue addColumn(QBColumnValue f) {
        this.columns.add(f);
        return f;
    }

    /**
     * Adds a column with no value, tagged JOKER. The XML and JSON variants below differ only in
     * the type tag (JOKERXML, JOKERJSON).
     */
    public QBColumnValue addColumn(String fieldName) {
        QBColumnValue f = new QBColumnValue(fieldName, QBColumnValue.Type.JOKER);
        return addColumn(f);
    }
    public QBColumnValue addColumnXml(String fieldName) {
        QBColumnValue f = new QBColumnValue(fieldName, QBColumnValue.Type.JOKERXML);
        return addColumn(f);
    }
    public QBColumnValue addColumnJson(String fieldName) {
        QBColumnValue f = new QBColumnValue(fieldName, QBColumnValue.Type.JOKERJSON);
        return addColumn(f);
    }
    
    /**
     * A plain null literal as the value does not compile: it matches String, BigDecimal, Date,
     * Time, Timestamp and SQLSelect equally, so the call is ambiguous and needs a cast.
     */
    public QBColumnValue addColumn(String fieldName, String value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    public QBColumnValue addColumn(String fieldName, int value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    /**
     * Java overload selection routes a long argument here by widening, because the int overload
     * cannot take it. For example, addColumn("n", 5L) stores the double 5.0.
     */
    public QBColumnValue addColumn(String fieldName, double value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    public QBColumnValue addColumn(String fieldName, BigDecimal value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    public QBColumnValue addColumn(String fieldName, boolean value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    public QBColumnValue addColumn(String fieldName, Date value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    public QBColumnValue addColumn(String fieldName, Time value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    public QBColumnValue addColumn(String fieldName, Timestamp value) {
        QBColumnValue f = new QBColumnValue(fieldName, value);
        return addColumn(f);
    }
    /**
     * Assigns the column from a subquery; the SQLSelect is stored as the value instead of a
     * literal.
     */
    public QBColumnValue addColumn(String fieldName, SQLSelect q) {
        QBColumnValue f = new QBColumnValue(fieldName, q);
        return addColumn(f);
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
    
}
