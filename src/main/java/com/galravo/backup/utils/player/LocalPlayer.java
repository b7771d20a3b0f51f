/*
 * Plays audio from a content or file Uri with no display surface. The constructor creates the
 * MediaPlayer and reports IDLE. Each load resets it, attaches this object as its listener,
 * prepares it synchronously and starts playback. MediaPlayer callbacks are passed on to the
 * PlayerListener as event codes.
 */
package com.galravo.backup.utils.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import java.io.IOException;

public class LocalPlayer extends AbstractPlayer implements OnPreparedListener,OnErrorListener,OnBufferingUpdateListener,OnCompletionListener {

	public LocalPlayer(PlayerListener listener){
		super(listener);
		player = new MediaPlayer();
		// IDLE is sent from inside the constructor, before the caller holds a reference to this
		// object.
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_IDLE,null,null);
	}
	
	@Override
	public void load(Context context, Uri uri) throws IOException, IllegalArgumentException,IllegalStateException {		
		sourceType = SourceType.LOCAL;
		dataSource = uri.toString();
		// Reset returns the player to its idle state, so load can be called again for a new Uri on
		// the same instance.
		player.reset();
		player.setDataSource(context, uri);			
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);		
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);		
		// Synchronous prepare blocks the calling thread until the source is ready. The listeners are
		// set first, since the prepared event can reach the main thread before this call returns.
		player.prepare();
		// Playback begins right away. By this point prepare has returned, so the source is ready.
		player.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_BUFFERING_UPDATED, percent, null);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_COMPLETED, null, null);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_ERROR, what, extra);
		// Returning false makes MediaPlayer also call onCompletion after an error, so the listener
		// receives COMPLETED after ERROR.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(listener!=null)
			listener.onEvent(PlayerListener.EVENT_PREPARED, null, null);
	}

	@Override
	protected boolean applyScale(ScaleMode scaleMode, int orientation) {
		// Audio has nothing to scale, so every scale request reports failure.
		return false;
	}

}
