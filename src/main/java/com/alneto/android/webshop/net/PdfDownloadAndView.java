/*
 * AsyncTask that copies a URL into a named file in the activity's external files dir on a
 * background thread. Back on the main thread it either opens the file with a PDF viewer or shows a
 * translated error dialog. doInBackground reports 0 or a string resource id, and onPostExecute
 * chooses the dialog title from that id.
 */
package com.alneto.android.webshop.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.alneto.android.webshop.Consts;
import com.alneto.android.webshop.R;
import com.alneto.android.webshop.helper.TranslationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a PDF into the activity's external files dir, where a viewer can read it, and opens
 * it with ACTION_VIEW. A failure shows an error dialog instead.
 */
public class PdfDownloadAndView extends AsyncTask<Void, Void, Integer> {
	private static final String LOG_MARKER = "PdfDownloadAndView";

	private final Activity activity;
	private final URL url;
	private final String fileName;
	/**
	 * Set only after the server has answered 200; onPostExecute reads it only when the result is
	 * 0.
	 */
	private File file = null;

	public PdfDownloadAndView(Activity activity, String url, String fileName) throws MalformedURLException {
		this.activity = activity;
		this.url = new URL(url);
		this.fileName = fileName;
	}

	/**
	 * Returns 0 when the file is saved, else the string id of the error message.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		// getExternalFilesDir returns null when shared storage is not available, and in that case
		// no connection is opened.
		File dir = activity.getExternalFilesDir(null);
		if (dir == null) {
			return R.string.ExternalStorageNotWriteable;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(Consts.CONNECT_TIMEOUT);
			conn.setReadTimeout(Consts.READ_TIMEOUT);
			int status = conn.getResponseCode();
			// A 404 gets its own message; any other status besides 200, such as 500, counts as a
			// network or server error.
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				return R.string.DownloadFileNotFound;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				return R.string.DownloadNetworkOrServerError;
			}
			file = new File(dir, fileName);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, and each chunk of up to 8192 bytes is
				// written as read.
				while ((n = in.read(buf)) >= 0) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed even when a read or write throws; the IOException then
				// reaches the handler below.
				out.close();
				in.close();
			}
			return 0;
		} catch (IOException e) {
			Log.e(LOG_MARKER, "download of " + url + " failed", e);
			return R.string.DownloadNetworkOrServerError;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Success is 0, which cannot clash with an error, because Android resource ids are never
		// 0.
		if (result == 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			activity.startActivity(intent);
		} else {
			TranslationHelper th = TranslationHelper.getTranslationHelper();
			// The storage error gets its own title; every other id gets the download-failed title.
			int title = (result == R.string.ExternalStorageNotWriteable)
					? R.string.ExternalStorageNotWriteableTitle : R.string.DownloadFailedTitle;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(th.get(activity, title));
			builder.setMessage(th.get(activity, result));
			builder.setPositiveButton(th.get(activity, R.string.OK), null);
			builder.create().show();
		}
	}
}
