package com.galravo.backup.DispLogic;

import android.view.View;
import android.widget.CheckBox;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

import java.util.logging.Level;

class SnapItemClickListener implements View.OnClickListener {
    final SnapShotListAdapter adapter;

    SnapItemClickListener(final SnapShotListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * In selection mode a tap toggles the row's checkbox, except on ROOT items; otherwise the
     * adapter's listener, if set, gets a preview request. Rows with no item are ignored.
     */
    public void onClick(final View view) {
        SnapShotItem2 item = null;
        try {
            item = (SnapShotItem2) ((SnapShotListAdapter.ViewHolder) view.getTag()).getTag();

            if (item != null) {
                if (adapter.isSelectionMode()) {
                    if (item.getType() == SnapShotItem2.ItemType.ROOT)
                        return;

                    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_item);
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    if (adapter.listener != null)
                        adapter.listener.onItemSelectionChanged(item);
                }
            }
        } catch (Exception e) {
            // item is still null here if the failure came before it was read from the tag.
            AppLog.logMessage(Level.WARNING, "Unable to preview snapItem " + item);
        }
    }
}
