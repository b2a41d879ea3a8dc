/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.json;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts Java values to JSON primitives.
 */
public class JsonJavaFactory {

	public static final JsonJavaFactory instance = new JsonJavaFactory();

	/**
	 * Null, String, Boolean and Number stay as they are, a Character becomes a String and a Date
	 * becomes ISO-8601 text in the time zone (UTC when null). Any other value is rejected.
	 */
	public Object javaToJsonPrimitive(Object value, TimeZone tz) throws JsonException {
		if(value==null || value instanceof String || value instanceof Boolean || value instanceof Number) {
			return value;
		}
		if(value instanceof Character) {
			return value.toString();
		}
		if(value instanceof Date) {
			Instant instant = Instant.ofEpochMilli(((Date)value).getTime());
			return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(instant.atZone((tz!=null) ? tz.toZoneId() : ZoneOffset.UTC));
		}
		throw new JsonException(null, "Value of class {0} is not a JSON primitive", value.getClass().getName());
	}
}
