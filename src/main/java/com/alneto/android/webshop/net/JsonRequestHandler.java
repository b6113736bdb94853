/*
 * Reads the HTTP reply body as UTF-8 JSON and hands a JsonReader to the response's own parseJson.
 * The three constructors only pass the progress-dialog choice on to RequestHandler.
 */
package com.alneto.android.webshop.net;

import android.app.Activity;
import android.util.JsonReader;

import com.alneto.android.webshop.net.response.ResponseBase;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A RequestHandler for JSON replies.
 */
public class JsonRequestHandler<T extends ResponseBase> extends RequestHandler<T> {

	public JsonRequestHandler(RequestCaller<T> caller, Class<T> responseClass) {
		super(caller, responseClass);
	}

	public JsonRequestHandler(RequestCaller<T> caller, Class<T> responseClass, boolean showDialog) {
		super(caller, responseClass, showDialog);
	}

	public JsonRequestHandler(RequestCaller<T> caller, Class<T> responseClass, Activity dialogActivity) {
		super(caller, responseClass, dialogActivity);
	}

	@Override
	protected void parse(InputStream in, T response) throws Exception {
		// The reader is not closed here because RequestHandler closes the underlying stream after
		// parse returns.
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		response.parseJson(reader);
	}
}
