/*
 * Receives the outcome of a contacts statistics request for a restore fragment. On success it
 * stores the accounts and, while the fragment is visible, closes dialog 3, hides the progress bar
 * and shows the loaded count. On error or finish it closes that dialog and hides the bar. The
 * fragment's loading flag lets only one success switch to the next screen.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.request.ContactsStatRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;

import java.util.logging.Level;

class ContactsLoadCallback implements ProtocolRequest.Callback<ContactsStatRequest> {

        final RestoreContentFragment fragment;

        ContactsLoadCallback(RestoreContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancelled(ContactsStatRequest request) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(ContactsStatRequest req) {
            // A detached fragment is left untouched, since the success path writes its fields and
            // views.
            if (!fragment.isAttached()) { return; }
            fragment.accounts = req.getAccounts();
            if (fragment.isVisible()) {
                fragment.dismissDialog(3);
                // loading is reset before navigating, so later successes only update the count.
                // More than zero contacts opens CloudContactsFragment with the accounts, and zero
                // opens StatusMessageFragment with argument 2.
                if (fragment.loading) {
                    fragment.loading = false;
                    if (req.getCount() > 0) {
                        fragment.showFragment(CloudContactsFragment.newInstance(fragment.accounts), true);
                    } else {
                        fragment.showFragment(StatusMessageFragment.newInstance(2), true);
                    }
                }
                // Failures while updating the views are logged and ignored, so the callback itself
                // does not throw.
                try {
                    fragment.progressBar.setVisibility(View.GONE);
                    fragment.loadedCountView.setText(String.format(fragment.getText(R.string.loaded_contacts_count).toString(), String.valueOf(req.getCount())));
                } catch (Exception e) {
                    AppLog.logMessage(Level.INFO, "connection end can't update views");
                }
            }
        }

        @Override
        public void onError(ContactsStatRequest request, Exception error) {
            if (fragment.isVisible()) {
                try {
                    fragment.dismissDialog(3);
                    fragment.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    }
            }
        }

        @Override
        public void onFinished(ContactsStatRequest request) {
            if (fragment.isVisible()) {
                try {
                    fragment.dismissDialog(3);
                    fragment.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }
    }
