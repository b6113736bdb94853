// Stand-in for com.google.android.gms.security.ProviderInstaller (play-services-basement). The
// served library asks Google Play services on the device to update the security provider; no
// machine here has them, so the library always fails with a null intent, which MainActivity
// passes to startActivity, and the app dies at start. This one reports success instead.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {

	public interface ProviderInstallListener {
		void onProviderInstalled();

		void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
	}

	/** Reports onProviderInstalled() to the listener on the main thread. */
	public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
		// Context is ignored and failure is never reported; Play services' version can call
		// onProviderInstallFailed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onProviderInstalled();
			}
		});
	}
}
