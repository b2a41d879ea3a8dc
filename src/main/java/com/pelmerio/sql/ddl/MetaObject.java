/*
 * Base for the description objects. Each one carries an option map, created on first use and keyed
 * by name, and must implement dump.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class MetaObject {

	private Map<String,Object> options;
	public Object getOption(String name, Object defaultValue) {
		if(options!=null) {
			Object option = options.get(name);
			if(option!=null) {
				return option;
			}
		}
		return defaultValue;
	}
	public void setOption(String name, Object option) {
		// Null values are never stored, so when the map lookup in getOption gives null the option
		// is absent.
		if(option==null) {
			if(options!=null) {
				options.remove(name);
			}
		} else {
			if(options==null) {
				options = new HashMap<String,Object>();
			}
			options.put(name, option);
		}
	}

	public abstract void dump(TextOutputStream w, boolean details) throws IOException;

}
