/*
 * Animates a GIF for its owning element on a background thread. It polls until the owner's decoder
 * finishes, then sets each decoded frame as the owner's currentFrame and asks the owner to redraw,
 * one frame every 150 ms. The animation runs until stopThread2 clears the running flag. An image
 * with a single frame is drawn once and the thread ends.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

class GifDrawThread extends Thread {
	final AnimatableElement owner;
	/**
	 * Volatile so that a clear made from another thread is seen by the loop in run.
	 */
	private volatile boolean running = true;

	GifDrawThread(AnimatableElement gimg) {
		owner = gimg;
	}

    public void stopThread2(){
    	running = false;
    	// The interrupt wakes the thread from sleep, so it reaches the running check without
    	// waiting out the delay.
    	this.interrupt();
    	Log.i( "GifImgView", "stopThread(): Thread is killed! ID = " + this.getId() );
    }

	@Override
	@SuppressWarnings("static-access")
	public void run() {
		synchronized (this) {
			if ( owner.gifDecoder != null ) {				
				// wait until the decoder has finished
				while ( !owner.gifDecoder.isFinished() ) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt here is only logged, and polling goes on every 500 ms until
                        // the decoder finishes.
                        Log.e( "GifImgView", "DrawThread.run(),InterruptedException: " + e.getMessage() );
                    }
				}
				int totalFrameCount = owner.gifDecoder.getFrameCount();
				if (totalFrameCount <= 0) {
					running = false;
					this.stopThread2();
				    Log.e( "GifImgView", "DrawThread.run():totalFrameCount is negative!" );
				    return;
				} else if ( 1 == totalFrameCount ){
				    owner.currentFrame = owner.gifDecoder.getFrame(0);
                    owner.redraw();
                    running = false;
                    this.stopThread2();
                    return;
				}

				while (running) {
						// Each pass plays frames 0 to n-1, so a 10-frame image cycles every 1.5 s.
						for ( int i = 0; i < totalFrameCount; i++ ) {
							try {
								owner.currentFrame = owner.gifDecoder.getFrame( i );
								if ( owner.currentFrame != null ) {
									owner.redraw();
								}
								sleep( 150 );
							} catch (InterruptedException e) {
								Log.e("GifImgView", "DrawThread.run(),InterruptedException: " + e.getMessage() );
								// This exits only the frame loop; the outer loop stops once
								// running is false, which stopThread2 sets before it interrupts.
								break;
							}
						}
				}
			}

		}
	}
}
