/*
 * Plays or shows the media at the launching intent's data URI, chosen by the MIME type prefix.
 * Images go to a pinch-to-zoom view filled by BitmapLoadTask. Video plays on a SurfaceView through
 * SurfaceVideoPlayer. Audio plays through LocalPlayer next to a fixed icon. Anything else gets
 * failure dialog 8. Progress dialog 3 is shown while loading. Player callbacks arrive in onEvent
 * and are turned into UI-thread runnables. The seek bar pauses progress updates while dragged and
 * seeks the player on release.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans.MediaType;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.PinchToZoomImageView;
import com.galravo.backup.utils.player.LocalPlayer;
import com.galravo.backup.utils.player.SurfaceVideoPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.logging.Level;

public class MediaPlayerActivity extends AbstractActionBarActivity
        implements SeekBar.OnSeekBarChangeListener, com.galravo.backup.utils.player.PlayerListener {

    /**
     * Holds the image view for the image or audio layout; onDestroy clears its drawable.
     */
    WeakReference<ImageView> imageRef;

    /**
     * Bound to the looper of the thread that constructs the activity; used to post and cancel
     * progressUpdater.
     */
    Handler mHandler = new Handler();

    ImageButton playButton;
    private ImageButton forwardButton;
    private ImageButton backwardButton;
    ImageButton viewModeButton;
    SeekBar progressBar;
    TextView titleView, currentDurationView, totalDurationView;

    String mediaTitle = "";
    private MediaType mediaType = MediaType.NOT_SUPPORTED;
    private String dialogText = null;
    boolean controlsHidden = false;
    boolean paused = false;

    com.galravo.backup.utils.player.AbstractPlayer player;

    /**
     * Kept in portrait terms whatever the current orientation. For example, a landscape display
     * reporting 1920x1080 gives screenWidth 1080 and screenHeight 1920.
     */
    private int screenWidth, screenHeight, orientation = Configuration.ORIENTATION_PORTRAIT;

    // Surface Video player item
    private SurfaceView videoSurface;

    /**
     * A single instance, so removeCallbacks in the seek and destroy paths cancels exactly what
     * showCalendar posted.
     */
    private Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * Posts one run of progressUpdater after 100 ms. onStopTrackingTouch calls it to resume
     * updates after a seek.
     */
    public void showCalendar() {
        mHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Sets the player's header and footer (its controls) to the given visibility.
     */
    void setControlsVisibility(int visibility) {
        // Any value other than VISIBLE, INVISIBLE or GONE alike, marks the controls as hidden.
        controlsHidden = visibility != View.VISIBLE;
        findViewById(R.id.player_header_bg).setVisibility(visibility);
        findViewById(R.id.player_footer_bg).setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For playable media, the player is given the new orientation while keeping its scale
        // mode. Landscape hides only the header and leaves the footer as it was; portrait shows
        // both.
        if (mediaType != MediaType.image) {
            if (null != player)
                player.setScaleMode(player.getScaleMode(), newConfig.orientation);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.player_header_bg).setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById(R.id.player_footer_bg).setVisibility(View.VISIBLE);
                findViewById(R.id.player_header_bg).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isBlocked())
            return;

        try {
            dialogText = getIntent().getStringExtra("EXTRA_INDETERMINATE_DIALOG_TEXT");

            mediaUri = getIntent().getData();
            mimeType = getIntent().getType();
            // The MIME type alone decides which branch of the switch below runs.
            mediaType = toMediaType(mimeType);

            AppLog.logMessage(Level.INFO, "Processing media link: " + mediaUri + " mimeType: " + mediaType);
            mediaTitle = getIntent().getStringExtra("extra_media_title");
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            orientation = getResources().getConfiguration().orientation;
            // In landscape the width and height metrics are swapped, so both fields stay in
            // portrait terms.
            screenWidth = (orientation == Configuration.ORIENTATION_PORTRAIT)
                    ? dm.widthPixels : dm.heightPixels;
            screenHeight = (orientation == Configuration.ORIENTATION_PORTRAIT)
                    ? dm.heightPixels : dm.widthPixels;

            // Shown before any loading starts. The unsupported branch closes it at once and shows
            // failure dialog 8 instead.
            displayDialog(3);

            switch (mediaType) {
                case image:
                    showImage(mediaUri);
                    break;
                case video:
                    setupPlayer(mediaUri, true);
                    break;
                case audio:
                    setupPlayer(mediaUri, false);
                    break;
                default:
                    closeDialog(3);
                    displayDialog(8);
                    break;
            }

        } catch (Exception ex) {
            // Failures are only logged, so the activity stays open in whatever state it reached.
            AppLog.logWithThrowable(Level.SEVERE, "activity creation Exception", ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending progress update so it cannot run against a destroyed activity.
        if (null != mHandler)
            mHandler.removeCallbacks(progressUpdater);
        // The destroy task runs on a new Timer's background thread, with no delay, instead of
        // inside onDestroy.
        new Timer().schedule(new MediaPlayerDestroyTask(this), 0);

        // get() may return null once the view is collected; the resulting exception is caught and
        // logged. Clearing the drawable drops the view's reference to the loaded bitmap.
        if (null != imageRef)
            try {
                imageRef.get().setImageDrawable(null);
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Exception on destroy 2", ex);
            }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Progress updates stop while the user drags, so they do not move the thumb under the
        // finger.
        mHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(progressUpdater);
        int totalDuration = player.getDuration();

        // scaleByPercent maps the bar position onto the player's duration to get the seek target.
        int currentPosition = BackupUtils.scaleByPercent(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        player.seekTo(currentPosition);


        // update timer progress again
        showCalendar();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    @Override
    protected boolean usesRequestedOrientation() {
        return false;
    }

    void showImage(Uri uri) {
        setContentView(R.layout.fullscreen_image);
        PinchToZoomImageView imgDisplay = (PinchToZoomImageView) findViewById(R.id.imgDisplay);
        imageRef = new WeakReference<>(imgDisplay);
        // Only before ECLAIR are the zoom buttons made visible and wired to the image view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            View controlsLayout = findViewById(R.id.layout_fullscreen_zoom_controls);
            View imgZoomIn = findViewById(R.id.img_fullscreen_zoom_controls_zoomIn);
            View imgZoomOut = findViewById(R.id.img_fullscreen_zoom_controls_zoomOut);
            controlsLayout.setVisibility(View.VISIBLE);
            imgZoomIn.setOnClickListener(new PinchToZoomClickListener(this, imgDisplay));
            imgZoomOut.setOnClickListener(new ZoomImageClickListener(this, imgDisplay));
        }
        // Decoding happens in BitmapLoadTask, which is given this activity.
        new BitmapLoadTask(this).execute(uri);
    }

    Uri mediaUri = null;
    String mimeType = null;

    /**
     * Matches on the type prefix only. For example, "video/mp4" gives video, while null, "" or
     * "application/pdf" give NOT_SUPPORTED.
     */
    private MediaType toMediaType(String mimeType) {
        if (null != mimeType && mimeType.length() > 0) {
            if (mimeType.startsWith("image/"))
                return MediaType.image;
            if (mimeType.startsWith("video/"))
                return MediaType.video;
            if (mimeType.startsWith("audio/"))
                return MediaType.audio;
        }
        return MediaType.NOT_SUPPORTED;
    }

    @Override
    public VayoDialogFragment createDialog(int id) {
        CustomDialog.Builder builder = null;
        switch (id) {
            case 3:
                builder = new CustomDialog.Builder(id);
                builder.setType(CustomDialog.DialogType.PROGRESS_INDETERMINATE);
                builder.setCancelable2(false);
                // Uses the text passed through createIntent if there was one, otherwise the
                // default wait message.
                builder.setMessage(dialogText != null ? dialogText : getText(R.string.Please_wait));
                builder.setCancelListener(new MediaPlayerCancelListener(this));
                break;
            case 8:
                builder = new CustomDialog.Builder(id);
                builder.setType(CustomDialog.DialogType.CRITICAL);
                builder.setButtonClickListener(new MediaPlayerOkListener(this));
                builder.setCancelListener(new MediaPlayerDismissListener(this));
                builder.setMessage(getText(R.string.Procedure_failure));
                break;
            case 150111:
                builder = new CustomDialog.Builder(id);
                builder.setTitleResId(R.string.MediaPlayer_DIALOG_TITLE_UNABLE_TO_GET_IMAGE);
                builder.setMessageResId(R.string.MediaPlayer_DIALOG_MESSAGE_UNABLE_TO_GET_IMAGE);
                builder.setPositiveResId(R.string.Try_again);
                builder.setNegativeResId(R.string.Cancel);
                builder.setButtonClickListener(new MediaPlayerDialogClickListener(this));
                builder.setCancelListener(new MediaPlayerErrorCancelListener(this));
                break;
            default:
                break;
        }
        VayoDialogFragment fragment;
        if (null != builder) {
            fragment = new VayoDialogFragment();
            fragment.setBuilder(builder);
        } else {
            fragment = super.createDialog(id);
        }
        return fragment;
    }

    /**
     * Load failures never propagate. IOException and IllegalArgumentException each queue their own
     * UI runnable, and other exceptions are only logged. The finally block queues
     * MediaPlayerResetRunnable in every case, success included.
     */
    public void playMedia(int id) {
        try {
            player.load(this, mediaUri);
        } catch (IOException ex) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to play media: " + mediaUri, ex);
            runOnUiThread(new MediaPlayerHideRunnable(this));
        } catch (IllegalArgumentException ex) {
            AppLog.logWithThrowable(Level.WARNING, "Player argument exception", ex);
            runOnUiThread(new MediaPlayerDelayedHideRunnable(this));
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.WARNING, "Player exception!", ex);
        } finally {
            runOnUiThread(new MediaPlayerResetRunnable(this));
        }
    }

    public static Intent createIntent(Context context, Uri mediaLink, String mimeType, String title, String text) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        // Data and type are set in one call because setData alone clears the type, and onCreate
        // reads both.
        intent.setDataAndType(mediaLink, mimeType);
        // Extras are added only when non-null, so onCreate reads null for the missing ones and
        // falls back to defaults.
        if (title != null)
            intent.putExtra("extra_media_title", title);
        if (text != null)
            intent.putExtra("EXTRA_INDETERMINATE_DIALOG_TEXT", text);
        return intent;
    }


    public static Intent createIntent(Context context, Uri mediaLink, String mimeType, String title) {
        return createIntent(context, mediaLink, mimeType, title, null);
    }

    public Bitmap loadBitmap(Uri mediaUri) {
        // The decode target is the screen's pixel count, for example 1080 * 1920 = 2073600. A null
        // URI yields null without decoding.
        return (mediaUri == null) ? null :
                BackupUtils.decodeSampledBitmap(screenHeight * screenWidth, mediaUri, getContentResolver());
    }

    private void setupPlayer(Uri link, boolean hasVideo) {
        setContentView(R.layout.player);
        // All player buttons
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        forwardButton = (ImageButton) findViewById(R.id.btnForward);
        backwardButton = (ImageButton) findViewById(R.id.btnBackward);
        viewModeButton = (ImageButton) findViewById(R.id.btnViewMode);
        progressBar = (SeekBar) findViewById(R.id.songProgressBar);
        titleView = (TextView) findViewById(R.id.songTitle);
        currentDurationView = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalDurationView = (TextView) findViewById(R.id.songTotalDurationLabel);

        // Mediaplayer
        progressBar.setOnSeekBarChangeListener(this); // Important
        playButton.setOnClickListener(new MediaPlayerPlayPauseListener(this));
        forwardButton.setOnClickListener(new MediaPlayerNextListener(this));
        backwardButton.setOnClickListener(new MediaPlayerPreviousListener(this));

        // Audio shows a static icon in audio_surface and hides the view-mode button. Video shows
        // the surface, and taps on its holder go to MediaPlayerFooterToggleListener.
        if (!hasVideo) {
            imageRef = new WeakReference<>((ImageView) findViewById(R.id.audio_surface));
            imageRef.get().setVisibility(View.VISIBLE);
            imageRef.get().setImageResource(R.drawable.ico_ext_audio);
            player = new LocalPlayer(this);
            viewModeButton.setVisibility(View.GONE);
        } else {

            videoSurface = (SurfaceView) findViewById(R.id.video_surface);

            videoSurface.setVisibility(View.VISIBLE);
            // The player only gets its surface and dimensions here; playMedia is what loads the
            // URI.
            player = new SurfaceVideoPlayer(videoSurface, orientation, screenWidth, screenHeight, this);
            findViewById(R.id.surfaces_holder).setOnClickListener(new MediaPlayerFooterToggleListener(this));
            viewModeButton.setOnClickListener(new MediaPlayerViewModeListener(this));
        }
    }

    @Override
    public void onEvent(int event, Object arg1, Object arg2) {
        // IDLE, PREPARED and AQUIRE_HOLDER are posted to the UI thread. COMPLETED and ERROR change views
        // directly, so they must arrive on the UI thread.
        switch (event) {
            case EVENT_IDLE:
                runOnUiThread(new MediaPlayerStartRunnable(this));
                break;
            case EVENT_PREPARED:
            case EVENT_AQUIRE_HOLDER:
                runOnUiThread(new MediaPlayerStartUiRunnable(this));
                break;
            case EVENT_COMPLETED:
                // On completion the button returns to the play icon and its matching accessibility
                // description.
                playButton.setImageResource(R.drawable.btn_play);
                playButton.setContentDescription(getString(R.string.acc_cd_mediaplayer_play));
                break;
            case EVENT_ERROR:
                // Swaps the progress dialog for failure dialog 8.
                closeDialog(3);
                displayDialog(8);
                break;
        }
    }

}
