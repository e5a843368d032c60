/*
 * Shows one row per record with its date, address, detail, money and point text. The date arrives
 * as seconds since the epoch as a string, and formatDate turns it into a local date and time. The
 * list passed in is read directly, and each row's five views are cached in a holder tag.
 */
package com.zendatix.sichuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.NoWeizhangbean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoViolationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<NoWeizhangbean> records;

    public NoViolationAdapter(Context context, List<NoWeizhangbean> noWeizhangBeanList) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.records = noWeizhangBeanList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoViolationViewHolder holder = null;
        if (convertView == null) {
            // A new row inflates the layout and caches its five TextViews. Recycled rows reuse
            // them through the tag.
            convertView = inflater.inflate(R.layout.item_noweizhang, null);
            holder = new NoViolationViewHolder();
            holder.dateView = convertView
                    .findViewById(R.id.pinglun_time);
            holder.addressView = convertView
                    .findViewById(R.id.pinglun_name);
            holder.detailView = convertView
                    .findViewById(R.id.pinglun_content);
            holder.moneyView = convertView
                    .findViewById(R.id.pinglun_money);
            holder.pointView = convertView
                    .findViewById(R.id.pinglun_fen);

            convertView.setTag(holder);
        } else {
            holder = (NoViolationViewHolder) convertView.getTag();
        }

        // formatDate returns an empty string for null or non-numeric input, so a bad date leaves
        // that field blank rather than failing the row.
        holder.dateView.setText(formatDate(records.get(position).getDate()));
        holder.addressView.setText(records.get(position).getAddress());
        holder.detailView.setText(records.get(position).getDetail());
        holder.moneyView.setText(records.get(position).getMoney());
        holder.pointView.setText(records.get(position).getPoint());
        return convertView;
    }

    // Formats a Unix timestamp given in seconds
    public String formatDate(String date) {
        String str = "";
        try {
            SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            // Seconds are multiplied by 1000 to get the milliseconds Date expects. For example,
            // "1500000000" becomes 1500000000000 ms and is formatted in the default time zone.
            Date curDate = new Date(Long.parseLong(date) * 1000);
            str = simpleFormatter.format(curDate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public int getCount() {
        // The list must not be null. An empty list gives zero rows.
        return records.isEmpty() ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so callers must read records
        // by position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds one row's five TextViews so rebinding does not search the layout.
     */
    private class NoViolationViewHolder {
        private TextView dateView;
        private TextView addressView;
        private TextView detailView;
        private TextView moneyView;
        private TextView pointView;
    }
}
