/*
 * Scans barcodes from the camera preview with the ZBar ImageScanner and routes the decoded text.
 * Preview frames go to previewCb, and the first frame that yields a symbol stops the preview and
 * passes the last symbol's data to handleScannedCode. That method either switches the request base
 * URL to a test server or parses a SKU with an optional quantity and login flags. The result
 * returns to the calling screen when scan4quickadd is set; otherwise it starts a product search.
 * The camera is released in onPause and reopened in onResume, and autofocus repeats while
 * previewing is true.
 */
package com.alneto.android.webshop;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.FrameLayout;

import com.alneto.android.webshop.helper.CameraPreview;
import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.SoundPoolPlayer;
import com.alneto.android.webshop.net.RequestHandler;

import java.util.StringTokenizer;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends TranslationActivity 
{
    /**
     * Loads the native iconv library once, when the class is loaded, before any ImageScanner is
     * created.
     */
    static 
    {
        System.loadLibrary("iconv");
    }

	private Camera mCamera;
    private ImageScanner scanner;
    private CameraPreview mPreview;
    private boolean previewing = true;
    private FrameLayout preview;
    private SoundPoolPlayer soundPoolPlayer;
    /**
     * Set from the intent's scan4quickadd extra; decides whether a scan returns a result to the
     * caller or starts a search.
     */
    private boolean scan4quickadd = false;

    private Handler autoFocusHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        
        handleIntent(getIntent());

        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        preview = (FrameLayout)findViewById(R.id.cameraPreview);
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB, this);
        preview.addView(mPreview);
        soundPoolPlayer = new SoundPoolPlayer(getApplicationContext());
    }

    /**
     * The scan mode is read again when an existing instance receives a new intent.
     */
    @Override  
    protected void onNewIntent(Intent intent) 
    {  
        super.onNewIntent(intent);  
        handleIntent(intent);  
    } 

    private void handleIntent(Intent intent)
    {
    	Bundle extras = intent.getExtras();
    	if (extras != null)
    		scan4quickadd = extras.getBoolean("scan4quickadd");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.scan, menu);
        translateMenu(menu);
        return true;
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
		// mCamera is null after onPause, so the camera and a new preview view are created again
		// here, and the activity finishes if the camera cannot be opened. On the first start,
		// onCreate has already opened it.
		if (mCamera == null)
		{
			mCamera = getCameraInstance();
			if (mCamera == null)
				finish();
			else
			{
				mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB, this);
				preview.addView(mPreview);
		        previewing = true;
			}
		}
    }

    @Override
    public void onPause() 
    {
        super.onPause();
        releaseCamera();
        // The preview view is detached so that onResume can add a new one bound to the reopened
        // camera.
        preview.removeView(mPreview);
    }
    
    private void handleScannedCode(String scanned)
    {
    	Log.d("###", "Scanned: '" + scanned + "'");
    	Intent intent;
    	soundPoolPlayer.playShortResource(R.raw.alneto_live);
    	// A code beginning with CONFIG:testserver= sets the test base URL to the rest of the text
    	// (18 is the prefix length). A trailing /?method=%@ of 11 characters is dropped, the
    	// stored user info is cleared and the logged-out menu opens.
    	if (scanned.startsWith("CONFIG:testserver="))
    	{
    		String url = scanned.substring(18).trim();
    		if (url.endsWith("/?method=%@"))
    			url = url.substring(0, url.length() - 11);
    		RequestHandler.setTestBaseUrl(url);
    		RequestHandler.unsetBaseUrl();
    		DataHolder.userInfo = null;
    		intent = new Intent(this, LoggedOutMenuActivity.class);
    		startActivity(intent);
    		finish();
    	}
    	else
    	{
	    	String sku = scanned;
	    	int qty = -1;
	    	boolean hint = false;
	    	boolean forceLogin = false;
	    	// In the form sku;qty, the text before the first ';' is the SKU and the rest is the
	    	// quantity; for example, ABC;3 gives SKU ABC and quantity 3. A non-numeric quantity
	    	// keeps -1, and a ';' at position 0 is not treated as a separator.
	    	int p = scanned.indexOf(';');
	    	if (p > 0)
	    	{
	    		sku = scanned.substring(0, p);
	    		String tmp = scanned.substring(p + 1);
	    		try
	    		{
	    			qty = Integer.parseInt(tmp);
	    		}
	    		catch (NumberFormatException ex)
	    		{
	    		}
	    	}
	    	else
	    	{
	    		// Otherwise a query after '?' that starts with 'a' is read. Only the first
	    		// name=value pair is used: its value becomes the SKU, and the name's second letter
	    		// sets the flags. For example, ?ah=X gives SKU X with the login hint, and ?al=X
	    		// gives SKU X with forced login.
	    		p = scanned.indexOf('?');
	    		if (p > 0 && p + 1 < scanned.length() && scanned.charAt(p + 1) == 'a')
	    		{
	    			String s = scanned.substring(p + 1);
	    			StringTokenizer tok = new StringTokenizer(s, "=&");
	    			if (tok.hasMoreTokens())
	    			{
	    				String paramName = tok.nextToken();
	    				if (tok.hasMoreTokens())
	    				{
	    					sku = tok.nextToken();
	    					if (paramName != null && paramName.length() >1)
	    					{
	    						if (paramName.charAt(1) == 'h')
	    							hint = true;
	    						else
	    							hint = false;
	    						if (paramName.charAt(1) == 'l')
	    							forceLogin = true;
	    						else
	    							forceLogin = false;
	    					}
	    				}
	    			}
	    		}
	    	}
	        
			// In quick-add mode the SKU and any positive quantity go back to the caller as the
			// activity result, and the scanner finishes.
			if (scan4quickadd)
	    	{
			intent = new Intent(this, CartActivity.class);
				intent.putExtra("sku_scanned", sku);
				if (qty > 0)
					intent.putExtra("qty_scanned", qty);
				// back to the quick add screen that opened the scanner (its onActivityResult)
				setResult(RESULT_OK, intent);
				finish();
				return;
	    	}
			else
			{
				// Otherwise a search for the SKU starts on CategoryListActivity, carrying the
				// quantity and flags; this scanner is not finished.
				intent = new Intent(this, CategoryListActivity.class);
		    	intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra("query", sku);
				if (qty > 0)
					intent.putExtra("qty_scanned", qty);
				intent.putExtra("hint_login", hint);
				intent.putExtra("force_login", forceLogin);
			}
			startActivity(intent);
	        overridePendingTransition(0, 0);
    	}
    }
    
    /**
     * Requests one autofocus while previewing. autoFocusCB posts this again one second after each
     * focus completes, so focusing repeats until previewing is cleared by a scan or by
     * releaseCamera.
     */
    private Runnable doAutoFocus = new Runnable() 
    {
        public void run() 
        {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() 
    {
        public void onAutoFocus(boolean success, Camera camera) 
        {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() 
    {
        // Wraps the raw frame as a Y800 image of the preview size and scans it; a non-zero result
        // means at least one symbol was found.
        public void onPreviewFrame(byte[] data, Camera camera) 
        {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            if (result != 0) 
            {
                // The preview and its callback are stopped first so no further frames are decoded
                // while the code is handled. With several symbols, the data of the last one is
                // used.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                String lastCode = null;
                for (Symbol sym : syms)
                	lastCode = sym.getData();
                handleScannedCode(lastCode);
            }
        }
    };

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance()
    {
        Camera c = null;
        try 
        {
            c = Camera.open();
        } 
        catch (Exception e){ }
        return c;
    }

    /**
     * Stops the preview and the autofocus loop before releasing, and sets mCamera to null so
     * onResume knows to reopen it.
     */
    private void releaseCamera() {
        if (mCamera != null) 
        {
            previewing = false;
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
        	mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }
}
