package com.pelmerio.sql.sqlbuilder;

import java.util.List;

/**
 * Common interface for statement with a "where" clause.
 */
public interface SQLStatementCondition {

    public List<QBCond> getConditions();
    /**
     * Both implementations append the condition and return it for chaining.
     */
    public QBCond addCond(QBCond c);

}
