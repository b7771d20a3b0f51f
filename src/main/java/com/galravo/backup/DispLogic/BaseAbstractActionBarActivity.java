/*
 * Base activity that shows every dialog as a VayoDialogFragment tagged by activity class and id.
 * When the activity is resumed the fragment is shown at once; otherwise it is stored in dialogs
 * and its id is queued in pendingDialogIds until onResumeFragments drains the queue. The resumed
 * flag decides which path setItem, addItem and onOptionSelected take: onStart and onPostResume set
 * it, and onPause, onStop and onDestroy clear it. onCreate also handles restarts, and the locale
 * and density helpers push the configured language and xhdpi metrics into Resources.
 */
package com.galravo.backup.DispLogic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.fragments.DialogHandler;
import com.galravo.backup.DispLogic.fragments.ExitGuard;
import com.galravo.backup.Protocol.tracking.ActivityEvent;
import com.galravo.backup.Protocol.tracking.Analytics;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.Language;
import com.galravo.backup.utils.CustomTextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.logging.Level;

public abstract class BaseAbstractActionBarActivity extends AppCompatActivity implements DialogHandler, ItemSelectionCallbacks, ExitGuard {
	/**
	 * Read from the EXTRA_LANGUAGE_CHANGED intent extra in onStop and onDestroy, and returned by
	 * isLanguageChanged.
	 */
	boolean languageChanged = false;

	protected boolean resumed = false; 
	/**
	 * Ids in request order, each paired with an entry in dialogs. If the same id is queued twice
	 * before a resume, put keeps only the latest fragment, the first poll shows it and removes it,
	 * and the second poll finds null and skips it.
	 */
	private Queue<Integer> pendingDialogIds = new LinkedList<Integer>();
	SparseArray<VayoDialogFragment> dialogs = new SparseArray<VayoDialogFragment>();
	/**
	 * Set in onCreate when AppSettings reports the app active, so isBlocked reports this instance
	 * as one that is finishing for a restart.
	 */
	private boolean restartingApp = false;
	
	/**
	 * Resolves the text through AppSettings.appContext rather than this activity, and always
	 * returns 0 via setText2.
	 */
	public static int setTextRes(TextView temp, int resource) {
		return setText2(temp, AppSettings.appContext.getResources().getText(resource), 0);
	}

	@Override
	public void select(int newPosition) {
		// Removes any parked fragment for the id so onResumeFragments will not show it, then
		// dismisses a shown fragment with the matching tag. Failures are logged, not rethrown.
		try {
			if (dialogs!=null)
				dialogs.remove(newPosition);
			VayoDialogFragment.dismissDialog(getSupportFragmentManager(), this.getClass(), newPosition);
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.WARNING, "Failed to dismiss dialog["+newPosition+"]", e);
		}
	} 

	@Override
	public boolean isDialogHandled(AbstractFragment fragment,int which) {
		return onOptionSelected(fragment, which, null);
	}

	@Override
	public boolean isSelected(int newPosition) {
		// Passes a null builder, so the dialog content comes only from the subclass's
		// createDialogInfo.
		return addItem(newPosition, (VayoDialogFragment.VayoDialogBuilder) null);
	}

	/**
	 * Returns null when the subclass supplies no builder for the id, which makes addItem return
	 * false.
	 */
	protected VayoDialogFragment createDialog(int id) {
		CustomDialog.Builder dialogInfo = createDialogInfo(id);
		VayoDialogFragment dialog;
		if (dialogInfo != null) {
			dialog = new VayoDialogFragment();
			dialog.setDialogBuilder(dialogInfo);
		} else {
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration config = getResources().getConfiguration();
		try {
			if(AppSettings.defaultProps.currentLanguage!=null) {
				// Only the language code is compared, so a locale differing only by country counts
				// as unchanged.
				boolean changed = !AppSettings.defaultProps.currentLanguage.matchesValue(newConfig.locale.getLanguage());
				// On SDK 14 and later the locale is rewritten on every configuration change, even
				// if the language matches. Language.System maps to the device default. Any
				// exception is swallowed.
				if (changed || Build.VERSION.SDK_INT >= 14) {
					config.locale = AppSettings.defaultProps.currentLanguage==Language.System ?
							Locale.getDefault() : new Locale(AppSettings.defaultProps.currentLanguage.resolveValue());
					getResources().updateConfiguration(config, getResources().getDisplayMetrics());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance launched by the restart branch below forwards straight to LauncherActivity,
		// clearing the activities above it, and closes itself.
		if (consumeRestartFlag(getIntent())) {
			Intent i = new Intent(this, LauncherActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
			return;
		}

		// The assignment stores the result in restartingApp. Only a task-root instance relaunches
		// itself with RESTART_APP; every instance in this branch finishes without an exit
		// animation.
		if ((restartingApp = AppSettings.isActive())) {
			if (isTaskRoot()) {
				AppSettings.setPaused(false);
				Intent i = new Intent(this, getClass());
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("RESTART_APP", true);
				startActivity(i);
			}
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		resumed = false;
		// The extra is removed after reading, so a later read of the same intent yields false.
		languageChanged = getIntent().getBooleanExtra("EXTRA_LANGUAGE_CHANGED", false);
		getIntent().removeExtra("EXTRA_LANGUAGE_CHANGED");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// D-pad keys are consumed by returning true, so the superclass never handles them.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		Analytics.getDispatcher(this).dispatch(new ActivityEvent(this, ActivityEvent.ActivityState.Paused));
	}

	@Override 
	protected void onPostResume() {
		super.onPostResume();
		resumed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getDispatcher(this).dispatch(new ActivityEvent(this, ActivityEvent.ActivityState.Resumed));
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Show dialogs that were requested while the activity was not resumed
		while(!pendingDialogIds.isEmpty()) {
			// FIFO order: dialogs appear in the order they were requested while paused.
			int pendingDialogId = pendingDialogIds.poll();
			VayoDialogFragment dialog = dialogs.get(pendingDialogId);
			dialogs.remove(pendingDialogId);
			if (dialog!=null)
				dialog.show(getSupportFragmentManager(), VayoDialogFragment.buildTag(this.getClass(), dialog.getRequestCode()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set here as well as in onPostResume, so dialogs requested between onStart and onResume
		// are shown directly instead of being queued.
		resumed = true;
	}

	@Override
	protected void onStop() {
		resumed = false;
		languageChanged = getIntent().getBooleanExtra("EXTRA_LANGUAGE_CHANGED", false);
		getIntent().removeExtra("EXTRA_LANGUAGE_CHANGED");
        super.onStop();
	}
	
	abstract protected CustomDialog.Builder createDialogInfo(int id);

	public void clearDialogs() {
		// Ids removed from the map stay in pendingDialogIds; when the queue drains, their lookups
		// return null and are skipped.
		int[] removedDialogs = VayoDialogFragment.dismissAll(getSupportFragmentManager(), this.getClass());
		if (removedDialogs!= null && dialogs!=null && dialogs.size()>0) {
			for (int id : removedDialogs)
				dialogs.remove(id);
		}
	}

	protected boolean isDialogShowing() {
		return VayoDialogFragment.hasActiveDialog(getSupportFragmentManager(), BaseAbstractActionBarActivity.this.getClass());
	}

	protected boolean isLanguageChanged() {
		return languageChanged;
	}
	
	/**
	 * Works on a copy of the configuration and returns true only when it wrote a locale. On SDK 23
	 * and later that happens whenever a language is set. The finally block applies the fixed
	 * density on every path, including the early return and exceptions.
	 */
	protected boolean updateLocale() {
        try {
        	Resources r = this.getResources();
        	Configuration config = new Configuration(r.getConfiguration());

            if(AppSettings.defaultProps.currentLanguage!=null) {
            	boolean changed = !AppSettings.defaultProps.currentLanguage.matchesValue(config.locale.getLanguage());
            	if (changed || Build.VERSION.SDK_INT >= 23) {
                    config.locale = AppSettings.defaultProps.currentLanguage==Language.System ?
                            Locale.getDefault() : new Locale(AppSettings.defaultProps.currentLanguage.resolveValue());
        	        getResources().updateConfiguration(config, null);
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "failed to update config", e);
        } finally {
            applyFixedDensity(this);
        }
		return false;
	}

	public static int setText3(TextView tv, CharSequence text) {
		return setText2(tv, text, 0);
	}

	@Override
	public VayoDialogFragment getItem2(int newPosition) {
		// Uses the same class-and-id tag that show is given, so only fragments from this activity
		// class match.
		return VayoDialogFragment.findByTag(getSupportFragmentManager(), BaseAbstractActionBarActivity.this.getClass(), newPosition);
	}

	@Override
	public VayoDialogFragment createDialogHolder(AbstractFragment fragment,int dialogId) {
		return getItem2(dialogId);
	}

	/**
	 * The gravity argument is not applied. A null view is a no-op, and the result is always 0.
	 */
	public static int setText2(TextView tv, CharSequence text, int gravity) {
		if (tv == null)
			return 0;

		if (tv instanceof CustomTextView) {
			((CustomTextView) tv).setText(text);
		} else {
			tv.setText(text);
		}
		return 0;
	}

	@Override
	public void onDialogAction(AbstractFragment fragment, int which) {
		// The which value is treated as a dialog id and dismissed through select.
		removeItem(which);
	}

	// Forces xhdpi display metrics when the platform requires a fixed density
	public static void applyFixedDensity(Context context) {
		try {
			if (AppSettings.platformConfig.isFixedDensity()) {
				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				// Metrics are only written when any field differs from xhdpi (density 2, 320 dpi).
				// Because it mutates the shared DisplayMetrics object in place, layouts inflated
				// afterwards see the forced values.
				if (displayMetrics.density!=2f ||
						displayMetrics.xdpi!=320f ||
						displayMetrics.ydpi!=320f ||
						displayMetrics.densityDpi!= (int)320f) {
					displayMetrics.density = 2f;
					displayMetrics.xdpi=320f;
					displayMetrics.ydpi=320f;
					displayMetrics.densityDpi= (int)320f;
				}
			}
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.WARNING, "Unable to change density ", e);
		}
	}

	/**
	 * A CustomDialog is dismissed through select using its getIconResId value as the id; any other
	 * dialog is dismissed directly.
	 */
	public void dismissDialog2(DialogInterface dialog) {
		if (dialog==null) return;
		if (dialog instanceof CustomDialog)
			select(((CustomDialog) dialog).getIconResId());
		else
			dialog.dismiss();
	 }

	@Override
	public void onDialogHidden(AbstractFragment fragment, DialogInterface dialog) {
		dismissDialog2(dialog);
	}

	@Override
	public boolean isBlocked() {
		return restartingApp;
	}

	private boolean consumeRestartFlag(Intent intent) {
		// The extra is removed once read, so recreating the activity with the same intent does not
		// restart again.
		boolean b = intent.getBooleanExtra("RESTART_APP", false);
		if (b) intent.removeExtra("RESTART_APP");
		return b;
	}

	protected boolean isOtherAppOnTop(Context context, String packageName) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			// Checks only the single top task: returns true when its top activity belongs to
			// another package. Any exception is logged and yields false.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if(!taskInfo.isEmpty() && !taskInfo.get(0).topActivity.getPackageName().equals(packageName)) {
				return true;
			}
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.SEVERE, "Error", e);
		}
		return false;
	}

	/**
	 * Both listeners carry the request code, so button clicks and cancels report back to this
	 * activity with the dialog's id.
	 */
	protected CustomDialog.Builder buildDialog(int requestCode, CustomDialog.DialogType type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(requestCode);
		builder.setType(type);
		builder.setButtonClickListener(new ActivityClickListener(this, requestCode));
		builder.setCancelListener(new ActivityCancelListener(this, requestCode));
		return builder;
	}

	@Override
	public void onBeforeShow(AbstractFragment fragment) {
		// Clears every dialog of this activity class before a fragment shows its own.
		clearDialogs();
	}

	@Override
	public boolean onDialogRequested(AbstractFragment fragment, CustomDialog.Builder dialog,int dialogId) {
		return setItem(dialog, dialogId);
	}

	@Override
	public boolean setItem(CustomDialog.Builder dialog,int dialogId) {
		// Always returns true; whether the fragment is shown now or later depends only on resumed.
		VayoDialogFragment dialogFragment = new VayoDialogFragment();
		dialogFragment.setDialogBuilder(dialog);
		dialogFragment.requestCode = dialogId;
		if (resumed) {
			dialogFragment.show(this.getSupportFragmentManager(), VayoDialogFragment.buildTag(this.getClass(), dialogId));
		} else {
			dialogs.put(dialogId, dialogFragment);
			pendingDialogIds.add(dialogId);
		}
		return true;
	}

	@Override
	public boolean onOptionSelected(AbstractFragment fragment, int optionId,
			VayoDialogFragment.VayoDialogBuilder dialogBuilder) {
		// The fragment decides whether a holder exists; without one nothing is shown and false is
		// returned. dialogBuilder is null when called from isDialogHandled.
		VayoDialogFragment dialog = fragment.buildDialogHolder(optionId);
		if (dialog !=null) {
			dialog.requestCode = optionId;
			dialog.setDialogBuilder(dialogBuilder);
			if (resumed) {
				dialog.show(this.getSupportFragmentManager(), VayoDialogFragment.buildTag(this.getClass(), optionId));
			} else {
				dialogs.put(optionId, dialog);
				pendingDialogIds.add(optionId);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean addItem(int newPosition, VayoDialogFragment.VayoDialogBuilder dialog) {
		// Same show-or-queue logic as setItem, but the content comes from createDialog, so an id
		// without a subclass builder returns false.
		VayoDialogFragment dialogFragment = createDialog(newPosition);
		if (dialogFragment!=null) {
			dialogFragment.requestCode = newPosition;
			dialogFragment.setDialogBuilder(dialog);
			if (resumed) {
				dialogFragment.show(this.getSupportFragmentManager(), VayoDialogFragment.buildTag(this.getClass(), newPosition));
			} else {
				dialogs.put(newPosition, dialogFragment);
				pendingDialogIds.add(newPosition);
			}
			return true;
		}
		return false;
		
	}

	// The dialog helpers under the names their callers use.
	public void hideDialog(int id) {
		select(id);
	}

	public void closeDialog(int id) {
		select(id);
	}

	public VayoDialogFragment findDialog(int id) {
		return getItem2(id);
	}

	@Override
	public void onDialogDismissed(AbstractFragment fragment, int id) {
		select(id);
	}
	
	@Override
	public void removeItem(int position) {
		select(position);
	}

	@Override
	public void onDialogShown(AbstractFragment fragment, DialogInterface dialog) {
		// The shown dialog is passed straight to dismissDialog2, as in onDialogHidden.
		dismissDialog2(dialog);
	}

	/**
	 * Density and orientation are applied to this activity, and the locale to parntActivity only
	 * when its language differs. The returned object is the live configuration from its Resources.
	 */
	protected Configuration applyOrientationAndLocale(Activity parntActivity) {
		applyFixedDensity(this);

		if(usesRequestedOrientation() && getRequestedOrientation()!= AppSettings.platformConfig.getOrientation()) {
			setRequestedOrientation(AppSettings.platformConfig.getOrientation());
		}
       	Configuration config = parntActivity.getResources().getConfiguration();
        if(AppSettings.defaultProps.currentLanguage!=null) {
        	boolean changed = !AppSettings.defaultProps.currentLanguage.matchesValue(config.locale.getLanguage());
        	if (changed) {
                config.locale = AppSettings.defaultProps.currentLanguage==Language.System ?
                        Locale.getDefault() : new Locale(AppSettings.defaultProps.currentLanguage.resolveValue());
    	        parntActivity.getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        }
		return config;
	}

	/**
	 * Subclasses return false to keep their own orientation instead of the platform one.
	 */
	protected boolean usesRequestedOrientation() {
		return true;
	}
}
