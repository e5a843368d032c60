/*
 * Gives com.custom.vg.list.CustomAdapter one text row per string in the caller's list. Only
 * getCount and getView are defined here, and each row's TextView is cached in a holder tag.
 */
package com.zendatix.sichuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatix.sichuan.R;

import java.util.List;

public class ProvinceListAdapter extends com.custom.vg.list.CustomAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> items;

    public ProvinceListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // items must not be null.
        return items.size();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ProvinceViewHolder holder = null;
        // A new row inflates the layout and stores its TextView in the holder. A recycled row
        // reads it back from the tag.
        if (convertView == null) {
            holder = new ProvinceViewHolder();
            convertView = inflater.inflate(R.layout.item_sheng, null);
            holder.nameView = convertView
                    .findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceViewHolder) convertView.getTag();
        }

        String name = items.get(index);
        holder.nameView.setText(name);
        return convertView;
    }

    /**
     * Holds the single name view of one row.
     */
    public class ProvinceViewHolder {
        public TextView nameView;
    }
}
