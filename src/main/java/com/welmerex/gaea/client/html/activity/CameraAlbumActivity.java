/*
 * Shows every device image in a grid, lets the user open a full-screen preview for any cell, and
 * on confirm hands the current selection to a background save thread. onCreate reads limits, root
 * path and header text styles from the launching intent, then builds the views in initViews and
 * styles them in applyTextStyles. Tapping a cell starts CameraPreviewActivity for a result,
 * passing the full photo list and the current selectedList. A RESULT_OK reply replaces
 * selectedList and redraws the grid. AlbumHandler receives message 2000 when confirm is pressed
 * with nothing selected and on every key press.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.ImageUtil;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraAlbumActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	AlbumImageLoader imageLoader;
	private TextView backView;
	GridView gridView;
	private AlbumAdapter adapter;
	/**
	 * pWidth, maxNums and selectNums come from the "pwidth", "nums" and "selectnums" extras;
	 * maxNums and selectNums are forwarded unchanged to the preview screen.
	 */
	int pWidth;
	int maxNums;
	int selectNums;
	/**
	 * Each entry is a HashMap<String,String> carrying at least "image_id"; the whole list travels
	 * to the preview as the "photolist" extra.
	 */
	private ArrayList photoList = new ArrayList();
	/**
	 * Holds the image_id strings the preview marks as chosen; it is replaced wholesale, not
	 * merged, when the preview returns.
	 */
	ArrayList selectedList = new ArrayList();
	ProgressDialog progressDialog;
	private Bitmap bitmap;
	String rootPath;

	/**
	 * Resource ids are resolved by name, so this must run after setContentView; the image list is
	 * loaded synchronously on the UI thread.
	 */
	private void initViews() {

		gridView = (GridView) findViewById(StringUtil.getResourceId(this,
				"R.id.exmobi_gridView"));

		photoList = ImageUtil.getAllImages(this);

		adapter = new AlbumAdapter(this, getApplicationContext(), photoList);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		backView = (TextView) findViewById(StringUtil.getResourceId(this,
				"R.id.exmobi_camera_back"));
		backView.setOnClickListener(this);

		// confirmView and centerView must be assigned here, because applyTextStyles dereferences
		// them right afterwards.
		confirmView = (TextView) findViewById(StringUtil.getResourceId(this,
				"R.id.exmobi_camera_confirm"));
		centerView = (TextView) findViewById(StringUtil.getResourceId(this,
				"R.id.exmobi_camera_center"));
		confirmView.setOnClickListener(this);

	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any RESULT_OK reply overwrites selectedList, whatever the
		// request code was.
		switch (resultCode) {
		case RESULT_OK:
			// refresh grid
			selectedList = data.getStringArrayListExtra("selectedList");
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == StringUtil.getResourceId(this, "R.id.exmobi_camera_confirm")) {
			// An empty selection shows no dialog and starts no thread; message 2000 goes to the
			// handler instead.
			if (this.selectedList.size() > 0) {
				// The wait dialog is indeterminate and cannot be cancelled by the user.
				progressDialog = ProgressDialog
						.show(this,
								ResUtil.getString("exmobi_cameraalbum_save",
										this), ResUtil.getString(
										"exmobi_cameraalbum_wait", this), true,
								false);
				new SaveSelectedThread(this).start();
			} else {
				Message msg = new Message();
				msg.what = 2000;
				handler.sendMessage(msg);
			}

		} else if (v.getId() == StringUtil.getResourceId(this, "R.id.exmobi_camera_back")) {
			finish();
		}

	}

	private TextView centerView;

	private TextView confirmView;

	// colors
	private int leftTextColor;

	private int rightTextColor;

	private int centerTextColor;

	// sizes
	private int leftTextSize;

	private int rightTextSize;

	private int centerTextSize;

	/**
	 * A missing color extra reads as 0 and is still applied. Sizes are applied only when positive,
	 * so 0 or an absent extra keeps the layout's size.
	 */
	private void applyTextStyles() {
		backView.setTextColor(leftTextColor);
		if (leftTextSize > 0) {
			backView.setTextSize(StringUtil.getTextSize(leftTextSize));
		}

		confirmView.setTextColor(rightTextColor);
		if (rightTextSize > 0) {
			confirmView.setTextSize(StringUtil.getTextSize(rightTextSize));
		}

		centerView.setTextColor(centerTextColor);
		if (centerTextSize > 0) {
			centerView.setTextSize(StringUtil.getTextSize(centerTextSize));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityHelper.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_camera_album"));

		Bundle extras = getIntent().getExtras();
		pWidth = extras.getInt("pwidth");
		maxNums = extras.getInt("nums");
		selectNums = extras.getInt("selectnums");
		rootPath = extras.getString("rootpath");

		leftTextColor = extras.getInt("leftextcolor");
		rightTextColor = extras.getInt("rightextcolor");
		centerTextColor = extras.getInt("centertextcolor");

		leftTextSize = extras.getInt("leftfontsize");
		rightTextSize = extras.getInt("rightfontsize");
		centerTextSize = extras.getInt("centerfontsize");

		// initViews must come before applyTextStyles, which uses the views it assigns.
		initViews();
		applyTextStyles();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Only visible cells exist as children. Each is assumed to be a FrameLayout holding two
        // ImageViews, whose drawables get their callbacks cleared.
        int count = gridView.getChildCount();
        FrameLayout layout = null;
        for (int i = 0; i < count; i++) {
                layout = (FrameLayout) gridView.getChildAt(i);
                // The try is inside the loop, so one cell with an unexpected shape does not stop
                // cleanup of the rest.
                try {
                        ImageView chileImage1 = (ImageView) layout.getChildAt(0);
                        Drawable drawable1 = chileImage1.getDrawable();
                        if (drawable1 != null) {
                                drawable1.setCallback(null);
                        }
                        ImageView chileImage2 = (ImageView) layout.getChildAt(1);
                        Drawable drawable2 = chileImage2.getDrawable();
                        if (drawable2 != null) {
                                drawable2.setCallback(null);
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                }

        }
        if (bitmap != null) {
                bitmap.recycle();
        }
        bitmap = null;

        
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key, not just back, posts 2000 before the default handling, so back still finishes
		// the activity.
		Message msg = new Message();
		msg.what = 2000;
		handler.sendMessage(msg);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.logInfo("selectImageid"
				+ ((HashMap<String, String>) adapter.getItem(position))
						.get("image_id"));

		// The preview receives the tapped position and the selection state so it can show and edit
		// marks in place.
		Intent intent = new Intent(this, CameraPreviewActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("nums", maxNums);
		intent.putExtra("selectnums", selectNums);
		intent.putExtra("photolist", photoList);
		intent.putStringArrayListExtra("selectedList", selectedList);

		startActivityForResult(intent, 0);

	}

	Handler handler = new AlbumHandler(this);

}
