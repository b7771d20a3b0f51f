/*
 * Plays video into a SurfaceView. Surface callbacks track whether the surface exists and release
 * the player when it goes away. load recreates the player if needed, binds it to the surface
 * holder, prepares it synchronously and starts it. The first non-zero video size is stored and
 * triggers a FIT scale. applyScale sizes the holder's buffer from the stored video size and the
 * fit box, swapping the box for landscape.
 */
package com.galravo.backup.utils.player;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SurfaceVideoPlayer  extends AbstractPlayer implements OnBufferingUpdateListener, SurfaceHolder.Callback, OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener,OnErrorListener {
	/**
	 * sizeKnown limits the automatic FIT to the first size report after each load. prepared and
	 * surfaceReady are set by callbacks.
	 */
	private boolean sizeKnown = false;
	private boolean prepared = false;
	private boolean surfaceReady = false;
	private SurfaceHolder holder;
	private int videoWidth;
	private int videoHeight;
	private int orientation;
	private int fitWidth;
	private int fitHeight;
	
	public SurfaceVideoPlayer(SurfaceView surface, int orientation, int fitWidth, int fitHeight, PlayerListener listener) {
		super(listener);
		player = new MediaPlayer();
		this.orientation = orientation;
		this.fitWidth = fitWidth;
		this.fitHeight = fitHeight;
		holder = surface.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void load(Context context, Uri uri) 
	throws IOException,	IllegalArgumentException, IllegalStateException {
		// surfaceDestroyed releases and nulls the player, so a later load needs a new instance.
		if(player == null)
			player = new MediaPlayer();
		
		sourceType = SourceType.LOCAL;
		this.dataSource = uri.toString();
		this.prepared = false;
		// Clearing sizeKnown lets the next video's first size report store its dimensions and
		// apply FIT again.
		this.sizeKnown = false;
		player.reset();
		player.setDataSource(context, uri);
		player.setDisplay(holder);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setOnErrorListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setScreenOnWhilePlaying(true);
		player.prepare();
		player.start();
		// AQUIRE_HOLDER is sent only after prepare and start have both returned.
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_AQUIRE_HOLDER, null, null);
	}
	
	
	public void onBufferingUpdate (MediaPlayer mp, int percent){
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_BUFFERING_UPDATED, percent, null);		
	}
	
	public void onCompletion(MediaPlayer mp){
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_COMPLETED, null, null);
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only server-died and unknown errors are reported and marked handled. Any other error, or
		// a missing listener, returns false, and MediaPlayer then calls onCompletion.
		if(mp != null && listener!=null && (what==MediaPlayer.MEDIA_ERROR_SERVER_DIED || what==MediaPlayer.MEDIA_ERROR_UNKNOWN)){			
			listener.onEvent(PlayerListener.EVENT_ERROR, what, extra);
			return true;
		}			
		return false;
	}	

	public void onPrepared(MediaPlayer mediaplayer){
		prepared = true;
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_PREPARED, null, null);
	}
	
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height){
		// A 0 width or height is ignored. It would also make the FIT ratio divide by zero.
		if (width == 0 || height == 0){
			return;
		}
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_VIDEO_SIZE_CHANGED,width, height);
		// Later size changes are still reported to the listener, but they do not replace the
		// stored size or rescale.
		if (!sizeKnown) {
			videoWidth = width; 
			videoHeight = height;
			setScaleMode(ScaleMode.FIT,orientation);
		}
		sizeKnown = true;
	}

	public void surfaceChanged (SurfaceHolder holder, int format, int w, int h){
	} 

	public void surfaceCreated(SurfaceHolder holder){
		surfaceReady = true;
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_IDLE, null, null);
	}

	public void surfaceDestroyed(SurfaceHolder holder){
		surfaceReady = false;
		// Releasing here means playback stops whenever the surface is destroyed.
		release();
	}
	
	@Override
	protected boolean applyScale(ScaleMode scaleMode,int orientation) {
		this.orientation = orientation;
		// The fit box is given in portrait terms: for landscape the width and height are swapped.
		int width = orientation == Configuration.ORIENTATION_PORTRAIT ? fitWidth : fitHeight;
		int height = orientation == Configuration.ORIENTATION_PORTRAIT ? fitHeight : fitWidth;		
		
		// ORIGINAL and FIT use the stored video size, which is 0 until the first size report
		// arrives.
		if (scaleMode == ScaleMode.ORIGINAL) {
			holder.setFixedSize(videoWidth, videoHeight);
		} else if(scaleMode == ScaleMode.FULL){
			holder.setFixedSize(width, height);			
		}else{
			// Letterboxing: with a 1080x1920 portrait box and 1920x1080 video, the ratios are 1.78
			// and 0.5625. The video is wider, so the width stays 1080 and the height becomes
			// (int)(1080/1.78) = 607.
			float videoProportion = (float) videoWidth / (float) videoHeight;
			float screenProportion = (float) width / (float) height;			
						
			if(videoProportion > screenProportion){
				height = (int)(width / videoProportion);				
			}else{
				width = (int)(height * videoProportion);
			}					
			holder.setFixedSize(width, height);
		}	
		return true;
	}

	

}
