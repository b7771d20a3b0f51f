/*
 * Lists the contacts of cloud accounts, with the accounts passed as fragment arguments by
 * newInstance. A spinner picks the account and a list shows its contacts through an ArrayAdapter
 * that the search view filters. The menu opens confirmation dialogs for merge and for a two-step
 * delete, each built in buildDialogHolder by id. loadContacts and searchContacts start requests
 * whose listener objects hold this fragment. The selected account, its index and the loaded
 * contacts are kept in fields, so a recreated view shows the same list without loading again.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.ContactAccount;
import com.galravo.backup.AppData.SnapShot.ContactInfo;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.request.ContactsRequest;
import com.galravo.backup.Protocol.request.DeleteItemsRequest;

import java.util.ArrayList;

public class CloudContactsFragment extends AbstractFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    ListView listView;
    Spinner accountSpinner;
    TextView countView;
    ArrayList<ContactAccount> accounts = null;
    ContactAccount selectedAccount;
    /**
     * Index into accounts that is restored into the spinner when the view is recreated with
     * contacts already loaded.
     */
    int selectedIndex = 0;
    ArrayList<ContactInfo> contacts = null;
    private SearchView searchView = null;
    /**
     * Applied by onActivityCreated; while null, that call leaves the list unfiltered.
     */
    String pendingQuery = null;
    /**
     * Ids 80111 (merge), 80112 (delete step 1) and 80113 (delete step 2) get a CustomDialog titled
     * with the activity title; any other id is built by the base class.
     */
    @Override
    public VayoDialogFragment buildDialogHolder( int id) {
        CustomDialog.Builder dialogBuilder;
        switch ( id ){
            case(80111):{
                dialogBuilder = new CustomDialog.Builder( id );
                dialogBuilder.setTitle2( getActivity().getTitle() );
                dialogBuilder.setMessageResId( R.string.dialog_merge_contacts_confirmation );
                dialogBuilder.setPositiveResId( R.string.contacts_accept );
                dialogBuilder.setNegativeResId( R.string.contacts_decline );
                dialogBuilder.setButtonClickListener( new CancelConfirmListener( this ) );
                dialogBuilder.setCancelListener( new DialogCancelListener5( this ) );

                break;
            }
            case(80112):{
                dialogBuilder = new CustomDialog.Builder( id );
                dialogBuilder.setTitle2( getActivity().getTitle() );
                dialogBuilder.setMessageResId( R.string.dialog_delete_contacts_step1_confirmation );
                dialogBuilder.setPositiveResId( R.string.contacts_accept );
                dialogBuilder.setNegativeResId( R.string.contacts_decline );
                dialogBuilder.setButtonClickListener( new DeleteStep1ConfirmListener( this ) );
                dialogBuilder.setCancelListener( new ReminderCancelListener( this ) );
                break;
            }
            case (80113):{
                dialogBuilder = new CustomDialog.Builder( id );
                dialogBuilder.setTitle2( getActivity().getTitle() );
                dialogBuilder.setMessageResId( R.string.dialog_delete_contacts_step2_confirmation );
                dialogBuilder.setPositiveResId( R.string.contacts_accept );
                dialogBuilder.setNegativeResId( R.string.contacts_decline );
                dialogBuilder.setButtonClickListener( new ConfirmClickListener3( this ) );
                dialogBuilder.setCancelListener( new DeleteStep2CancelListener( this ) );
                break;
            }

            default:{
                dialogBuilder = null;
            }
        }
        VayoDialogFragment dialogFragment ;
        if (dialogBuilder == null){
            dialogFragment = super.buildDialogHolder( id );
        }
        else {
            dialogFragment = new VayoDialogFragment();
            dialogFragment.setDialogBuilder( dialogBuilder );
        }


        return dialogFragment;
    }

    /**
     * Writes the count into the formatted count string; any failure, such as a missing view or a
     * detached fragment, is silently ignored.
     */
    final void showContactCount(int count) {
        try {
            this.countView.setText(String.format(getString(R.string.cloud_contacts_view_count), new Object[]{String.valueOf(count)}));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean canPop() {
        return super.canPop();
    }

    @Override
    public void onActivityCreated( Bundle bundle) {
        super.onActivityCreated( bundle);
        // When blocked, neither the spinner listener nor the pending filter is applied.
        if ( isBlocked() ) return;
        // Attached here rather than in onCreateView, which removes it before restoring the saved
        // selection.
        this.accountSpinner.setOnItemSelectedListener( new AccountSpinnerListener( this ) );
        filterList( this.pendingQuery );
    }

    @Override
    public boolean onClose() {
        // An empty filter brings back the full list; returning false lets the SearchView close as
        // usual.
        filterList("");
        return false;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.cloud_contacts_menu, menu);
        setupSearchView(menu);
        super.onCreateOptionsMenu( menu, menuInflater );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_contacts_fragment, container, false);
        getActivity().setTitle(R.string.cloud_contacts_title);

        this.listView = (ListView) view.findViewById(R.id.lv_cloud_contacts);
        this.accountSpinner = (Spinner) view.findViewById(R.id.spinner_accounts);
        this.countView = (TextView) view.findViewById(R.id.tv_contacts_count);

        this.accounts = getArguments().getParcelableArrayList("EXTRA_ACCOUNTS_LIST");
        // The first account is picked only when none is kept from an earlier view, so a recreated
        // view keeps the user's choice.
        if (this.accounts != null && this.accounts.size() > 0 && this.selectedAccount==null) {
            this.selectedIndex = 0;
            this.selectedAccount = (ContactAccount) this.accounts.get(this.selectedIndex);
        }
        // The count comes from the selected account, or 0 when there is none.
        showContactCount(this.selectedAccount != null ? this.selectedAccount.getCount() : 0);
        ArrayAdapter<ContactAccount> accountArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, this.accounts);
        accountArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner.setAdapter(accountArrayAdapter);
        // Contacts kept from an earlier view are shown again at once instead of being loaded.
        if (this.contacts != null) {
            showContacts(this.contacts);
            this.accountSpinner.setOnItemSelectedListener(null);
            this.accountSpinner.setSelection(this.selectedIndex);
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem) {
        switch ( menuItem.getItemId() ){
            case(R.id.mi_delete_contacts):{
                showDialogById(80112);
                return true;
            }
            case(R.id.mi_merge_contacts):{
                showDialogById(80111);
                return true;
            }

        }

        return super.onOptionsItemSelected( menuItem );
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterList( newText );
        // Returns true for text changes but false on submit, so the SearchView still runs its
        // default submit handling.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterList( query );
        return false;
    }

    /**
     * Does nothing for null text, a missing list or adapter, or an adapter that is not an
     * ArrayAdapter; ArrayAdapter filtering finishes asynchronously.
     */
    private void filterList(String newText) {
        if ( newText != null && listView != null && listView.getAdapter() != null) {
            if ( listView.getAdapter() instanceof ArrayAdapter) {
                ( (ArrayAdapter) listView.getAdapter()).getFilter().filter( newText );
            }
        }
    }

    void loadContacts(boolean showDialog){
        // Starts a DeleteItemsRequest for the Contact type; its outcome goes to LoadTaskListener,
        // and showDialog is passed through to the request.
        DeleteItemsRequest request = new DeleteItemsRequest(new LoadTaskListener(this), DBconstans.ContentType.Contact, showDialog);
        request.start2();
    }

    void showContacts(ArrayList<ContactInfo> contactInfo) {
        // Stores the list in contacts in the same expression, so a later view recreation can
        // redisplay it.
        this.listView.setAdapter(new ArrayAdapter<>( getActivity(),  R.layout.m_simple_list_item_1, (this.contacts = contactInfo) ) );
        this.listView.setOnItemClickListener(new ContactClickListener(this));
    }

    public static CloudContactsFragment newInstance(ArrayList<ContactAccount> accounts) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_ACCOUNTS_LIST", accounts);
        CloudContactsFragment contactsFragment = new CloudContactsFragment();
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    void searchContacts(String query) {
        // Sends an empty account text when no account is selected, and an empty query for null or
        // empty input.
        new ContactsRequest(new SyncResultListener(this), "", this.selectedAccount != null ? this.selectedAccount.getText() : "", TextUtils.isEmpty(query) ? "" : query).start2();
    }

    private void setupSearchView(Menu menu) {
        // Expects the search menu item to carry a SearchView as its action view.
        this.searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.mi_search_contacts));
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setOnCloseListener(this);
        this.searchView.setQueryHint(getString(R.string.search_query_hint));
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
