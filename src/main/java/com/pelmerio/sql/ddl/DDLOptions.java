package com.pelmerio.sql.ddl;

import java.util.Map;

public class DDLOptions {
	/**
	 * Macros are off by default, so they must be enabled explicitly through
	 * setDisableMacros(false).
	 */
	private boolean disableMacros = true;
	private Map<String,String> macros;
	
	/**
	 * @return the disableMacros
	 */
	public boolean isDisableMacros() {
		return disableMacros;
	}

	/**
	 * @param disableMacros the disableMacros to set
	 */
	public void setDisableMacros(boolean disableMacros) {
		this.disableMacros = disableMacros;
	}

	/**
	 * @return the macros
	 */
	public Map<String, String> getMacros() {
		return macros;
	}

	/**
	 * @param macros the macros to set
	 */
	public void setMacros(Map<String, String> macros) {
		this.macros = macros;
	}

	/**
	 * Search a macro in the macros set.
	 * <p>
	 * Subclasses can customize this part and return a different value.
	 * </p>
	 * @param db database
	 * @param table table
	 * @param propName macro name
	 * @return macro value or <code>null</code>
	 */
	public String getMacroValue(MetaDatabase db, MetaTable table, String propName) {
		// With no map, every macro resolves to null and expands to an empty string.
		if( macros!=null ) {
			return macros.get(propName);
		}
		return null;
	}
}
