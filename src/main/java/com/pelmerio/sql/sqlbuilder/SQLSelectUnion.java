/*
 * Gathers SQLSelect statements in the order they are added to be combined as a union, while
 * inheriting every SQLSelect list. unionAll starts false and is set only through a constructor;
 * there is no setter.
 */
package com.pelmerio.sql.sqlbuilder;

import java.util.ArrayList;
import java.util.List;

public class SQLSelectUnion extends SQLSelect {
	
	private boolean unionAll;
    
    private ArrayList<SQLSelect> selects = new ArrayList<SQLSelect>();
    
    
    public SQLSelectUnion() {
    }
    
    public SQLSelectUnion(boolean unionAll) {
    	this.unionAll = unionAll;
    }
    
    public SQLSelectUnion(SQLSelect s) {
    	addSelect(s);
    }

    public SQLSelectUnion(SQLSelect s, boolean unionAll) {
    	this(s);
    	this.unionAll = unionAll;
    }
    
    public boolean isUnionAll() {
		return unionAll;
	}

    
    public List<SQLSelect> getSelects() {
        return this.selects;
    }
    public SQLSelect addSelect(SQLSelect s) {
        this.selects.add(s);
        return s;
    }

}
