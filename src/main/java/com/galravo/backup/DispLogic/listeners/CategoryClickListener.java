/*
 * On click, ends the albums fragment's current action mode, then removes the dialog it had shown.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class CategoryClickListener implements View.OnClickListener {
	final AlbumsFragment host;

	CategoryClickListener(AlbumsFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.finishActionMode(host.actionMode);
		host.removeDialog(8372258);
	}
}
