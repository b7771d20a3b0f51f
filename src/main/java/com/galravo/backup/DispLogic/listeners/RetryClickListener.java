/*
 * On click, hides dialog 221220162 on the ShareResultCallback owner's client, then ends that
 * client's current action mode.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

        final ShareResultCallback owner;

        RetryClickListener(ShareResultCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            owner.client.owner.hideDialog(221220162);
            owner.client.owner.finishActionMode(owner.client.owner.actionMode);
        }
    }
