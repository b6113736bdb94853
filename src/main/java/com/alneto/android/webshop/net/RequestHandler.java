package com.alneto.android.webshop.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.alneto.android.webshop.Consts;
import com.alneto.android.webshop.R;
import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.response.ResponseBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one server call in the background: an HTTP POST to the base URL + "/?method=NAME" with
 * the parameters and the stored credentials. The subclass reads the reply into a new instance of
 * the given class. The caller gets the reply, or null when the call failed, on the main thread.
 * Base URL and credentials are static and shared by all screens.
 */
public abstract class RequestHandler<T extends ResponseBase> extends AsyncTask<RequestParameter, Void, T> {
	private static final String LOG_MARKER = "RequestHandler";

	private static String baseUrl = null;
	private static String testBaseUrl = null;
	private static String username = null;
	private static String password = null;

	private final RequestCaller<T> caller;
	private final Class<T> responseClass;
	/**
	 * The screen the progress dialog shows on, or null for no dialog.
	 */
	private final Activity dialogActivity;
	private ProgressDialog progressDialog = null;

	/**
	 * Shows a progress dialog when the caller is an Activity.
	 */
	public RequestHandler(RequestCaller<T> caller, Class<T> responseClass) {
		this(caller, responseClass, true);
	}

	/**
	 * With showDialog, the progress dialog shows on the caller when the caller is an Activity.
	 */
	public RequestHandler(RequestCaller<T> caller, Class<T> responseClass, boolean showDialog) {
		this(caller, responseClass, (showDialog && caller instanceof Activity) ? (Activity) caller : null);
	}

	/**
	 * The progress dialog shows on dialogActivity; null means no dialog.
	 */
	public RequestHandler(RequestCaller<T> caller, Class<T> responseClass, Activity dialogActivity) {
		this.caller = caller;
		this.responseClass = responseClass;
		this.dialogActivity = dialogActivity;
	}

	/**
	 * Reads the reply from in into response.
	 */
	protected abstract void parse(InputStream in, T response) throws Exception;

	protected String getUrl(RequestParameter param) {
		return getBaseUrl() + "/?method=" + param.getName();
	}

	protected boolean sendCredentials() {
		return true;
	}

	@Override
	protected void onPreExecute() {
		if (dialogActivity != null) {
			progressDialog = ProgressDialog.show(dialogActivity, null,
					TranslationHelper.getTranslationHelper().get(dialogActivity, R.string.Loading));
		}
	}

	@Override
	protected T doInBackground(RequestParameter... params) {
		RequestParameter param = params[0];
		HttpURLConnection conn = null;
		try {
			String url = getUrl(param);
			Log.d(LOG_MARKER, "POST " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Consts.CONNECT_TIMEOUT);
			conn.setReadTimeout(Consts.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = getPostData(param).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP response " + status + " for " + param.getName());
			}
			T response = responseClass.newInstance();
			InputStream in = conn.getInputStream();
			try {
				parse(in, response);
			} finally {
				in.close();
			}
			response.downloadResources();
			return response;
		} catch (Exception e) {
			Log.e(LOG_MARKER, "request " + param.getName() + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(T response) {
		dismissDialog();
		caller.requestDone(this, response);
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private String getPostData(RequestParameter param) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (StringPair pair : param.getParameters()) {
			append(sb, pair.getName(), pair.getValue());
		}
		if (sendCredentials() && username != null) {
			append(sb, "username", username);
			append(sb, "password", password);
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value) throws UnsupportedEncodingException {
		if (sb.length() > 0) sb.append('&');
		sb.append(URLEncoder.encode(name, "UTF-8"));
		sb.append('=');
		if (value != null) sb.append(URLEncoder.encode(value, "UTF-8"));
	}

	// ---------- static state ----------

	/**
	 * url is the base without "/?method=", e.g. "https://host/shop/mobile".
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
		DataHolder.onlineProperties.setCountryFromUrl(url);
	}

	public static void unsetBaseUrl() {
		baseUrl = null;
	}

	/**
	 * The set URL, else the test URL, else the config key "server", else Consts.DFLT_BASE_URL.
	 */
	public static String getBaseUrl() {
		if (baseUrl != null) return baseUrl;
		if (testBaseUrl != null) return testBaseUrl;
		String url = DataHolder.onlineProperties.getProperty("server");
		return (url != null) ? url : Consts.DFLT_BASE_URL;
	}

	public static void setTestBaseUrl(String url) {
		testBaseUrl = url;
	}

	public static String getTestBaseUrl() {
		return testBaseUrl;
	}

	public static void setUsernameAndPassword(String user, String pw) {
		username = user;
		password = pw;
	}

	public static void unsetUsernameAndPassword() {
		setUsernameAndPassword(null, null);
	}

	/**
	 * Tells whether a network is connected; if not and showDialog is set, says so in a dialog.
	 */
	public static boolean checkOnline(Context ctx, boolean showDialog) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean online = info != null && info.isConnected();
		if (!online && showDialog) {
			TranslationHelper th = TranslationHelper.getTranslationHelper();
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(th.get(ctx, R.string.NoInternetConnection));
			builder.setPositiveButton(th.get(ctx, R.string.OK), null);
			builder.create().show();
		}
		return online;
	}
}
