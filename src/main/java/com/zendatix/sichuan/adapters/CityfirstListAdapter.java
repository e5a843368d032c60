/*
 * Binds a list of city entries to list rows, each showing the city name and a right-hand arrow
 * icon that appears only when that city has a non-empty subcity list. getView reuses rows through
 * a holder stored as the row's tag, and the list passed to the constructor is kept by reference,
 * so the caller's list is the data source.
 */
package com.zendatix.sichuan.adapters;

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

/**
 * 上一级城市列表
 */

public class CityfirstListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    List<Citybean.DataBean.ListBean> list;

    public CityfirstListAdapter (Context context,List<Citybean.DataBean.ListBean> list_){
        mContext =context;
        //将布局转化为View对象
        inflater= LayoutInflater.from(mContext);
        list=list_;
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
        HolderView holderView=null;
        if (convertView==null){
            holderView =new HolderView();
            // Inflated with a null parent, so the root's layout_ attributes from the item layout
            // are not used to size the row.
            convertView = inflater.inflate(R.layout.item_cityfirst, null);
            holderView.tv_name=convertView.findViewById(R.id.tv_name);
            holderView.iv_right  = convertView.findViewById(R.id.iv_right);
            convertView.setTag(holderView);
        }else{
            holderView=(HolderView)convertView.getTag();
        }
        String city_name= list.get(position).getName();
        holderView.tv_name.setText(city_name);
        //如果有三级数据就可以再点击
        Citybean.DataBean.ListBean city=  list.get(position);
        // Visibility is set in both branches because a recycled row still carries the arrow state
        // of the city it showed before.
        if (city!=null){
            if(city.getSubcities()!=null&&city.getSubcities().size()>0){
                holderView.iv_right.setVisibility(View.VISIBLE);
            }else{
                holderView.iv_right.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    public class HolderView{
        private TextView tv_name;
        private ImageView iv_right;
    }
}
