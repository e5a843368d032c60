/*
 * Lists violation records, one row per record, showing time, address, detail, fine and deducted
 * points. getView reuses rows through a holder kept in the row's tag and binds each field straight
 * from the record at that position. toFormatString turns the record's time string, read as seconds
 * since the epoch, into a local date-time text, and returns an empty string when that text is not
 * a number.
 */
package com.zendatix.sichuan.adapters;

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

/**
 * 违章记录列表
 */
public class NoWeizhangListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    List<NoWeizhangbean> list;

    public NoWeizhangListAdapter(Context context, List<NoWeizhangbean> list_) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        list = list_;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout_ attributes from item_noweizhang
            // are not used to size the row.
            convertView = inflater.inflate(R.layout.item_noweizhang, null);
            holderView = new HolderView();
            holderView.pinglun_time = convertView.findViewById(R.id.pinglun_time);
            holderView.pinglun_name = convertView.findViewById(R.id.pinglun_name);
            holderView.pinglun_contend = convertView.findViewById(R.id.pinglun_content);
            holderView.pinglun_money = convertView.findViewById(R.id.pinglun_money);
            holderView.pinglun_fen= convertView.findViewById(R.id.pinglun_fen);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }


        holderView.pinglun_time.setText(toFormatString(list.get(position).getDate()));
        holderView.pinglun_name.setText(list.get(position).getAddress());
        holderView.pinglun_contend.setText(list.get(position).getDetail());
        holderView.pinglun_money.setText(list.get(position).getMoney());
        holderView.pinglun_fen.setText(list.get(position).getPoint());


        return convertView;
    }

    /**
     * Parses the string as seconds since the epoch and multiplies by 1000 to get the milliseconds
     * that Date expects. For example, "90" becomes 90000 ms before formatting. Null or non-numeric
     * input makes Long.parseLong throw NumberFormatException, which is caught, so the method
     * returns the empty string and the row shows no time.
     */
    public String toFormatString(String str) {
        String string = "";


        try {
            // Formats in the device's default locale and time zone as year, month and day with
            // Chinese unit characters, followed by hours and minutes.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());

            String date = format.format(
                    new Date(Long.parseLong(str) * 1000));
            return date;
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
        return string;
    }

    /**
     * Holder cached in the row's tag so the five text views are looked up only when a row is first
     * inflated.
     */
    private class HolderView {
        private TextView pinglun_time;
        private TextView pinglun_name;
        private TextView pinglun_contend;
        private TextView pinglun_money;
        private TextView pinglun_fen;//扣分
    }
}
