/*
 * Wraps an Android MediaPlayer with the controls the players share: play, pause, step seeking,
 * duration and position queries, scale mode, and release. Subclasses create the MediaPlayer and
 * supply load and applyScale. Each control first checks that a player exists, so after release the
 * calls do nothing and the queries return 0 or false. Play, pause and release report an event to
 * the optional PlayerListener.
 */
package com.galravo.backup.utils.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.galravo.backup.AppData.AppLog;

import java.io.IOException;
import java.util.logging.Level;

public abstract class AbstractPlayer {
	public static enum ScaleMode {ORIGINAL,FIT,FULL};
	public static enum SourceType {LOCAL,STREAM,RESOURCE};
	
	protected ScaleMode scaleMode = ScaleMode.FIT;
	protected SourceType sourceType;
	protected MediaPlayer player;
	protected PlayerListener listener;
	protected String dataSource;
	/**
	 * Step sizes in milliseconds used by seekForward and seekBackward.
	 */
	private int seekForwardMs = 5000;
	private int seekBackwardMs = 5000;
	
	AbstractPlayer(PlayerListener listener){
		this.listener = listener;
	} 	
	
	public abstract void load(Context context, Uri uri) throws IOException,IllegalArgumentException,IllegalStateException;
	
	protected abstract boolean applyScale(ScaleMode scaleMode,int orientation);
	
	
	
	public void seekTo(int msec) throws IllegalStateException {
		if(player!=null)
			player.seekTo(msec);
	}

	/**
	 * The mode is stored before applyScale runs, so getScaleMode returns the requested mode even
	 * when the subclass reports failure.
	 */
	public boolean setScaleMode(ScaleMode scaleMode,int orientation) {
		this.scaleMode = scaleMode;
		return applyScale(scaleMode,orientation);
	}
	
	public int getDuration(){
		return player!=null? player.getDuration() : 0; 
	}
	
	public ScaleMode getScaleMode() {
		return scaleMode;
	}
	
	public boolean isPlaying(){
		return player!=null? player.isPlaying() : false; 
	}
	
	public void pause(){
		if(player != null){						
			player.pause();
			if(listener!=null)
				listener.onEvent(PlayerListener.EVENT_PAUSE, null, null);
		}			
	}
	
	/**
	 * Clamps at the start of the media: at position 3000 with a 5000 step it seeks to 0 rather
	 * than to -2000. It returns false only if seeking throws, and logs the failure.
	 */
	public boolean seekBackward() {
		try {
			int currentPos = getCurrentPosition();
			if (currentPos - seekBackwardMs >= 0) {
				seekTo(currentPos - seekBackwardMs);
			} else {
				seekTo(0);
			}
			return true;
		} catch (Exception e) {
			AppLog.logMessage(Level.SEVERE, "seekBackward");
		}
		return false;
	}
	
	/**
	 * Clamps at the end of the media: at 58000 of 60000 with a 5000 step, 63000 is past the
	 * duration, so it seeks to 60000.
	 */
	public boolean seekForward() {
		try {
			int currentPos = getCurrentPosition();
			if (currentPos + seekForwardMs <= getDuration()) {
				seekTo(currentPos + seekForwardMs);
			} else {
				seekTo(getDuration());
			}			
			return true;
		} catch (Exception e) {
			AppLog.logMessage(Level.SEVERE, "seekForward");
		}
		return false;
	}
	
	
	public void play(){
		if(player != null){
			player.start();	
			if(listener!=null)
				listener.onEvent(PlayerListener.EVENT_PLAY, null, null);
		}			
	}
	
	public void release(){
		if(player != null){			
			player.release();
			// Clearing the field is what turns the later controls into no-ops and stops a second
			// release call from releasing again or sending another STOP event.
			player = null;
			if(listener!=null)
				listener.onEvent(PlayerListener.EVENT_STOP, null, null);
		}			
	}
	
	public int getCurrentPosition(){
		return player!=null? player.getCurrentPosition() : 0; 
	}

}
