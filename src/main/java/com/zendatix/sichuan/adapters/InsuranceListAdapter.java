/*
 * Shows a fixed list of two insurers, each row holding a logo and a name. The constructor fills
 * two parallel lists, logo drawable ids and names, where index i of one pairs with index i of the
 * other. getView reads both lists at the same position through a holder kept in the row's tag.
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
import com.zendatix.sichuan.utilities.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险公司列表
 */

public class InsuranceListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<String> namelist;
    List<Integer> loglist;
    private Context mContext;
    public InsuranceListAdapter(Context context){
        mContext=context;
        inflater = LayoutInflater.from(context);
        // The order of the add calls below defines the pairing, so a new insurer needs its logo
        // and its name added at the same index.
        loglist= new ArrayList<Integer>();
        namelist=new ArrayList<String>();
        loglist.add(R.drawable.log_taipingyangbaoxian);
        loglist.add(R.drawable.log_fuxingbaodexin);
         namelist.add("太平洋保险");
        namelist.add("复星保德信");

    }

    @Override
    public int getCount() {
        // The count comes from the logo list only, so a logo without a matching name would make
        // namelist.get throw IndexOutOfBoundsException in getView.
        return loglist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView=null;
        if (convertView==null){
            holderView=new HolderView();
            convertView=inflater.inflate(R.layout.item_insurance_list,null);

            holderView.log_insurance=convertView.findViewById(R.id.iv_insurance_log);
            holderView.log_name=convertView.findViewById(R.id.tv_insurance_name);


            convertView.setTag(holderView);
        }else{
            holderView=(HolderView)convertView.getTag();
        }
        // The string of a stored drawable id is a number and is not blank, so in practice only a
        // blank name skips binding, and a recycled row then keeps the previous insurer's logo and
        // name.
        if(!(GeneralUtils.isBlank(loglist.get(position).toString()))&&
                !(GeneralUtils.isBlank(namelist.get(position)))){
            holderView.log_insurance.setImageResource(loglist.get(position));
            holderView.log_name.setText(namelist.get(position));
        }
        return convertView;
    }

    public class HolderView {

        private ImageView log_insurance;
        private TextView log_name;

    }
}
