/*
 * Supplies ContactAccount rows to an AdapterView and reports which row was tapped. getView
 * inflates one row layout per account and shows its text. The same object is the item-click
 * listener, so onItemClick reads from the same accounts list that backs the rows. It then forwards
 * the picked entry to the OnAccountPickedListener given at construction.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.ContactAccount;

import java.util.ArrayList;

class AccountListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	ArrayList<ContactAccount> accounts;
	LayoutInflater inflater;

	OnAccountPickedListener pickListener = null;

	public AccountListAdapter(Context context, ArrayList<ContactAccount> _accounts, OnAccountPickedListener listener) {
		accounts = _accounts;
		inflater = LayoutInflater.from(context);
		pickListener = listener;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row from the list is reused; only a null convertView inflates a new one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dlg_restore_acount_record, null);
		}

		final TextView txtView = (TextView) convertView.findViewById(R.id.tv_dlg_account_record_name);
		final ContactAccount item = (ContactAccount) getItem(position);
		txtView.setText(item.getText());

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactAccount item = null;
		// An out-of-range position is caught and becomes a null item. That null is still passed
		// on, so the listener must accept null.
		try {
			item = accounts.get(position);
		} catch (Exception e) {
			item = null;
		}
		// Without a listener, the tap is read but not reported.
		if (pickListener != null) {
			pickListener.onAccountPicked(item);
		}
	}

	protected interface OnAccountPickedListener {
		public void onAccountPicked(ContactAccount item);
	}
}
