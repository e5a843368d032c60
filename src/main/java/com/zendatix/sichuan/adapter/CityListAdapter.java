/*
 * Lists cities by name and shows a right arrow only for cities that have sub-cities. It reads the
 * caller's list directly and keeps a recycled row's views in a holder tag.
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
import com.zendatix.sichuan.models.Citybean;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<Citybean.DataBean.ListBean> cityList;

    public CityListAdapter(Context context, List<Citybean.DataBean.ListBean> list) {
        // There is no fallback for a null context here, so LayoutInflater.from needs a valid
        // context.
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        cityList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityViewHolder holder = null;
        if (convertView == null) {
            // A new row inflates the layout and caches both views in the holder. Recycled rows
            // reuse the cached views through the tag.
            convertView = inflater.inflate(R.layout.item_cityfirst, null);
            holder = new CityViewHolder();
            holder.nameView = convertView
                    .findViewById(R.id.tv_name);
            holder.arrowView = convertView
                    .findViewById(R.id.iv_right);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        String cityName = cityList.get(position).getName();
        holder.nameView.setText(cityName);

        Citybean.DataBean.ListBean city = cityList.get(position);
        // The arrow is visible only when subcities is non-null and non-empty. Both visibility
        // states are set every time, because a recycled row may still show the other state.
        if (city != null
                && city.getSubcities() != null
                && city.getSubcities().size() > 0) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // The list must not be null. An empty list gives zero rows.
        return cityList.isEmpty() ? 0 : cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the name and arrow views of one row so rebinding does not search the layout.
     */
    public class CityViewHolder {

        private TextView nameView;
        private ImageView arrowView;
    }
}
