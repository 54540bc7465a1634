package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The client's own camera, for devices whose camera app cannot be used. The extras give the file
 * to write ("path") and the largest side wanted ("pwidth", 0 for full size). The shutter takes a
 * picture, which is shown over the preview; the shutter then takes another, save writes the shown
 * one to path and returns RESULT_OK, close returns without a picture.
 */
public class CustCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	/** 0 previewing, 1 taking a picture, 2 a picture is shown. */
	int captureState = 0;
	ImageView shutterButton;
	ImageView previewImage;
	SurfaceView cameraPreview;
	String cameraFacing = "BACK";
	int pictureRotation = 0;
	int displayRotation = 0;
	int maxPictureSize = 0;
	Bitmap photoBitmap;
	boolean photoTaken = false;
	private Camera camera;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_camera"));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.path = extras.getString("path");
			this.maxPictureSize = extras.getInt("pwidth");
		}
		this.cameraPreview = (SurfaceView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_cameraSurfaceView"));
		this.cameraPreview.getHolder().addCallback(this);
		this.previewImage = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_current_picture"));
		this.shutterButton = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_takePhoto"));
		this.shutterButton.setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_savePhoto")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_closePhoto")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_switch_camera")).setOnClickListener(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Opens the camera facing cameraFacing and starts its preview, turned to the screen.
	 */
	private void openCamera() {
		int facing = "FRONT".equals(this.cameraFacing) ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = -1;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				id = i;
				break;
			}
		}
		if (id < 0) {
			return;
		}
		try {
			this.camera = Camera.open(id);
			int degrees = screenDegrees();
			// The preview is shown the way the screen stands; the picture is turned upright.
			if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				this.pictureRotation = (info.orientation + degrees) % 360;
				this.camera.setDisplayOrientation((360 - this.pictureRotation) % 360);
			} else {
				this.pictureRotation = (info.orientation - degrees + 360) % 360;
				this.camera.setDisplayOrientation(this.pictureRotation);
			}
			this.displayRotation = 0;
			this.camera.setPreviewDisplay(this.cameraPreview.getHolder());
			this.camera.startPreview();
		} catch (Exception e) {
			Log.e("CustCameraActivity", "openCamera(): " + e.getMessage());
			releaseCamera();
		}
	}

	private int screenDegrees() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	private void releaseCamera() {
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	/**
	 * Called once a taken picture has been decoded; without a picture the preview goes on.
	 */
	void finishCapture(boolean success) {
		if (!success) {
			Toast.makeText(this, ResUtil.getString("exmobi_continuecamera_nottake", this), Toast.LENGTH_SHORT).show();
			retake();
		}
	}

	private void retake() {
		this.previewImage.setVisibility(View.GONE);
		this.cameraPreview.setVisibility(View.VISIBLE);
		this.photoTaken = false;
		this.photoBitmap = null;
		this.captureState = 0;
		this.shutterButton.setImageResource(StringUtil.getResourceId(this, "R.drawable.exmobi_shot"));
		if (this.camera != null) {
			this.camera.startPreview();
		}
	}

	/**
	 * Writes the picture as a JPEG to path; false when it could not be written.
	 */
	private boolean savePhoto() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(this.path);
			return this.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("CustCameraActivity", "savePhoto(): " + e.getMessage());
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == StringUtil.getResourceId(this, "R.id.exmobi_takePhoto")) {
			if (this.captureState == 0 && this.camera != null) {
				this.captureState = 1;
				this.camera.takePicture(null, null, new PictureTakenListener(this));
			} else if (this.captureState == 2) {
				retake();
			}
		} else if (id == StringUtil.getResourceId(this, "R.id.exmobi_savePhoto")) {
			if (this.photoTaken && this.path != null && savePhoto()) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		} else if (id == StringUtil.getResourceId(this, "R.id.exmobi_closePhoto")) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (this.captureState == 0) {
			this.cameraFacing = "FRONT".equals(this.cameraFacing) ? "BACK" : "FRONT";
			releaseCamera();
			openCamera();
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
}
