/*
 * Shows one of two screens in a single container: the auto backup settings, or a list of content
 * types to pick for backup. The choice depends on backupMode and the stored auto backup flag. Each
 * fillViews call first reconciles backupMode with AppSettings, then clears the container and
 * inflates and binds the right layout from scratch. Only the list adapter is kept across rebuilds,
 * and onResume refreshes it. The activity callback is held from onAttach to onDetach and decides
 * which warnings are shown. canPop and onActionModeChanged change backupMode and then rebuild
 * through fillViews.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.SyncBarController;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;
import com.galravo.backup.permissions.PermissionProvider;
import com.galravo.backup.utils.BackupUtils;

import java.util.logging.Level;

public class BackupContentBySelectionFragment extends AbstractFragment {
    /**
     * Created on the first selection-mode fill and reused on later fills; the list view itself is
     * new each time and gets this adapter again.
     */
    ContactSyncAdapter adapter;
    /**
     * Reloaded from AppSettings at the start of every fillViews, so the initial true only holds
     * until the first fill.
     */
    boolean autoBackupEnabled = true;
    /**
     * Set in onCreateView; fillViews needs it and enableAutoBackupButton to be non-null before it
     * runs.
     */
    FrameLayout container = null;
    Button enableAutoBackupButton = null;
    ListView listView;
    // -1: not resolved yet, 0: auto backup settings, 1: selection with auto backup on, 2: selection with auto backup off
    int backupMode = -1;
    /**
     * Set only when the host activity implements LoginServiceCommunicate and cleared on detach, so
     * each use checks for null and hides the warning when it is null.
     */
    LoginServiceCommunicate callback = null;

    final void fillViews() {
        resolveBackupMode();
        // Every call inflates a fresh layout, so without this clear, repeated fills would stack
        // the layouts on top of each other.
        container.removeAllViews();
        autoBackupEnabled = AppSettings.defaultProps.isAutoBackupEnabled;
        getActivity().setTitle(getTitleResId());
        // The enable button shows only while auto backup is off, and the next check hides it even
        // then when the account type does not support auto backup.
        enableAutoBackupButton.setVisibility(autoBackupEnabled ? View.GONE : View.VISIBLE);
        if (!AppSettings.getPlatformChecks().getProfile().getAccountType().supportsAutoBackup()){
            enableAutoBackupButton.setVisibility(View.GONE);
        }
        // Null when the permission model is disabled; in that case the SMS reset below is skipped
        // and the listeners receive null.
        PermissionManager permissionManager = !AppSettings.platformConfig.isPermissionModelEnabled() ? null : PermissionProvider.getInstance(getActivity()).createPermissionManager();
        // Mode 0 gets the settings layout; modes 1 and 2 share the selection layout and differ
        // only by autoBackupEnabled.
        if (backupMode == 0) {
            // SMS backup can't stay enabled without the SMS permissions
            if (permissionManager != null
                    && !permissionManager.isGroupGranted(PermissionEntry.SMS_GROUP)
                    && AppSettings.defaultProps.isAutoBackupUseSms()) {
                AppSettings.defaultProps.setAutoBackupUseSms( false );
                // Saved at once so the forced-off SMS choice outlives this screen.
                AppSettings.saveProperties( );
            }
            container.addView(View.inflate(getActivity(), R.layout.b_content_b_s_frame_ab_settings, null));
            TextView textViewAdditionalCharges = (TextView) container.findViewById(R.id.tv_cellular_usage_warning);
            TextView textView = (TextView) container.findViewById(R.id.tv_roaming_warning);
            if (textView != null){
                textView.setVisibility( callback!=null &&  callback.isVerified() ? View.VISIBLE: View.GONE );
            }
            if (textViewAdditionalCharges!=null){
                textViewAdditionalCharges.setVisibility( callback!=null &&  callback.isVerified() ? View.VISIBLE: View.GONE );
            }
            textView = (TextView) container.findViewById(R.id.tv_transcoding_warning);
            if (textView != null){
                textView.setVisibility( callback!=null && callback.isCancelled() ? View.VISIBLE: View.GONE );
            }
            bindToggleRow( container.findViewById(R.id.rl_auto_backup_setting_enable_video), (ToggleButton) container.findViewById(R.id.toggle_enable_video), AppSettings.defaultProps.isAutoBackupUseVideo, new CheckedChangeListener2( this ) );
            // The SMS row is hidden unless the manual profile has a visible SMS backup item, but
            // it is still bound below.
            container.findViewById(R.id.rl_auto_backup_setting_enable_sms).setVisibility( hasSmsBackupItem() ? View.VISIBLE: View.GONE );
            // Reads the SMS flag after the reset above, so without SMS permission the toggle shows
            // unchecked.
            bindToggleRow( container.findViewById(R.id.rl_auto_backup_setting_enable_sms), (ToggleButton) container.findViewById(R.id.toggle_enable_sms),   AppSettings.defaultProps.isAutoBackupUseSms(), new PermissionCheckedListener( this, permissionManager ));
            bindToggleRow( container.findViewById(R.id.rl_auto_backup_setting_enable_audio), (ToggleButton) container.findViewById(R.id.toggle_enable_audio), AppSettings.defaultProps.isAutoBackupUseAudio, new SettingToggleListener( this ));
            bindToggleRow( container.findViewById(R.id.rl_toggle_enable_backup_over_mobile_data), (ToggleButton) container.findViewById(R.id.toggle_enable_backup_over_mobile_data), AppSettings.defaultProps.isAutoBackupOverCellular(),new BackupToggleListener( this ));
            container.findViewById(R.id.ll_auto_backup_choose_media).setVisibility(View.VISIBLE);
            container.findViewById(R.id.clktv_auto_backup_choose_media).setOnClickListener(new PageClickListener( this ));
        }
        else {
            container.addView(View.inflate(getActivity(), R.layout.backup_content_by_selection_fragment, null));
            TextView textView = (TextView) container.findViewById(R.id.tv_additional_charges);
            if (textView!=null){
                textView.setVisibility(callback != null && callback.isVerified() ? View.VISIBLE : View.GONE);
            }
            textView = (TextView) container.findViewById(R.id.tv_transcoding_warning);
            if (textView!=null){
                textView.setVisibility(callback != null && callback.isCancelled() ? View.VISIBLE : View.GONE);
            }
            container.findViewById(R.id.tv_backup_c_by_selection_ab_description).setVisibility(autoBackupEnabled?View.VISIBLE:View.GONE);
            FrameLayout mainFrameContainter = (FrameLayout) container.findViewById(R.id.backup_c_by_selection_frame_containter);
            // Cleared before inflating so only one of the auto or normal inner layouts is ever
            // present.
            mainFrameContainter.removeAllViews();
            mainFrameContainter.addView(View.inflate(getActivity(), autoBackupEnabled ? R.layout.b_content_b_s_frame_auto : R.layout.b_content_b_s_frame_normal, null));
            listView = (ListView) mainFrameContainter.findViewById(R.id.listView_backup_c_by_selection);
            if (this.adapter == null) {
                this.adapter = new ContactSyncAdapter(getActivity( ), new ContentTypeSelectListener( this, permissionManager ));
            }
            listView.setAdapter(this.adapter);
            // Row clicks are cleared; choices go through the ContentTypeSelectListener given to
            // the adapter.
            listView.setOnItemClickListener(null);
            // Re-measured after the adapter is attached, and again in onResume when the data
            // changes.
            BackupUtils.measureListViewHeight(listView);
            container.findViewById(R.id.clktv_choose_files_for_backup).setOnClickListener(new ChooseFilesClickListener(this));
            final ToggleButton toggleButton = (ToggleButton) container.findViewById(R.id.toggle_enable_backup_over_mobile_data);
            if (toggleButton != null) {
                // The old checked listener is removed first, so in auto mode the toggle ends up
                // with no checked listener, only the row click.
                toggleButton.setOnCheckedChangeListener(null);
                container.findViewById(R.id.rl_toggle_enable_backup_over_mobile_data).setOnClickListener(new ToggleClickListener(this, toggleButton));
            }
            if (!autoBackupEnabled && toggleButton != null) {
                // Set before the listener is attached so that loading the stored value does not
                // fire CacheToggleListener.
                toggleButton.setChecked(AppSettings.defaultProps.isManualBackupOverCellular());
                toggleButton.setOnCheckedChangeListener(new CacheToggleListener( this ));
            }
        }

    }

    /**
     * Mode 0 gives the settings title, mode 1 the auto-on title, and mode 2 or any other value the
     * auto-off title.
     */
    private int getTitleResId() {

        switch ( backupMode ){
            case(0):{
                return R.string.auto_backup_settings;
            }
            case(1):{
                return R.string.backup_by_selection_title_auto_on;
            }

            default:{
                return R.string.backup_by_selection_title_auto_off;
            }
        }

    }

    /**
     * Returns true at the first visible SMS backup item; any exception from the profile lookup is
     * treated as having no SMS item.
     */
    private boolean hasSmsBackupItem() {
            try{
                for (ProfileItem profileItem : AppSettings.manualProfile.getVisibleItems( DBconstans.BackupActionType.Backup, true )){
                    if (profileItem.getContentType() == DBconstans.ContentType.SMS)
                        return true;
                }
            }
            catch (Exception ignored){}
        return false;
    }

    /**
     * Clears a mode that no longer fits the stored flag, then fills it in. For example, mode 1
     * with auto backup now off becomes -1 and then 2; mode 2 with auto backup now on becomes 0;
     * mode 1 with auto backup on is kept.
     */
    private void resolveBackupMode() {
        if ( ( !AppSettings.defaultProps.isAutoBackupEnabled ) && ( ( backupMode == 0 ) || ( backupMode == 1 )) ){
            backupMode = -1;
        }
        if ( ( AppSettings.defaultProps.isAutoBackupEnabled && backupMode == 2 )  ){
            backupMode = -1;
        }
        if ( backupMode == -1 ){
            backupMode = (AppSettings.defaultProps.isAutoBackupEnabled) ? 0 : 2;
        }

    }

    @Override
    public SyncBarController.SyncBarMode getActionBarMode() {
        return SyncBarController.SyncBarMode.ManualBackup;
    }

    /**
     * From mode 1 the back press is consumed and the screen returns to mode 0; in every other mode
     * the decision is left to the base class.
     */
    @Override
    public boolean canPop() {

        if ( backupMode == 1 ) {
            backupMode = 0;
            fillViews( );
            return true;
        }

        return super.canPop();

    }

    @Override
    public void onAttach( Context context) {
        super.onAttach( context );
        if (getActivity() instanceof LoginServiceCommunicate){
            callback = (LoginServiceCommunicate) getActivity();
        }
    }

    @Override
    public View onCreateView( LayoutInflater layoutInflater,  ViewGroup viewGroup,  Bundle bundle) {
        View view;
        view = layoutInflater.inflate(R.layout.backup_content_by_selection_fragment_holder, viewGroup, false);
        container = (FrameLayout) view.findViewById(R.id.backup_by_selection_fragment_container);
        enableAutoBackupButton = (Button) view.findViewById(R.id.button_bbs_enable_auto_backup);
        // When blocked, the view is returned with an empty container and no click listener on the
        // enable button.
        if ( isBlocked() ) return view;
        enableAutoBackupButton.setOnClickListener(new SettingsClickListener( this ));
        fillViews( );
        return view;
    }

    @Override
    public void onDetach( ) {
        super.onDetach();
        // Cleared so that fills after detaching hide the callback-driven warnings.
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume( );
        // The adapter is null if the selection list was never shown. A refresh that reports a
        // change re-measures the list, and any failure is only logged.
        if ( adapter != null ){
                try {
                    if( adapter.refreshIfChanged() ) BackupUtils.measureListViewHeight(listView);
                } catch (Exception e) {
                    AppLog.logWithThrowable(Level.INFO, "failed to refresh data.", e);
                }
        }
    }

    @Override
    public void onActionModeChanged( boolean isActionMode) {
        super.onActionModeChanged( isActionMode);
        // Forces a fresh resolution, so mode 1 becomes 0 while auto backup is on and 2 while it is
        // off. Fill errors are logged, not thrown.
        backupMode = -1;
        try {
            fillViews();
        } catch (Exception e) {
            AppLog.logMessage(Level.WARNING, "Can't fill views of BackupContentBySelectionFragment" );
        }
    }

    /**
     * Does nothing if either view is missing. The listener is removed before setChecked so loading
     * the stored value does not fire it, and a tap on the row goes through ToggleClickListener.
     */
    private void bindToggleRow(View rowView, ToggleButton toggleButton, boolean checked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (toggleButton!=null && rowView!=null){
            rowView.setFocusable( true );
            rowView.setOnClickListener( new ToggleClickListener( this, toggleButton ) );
            toggleButton.setOnCheckedChangeListener( null );
            toggleButton.setChecked( checked );
            toggleButton.setOnCheckedChangeListener( onCheckedChangeListener );
        }
    }
}
