/*
 * Holds one column's metadata for DDL generation: name, MetaType, a nullability code, default
 * value text and a primary-key flag. The code follows the three constants: 0 means no nulls, 1
 * nullable and 2 unknown. isNotNull is true only for 0. The primary-key flag is not set by the
 * constructors and starts false. dump writes all five fields to a trace stream.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;

public class MetaColumn extends MetaObject {
	/**
	 * NoNulls - might not allow <code>NULL</code> values
	 * Nullable - definitely allows <code>NULL</code> values
     * NullableUnknown - nullability unknown
	 */

	private String name;
	private MetaType type;
	private int nullable;
	private String defaultValue;
	private boolean primaryKey;
	public static final int columnNoNulls = 0;
	public static final int columnNullable = 1;
	
	public static final int columnNullableUnknown = 2;
	
	public MetaColumn() {
	}

	public MetaColumn(String name, MetaType type, int nullable, String defaultValue) {
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
	}
	
	public String getName() {
		return name;
	}
	
	public MetaType getType() {
		return type;
	}
	
	public int getNullable() {
		return nullable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isNotNull() {
		// Unknown nullability counts as nullable, so such columns get no NOT NULL.
		if( getNullable() == columnNoNulls ) {
			return true;
		}
		return false;
	}
	
	@Override
	public void dump(TextOutputStream w, boolean details) throws IOException {
        w.trace("Name={0}",name);
        w.trace("Type={0}",type);
        w.trace("Nullable={0}",nullable);
        w.trace("ColDefault={0}",defaultValue);
        w.trace("PrimaryKey={0}",primaryKey);
	}
}
