/*
 * A button handler that asks the owning options fragment to show dialog 100120 on every click.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class CloudFilesSaveClickListener implements View.OnClickListener {

        final OptionsFragment owner;

        CloudFilesSaveClickListener(OptionsFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            owner.showDialog(100120);
        }
    }
