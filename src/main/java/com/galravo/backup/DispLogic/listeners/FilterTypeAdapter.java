/*
 * Lists the three content types a user can filter by, Image, Video and Audio, each as a row with a
 * label and a checkbox. The checked state comes from a ContentTypeMask built at construction from
 * the snapshot's mask value, or from a default mask when the snapshot or its mask is missing. Rows
 * are recycled through a ViewHolder stored as the row's tag. Row clicks, Enter keys and item
 * clicks all go to toggleCheckBox, which flips the box and so fires its change listener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.AttributeSet2;
import com.galravo.backup.AppData.SnapShot.AttributeSet2.ContentTypeMask;

public class FilterTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * The row order is fixed: getCount and getItem index into this array, so positions 0 to 2 map
     * to Image, Video and Audio.
     */
    private ContentTypeMask.ContentTypeFlag[] filterTypes = {
            ContentTypeMask.ContentTypeFlag.Image,
            ContentTypeMask.ContentTypeFlag.Video,
            ContentTypeMask.ContentTypeFlag.Audio};

    final AttributeSet2 snapShot;
    final Context context;
    private LayoutInflater inflater = null;
    ContentTypeMask filter;

    public class ViewHolder {
        TextView label;
        CheckBox checkBox;
    }

    public FilterTypeAdapter(Context context, AttributeSet2 snapShot) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.snapShot = snapShot;

        if (this.snapShot != null && this.snapShot.getAttribute(ContentTypeMask.class) != null) {
            this.filter = new ContentTypeMask(this.snapShot.getAttribute(ContentTypeMask.class).getIntValue());
        } else {
            this.filter = new ContentTypeMask();
        }
    }

    @Override
    public int getCount() {
        return filterTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return filterTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.filter_types_record, null);
            holder = new ViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.set_text_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.set_check_box);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContentTypeMask.ContentTypeFlag item = (ContentTypeMask.ContentTypeFlag) getItem(position);

        holder.label.setText(item.strResId);
        // The previous listener is removed first, so setting the bound state on a recycled box
        // does not fire a change event.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(filter.containsType(item));
        // The box carries its flag as a tag, so a handler holding only the view can tell which
        // type it stands for.
        holder.checkBox.setTag(item);

        holder.checkBox.setOnCheckedChangeListener(new TagCheckedChangeListener(this));
        convertView.setOnClickListener(new HolderClickListener(this, holder));
        holder.checkBox.setOnKeyListener(new EnterKeyListener(this, holder));

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View convertView, int i, long l) {
        // Relies on the row tag set in getView being a ViewHolder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        toggleCheckBox(holder);
    }

    final void toggleCheckBox(ViewHolder holder) {
        // A disabled box is left unchanged.
        if (holder.checkBox.isEnabled()) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }
    }
}
