/*
 * Supplies a list with four fixed rows, each a white horizontal row holding a label and a check
 * box. The adapter's item list stores the row views themselves rather than data. getView hands
 * back the same stored instance for a position on every call. Each row keeps its own checked field
 * in step with its box.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

/**
 * A BaseAdapter that holds a fixed set of rows, each a label next to a check box.
 */
public class BooleanItemAdapter extends BaseAdapter {


    /** Remember our context so we can use it when constructing views. */
    private Context mContext;

    /**
     * Holds ready-built row views, one per position, so getCount and getItem read straight from it
     * and no view is ever recycled.
     */
    private Vector<View> mItems = new Vector<View>();
    private final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    private final int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BooleanItemAdapter(Context context) {
        mContext = context;

        // Initalize the array.
        Boolean state = new Boolean(true);

        // The four rows alternate checked, unchecked, checked, unchecked; !state unboxes the
        // Boolean before negating it.
        mItems.add(new BooleanRowView("Check Boolean", state));
        mItems.add(new BooleanRowView("Check Boolean", !state ) );
        mItems.add(new BooleanRowView("Check Boolean", state));
        mItems.add(new BooleanRowView("Check Boolean", !state) );

    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {

        // Layout params are attached only when a parent is given, making each row fill the
        // parent's width at its own height.
        if (parent != null) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(matchParent, wrapContent);
            mItems.get(position).setLayoutParams(param);
        }
        // convertView is ignored: the stored row for this position is returned as is, already
        // carrying its current check state.
        return mItems.get(position);
    }

    public class BooleanRowView extends LinearLayout implements CompoundButton.OnCheckedChangeListener  {

        public CheckBox     checkBox;
        public TextView     label;
        /**
         * Mirrors the check box; it starts from the constructor argument and is then updated only
         * by onCheckedChanged.
         */
        public Boolean      checked;


        public BooleanRowView(CharSequence labelText, Boolean checkBoxState) {

            // Rows are built with the adapter's context, which the outer constructor sets before
            // any row is created.
            super(BooleanItemAdapter.this.mContext);

            checked = checkBoxState;

            this.setBackgroundColor(Color.WHITE);
            this.label  = new TextView(mContext);

            BaseAbstractActionBarActivity.setText3(label, labelText);
            LinearLayout.LayoutParams spcs = new LinearLayout.LayoutParams(wrapContent, wrapContent);
            spcs.gravity = Gravity.CENTER_VERTICAL;
            this.label.setBackgroundColor(Color.GREEN);

            addView(this.label, spcs);

            this.checkBox  = new CheckBox(mContext);

            // The initial state is applied before this row registers as listener, so building the
            // row does not run onCheckedChanged.
            this.checkBox.setChecked(this.checked);
            this.checkBox.setOnCheckedChangeListener(this);
            this.checkBox.setBackgroundColor(Color.RED);

            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(wrapContent, wrapContent);
            lps.gravity = Gravity.FILL_HORIZONTAL;

            addView(this.checkBox, lps);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the row's own field is updated; nothing outside the row is told about the
            // change.
            this.checked = isChecked;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
