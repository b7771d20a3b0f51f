/*
 * A button handler that asks the owning options fragment to show dialog 100119 on every click.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class CloudFilesDeleteClickListener implements View.OnClickListener {

        final OptionsFragment owner;

        CloudFilesDeleteClickListener(OptionsFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            owner.showDialog(100119);
        }
    }
