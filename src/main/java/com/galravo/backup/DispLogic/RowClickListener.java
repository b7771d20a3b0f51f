/*
 * Row click handler that checks the radio of the ViewHolder stored in the clicked row's tag when
 * unchecked, triggering the adapter's check listener.
 */
package com.galravo.backup.DispLogic;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final RadioListAdapter adapter;

    RowClickListener(RadioListAdapter radioListAdapter) {
        this.adapter = radioListAdapter;
    }

    @Override
    public void onClick(View view) {
        if (!((RadioListAdapter.ViewHolder) view.getTag()).radio.isChecked()) {
            ((RadioListAdapter.ViewHolder) view.getTag()).radio.setChecked(true);
        }
    }
}
