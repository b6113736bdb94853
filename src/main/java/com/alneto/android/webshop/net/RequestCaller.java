package com.alneto.android.webshop.net;

import com.alneto.android.webshop.net.response.ResponseBase;

/**
 * Receives the reply of a RequestHandler on the main thread. The response is null when the call
 * failed.
 */
public interface RequestCaller<T extends ResponseBase> {
	void requestDone(RequestHandler<T> requestHandler, T response);
}
