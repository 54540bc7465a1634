package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Takes pictures one after another into the folder given as the "path" extra. Each press of the
 * shutter focuses first and shows whether focusing worked, then takes the picture; the preview
 * goes on for the next one. Done or back returns the files as the "pathlist" extra.
 */
public class ContinueCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private Camera camera;
	private SurfaceView cameraPreview;
	private ImageView focusImage;
	private TextView countView;
	private String folder;
	private boolean busy = false;
	private final ArrayList pathList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_camera_continue"));
		this.folder = getIntent().getStringExtra("path");
		if (this.folder == null) {
			this.folder = StringUtil.getSubDirectory("tmp");
		}
		new File(this.folder).mkdirs();
		this.cameraPreview = (SurfaceView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_cameraSurfaceView"));
		this.cameraPreview.getHolder().addCallback(this);
		this.focusImage = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_focus_image"));
		this.countView = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_text"));
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_takePhoto")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_btn_ok")).setOnClickListener(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			this.camera = Camera.open();
			if (this.camera != null) {
				this.camera.setDisplayOrientation(90);
				this.camera.setPreviewDisplay(holder);
				this.camera.startPreview();
			}
		} catch (Exception e) {
			Log.e("ContinueCameraActivity", "surfaceCreated(): " + e.getMessage());
			releaseCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	/**
	 * Focusing has ended: its result shows, and the picture is taken either way.
	 */
	void handleAutoFocus(boolean success, Camera camera) {
		this.focusImage.setImageResource(StringUtil.getResourceId(this,
				success ? "R.drawable.exmobi_focus_success" : "R.drawable.exmobi_focus_fail"));
		this.focusImage.setVisibility(View.VISIBLE);
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				savePicture(data);
				focusImage.setVisibility(View.GONE);
				camera.startPreview();
				busy = false;
			}
		});
	}

	private void savePicture(byte[] data) {
		if (data == null) {
			return;
		}
		File file = new File(this.folder, "img" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			this.pathList.add(file.getPath());
			this.countView.setText(String.valueOf(this.pathList.size()));
		} catch (IOException e) {
			Log.e("ContinueCameraActivity", "savePicture(): " + e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void finishWithResult() {
		Intent intent = getIntent();
		intent.putStringArrayListExtra("pathlist", this.pathList);
		setResult(this.pathList.size() > 0 ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	public void onClick(View v) {
		if (v.getId() == StringUtil.getResourceId(this, "R.id.exmobi_takePhoto")) {
			if (!this.busy && this.camera != null) {
				this.busy = true;
				this.camera.autoFocus(new AutoFocusListener(this));
			}
		} else {
			finishWithResult();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
}
