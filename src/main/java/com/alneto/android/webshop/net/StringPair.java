package com.alneto.android.webshop.net;

/**
 * One request parameter: a name and its value as sent to the server. Booleans are sent as "1" or
 * "0".
 */
public class StringPair {
	private final String name;
	private final String value;

	public StringPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public StringPair(String name, int value) {
		this(name, Integer.toString(value));
	}

	public StringPair(String name, Integer value) {
		this(name, String.valueOf(value));
	}

	public StringPair(String name, long value) {
		this(name, Long.toString(value));
	}

	public StringPair(String name, Long value) {
		this(name, String.valueOf(value));
	}

	public StringPair(String name, boolean value) {
		this(name, value ? "1" : "0");
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
