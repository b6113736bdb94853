package com.alneto.android.webshop.helper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview. Once its surface exists it starts the preview, hands every frame to
 * the preview callback and asks for an auto focus. The activity releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String LOG_MARKER = "CameraPreview";

	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	private Activity activity;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback, Activity activity) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		this.activity = activity;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(LOG_MARKER, "Error setting camera preview: " + e.getMessage(), e);
		}
		camera.setDisplayOrientation(displayOrientation());
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
		camera.autoFocus(autoFocusCallback);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// nothing to do, the preview keeps running
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// nothing to do, the activity stops the preview and releases the camera in onPause
	}

	/**
	 * The back camera's picture is turned by 90 degrees against the natural (portrait) screen; the
	 * preview is turned back by that minus the current screen rotation.
	 */
	private int displayOrientation() {
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		return (90 - degrees + 360) % 360;
	}
}
