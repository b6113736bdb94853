package com.alneto.android.webshop.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A server call: the method name and its parameters in the order they are sent.
 */
public class RequestParameter {
	private final String name;
	private final List<StringPair> parameters;

	public RequestParameter(String name, StringPair... parameters) {
		this.name = name;
		this.parameters = new ArrayList<StringPair>(Arrays.asList(parameters));
	}

	public void addParameter(StringPair parameter) {
		parameters.add(parameter);
	}

	public String getName() {
		return name;
	}

	public List<StringPair> getParameters() {
		return parameters;
	}
}
