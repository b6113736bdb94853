package com.alneto.android.webshop.net;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.net.response.ResponseBase;

/**
 * Asks the server switch (config key "server-switch") which shop serves the credentials. Only
 * the parameters are sent: no method name and no stored credentials.
 */
public class SwitchRequestHandler<T extends ResponseBase> extends JsonRequestHandler<T> {

	public SwitchRequestHandler(RequestCaller<T> caller, Class<T> responseClass, boolean showDialog) {
		super(caller, responseClass, showDialog);
	}

	@Override
	protected String getUrl(RequestParameter param) {
		return DataHolder.onlineProperties.getProperty("server-switch");
	}

	@Override
	protected boolean sendCredentials() {
		return false;
	}
}
