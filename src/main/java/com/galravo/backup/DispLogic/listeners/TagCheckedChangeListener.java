/*
 * Checkbox handler for a type filter: the button's tag must hold a ContentTypeFlag, which checking
 * adds to the owner's filter and unchecking removes. Either way, the filter is then added to the
 * snapshot as an attribute.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.AppData.SnapShot.AttributeSet2.ContentTypeMask.ContentTypeFlag;

class TagCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final FilterTypeAdapter owner;
    TagCheckedChangeListener(FilterTypeAdapter filterAdapter) {
        owner = filterAdapter;
    }
    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
        ContentTypeFlag contentTypeFlag = (ContentTypeFlag) buttonView.getTag();
        if (isChecked) {
            owner.filter.addType(contentTypeFlag);
        } else {
            owner.filter.removeType(contentTypeFlag);
        }
        owner.snapShot.addAttribute(owner.filter);
    }
}
