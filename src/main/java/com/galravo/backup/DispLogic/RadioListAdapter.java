/*
 * Abstract adapter that shows each list item as a row with a label and a radio button, inflated
 * from one layout. Subclasses supply each item's label and checked state, and react when a box is
 * checked or unchecked. getView binds a row and stores its position in the radio's tag. A checked
 * change reads that position, passes the item to onItemChecked, then refreshes the whole list so
 * every row redraws. Row clicks and item clicks can only check a radio, never uncheck it.
 */
package com.galravo.backup.DispLogic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelephone.cloud.R;

import java.util.List;

/**
 * The items list may be null, in which case the list reports no rows.
 */
public abstract class RadioListAdapter<T> extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    protected Activity activity;
    protected List<T> items;

    public abstract CharSequence getItemLabel(T t);

    public abstract boolean isItemChecked(T t);

    public abstract void onItemChecked(T t, CompoundButton compoundButton, boolean z);

    protected RadioListAdapter(List<T> list, Activity activity) {
        this.activity = activity;
        this.items = list;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        List<T> list = this.items;
        // With no list, the adapter reports zero rows, so getView is not asked for any position.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        List<T> list = this.items;
        if (list != null) {
            return list.get(i);
        }
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // Positions double as ids; -1 marks the case with no list.
        return this.items != null ? i : -1L;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view without a tag is discarded and a new row is inflated; otherwise the
        // holder stored on the row's tag is reused.
        ViewHolder viewHolder = (view == null || view.getTag() == null) ? new ViewHolder(this.activity) : (ViewHolder) view.getTag();
        viewHolder.label = (TextView) viewHolder.row.findViewById(R.id.textView_lang);
        viewHolder.label.setText(getItemLabel(this.items.get(i)));
        viewHolder.radio = (RadioButton) viewHolder.row.findViewById(R.id.btn_lang_radio);
        // The listener is detached while the recycled radio is set, so rebinding a row does not
        // fire onItemChecked for another item's state.
        viewHolder.radio.setOnCheckedChangeListener(null);
        viewHolder.radio.setChecked(isItemChecked(this.items.get(i)));
        viewHolder.radio.setOnCheckedChangeListener(this);
        // The position stored here is what onCheckedChanged reads to find the item for this radio.
        viewHolder.radio.setTag(Integer.valueOf(i));
        viewHolder.row.setTag(viewHolder);
        viewHolder.row.setOnClickListener(new RowClickListener(this));
        return viewHolder.row;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The radio's tag holds the position, so a change on position 2 passes items.get(2) to the
        // subclass.
        onItemChecked(this.items.get(((Integer) compoundButton.getTag()).intValue()), compoundButton, z);
        // Redraws all rows, so the subclass's new checked states show, for example the previously
        // chosen radio turning off.
        notifyDataSetChanged();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Only an enabled, unchecked radio is checked here, and checking it runs onCheckedChanged
        // through the listener set in getView.
        if (viewHolder != null && viewHolder.radio.isEnabled() && !viewHolder.radio.isChecked()) {
            viewHolder.radio.setChecked(true);
        }
    }

    public static final class ViewHolder {
        TextView label;
        RadioButton radio;
        View row;

        public ViewHolder(Context context) {
            // Each holder inflates its own row with no parent; getView sets the row's tag to this
            // holder.
            row = LayoutInflater.from(context).inflate(R.layout.language_record, null);
        }
    }
}
