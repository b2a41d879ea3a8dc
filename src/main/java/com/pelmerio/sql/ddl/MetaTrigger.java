/*
 * Describes a trigger by four strings set at construction: name, event, target and content. Each
 * is readable through a getter and none can be changed afterwards.
 */
package com.pelmerio.sql.ddl;

import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;

/**
 * Trigger description.
 * 
 */
public class MetaTrigger extends MetaObject {
	
	private String	name;
	private String 	event;
	private String	target;
	private String	content;
	
	public MetaTrigger(String name, String event, String target, String content) {
		this.name = name;
		this.event = event;
		this.target = target;
		this.content = content;
	}
	
	/**
	 * Only the name is compared; the catalog and schema are not used.
	 */
	public boolean nameEquals(String catalog, String schema, String name) {
		// Unlike MetaTable.nameEquals, no schema is checked, so triggers with the same name in
		// different schemas compare as equal.
		return StringUtil.equals(name, getName());
	}

	public String getName() {
		return name;
	}

	public String getEvent() {
		return event;
	}

	public String getTarget() {
		return target;
	}

	public String getContent() {
		return content;
	}
	
	public void dump(TextOutputStream w, boolean details) throws IOException {
		// The name line is always written. Event, target and content follow one indent deeper,
		// only when details is set.
		w.trace("Name={0}", getName());
		if(details) {
			w.incIndent();
			w.trace("Event={0}", getEvent());
			w.trace("Target={0}", getTarget());
			w.trace("Content={0}", getContent());
			w.decIndent();	
		}
	}
}
