/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.util.io;

import com.pelmerio.commons.util.Format;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes indented lines of text, in UTF-8, to an output stream.
 */
public class TextOutputStream {

	private static final String INDENT = "  ";

	private OutputStream out;
	private int indent;

	public TextOutputStream(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes one line: the current indentation, then the formatted text.
	 */
	public void trace(String msg, Object... params) throws IOException {
		String line = INDENT.repeat(indent) + Format.format(msg, params) + "\n";
		out.write(line.getBytes(StandardCharsets.UTF_8));
	}

	public void incIndent() {
		indent++;
	}

	public void decIndent() {
		if(indent>0) {
			indent--;
		}
	}
}
