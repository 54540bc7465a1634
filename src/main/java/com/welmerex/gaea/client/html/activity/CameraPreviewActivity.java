/*
 * Shows the photos full-screen in a swipeable gallery in one of two modes chosen by the "path"
 * extra. With no path it is in selection mode: a select toggle is shown and selectedList is
 * returned. With a path it is in delete mode: a delete button is shown instead. onCreate reads the
 * extras, builds the views, shows loading dialog 0, creates PreviewHandler and only then starts
 * LoadPhotosThread. Each gallery selection updates currentPosition and the counter and starts a
 * PageLoadThread. preloadImages keeps only neighbouring items cached through ImageCacheUtil. The
 * back key goes through finishWithResult, which decides what result the caller sees.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.CustomGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraPreviewActivity extends Activity implements AdapterView.OnItemSelectedListener{

	private ImageView backView;
	Gallery gallery;
	ArrayList photoList;
	ArrayList selectedList;
	/**
	 * FLAG_TRUE is the caption given to every item built by buildPhotoItems.
	 */
	public static String FLAG_TRUE = "ISTRUE";
	public static String FLAG_FALSE = "ISFALSE";
	/**
	 * PhotoInfo items behind the counter and the selection lookup; preloadImages reassigns this to
	 * whatever releaseOutOfRange returns.
	 */
	ArrayList loadedItems=new ArrayList();
	int currentIndex=-1;
	/**
	 * Set by onItemSelected; preloadImages reads this rather than its own argument.
	 */
	int currentPosition=0;
	private String path;
	ImageView deleteView;
	ImageView selectView;
	int initialPosition = -1;
	int maxNums;
	int selectNums;
	PreviewAdapter previewAdapter;
	TextView totalView;
	Handler handler;
	/**
	 * Starts false; in delete mode a result is set only when this is true.
	 */
	boolean refreshed;
	boolean saveAlbum;  //是否立即存图片图库
	
	/**
	 * In delete mode selectView is never looked up and stays null, so every use of it must sit
	 * behind a path == null check, as onItemSelected does.
	 */
	private void initViews() {	
		 deleteView = (ImageView)findViewById(StringUtil.getResourceId(
				this, "R.id.exmobi_delimage"));

		
		if(path==null){
			deleteView.setVisibility(View.GONE);	
		selectView = (ImageView)findViewById(StringUtil.getResourceId(
				this, "R.id.exmobi_selectimage"));
		 selectView.setVisibility(View.VISIBLE);	
		 selectView.setOnClickListener(new SelectClickListener(this));
		}
		else{			
			deleteView.setOnClickListener(new DeleteClickListener(this));			
		}
	
		
		backView = (ImageView)findViewById(StringUtil.getResourceId(
				this, "R.id.exmobi_preview_back"));
		backView.setOnClickListener(new BackClickListener(this));
		
		// The field is typed Gallery, but the layout view must be a CustomGallery or this cast
		// fails.
		gallery = (CustomGallery)findViewById(StringUtil.getResourceId(
				this, "R.id.exmobi_gallery"));
		gallery.setOnItemSelectedListener(this);
	
		totalView = (TextView)findViewById(StringUtil.getResourceId(
				this, "R.id.exmobi_gallery_total"));
	}	
	
	/**
	 * Posts RefreshUiTask to the UI thread, so worker threads such as the loaders can call it.
	 */
	final void refreshUi(){
		runOnUiThread(new RefreshUiTask(this));
	}

	/**
	 * finish activity
	 * */
	final void finishWithResult()
	{
		// Selection mode always returns RESULT_OK with selectedList and selectNums on the
		// launching intent. Delete mode without a refresh calls no setResult, so the caller sees
		// RESULT_CANCELED.
		if (path == null)
		{
			Intent intent = getIntent();
			intent.putStringArrayListExtra("selectedList", selectedList);
			intent.putExtra("selectnums",selectNums);
			setResult(RESULT_OK,intent);		
		}
		else
		{ 
			if(refreshed){
			Intent intent = getIntent();
			intent.putExtra("selectnums",selectNums);		
			intent.putExtra("isrefresh",true);		
			setResult(RESULT_OK,intent);
			}
			
		}
		finish();
	}
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);		
			ActivityHelper.init(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  

			setContentView(StringUtil.getResourceId(this,
						"R.layout.exmobi_camera_preview"));
			 
			// If there are no extras, the exception is swallowed and path stays null, which means
			// selection mode.
			try{
			path = getIntent().getExtras().getString("path");		
			}catch(Exception e){}
			
			if(path==null){			
			 // Absent "nums" or "selectnums" extras read as -1.
			 maxNums = getIntent().getIntExtra("nums", -1);	
			 selectedList = getIntent().getStringArrayListExtra("selectedList");		
			}			
			
			selectNums = getIntent().getIntExtra("selectnums", -1);			
			initialPosition = getIntent().getIntExtra("position", -1);			
			saveAlbum = getIntent().getBooleanExtra("savealbum", false);	
			photoList = (ArrayList)getIntent().getSerializableExtra("photolist");		
			refreshed = false;
			initViews(); 		
			// The dialog is built by onCreateDialog case 0.
			showDialog(0);
			
			// The handler must exist before the loader thread starts, since the thread gets this
			// activity to report back through.
			handler = new PreviewHandler(this);
			
			new LoadPhotosThread(this).start();
					

		
		}
		
	  @Override
      protected Dialog onCreateDialog(int id) {
              Dialog dialog = null;
              ProgressDialog waitingDialog = null;
              switch(id)
              {
                      case 0: 
                              waitingDialog = new ProgressDialog(this);
                              waitingDialog.setMessage(ResUtil.getString(
            							"exmobi_camerapreview_loading", this));
                              waitingDialog.setIndeterminate(true);
                              waitingDialog.setCancelable(true);
                              dialog = waitingDialog;
                              break;
                      default:
                              break;
              }
              return dialog;
      }
			
	
	/**
	 * One PhotoInfo is built per map, with title from "image_id" and path from "path"; a null
	 * photoList yields an empty list.
	 */
	public ArrayList buildPhotoItems()
	{
		ArrayList resultList=new ArrayList();
		for(int i=0;photoList != null && i<photoList.size();i++)
		{
			PhotoInfo photoInfo=new PhotoInfo(this);
			photoInfo.setTitle(((HashMap<String, String>)this.photoList.get(i)).get("image_id"));
			photoInfo.setPath(((HashMap<String, String>)this.photoList.get(i)).get("path"));
				photoInfo.setCaption(FLAG_TRUE);
			
			resultList.add(photoInfo);
		}
		return resultList;
	}

	// 预加载当前页左右的图片(preload l,r)
	public void preloadImages(int position)
	{
		int left = currentPosition - 1;
		int right = currentPosition + 1;
		left = left >= 0 ? left : 0;
		right = right < loadedItems.size() ? right : loadedItems.size() - 1; 
		loadedItems = ImageCacheUtil.releaseOutOfRange(loadedItems,left, right);
		// Each call gets its own three-thread pool; shutdown lets the queued tasks finish but
		// accepts no more.
		ExecutorService threadPool = Executors.newFixedThreadPool(3);
		for(int i = left; i <= right; i++)
			threadPool.execute(new PreloadTask(this, i));
		
		threadPool.shutdown();
	}
	
	
	  @Override
	  protected void onDestroy() 
	  {
	    super.onDestroy();
	    // Drops each loaded path from the shared image cache before the lists are cleared and
	    // nulled.
	    for(int i=0;i<loadedItems.size();i++){
	    try{
	    	ImageCacheUtil.removeFromCache(((PhotoInfo)loadedItems.get(i)).getPath());
	    }catch(ArrayIndexOutOfBoundsException e){}
	    }
	   
	    if (photoList != null)
	    {
	      photoList.clear();
	      photoList = null;
	    }
	    if (loadedItems != null)
	    {
	      loadedItems.clear();
	      loadedItems = null;
	     
	    }
					
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		
		if(position<0) return;
		
	    currentPosition = position;
	    PageChangeState pageChangeState = new PageChangeState(this);
	    new PageLoadThread(this,pageChangeState).start();
	    // The counter is 1-based: position 2 of 10 items shows "3/10".
	    totalView.setText((currentPosition+1)+"/"+loadedItems.size());	    
	    if(path == null){
		   // Items are matched by title, which buildPhotoItems sets to the image_id held in
		   // selectedList.
		   if(selectedList.contains(((PhotoInfo)loadedItems.get(currentPosition)).title)){
		     selectView.setImageResource(StringUtil.getResourceId(this,
	        			"R.drawable.exmobi_photo_preview_selected"));
		     
		   }else{
			 selectView.setImageResource(StringUtil.getResourceId(this,
		        			"R.drawable.exmobi_photo_preview_noselect"));
		   }		   
	    }
	}
	

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    boolean result;
	  switch (keyCode) {
	  // Back is consumed here so that finishWithResult sets the result before the activity
	  // finishes.
	  case KeyEvent.KEYCODE_BACK:
		  finishWithResult();		  
	    result = true;
	    break;
	  default:
	    result = super.onKeyDown(keyCode, event);
	    break;
	  }
	  return result;
	}
	

  
    
}
