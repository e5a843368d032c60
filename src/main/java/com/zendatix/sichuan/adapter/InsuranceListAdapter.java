/*
 * Shows a fixed list of insurers, each a logo drawable and a name. The constructor builds two
 * parallel lists whose entries belong together by index, and getView reads both at the row's
 * position.
 */
package com.zendatix.sichuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.utilities.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public class InsuranceListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<Integer> iconIds;
    List<String> names;

    public InsuranceListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Index i of iconIds and index i of names form one row, so entries must be added in pairs.
        iconIds = new ArrayList<Integer>();
        names = new ArrayList<String>();

        // Two logos and two names give two rows.
        this.iconIds.add(R.drawable.log_taipingyangbaoxian);
        this.iconIds.add(R.drawable.log_fuxingbaodexin);

        this.names.add("Example Insurer A");
        this.names.add("Example Insurer B");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsuranceViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_insurance_list, null);
            holder = new InsuranceViewHolder();
            holder.logoView = convertView
                    .findViewById(R.id.iv_insurance_log);
            holder.nameView = convertView
                    .findViewById(R.id.tv_insurance_name);

            convertView.setTag(holder);
        } else {
            holder = (InsuranceViewHolder) convertView.getTag();
        }
        // If either value is blank, the row is returned unfilled. A recycled view then keeps the
        // logo and name of the row it showed before.
        if (GeneralUtils.isBlank(iconIds.get(position).toString())
                || GeneralUtils.isBlank(names.get(position))) {
            return convertView;
        }

        holder.logoView.setImageResource(iconIds.get(position));
        holder.nameView.setText(names.get(position));

        return convertView;
    }

    public class InsuranceViewHolder {
        private ImageView logoView;
        private TextView nameView;
    }

    @Override
    public int getCount() {
        // The row count comes from iconIds alone, so names needs at least as many entries.
        return iconIds.isEmpty() ? 0 : iconIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the insurer data. Callers map the position to a name
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
