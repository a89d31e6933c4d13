/*
 * Opens the back camera in onResume and starts its preview once both the camera and the preview
 * surface exist, whichever of the two comes second; onPause stops and releases the camera. Each
 * preview frame is decoded for a QR code in onPreviewFrame. The first successful decode sets the
 * result and finishes the activity.
 */
package com.tortera.smarthome.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tortera.smarthome.R;

import java.io.IOException;

/**
 * QR code scanner: decodes the camera preview frames (NV21) and finishes with RESULT_OK and the
 * text in the extra "codedContent".
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * One reader is reused for every frame.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			// The surface may already exist from before this resume. If it does not,
			// surfaceCreated starts the preview once it appears.
			if (holder != null)
				startPreview();
		} catch (RuntimeException e) {
			finish(); // no camera, or it is in use
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so no frame is delivered for a released
			// camera. camera is then nulled so a later surfaceCreated does not start a preview on
			// it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		// Only starts the preview when onResume has already opened a camera.
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so the next onResume waits for a new surface instead of using this one.
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The luminance source reads the first width×height bytes, which are the Y plane of an
			// NV21 frame. It covers the whole frame and does not mirror it.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			setResult(RESULT_OK, new Intent().putExtra("codedContent", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame: wait for the next one
		}
	}
}
