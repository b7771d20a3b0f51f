/*
 * Shows the app's settings as a list. onCreateView first sets the enabled and checked flags on the
 * shared SettingItem enum constants, then builds a SettingsAdapter that keeps only the enabled
 * items. Row taps go to onItemClick, which opens the matching fragment, starts a stat request or
 * launches a browser intent. Toggle rows report through ToggleCheckListener2 to the
 * AutoBackupSwitchListener installed on the adapter. Dialog 40111 is built here with the
 * auto-backup click and cancel listeners.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.BaseAbstractActionBarActivity;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.request.SnapshotStatRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.Language;

import java.util.Vector;
import java.util.logging.Level;

/**
 * The class represents the Settings fragment
 */
public class SettingsFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreateView; onItemClick does nothing while it is still null.
     */
    SettingsAdapter settingsAdapter;

    /**
     * Backs the settings ListView with the enabled SettingItem values, binding each row's title
     * and icon or toggle through a recycled ViewHolder.
     */
    public static class SettingsAdapter extends BaseAdapter {

        /**
         * Lists every possible settings row in display order. Each constant holds its title and
         * icon resources, whether the row shows a toggle instead of an icon, and mutable checked
         * and enabled flags. Enum constants are single shared instances, so these flags outlive
         * any one fragment or adapter.
         */
        public enum SettingItem {
            MY_ACCOUNT(R.string.Settings_MyAccount,
                    R.drawable.ico_my_account_settings, false, true),
            AUTO_BACKUP(R.string.Settings_Auto_Backup,
                    R.drawable.toggle_selector, true, true),
            /**
             * This flag is computed once, when the enum is first initialised; onCreateView does
             * not reset it.
             */
            SET_BACKUP_FOLDERS(R.string.Settings_add_folders,
                    R.drawable.ico_backup_folders_settings, false,
                    AppSettings.PlatformChecks.isAllowed()),
            SET_LANGUAGE(R.string.Language,
                    R.drawable.ico_network_settigns, false, true),
            CONTACT_PHOTO(R.string.str_include_contacts_photos,
                    R.drawable.toggle_selector, true, true),
            NETWORK_SETTINGS(R.string.NetworkInterfaceSettingsTitle,
                    R.drawable.ico_network_settigns, false, true),
            HELP(R.string.Help, R.drawable.ico_help_settings, false, true),
            TERMS_OF_USE(R.string.Terms_of_Use, R.drawable.ico_help_settings,
                    false, true),
            PRIVACY_POLICY(R.string.privacy_policy, R.drawable.ico_about_settings,
                           false, true),
            ABOUT(R.string.About, R.drawable.ico_about_settings, false, true),
            /**
             * Built disabled, so it is left out of any adapter built before setEnabled(true) is
             * called on it.
             */
            SHARE_APP(R.string.Settings_ShareApp, R.drawable.ico_settings,
                    false, false);

            public final int stringResourceId;
            public final int iconResourceId;
            private final boolean useToggle;
            /**
             * Read by getView for toggle rows to set the ToggleButton state when the row is bound.
             */
            public boolean isChecked;
            /**
             * Checked only by the SettingsAdapter constructor, so a change affects adapters built
             * afterwards.
             */
            public boolean isEnabled;

            SettingItem(int stringResourceId, int iconResourceId,
                        boolean useToggle, boolean isEnabled) {
                this.stringResourceId = stringResourceId;
                this.iconResourceId = iconResourceId;
                this.useToggle = useToggle;
                this.isEnabled = isEnabled;
            }

            public boolean isChecked() {
                return isChecked;
            }

            public void setChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            public void setEnabled(boolean isEnabled) {
                this.isEnabled = isEnabled;
            }

            public boolean usesToggle() {
                return useToggle;
            }
        }

        /**
         * Receives a toggle row's change together with its item; ToggleCheckListener2 makes the
         * call.
         */
        protected interface ToggleListener {
            void onToggle(SettingItem item, CompoundButton compoundButton,
                          boolean isChecked);
        }

        /**
         * Caches a row's child views on the row's tag, so recycled rows skip findViewById.
         */
        static class ViewHolder {

            protected TextView titleView;
            protected ImageView imageView;
            protected ImageView iconView;
            protected ToggleButton toggleView;

        }

        private final LayoutInflater inflater;
        /**
         * Stays null until setToggleListener is called; ToggleCheckListener2 skips the call while
         * it is null.
         */
        ToggleListener toggleListener;
        /**
         * Holds only the enabled items, in enum declaration order. It is filled once in the
         * constructor, so later setEnabled calls do not change an existing adapter.
         */
        public Vector<SettingItem> items = new Vector<>();

        /**
         * Snapshots the isEnabled flags at construction, so callers must set them before building
         * the adapter.
         */
        public SettingsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // build the list of supported actions
            for (SettingItem sti : SettingItem.values()) {
                if (sti.isEnabled) {
                    items.add(sti);
                }
            }
        }

        public void setToggleListener(ToggleListener listener) {
            this.toggleListener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The id is the enum ordinal, so it does not shift when disabled items change positions.
         * For example, with SET_BACKUP_FOLDERS disabled, SET_LANGUAGE sits at position 2 but keeps
         * id 3.
         */
        @Override
        public long getItemId(int position) {
            SettingItem item = (SettingItem) getItem(position);
            return item != null ? item.ordinal() : -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // On a new row the layout is inflated and its children looked up once; later calls
            // reuse the holder stored as the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_list_record, null);
                // initialize
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.TextView01);
                holder.imageView = (ImageView) convertView.findViewById(R.id.ImageView01);
                holder.toggleView = (ToggleButton) convertView.findViewById(R.id.ToggleView01);
                holder.iconView = (ImageView) convertView.findViewById(R.id.ImageView02);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SettingItem item = items.get(position);

            holder.imageView.setVisibility(item.usesToggle() ? View.GONE
                    : View.VISIBLE);
            holder.toggleView.setVisibility(item.usesToggle() ? View.VISIBLE
                    : View.GONE);
            // The old listener is cleared before setChecked, so binding a recycled row does not
            // fire the listener of the item it showed before.
            holder.toggleView.setOnCheckedChangeListener(null);

            // title
            BaseAbstractActionBarActivity.setTextRes(holder.titleView, item.stringResourceId);

            // Only toggle rows get a checked state, a content description copied from the title,
            // and a listener bound to this row's item.
            if (item.usesToggle()) {
                holder.toggleView.setChecked(item.isChecked());
                holder.toggleView.setContentDescription(holder.titleView.getText());
                holder.toggleView
                        .setOnCheckedChangeListener(new ToggleCheckListener2(
                                this, item));
            }

            // Toggle rows use INVISIBLE rather than GONE here, so the icon view still takes up its
            // space in the row.
            holder.iconView.setVisibility(item.usesToggle() ? View.INVISIBLE
                    : View.VISIBLE);
            // The icon resource is set on every row, including toggle rows, where the view is
            // hidden.
            holder.imageView.setImageResource(item.iconResourceId);

            return convertView;
        }
    }

    /**
     * Builds a SnapshotStatRequest whose result goes to a SyncCallback bound to this fragment,
     * keeps it in backupTask, and starts it.
     */
    private void startAccountLogin() {
        backupTask = new SnapshotStatRequest(new SyncCallback(this));
        backupTask.start2();
    }

    /**
     * Stays null until My Account is tapped on an ISP carrier; each such tap replaces the
     * reference with a new request.
     */
    SnapshotStatRequest backupTask = null;

    /**
     * Builds the About text. ISP carriers get only the formatted version line; other builds put a
     * line naming the app in quotes before it. Every line, the last included, ends with a newline.
     */
    private String buildAboutText() {
        StringBuilder sb = new StringBuilder();
        if (AppSettings.PlatformChecks.isIspCarrier()) {
            sb.append(String.format(getString(R.string.About_version), AppSettings.appVersion));
            sb.append("\n");
        } else {
            sb.append(getResources().getText(R.string.About) + " \""
                    + getResources().getText(R.string.My_Phone_Backup) + "\"");
            sb.append("\n");
            sb.append(String.format(getString(R.string.About_version), AppSettings.appVersion));
            sb.append("\n");
        }
        return sb.toString();
    }


    @Override
    public VayoDialogFragment buildDialogHolder(int dialogId) {
        if (dialogId == 40111) {
            VayoDialogFragment df = new VayoDialogFragment();
            CustomDialog.Builder b = new CustomDialog.Builder(40111);
            b.setTitleResId(R.string.dilaog_disable_auto_backup_title);
            b.setMessageResId(R.string.dilaog_disable_auto_backup_content);
            b.setPositiveResId(R.string.Accept)
                    .setNegativeResId(R.string.Decline)
                    .setButtonClickListener(new AutoBackupClickListener(this))
                    .setCancelListener(new AutoBackupCancelListener(this));
            df.setBuilder(b);
            return df;
        }
        return super.buildDialogHolder(dialogId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here because the fragment's container attaches it.
        View v = inflater.inflate(R.layout.settings_fragment, container, false);
        getActivity().setTitle(R.string.Settings);
        // check if FastBackup feature is supported
        SettingsAdapter.SettingItem.CONTACT_PHOTO.setEnabled(AppSettings.fastBackupEnabled);
        // check if we have more than one language
        SettingsAdapter.SettingItem.SET_LANGUAGE.setEnabled(
                Language.getEnabledLanguages().size() > 1);
        // set current state for relevant items
        SettingsAdapter.SettingItem.CONTACT_PHOTO.setChecked(AppSettings.defaultProps.isManBackupUseContactPhoto);
        SettingsAdapter.SettingItem.AUTO_BACKUP.setChecked(AppSettings.defaultProps.isAutoBackupEnabled);
        // AUTO_BACKUP stays in the list only when the profile's account type supports auto backup;
        // its checked state is set either way.
        SettingsAdapter.SettingItem.AUTO_BACKUP.setEnabled(
                AppSettings.getPlatformChecks().getProfile().getAccountType().supportsAutoBackup());
        //build the list
        ListView settingsListView = (ListView) v.findViewById(R.id.settingsListView);
        // The adapter must be built after the setEnabled calls above, because its constructor is
        // the only place it filters on isEnabled.
        settingsListView.setAdapter(settingsAdapter = new SettingsAdapter(getActivity()));
        settingsListView.setOnItemClickListener(this);
        // The listener is set after setAdapter, but ToggleCheckListener2 reads the field at each
        // change, so rows bound earlier still reach it.
        settingsAdapter.setToggleListener(new AutoBackupSwitchListener(this));
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item comes from the adapter's filtered list, so a position maps to the right row
        // when some items are hidden. AUTO_BACKUP and CONTACT_PHOTO fall to default, since their
        // changes arrive through the toggle listener.
        if (settingsAdapter != null) {
            SettingsAdapter.SettingItem item = (SettingsAdapter.SettingItem) settingsAdapter.getItem(position);
            if (item != null) {
                switch (item) {
                    case MY_ACCOUNT:
                        // ISP carriers start a stat request instead of opening MyAccountFragment.
                        if (AppSettings.PlatformChecks.isIspCarrier()) {
                            startAccountLogin();
                        } else {
                            MyAccountFragment nextFragment = new MyAccountFragment();
                            showFragment(nextFragment, true);
                        }
                        break;
                    case SET_BACKUP_FOLDERS:
                        FolderPickerFragment folderPickerFragment = new FolderPickerFragment();
                        showFragment(folderPickerFragment, true);
                        break;
                    case SHARE_APP:
                        // This row only shows a toast with the enum constant's name.
                        Toast.makeText(getActivity(), item.name(),
                                Toast.LENGTH_LONG).show();
                        break;
                    case SET_LANGUAGE:
                        LanguageFragment sf = new LanguageFragment();
                        showFragment(sf, true);
                        break;
                    case NETWORK_SETTINGS:
                        FileBufferSettingFragment nsf = new FileBufferSettingFragment();
                        showFragment(nsf, true);
                        break;
                    case HELP:
                        HelpFragment helpFragment = new HelpFragment();
                        showFragment(helpFragment, true);
                        break;
                    case TERMS_OF_USE:
                        TermsOfUseFragment termsOfUseFragment = new TermsOfUseFragment();
                        showFragment(termsOfUseFragment, true);
                        break;
                    case PRIVACY_POLICY:
                        // startActivity throws when no app can handle the view intent; the failure
                        // is logged as a warning and nothing else happens.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://cloud.example/privacy"));
                            startActivity(intent);
                        } catch (Exception e) {
                            AppLog.logMessage(Level.WARNING,
                                    "Unable to privacy policy link." + "http://cloud.example/privacy");
                        }
                        break;
                    case ABOUT:
                        SimpleTextFragment helpFragment2 = new SimpleTextFragment();
                        Bundle args2 = new Bundle();
                        // The About text is built at tap time and passed, with the About title as
                        // subtitle, in the fragment's arguments.
                        args2.putString("IN_DATA_STRING", buildAboutText());
                        args2.putString("IN_DATA_SUBTITLE", (String) getActivity().getText(R.string.About));
                        helpFragment2.setArguments(args2);
                        showFragment(helpFragment2, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
