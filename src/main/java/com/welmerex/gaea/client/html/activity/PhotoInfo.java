/*
 * Holds one photo's thumbnail bitmap, title, caption and file path for the camera preview screen,
 * with plain accessors, plus a fixed reference to the CameraPreviewActivity that created it.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 照片信息
 */
class PhotoInfo implements Serializable{

	/**
	 * Set once in the constructor and never changed.
	 */
	final CameraPreviewActivity owner;
	
	public Bitmap thumbnail;
	 
	 public String title;
	 
	 public String caption;

	 public String path;
	 
	 public Bitmap getThumbnail(){
	 	 return thumbnail;
	 }
	 public void setThumbnail(Bitmap thumbnail){
		 this.thumbnail = thumbnail;
	 }
	 
	 public String getCaption(){
	 	 return caption;
	 }

	 public void setTitle(String title){
		this.title = title;
	 }
	 public void setCaption(String caption){
		 this.caption = caption;
	 }

	 public String getPath(){
			return path;
	 }
	 public void setPath(String path){
		this.path = path;
	 }
	 
	PhotoInfo(CameraPreviewActivity owner) {
		super();
		this.owner = owner;
	}
}
