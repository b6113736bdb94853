/*
 * Reads the reply as XML with Android's pull parser, moves to the root element and lets the
 * response read on from there through parseXmlBase. The constructors only pass the progress-dialog
 * choice on to RequestHandler.
 */
package com.alneto.android.webshop.net;

import android.app.Activity;
import android.util.Xml;

import com.alneto.android.webshop.net.response.ResponseBase;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * A RequestHandler for XML replies.
 */
public class XmlRequestHandler<T extends ResponseBase> extends RequestHandler<T> {

	public XmlRequestHandler(RequestCaller<T> caller, Class<T> responseClass) {
		super(caller, responseClass);
	}

	public XmlRequestHandler(RequestCaller<T> caller, Class<T> responseClass, boolean showDialog) {
		super(caller, responseClass, showDialog);
	}

	public XmlRequestHandler(RequestCaller<T> caller, Class<T> responseClass, Activity dialogActivity) {
		super(caller, responseClass, dialogActivity);
	}

	@Override
	protected void parse(InputStream in, T response) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take it from the XML declaration.
		parser.setInput(in, null);
		// nextTag skips the declaration, whitespace and comments so the parser stands on the root
		// start tag. If the body starts with something other than a tag it throws, and
		// RequestHandler turns that into a null response.
		parser.nextTag();
		response.parseXmlBase(parser);
	}
}
