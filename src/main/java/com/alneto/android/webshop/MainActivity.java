/*
 * Acts as the startup screen. It asks Google Play services' ProviderInstaller to update the
 * security provider, then loads a properties config in a background task: first online, then from
 * a cached copy, finally from built-in values. The config feeds a version check that sets
 * versionChecked, versionOK, lastVersion and currentVersion. startFollowupActivity reads those
 * flags on the UI thread after the task finishes. It then shows an update dialog, logs in silently
 * with credentials saved by the login screen in "credprefs", or opens LoggedOutMenuActivity, and
 * it runs again on every onRestart.
 */
package com.alneto.android.webshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.gms.security.ProviderInstaller;
import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity implements ProviderInstaller.ProviderInstallListener {

    /**
     * Name of the private app file that caches the last config fetched online.
     */
    private final static String CONFIG_FILENAME = "config.properties";
	private static final String DEBUG_TAG = "MainActivity";

	/**
	 * Set only by checkVersion once both version properties parse; while false, the update dialog
	 * is never shown even though versionOK is also false.
	 */
	private boolean versionChecked = false;
    private boolean versionOK = false;
    /**
     * Holds the config's currentVersion property; the currentVersion field below holds the
     * installed package's versionCode. Both feed the update message.
     */
    private float lastVersion = 0;
    /**
     * Minimum versionCode from the config; an installed version below it makes versionOK false.
     */
    private float mandatoryVersion = 0;
    private float currentVersion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // Runs asynchronously; the outcome arrives at onProviderInstalled or
        // onProviderInstallFailed, independently of the config task.
        ProviderInstaller.installIfNeededAsync(this, this);

        // The stored username is read here only for logging; the credentials themselves are used
        // in startFollowupActivity.
        SharedPreferences credPrefs = getSharedPreferences("credprefs", Context.MODE_PRIVATE);
        String u = credPrefs.getString("username", null);

        Log.d(DEBUG_TAG, "Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
        Log.d(DEBUG_TAG, "Build.FINGERPRINT: " + Build.FINGERPRINT);
        if (u == null || u.length() < 1)
        	u = "(no user stored)";
        Log.d(DEBUG_TAG, "Stored user: " + u);

        // onCreate does not route directly; routing happens in ConfigReaderTask.onPostExecute once
        // the config is in place.
        this.readConfig();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// After a restart from the stopped state, routing runs again on the version state already
		// computed, without re-reading the config.
		this.startFollowupActivity();
	}

	private void readConfig()
	{
    	ConfigReaderTask task = new ConfigReaderTask();
    	// The two nulls become the varargs that doInBackground ignores.
    	task.execute((Void)null, (Void)null);
	}

	private void startFollowupActivity()
	{
        SharedPreferences credPrefs = this.getSharedPreferences("credprefs", Context.MODE_PRIVATE);
        String u = credPrefs.getString("username", null);
        String pw = credPrefs.getString("password", null);
        String url = credPrefs.getString("url", null);
        // A url stored by a previous login becomes the global base URL; without one, any earlier
        // base URL is cleared.
        if (url != null)
        	RequestHandler.setBaseUrl(url);
        else
        	RequestHandler.unsetBaseUrl();
        TranslationHelper.getTranslationHelper().ensureCurrentTranslations(this, false);
        // Only a completed check that found the installed version too old leads to the dialog; a
        // skipped or failed check falls through to normal routing.
        if (this.versionChecked && !this.versionOK)
        {
        	try {
        	    Thread.sleep(1000); //1000 milliseconds is one second.
        	} catch(InterruptedException ex) {}
        	CharSequence msg = TranslationHelper.getTranslationHelper().get(this, R.string.ApplicationUpdate);
        	// Literal backslash-n sequences in the translated text become real line breaks. The
        	// format placeholders are then filled with lastVersion and currentVersion, both
        	// floats.
        	msg = msg.toString().replace("\\n", "\n");
        	msg = String.format((String)msg, new Object[] {this.lastVersion, this.currentVersion});
        	CharSequence title = TranslationHelper.getTranslationHelper().get(this, R.string.Error);
        	CharSequence ok = TranslationHelper.getTranslationHelper().get(this, R.string.OK);

    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(title);
    		builder.setMessage(msg);
    		builder.setPositiveButton(ok,
    			                                    new DialogInterface.OnClickListener() {
    			                                		public void onClick(DialogInterface dialog, int id) {
    			                                           // User clicked OK button
    			                                			dialog.cancel();
    			                                			// OK is the only button offered, and it ends this
    			                                			// activity instead of continuing to a menu.
    			                                			MainActivity.this.finish();
    			                                		}
    			});
    		builder.create().show();

        }
        else
        {
	        // Auto-login needs all three stored values plus connectivity; if any is missing,
	        // RequestHandler's credentials are cleared and the logged-out menu opens.
	        boolean hasNet = RequestHandler.checkOnline(this, false);
	
	        if (u != null && pw != null && url != null && hasNet)
	        {
	            RequestHandler.setUsernameAndPassword(u, pw);
	            // The response is handled by UserInfoCaller, which picks the logged-in or
	            // logged-out menu.
	            UserInfoCaller caller = new UserInfoCaller();
	            RequestHandler<UserInfo> requestHandler = new XmlRequestHandler<UserInfo>(caller, UserInfo.class, false);
	            RequestParameter params = new RequestParameter("getUserInfo",
	            		new StringPair("getCarts", "0"),
	            		new StringPair("getShoppingCartCount", "1") 
	            		);
	            requestHandler.execute(params);
	        }
	        else
	        {
	            RequestHandler.unsetUsernameAndPassword();
	            Intent intent = new Intent(this, LoggedOutMenuActivity.class);
	            this.startActivity(intent);
	            this.overridePendingTransition(0, 0);
	        }
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity, menu);
		return true;
	}

	/**
	 * Routes after the silent login. A good response is stored in DataHolder and leads to the
	 * logged-in menu. Anything else shows a server-error toast, clears RequestHandler's
	 * credentials and opens the logged-out menu.
	 */
	private class UserInfoCaller implements RequestCaller<UserInfo>
	{
		@Override
		public void requestDone(RequestHandler<UserInfo> requestHandler,
				UserInfo response) {
			Intent intent;
            if (response != null && response.isOk())
            {
                DataHolder.userInfo = response;
                intent = new Intent(MainActivity.this, LoggedInMenuActivity.class);
            }
            else
            {
	            Toast toast = Toast.makeText(getApplicationContext(),
	            		TranslationHelper.getTranslationHelper().get(MainActivity.this, R.string.ServerError),
	                    Toast.LENGTH_LONG
	                    );
	            toast.show();
				RequestHandler.setUsernameAndPassword(null, null);
	            intent = new Intent(MainActivity.this, LoggedOutMenuActivity.class);
            }
			MainActivity.this.startActivity(intent);
			MainActivity.this.overridePendingTransition(0, 0);
		}
	}

    /**
     * Fills DataHolder.onlineProperties off the UI thread in a fixed order of sources, then hands
     * control back to routing on the UI thread.
     */
    private class ConfigReaderTask extends AsyncTask<Void, Void, Void>
    {
    	@Override
		protected Void doInBackground(Void... params) {
    		// A successful download is also cached to disk for later offline starts; emergency
    		// values are used only when both the download and the cache fail.
    		if (this.getConfigOnline())
    			this.saveConfigToFS();
    		else
    			if (!this.loadConfigFromFS())
    				this.setEmergencyConfig();
			return null;
		}
    	/**
    	 * The optional argument is a redirect target; with none, Consts.CONFIG_URL is used.
    	 */
    	private boolean getConfigOnline(String... url_param )
    	{
    		boolean result = true;
    	    InputStream is = null;
    	    HttpURLConnection conn = null;

    	    try {
                String url = Consts.CONFIG_URL;
                if (url_param.length > 0)
                    url = url_param[0];
                URL u = new URL(url);
                Log.d("URL", url);
    	        conn = (HttpURLConnection) u.openConnection();
    	        conn.setReadTimeout(Consts.READ_TIMEOUT);
    	        conn.setConnectTimeout(Consts.CONNECT_TIMEOUT);
    	        conn.setRequestMethod("GET");
    	        conn.setDoInput(true);
    	        // Starts the query
    	        conn.connect();
    	        int response = conn.getResponseCode();
    	        Log.d("URL", "The response is: " + response);
    	        // One 302 redirect is followed via the Location header. The recursive call passes
    	        // a url argument, so a second 302 is not followed and ends in the IOException
    	        // below.
    	        if (response == HttpURLConnection.HTTP_MOVED_TEMP && url_param.length == 0)
    	        {
    	        	String newUrl = conn.getHeaderField("Location");
    	        	return this.getConfigOnline(newUrl);
    	        }
    	        else if (response != HttpURLConnection.HTTP_OK)
                {
                    throw new IOException("Could not get config file: HTTP Response = " + response);
                }
    	        is = conn.getInputStream();        

        	    // Loading adds to or overwrites keys in the shared Properties object; the version
        	    // check then runs on the merged result.
        	    DataHolder.onlineProperties.load(is);
        	    this.checkVersion();

    	        // Makes sure that the InputStream is closed after the app is
    	        // finished using it.
    	    } catch (IOException ex) {
                // Any IOException, including a non-200 status, turns into false so doInBackground
                // falls back to the cached file.
                Log.e(DEBUG_TAG, ex.getMessage(), ex);
                result = false;
    	    } finally {
    	        if (is != null) {
    	            try {
    	                is.close();
    	            } catch (IOException ignore) {
                    }
    	        }
    	        if (conn != null) {
    	            conn.disconnect();
    	        }
    	    }
    	    
    	    return result;
    	    
    	}

    	private void saveConfigToFS()
    	{
    		OutputStream os = null;
    		try
    		{
    			// Writes the just-downloaded properties to the private cache file; failures are
    			// only printed and do not affect routing.
    			os = MainActivity.this.openFileOutput(CONFIG_FILENAME, Context.MODE_PRIVATE);
    			DataHolder.onlineProperties.store(os,  null);
    			Log.d(DEBUG_TAG, "saved config properties to file system.");
    		} catch (IOException e)
    		 {
    			e.printStackTrace();
    		} finally {
    			if (os != null) {
    	            try {
    	            	os.close();
    	            } catch (IOException ignore) {
                    }
    	        }
    		}
    	}
    	
    	private boolean loadConfigFromFS()
    	{
    		InputStream is = null;
    		boolean result = true;
    		try
    		{
    			is = MainActivity.this.openFileInput(CONFIG_FILENAME);
    			// checkVersion runs here too, so a cached config can still trigger the update
    			// dialog when offline.
    			DataHolder.onlineProperties.load(is);
    			this.checkVersion();
    			Log.d(DEBUG_TAG, "loaded config properties from file system.");
    		} catch (IOException e)
    		 {
    			e.printStackTrace();
    			result = false;
    		} finally {
    			if (is != null) {
    	            try {
    	            	is.close();
    	            } catch (IOException ignore) {
                    }
    	        }
    		}
    		
    		return result;
    	}

    	private void setEmergencyConfig()
    	{
    		// Fallback values are used only when neither download nor cache succeeded;
    		// checkVersion is not called for them, so versionChecked stays false.
    		Log.d(DEBUG_TAG, "set emergency config properties.");
    		DataHolder.onlineProperties.put("server", "https://www.vendor-at.example/shop/mobile");
    		DataHolder.onlineProperties.put("server-switch", "https://www.vendor.example/magento-service/switch.php");
    		DataHolder.onlineProperties.put("about", "http://www.vendor-at.example/android-help/");
    		DataHolder.onlineProperties.put("price-expandable", 1);
    		DataHolder.onlineProperties.put("price-expanded", 1);
    		DataHolder.onlineProperties.put("mandatoryVersion", 1);
    		DataHolder.onlineProperties.put("currentVersion", 6);
    	}
    	
    	private void checkVersion()
    	{
    		// Runs at most once per activity instance; later loads leave the stored decision
    		// unchanged.
    		if (!MainActivity.this.versionChecked)
    		{
                String str = DataHolder.onlineProperties.getProperty("mandatoryVersion");
                int mandatoryVersion;
                try {
                    // Both properties must parse as integers. For example, "3" and "7" give
                    // mandatoryVersion 3 and lastVersion 7.0, while a missing property yields null
                    // and a NumberFormatException.
                    mandatoryVersion = Integer.parseInt(str);
                    MainActivity.this.mandatoryVersion = mandatoryVersion;
                    str = DataHolder.onlineProperties.getProperty("currentVersion");
                    MainActivity.this.lastVersion = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    // a config without readable versions leaves the version unchecked
                    Log.e(DEBUG_TAG, "no version in config: " + e.getMessage());
                    return;
                }

                PackageInfo pInfo = null;
				try {
					pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
                MainActivity.this.currentVersion = pInfo.versionCode;
                // An installed versionCode below the mandatory one marks the version not OK.
                // versionCode 2 against mandatoryVersion 3 gives false, and versionCode 3 gives
                // true, since equal is allowed.
                if (pInfo.versionCode < mandatoryVersion)
                	MainActivity.this.versionOK = false;
                else
                	MainActivity.this.versionOK = true;                

                MainActivity.this.versionChecked = true;
    		}

    	}

    	@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Routing waits until the config attempt has finished, so the version flags it reads
			// are final.
			MainActivity.this.startFollowupActivity();
		}

    }

    @Override
    public void onProviderInstalled() {
        Log.d("ProviderInstalled", "Installed!");
    }

    /**
     * The app continues either way; only the repair intent, when present, is launched.
     */
    @Override
    public void onProviderInstallFailed(int i, Intent intent) {
        Log.e("ProviderInstalled", "FAILED!");
        // the intent is null when the user can't repair the error
        if (intent != null) {
            startActivity(intent);
        }
    }
}
