/*
 * Builds a restore-by-selection screen that lists the current sync profile's visible restore
 * items, each with a toggle. onCreateView binds the buttons and reuses or creates the
 * SelectionAdapter, whose toggles report to a PermissionToggleListener. It then starts a
 * ContactsStatRequest after aborting any earlier one, and onDestroyView aborts it again.
 * startRestore copies the profile's restore mask into settings and hands it to the activity. Only
 * dialog 50111, the account picker, is built here.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.ContactAccount;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.MainActionBarActivity;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.Protocol.request.ContactsStatRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionManager;
import com.galravo.backup.permissions.PermissionProvider;
import com.galravo.backup.utils.BackupUtils;

import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Lets the user pick which content types to restore.
 */
public class RestoreContentFragment extends AbstractFragment {

	/**
	 * Only this id builds the account picker in buildDialogHolder; any other id is passed to the
	 * superclass.
	 */
	final private int accountsDialogId = 50111;
	/**
	 * Null from construction; passed as-is to AccountListAdapter when dialog 50111 is built.
	 */
	ArrayList<ContactAccount> accounts;
	boolean loading = false;

	ProgressBar progressBar;
	TextView loadedCountView;
	TextView showContactsButton;
	Button restoreButton;
	ListView listView;
	SelectionAdapter adapter;
	/**
	 * The running contacts-stat request; onCreateView aborts any old one before starting a new
	 * one, and onDestroyView aborts and clears it.
	 */
	ContactsStatRequest loadTask;

	/**
	 * Called from ToggleCheckListener: a true result from onItemChecked vetoes the check and
	 * forces the toggle off, and onCountChanged gets the selected count after each change.
	 */
	protected interface SelectionListener { 
		void onCountChanged(int count);
		boolean onItemChecked(CompoundButton button, int contentType, boolean isChecked);	
	}
	
	public RestoreContentFragment() {
		accounts = null;
	}

    @Override
    public VayoDialogFragment buildDialogHolder(int dialogId) {
        // Stays null for every id except 50111, which sends the request to the superclass below.
        CustomDialog.Builder builder = null;
        if (dialogId == accountsDialogId) {
            View view = View.inflate(getActivity(), R.layout.dlg_accounts_list, null);
            ListView listView = (ListView)view.findViewById(R.id.lstview_dlg_accounts);
            // ContactPickListener receives the picked account; the same adapter is also set as the
            // list's click handler.
            AccountListAdapter ad = new AccountListAdapter(getActivity(), accounts, new ContactPickListener(this));
            listView.setAdapter(ad);
            listView.setOnItemClickListener(ad);
            builder = new CustomDialog.Builder(dialogId);
            builder.setTitleResId(R.string.title_dialog_choose_restore_account);
            builder.setNegativeResId(R.string.Cancel);
            builder.setButtonClickListener(new ContactsDialogClickListener(this));
            builder.setCancelListener(new ContactsCancelListener(this));
            builder.setView(view);
        }
        VayoDialogFragment dialogFragment;
        if (builder == null) {
            dialogFragment = super.buildDialogHolder(dialogId);
        } else {
            dialogFragment = new VayoDialogFragment();
            dialogFragment.setBuilder(builder);
        }
        return dialogFragment;
    }

    private ContactsStatRequest createLoadTask() {
		return new ContactsStatRequest(new ContactsLoadCallback(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.restore_content_by_selection_fragment, container, false);
		
		getActivity().setTitle(R.string.restore_c_by_selection_title);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar_loadingContacts);
		loadedCountView = (TextView) view.findViewById(R.id.tv_loaded_contacts_count);
		showContactsButton = (Button) view.findViewById(R.id.clktv_show_contacts);
        restoreButton = (Button) view.findViewById(R.id.btn_restore_content);
        listView = (ListView) view.findViewById(R.id.listView_restore_c_by_selection);

		// setting text of loaded contacts
		loadedCountView.setText(String.format(getText(R.string.loaded_contacts_count).toString(), ""));

		// When isBlocked() is true, the view is returned with no listeners, no adapter and no load
		// request.
		if(isBlocked()) return view;

		showContactsButton.setOnClickListener(new ActionButtonListener(this));

		// duplicateSelectionList runs only when AppSettings.duplicateStates is set, and it runs
		// for the Backup action type, not Restore.
		if (AppSettings.duplicateStates)
			AppSettings.currentProfile
					.duplicateSelectionList(DBconstans.BackupActionType.Backup);
		
		restoreButton.setOnClickListener(new RestoreContactsClickListener(this));

		// Stays null when the permission model is off, and PermissionToggleListener then receives
		// null.
		PermissionManager mgr = null;
		if (AppSettings.platformConfig.isPermissionModelEnabled())
			mgr = PermissionProvider.getInstance(getActivity()).createPermissionManager();

        // The adapter outlives view recreation, so its listener is attached once. Its constructor,
        // which zeroes the restore flags, runs only on first creation, so earlier toggles survive.
        if(adapter==null) {
            adapter = new SelectionAdapter(getActivity());
            adapter.setSelectionListener(new PermissionToggleListener(this, mgr));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        BackupUtils.measureListViewHeight(listView);

		loading  = false;
		// Keeps one load at a time: any request from an earlier view is aborted before its
		// replacement starts.
		if(loadTask!=null) {
			loadTask.abort();
			loadTask = null;
		}
		loadTask = createLoadTask();
		loadTask.start();
		return view;
	}

    @Override
    public void onDestroyView() {
        // Failures from abort are dropped, and finally still clears the field so the next
        // onCreateView starts fresh.
        if(loadTask!=null) {
            try {
                loadTask.abort();
            } catch (Exception ignored) {
            } finally {
                loadTask = null;
            }
        }
		loading = false;
        super.onDestroyView();
    }

    @Override
	public void onResume() {
		super.onResume();
        // Any exception while refreshing, including a null adapter left by a blocked onCreateView,
        // is logged at INFO and the list stays as it was.
        try {
            // Re-measured only when refreshItems swapped in a list of a different size.
            if (adapter.refreshItems()) {
                BackupUtils.measureListViewHeight(listView);
            }
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.INFO, "failed to refresh data.", e);
        }
	}

	// starts restoring the selected content, or shows dialog 9 when the activity is not connected
	void startRestore(String label) {
		// getActivity() must implement LoginServiceCommunicate, and on the connected path must
		// also be a MainActionBarActivity, or the casts throw ClassCastException.
		if (!((LoginServiceCommunicate) getActivity()).isConnected()) {
			showDialogId(9);
		} else {
			// The restore selection as a bit mask; zero means nothing is chosen, and the method
			// returns with no message and nothing saved.
			int rawSyncValidItems = AppSettings.currentProfile.getRawSyncValidItems(DBconstans.BackupActionType.Restore);
			if (rawSyncValidItems == 0) {
				return;
			}
			// The same mask goes to the default props and to the profile's restore flags, and is
			// saved before applyResult receives it with the label.
			AppSettings.defaultProps.selectedItemsBitMaskRestore = rawSyncValidItems;
			AppSettings.currentProfile.setSelectionFlags(DBconstans.BackupActionType.Restore, rawSyncValidItems);
			AppSettings.saveProperties();
			((MainActionBarActivity) getActivity()).applyResult(rawSyncValidItems, label);
		}
	}

	/**
	 * Rows for the profile's visible restore items, each a label and a toggle; the selection lives
	 * on each ProfileItem, and ToggleCheckListener writes changes back to it.
	 */
	public class SelectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater = null;
        public SyncProfile profile = null;
        private Context context = null;
        /**
         * Replaced only by refreshItems, and only when the new list's size differs.
         */
        private Vector<ProfileItem> items;
        SelectionListener selectionListener;

        // starts with nothing selected for restore
        public SelectionAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.profile = AppSettings.currentProfile;
            profile.setSelectionFlags(DBconstans.BackupActionType.Restore, 0);
            items = profile.getVisibleItems(DBconstans.BackupActionType.Restore, true);
		}

        /**
         * Compares sizes only: 5 items before and 6 now swaps the list and returns true, while 5
         * and 5 keeps the old list and returns false even if the entries differ.
         */
        public boolean refreshItems() {
            Vector<ProfileItem> list = profile.getVisibleItems(DBconstans.BackupActionType.Restore, true);
            int size = list.size();
            int size1 = items.size();
            if (size != size1) {
                items = list;
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            return items==null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are 1-based: position 0 gets id 1.
            return position + 1;
        }

        public class ItemHolder {
            TextView label;
            ToggleButton toggle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.r_content_b_s_record, null);
                holder = new ItemHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_record_toggle_content_text);
                holder.toggle = (ToggleButton) convertView.findViewById(R.id.tb_record_toggle_content);
				convertView.setTag(holder);
			} else {
                holder = (ItemHolder) convertView.getTag();
            }

            ProfileItem item = items.get(position);
            holder.label.setText(context.getText(item.getContentType().strRId));
            holder.toggle.setContentDescription(holder.label.getText());
            holder.toggle.setEnabled(item.isUserInteraction());
            // Detached before setChecked so that binding a recycled row does not fire the previous
            // listener and change another row's item.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(item.isSelected());
            holder.toggle.setOnCheckedChangeListener(new ToggleCheckListener(this, item, holder));
            convertView.setOnClickListener(new RowClickListener(this, holder));
            holder.toggle.setOnKeyListener(new KeyClickListener(this, holder));
            return convertView;
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			toggle((ItemHolder) view.getTag());
		}

		/**
		 * Disabled toggles are left alone; for enabled ones, setChecked fires ToggleCheckListener,
		 * which stores the change on the item.
		 */
		void toggle(ItemHolder holder) {
			if (holder.toggle.isEnabled())
				holder.toggle.setChecked(!holder.toggle.isChecked());
		}

		public void setSelectionListener(SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
		}

        public int countSelected() {
            int count = 0;
            for (ProfileItem item : items) {
                if (item.isSelected())
                    count++;
            }
            return count;
        }
    }
}
