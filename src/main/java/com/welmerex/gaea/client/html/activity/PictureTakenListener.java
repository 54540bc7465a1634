/*
 * Handles a captured picture. It decodes the bytes, downsampled when the activity sets a maximum
 * picture size, rotates the result by the activity's picture rotation (negated for the front
 * camera), and stores it in the activity. A copy turned back by the display rotation replaces the
 * live preview on screen. The listener then reports through finishCapture whether a bitmap exists.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.LogUtil;

final class PictureTakenListener implements Camera.PictureCallback {
    final CustCameraActivity activity;
    
    PictureTakenListener(CustCameraActivity activity){
    	this.activity = activity;
    }
    
    public void onPictureTaken(byte[] data, Camera camera) {
		// 当前拍摄完毕，可以重新拍照
		activity.captureState = 2;
		activity.shutterButton.setImageResource(StringUtil.getResourceId(activity, "R.drawable.exmobi_reshot"));
		//解码参数
		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		//生成默认的旋转实例
		Matrix m = new Matrix();

		if(data != null)
		{
			m.reset();
		
			// The front camera's picture is rotated the opposite way.
			if(activity.cameraFacing.equals("FRONT"))
				m.postRotate(-activity.pictureRotation);
			else
				m.postRotate(activity.pictureRotation);
			try{
				// The first pass reads only the size. The sample size is the shorter side over the
				// limit: 3264 by 2448 with a limit of 800 gives 2448 / 800 = 3, which the decoder
				// rounds down to the power of two 2. Results below 2 become 1, meaning no
				// downsampling.
				if(activity.maxPictureSize!=0){//有设置图片的大宽高
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length,opts);
					opts.inSampleSize = Math.min(opts.outWidth,opts.outHeight)/activity.maxPictureSize;
					if (opts.inSampleSize <= 1) {
						opts.inSampleSize = 1;
					}
					
					opts.inJustDecodeBounds = false;
					
					AppConfig appConfig = AppConfig.getInstance();
					int densDpi = appConfig.densityDpi;
					opts.inDensity = densDpi;
				}
				// Without a size limit, opts stays at its defaults and the full image is decoded.
				activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				
				if (activity.photoBitmap != null) {
					LogUtil.logError("camera photoBitmap width = "
							+ activity.photoBitmap.getWidth());
					LogUtil.logError("camera photoBitmap height = "
							+ activity.photoBitmap.getHeight());

					int rawPictureWidth = activity.photoBitmap.getWidth();// 照片原始宽
					int rawPictureHeight = activity.photoBitmap.getHeight();// 照片原始高

					// Replaces the decoded bitmap with a filtered copy rotated by m.
					activity.photoBitmap = Bitmap.createBitmap(activity.photoBitmap, 0, 0,
							rawPictureWidth, rawPictureHeight, m, true);
				}

				
			}
			catch (OutOfMemoryError oome) {
				// On out-of-memory, up to two retries each raise inSampleSize by 2. If the last
				// one fails too, photoBitmap is set to null so that no unrotated bitmap is kept.
				try {
					
					// Without a size limit the sample size starts at 0, so the retries decode at 2
					// and then 4.
					opts.inSampleSize += 2;
				
					activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					
					activity.photoBitmap = Bitmap.createBitmap(activity.photoBitmap, 0, 0,
							activity.photoBitmap.getWidth(),
							activity.photoBitmap.getHeight(), m, true);


				} catch (OutOfMemoryError oome1) {
					
					try {
						opts.inSampleSize += 2;
						activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
								opts);

						activity.photoBitmap = Bitmap.createBitmap(activity.photoBitmap, 0, 0,
								activity.photoBitmap.getWidth(),
								activity.photoBitmap.getHeight(), m, true);
					} 
					catch (OutOfMemoryError oome2) {
						activity.photoBitmap = null;
					}
				}
			}
		}
		
		// The stored photoBitmap keeps the picture rotation; only the copy shown on screen is
		// turned back by the display rotation.
		if(activity.photoBitmap != null){
			Matrix rota=new Matrix();
			rota.postRotate(-activity.displayRotation);
			Bitmap btemp = Bitmap.createBitmap(activity.photoBitmap, 0, 0, 
					activity.photoBitmap.getWidth(), activity.photoBitmap.getHeight(), rota, true);
			activity.previewImage.setImageBitmap(btemp);
			activity.previewImage.setVisibility(View.VISIBLE);
			activity.cameraPreview.setVisibility(View.GONE);
			activity.photoTaken = true;
		}
		if(activity.photoBitmap!= null)
			activity.finishCapture(true);
		else
			activity.finishCapture(false);
	}
}
