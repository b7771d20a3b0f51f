/*
 * Extends ArrayAdapter so that each newly inflated TextView row has its text passed through
 * setText2, with an index carried from one styled row to the next.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TextStyleArrayAdapter<T> extends ArrayAdapter {
    /**
     * Holds the value setText2 returned for the previous styled row and feeds it into the next
     * call.
     */
    private int lastIndex = 0;

    public TextStyleArrayAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked before super.getView, which fills in a view when convertView is null, so only
        // fresh rows get styled and recycled ones are left alone.
        boolean isNew = convertView == null;
        View view = super.getView(position, convertView, parent);
        if (isNew && (view instanceof TextView)) {
            TextView textView = (TextView) view;
            lastIndex = BaseAbstractActionBarActivity.setText2(textView, textView.getText(), lastIndex);
        }
        return view;
    }
}
