package com.galravo.backup.utils.player;

/**
 * Receives player state changes as integer event codes. The two arguments depend on the event:
 * buffering percent for BUFFERING_UPDATED, what and extra for ERROR, width and height for
 * VIDEO_SIZE_CHANGED, otherwise null.
 */
public interface PlayerListener {
	public final static int EVENT_PLAY =  1;
	public final static int EVENT_PAUSE = 2;
	public final static int EVENT_IDLE = 3;
	public final static int EVENT_STOP = 4;
	public final static int EVENT_COMPLETED = 5;
	public final static int EVENT_VIDEO_SIZE_CHANGED = 6;
	public final static int EVENT_PREPARED = 7;
	public final static int EVENT_BUFFERING_UPDATED = 8;
	public final static int EVENT_AQUIRE_HOLDER = 9;	
	public final static int EVENT_ERROR = 10;

	public void onEvent(int event,Object arg1,Object arg2);
}
