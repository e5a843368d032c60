/*
 * Shows one text row per car, filled with its getCarNo value, from a list the caller passes in.
 * The adapter keeps a reference to that list rather than a copy.
 */
package com.zendatix.sichuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.CarAllbean;

import java.util.List;

public class CarListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    List<CarAllbean.CarListBean> carList;

    public CarListAdapter(Context context, List<CarAllbean.CarListBean> list) {
        this.context = context;
        // A null context falls back to the application instance, so the inflater can still be
        // created.
        if (this.context == null) {
            this.context = SDApplication.getInstance();
        }
        inflater = LayoutInflater.from(this.context);
        carList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarViewHolder holder = null;
        // A new row inflates the layout once and stores its TextView in a holder tag. A recycled
        // row reads the tag back instead of looking the view up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_carlist, null);
            holder = new CarViewHolder();
            holder.nameView = convertView
                    .findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (CarViewHolder) convertView.getTag();
        }
        String carNo = carList.get(position).getCarNo();
        holder.nameView.setText(carNo);
        return convertView;
    }

    public class CarViewHolder {

        private TextView nameView;
    }

    @Override
    public int getCount() {
        // The list must not be null. An empty list gives zero rows.
        return carList.isEmpty() ? 0 : carList.size();
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id does not follow a car when the list changes.
        return position;
    }
}
