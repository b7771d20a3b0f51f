/*
 * Lists the backup content types of the current sync profile, one text row each. Items are read
 * from AppSettings.currentProfile in the constructor and again in refreshIfChanged, and the
 * adapter keeps a clone of that profile in the public profile field. Each row's text view carries
 * its ProfileItem as a tag and gets a ProfileItemClickListener bound to this adapter.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.devices.AppSettings;

import java.util.Vector;

class ContactSyncAdapter extends BaseAdapter {

	class ViewHolder {
		TextView contentText;
	}

	interface ItemListener {
		void onItemSelected(ProfileItem key);
	}

	private Context context;
	private final LayoutInflater inflater;
	public SyncProfile profile = null;
    private Vector<ProfileItem> items;
    ItemListener listener = null;

	public ContactSyncAdapter(Context context, ItemListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// With no current profile, items and profile both stay null, so getCount returns 0 and the
		// list is empty.
		if (AppSettings.currentProfile != null) {
            profile = AppSettings.currentProfile.clone();
			items = profile.getVisibleItems(DBconstans.BackupActionType.Backup,
                    true);
		}
        this.listener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// The caller must pass a position below getCount, and items must be non-null.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are one more than the position, so position 0 has id 1.
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused: a new row is inflated, and its TextView is cached in a ViewHolder tag,
		// only when convertView is null.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.b_content_b_s_record, null);
			holder = new ViewHolder();
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_record_content_text);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

        ProfileItem item = items.get(position);
        holder.contentText
				.setText(String.format(context.getText(
                                R.string.str_backup_formatted_type).toString(),
                        context.getString(item.getContentType().strRId)));
        // The ProfileItem travels with the text view as its tag. A new click listener is set each
        // time the row is bound.
        holder.contentText.setTag(item);
		holder.contentText.setOnClickListener(new ProfileItemClickListener(this));

		return convertView;
	}

    public boolean refreshIfChanged() {
		if (AppSettings.currentProfile != null) {
            Vector<ProfileItem> itemList = AppSettings.currentProfile.getVisibleItems(DBconstans.BackupActionType.Backup, true);
            // A change is detected only by list size. Example: 3 items before and 3 after returns
            // false and keeps the old items; 3 before and 4 after replaces items and profile and
            // returns true.
            if (items == null || items.size() != itemList.size()) {
                profile = AppSettings.currentProfile.clone();
                items = itemList;
                return true;
            }
		}
        return false;
	}
}
