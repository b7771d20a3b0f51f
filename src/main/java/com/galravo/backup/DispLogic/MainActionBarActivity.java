/*
 * Main tabbed screen of the backup app. It builds the tab bar from the enabled MainTab values
 * sorted by order and binds SyncService. It turns backup, restore, media and auto-sync requests
 * into SyncService intents. When a sync is already running, a request is queued in
 * AppSettings.deviceInfo and the running auto sync is aborted; resetState later reads the next
 * queued intent and starts it. SyncService.syncTimer and the static AppSettings fields are shared
 * with the services, and dialogs are built on demand by numeric id in createDialog.
 */
package com.galravo.backup.DispLogic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.fragments.FragmentHolderFragment;
import com.galravo.backup.DispLogic.fragments.FragmentStateListener;
import com.galravo.backup.DispLogic.fragments.NavigationFragment;
import com.galravo.backup.DispLogic.fragments.PlainTabFragment;
import com.galravo.backup.DispLogic.fragments.PlainTabFragmentB;
import com.galravo.backup.DispLogic.fragments.PlainTabFragmentC;
import com.galravo.backup.DispLogic.fragments.PlainTabFragmentD;
import com.galravo.backup.DispLogic.fragments.TabWithUpperFragment;
import com.galravo.backup.DispLogic.listeners.BackupContentBySelectionFragment;
import com.galravo.backup.DispLogic.listeners.MyCloudFragment;
import com.galravo.backup.DispLogic.listeners.RestoreContentFragment;
import com.galravo.backup.DispLogic.listeners.SettingsFragment;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.Protocol.request.BannerRequest;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.DataSmsReceiver;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;
import com.galravo.backup.permissions.PermissionProvider;
import com.galravo.backup.utils.BackupUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Acts as the fragment-state and login-service callback for every tab, and owns the SyncService
 * binding whose Handler feeds syncBarController.
 */
public class MainActionBarActivity extends AbstractActionBarActivity implements FragmentStateListener,
																					   LoginServiceCommunicate {

	public Toolbar toolbar;
	TextView titleView;
	ImageView bannerView;
	FragmentTabHost tabHost;
	/**
	 * Request code for AutoBackupOfferActivity, started from onStart; onActivityResult matches on
	 * it and, on RESULT_OK, calls setRegistered(false).
	 */
	final int autoBackupOfferRequest = 13900;
	/**
	 * The banner gets a click listener only while this is non-null; see updateBannerClickListener.
	 */
	String bannerLink = null;
	/**
	 * Receives SyncService messages through the Handler attached to syncBinder in startSyncService
	 * and onStart, and shows whether an auto backup or a backup/restore is running.
	 */
	SyncBarController syncBarController = new SyncBarController(this);
	
	/**
	 * Guarded by the synchronized setter and resetState, and cleared in resetState's finally block
	 * after each use.
	 */
	Intent pendingIntent = null;

	/**
	 * Holds the MainTab constant name of the shown tab. It is the fragment-manager tag of that
	 * tab's NavigationFragment and is parsed back with MainTab.valueOf, so it must hold a constant
	 * name before those calls; it is null until set.
	 */
	String currentTabTag = null;
	/**
	 * Null until the service binding delivers it; every use checks for null or runs inside a try
	 * block.
	 */
	SyncService.SyncBinder syncBinder = null;
	
	private ServiceConnection serviceConnection2 = null;
	private TextView countIndicator = null;
	private boolean showFirstRunOffer = false;
	/**
	 * Set when setRegistered shows the permission-blocked dialog; from then on
	 * openAutoBackupTutorialIfNeeded opens nothing.
	 */
	boolean dialogBlocked = false;
	int savedTabIndex = 0;
	/**
	 * Enabled tabs in display order, built in onCreate. Tab-host index i holds tabs[i], and
	 * indexOfTab and selectTab depend on that match.
	 */
	MainTab[] tabs = null;
	
	PermissionManager permissionManager = PermissionProvider.getInstance(this).createPermissionManager();
	
	/**
	 * Each constant gives the tab-host holder fragment, the root content fragment, the title and
	 * icon, progress and banner flags, an enabled flag and a sort order. MyCloud and NewMyCloud
	 * share order 2 and have opposite enabled conditions on isLegacyCloud. Because enabled is
	 * computed when the enum is initialised, later changes to the platform checks do not change
	 * it.
	 */
	public enum MainTab
	{
		Backup(PlainTabFragment.class, BackupContentBySelectionFragment.class, R.string.tab_backup,
				R.drawable.ico_backup, true, true, true, 0), 
		Contacts(PlainTabFragmentB.class, RestoreContentFragment.class, R.string.tab_contacts, 
				R.drawable.ico_restore, true, false, true, 1),
		MyCloud(PlainTabFragmentC.class, MyCloudFragment.class, R.string.tab_mycloud, R.drawable.ico_cloud, true, false, AppSettings.getPlatformChecks().isLegacyCloud(), 2),
		NewMyCloud(TabWithUpperFragment.class, FragmentHolderFragment.class, R.string.tab_mycloud, R.drawable.ico_cloud, false, false, !AppSettings.getPlatformChecks().isLegacyCloud(), 2),
		Settings(PlainTabFragmentD.class, SettingsFragment.class, R.string.tab_settings, R.drawable.ico_settings, false, false, true, 3);
		
		private final Class<? extends AbstractFragment> rootFragment;
		private final Class<? extends NavigationFragment> holderTab;
		private final int titleRes;
		private final int imageRes;
		private final boolean showProgress;
		private final boolean showBanner;
		private final boolean enabled;
		/**
		 * Sort key read by OrderComparator, which also receives the right-to-left flag.
		 */
		final int order;
		
		/**
		 * The constructor takes holder before fragment, the reverse of the field order; both are
		 * stored in their matching fields.
		 */
		MainTab(Class<? extends NavigationFragment> holder, Class<? extends AbstractFragment> fragment, int titleRes,
				int imageRes, boolean showProgress,
				boolean showBanner, boolean enabled, int order)
		{
			this.rootFragment = fragment;
			this.titleRes = titleRes;
			this.imageRes = imageRes;
			this.showProgress = showProgress;
			this.showBanner = showBanner;
			this.enabled = enabled;
			this.order = order;
			this.holderTab = holder;
		}
		
		public Class<? extends AbstractFragment> getRootFragment() {
			return rootFragment;
		}

		public boolean shouldShowBanner() {
			return showBanner;
		}
		
		public boolean shouldShowProgress() {
			return showProgress;
		}
		public Class<? extends NavigationFragment> getHolderTab() {
			return holderTab;
		}

		/**
		 * Filters values() by enabled, then sorts. For example, with the legacy cloud the list is
		 * Backup, Contacts, MyCloud, Settings (orders 0 to 3); otherwise NewMyCloud takes
		 * MyCloud's place.
		 */
		public static MainTab[] getSortedEnabledTabs(boolean rightToLeft){
			MainTab[] vals = values();
			Vector<MainTab> res = new Vector<MainTab>(vals.length);
			for (MainTab val: vals){
				if (val.enabled) res.add(val);
			}
			Collections.sort(res, new OrderComparator(rightToLeft));
			return res.toArray(new MainTab[0]);
		}
	}

	/**
	 * Elapsed-realtime stamp, refreshed after each tab is added in onCreate.
	 */
	long lastTabTime = SystemClock.elapsedRealtime();

	SyncService.NetworkStateFilter syncListener = new NetworkSyncListener(this);
	
	/**
	 * Sets isBackground to false on the activity's own intent before cloning it, so the clone sent
	 * to SyncService carries the flag too. BIND_AUTO_CREATE creates the service if it is not
	 * running.
	 */
	private void bindSyncService()
	{
		getIntent().putExtra("isBackground", false);
		
		Intent i = (Intent)getIntent().clone();
		i.setClass(this, SyncService.class);
		bindService(i, serviceConnection2 = new SyncServiceConnection(this), BIND_AUTO_CREATE);
	}

	/**
	 * From API 17, getRealSize gives the full physical width, including areas that DisplayMetrics
	 * may leave out. Any exception yields 480. The result sizes the banner request in onCreate.
	 */
	@SuppressLint("NewApi")
	private int getScreenWidth()
	{
		try
		{
			Display dpy = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			dpy.getMetrics(metrics);
			int width = metrics.widthPixels;
			if(android.os.Build.VERSION.SDK_INT >= 17)
			{
				Point realSize = new Point();
				dpy.getRealSize(realSize);
				width = realSize.x;
			}
			return width;
		}
		catch (Exception e)
		{
			com.galravo.backup.AppData.AppLog.logMessage(Level.WARNING, "failed to get screen width.");
			return 480;
		}
	}

	final void showCalendarInfoIfNeeded()
	{
		// Runs only when the calendar alert is enabled, no sync is running, and calendar
		// permission is granted or the permission model is off.
		if(AppSettings.showCalendarAlert && AppSettings.defaultProps.showCalendarInformAlert && !SyncService.isSyncRunning() &&
				(!AppSettings.platformConfig.isPermissionModelEnabled() || permissionManager.isGroupGranted(PermissionEntry.CALENDAR_GROUP)))
		{
			int i = AppSettings.calendarHelper.getCalendarId();
			// && binds tighter than ||, so the alert shows when there is no calendar id
			// (negative), or when the platform requires the check and no calendars exist.
			if(i < 0 || AppSettings.platformConfig.isCalendarCheckRequired() && !AppSettings.calendarHelper.isCalendarsPresent())
			{
				// Drops any earlier instance of dialog 130113 (the calendar inform alert built in
				// createDialog) before requesting it again through isSelected.
				removeItem(130113);
				isSelected(130113);
			}
		}
	}

	/**
	 * Builds dialog 13 with only an OK button and no cancel, so ExitConfirmListener gets the only
	 * way out.
	 */
	final void showSimChangedDialog() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(13);
		dialog.setNegativeText((CharSequence)null);
		dialog.setMessageResId(R.string.sim_changed_dialog_message);
		dialog.setPositiveResId(R.string.OK);
		dialog.setCancelable2(false);
		dialog.setButtonClickListener(new ExitConfirmListener(this));
		showDialog(dialog);
	}

	/**
	 * tutorialStatus is a bit set of tutorials still to show, and only the Backup tab opens them.
	 * The bit matching the current auto-backup mode is cleared and saved before the activity
	 * starts, so each tutorial opens once. For example, status 3 with auto backup on opens
	 * tutorial 1 and leaves status 2. Returns true when a tutorial was started, which makes
	 * onStart skip the calendar alert.
	 */
	final boolean openAutoBackupTutorialIfNeeded() {
		if (!dialogBlocked && currentTabTag != null && AppSettings.defaultProps.tutorialStatus > 0 && MainTab.valueOf(currentTabTag) == MainTab.Backup) {
			// flag 1: automatic backup tutorial, flag 2: manual backup tutorial
			int tutorialToOpen;
			if (AppSettings.defaultProps.isAutoBackupEnabled) {
				if (BackupUtils.hasAllFlags(AppSettings.defaultProps.tutorialStatus, 1)) {
					tutorialToOpen = 1;
				} else {
					tutorialToOpen = -1;
				}
			} else {
				if (BackupUtils.hasAllFlags(AppSettings.defaultProps.tutorialStatus, 2)) {
					tutorialToOpen = 2;
				} else {
					tutorialToOpen = -1;
				}
			}
			if (tutorialToOpen > -1) {
				// Clears only the chosen flag; tutorialToOpen is 1 or 2 here.
				AppSettings.defaultProps.tutorialStatus &=~tutorialToOpen;
				AppSettings.saveProperties();
				Intent tutorialIntent = TutorialViewerActivity.createIntent(this, tutorialToOpen, true,
						!AppSettings.getPlatformChecks().getProfile().getAccountType().supportsAutoBackup());
				startActivity(tutorialIntent);
				return true;
			}
		}
		return false;
	}

	/**
	 * An in-progress sync is aborted and the handler detached, unless the activity is restarting.
	 * The queue in deviceInfo is cleared only when no sync runs. Errors talking to the binder are
	 * swallowed so that unbinding still happens.
	 */
	private void releaseSyncService()
	{
		if (syncBinder != null) {
			try {
				if (syncBinder.isSyncInProgress() && !isRestarting()) {
					syncBinder.getSyncHandler().abortSync();
				}
				if (!isRestarting()) {
					syncBinder.setHandler(null);
				}
				if (!SyncService.isSyncRunning()) {
					AppSettings.deviceInfo.clear();
				}
			} catch (Exception e) {
			}
		}

		if(serviceConnection2 != null)
		{
			try
			{
				unbindService(serviceConnection2);
			}
			catch (Exception e) {
				serviceConnection2 = null;
			}
		}
	}

	/**
	 * Enables auto backup, saves it, schedules the periodic sync, tries to run one now, and moves
	 * to the Backup tab. isShowDialogs is passed to showTab as its removePrevTop flag. Returns
	 * true every time, since newState is fixed.
	 */
	boolean startAutoBackup(boolean isShowDialogs)
	{
		boolean newState = true;
			AppSettings.defaultProps.isAutoBackupEnabled = newState;
			AppSettings.saveProperties();
			AutoSyncService.scheduleFourHourSync(this);
			// scheduleNext is true, so scheduleAutoSync queues the auto sync even while another
			// sync runs.
			scheduleAutoSync(true);

			try
			{
				// A null tag or missing fragment ends in the catch and is only logged.
				NavigationFragment tabFragment = (NavigationFragment)getSupportFragmentManager().findFragmentByTag(currentTabTag);
				AbstractFragment af = tabFragment.getTopFragment();
				if(af != null)
				{
					af.onActionModeChanged(newState);
				}
			}
			catch (Exception e)
			{
				AppLog.logWithThrowable(Level.WARNING, "Can't tell that auto backup status changed.", e);
			}
			
			String tagBeforeAction = currentTabTag;

			showTab(MainTab.Backup, isShowDialogs);

			// The tutorial check runs here only when switching to Backup left the tag unchanged
			// and isRestarting() is true.
			if (currentTabTag.equals(tagBeforeAction) && isRestarting()) {
				openAutoBackupTutorialIfNeeded();
			}

		return newState;
	}

	protected void showCalendar()
	{
		// Dialog 130111 is the exit confirmation built in createDialog; onBackPressed reaches it
		// when no fragment is left to pop.
		isSelected(130111);
	}
	
	@Override
	public boolean applyResult(int result, boolean fastMode) {
		boolean ok = isConnected();
		if(ok)
		{
			if (AppSettings.platformConfig.isPermissionModelEnabled()) {
				// Removes content bits whose permission group is not granted; if nothing is left,
				// no sync starts and false is returned.
				result = permissionManager.stripGroupBits(result);
				if (result == 0)
					return false;
			}

			// A running timer is restarted; an idle timer stays idle.
			if (SyncService.syncTimer.isRunning()) {
				SyncService.syncTimer.restart();
			}

			Intent i = new Intent(this, SyncService.class);
			SyncService.resetIntentExtras(i);
			i.putExtra("useNotificationBar", AppSettings.useNotificationBar);
			i.putExtra("EXTRA_BACKUP_ACTION_TYPE", DBconstans.BackupActionType.Backup.name());
			i.putExtra(com.galravo.backup.DispLogic.DialogHolder.bitwiseKey, result);
			i.putExtra("isFastBackup", fastMode);
			i.putExtra("isFromAutoSync", false);
			// The running sync must be an auto sync here. A copy of it, flagged as interrupted, is
			// queued ahead of this request, and sendCode aborts the current run so the queue can
			// proceed.
			if (SyncService.isSyncRunning()) {
				if (AppSettings.defaultProps.isAutoBackupEnabled
						&& syncBinder != null
						&& syncBinder.isFromAutoSync()) {
					Intent currentSync = AutoSyncService.buildAutoSyncIntent(this, false);
					currentSync.putExtra("isInterruptedAutoSync", true);
					AppSettings.deviceInfo.enqueue(currentSync);
				}
				AppSettings.deviceInfo.enqueue(i);
				sendCode();
			} else {
				startSyncService(i, false);
			}
		}
		return ok;
	}
	
	@Override
	public void setStateListener(SyncBarController.SyncBarMode syncMode) {
		if(syncBarController != null) {
			syncBarController.setSyncMode(syncMode);
		}
	}

	@Override
	public void setEnabled2(boolean enabled) {
		if(syncBarController != null)
		{
			syncBarController.setSyncBarVisible(enabled);
		}
	}

	/**
	 * Tries to run an auto sync now. It needs no roaming, and the timer either idle or expired. An
	 * idle timer is started. While a manual sync runs, the call proceeds only if scheduleNext is
	 * true. Returns false when the auto-sync intent selects no items (itemsBitwise 0).
	 */
	public boolean scheduleAutoSync(boolean scheduleNext)
	{
		boolean canRunNow = !SyncService.syncTimer.isRunning() || SyncService.syncTimer.isExpired();
		boolean result = false;
		if (!AppSettings.isRoaming2() && canRunNow) {

            if (!SyncService.syncTimer.isRunning()) {
                SyncService.syncTimer.restart();
            }

			boolean serviceRunsByAccount = syncBinder != null && syncBinder.isFromAutoSync();
			boolean ok = !SyncService.isSyncRunning() || scheduleNext || serviceRunsByAccount;
			if(ok)
			{
				Intent i = AutoSyncService.buildAutoSyncIntent(this, false);
				if (i.getIntExtra("itemsBitwise", 0) == 0){
					return false;
				}
				result = true;
				// If a manual sync is running, the auto intent is queued with
				// isInterruptedAutoSync and waits. If an auto sync is running, the new intent is
				// queued and the current run is aborted.
				if(SyncService.isSyncRunning())
				{
					if (!serviceRunsByAccount) {
						i.putExtra("isInterruptedAutoSync", true);
					}
					AppSettings.deviceInfo.enqueue(i);
					if (serviceRunsByAccount) {
						sendCode();
					}
				}
				else
				{
					startSyncService(i, true);
				}
			}
		}
		return result;
	}
	
	@Override
	public void setRetryCount(int count) {
		isSelected(count);
	}
	
	/**
	 * Retries only when idle, with the timer not suspended and no roaming. The restarted timer's
	 * intent is queued, and resetState starts it at once.
	 */
	@Override
	public boolean canRetry() {
		boolean ok = !SyncService.isSyncRunning() && !SyncService.syncTimer.isSuspended();
		if(ok && !AppSettings.isRoaming2())
		{
			AppSettings.deviceInfo.enqueue(SyncService.syncTimer.restart().buildIntent());
			resetState();
			return true;
		}
		return false;
	}
	@Override
	public void sendCode()
	{
		if(syncBinder != null && syncBinder.getSyncHandler() != null && syncBinder.isSyncInProgress())
		{
			syncBinder.getSyncHandler().abortSync();
		}
	}
	
	/**
	 * The title goes to the layout's own TextView, looked up lazily, and the toolbar title is
	 * blanked so the text does not appear twice.
	 */
	protected void setActionBarTitle(CharSequence title)
	{
		if(titleView == null)
		{
			titleView = (TextView)findViewById(R.id.textview_actionbar_title);
		}
		if (titleView != null)
		{
			if (toolbar != null) {
				toolbar.setTitle("");
				getSupportActionBar().setTitle("");
			}
			titleView.setText(title);
		}			
	}
	
    @Override
    public void setTitle(int resId) {
    	// Routes through the CharSequence overload so both the window title and the custom title
    	// view are updated.
    	setTitle(this.getText(resId));
    }
    
    @Override
    public void setTitle(CharSequence title) {
    	super.setTitle(title);
    	setActionBarTitle(title);
    }

	/**
	 * Matches by constant name against the tabs array; returns -1 when tabs is not built yet or
	 * the tab is disabled.
	 */
	private int indexOfTab(MainTab tab) {
		if (tabs != null) {
			for (int i = 0; i < tabs.length; i++) {
				if (tab.name().equals(tabs[i].name())) {
					return i;
				}
			}
		}
		return -1;
	}

	private void showTab(MainTab mainTab, boolean removePrevTop) {
		// The previous tag is read before the switch, since the tab change can update
		// currentTabTag.
		String previousTag = currentTabTag;
		final int tabIndex = indexOfTab(mainTab);
		tabHost.setCurrentTab(tabIndex);

		if (removePrevTop && previousTag != null) {
			NavigationFragment prevTabFragment = (NavigationFragment) getSupportFragmentManager()
				.findFragmentByTag(previousTag);
			// Pops the previous tab's top fragment only when its stack holds more than one, so its
			// root fragment stays.
			if (prevTabFragment.getStackSize() > 1) {
				prevTabFragment.removeTop();
			}
		}
	}

    @Override
    public void setBusy(boolean busy) {
    	// Switches to Backup; busy decides whether the previous tab's top fragment is popped.
    	showTab(MainTab.Backup, busy);
    }
    

	@Override
	public void setVisible(boolean visible)
	{
		if(bannerView != null)
		{
			// Visibility comes from the current tab's showBanner flag, not from the visible
			// argument; currentTabTag must be set.
			MainTab curTab = MainTab.valueOf(currentTabTag);
			bannerView.setVisibility(curTab.showBanner ? View.VISIBLE : View.GONE);
			updateBannerClickListener();
		}
	}
	public void updateBannerClickListener()
	{
		if(bannerView != null && bannerLink != null)
		{
			MainTab curTab = MainTab.valueOf(currentTabTag);
			// Tabs without a banner get a null listener so a hidden banner cannot be clicked.
			bannerView.setOnClickListener(curTab.showBanner ? new BannerPreviewClickListener(this) : null);

		}
		else if(bannerView != null)
		{

			bannerView.setOnClickListener(null);
		}
	}

	@Override
	public void onActionModeChanged(boolean visible)
	{
		if(tabHost != null)
		{
			try
			{
				// INVISIBLE rather than GONE keeps the tab bar's space in the layout; errors are
				// ignored.
				tabHost.getTabWidget().setEnabled(visible);
				tabHost.getTabWidget().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	public void selectTab(int index)
	{
		tabHost.setCurrentTab(index);
	}

	@Override
	public void onShowFragment(AbstractFragment fragment, boolean forward, boolean popUp, boolean setTitle)
	{
		// Delegates to the current tab's NavigationFragment; the request is dropped when none is
		// found.
		NavigationFragment tabFragment = (NavigationFragment)getSupportFragmentManager().findFragmentByTag(currentTabTag);
		if(tabFragment != null)
			tabFragment.showFragment(fragment, forward, popUp, setTitle);
		
	}
	
	@Override
	public void showDialog(int id, VayoDialogFragment.VayoDialogBuilder d)
	{
		addItem(id, d);
	}

    @Override
    public boolean setRegistered(boolean newState)
    {
		// Resets the sync timer before anything else, whichever branch follows.
		SyncService.syncTimer.reset();
        if(AppSettings.isRoaming2())
		{
			// When roaming, shows dialog 130112 (auto backup disabled on roaming) and leaves auto
			// backup off.
			isSelected(130112);
			return false;
		}
        else if(AppSettings.platformConfig.isPermissionModelEnabled())
		{
			// Permission groups the permission manager reports as blocked. If any exist, the
			// dialog with id 64 is shown and true is returned without enabling auto backup;
			// ResetDialogOkListener keeps newState for the follow-up.
			ArrayList<PermissionEntry> blockedGroups = permissionManager.getDefaultGroups();
			if(blockedGroups.size() > 0)
			{
				dialogBlocked = true;
				VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
				builder.setMessage(String.format(getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED_AUTO), permissionManager.getGroupLabels(blockedGroups)));
				builder.setClickListener(new ResetDialogOkListener(this, newState));
				addItem(64, builder);
				return true;
			}
		}

		return startAutoBackup(newState);
    }

	@Override
	public boolean isRegistered()
    {
        return scheduleAutoSync(true);
    }

	@Override
	public boolean isVerified() {
		return showFirstRunOffer;
	}
	
	@Override
	public boolean isReady()
	{
		int itemsBitwise = AppSettings.scanTracker.getMediaBitwise();
		boolean ok = isConnected();
		if (ok) {

			if (AppSettings.platformConfig.isPermissionModelEnabled() && permissionManager.stripGroupBits(DBconstans.ContentType.File.bitWise) == 0) {
				return false;
			}

			if (SyncService.syncTimer.isRunning()) {
				SyncService.syncTimer.restart();
			}
			
			Intent i = new Intent(this, SyncService.class);
			SyncService.resetIntentExtras(i);
			i.putExtra("useNotificationBar", AppSettings.useNotificationBar);
			i.putExtra("EXTRA_BACKUP_ACTION_TYPE", DBconstans.BackupActionType.MediaBackup.toString());
			i.putExtra("isFromAutoSync", false);
			
			if (SyncService.isSyncRunning()) {
				if (AppSettings.defaultProps.isAutoBackupEnabled && syncBinder != null && syncBinder.isFromAutoSync()) {
					Intent currentSync = AutoSyncService.buildAutoSyncIntent(this, false);
					currentSync.putExtra("isInterruptedAutoSync", true);
					AppSettings.deviceInfo.enqueue(currentSync);
				}
				AppSettings.deviceInfo.enqueue(i);
				sendCode();
			} else {
				i.putExtra(com.galravo.backup.DispLogic.DialogHolder.bitwiseKey, itemsBitwise);
				i.putExtra("itemsBitwise", itemsBitwise);
				startSyncService(i, false);
			}
		}
		return ok;
	}

	/**
	 * Synchronized like resetState, so pendingIntent is read and written under the activity's
	 * lock.
	 */
	private synchronized void setPendingIntent(Intent pendingIntent)
	{
		this.pendingIntent = pendingIntent;
	}
	
	@Override
	public synchronized void resetState()
	{
		pendingIntent = AppSettings.deviceInfo.peekIntent();
		if (pendingIntent != null) {
			try {
				// SMS handling is disabled before a queued sync starts.
				DataSmsReceiver.disableSms();

				boolean isAuto = pendingIntent.getBooleanExtra("isFromAutoSync", false);

				final String actionType = pendingIntent.getStringExtra("EXTRA_BACKUP_ACTION_TYPE");
				if (DBconstans.BackupActionType.MediaBackup.name().equals(actionType)) {
					int itemsBitwise = AppSettings.scanTracker.getPendingMediaBitwise();
					pendingIntent.putExtra(DialogHolder.bitwiseKey, itemsBitwise);
					pendingIntent.putExtra("itemsBitwise", itemsBitwise);
					// Zero pending media items means nothing to back up, so this intent is
					// dropped.
					if (itemsBitwise == 0) {
						setPendingIntent(null);
						resetState();
						return;
					}
				} else {
					// A queued auto intent is discarded if auto backup was turned off after it was
					// queued; finally clears pendingIntent.
					if (isAuto && !AppSettings.defaultProps.isAutoBackupEnabled) {
						return;
					}
					if (isAuto) {
						pendingIntent = AutoSyncService.buildSyncIntent(this, pendingIntent, false);
					}
				}

				if (AppSettings.platformConfig.isPermissionModelEnabled()
						&& pendingIntent != null
						&& permissionManager.stripGroupBits(pendingIntent.getIntExtra("itemsBitwise", 0)) == 0) {
					setPendingIntent(null);
					resetState();
					return;
				}
				startSyncService(pendingIntent, isAuto);
			} finally {
				setPendingIntent(null);
			}
		} else if (!SyncService.syncTimer.isSuspended()) {
			try {
				// Wi-Fi always counts as usable; mobile data counts only when auto backup over
				// cellular is allowed.
				boolean connected = BackupUtils.isWifiConnected(this) ||
						AppSettings.defaultProps.isAutoBackupOverCellular() && BackupUtils.isMobileConnected(this);
				
				if (connected) {

					if(SyncService.syncTimer.isRunning() || !AppSettings.isRoaming2())
					{
						AppSettings.deviceInfo.enqueue(SyncService.syncTimer.restart().buildIntent());
						resetState();
					}
				}
			} catch (Exception e) {
				AppLog.logWithThrowable(Level.WARNING, "Failed to start notifiable backup", e);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void startSyncService(Intent i, boolean isAuto)
	{
		setPendingIntent(null);
		
		if(i == null) return;
		
		if (syncBinder != null && syncBinder.getHandler() == null)
		{
			syncBinder.setHandler(new Handler(syncBarController));
		}

		this.syncBarController.setSyncState(isAuto ? SyncBarController.SyncState.AutoBackup : SyncBarController.SyncState.BackupRestore);
		
		startService(i);
	}

	/**
	 * Starts a restore of the content bitmask in result. A null account is sent as an empty
	 * string. The return value and the queueing rules are the same as in applyResult(int, boolean).
	 */
	public boolean applyResult(int result, String fromAccount)
	{
		boolean ok = isConnected();
		if (ok) {
			if (AppSettings.platformConfig.isPermissionModelEnabled()) {
				result = permissionManager.stripGroupBits(result);
				if (result == 0)
					return false;
			}

			if (SyncService.syncTimer.isRunning()) {
				SyncService.syncTimer.restart();
			}

			Intent i = new Intent(this, SyncService.class);
			SyncService.resetIntentExtras(i);
			i.putExtra("useNotificationBar", AppSettings.useNotificationBar);
			i.putExtra("EXTRA_BACKUP_ACTION_TYPE", DBconstans.BackupActionType.Restore.name());
			i.putExtra(com.galravo.backup.DispLogic.DialogHolder.bitwiseKey, result);
			i.putExtra("isFromAutoSync", false);
			i.putExtra("EXTRA_RESTORE_FROM_ACCOUNT", fromAccount != null ? fromAccount : "");
			if (SyncService.isSyncRunning())
			{
				if (AppSettings.defaultProps.isAutoBackupEnabled && syncBinder != null && syncBinder.isFromAutoSync()) {
					Intent currentSync = AutoSyncService.buildAutoSyncIntent(this, false);
					currentSync.putExtra("isInterruptedAutoSync", true);
					AppSettings.deviceInfo.enqueue(currentSync);
				}
				AppSettings.deviceInfo.enqueue(i);

				sendCode();
			} else {
				startSyncService(i, false);
			}
		}
		return ok;
	}
	
	@Override
	protected VayoDialogFragment createDialog(int id)
	{
		switch (id)
		{
			case 130111:
			{
				VayoDialogFragment frag = new VayoDialogFragment();
				CustomDialog.Builder b = new CustomDialog.Builder(130111);

				b.setTitleResId(R.string.exit_title);
				b.setMessageResId(R.string.to_quit);
				b.setPositiveResId(R.string.Accept);
				b.setNegativeResId(R.string.Cancel);
				b.setButtonClickListener(new MainFinishConfirmListener(this));
				b.setCancelListener(new MainCancelListener4(this));
				frag.setBuilder(b);

				return frag;
			}

			case 130112:
			{
				VayoDialogFragment frag = new VayoDialogFragment();
				CustomDialog.Builder b = new CustomDialog.Builder(130112);
				b.setMessageResId(R.string.dialog_auto_backup_disabled_on_roaming);
				b.setNegativeResId(R.string.Close);
				b.setButtonClickListener(new BackupDialogOkListener(this));
				b.setCancelListener(new MainTimeoutCancelListener(this));
				frag.setBuilder(b);

				return frag;
			}

			case 12: {
				VayoDialogFragment frag = new VayoDialogFragment();
				CustomDialog.Builder b = new CustomDialog.Builder(130112);
				b.setMessageResId(R.string.Concurent_Usage);
				b.setNegativeResId(R.string.Close);
				b.setButtonClickListener(new MainDialogClickListener(this));
				b.setCancelListener(new MainDismissListener(this));
				frag.setBuilder(b);

				return frag;
			}

			case 130113:
			{
				VayoDialogFragment frag = new VayoDialogFragment();
				CustomDialog.Builder b = new CustomDialog.Builder(130113);
				b.setType(CustomDialog.DialogType.INFO);
				b.setCancelListener(new MainCancelListener2(this));
				b.setButtonClickListener(new ToggleClickListener2(this));
				b.setMessage(getText(R.string.DIALOG_CALENDAR_INFORM_ALERT));
				b.setCheckBoxTextResId(R.string.HIDE_THIS_MESSAGE);
				b.setPositiveText(getText(R.string.OK));
				b.setCheckBoxChecked(Boolean.valueOf(false));

				frag.setBuilder(b);
				return frag;
			}

			case 130114:
			{
				VayoDialogFragment frag = new VayoDialogFragment();
				CustomDialog.Builder b = new CustomDialog.Builder(130114);
				b.setMessageResId(R.string.dialog_sms_not_supported_anymore);
				b.setNegativeResId(R.string.Close);
				b.setButtonClickListener(new ResetClickListener(this));
				b.setCancelListener(new MainCancelListener(this));
				frag.setBuilder(b);

				return frag;
			}

			case 1112201615:
			{
				VayoDialogFragment frag = new VayoDialogFragment();
				CustomDialog.Builder b = new CustomDialog.Builder(1112201615);
				b.setMessageResId(R.string.DIALOG_MESSAGE_COS_SPACE_IS_INSUFFICIENT_NO_UPGRADE_AVAILABLE);
				b.setNeutralResId(R.string.OK);
				b.setButtonClickListener(new MainClickListener(this));
				b.setCancelListener(new MainCancelListener3(this));
				frag.setBuilder(b);

				return frag;
			}

		}
		return super.createDialog(id);
	}

	/**
	 * Reads EXTRA_OPEN_WINDOW and removes it, so a later call on the same intent does not reopen
	 * the tab. OpenNone, an unknown name, or a dialog on screen gives false, and onCreate then
	 * falls back to the Backup tab.
	 */
	protected boolean openTabFromIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		String action = intent.getStringExtra("EXTRA_OPEN_WINDOW");
		if (action == null) {
			return false;
		}
		intent.removeExtra("EXTRA_OPEN_WINDOW");
		if ("OpenNone".equals(action)) {
			return false;
		}

		MainTab tab = null;
		try {
			tab = MainTab.valueOf(action);
		} catch (Exception e) {
			AppLog.logMessage(Level.INFO, "failed to parse tab for open");
		}
		if (tab != null && !isDialogShowing()) {
			showTab(tab, false);
			return true;
		}
		return false;
	}

	private boolean shouldSkipAutoBackup() {
		// Returns false every time, so onStart's calendar alert depends only on the tutorial
		// result.
		return false;
	}

	@Override
	public void onFragmentFinished(AbstractFragment sender)
	{
		// Asks the current tab's stack to go back from sender; ignored when no tab fragment
		// exists.
		NavigationFragment tabFragment = (NavigationFragment)getSupportFragmentManager().findFragmentByTag(currentTabTag);
		if(tabFragment != null)
			tabFragment.requestBack(sender);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Accepting the auto-backup offer enables auto backup through setRegistered, which still
		// checks roaming and permissions first.
		if(requestCode == autoBackupOfferRequest)
		{
			if(resultCode == RESULT_OK)
			{
				setRegistered(false);
			}
		}
		else
		{
			try
			{
				// Other results go to the current tab's fragment; super receives them only when
				// that delivery throws.
				NavigationFragment tabFragment = (NavigationFragment)getSupportFragmentManager().findFragmentByTag(currentTabTag);
				if(tabFragment != null)
					tabFragment.onActivityResult(requestCode, resultCode, data);
			}
			catch (Exception e)
			{
				AppLog.logWithThrowable(Level.WARNING, "failed to process tab onActivityResult", e);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		NavigationFragment tabFragment = (NavigationFragment)getSupportFragmentManager().findFragmentByTag(currentTabTag);

		// Back first pops inside the current tab; when nothing is popped, the exit confirmation is
		// shown.
		if(tabFragment == null || !tabFragment.popFragment())
		{
			showCalendar();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A blocked activity stops here, before any view, tab or binding is set up.
		if (isBlocked()){
			return;
		}

		setContentView(R.layout.layout_action_bar_activity);

		// Captured before onStart clears the welcome flag, so isVerified still reports whether the
		// offer applied at creation.
		showFirstRunOffer = AppSettings.defaultProps.isToShowAutoBackupWelcome;

		syncBarController.setReportListener(this);
		syncBarController.setSyncState(SyncBarController.SyncState.Default);

		titleView = (TextView)findViewById(R.id.textview_actionbar_title);
		bannerView = (ImageView) findViewById(R.id.imageViewBanner);

		toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		try {
				tabHost.setBackgroundDrawable(toolbar.getBackground());
		} catch (Exception e) {

		}

		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		// setup must run before tabs are added; the fragments go into realtabcontent.
		tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);

		// tabs must be built before indexOfTab and selectTab are used below.
		tabs = MainTab.getSortedEnabledTabs(AppSettings.defaultProps.isRightToLeftLanguage(this));
		for (int i = 0; i < tabs.length; i++) {
			final Class<? extends NavigationFragment> clazz = tabs[i].getHolderTab();

			final View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
			view.setContentDescription(getString(tabs[i].titleRes));

			((TextView) view.findViewById(R.id.tabsText)).setText(tabs[i].titleRes);
			((ImageView) view.findViewById(R.id.tabsIcon)).setImageResource(tabs[i].imageRes);

			// The spec tag is the constant name, which is why currentTabTag can be parsed with
			// MainTab.valueOf.
			tabHost.addTab(tabHost.newTabSpec(tabs[i].name()).setIndicator(view), clazz, null);
			
			if (tabs[i] == MainTab.Backup)
			{
				// Only the Backup tab has a count badge; resend shows it, so resend runs after the
				// loop.
				countIndicator = (TextView) view.findViewById(R.id.tabsCountIndicator);
			}
			
			// A final copy of i for the listener, which selects that tab index.
			final int selectTabOnClick = i;
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(new TabClickListener(this, selectTabOnClick));

			lastTabTime = SystemClock.elapsedRealtime();
		}
		resend();
		if (Build.VERSION.SDK_INT > 10) {
			tabHost.getTabWidget().setDividerDrawable(null);
		}

		// The intent's tab wins; otherwise Backup is selected.
		if (!openTabFromIntent()) {
			selectTab(indexOfTab(MainTab.Backup));
		}

		bindSyncService();

		if(!AppSettings.getPlatformChecks().isBannerDisabled())
		{
			BannerRequest banner = new BannerRequest(this, new BannerLoadCallback(this), getScreenWidth());
			banner.start();
		}

		// simChangedReceiver receives local sim_changed broadcasts until onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(simChangedReceiver,
						new IntentFilter("com.galravo.action.sim_changed"));

		// Shown at once when ConnectionService.isConnected() reports true.
		if (ConnectionService.isConnected()) {
			showSimChangedDialog();
		}
	}

	private BroadcastReceiver simChangedReceiver = new LogoutReceiver(this);

	@Override
	protected void onDestroy()
	{
		// Releases the binding before super.onDestroy, while the context is still valid.
		releaseSyncService();
		if(simChangedReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(simChangedReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent comes first so openTabFromIntent reads the new extras.
		this.setIntent(intent);
		openTabFromIntent();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Skips all start-up prompts when a stop is pending.
		if (this.stopPending) return;
		if (AppSettings.defaultProps != null)
		{
			// The welcome offer is shown once: the flag is cleared and saved before the activity
			// starts. Otherwise the tutorial is tried, and the calendar alert runs only if no
			// tutorial opened.
			if (AppSettings.defaultProps.isToShowAutoBackupWelcome)
			{
				AppSettings.defaultProps.isToShowAutoBackupWelcome = false;
				AppSettings.saveProperties();
				startActivityForResult(new Intent(this, AutoBackupOfferActivity.class), autoBackupOfferRequest);
			} else if (!openAutoBackupTutorialIfNeeded() && !shouldSkipAutoBackup())
			{
				showCalendarInfoIfNeeded();
			}
		}
		// Reattaches a Handler if the binder lost it, then flushes the messages the controller
		// buffered meanwhile.
		if (serviceConnection2 != null && syncBinder != null && syncBinder.getHandler() == null)
		{
			try
			{
				syncBinder.setHandler(new Handler(syncBarController));
				syncBarController.flushMessages();
			} catch (Exception e) {
				AppLog.logWithThrowable(Level.INFO, "error when handling on start", e);
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	public void resend()
	{
		try
		{
			// The badge shows the notifier's count, or 0 when there is none, and is hidden when
			// the count is 0 or less.
			if (countIndicator != null)
			{
				int count = AppSettings.badgerNotifier != null ? AppSettings.badgerNotifier.getCount() : 0;
				countIndicator.setText(String.valueOf(count));
				countIndicator.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
			}
		}
		catch (Exception e){AppLog.logWithThrowable(Level.WARNING, "Can't update counts indicator", e);}
	}
	
	@Override
	public boolean isCancelled() {
		// True once any transcoding warning has been viewed.
		return AppSettings.defaultProps.transcodingWarnViewsCount > 0;
	}

	@Override
	public boolean isConnected()
	{
		// True when no sync runs or the running one is an auto sync, which manual requests may
		// pre-empt.
		return !SyncService.isSyncRunning() || syncBinder != null && syncBinder.isFromAutoSync();
	}

	@Override
	public void requestAgreement() {

		AppSettings.defaultProps.isAutoBackupEnabled = false;
		AppSettings.saveProperties();
		AutoSyncService.cancelScheduledEvents(this);



		if (!SyncService.isSyncRunning()) {
			syncBarController.setSyncState(SyncBarController.SyncState.Default);
		} else {
			if (syncBinder != null && syncBinder.isFromAutoSync()){
				sendCode();
			}
		}
		try
		{
			NavigationFragment tabFragment = (NavigationFragment)getSupportFragmentManager().findFragmentByTag(currentTabTag);
			AbstractFragment af = tabFragment.getTopFragment();
			if(af != null)
			{
				af.onActionModeChanged(false);
			}
		}
		catch (Exception e)
		{
			AppLog.logWithThrowable(Level.WARNING, "Can't tell that auto backup status changed.", e);
		}
	}

}
