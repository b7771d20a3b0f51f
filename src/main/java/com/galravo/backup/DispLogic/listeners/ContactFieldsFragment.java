/*
 * Shows one contact's fields as a list and starts a dialer, mail composer or browser when a field
 * of a known kind is tapped. onCreateView reads the contact from the arguments and finds the list
 * view. onActivityCreated, which the fragment lifecycle runs after it, requests the fields by that
 * contact's id and installs the adapter once the request succeeds. The adapter turns each field
 * into a row with a label, a display value and an action type, and serves as both the list's data
 * source and its item-click handler. The adapter is kept in a field, so a later onActivityCreated
 * reattaches it without sending another request.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.ContactField;
import com.galravo.backup.AppData.SnapShot.ContactInfo;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.request.ContactDetailRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;

public class ContactFieldsFragment extends AbstractFragment {

	ListView contactFieldsList;
	ContactInfo contactInfo = null;
	ContactFieldAdapter fieldsAdapter = null;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState );
		// When isBlocked() reports true, no request is sent and no adapter is attached.
		if(isBlocked()){
			return;
		}
		// The request is sent only while no adapter exists; if it fails or is cancelled, the
		// callbacks below leave the list without an adapter.
		if ( fieldsAdapter == null ) {
			new ContactDetailRequest( new ProtocolRequest.Callback<ContactDetailRequest>() {

				@Override
				public void onFinished(ContactDetailRequest request) {
				}

				@Override
				public void onError(ContactDetailRequest request, Exception ex) {
				}

				@Override
				public void onCancelled(ContactDetailRequest request) {
				}

				// The adapter must be registered as the item-click listener as well as the
				// adapter, because onItemClick reads rows through getItem.
				@Override
				public void onSuccess(ContactDetailRequest request) {
					ArrayList<ContactField> contactFieldList = request.getContacts();
					fieldsAdapter = new ContactFieldAdapter(getActivity(), contactFieldList );
					contactFieldsList.setAdapter( fieldsAdapter );
					contactFieldsList.setOnItemClickListener( fieldsAdapter );
				}

			}, "", contactInfo.getId() ).start2();
		} else {
			// The adapter kept from an earlier pass is reattached to the newly inflated list view,
			// so the fields are not fetched again.
			contactFieldsList.setAdapter( fieldsAdapter );
			contactFieldsList.setOnItemClickListener( fieldsAdapter );
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate( R.layout.view_contact_fragment, container, false );
		//The arguments must contain contact info.
		contactInfo = getArguments().getParcelable( "EXTRA_CONTACT_INFO" );
		// contactInfo must be set here, before onActivityCreated uses its id for the request.
		getActivity().setTitle( contactInfo.getText() );
		contactFieldsList = (ListView)v.findViewById( R.id.contact_fields_listView );
		return v;
	}


	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	
	/**
	 * Row data is built once in the constructor. Later calls only read the rows list, so each
	 * row's value and action type are fixed when the adapter is created.
	 */
	public class ContactFieldAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
		
		private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		LayoutInflater inflater;
		ArrayList<ContactRow> rows;

		public ContactFieldAdapter(Context context, ArrayList<ContactField> contactFields) {
			inflater = LayoutInflater.from(context);
			// Maps a field's pim value to the action type that onItemClick switches on. Unmapped
			// or null pim values give type 0, which opens nothing.
			Hashtable<String, Integer> typeToCode = new Hashtable<String, Integer>();
			typeToCode.put(String.valueOf(1), 4);  //Telephone
			typeToCode.put(String.valueOf(6), 2);  //Email Address
			typeToCode.put(String.valueOf(5), 1);  //Web Page
			typeToCode.put(String.valueOf(20), 8);

			//field types whose values are timestamps shown as dates
			Hashtable<String, DateFormat> typeToDateFormat = new Hashtable<String, DateFormat>();
			typeToDateFormat.put(String.valueOf(34), dateFormat);
			typeToDateFormat.put(String.valueOf(54), dateFormat);
			typeToDateFormat.put(String.valueOf(203), dateFormat);

			rows = new ArrayList<ContactRow>(contactFields.size());
			for (ContactField contactField: contactFields){
				ContactRow row = new ContactRow();
				row.label = contactField.getCaption();
				row.value = contactField.getValue();
				if(contactField.getPim() != null){
					Integer type = typeToCode.get( contactField.getPim() );
					row.actionType = type != null ? type.intValue()
							: 0;
					// For the date kinds, a value such as a 14-digit yyyyMMddHHmmss string is
					// reparsed and shown as day/month/year. If parsing fails, the exception is
					// swallowed and the raw value stays in the row.
					DateFormat dateFormatter = typeToDateFormat.get(contactField.getPim());
					if ( null != dateFormatter ){
						try {
							Date date = timestampFormat.parse(contactField.getValue());
							row.value = dateFormatter.format(date);
						}
						catch (Exception ignored){
						}
					}
				}
				rows.add(row);
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null. getView calls toString on the result directly, so
			// it relies on the list passing only valid positions, while onItemClick checks for
			// null.
			if ( position < 0 || position >= getCount()){
				return null;
			}
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled convertView is reused as it is; only its text is replaced below.
				convertView = inflater.inflate(R.layout.view_contact_list_record,null);
			}
			TextView contactDetails = (TextView)convertView.findViewById(R.id.tv_contact_details);
	        contactDetails.setText(getItem(position).toString());
	        return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int itemIndex,
				long arg3) {
			ContactRow row = (ContactRow) getItem(itemIndex);
			if (row == null){
				return;
			}
			try {
				Intent rowIntent = null;
				switch (row.actionType){
				case 4 : //Telephone
					rowIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + row.value));
					break;
				case 2 : //Email
					rowIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + row.value));
					break;
				case 1 : //Web Site
					String link = !row.value.startsWith("http://") && !row.value.startsWith("https://") ?
									"http://" + row.value : row.value;
					rowIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					break;
				case 8:
					break;
				default : //By default- just doing nothing
					break;
				}
				if (null != rowIntent){
					// NEW_TASK is added to every launched intent; startActivity failures, such as
					// no app handling the intent, fall to the catch below and are only logged.
					rowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(rowIntent);
				}
			}
			catch (Exception e2){
				AppLog.logWithThrowable(Level.WARNING,"failed to open item link",e2);
			}
		}
		
		private class ContactRow {
			String label = "";
			String value = "";
			int actionType = 0;
			@Override
			public String toString(){
				StringBuilder sb = new StringBuilder();
				if( !TextUtils.isEmpty( label ) ){
					sb.append( label ).append(": ");
				}
				sb.append( value );
				return sb.toString();
			}
		}
	}
}
